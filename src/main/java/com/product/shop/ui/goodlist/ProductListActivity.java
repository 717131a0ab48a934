/*
 * Shows goods in a two-column grid, taken either from one topic or from a paged search, and lets a
 * user add a good to the cart. The model extra picks the mode for onRefresh. With 0, the topic is
 * fetched once. Any other value posts the searchMap filter with page curPage, and scrolling to the
 * end loads the next page. parseJson dispatches on the request tag: a goods detail reply opens the
 * spec dialog, a cart-create reply shows a toast, and any other reply is read as a list and
 * appended to mData. Each cell opens the goods screen, and its buy icon starts the flow of detail
 * request, then spec dialog, then cart post.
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
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.ui.BaseActivity;
import com.product.shop.entity.CartModel;
import com.product.shop.entity.GoodsModel;
import com.product.shop.entity.MyInfo;
import com.product.shop.entity.SearchModel;
import com.product.shop.entity.SimpleGoodModel;
import com.product.shop.ui.goods.GoodsActivity_;
import com.product.shop.ui.goods.SpecSelectDialog;
import com.product.shop.ui.goods.SpecSelectFragment;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_product_list)
public class ProductListActivity extends BaseActivity {

    /**
     * Topic whose goods are listed when model is 0; sent as the topic_id parameter.
     */
    @Extra
    int topic_id;

    @ViewById
    protected ImageView navBack;
    @ViewById
    protected RecyclerView listView;

    @ViewById
    protected View blankLayout;


    /**
     * Goods detail endpoint, also the tag that routes its reply to showSpec in parseJson.
     */
    final String getGoodUrl = Global.HOST_API + "=/goods";
    /**
     * Cart creation endpoint, also the tag that makes parseJson show the success toast.
     */
    final String cartCreateUrl = Global.HOST_API + "=/cart/create";

    private ArrayList<SimpleGoodModel> mData = new ArrayList<>();

    /**
     * Page number for the next search request; it starts at 1 and goes up after each search post,
     * and topic mode does not use it.
     */
    int curPage = 1;

    /**
     * Set by onScrolled to whether the last scroll delta moved downward; the load-more check
     * requires it.
     */
    boolean isSlidingToLast = false;


    /**
     * 0 selects topic mode; any other value selects search mode, using searchMap.
     */
    @Extra
    int model;
    /**
     * Supplies the filter object that search mode posts.
     */
    @Extra
    SearchModel searchMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    protected void initView() {

        final View.OnTouchListener back = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                onBackPressed();
                return false;
            }
        };
        navBack.setOnTouchListener(back);

        listView.addItemDecoration(new SpaceItemDecoration(2));
        listView.setAdapter(mAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2, LinearLayout.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        // When scrolling stops after a downward drag with the last item fully visible, onRefresh
        // fetches more; for example with 20 goods, position 19 fully visible triggers a load.
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 获取最后一个完全显示的ItemPosition
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();

                    // 判断是否滚动到底部，并且是向下滚动
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                        //加载更多功能的代码
                            onRefresh();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                isSlidingToLast = dy > 0;
            }
        });

        onRefresh();

    }

    /**
     * Fetches one good's full record with the session attached; the reply arrives tagged
     * getGoodUrl and becomes a GoodsModel for showSpec.
     */
    public void postGoodsDetail(int goodsId){
        RequestParams params = new RequestParams();
        params.put("goods_id", goodsId);
        params.put("session", MyApp.getAuthData());
        postNetwork(getGoodUrl, params, getGoodUrl);
    }


    /**
     * Opens the spec picker for a good; only onAddCart does work, turning the chosen specs into a
     * cart-create request.
     */
    void showSpec(final GoodsModel theModel) {

        final SpecSelectFragment specDialogFragment = new SpecSelectFragment();
        Bundle specBundle = new Bundle();
        specDialogFragment.setTheModel(theModel);
        specDialogFragment.setArguments(specBundle);
        // The fragment receives this bundle with state set to false.
        specBundle.putBoolean("state", false);
        specDialogFragment.setCallBack(new SpecSelectDialog.SpecSelectListener() {
            @Override
            public void onBuy(List<CartModel> carts) {

            }

            @Override
            public void onAddCart(List<CartModel> carts) {

                // Goods with zero or negative stock are refused with a middle-screen toast, and
                // nothing is posted.
                if(theModel.goods_invertory<=0){
                    showMiddleToast("此商品已被抢光\n无法加入进货车");
                    return;
                }
                RequestParams params = new RequestParams();
                try {
                    // Builds {"carts":[{"goods_id","number","spec"}...],"session":...}; every
                    // entry carries this model's goods_id, so two chosen specs give two entries
                    // for the same good.
                    JSONObject ob = new JSONObject();

                    JSONArray goods = new JSONArray();
                    for (int i = 0; i < carts.size(); i++) {
                        JSONObject obx = new JSONObject();
                        obx.put("goods_id", theModel.goods_id);
                        obx.put("number", carts.get(i).goods_number);
                        obx.put("spec", carts.get(i).goods_attr_id);
                        goods.put(obx);
                    }


                    ob.put("carts", goods);
                    ob.put("session", MyApp.getAuthJson());
                    // The whole payload is sent as one string under the json parameter.
                    params.put("json", ob.toString());
                    postNetwork(cartCreateUrl, params, cartCreateUrl);

                } catch (Exception e) {

                    // If building the JSON fails, the exception is logged and no request is sent,
                    // because the post sits inside the try.
                    Global.errorLog(e);
                }

            }
        }, false);
        specDialogFragment.show(getSupportFragmentManager(), "provincesPicker");
        // Runs the show transaction at once instead of waiting for the next frame.
        getSupportFragmentManager().executePendingTransactions();
    }


    public void onRefresh() {
        // Topic mode posts only while mData is empty, so a later bottom-of-list scroll does not
        // fetch or append the same topic again.
        if (model == 0) {
            if(mData.size()<=0){
                RequestParams params = new RequestParams();
                params.put("topic_id",topic_id);
                postNetwork(getTopicUrlFormat(), params, getTopicUrlFormat());
            }

        } else {

            RequestParams params = new RequestParams();
            JSONObject json = new JSONObject();
            try {

                Intent intent = getIntent();
                int supplierId = intent.getIntExtra("supplier_id", 0);

                // The search filter comes from searchMap, and the pagination object comes from
                // Global.getPageMap for the current page.
                json.put("filter", searchMap.makePostData());
                json.put("pagination", new JSONObject(Global.getPageMap(curPage)));

            } catch (Exception e) {
                Global.errorLog(e);
            }
            params.put("json", json);
            postNetwork(getSearchUrlFormat(), params, getSearchUrlFormat());
            // Moves to the next page after posting, so the next scroll to the end asks for page
            // curPage + 1 rather than repeating this one.
            curPage++;

        }

    }

    /**
     * 解析json
     */
    @Override
    public void parseJson(int code, final JSONObject respanse, String tag,
                          int pos, Object data) throws JSONException {
        // Nothing is handled unless code is 1; the tag then decides whether the reply is a detail,
        // a cart confirmation or a list.
        if (code == 1) {
            if (tag.equals(getGoodUrl)) {
                GoodsModel goods = new GoodsModel(respanse.optJSONObject("data"));
                showSpec(goods);
            }
            else if(tag.equals(cartCreateUrl)){
                Toast.makeText(this,"成功加入进货车",Toast.LENGTH_SHORT).show();
            }
            else {

                JSONArray jsonArray = null;
                // Topic replies nest the goods under data.goods_list, while search replies put the
                // array directly in data.
                if (tag.equals(getTopicUrlFormat())) {
                    jsonArray = respanse.optJSONObject("data").optJSONArray("goods_list");
                } else {
                    jsonArray = respanse.optJSONArray("data");
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    SimpleGoodModel good = new SimpleGoodModel(jsonArray.getJSONObject(i));
                    mData.add(good);
                }

                // The placeholder is shown only if no goods are held after appending, for example
                // when the first search page is empty.
                if(mData.size()<=0){
                    blankLayout.setVisibility(View.VISIBLE);
                }
                else{
                    blankLayout.setVisibility(View.GONE);
                }

                mAdapter.notifyDataSetChanged();
            }

        }
    }

    protected String getTopicUrlFormat(){
        return Global.HOST_API+"=/topic";
    }

    protected String getSearchUrlFormat(){
        return Global.HOST_API + "=/search";
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // With space 2, each cell gets 2 px on both sides, so neighbouring columns sit 4 px
            // apart, and 4 px below each row.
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
            final SimpleGoodModel object = mData.get(position);
            holder.name.setText(object.getName());
            // The price text is shown only to a logged-in user; others see a fixed login-required
            // text.
            if (MyInfo.isLogin(getApplication())) {
                holder.points_cost.setText(object.getPrice());
            } else {
                holder.points_cost.setText("价格登录可见");
            }
            holder.sale.setText(object.getSaleNum());
            String imgUrl = object.getImage();

            getImageLoad().loadImageDefaultCoding(holder.image, imgUrl);

            // A tap on the cell opens the goods screen for this goods_id, while the buy icon
            // starts the detail request that leads to the spec dialog.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodsActivity_.intent(ProductListActivity.this).goodsId(object.goods_id).start();
                }
            });
            holder.buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postGoodsDetail(object.goods_id);
                }
            });

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.goods_list_item, viewGroup, false);
            ViewHolder holder = new ViewHolder(view);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Each cell is a square, half of MyApp.sWidthDp on each side, so two fill a row; 360
            // gives 180 by 180.
            layoutParams.height = MyApp.sWidthDp / 2;
            layoutParams.width = MyApp.sWidthDp / 2;
            view.setLayoutParams(layoutParams);
            holder.container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return holder;
        }
    };

    /**
     * Finds the title, price, image, sales, buy icon and container views once per inflated row for
     * reuse in binding.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView points_cost;
        ImageView image;
        TextView sale;
        ImageView buy;
        LinearLayout container;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.home_list_item_title);
            points_cost = (TextView) itemView.findViewById(R.id.home_list_item_price);
            image = (ImageView) itemView.findViewById(R.id.home_list_item_img);
            sale = (TextView) itemView.findViewById(R.id.home_list_item_sale);
            buy = (ImageView) itemView.findViewById(R.id.home_list_item_buy);
            container = (LinearLayout) itemView.findViewById(R.id.home_list_item_container);
        }
    }

}
