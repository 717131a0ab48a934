/*
 * Lists orders from the server under two tabs, ordinary and pre-sale, and lets the user open an
 * order, track its delivery or confirm receipt. onResume and the tab clicks call postOrderList,
 * which posts the tab choice, the orderType extra, a page and the session from MyApp. parseJson
 * matches each reply to its request by tag, refills mData and refreshes OrderAdapter. The adapter
 * builds each row from mData and curState, and its confirm button goes through a dialog to
 * affirmWithOrder, whose successful reply makes parseJson reload the list.
 */
package com.product.shop.ui.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.StartActivity;
import com.product.shop.common.ui.BackActivity;
import com.product.shop.entity.CartModel;
import com.product.shop.entity.OrderModel;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_order_list)
public class OrderListActivity extends BackActivity implements StartActivity {

    @ViewById
    protected ListView listView;

    @ViewById
    protected ImageView navBack;

    /**
     * Made visible only when the last list reply held no orders, and hidden otherwise.
     */
    @ViewById
    protected View blankLayout;

    /**
     * Tab headers: navTitle1 selects ordinary orders and navTitle2 selects pre-sale orders.
     */
    @ViewById
    protected TextView navTitle1, navTitle2;

    /**
     * When false, the request gains extension_code "pre_sale" and each row shows preSaleMark
     * instead of the item count.
     */
    private boolean curState;//true 普通订单

    /**
     * Sent unchanged as the "type" field of every list request.
     */
    @Extra
    String orderType;

    /**
     * Each URL is also passed as the request tag, so parseJson tells the two replies apart by
     * comparing the tag with these strings.
     */
    private final String getOrderUrl = Global.HOST_API + "=/order/list";
    private final String affirmReceivedUrl = Global.HOST_API + "=/order/affirmReceived";

    /**
     * The page number given to Global.getPageMap; the code shown only reads it, so each request
     * asks for page 1.
     */
    int curPage = 1;

    /**
     * Shared by the adapter, the click handlers and parseJson, which replaces its contents on each
     * list reply.
     */
    List<OrderModel> mData = new ArrayList<>();

    private OrderAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reloads on every resume, so coming back from the detail or logistics screen shows current
     * statuses; the first load also starts here, after initViews has set up the views.
     */
    @Override
    public void onResume() {
        super.onResume();
        postOrderList();
    }

