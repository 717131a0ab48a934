/*
 * Registers a new account with a phone number, SMS code, password and affiliate code, then signs
 * the user in with the same phone and password. The button handler checks the form locally, posts
 * the signup request and, on success, stores the signup message in successStr and posts a signin
 * request tagged with the signin URL. When parseJson gets code 1, it reads data.session and
 * data.user into a SessionInfo, saves it and installs it as the app session. Finishing waits for a
 * dialog only when successStr is non-empty, so the signup callback must run before this step.
 */
package com.product.shop.ui.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.base.MyJsonResponse;
import com.product.shop.common.network.MyAsyncHttpClient;
import com.product.shop.common.ui.BackActivity;
import com.product.shop.common.util.SingleToast;
import com.product.shop.common.widget.LoginEditText;
import com.product.shop.common.widget.ValidePhoneView;
import com.product.shop.entity.MyInfo;
import com.product.shop.entity.SessionInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_register)
public class RegisterActivity extends BackActivity {
	@ViewById
	LoginEditText passwordEdit, repasswordEdit, affiliateCodeEdit;
	@ViewById
	LoginEditText phoneEdit, phoneCaptchaEdit;
	@ViewById
	View loginButton;
	@ViewById
	ImageView navBack;

	@ViewById
	ValidePhoneView sendCode;
	/**
	 * Filled from the signup response's data.success; optString gives "" when the key is absent,
	 * and parseJson treats "" as "no message to show".
	 */
	private String successStr;

	/**
	 * Given to sendCode together with phoneEdit, so the SMS request goes to this endpoint for the
	 * number typed there.
	 */
	final String getCodeUrl = Global.HOST_API + "=/sms";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	protected void initViews() {
		// Any touch on navBack triggers back navigation, not only a completed tap; returning false
		// leaves the event unconsumed.
		navBack.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				onBackPressed();
				return false;
			}
		});

		// Runs in @AfterViews because sendCode and phoneEdit are only injected by then.
		sendCode.setEditPhone(phoneEdit);
		sendCode.setUrl(getCodeUrl);

	}

	@Click
	void loginButton() {
		Global.popSoftkeyboard(this, phoneEdit, false);
		final String phone = phoneEdit.getTextString();
		String code = phoneCaptchaEdit.getTextString();
		final String password = passwordEdit.getText().toString();
		String repassword = repasswordEdit.getText().toString();
		String affiliate_code = affiliateCodeEdit.getText().toString();
		// Checks run in order and the first failure shows a toast and sends nothing; the SMS code
		// is not checked locally. Example: matching passwords of 5 characters reach the "at least
		// 6" check, and 25 characters fail the "more than 24" check, so accepted lengths are 6 to
		// 24.
		if (phone.length() < 11) {
			showMiddleToast("手机号码输入错误");
		} else if (!repassword.equals(password)) {
			SingleToast.showMiddleToast(this, "密码不匹配");
		} else if (password.length() < 6) {
			SingleToast.showMiddleToast(this, "密码至少为6位");
		} else if (24 < password.length()) {
			SingleToast.showMiddleToast(this, "密码不能大于24位");
		} else {
			RequestParams params = new RequestParams();
			params.put("mobile_phone", phone);
			params.put("mobile_code", code);
			params.put("password", password);
			params.put("affiliate_code", affiliate_code);
			String url = Global.HOST_API + "=/user/signup";
			// The progress bar is hidden in onMyFailure and onFinish, so each outcome clears it.
			MyAsyncHttpClient.post(this, url, params, new MyJsonResponse(this) {
				@Override
				public void onMySuccess(JSONObject response) {
					super.onMySuccess(response);
					successStr = response.optJSONObject("data").optString(
							"success");

					// Sign in right after a successful signup
					RequestParams params = new RequestParams();
					params.put("user_name", phone);
					params.put("password", password);
					String HOST_LOGIN = Global.HOST_API + "=/user/signin";
					// The signin URL doubles as the request tag.
					postNetwork(HOST_LOGIN, params, HOST_LOGIN);
				}

				@Override
				public void onMyFailure(JSONObject response) {
					showProgressBar(false);
					String msg = response.optJSONObject("status").optString(
							"error_desc");
					showMiddleToast(msg);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					showProgressBar(false);
				}
			});

			// Shown after the request is issued; the callbacks above hide it again.
			showProgressBar(true, "");
		}
	}

	@Override
	public void parseJson(int code, JSONObject respanse, String tag, int pos,
			Object data) throws JSONException {
		// Any code other than 1 goes to showErrorMsg and leaves the screen open.
		if (code == 1) {
			SessionInfo user = new SessionInfo();
			user.password = passwordEdit.getTextString();
			JSONObject objec = respanse.getJSONObject("data")
					.optJSONObject("session");
			JSONObject use = respanse.getJSONObject("data")
					.optJSONObject("user");
			user.sessionId = objec.optString("sid");
			user.userId = objec.optString("uid");
			user.username = use.optString("name");
			user.is_validated = use.optInt("is_validated");

			// The account is saved and set as the global session before RESULT_OK, so the caller
			// sees a signed-in user when this screen closes.
			MyInfo.saveAccount(RegisterActivity.this, user);
			MyApp.sSession = user;
			setResult(RESULT_OK);
			// A non-empty signup message is shown in a dialog whose confirm button finishes the
			// activity; otherwise it finishes at once.
			if (!successStr.equals("")) {
				showDialog("注册成功", successStr, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RegisterActivity.this.finish();
					}
				}, null, null, "确定", null, null);
			} else {
				finish();
			}
		} else {
			showErrorMsg(code, respanse);
		}

	}
}
