package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Ping++ payment SDK, which is not served, and for the billing behind it: createPayment opens
 * PaymentActivity with the charge, which answers the caller's onActivityResult(REQUEST_CODE_PAYMENT, RESULT_OK)
 * with "pay_result". Nothing is paid here, so the answer is "fail" unless a test sets payResult itself.
 */
public class Pingpp
{
    public static final int REQUEST_CODE_PAYMENT = 1;
    /** What the billing answers for a well-formed charge. */
    public static String payResult = "fail";

    public static void createPayment(Activity activity, String charge)
    {
        activity.startActivityForResult(new Intent(activity, PaymentActivity.class).putExtra(PaymentActivity.EXTRA_CHARGE, charge),
                REQUEST_CODE_PAYMENT);
    }
}
