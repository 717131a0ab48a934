/*
 * Makes the toolbar's home (up) button act like the back button; other menu items go to the
 * superclass.
 */
package com.product.shop.common.ui;

import android.view.MenuItem;

public class BackActivity extends BaseActivity
{
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
