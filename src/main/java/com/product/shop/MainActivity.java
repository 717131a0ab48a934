/*
 * Bottom-tab home screen in which a RadioGroup picks one of four fragments. Each fragment is added
 * once under a tag equal to its button id, then only hidden or shown, so it keeps its state across
 * switches. The Me tab needs a login: without one, the login screen opens and the previous tab
 * stays checked. On each resume a logged-in user's cart count is requested, and parseJson fills
 * the badge from the answer.
 */
package com.product.shop;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.product.shop.common.ui.BaseActivity;
import com.product.shop.entity.MyInfo;
import com.product.shop.ui.login.LoginActivity_;
import com.product.shop.ui.root.CategoryFragment_;
import com.product.shop.ui.root.HomeFragment_;
import com.product.shop.ui.root.MeFragment_;
import com.product.shop.ui.root.ShopCartFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener
{
    @ViewById
    RadioGroup tabs;
    @ViewById
    TextView cartNum;
    /**
     * Id of the checked tab button. It is 0 until initTabs checks the home tab, so the first
     * switch finds no current fragment to hide.
     */
    private int currentTab;

    @AfterViews
    void initTabs()
    {
        tabs.setOnCheckedChangeListener(this);
        // Checking here fires onCheckedChanged, which adds the home fragment.
        tabs.check(R.id.tabHome);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (MyInfo.isLogin(this))
        {
            getCartNumber();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Also absorbs the callback that group.check(currentTab) below sets off, so reverting the
        // selection does no work.
        if (checkedId == currentTab)
        {
            return;
        }
        if (checkedId == R.id.tabMe && !MyInfo.isLogin(this))
        {
            LoginActivity_.intent(this).start();
            group.check(currentTab);
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment current = fm.findFragmentByTag(String.valueOf(currentTab));
        if (current != null)
        {
            transaction.hide(current);
            current.setUserVisibleHint(false);
        }
        Fragment fragment = fm.findFragmentByTag(String.valueOf(checkedId));
        if (fragment == null)
        {
            // On the first visit the new fragment is tagged String.valueOf(checkedId), so later
            // switches find it by that tag.
            transaction.add(R.id.container, newTab(checkedId), String.valueOf(checkedId));
        }
        else
        {
            transaction.show(fragment);
            fragment.setUserVisibleHint(true);
        }
        transaction.commit();
        currentTab = checkedId;
    }

    private Fragment newTab(int checkedId)
    {
        switch (checkedId)
        {
            case R.id.tabHome:
                return HomeFragment_.builder().build();
            case R.id.tabCategory:
                return CategoryFragment_.builder().build();
            case R.id.tabCart:
                return ShopCartFragment_.builder().build();
            // Any id other than the first three builds the Me fragment.
            default:
                return MeFragment_.builder().build();
        }
    }

    @Override
    public void parseJson(int code, JSONObject respanse, String tag, int pos, Object data) throws JSONException
    {
        // The cart count request uses its own URL as its tag, and code 1 means status.succeed was
        // 1.
        if (tag.equals(cartNumUrl) && code == 1)
        {
            int num = respanse.getJSONObject("data").optInt("number");
            cartNum.setText("" + num);
            // The badge shows only for a positive count: 0 hides it, and 3 shows "3".
            cartNum.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
