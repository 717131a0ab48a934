/*
 * Keeps one lazily created AsyncHttpClient for the whole process and sends every GET and POST
 * through it. Its cookie store is persistent and built on the application context, so cookies
 * survive restarts and the client holds no activity.
 */
package com.product.shop.common.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class MyAsyncHttpClient
{
    private static AsyncHttpClient client;

    private static AsyncHttpClient getClient(Context context)
    {
        // Created on first use, and later calls ignore their context for this step.
        if (client == null)
        {
            client = new AsyncHttpClient();
            client.setCookieStore(new PersistentCookieStore(context.getApplicationContext()));
        }
        return client;
    }

    public static void post(Context context, String url, RequestParams params, ResponseHandlerInterface handler)
    {
        getClient(context).post(context, url, params, handler);
    }

    public static void get(Context context, String url, ResponseHandlerInterface handler)
    {
        getClient(context).get(context, url, handler);
    }
}
