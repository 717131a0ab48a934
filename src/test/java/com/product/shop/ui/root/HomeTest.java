/*
 * Robolectric tests for the main screen: locating the device and its store, the home tab with
 * turning notices, sort tabs, paging and tiles, and the category tab with search. startIn places
 * the device through locateDevice before setting up MainActivity_, and homeLoaded also waits for
 * the banner and every pending request, so later checks read a loaded home. withoutAFix places the
 * device but clears the GPS and passive fixes, for tests that supply a location by hand or none.
 * Main-looper time is advanced to step the three-second notice timer, and items reads how many
 * goods the home list holds.
 */
package com.product.shop.ui.root;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.product.shop.MainActivity_;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.ShoppingTestCase;
import com.product.shop.common.enter.SimpleTextWatcher;
import com.product.shop.entity.SearchModel;
import com.product.shop.ui.goodlist.BrandActivity_;
import com.product.shop.ui.goodlist.PackageListActivity_;
import com.product.shop.ui.goodlist.PreSaleActivity_;
import com.product.shop.ui.goodlist.ProductListActivity_;
import com.product.shop.ui.goodlist.RankActivity_;
import com.product.shop.ui.goodlist.SecondBuyActivity_;
import com.product.shop.ui.goods.GoodsActivity_;
import com.product.shop.ui.login.LoginActivity_;
import com.product.shop.ui.misc.SearchActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "h1000dp")
public class HomeTest extends ShoppingTestCase
{
    private static MainActivity_ startIn(String province, String city)
    {
        locateDevice(province, city);
        return Robolectric.setupActivity(MainActivity_.class);
    }

    private static MainActivity_ homeLoaded() throws Exception
    {
        MainActivity_ main = startIn("江苏省", "南京市");
        waitFor(() -> text(main.findViewById(R.id.bannerTitle)).length() > 0);
        waitForNetwork(); // each sort's goods
        return main;
    }

    /** In Nanjing, but with no fix yet from any provider. */
    private static ShadowLocationManager withoutAFix()
    {
        locateDevice("江苏省", "南京市");
        ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        // Clearing the last known GPS and passive fixes leaves the screen waiting for a new
        // location.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        locations.setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, null);
        return locations;
    }

    private static int items(MainActivity_ main)
    {
        // The adapter holds one row more than the goods, so a count of 11 means 10 goods.
        return ((RecyclerView) main.findViewById(R.id.listView)).getAdapter().getItemCount() - 1;
    }

    private static String opened(MainActivity_ main, int id)
    {
        touch(main.findViewById(id));
        // Returns the class the touch started; if nothing started, nextStarted gives null and
        // getComponent throws.
        return nextStarted(main).getComponent().getClassName();
    }

