/*
 * Shows the order confirmation screen for the FlowModel passed in as an extra, with one
 * RecyclerView row per package and a single footer for address, red-packet (bonus), points
 * (integral), freight and totals. On start it requests the address list and user info. The default
 * address picks local or foreign freight for every package by comparing its province with
 * MyApp.sProvince. Bonus and integral choices come back through onActivityResult, are split evenly
 * across packages with per-package caps, and are summed into new_bones and new_intergral.
 * reloadData turns that shared state into footer text. Submit posts checkOrder, and its success
 * response opens the payment screen with the final amount.
 */
package com.product.shop.ui.flow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.StartActivity;
import com.product.shop.common.ui.BackActivity;
import com.product.shop.common.util.HeaderAndFooterRecyclerViewAdapter;
import com.product.shop.common.util.HeaderSpanSizeLookup;
import com.product.shop.common.util.RecyclerViewUtils;
import com.product.shop.common.widget.ListItem1;
import com.product.shop.entity.AddressModel;
import com.product.shop.entity.CartModel;
import com.product.shop.entity.FlowDoneModel;
import com.product.shop.entity.FlowModel;
import com.product.shop.ui.settings.AddressActivity_;
import com.product.shop.utils.LvHeightUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_check_order)
public class CheckOrderActivity extends BackActivity implements StartActivity, View.OnLayoutChangeListener {

    /**
     * Each request URL is also passed as the request tag, so parseJson tells responses apart by
     * comparing the tag with these strings; two of them must not be equal.
     */
    private final String checkOrderUrl = Global.HOST_API + "=/flow/checkOrder";
    private final String addressUrl = Global.HOST_API + "=/address/list";

    private final String URL_INFO = Global.HOST_API + "=/user/info";


    /**
     * Request codes that onActivityResult uses to route results from the address, bonus and
     * integral pickers; they only need to differ from each other.
     */
    private final int REQUEST_BONUS = 0x2711;
    private final int REQUEST_ADDRESS = 0x2712;
    private final int REQUEST_INTEGRAL = 0x2713;

    @ViewById
    protected Button btnSubmit;


    @Extra
    protected FlowModel theModel;

    @ViewById
    protected RecyclerView listView;

    @ViewById
    protected ImageView navBack;

    protected TextView tv_packages;//多少个包裹.

    protected FrameLayout selectAddress;

    protected TextView address_notice;

    protected LinearLayout addressC;

    protected TextView name;

    protected TextView tel;

    protected TextView address;

    //选择红包
    protected ListItem1 selectBouns;

    protected TextView shipping_price;//运费

    protected TextView coupon_price;//优惠

    protected TextView shop_price;

    protected TextView should_pay;

    protected EditText postscriptText;

    private FlowDoneModel theDoneModel;

    protected View preSaleFlow;//预售商品

    protected View normalFlow;//普通商品(非预售)

    protected View couponView;//红包积分的显示.


    protected TextView shop_price2;

    protected TextView should_pay2;

    /**
     * Static province of the consignee currently in use, set whenever an address is applied; as a
     * static it is shared by every instance of this screen.
     */
    public static String setprovince = null;

    /**
     * -1 is the "no address yet" sentinel that postCheckOrder checks before sending; it is set
     * from the default address in reloadData or from the address picker result.
     */
    public int addressId = -1;//用来保存用户选择的地址id

    /**
     * Sum of default_money over packages that stay under their free-shipping threshold; reloadData
     * recomputes it from zero each time, so it always matches the current default_money values.
     */
    public double freight = 0;

