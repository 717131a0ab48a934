/*
 * AutoCompleteTextView subclass with only the layout-inflation constructor; it adds no behavior of
 * its own.
 */
package com.product.shop.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class LoginAutoCompleteEdit extends AutoCompleteTextView
{
    public LoginAutoCompleteEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
