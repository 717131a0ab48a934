/*
 * Loads the user's info from user/info when the views are ready and puts the nickname in the text
 * box. Saving writes the edited nickname into that loaded MyInfo and posts it to user/update. Both
 * requests use their URL as the tag, which parseJson uses to tell the replies apart. A successful
 * update ends the screen with RESULT_CHANGED.
 */
package com.product.shop.ui.settings;

import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.ui.BackActivity;
import com.product.shop.entity.MyInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_user_info)
public class UserInfoActivity extends BackActivity {
    /**
     * The result code that tells callers the nickname changed; setResult sends no data with it.
     */
    public static final int RESULT_CHANGED = 222;
    final String infoUrl = Global.HOST_API + "=/user/info";
    final String updateUrl = Global.HOST_API + "=/user/update";
    @ViewById
    EditText nickName;
    /**
     * Null until the info reply arrives, and saving is ignored until then, so an update never
     * posts without the other loaded fields.
     */
    private MyInfo mInfo;

    @AfterViews
    void initView() {
        RequestParams params = new RequestParams();
        params.put("session", MyApp.getAuthData());
        postNetwork(infoUrl, params, infoUrl);
    }

    @Click
    void navBack() {
        onBackPressed();
    }

    @Click
    void saveButton() {
        if (mInfo == null) {
            return;
        }
        mInfo.nick_name = nickName.getText().toString();
        try {
            JSONObject json = mInfo.makePostData();
            json.put("session", MyApp.getAuthJson());
            RequestParams params = new RequestParams();
            params.put("json", json);
            postNetwork(updateUrl, params, updateUrl);
            // The progress bar is shown after the request is queued; the reply hides it whichever
            // request it answers.
            showProgressBar(true);
        } catch (JSONException e) {
            Global.errorLog(e);
        }
    }

    @Override
    public void parseJson(int code, JSONObject respanse, String tag, int pos, Object data) throws JSONException {
        showProgressBar(false);
        if (code != 1) {
            showErrorMsg(code, respanse);
        } else if (tag.equals(infoUrl)) {
            mInfo = new MyInfo(respanse.getJSONObject("data"));
            nickName.setText(mInfo.nick_name);
        } else if (tag.equals(updateUrl)) {
            showMiddleToast("修改成功");
            setResult(RESULT_CHANGED);
            finish();
        }
    }
}
