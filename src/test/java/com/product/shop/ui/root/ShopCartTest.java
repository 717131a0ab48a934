/*
 * Exercises the shopping cart both as ShopCartActivity_ and as the cart tab of MainActivity_: shop
 * groups, unselecting a shop, changing a quantity and deleting in edit mode, the tab badge, a
 * package line, a refused quantity, the empty cart, and carts reached with a session the server
 * has forgotten. Cart contents are set up by server calls before a screen opens; row finds a list
 * row by the text of one of its views, and waitForCart waits for the total and checkout label and
 * then for the network.
 */
package com.product.shop.ui.root;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.product.shop.MainActivity_;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.ShoppingTestCase;
import com.product.shop.entity.MyInfo;
import com.product.shop.entity.PackageModel;
import com.product.shop.ui.goods.ShopCartActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "h1000dp")
public class ShopCartTest extends ShoppingTestCase
{
    /** The row of the cart list whose view with this id shows the text. */
    private static View row(ViewGroup list, int id, String text)
    {
        // Settles first so rows from the latest load are laid out; only laid-out children are
        // searched, and no match fails the test naming the text sought.
        settle();
        for (int i = 0; i < list.getChildCount(); i++)
        {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null && text.equals(text(view)))
            {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void waitForCart(Activity screen, String total, String pay) throws Exception
    {
        // Waits on both texts, then on the network, so a second cart load cannot land in the
        // middle of the steps that follow.
        waitFor(() -> total.equals(text(screen.findViewById(R.id.tvTotalPrice))) && pay.equals(text(screen.findViewById(R.id.tvGoToPay))));
        // the cart loads both when its views are made and when it resumes
        waitForNetwork();
    }

    @Test
    public void theCartScreenGroupsSelectsChangesAndDeletes() throws Exception
    {
        newUser();
        addToCart(101, 1011, 2);
        addToCart(104, 1041, 1);
        addToCart(109, 1092, 1);
        ShopCartActivity_ cart = Robolectric.setupActivity(ShopCartActivity_.class);
        ViewGroup list = (ViewGroup) cart.findViewById(R.id.exListView);
        // Three lines holding 2+1+1 units: the checkout label counts lines, not units, and ￥237.70
        // covers all three while every line is selected.
        waitForCart(cart, "￥237.70", "去结算(3)");
        assertEquals(View.VISIBLE, cart.findViewById(R.id.navBack).getVisibility());
        assertEquals(Arrays.asList("商城自营", "鲜果坊"), rows(list, R.id.groupName));
        assertEquals(Arrays.asList("规格:原味", "规格:自然清香", "规格:JJ级"), rows(list, R.id.childAttr));

        // Unchecking the 鲜果坊 group drops its one line of ￥128.00: 237.70 − 128.00 = 109.70, with
        // two lines left.
        touch(row(list, R.id.groupName, "鲜果坊").findViewById(R.id.groupCheck));
        waitForCart(cart, "￥109.70", "去结算(2)");

        click(cart, R.id.navEdit);
        // In edit mode the checkout button becomes the delete button.
        assertEquals("删除", text(cart.findViewById(R.id.tvGoToPay)));
        // One more of goods 101 (2 to 3) adds its unit price: 139.60 − 109.70 = 29.90 each.
        touch(row(list, R.id.childName, "良品铺子 猪肉脯 200g").findViewById(R.id.childAdd));
        waitFor(() -> cartLines().get(0).getInt("goods_number") == 3);
        assertEquals("￥139.60", text(cart.findViewById(R.id.tvTotalPrice)));

        // Delete removes the selected lines, so only goods 104 from the unchecked group stays.
        click(cart, R.id.tvGoToPay);
        waitFor(() -> cartLines().size() == 1);
        assertEquals(104, cartLines().get(0).getInt("goods_id"));
        assertEquals(Arrays.asList("佳农 智利车厘子 2斤"), rows(list, R.id.childName));
    }

    @Test
    public void theCartTabWithItsBadge() throws Exception
    {
        newUser();
        addToCart(105, 0, 15);
        call("/cart/add_package_to_cart", "package_id", "201", "number", "1", "session", MyApp.getAuthData());
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = controller.get();
        // The badge counts units, 15 + 1 package = 16, while the checkout label below counts 2
        // lines.
        waitFor(() -> "16".equals(text(main.findViewById(R.id.cartNum))));
        ((RadioGroup) main.findViewById(R.id.tabs)).check(R.id.tabCart);
        waitFor(() -> main.findViewById(R.id.exListView) != null);
        ViewGroup list = (ViewGroup) main.findViewById(R.id.exListView);
        waitForCart(main, "￥3134.00", "去结算(2)");
        touch(row(list, R.id.childName, "零食大礼包").findViewById(R.id.childBody));
        // Tapping the package row opens a screen carrying the PackageModel as theModel; the start
        // is waited for rather than expected at once.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        PackageModel pack = (PackageModel) nextStarted(main).getSerializableExtra("theModel");
        assertEquals(3, pack.goods_list.size());

        // the stock is 15: one more is refused, and the cart comes back as the server has it
        click(main, R.id.navEdit);
        touch(row(list, R.id.childName, "佳农 泰国金枕榴莲 3kg").findViewById(R.id.childAdd));
        waitForToast("库存不足");
        // After the refusal the cart leaves edit mode and still shows the quantity at 15.
        waitFor(() -> "编辑".equals(text(main.findViewById(R.id.navEdit))));
        assertEquals("×15", text(row(list, R.id.childName, "佳农 泰国金枕榴莲 3kg").findViewById(R.id.childNumber)));

        click(main, R.id.navEdit);
        // With every line selected, delete empties the cart: the badge hides while its text reads
        // 0, the blank layout with a suggested good shows, and the checkout bar hides.
        click(main, R.id.tvGoToPay);
        waitFor(() -> main.findViewById(R.id.cartNum).getVisibility() == View.GONE);
        assertEquals("0", text(main.findViewById(R.id.cartNum)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.blankLayout).getVisibility());
        assertEquals("农夫山泉 饮用天然水 550ml*24", text(main.findViewById(R.id.home_list_item_title)));
        assertEquals(0, cartLines().size());
        assertEquals(View.GONE, main.findViewById(R.id.llCart).getVisibility());

        // goods added elsewhere show with the checkout bar when the tab comes back
        addToCart(110, 0, 1);
        // Pausing and resuming makes the tab load the cart again.
        controller.pause().resume();
        waitForCart(main, "￥129.00", "去结算(1)");
        assertEquals(View.VISIBLE, main.findViewById(R.id.llCart).getVisibility());
    }

    /** The server no longer knows the session kept on the device (it was signed out there). */
    private static void sessionForgotten()
    {
        MyApp.sSession.sessionId = "forgotten";
        // Saved as well as set, so the stored account carries the unknown id too.
        MyInfo.saveAccount(RuntimeEnvironment.getApplication(), MyApp.sSession);
    }

    @Test
    public void aForgottenSessionIsRenewedAndTheCartShown() throws Exception
    {
        newUser();
        addToCart(110, 0, 1);
        sessionForgotten();
        ShopCartActivity_ cart = Robolectric.setupActivity(ShopCartActivity_.class);
        waitForCart(cart, "￥129.00", "去结算(1)");
    }

    @Test
    public void aRefusedSignInIsNotTriedAgainAndAgain() throws Exception
    {
        String phone = newUser();
        // The password reset by SMS code means the stored password no longer signs in, so renewing
        // the forgotten session is refused.
        call("/sms", "mobile_phone", phone);
        call("/user/reset_password", "mobile_phone", phone, "mobile_code", smsCode(phone), "password", "654321");
        sessionForgotten();
        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.tabs);
        tabs.check(R.id.tabCart);
        waitForToast("密码错误");
        // the refused sign-in is the last request: the tab, with no cart, waits for the user, who may come back to it
        waitForNetwork();
        // Leaving and returning to the tab must still leave edit mode working.
        tabs.check(R.id.tabHome);
        tabs.check(R.id.tabCart);
        click(main, R.id.navEdit);
        assertEquals("删除", text(main.findViewById(R.id.tvGoToPay)));
    }
}
