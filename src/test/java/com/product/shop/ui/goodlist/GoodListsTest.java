/*
 * Checks the goods lists reached by brand, topic, keyword, ranking and supplier against the
 * server's data. titles waits until a RecyclerView adapter holds an expected count and then reads
 * the texts of one view id from the laid-out rows. filter opens a list's filter popup, picks a
 * price range and a category by their child index and applies them, after which the list reloads
 * to a smaller count that titles awaits again.
 */
package com.product.shop.ui.goodlist;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.product.shop.R;
import com.product.shop.ShoppingTestCase;
import com.product.shop.entity.SearchModel;
import com.product.shop.ui.goods.GoodsActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class GoodListsTest extends ShoppingTestCase
{
    /**
     * Waiting on the adapter count alone does not wait for layout; rows calls settle before
     * reading, and it reads only rows that are laid out as children.
     */
    private static List<String> titles(RecyclerView list, int id, int count) throws Exception
    {
        waitFor(() -> list.getAdapter().getItemCount() == count);
        return rows(list, id);
    }

    /** Opens the list's filter, picks a price range and a category by their places, and applies it. */
    private static void filter(View navFilter, int price, int category) throws Exception
    {
        // The filter's categories come from a network call, so that call must finish first. The
        // popup is taken as the latest one Robolectric recorded for the application, and it must
        // offer four categories.
        waitForNetwork(); // the categories
        touch(navFilter);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RadioGroup categories = (RadioGroup) popup.getContentView().findViewById(R.id.filterCategory);
        assertEquals(4, categories.getChildCount());
        touch(((RadioGroup) popup.getContentView().findViewById(R.id.filterPrice)).getChildAt(price));
        touch(categories.getChildAt(category));
        touch(popup.getContentView().findViewById(R.id.filterOk));
    }

    @Test
    public void brandsThenTheGoodsOfOneBrand() throws Exception
    {
        BrandActivity_ brands = Robolectric.setupActivity(BrandActivity_.class);
        RecyclerView list = (RecyclerView) brands.findViewById(R.id.listView);
        // Eight brands are listed, and position 1 is touched only once it has a height, since a
        // brand's row is sized by its logo.
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        waitFor(() -> list.getChildCount() > 1 && list.getChildAt(1).getHeight() > 0); // a brand's row is its logo
        touch(list.getChildAt(1));
        Intent intent = nextStarted(brands);
        ProductListActivity_ goods = Robolectric.buildActivity(ProductListActivity_.class, intent).setup().get();
        RecyclerView grid = (RecyclerView) goods.findViewById(R.id.listView);
        assertEquals(Arrays.asList("三只松鼠 每日坚果 750g", "三只松鼠 碧根果 210g"), titles(grid, R.id.home_list_item_title, 2));
    }

    @Test
    public void aTopicsGoods() throws Exception
    {
        // model 0 with topic_id 2 lists that topic's three goods, and the first row's price reads
        // 价格登录可见.
        Intent intent = ProductListActivity_.intent(RuntimeEnvironment.getApplication()).model(0).topic_id(2).get();
        ProductListActivity_ topic = Robolectric.buildActivity(ProductListActivity_.class, intent).setup().get();
        RecyclerView grid = (RecyclerView) topic.findViewById(R.id.listView);
        assertEquals(Arrays.asList("苏泊尔 不粘炒锅", "苏泊尔 电饭煲 4L", "蓝月亮 深层洁净洗衣液 3kg"),
                titles(grid, R.id.home_list_item_title, 3));
        assertEquals("价格登录可见", rows(grid, R.id.home_list_item_price).get(0));
    }

    @Test
    public void aKeywordSearch() throws Exception
    {
        // model 1 with a SearchModel searches by its keywords; the same model is changed and
        // reused for a keyword that finds nothing, and that list shows the blank layout.
        SearchModel search = new SearchModel();
        search.keywords = "佳农";
        Intent intent = ProductListActivity_.intent(RuntimeEnvironment.getApplication()).model(1).searchMap(search).get();
        ProductListActivity_ found = Robolectric.buildActivity(ProductListActivity_.class, intent).setup().get();
        RecyclerView grid = (RecyclerView) found.findViewById(R.id.listView);
        assertEquals(Arrays.asList("已销售310件", "已销售95件", "已销售760件"), titles(grid, R.id.home_list_item_sale, 3));

        search.keywords = "没有这种商品";
        intent = ProductListActivity_.intent(RuntimeEnvironment.getApplication()).model(1).searchMap(search).get();
        ProductListActivity_ none = Robolectric.buildActivity(ProductListActivity_.class, intent).setup().get();
        waitFor(() -> none.findViewById(R.id.blankLayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theBestSellerRankingWithItsFilter() throws Exception
    {
        RankActivity_ rank = Robolectric.setupActivity(RankActivity_.class);
        RecyclerView list = (RecyclerView) rank.findViewById(R.id.listView);
        // The first page holds 10 rows in falling monthly sales, and scrolling to the last of them
        // loads more rows, for 12 in all.
        List<String> first = titles(list, R.id.rank_list_item_sale, 10);
        assertEquals(Arrays.asList("月销售2300件", "月销售1800件", "月销售1520件"), first.subList(0, 3));
        list.smoothScrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 12);

        // Price range 2 with category 2 leaves one goods, 苏泊尔 不粘炒锅.
        filter(rank.findViewById(R.id.navFilter), 2, 2);
        assertEquals(Arrays.asList("苏泊尔 不粘炒锅"), titles(list, R.id.rank_list_item_title, 1));
    }

    @Test
    public void aSuppliersGoodsWithItsFilter() throws Exception
    {
        Intent intent = GoodsActivity_.intent(RuntimeEnvironment.getApplication()).goodsId(107).get();
        GoodsActivity_ goods = Robolectric.buildActivity(GoodsActivity_.class, intent).setup().get();
        waitFor(() -> text(goods.findViewById(R.id.goodTitle)).length() > 0);
        // The moregoods link on goods 107 opens its supplier's list of three; price range 3 with
        // category 0 then leaves only 苏泊尔 电饭煲 4L.
        touch(goods.findViewById(R.id.moregoods));
        GoodListActivity_ supplier = Robolectric.buildActivity(GoodListActivity_.class, nextStarted(goods)).setup().get();
        RecyclerView list = (RecyclerView) supplier.findViewById(R.id.listView);
        assertEquals(Arrays.asList("自然堂 补水面霜 50g", "苏泊尔 不粘炒锅", "苏泊尔 电饭煲 4L"),
                titles(list, R.id.rank_list_item_title, 3));

        filter(supplier.findViewById(R.id.navFilter), 3, 0);
        assertEquals(Arrays.asList("苏泊尔 电饭煲 4L"), titles(list, R.id.rank_list_item_title, 1));
    }
}
