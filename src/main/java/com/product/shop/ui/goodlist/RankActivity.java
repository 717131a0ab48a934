/*
 * Lists goods from a search endpoint sorted by "salesnum" in a single-column RecyclerView, loading
 * one page at a time as the user scrolls, with a filter popup that narrows the list by category
 * and price range. initView requests the categories, wires the back, filter and scroll listeners,
 * then asks for the first page. onRefresh builds the paged JSON request and advances curPage, and
 * parseJson routes every response by the tag string given to postNetwork. An item's add button
 * fetches the goods detail, then showSpec opens a spec dialog whose callbacks post either an
 * order-init or a cart-create request. mData, curPage and the two filter fields are shared by
 * these paths, so a filter change resets paging before it requests again.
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

/**
 * 热卖排行
 */
@EActivity(R.layout.activity_rank)
public class RankActivity extends BaseActivity{

    /**
     * Each URL is also the tag handed to postNetwork, and parseJson tells responses apart by
     * comparing the tag with these strings; getGoodUrl tags also get "true" or "false" appended to
     * carry the buy flag.
     */
    final String getGoodUrl = Global.HOST_API+"=/goods";
    final String initOrderUrl = Global.HOST_API+"=/flow/initOrder";
    final String cartCreateUrl = Global.HOST_API+"=/cart/create";
    final String getCategoryUrl = Global.HOST_API+"=/category";

    @ViewById
    protected DropDownMenu dropDownMenu;

    @ViewById
    protected RecyclerView listView;
    @ViewById
    protected View blankLayout;
    @ViewById
    protected ImageView navBack;
    @ViewById
    protected TextView navFilter;
    @ViewById
    protected View main;

    private FilterPopupWindow popupWindow;

