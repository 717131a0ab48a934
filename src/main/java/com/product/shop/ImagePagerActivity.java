/*
 * Full-screen pager over a list of image addresses passed in the starting intent, with one
 * ImageView per page. The adapter builds each page on demand and loads its picture through the
 * activity's shared ImageLoadTool. It removes the view again when the pager drops that page.
 */
package com.product.shop;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.product.shop.common.ui.BackActivity;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/** Pages through pictures, full screen. */
@EActivity(R.layout.activity_image_pager)
public class ImagePagerActivity extends BackActivity {

    /**
     * Filled from the intent extra, and it must not be null because the page count reads its size.
     */
    @Extra
    ArrayList<String> mArrayUri;

    @ViewById
    ViewPager pager;

    @AfterViews
    protected void initView() {
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mArrayUri.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImagePagerActivity.this);
                getImageLoad().loadImageDefaultCoding(imageView, mArrayUri.get(position));
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }
}
