package com.product.shop.ui.flow;

import com.product.shop.R;
import com.product.shop.common.StartActivity;
import com.product.shop.common.ui.BackActivity;
import com.product.shop.entity.FlowDoneModel;
import com.product.shop.entity.FlowModel;
import com.product.shop.entity.OrderModel;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/** Choosing how to pay and placing the order (checkout's next step); the orders placed, for the payment. */
@EActivity(R.layout.activity_select_pay)
public class SelectPayActivity extends BackActivity implements StartActivity {
    public static List<OrderModel> orderList = new ArrayList<>();

    @Extra
    protected FlowDoneModel theModel;
    @Extra
    protected FlowModel theFlowModel;
    @Extra
    protected double pay;
}
