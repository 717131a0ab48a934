/*
 * Displays remote images through the Universal Image Loader singleton, which MyApp.onCreate must
 * have initialized. One option set is shared by the default method and both public aliases: it
 * caches in memory and on disk and shows a placeholder for an empty address.
 */
package com.product.shop.common;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.product.shop.R;

public class ImageLoadTool
{
    private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.icon_placeholder).cacheInMemory(true).cacheOnDisk(true).build();
    public static final DisplayImageOptions bannerOptions = options;
    public static final DisplayImageOptions mallOptions = options;

    public void loadImageDefaultCoding(ImageView imageView, String url)
    {
        loadImage(imageView, url, options);
    }

    public void loadImage(ImageView imageView, String url, DisplayImageOptions displayOptions)
    {
        ImageLoader.getInstance().displayImage(url, imageView, displayOptions);
    }
}
