package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Ping++'s payment screen and the billing behind it: answers at once, "invalid" for a charge that is not
 * a charge object. A charge it pays ("success") it first reports paid to the notify address of its credential, as
 * Ping++ tells the merchant's server (the event charge.succeeded).
 */
public class PaymentActivity extends Activity
{
    static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final JSONObject charge;
        String result;
        try
        {
            charge = new JSONObject(getIntent().getStringExtra(EXTRA_CHARGE));
            // Any charge with an id gets the fixed payResult here, while Ping++'s screen answers
            // from the channel's actual payment, which the user may also cancel.
            result = charge.has("id") ? Pingpp.payResult : "invalid";
        }
        catch (JSONException | NullPointerException e)
        {
            answer("invalid");
            return;
        }
        if (!result.equals("success"))
        {
            answer(result);
            return;
        }
        new Thread(() -> {
            notifyPaid(charge);
            runOnUiThread(() -> answer("success"));
        }).start();
    }

    private void answer(String result)
    {
        setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
        finish();
    }

    private static void notifyPaid(JSONObject charge)
    {
        try
        {
            String address = charge.getJSONObject("credential").getJSONObject(charge.getString("channel")).getString("notify_url");
            byte[] event = new JSONObject().put("type", "charge.succeeded")
                    .put("data", new JSONObject().put("object", charge.put("paid", true))).toString().getBytes(StandardCharsets.UTF_8);
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(event);
            }
            connection.getResponseCode();
            connection.disconnect();
        }
        catch (Exception e)
        {
            e.printStackTrace(); // unreported, the charge stays unpaid at the merchant
        }
    }
}
