package com.product.shop.ui.order;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.ui.BaseActivity;
import com.product.shop.common.widget.LoginEditText;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_back_update_ship)
public class BackUpdateShipActivity extends BaseActivity{

    static final String updateShiplUrl = Global.HOST_API+"=/order/back/update_ship";

    @ViewById ImageView navBack;
    @ViewById View navOk;
    @ViewById LoginEditText ship_name;
    @ViewById LoginEditText ship_sn;

    @Extra protected int back_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    protected void initViews() {
        navBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e){
                onBackPressed();
                return false;
            }
        });
    }
}
