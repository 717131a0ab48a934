package com.product.shop.common.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Header and footer views of a RecyclerView whose adapter is a HeaderAndFooterRecyclerViewAdapter. */
public class RecyclerViewUtils
{
    public static void setHeaderView(RecyclerView recyclerView, View view)
    {
        ((HeaderAndFooterRecyclerViewAdapter) recyclerView.getAdapter()).setHeaderView(view);
    }

    public static void setFooterView(RecyclerView recyclerView, View view)
    {
        ((HeaderAndFooterRecyclerViewAdapter) recyclerView.getAdapter()).setFooterView(view);
    }
}
