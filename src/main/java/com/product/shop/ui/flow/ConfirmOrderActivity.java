/*
 * Shows the screen reached after an order is placed and drives its payment. For cash on delivery
 * ("cod") it hides the pay button, shows the order button and asks the server to send a bonus. For
 * any other channel it collects order ids from SelectPayActivity.orderList, posts them with the
 * channel as JSON to the charge URL on a background task, and passes the returned charge string to
 * the Ping++ SDK. The SDK's result comes back through onActivityResult, which on success switches
 * the buttons and also requests the bonus. The pay button's listener is removed while a charge
 * request runs and is restored on failure or when any activity result returns.
 */
package com.product.shop.ui.flow;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.pingplusplus.android.Pingpp;
import com.product.shop.MainActivity_;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.StartActivity;
import com.product.shop.common.ui.BackActivity;
import com.product.shop.ui.order.OrderListActivity_;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_confirm_order)
public class ConfirmOrderActivity extends BackActivity implements StartActivity, View
		.OnClickListener {
	@ViewById
	protected Button payButton;

	/**
	 * Charge endpoint; its response body is handed unchanged to Pingpp.createPayment.
	 */
	private static String PAY_URL = Global.HOST + "/client/charge/pay3.php";

	/**
	 * Bonus endpoint, posted after a cash-on-delivery order or a successful online payment.
	 */
	private static String SEND_BONUS_URL = Global.HOST_API+"=/flow/sendBonus";

	@ViewById
	protected Button homeButton;
	@ViewById
	protected Button orderButton;

	@ViewById
	protected TextView content;

	@Extra
	protected String pay_code;

	private final String getOrderUrl = Global.HOST_API + "=/order/detail";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Order ids rebuilt from SelectPayActivity.orderList before each charge request; it is cleared
	 * first so retries do not accumulate duplicate ids.
	 */
	private List<Integer> orderlist = new ArrayList<>();


	@ViewById
	protected ImageView navBack;

	@AfterViews
	protected void initViews() {
		payButton.setOnClickListener(this);
		// Touching the back icon leaves through onBackPressed, which restarts the main screen
		// instead of returning to checkout.
		navBack.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onBackPressed();
				return false;
			}
		});
		// Only the exact code "cod" skips online payment; every other value is sent to the charge
		// endpoint as the channel.
		if (pay_code.equals("cod")) {
			payButton.setVisibility(View.GONE);
			orderButton.setVisibility(View.VISIBLE);
			postSendBonus();  // 请求赠送红包
		} else {
			orderlist.clear();
			content.setText("您的订单已生成，请立即支付(请在两个小时内完成支付)");
			for (int i = 0; i < SelectPayActivity.orderList.size(); i++) {
				orderlist.add(SelectPayActivity.orderList.get(i).order_id);
			}
			// The charge is requested as soon as the screen opens, so the pay button only serves
			// for retries.
			new PaymentTask().execute(new PaymentRequest(pay_code, orderlist));
			orderButton.setVisibility(View.GONE);
			payButton.setVisibility(View.VISIBLE);
		}
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(ConfirmOrderActivity.this, MainActivity_.class));
			}
		});
		orderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doWithOrder();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 支付页面返回处理
		payButton.setOnClickListener(this);
		// The listener is re-attached first because PaymentTask detaches it; Ping++ reports one of
		// success, fail, cancel or invalid in pay_result.
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				if (result.equals("success")) {
					payButton.setVisibility(View.GONE);
					orderButton.setVisibility(View.VISIBLE);
					showButtomToast("支付成功");
					content.setText("恭喜,您已购买成功");
					postSendBonus();
				} else if (result.equals("fail")) {
					showButtomToast("支付失败");

				} else if (result.equals("cancel")) {
					showButtomToast("取消支付");

				} else if (result.equals("invalid")) {
					showButtomToast("支付失败");
				}
			}
		}
		// 222 matches the request code used by doWithOrder; coming back with that result code
		// leaves this screen too.
		if(requestCode == 222 && resultCode == 222){
			onBackPressed();
		}
	}

	/**
	 * Sends the session auth JSON wrapped under "session", serialized into a form field named
	 * "json"; the URL is also passed as the request tag. Failures are only logged.
	 */
	public void postSendBonus() {
		RequestParams params = new RequestParams();
		try {
			JSONObject ob = new JSONObject();
			ob.put("session",MyApp.getAuthJson());
			params.put("json", ob.toString());
			postNetwork(SEND_BONUS_URL, params, SEND_BONUS_URL);
		} catch (Exception e) {
			Global.errorLog(e);
		}
	}



	/**
	 * Clears the task and starts the main activity, so the whole checkout back stack is dropped.
	 */
	@Override
	public void onBackPressed() {
		finish();
		Intent intent = new Intent(this, MainActivity_.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);

	}

	@Override
	public void onClick(View view) {
		// Retry path: same request as the automatic one in initViews, rebuilt from the current
		// order list.
		if (view.getId() == R.id.payButton) {
			orderlist.clear();
			for (int i = 0; i < SelectPayActivity.orderList.size(); i++) {
				orderlist.add(SelectPayActivity.orderList.get(i).order_id);
			}
			new PaymentTask().execute(new PaymentRequest(pay_code, orderlist));
		} else if (view.getId() == R.id.homeButton) {
		}
	}

	/**
	 * Gson turns this into JSON using the field names, e.g. channel "x" with ids 12 and 13 becomes
	 * {"channel":"x","order_id":[12,13]}.
	 */
	class PaymentRequest {
		String channel;
		List<Integer> order_id;

		public PaymentRequest(String channel, List<Integer> order_id) {
			this.channel = channel;
			this.order_id = order_id;
		}
	}

	class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {

		@Override
		protected void onPreExecute() {
			// Detaching the click listener stops further taps from starting overlapping charge
			// requests.
			payButton.setOnClickListener(null);
		}

		@Override
		protected String doInBackground(PaymentRequest... pr) {
			String data = null;
			PaymentRequest paymentRequest = pr[0];
			Gson gson = new Gson();
			String json = gson.toJson(paymentRequest);
			try {
				// Any exception leaves data null, which onPostExecute treats as a failed request.
				data = postJson(PAY_URL, json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String data) {
			// Null means the call threw or the server answered with a non-2xx status; the listener
			// is restored so the user can retry.
			if (data == null) {
				payButton.setOnClickListener(ConfirmOrderActivity.this);
				showMsg("请求出错", "请检查URL", "URL无法获取charge");
				return;
			}
			Log.d("charge", data);
			// 调用 Ping++ SDK。
			Pingpp.createPayment(ConfirmOrderActivity.this, data);

		}
	}

	/**
	 * Blocking OkHttp POST, so it must run off the main thread; returns the body only for a 2xx
	 * status, otherwise null, and lets IOException propagate.
	 */
	private static String postJson(String url, String json) throws IOException {
		MediaType type = MediaType.parse("application/json; charset=utf-8");
		RequestBody body = RequestBody.create(type, json);
		Request request = new Request.Builder().url(url).post(body).build();
		OkHttpClient client = new OkHttpClient();
		Response response = client.newCall(request).execute();
		String charge = response.body().string();
		return response.isSuccessful() ? charge : null;
	}

	/**
	 * Joins the title and any non-empty messages with newlines inside the message text, e.g. ("A",
	 * "", "C") gives "A\nC"; the dialog's own title is fixed.
	 */
	public void showMsg(String title, String msg1, String msg2) {
		String str = title;
		if (null != msg1 && msg1.length() != 0) {
			str += "\n" + msg1;
		}
		if (null != msg2 && msg2.length() != 0) {
			str += "\n" + msg2;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(str);
		builder.setTitle("提示");
		builder.setPositiveButton("OK", null);
		builder.create().show();
	}
	/**
	 * Opens the order list filtered to "await_ship" with request code 222, which onActivityResult
	 * checks.
	 */
	private void doWithOrder(){
		Intent intent = new Intent(this,OrderListActivity_.class);
		intent.putExtra("orderType","await_ship");
		startActivityForResult(intent,222);
	}
}
