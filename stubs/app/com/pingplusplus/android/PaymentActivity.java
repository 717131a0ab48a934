package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for Ping++'s payment screen: answers at once, "invalid" for a charge that is not a charge object. */
public class PaymentActivity extends Activity
{
    static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String result;
        try
        {
            result = new JSONObject(getIntent().getStringExtra(EXTRA_CHARGE)).has("id") ? Pingpp.payResult : "invalid";
        }
        catch (JSONException | NullPointerException e)
        {
            result = "invalid";
        }
        setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
        finish();
    }
}
