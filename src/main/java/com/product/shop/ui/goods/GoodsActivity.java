/*
 * Shows one product: initView requests the goods record, and parseJson handles every server reply
 * by matching its request tag, which is the URL string passed to postNetwork. The goods reply
 * builds theModel and fills the banner, title, prices, properties, spec labels and description.
 * The same handler flips the collection state, opens order checking, or refreshes the cart badge.
 * Flash-sale mode (isSecondBuy with the theSecondBuy and theSecondBuyItem extras) changes the
 * shown price, cuts specs down to the sale's attribute, and sends buy and add-cart requests with
 * different payloads. Buy and add-cart both go through SpecSelectFragment, whose callback posts
 * the chosen cart entries.
 */
package com.product.shop.ui.goods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.loopj.android.http.RequestParams;
import com.product.shop.ImagePagerActivity_;
import com.product.shop.MainActivity_;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.ImageLoadTool;
import com.product.shop.common.StartActivity;
import com.product.shop.common.ui.BackActivity;
import com.product.shop.common.widget.ListItem1;
import com.product.shop.entity.CartModel;
import com.product.shop.entity.FlowInitModel;
import com.product.shop.entity.FlowModel;
import com.product.shop.entity.GoodsModel;
import com.product.shop.entity.MyInfo;
import com.product.shop.entity.SecondBuyModel;
import com.product.shop.ui.flow.CheckOrderActivity_;
import com.product.shop.ui.goodlist.GoodListActivity_;
import com.product.shop.ui.goodlist.SecondBuyActivity_;
import com.product.shop.ui.login.LoginActivity_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_goods)
public class GoodsActivity extends BackActivity implements StartActivity {
    /**
     * Each URL also serves as the request tag, and parseJson compares the reply's tag to these
     * fields with equals to pick the handling branch.
     */
    final String getGoodUrl = Global.HOST_API + "=/goods";
    final String initOrderUrl = Global.HOST_API + "=/flow/initOrder&ver=2";
    final String favourableCreateUrl = Global.HOST_API + "=/cart/add_favourable_to_cart";
    final String cartCreateUrl = Global.HOST_API + "=/cart/create";
    final String collectCreateUrl = Global.HOST_API + "=/user/collect/create";
    final String collectDeleteurl = Global.HOST_API + "=/user/collect/delete";
    final String CartNumUrl = Global.HOST_API + "=/cart/num";
    /**
     * goodsId is the product key for the detail request, for both ids in the collect request, and
     * for every entry in an ordinary add-to-cart request.
     */
    @Extra
    int goodsId;
    /**
     * When true, theSecondBuy and theSecondBuyItem are read in updateData, showSpec and parseJson,
     * so the launching intent has to supply them too.
     */
    @Extra
    boolean isSecondBuy;
    @Extra
    SecondBuyModel theSecondBuy;
    @Extra
    SecondBuyModel.SecondBuyGoodModel theSecondBuyItem;
    @ViewById
    protected LinearLayout content_view;
    @ViewById
    protected LinearLayout touch;
    @ViewById
    protected TextView goodTitle;
    @ViewById
    protected TextView goodShopPrice;
    @ViewById
    protected WebView webContent;
    @ViewById
    protected Button btnAddCart;
    @ViewById
    protected Button btnBuy;
    @ViewById
    protected TextView goodMarketPrice;
    @ViewById
    protected TextView tab_collect;
    /**
     * goodsViewPager is not bound from the layout; initPic creates it and appends it to
     * content_view.
     */
    protected ConvenientBanner goodsViewPager;
    @ViewById
    protected TextView cartNum;
    @ViewById
    protected TextView goodProperties;
    @ViewById
    protected View favourableNotice;
    @ViewById
    protected LinearLayout moregoods;
    @ViewById
    protected ListItem1 clickComment;
    @ViewById
    protected ImageView navBack;
    @ViewById
    protected ImageView navHome;
    @ViewById
    FrameLayout clickShopCart;
    @ViewById
    FlowLayout goodSpecLayout;
    /**
     * theModel is null until the goods reply arrives in parseJson; the moregoods listener and
     * showSpec check for that before using it.
     */
    private GoodsModel theModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the cart badge each time the screen returns to the foreground, for example
        // after the cart screen is closed.
        getCartNumber();
    }

    @AfterViews
    protected void initView() {
        // The progress bar shown here is hidden in parseJson, whether the reply reports success or
        // an error.
        showProgressBar(true, "正在请求");
        postGoodsDetail();
        navBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                onBackPressed();
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });
        navHome.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                startActivity(new Intent(GoodsActivity.this, MainActivity_.class));
                return false;
            }
        });
        touch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Returning true consumes every touch on this view, so touches on it never reach
                // the views behind it.
                return true;
            }
        });
        clickShopCart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A logged-out user is sent to login; a logged-in user goes to the cart screen.
                if (!MyInfo.isLogin(getApplication())) {
                    LoginActivity_.intent(GoodsActivity.this).start();
                } else {
                    startActivity(new Intent(GoodsActivity.this, ShopCartActivity_.class));
                }
                return false;
            }
        });
        moregoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the goods reply arrives there is no supplier id, so a tap does nothing.
                if (theModel == null) {
                    return;
                }
                Intent intent = new Intent(GoodsActivity.this, GoodListActivity_.class);
                intent.putExtra("supplier_id", theModel.getSupplier_id());
                startActivity(intent);
            }
        });
    }

    /* 初始化图片 */
    protected void initPic() {
        // 初始化banner
        goodsViewPager = new ConvenientBanner(this);
        // The banner is a square whose side is the screen width in pixels; a width of 1080 gives a
        // 1080 x 1080 banner.
        LinearLayout.LayoutParams etParam = new LinearLayout.LayoutParams(
                MyApp.sWidthPix,
                MyApp.sWidthPix);
        goodsViewPager.setLayoutParams(etParam);
        goodsViewPager
                .setBackgroundColor(Color.WHITE);
        content_view.addView(goodsViewPager);

        // Each banner page uses a LocalImageHolder and takes its data from theModel.pictures.
        goodsViewPager.setPages(
                new CBViewHolderCreator() {
                    @Override
                    public Object createHolder() {
                        return new LocalImageHolder();
                    }
                }, theModel.pictures);
        ViewPager vp = (ViewPager) goodsViewPager
                .findViewById(R.id.cbLoopViewPager);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /* 更新数据 */
    protected void updateData() {
        initPic();
        goodTitle.setText(theModel.goods_name);

        // The market price is formatted to two decimals, so 12.5 becomes "￥12.50"; for logged-in
        // users it is then shown struck through.
        String str = String.format("￥%.2f", theModel.market_price);
        // Prices are shown only to logged-in users; for everyone else both price views are hidden.
        if (MyInfo.isLogin(getApplication())) {
            if (isSecondBuy) {
                // In flash-sale mode the price comes from the sale item, not from the goods
                // record.
                goodShopPrice.setText(String.format("闪购价￥%.2f", theSecondBuyItem.shop_price));
            } else {
                goodShopPrice.setText(String.format("￥%.2f", theModel.shop_price));
            }
            SpannableString msp = new SpannableString(str);
            // The strikethrough spans the whole string, from index 0 to its length.
            msp.setSpan(new StrikethroughSpan(), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            goodMarketPrice.setText(msp);
        } else {
            goodShopPrice.setVisibility(View.GONE);
            goodMarketPrice.setVisibility(View.GONE);
        }
        // The notice and the price tap-through to the flash-sale list appear only for favourable
        // goods viewed outside flash-sale mode.
        if (theModel.is_favourable && !isSecondBuy) {
            favourableNotice.setVisibility(View.VISIBLE);
            goodShopPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SecondBuyActivity_.intent(GoodsActivity.this).start();
                }
            });
            goodMarketPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SecondBuyActivity_.intent(GoodsActivity.this).start();
                }
            });
        }

        //限时购
        favourableNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SecondBuyActivity_.intent(GoodsActivity.this).start();
            }
        });

        // 收藏
        if (theModel.collected == 1) {
            tab_collect.setTextColor(getResources().getColor(R.color.font_price));
            tab_collect.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_collection_selected, 0, 0);
        }
        tab_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postCollect();
            }
        });
        clickComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Intent intent = new Intent(GoodsActivity.this, CommentsActivity_.class);
                intent.putExtra("good_id", theModel.goods_id);
                intent.putExtra("good_point", theModel.comment_point);
                startActivity(intent);
                return false;
            }
        });
        // str is reused to build one "name:value" line per property; properties Color/Red and
        // Size/M give "Color:Red\nSize:M\n".
        str = "";
        for (int i = 0; i < theModel.properties.size(); i++) {
            GoodsModel.PropertiesModel model = theModel.properties.get(i);
            str += model.name + ":" + model.value + "\n";
        }
        goodProperties.setText(str);

        //显示规格
        fillSpecToLayout();
        // The description HTML is loaded as a UTF-8 string with about:blank as its base URL.
        webContent.loadDataWithBaseURL("about:blank",
                theModel.goods_desc,
                "text/html", "utf-8", null);

    }

    private void fillSpecToLayout() {
        // A goods record with no specs gets one default spec built from goods_invertory, so at
        // least one label is always shown.
        if (theModel.specs.size() < 1)
            theModel.specs.add(GoodsModel.SpecModel.defalutSpec(theModel.goods_invertory));
        if (theModel.specs != null)
            for (int i = 0; i < theModel.specs.size(); i++) {
                GoodsModel.SpecModel descObject = theModel.specs.get(i);
                View itemView = LayoutInflater.from(this).inflate(R.layout.goods_spec_item, null);
                TextView textView = (TextView) itemView.findViewById(R.id.good_spec_item);
                textView.setText(descObject.label);
                // Each label's tag holds its index in theModel.specs.
                textView.setTag(i);
                goodSpecLayout.addView(itemView);
            }
    }


    /* 添加购物车 */
    @Click
    protected void btnAddCart() {
        // @Click binds each method to the view of the same id: add-cart and clickSpec open the
        // spec dialog with buy false, and btnBuy opens it with buy true.
        showSpec(false);
    }

    @Click
    protected void btnBuy() {
        showSpec(true);
    }

    @Click
    protected void clickSpec() {
        showSpec(false);
    }

    /**
     * Checks run in order: logged out leads to login, a flash sale whose status is not 0 shows
     * "ended", and without theModel nothing happens.
     */
    protected void showSpec(boolean buy) {
        if (!MyInfo.isLogin(getApplication())) {
            Toast.makeText(GoodsActivity.this, "请先登录再进行操作", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(GoodsActivity.this, LoginActivity_.class));
        } else if (isSecondBuy && theSecondBuy.status != 0) {
            Toast.makeText(GoodsActivity.this, "活动已结束", Toast.LENGTH_SHORT).show();
        } else if (theModel != null) {
            SpecSelectFragment specDialogFragment = new SpecSelectFragment();
            Bundle specBundle = new Bundle();
            if (isSecondBuy) {
                specDialogFragment.setSecondItemModel(theSecondBuyItem, theModel);
            } else {
                specDialogFragment.setTheModel(theModel);
            }
            specDialogFragment.setArguments(specBundle);
            specBundle.putBoolean("state", false);
            specDialogFragment.setCallBack(new SpecSelectDialog.SpecSelectListener() {
                @Override
                public void onBuy(List<CartModel> carts) {
                    // Buying requires store support and then validation; only after both pass does
                    // the flash-sale or inventory branch run.
                    if (!MyApp.isStoreSupport()) {
                        showMiddleToast("您尚未开启定位或\n您所在的地方尚未不支持发货\n不能购买商品");
                    } else if (!MyApp.isValidated()) {
                        showMiddleToast("您尚未通过审核\n不能购买商品");
                    } else if (isSecondBuy) {
                        //闪购商品单独处理
                        FlowInitModel model = new FlowInitModel();
                        model.setList(new ArrayList<CartModel>());
                        model.setFlow_type(0);
                        for (int i = 0; i < carts.size(); i++) {
                            CartModel cart = carts.get(i);
                            cart.extension_code = "second_buy";
                            cart.extension_id = theSecondBuy.act_id;
                            model.getList().add(cart);
                        }

                        RequestParams params = new RequestParams();
                        try {
                            JSONObject ob = new JSONObject();
                            // The body is a single "json" parameter holding the flow and the
                            // session; its reply, tagged initOrderUrl, opens CheckOrderActivity.
                            ob.put("flow", model.makePostData());
                            ob.put("session", MyApp.getAuthJson());
                            params.put("json", ob.toString());
                            showProgressBar(true, "正在载入");
                            postNetwork(initOrderUrl, params, initOrderUrl);
                        } catch (Exception e) {
                            Global.errorLog(e);
                        }

                    } else if (theModel.goods_invertory <= 0) {
                        showMiddleToast("此商品已被抢光\n无法购买");
                    } else {

                        FlowInitModel model = new FlowInitModel();
                        model.setList(carts);
                        model.setFlow_type(0);

                        RequestParams params = new RequestParams();
                        try {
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
                }

                @Override
                public void onAddCart(List<CartModel> carts) {
                    if (isSecondBuy) {
                        // The flash-sale add uses only the first selected entry, and an empty
                        // selection sends nothing.
                        if (carts.isEmpty()) {
                            return;
                        }
                        RequestParams params = new RequestParams();
                        try {
                            JSONObject ob = new JSONObject();
                            ob.put("goods_id", theModel.goods_id);
                            ob.put("act_id", theSecondBuy.act_id);
                            ob.put("spec", carts.get(0).goods_attr_id);
                            ob.put("number", carts.get(0).goods_number);
                            ob.put("session", MyApp.getAuthJson());
                            params.put("json", ob.toString());
                            // The post goes to the favourable endpoint but is tagged
                            // cartCreateUrl, so parseJson handles its success like an ordinary
                            // cart add: a toast, then a badge refresh.
                            postNetwork(favourableCreateUrl, params, cartCreateUrl);

                        } catch (Exception e) {
                            Global.errorLog(e);
                        }
                    } else if (theModel.goods_invertory <= 0) {
                        showMiddleToast("此商品已被抢光\n无法加入进货车");
                    } else {

                        RequestParams params = new RequestParams();
                        try {
                            JSONObject ob = new JSONObject();
                            JSONArray goods = new JSONArray();
                            // One object is built per selected entry, each with goodsId and that
                            // entry's number and spec; two specs give a two-element carts array.
                            for (int i = 0; i < carts.size(); i++) {
                                JSONObject obx = new JSONObject();
                                obx.put("goods_id", goodsId);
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
            specDialogFragment.show(getSupportFragmentManager(), "provincesPicker");
            // Running pending transactions makes the dialog fragment attach right away instead of
            // on a later main-loop pass.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Unlike the other requests, this one sends goods_id and session as plain parameters, with the
     * session taken from getAuthData, not wrapped in a json string.
     */
    public void postGoodsDetail() {
        RequestParams params = new RequestParams();
        params.put("goods_id", goodsId);
        params.put("session", MyApp.getAuthData());
        postNetwork(getGoodUrl, params, getGoodUrl);
    }

    public void postCollect() {
        if (!MyInfo.isLogin(getApplication())) {
            Toast.makeText(GoodsActivity.this, "请先登录再进行操作", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(GoodsActivity.this, LoginActivity_.class));
        } else {
            showProgressBar(true, "正在载入");
            String url;
            // collected == 0 selects the create endpoint; any other value selects delete.
            if (theModel.collected == 0) {
                url = collectCreateUrl;
            } else {
                url = collectDeleteurl;
            }
            RequestParams params = new RequestParams();

            try {
                JSONObject ob = new JSONObject();
                // Both rec_id and goods_id carry the same goodsId.
                ob.put("rec_id", goodsId);
                ob.put("goods_id", goodsId);
                ob.put("session", MyApp.getAuthJson());
                params.put("json", ob.toString());
                postNetwork(url, params, url);
            } catch (Exception e) {
                Global.errorLog(e);
            }
        }
    }

    @Override
    public void parseJson(int code, JSONObject respanse, String tag, int pos, Object data) throws JSONException {
        // A code of 1 means success; any other code hides the progress bar and shows the
        // error_desc from the reply's status object.
        if (code == 1) {
            showProgressBar(false);
            if (tag.equals(getGoodUrl)) {
                theModel = new GoodsModel(respanse.optJSONObject("data"));
                if (isSecondBuy) {
                    // Flash-sale mode keeps only the spec whose id equals the sale item's
                    // goods_attr_id and sets its inventory to limit_number. For example, ids 5, 7,
                    // 9 with goods_attr_id 7 leave just spec 7. If nothing matches, the list is
                    // empty and fillSpecToLayout adds the default spec.
                    ArrayList<GoodsModel.SpecModel> list = new ArrayList<>(theModel.specs);
                    theModel.specs = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        GoodsModel.SpecModel spec = list.get(i);
                        if (spec.id == theSecondBuyItem.goods_attr_id) {
                            spec.invertory = theSecondBuyItem.limit_number;
                            theModel.specs.add(spec);
                        }
                    }
                }
                // updateData needs theModel, so it runs only after the model is built here.
                updateData();
                getCartNumber();
            } else if (tag.equals(collectCreateUrl)) {
                showProgressBar(false);
                showMiddleToast("添加收藏成功");
                // The stored state changes so that the next tab_collect tap in postCollect chooses
                // the delete endpoint.
                theModel.collected = 1;
                // 收藏
                tab_collect.setTextColor(getResources().getColor(R.color.font_price));
                tab_collect.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_collection_selected, 0, 0);
            } else if (tag.equals(collectDeleteurl)) {
                showProgressBar(false);
                showMiddleToast("取消收藏成功");
                // Resetting to 0 makes the next tap choose the create endpoint again.
                theModel.collected = 0;
                // 收藏
                tab_collect.setTextColor(getResources().getColor(R.color.common_font));
                tab_collect.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_collection_unselected, 0, 0);
            } else if (tag.equals(initOrderUrl)) {
                showProgressBar(false);
                // The order data from the reply is passed whole to the order-check screen under
                // the key "theModel".
                FlowModel model = new FlowModel(respanse.optJSONObject("data"));
                Intent intent = new Intent(GoodsActivity.this, CheckOrderActivity_.class);
                intent.putExtra("theModel", model);
                startActivity(intent);
            } else if (tag.equals(cartCreateUrl)) {
                Toast.makeText(GoodsActivity.this, "成功加入进货车", Toast.LENGTH_SHORT).show();
                getCartNumber();
            } else if (tag.equals(CartNumUrl)) {
                // getJSONObject throws JSONException when "data" is missing, and that exception
                // leaves parseJson through its throws clause; on success the count is shown and
                // the badge made visible.
                int num = respanse.getJSONObject("data").optInt("number");
                cartNum.setText("" + num);
                cartNum.setVisibility(View.VISIBLE);
            }
        } else {
            showProgressBar(false);
            showMiddleToast(respanse.optJSONObject("status").optString("error_desc"));
        }
    }

    /* 点击小图 */
    public class ClickSmallImage implements View.OnClickListener {
        private Activity mActivity;
        private Fragment mFragment;

        public ClickSmallImage(Activity activity) {
            mActivity = activity;
        }

        public ClickSmallImage(Fragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onClick(View v) {
            ImagePagerActivity_.IntentBuilder_ builder;
            // The Activity builder is used when that constructor was called, and the Fragment
            // builder otherwise.
            if (mActivity != null) {
                builder = ImagePagerActivity_.intent(mActivity);
            } else {
                builder = ImagePagerActivity_.intent(mFragment);
            }
            ArrayList<String> uris = new ArrayList<String>();
            for (int i = 0; i < theModel.pictures.size(); i++) {
                uris.add(theModel.pictures.get(i).original);
            }
            builder.mArrayUri(uris).start();
        }
    }

    /**
     * Banner page holder: createView builds a full-size FIT_XY image that opens the image pager on
     * click, and UpdateUI loads the picture for its page position.
     */
    class LocalImageHolder implements Holder<GoodsModel.PhotoModel> {

        ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(getBaseContext());
            LinearLayout.LayoutParams etParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(etParam);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(new ClickSmallImage(GoodsActivity.this));
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, final int position, GoodsModel.PhotoModel data) {
            // The page position is stored under the R.id.image tag key.
            imageView.setTag(R.id.image, position);
            // The URL is read from theModel.pictures by position, not from the data argument, so
            // theModel must already be set.
            getImageLoad().loadImage(
                    imageView,
                    theModel.pictures.get(position).goods,
                    ImageLoadTool.mallOptions);
        }
    }
}
