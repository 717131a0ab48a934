package com.product.shop.ui.flow;

import com.product.shop.R;
import com.product.shop.common.StartActivity;
import com.product.shop.common.ui.BackActivity;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/** Choosing how many points to spend on an order; answers "integral" to checkout. */
@EActivity(R.layout.activity_use_integral)
public class UseIntegralActivity extends BackActivity implements StartActivity {
    @Extra
    protected int yourIntegral;
    @Extra
    protected int maxIntegral;
    @Extra
    protected double valueOfIntegral;
}
