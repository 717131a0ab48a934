package com.product.shop.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row of a settings-like list: its children from the layout (the title), then a value at the end. */
public class ListItem1 extends LinearLayout {

    private TextView value;

    public ListItem1(Context context, AttributeSet attrs) {
        super(context, attrs);
        value = new TextView(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(value);
    }

    public void setValue(String text) {
        value.setText(text);
    }

    public String getValue() {
        return value.getText().toString();
    }
}
