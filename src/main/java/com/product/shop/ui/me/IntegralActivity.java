/*
 * Shows the user's points-change history in a one-column list with three tabs: all changes, gains
 * and spendings. Once the views are bound, initView selects the first tab, sets up the list and
 * sends one request. parseJson sorts the response items into three lists. The field cur, set by
 * the tab listener, chooses which list the adapter reads. Both the tab switch and a parsed
 * response refresh the empty-state view and the list from that shared state.
 */
package com.product.shop.ui.me;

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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.StartActivity;
import com.product.shop.common.ui.BaseActivity;
import com.product.shop.entity.IntegralChangeModel;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_integral)
public class IntegralActivity extends BaseActivity implements StartActivity,
		RadioGroup.OnCheckedChangeListener {

	@ViewById
	protected RecyclerView listView;
	@ViewById
	protected View blankLayout;
	@ViewById
	SegmentedGroup segmented2;
	@ViewById
	ImageView navBack;

	/**
	 * Used both as the request URL and as the tag passed to postNetwork.
	 */
	final String getDataUrl = Global.HOST_API + "=/user/integral";

	/**
	 * mData1 backs tab 0, mData2 tab 1 and mData3 tab 2.
	 */
	private ArrayList<IntegralChangeModel> mData1 = new ArrayList<IntegralChangeModel>();
	private ArrayList<IntegralChangeModel> mData2 = new ArrayList<IntegralChangeModel>();
	private ArrayList<IntegralChangeModel> mData3 = new ArrayList<IntegralChangeModel>();

	/**
	 * Starts at 0, so the first tab's list is shown before any tab change is reported.
	 */
	private int cur;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	protected void initView() {
		navBack.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// Returning false leaves the touch event unconsumed, so the view still gets its
				// normal touch handling.
				onBackPressed();
				return false;
			}
		});

		RadioButton rb = (RadioButton) this
				.findViewById(R.id.segmentedBtn1);
		// This is called before the listener below is attached, so it fires no onCheckedChanged;
		// cur keeps its default of 0, which already matches this tab.
		rb.setChecked(true);

		segmented2.setOnCheckedChangeListener(this);
		int space = getResources().getDimensionPixelSize(R.dimen.shop_list_item_vertical_space);
		listView.addItemDecoration(new SpaceItemDecoration(space));
		listView.setAdapter(mAdapter);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL,
				false);
		listView.setLayoutManager(gridLayoutManager);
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

		// Sends the first request only after the adapter exists, so parseJson can refresh the list
		// when the response arrives.
		post();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.segmentedBtn1:
			cur = 0;
			break;
		case R.id.segmentedBtn2:
			cur = 1;
			break;
		case R.id.segmentedBtn3:
			cur = 2;
			break;
		}

		// cur is updated before this line because getItemCount reads cur. The blank view therefore
		// reflects the newly selected list.
		blankLayout.setVisibility(mAdapter.getItemCount() <= 0 ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	protected RecyclerView.Adapter<ViewHolder> mAdapter = new RecyclerView.Adapter<ViewHolder>() {

		@Override
		public int getItemCount() {
			// Maps cur to the size of its list. Any value outside 0 to 2 counts as an empty list.
			return cur == 0 ? mData1.size() : cur == 1 ? mData2.size() : cur == 2 ? mData3.size() : 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {

			// Takes the item from the list for the current tab, using the same cur-to-list mapping
			// as getItemCount.
			IntegralChangeModel object = null;
			if (cur == 0)
				object = mData1.get(position);
			if (cur == 1)
				object = mData2.get(position);
			if (cur == 2)
				object = mData3.get(position);

			holder.name.setText(object.change_desc);
			// The %d pattern prints the signed points value, so a spending of -3 shows as "-3".
			holder.money.setText(String.format("%d", object.pay_points));
			holder.date.setText(object.change_time);
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(IntegralActivity.this
					.getBaseContext()).inflate(
					R.layout.integral_list_item, parent, false);
			ViewHolder vh = new ViewHolder(view);
			return vh;
		};
	};

	class ViewHolder extends RecyclerView.ViewHolder {

		TextView name, money, date;

		public ViewHolder(View itemView) {
			super(itemView);
			name = (TextView) itemView.findViewById(R.id.name);
			money = (TextView) itemView.findViewById(R.id.money);
			date = (TextView) itemView.findViewById(R.id.date);
		}
	}

	public void post() {
		RequestParams params = new RequestParams();
		params.put("session", MyApp.getAuthData());
		postNetwork(getDataUrl, params, getDataUrl);
	}

	@Override
	public void parseJson(int code, JSONObject respanse, String tag, int pos,
			Object data) throws JSONException {
		// Only a response code of 1 is parsed. Any other code leaves the lists and views
		// unchanged.
		if (code != 1)
			return;

		// mData1 holds all changes, mData2 gains, mData3 spendings
		JSONArray jData = respanse.optJSONArray("data");
		for (int i = 0; i < jData.length(); i++) {
			IntegralChangeModel item = new IntegralChangeModel(
					jData.getJSONObject(i));
			// Items are sorted by the sign of pay_points. For example, +5 goes to mData1 and
			// mData2, and -3 goes to mData1 and mData3. An item with 0 points lands only in
			// mData1, since neither branch matches.
			if (item.pay_points > 0)
				mData2.add(item);
			else if (item.pay_points < 0)
				mData3.add(item);

			mData1.add(item);
		}
		// Set after filling the lists, so an empty response for the current tab shows the blank
		// layout.
		blankLayout.setVisibility(mAdapter.getItemCount() <= 0 ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

		private int space;

		public SpaceItemDecoration(int space) {
			this.space = space;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view,
				RecyclerView parent, RecyclerView.State state) {
			// Every item gets the full space on its left and right and half of it below, with no
			// top offset. For example, a space of 16 px gives 16, 16 and 8 px.
			outRect.left = space;
			outRect.right = space;
			outRect.bottom = space / 2;
		}
	}
}
