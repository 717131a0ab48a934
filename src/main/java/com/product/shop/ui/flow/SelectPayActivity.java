/*
 * Shows the amount to pay and one radio button per payment method in the checkout data. On submit
 * it posts the order with the chosen pay_id to the flow/done endpoint. A successful reply's orders
 * replace the static orderList, and the screen hands over to ConfirmOrderActivity with the chosen
 * pay_code and finishes itself.
 */
package com.product.shop.ui.flow;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.StartActivity;
import com.product.shop.common.ui.BackActivity;
import com.product.shop.entity.FlowDoneModel;
import com.product.shop.entity.FlowModel;
import com.product.shop.entity.OrderModel;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Choosing how to pay and placing the order (checkout's next step); the orders placed, for the payment. */
@EActivity(R.layout.activity_select_pay)
public class SelectPayActivity extends BackActivity implements StartActivity {
    /**
     * Static, so it outlives this activity. It is cleared and refilled only on a successful
     * submit, and otherwise keeps the previous orders.
     */
    public static List<OrderModel> orderList = new ArrayList<>();

    /**
     * Also used as the request tag passed to postNetwork.
     */
    private final String doneUrl = Global.HOST_API + "=/flow/done";

    @Extra
    protected FlowDoneModel theModel;
    @Extra
    protected FlowModel theFlowModel;
    @Extra
    protected double pay;

    @ViewById
    protected TextView should_pay;
    @ViewById
    protected RadioGroup payList;

    /**
     * Remembered at submit time so that it can go to the next screen once the reply arrives.
     */
    private String payCode;

    @AfterViews
    protected void initViews() {
        // For example, a pay of 12.5 shows as ￥12.50元.
        should_pay.setText(String.format("￥%.2f元", pay));
        for (FlowModel.PaymentModel payment : theFlowModel.payment_list) {
            RadioButton button = new RadioButton(this);
            // Ids come from View.generateViewId, so they are unique in the view tree; the payment
            // itself travels as the button's tag.
            button.setId(View.generateViewId());
            button.setText(payment.pay_name);
            button.setTag(payment);
            payList.addView(button);
        }
    }

    @Click
    protected void navBack() {
        onBackPressed();
    }

    @Click
    protected void btnSubmit() {
        // getCheckedRadioButtonId gives -1 when nothing is chosen, and findViewById of -1 gives
        // null, which is what this check catches.
        View checked = payList.findViewById(payList.getCheckedRadioButtonId());
        if (checked == null) {
            showButtomToast("请选择支付方式");
            return;
        }
        FlowModel.PaymentModel payment = (FlowModel.PaymentModel) checked.getTag();
        // Writes the choice into the FlowDoneModel before makePostData is called, so the choice is
        // on the model when its post data is built.
        theModel.pay_id = payment.pay_id;
        payCode = payment.pay_code;
        RequestParams params = new RequestParams();
        try {
            JSONObject ob = theModel.makePostData();
            ob.put("session", MyApp.getAuthJson());
            params.put("json", ob.toString());
            // Shown only after the JSON is built; if building fails, the error is logged and
            // nothing is sent.
            showProgressBar(true, "正在提交订单");
            postNetwork(doneUrl, params, doneUrl);
        } catch (JSONException e) {
            Global.errorLog(e);
        }
    }

    @Override
    public void parseJson(int code, JSONObject respanse, String tag, int pos, Object data) throws JSONException {
        showProgressBar(false);
        // Any code other than 1 is shown as an error and the screen stays open.
        if (code == 1) {
            orderList.clear();
            JSONArray orders = respanse.optJSONArray("data");
            for (int i = 0; i < orders.length(); i++) {
                orderList.add(new OrderModel(orders.getJSONObject(i)));
            }
            Intent intent = new Intent(this, ConfirmOrderActivity_.class);
            intent.putExtra("pay_code", payCode);
            startActivity(intent);
            finish();
        } else {
            showErrorMsg(code, respanse);
        }
    }
}
