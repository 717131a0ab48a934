/*
 * Shows the bought item passed in (image, name and quantity) and posts an after-sales request for
 * it to order/back/create. The request carries the order id, the item's rec_id and the typed
 * description. On success it shows a toast and closes; on failure it shows the server's error and
 * stays open.
 */
package com.product.shop.ui.order;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.ui.BackActivity;
import com.product.shop.entity.CartModel;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/** Asking for after-sales (return or exchange) of a bought item of an order. */
@EActivity(R.layout.activity_after_service)
public class AfterServiceActivity extends BackActivity {
    /**
     * Also used as the request tag.
     */
    private final String createUrl = Global.HOST_API + "=/order/back/create";

    @Extra
    protected CartModel theModel;
    @Extra
    protected int order_id;

    @ViewById
    protected ImageView goods_img;
    @ViewById
    protected TextView goods_name, goods_number;
    @ViewById
    protected EditText desc;

    @AfterViews
    protected void initViews() {
        getImageLoad().loadImageDefaultCoding(goods_img, theModel.img);
        goods_name.setText(theModel.goods_name);
        // For example, 2 items show as "数量: 2".
        goods_number.setText(String.format("数量: %d", theModel.goods_number));
    }

    @Click
    protected void navBack() {
        onBackPressed();
    }

    @Click
    protected void btnSubmit() {
        RequestParams params = new RequestParams();
        try {
            // All fields go into one JSON object, sent as a string under the single "json"
            // parameter, with the session nested inside.
            JSONObject ob = new JSONObject();
            ob.put("order_id", order_id);
            ob.put("rec_id", theModel.rec_id);
            // The description is sent as typed, untrimmed and possibly empty.
            ob.put("desc", desc.getText().toString());
            ob.put("session", MyApp.getAuthJson());
            params.put("json", ob.toString());
            // The progress bar is shown only after the JSON is built, and parseJson hides it on
            // any reply.
            showProgressBar(true, "提交中...");
            postNetwork(createUrl, params, createUrl);
        } catch (JSONException e) {
            Global.errorLog(e);
        }
    }

    @Override
    public void parseJson(int code, JSONObject respanse, String tag, int pos, Object data) throws JSONException {
        showProgressBar(false);
        if (code == 1) {
            showMiddleToast("退换申请已提交");
            finish();
        } else {
            showErrorMsg(code, respanse);
        }
    }
}
