/*
 * Walks the order flow across goods page, cart, order check, pay choice and confirmation screens,
 * building each next activity from the intent the previous one started and handing results back
 * with handBack. Server state is set up through call and callJson: a buyer, an address, coupons,
 * points and cart lines. After each order the tests read that state back to check totals, coupon
 * use, point spending and what stays in the cart. The h1000dp qualifier gives a tall screen, so
 * more list rows are laid out as children to be touched by index. The Ping++ result is switched
 * through the static Pingpp.payResult, which one test sets and then restores in a finally block.
 */
package com.product.shop.ui.flow;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;
import com.product.shop.MyApp;
import com.product.shop.OrderTestCase;
import com.product.shop.R;
import com.product.shop.entity.FlowDoneModel;
import com.product.shop.entity.FlowModel;
import com.product.shop.entity.PreSaleModel;
import com.product.shop.ui.goods.GoodsActivity_;
import com.product.shop.ui.goods.PreSaleDetailActivity_;
import com.product.shop.ui.goods.ShopCartActivity_;
import com.product.shop.ui.order.OrderListActivity_;
import com.product.shop.ui.settings.AddressActivity_;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@Config(qualifiers = "h1000dp")
public class CheckoutTest extends OrderTestCase
{
    /**
     * Collects the label of each pay-way radio button in display order; text reads either a
     * TextView or a ListItem1.
     */
    private static List<String> ways(SelectPayActivity_ pay)
    {
        RadioGroup group = (RadioGroup) pay.findViewById(R.id.payList);
        List<String> ways = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++)
        {
            ways.add(text(group.getChildAt(i)));
        }
        return ways;
    }

    /** Picks a way on the pay screen and places the order; answers the screen it opens. */
    private static ConfirmOrderActivity_ place(SelectPayActivity_ pay, int way) throws Exception
    {
        // way is the child index in payList. The tests below show index 0 as 支付宝 and index 2 as
        // 货到付款 when three ways are offered.
        touch(((RadioGroup) pay.findViewById(R.id.payList)).getChildAt(way));
        click(pay, R.id.btnSubmit);
        return Robolectric.buildActivity(ConfirmOrderActivity_.class, started(pay)).setup().get();
    }

    /** Buy now: one of the first spec. */
    private static void buyFromTheSpecDialog(FragmentActivity screen) throws Exception
    {
        // Opens the spec dialog with the buy button; settle runs before the loop so the dialog's
        // list has its rows as children.
        click(screen, R.id.btnBuy);
        Dialog dialog = specDialog(screen);
        ViewGroup specs = (ViewGroup) dialog.findViewById(R.id.listView);
        settle();
        // Child 0 is skipped, and each later row's reduce button is touched once.
        for (int i = 1; i < specs.getChildCount(); i++)
        {
            touch(specs.getChildAt(i).findViewById(R.id.tv_reduce));
        }
        touch(dialog.findViewById(R.id.okBtn));
    }

    @Test
    public void buyOneItemFromItsGoodsPageCashOnDeliveryAndFindItInMyOrders() throws Exception
    {
        // Goods 103 is bought by a user who already has an address, so the check screen fills in
        // the consignee 张三 on its own.
        buyerWithAddress();
        Intent intent = GoodsActivity_.intent(RuntimeEnvironment.getApplication()).goodsId(103).get();
        GoodsActivity_ goods = Robolectric.buildActivity(GoodsActivity_.class, intent).setup().get();
        waitFor(() -> text(goods.findViewById(R.id.goodTitle)).length() > 0);
        buyFromTheSpecDialog(goods);
        CheckOrderActivity_ check = Robolectric.buildActivity(CheckOrderActivity_.class, started(goods)).setup().get();
        waitFor(() -> "张三".equals(text(check.name)));
        waitForNetwork();
        assertEquals("5.00元", text(check.shipping_price)); // under 99元, within 广东
        assertEquals("￥29.80元", text(check.should_pay));
        // The same 29.80 is asked on the pay screen, and way 2, cash on delivery, leads to a
        // confirmation screen with its pay button hidden.
        click(check, R.id.btnSubmit);
        SelectPayActivity_ pay = Robolectric.buildActivity(SelectPayActivity_.class, started(check)).setup().get();
        assertEquals("￥29.80元", text(pay.findViewById(R.id.should_pay)));
        assertEquals(Arrays.asList("支付宝", "微信支付", "货到付款"), ways(pay));
        ConfirmOrderActivity_ confirm = place(pay, 2);
        assertEquals(View.GONE, confirm.findViewById(R.id.payButton).getVisibility());

        // The new order is the only one in my orders, listed at ¥29.80 with status 待发货.
        click(confirm, R.id.orderButton);
        OrderListActivity_ orders = Robolectric.buildActivity(OrderListActivity_.class, started(confirm)).setup().get();
        ListView list = (ListView) orders.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 1);
        assertEquals(Arrays.asList("¥29.80"), rows(list, R.id.order_price));
        assertEquals(Arrays.asList("待发货"), rows(list, R.id.order_status));
    }

    @Test
    public void buyTheCartsSelectionAtAPickedAddressWithACouponAndPoints() throws Exception
    {
        buyer();
        // The stub gives two coupons, 10 off from 100 (with 1000 points) and 30 off from 300, and
        // goods 102 and 104 go into the cart, so the pay button counts two lines.
        call("/stub/gift", "session", MyApp.getAuthData(), "type_money", "10", "min_goods_amount", "100", "points", "1000");
        call("/stub/gift", "session", MyApp.getAuthData(), "type_money", "30", "min_goods_amount", "300");
        addToCart(102, 1021, 2);
        addToCart(104, 1041, 1);
        ShopCartActivity_ cart = Robolectric.setupActivity(ShopCartActivity_.class);
        ViewGroup lines = (ViewGroup) cart.findViewById(R.id.exListView);
        waitFor(() -> "去结算(2)".equals(text(cart.findViewById(R.id.tvGoToPay))));
        waitForNetwork(); // the cart loads both when its views are made and when it resumes
        settle();
        // Unchecks the group named 鲜果坊 by its group checkbox, leaving one selected line. Only
        // goods 104 stays in the cart after the order, so that group held 104 and goods 102 is
        // checked out.
        for (int i = 0; i < lines.getChildCount(); i++)
        {
            View name = lines.getChildAt(i).findViewById(R.id.groupName);
            if (name != null && "鲜果坊".equals(text(name)))
            {
                touch(lines.getChildAt(i).findViewById(R.id.groupCheck));
            }
        }
        assertEquals("去结算(1)", text(cart.findViewById(R.id.tvGoToPay)));
        click(cart, R.id.tvGoToPay);
        CheckOrderActivity_ check = Robolectric.buildActivity(CheckOrderActivity_.class, started(cart)).setup().get();
        // selectBouns shows the number of usable coupons, 2, and submitting with no address yet is
        // refused.
        waitFor(() -> "2".equals(check.selectBouns.getValue())); // usable coupons
        click(check, R.id.btnSubmit);
        waitForToast("请选择地址");

        // The address is added on the server before the address screen opens, so its list has
        // exactly one row to pick, and handBack returns the pick to the check screen.
        addAddress("张三", 440000, 440100, 440106);
        touch(check.selectAddress);
        Intent picking = started(check);
        AddressActivity_ addresses = Robolectric.buildActivity(AddressActivity_.class, picking).setup().get();
        ListView rows = addressRows(addresses);
        waitFor(() -> rows.getChildCount() == 1);
        touch(rows.getChildAt(0).findViewById(R.id.container));
        handBack(addresses, check, picking);
        assertEquals("张三", text(check.name));

        touch(check.selectBouns);
        Intent choosing = started(check);
        SelectBounsActivity_ bonus = Robolectric.buildActivity(SelectBounsActivity_.class, choosing).setup().get();
        RecyclerView coupons = (RecyclerView) bonus.findViewById(R.id.listView);
        waitFor(() -> coupons.getAdapter().getItemCount() == 2);
        settle();
        // Row 1, the 30 coupon, is refused with a toast because the order is under 300; row 0, the
        // 10 coupon, is then picked.
        touch(coupons.getChildAt(1));
        waitForToast("满300元就可以使用了哦");
        touch(coupons.getChildAt(0));
        handBack(bonus, check, choosing);

        touch(check.useIntegral);
        Intent spending = started(check);
        UseIntegralActivity_ points = Robolectric.buildActivity(UseIntegralActivity_.class, spending).setup().get();
        // Spending 500 points makes coupon_price 15.00, so 10 comes from the coupon and 5 from the
        // points; 178 less 15 gives the 163.00 asked.
        type(points, R.id.editIntegral, "500");
        click(points, R.id.btnOk);
        handBack(points, check, spending);
        assertEquals("￥15.00元", text(check.coupon_price));
        assertEquals("￥163.00元", text(check.should_pay)); // 178 free of freight, less 10 and 500 points

        // leaving the coupons with back keeps what the order is given
        touch(check.selectBouns);
        Intent leaving = started(check);
        SelectBounsActivity_ unchanged = Robolectric.buildActivity(SelectBounsActivity_.class, leaving).setup().get();
        // Leaving by navBack hands back a result that leaves the total at 163.00, as the pay
        // screen then shows.
        touch(unchanged.findViewById(R.id.navBack));
        handBack(unchanged, check, leaving);
        click(check, R.id.btnSubmit);
        SelectPayActivity_ pay = Robolectric.buildActivity(SelectPayActivity_.class, started(check)).setup().get();
        assertEquals("￥163.00元", text(pay.findViewById(R.id.should_pay)));
        place(pay, 2);
        // Reads back the server's record: the newest order totals 163, the first coupon now
        // carries an order id, the point log starts with -500, and only goods 104 is left in the
        // cart.
        JSONObject order = callJson("/order/list", new JSONObject().put("type", "all")).getJSONArray("data").getJSONObject(0);
        assertEquals(163.0, order.getDouble("total_fee"), 0.001);
        assertNotEquals(0, call("/user/bonus", "session", MyApp.getAuthData()).getJSONArray("data").getJSONObject(0).getInt("order_id"));
        JSONArray log = call("/user/integral", "session", MyApp.getAuthData()).getJSONArray("data");
        assertEquals(-500, log.getJSONObject(0).getInt("pay_points"));
        assertEquals(1, cartLines().size());
        assertEquals(104, cartLines().get(0).getInt("goods_id"));
    }

    /** An order placed to pay online, whose first payment the stand-in's Ping++ answers unpaid. */
    private static ConfirmOrderActivity_ unpaidOnline() throws Exception
    {
        buyerWithAddress();
        // Builds the pay screen straight from an intent with an empty FlowDoneModel, a FlowModel
        // made from checkOut(108, 1) and a pay amount of 299.0, instead of walking the cart.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPayActivity_.class)
                .putExtra("theModel", new FlowDoneModel()).putExtra("theFlowModel", new FlowModel(checkOut(108, 1)))
                .putExtra("pay", 299.0);
        // Way 0 pays online, so the confirmation screen starts PaymentActivity; with payResult at
        // fail the result handed back shows the toast 支付失败.
        ConfirmOrderActivity_ confirm = place(Robolectric.buildActivity(SelectPayActivity_.class, intent).setup().get(), 0);
        Intent charge = started(confirm);
        handBack(Robolectric.buildActivity(PaymentActivity.class, charge).setup().get(), confirm, charge);
        waitForToast("支付失败");
        return confirm;
    }

    @Test
    public void payOnlineUnpaidByTheStandInThenPaidWhenTheTestSetsItSo() throws Exception
    {
        ConfirmOrderActivity_ confirm = unpaidOnline();
        // The failed payment leaves the order awaiting payment with pay_status 0.
        JSONObject order = callJson("/order/list", new JSONObject().put("type", "await_pay")).getJSONArray("data").getJSONObject(0);
        assertEquals(0, order.getInt("pay_status"));

        // payResult is static, so it is set back to fail in finally even when a step throws, and
        // later tests see the failing result again.
        Pingpp.payResult = "success";
        try
        {
            click(confirm, R.id.payButton);
            Intent second = started(confirm);
            PaymentActivity paid = Robolectric.buildActivity(PaymentActivity.class, second).setup().get();
            // The payment screen finishes on its own, and the test waits for that before handing
            // its result back.
            waitFor(paid::isFinishing);
            handBack(paid, confirm, second);
        }
        finally
        {
            Pingpp.payResult = "fail";
        }
        waitForToast("支付成功");
        assertEquals("恭喜,您已购买成功", text(confirm.findViewById(R.id.content)));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.orderButton).getVisibility());
        // order(order) is checked for status 待发货, and the coupon given for the order reaches the
        // user's list later, so that count is awaited instead of read once.
        assertEquals("待发货", order(order).getString("order_status"));
        waitFor(() -> call("/user/bonus", "session", MyApp.getAuthData()).getJSONArray("data").length() == 1); // 满100返
    }

    @Test
    public void payCanBeTappedAgainAfterTheShopRefusesTheCharge() throws Exception
    {
        ConfirmOrderActivity_ confirm = unpaidOnline();
        // the buyer cancels the order in my orders, then comes back and taps pay: the shop makes no charge for it
        JSONObject order = callJson("/order/list", new JSONObject().put("type", "await_pay")).getJSONArray("data").getJSONObject(0);
        // The order is cancelled on the server while the confirmation screen still shows it. Each
        // of two taps on pay must show a new dialog, told apart by identity from the latest one
        // before the tap, and it is dismissed so the second tap starts again with no dialog open.
        callJson("/order/cancel", new JSONObject().put("order_id", order.getInt("order_id")));
        for (int tap = 0; tap < 2; tap++)
        {
            Dialog before = ShadowDialog.getLatestDialog();
            click(confirm, R.id.payButton);
            waitFor(() -> ShadowDialog.getLatestDialog() != before);
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void aPreSaleChecksOutItsDepositIsNotPaidOnDeliveryAndIsListedAsAPreSale() throws Exception
    {
        buyerWithAddress();
        // The first pre-sale the server lists is wrapped in a PreSaleModel and passed as
        // thePreSaleModel.
        PreSaleModel presale = new PreSaleModel(call("/presale").getJSONArray("data").getJSONObject(0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreSaleDetailActivity_.class).putExtra("thePreSaleModel", presale);
        PreSaleDetailActivity_ detail = Robolectric.buildActivity(PreSaleDetailActivity_.class, intent).setup().get();
        waitFor(() -> text(detail.findViewById(R.id.goodTitle)).length() > 0);
        buyFromTheSpecDialog(detail);
        CheckOrderActivity_ check = Robolectric.buildActivity(CheckOrderActivity_.class, started(detail)).setup().get();
        // The check screen shows its pre-sale block with a full price of 118.00 against a 50.00
        // deposit. The deposit is what the pay screen asks, and only two ways are offered there,
        // without cash on delivery.
        assertEquals(View.VISIBLE, check.preSaleFlow.getVisibility());
        assertEquals("￥118.00元", text(check.shop_price2));
        assertEquals("￥50.00元", text(check.should_pay2));
        waitFor(() -> "张三".equals(text(check.name)));
        waitForNetwork();
        click(check, R.id.btnSubmit);
        SelectPayActivity_ pay = Robolectric.buildActivity(SelectPayActivity_.class, started(check)).setup().get();
        assertEquals("￥50.00元", text(pay.findViewById(R.id.should_pay)));
        assertEquals(Arrays.asList("支付宝", "微信支付"), ways(pay));
        place(pay, 0);

        Intent intent2 = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity_.class).putExtra("orderType", "await_pay");
        OrderListActivity_ orders = Robolectric.buildActivity(OrderListActivity_.class, intent2).setup().get();
        ListView list = (ListView) orders.findViewById(R.id.listView);
        waitFor(() -> orders.findViewById(R.id.blankLayout).getVisibility() == View.VISIBLE); // none of the normal kind
        // navTitle2 switches the list to pre-sale orders, where the one order is listed at its
        // full 118.00 and shows its pre-sale mark.
        click(orders, R.id.navTitle2);
        waitFor(() -> list.getCount() == 1);
        assertEquals(Arrays.asList("¥118.00"), rows(list, R.id.order_price));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.preSaleMark).getVisibility());
    }
}
