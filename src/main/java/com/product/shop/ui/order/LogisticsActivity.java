/*
 * Shows the shipping company, tracking code and tracking history for one order. initViews installs
 * TraceAdapter on the list and posts the order id and session as a JSON body to the logistics
 * endpoint, then shows a loading indicator. parseJson builds theModel from the reply's data
 * object. updateView then copies its shipper name and code into the header text views and
 * refreshes the list. TraceAdapter reads theModel directly, so until a reply arrives the list
 * reports zero rows.
 */
package com.product.shop.ui.order;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.ui.BaseActivity;
import com.product.shop.entity.LogisticsModel;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_logistics)
public class LogisticsActivity extends BaseActivity{
    /**
     * Serves both as the request URL and as the tag that parseJson uses to recognise the reply.
     */
    private final String logisticsUrl = Global.HOST_API+"=/order/logistics";

    @ViewById protected ImageView navBack;
    @ViewById protected ListView listView;
    @ViewById protected TextView textShipper;
    @ViewById protected TextView textLogisticCode;
    /**
     * Order whose shipment is looked up, supplied as an Intent extra.
     */
    @Extra protected int order_id;

    /**
     * Null until the first successful reply; updateView and TraceAdapter both read it.
     */
    private LogisticsModel theModel;
    private TraceAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void initViews() {
        navBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e){
                onBackPressed();
                return false;
            }
        });

        mAdapter = new TraceAdapter();
        listView.setAdapter(mAdapter);

        RequestParams params = new RequestParams();

        // If building the JSON throws, the error is logged and postNetwork is skipped.
        try {
            JSONObject ob = new JSONObject();
            ob.put("order_id", order_id);
            ob.put("session", MyApp.getAuthJson());

            params.put("json",ob.toString());
            postNetwork(logisticsUrl, params, logisticsUrl);
        } catch (Exception e) {
            Global.errorLog(e);
        }

        showProgressBar(true, "正在载入");
    }

    /**
     * Dereferences theModel, so it must run only after theModel is set; parseJson calls it right
     * after assigning theModel.
     */
    private void updateView() {
        textShipper.setText(theModel.shipperName);
        textLogisticCode.setText(theModel.logisticCode);

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void parseJson(int code, JSONObject respanse, String tag, int pos, Object data) throws JSONException {
        // Error replies hide the indicator and pass the code and reply to showErrorMsg.
        if (code == 1){
            if (tag.equals(logisticsUrl)){
                theModel = new LogisticsModel(respanse.optJSONObject("data"));
                updateView();
                showProgressBar(false);
            }
        } else {
            showProgressBar(false);
            showErrorMsg(code, respanse);
        }
    }

    public class TraceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The null check keeps the list empty before the reply arrives. getItem and getView
            // assume theModel is set, which holds whenever this count is above zero.
            return theModel == null ? 0 : theModel.trace.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the LogisticsItemModel at this position of the trace list.
            return theModel.trace.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LogisticsModel.LogisticsItemModel bean = theModel.trace.get(position);

            // Each row shows the entry's time and context text, and its holder is stored as the
            // view's tag.
            View view = mInflater.inflate(R.layout.logistics_list_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.time = (TextView)view.findViewById(R.id.time);
            holder.content = (TextView)view.findViewById(R.id.content);
            holder.circle1 = view.findViewById(R.id.circle1);
            holder.circle2 = view.findViewById(R.id.circle2);

            // the newest trace entry gets the highlighted marker
            if (bean.first){
                holder.circle2.setVisibility(View.VISIBLE);
            }

            holder.time.setText(bean.time);
            holder.content.setText(bean.context);

            view.setTag(holder);
            return view;
        }

        /**
         * Child views of one trace row: the two text fields and the two marker circles.
         */
        class ViewHolder {
            TextView time;
            TextView content;
            View circle1;
            View circle2;
        }
    }

}
