/*
 * Drives a two-step password reset screen: the first step takes the phone number and the SMS code,
 * which is requested through the sendCode view, and the second takes the new password and its
 * confirmation. Moving between steps only swaps the visibility of two layouts and the two action
 * buttons and recolors the step labels, so all four fields stay filled and are read together when
 * the reset button is clicked. The reset posts phone, code and password, then closes the screen
 * with RESULT_OK on success, or hides the progress bar and stays open on failure.
 */
package com.product.shop.ui.login;

import android.os.Bundle;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.base.MyJsonResponse;
import com.product.shop.common.enter.SimpleTextWatcher;
import com.product.shop.common.network.MyAsyncHttpClient;
import com.product.shop.common.ui.BaseActivity;
import com.product.shop.common.util.SingleToast;
import com.product.shop.common.util.ViewStyleUtil;
import com.product.shop.common.widget.LoginEditText;
import com.product.shop.common.widget.ValidePhoneView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_forget_password)
public class ForgetPasswordActivity extends BaseActivity
{
    @ViewById
    LoginEditText phoneEdit, phoneCaptchaEdit;
    @ViewById
    LoginEditText passwordEdit;
    @ViewById
    LoginEditText repasswordEdit;
    /**
     * nextButton belongs to step one and loginButton to step two; the colors of step1text and
     * step2text show which step is active.
     */
    @ViewById
    TextView nextButton, loginButton,step1text,step2text;
    @ViewById
    ValidePhoneView sendCode;
    @ViewById
    ImageView navBack;
    @ViewById
    LinearLayout step1Layout,step2Layout;
    private int step = 0;
    final String getCodeUrl = Global.HOST_API+"="+"/sms";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    final void initPhoneSetPasswordFragment()
    {
        // Closes the screen on any touch event, starting with the finger going down, and returns
        // false so the view still handles the touch as usual.
        navBack.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                ForgetPasswordActivity.this.closeActivity();
                return false;
            }
        });
        // nextButton is tied to the two step-one fields, loginButton to all four fields.
        ViewStyleUtil.editTextBindButton(nextButton, phoneEdit, phoneCaptchaEdit);
        ViewStyleUtil.editTextBindButton(loginButton, phoneEdit, phoneCaptchaEdit, passwordEdit, repasswordEdit);
        // sendCode gets the endpoint and the phone field it uses when a code is requested.
        sendCode.setUrl(getCodeUrl);
        sendCode.setEditPhone(phoneEdit);
        phoneEdit.addTextChangedListener(new SimpleTextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        step1text.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Step-one tab: shows the phone and code layout with nextButton, and hides the
                // password layout and loginButton.
                step1Layout.setVisibility(View.VISIBLE);
                step1text.setTextColor(getResources().getColor(R.color.font_price));
                nextButton.setVisibility(View.VISIBLE);
                step2Layout.setVisibility(View.GONE);
                step2text.setTextColor(getResources().getColor(R.color.common_font));
                loginButton.setVisibility(View.GONE);
            }
        });
        step2text.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                step1Layout.setVisibility(View.GONE);
                step1text.setTextColor(getResources().getColor(R.color.common_font));
                nextButton.setVisibility(View.GONE);
                step2Layout.setVisibility(View.VISIBLE);
                step2text.setTextColor(getResources().getColor(R.color.font_price));
                loginButton.setVisibility(View.VISIBLE);
            }
        });
        // Moves to step two on the first touch event without contacting the server; the SMS code
        // only reaches the server inside the reset request.
        nextButton.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                step1Layout.setVisibility(View.GONE);
                step1text.setTextColor(getResources().getColor(R.color.common_font));
                nextButton.setVisibility(View.GONE);
                step2Layout.setVisibility(View.VISIBLE);
                step2text.setTextColor(getResources().getColor(R.color.font_price));
                loginButton.setVisibility(View.VISIBLE);
                return false;
            }
        });
    }


    /**
     * Lets sendCode stop its own work while the screen is hidden, before the normal stop runs.
     */
    @Override
    public void onStop()
    {
        sendCode.onStop();
        super.onStop();
    }

    /**
     * Bound by AndroidAnnotations to the view with id loginButton.
     */
    @Click
    void loginButton()
    {
        String phoneCode = phoneCaptchaEdit.getTextString();
        String password = passwordEdit.getTextString();
        String repassword = repasswordEdit.getTextString();
        String phone = phoneEdit.getTextString();
        // Checks run in order and stop at the first failure, showing one toast and sending
        // nothing: "abc" fails as too short, 65 characters fail as too long, and a valid
        // 7-character password with a different confirmation fails as a mismatch.
        if (password.length() < 6)
        {
            SingleToast.showMiddleToast(this, "密码至少为6位");
        }
        else
            if (64 < password.length())
        {
            SingleToast.showMiddleToast(this, "密码不能大于64位");
        }
        else
            if (!password.equals(repassword))
        {
            SingleToast.showMiddleToast(this, "两次输入的密码不一致");
        }
        else
        {
            RequestParams params = new RequestParams();
            String url = Global.HOST_API+"="+"/user/reset_password";
            params.put("mobile_phone", phone);
            params.put("mobile_code", phoneCode);
            params.put("password", password);
            // The post is asynchronous; the callbacks below run after the server replies.
            MyAsyncHttpClient.post(this, url, params, new MyJsonResponse(this)
            {
                @Override
                public void onMySuccess(JSONObject response)
                {
                    super.onMySuccess(response);
                    Toast.makeText(ForgetPasswordActivity.this,"重置密码成功", Toast.LENGTH_SHORT).show();
                    closeActivity();
                }

                @Override
                public void onMyFailure(JSONObject response)
                {
                    // Every failure reply is reported as a wrong SMS code, whatever the response
                    // holds.
                    Toast.makeText(ForgetPasswordActivity.this,"短信验证码不正确", Toast.LENGTH_SHORT).show();
                    showProgressBar(false,"");
                }
            });
            // Shown after the request is queued; it is hidden again on failure, or through
            // closeActivity on success.
            showProgressBar(true,"");
        }

    }
    /**
     * Shared by the back button and a successful reset: reports RESULT_OK, hides the progress bar
     * and finishes.
     */
    private void closeActivity()
    {

        setResult(RESULT_OK);
        showProgressBar(false);
        finish();
    }

}
