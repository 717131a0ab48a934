/*
 * Lets the user write a comment and pick a star rating for one item of an order, then submits it.
 * The order id and the item, a CartModel, arrive as extras. initActivity shows the item's image
 * and name and wires the back, submit and rating controls. The rating listener keeps the latest
 * star count in star, which postData reads together with the edit box text to build a JSON body.
 * parseJson receives the server reply, hides the progress indicator, and either closes the screen
 * with a toast or shows the error.
 */
package com.product.shop.ui.order;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hedgehog.ratingbar.RatingBar;
import com.loopj.android.http.RequestParams;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.ui.BaseActivity;
import com.product.shop.entity.CartModel;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_good_comment)
public class GoodCommentActivity extends BaseActivity{
    static final String sendUrl = Global.HOST_API + "=/add_comment";

    @ViewById ImageView navBack;
    @ViewById TextView navOk;
    @ViewById EditText editbox;
    @ViewById TextView rank_list_item_title;
    @ViewById ImageView rank_list_item_img;
    @ViewById RatingBar ratingbar;

    /**
     * Filled from the launching Intent's extras; theModel must be present, since initActivity
     * reads its img and goods_name.
     */
    @Extra int order_id;
    @Extra CartModel theModel;

    /**
     * Latest value from the rating bar; it stays 0 if the user submits without touching the bar.
     */
    private int star = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    final protected void initActivity() {
        navBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onBackPressed();
                return false;
            }
        });

        navOk.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                postData();
                return false;
            }
        });

        ratingbar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {

            @Override
            public void onRatingChange(int RatingCount) {
                star = RatingCount;
            }

        });

        getImageLoad().loadImageDefaultCoding(rank_list_item_img, theModel.img);
        rank_list_item_title.setText(theModel.goods_name);
    }

    void postData() {
        RequestParams params = new RequestParams();

        JSONObject object = new JSONObject();
        String desc = editbox.getText().toString();
        // The progress indicator is shown before the body is built, and parseJson hides it on both
        // success and error.
        showProgressBar(true, "提交中...");

        try {
            object.put("order_id", order_id);
            object.put("goods_id", theModel.goods_id);
            object.put("content", desc);
            object.put("comment_rank", star);
            // The session is nested as a JSON value inside the body rather than sent as a separate
            // form field.
            object.put("session", MyApp.getAuthJson());
        } catch (Exception e) {
            Global.errorLog(e);
        }

        // The whole body travels as one string in the json form field; sendUrl doubles as the
        // reply tag.
        params.put("json", object.toString());
        postNetwork(sendUrl, params, sendUrl);
    }

    @Override
    public void parseJson(int code, JSONObject respanse, String tag, int pos, Object data) throws JSONException {
        if (code == 1){
            showProgressBar(false);
            // On success the screen is left through onBackPressed and a confirmation toast is
            // shown.
            onBackPressed();
            showMiddleToast("评论成功!");
        } else {
            showProgressBar(false);
            // Any code other than 1 is passed, together with the reply, to showErrorMsg.
            showErrorMsg(code, respanse);
        }
    }
}
