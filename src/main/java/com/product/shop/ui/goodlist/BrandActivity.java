/*
 * Shows brands in a single-column list and opens a product list filtered by the tapped brand.
 * onCreate posts a brand request with category_id 0. parseJson matches the reply by the request
 * URL used as its tag, appends each returned brand to mData and refreshes the adapter. The adapter
 * reads mData for both count and binding, so the list stays empty until that reply arrives.
 * initViews wires back navigation, the spacing decoration, the adapter and a one-column vertical
 * grid.
 */
package com.product.shop.ui.goodlist;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.ui.BaseActivity;
import com.product.shop.entity.BrandModel;
import com.product.shop.entity.SearchModel;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_brand)
public class BrandActivity extends BaseActivity {
    @ViewById
    protected RecyclerView listView;
    @ViewById
    protected ImageView navBack;

    /**
     * Serves both as the request address and as the tag that parseJson compares against, so the
     * two uses must stay identical.
     */
    private final String getDataUrl = Global.HOST_API + "=/brand";
    private List<BrandModel> mData = new ArrayList<BrandModel>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RequestParams params = new RequestParams();
        // The request is sent in onCreate, before initViews runs; the reply handler only needs
        // mData and mAdapter, which are both set as the activity is constructed.
        params.put("category_id", 0);
        postNetwork(getDataUrl, params, getDataUrl);
    }

    @AfterViews
    protected void initViews() {

        navBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                onBackPressed();
                // Returning false leaves the touch event unconsumed, so the view still gets its
                // normal handling.
                return false;
            }
        });


        // With space 0, every offset that SpaceItemDecoration sets is 0.
        int space = 0;
        listView.addItemDecoration(new SpaceItemDecoration(space));
        listView.setAdapter(mAdapter);

        // A span count of 1 makes the grid lay items out as a plain vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
    }

    protected RecyclerView.Adapter<ViewHolder> mAdapter = new RecyclerView.Adapter<ViewHolder>() {

        @Override
        public int getItemCount() {
            return mData.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so an id is not tied to a particular brand.
            return position;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final BrandModel object = mData.get(position);

            String imgUrl = object.brand_img;
            getImageLoad().loadImageDefaultCoding(holder.image, imgUrl);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SearchModel model = new SearchModel();
                    // Only brand_id is set on the search model; the product list gets it under
                    // "searchMap", along with the int extra "model" set to 1.
                    model.brand_id = object.brand_id;

                    Intent intent = new Intent(BrandActivity.this, ProductListActivity_.class);
                    intent.putExtra("model",1);
                    intent.putExtra ("searchMap", model);
                    startActivity(intent);
                }
            });

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             final int viewType) {
            View view = mInflater.inflate(
                    R.layout.brand_list_item, parent, false);
            return new ViewHolder(view);
        }
    };

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.logo);

        }
    }


    @Override
    public void parseJson(int code, JSONObject respanse, String tag,
                          int pos, Object data) throws JSONException {

        // Any code other than 1 is dropped without touching the list.
        if (code != 1) {
            return;
        }

        if (tag.equals(getDataUrl)) {
            JSONArray jsonBrands = respanse.optJSONArray("data");
            for (int i = 0; i < jsonBrands.length(); i++) {
                BrandModel brand = new BrandModel(jsonBrands.getJSONObject(i));
                // Brands are appended rather than replaced, so a second reply would add the same
                // brands again after the first set.
                mData.add(brand);
            }

            mAdapter.notifyDataSetChanged();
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
            // The bottom gets half the side spacing; for example, space 10 gives left 10, right 10
            // and bottom 5.
            outRect.bottom = space / 2;

        }
    }
}
