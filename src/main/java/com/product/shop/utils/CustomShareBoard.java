/*
 * Shows a full-width popup with a share button and a cancel button. The share button sends plain
 * text through the system app chooser, and either button closes the popup.
 */
package com.product.shop.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.product.shop.R;

/** The share board: shares the shop (or the given text) through the apps the device offers. */
public class CustomShareBoard extends PopupWindow implements View.OnClickListener {
    private final Activity mActivity;
    private final String mShareText;

    public CustomShareBoard(Activity activity, String shareText) {
        // The board is inflated with a null parent. It spans the parent's width, wraps its
        // content's height, and the final true makes the popup focusable.
        super(LayoutInflater.from(activity).inflate(R.layout.custom_board, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mActivity = activity;
        // A null text falls back to the share_text string resource, so the intent never carries a
        // null extra.
        mShareText = shareText != null ? shareText : activity.getString(R.string.share_text);
        getContentView().findViewById(R.id.shareButton).setOnClickListener(this);
        getContentView().findViewById(R.id.cancelButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.shareButton) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, mShareText);
            mActivity.startActivity(Intent.createChooser(intent, mActivity.getString(R.string.share)));
        }
        // This runs on every click, so share closes the board after starting the chooser, and
        // cancel only closes it.
        dismiss();
    }
}
