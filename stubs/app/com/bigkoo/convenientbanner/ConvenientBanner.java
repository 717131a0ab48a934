package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

import java.util.List;

/**
 * Stand-in for com.bigkoo:ConvenientBanner, which is not served: a banner that pages through the views of its
 * holders and, once started, turns to the next page by itself. Its pager carries the library's id cbLoopViewPager.
 */
public class ConvenientBanner<T> extends LinearLayout
{
    private final ViewPager pager;
    private List<T> pages;
    private long interval;
    private final Runnable turn = new Runnable()
    {
        @Override
        public void run()
        {
            if (pages != null && !pages.isEmpty())
            {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size());
            }
            postDelayed(this, interval);
        }
    };

    public ConvenientBanner(Context context)
    {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(context.getResources().getIdentifier("cbLoopViewPager", "id", context.getPackageName()));
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ConvenientBanner setPages(final CBViewHolderCreator holderCreator, final List<T> data)
    {
        pages = data;
        pager.setAdapter(new PagerAdapter()
        {
            @Override
            public int getCount()
            {
                return data.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object)
            {
                return view == object;
            }

            @Override
            @SuppressWarnings("unchecked")
            public Object instantiateItem(ViewGroup container, int position)
            {
                Holder<T> holder = (Holder<T>) holderCreator.createHolder();
                View view = holder.createView(getContext());
                holder.UpdateUI(getContext(), position, data.get(position));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object)
            {
                container.removeView((View) object);
            }
        });
        return this;
    }

    /**
     * A touch does not pause the turning in this stub, unlike ConvenientBanner, which stops it on
     * touch down and restarts it on release.
     */
    public ConvenientBanner startTurning(long autoTurningTime)
    {
        stopTurning();
        interval = autoTurningTime;
        postDelayed(turn, interval);
        return this;
    }

    public void stopTurning()
    {
        removeCallbacks(turn);
    }
}
