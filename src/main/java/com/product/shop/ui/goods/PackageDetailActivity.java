/*
 * Shows a package deal passed in as the theModel extra: a one-column list of its goods, followed
 * by a footer with the package title, description and prices, and the prices are hidden unless the
 * user is logged in. Both the buy button and the add-to-cart button go through showSpec, which
 * opens a SpecSelectFragment. That fragment's listener either posts one order-initialisation
 * request or posts one add-to-cart request per cart entry. Replies reach parseJson keyed by the
 * request URL used as the tag: a successful initOrder opens CheckOrderActivity_, and a successful
 * add-to-cart shows a toast.
 */
package com.product.shop.ui.goods;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.ui.BackActivity;
import com.product.shop.common.util.HeaderAndFooterRecyclerViewAdapter;
import com.product.shop.common.util.HeaderSpanSizeLookup;
import com.product.shop.common.util.RecyclerViewUtils;
import com.product.shop.entity.CartModel;
import com.product.shop.entity.FlowModel;
import com.product.shop.entity.MyInfo;
import com.product.shop.entity.PackageModel;
import com.product.shop.entity.SimpleGoodModel;
import com.product.shop.ui.flow.CheckOrderActivity_;
import com.product.shop.ui.login.LoginActivity_;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_package_detail)
public class PackageDetailActivity extends BackActivity {
    @ViewById
    protected Button btnBuy;
    @ViewById
    View touch;

    @ViewById
    protected Button btnAddCart;
    @ViewById
    protected RecyclerView listView;

    protected TextView packageTitle;
    protected TextView packageDesc;
    protected TextView packagePrice;
    protected TextView marketPrice;

    @Extra
    protected PackageModel theModel;
    @ViewById
    protected ImageView navBack;

