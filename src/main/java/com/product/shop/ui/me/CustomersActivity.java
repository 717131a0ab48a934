/*
 * Shows the signed-in user's customers. Once views are bound, the list is attached to an adapter
 * over a shared list and a request carrying the session is posted. parseJson then fills that list
 * from the reply and refreshes the view. The URL doubles as the request tag so the reply can be
 * matched back.
 */
package com.product.shop.ui.me;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.ui.BackActivity;
import com.product.shop.entity.CustomersData;
import com.product.shop.ui.adapter.CustomerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.acitivty_customers)
public class CustomersActivity extends BackActivity {
	public static final String URL_customerInfo = Global.HOST_API  + "=/flow/myCustomer";

	private ListView customersList;
	private CustomerAdapter adapter;
	private List<CustomersData> Datalist = new ArrayList<CustomersData>();
	@ViewById
	protected ImageView navBack;
	@ViewById
	protected TextView recommend_customers;
	
	@AfterViews
	protected final void initView() {
		// Back fires on touch rather than on click, and returning false leaves the event
		// unconsumed.
		navBack.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				onBackPressed();
				return false;
			}
		});
		
		customersList = (ListView) findViewById(R.id.customersList);
		// Adapter and activity share Datalist, so adding to it and notifying is enough to redraw.
		adapter = new CustomerAdapter(this, Datalist);
		customersList.setAdapter(adapter);
		onLoad();
	}

	public void onLoad() {
		RequestParams params = new RequestParams();
		params.put("session", MyApp.getAuthData());
		// The URL is passed again as the tag that parseJson checks.
		postNetwork(URL_customerInfo, params, URL_customerInfo);
	}
	
	@Override
	public void parseJson(int code, JSONObject respanse, String tag, int pos,
			Object data) throws JSONException {
		if (tag.equals(URL_customerInfo)) {
			if (code == 1) {
				JSONArray jsonData = respanse.optJSONArray("data");
				// An empty array leaves both the list and the count untouched.
				if(jsonData.length() !=0){
					for (int i = 0; i < jsonData.length(); i++) {
						CustomersData user = new CustomersData(jsonData.getJSONObject(i));
						Datalist.add(user);
					}
					// Shows this reply's item count, so three customers gives "3". Items are
					// appended to Datalist rather than replacing earlier ones.
					recommend_customers.setText(jsonData.length()+"");
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
