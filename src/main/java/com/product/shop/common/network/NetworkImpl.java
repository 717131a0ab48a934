/*
 * Connects a screen's requests to its NetworkCallback. Success and failure both reach the same
 * parse step, so a screen sees every answer in parseJson. It tells them apart by code, where 1 is
 * success, and by the tag it passed in. Answers that arrive after the callback stops being alive
 * are dropped.
 */
package com.product.shop.common.network;

import android.app.Activity;

import com.loopj.android.http.RequestParams;
import com.product.shop.common.Global;
import com.product.shop.common.base.MyJsonResponse;

import org.json.JSONException;
import org.json.JSONObject;

/** Sends a screen's request and hands the answer to its parseJson, with code = status.succeed. */
public class NetworkImpl
{
    public interface NetworkCallback
    {
        boolean isAlive();

        void parseJson(int code, JSONObject respanse, String tag, int pos, Object data) throws JSONException;
    }

    public static void post(Activity activity, String url, RequestParams params, String tag, NetworkCallback callback)
    {
        MyAsyncHttpClient.post(activity, url, params, handler(activity, tag, callback));
    }

    public static void get(Activity activity, String url, String tag, NetworkCallback callback)
    {
        MyAsyncHttpClient.get(activity, url, handler(activity, tag, callback));
    }

    private static MyJsonResponse handler(Activity activity, final String tag, final NetworkCallback callback)
    {
        return new MyJsonResponse(activity)
        {
            @Override
            public void onMySuccess(JSONObject response)
            {
                parse(response);
            }

            @Override
            public void onMyFailure(JSONObject response)
            {
                // Overriding this drops the default toast, which leaves failure handling to the
                // screen's parseJson.
                parse(response);
            }

            private void parse(JSONObject response)
            {
                // Skips finishing activities and fragments no longer attached, before their views
                // are touched.
                if (!callback.isAlive())
                {
                    return;
                }
                try
                {
                    // Position is always 0 and data always null on this path.
                    callback.parseJson(getCode(response), response, tag, 0, null);
                }
                catch (JSONException e)
                {
                    Global.errorLog(e);
                }
            }
        };
    }
}
