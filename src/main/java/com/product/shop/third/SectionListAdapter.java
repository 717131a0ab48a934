/*
 * Flattens several named sub-adapters into one list adapter in which every section is wrapped by a
 * header row and a footer row, both showing the section name. Each position method walks the
 * sections in insertion order and subtracts each section's size until the position falls inside
 * one. For example, with section A of 3 items then B of 2, positions 0–4 are A's header, items,
 * and footer, positions 5–8 are B's, and getCount is 9. getItem(7) skips A's 5 rows and returns
 * B's item 1.
 */
package com.product.shop.third;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

public class SectionListAdapter extends BaseAdapter
{
    /**
     * Insertion order of this map has to match the order of entries in headers and footers,
     * because getView finds a section's header and footer views by its index here.
     */
    public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    public final ArrayAdapter<String> headers;
    public final ArrayAdapter<String> footers;


    public final static int TYPE_SECTION_HEADER = 0;
    public final static int TYPE_SECTION_FOOTER = -1;

    public SectionListAdapter(Context context, @LayoutRes int header_resource, @LayoutRes int footer_resource)
    {
        headers = new ArrayAdapter<String>(context, header_resource);
        footers = new ArrayAdapter<String>(context, footer_resource);
    }

    /**
     * The name is appended to headers and footers, but an existing key keeps its first slot in the
     * map, so re-adding a name replaces its adapter and still adds another header and footer
     * entry.
     */
    public void addSection(String section, Adapter adapter)
    {
        headers.add(section);
        footers.add(section);
        sections.put(section, adapter);
    }

    public Object getItem(int position)
    {
        for (final Object section : this.sections.keySet())
        {
            final Adapter adapter = this.sections.get(section);
            final int size = adapter.getCount() + 2;

            // check if position inside this section
            if (position == 0) return section;
            // Rows 1 through size-2 belong to the sub-adapter, so the header row is subtracted
            // from the position.
            if (position < size - 1) return adapter.getItem(position - 1);
            if (position == size - 1) return section;

            // otherwise jump into next section
            position -= size;
        }

        return null;
    }

    @Override
    public int getCount()
    {
        // total together all sections, plus header and footer for each section
        int total = 0;
        for (final Adapter adapter : this.sections.values()) total += adapter.getCount() + 2;
        return total;
    }

    @Override
    public int getViewTypeCount()
    {
        // assume that headers and footers count as one each, then total all sections
        int total = 2;
        // Sub-adapter view types are given consecutive ranges after the two header and footer
        // types, matching the offsets used in getItemViewType.
        for (final Adapter adapter : this.sections.values()) total += adapter.getViewTypeCount();
        return total;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Item types start at 1, after the header type 0, and each earlier section shifts later
        // sections by its own type count, so types from different sub-adapters never collide.
        int type = 1;
        for (final Object section : this.sections.keySet())
        {
            final Adapter adapter = this.sections.get(section);
            final int size = adapter.getCount() + 2;

            // check if position inside this section
            if (position == 0) return TYPE_SECTION_HEADER;
            if (position < size - 1) return type + adapter.getItemViewType(position - 1);
            if (position == size - 1) return TYPE_SECTION_FOOTER;

            // otherwise jump into next section
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    public boolean areAllItemsSelectable()
    {
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Only header rows are disabled, so footers and items remain clickable.
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int sectionnum = 0;
        for (final Object section : this.sections.keySet())
        {
            final Adapter adapter = this.sections.get(section);
            final int size = adapter.getCount() + 2;

            // check if position inside this section
            if (position == 0) return this.headers.getView(sectionnum, convertView, parent);
            if (position < size - 1) return adapter.getView(position - 1, convertView, parent);
            if (position == size - 1) return this.footers.getView(sectionnum, convertView, parent);

            // otherwise jump into next section
            position -= size;
            sectionnum++;
        }
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        // The id is simply the flattened position, so ids shift whenever a section grows or
        // shrinks.
        return position;
    }
}
