package com.product.shop;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.product.shop.common.Global;
import com.product.shop.common.ui.BaseActivity;
import com.product.shop.entity.MyInfo;
import com.product.shop.ui.root.ShopCartFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener
{
    final String cartNumUrl = Global.HOST_API + "=/cart/num";
    @ViewById
    RadioGroup tabs;
    @ViewById
    TextView cartNum;

    @AfterViews
    void initTabs()
    {
        tabs.setOnCheckedChangeListener(this);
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
        String tag = String.valueOf(checkedId);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null)
        {
            fragment = newTab(checkedId);
        }
        if (fragment != null)
        {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).commit();
        }
    }

    private Fragment newTab(int checkedId)
    {
        if (checkedId == R.id.tabCart)
        {
            return ShopCartFragment_.builder().build();
        }
        return null;
    }

    @Override
    public void parseJson(int code, JSONObject respanse, String tag, int pos, Object data) throws JSONException
    {
        if (tag.equals(cartNumUrl) && code == 1)
        {
            int num = respanse.getJSONObject("data").optInt("number");
            cartNum.setText("" + num);
            cartNum.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
