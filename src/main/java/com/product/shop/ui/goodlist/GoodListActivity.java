/*
 * Lists goods from a paged search filtered by category, price range and supplier, and lets the
 * user open a good, add it to the cart or start an order. initView requests categories for the
 * filter popup and loads the first page. Scrolling down to the end loads the next page, and
 * choosing a filter clears the list and starts again from page 1. Every server reply comes back
 * through parseJson, which picks a handler by the tag the request was sent with and treats any
 * unmatched tag as a page of search results. Adding to the cart first fetches the goods detail;
 * showSpec then opens a spec picker whose callbacks post the cart or order request.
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
import android.widget.Button;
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
import com.product.shop.entity.CategoryModel;
import com.product.shop.entity.FlowInitModel;
import com.product.shop.entity.FlowModel;
import com.product.shop.entity.GoodsModel;
import com.product.shop.entity.MyInfo;
import com.product.shop.entity.SimpleGoodModel;
import com.product.shop.ui.filter.FilterPopupWindow;
import com.product.shop.ui.flow.CheckOrderActivity_;
import com.product.shop.ui.goods.GoodsActivity_;
import com.product.shop.ui.goods.SpecSelectDialog;
import com.product.shop.ui.goods.SpecSelectFragment;
import com.product.shop.ui.login.LoginActivity_;
import com.yyydjk.library.DropDownMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_goodlists)
public class GoodListActivity extends BaseActivity {

    /**
     * Goods detail endpoint; "true" or "false" is appended to its tag so parseJson knows whether
     * the spec dialog is opened for buying.
     */
    final String getGoodUrl = Global.HOST_API + "=/goods";
    final String initOrderUrl = Global.HOST_API + "=/flow/initOrder";
    final String cartCreateUrl = Global.HOST_API + "=/cart/create";
    final String getCategoryUrl = Global.HOST_API + "=/category";
    /**
     * Filled from the category reply and handed to the filter popup each time it opens; it is
     * empty until that reply arrives.
     */
    protected List<CategoryModel> categoryList = new ArrayList<>();
    private  FilterPopupWindow popupWindow;

    @ViewById
    protected ImageView navBack;
    @ViewById
    protected TextView navFilter;
    @ViewById
    protected View blankLayout;
    @ViewById
    protected RecyclerView listView;
    @ViewById
    protected DropDownMenu dropDownMenu;
    @ViewById
    protected View main;

    private ArrayList<SimpleGoodModel> mData = new ArrayList<>();
    /**
     * Page number for the next request; onRefresh sends it and then increments it, so it stays one
     * ahead of the last page requested.
     */
    int curPage = 1;
    /**
     * 0 means no category filter; onRefresh decides how zero values are sent.
     */
    int category_id = 0;
    int price_range = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    protected final void initView() {

        // Categories are requested first so the filter popup has entries; a tap before the reply
        // shows whatever categoryList holds at that moment.
        getNetwork(getCategoryUrl, getCategoryUrl);

        navBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                onBackPressed();
                return false;
            }
        });

        navFilter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A new popup is created on each touch and filled from the current categoryList.
                popupWindow = new FilterPopupWindow(GoodListActivity.this);
                popupWindow.refreshAttrs(categoryList);
                popupWindow.showFilterPopup(main);

                popupWindow.setCallBack(new FilterPopupWindow.OnFilterListener() {
                    @Override
                    public void onChange(int price , int cat) {

                        category_id = cat;
                        price_range = price;
                        curPage = 1;
                        // Clearing and notifying before the request makes results for the new
                        // filter replace the old list instead of being appended to it.
                        mData.clear();
                        mAdapter.notifyDataSetChanged();
                        onRefresh();
                    }
                });

                return false;
            }
        });

        int space = getResources().getDimensionPixelSize(R.dimen.shop_list_item_vertical_space);
        listView.addItemDecoration(new SpaceItemDecoration(space));
        listView.setAdapter(mAdapter);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // For example, with 20 items loaded, index 19 fully visible after a downward
                    // scroll loads the next page; stopping there after an upward scroll does not.
                    int lastVisableItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();
                    if (lastVisableItem == totalItemCount - 1 && isSlidingToLast) {
                        onRefresh();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Records only the direction of the latest scroll step; a positive dy means moving
                // toward the end of the list.
                isSlidingToLast = dy > 0;
            }

        });

        // Loads the first page with the default filter values.
        onRefresh();
    }

    boolean isSlidingToLast = false;

    public void onRefresh() {

        RequestParams requestParams = new RequestParams();
        Map<String,Object> searchMap = new HashMap<>();
        Map<String,Object> filterMap = new HashMap<>();
        // Pagination parameters come from Global.getPageMap for the current page.
        searchMap.put("pagination",new JSONObject(Global.getPageMap(curPage)));
        filterMap.put("sort_by","salesnum");
        // A zero category is sent as an empty string and a zero price range as the string "0";
        // non-zero values are sent as numbers.
        if (category_id != 0) {
            filterMap.put("category_id",category_id);
        } else
            filterMap.put("category_id","");

        if (price_range != 0)
            filterMap.put("price_range",price_range);
        else filterMap.put("price_range", "0" );

        // The supplier comes from the launching intent and defaults to 0 when no extra was given.
        filterMap.put("supplier_id",getIntent().getIntExtra("supplier_id",0));

        searchMap.put("filter",new JSONObject(filterMap));
        requestParams.put("json",new JSONObject(searchMap).toString());

        // getListUrl serves as both address and tag; parseJson has no branch for it, so its reply
        // falls into the final else.
        postNetwork(getListUrl(), requestParams, getListUrl());


        // Incremented right after posting, not on success, so the next call asks for the following
        // page whatever this request returns.
        curPage ++ ;
    }

    @Override
    public void onBackPressed() {
        // An open drop-down menu is closed first; only a second back press leaves the screen.
        if (dropDownMenu.isShowing()) {
            dropDownMenu.closeMenu();
            return;
        }
        super.onBackPressed();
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
            // Login state is checked on each bind, so after login, prices appear only on rows that
            // are bound again.
            if (MyInfo.isLogin(getApplication()))
                holder.points_cost.setText(object.getPrice());
            else
                holder.points_cost.setText("价格登录可见");
            // The monthly sales count is formatted into the label with %d.
            holder.sale.setText(String.format("月销售%d件", object.sale_num));

            String imgUrl = object.getImage();
            getImageLoad().loadImageDefaultCoding(holder.image, imgUrl);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GoodListActivity.this, GoodsActivity_.class);
                    intent.putExtra("goodsId", object.goods_id);
                    startActivity(intent);
                }
            });

            holder.addcart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                   // Adding to the cart first fetches the goods detail with buy set to false; the
                   // spec dialog opens from that reply.
                   postGoodsDetail(object.goods_id, false);

                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             final int viewType) {
            View view = LayoutInflater.from(getBaseContext()).inflate(
                    R.layout.rank_goods_list_item, parent, false);
            return new ViewHolder(view);
        }
    };

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView points_cost;
        ImageView image;
        TextView sale;
        Button addcart;
        LinearLayout container;


        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.rank_list_item_title);
            points_cost = (TextView) itemView.findViewById(R.id.rank_list_item_price);

            image = (ImageView) itemView.findViewById(R.id.rank_list_item_img);
            sale = (TextView) itemView.findViewById(R.id.rank_list_item_sale);
            addcart = (Button) itemView.findViewById(R.id.rank_list_item_add);
            container = (LinearLayout) itemView.findViewById(R.id.home_list_item_container);

        }
    }

    public void postGoodsDetail(int goodsId, boolean buy) {

        RequestParams params = new RequestParams();
        params.put("goods_id", goodsId );
        params.put("session", MyApp.getAuthData());
        // The boolean is appended to the tag; for example, buy false yields getGoodUrl + "false",
        // which parseJson matches.
        postNetwork(getGoodUrl, params, getGoodUrl + buy);
    }

    @Override
    public void parseJson(int code, JSONObject respanse, String tag,
         int pos, Object data) throws JSONException {

        // Any code other than 1 is ignored by every branch below.
        if (code != 1) {
            return;
        }
        if (tag.equals(getGoodUrl + "false")) {
           showSpec(new GoodsModel(respanse.getJSONObject("data")), false);
        } else if (tag.equals(getGoodUrl + "true")) {
            showSpec(new GoodsModel(respanse.getJSONObject("data")) , true);
        } else if (tag.equals(initOrderUrl)) {
            // Hides the progress bar shown by onBuy, then opens order checking with the parsed
            // flow data.
            showProgressBar(false);
            FlowModel model  = new FlowModel(respanse.optJSONObject("data"));
            Intent intent = new Intent(this, CheckOrderActivity_.class );
            intent.putExtra("theModel", model);
            startActivity(intent);
        } else if (tag.equals(cartCreateUrl)) {
            Toast.makeText(this, "成功加入进货车",Toast.LENGTH_SHORT).show();
        } else if (tag.equals(getCategoryUrl)){

            // Categories are replaced, not appended; a missing data array leaves the list empty.
            categoryList.clear();
            JSONArray jsonCategories = respanse.optJSONArray("data");
            for (int i = 0; jsonCategories != null && i < jsonCategories.length(); i++) {
                CategoryModel category = new CategoryModel(
                        jsonCategories.getJSONObject(i));
                categoryList.add(category);
            }

        } else {

            // Search results are appended to the current list; a null data array adds nothing but
            // the adapter is still refreshed.
            JSONArray jsonGoods = respanse.optJSONArray("data");
            for (int i = 0; jsonGoods != null && i < jsonGoods.length(); i++) {
                SimpleGoodModel good = new SimpleGoodModel(
                        jsonGoods.getJSONObject(i));
                mData.add(good);
            }


            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Protected so a subclass can query a different list endpoint; the tag follows it, because
     * onRefresh uses this value for both.
     */
    protected String getListUrl() {
        return Global.HOST_API + "=/search";
    }


    protected void showSpec(GoodsModel theModel, boolean buy) {

        // Without a login, the user is sent to the login screen and no dialog opens.
        if (!MyInfo.isLogin(getApplication())) {
            Toast.makeText(this, "请先登录再进行操作", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, LoginActivity_.class));

        } else {
            SpecSelectFragment specDialogFragment = new SpecSelectFragment();
            Bundle specBundle = new Bundle();
            specDialogFragment.setTheModel(theModel);
            specDialogFragment.setArguments(specBundle);
            specBundle.putBoolean("state", false);

            specDialogFragment.setCallBack(new SpecSelectDialog.SpecSelectListener() {

                @Override
                public void onBuy(List<CartModel> carts) {

                    FlowInitModel model = new FlowInitModel();
                    model.setList(carts);
                    // Flow type 0 and the selected carts form the order payload, which is sent
                    // together with the session as one JSON string.
                    model.setFlow_type(0);
                    RequestParams params = new RequestParams();

                    try{
                        JSONObject ob = new JSONObject();
                        ob.put("flow", model.makePostData());
                        ob.put("session", MyApp.getAuthJson());
                        params.put("json", ob.toString());
                        showProgressBar(true, "正在载入");
                        postNetwork(initOrderUrl, params, initOrderUrl);
                    } catch (Exception e) {
                        Global.errorLog(e);
                    }

                }

                @Override
                public void onAddCart(List<CartModel> carts) {

                    // Inventory is read from the goods model fetched before the dialog opened; it
                    // is not fetched again here.
                    if (theModel.goods_invertory <= 0)
                        showMiddleToast("此商品已被抢光\n无法加入进货车");
                    else {
                        RequestParams params = new RequestParams();
                        try {
                            JSONObject ob = new JSONObject();
                            JSONArray goods = new JSONArray();

                            // Each selected spec becomes one cart entry that shares the model's
                            // goods_id but has its own number and spec id.
                            for (int i = 0 ; i < carts.size(); i++) {
                                JSONObject obx = new JSONObject();
                                obx.put("goods_id", theModel.goods_id);
                                obx.put("number", carts.get(i).goods_number );
                                obx.put("spec", carts.get(i).goods_attr_id);
                                goods.put(obx);
                            }
                            ob.put("carts", goods);
                            ob.put("session", MyApp.getAuthJson());
                            params.put("json", ob.toString());
                            postNetwork(cartCreateUrl, params, cartCreateUrl);

                        } catch (Exception e) {
                            Global.errorLog(e);
                        }

                    }

                }
            } , buy);
            specDialogFragment.show(getSupportFragmentManager(), "provincesPicker");
            // Runs the pending show transaction at once instead of leaving it for later.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            // The bottom offset is half the spacing with integer division; for example, 9 gives 4.
            outRect.bottom = space / 2;

        }
    }

}
