/*
 * Collects a shipping name and number for the record given by the back_id extra and posts them
 * with the session to the update_ship endpoint when the OK view is clicked. The server reply comes
 * back through parseJson, which closes the screen on code 1 and otherwise shows the error.
 */
package com.product.shop.ui.order;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.ui.BaseActivity;
import com.product.shop.common.widget.LoginEditText;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_back_update_ship)
public class BackUpdateShipActivity extends BaseActivity{

    /**
     * This URL also serves as the request tag passed to postNetwork.
     */
    static final String updateShiplUrl = Global.HOST_API+"=/order/back/update_ship";

    @ViewById ImageView navBack;
    @ViewById View navOk;
    @ViewById LoginEditText ship_name;
    @ViewById LoginEditText ship_sn;

    @Extra protected int back_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    protected void initViews() {
        navBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e){
                onBackPressed();
                // Returning false leaves the touch event unconsumed.
                return false;
            }
        });
    }

    @Click
    protected void navOk() {
        RequestParams params = new RequestParams();
        try {
            JSONObject ob = new JSONObject();
            ob.put("back_id", back_id);
            // Field text is sent as typed, with no empty check, so blank values reach the server.
            ob.put("ship_name", ship_name.getText().toString());
            ob.put("ship_sn", ship_sn.getText().toString());
            ob.put("session", MyApp.getAuthJson());
            // The whole payload travels as one serialized string in a single "json" form field.
            params.put("json", ob.toString());
            postNetwork(updateShiplUrl, params, updateShiplUrl);
        } catch (JSONException e) {
            Global.errorLog(e);
        }
    }

    @Override
    public void parseJson(int code, JSONObject respanse, String tag, int pos, Object data) throws JSONException {
        // Only code 1 counts as success; finish closes the screen after the toast.
        if (code == 1) {
            showMiddleToast("提交成功");
            finish();
        } else {
            // Every other code, including failures, is passed with the response to the shared
            // error display.
            showErrorMsg(code, respanse);
        }
    }
}
