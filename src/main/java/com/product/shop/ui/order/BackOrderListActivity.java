/*
 * Shows the back orders for the current session as a one-column list and opens a detail screen
 * when a row is tapped. After the views are bound, initViews attaches mAdapter to the RecyclerView
 * and posts the session to the back-order list endpoint. The reply comes back through parseJson,
 * which turns each element of the response's data array into a BackOrderModel in mData. mData is
 * the only state the adapter reads, so the adapter is notified after all new rows are added. The
 * blank placeholder is toggled by whether mData ends up empty.
 */
package com.product.shop.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.ui.BaseActivity;
import com.product.shop.entity.BackOrderModel;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_back_order)
public class BackOrderListActivity extends BaseActivity{

    /**
     * The same string serves as the request URL and as the tag passed to postNetwork, so parseJson
     * can recognise this reply by comparing its tag against it.
     */
    static final String sendUrl = Global.HOST_API+"=/order/back/list";

    @ViewById protected ImageView navBack;
    @ViewById protected View blankLayout;
    @ViewById protected RecyclerView listView;

    /**
     * Backing list for mAdapter; filled only in parseJson and read by position in onBindViewHolder
     * and getItemCount.
     */
    protected List<BackOrderModel> mData = new ArrayList<>();

    protected RecyclerView.Adapter<ViewHolder> mAdapter = new RecyclerView.Adapter<ViewHolder>(){

        @Override
        public int getItemCount() {
            return mData.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so a row's id changes whenever rows shift.
            return position;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Held as final so the click listener below reads the back_id of the order bound at
            // this moment.
            final BackOrderModel object = mData.get(position);
            holder.item_title.setText(object.goods_name);
            holder.item_status.setText(object.status_back);
            // Concatenating with an empty string makes setText receive a String whatever type
            // these fields have.
            holder.back_money.setText(object.back_money + "");
            holder.order_time.setText(object.order_time + "");
            holder.order_sn.setText(object.order_sn);
            getImageLoad().loadImageDefaultCoding(holder.item_img, object.goods_img);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen is told which back order to show only through the back_id
                    // extra.
                    Intent intent = new Intent(BackOrderListActivity.this, BackOrderDetailActivity_.class);
                    intent.putExtra("back_id", object.back_id);
                    startActivity(intent);
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
            View view = mInflater.inflate(R.layout.back_list_item, parent, false);
            return new ViewHolder(view);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    protected void initViews() {
        navBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e){
                onBackPressed();
                return false;
            }
        });

        listView.setAdapter(mAdapter);
        // A grid with a span count of 1 in vertical orientation lays the rows out as a plain
        // vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);

        // The request is sent once per view setup; rows appear only after parseJson handles the
        // reply.
        postBackOrderList();
    }

    public void postBackOrderList() {
        RequestParams params = new RequestParams();
        // The auth data goes directly into the session form field, not wrapped in a JSON body as
        // the comment and logistics screens do.
        params.put("session", MyApp.getAuthData());
        postNetwork(sendUrl, params, sendUrl);
    }

    @Override
    public void parseJson(int code, JSONObject respanse, String tag, int pos, Object data) throws JSONException {
        // Replies with any code other than 1 are not handled here, so the list stays as it was.
        if (code == 1){
            if (tag.equals(sendUrl)) {
                JSONArray jsonBackOrders = respanse.optJSONArray("data");
                // Each array element becomes one row; with an array of 3 objects, mData grows by 3
                // and the placeholder is hidden.
                for (int i = 0; i < jsonBackOrders.length(); i++) {
                    BackOrderModel backOrder = new BackOrderModel(jsonBackOrders.getJSONObject(i));
                    mData.add(backOrder);
                }

                if (mData.size() <= 0){
                    blankLayout.setVisibility(View.VISIBLE);
                }else{
                    blankLayout.setVisibility(View.GONE);
                }
                // Called once after the loop so all added rows are redrawn together.
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Looks up each row's child views once at creation so onBindViewHolder only has to set their
     * values.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        TextView item_title;
        TextView item_status;
        ImageView item_img;
        TextView back_money;
        TextView order_time;
        TextView order_sn;

        public ViewHolder(View itemView) {
            super(itemView);
            item_title = (TextView)itemView.findViewById(R.id.item_title);
            item_status = (TextView)itemView.findViewById(R.id.item_status);
            item_img =  (ImageView)itemView.findViewById(R.id.item_img);
            back_money = (TextView)itemView.findViewById(R.id.back_money);
            order_time = (TextView)itemView.findViewById(R.id.order_time);
            order_sn = (TextView)itemView.findViewById(R.id.order_sn);
        }
    }
}