    @ViewById
    protected ViewGroup activityRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theDoneModel = new FlowDoneModel();

    }


    @Override
    protected void onResume() {
        super.onResume();


        // Listens to the root layout so onLayoutChange can tell when the soft keyboard closes.
        activityRootView.addOnLayoutChangeListener(this);

    }


    /**
     * A bottom that grows means the root became taller. The zero checks skip the first layout,
     * where the old bounds are still 0.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // 布局变高(软键盘收起)时清除留言框焦点
        if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > 0)) {

            postscriptText.clearFocus();

        }

    }


    /**
     * Points the user chose in the integral picker, in points rather than money.
     */
    private int intergral_value = 0;
    /**
     * Bonus count from the user info response, shown on the bonus row while no bonus is chosen.
     */
    private int bonus_num = 0;
    /**
     * Sum of pack_integral over all packages, in points; multiply by value_of_integral to get
     * money. It can be less than intergral_value when packages cap it.
     */
    private double new_intergral = 0;
    /**
     * Sum of pack_bonus over all packages, in money; capped per package, so it can be less than
     * coupon_value.
     */
    private double new_bones = 0;


    /**
     * Runs after the annotated views are bound. The footer views are only looked up here, so every
     * listener and reloadData depend on this running first.
     */
    @AfterViews
    protected void initView() {

        // A spacing of 0 makes SpaceItemDecoration add no offsets; it exists as a hook for gaps
        // between package rows.
        int spaceInPixel = 0;

        listView.addItemDecoration(new SpaceItemDecoration(spaceInPixel));

        // The wrapper adds header and footer slots around mAdapter; mAdapter is built when the
        // field is declared, so it exists before this runs.
        HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mAdapter);


        listView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);

        // One span makes the grid a plain vertical list. HeaderSpanSizeLookup lets header and
        // footer rows fill the full span count.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);

        layoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup((HeaderAndFooterRecyclerViewAdapter) listView.getAdapter(), layoutManager.getSpanCount()));

        listView.setLayoutManager(layoutManager);

        // The footer is inflated without a parent and attached through RecyclerViewUtils, so all
        // its children must be found on this view and not through @ViewById.
        View footer = mInflater.inflate(R.layout.check_order_footer, null);

        selectAddress = (FrameLayout) footer.findViewById(R.id.selectAddress);

        address_notice = (TextView) footer.findViewById(R.id.address_notice);

        addressC = (LinearLayout) footer.findViewById(R.id.addressC);

        name = (TextView) footer.findViewById(R.id.name);

        tel = (TextView) footer.findViewById(R.id.tel);

        address = (TextView) footer.findViewById(R.id.address);


        selectBouns = (ListItem1) footer.findViewById(R.id.selectBouns);


        shipping_price = (TextView) footer.findViewById(R.id.shipping_price);

        coupon_price = (TextView) footer.findViewById(R.id.coupon_price);

        shop_price = (TextView) footer.findViewById(R.id.shop_price);

        should_pay = (TextView) footer.findViewById(R.id.should_pay);

        useIntegral = (ListItem1) footer.findViewById(R.id.useIntegral);

        tv_packages = (TextView) footer.findViewById(R.id.packages);

        postscriptText = (EditText) footer.findViewById(R.id.postscriptText);

        preSaleFlow = footer.findViewById(R.id.preSaleFlow);

        normalFlow = footer.findViewById(R.id.normalFlow);

        couponView = footer.findViewById(R.id.couponView);

        shop_price2 = (TextView) footer.findViewById(R.id.shop_price2);

        should_pay2 = (TextView) footer.findViewById(R.id.should_pay2);


        RecyclerViewUtils.setFooterView(listView, footer);

        listView.setItemAnimator(new DefaultItemAnimator());//加这句会有动画效果。

        // Any touch on the back icon, not only a completed click, triggers onBackPressed;
        // returning false leaves the event to other handlers.
        navBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                onBackPressed();

                return false;
            }
        });

        selectAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CheckOrderActivity.this, AddressActivity_.class);
                i.putExtra("mStatus", false);
                startActivityForResult(i, REQUEST_ADDRESS);
            }
        });

        // The picker gets the whole FlowModel, so it can list theModel.bonus_list, and returns the
        // chosen bonus_id as "result".
        selectBouns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(CheckOrderActivity.this, SelectBounsActivity_.class);

                intent.putExtra("theModel", theModel);

                startActivityForResult(intent, REQUEST_BONUS);
            }
        });

        // The picker gets the user's balance, the order's maximum and the money value of one
        // point, and returns the chosen count as "integral".
        useIntegral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CheckOrderActivity.this, UseIntegralActivity_.class);

                intent.putExtra("yourIntegral", theModel.your_integral);

                intent.putExtra("maxIntegral", theModel.order_max_integral);//本次交易最多积分.

                intent.putExtra("valueOfIntegral", theModel.value_of_integral);

                startActivityForResult(intent, REQUEST_INTEGRAL);

            }
        });

        // Goods total before freight and discounts, summed once from each package's goods_price;
        // it is not recomputed when the bonus, integral or address changes.
        shop_value = 0;
        for (int i = 0; i < theModel.goods_list.size(); i++) {

            shop_value = shop_value + theModel.goods_list.get(i).getGoods_price();

        }
        // Losing focus hides the keyboard and gaining focus shows it, so the clearFocus call in
        // onLayoutChange also closes the input state.
        postscriptText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(postscriptText.getWindowToken(), 0);

                } else {
                    Global.popSoftkeyboard(CheckOrderActivity.this, postscriptText, true);
                }
            }
        });

        // Both requests are async, so reloadData first renders from the intent data alone; the
        // address response calls reloadData again once the default address and freight are known.
        postGetAddress();

        reloadData();

    }

    /**
     * Rebuilds every footer value from theModel and the discount fields. Call it after any change
     * to default_money, pack_bonus or pack_integral, together with mAdapter.notifyDataSetChanged
     * for the package rows.
     */
    private void reloadData() {

        freight = 0;
        // Freight applies only when free_money is above goods_price. For example, free_money 99
        // and goods_price 80 adds that package's default_money, while goods_price 120 adds
        // nothing.
        for (int i = 0; i < theModel.goods_list.size(); i++) {

            if (theModel.goods_list.get(i).getFree_money() > theModel.goods_list.get(i).getGoods_price()) {

                freight += theModel.goods_list.get(i).getDefault_money();
            }


        }


        shipping_price.setText(String.format("%.2f元", freight));


        // Discount shown is bonus money plus points times their value. For example, new_bones 10
        // and new_intergral 150 at 0.01 gives ￥11.00元.
        coupon_price.setText(String.format("￥%.2f元", new_bones + new_intergral * theModel.value_of_integral));


        shop_price.setText(String.format("￥%.2f元", shop_value));

        // Payable equals server total_price plus freight minus both discounts. For example, 200 +
        // 8 - 10 - 150×0.01 = 196.50; the same formula is sent as "pay" in parseJson.
        should_pay.setText(String.format("￥%.2f元", theModel.total_price + freight - new_bones - new_intergral * theModel.value_of_integral));

        tv_packages.setText(theModel.goods_list.size() + "个包裹");

        // The balance hint is shown only while no points have been applied; after the integral
        // picker the row keeps its "已优惠" text.
        if (theDoneModel.integral <= 0) {
            useIntegral.setValue(String.format("你有%d积分,可优惠%.2f元", theModel.your_integral, (theModel.order_max_integral * theModel.value_of_integral)));
        }

        // While no bonus is chosen (bonus_id 0) the row shows the available bonus count; after a
        // choice it keeps the chosen bonus text.
        if (theDoneModel.bonus_id == 0) {
            selectBouns.setValue(String.format("%d", bonus_num));
        }

        // Until a consignee exists, the address notice stays visible and addressId stays -1, which
        // blocks submit.
        if (theModel.consignee != null) {

            addressId = theModel.consignee.id;

            address_notice.setVisibility(View.GONE);

            addressC.setVisibility(View.VISIBLE);

            name.setText(theModel.consignee.consignee);

            tel.setText("  " + theModel.consignee.mobile);

            address.setText(theModel.consignee.province_name + "-"
                    + theModel.consignee.city_name + "-"
                    + theModel.consignee.district_name + "   "
                    + theModel.consignee.address);
        }


        // The presale branch shows only the goods total and total_price, without freight or
        // discounts, and hides the bonus and integral rows.
        if (theModel.extension_code == 6) {//预售

            preSaleFlow.setVisibility(View.VISIBLE);

            normalFlow.setVisibility(View.GONE);

            couponView.setVisibility(View.GONE);


            shop_price2.setText(String.format("￥%.2f元", shop_value));

            should_pay2.setText(String.format("￥%.2f元", theModel.total_price));

        } else {

            preSaleFlow.setVisibility(View.GONE);

            normalFlow.setVisibility(View.VISIBLE);

            couponView.setVisibility(View.VISIBLE);
        }


    }

    @Click(R.id.btnSubmit)
    final protected void btnSubmit() {
        postCheckOrder();
    }

    /**
     * Sends the chosen address and the session as one JSON string in the "json" parameter; the
     * reply arrives in parseJson under the checkOrderUrl tag.
     */
    private void postCheckOrder() {
        if (addressId == -1) {
            showButtomToast("请选择地址");
        } else {
            RequestParams params = new RequestParams();
            try {
                JSONObject ob = new JSONObject();
                ob.put("address_id", addressId);
                ob.put("session", MyApp.getAuthJson());
                params.put("json", ob.toString());
                postNetwork(checkOrderUrl, params, checkOrderUrl);
            } catch (Exception e) {
                // A JSON building error is only logged, so no request is sent and the user sees no
                // message.
                Global.errorLog(e);
            }
        }
    }


    /**
     * Fires two independent requests, address list and user info, each sending the session as a
     * plain parameter; they may return in either order.
     */
    public void postGetAddress() {


        RequestParams params = new RequestParams();

        params.put("session", MyApp.getAuthData());

        postNetwork(addressUrl, params, addressUrl);

        RequestParams params1 = new RequestParams();

        params1.put("session", MyApp.getAuthData());

        postNetwork(URL_INFO, params1, URL_INFO);

    }


    /**
     * Handles only responses with code 1 and routes on the tag; any other code is ignored here.
     */
    @Override
    public void parseJson(int code, JSONObject respanse, String tag,
                          int pos, Object data) throws JSONException {

        if (code == 1) {

            if (tag.equals(checkOrderUrl)) {

                JSONObject json = respanse.optJSONObject("data");

                // Replaces the payment list on the shared FlowModel in place, so
                // SelectPayActivity_ gets the server's current payment options through
                // theFlowModel.
                if (json.has("payment_list")) {
                    theModel.payment_list.clear();
                    JSONArray jsonPayments = json.optJSONArray("payment_list");
                    for (int i = 0; i < jsonPayments.length(); i++) {
                        FlowModel.PaymentModel payment = new FlowModel.PaymentModel(
                                jsonPayments.getJSONObject(i));
                        theModel.payment_list.add(payment);
                    }
                }
                // The postscript and integral are copied into theDoneModel only now, so edits to
                // the postscript before submit are always included.
                Intent intent = new Intent(this, SelectPayActivity_.class);
                theDoneModel.integral = intergral_value;
                theDoneModel.postscript = postscriptText.getText().toString();

                intent.putExtra("theModel", theDoneModel);
                intent.putExtra("theFlowModel", theModel);
                // The amount sent matches what the footer shows: total_price alone for presale,
                // otherwise the same formula as should_pay.
                if (theModel.extension_code == 6) {
                    intent.putExtra("pay", (theModel.total_price));
                } else {
                    intent.putExtra("pay", (theModel.total_price + freight - (new_intergral * theModel.value_of_integral) - new_bones));

                }
                startActivity(intent);

            } else if (tag.equals(addressUrl)) {
                // Uses only the first address marked default_address 1; if none is marked, nothing
                // changes and the user must pick one.
                JSONArray jsonAddresses = respanse.optJSONArray("data");

                for (int i = 0; i < jsonAddresses.length(); i++) {
                    AddressModel addressModel = new AddressModel(
                            jsonAddresses.getJSONObject(i));
                    if (addressModel.default_address == 1) {
                        theModel.consignee = addressModel;

                        setprovince = theModel.consignee.province_name;

                        // The local province has its "省" character removed before comparing. A
                        // match gives every package local_freight, otherwise foreign_freight,
                        // which becomes default_money for reloadData's freight sum.
                        if (!MyApp.sProvince.replace("省", "").equals(setprovince)) {

                            for (int j = 0; j < theModel.goods_list.size(); j++) {

                                theModel.goods_list.get(j).setDefault_money(theModel.goods_list.get(j).getForeign_freight());

                            }

                        } else {

                            for (int j = 0; j < theModel.goods_list.size(); j++) {

                                theModel.goods_list.get(j).setDefault_money(theModel.goods_list.get(j).getLocal_freight());

                            }

                        }

                        reloadData();

                        mAdapter.notifyDataSetChanged();

                        // The return stops the loop at the first default address found.
                        return;
                    }
                }
            } else if (tag.equals(URL_INFO)) {

                // Only refreshes the bonus count text; reloadData later uses the same field while
                // no bonus is chosen.
                bonus_num = respanse.optJSONObject("data").optInt("bonus_num");


                selectBouns.setValue(String.format("%d", bonus_num));

            }
        }
    }

    /**
     * Each branch acts only on RESULT_OK, so cancelling any picker leaves all totals unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_ADDRESS) {
            if (resultCode == RESULT_OK) {
                AddressModel result = ((AddressModel) data.getExtras()
                        .get("result"));

                addressId = result.id;

                theModel.consignee = result;

                address_notice.setVisibility(View.GONE);

                addressC.setVisibility(View.VISIBLE);

                name.setText(result.consignee);

                tel.setText("  " + result.mobile);

                address.setText(result.province_name + "-"
                        + result.city_name + "-"
                        + result.district_name + "   "
                        + result.address);

                // Same freight choice as the default address path in parseJson: local_freight when
                // the province matches MyApp.sProvince without "省", foreign_freight otherwise.
                setprovince = theModel.consignee.province_name;

                if (!MyApp.sProvince.replace("省", "").equals(setprovince)) {

                    for (int j = 0; j < theModel.goods_list.size(); j++) {

                        theModel.goods_list.get(j).setDefault_money(theModel.goods_list.get(j).getForeign_freight());

                    }

                } else {

                    for (int j = 0; j < theModel.goods_list.size(); j++) {

                        theModel.goods_list.get(j).setDefault_money(theModel.goods_list.get(j).getLocal_freight());

                    }

                }

                reloadData();

                mAdapter.notifyDataSetChanged();

            }
        } else if (requestCode == REQUEST_BONUS) {
            if (resultCode == RESULT_OK) {
                // Both sums are reset because the loop below rebuilds them from every package.
                new_bones = 0;
                new_intergral = 0;

                int result = data.getExtras().getInt("result");
                theDoneModel.bonus_id = result;

                // coupon_value is the type_money of the bonus whose bonus_id matches; it is set
                // only when a match is found.
                for (int i = 0; i < theModel.bonus_list.size(); i++) {
                    if (result == theModel.bonus_list.get(i).bonus_id) {
                        coupon_value = theModel.bonus_list.get(i).type_money;
                        selectBouns.setValue(String.format("%s, 减%.2f元",
                                theModel.bonus_list.get(i).type_name, coupon_value));
                        break;
                    }
                }


                // Splits coupon_value and intergral_value evenly over n packages and caps each
                // package at its goods_price. Example with 2 packages, coupon 20, 300 points at
                // 0.01: each share is 10 plus 150 points worth 1.5. Price 8 gives bonus 8 and 0
                // points. Price 11 gives bonus 10 and (11-10)/0.01 = 100 points. Price 30 keeps 10
                // and 150.
                for (int i = 0; i < theModel.goods_list.size(); i++) {

                    //首先判断前述积分和红包不能超过单个包裹的商品价格。
                    if (((double) intergral_value / theModel.goods_list.size()) * theModel.value_of_integral + (coupon_value / theModel.goods_list.size()) > theModel.goods_list.get(i).getGoods_price()) {

                        if ((coupon_value / theModel.goods_list.size()) > theModel.goods_list.get(i).getGoods_price()) {

                            //要是红包值，还超过了大于
                            theModel.goods_list.get(i).setPack_bonus(theModel.goods_list.get(i).getGoods_price());
                            theModel.goods_list.get(i).setPack_integral(0);


                        } else if (((double) intergral_value / theModel.goods_list.size()) * theModel.value_of_integral > theModel.goods_list.get(i).getGoods_price()) {

                            //要是积分的价值超出了单条商品的时候。
                            theModel.goods_list.get(i).setPack_bonus((coupon_value / theModel.goods_list.size()));
                            theModel.goods_list.get(i).setPack_integral(((theModel.goods_list.get(i).getGoods_price() - (coupon_value / theModel.goods_list.size())) / theModel.value_of_integral));


                        } else {

                            theModel.goods_list.get(i).setPack_bonus((coupon_value / theModel.goods_list.size()));
                            theModel.goods_list.get(i).setPack_integral(((theModel.goods_list.get(i).getGoods_price() - (coupon_value / theModel.goods_list.size())) / theModel.value_of_integral));
                        }
                    } else {

                        theModel.goods_list.get(i).setPack_bonus((coupon_value / theModel.goods_list.size()));
                        theModel.goods_list.get(i).setPack_integral(((double) intergral_value / theModel.goods_list.size()));

                    }

                    // Totals are built from the capped per-package values, so they may be lower
                    // than the chosen bonus or points.
                    new_bones = new_bones + theModel.goods_list.get(i).getPack_bonus();
                    new_intergral = new_intergral + theModel.goods_list.get(i).getPack_integral();

                }

                reloadData();

                mAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_INTEGRAL) {

            if (resultCode == RESULT_OK) {
                // Same even split as the bonus branch, run with the new point count and the
                // current coupon_value.
                new_intergral = 0;
                new_bones = 0;

                intergral_value = data.getExtras().getInt("integral");
                theDoneModel.integral = intergral_value;

                for (int i = 0; i < theModel.goods_list.size(); i++) {

                    //首先判断前述积分和红包不能超过单个包裹的商品价格。
                    if (((double) intergral_value / theModel.goods_list.size()) * theModel.value_of_integral + (coupon_value / theModel.goods_list.size()) > theModel.goods_list.get(i).getGoods_price()) {

                        if ((coupon_value / theModel.goods_list.size()) > theModel.goods_list.get(i).getGoods_price()) {

                            //要是红包值，还超过了大于
                            theModel.goods_list.get(i).setPack_bonus(theModel.goods_list.get(i).getGoods_price());
                            theModel.goods_list.get(i).setPack_integral(0);


                        } else if (((double) intergral_value / theModel.goods_list.size()) * theModel.value_of_integral > theModel.goods_list.get(i).getGoods_price()) {

                            //要是积分的价值超出了单条商品的时候。
                            theModel.goods_list.get(i).setPack_bonus((coupon_value / theModel.goods_list.size()));
                            theModel.goods_list.get(i).setPack_integral(((theModel.goods_list.get(i).getGoods_price() - (coupon_value / theModel.goods_list.size())) / theModel.value_of_integral));


                        } else {

                            theModel.goods_list.get(i).setPack_bonus((coupon_value / theModel.goods_list.size()));
                            theModel.goods_list.get(i).setPack_integral(((theModel.goods_list.get(i).getGoods_price() - (coupon_value / theModel.goods_list.size())) / theModel.value_of_integral));
                        }
                    } else {

                        theModel.goods_list.get(i).setPack_bonus((coupon_value / theModel.goods_list.size()));
                        theModel.goods_list.get(i).setPack_integral(((double) intergral_value / theModel.goods_list.size()));

                    }

                    new_bones = new_bones + theModel.goods_list.get(i).getPack_bonus();
                    new_intergral = new_intergral + theModel.goods_list.get(i).getPack_integral();

                }




                // This text uses the full chosen points times their value, not the capped
                // new_intergral, so it can differ from the footer discount.
                useIntegral.setValue(String.format("已优惠%.2f元",
                        (double) intergral_value * theModel.value_of_integral));


                reloadData();

                mAdapter.notifyDataSetChanged();

            }
        }
    }


    //配送成员
    protected RecyclerView.Adapter<ViewHolder> mAdapter = new RecyclerView.Adapter<ViewHolder>() {

        // One row per package in goods_list; positions match package indexes, which getItemId
        // reuses as ids.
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

            holder.tv_order_inpck.setText("独立包裹" + (position + 1));

            // The free-shipping threshold and freight are joined to the text as raw numbers,
            // without the %.2f used elsewhere.
            holder.tv_pack_fullcut.setText("满" + theModel.goods_list.get(position).getFree_money() + "元免运费" + theModel.goods_list.get(position).getDefault_money() + "元");

            // Uses the same test as the freight sum in reloadData: the combine-shipping prompt
            // shows only when the package is under free_money and so pays freight.
            if (theModel.goods_list.get(position).getFree_money() <= theModel.goods_list.get(position).getGoods_price()) {
                holder.layout_Togathertogether.setVisibility(View.GONE);
            } else {
                holder.layout_Togathertogether.setVisibility(View.VISIBLE);
            }

            holder.pack_total_price.setText(String.format("￥%.2f", theModel.goods_list.get(position).getGoods_price()));

            // Shows "-discount=remaining" for the package. For example, pack_bonus 10 and 100
            // points at 0.01 on price 11 gives "-11.0=0.00".
            holder.tv_pack_lessget.setText("-" + (theModel.goods_list.get(position).getPack_bonus() + theModel.goods_list.get(position).getPack_integral() * theModel.value_of_integral) + "="
                    + String.format("%.2f", theModel.goods_list.get(position).getGoods_price() - (theModel.goods_list.get(position).getPack_bonus() + theModel.goods_list.get(position).getPack_integral() * theModel.value_of_integral)));

            // Each bind creates a fresh inner adapter over the package's goods list, so it always
            // reflects the current package.
            holder.list_pack.setAdapter(new ConfirmOrderItemAdapter(CheckOrderActivity.this, theModel.goods_list.get(position).getGoodsList()));

            // The inner ListView sits inside a scrolling RecyclerView row, so its height is set
            // from its children to show every item.
            LvHeightUtil.setListViewHeightBasedOnChildren(holder.list_pack);


        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = getLayoutInflater().inflate(R.layout.item_package, parent, false);

            return new ViewHolder(view);
        }


    };


    /**
     * Caches the package row's views, which are found once in the constructor, so onBindViewHolder
     * only sets values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        //包裹独立
        private TextView tv_order_inpck;

        private ListView list_pack;//商品

        private TextView tv_pack_fullcut;//满元免运费,

        private TextView pack_total_price;//包裹总价

        private TextView tv_pack_lessget;//包裹减去积分和优惠后的价格.

        private LinearLayout layout_Togathertogether;//合并发货(默认隐藏)

        public ViewHolder(View itemView) {
            super(itemView);

            tv_order_inpck = (TextView) itemView.findViewById(R.id.tv_order_inpck);
            list_pack = (ListView) itemView.findViewById(R.id.list_pack);
            tv_pack_fullcut = (TextView) itemView.findViewById(R.id.tv_pack_fullcut);
            pack_total_price = (TextView) itemView.findViewById(R.id.pack_total_price);
            tv_pack_lessget = (TextView) itemView.findViewById(R.id.tv_pack_lessget);
            layout_Togathertogether = (LinearLayout) itemView.findViewById(R.id.layout_Togathertogether);
        }

    }

    /**
     * Adds space to the left and right of each row and half of it below; integer division makes a
     * space of 5 give a bottom of 2.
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

    /**
     * Money value of the chosen bonus; the integral branch also reads it, so a bonus picked
     * earlier still counts after points change.
     */
    private double coupon_value;
    private double shop_value;

    /**
     * Footer row for points, looked up in initView along with the other footer views.
     */
    protected ListItem1 useIntegral;


    /**
     * Lists the goods of one package inside its row; it is built in onBindViewHolder with that
     * package's getGoodsList.
     */
    public class ConfirmOrderItemAdapter extends BaseAdapter {

        private List<CartModel> mlist = new ArrayList();

        private Context mContent;

        public ConfirmOrderItemAdapter(Context mContent, List list) {

            this.mContent = mContent;

            this.mlist = list;

        }

        @Override
        public int getCount() {
            return mlist.size();//返回需要显示的数据条数
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a new row on every call and ignores convertView, filling title, price,
         * quantity, spec and image from the CartModel at the position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            View view = View.inflate(mContent, R.layout.order_good_item, null);

            TextView name = (TextView) view.findViewById(R.id.list_item_title);

            TextView list_item_spec = (TextView) view.findViewById(R.id.list_item_spec);

            ImageView image = (ImageView) view.findViewById(R.id.list_item_img);

            TextView list_item_price = (TextView) view.findViewById(R.id.list_item_price);//价格

            TextView list_item_number = (TextView) view.findViewById(R.id.list_item_number);//购买数量


            CartModel object = mlist.get(position);

            name.setText(object.goods_name);


            list_item_price.setText(String.format("￥%.2f元", mlist.get(position).getShop_price()));

            list_item_number.setText(String.format("数量: %d", mlist.get(position).goods_number));


            // A null goods_attr shows the default spec label; otherwise the attribute name and
            // value are shown as "name:value".
            if (mlist.get(position).goods_attr == null) {
                list_item_spec.setText(String.format("规格:默认"));
            } else {

                list_item_spec.setText(String.format("%s:%s", mlist.get(position).goods_attr.name, mlist.get(position).goods_attr.value));
            }


            // Image loading goes through the activity's loader, which takes the image view and the
            // goods' img value.
            getImageLoad().loadImageDefaultCoding(image, object.img);


            return view;
        }
    }
}
