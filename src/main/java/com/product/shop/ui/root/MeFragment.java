/*
 * Profile screen that shows the user's name, avatar, counters and order-status badges, and opens
 * the related screens. After the views are bound, initUserData wires the click handlers and
 * requests user info. The request is repeated when the fragment becomes visible, and when a child
 * screen opened with request code 222 returns result 222. A successful info response builds
 * mUserObject and fills the views. A failed one triggers a single sign-in attempt with the stored
 * session credentials. A successful sign-in saves the new session ids and requests the info again,
 * and signedInAgain keeps this to one retry until an info request succeeds.
 */
package com.product.shop.ui.root;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.product.shop.ImagePagerActivity_;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.WebActivity_;
import com.product.shop.common.Global;
import com.product.shop.common.ui.BaseFragment;
import com.product.shop.common.widget.ListItem1;
import com.product.shop.entity.CustomersModel;
import com.product.shop.entity.MyInfo;
import com.product.shop.ui.activity.ActivityActivity_;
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
import com.product.shop.utils.CustomShareBoard;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_me)
public class MeFragment extends BaseFragment {
    /**
     * Used both as the request URL and as the tag that parseJson matches.
     */
    public static final String URL_INFO = Global.HOST_API + "=/user/info";
    public static final String URL_customerInfo = Global.HOST_API + "/flow/myCustomer";
    @ViewById
    ImageView navShare;
    @ViewById
    ImageView icon;
    @ViewById
    TextView name, rank_name;
    @ViewById
    ImageView navSetting, iv_menu_0, iv_menu_1, iv_menu_2, iv_menu_3;
    @ViewById
    ListItem1 clickAccount, clickBonus, clickPayPoints, clickcollection,
            clickActivity, clickAddress, clickAll, clickHelp, clickAboutUs;
    @ViewById
    LinearLayout await_pay, await_ship, shipped, finished, back_order;
    @ViewById
    TextView iv_bad_0, iv_bad_1, iv_bad_2, iv_bad_3;
    @ViewById
    ListItem1 myCustomer;
    private CustomersModel customers;
    /**
     * Null until the first successful info response; displayUserinfo and ClickSmallImage both read
     * it.
     */
    private MyInfo mUserObject;

    /**
     * The listeners are wired before the first request, so the screens can be opened while the
     * info is still loading.
     */
    @AfterViews
    protected final void initUserData() {
        initTouch();
        refreshData();
    }

    /**
     * Copies the counters into the list items. Each order badge shows its count only when the
     * count is above 0; otherwise it is GONE. For example, await_pay 0 hides iv_bad_0, and
     * await_pay 3 shows "3".
     */
    void displayUserinfo() {
        iconfromNetwork(icon, mUserObject.avatar);
        // Set here rather than in initTouch because the handler opens mUserObject's avatar, which
        // exists only after a response.
        icon.setOnClickListener(new ClickSmallImage(this));
        name.setText(mUserObject.nick_name);
        rank_name.setText(mUserObject.rank_name);
        clickcollection.setValue(String.valueOf(mUserObject.collection_num));
        clickBonus.setValue(String.valueOf(mUserObject.bonus_num));
        clickPayPoints.setValue(String.valueOf(mUserObject.pay_points));
        clickActivity.setValue(String.valueOf(mUserObject.ticket_num));
        if (mUserObject.await_pay > 0) {
            iv_bad_0.setText("" + mUserObject.await_pay);
            iv_bad_0.setVisibility(View.VISIBLE);
        } else {
            iv_bad_0.setVisibility(View.GONE);
        }
        if (mUserObject.await_ship > 0) {
            iv_bad_1.setVisibility(View.VISIBLE);
            iv_bad_1.setText("" + mUserObject.await_ship);
        } else {
            iv_bad_1.setVisibility(View.GONE);
        }
        if (mUserObject.shipped > 0) {
            iv_bad_2.setText("" + mUserObject.shipped);
            iv_bad_2.setVisibility(View.VISIBLE);
        } else {
            iv_bad_2.setVisibility(View.GONE);
        }
        if (mUserObject.finished > 0) {
            iv_bad_3.setText("" + mUserObject.finished);
            iv_bad_3.setVisibility(View.VISIBLE);
        } else {
            iv_bad_3.setVisibility(View.GONE);
        }
    }


    @Override
    public void parseJson(int code, JSONObject respanse, String tag, int pos, Object data) throws JSONException {
        // The tag is checked before the code so that both success and failure of the info request
        // are handled here.
        if (tag.equals(URL_INFO)) {
            if (code == 1) {
                // A successful response resets the flag, so a later failure may attempt sign-in
                // once more.
                signedInAgain = false;
                mUserObject = new MyInfo(respanse.getJSONObject("data"));
                displayUserinfo();
            } else {
                showButtomToast("获取用户信息错误");
                // The sign-in is tried only when no retry is pending and a login is stored. This
                // stops the cycle of failed info, sign-in, refresh and failed info from repeating
                // endlessly.
                if (!signedInAgain && MyInfo.isLogin(getActivity().getApplication())) {
                    signedInAgain = true;
                    RequestParams params = new RequestParams();
                    params.put("user_name", MyApp.sSession.username);
                    params.put("password", MyApp.sSession.password);
                    String HOST_LOGIN = Global.HOST_API + "=/user/signin";
                    // The response comes back through parseJson with TAG_LOGIN as its tag.
                    postNetwork(HOST_LOGIN, params, TAG_LOGIN);
                }

            }
        }
        if (tag.equals(TAG_LOGIN)) {
            if (code == 1) {
                // Expects data.session in the response; the sid and uid values replace the
                // in-memory session ids.
                JSONObject session = respanse.getJSONObject("data").getJSONObject("session");
                MyApp.sSession.sessionId = session.optString("sid");
                MyApp.sSession.userId = session.optString("uid");
                // The updated session is persisted, and the info request is then repeated with it.
                MyInfo.saveAccount(getActivity(), MyApp.sSession);
                refreshData();
            }
        }
    }

