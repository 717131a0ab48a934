/*
 * Adapts a list of customers to a ListView, showing each one's user_name in the title of a
 * list_item_1 row.
 */
package com.product.shop.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.product.shop.R;
import com.product.shop.entity.CustomersData;

import java.util.List;

/** The rows of my customers: each customer's name. */
public class CustomerAdapter extends BaseAdapter {

    private final Context context;
    private final List<CustomersData> list;

    public CustomerAdapter(Context context, List<CustomersData> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Reads the list it was given on each call, so the owner's changes to that list show after
        // notifyDataSetChanged.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when there is none to recycle; either way the title is set on
        // every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(list.get(position).user_name);
        return convertView;
    }
}
