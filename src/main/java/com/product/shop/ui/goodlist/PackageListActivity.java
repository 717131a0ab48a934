/*
 * Shows packages in a two-column grid of square cells. After the views are injected, initView
 * wires the back button, the spacing, the adapter, the grid layout and a scroll listener, then
 * calls onRefresh to post to the package endpoint. When parseJson gets code 1, it turns each
 * element of the response's data array into a PackageModel, appends it to mData and refreshes the
 * adapter. Each cell shows the name and the image, and shows the price only to a logged-in user.
 * Tapping a cell opens the package detail screen with that model.
 */
package com.product.shop.ui.goodlist;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.ui.BaseActivity;
import com.product.shop.entity.MyInfo;
import com.product.shop.entity.PackageModel;
import com.product.shop.ui.goods.PackageDetailActivity_;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_package_list)
public class PackageListActivity extends BaseActivity {


    /**
     * Endpoint posted by onRefresh, also passed as the request tag; the package list is read from
     * the response's data array.
     */
    private final String packageListUrl = Global.HOST_API + "=/package";

    @ViewById
    protected ImageView navBack;
    @ViewById
    protected RecyclerView listView;

    @ViewById
    protected View blankLayout;

    /**
     * Set by onScrolled to whether the latest scroll delta moved the content downward (dy > 0);
     * read once scrolling settles.
     */
    private boolean isSlidingToLast = false;
    int curPage = 1;
    /**
     * Rows backing the adapter; parseJson only appends to it, so each successful response adds its
     * packages after those already shown.
     */
    private ArrayList<PackageModel> mData = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    protected void initView() {
        // Back is triggered from a touch listener, not a click listener; returning false reports
        // the touch as not consumed.
        final View.OnTouchListener back = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                onBackPressed();
                return false;
            }
        };
        navBack.setOnTouchListener(back);

        // Gives every cell 2 px on each side and 4 px below; see SpaceItemDecoration for how the
        // offsets are derived.
        listView.addItemDecoration(new SpaceItemDecoration(2));
        listView.setAdapter(mAdapter);
        // Two spans in vertical orientation make a two-column grid, matching the cells sized to
        // half of MyApp.sWidthDp in onCreateViewHolder.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2, LinearLayout.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only the idle state is examined, so the bottom check runs once per finished
                // scroll rather than on every scrolled frame.
                GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 获取最后一个完全显示的ItemPosition
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();

                    // 判断是否滚动到底部，并且是向下滚动
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                isSlidingToLast = dy > 0;
            }
        });

        // The first load is started only after the adapter and layout manager are attached, so the
        // rows added by parseJson have a list to show in.
        onRefresh();

    }


    public void onRefresh() {
        RequestParams params = new RequestParams();

        postNetwork(packageListUrl, null, packageListUrl);

        curPage++;

    }

    /**
     * 解析json
     */
    @Override
    public void parseJson(int code, final JSONObject respanse, String tag,
                          int pos, Object data) throws JSONException {
        // Only code 1 fills the list; any other code leaves mData and the grid unchanged. The tag
        // is not compared here, so every response with code 1 that reaches this method is read as
        // a package list.
        if (code == 1) {

                    JSONArray jsonPackages = respanse.optJSONArray("data");
                    for (int i = 0; i < jsonPackages.length(); i++) {
                        // Each element of data becomes one PackageModel; for example a data array
                        // of 6 objects adds 6 cells, which is 3 rows in the two-column grid.
                        PackageModel packageModel = new PackageModel(jsonPackages.getJSONObject(i));
                        mData.add(packageModel);
                    }

            // A full data-set change is signalled because the appended range is not tracked.
            mAdapter.notifyDataSetChanged();

        }
    }

    protected String getTopicUrlFormat() {
        return Global.HOST_API + "=/topic";
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // With space 2, each cell is inset 2 px on both sides, so neighbouring columns sit 4
            // px apart, and each row gets 4 px underneath.
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = 2 * space;
        }
    }

    protected RecyclerView.Adapter<ViewHolder> mAdapter = new RecyclerView.Adapter<ViewHolder>() {
        @Override
        public int getItemCount() {
            return mData.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final PackageModel object = mData.get(position);
            holder.name.setText(object.package_name);
            // Logged-in users see the price with two decimals after the currency sign, for example
            // 12.5 becomes ￥12.50; everyone else sees a fixed login-required text.
            if (MyInfo.isLogin(getApplication())) {
                holder.points_cost.setText(String.format("￥%.2f", object.package_price));
            } else {
                holder.points_cost.setText("价格登录可见");
            }
            String imgUrl = object.package_img;

            getImageLoad().loadImageDefaultCoding(holder.image, imgUrl);

                // The listener is set again on every bind, so a recycled holder opens the package
                // now at its position; the model travels as the theModel extra.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PackageListActivity.this, PackageDetailActivity_.class);
                        intent.putExtra("theModel", object);

                        startActivity(intent);
                    }
                });


        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.package_list_item, viewGroup, false);
            ViewHolder holder = new ViewHolder(view);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Makes each cell a square, half of MyApp.sWidthDp on each side (360 gives 180 by
            // 180); the layout params exist because the row was inflated against its parent
            // without attaching.
            layoutParams.height = MyApp.sWidthDp / 2;
            layoutParams.width = MyApp.sWidthDp / 2;
            view.setLayoutParams(layoutParams);
            // The inner container fills the cell's width and takes the height its content needs.
            holder.container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return holder;
        }
    };

    /**
     * Looks up the title, price, image and container views once per inflated row, so binding does
     * not search the view tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView points_cost;
        ImageView image;
        LinearLayout container;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.list_item_title);
            points_cost = (TextView) itemView.findViewById(R.id.list_item_price);
            image = (ImageView) itemView.findViewById(R.id.list_item_img);
            container = (LinearLayout) itemView.findViewById(R.id.home_list_item_container);
        }
    }
}
