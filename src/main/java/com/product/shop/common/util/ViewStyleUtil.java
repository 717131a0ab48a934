/*
 * Keeps a button's enabled state tied to whether all of a set of LoginEditText fields hold text.
 */
package com.product.shop.common.util;

import android.text.Editable;
import android.view.View;

import com.product.shop.common.enter.SimpleTextWatcher;
import com.product.shop.common.widget.LoginEditText;

public class ViewStyleUtil
{
    /** The button is enabled only while every field holds text. */
    public static void editTextBindButton(final View button, final LoginEditText... edits)
    {
        // One watcher is shared by all fields, and a change in any field rechecks every field.
        SimpleTextWatcher watcher = new SimpleTextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                updateButton(button, edits);
            }
        };
        for (LoginEditText edit : edits)
        {
            edit.addTextChangedListener(watcher);
        }
        // Sets the state at once, before any typing.
        updateButton(button, edits);
    }

    private static void updateButton(View button, LoginEditText... edits)
    {
        // With no fields passed the loop is skipped and the button ends up enabled.
        for (LoginEditText edit : edits)
        {
            if (edit.getText().length() == 0)
            {
                button.setEnabled(false);
                return;
            }
        }
        button.setEnabled(true);
    }
}