    @Test
    public void homeLocatesItsStoreThenShowsTheShop() throws Exception
    {
        MainActivity_ main = homeLoaded();
        assertEquals("南京市", text(main.findViewById(R.id.navLocation)));
        // Nanjing resolves to store 1, which the app supports.
        assertEquals(1, MyApp.store_id);
        assertTrue(MyApp.isStoreSupport());
        assertEquals("关于我们", text(main.findViewById(R.id.bannerTitle)));
        List<String> notices = new ArrayList<>();
        ((TextView) main.findViewById(R.id.bannerTitle)).addTextChangedListener(new SimpleTextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                notices.add(s.toString());
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the notices take turns every 3 s
        // Three seconds later exactly one change has happened, to the next notice.
        assertEquals(Arrays.asList("活动说明"), notices);
        assertEquals("精选推荐", text(main.findViewById(R.id.recommend_title1)));
        // The first page holds 10 goods.
        assertEquals(10, items(main));
        assertEquals("佳农 阿克苏苹果 5kg", rows((ViewGroup) main.findViewById(R.id.listView), R.id.home_list_item_title).get(0));

        touch(main.findViewById(R.id.segmentedBtn2));
        // The second sort button switches the list to another sort's goods.
        assertEquals("农夫山泉 饮用天然水 550ml*24", rows((ViewGroup) main.findViewById(R.id.listView), R.id.home_list_item_title).get(0));
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tabHome));
        // loadMore appends the next page: 10 goods become 12.
        home.loadMore();
        waitFor(() -> items(main) == 12);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.listView);
        // After scrolling to the end, the go-to-top button must bring position 0 back as the first
        // child.
        list.scrollToPosition(12);
        touch(main.findViewById(R.id.gotoTop));
        assertEquals(0, list.getChildAdapterPosition(list.getChildAt(0)));
    }

    @Test
    public void comingBackToHomeLoadsItsPagesFromTheFirstAgain() throws Exception
    {
        locateDevice("江苏省", "南京市");
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = controller.get();
        waitFor(() -> items(main) == 10);
        waitForNetwork();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tabHome));
        home.loadMore();
        waitFor(() -> items(main) == 12);
        // The list drops back to 10, and one loadMore then gives 12 again, so paging restarts from
        // the first page instead of continuing past the second.
        controller.pause().resume(); // back from another screen: the home page is loaded anew
        waitFor(() -> items(main) == 10);
        waitForNetwork();
        home.loadMore();
        waitForNetwork();
        assertEquals(12, items(main));
    }

    @Test
    public void homeLocatesByTheNetworkWhenTheGpsHasNoFix() throws Exception
    {
        ShadowLocationManager locations = withoutAFix();
        // With GPS and passive empty, only the network provider is on, and the simulated network
        // fix at these coordinates must produce the city name.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(32.06);
        fix.setLongitude(118.79);
        fix.setTime(System.currentTimeMillis());
        locations.simulateLocation(fix);
        waitFor(() -> "南京市".equals(text(main.findViewById(R.id.navLocation))));
    }

    @Test
    public void aClosedHomeStopsTurningItsNoticesAndWaitingForAFix() throws Exception
    {
        ShadowLocationManager locations = withoutAFix(); // and none comes
        // A store id is set beforehand so the home page loads even though no fix ever arrives.
        MyApp.store_id = 1; // the store found on an earlier day
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        TextView title = (TextView) controller.get().findViewById(R.id.bannerTitle);
        waitFor(() -> text(title).length() > 0);
        waitForNetwork();
        String notice = text(title);
        // After destroy the banner must keep its text through three more seconds and no location
        // listener may stay registered.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the notices take turns every 3 s
        assertEquals(notice, text(title));
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aPlaceWithoutAStoreGetsTheCodesDialog() throws Exception
    {
        // A place with no store: the app shows a dialog whose message is awaited, and store_id
        // stays 0.
        MainActivity_ main = startIn("四川省", "成都市");
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && "不支持您所在区域".equals(text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message))));
        assertEquals(0, MyApp.store_id);
        touch(main.findViewById(R.id.recommend_grid3)); // no home page came, so the tile has no topic to open
        assertNull(nextStarted(main));
    }

    @Test
    public void menuTilesAndGoodsOpenTheirScreensAndTheBuyIconAddsToTheCart() throws Exception
    {
        newUser();
        MainActivity_ main = homeLoaded();
        assertEquals(RankActivity_.class.getName(), opened(main, R.id.iv_menu_0));
        assertEquals(SecondBuyActivity_.class.getName(), opened(main, R.id.iv_menu_1));
        assertEquals(BrandActivity_.class.getName(), opened(main, R.id.iv_menu_2));
        assertEquals(PreSaleActivity_.class.getName(), opened(main, R.id.iv_menu_3));
        assertEquals(SearchActivity_.class.getName(), opened(main, R.id.editText));
        // Nothing further is queued after the five starts read above.
        assertNull(nextStarted(main));
        assertEquals(PackageListActivity_.class.getName(), opened(main, R.id.recommend_grid1));
        touch(main.findViewById(R.id.recommend_grid3));
        Intent topic = nextStarted(main);
        assertEquals(ProductListActivity_.class.getName(), topic.getComponent().getClassName());
        // The third recommend tile opens the goods list of topic 2.
        assertEquals(2, topic.getIntExtra("topic_id", 0));

        // Touching a goods row opens its detail; its buy icon instead opens the spec dialog and
        // adds to the cart.
        View tile = ((ViewGroup) main.findViewById(R.id.listView)).getChildAt(1);
        touch(tile);
        Intent goods = nextStarted(main);
        assertEquals(GoodsActivity_.class.getName(), goods.getComponent().getClassName());
        touch(tile.findViewById(R.id.home_list_item_buy));
        touch(specDialog(main).findViewById(R.id.okBtn));
        waitForToast("成功加入进货车");
        waitFor(() -> !cartLines().isEmpty() && View.VISIBLE == main.findViewById(R.id.cartNum).getVisibility());
        // The cart line is for the same goods id the row's detail was opened with.
        assertEquals(goods.getIntExtra("goodsId", 0), cartLines().get(0).getInt("goods_id"));
    }

    @Test
    public void categoryTabShowsSubCategoriesAndBrandsThenTheirGoods() throws Exception
    {
        MainActivity_ main = startIn("江苏省", "南京市");
        ((RadioGroup) main.findViewById(R.id.tabs)).check(R.id.tabCategory);
        waitFor(() -> main.findViewById(R.id.tools) != null && ((ViewGroup) main.findViewById(R.id.tools)).getChildCount() == 3);
        ViewGroup tools = (ViewGroup) main.findViewById(R.id.tools);
        assertEquals("食品饮料", rows(tools, R.id.text).get(0));
        touch(tools.getChildAt(1));
        settle();
        // The pager's second child holds the sub-category and brand views of the touched category.
        ViewGroup page = (ViewGroup) ((ViewGroup) main.findViewById(R.id.goods_pager)).getChildAt(1);
        View child = ((ViewGroup) page.findViewById(R.id.children)).getChildAt(0);
        touch(child);
        Intent list = nextStarted(main);
        assertEquals(ProductListActivity_.class.getName(), list.getComponent().getClassName());
        // A sub-category opens the goods list with a category id in its SearchModel, and a brand
        // with a brand id.
        assertTrue(((SearchModel) list.getSerializableExtra("searchMap")).category_id > 0);
        touch(((ViewGroup) page.findViewById(R.id.brands)).getChildAt(0));
        assertTrue(((SearchModel) nextStarted(main).getSerializableExtra("searchMap")).brand_id > 0);

        // Two parents up from the category scroll view is the category tab's root; searching
        // within it avoids the home tab's views with the same ids.
        View category = (View) main.findViewById(R.id.tools_scrlllview).getParent().getParent();
        touch(category.findViewById(R.id.navScan));
        // No user is created here, so scan starts the sign-in screen.
        assertEquals(LoginActivity_.class.getName(), nextStarted(main).getComponent().getClassName());
        touch(category.findViewById(R.id.editText));
        assertEquals(SearchActivity_.class.getName(), nextStarted(main).getComponent().getClassName());
        assertNull(nextStarted(main));
        SearchActivity_ search = Robolectric.setupActivity(SearchActivity_.class);
        // Typed keywords reach the goods list through SearchModel.keywords.
        type(search, R.id.editText, "苹果");
        click(search, R.id.btnSearch);
        assertEquals("苹果", ((SearchModel) nextStarted(search).getSerializableExtra("searchMap")).keywords);
    }
}
