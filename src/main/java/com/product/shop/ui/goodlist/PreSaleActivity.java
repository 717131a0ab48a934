/*
 * Lists presale activities in a single column. After the views are injected, initViews sets up the
 * back button, the adapter and a one-span grid, then postPreSale posts to the presale endpoint.
 * When parseJson gets code 1 with the matching tag, it turns each element of the data array into a
 * PreSaleModel, appends it to mData, and shows the blank placeholder only if the list is still
 * empty. Each card shows the name, status, days left, order and goods counts, the description and
 * an image. Tapping a card opens the presale detail screen with that model.
 */
package com.product.shop.ui.goodlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.ui.BaseActivity;
import com.product.shop.entity.PreSaleModel;
import com.product.shop.ui.goods.PreSaleDetailActivity_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_pre_sale)
public class PreSaleActivity extends BaseActivity {

    @ViewById
    protected ImageView navBack;
    @ViewById
    protected RecyclerView listView;

    @ViewById
    protected View blankLayout;


    /**
     * Serves both as the post URL and as the request tag that parseJson compares against before
     * reading a response.
     */
    final String getPreListUrl = Global.HOST_API + "=/presale";

/**
 * Rows backing the adapter; entries are appended and never cleared, so each successful response
 * adds to what is shown.
 */
protected List<PreSaleModel> mData = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    protected void initViews() {

        final View.OnTouchListener back = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                onBackPressed();
                return false;
            }
        };
        navBack.setOnTouchListener(back);

        listView.setAdapter(mAdapter);
        // One span turns the grid into a plain vertical list of presale cards.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1, LinearLayout.VERTICAL, false);
        listView.setLayoutManager(layoutManager);

        postPreSale();

    }


    public void postPreSale() {
        // An empty parameter set is sent, so the endpoint is posted without any fields.
        RequestParams params = new RequestParams();

        postNetwork(getPreListUrl, params, getPreListUrl);

    }

    /**
     * 解析json
     */
    @Override
    public void parseJson(int code, final JSONObject respanse, String tag,
                          int pos, Object data) throws JSONException {
        // Responses with another tag, or with a code other than 1, are ignored.
        if (code == 1 && tag.equals(getPreListUrl)) {
            JSONArray jsonPreSales = respanse.optJSONArray("data");
            for (int i = 0; i < jsonPreSales.length(); i++) {
                PreSaleModel preSale = new PreSaleModel(jsonPreSales.getJSONObject(i));
                mData.add(preSale);
            }

            // The placeholder appears only when nothing is held after appending, for example when
            // the first response has an empty data array; otherwise it is hidden.
            if(mData.size()<=0){
                blankLayout.setVisibility(View.VISIBLE);
            }
            else{
                blankLayout.setVisibility(View.GONE);
            }
            mAdapter.notifyDataSetChanged();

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
            final PreSaleModel object = mData.get(position);
            holder.item_title.setText(object.act_name);
            // %d needs an integer value; for example 5 days left is shown as 5 followed by the day
            // character.
            holder.daysleft.setText(String.format("%d天",object.daysleft));
            holder.item_status.setText(object.getStatus());
            // Concatenating with an empty string turns the count into text, so the CharSequence
            // overload of setText is used instead of the one that takes a resource id.
            holder.total_order.setText("" + object.total_order);
            holder.total_good.setText("" + object.total_goods);
            holder.item_desc.setText(object.act_desc);

            String imgUrl = object.activity_img;
            getImageLoad().loadImageDefaultCoding(holder.item_img, imgUrl);

            // The listener is set on every bind, so a recycled card opens the presale now at its
            // position; the model is passed as the thePreSaleModel extra.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(PreSaleActivity.this, PreSaleDetailActivity_.class);
                    intent.putExtra("thePreSaleModel", object);

                    startActivity(intent);
                }
            });

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated against the parent for correct layout params but not attached, because the
            // RecyclerView attaches rows itself.
            View view = mInflater.inflate(R.layout.pre_sale_item, viewGroup, false);
            return new ViewHolder(view);
        }
    };

    /**
     * Finds the seven card views once per inflated row for reuse in onBindViewHolder.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView item_title;
        TextView item_status;
        ImageView item_img;
        TextView total_order;
        TextView total_good;
        TextView daysleft;
        TextView item_desc;

        public ViewHolder(View itemView) {
            super(itemView);
            item_title = (TextView) itemView.findViewById(R.id.item_title);
            item_status = (TextView) itemView.findViewById(R.id.item_status);
            item_img = (ImageView) itemView.findViewById(R.id.item_img);
            total_order = (TextView) itemView.findViewById(R.id.total_order);
            total_good = (TextView) itemView.findViewById(R.id.total_good);
            daysleft = (TextView) itemView.findViewById(R.id.daysleft);
            item_desc = (TextView) itemView.findViewById(R.id.item_desc);
        }
    }

}
