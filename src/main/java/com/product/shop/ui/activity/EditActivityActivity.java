/*
 * Shows one activity ticket passed in as an extra and lets the user set a time, region,
 * salesperson, phone, address and postscript, then posts them to the release endpoint. When the
 * ticket already has an activity id, initView calls post() to fetch the saved details, and
 * parseJson replaces `detail`, fills the form and refreshes the image grid. The `detail` model is
 * state shared by every step: the pickers, the salesperson result and the form all write into it,
 * and releaseActivity reads it back. The ticket status decides what is editable and which bottom
 * buttons show.
 */
package com.product.shop.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.product.shop.ImagePagerActivity_;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.ui.BaseActivity;
import com.product.shop.common.widget.ListItem1;
import com.product.shop.common.widget.LoginAutoCompleteEdit;
import com.product.shop.entity.ActvityDetailModel;
import com.product.shop.entity.ActvityTicketModel;
import com.product.shop.entity.CityModel;
import com.product.shop.entity.DistrictModel;
import com.product.shop.entity.ProvinceModel;
import com.product.shop.entity.SalemanModel;
import com.product.shop.ui.settings.AddressPickerDialog;
import com.product.shop.ui.settings.AddressPickerFragment;
import com.product.shop.utils.DatabaseHelper;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_edit_activity)
public class EditActivityActivity extends BaseActivity {

    @ViewById protected	TextView		navTitle;
    @ViewById protected	TextView		typemoney;
    @ViewById protected	TextView		name;
    @ViewById protected	TextView		ticketDecs;
    @ViewById protected	EditText		postscriptText;
    @ViewById protected	TextView		date;
    @ViewById protected	ImageView		navBack;
    @ViewById protected	Button			btnSubmit;
    @ViewById protected	View			layoutBottom;
    @ViewById protected	Button			btnComment;
    @ViewById protected	ListItem1		selectDate;
    @ViewById protected	ListItem1		selectCity;
    @ViewById protected	ListItem1		selectSaleman;
    @ViewById protected	LoginAutoCompleteEdit	editTel;
    @ViewById protected	LoginAutoCompleteEdit	editAddress;
    
    @ViewById
    View commentView;
    
    /**
     * Both URLs also serve as request tags; parseJson compares the tag against them to tell the
     * fetch response from the release response.
     */
    private final String getActivityUrl = Global.HOST_API+"=/activity/view";
    private final String releaseActivityUrl = Global.HOST_API+"=/activity/release";
    /**
     * Request code for the salesperson picker; onActivityResult acts only when this code comes
     * back with RESULT_OK.
     */
    private final int RESULT_SALEMAN = 20001;

    /**
     * Must be supplied by the caller, because onResume and initView dereference it directly.
     */
    @Extra
    ActvityTicketModel theModel = null;
    
    ActvityDetailModel detail;

    @ViewById 
    GridView gridView;

