/*
 * Shows a pre-sale item passed in as the thePreSaleModel extra. Once the views are bound, it
 * requests the full goods record by goods_id. When parseJson receives that record, it stores it in
 * theModel and fills the screen with a picture banner, the pre-sale price and deposit, properties,
 * spec labels and the HTML description. The buy button and the spec click both go through
 * showSpec, which checks sale status and login and then opens a SpecSelectFragment. Its buy
 * callback posts an initOrder request for the pre-sale, and the successful reply opens
 * CheckOrderActivity_.
 */
package com.product.shop.ui.goods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.loopj.android.http.RequestParams;
import com.product.shop.ImagePagerActivity_;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.ImageLoadTool;
import com.product.shop.common.ui.BaseActivity;
import com.product.shop.entity.CartModel;
import com.product.shop.entity.FlowInitModel;
import com.product.shop.entity.FlowModel;
import com.product.shop.entity.GoodsModel;
import com.product.shop.entity.MyInfo;
import com.product.shop.entity.PreSaleModel;
import com.product.shop.ui.flow.CheckOrderActivity_;
import com.product.shop.ui.login.LoginActivity_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_pre_sale_detail)
public class PreSaleDetailActivity extends BaseActivity {
    @ViewById
    protected Button btnBuy;

    @ViewById
    protected TextView tab_collect;

    @ViewById
    protected TextView goodTitle, goodShopPrice, goodMarketPrice, goodProperties,deliverGoods;

    @ViewById
    protected View goodPrice;

    @ViewById
    protected WebView webContent;

    @Extra
    protected PreSaleModel thePreSaleModel;
    @ViewById
    protected ImageView navBack;
    /**
     * These URLs double as request tags and are matched against the tag in parseJson.
     */
    final String getGoodUrl = Global.HOST_API +"=/goods";
    final String initOrderUrl = Global.HOST_API +"=/flow/initOrder";

    protected ConvenientBanner goodsViewPager;

    @ViewById
    protected LinearLayout content_view;

    @ViewById
    FlowLayout goodSpecLayout;

