/*
 * Base for the app's activities, which act as their own NetworkCallback. Answers to postNetwork
 * and getNetwork come back to parseJson, which subclasses override and filter by tag. The class
 * also owns one reusable progress dialog and the ImageLoadTool its fragments borrow. It also
 * provides toasts, error display and a general confirm dialog.
 */
package com.product.shop.common.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

import com.loopj.android.http.RequestParams;
import com.product.shop.MyApp;
import com.product.shop.common.Global;
import com.product.shop.common.ImageLoadTool;
import com.product.shop.common.network.NetworkImpl;
import com.product.shop.common.util.SingleToast;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity implements NetworkImpl.NetworkCallback
{
    /**
     * Also used as the request tag, so a parseJson can match the answer with
     * tag.equals(cartNumUrl).
     */
    protected final String cartNumUrl = Global.HOST_API + "=/cart/num";
    protected LayoutInflater mInflater;
    private AlertDialog mProgressDialog;
    private ImageLoadTool imageLoadTool = new ImageLoadTool();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(this);
    }

    @Override
    protected void onDestroy()
    {
        // Dismisses a progress dialog that is still showing, so it does not outlive the window.
        showProgressBar(false);
        super.onDestroy();
    }

    @Override
    public boolean isAlive()
    {
        // Once the activity is finishing, NetworkImpl drops answers to requests still in flight.
        return !isFinishing();
    }

    public void parseJson(int code, JSONObject respanse, String tag, int pos, Object data) throws JSONException
    {
    }

    public void postNetwork(String url, RequestParams params, String tag)
    {
        NetworkImpl.post(this, url, params, tag, this);
    }

    public void getNetwork(String url, String tag)
    {
        NetworkImpl.get(this, url, tag, this);
    }

    public void getCartNumber()
    {
        RequestParams params = new RequestParams();
        // The session field carries the JSON from MyApp.getAuthData, with the user id and session
        // id.
        params.put("session", MyApp.getAuthData());
        postNetwork(cartNumUrl, params, cartNumUrl);
    }

    public ImageLoadTool getImageLoad()
    {
        return imageLoadTool;
    }

    public void showProgressBar(boolean show)
    {
        showProgressBar(show, "");
    }

    public void showProgressBar(boolean show, int message)
    {
        showProgressBar(show, getString(message));
    }

    public void showProgressBar(boolean show, String message)
    {
        if (show)
        {
            if (mProgressDialog == null)
            {
                // Built once and reused, so repeated show calls work on the same dialog.
                mProgressDialog = new AlertDialog.Builder(this).create();
            }
            // An empty message, as from showProgressBar(show), falls back to a default wait text.
            mProgressDialog.setMessage(message.isEmpty() ? "请稍候" : message);
            mProgressDialog.show();
        }
        else if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
        }
    }

    public void showMiddleToast(String msg)
    {
        SingleToast.showMiddleToast(this, msg);
    }

    public void showButtomToast(String msg)
    {
        SingleToast.showButtomToast(this, msg);
    }

    public void showErrorMsg(int code, JSONObject json)
    {
        // json must hold a status object, and failure answers routed through MyJsonResponse always
        // do.
        showButtomToast(json.optJSONObject("status").optString("error_desc"));
    }

    public void showDialog(String title, String msg, DialogInterface.OnClickListener clickOk)
    {
        // Uses OK and Cancel labels with no neutral button; Cancel has no listener and just closes
        // the dialog.
        showDialog(title, msg, clickOk, null, null, "确定", null, "取消");
    }

    public void showDialog(String title, String msg, DialogInterface.OnClickListener clickOk,
                           DialogInterface.OnClickListener clickNeutral, DialogInterface.OnClickListener clickCancel,
                           String okText, String neutralText, String cancelText)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setPositiveButton(okText, clickOk);
        // A null label leaves that button out.
        if (neutralText != null)
        {
            builder.setNeutralButton(neutralText, clickNeutral);
        }
        if (cancelText != null)
        {
            builder.setNegativeButton(cancelText, clickCancel);
        }
        builder.show();
    }
}
