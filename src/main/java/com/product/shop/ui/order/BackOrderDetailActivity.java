/*
 * Loads one return by back_id from order/back/detail and fills in the item, order number, refund,
 * quantity, reason, state and reply text from the reply's data object. The ship button opens
 * BackUpdateShipActivity for the same back_id.
 */
package com.product.shop.ui.order;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.ui.BaseActivity;
import com.product.shop.entity.BackOrderDetailModel;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/** One of my returns: the item, the money back, its state and the shop's replies; the return parcel's shipping. */
@EActivity(R.layout.activity_back_order_detail)
public class BackOrderDetailActivity extends BaseActivity {
    private final String detailUrl = Global.HOST_API + "=/order/back/detail";

    @Extra
    protected int back_id;

    @ViewById
    protected ImageView goods_img;
    @ViewById
    protected TextView goods_name, order_sn, back_money, goods_number, desc, order_status, back_replay;

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched in onResume rather than once, so the details reload each time the screen comes
        // back, for instance after the return shipping is entered.
        RequestParams params = new RequestParams();
        params.put("back_id", back_id);
        // Unlike the JSON posts in the other screens, the session goes as its own form parameter
        // next to back_id.
        params.put("session", MyApp.getAuthData());
        postNetwork(detailUrl, params, detailUrl);
    }

    @Click
    protected void navBack() {
        onBackPressed();
    }

    @Click
    protected void btnShip() {
        Intent intent = new Intent(this, BackUpdateShipActivity_.class);
        intent.putExtra("back_id", back_id);
        startActivity(intent);
    }

    @Override
    public void parseJson(int code, JSONObject respanse, String tag, int pos, Object data) throws JSONException {
        // Only code 1 fills the views; this screen shows no progress bar.
        if (code == 1) {
            BackOrderDetailModel model = new BackOrderDetailModel(respanse.optJSONObject("data"));
            getImageLoad().loadImageDefaultCoding(goods_img, model.goods_img);
            goods_name.setText(model.goods_name);
            order_sn.setText(model.order_sn);
            // For example, a refund of 30 shows as ￥30.00.
            back_money.setText(String.format("￥%.2f", model.back_money));
            goods_number.setText(String.format("数量: %d", model.goods_number));
            desc.setText(model.desc);
            order_status.setText(model.order_status);
            // Each reply becomes one "time message" line, and trim drops the last newline. Two
            // replies give two lines; none gives an empty text.
            StringBuilder replies = new StringBuilder();
            for (BackOrderDetailModel.BackReplay reply : model.back_replay) {
                replies.append(reply.add_time).append(' ').append(reply.message).append('\n');
            }
            back_replay.setText(replies.toString().trim());
        } else {
            showErrorMsg(code, respanse);
        }
    }
}
