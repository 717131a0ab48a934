package com.product.shop.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A button shown by its image alone, whose art is missing: its stand-in shape with its contentDescription on it as its word. */
public class WordImageView extends ImageView {

    private final Paint word = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is 14sp converted to pixels, so the word follows the user's font scale.
        word.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        word.setTextAlign(Paint.Align.CENTER);
        word.setColor(0xde000000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The baseline is placed so the box from ascent to descent is centred vertically. Ascent
        // is negative, which is why it is subtracted.
        canvas.drawText(getContentDescription().toString(), getWidth() / 2f, (getHeight() - word.ascent() - word.descent()) / 2f, word);
    }
}
