package com.product.shop;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the shopping screens' tests: rows of lists, touch-wired views, the signed-in user's cart. */
public abstract class ShoppingTestCase extends ShopTestCase
{
    /** Lets the screens lay out what they were given. */
    protected static void settle()
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The texts of the views with this id in the rows the list shows, once it has laid them out. */
    protected static List<String> rows(ViewGroup list, int id)
    {
        settle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
        {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null)
            {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    protected static String text(View view)
    {
        return ((TextView) view).getText().toString();
    }

    /** Views wired with setOnTouchListener act on any touch event: one is enough. */
    protected static void touch(View view)
    {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** A fresh user, signed in as the login screen does. */
    protected static void newUser() throws Exception
    {
        String phone = newPhone();
        signUp(phone, "123456");
        signIn(phone, "123456");
    }

    /** Calls the server with the form field json, as the screens do, with the signed-in user's session. */
    protected static JSONObject callJson(String path, JSONObject json) throws Exception
    {
        JSONObject answer = call(path, "json", json.put("session", MyApp.getAuthJson()).toString());
        assertEquals(answer.toString(), 1, answer.getJSONObject("status").getInt("succeed"));
        return answer;
    }

    /** The signed-in user's cart lines, over all suppliers. */
    protected static List<JSONObject> cartLines() throws Exception
    {
        JSONArray groups = call("/cart/list", "session", MyApp.getAuthData()).getJSONObject("data").getJSONArray("goods_list");
        List<JSONObject> lines = new ArrayList<>();
        for (int i = 0; i < groups.length(); i++)
        {
            JSONArray goods = groups.getJSONObject(i).getJSONArray("goods_list");
            for (int j = 0; j < goods.length(); j++)
            {
                lines.add(goods.getJSONObject(j));
            }
        }
        return lines;
    }

    protected static void addToCart(int goodsId, int spec, int number) throws Exception
    {
        callJson("/cart/create", new JSONObject().put("carts", new JSONArray()
                .put(new JSONObject().put("goods_id", goodsId).put("spec", spec).put("number", number))));
    }
}