    @AfterViews
    protected void initViews() {

        // The listener returns false, so the touch is not consumed.
        navBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                OrderListActivity.this.onBackPressed();
                return false;
            }
        });

        mAdapter = new OrderAdapter();
        listView.setAdapter(mAdapter);
        // Position indexes mData directly because the adapter has exactly one row per entry; the
        // detail screen gets both the id and the whole model.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            OrderModel model = mData.get(position);
            Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity_.class);
            intent.putExtra("order_id", model.order_id);
            intent.putExtra("theModel", model);
            startActivity(intent);
        });
        // Returning true consumes the long press, so it does not also fire the item click.
        listView.setOnItemLongClickListener((adapterView, view, position, l) -> {
            return true;
        });

        // Starts on the ordinary-order tab.
        curState = true;
        navTitle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when switching away from the other tab, so tapping the active tab
                // sends no repeat request; the chosen tab turns orange and the other dark grey.
                if (!curState) {
                    curState = true;
                    postOrderList();
                    navTitle1.setTextColor(Color.rgb(255, 97, 0));
                    navTitle2.setTextColor(Color.rgb(26, 26, 26));
                }
            }
        });
        navTitle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curState) {
                    curState = false;
                    postOrderList();
                    navTitle2.setTextColor(Color.rgb(255, 97, 0));
                    navTitle1.setTextColor(Color.rgb(26, 26, 26));
                }
            }
        });
    }

    /**
     * On the pre-sale tab the posted body is
     * {"extension_code":"pre_sale","type":orderType,"pagination":{page 1},"session":{...}}, sent
     * as one form field named "json". The progress bar shown here is hidden when the list reply is
     * parsed.
     */
    private void postOrderList() {
        showProgressBar(true, "正在载入");
        RequestParams params = new RequestParams();
        try {
            JSONObject ob = new JSONObject();

            if (!curState) {
                ob.put("extension_code", "pre_sale");
            }
            ob.put("type", orderType);
            ob.put("pagination", new JSONObject(Global.getPageMap(curPage)));
            ob.put("session", MyApp.getAuthJson());
            params.put("json", ob.toString());
            postNetwork(getOrderUrl, params, getOrderUrl);
        } catch (Exception e) {
            // A failure while building the body is logged, and no request is posted.
            Global.errorLog(e);
        }
    }

    @Override
    public void parseJson(int code, JSONObject respanse, String tag, int pos, Object data) throws JSONException {
        // Only replies with code 1 are handled; any other code leaves the list as it was.
        if (code == 1) {

            if (tag.equals(getOrderUrl)) {
                JSONArray jsonOrders = respanse.optJSONArray("data");
                // Clearing first makes each reply replace the list rather than append to it, so
                // the two tabs' orders never mix.
                mData.clear();
                for (int i = 0; i < jsonOrders.length(); i++) {
                    OrderModel order = new OrderModel(jsonOrders.getJSONObject(i));
                    mData.add(order);
                }
                if (mData.size() <= 0) {
                    blankLayout.setVisibility(View.VISIBLE);
                } else {
                    blankLayout.setVisibility(View.GONE);
                }
                showProgressBar(false);
                mAdapter.notifyDataSetChanged();

            } else if (tag.equals(affirmReceivedUrl)) {
                showButtomToast("确认成功");
                // Reloads after a confirmation so the row shows the order's new status.
                postOrderList();
            }
        }
    }

    /**
     * Sends just the order id and session, with no progress bar; the reply reaches parseJson under
     * the affirmReceivedUrl tag.
     */
    private void affirmWithOrder(int order_id) {
        RequestParams params = new RequestParams();
        try {
            JSONObject ob = new JSONObject();

            ob.put("order_id", order_id);

            ob.put("session", MyApp.getAuthJson());
            params.put("json", ob.toString());
            postNetwork(affirmReceivedUrl, params, affirmReceivedUrl);
        } catch (Exception e) {
            Global.errorLog(e);
        }
    }

    @Override
    public void onBackPressed() {
        // The result code is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        setResult(222);
        super.onBackPressed();
    }

    public class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            final OrderModel model = mData.get(position);


            // A new row is inflated on every call and filled from the order at position.
            View view1 = mInflater.inflate(R.layout.order_list_item2, parent, false);
            HeaderViewHolder holder = new HeaderViewHolder();

            holder.order_id = (TextView) view1.findViewById(R.id.order_id);
            holder.order_id.setText(model.order_sn);

            holder.list_item_name = (TextView) view1.findViewById(R.id.list_item_name);
            holder.list_item_img = (ImageView) view1.findViewById(R.id.list_item_img);

            holder.preSaleMark = (TextView) view1.findViewById(R.id.preSaleMark);
            // On the pre-sale tab the mark takes the place of the item-count text.
            if (!curState) {
                holder.preSaleMark.setVisibility(View.VISIBLE);
                holder.list_item_name.setVisibility(View.GONE);
            } else {
                holder.preSaleMark.setVisibility(View.GONE);
                holder.list_item_name.setVisibility(View.VISIBLE);
            }


            // The image comes from the first goods entry, and the count is the number of entries,
            // e.g. three entries give "共3件商品".
            CartModel model1 = model.goods_list.get(0);
            holder.list_item_name.setText(String.format("共%d件商品", model.goods_list.size()));

            getImageLoad().loadImageDefaultCoding(holder.list_item_img, model1.img);

            view1.setTag(holder);

            holder.btnLogistics = (Button) view1.findViewById(R.id.btnLogistics);
            holder.btnAffirm = (Button) view1.findViewById(R.id.btnAffirm);
            // Both buttons start hidden and are shown when shipping_status is 1 and either
            // pay_code is "cod" or pay_status is 2; e.g. shipping_status 1, pay_status 0, pay_code
            // "cod" shows them.
            holder.btnLogistics.setVisibility(View.GONE);
            holder.btnAffirm.setVisibility(View.GONE);
            if (model.shipping_status == 1 && model.pay_code.equals("cod")) {
                holder.btnLogistics.setVisibility(View.VISIBLE);
                holder.btnAffirm.setVisibility(View.VISIBLE);
            }
            if (model.shipping_status == 1 && model.pay_status == 2) {
                holder.btnLogistics.setVisibility(View.VISIBLE);
                holder.btnAffirm.setVisibility(View.VISIBLE);
            }

            holder.order_price = (TextView) view1.findViewById(R.id.order_price);
            holder.order_status = (TextView) view1.findViewById(R.id.order_status);

            // Two decimals, e.g. a total_fee of 12.5 shows as ¥12.50.
            holder.order_price.setText(String.format("¥%.2f", model.total_fee));
            holder.order_status.setText(model.order_status);

            holder.btnAffirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The receipt is confirmed only from the dialog's button, using the order id
                    // captured for this row.
                    showDialog("提示", "确认收货?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            affirmWithOrder(model.order_id);
                        }
                    });
                }
            });

            holder.btnLogistics.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the logistics screen with only the order id.
                    Intent intent = new Intent(OrderListActivity.this, LogisticsActivity_.class);
                    intent.putExtra("order_id", model.order_id);
                    startActivity(intent);
                }
            });

            // Both buttons open the order detail page for this status
            if (model.shipping_status == 2 && model.pay_status == 2) {
                holder.btnLogistics.setVisibility(View.VISIBLE);
                holder.btnAffirm.setVisibility(View.VISIBLE);
                holder.btnLogistics.setText("申请退换");
                holder.btnAffirm.setText("去评价");

                holder.btnAffirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The order is read from mData when the button is clicked, so it is
                        // whatever order sits at this position after the latest reload.
                        OrderModel model = mData.get(position);
                        Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity_.class);
                        intent.putExtra("order_id", model.order_id);
                        intent.putExtra("theModel", model);
                        startActivity(intent);
                    }
                });

                holder.btnLogistics.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderModel model = mData.get(position);
                        Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity_.class);
                        intent.putExtra("order_id", model.order_id);
                        intent.putExtra("theModel", model);
                        startActivity(intent);
                    }
                });
            }

            view1.setTag(holder);


            return view1;


        }

        class ViewHolder {
            ImageView list_item_img;
            TextView list_item_name;
        }

        class FooterViewHolder {
            TextView order_price;
            TextView order_status;

            Button btnLogistics, btnAffirm;
        }

        /**
         * Holds every view of one row and is stored as the row's tag.
         */
        class HeaderViewHolder {
            TextView order_id;
            TextView preSaleMark;

            ImageView list_item_img;
            TextView list_item_name;

            TextView order_price;
            TextView order_status;
            Button btnLogistics, btnAffirm;

        }
    }

}