    /**
     * Tag for the retry sign-in request; it is declared after parseJson but is an instance field,
     * so its position does not matter.
     */
    private final String TAG_LOGIN = "TAG_LOGIN";
    private boolean signedInAgain = false;

    /**
     * Called by the host, for example a pager, whenever the fragment's visibility to the user
     * changes; each time it becomes visible, the info is fetched again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshData();
        }
    }

    /**
     * Sends the current auth data under "session". The URL doubles as the tag, so the reply
     * reaches the URL_INFO branch of parseJson.
     */
    private void refreshData() {
        RequestParams params = new RequestParams();
        params.put("session", MyApp.getAuthData());
        postNetwork(URL_INFO, params, URL_INFO);
    }

    /**
     * Screens that can change the shown counters are opened with startActivityForResult and
     * request code 222, so onActivityResult can refresh on return. Screens opened with
     * startActivity cause no refresh.
     */
    void initTouch() {
        navSetting.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(getActivity(),
                        SettingsActivity_.class));
            }
        });
        clickAccount.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(),
                        UserInfoActivity_.class);
                startActivityForResult(intent, 222);
            }
        });
        clickAddress.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(getActivity(),
                        AddressActivity_.class));
            }
        });
        clickcollection.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        CollectActivity_.class);
                startActivityForResult(intent, 222);
            }
        });
        clickBonus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),
                        BonusActivity_.class));
            }
        });
        clickAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        OrderListActivity_.class);
                // The "orderType" extra selects which list OrderListActivity_ shows: "all",
                // "await_pay", "await_ship", "shipped" or "finished".
                intent.putExtra("orderType", "all");
                startActivityForResult(intent, 222);
            }
        });
        clickPayPoints.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),
                        IntegralActivity_.class));
            }
        });
        clickActivity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),
                        ActivityActivity_.class));
            }
        });
        myCustomer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        CustomersActivity_.class);
                // Passes the customers field as the "Customers" extra.
                intent.putExtra("Customers", customers);
                startActivity(intent);

            }
        });
        navShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action_share_third();
            }
        });
        await_pay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        OrderListActivity_.class);
                intent.putExtra("orderType", "await_pay");
                startActivityForResult(intent, 222);
            }
        });
        await_ship.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        OrderListActivity_.class);
                intent.putExtra("orderType", "await_ship");
                startActivityForResult(intent, 222);
            }
        });
        shipped.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        OrderListActivity_.class);
                intent.putExtra("orderType", "shipped");
                startActivityForResult(intent, 222);
            }
        });
        finished.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        OrderListActivity_.class);
                intent.putExtra("orderType", "finished");
                startActivityForResult(intent, 222);
            }
        });
        back_order.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),
                        BackOrderListActivity_.class));

            }
        });
        clickHelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpActivity_.intent(getActivity()).start();
            }
        });
        clickAboutUs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The about page is article id 1 on the site host, shown in the in-app web screen.
                WebActivity_.intent(getActivity()).url(Global.HOST + "/article.php?id=1").start();
            }
        });
    }

    /**
     * Shows the share board at the bottom of the window, raised by the part of the window below
     * the visible display frame. For example, a decor height of 1920 and a visible bottom of 1776
     * give a y offset of 144.
     */
    void action_share_third() {
        CustomShareBoard shareBoard = new CustomShareBoard(getActivity(), null);
        Rect rect = new Rect();
        final View decorView = getActivity().getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(rect);
        int winHeight = getActivity().getWindow().getDecorView().getHeight();
        shareBoard.showAtLocation(decorView, Gravity.BOTTOM, 0, winHeight
                - rect.bottom);
    }

    /**
     * Opens the image pager with a one-item list holding the avatar URL. Each constructor sets
     * only one host, and onClick uses the activity if it was given, otherwise the fragment.
     */
    public class ClickSmallImage implements OnClickListener {

        // 有2个构造函数，用于匹配Activity和Fragment
        private Activity mActivity;
        private Fragment mFragment;

        public ClickSmallImage(Activity activity) {
            mActivity = activity;
        }

        public ClickSmallImage(Fragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onClick(View v) {
            ImagePagerActivity_.IntentBuilder_ intent;
            if (mActivity != null) {
                intent = ImagePagerActivity_.intent(mActivity);
            } else {
                intent = ImagePagerActivity_.intent(mFragment);
            }
            ArrayList<String> avatarUrls = new ArrayList<String>();
            // Reads the outer fragment's mUserObject at click time, so the current avatar is
            // always the one shown.
            avatarUrls.add(mUserObject.avatar);
            intent.mArrayUri(avatarUrls).start();
        }
    }

    /**
     * Refreshes only when both the request code and the result code are 222; the result code is
     * set by the child screens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 222 && resultCode == 222) {
            refreshData();
        }
    }

}
