package com.hedgehog.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for hedgehog's RatingBar (com.hedgehog.ratingbar), which is not served: a row of five stars.
 * It shows the number of stars given to setStar and, while clickable, takes a tap on a star as that
 * rating and reports it to onRatingChange.
 */
public class RatingBar extends LinearLayout
{
    public interface OnRatingChangeListener
    {
        void onRatingChange(int RatingCount);
    }

    /**
     * This stub always has five stars and ignores attrs, whereas hedgehog's RatingBar reads its
     * star count, images and size from XML attributes.
     */
    private static final int STAR_COUNT = 5;
    private boolean mClickable = true;
    private OnRatingChangeListener onRatingChangeListener;

    public RatingBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STAR_COUNT; i++)
        {
            final int count = i + 1;
            TextView star = new TextView(context);
            star.setTextSize(20);
            star.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mClickable)
                    {
                        setStar(count);
                        if (onRatingChangeListener != null)
                        {
                            onRatingChangeListener.onRatingChange(count);
                        }
                    }
                }
            });
            addView(star);
        }
        setStar(0);
    }

    public void setmClickable(boolean clickable)
    {
        mClickable = clickable;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener)
    {
        onRatingChangeListener = listener;
    }

    /** Fills the first starCount stars (rounded to whole stars), leaves the rest empty. */
    public void setStar(float starCount)
    {
        int filled = Math.round(Math.max(0, Math.min(STAR_COUNT, starCount)));
        for (int i = 0; i < STAR_COUNT; i++)
        {
            ((TextView) getChildAt(i)).setText(i < filled ? "★" : "☆");
        }
    }
}
