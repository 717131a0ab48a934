package com.product.shop.ui.order;

import com.product.shop.R;
import com.product.shop.common.ui.BackActivity;
import com.product.shop.entity.CartModel;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/** Asking for after-sales (return or exchange) of a bought item of an order. */
@EActivity(R.layout.activity_after_service)
public class AfterServiceActivity extends BackActivity {
    @Extra
    protected CartModel theModel;
    @Extra
    protected int order_id;
}
