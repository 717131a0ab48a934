package com.product.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.product.shop.common.widget.ListItem1;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

import static org.junit.Assert.assertEquals;

/** Helpers for the screens' tests: rows of lists, dialogs, a fresh user, its addresses and cart. */
public abstract class ShoppingTestCase extends ShopTestCase
{
    /** The texts of the views with this id in the rows the list shows, once it has laid them out. */
    protected static List<String> rows(ViewGroup list, int id)
    {
        // Settle first: getChildCount counts only the rows laid out so far, not every adapter
        // item. Rows without a view of this id, such as headers, are skipped, so the result can be
        // shorter than the row count.
        settle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
        {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null)
            {
                // The view found under the id must be a TextView, or the cast throws.
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** The text a TextView or a ListItem1 shows. */
    protected static String text(View view)
    {
        // ListItem1 is checked first; any other view must be a TextView, or the cast throws.
        return view instanceof ListItem1 ? ((ListItem1) view).getValue() : ((TextView) view).getText().toString();
    }

    /** Presses the positive button of the dialog shown last. */
    protected static void confirmDialog()
    {
        // The latest dialog must be an AlertDialog with a positive button.
        touch(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The spec dialog (SpecSelectFragment) the screen shows, once it is shown. */
    protected static Dialog specDialog(FragmentActivity screen) throws Exception
    {
        // The spec dialog is shown under the tag "provincesPicker". Wait until it is attached,
        // then look it up again to read its dialog.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("provincesPicker") != null);
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("provincesPicker")).getDialog();
    }

    /** A fresh user, signed in as the login screen does; answers its phone number. */
    protected static String newUser() throws Exception
    {
        String phone = newPhone();
        // Sign-up and sign-in use the same password, so the new phone can sign straight in.
        signUp(phone, "123456");
        signIn(phone, "123456");
        return phone;
    }

    /** Adds an address for the signed-in user through the server, as the address screen does. */
    protected static void addAddress(String consignee, int province, int city, int district) throws Exception
    {
        JSONObject address = new JSONObject().put("consignee", consignee).put("mobile", "13912345678")
                .put("address", "1号").put("province", province).put("city", city).put("district", district);
        call("/address/add", "session", MyApp.getAuthData(), "address", address.toString());
    }

    /**
     * The signed-in user's addresses, in the order the server lists them.
     */
    protected static JSONArray addresses() throws Exception
    {
        return call("/address/list", "session", MyApp.getAuthData()).getJSONArray("data");
    }

    /** The rows of the address screen's list. */
    protected static ListView addressRows(Activity addressScreen)
    {
        // The screen's list is a sticky-header wrapper; its rows are children of the wrapped
        // ListView.
        return ((ExpandableStickyListHeadersListView) addressScreen.findViewById(R.id.listView)).getWrappedList();
    }

    /** Calls the server with the form field json, as the screens do, with the signed-in user's session. */
    protected static JSONObject callJson(String path, JSONObject json) throws Exception
    {
        // The session is put into the caller's json object before sending. The test fails unless
        // the status reports succeed 1, and the whole answer is the failure message.
        JSONObject answer = call(path, "json", json.put("session", MyApp.getAuthJson()).toString());
        assertEquals(answer.toString(), 1, answer.getJSONObject("status").getInt("succeed"));
        return answer;
    }

    /** The signed-in user's cart lines, over all suppliers. */
    protected static List<JSONObject> cartLines() throws Exception
    {
        // Lines come grouped by supplier and are flattened here in server order.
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

    /**
     * Adds one cart line through the json call the screens use; the test fails if the server
     * refuses it.
     */
    protected static void addToCart(int goodsId, int spec, int number) throws Exception
    {
        callJson("/cart/create", new JSONObject().put("carts", new JSONArray()
                .put(new JSONObject().put("goods_id", goodsId).put("spec", spec).put("number", number))));
    }
}
