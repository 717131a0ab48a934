package com.tencent.android.tpush;

import android.content.Context;

/**
 * Stand-in for Tencent's XG push SDK, which is not served: there is no push service here.
 * It keeps the account the app registered, and pushes nothing.
 */
public class XGPushManager
{
    private static String account;

    public static void registerPush(Context context, String account)
    {
        XGPushManager.account = account;
    }
}
