/*
 * Lists the user's favourite goods, where a tap on a row opens the goods screen and its favourite
 * tab removes the item. Both the list fetch and the delete go through postNetwork, with each
 * request's URL as its tag, and parseJson uses that tag to tell them apart. A successful delete
 * shows a toast and fetches the list again, and the list response replaces mData and refreshes the
 * adapter and blankLayout. Leaving with back sets result code 222 for the caller.
 */
package com.product.shop.ui.me;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.StartActivity;
import com.product.shop.common.ui.BackActivity;
import com.product.shop.entity.SimpleGoodModel;
import com.product.shop.ui.goods.GoodsActivity_;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_collect)
public class CollectActivity extends BackActivity implements StartActivity {
	@ViewById
	protected RecyclerView listView;
	@ViewById
	protected View blankLayout;
	@ViewById
	protected ImageView navBack;
	
	/**
	 * Used both as the delete endpoint and as the tag that parseJson compares to spot delete
	 * responses.
	 */
	final String collectDeleteurl = Global.HOST_API
			+ "=/user/collect/delete";
	/**
	 * Replaced as a whole on every list response.
	 */
	private ArrayList<SimpleGoodModel> mData = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	protected final void initView() {
		
		navBack.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				onBackPressed();
				return false;
			}
		});
		
		int space = getResources().getDimensionPixelSize(
				R.dimen.shop_list_item_vertical_space);
		listView.addItemDecoration(new SpaceItemDecoration(space));
		listView.setAdapter(mAdapter);
		GridLayoutManager layoutManager = new GridLayoutManager(this, 1,
				GridLayoutManager.VERTICAL, false);
		listView.setLayoutManager(layoutManager);
		listView.setItemAnimator(new DefaultItemAnimator());
		listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			}
		});

		// The initial fetch; later fetches happen only after a successful delete.
		post();
	}

	public void post() {
		RequestParams params = new RequestParams();
		params.put("session", MyApp.getAuthData());
		// The list URL is both endpoint and tag, so parseJson treats it as a list response.
		postNetwork(getListUrl(), params, getListUrl());
	}

	protected RecyclerView.Adapter<ViewHolder> mAdapter = new RecyclerView.Adapter<ViewHolder>() {

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemCount() {
			return mData.size();
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {

			// Final so both click listeners below capture this row's model.
			final SimpleGoodModel object = mData.get(position);

			holder.name.setText(object.getName());

			holder.points_cost.setText(object.getPrice());

			String imgUrl = object.getImage();

			getImageLoad().loadImageDefaultCoding(holder.image, imgUrl);

			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the goods screen with the model's goods_id as the "goodsId" extra.
					Intent intent = new Intent(CollectActivity.this,
							GoodsActivity_.class);
					intent.putExtra("goodsId", object.goods_id);  
					startActivity(intent);
				}
			});
			
			holder.tab_collect.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The delete body is one "json" parameter holding rec_id, taken from goods_id,
					// and the session JSON. If building it throws, the error is logged and no
					// request is sent.
					RequestParams params = new RequestParams();
					try {
						JSONObject ob = new JSONObject();
						ob.put("rec_id", object.goods_id);
						ob.put("session", MyApp.getAuthJson());
						params.put("json", ob.toString());
						postNetwork(collectDeleteurl, params,
								collectDeleteurl);
					} catch (Exception e) {
						Global.errorLog(e);
					}
					
				}
			});
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(getBaseContext()).inflate(
					R.layout.collect_goods_list_item, parent, false);
			ViewHolder holder = new ViewHolder(view);

			return holder;
		}
	};

	/**
	 * Holds the row views found once at inflation; container is looked up but not used in binding.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {
		TextView name;
		TextView points_cost;
		ImageView image;
		TextView tab_collect;
		LinearLayout container;

		public ViewHolder(View itemView) {

			super(itemView);

			name = (TextView) itemView.findViewById(R.id.rank_list_item_title);

			points_cost = (TextView) itemView
					.findViewById(R.id.rank_list_item_price);

			image = (ImageView) itemView.findViewById(R.id.rank_list_item_img);

			tab_collect = (TextView) itemView
					.findViewById(R.id.tab_collect);

			container = (LinearLayout) itemView
					.findViewById(R.id.home_list_item_container);
		}
	}

	@Override
	public void parseJson(int code, JSONObject respanse, String tag, int pos,
			Object data) throws JSONException {
		if (code == 1) {
			// Any tag other than the delete URL is handled as a list response.
			if (tag.equals( collectDeleteurl)) {
				showMiddleToast("已取消收藏");
				// Re-fetching rather than removing the row locally makes the list match the
				// server.
				post();
			} else {
				// Cleared first so the new response replaces the old rows instead of appending.
				mData.clear();
				JSONArray jsonGoods = respanse.optJSONArray("data");

				for (int i = 0; i < jsonGoods.length(); ++i) {
					SimpleGoodModel goods = new SimpleGoodModel(
							jsonGoods.getJSONObject(i));
					mData.add(goods);
				}

				// Shows the empty view when the refreshed list has no goods.
				if (mData.size() <= 0)
					blankLayout.setVisibility(View.VISIBLE);
				else
					blankLayout.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	protected String getListUrl() {
		return Global.HOST_API + "=/user/collect/list";
	}

	@Override
	public void onBackPressed() {
		// Set before super.onBackPressed, which finishes the activity, so the caller receives 222.
		setResult(222);
		super.onBackPressed();
	}

	/**
	 * Same spacing as the coupon list: space on the left and right and half of it below, for
	 * example 20, 20 and 10.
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
			outRect.bottom = space / 2;
		}
	}
}
