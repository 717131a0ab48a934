/*
 * Tests the coupons, points and customers screens. Coupons and points are read for a fixed
 * signed-in account and checked tab by tab through the segment buttons; customers are made by
 * signing up two numbers with the value newUser returned as affiliate code, plus one without.
 */
package com.product.shop.ui.me;

import android.view.View;
import android.view.ViewGroup;

import com.product.shop.R;
import com.product.shop.ShoppingTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class MeTest extends ShoppingTestCase
{
    @Test
    public void couponsByTabFromTheirDatesAndUse() throws Exception
    {
        signIn("13800000009", "123456");
        BonusActivity_ bonus = Robolectric.setupActivity(BonusActivity_.class);
        ViewGroup list = (ViewGroup) bonus.findViewById(R.id.listView);
        // The blank layout hides once coupons arrive, which marks the end of the load.
        waitFor(() -> bonus.blankLayout.getVisibility() == View.GONE);
        assertEquals(Arrays.asList("新人红包", "满减红包"), rows(list, R.id.name));
        assertEquals("满300元可使用", rows(list, R.id.typemoney).get(1));
        assertEquals("有效期: 2026-01-01 - 2100-01-01", rows(list, R.id.date).get(0));
        // The second and third tabs are read straight after the click with no wait, so their rows
        // must already be in place.
        click(bonus, R.id.segmentedBtn2);
        assertEquals(Arrays.asList("双十一红包"), rows(list, R.id.name));
        click(bonus, R.id.segmentedBtn3);
        assertEquals(Arrays.asList("春节红包"), rows(list, R.id.name));
        assertEquals(Arrays.asList("50"), rows(list, R.id.money));
    }

    @Test
    public void pointsHistoryFiltered() throws Exception
    {
        signIn("13800000009", "123456");
        IntegralActivity_ integral = Robolectric.setupActivity(IntegralActivity_.class);
        ViewGroup list = (ViewGroup) integral.findViewById(R.id.listView);
        waitFor(() -> rows(list, R.id.name).size() == 3);
        assertEquals(View.GONE, integral.findViewById(R.id.blankLayout).getVisibility());
        // Three entries appear unfiltered, amounts keeping their sign; the next two tabs split
        // them into two and one.
        assertEquals(Arrays.asList("20", "-50", "100"), rows(list, R.id.money));
        click(integral, R.id.segmentedBtn2);
        assertEquals(Arrays.asList("订单2001赠送", "注册赠送"), rows(list, R.id.name));
        click(integral, R.id.segmentedBtn3);
        assertEquals(Arrays.asList("订单2001抵扣"), rows(list, R.id.name));
        assertEquals(Arrays.asList("2026-11-11 20:15:00"), rows(list, R.id.date));
    }

    @Test
    public void myCustomersAndTheirCount() throws Exception
    {
        String me = newUser();
        List<String> customers = Arrays.asList(newPhone(), newPhone());
        for (String phone : customers)
        {
            // Each customer gets an SMS code first, then signs up with that code and the new
            // user's value as affiliate code.
            call("/sms", "mobile_phone", phone);
            call("/user/signup", "mobile_phone", phone, "mobile_code", smsCode(phone), "password", "123456",
                    "affiliate_code", me);
        }
        // This sign-up has no affiliate code and must not count, so the total shown is 2.
        signUp(newPhone(), "123456");
        CustomersActivity_ activity = Robolectric.setupActivity(CustomersActivity_.class);
        waitFor(() -> "2".equals(text(activity.recommend_customers)));
        // Customers are listed in the order they signed up.
        assertEquals(customers, rows((ViewGroup) activity.findViewById(R.id.customersList), R.id.title));
    }
}
