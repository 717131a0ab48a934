/*
 * One-method interface matching the startActivityForResult signature that activities and support
 * fragments already have.
 */
package com.product.shop.common;

import android.content.Intent;

public interface StartActivity
{
    void startActivityForResult(Intent intent, int requestCode);
}