    /**
     * Stays null until the goods reply arrives, and showSpec opens nothing while it is null.
     */
    private GoodsModel theModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    protected void initViews() {
        // The request is asynchronous, so the content fields are filled in later by updateData
        // from parseJson.
        postGoodsDetail();
        navBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                PreSaleDetailActivity.this.onBackPressed();
                return false;
            }
        });
    }

    /**
     * Runs from parseJson on each successful goods reply. Each run appends a new banner and new
     * spec views to the layout rather than replacing the old ones.
     */
    protected void updateData() {
        // pager
        initPic();

        goodTitle.setText(theModel.goods_name);
        // Prices are shown with two decimals; a cur_price of 12.5 displays as "当前价格: ￥12.50".
        goodShopPrice.setText(String.format("当前价格: ￥%.2f", thePreSaleModel.cur_price));
        goodMarketPrice.setText(String.format("需付定金: ￥%.2f", thePreSaleModel.deposit));
        // The whole price block is hidden for logged-out users, but the text is still set above.
        if (!MyInfo.isLogin(getApplication())) {
            goodPrice.setVisibility(View.GONE);
        }
        deliverGoods.setText(thePreSaleModel.deliver_goods);

        // Builds one "name:value" line per property, each ending in a newline, so two properties
        // give two lines plus a trailing newline.
        String str = "";
        for (int i = 0; i < theModel.properties.size(); i++) {
            GoodsModel.PropertiesModel model = theModel.properties.get(i);
            str += model.name + ":" + model.value + "\n";
        }
        goodProperties.setText(str);
        fillSpecToLayout();

        // The description is raw HTML, so any relative links in it resolve against about:blank
        // rather than against a server.
        webContent.loadDataWithBaseURL("about:blank", theModel.goods_desc, "text/html", "utf-8", null);
    }

    protected void initPic() {
        // The banner is created in code as a square whose sides equal the screen width in pixels,
        // and it is appended to content_view.
        goodsViewPager = new ConvenientBanner(PreSaleDetailActivity.this);
        LinearLayout.LayoutParams etParam
                = new LinearLayout.LayoutParams(MyApp.sWidthPix, MyApp.sWidthPix);
        goodsViewPager.setLayoutParams(etParam);
        goodsViewPager.setBackgroundColor(Color.WHITE);
        content_view.addView(goodsViewPager);

        goodsViewPager.setPages(
                new CBViewHolderCreator() {
                    @Override
                    public Object createHolder() {
                        return new LocalImageHolder();
                    }
                }, theModel.pictures);
        ViewPager pager = (ViewPager)goodsViewPager.findViewById(R.id.cbLoopViewPager);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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

    private void fillSpecToLayout() {
        // The purchasable quantity comes from the pre-sale limit, and a limit of zero or less
        // means 99. For example, a limit of 0 gives 99, and a limit of 5 gives 5. This overwrites
        // the inventory value from the goods reply.
        theModel.goods_invertory = (thePreSaleModel.restrict_amount <=0) ? 99:thePreSaleModel.restrict_amount;

        // When the goods have no specs, a single default spec is added using that quantity, so the
        // layout and the selector always see at least one spec.
        if (theModel.specs.size() <1 ) {
            theModel.specs.add(GoodsModel.SpecModel.defalutSpec(theModel.goods_invertory));
        }

        if (theModel.specs != null) {
            for (int i = 0; i < theModel.specs.size(); i++) {
                final GoodsModel.SpecModel descObject = theModel.specs.get(i);
                View itemView  = LayoutInflater.from(this).inflate(R.layout.goods_spec_item, null);
                TextView textView = (TextView) itemView.findViewById(R.id.good_spec_item);
                textView.setText(descObject.label);
                // Each label is tagged with its index in theModel.specs.
                textView.setTag(i);
                goodSpecLayout.addView(itemView);
            }
        }
    }

    /**
     * Opens the full-screen image pager with the original-size URL of every picture. The builder
     * uses the activity when one was given and falls back to the fragment otherwise.
     */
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
            if (mActivity != null) {
                builder = ImagePagerActivity_.intent(mActivity);
            }
            else {
                builder = ImagePagerActivity_.intent(mFragment);
            }

            ArrayList<String> uris = new ArrayList<>();
            for (int i = 0; i < theModel.pictures.size(); i++) {
                uris.add(theModel.pictures.get(i).original);
            }
            builder.mArrayUri(uris).start();
        }
    }
    /**
     * Banner page holder. Each page fills the banner, stretches its image with FIT_XY, and opens
     * the full-screen pager when tapped.
     */
    class LocalImageHolder implements Holder<GoodsModel.PhotoModel> {
        ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(getBaseContext());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(new ClickSmallImage(PreSaleDetailActivity.this));
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, final int position, GoodsModel.PhotoModel data) {
            imageView.setTag(R.id.image, position);
            // The image is read from theModel.pictures by position, not from the data argument,
            // and the goods-size URL is used.
            getImageLoad().loadImage(imageView, theModel.pictures.get(position).goods, ImageLoadTool.mallOptions);
        }
    }

    @Click
    protected void btnBuy(){
        showSpec(true);
    }

    /**
     * The spec row opens the same selector as the buy button, also in buy mode.
     */
    @Click
    protected void clickSpec(){
        showSpec(true);
    }

    /**
     * Checks run in this order: not yet started (status 0), ended (status 2), logged out, then
     * goods not yet loaded. Only the first failing check produces feedback; the last one does
     * nothing.
     */
    protected void showSpec(boolean buy) {
        if (thePreSaleModel.cur_status == 0) {
            Toast.makeText(this,"预售未开始\n无法购买", Toast.LENGTH_SHORT).show();
        }
        else if (thePreSaleModel.cur_status == 2) {
            Toast.makeText(this,"预售已结束\n无法购买", Toast.LENGTH_SHORT).show();
        }
        else if (!MyInfo.isLogin(getApplication())) {
            Toast.makeText(this,"请先登录再进行操作", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, LoginActivity_.class));
        }
        else if (theModel != null) {
            SpecSelectFragment specDialogFragment = new SpecSelectFragment();
            Bundle specBundle = new Bundle();
            specDialogFragment.setTheModel(theModel);
            specDialogFragment.setArguments(specBundle);

            specBundle.putBoolean("state", false);
            specDialogFragment.setCallBack(new SpecSelectDialog.SpecSelectListener() {
                @Override
                public void onBuy(List<CartModel> carts) {
                    // 定位判断
                    if(!MyApp.isStoreSupport()){
                        showMiddleToast("您尚未开启定位或\n您所在的地方尚未不支持发货\n不能购买商品");
                        return;
                    }

                    if (!MyApp.isValidated()) {
                        showMiddleToast("您尚未通过审核\n不能购买商品");
                        return;
                    }

                    // An empty selection returns without any message, after the location and
                    // review checks have passed.
                    if (carts.isEmpty()) {
                        return;
                    }

                    FlowInitModel model = new FlowInitModel();
                    model.setList(carts);
                    // Only the first cart entry is marked as a pre-sale item. Flow type 6 together
                    // with the pre-sale act_id makes up the order request for this sale.
                    model.getList().get(0).extension_code = "pre_sale";
                    model.setFlow_type(6);
                    model.setExtension_id(thePreSaleModel.act_id);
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

                @Override
                public void onAddCart(List<CartModel> carts) {
                }
            }, buy);
            specDialogFragment.show(getSupportFragmentManager(), "provincesPicker");
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Sends only goods_id, with no session, and the reply is handled under the getGoodUrl tag.
     */
    public void postGoodsDetail() {
        RequestParams params = new RequestParams();
        params.put("goods_id", thePreSaleModel.goods_id);
        postNetwork( getGoodUrl, params, getGoodUrl);
    }

    /**
     * Only replies with code 1 are acted on. A goods reply builds theModel and fills the screen,
     * while an order reply hides the progress bar and goes to checkout.
     */
    @Override
    public void parseJson(int code, JSONObject respanse, String tag, int pos, Object data) throws JSONException {
        if (code == 1) {
            if (tag.equals(getGoodUrl)) {
                theModel = new GoodsModel(respanse.optJSONObject("data"));
                updateData();
            }
            else if (tag.equals(initOrderUrl)) {
                showProgressBar(false);
                FlowModel model = new FlowModel(respanse.optJSONObject("data"));
                Intent intent = new Intent(this, CheckOrderActivity_.class);
                intent.putExtra("theModel", model);
                startActivity(intent);
            }
        }
    }
}