    /**
     * Starting with an empty model means `detail` already exists before any response, when the
     * adapter and pickers first read it.
     */
    public EditActivityActivity() {
    	detail = new ActvityDetailModel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Runs on every return to the foreground, including after the salesperson picker closes,
        // so the ticket header is rewritten each time.
        super.onResume();
        name.setText(theModel.type_name);
        // "%.0f" drops decimals with rounding, so an amount of 12.6 is shown as "13".
        typemoney.setText(String.format("%.0f",theModel.type_money));
        ticketDecs.setText(theModel.ticket_decs);
        date.setText(String.format("%s 至 %s",theModel.use_startdate,theModel.use_enddate));

    }
    @AfterViews
    protected void initView() {

        navBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(EditActivityActivity.this, CommentSalemanActivity_.class);
            	intent.putExtra("activity_id",theModel.activity_id);
            	startActivity(intent);
            }
        });
        
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	releaseActivity();
            }
        });
        
        selectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	showDateTimePickerDialog();
            }
        });
        
        selectCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	doSelectCity();
            }
        });
        
        selectSaleman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(EditActivityActivity.this, SelectSalemanActivity_.class);
            	intent.putExtra("theModel",theModel);
            	startActivityForResult(intent,RESULT_SALEMAN);
            }
        });
        // Default label, kept until the server detail or a picker result replaces it.
        selectSaleman.setValue("系统分配");
        
        // An activity_id of 0 means the ticket has no activity yet, so there is nothing to fetch
        // and the form starts empty.
        if (theModel.activity_id!=0)
        	post();
        else
        	detail = new ActvityDetailModel();
        
        // The bar is shown first, then the status checks below may hide it or show it again; the
        // "completed" check must run after the read-only block to bring it back.
        layoutBottom.setVisibility(View.VISIBLE);
        // Only unused tickets can be edited; otherwise the form is read-only
        if (!theModel.status.equals("not_use")) {
        	layoutBottom.setVisibility(View.GONE);
        	navTitle.setText("查看任务");
        	// Swapping in empty listeners leaves the rows visible but makes tapping them do
        	// nothing.
        	selectDate.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            }
	        });
	        
	        selectSaleman.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            }
	        });
	        
	        selectCity.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            }
	        });
	        editTel.setEnabled(false);
	        postscriptText.setEnabled(false);
	        editAddress.setEnabled(false);
        }
        
        // "completed" already went through the read-only block above, so the bar returns with only
        // the comment button and no submit.
        if (theModel.status.equals("completed")) {
        	layoutBottom.setVisibility(View.VISIBLE);
        	btnComment.setVisibility(View.VISIBLE);
        	btnSubmit.setVisibility(View.GONE);
        	commentView.setVisibility(View.VISIBLE);
        }
        // Here the comment view shows, but the bottom bar stays hidden from the read-only block.
        if (theModel.status.equals("finished")) {
        	commentView.setVisibility(View.VISIBLE);
        }
        // The adapter reads detail.activity_img, so it shows nothing until the fetch fills
        // `detail` and calls notifyDataSetChanged again.
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        gridView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the grid handles scrolling and
                // item taps as usual.
                return false;
            }
        });

    }
    
    /**
     * Copies the form into `detail`, checks the required fields, and sends every field as one JSON
     * string under the "json" parameter.
     */
    void releaseActivity(){
    	detail.address = editAddress.getText().toString();
    	detail.postscript = postscriptText.getText().toString();
    	detail.activity_time = selectDate.getValue();
    	detail.mobile = editTel.getText().toString();
    	detail.activity_ticket_id = theModel.activity_ticket_id;
    	
		// A province of 0 means no region has been chosen, because only the region picker or the
		// fetched detail set it; any empty field stops the request with a toast.
		if(detail.mobile.equals("")||detail.address.equals("")||detail.province==0||detail.activity_time.equals(""))
		{
			showMiddleToast("请正确填写信息!");
			return;
		}

    	RequestParams params = new RequestParams();
    	try {
    		JSONObject ob = new JSONObject();
    		ob.put("session", MyApp.getAuthJson());
    		ob.put("saleman_id", detail.saleman_id);
    		ob.put("postscript", detail.postscript);
    		ob.put("ticket_id", detail.activity_ticket_id);
    		ob.put("activity_time", detail.activity_time);
    		ob.put("province", detail.province);
    		ob.put("city", detail.city);
    		ob.put("district", detail.district);
    		ob.put("address", detail.address);
    		ob.put("mobile", detail.mobile);
    		
    		params.put("json", ob.toString());
    		// parseJson hides the progress bar when the release response arrives with code 1.
    		showProgressBar(true);
    		postNetwork(releaseActivityUrl,params,releaseActivityUrl);
    	} catch (Exception e) {
    		// A JSON error is logged and no request is sent.
    		Global.errorLog(e);
    	}
    }
    private void showDateTimePickerDialog(){
    	// The picker writes the chosen time into selectDate, which releaseActivity later reads
    	// with getValue.
    	DateTimePickDialogUtil dateTimePicker = new DateTimePickDialogUtil(EditActivityActivity.this, null);
   	    dateTimePicker.dateTimePickDialog(selectDate); 
   }
    
    /**
     * Opens the region picker; its callback stores the three ids in `detail` for the release
     * request and writes a readable label on the row.
     */
    void doSelectCity()
    {
        // display provinces Dialog
        AddressPickerFragment provincesDialogFragment = new AddressPickerFragment();
        Bundle provincesBundle = new Bundle();
        provincesBundle.putString("title", "选择所在地");
        provincesDialogFragment.setArguments(provincesBundle);
        // set a picker call back to receive the result when picker dismiss
        provincesDialogFragment.setCallBack(new AddressPickerDialog.OnAddressSetListener() {
            @Override
            public void onAddressSet(ProvinceModel province, CityModel city, DistrictModel district) {
            	detail.province = province.ProvinceID;
            	detail.city = city.CityID;
                detail.district = district.DistrictID;
                // Province "A", city "B" and district "C" give "A-B-C", the same format parseJson
                // builds from the database names.
                selectCity.setValue(province.ProvinceName+"-"+city.CityName+"-"+district.DistrictName);
            }
        });
        provincesDialogFragment.show(getSupportFragmentManager(), "provincesPicker");
        // Forces the show transaction to run now instead of on a later pass of the main loop.
        getSupportFragmentManager().executePendingTransactions();
    }
    /**
     * Fetches the saved activity; unlike the release request, the session here is sent as a plain
     * parameter from getAuthData.
     */
    public void post() {
        RequestParams params = new RequestParams();
        params.put("session", MyApp.getAuthData());
        params.put("activity_id",theModel.activity_id);
        postNetwork(getActivityUrl,params,getActivityUrl);
    }

    @Override
    public void parseJson(int code, JSONObject respanse, String tag, int pos, Object data) throws JSONException {
        // Responses with any code other than 1 are ignored, including on the release path.
        if (code == 1) {
            if (tag.equals(getActivityUrl)) {

            	// Replaces the whole model, so the ids, the salesperson and the image list all
            	// come from the server.
            	detail = new ActvityDetailModel(respanse.getJSONObject("data"));
            	if (detail!=null) {
            		editAddress.setText(detail.address);
            		// The server sends only region ids; the names are looked up in the local
            		// database.
            		String provinceStr = DatabaseHelper.getInstance(this).getProvinceName(detail.province);
            		String cityStr = DatabaseHelper.getInstance(this).getCityName(detail.city);
            		String districtStr = DatabaseHelper.getInstance(this).getDistrictName(detail.district);
            		editTel.setText(detail.mobile);
            		postscriptText.setText(detail.postscript);
            		selectCity.setValue(provinceStr+"-"+cityStr+"-"+districtStr);
            		selectDate.setValue(detail.activity_time);
            		// An empty name means no salesperson is assigned, shown with the same label as
            		// the default.
            		if (detail.saleman_name.equals(""))
            			selectSaleman.setValue("系统分配");
            		else
            			selectSaleman.setValue(detail.saleman_name);
            		adapter.notifyDataSetChanged();
            	}
            }
            else if (tag.equals(releaseActivityUrl)) {
            	showProgressBar(false);
            	finish();
            	showMiddleToast("发布成功!");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if(requestCode == RESULT_SALEMAN && resultCode == RESULT_OK){
        	// "result" holds the SalemanModel that SelectSalemanActivity puts in its result
        	// intent; only its id is kept for the release request.
        	SalemanModel saleman = (SalemanModel) data.getExtras().get("result");
            detail.saleman_id = saleman.saleman_id;
            selectSaleman.setValue(saleman.saleman_name);
        }
    }
    
    /**
     * Grid adapter with one ImageView per URL in detail.activity_img, read fresh from `detail` on
     * every call.
     */
    BaseAdapter adapter = new BaseAdapter() {

        // Each newly inflated cell's holder is added here; entries are never removed.
        ArrayList<ViewHolder> holderList = new ArrayList<ViewHolder>();

        @Override
        public int getCount() {
            return detail.activity_img.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null because getView reads the URLs straight from `detail`.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder h = null;
            // A new cell is inflated only when none can be recycled; the holder goes in the view's
            // tag so a recycled view can get it back.
            if (convertView == null) {
                h = new ViewHolder();
                h.image = (ImageView) mInflater.inflate(R.layout.image_make_maopao, parent, false);
                holderList.add(h);
                h.image.setTag(h);
            } else {
                h = (ViewHolder) convertView.getTag();
            }

            String imgUrl = detail.activity_img.get(position);
            getImageLoad().loadImageDefaultCoding(h.image, imgUrl);
            h.image.setVisibility(View.VISIBLE);
            // Tapping any thumbnail opens the pager with the whole image list.
            h.image.setOnClickListener(new EditActivityActivity.ClickSmallImage(EditActivityActivity.this));
            return h.image;
        }

        @Override
        public void notifyDataSetChanged() {
        	super.notifyDataSetChanged();
        }

        class ViewHolder {
            ImageView image;
            String uri = "";
        }
    };

    /**
     * Opens the image pager from either an Activity or a Fragment, whichever constructor was used;
     * this screen passes the activity.
     */
    public class ClickSmallImage implements View.OnClickListener {
        private Activity mActivity;
        private Fragment mFragment;

        public ClickSmallImage(Activity activity) {
            mActivity = activity;
        }

        public ClickSmallImage(Fragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onClick(View v) {
        	ImagePagerActivity_.IntentBuilder_ builder;
            // When the activity is set it takes priority; otherwise the fragment is used.
            if (mActivity != null)
                builder = ImagePagerActivity_.intent(mActivity);
            else
                builder = ImagePagerActivity_.intent(mFragment);
            
            // The URLs are copied when the tap happens, so the pager gets the list as it is at
            // that moment.
            ArrayList<String> imageUrls = new ArrayList<String>();
            for(int i=0;i<detail.activity_img.size();i++) {
            	imageUrls.add(detail.activity_img.get(i));
            }
            builder.mArrayUri(imageUrls).start();
        }
    }
}
