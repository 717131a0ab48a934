package com.product.shop.ui.goods;

import com.product.shop.R;
import com.product.shop.common.ui.BackActivity;
import com.product.shop.ui.root.ShopCartFragment;
import com.product.shop.ui.root.ShopCartFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/** The cart on its own screen, with a back button: the cart tab's fragment. */
@EActivity(R.layout.activity_shop_cart)
public class ShopCartActivity extends BackActivity {

    @AfterViews
    protected void initView() {
        ShopCartFragment fragment = ShopCartFragment_.builder().build();
        fragment.isShowBack(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
