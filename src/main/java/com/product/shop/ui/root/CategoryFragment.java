/*
 * Shows a category screen: a vertical scroll strip of text labels on one side and a pager with one
 * page per category. initViews wires the scan icon and search box and requests the category list.
 * parseJson fills categoryList, then showToolsView builds the labels and initPager attaches the
 * adapter, so neither runs before a successful response. Clicking a label moves the pager to the
 * label's index. The pager's page listener then recolours the labels and scrolls the strip so the
 * selected one sits near the middle.
 */
package com.product.shop.ui.root;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.ui.BaseFragment;
import com.product.shop.entity.CategoryModel;
import com.product.shop.entity.MyInfo;
import com.product.shop.ui.fragment.Fragment_pro_type;
import com.product.shop.ui.login.LoginActivity_;
import com.product.shop.ui.misc.SearchActivity_;
import com.product.shop.widget.NoScrollViewPager;
import com.product.shop.zxing.android.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_category)
public class CategoryFragment extends BaseFragment {
    /**
     * The same string is the request URL and the request tag, so parseJson can recognise this
     * response by tag.
     */
    private final String getCategoryUrl = Global.HOST_API + "=/category";
    /**
     * Filled only in parseJson. The adapter, the label arrays and the pager positions all index
     * into it by the same position.
     */
    protected List<CategoryModel> categoryList = new ArrayList<>();
    @ViewById
    protected EditText editText;
    @ViewById
    protected ImageView navScan;
    private ScrollView scrollView;
    private ShopAdapter shopAdapter;
    private LayoutInflater inflater;
    /**
     * Parallel to toolsTextViews and to categoryList: entry i is the label row for category i and
     * for pager page i.
     */
    private View[] views;
    /**
     * Underline view of the most recently clicked label row; it is hidden again when another row
     * is clicked.
     */
    private View selectedLine;
    private TextView[] toolsTextViews;
    /**
     * Cached pixel sizes, where 0 means not measured yet; they are filled lazily by the getters
     * below.
     */
    private int scrollViewHeight = 0, scrollViewMiddle = 0;
    private NoScrollViewPager shop_pager;
    // 当前显示选项卡的位置
    private int currentItem = 0;

