/*
 * Shows the shopping cart: it fetches the cart from the server, fills supplier groups of items
 * into an expandable list through ShopCartAdapter, and reacts to the adapter's check, count and
 * touch callbacks. Selection and edit state live on the group and item models themselves, and
 * calculate() rebuilds the totals and the action button from those flags after each change. Every
 * server reply arrives in parseJson and is routed by the tag given to postNetwork, which is either
 * a URL string or a named tag. A failed request triggers at most one silent sign-in with the
 * stored credentials, followed by a fresh cart fetch. Up to four recommended goods from the home
 * "best" endpoint fill fixed slots below the cart.
 */
package com.product.shop.ui.root;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.product.shop.common.ui.BaseActivity;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.ui.BaseFragment;
import com.product.shop.entity.CardForSupplierModel;
import com.product.shop.entity.CartModel;
import com.product.shop.entity.FlowInitModel;
import com.product.shop.entity.FlowModel;
import com.product.shop.entity.MyInfo;
import com.product.shop.entity.PackageModel;
import com.product.shop.entity.SimpleGoodModel;
import com.product.shop.ui.adapter.ShopCartAdapter;
import com.product.shop.ui.flow.CheckOrderActivity_;
import com.product.shop.ui.goods.GoodsActivity_;
import com.product.shop.ui.goods.PackageDetailActivity_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_shop_cart)
public class ShopCartFragment extends BaseFragment implements
        ShopCartAdapter.CheckInterface, ShopCartAdapter.ModifyCountInterface, ShopCartAdapter.TouchInterface {

    /**
     * Request tag for the cart list, not its URL; onGetCartList builds the URL separately, and
     * parseJson matches replies against this string.
     */
    static final String CartListTag = "cart_list&ver=2";
    @ViewById
    protected View blankLayout;
    @ViewById
    protected ImageView navBack;
    @ViewById
    protected TextView navEdit;
    @ViewById
    protected ExpandableListView exListView;
    @ViewById
    protected CheckBox allChekbox;
    @ViewById
    protected TextView tvTotalPrice;
    @ViewById
    protected TextView tvGoToPay;
    @ViewById
    protected TextView tvDelete;
    @ViewById
    protected LinearLayout llCart;
    @ViewById
    protected LinearLayout llShar;

    /**
     * Tag for the sign-in request that parseJson uses to store the new session.
     */
    private final String TAG_LOGIN = "TAG_LOGIN";
    /**
     * Each of these URLs is also the request tag for its call, so parseJson compares replies
     * against the same strings; editing one changes both the endpoint and the routing.
     */
    private final String getGoodUrl = Global.HOST_API + "=/goods&ver=2";
    private final String getPackageUrl = Global.HOST_API + "=/package_detail";
    private final String cartDeleteUrl = Global.HOST_API + "=/cart/delete&ver=2";
    private final String cartUpdateUrl = Global.HOST_API + "=/cart/update&ver=2";
    private final String initOrderUrl = Global.HOST_API + "=/flow/initOrder&ver=2";
    /**
     * Read only in initView, so it must be set through isShowBack() before the views are bound for
     * the back arrow to appear.
     */
    boolean isShowBack = false;
    /**
     * Both totals are rebuilt from zero in every calculate(); totalCount counts checked lines, not
     * units, so two of one item counts as 1.
     */
    private double totalPrice = 0.00;
    private int totalCount = 0;
    private ShopCartAdapter cartAdapter;
    /**
     * Supplier groups of cart items, handed to each ShopCartAdapter created here; code that
     * changes it calls notifyDataSetChanged afterwards.
     */
    List<CardForSupplierModel> list = new ArrayList<>();
    /**
     * Filled from the /home/best reply; initAllRecommend shows at most the first four, and
     * mAdapter reads the same list.
     */
    private List<SimpleGoodModel> recommends = new ArrayList<>();
    /**
     * True while in delete mode: tvGoToPay then deletes instead of checking out, and checkbox
     * changes skip the total recalculation.
     */
    private boolean editing = false;
    /**
     * Limits the automatic re-login to one attempt; it is cleared only when a cart list reply
     * succeeds.
     */
    private boolean signedInAgain = false;

    public void isShowBack(boolean isshow) {
        isShowBack = isshow;
    }

    @ViewById
    ImageView home_list_item_img;
    @ViewById
    TextView home_list_item_title;
    @ViewById
    TextView home_list_item_price;
    @ViewById
    TextView home_list_item_sale;

    @ViewById
    ImageView home_list_item_img1;
    @ViewById
    TextView home_list_item_title1;
    @ViewById
    TextView home_list_item_price1;
    @ViewById
    TextView home_list_item_sale1;
    @ViewById
    ImageView home_list_item_img2;
    @ViewById
    TextView home_list_item_title2;
    @ViewById
    TextView home_list_item_price2;
    @ViewById
    TextView home_list_item_sale2;

    @ViewById
    ImageView home_list_item_img3;
    @ViewById
    TextView home_list_item_title3;
    @ViewById
    TextView home_list_item_price3;
    @ViewById
    TextView home_list_item_sale3;

    /**
     * Fills the four fixed slots in order and stops at the first position with no item. With two
     * recommendations, slots 0 and 1 are filled and slots 2 and 3 keep their previous content. The
     * final locals are captured by the click listeners, which open the matching goods page.
     */
    void initAllRecommend() {
        int pos = 0;
        SimpleGoodModel object;
        final SimpleGoodModel object1;
        final SimpleGoodModel object2;
        final SimpleGoodModel object3;
        // pos is still 0 here, so this returns at once when the list is empty.
        if (pos == recommends.size())
            return;
        object = recommends.get(pos++);
        home_list_item_title.setText(object.getName());
        home_list_item_price.setText(object.getPrice());
        home_list_item_sale.setText(object.getSaleNum());
        String imgUrl = object.getImage();
        getImageLoad().loadImageDefaultCoding(home_list_item_img, imgUrl);
        // The anonymous listener can capture only a final or effectively final local, and object
        // is reassigned-style non-final, hence the copy.
        final SimpleGoodModel object0 = object;
        home_list_item_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoodsActivity_.intent(getActivity()).goodsId(object0.goods_id).start();
            }
        });

        if (pos == recommends.size())
            return;
        object1 = recommends.get(pos++);
        home_list_item_title1.setText(object1.getName());
        home_list_item_price1.setText(object1.getPrice());
        home_list_item_sale1.setText(object1.getSaleNum());
        String imgUrl1 = object1.getImage();
        getImageLoad().loadImageDefaultCoding(home_list_item_img1, imgUrl1);
        home_list_item_container1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoodsActivity_.intent(getActivity()).goodsId(object1.goods_id).start();
            }
        });

        if (pos == recommends.size())
            return;
        object2 = recommends.get(pos++);
        home_list_item_title2.setText(object2.getName());
        home_list_item_price2.setText(object2.getPrice());
        home_list_item_sale2.setText(object2.getSaleNum());
        String imgUrl2 = object2.getImage();
        getImageLoad().loadImageDefaultCoding(home_list_item_img2, imgUrl2);
        home_list_item_container2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoodsActivity_.intent(getActivity()).goodsId(object2.goods_id).start();
            }
        });

        if (pos == recommends.size())
            return;
        object3 = recommends.get(pos++);
        home_list_item_title3.setText(object3.getName());
        home_list_item_price3.setText(object3.getPrice());
        home_list_item_sale3.setText(object3.getSaleNum());
        getImageLoad().loadImageDefaultCoding(home_list_item_img3, object3.getImage());
        home_list_item_container3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoodsActivity_.intent(getActivity()).goodsId(object3.goods_id).start();
            }
        });
    }

    /**
     * Each time the fragment becomes visible, the select-all box state is pushed down to every
     * group and item and the totals are refreshed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            doCheckAll();
            calculate();
        }
    }

    /**
     * Posts a goods detail request tagged with its own URL.
     */
    public void postGoodsDetail(int id) {
        RequestParams params = new RequestParams();
        params.put("goods_id", id);
        params.put("session", MyApp.getAuthData());
        postNetwork(getGoodUrl, params, getGoodUrl);
    }

    /**
     * The reply is handled in the getPackageUrl branch of parseJson, which opens the package
     * detail screen.
     */
    public void postPackageDetail(int id) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("session", MyApp.getAuthData());
        postNetwork(getPackageUrl, params, getPackageUrl);
    }

    /**
     * Requests the recommendations; the tag equals createUrl(), which is how parseJson recognises
     * the reply.
     */
    private void initGrid() {
        mInflater.inflate(R.layout.recommend_view, null);
        getNetwork(createUrl(), createUrl());
    }

    /**
     * Serves as both the URL and the tag, so an override changes both together.
     */
    protected String createUrl() {
        return Global.HOST_API + "=/home/best";
    }

    /**
     * Runs once the views are injected. It creates a first adapter, which initEvents replaces when
     * the cart reply arrives, requests the cart and wires the header and footer buttons.
     */
    @AfterViews
    protected final void initView() {
        cartAdapter = new ShopCartAdapter(list, this);
        onGetCartList();
        navBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                getActivity().onBackPressed();
                return false;
            }
        });
        // isShowBack must be set before this line runs for the arrow to appear.
        navBack.setVisibility(isShowBack ? View.VISIBLE : View.INVISIBLE);
        allChekbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doCheckAll();
            }
        });
        // Toggles edit mode: the labels switch between done/delete and edit/checkout, and each
        // item's edit flag is set so the adapter draws its edit layout.
        navEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editing = !editing;
                if (editing) {
                    navEdit.setText("完成");
                    tvGoToPay.setText("删除");
                    for (int i = 0; i < list.size(); i++) {
                        CardForSupplierModel group = list.get(i);
                        for (int j = 0; j < group.getGoodsList().size(); j++) {
                            CartModel child = group.getGoodsList().get(j);
                            child.setIsEdtor(true);
                        }
                    }
                    calculate();
                    cartAdapter.notifyDataSetChanged();
                } else {
                    navEdit.setText("编辑");
                    // totalCount still holds the previous calculation; the calculate() call below
                    // rewrites this label with the fresh count.
                    tvGoToPay.setText("去结算(" + totalCount + ")");
                    for (int i = 0; i < list.size(); i++) {
                        CardForSupplierModel group = list.get(i);
                        for (int j = 0; j < group.getGoodsList().size(); j++) {
                            CartModel child = group.getGoodsList().get(j);
                            child.setIsEdtor(false);
                        }
                    }
                    calculate();
                    cartAdapter.notifyDataSetChanged();
                }
            }
        });

        // The same button deletes the checked items in edit mode and starts checkout otherwise.
        tvGoToPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editing) {
                    onDelete();
                } else {
                    onBuy();
                }
            }
        });
        initGrid();
    }

    /**
     * Fetches the cart again on each resume so that changes made on other screens show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        onGetCartList();
    }

    /**
     * Raises the line's count by one, shows it in the count view the adapter passed in and posts
     * the new number right away. No upper limit is checked here; for example 3 becomes 4 and
     * new_number 4 is sent.
     */
    @Override
    public void doIncrease(int groupPosition, int childPosition, View showCountView, boolean isChecked) {
        CartModel product = (CartModel) cartAdapter.getChild(groupPosition, childPosition);
        int currentCount = product.goods_number;
        currentCount++;
        product.goods_number = currentCount;
        ((TextView) showCountView).setText(currentCount + "");
        updateCart(product);
        cartAdapter.notifyDataSetChanged();
        calculate();
    }

    /**
     * The count cannot drop below 1: at 1 it returns before any change or request, and otherwise,
     * for example, 2 becomes 1 and is posted.
     */
    @Override
    public void doDecrease(int groupPosition, int childPosition, View showCountView, boolean isChecked) {
        CartModel product = (CartModel) cartAdapter.getChild(groupPosition, childPosition);
        int currentCount = product.goods_number;
        if (currentCount == 1)
            return;
        currentCount--;
        product.goods_number = currentCount;
        updateCart(product);
        ((TextView) showCountView).setText(currentCount + "");
        cartAdapter.notifyDataSetChanged();
        calculate();
    }

    /**
     * Removes the whole group from the local list only; no delete request is sent from here.
     */
    @Override
    public void doDelete(int groupPosition) {
        list.remove(groupPosition);
        cartAdapter.notifyDataSetChanged();
        calculate();
        allChekbox.setChecked(false);
    }

    /**
     * Only the group's own flag is set here. The master box is checked exactly when every group is
     * chosen, and totals are skipped in edit mode.
     */
    @Override
    public void checkGroup(int groupPosition, boolean isChecked) {
        CardForSupplierModel group = list.get(groupPosition);
        group.setChoose(isChecked);
        if (isGrtoupAllCheck()) {
            allChekbox.setChecked(true);
        } else {
            allChekbox.setChecked(false);
        }
        cartAdapter.notifyDataSetChanged();
        if (!editing) {
            calculate();
        }
    }

    /**
     * The item's flag is not set here; this reads the flags already stored on the models, so the
     * adapter must update the item before calling back.
     */
    @Override
    public void checkChild(int groupPosition, int childPosiTion, boolean isChecked) {
        if (isAllCheck()) {
            allChekbox.setChecked(true);
        } else {
            allChekbox.setChecked(false);
        }
        if (!editing) {
            calculate();
        }
    }

    /**
     * Copies the master box state to every group and every item, then refreshes the list and,
     * outside edit mode, the totals.
     */
    private void doCheckAll() {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setChoose(allChekbox.isChecked());
            for (int j = 0; j < list.get(i).getGoodsList().size(); j++) {
                list.get(i).getGoodsList().get(j).setChoosed(allChekbox.isChecked());
            }
        }
        cartAdapter.notifyDataSetChanged();
        if (!editing) {
            calculate();
        }
    }

    /**
     * True when no item is unchecked, which includes an empty cart.
     */
    private boolean isAllCheck() {
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.get(i).getGoodsList().size(); j++) {
                if (!list.get(i).getGoodsList().get(j).isChoosed())
                    return false;
            }
        }
        return true;
    }

    /**
     * Like isAllCheck but at group level; it is also true for an empty list.
     */
    private boolean isGrtoupAllCheck() {
        for (CardForSupplierModel group : list) {
            if (!group.isChoose())
                return false;
        }
        return true;
    }

    /**
     * Sums the checked items, so two checked lines at 12.5 × 2 and 3 × 1 give totalCount 2 and
     * totalPrice 28.0, shown as "￥28.00" and "去结算(2)". It also drops groups with no items left and
     * sets the button label for the current mode.
     */
    private void calculate() {
        totalCount = 0;
        totalPrice = 0.00;
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.get(i).getGoodsList().size(); j++) {
                CartModel product = list.get(i).getGoodsList().get(j);
                if (product.isChoosed()) {
                    totalCount++;
                    totalPrice += product.shop_price
                            * product.goods_number;
                }
            }
        }
        // i-- steps back after a removal so that the group shifted into slot i is checked too;
        // groups emptied by onDelete disappear here.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getGoodsList().size() == 0) {
                list.remove(i--);
            }
        }
        tvTotalPrice.setText(String.format("￥%.2f", totalPrice));
        if (editing) {
            tvGoToPay.setText("删除");
        } else {
            tvGoToPay.setText("去结算(" + totalCount + ")");
        }
        // With nothing checked, setCartNum hides the cart bar, but only if the cart holds no items
        // at all.
        if (totalCount == 0) {
            setCartNum();
        }
    }

    /**
     * Runs after each cart list reply. It builds a new adapter with all three callbacks, expands
     * every group so items are visible, leaves edit mode and selects everything.
     */
    private void initEvents() {
        cartAdapter = new ShopCartAdapter(list, this);
        cartAdapter.setCheckInterface(this);
        cartAdapter.setModifyCountInterface(this);
        cartAdapter.setTouchInterface(this);
        exListView.setAdapter(cartAdapter);
        for (int i = 0; i < cartAdapter.getGroupCount(); i++) {
            exListView.expandGroup(i);
        }
        showBlank();
        allChekbox.setChecked(true);
        navEdit.setText("编辑");
        editing = false;
        // With an empty list, showBlank above has already switched to the blank layout, so there
        // is nothing to select.
        if (list.size() > 0)
            doCheckAll();
    }

    /**
     * Switches between the list and the blank layout. When the cart is empty, llCart is left as it
     * is here; clearCart is what hides it.
     */
    private void showBlank() {
        if (list.size() > 0) {
            exListView.setVisibility(View.VISIBLE);
            blankLayout.setVisibility(View.GONE);
            llCart.setVisibility(View.VISIBLE);
        } else {
            exListView.setVisibility(View.GONE);
            blankLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets every item's flag to the master box state while counting the items; only a count of
     * zero hides the cart bar.
     */
    private void setCartNum() {
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.get(i).getGoodsList().size(); j++) {
                list.get(i).getGoodsList().get(j)
                        .setChoosed(allChekbox.isChecked());
                count++;
            }
        }
        if (count == 0) {
            clearCart();
        }
    }

    /**
     * Sends only the session, and tags the reply with CartListTag rather than with the URL.
     */
    protected void onGetCartList() {
        String url = Global.HOST_API + "=/cart/list&ver=2";
        RequestParams params = new RequestParams();
        params.put("session", MyApp.getAuthData());
        postNetwork(url, params, CartListTag);
    }

    /**
     * A code of 1 means success, and the reply is routed by the tag given when the request was
     * sent. Any other code shows the server's error text and may start one re-login.
     */
    @Override
    public void parseJson(int code, JSONObject respanse, String url, int pos, Object data) throws JSONException {
        if (code == 1) {
            if (url.equals(initOrderUrl)) {
                showProgressBar(false);
                // Wraps the order data as a FlowModel and passes it under "theModel" to the order
                // confirmation screen.
                FlowModel model = new FlowModel(respanse.optJSONObject("data"));
                Intent in = new Intent(getActivity(), CheckOrderActivity_.class);
                in.putExtra("theModel", model);
                startActivity(in);
            } else if (url.equals(CartListTag)) {
                // A successful cart fetch re-arms the single re-login for later failures.
                signedInAgain = false;
                list.clear();
                // Replaces the local cart completely with the server's groups, then rebuilds the
                // adapter through initEvents.
                JSONArray jsonGroups = respanse.optJSONObject("data").optJSONArray("goods_list");
                for (int i = 0; i < jsonGroups.length(); i++) {
                    JSONObject jo_inside = jsonGroups.getJSONObject(i);
                    CardForSupplierModel group = new CardForSupplierModel(jo_inside);
                    list.add(group);
                }
                initEvents();
            } else if (url.equals(createUrl())) {
                recommends.clear();
                JSONArray jsonGoods = respanse.optJSONArray("data");
                for (int i = 0; i < jsonGoods.length(); i++) {
                    JSONObject jo_inside = jsonGoods.getJSONObject(i);
                    SimpleGoodModel goods = new SimpleGoodModel(jo_inside);
                    recommends.add(goods);
                }
                initAllRecommend();
            } else if (url.equals(cartUpdateUrl)) {
                // The count was already changed locally before the request, so a success only
                // redraws the list.
                cartAdapter.notifyDataSetChanged();
            } else if (url.equals(cartDeleteUrl)) {
                // The host activity must be a BaseActivity; getCartNumber refreshes its cart count
                // after the server has removed the items.
                cartAdapter.notifyDataSetChanged();
                BaseActivity activity = (BaseActivity) getActivity();
                activity.getCartNumber();
                showBlank();
            } else if (url.equals(getPackageUrl)) {
                PackageModel object = new PackageModel(respanse.optJSONObject("data"));
                BaseActivity activity = (BaseActivity) getActivity();
                Intent in = new Intent(activity, PackageDetailActivity_.class);
                in.putExtra("theModel", object);
                startActivity(in);
            } else if (url.equals(TAG_LOGIN)) {
                // Stores the new session id and user id in the shared session and saves the
                // account. The cart list is the only request sent again afterwards.
                JSONObject session = respanse.getJSONObject("data").getJSONObject("session");
                MyApp.sSession.sessionId = session.optString("sid");
                MyApp.sSession.userId = session.optString("uid");
                MyInfo.saveAccount(getActivity(), MyApp.sSession);
                onGetCartList();
            }
        } else {
            // Failure path for every request. If the user is logged in locally and no re-login has
            // been tried yet, it signs in again with the stored name and password. A second
            // failure leaves signedInAgain true, so it does not loop.
            showProgressBar(false);
            super.showErrorMsg(code, respanse);
            showMiddleToast(respanse.optJSONObject("status").optString("error_desc"));
            if (!signedInAgain && MyInfo.isLogin(getActivity().getApplication())) {
                signedInAgain = true;
                RequestParams params = new RequestParams();
                params.put("user_name", MyApp.sSession.username);
                params.put("password", MyApp.sSession.password);
                String HOST_LOGIN = Global.HOST_API + "=/user/signin";
                postNetwork(HOST_LOGIN, params, TAG_LOGIN);
            }
        }
    }

    private void clearCart() {
        llCart.setVisibility(View.GONE);
    }

    /**
     * Removes the checked items locally first, then posts their rec_ids with the session as one
     * JSON string; the list does not wait for the server reply.
     */
    public void onDelete() {
        JSONArray recIds = new JSONArray();
        List<CartModel> group = new ArrayList<>();
        List<CartModel> childtemp = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.get(i).getGoodsList().size(); j++) {
                if (list.get(i).getGoodsList().get(j).isChoosed()) {
                    childtemp.add(list.get(i).getGoodsList().get(j));
                    recIds.put(list.get(i).getGoodsList().get(j).getRec_id());
                }
            }
            // childtemp is never cleared between groups, so each group is also asked to remove
            // items taken from earlier groups, which has no effect there.
            list.get(i).getGoodsList().removeAll(childtemp);
            cartAdapter.notifyDataSetChanged();
        }
        cartAdapter.notifyDataSetChanged();
        // Recalculates now so that groups emptied above are dropped before the request goes out.
        calculate();

        RequestParams params = new RequestParams();
        try {
            JSONObject ob = new JSONObject();
            ob.put("carts", recIds);
            ob.put("session", MyApp.getAuthJson());
            params.put("json", ob.toString());
            postNetwork(cartDeleteUrl, params, cartDeleteUrl);
        } catch (Exception e) {
            Global.errorLog(e);
        }

        cartAdapter.notifyDataSetChanged();
        calculate();

    }

    /**
     * Items whose extension_code is "package_buy" load the package details first and open through
     * parseJson. All other items open the goods screen directly.
     */
    @Override
    public void onChildTouch(int groupPosition, int childPositon) {
        CartModel product = (CartModel) cartAdapter.getChild(groupPosition, childPositon);
        if (product.extension_code.equals("package_buy")) {
            postPackageDetail(product.goods_id);
        } else {
            GoodsActivity_.intent(getActivity()).goodsId(product.goods_id).start();
        }

    }

    /**
     * Collects the checked items, skipping null item lists and null entries. With none checked it
     * only shows a toast; otherwise it posts them as checkout type 0 and shows a progress bar. The
     * reply then opens the order confirmation screen.
     */
    public void onBuy() {
        ArrayList<CartModel> carts = new ArrayList<>();
        FlowInitModel model = new FlowInitModel();
        for (int i = 0; i < list.size(); i++) {
            List<CartModel> products = list.get(i).getGoodsList();
            //收集所有已勾选的商品
            if (products == null || products.isEmpty())
                continue;
            for (int j = 0; j < products.size(); j++) {
                CartModel cardModel = products.get(j);
                if (cardModel == null)
                    continue;
                if (cardModel.isChoosed()) {
                    carts.add(cardModel);
                }
            }
        }

        if (carts.size() <= 0)
            showMiddleToast("请勾选需要结算的商品");
        else {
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
            // Only the master box is cleared; the items keep their checked flags.
            allChekbox.setChecked(false);
        }
    }

    /**
     * Sends rec_id, new_number and the session as one JSON string in the "json" field; a failure
     * while building it is only logged.
     */
    public void updateCart(CartModel model) {
        RequestParams params = new RequestParams();
        try {
            JSONObject ob = new JSONObject();
            ob.put("rec_id", model.rec_id);
            ob.put("new_number", model.goods_number);
            ob.put("session", MyApp.getAuthJson());
            params.put("json", ob.toString());
            postNetwork(cartUpdateUrl, params, cartUpdateUrl);
        } catch (Exception e) {
            Global.errorLog(e);
        }
    }

    /**
     * Plain list adapter over recommends using goods_list_item rows, with each row's view holder
     * cached in its tag.
     */
    BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return recommends.size();
        }

        @Override
        public Object getItem(int position) {
            return recommends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder = null;
            if (view == null) {
                view = mInflater.inflate(R.layout.goods_list_item, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Raw pixel sizes, not dp: 90 * 2 = 180 high and 55 * 2 = 110 wide.
            lp.height = 90 * 2;
            lp.width = 55 * 2;
            view.setLayoutParams(lp);
            final SimpleGoodModel object = recommends.get(position);
            holder.name.setText(object.getName());
            holder.price.setText(object.getPrice());
            holder.sale.setText(object.getSaleNum());
            String imgUrl = object.getImage();
            getImageLoad().loadImageDefaultCoding(holder.image, imgUrl);
            // The buy icon is hidden, yet it still receives a listener that requests the goods
            // details.
            holder.buy.setVisibility(View.GONE);
            holder.buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    postGoodsDetail(object.goods_id);
                }
            });
            return view;
        }

        // Holds the row's subviews, looked up once per inflated row, so that recycled rows skip
        // findViewById.
        class ViewHolder {
            TextView name;
            TextView price;
            ImageView image;
            TextView sale;
            ImageView buy;
            LinearLayout container;

            public ViewHolder(View view) {
                name = (TextView) view.findViewById(R.id.home_list_item_title);
                price = (TextView) view.findViewById(R.id.home_list_item_price);
                image = (ImageView) view.findViewById(R.id.home_list_item_img);
                sale = (TextView) view.findViewById(R.id.home_list_item_sale);
                buy = (ImageView) view.findViewById(R.id.home_list_item_buy);
                container = (LinearLayout) view.findViewById(R.id.home_list_item_container);
            }
        }
    };

    /**
     * Click targets of the four recommendation slots; initAllRecommend gives each one a listener
     * that opens its goods page.
     */
    @ViewById
    LinearLayout home_list_item_container;
    @ViewById
    LinearLayout home_list_item_container1;
    @ViewById
    LinearLayout home_list_item_container2;
    @ViewById
    LinearLayout home_list_item_container3;
}
