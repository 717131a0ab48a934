package com.product.shop.ui.order;

import com.product.shop.R;
import com.product.shop.common.ui.BaseActivity;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/** One of my returns. */
@EActivity(R.layout.activity_back_order_detail)
public class BackOrderDetailActivity extends BaseActivity {
    @Extra
    protected int back_id;
}
