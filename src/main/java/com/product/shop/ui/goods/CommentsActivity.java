/*
 * Shows a product's reviews with its average score and a segmented filter. After the views are
 * bound, the first segment is checked, the score text and read-only star bar are filled from the
 * launch extras, the adapter is attached and a comments request is posted. Each segment change
 * sets a class id and posts again. The response handler replaces the shared comments list and
 * notifies the adapter, which draws each entry through a view holder.
 */
package com.product.shop.ui.goods;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hedgehog.ratingbar.RatingBar;
import com.loopj.android.http.RequestParams;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.ui.BackActivity;
import com.product.shop.entity.CommentModel;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_comments)
public class CommentsActivity extends BackActivity implements RadioGroup.OnCheckedChangeListener {

    @ViewById
    protected ImageView navBack;

    @Extra
    protected int good_id;

    @Extra
    protected double good_point;

    @ViewById
    protected TextView goodPoint;

    @ViewById
    protected RatingBar ratingbar;

    @ViewById
    protected ListView listView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    protected void initViews(){
        navBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                onBackPressed();
                return false;
            }
        });
        RadioButton radioButton = (RadioButton)findViewById(R.id.segmentedBtn1);
        // The button is checked before the listener is attached on the next line, so no change
        // callback fires here and the first request goes out with curClass still 0.
        radioButton.setChecked(true);
        segmented2.setOnCheckedChangeListener(this);
        // The "%.0f" format rounds the score to a whole number, so 4.6 shows as "5", while the
        // star bar below gets the unrounded 4.6.
        goodPoint.setText(String.format("%.0f", good_point));
        ratingbar.setmClickable(false);
        ratingbar.setStar((float) good_point);

        if(myAdapter == null){
            myAdapter = new MyAdapter();
        }
        listView.setAdapter(myAdapter);
        postGetData();
    }

    @ViewById
    SegmentedGroup segmented2;
    /**
     * Sent as class_id on every request; it stays 0 until the user picks a segment.
     */
    int curClass = 0;

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        switch(id){
            // The ids do not follow button order: the second button sends 4 and the fourth sends
            // 2.
            case R.id.segmentedBtn1:curClass = 1; break;
            case R.id.segmentedBtn2:curClass = 4; break;
            case R.id.segmentedBtn3:curClass = 3; break;
            case R.id.segmentedBtn4:curClass = 2; break;
            default:break;
        }
        postGetData();
        // The spinner is shown after the request is queued and is hidden in parseJson once the
        // comments arrive.
        showProgressBar(true, "正在载入");
    }
    /**
     * parseJson only handles a reply whose url equals this value.
     */
    private final String getCommentsUrl = Global.HOST_API + "=/comments/list";


    public void postGetData() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("goods_id", good_id);
        requestParams.put("class_id", curClass);
        postNetwork(getCommentsUrl, requestParams, getCommentsUrl);
    }

    List<CommentModel> comments = new ArrayList<>();

    @Override
    public void parseJson(int what, JSONObject response, String url, int total, Object object) throws JSONException {
        // Only the what code 1 is handled; any other code does nothing and leaves the spinner as
        // it is.
        switch (what) {
            case 1:
                if (url.equals(getCommentsUrl)) {
                    // Clearing first means each reply replaces the list rather than appending to
                    // it, so switching filters shows only the new class.
                    comments.clear();
                    JSONArray jsonComments = response.optJSONArray("data");
                    for (int i = 0; i < jsonComments.length(); i++) {
                        CommentModel comment = new CommentModel(jsonComments.getJSONObject(i));
                        comments.add(comment);
                    }
                    myAdapter.notifyDataSetChanged();
                    showProgressBar(false);
                }
                break;
        }
    }

    /**
     * Created once in initViews; the null check there keeps a single instance bound to the list.
     */
    MyAdapter myAdapter = null;

    /**
     * Holds the four row views so that a recycled row can skip the findViewById lookups.
     */
    private static class ViewHolder {
        TextView author;
        RatingBar bar;
        TextView time;
        TextView content;
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count is read from the live list, so notifyDataSetChanged after a reload is
            // enough to refresh the rows.
            return CommentsActivity.this.comments.size();
        }

        @Override
        public Object getItem(int position) {
            return CommentsActivity.this.comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids change whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.comment_list_item, parent, false);
                holder = new ViewHolder();
                holder.author = (TextView) convertView.findViewById(R.id.author);
                holder.bar = (RatingBar) convertView.findViewById(R.id.ratingbar);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CommentModel item = CommentsActivity.this.comments.get(position);
            holder.author.setText(item.author);
            // Only the first 11 characters of the create string are shown, so the string must be
            // at least that long.
            holder.time.setText(item.create.substring(0, 11));
            holder.content.setText(item.content);
            holder.bar.setStar((float)item.point);
            return convertView;
        }
    }
}
