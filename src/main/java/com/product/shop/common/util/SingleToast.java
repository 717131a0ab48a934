/*
 * Shows at most one toast at a time: each new message cancels the previous one instead of queuing
 * behind it. Toasts are built on the application context, so none holds a reference to an
 * activity.
 */
package com.product.shop.common.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class SingleToast
{
    private static Toast sToast;

    private static void show(Context context, String msg, int gravity)
    {
        if (sToast != null)
        {
            sToast.cancel();
        }
        sToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        sToast.setGravity(gravity, 0, 0);
        sToast.show();
    }

    public static void showMiddleToast(Context context, String msg)
    {
        show(context, msg, Gravity.CENTER);
    }

    public static void showButtomToast(Context context, String msg)
    {
        show(context, msg, Gravity.BOTTOM);
    }
}
