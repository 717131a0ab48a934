/*
 * Signs in and starts the main screen, checks that it has four tabs with home checked, then waits
 * for the cart count to read 0 and expects that badge hidden.
 */
package com.product.shop;

import android.view.View;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends ShoppingTestCase
{
    @Test
    public void startsOnTheHomeTabWithTheCartBadgeFromTheServer() throws Exception
    {
        signIn("13800000009", "123456");
        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.tabs);
        assertEquals(4, tabs.getChildCount());
        assertEquals(R.id.tabHome, tabs.getCheckedRadioButtonId());
        View cartNum = main.findViewById(R.id.cartNum);
        waitFor(() -> "0".equals(text(cartNum)));
        assertEquals(View.GONE, cartNum.getVisibility());
    }
}
