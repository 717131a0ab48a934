package com.product.shop.ui.root;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.product.shop.R;
import com.product.shop.common.widget.ListItem1;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MeFragment_ extends MeFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_me, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        icon = (ImageView)hasViews.findViewById(R.id.icon);
        await_pay = (LinearLayout)hasViews.findViewById(R.id.await_pay);
        rank_name = (TextView)hasViews.findViewById(R.id.rank_name);
        iv_menu_0 = (ImageView)hasViews.findViewById(R.id.iv_menu_0);
        back_order = (LinearLayout)hasViews.findViewById(R.id.back_order);
        navShare = (ImageView)hasViews.findViewById(R.id.navShare);
        myCustomer = (ListItem1)hasViews.findViewById(R.id.myCustomer);
        clickAll = (ListItem1)hasViews.findViewById(R.id.clickAll);
        iv_menu_1 = (ImageView)hasViews.findViewById(R.id.iv_menu_1);
        clickPayPoints = (ListItem1)hasViews.findViewById(R.id.clickPayPoints);
        clickAccount = (ListItem1)hasViews.findViewById(R.id.clickAccount);
        name = (TextView)hasViews.findViewById(R.id.name);
        clickAboutUs = (ListItem1)hasViews.findViewById(R.id.clickAboutUs);
        iv_menu_2 = (ImageView)hasViews.findViewById(R.id.iv_menu_2);
        clickcollection = (ListItem1)hasViews.findViewById(R.id.clickcollection);
        finished = (LinearLayout)hasViews.findViewById(R.id.finished);
        clickBonus = (ListItem1)hasViews.findViewById(R.id.clickBonus);
        iv_bad_0 = (TextView)hasViews.findViewById(R.id.iv_bad_0);
        clickAddress = (ListItem1)hasViews.findViewById(R.id.clickAddress);
        clickHelp = (ListItem1)hasViews.findViewById(R.id.clickHelp);
        iv_bad_2 = (TextView)hasViews.findViewById(R.id.iv_bad_2);
        navSetting = (ImageView)hasViews.findViewById(R.id.navSetting);
        await_ship = (LinearLayout)hasViews.findViewById(R.id.await_ship);
        clickActivity = (ListItem1)hasViews.findViewById(R.id.clickActivity);
        shipped = (LinearLayout)hasViews.findViewById(R.id.shipped);
        iv_menu_3 = (ImageView)hasViews.findViewById(R.id.iv_menu_3);
        iv_bad_3 = (TextView)hasViews.findViewById(R.id.iv_bad_3);
        iv_bad_1 = (TextView)hasViews.findViewById(R.id.iv_bad_1);
        initUserData();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, MeFragment> {

        @Override
        public MeFragment build() {
            MeFragment_ fragment_ = new MeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
