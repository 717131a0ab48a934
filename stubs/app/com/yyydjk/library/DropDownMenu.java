package com.yyydjk.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for com.yyydjk:DropDownMenu, which is not served: a container whose children are its drop-down panel.
 * The menu is showing while the panel is visible, and closeMenu() folds it away.
 */
public class DropDownMenu extends LinearLayout
{
    public DropDownMenu(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public boolean isShowing()
    {
        return getVisibility() == View.VISIBLE && getChildCount() > 0;
    }

    public void closeMenu()
    {
        // This stub hides the whole view, whereas DropDownMenu folds only its panel.
        setVisibility(View.GONE);
    }
}
