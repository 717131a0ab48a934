package com.product.shop;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for checkout and my orders: a buyer the shop serves, orders placed through the server, screens' results. */
public abstract class OrderTestCase extends ShoppingTestCase
{
    /** A fresh user the shop has validated, located where a store serves it (what the home tab finds): 广东. */
    protected static void buyer() throws Exception
    {
        // A new phone each time, so sign-up never meets an existing user.
        String phone = newPhone();
        signUp(phone, "123456");
        call("/stub/validate", "mobile_phone", phone);
        signIn(phone, "123456");
        // Set directly, as the home tab sets them after locating the buyer.
        MyApp.store_support = true;
        MyApp.sProvince = "广东省";
    }

    /** A buyer with an address in 广州 (its default). */
    protected static void buyerWithAddress() throws Exception
    {
        buyer();
        addAddress("张三", 440000, 440100, 440106);
    }

    /** Checks out a number of one goods at the default address through the server, as checkout does; answers what
     * initOrder answered, with the payment ways of checkOrder. */
    protected static JSONObject checkOut(int goodsId, int number) throws Exception
    {
        JSONObject item = new JSONObject().put("extension", 0).put("goods_id", goodsId).put("number", number).put("spec", 0);
        // initOrder starts the flow, and checkOrder then sets the address and lists the payment
        // ways. placeOrder runs both before /flow/done.
        JSONObject flow = callJson("/flow/initOrder", new JSONObject().put("flow", new JSONObject().put("flow_type", 0)
                .put("goods_list", new JSONArray().put(item)))).getJSONObject("data");
        // The first address listed is taken as the default.
        int addressId = addresses().getJSONObject(0).getInt("id");
        return flow.put("payment_list", callJson("/flow/checkOrder", new JSONObject().put("address_id", addressId))
                .getJSONObject("data").getJSONArray("payment_list"));
    }

    /** Places an order of one goods through the server; pay_id 1 is 支付宝, 3 cash on delivery. */
    protected static JSONObject placeOrder(int payId, int goodsId, int number, int integral) throws Exception
    {
        checkOut(goodsId, number);
        // /flow/done answers with a list; its first element is the order just placed.
        return callJson("/flow/done", new JSONObject().put("pay_id", payId).put("integral", integral))
                .getJSONArray("data").getJSONObject(0);
    }

    /** A cash-on-delivery order the shop shipped and the buyer received. */
    protected static JSONObject finishedOrder(int goodsId) throws Exception
    {
        JSONObject order = placeOrder(3, goodsId, 1, 0);
        // The order is shipped first and then affirmed received, in that order.
        callJson("/stub/ship", new JSONObject().put("order_id", order.getInt("order_id")));
        callJson("/order/affirmReceived", new JSONObject().put("order_id", order.getInt("order_id")));
        return order;
    }

    protected static JSONObject order(JSONObject placed) throws Exception
    {
        return callJson("/order/detail", new JSONObject().put("order_id", placed.getInt("order_id"))).getJSONObject("data");
    }

    /** The screen this one started, once it has. */
    protected static Intent started(Activity activity) throws Exception
    {
        // This waits without consuming the intent; nextStarted then takes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return nextStarted(activity);
    }

    /** Hands what a finished screen answered back to the screen that started it for a result. */
    protected static void handBack(Activity from, Activity to, Intent started)
    {
        // The result code and intent are the ones the finished screen set.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }
}
