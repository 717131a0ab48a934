/*
 * Drives the me tab of MainActivity_ under Robolectric: the profile name, rank, counters and order
 * badges, the screen each entry opens, signing out, a nickname change coming back as an activity
 * result, and a stored session the server no longer knows. meTab opens the tab and waits for the
 * profile to load, value reads one view's text, and opened taps a view and asserts which screen
 * the started intent names. Tests call meTab before value and opened, since both read views of the
 * loaded tab.
 */
package com.product.shop.ui.root;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.product.shop.common.Global;
import com.product.shop.ImagePagerActivity_;
import com.product.shop.MainActivity_;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.OrderTestCase;
import com.product.shop.WebActivity_;
import com.product.shop.entity.MyInfo;
import com.product.shop.ui.activity.ActivityActivity_;
import com.product.shop.ui.login.LoginActivity_;
import com.product.shop.ui.me.BonusActivity_;
import com.product.shop.ui.me.CollectActivity_;
import com.product.shop.ui.me.CustomersActivity_;
import com.product.shop.ui.me.IntegralActivity_;
import com.product.shop.ui.misc.HelpActivity_;
import com.product.shop.ui.order.BackOrderListActivity_;
import com.product.shop.ui.order.OrderListActivity_;
import com.product.shop.ui.settings.AddressActivity_;
import com.product.shop.ui.settings.SettingsActivity_;
import com.product.shop.ui.settings.UserInfoActivity_;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "h1000dp")
public class MeTabTest extends OrderTestCase
{
    /**
     * Checks the me tab, then waits for the name view to exist and hold text, because the profile
     * arrives after the tab is checked; returning at once would leave the name, rank and counters
     * empty for the assertions that follow.
     */
    private static MainActivity_ meTab() throws Exception
    {
        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        ((RadioGroup) main.findViewById(R.id.tabs)).check(R.id.tabMe);
        waitFor(() -> main.findViewById(R.id.name) != null && !text(main.findViewById(R.id.name)).isEmpty());
        return main;
    }

    private static String value(MainActivity_ main, int id)
    {
        return text(main.findViewById(id));
    }

    /**
     * Taps the view, takes the intent the tap started and fails unless it names screen's class;
     * the intent is returned so callers can check its extras, such as orderType or url.
     */
    private static Intent opened(MainActivity_ main, int id, Class<?> screen)
    {
        touch(main.findViewById(id));
        Intent intent = nextStarted(main);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void meTabShowsTheProfileAndCountersAndOpensEachEntry() throws Exception
    {
        // Sets up one collected good (goods 101) and two orders before the tab opens, so the
        // counters and badges below have something to count.
        buyerWithAddress();
        callJson("/user/collect/create", new JSONObject().put("goods_id", 101).put("rec_id", 101));
        placeOrder(3, 106, 1, 0);
        placeOrder(1, 106, 1, 0);
        MainActivity_ main = meTab();
        assertEquals(MyApp.sSession.username, text(main.findViewById(R.id.name)));
        assertEquals("普通会员", text(main.findViewById(R.id.rank_name)));
        assertEquals("1", value(main, R.id.clickcollection));
        assertEquals("0", value(main, R.id.clickBonus));
        assertEquals("0", value(main, R.id.clickPayPoints));
        assertEquals("2", value(main, R.id.clickActivity));
        // The two orders show as 1 on each of the first two badges; the other two badges are
        // hidden rather than showing 0.
        assertEquals("1", text(main.findViewById(R.id.iv_bad_0)));
        assertEquals("1", text(main.findViewById(R.id.iv_bad_1)));
        assertEquals(View.GONE, main.findViewById(R.id.iv_bad_2).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_bad_3).getVisibility());

        // The five order entries open the same list screen and differ only in the orderType extra.
        assertEquals("all", opened(main, R.id.clickAll, OrderListActivity_.class).getStringExtra("orderType"));
        assertEquals("await_pay", opened(main, R.id.await_pay, OrderListActivity_.class).getStringExtra("orderType"));
        assertEquals("await_ship", opened(main, R.id.await_ship, OrderListActivity_.class).getStringExtra("orderType"));
        assertEquals("shipped", opened(main, R.id.shipped, OrderListActivity_.class).getStringExtra("orderType"));
        assertEquals("finished", opened(main, R.id.finished, OrderListActivity_.class).getStringExtra("orderType"));
        opened(main, R.id.back_order, BackOrderListActivity_.class);
        opened(main, R.id.clickcollection, CollectActivity_.class);
        opened(main, R.id.clickBonus, BonusActivity_.class);
        opened(main, R.id.clickPayPoints, IntegralActivity_.class);
        opened(main, R.id.clickActivity, ActivityActivity_.class);
        opened(main, R.id.clickAddress, AddressActivity_.class);
        opened(main, R.id.myCustomer, CustomersActivity_.class);
        opened(main, R.id.clickHelp, HelpActivity_.class);
        // About us is a web page: the url extra is the article page on Global.HOST.
        assertEquals(Global.HOST + "/article.php?id=1", opened(main, R.id.clickAboutUs, WebActivity_.class).getStringExtra("url"));
        opened(main, R.id.navSetting, SettingsActivity_.class);
        opened(main, R.id.icon, ImagePagerActivity_.class);
        opened(main, R.id.clickAccount, UserInfoActivity_.class);

        // Sharing goes through a popup, found as the application's latest popup window; its share
        // button starts a chooser wrapping an ACTION_SEND intent and must also dismiss the popup.
        touch(main.findViewById(R.id.navShare));
        PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        touch(board.getContentView().findViewById(R.id.shareButton));
        Intent share = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertFalse(board.isShowing());
    }

