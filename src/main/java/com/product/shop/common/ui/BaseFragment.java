/*
 * Fragment base that mirrors BaseActivity: it receives its own network answers in parseJson. It
 * forwards image loading, progress, toasts, errors and dialogs to the host activity. The host must
 * be a BaseActivity, and these helpers work only while the fragment is attached, since getActivity
 * is null otherwise.
 */
package com.product.shop.common.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.product.shop.common.ImageLoadTool;
import com.product.shop.common.network.NetworkImpl;

import org.json.JSONException;
import org.json.JSONObject;

/** A tab or page inside a BaseActivity: its toasts, progress and dialogs are the activity's. */
public class BaseFragment extends Fragment implements NetworkImpl.NetworkCallback
{
    protected LayoutInflater mInflater;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(getActivity());
    }

    private BaseActivity base()
    {
        // Throws ClassCastException if the host is not a BaseActivity.
        return (BaseActivity) getActivity();
    }

    @Override
    public boolean isAlive()
    {
        // False once detached, so NetworkImpl drops answers that come back after the fragment
        // leaves its activity.
        return isAdded();
    }

    public void parseJson(int code, JSONObject respanse, String tag, int pos, Object data) throws JSONException
    {
    }

    public void postNetwork(String url, RequestParams params, String tag)
    {
        NetworkImpl.post(getActivity(), url, params, tag, this);
    }

    public void getNetwork(String url, String tag)
    {
        NetworkImpl.get(getActivity(), url, tag, this);
    }

    public ImageLoadTool getImageLoad()
    {
        // Shares the activity's single ImageLoadTool rather than making one per fragment.
        return base().getImageLoad();
    }

    public void iconfromNetwork(ImageView view, String url)
    {
        // Uses the default options: memory and disk cache, and a placeholder for an empty address.
        getImageLoad().loadImageDefaultCoding(view, url);
    }

    public void showProgressBar(boolean show)
    {
        base().showProgressBar(show);
    }

    public void showProgressBar(boolean show, String message)
    {
        base().showProgressBar(show, message);
    }

    public void showMiddleToast(String msg)
    {
        base().showMiddleToast(msg);
    }

    public void showButtomToast(String msg)
    {
        base().showButtomToast(msg);
    }

    public void showErrorMsg(int code, JSONObject json)
    {
        base().showErrorMsg(code, json);
    }

    public void showDialog(String title, String msg, DialogInterface.OnClickListener clickOk)
    {
        base().showDialog(title, msg, clickOk);
    }
}
