/*
 * Robolectric tests for the goods detail screen and what it opens: the picture pager, the comments
 * list, the spec dialog, the cart and the sign-in screen. open builds a GoodsActivity_ for one
 * goods id through its generated intent builder and waits for the title and then for the remaining
 * network calls, so every check after it reads loaded data. Favourites and cart lines are read
 * back through call and cartLines and compared with what the screen did. Tests that change the
 * cart or favourites create a new user first; the others create none.
 */
package com.product.shop.ui.goods;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.product.shop.ImagePagerActivity_;
import com.product.shop.MyApp;
import com.product.shop.MainActivity_;
import com.product.shop.R;
import com.product.shop.ShoppingTestCase;
import com.product.shop.ui.login.LoginActivity_;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GoodsTest extends ShoppingTestCase
{
    private static GoodsActivity_ open(int goodsId) throws Exception
    {
        Intent intent = GoodsActivity_.intent(RuntimeEnvironment.getApplication()).goodsId(goodsId).get();
        GoodsActivity_ goods = Robolectric.buildActivity(GoodsActivity_.class, intent).setup().get();
        // The title is filled only after the goods request answers, so its length is polled before
        // the remaining requests are waited for.
        waitFor(() -> text(goods.findViewById(R.id.goodTitle)).length() > 0);
        waitForNetwork(); // the cart's number too
        return goods;
    }

    private static JSONArray favourites() throws Exception
    {
        // Reads the favourites through the API with the session from MyApp.getAuthData, so the
        // checks do not rest on the screen's own view of them.
        return call("/user/collect/list", "session", MyApp.getAuthData()).getJSONArray("data");
    }

    @Test
    public void picturesSpecsAndCollect() throws Exception
    {
        newUser();
        GoodsActivity_ goods = open(101);
        assertEquals("良品铺子 猪肉脯 200g", text(goods.findViewById(R.id.goodTitle)));
        assertEquals("￥29.90", text(goods.findViewById(R.id.goodShopPrice)));
        // Properties are joined into one text, one name:value pair per line, each ending in a
        // newline.
        assertEquals("产地:江苏靖江\n保质期:180天\n", text(goods.findViewById(R.id.goodProperties)));
        ViewGroup specs = (ViewGroup) goods.findViewById(R.id.goodSpecLayout);
        // One spec row per option of the goods, two here.
        assertEquals(Arrays.asList("原味", "香辣"), rows(specs, R.id.good_spec_item));

        ViewPager pictures = (ViewPager) goods.findViewById(R.id.cbLoopViewPager);
        assertEquals(3, pictures.getAdapter().getCount());
        settle();
        // Touching the first picture starts the image pager with the picture URLs under mArrayUri.
        touch(pictures.getChildAt(0));
        Intent pager = nextStarted(goods);
        assertEquals(ImagePagerActivity_.class.getName(), pager.getComponent().getClassName());
        List<String> originals = pager.getStringArrayListExtra("mArrayUri");
        assertEquals(3, originals.size());
        // The third URL must end with the third picture's path for goods 101; the URL itself is
        // the failure message.
        assertTrue(originals.get(2), originals.get(2).endsWith("/img/goods/101/3_l.jpg"));

        // The collect tab toggles: the first click adds goods 101 to the favourites and the second
        // removes it, leaving the list empty.
        click(goods, R.id.tab_collect);
        waitForToast("添加收藏成功");
        assertEquals(101, favourites().getJSONObject(0).getInt("goods_id"));
        click(goods, R.id.tab_collect);
        waitForToast("取消收藏成功");
        assertEquals(0, favourites().length());
    }

    @Test
    public void commentsWithTheirFilter() throws Exception
    {
        GoodsActivity_ goods = open(101);
        touch(goods.findViewById(R.id.clickComment));
        Intent intent = nextStarted(goods);
        // The comments screen is started with the goods id under good_id.
        assertEquals(101, intent.getIntExtra("good_id", 0));
        CommentsActivity_ comments = Robolectric.buildActivity(CommentsActivity_.class, intent).setup().get();
        assertEquals("4", text(comments.findViewById(R.id.goodPoint)));
        ListView list = (ListView) comments.findViewById(R.id.listView);
        // Four comments load unfiltered; the two segment buttons then narrow them to two and to
        // one, and each change is waited for before reading.
        waitFor(() -> list.getCount() == 4);
        assertEquals(Arrays.asList("赵六", "王五", "李四"), rows(list, R.id.author).subList(0, 3));
        assertEquals("2026-11-20 ", rows(list, R.id.time).get(0));
        click(comments, R.id.segmentedBtn2);
        waitFor(() -> list.getCount() == 2);
        assertEquals(Arrays.asList("回购第三次了", "很好吃, 不腻"), rows(list, R.id.content));
        click(comments, R.id.segmentedBtn4);
        waitFor(() -> list.getCount() == 1);
        assertEquals(Arrays.asList("王五"), rows(list, R.id.author));
    }

    @Test
    public void addToCartThroughTheSpecDialog() throws Exception
    {
        newUser();
        GoodsActivity_ goods = open(101);
        click(goods, R.id.btnAddCart);
        Dialog dialog = specDialog(goods);
        ViewGroup specs = (ViewGroup) dialog.findViewById(R.id.listView);
        // Each of the two spec rows starts at 1.
        assertEquals(Arrays.asList("1", "1"), rows(specs, R.id.tv_num));
        touch(specs.getChildAt(0).findViewById(R.id.tv_reduce));
        touch(specs.getChildAt(1).findViewById(R.id.tv_add));
        // Reducing the first row and raising the second leaves 0 and 2, so only the second spec
        // should reach the cart.
        assertEquals(Arrays.asList("0", "2"), rows(specs, R.id.tv_num));
        touch(dialog.findViewById(R.id.okBtn));
        waitForToast("成功加入进货车");
        waitFor(() -> "2".equals(text(goods.findViewById(R.id.cartNum))));
        List<JSONObject> cart = cartLines();
        assertEquals(1, cart.size());
        // A spec left at 0 gives no cart line: the cart holds one line, for attribute 1012, with
        // quantity 2, which also shows on the cart badge.
        assertEquals(1012, cart.get(0).getInt("goods_attr_id"));
        assertEquals(2, cart.get(0).getInt("goods_number"));

        touch(goods.findViewById(R.id.clickShopCart));
        assertEquals(ShopCartActivity_.class.getName(), nextStarted(goods).getComponent().getClassName());
    }

    @Test
    public void theSpecDialogClosesWhenTheScreenIsMadeAgain() throws Exception
    {
        newUser();
        Intent intent = GoodsActivity_.intent(RuntimeEnvironment.getApplication()).goodsId(101).get();
        ActivityController<GoodsActivity_> screen = Robolectric.buildActivity(GoodsActivity_.class, intent).setup();
        waitFor(() -> text(screen.get().findViewById(R.id.goodTitle)).length() > 0);
        click(screen.get(), R.id.btnAddCart);
        specDialog(screen.get());
        // Recreating the activity rebuilds it and its fragments while the spec dialog is open.
        screen.recreate(); // as the system does when the device is turned
        waitForNetwork();
        // After recreation no fragment is left under the spec dialog's tag.
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("provincesPicker"));
    }

    @Test
    public void aGoodsTheShopNoLongerHas() throws Exception
    {
        // Goods 999 is one the server does not have, so the title is not waited for; only the
        // network is.
        Intent intent = GoodsActivity_.intent(RuntimeEnvironment.getApplication()).goodsId(999).get();
        GoodsActivity_ goods = Robolectric.buildActivity(GoodsActivity_.class, intent).setup().get();
        waitForNetwork();
        touch(goods.findViewById(R.id.moregoods));
        // With no goods loaded, the more-goods button starts nothing.
        assertNull(nextStarted(goods));
    }

    @Test
    public void notSignedInItOpensTheSignInScreen() throws Exception
    {
        // No user is created, so the screen runs signed out and hides the shop price.
        GoodsActivity_ goods = open(104);
        assertEquals(View.GONE, goods.findViewById(R.id.goodShopPrice).getVisibility());
        click(goods, R.id.btnAddCart);
        // Adding to the cart signed out shows a prompt and starts the sign-in screen; the cart
        // button does the same, while home and back still work.
        waitForToast("请先登录再进行操作");
        assertEquals(LoginActivity_.class.getName(), nextStarted(goods).getComponent().getClassName());
        touch(goods.findViewById(R.id.clickShopCart));
        assertEquals(LoginActivity_.class.getName(), nextStarted(goods).getComponent().getClassName());
        touch(goods.findViewById(R.id.navHome));
        assertEquals(MainActivity_.class.getName(), nextStarted(goods).getComponent().getClassName());
        touch(goods.findViewById(R.id.navBack));
        assertTrue(goods.isFinishing());
    }
}
