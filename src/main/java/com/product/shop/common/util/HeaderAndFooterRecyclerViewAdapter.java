/*
 * Positions shift by one when a header is set, so inner item i shows at position i + 1, and a set
 * footer takes the last position. Header and footer get two view types at the bottom of the int
 * range, so they stay apart from the inner adapter's types only if it never returns those values.
 * Their holders just wrap the stored view. Each change reported through the registered observer,
 * and each header or footer change, triggers a full notifyDataSetChanged rather than a ranged
 * notification.
 */
package com.product.shop.common.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/** Wraps a RecyclerView adapter with an optional header view before its items and a footer view after them. */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    private final RecyclerView.Adapter inner;
    private View header;
    private View footer;

    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter adapter)
    {
        inner = adapter;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
        {
            @Override
            public void onChanged()
            {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount)
            {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount)
            {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount)
            {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount)
            {
                notifyDataSetChanged();
            }
        });
    }

    public void setHeaderView(View view)
    {
        header = view;
        notifyDataSetChanged();
    }

    public void setFooterView(View view)
    {
        footer = view;
        notifyDataSetChanged();
    }

    private int headerCount()
    {
        return header == null ? 0 : 1;
    }

    public boolean isHeader(int position)
    {
        return position < headerCount();
    }

    public boolean isFooter(int position)
    {
        // The footer is the last position. For example, with a header and 5 inner items the count
        // is 7, so the footer sits at 6.
        return footer != null && position == getItemCount() - 1;
    }

    @Override
    public int getItemCount()
    {
        return headerCount() + inner.getItemCount() + (footer == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position)
    {
        if (isHeader(position))
        {
            return TYPE_HEADER;
        }
        if (isFooter(position))
        {
            return TYPE_FOOTER;
        }
        // Shifts back past the header. For example, with a header set, position 3 asks the inner
        // adapter for its item 2.
        return inner.getItemViewType(position - headerCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER)
        {
            View view = viewType == TYPE_HEADER ? header : footer;
            // Gives a full-width, content-height size only when the view brings no layout params
            // of its own.
            if (view.getLayoutParams() == null)
            {
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new RecyclerView.ViewHolder(view)
            {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Header and footer are never bound here, so they show whatever the caller put in their
        // views.
        if (!isHeader(position) && !isFooter(position))
        {
            inner.onBindViewHolder(holder, position - headerCount());
        }
    }
}
