/*
 * Screen for rating and commenting on a saleman within an activity. Once the views are bound, it
 * requests the saleman's info for activity_id and shows the returned head image and name. The
 * rating bar keeps the chosen star count in a field. Tapping navOk posts that count with the typed
 * text, activity_id and session. Both requests use their URL as the tag, so parseJson can route
 * each successful reply: info fills the header, and a successful post closes the screen with a
 * toast.
 */
package com.product.shop.ui.activity;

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
import com.product.shop.entity.SalemanModel;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价销售人员
 */

@EActivity(R.layout.activity_comment_saleman)
public class CommentSalemanActivity extends BaseActivity {
    /**
     * Each URL is also the request tag that parseJson compares against.
     */
    static final String sendUrl = Global.HOST_API + "=/activity/comment";
    static final String infoUrl = Global.HOST_API + "=/activity/saleman_info";
    @ViewById
    ImageView navBack;
    @ViewById
    TextView navOk;
    @Extra
    SalemanModel theModel;
    @Extra
    int activity_id;
    @ViewById
    ImageView rank_list_item_img;
    @ViewById
    TextView rank_list_item_title;
    @ViewById
    RatingBar ratingbar;
    @ViewById
    EditText editbox;
    /**
     * Latest rating from ratingbar, sent as comment_rank; it stays 0 if the bar is never changed.
     */
    private int star = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @AfterViews
    protected final void initActivity() {
        navBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // react once per tap, not on every touch event
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onBackPressed();
                }
                return false;
            }
        });
        navOk.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // react once per tap, not on every touch event
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    postData();
                }
                return false;
            }
        });

        ratingbar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(int RatingCount) {
                star = RatingCount;
            }
        });
        // Called last, so the info reply fills views that are already bound and wired.
        getSalemanInfo();
    }

    /**
     * Reads the text and shows the spinner before building params; a failure while filling params
     * is only logged, and the request is still sent.
     */
    void postData() {

        RequestParams params = new RequestParams();

        String desc = editbox.getText().toString();
        showProgressBar(true, "提交中...");

        try {

            params.put("activity_id", activity_id);


            params.put("content", desc);
            params.put("comment_rank", star);

            //content 评论内容
            // comment_rank 评级

            params.put("session", MyApp.getAuthData());


        } catch (Exception e) {
            Global.errorLog(e);
        }
        // Tagged with sendUrl, so parseJson closes the screen when this post succeeds.
        postNetwork(sendUrl, params, sendUrl);
    }

    private void getSalemanInfo() {

        RequestParams params = new RequestParams();
        try {
            params.put("activity_id", activity_id);
            // Uses getAuthJson here, while postData sends getAuthData.
            params.put("session", MyApp.getAuthJson());
        } catch (Exception e) {
            Global.errorLog(e);
        }
        postNetwork(infoUrl, params, infoUrl);
        showProgressBar(true);
    }

    @Override
    public void parseJson(int code, JSONObject respanse, String tag, int pos, Object data) throws JSONException {
        // Only code 1 is handled, and only then is the spinner hidden.
        if (code == 1) {
            showProgressBar(false);

            if (tag.equals(sendUrl)) {
                onBackPressed();
                showMiddleToast("评论成功!");
            } else if (tag.equals(infoUrl)) {
                // Replaces the passed-in model with the reply's data object before filling the
                // header.
                theModel = new SalemanModel(respanse.getJSONObject("data"));

                getImageLoad().loadImageDefaultCoding(rank_list_item_img, theModel.head_img);
                rank_list_item_title.setText(theModel.saleman_name);

            }
        }
    }

}
