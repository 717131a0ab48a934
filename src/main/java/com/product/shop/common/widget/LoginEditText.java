/*
 * EditText built from layouts, whose getTextString returns the current text as a String.
 */
package com.product.shop.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class LoginEditText extends EditText
{
    public LoginEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public String getTextString()
    {
        return getText().toString();
    }
}