    /**
     * These URLs also serve as the request tags, so parseJson tells the replies apart by comparing
     * the tag with these same strings.
     */
    final String addCartUrl = Global.HOST_API +"=/cart/add_package_to_cart";
    final String initOrderUrl = Global.HOST_API +"=/flow/initOrder";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    protected void initView() {
        // Back is triggered on the raw touch event rather than on a click, and returning false
        // leaves the event unconsumed.
        navBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                PackageDetailActivity.this.onBackPressed();
                return false;
            }
        });
        // Returning true consumes every touch on this view, so touches landing on it never reach
        // the views beneath it.
        touch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        int space = getResources().getDimensionPixelSize(R.dimen.shop_list_item_vertical_space);
        listView.addItemDecoration(new SpaceItemDecoration(space));

        // mAdapter is a field initialised when the activity is constructed, so it already exists
        // here; the wrapper adds support for the footer set below.
        HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mAdapter);
        listView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1,GridLayoutManager.VERTICAL,false);
        // With a span count of 1, every goods row fills the full width; the lookup is given the
        // wrapping adapter read back from the list.
        layoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup((HeaderAndFooterRecyclerViewAdapter) listView.getAdapter(), layoutManager.getSpanCount()));
        listView.setLayoutManager(layoutManager);

        // The footer is inflated without a parent, and the four TextView fields are taken from it,
        // so they stay null until this method has run.
        View view = mInflater.inflate(R.layout.package_bottom, null);
        RecyclerViewUtils.setFooterView(listView, view);
        packageTitle = (TextView)view.findViewById(R.id.packageTitle);
        packagePrice = (TextView)view.findViewById(R.id.packagePrice);
        marketPrice = (TextView)view.findViewById(R.id.marketPrice);
        packageDesc = (TextView)view.findViewById(R.id.packageDesc);
        packageTitle.setText(theModel.package_name);
        packageDesc.setText(theModel.package_desc);

        // The same login check decides whether prices appear in the footer and in each goods row.
        if (MyInfo.isLogin(getApplication())) {
            packagePrice.setText(theModel.getPackagePrice());
            marketPrice.setText(theModel.getPackageTotalPrice());
        }
        else {
            view.findViewById(R.id.marketPrice1).setVisibility(View.GONE);
            view.findViewById(R.id.packagePrice1).setVisibility(View.GONE);
            packagePrice.setVisibility(View.GONE);
            marketPrice.setVisibility(View.GONE);
        }
    }

    /**
     * Both buttons open the same selector; the flag only tells it whether buying or adding to cart
     * is the intended action.
     */
    @Click
    protected void btnAddCart() {
        showSpec(false);
    }

    @Click
    protected void btnBuy() {
        showSpec(true);
    }

    /**
     * A logged-out user is sent to login instead of seeing the selector. Otherwise the package is
     * handed to the fragment, and the listener below performs the network work for whichever
     * action the user confirms.
     */
    protected void showSpec(boolean buy) {
        if (!MyInfo.isLogin(getApplication())) {
            Toast.makeText(this,"请先登录再进行操作", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, LoginActivity_.class));
        }
        else {
            SpecSelectFragment specDialogFragment = new SpecSelectFragment();
            Bundle specBundle = new Bundle();
            specDialogFragment.setPackageModel(theModel);
            specDialogFragment.setArguments(specBundle);
            specBundle.putBoolean("state", false);

            // The buy flag is passed together with the listener, while the "state" argument is
            // always false here.
            specDialogFragment.setCallBack(new SpecSelectDialog.SpecSelectListener() {
                @Override
                public void onBuy(List<CartModel> carts) {
                    // A package_number of zero or less counts as sold out, and this check runs
                    // before the location and review checks.
                    if (theModel.package_number <= 0) {
                        showMiddleToast("此商品已被抢光\n无法购买");
                        return;
                    }

                    // 定位判断
                    if(!MyApp.isStoreSupport()){
                        showMiddleToast("您尚未开启定位或\n您所在的地方尚未不支持发货\n不能购买商品");
                        return;
                    }

                    if (!MyApp.isValidated()) {
                        showMiddleToast("您尚未通过审核\n不能购买商品");
                        return;
                    }

                    // Builds
                    // {"goods_list":[{"number":n,"extension":1,"package_id":id}],"flow_type":0},
                    // where n is the quantity from the first cart entry only.
                    JSONObject model = new JSONObject();
                    JSONObject p = new JSONObject();
                    JSONArray a = new JSONArray();

                    try {
                        p.put("number",carts.get(0).goods_number);
                        p.put("extension",1);
                        p.put("package_id",theModel.package_id);
                        a.put(p);
                        model.put("goods_list",a);
                        model.put("flow_type",0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The flow JSON and the session JSON are sent as a single "json" string form
                    // field.
                    RequestParams params = new RequestParams();
                    try {
                        JSONObject ob = new JSONObject();
                        ob.put("flow",model);

                        ob.put("session", MyApp.getAuthJson());
                        params.put("json", ob.toString());
                        // The progress bar is hidden again in parseJson when the initOrder reply
                        // succeeds.
                        showProgressBar(true, "正在载入");
                        postNetwork(initOrderUrl, params, initOrderUrl);
                    } catch (Exception e) {
                        Global.errorLog(e);
                    }
                }

                @Override
                public void onAddCart(List<CartModel> carts) {
                    if (theModel.package_number <= 0) {
                        showMiddleToast("此商品已被抢光\n无法加入进货车");
                        return;
                    }

                    // Each cart entry sends its own request under the same tag, so each successful
                    // reply shows its own toast. The session is sent here as a form field from
                    // getAuthData, not as JSON.
                    for (int i = 0; i < carts.size(); i++) {
                        RequestParams params = new RequestParams();
                        params.put("package_id", theModel.package_id);
                        params.put("number", carts.get(i).goods_number);
                        params.put("session", MyApp.getAuthData());
                        postNetwork(addCartUrl, params, addCartUrl);
                    }
                }
            }, buy);
            specDialogFragment.show(getSupportFragmentManager(), "provincesPicker");
            // Forces the dialog's fragment transaction to run now instead of later on the main
            // thread.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Only replies with code 1 are acted on.
     */
    @Override
    public void parseJson(int code, JSONObject respanse, String tag, int pos, Object data) throws JSONException {
        if (code == 1) {
            if (tag.equals(initOrderUrl)) {
                showProgressBar(false);
                // The reply's "data" object becomes the FlowModel passed to the checkout screen
                // under the key "theModel".
                FlowModel model = new FlowModel(respanse.optJSONObject("data"));
                Intent intent = new Intent(this, CheckOrderActivity_.class);
                intent.putExtra("theModel", model);
                startActivity(intent);
            }
            else if (tag.equals(addCartUrl)) {
                Toast.makeText(this,"成功加入进货车",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rows come straight from theModel.goods_list, and each row's id is its position.
     */
    protected RecyclerView.Adapter<ViewHolder> mAdapter = new RecyclerView.Adapter<ViewHolder>() {

        @Override
        public int getItemCount() {
            return theModel.goods_list.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final SimpleGoodModel object = theModel.goods_list.get(position);
            holder.list_item_title.setText(object.getName());
            // When logged out, the price view keeps whatever text the row layout gives it.
            if (MyInfo.isLogin(getApplication())) {
                holder.list_item_price.setText(object.getPrice());
            }
            holder.list_item_number.setText("数量:"+object.getGoodNumber());

            String imgUrl = object.getImage();
            getImageLoad().loadImageDefaultCoding(holder.image,imgUrl);
            // Shows the single attribute as "name:value", or a default spec label when the goods
            // item has no attribute.
            if (object.goods_attr != null) {
                holder.tv_color_size.setText(object.goods_attr.name + ":" + object.goods_attr.value);
            }
            else {
                holder.tv_color_size.setText("规格:默认");
            }
            // Tapping a row opens that goods item's own detail screen by goods_id.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PackageDetailActivity.this, GoodsActivity_.class);
                    intent.putExtra("goodsId", object.goods_id);
                    startActivity(intent);
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against the parent with attachToRoot false gives the row the
            // RecyclerView's layout params without adding it to the list yet.
            View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.package_good_item, parent, false);
            return new ViewHolder(view);
        }
    };
    /**
     * Caches the row's child views so binding does not look them up again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView list_item_title;
        TextView list_item_price;
        TextView list_item_number;
        TextView tv_color_size;
        public ViewHolder(View itemView) {
            super(itemView);
            list_item_title = (TextView) itemView.findViewById(R.id.list_item_title);
            list_item_price = (TextView) itemView.findViewById(R.id.list_item_price);
            list_item_number = (TextView) itemView.findViewById(R.id.list_item_number);
            tv_color_size = (TextView) itemView.findViewById(R.id.tv_color_size);
            image = (ImageView) itemView.findViewById(R.id.list_item_img);
        }
    }
    /**
     * Gives each item the full space on its left and right and half of it below, with no top
     * offset. For example, a space of 15 px gives 15 px on the left and right and 15/2 = 7 px
     * below, because of integer division.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space/2;
        }
    }
}
