/*
 * App-wide constants and helpers: server addresses, paging defaults, error logging, keyboard
 * toggling and small JSON bodies. Endpoint URLs are formed by appending "=/path" to HOST_API, as
 * in HOST_API + "=/cart/num". syncCookie copies the HTTP client's saved cookies into the WebView
 * cookie jar, so pages loaded there send the same cookies.
 */
package com.product.shop.common;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;

import com.loopj.android.http.PersistentCookieStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.cookie.Cookie;

public class Global
{
    // the shop's server; the setting "shop.server" points it elsewhere than this machine
    public static String HOST = System.getProperty("shop.server", "http://127.0.0.1:8600");
    /**
     * Computed once when the class loads, so later changes to HOST do not reach it.
     */
    public static String HOST_API = HOST + "/ecmobile/?url";
    public static final int PAGE_COUNT = 10;

    public static void errorLog(Exception e)
    {
        Log.e("shop", "", e);
    }

    public static void popSoftkeyboard(Context ctx, View view, boolean wantPop)
    {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (wantPop)
        {
            // The view needs focus before showSoftInput will open the keyboard for it.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
        else
        {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void syncCookie(Context context)
    {
        CookieManager cookieManager = CookieManager.getInstance();
        for (Cookie cookie : new PersistentCookieStore(context).getCookies())
        {
            // Each cookie is set for the API address as a bare name=value pair, without its stored
            // domain, path or expiry.
            cookieManager.setCookie(HOST_API, cookie.getName() + "=" + cookie.getValue());
        }
    }

    public static Map<String, Object> getPageMap(int page)
    {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        // For page 2 the map is {page=2, count=10}, and makePagination turns it into the matching
        // JSON object.
        map.put("count", PAGE_COUNT);
        return map;
    }

    public static JSONObject makePagination(int page)
    {
        return new JSONObject(getPageMap(page));
    }

    public static String makePostJson(String key, Object value)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put(key, value);
        }
        catch (JSONException e)
        {
            errorLog(e);
        }
        return json.toString();
    }
}
