/*
 * Lists salespeople fetched from the server in a one-column RecyclerView and returns the tapped
 * one to the caller. initView sets up the list and calls post(); parseJson rebuilds mData1 from
 * the response's "data" array and refreshes mAdapter, which binds rows from mData1. A tap puts the
 * chosen SalemanModel in the "result" extra, sets RESULT_OK and finishes, which is what
 * EditActivityActivity's onActivityResult expects.
 */
package com.product.shop.ui.activity;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.ui.BackActivity;
import com.product.shop.entity.SalemanModel;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_select_saleman)
public class SelectSalemanActivity extends BackActivity {

	@ViewById protected	ImageView			navBack;
		
	/**
	 * Backing list for mAdapter, cleared and refilled on each successful response.
	 */
	private ArrayList<SalemanModel> mData1 = new ArrayList<SalemanModel>();
	
	@ViewById protected RecyclerView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	protected void initView() {
		int space = getResources().getDimensionPixelSize(R.dimen.shop_list_item_vertical_space);
		listView.addItemDecoration(new SpaceItemDecoration(space));
		listView.setAdapter(mAdapter);

		// A grid with a span count of 1 lays items out as a plain vertical list.
		GridLayoutManager layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
		listView.setLayoutManager(layoutManager);
		listView.setItemAnimator(new DefaultItemAnimator());
		listView.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			}
		});
		
		// Back runs from the touch listener, so it fires on the first touch event, the press,
		// rather than waiting for a click.
		navBack.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
            	onBackPressed();
                return false;
            }
        });
		
		post();
	}
	
	public void post() {
		// The progress bar is hidden in parseJson once a code-1 response arrives.
		showProgressBar(true,"正在载入");
        RequestParams params = new RequestParams();
        params.put("session", MyApp.getAuthData());
        // The list URL is also the request tag.
        postNetwork(getListUrl(),params,getListUrl());
    }
	
	protected String getListUrl() {
		return Global.HOST_API+"=/activity/saleman";
	}

	@Override
	public void parseJson(int code, JSONObject respanse, String tag, int pos, Object data) throws JSONException {
		if (code == 1) {
			// Clearing before the parse means a repeated load replaces the list instead of
			// appending to it.
			mData1.clear();

			JSONArray jsonSalemen = respanse.optJSONArray("data");
			// Rows keep the order of the server's array.
			for (int i = 0; i < jsonSalemen.length(); ++i) {
				final SalemanModel saleman = new SalemanModel(jsonSalemen.getJSONObject(i));
				mData1.add(saleman);
			}
			showProgressBar(false);
			mAdapter.notifyDataSetChanged();
		}
	}

	protected RecyclerView.Adapter<ViewHolder> mAdapter = new RecyclerView.Adapter<ViewHolder>() {

		@Override
		public int getItemCount() {
			return mData1.size();
		}
		@Override
		public long getItemId(int i) {
			return i;
		}
		@Override
		public void onBindViewHolder(ViewHolder viewHolder, int i) {
			final SalemanModel object = mData1.get(i);
			getImageLoad().loadImageDefaultCoding(viewHolder.item_img, object.head_img);
				
			viewHolder.saleman_name.setText(object.saleman_name);
			// A province above 0 means a region is set: names "X" and "Y" show as "所在地区:X-Y",
			// otherwise "未设置" is shown.
			if (object.province>0){
				viewHolder.address.setText("所在地区:" + object.province_name+"-"+object.city_name);
			}else {
				viewHolder.address.setText("所在地区:未设置");
			}
			viewHolder.mobile.setText("联系电话: " + object.mobile);
			viewHolder.activity_time.setText("推广次数: " + object.order_num);
			// One decimal place, so a score of 4.56 reads "评分: 4.6分".
			viewHolder.score.setText(String.format("评分: %.1f分",object.score));
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The result intent carries the bound model itself under "result", and the
					// screen closes right away.
					Intent intent = new Intent();
					intent.putExtra("result", object);
					setResult(RESULT_OK,intent);
					finish();
				}
			});
		}
		
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			// Inflated against the parent for layout params but not attached; RecyclerView
			// attaches it itself.
			View v = LayoutInflater.from(SelectSalemanActivity.this.getBaseContext()).inflate(R.layout.list_saleman_item, viewGroup, false);
			ViewHolder holder = new ViewHolder(v);
			return holder;
		}

	};
	/**
	 * Gives each item `space` pixels on the left and right and half of it below, with nothing on
	 * top; with space 15 the integer division leaves a bottom gap of 7.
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
	 * Looks up the row's child views once when it is inflated, so binding doesn't search the
	 * layout again.
	 */
	class ViewHolder extends RecyclerView.ViewHolder  {
		
		ImageView item_img;
		TextView saleman_name;
		TextView address;
		TextView activity_time;
		TextView score;
		TextView mobile;
		
		public ViewHolder(View itemView) {
			super(itemView);
			item_img = (ImageView) itemView.findViewById(R.id.item_img);
			saleman_name = (TextView) itemView.findViewById(R.id.saleman_name);
			address = (TextView) itemView.findViewById(R.id.address);
			activity_time = (TextView) itemView.findViewById(R.id.activity_time);
			score = (TextView) itemView.findViewById(R.id.score);
			mobile = (TextView) itemView.findViewById(R.id.mobile);
		}
	}
	
}
