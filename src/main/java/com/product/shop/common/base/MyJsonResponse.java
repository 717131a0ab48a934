/*
 * Base response handler for calls to the shop's server, where every outcome ends in onMySuccess or
 * onMyFailure. Any JSON handed to onMyFailure carries a status object. When the server or the
 * connection gave none, makeError builds a synthetic one, so the default toast can always read
 * status.error_desc.
 */
package com.product.shop.common.base;

import android.app.Activity;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.product.shop.common.util.SingleToast;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/** Answers of the shop's server: status.succeed == 1 goes to onMySuccess, anything else to onMyFailure. */
public class MyJsonResponse extends JsonHttpResponseHandler
{
    protected Activity mActivity;

    public MyJsonResponse(Activity activity)
    {
        mActivity = activity;
    }

    public void onMySuccess(JSONObject response)
    {
    }

    public void onMyFailure(JSONObject response)
    {
        SingleToast.showMiddleToast(mActivity, response.optJSONObject("status").optString("error_desc"));
    }

    public static int getCode(JSONObject response)
    {
        JSONObject status = response.optJSONObject("status");
        // A missing status gives 0, which the handler treats as failure.
        return status == null ? 0 : status.optInt("succeed");
    }

    public static JSONObject makeError(String msg)
    {
        JSONObject response = new JSONObject();
        try
        {
            // Builds {"status":{"succeed":0,"error_code":-1,"error_desc":msg}}, so getCode reads 0
            // from it.
            response.put("status", new JSONObject().put("succeed", 0).put("error_code", -1).put("error_desc", msg));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
    {
        if (getCode(response) == 1)
        {
            onMySuccess(response);
        }
        else
        {
            onMyFailure(response.has("status") ? response : makeError("服务器返回错误"));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
    {
        // A JSON error body is passed on only when it has a status; otherwise a fixed
        // connection-failure message is used.
        onMyFailure(errorResponse != null && errorResponse.has("status") ? errorResponse : makeError("连接服务器失败"));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
    {
        // Reached when the body is not JSON, and always reported as a connection failure.
        onMyFailure(makeError("连接服务器失败"));
    }
}
