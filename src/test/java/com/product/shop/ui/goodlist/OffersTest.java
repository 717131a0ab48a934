/*
 * Robolectric tests drive the package list, pre-sale list and flash-sale screens, checking the
 * text they show and the cart lines read back through cartLines. Each test creates or signs in a
 * user, opens a list activity, waits for its adapter to fill, touches a row and builds the next
 * activity from the intent the list started. Additions to the cart go through the spec dialog and
 * are confirmed both by a toast and by the line the cart then holds. The h1000dp qualifier gives a
 * 1000dp-tall screen, so the rows the tests touch by child index fit on it.
 */
package com.product.shop.ui.goodlist;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.product.shop.R;
import com.product.shop.ShoppingTestCase;
import com.product.shop.ui.goods.PackageDetailActivity_;
import com.product.shop.ui.goods.PreSaleDetailActivity_;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Packages, pre-sales and the flash sale. */
@Config(qualifiers = "h1000dp")
public class OffersTest extends ShoppingTestCase
{
    @Test
    public void packagesAPackagesDetailAndAddingItToTheCart() throws Exception
    {
        newUser();
        PackageListActivity_ packages = Robolectric.setupActivity(PackageListActivity_.class);
        RecyclerView grid = (RecyclerView) packages.findViewById(R.id.listView);
        // The grid fills after an asynchronous load, so the test waits until its adapter reports
        // both packages before reading their titles.
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("零食大礼包", "厨房套装"), rows(grid, R.id.list_item_title));
        touch(grid.getChildAt(0));
        // The detail screen is built from the intent the list started, so it gets whatever extras
        // the row touch put there.
        PackageDetailActivity_ detail = Robolectric.buildActivity(PackageDetailActivity_.class, nextStarted(packages)).setup().get();
        ViewGroup list = (ViewGroup) detail.findViewById(R.id.listView);
        // One quantity label per item in the package: two of the first item and one each of the
        // other two.
        assertEquals(Arrays.asList("数量:2", "数量:1", "数量:1"), rows(list, R.id.list_item_number));
        assertEquals("￥149.00", text(detail.findViewById(R.id.packagePrice)));
        // Package price and market price sit in separate views; the assertions fix their currency
        // prefix and two decimals.
        assertEquals("￥173.60", text(detail.findViewById(R.id.marketPrice)));

