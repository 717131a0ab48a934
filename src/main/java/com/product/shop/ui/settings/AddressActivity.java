/*
 * Shows the signed-in user's saved addresses in a sticky-header list and lets the user edit,
 * delete, set the default or pick one. Every request goes through postNetwork with its own URL as
 * the tag. parseJson uses that tag either to rebuild addressModelList from the list response or,
 * after any other successful call, to ask for the list again. The adapter reads addressModelList
 * directly, so the list is refilled before notifyDataSetChanged. mStatus chooses the mode: true
 * opens the editor on a tapped address, and false hands the address back to the calling activity
 * as a result.
 */
package com.product.shop.ui.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.StartActivity;
import com.product.shop.common.ui.BackActivity;
import com.product.shop.entity.AddressModel;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

@EActivity(R.layout.activity_address)
public class AddressActivity extends BackActivity implements StartActivity {
    @ViewById
    protected ImageView navBack;
    @ViewById
    protected TextView navEdit;
    @ViewById
    ExpandableStickyListHeadersListView listView;
    /**
     * Each URL also serves as the request tag, so parseJson can tell the responses apart by
     * comparing strings.
     */
    private final String getAddressurl = Global.HOST_API + "=/address/list";
    private final String delAddressurl = Global.HOST_API + "=/address/delete";
    private final String defaultAddressurl = Global.HOST_API + "=/address/setDefault";
    /**
     * Backs the adapter; parseJson clears and refills it in place rather than replacing it.
     */
    List<AddressModel> addressModelList = new ArrayList<AddressModel>();
    MyAdapter myAdapter = null;
    /**
     * Defaults to true (manage mode); a caller that passes false turns taps into a selection that
     * is returned through setResult.
     */
    @Extra
    boolean mStatus = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reloads each time the screen comes back to the foreground, so changes made on screens opened
     * from here are picked up on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        postGetAddress();
    }

    @AfterViews
    protected void initView() {
        // Touch listeners are used instead of click listeners; returning false leaves the event to
        // the view's own handling.
        navBack.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                onBackPressed();
                return false;
            }
        });

        // Opens the editor without an mJumpParam extra, unlike the edit paths below, which pass
        // the tapped address.
        navEdit.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Intent intent = new Intent(AddressActivity.this, EditAddressActivity_.class);
                startActivity(intent);
                return false;
            }
        });

        // The adapter must exist before setAdapter; the null check keeps a single instance if the
        // views are bound again.
        if (myAdapter == null) {
            myAdapter = new AddressActivity.MyAdapter();
        }
        listView.setAdapter(myAdapter);
        postGetAddress();
    }

    /**
     * Only the session is sent; the response carries the whole list, so nothing has to be merged.
     */
    public void postGetAddress() {
        RequestParams params = new RequestParams();
        params.put("session", MyApp.getAuthData());
        postNetwork(getAddressurl, params, getAddressurl);
    }

    public void postDeleteAddress(int address_id) {
        RequestParams params = new RequestParams();
        params.put("session", MyApp.getAuthData());
        params.put("address_id", address_id);
        postNetwork(delAddressurl, params, delAddressurl);
    }

    /**
     * The progress bar shown here stays up through the follow-up list reload and is hidden only
     * when that list response is parsed.
     */
    public void postSetdefault(int address_id) {
        showProgressBar(true, "正在请求");
        RequestParams params = new RequestParams();
        params.put("session", MyApp.getAuthData());
        params.put("address_id", address_id);
        postNetwork(defaultAddressurl, params, defaultAddressurl);
    }

    @Override
    public void parseJson(int code, JSONObject respanse, String tag, int pos, Object data) throws JSONException {
        // Responses with any other code are ignored, and the list stays as it was.
        if (code == 1) {
            if (tag.equals(getAddressurl)) {
                // Clearing first means a response with an empty data array empties the screen
                // instead of keeping stale rows.
                addressModelList.clear();
                JSONArray jsonAddresses = respanse.optJSONArray("data");
                for (int i = 0; i < jsonAddresses.length(); i++) {
                    AddressModel address = new AddressModel(jsonAddresses.getJSONObject(i));
                    addressModelList.add(address);
                }
                myAdapter.notifyDataSetChanged();
                showProgressBar(false);
            }else {
                postGetAddress();
            }
        }
    }


    /**
     * Bound by AndroidAnnotations to item clicks on listView; the argument is the object the
     * adapter's getItem returned for that row.
     */
    @ItemClick
    public void listView(AddressModel item) {
        if (mStatus) {
            Intent intent = new Intent(this, EditAddressActivity_.class);
            intent.putExtra("mJumpParam", item);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("result", item);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * All rows share header id 0, so the sticky list shows a single header, the divider layout,
     * above the whole list.
     */
    class MyAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        @Override
        public int getCount() {
            return addressModelList.size();
        }

        @Override
        public Object getItem(int position) {
            return addressModelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            AddressActivity.ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_address_item, parent, false);
                holder = new AddressActivity.ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.tel = (TextView) convertView.findViewById(R.id.tel);
                holder.tv_del = (TextView) convertView.findViewById(R.id.tv_del);
                holder.tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
                holder.address = (TextView) convertView.findViewById(R.id.address);
                holder.is_default = (CheckBox) convertView.findViewById(R.id.is_default);
                holder.container = convertView.findViewById(R.id.container);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The listeners below are set again on every bind; otherwise a recycled row would
            // still act on the address it showed before.
            final AddressModel item = (AddressModel) getItem(position);
            holder.name.setText(item.consignee);
            holder.tel.setText(item.mobile);
            // For province A, city B, district C and street No. 5, this shows "A - B - C No. 5".
            holder.address.setText(String.format("%s - %s - %s %s", item.province_name, item.city_name, item.district_name, item.address));
            holder.is_default.setChecked(item.default_address == 1);
            holder.is_default.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping an address that is already the default does nothing. Otherwise the
                    // server call is made, and the reload that follows corrects the check marks.
                    if (item.default_address != 1) {
                        postSetdefault(item.id);
                    }
                }
            });
            holder.tv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion waits for the positive button of the confirm dialog; the list
                    // refreshes only after the server reports success.
                    showDialog("提示","确认删除改地址?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            postDeleteAddress(item.id);

                        }
                    });

                }
            });
            holder.tv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AddressActivity.this, EditAddressActivity_.class);
                    intent.putExtra("mJumpParam", item);
                    startActivity(intent);
                }
            });

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only in picking mode does a tap return the address to the caller
                    if (!mStatus) {
                        Intent intent = new Intent();
                        intent.putExtra("result", item);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            });

            return convertView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.divide_15_top_bottom, parent, false);
            }
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // A constant id puts every position under the same header.
            return 0;
        }

    }

    /**
     * Static, so holders keep no reference to the activity.
     */
    private static class ViewHolder {
        TextView name;
        TextView tel;
        TextView tv_del;
        TextView tv_edit;
        TextView address;
        CheckBox is_default;
        View container;

    }
}
