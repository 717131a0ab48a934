/*
 * Clickable text view that posts the typed phone number to a configured URL. On success it shows a
 * toast and turns its label into a countdown. On failure it shows the server's error and enables
 * itself again. setEditPhone and setUrl must be called before the first click, and the host should
 * call onStop to end a running countdown.
 */
package com.product.shop.common.widget;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.product.shop.common.base.MyJsonResponse;
import com.product.shop.common.network.MyAsyncHttpClient;
import com.product.shop.common.util.SingleToast;

import org.json.JSONObject;

/** Asks the server to send an SMS code to the phone typed in editPhone, then counts down before it may ask again. */
public class ValidePhoneView extends TextView implements View.OnClickListener
{
    private static final int WAIT_SECONDS = 60;
    private LoginEditText editPhone;
    private String url;
    private CountDownTimer timer;

    public ValidePhoneView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setEditPhone(LoginEditText editPhone)
    {
        this.editPhone = editPhone;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    @Override
    public void onClick(View v)
    {
        // Disabled while the request is pending, so repeated taps send no extra requests.
        setEnabled(false);
        RequestParams params = new RequestParams();
        params.put("mobile_phone", editPhone.getTextString());
        // The view's context must be an Activity for this cast.
        MyAsyncHttpClient.post(getContext(), url, params, new MyJsonResponse((Activity) getContext())
        {
            @Override
            public void onMySuccess(JSONObject response)
            {
                SingleToast.showMiddleToast(getContext(), "验证码已发送");
                startCountDown();
            }

            @Override
            public void onMyFailure(JSONObject response)
            {
                super.onMyFailure(response);
                setEnabled(true);
            }
        });
    }

    private void startCountDown()
    {
        // The label before the countdown, put back when the countdown ends.
        final CharSequence text = getText();
        timer = new CountDownTimer(WAIT_SECONDS * 1000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // Shows whole seconds left, rounded down: 45300 ms shows "45" with the seconds
                // suffix.
                setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish()
            {
                setText(text);
                setEnabled(true);
            }
        }.start();
    }

    public void onStop()
    {
        if (timer != null)
        {
            timer.cancel();
            // Called directly because cancel does not run onFinish; this restores the label and
            // enables the view again.
            timer.onFinish();
        }
    }
}
