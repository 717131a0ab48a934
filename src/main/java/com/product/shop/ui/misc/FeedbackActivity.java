/*
 * Lets the user type feedback and send it to the server. After view injection, touch listeners
 * wire the back icon and the submit button. postFeedback posts the text through the base class,
 * and parseJson closes the screen once a response tagged with the same URL reports success.
 */
package com.product.shop.ui.misc;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.ui.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity {

	@ViewById
	EditText editbox;

	@ViewById
	ImageView navBack;
	
	@ViewById
	Button submitButton;


	/**
	 * The URL also serves as the request tag, so parseJson can match the response to this request.
	 */
	final static String feedbackUrl = Global.HOST_API + "=/add_feedback";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	void initViews() {
		navBack.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Fires on any touch action, including the initial press, unlike the submit
				// listener.
				FeedbackActivity.this.onBackPressed();
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}
		});
		submitButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the release action submits, so one tap posts once instead of on every down
				// or move event.
				if (event.getAction() == MotionEvent.ACTION_UP) postFeedback();
				return false;
			}
		});
	}

	public void postFeedback() {
		RequestParams params = new RequestParams();
		params.put("content", editbox.getText());
		postNetwork(feedbackUrl, params, feedbackUrl);
	}

	@Override
	public void parseJson(int code, JSONObject respanse, String tag, int pos,
			Object data) throws JSONException {
		// Only code 1 for this tag counts as success; any other code or tag leaves the screen open
		// and shows nothing.
		if (code == 1 && tag.equals(feedbackUrl)) {
			showMiddleToast("提交成功！示例商城尽快为您解决问题！");
			onBackPressed();
		}
	}
}
