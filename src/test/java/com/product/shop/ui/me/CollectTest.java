/*
 * Tests the favourites screen with two favourites made through the API before it opens: their
 * prices are listed, touching a row opens that goods, and the collect icon on a row removes it.
 */
package com.product.shop.ui.me;

import android.support.v7.widget.RecyclerView;

import com.product.shop.R;
import com.product.shop.ShoppingTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class CollectTest extends ShoppingTestCase
{
    @Test
    public void myFavouritesOpenOneRemoveOne() throws Exception
    {
        newUser();
        // Favourites are made straight through the API so the screen only has to list them.
        callJson("/user/collect/create", new JSONObject().put("rec_id", 104).put("goods_id", 104));
        callJson("/user/collect/create", new JSONObject().put("rec_id", 111).put("goods_id", 111));
        CollectActivity_ collect = Robolectric.setupActivity(CollectActivity_.class);
        RecyclerView list = (RecyclerView) collect.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("￥128.00", "￥69.00"), rows(list, R.id.rank_list_item_price));
        // The second row belongs to goods 111, whose id is passed on as goodsId.
        touch(list.getChildAt(1));
        assertEquals(111, nextStarted(collect).getIntExtra("goodsId", 0));

        // Removing the first row leaves only the other goods, whose title is checked once the list
        // has shrunk.
        touch(list.getChildAt(0).findViewById(R.id.tab_collect));
        waitForToast("已取消收藏");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("海飞丝 去屑洗发水 750ml"), rows(list, R.id.rank_list_item_title));
    }
}
