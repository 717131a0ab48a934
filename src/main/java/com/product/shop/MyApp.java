/*
 * Application object holding process-wide static state: the signed-in session, the store id, the
 * screen width and location fields. onCreate loads the session and store id, measures the width
 * and initializes the shared ImageLoader, so image loading anywhere must come after it.
 * getAuthJson and getAuthData turn the session into the JSON that requests send as their "session"
 * field.
 */
package com.product.shop;

import android.app.Application;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.product.shop.common.Global;
import com.product.shop.entity.MyInfo;
import com.product.shop.entity.SessionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApp extends Application
{
    public static boolean isTest = false;
    public static String sCity = "";
    public static String sProvince = "";
    public static SessionInfo sSession = new SessionInfo();
    public static int sWidthDp;
    public static int sWidthPix;
    public static int store_id;
    public static boolean store_support;

    @Override
    public void onCreate()
    {
        super.onCreate();
        sSession = MyInfo.loadAccount(this);
        store_id = MyInfo.loadStoreId(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        sWidthPix = dm.widthPixels;
        // Width in dp: for example, 1080 pixels at density 3.0 gives 360.
        sWidthDp = (int) (dm.widthPixels / dm.density);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static JSONObject getAuthJson()
    {
        JSONObject session = new JSONObject();
        try
        {
            session.put("uid", sSession.userId);
            session.put("sid", sSession.sessionId);
        }
        catch (JSONException e)
        {
            // On failure the object is returned with whatever fields were already put.
            Global.errorLog(e);
        }
        return session;
    }

    public static String getAuthData()
    {
        return getAuthJson().toString();
    }

    public static boolean isValidated()
    {
        return sSession.is_validated == 1;
    }

    public static boolean isStoreSupport()
    {
        return store_support;
    }
}
