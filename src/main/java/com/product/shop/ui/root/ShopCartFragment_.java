package com.product.shop.ui.root;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.product.shop.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShopCartFragment_
    extends ShopCartFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_shop_cart, container, false);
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

    public static ShopCartFragment_ .FragmentBuilder_ builder() {
        return new ShopCartFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvGoToPay = ((TextView) hasViews.findViewById(R.id.tvGoToPay));
        home_list_item_img1 = ((ImageView) hasViews.findViewById(R.id.home_list_item_img1));
        home_list_item_title1 = ((TextView) hasViews.findViewById(R.id.home_list_item_title1));
        home_list_item_img = ((ImageView) hasViews.findViewById(R.id.home_list_item_img));
        blankLayout = ((View) hasViews.findViewById(R.id.blankLayout));
        home_list_item_sale3 = ((TextView) hasViews.findViewById(R.id.home_list_item_sale3));
        home_list_item_sale1 = ((TextView) hasViews.findViewById(R.id.home_list_item_sale1));
        home_list_item_sale = ((TextView) hasViews.findViewById(R.id.home_list_item_sale));
        home_list_item_sale2 = ((TextView) hasViews.findViewById(R.id.home_list_item_sale2));
        navEdit = ((TextView) hasViews.findViewById(R.id.navEdit));
        home_list_item_title = ((TextView) hasViews.findViewById(R.id.home_list_item_title));
        exListView = ((ExpandableListView) hasViews.findViewById(R.id.exListView));
        home_list_item_container3 = ((LinearLayout) hasViews.findViewById(R.id.home_list_item_container3));
        llShar = ((LinearLayout) hasViews.findViewById(R.id.llShar));
        tvDelete = ((TextView) hasViews.findViewById(R.id.tvDelete));
        home_list_item_price3 = ((TextView) hasViews.findViewById(R.id.home_list_item_price3));
        home_list_item_title3 = ((TextView) hasViews.findViewById(R.id.home_list_item_title3));
        home_list_item_price = ((TextView) hasViews.findViewById(R.id.home_list_item_price));
        home_list_item_title2 = ((TextView) hasViews.findViewById(R.id.home_list_item_title2));
        home_list_item_price2 = ((TextView) hasViews.findViewById(R.id.home_list_item_price2));
        home_list_item_img2 = ((ImageView) hasViews.findViewById(R.id.home_list_item_img2));
        home_list_item_container = ((LinearLayout) hasViews.findViewById(R.id.home_list_item_container));
        tvTotalPrice = ((TextView) hasViews.findViewById(R.id.tvTotalPrice));
        home_list_item_container2 = ((LinearLayout) hasViews.findViewById(R.id.home_list_item_container2));
        home_list_item_price1 = ((TextView) hasViews.findViewById(R.id.home_list_item_price1));
        home_list_item_img3 = ((ImageView) hasViews.findViewById(R.id.home_list_item_img3));
        home_list_item_container1 = ((LinearLayout) hasViews.findViewById(R.id.home_list_item_container1));
        allChekbox = ((CheckBox) hasViews.findViewById(R.id.allChekbox));
        llCart = ((LinearLayout) hasViews.findViewById(R.id.llCart));
        navBack = ((ImageView) hasViews.findViewById(R.id.navBack));
        initView();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ShopCartFragment_ .FragmentBuilder_, ShopCartFragment>
    {


        @Override
        public ShopCartFragment build() {
            ShopCartFragment_ fragment_ = new ShopCartFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
