package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/** Stand-in for ConvenientBanner's page holder (the library is not served): makes a page's view and fills it. */
public interface Holder<T>
{
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