    /**
     * 初始化组件
     */
    @AfterViews
    protected void initViews() {
        // Looked up through the activity's view hierarchy rather than the fragment's own root
        // view.
        scrollView = (ScrollView) getActivity().findViewById(R.id.tools_scrlllview);
        shopAdapter = new ShopAdapter(getChildFragmentManager());
        this.inflater = LayoutInflater.from(getActivity());
        navScan.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!MyInfo.isLogin(getContext())) {
                    startActivity(new Intent(getContext(), LoginActivity_.class));
                } else {
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    startActivity(intent);
                }
                // Returning false leaves the touch unconsumed, so the icon's normal touch handling
                // still runs.
                return false;
            }
        });
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up action opens search, so one tap starts the activity once
                // rather than on every touch event.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    SearchActivity_.intent(getActivity()).start();
                }

                return false;
            }
        });
        // The URL doubles as the tag; the response is handled in parseJson.
        getNetwork(getCategoryUrl, getCategoryUrl);
    }

    /**
     * 显示标题栏
     */
    private void showToolsView() {
        // Labels are appended to the existing tools layout; each row's view id is set to its
        // index, which toolsItemListener later passes to the pager.
        LinearLayout toolsLayout = (LinearLayout) getActivity().findViewById(R.id.tools);
        toolsTextViews = new TextView[categoryList.size()];
        views = new View[categoryList.size()];
        for (int i = 0; i < categoryList.size(); i++) {
            View view = inflater.inflate(R.layout.item_b_top_nav_layout, null);
            view.setId(i);

            view.setOnClickListener(toolsItemListener);
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(categoryList.get(i).cat_name);

            toolsLayout.addView(view);
            toolsTextViews[i] = textView;
            views[i] = view;
        }
        // Guard needed because changeTextColor(0) indexes toolsTextViews, which is empty when no
        // categories came back.
        if (!categoryList.isEmpty()) {
            changeTextColor(0);
        }
    }

    /**
     * Must run after categoryList is filled, because the adapter's getCount reads its size when
     * attached.
     */
    private void initPager() {
        shop_pager = (NoScrollViewPager) getActivity().findViewById(R.id.goods_pager);
        shop_pager.setAdapter(shopAdapter);
        shop_pager.setOnPageChangeListener(onPageChangeListener);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    /**
     * Each page is a new Fragment_pro_type that receives its CategoryModel under the argument key
     * "cate".
     */
    private class ShopAdapter extends FragmentPagerAdapter {
        public ShopAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new Fragment_pro_type();
            Bundle bundle = new Bundle();
            bundle.putSerializable("cate", categoryList.get(position));
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return categoryList.size();
        }

    }

    /**
     * The clicked view's id is its category index, set in showToolsView.
     */
    private View.OnClickListener toolsItemListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (selectedLine != null) {
                selectedLine.setVisibility(View.INVISIBLE);
            }
            // Each label row has its own line view; only the clicked row's line stays visible.
            selectedLine = v.findViewById(R.id.line);
            selectedLine.setVisibility(View.VISIBLE);
            // Changing the page fires onPageSelected, which does the recolouring and scrolling, so
            // the click handler does not repeat that work.
            shop_pager.setCurrentItem(v.getId());
        }
    };

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        // currentItem holds the last index handled, so a repeat selection of the same page skips
        // recolouring and scrolling.
        public void onPageSelected(int index) {
            if (shop_pager.getCurrentItem() != index) {
                shop_pager.setCurrentItem(index);
            }
            // 当前显示的选项卡位置与页面显示的选项卡位置不一致时，修正当前的选项卡位置
            if (currentItem != index) {
                changeTextColor(index);
                changeTextLocation(index);
            }
            currentItem = index;
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    };

    /**
     * Resets every other label to a transparent background and black text, then gives the selected
     * one a white background and the highlight colour. id must be a valid index into
     * toolsTextViews.
     */
    private void changeTextColor(int id) {
        for (int i = 0; i < toolsTextViews.length; i++) {
            if (i != id) {
                toolsTextViews[i].setBackgroundResource(android.R.color.transparent);
                toolsTextViews[i].setTextColor(Color.BLACK);
            }
        }
        toolsTextViews[id].setBackgroundResource(android.R.color.white);
        toolsTextViews[id].setTextColor(0xFFFF5D5E);
    }

    private void changeTextLocation(int clickPosition) {
        // Centres the label in the strip. For example, with a label top of 300, a scroll view
        // height of 400 (middle 200) and a label height of 60, x = 300 - 200 + 30 = 130.
        int x = views[clickPosition].getTop() - getScrollViewMiddle() + getViewheight(views[clickPosition]) / 2;
        scrollView.smoothScrollTo(0, x);
    }

    /**
     * If the scroll view is not laid out yet, its height reads 0. The cache then stays 0 and is
     * recomputed on the next call.
     */
    private int getScrollViewMiddle() {
        if (scrollViewMiddle == 0) {
            scrollViewMiddle = getScrollViewheight() / 2;
        }
        return scrollViewMiddle;
    }

    private int getScrollViewheight() {
        if (scrollViewHeight == 0) {
            scrollViewHeight = scrollView.getBottom() - scrollView.getTop();
        }
        return scrollViewHeight;
    }

    private int getViewheight(View view) {
        return view.getBottom() - view.getTop();
    }


    /**
     * Only code 1 is handled; other codes leave the list and the UI unchanged. Clearing first
     * keeps a repeated response from duplicating categories.
     */
    @Override
    public void parseJson(int code, JSONObject respanse, String tag, int pos, Object data) throws JSONException {
        if (code == 1) {
            if (tag.equals(getCategoryUrl)) {
                categoryList.clear();
                JSONArray jsonCategories = respanse.optJSONArray("data");
                for (int i = 0; i < jsonCategories.length(); i++) {
                    CategoryModel category = new CategoryModel(jsonCategories.getJSONObject(i));
                    categoryList.add(category);
                }
                showToolsView();
                initPager();
            }
        }
    }
}
