package com.product.shop.common.util;

import android.support.v7.widget.GridLayoutManager;

/** In a grid, the header and the footer of a HeaderAndFooterRecyclerViewAdapter take a whole row. */
public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup
{
    private final HeaderAndFooterRecyclerViewAdapter adapter;
    private final int spanCount;

    public HeaderSpanSizeLookup(HeaderAndFooterRecyclerViewAdapter adapter, int spanCount)
    {
        this.adapter = adapter;
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position)
    {
        return adapter.isHeader(position) || adapter.isFooter(position) ? spanCount : 1;
    }
}