    /**
     * Filled from the category response and handed to the filter popup each time it opens, so it
     * is empty if the filter opens before that response arrives.
     */
    protected List<CategoryModel> categoryList = new ArrayList<>();
    /**
     * Pages are appended here; only a filter change clears it.
     */
    private ArrayList<SimpleGoodModel> mData = new ArrayList<>();
    /**
     * Next page to request; it starts at 1 and is raised as soon as a request is sent, not when
     * its response arrives.
     */
    int curPage = 1;
    /**
     * A value of 0 means no filter, and onRefresh then leaves the key out of the request.
     */
    int category_id = 0;
    int price_range = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @AfterViews
    protected final void initView() {
        // Tagged with its own URL, so parseJson stores the result in categoryList rather than
        // treating it as goods.
        getNetwork(getCategoryUrl, getCategoryUrl);
        // Returning false leaves the touch unconsumed, so the view's own handling still runs.
        navBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onBackPressed();
                return false;
            }
        });
        navFilter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A new popup is built on each touch and filled with whatever categoryList holds
                // at that moment.
                popupWindow = new FilterPopupWindow(RankActivity.this);
                popupWindow.refreshAttrs(categoryList);
                popupWindow.showFilterPopup(main);
                popupWindow.setCallBack(new FilterPopupWindow.OnFilterListener(){
                    @Override
                    public void onChange(int price, int cat) {
                        category_id = cat;
                        price_range = price;

                        // Paging is reset and the old rows cleared before the new request, so the
                        // filtered results replace the list instead of being appended; notifying
                        // first shows the empty list while loading.
                        curPage = 1;
                        mData.clear();
                        mAdapter.notifyDataSetChanged();
                        onRefresh();
                    }
                });
                return false;
            }
        });

        //listview 间距
        int space = getResources().getDimensionPixelSize(R.dimen.shop_list_item_vertical_space);
        // Gives each row left and right padding of space and a bottom gap of half that.
        listView.addItemDecoration(new SpaceItemDecoration(space));

        listView.setAdapter(mAdapter);
        // A span count of 1 makes the grid behave as a plain vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());

        //RecyclerView设置滚动监听事件，加载更多数据
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                GridLayoutManager manager = (GridLayoutManager)recyclerView.getLayoutManager();
                // More data is loaded only once scrolling stops. With 20 rows, the last fully
                // visible position must be 19 and the latest scroll must have moved down before
                // onRefresh asks for curPage.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //  判断是否滚动到底部并且是向下滚动
                    int lastVisableItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();
                    if (lastVisableItem == (totalItemCount - 1) && isSlidingToLast) {
                        //加载更多功能的代码
                        onRefresh();
                    }
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only the direction of the most recent scroll step is kept; dy of 0 counts as not
                // moving down.
                isSlidingToLast = dy > 0;
            }
        });
        onRefresh();
    }

    /**
     * 加载更多数据
     */
    boolean isSlidingToLast = false;
    /**
     * Builds json as {"pagination": ..., "filter": {...}}. For example, category_id 5 and
     * price_range 0 give the filter {"sort_by":"salesnum","category_id":5}.
     */
    public void onRefresh() {
        RequestParams params = new RequestParams();
        Map<String, Object> searchMap = new HashMap<>();
        Map<String, Object> filterMap = new HashMap<>();

        searchMap.put("pagination", new JSONObject(Global.getPageMap(curPage)));

        filterMap.put("sort_by", "salesnum");
        if (category_id !=0) {
            filterMap.put("category_id", category_id);
        }
        if (price_range !=0) {
            filterMap.put("price_range", price_range);
        }

        searchMap.put("filter", new JSONObject(filterMap));

        params.put("json", new JSONObject(searchMap).toString());

        // The tag comes from getRankUrlFormat, which matches none of the other tags, so
        // parseJson's final branch appends the response to mData.
        postNetwork(getRankUrlFormat(), params, getRankUrlFormat());

        // Because the page is raised at send time, a second scroll to the bottom before the reply
        // arrives requests the following page.
        curPage++;
    }

    @Override
    public void onBackPressed() {
        // When the drop-down menu is open, back closes it and stays on this screen.
        if (dropDownMenu.isShowing())
            dropDownMenu.closeMenu();
        else
            super.onBackPressed();
    }

    /**
     * Reads mData directly, so every change to mData must be followed by a notify call; item ids
     * are simply positions.
     */
    protected RecyclerView.Adapter<ViewHolder> mAdapter = new RecyclerView.Adapter<ViewHolder>() {
        @Override
        public int getItemCount() {
            return  mData.size();
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final SimpleGoodModel object = mData.get(position);
            holder.name.setText(object.getName());
            // The price is shown only to logged-in users; others see placeholder text.
            if (MyInfo.isLogin(getApplication())) {
                holder.points_cost.setText(object.getPrice());
            } else {
                holder.points_cost.setText("价格登录可见");
            }
            // %d requires sale_num to be an integral type.
            holder.sale.setText(String.format("月销售%d件", object.sale_num));

            String imgUrl = object.getImage();
            getImageLoad().loadImageDefaultCoding(holder.image, imgUrl);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RankActivity.this, GoodsActivity_.class);
                    // The goods id travels to the detail screen under the "goodsId" extra.
                    intent.putExtra("goodsId", object.goods_id);
                    startActivity(intent);
                }
            });

            holder.addcart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The add button always passes buy as false, so its response is routed to
                    // showSpec in add-to-cart mode.
                    postGoodsDetail(object.goods_id, false);
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.rank_goods_list_item, parent, false);
            return new ViewHolder(view);
        }
    };

    public void postGoodsDetail(int goodsId, boolean buy) {
        RequestParams params = new RequestParams();
        params.put("goods_id", goodsId);
        params.put("session", MyApp.getAuthData());
        // The tag becomes getGoodUrl followed by "true" or "false", which parseJson matches to
        // recover the buy flag.
        postNetwork(getGoodUrl, params, getGoodUrl+buy);
    }

    @Override
    public void parseJson(int code, JSONObject response, String tag, int pos, Object data) throws JSONException {
        // Responses with any other code are ignored here.
        if (code==1) {
            if (tag.equals(getGoodUrl+"false")) {
                GoodsModel theModel = new GoodsModel(response.getJSONObject("data"));
                showSpec(theModel, false);
            } else if (tag.equals(getGoodUrl+"true")) {
                GoodsModel theModel = new GoodsModel(response.getJSONObject("data"));
                showSpec(theModel, true);
            } else if (tag.equals(initOrderUrl)) {
                // Hides the progress bar that onBuy showed before posting the order-init request.
                showProgressBar(false);
                FlowModel model = new FlowModel(response.optJSONObject("data"));
                Intent intent = new Intent(RankActivity.this, CheckOrderActivity_.class);
                intent.putExtra("theModel", model);
                startActivity(intent);
            } else if (tag.equals(cartCreateUrl)) {
                Toast.makeText(RankActivity.this, "成功加入进货车", Toast.LENGTH_SHORT).show();
            } else if (tag.equals(getCategoryUrl)) {
                // Cleared first, so a repeated category response replaces the list instead of
                // duplicating it.
                categoryList.clear();
                JSONArray jsonCategories = response.optJSONArray("data");
                // optJSONArray gives null for a missing or non-array "data"; the null check in the
                // condition then adds nothing.
                for (int i = 0; jsonCategories != null && i < jsonCategories.length(); i++) {
                    CategoryModel category = new CategoryModel(jsonCategories.getJSONObject(i));
                    categoryList.add(category);
                }
            } else {
                // Any unmatched tag is treated as a search page: its goods are appended and the
                // adapter is refreshed.
                JSONArray jsonGoods = response.optJSONArray("data");
                for (int i = 0; jsonGoods != null && i < jsonGoods.length(); i++) {
                    SimpleGoodModel good = new SimpleGoodModel(jsonGoods.getJSONObject(i));
                    mData.add(good);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Looks up the row's views once so onBindViewHolder can reuse them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView points_cost;
        ImageView image;
        LinearLayout container;
        TextView sale;
        Button addcart;

        public ViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.rank_list_item_title);
            points_cost = (TextView)itemView.findViewById(R.id.rank_list_item_price);
            image = (ImageView)itemView.findViewById(R.id.rank_list_item_img);
            sale = (TextView)itemView.findViewById(R.id.rank_list_item_sale);
            addcart = (Button)itemView.findViewById(R.id.rank_list_item_add);
            container = (LinearLayout) itemView.findViewById(R.id.home_list_item_container);
        }
    }

    /**
     * onRefresh uses this one method for both the request URL and its tag, so the two stay equal
     * even if a subclass overrides it.
     */
    protected String getRankUrlFormat() {
        return Global.HOST_API+"=/search";
    }

    /**
     * 显示规格选择框，未登录时跳转登录页
     */
    protected void showSpec(GoodsModel theModel, boolean buy) {
        // A logged-out user gets a toast and the login screen, and no dialog is opened.
        if(!MyInfo.isLogin(getApplication())) {
            Toast.makeText(RankActivity.this, "请先登录再进行操作", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(RankActivity.this, LoginActivity_.class));
        } else {
            SpecSelectFragment specDialogFragment = new SpecSelectFragment();
            Bundle specBundle = new Bundle();
            specDialogFragment.setTheModel(theModel);
            specDialogFragment.setArguments(specBundle);
            specBundle.putBoolean("state", false);
            specDialogFragment.setCallBack(new SpecSelectDialog.SpecSelectListener() {
                @Override
                public void onBuy(List<CartModel> carts) {
                    // onBuy wraps the selected carts in a flow of type 0 and posts them with the
                    // session to initOrderUrl; parseJson then opens the order check screen.
                    FlowInitModel model = new FlowInitModel();
                    model.setList(carts);
                    model.setFlow_type(0);

                    RequestParams params = new RequestParams();

                    try {
                        JSONObject ob = new JSONObject();
                        ob.put("flow", model.makePostData());
                        ob.put("session", MyApp.getAuthJson());

                        params.put("json", ob.toString());
                        // The progress bar stays visible until the initOrderUrl response is
                        // handled.
                        showProgressBar(true, "正在载入");
                        postNetwork(initOrderUrl, params, initOrderUrl);
                    } catch (Exception e) {
                        Global.errorLog(e);
                    }
                }

                @Override
                public void onAddCart(List<CartModel> carts) {
                    // Stock is checked before any cart request, so sold-out goods only produce a
                    // toast.
                    if (theModel.goods_invertory<=0) {
                        showMiddleToast("此商品已被抢光\n无法加入进货车");
                    } else {
                        RequestParams params = new RequestParams();

                        try {
                            JSONObject ob = new JSONObject();
                            JSONArray goods = new JSONArray();
                            // Adds one entry per selected cart, each with the model's goods_id and
                            // that cart's number and spec id.
                            for (int i = 0; i <carts.size() ; i++) {
                                JSONObject obx = new JSONObject();
                                obx.put("goods_id", theModel.goods_id);
                                obx.put("number", carts.get(i).goods_number);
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
            }, buy);
            // executePendingTransactions makes the dialog appear right away instead of on a later
            // pass.
            specDialogFragment.show(getSupportFragmentManager(), "provincesPicker");
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * listview 间距设置
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // The same offsets are applied to every row, including the last one.
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space/2;

        }
    }
}
