/*
 * Shows the points held and the cap for this order, then reads a whole number of points. It
 * returns that number with RESULT_OK only if the number does not exceed the cap.
 */
package com.product.shop.ui.flow;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.product.shop.R;
import com.product.shop.common.StartActivity;
import com.product.shop.common.ui.BackActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/** Choosing how many points to spend on an order; answers "integral" to checkout. */
@EActivity(R.layout.activity_use_integral)
public class UseIntegralActivity extends BackActivity implements StartActivity {
    @Extra
    protected int yourIntegral;
    @Extra
    protected int maxIntegral;
    @Extra
    protected double valueOfIntegral;

    @ViewById
    protected TextView integralInfo;
    @ViewById
    protected EditText editIntegral;

    @AfterViews
    protected void initViews() {
        // With 500 points held, 300 allowed for the order and 0.01 per point, this shows 300
        // usable, worth 3.00.
        integralInfo.setText(String.format("你有%d积分, 本单最多可用%d积分, 抵%.2f元", yourIntegral, limit(), limit() * valueOfIntegral));
    }

    /**
     * The usable cap is the smaller of the points held and the order's limit.
     */
    private int limit() {
        return Math.min(yourIntegral, maxIntegral);
    }

    @Click
    protected void navBack() {
        onBackPressed();
    }

    @Click
    protected void btnOk() {
        String text = editIntegral.getText().toString().trim();
        int integral;
        try {
            // Empty input means using no points.
            integral = text.isEmpty() ? 0 : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            // Text that is not an int, including numbers too large for one, becomes MAX_VALUE, so
            // the cap check below refuses it unless the cap is MAX_VALUE itself.
            integral = Integer.MAX_VALUE;
        }
        if (integral > limit()) {
            showMiddleToast(String.format("本单最多可用%d积分", limit()));
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("integral", integral));
        finish();
    }
}
