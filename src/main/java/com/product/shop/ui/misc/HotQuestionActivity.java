/*
 * Lists questions fetched from the server and opens a tapped question's URL in WebActivity_.
 * initViews sets up the one-column list and sends the request. parseJson rebuilds questionList,
 * which the adapter reads for its count and bindings, and then refreshes the list.
 */
package com.product.shop.ui.misc;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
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
import com.product.shop.WebActivity_;
import com.product.shop.common.Global;
import com.product.shop.common.ui.BaseActivity;
import com.product.shop.entity.QuestionModel;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_hot_question)
public class HotQuestionActivity extends BaseActivity {

	@ViewById
	RecyclerView listView;

	@ViewById
	ImageView navBack;
	
	/**
	 * Passed both as the request URL and as the tag, which parseJson checks to recognise this
	 * response.
	 */
	final static String questionsUrl = Global.HOST_API + "=/questions";
	
	protected List<QuestionModel> questionList = new ArrayList<QuestionModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	protected void initViews() {

		navBack.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onBackPressed();
				// Returning false leaves the touch event unconsumed, so the view still gets its
				// normal touch handling.
				return false;
			}
		});

		// With a space of 0, the decoration adds no left, right or bottom offset around the items.
		int space = 0;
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

		// Called after the adapter is attached, so the response can refresh a list that is already
		// set up.
		postGetQuestions();
	}

	protected RecyclerView.Adapter<ViewHolder> mAdapter = new RecyclerView.Adapter<ViewHolder>() {

		@Override
		public int getItemCount() {
			return questionList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {

			// Declared final so that the click listener below can capture it. Each bound row then
			// opens the URL of its own question.
			final QuestionModel object = questionList.get(position);
			holder.title.setText(object.title);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					WebActivity_.intent(HotQuestionActivity.this).url(object.url).start();
				}
			});
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = mInflater.inflate(R.layout.list_item_1,
					parent, false);
			ViewHolder vh = new ViewHolder(view);
			return vh;
		};
	};

	class ViewHolder extends RecyclerView.ViewHolder {

		TextView title;

		public ViewHolder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.title);
		}
	}

	public void postGetQuestions() {
		RequestParams params = new RequestParams();
		params.put("session", MyApp.getAuthData());
		postNetwork(questionsUrl, params, questionsUrl);
	}

	@Override
	public void parseJson(int code, JSONObject respanse, String tag, final int pos,
			Object data) throws JSONException {
		// Skips responses with a code other than 1 and any response whose tag is not the questions
		// URL. In either case the current list is kept.
		if (code != 1 || !tag.equals(questionsUrl))
			return;
		// Clearing before the loop means that a repeated load replaces the list instead of
		// appending duplicates.
		questionList.clear();

		JSONArray jsonQuestions = respanse.optJSONArray("data");
		for (int i = 0; i < jsonQuestions.length(); i++) {
			QuestionModel item = new QuestionModel(jsonQuestions.getJSONObject(i));
			questionList.add(item);
		}
		// A full refresh is used because the whole list may have changed in size and content.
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
			// Each item gets the full space on its left and right and half of it below. Here the
			// space is always 0, so every offset is 0.
			outRect.left = space;
			outRect.right = space;
			outRect.bottom = space / 2;
		}
	}
}
