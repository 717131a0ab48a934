package com.product.shop.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;
import com.product.shop.MyApp;
import com.product.shop.OrderTestCase;
import com.product.shop.R;
import com.product.shop.entity.OrderModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@Config(qualifiers = "h1000dp")
public class OrdersTest extends OrderTestCase
{
    /**
     * Opens my orders of one type and returns the list once it has exactly count rows and its rows
     * are laid out.
     */
    private static ListView myOrders(String type, int count) throws Exception
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity_.class).putExtra("orderType", type);
        ListView list = (ListView) Robolectric.buildActivity(OrderListActivity_.class, intent).setup().get().findViewById(R.id.listView);
        waitFor(() -> list.getCount() == count);
        settle();
        return list;
    }

    /** An order's detail, opened as my orders open it, once it has loaded. */
    private static ActivityController<OrderDetailActivity_> detail(JSONObject placed) throws Exception
    {
        // The detail gets both the order id and an OrderModel built from the server's copy of the
        // order, as the list passes them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity_.class)
                .putExtra("order_id", placed.getInt("order_id")).putExtra("theModel", new OrderModel(order(placed)));
        ActivityController<OrderDetailActivity_> opened = Robolectric.buildActivity(OrderDetailActivity_.class, intent).setup();
        // The payment way is filled in last, so a non-empty value means the detail has loaded.
        waitFor(() -> text(opened.get().pay_way).length() > 0);
        settle();
        return opened;
    }

    @Test
    public void cancelAnUnpaidOrderAndGetThePointsBack() throws Exception
    {
        buyerWithAddress();
        // The buyer needs points before 300 of them can be spent on the order.
        call("/stub/gift", "session", MyApp.getAuthData(), "points", "1000");
        JSONObject placed = placeOrder(1, 106, 1, 300);
        ListView list = myOrders("await_pay", 1);
        assertEquals(Arrays.asList("¥38.00"), rows(list, R.id.order_price)); // 36 and 5 freight, less 300 points
        touch(list.getChildAt(0));
        OrderDetailActivity_ detail = Robolectric.buildActivity(OrderDetailActivity_.class, started((Activity) list.getContext())).setup().get();
        waitFor(() -> "支付宝".equals(text(detail.pay_way)));
        // The 300 points count for 3.00: 36 + 5 − 3 = 38.
        assertEquals("3.00", text(detail.coupon_price));
        assertEquals(View.VISIBLE, detail.btnPay.getVisibility());
        click(detail, R.id.btnCancel);
        confirmDialog();
        waitFor(detail::isFinishing);
        assertEquals("已取消", order(placed).getString("order_status"));
        // Cancelling returns the 300 points, the first entry of the points history.
        assertEquals(300, call("/user/integral", "session", MyApp.getAuthData()).getJSONArray("data").getJSONObject(0).getInt("pay_points"));
    }

    @Test
    public void payFromTheDetailAgainAfterAFailedPaymentAndSeeTheOrderPaid() throws Exception
    {
        buyerWithAddress();
        ActivityController<OrderDetailActivity_> opened = detail(placeOrder(1, 106, 1, 0));
        OrderDetailActivity_ detail = opened.get();
        click(detail, R.id.btnPay);
        Intent charge = started(detail);
        // The first payment fails, as Pingpp.payResult is "fail" unless set otherwise.
        handBack(Robolectric.buildActivity(PaymentActivity.class, charge).setup().get(), detail, charge);
        waitForToast("支付失败");

        // payResult is static and shared by every test, so the finally below always puts back
        // "fail".
        Pingpp.payResult = "success";
        try
        {
            click(detail, R.id.btnPay);
            Intent second = started(detail);
            // The detail is paused while the payment screen is in front and resumed after, as when
            // the system switches screens.
            opened.pause();
            PaymentActivity paid = Robolectric.buildActivity(PaymentActivity.class, second).setup().get();
            waitFor(paid::isFinishing);
            handBack(paid, detail, second);
            opened.resume();
        }
        finally
        {
            Pingpp.payResult = "fail";
        }
        waitForToast("支付成功");
        waitForNetwork();
        assertEquals(View.GONE, detail.btnPay.getVisibility());
        assertEquals(View.GONE, detail.btnCancel.getVisibility());
    }

    @Test
    public void theLogisticsOfAnOrderTheShopDoesNotKnowSaySo() throws Exception
    {
        buyer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogisticsActivity_.class).putExtra("order_id", 1);
        Robolectric.buildActivity(LogisticsActivity_.class, intent).setup();
        waitForToast("订单不存在");
        // After the error the loading dialog must be closed, not left spinning.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void seeTheLogisticsAndConfirmReceipt() throws Exception
    {
        buyerWithAddress();
        JSONObject placed = placeOrder(3, 106, 1, 0);
        // Marks the order shipped on the server, so it appears under "shipped".
        callJson("/stub/ship", new JSONObject().put("order_id", placed.getInt("order_id")));
        ListView list = myOrders("shipped", 1);
        View row = list.getChildAt(0);
        touch(row.findViewById(R.id.btnLogistics));
        LogisticsActivity_ logistics = Robolectric.buildActivity(LogisticsActivity_.class, started((Activity) list.getContext())).setup().get();
        waitFor(() -> "顺丰快递".equals(text(logistics.findViewById(R.id.textShipper))));
        // The tracking number is 7000000000 plus the order id, e.g. order 42 gives 7000000042; it
        // is a long, being past the int range.
        assertEquals(String.valueOf(7000000000L + placed.getInt("order_id")), text(logistics.findViewById(R.id.textLogisticCode)));
        assertEquals(Arrays.asList("顺丰速运 已收取快件"), rows((ViewGroup) logistics.findViewById(R.id.listView), R.id.content));

        touch(row.findViewById(R.id.btnAffirm));
        confirmDialog();
        waitForToast("确认成功");
        // Once received, the order leaves the shipped list.
        waitFor(() -> list.getCount() == 0);
        assertEquals("已完成", order(placed).getString("order_status"));
    }

    @Test
    public void reviewABoughtItem() throws Exception
    {
        buyerWithAddress();
        finishedOrder(106);
        ListView list = myOrders("finished", 1);
        assertEquals("去评价", text(list.getChildAt(0).findViewById(R.id.btnAffirm)));
        touch(list.getChildAt(0).findViewById(R.id.btnAffirm));
        OrderDetailActivity_ detail = Robolectric.buildActivity(OrderDetailActivity_.class, started((Activity) list.getContext())).setup().get();
        waitFor(() -> "货到付款".equals(text(detail.pay_way)));
        settle();
        touch(detail.listView.getChildAt(1).findViewById(R.id.tv_comment));
        GoodCommentActivity_ comment = Robolectric.buildActivity(GoodCommentActivity_.class, started(detail)).setup().get();
        touch(comment.findViewById(R.id.navOk)); // no stars given yet
        waitForToast("请选择评分");
        // The refusal closes the progress dialog too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The fourth star, so the review is stored with 4 points.
        touch(((ViewGroup) comment.findViewById(R.id.ratingbar)).getChildAt(3));
        type(comment, R.id.editbox, "送货很快, 水很好喝");
        touch(comment.findViewById(R.id.navOk));
        waitForToast("评论成功!");
        JSONObject review = call("/comments/list", "goods_id", "106").getJSONArray("data").getJSONObject(0);
        // Content and points are checked together.
        assertEquals("送货很快, 水很好喝 4", review.getString("content") + " " + review.getInt("point"));
    }

    @Test
    public void askForAReturnSeeItInMyReturnsAndUpdateItsShipping() throws Exception
    {
        buyerWithAddress();
        OrderDetailActivity_ detail = detail(finishedOrder(106)).get();
        touch(detail.listView.getChildAt(1).findViewById(R.id.tv_after));
        AfterServiceActivity_ after = Robolectric.buildActivity(AfterServiceActivity_.class, started(detail)).setup().get();
        assertEquals("农夫山泉 饮用天然水 550ml*24", text(after.findViewById(R.id.goods_name)));
        type(after, R.id.desc, "买多了");
        click(after, R.id.btnSubmit);
        waitForToast("退换申请已提交");

        BackOrderListActivity_ backs = Robolectric.setupActivity(BackOrderListActivity_.class);
        RecyclerView list = (RecyclerView) backs.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("待寄回商品"), rows(list, R.id.item_status));
        touch(list.getChildAt(0));
        ActivityController<BackOrderDetailActivity_> opened = Robolectric.buildActivity(BackOrderDetailActivity_.class, started(backs)).setup();
        BackOrderDetailActivity_ back = opened.get();
        waitFor(() -> "待寄回商品".equals(text(back.findViewById(R.id.order_status))));
        assertEquals("￥36.00", text(back.findViewById(R.id.back_money)));
        assertEquals("买多了", text(back.findViewById(R.id.desc)));

        click(back, R.id.btnShip);
        BackUpdateShipActivity_ ship = Robolectric.buildActivity(BackUpdateShipActivity_.class, started(back)).setup().get();
        type(ship, R.id.ship_name, "顺丰");
        type(ship, R.id.ship_sn, "SF1234567");
        click(ship, R.id.navOk);
        waitForToast("提交成功");
        // Pausing and resuming the detail makes it load again with the new shipping.
        opened.pause().resume();
        waitFor(() -> "商品已寄回, 等待退款".equals(text(back.findViewById(R.id.order_status))));
        assertTrue(text(back.findViewById(R.id.back_replay)).endsWith("商品已寄回: 顺丰 SF1234567"));
    }
}
