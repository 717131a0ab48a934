/*
 * Shows the user's coupons on three tabs: usable, used and expired. One request at setup returns
 * all coupons, and parseJson sorts each one into a list: used if it has an order id, else expired
 * if its end time is past, else usable. The tab field cur is set by onCheckedChanged and read by
 * the adapter's count and bind methods to pick the list and the card background. After each tab
 * change or data load, blankLayout is shown when the selected list is empty.
 */
package com.product.shop.ui.me;

import android.graphics.Rect;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.StartActivity;
import com.product.shop.common.ui.BackActivity;
import com.product.shop.entity.BonusModel;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券列表
 */
@EActivity(R.layout.activity_bonus)
public class BonusActivity extends BackActivity implements StartActivity
        ,RadioGroup.OnCheckedChangeListener {

    @ViewById
    protected RecyclerView listView;
    @ViewById
    protected View blankLayout;

    @ViewById
    protected ImageView navBack;


    /**
     * mData1 holds usable coupons, mData2 used ones and mData3 expired ones; parseJson appends to
     * them and nothing here clears them.
     */
    private ArrayList<BonusModel> mData1 = new ArrayList<>();
    private ArrayList<BonusModel> mData2 = new ArrayList<>();
    private ArrayList<BonusModel> mData3 = new ArrayList<>();

    @ViewById
    SegmentedGroup segmented2;
    // Selected tab: 0 = usable, 1 = used, 2 = expired
    private int cur = 0;

    @AfterViews
    protected void initView() {

        navBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                onBackPressed();
                return false;
            }
        });

        segmented2.setOnCheckedChangeListener(this);
        // The listener is registered first, so checking the first button goes through
        // onCheckedChanged when the check changes state, setting cur to 0 and updating
        // blankLayout.
        RadioButton radioButton = (RadioButton) findViewById(R.id.segmentedBtn1);
        radioButton.setChecked(true);

        // The dimension is passed to SpaceItemDecoration as side padding and doubled-up bottom gap
        // source.
        int space = getResources().getDimensionPixelSize(
                R.dimen.shop_list_item_vertical_space);
        listView.addItemDecoration(new SpaceItemDecoration(space));
        listView.setAdapter(mAdapter);
        // A one-column grid behaves as a plain vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });

        // The only request is made here; switching tabs reuses the lists already loaded.
        post();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id not matched here leaves cur unchanged.
        switch (checkedId) {
            case R.id.segmentedBtn1:
                cur = 0;
                break;
            case R.id.segmentedBtn2:
                cur = 1;
                break;
            case R.id.segmentedBtn3:
                cur = 2;
                break;


        }
        // The empty view follows the selected tab. Example: with 0 usable and 2 used coupons, the
        // usable tab shows blankLayout and switching to the used tab hides it.
        int c = 0;
        if (cur == 0)
            c = mData1.size();
        if (cur == 1)
            c = mData2.size();
        if (cur == 2)
            c = mData3.size();
        if (c <= 0) blankLayout.setVisibility(View.VISIBLE);
        else blankLayout.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the session data; the list URL is both the endpoint and the tag.
     */
    public void post() {
        RequestParams params = new RequestParams();
        params.put("session", MyApp.getAuthData());
        postNetwork(getListUrl(), params, getListUrl());
    }

    protected RecyclerView.Adapter<ViewHolder> mAdapter = new RecyclerView.Adapter<ViewHolder>() {

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            // A cur outside 0 to 2 gives an empty list.
            return cur == 0 ? mData1.size() : cur == 1 ? mData2.size() : cur == 2 ? mData3.size() : 0;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // cur chooses both the source list and the card background: normal, used or overdue.
            BonusModel object = null;
            if (cur == 0) {
                object = mData1.get(position);
                holder.bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.coupon_normal));
            }
            if (cur == 1) {
                object = mData2.get(position);
                holder.bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.coupon_used));
            }
            if (cur == 2) {
                object = mData3.get(position);
                holder.bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.coupon_overdue));
            }


            holder.name.setText(object.type_name);
            // %.0f rounds to a whole number, so a type_money of 12.6 shows as "13".
            holder.money.setText(String.format("%.0f", object.type_money));

            // min_goods_amount is rounded the same way into the minimum-spend label.
            holder.typemoney.setText(String.format("满%.0f元可使用", object.min_goods_amount));

            // Start and end dates are shown as the model supplies them, with no formatting here.
            holder.date.setText(String.format("有效期: %s - %s", object.use_startdate, object.use_enddate));

            holder.bonusDecs.setText(object.bonus_decs);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getBaseContext()).inflate(
                    R.layout.bonus_list_item, parent, false);
            ViewHolder holder = new ViewHolder(view);

            return holder;
        }
    };

    /**
     * Caches the row's views once per inflated row so binding does no lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView money;
        TextView typemoney;

        TextView bonusDecs;
        TextView date;
        View bg;

        public ViewHolder(View itemView) {

            super(itemView);

            name = (TextView) itemView.findViewById(R.id.name);
            money = (TextView) itemView.findViewById(R.id.money);
            typemoney = (TextView) itemView.findViewById(R.id.typemoney);
            bonusDecs = (TextView) itemView.findViewById(R.id.bonusDecs);
            date = (TextView) itemView.findViewById(R.id.date);
            bg = itemView.findViewById(R.id.bg);
        }
    }

    /**
     * Converts seconds to milliseconds before formatting with the default time zone. Example:
     * 86400 becomes a Date at 86,400,000 ms, one day after the epoch.
     */
    public static String formatUnixTime(long unixTime, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date(unixTime * 1000);
        return sdf.format(date);
    }

    @Override
    public void parseJson(int code, JSONObject respanse, String tag, int pos, Object data) throws
            JSONException {
        // Responses with any other code are ignored, leaving the lists and views as they were.
        if (code == 1) {
            JSONArray jsonBonuses = respanse.optJSONArray("data");

            // A missing or non-array "data" gives a null array, and the loop then adds nothing.
            for (int i = 0; jsonBonuses != null && i < jsonBonuses.length(); ++i) {
                BonusModel bonus = new BonusModel(jsonBonuses.getJSONObject(i));
                // use_end_date is in seconds and is scaled to milliseconds to compare with the
                // clock. The order id is tested first, so a used coupon stays "used" even after it
                // expires. Example: order_id 0 and end 1000 give 1,000,000 ms, long past, so the
                // coupon goes to the expired list.
                long s = bonus.use_end_date * 1000;
                if (bonus.order_id != 0)
                    mData2.add(bonus);
                else if (s < System.currentTimeMillis()) {
                    mData3.add(bonus);
                } else {
                    mData1.add(bonus);
                }
            }

            // getItemCount reflects the current tab, so the empty view matches what is on screen.
            if (mAdapter.getItemCount() <= 0) blankLayout.setVisibility(View.VISIBLE);
            else blankLayout.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        }
    }

    protected String getListUrl() {
        return Global.HOST_API + "=/user/bonus";
    }

    /**
     * Pads each item by space on the left and right and by half of it below, using integer
     * division: space 15 gives 15, 15 and 7.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space / 2;
        }
    }
}
