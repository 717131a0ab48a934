/*
 * Signs a user in: checks that name and password are not empty, posts them with BaseActivity's
 * postNetwork under a tag, and handles the reply in parseJson, where that tag selects the login
 * handling. On success the session and user values from the response go into a SessionInfo, which
 * is saved through MyInfo and set as MyApp.sSession; cookies are then synced and the main screen
 * is started as a fresh task. Touch handlers open registration, whose OK result also closes this
 * screen, and the password reset screen.
 */
package com.product.shop.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.product.shop.MainActivity_;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.ui.BaseActivity;
import com.product.shop.common.widget.LoginEditText;
import com.product.shop.entity.MyInfo;
import com.product.shop.entity.SessionInfo;
import com.tencent.android.tpush.XGPushManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity
{
    /**
     * Tag sent with the login request and matched in parseJson to pick the reply that belongs to
     * it.
     */
    private final String TAG_LOGIN="TAG_LOGIN";
    final String HOST_USER_RELOGIN = "HOST_USER_RELOGIN";
    @ViewById
    LoginEditText editName, editPassword;
    @ViewById
    View loginButton;
    @ViewById
    TextView loginFail,navRegister;
    @ViewById
    ImageView navBack;
    /**
     * Used as a request code for the registration screen, not as a result code.
     */
    private final int RESULT_CLOSE = 100;
    private static final int RESULT_SET_PASSWORD = 1;
    SessionInfo user = new SessionInfo();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registers this device with the XG push service each time the screen is created.
        XGPushManager.registerPush(this,"*");
    }
    @AfterViews
    void init()
    {
        // Opens the main screen on touch; the clear-task flag removes this screen from the back
        // stack, so no finish call is needed.
        navBack.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                Intent intent=new Intent(LoginActivity.this,MainActivity_.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                return false;
            }
        });
        navRegister.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The registration result comes back to resultRegiter through the RESULT_CLOSE
                // request code.
                RegisterActivity_.intent(LoginActivity.this).startForResult(RESULT_CLOSE);
                return false;
            }
        });
        loginFail.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                startActivity(new Intent(LoginActivity.this,ForgetPasswordActivity_.class));
                return false;
            }
        });

    }
    /**
     * Closes the login screen as well when registration reports RESULT_OK; any other result keeps
     * it open.
     */
    @OnActivityResult(RESULT_CLOSE)
    void resultRegiter(int result)
    {
        if (result == RESULT_OK)
        {
            finish();
        }
    }

    @Click
    final protected void loginButton()
    {
        // Any exception while reading fields or sending the request is only logged, with no
        // message to the user.
        try
        {
            final String name = editName.getText().toString();
            final String password = editPassword.getText().toString();
            // The name is checked first, so with both fields empty only the name message appears.
            if (name.isEmpty())
            {
                showMiddleToast("用户名不能为空");
            }
            else if (password.isEmpty())
            {
                showMiddleToast("密码不能为空");
            }
            else
            {
                RequestParams params = new RequestParams();
                params.put("user_name", name);
                params.put("password", password);
                String HOST_LOGIN = Global.HOST_API+"="+"/user/signin";
                postNetwork(HOST_LOGIN, params, TAG_LOGIN);
                // Stays visible until parseJson receives the login reply.
                showProgressBar(true, R.string.logining);
                Global.popSoftkeyboard(this, editName, false);
            }
        }
        catch (Exception e)
        {
            Global.errorLog(e);
        }
    }


    /**
     * Only replies tagged TAG_LOGIN are handled: code 1 means success, and any other code shows
     * status.error_desc, or a default wrong-name-or-password message when that key is absent.
     */
    @Override
    public void parseJson(int code, JSONObject respanse, String tag, int pos, Object data) throws JSONException
    {

        if (tag.equals(TAG_LOGIN))
        {
            if (code == 1)
            {
                loginSuccess(respanse);
            }
            else
            {
                String msg = respanse.optJSONObject("status").optString("error_desc", "用户名或密码错误");
                showMiddleToast(msg);
            }
            showProgressBar(false);
        }
    }

    /**
     * The password is taken from the input field, and sid and uid come from data.session;
     * getJSONObject throws a JSONException when the reply has no data object.
     */
    private void loginSuccess(JSONObject respanse) throws JSONException
    {
        user.password = editPassword.getText().toString();
        final JSONObject objec = respanse.getJSONObject("data").optJSONObject("session");
        final JSONObject use = respanse.getJSONObject("data").optJSONObject("user");
        user.sessionId = objec.optString("sid");
        user.userId = objec.optString("uid");
        user.username = use.optString("name");
        user.is_validated = use.optInt("is_validated");
        MyInfo.saveAccount(this, user);
        MyApp.sSession = user;
        Global.syncCookie(this);
        // Finishes first, then starts the main screen with the clear-task flag so the user cannot
        // go back to login.
        finish();
        Intent intent=new Intent(this,MainActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Back only closes this screen, while navBack starts the main screen instead.
     */
    @Override
    public void onBackPressed()
    {
        finish();
    }

    /**
     * Enables the button only when both fields have text: a name of "a" with an empty password
     * leaves it disabled.
     */
    private void upateLoginButton()
    {
        if (editName.getText().length() == 0)
        {
            loginButton.setEnabled(false);
        }
        else
            if (editPassword.getText().length() == 0)
        {
            loginButton.setEnabled(false);
        }
        else
        {
            loginButton.setEnabled(true);
        }
    }
}
