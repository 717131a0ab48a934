/*
 * Lets the user pick a bonus to apply to the current order. Once views are bound it posts the
 * session to the user bonus endpoint; parseJson keeps only bonuses with order_id 0 whose end time
 * has not passed and refreshes the list. Tapping an item checks whether its bonus_id appears in
 * theModel.bonus_list, the bonuses usable for this order; if so the id is returned as "result"
 * with RESULT_OK and the screen finishes, otherwise a toast shows the minimum goods amount needed.
 */
package com.product.shop.ui.flow;

import android.app.Activity;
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
import com.product.shop.common.StartActivity;
import com.product.shop.common.ui.BackActivity;
import com.product.shop.entity.BonusModel;
import com.product.shop.entity.FlowModel;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_select_bouns)
public class SelectBounsActivity extends BackActivity implements StartActivity {

	/**
	 * Supplies bonus_list, the subset usable for this order; the list itself shows every unused,
	 * unexpired bonus of the user.
	 */
	@Extra
	protected FlowModel theModel;

	@ViewById
	protected RecyclerView listView;

	@ViewById
	protected ImageView navBack;
	/**
	 * Filled only by parseJson, which appends without clearing, so each successful response adds
	 * its rows again.
	 */
	private ArrayList<BonusModel> mData1 = new ArrayList<>();

	protected RecyclerView.Adapter<ViewHolder> mAdapter = new RecyclerView.Adapter<ViewHolder>() {

		@Override

		public int getItemCount() {
			return mData1.size();
		}

		@Override

		public long getItemId(int position) {
			// Ids are plain positions, so they are not stable if rows move.
			return position;
		}

		@Override

		public void onBindViewHolder(ViewHolder holder, int position) {
			final BonusModel object = mData1.get(position);
			holder.name.setText(object.type_name);
			// "%.0f" prints a whole number, e.g. 20.0 shows as "20"; the field must be a floating
			// type or formatting throws.
			holder.money.setText(String.format("%.0f", object.type_money));
			holder.typemoney.setText(String.format("满%.0f元可使用", object.min_goods_amount));
			holder.bonusDecs.setText(object.bonus_decs);
			holder.date.setText(String.format("有效期: %s - %s", object.use_startdate,
					object.use_enddate));

			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 只有当前订单可用的红包才能选择
					boolean flag = false;
					// Stays 0 when the tapped bonus is not in bonus_list; when found it equals
					// object.bonus_id.
					int bonus_id = 0;
					for (int i = 0; i < theModel.bonus_list.size(); i++) {
						if (theModel.bonus_list.get(i).bonus_id == object.bonus_id) {
							flag = true;
							bonus_id = theModel.bonus_list.get(i).bonus_id;
							break;
						}
					}
					if (flag) {
						Intent intent = new Intent();
						intent.putExtra("result", bonus_id);
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else {
						// Shown for bonuses the user owns but that are not allowed for this order,
						// naming the minimum amount.
						showMiddleToast(String.format("满%.0f元就可以使用了哦",object.min_goods_amount));
					}
				}
			});
		}

		@Override

		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			// attachToRoot is false because the RecyclerView attaches the row itself.
			View view = LayoutInflater.from(getBaseContext()).inflate(R.layout
					.bonus_list_item, parent, false);

			return new ViewHolder(view);

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	protected void initView() {

		int space = getResources().getDimensionPixelSize(R.dimen.shop_list_item_vertical_space);
		listView.addItemDecoration(new SpaceItemDecoration(space));

		listView.setAdapter(mAdapter);

		// A grid with a single span lays rows out as a vertical list.
		GridLayoutManager layoutManager = new GridLayoutManager(this, 1, GridLayoutManager
				.VERTICAL, false);
		listView.setLayoutManager(layoutManager);
		listView.setItemAnimator(new DefaultItemAnimator());
		listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

			}
		});
		navBack.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onBackPressed();
				return false;
			}
		});
		// Loading starts only after views and the adapter are set, so the response has a list to
		// refresh.
		post();
	}

	public void post() {
		// The progress bar is hidden only in parseJson's code 1 branch.
		showProgressBar(true, "正在载入");
		RequestParams params = new RequestParams();
		params.put("session", MyApp.getAuthData());
		postNetwork(getListUrl(), params, getListUrl());
	}

	protected String getListUrl() {
		return Global.HOST_API + "=/user/bonus";
	}

	@Override
	public void parseJson(int code, JSONObject respanse, String tag, int pos, Object data) throws
			JSONException {
		// Code 1 is the success branch; other codes leave the list empty.
		if (code == 1) {
			JSONArray jsonBonuses = respanse.optJSONArray("data");
			for (int i = 0; i < jsonBonuses.length(); i++) {
				BonusModel bonus = new BonusModel(jsonBonuses.getJSONObject(i));
				// 只保留未使用且未过期的红包
					long endMillis = bonus.use_end_date*1000;
				if((bonus.order_id == 0) && (endMillis >= System.currentTimeMillis())){
					mData1.add(bonus);
				}
			}
			showProgressBar(false);
			mAdapter.notifyDataSetChanged();
		}
	}


	class ViewHolder extends RecyclerView.ViewHolder {
		TextView name;
		TextView date;
		TextView money;
		TextView typemoney ;
		TextView bonusDecs ;
		View bg;

		public ViewHolder(View itemView) {
			super(itemView);
			name = (TextView) itemView.findViewById(R.id.name);
			money = (TextView) itemView.findViewById(R.id.money);
			typemoney = (TextView) itemView.findViewById(R.id.typemoney);
			bonusDecs = (TextView) itemView.findViewById(R.id.bonusDecs);
			date = (TextView) itemView.findViewById(R.id.date);
			this.bg = itemView.findViewById(R.id.bg);
		}
	}

	/**
	 * Adds full space left and right and half below, none on top; space 16 gives left 16, right
	 * 16, bottom 8.
	 */
	public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

		private int space;

		public SpaceItemDecoration(int space) {
			this.space = space;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView
				.State state) {
			outRect.left = space;
			outRect.right = space;
			outRect.bottom = space / 2;
		}
	}
}