        click(detail, R.id.btnAddCart);
        // Confirming the spec dialog with its default choice is what sends the package to the
        // cart.
        touch(specDialog(detail).findViewById(R.id.okBtn));
        waitForToast("成功加入进货车");
        JSONObject line = cartLines().get(0);
        // The cart line is tagged package_buy and carries the package's name and its package price
        // of 149.0, not the sum of its items.
        assertEquals("package_buy", line.getString("extension_code"));
        assertEquals("零食大礼包", line.getString("goods_name"));
        assertEquals(149.0, line.getDouble("goods_price"), 0.001);
    }

    @Test
    public void preSalesAndAPreSalesDetail() throws Exception
    {
        signIn("13800000005", "123456");
        PreSaleActivity_ presales = Robolectric.setupActivity(PreSaleActivity_.class);
        RecyclerView list = (RecyclerView) presales.findViewById(R.id.listView);
        // Three pre-sales are expected, in progress, not started and ended in that order, with
        // days-left labels of 7, 2 and 0.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("进行中", "未开始", "已结束"), rows(list, R.id.item_status));
        assertEquals(Arrays.asList("7天", "2天", "0天"), rows(list, R.id.daysleft));
        touch(list.getChildAt(0));
        PreSaleDetailActivity_ detail = Robolectric.buildActivity(PreSaleDetailActivity_.class, nextStarted(presales)).setup().get();
        // The detail loads its own data after setup, so the title is polled instead of read once.
        waitFor(() -> "佳农 智利车厘子 2斤".equals(text(detail.findViewById(R.id.goodTitle))));
        assertEquals("当前价格: ￥118.00", text(detail.findViewById(R.id.goodShopPrice)));
        assertEquals("需付定金: ￥50.00", text(detail.findViewById(R.id.goodMarketPrice)));
        assertEquals("活动结束后3天内发货", text(detail.findViewById(R.id.deliverGoods)));

        // The list activity is still alive, so its second row, the one not started, is touched to
        // start a second detail.
        touch(list.getChildAt(1));
        PreSaleDetailActivity_ coming = Robolectric.buildActivity(PreSaleDetailActivity_.class, nextStarted(presales)).setup().get();
        // Buying a pre-sale before it starts is refused with a toast.
        click(coming, R.id.btnBuy);
        waitForToast("预售未开始\n无法购买");
    }

    /**
     * Turns the hour, minute and second labels into total seconds, so labels of 01, 05 and 30 give
     * 3600 + 300 + 30 = 3930; Integer.parseInt throws if a label is empty or not a number.
     */
    private static int shownSeconds(SecondBuyActivity_ sale)
    {
        return Integer.parseInt(text(sale.findViewById(R.id.end_hour))) * 3600
                + Integer.parseInt(text(sale.findViewById(R.id.end_min))) * 60 + Integer.parseInt(text(sale.findViewById(R.id.end_sec)));
    }

    @Test
    public void theFlashSaleWithItsSessionsCountdownAndCart() throws Exception
    {
        newUser();
        // The controller is only created here, not started or resumed, so the first load can be
        // checked before the load that resuming triggers.
        ActivityController<SecondBuyActivity_> opening = Robolectric.buildActivity(SecondBuyActivity_.class).create();
        SecondBuyActivity_ sale = opening.get();
        // The first session is running and the second upcoming, so the countdown label counts to
        // the end.
        waitFor(() -> "抢购中".equals(text(sale.findViewById(R.id.status1))));
        assertEquals("即将开始", text(sale.findViewById(R.id.status2)));
        assertEquals("距结束:", text(sale.findViewById(R.id.endStatus)));
        sale.curTitle.setText(""); // the sessions load again on resume, restarting the countdown: wait for that answer
        // Resuming loads the sessions again; the wait below ends only once curTitle, cleared just
        // before, is filled by that answer.
        opening.start().postCreate(null).resume().visible();
        waitFor(() -> !text(sale.curTitle).isEmpty());
        settle();
        // The title holds a time range after a fixed prefix; splitting on the dash gives start and
        // end, so 10:00-12:00 gives 10:00 and 12:00, and times[1] is the session's end.
        String[] times = text(sale.findViewById(R.id.curTitle)).replace("抢购时间: ", "").split("-");
        int shown = shownSeconds(sale);
        // The shown countdown must be within five seconds of end time minus now, so an end at
        // 12:00 read at 11:00:00 expects about 3600.
        assertTrue(Math.abs(shown - (LocalTime.parse(times[1]).toSecondOfDay() - LocalTime.now().toSecondOfDay())) < 5);
        // The countdown follows the main looper's clock: advancing it by 61 seconds must lower the
        // display by exactly 61.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(shown - 61, shownSeconds(sale));

        RecyclerView list = (RecyclerView) sale.findViewById(R.id.listView);
        // The first goods row shows a total limit of 50 and a limit of 3 per person.
        assertEquals("总限量:50(每人限购3件)", rows(list, R.id.rank_list_item_limit).get(0));
        touch(list.getChildAt(0).findViewById(R.id.rank_list_item_add));
        touch(specDialog(sale).findViewById(R.id.okBtn));
        waitForToast("成功加入进货车");
        List<JSONObject> cart = cartLines();
        assertEquals("second_buy", cart.get(0).getString("extension_code"));
        // The line is tagged second_buy and priced at the flash-sale price of 24.90.
        assertEquals(24.9, cart.get(0).getDouble("goods_price"), 0.001);

        // a second time, three more would pass the limit of three each
        waitFor(() -> sale.getSupportFragmentManager().findFragmentByTag("provincesPicker") == null);
        touch(list.getChildAt(0).findViewById(R.id.rank_list_item_add));
        Dialog dialog = specDialog(sale);
        // The dialog starts at 1; two adds make 3, and with the 1 already in the cart that is 4,
        // over the limit of 3, so the addition is refused and the cart stays at 1.
        touch(dialog.findViewById(R.id.tv_add));
        touch(dialog.findViewById(R.id.tv_add));
        touch(dialog.findViewById(R.id.okBtn));
        waitForToast("库存不足!");
        assertEquals(1, cartLines().get(0).getInt("goods_number"));

        // none chosen: nothing is added
        waitFor(() -> sale.getSupportFragmentManager().findFragmentByTag("provincesPicker") == null);
        touch(list.getChildAt(0).findViewById(R.id.rank_list_item_add));
        dialog = specDialog(sale);
        // One reduce takes the quantity from 1 to 0; confirming then adds nothing, and
        // waitForNetwork lets any request finish before the count is read.
        touch(dialog.findViewById(R.id.tv_reduce));
        touch(dialog.findViewById(R.id.okBtn));
        waitForNetwork();
        assertEquals(1, cartLines().get(0).getInt("goods_number"));

        // Switching to the second, upcoming session makes the label count to the start and, once
        // settled, hides the add button on its rows.
        touch(sale.findViewById(R.id.section2));
        assertEquals("距开始:", text(sale.findViewById(R.id.endStatus)));
        settle();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.rank_list_item_add).getVisibility());
    }
}
