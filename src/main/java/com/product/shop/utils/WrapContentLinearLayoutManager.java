/*
 * A grid layout manager that passes span count, orientation and the reverse flag straight to
 * GridLayoutManager.
 */
package com.product.shop.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class WrapContentLinearLayoutManager extends GridLayoutManager {
    public WrapContentLinearLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