    @Test
    public void signingOutMakesTheMeTabAskToSignIn() throws Exception
    {
        newUser();
        meTab();
        SettingsActivity_ settings = Robolectric.setupActivity(SettingsActivity_.class);
        // Signing out in settings clears the stored login and sends the user back to
        // MainActivity_.
        click(settings, R.id.loginOut);
        assertFalse(MyInfo.isLogin(RuntimeEnvironment.getApplication()));
        assertEquals(MainActivity_.class.getName(), nextStarted(settings).getComponent().getClassName());

        // On a fresh MainActivity_, a signed-out user checking the me tab is sent to
        // LoginActivity_ and the selection falls back to home.
        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.tabs);
        tabs.check(R.id.tabMe);
        assertEquals(LoginActivity_.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals(R.id.tabHome, tabs.getCheckedRadioButtonId());
    }

    @Test
    public void aNewNickNameShowsOnTheMeTab() throws Exception
    {
        newUser();
        MainActivity_ main = meTab();
        // The account entry starts UserInfoActivity_ for a result, so the test builds that screen
        // from the recorded request.
        touch(main.findViewById(R.id.clickAccount));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        UserInfoActivity_ profile = Robolectric.buildActivity(UserInfoActivity_.class, request.intent).setup().get();
        // The nickname field fills once the profile loads; typing before that could be overwritten
        // by the load.
        waitFor(() -> MyApp.sSession.username.equals(text(profile.findViewById(R.id.nickName))));
        type(profile, R.id.nickName, "小明");
        click(profile, R.id.saveButton);
        waitFor(profile::isFinishing);
        // Saving finishes the profile screen with result code 222, which the test hands to main
        // itself, since Robolectric does not pass results between activities; main then shows the
        // new name.
        assertEquals(222, shadowOf(profile).getResultCode());
        shadowOf(main).receiveResult(request.intent, 222, null);
        waitFor(() -> "小明".equals(text(main.findViewById(R.id.name))));
    }

    @Test
    public void aSessionTheServerForgotIsRenewedOnTheMeTab() throws Exception
    {
        newUser();
        // Replacing the session id and saving the account leaves the device with a session the
        // server does not know; the tab must still end up showing the username.
        MyApp.sSession.sessionId = "forgotten";
        MyInfo.saveAccount(RuntimeEnvironment.getApplication(), MyApp.sSession);
        MainActivity_ main = meTab();
        assertEquals(MyApp.sSession.username, text(main.findViewById(R.id.name)));
    }
}
