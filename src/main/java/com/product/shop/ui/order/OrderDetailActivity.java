/*
 * Shows one order's details and lets the user act on it: the header holds status, number, time and
 * address, the list holds the ordered goods, and the footer holds the amounts. Order data comes
 * from two server calls, the order model and the detail model, sent through postNetwork with the
 * request URL as tag. parseJson dispatches each reply by that tag, and updateData runs once a
 * detail model exists, reading both models. The cancel, confirm, pay and logistics buttons are
 * chosen from the order's shipping and pay status. Payment posts the order id to PAY_URL on a
 * background task, hands the returned charge to Pingpp, and shows the outcome in onActivityResult.
 */
package com.product.shop.ui.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.pingplusplus.android.Pingpp;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.ImageLoadTool;
import com.product.shop.common.StartActivity;
import com.product.shop.common.ui.BackActivity;
import com.product.shop.common.util.HeaderAndFooterRecyclerViewAdapter;
import com.product.shop.common.util.RecyclerViewUtils;
import com.product.shop.entity.CartModel;
import com.product.shop.entity.OrderDetailModel;
import com.product.shop.entity.OrderModel;
import com.product.shop.entity.PackageModel;
import com.product.shop.ui.goods.GoodsActivity_;
import com.product.shop.ui.goods.PackageDetailActivity_;
import com.product.shop.utils.DatabaseHelper;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_order_detail)
public class OrderDetailActivity extends BackActivity implements StartActivity {

	/**
	 * Payment endpoint on Global.HOST; postJson posts to it directly with OkHttp rather than
	 * through postNetwork.
	 */
	private static String PAY_URL = Global.HOST + "/client/charge/pay3.php";
	
    @ViewById
    protected Button btnAffirm,btnCancel,btnPay,btnLogistics;
    @ViewById
    protected RecyclerView listView;
    @ViewById
    protected FrameLayout bottom_part;
    @ViewById
    protected ImageView navBack;
    
    protected TextView pay_way,shipping_price,coupon_price,should_pay,goods_amount,postscript, noticeText,
	order_status,order_sn,order_time,address_man,address_tel,address,goods_amount1,deposit,should_pay2;

    /**
     * Footer blocks for the two price breakdowns; updateData shows exactly one of them, depending
     * on whether the order is a pre-sale.
     */
    protected View preSaleFlow, normalFlow;
    
    /**
     * Order passed in by the caller; it is replaced when the getOrderUrl reply arrives, and it
     * supplies status, number, time, shipping fee, pay code and goods list.
     */
    @Extra
    protected OrderModel theModel;
    
    /**
     * Id sent in every order request and in the payment request; btnLogistics and the item screens
     * use theModel.order_id instead.
     */
    @Extra
    protected int order_id;
    
    /**
     * Stays null until the getOrderInfoUrl reply arrives, and updateData must not run before then.
     */
    protected OrderDetailModel theDetailModel;
  
    /**
     * Each URL is also the tag of its request, so parseJson tells replies apart by comparing the
     * tag with these strings.
     */
    private final String getOrderUrl = Global.HOST_API + "=/order/detail";
    private final String getOrderInfoUrl = Global.HOST_API + "=/order/info";
    private final String logisticsUrl = Global.HOST_API + "=/order/logistics";
    private final String cancelUrl = Global.HOST_API + "=/order/cancel";
    private final String affirmReceivedUrl = Global.HOST_API + "=/order/affirmReceived";
    private final String getPackageUrl = Global.HOST_API + "=/package_detail";

    private ImageLoadTool imageLoadTool = new ImageLoadTool();
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    /**
     * Refetches the detail model (op 0) and the order model (any op without its own case, here 4)
     * on every resume, including the return from the payment screen.
     */
    public void onResume() {
        super.onResume();
        doWithOrder(0);
        doWithOrder(4);
    }
    

    @AfterViews
    protected void initViews() {
        // Loading indicator stays up until the getOrderInfoUrl reply hides it in parseJson.
        showProgressBar(true, "正在载入");
        // Goes back from the touch listener, so it reacts to the touch itself rather than to a
        // completed click; returning false leaves the event unconsumed.
        navBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onBackPressed();
                return false;
            }
        });
        View header = mInflater.inflate(R.layout.order_detail_header, null);
        View footer = mInflater.inflate(R.layout.order_detail_footer, null);

        pay_way = (TextView)footer.findViewById(R.id.pay_way);
        shipping_price = (TextView)footer.findViewById(R.id.shipping_price);
        coupon_price = (TextView)footer.findViewById(R.id.coupon_price);
        should_pay = (TextView)footer.findViewById(R.id.should_pay);
        goods_amount = (TextView)footer.findViewById(R.id.goods_amount);
        postscript = (TextView)footer.findViewById(R.id.postscript);
        noticeText = (TextView)footer.findViewById(R.id.noticeText);
        
        preSaleFlow = footer.findViewById(R.id.preSaleFlow);
        normalFlow = footer.findViewById(R.id.normalFlow);
        goods_amount1 = (TextView)footer.findViewById(R.id.goods_amount1);
        deposit = (TextView)footer.findViewById(R.id.deposit);
        should_pay2 = (TextView)footer.findViewById(R.id.should_pay2);
        
        order_status = (TextView)header.findViewById(R.id.order_status);
        order_sn = (TextView)header.findViewById(R.id.order_sn);
        order_time = (TextView)header.findViewById(R.id.order_time);
        address_man = (TextView)header.findViewById(R.id.address_man);
        address_tel = (TextView)header.findViewById(R.id.address_tel);
        address = (TextView)header.findViewById(R.id.address);


        listView.addItemDecoration(new SpaceItemDecoration(0));

        // 实现增加头部和底部;
        HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mAdapter);
        listView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        listView.setLayoutManager(new LinearLayoutManager(this));

        RecyclerViewUtils.setHeaderView(listView, header);
        RecyclerViewUtils.setFooterView(listView, footer);
        // Queues the first detail request; the order model at this point is still the one passed
        // in as an extra.
        doWithOrder(0);
    }

    /**
     * Precondition: both theDetailModel and theModel are non-null, and extension_code, order_time
     * and pay_code must be set, since they are dereferenced without checks.
     */
    private void updateData() {

    	// Pre-sale orders show goods amount, deposit and amount due; any other extension_code
    	// shows shipping, coupon, amount due and goods amount. All use two decimals, so 12.5 is
    	// shown as 12.50.
    	if (theDetailModel.extension_code.equals("pre_sale")) {
    		preSaleFlow.setVisibility(View.VISIBLE);
    		normalFlow.setVisibility(View.GONE);
    		goods_amount1.setText(String.format("%.2f", theDetailModel.goods_amount));
    		deposit.setText(String.format("%.2f", theDetailModel.deposit));
    		should_pay2.setText(String.format("%.2f", theDetailModel.should_pay));
    	} else {
    		preSaleFlow.setVisibility(View.GONE);
    		normalFlow.setVisibility(View.VISIBLE);
    		
    		// Shipping fee comes from the order model, while the other amounts come from the
    		// detail model.
    		shipping_price.setText(String.format("%.2f", theModel.shipping_fee));
    		coupon_price.setText(String.format("%.2f", theDetailModel.coupon_value));
    		should_pay.setText(String.format("%.2f", theDetailModel.should_pay));
    		goods_amount.setText(String.format("%.2f", theDetailModel.goods_amount));
    	}

        pay_way.setText(theDetailModel.pay_name);


        order_status.setText(theModel.order_status);
        order_sn.setText(theModel.order_sn);
        // Keeps the first 20 characters of the order time; a shorter string makes substring throw.
        order_time.setText(theModel.order_time.substring(0,20));
        address_man.setText(theDetailModel.consignee);
        address_tel.setText(theDetailModel.mobile);
        postscript.setText(theDetailModel.postscript);

        // Province, city and district are stored as ids and resolved to names through the local
        // database helper.
        String provinceStr = DatabaseHelper.getInstance(this).getProvinceName(theDetailModel.province);
        String cityStr = DatabaseHelper.getInstance(this).getCityName(theDetailModel.city);
        String districtStr = DatabaseHelper.getInstance(this).getDistrictName(theDetailModel.district);

        // Builds province-city-district, then a space and the street address.
        address.setText(provinceStr + "-" + cityStr + "-" + districtStr + " " +theDetailModel.address);

        // Buttons depend on the same two models, so they are rebuilt on every data update.
        initButton();
    }

    /**
     * Resets all buttons before choosing, so a refresh never leaves buttons shown from an earlier
     * state.
     */
    private void initButton() {
        btnCancel.setVisibility(View.GONE);
        btnPay.setVisibility(View.GONE);
        btnLogistics.setVisibility(View.GONE);
        btnAffirm.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the bar's space when no action applies.
        bottom_part.setVisibility(View.INVISIBLE);
        // Unshipped and not fully paid gives cancel and pay, and shipped gives logistics and
        // confirm receipt. Example: shipping 0 and pay 2 matches neither branch, so the bar stays
        // hidden.
        if (theModel.shipping_status == 0 && theModel.pay_status != 2) {
            bottom_part.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
            btnPay.setVisibility(View.VISIBLE);
        } else if (theModel.shipping_status == 1) {
            bottom_part.setVisibility(View.VISIBLE);
            btnLogistics.setVisibility(View.VISIBLE);
            btnAffirm.setVisibility(View.VISIBLE);
        }
        
        // For pre-sale, pay status 0 means the deposit is due; any other status means the balance
        // is due, and cancelling is then removed.
        if (theDetailModel.extension_code.equals("pre_sale")) {
        	if (theModel.pay_status == 0) {
        		btnPay.setText("支付定金");
        	} else {
        		btnPay.setText("支付尾款");
        		btnCancel.setVisibility(View.GONE);
        		noticeText.setText("预售成功后支付尾款。");
        	}
        }
        
        // Runs last so that cash on delivery hides the pay button whatever the branches above
        // decided.
        if (theModel.pay_code.equals("cod")) {
        	btnPay.setVisibility(View.GONE);
        }
    }

    @Click
    protected void btnCancel() {
        // The cancel request (op 1) is only sent after the user confirms the dialog; on success
        // parseJson leaves the screen.
        showDialog("提示", "取消订单?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                doWithOrder(1);
            }
        });
    }

    @Click
    protected void btnAffirm() {
        // Confirm receipt is op 2; its success reply also closes the screen.
        showDialog("提示", "确认收货?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                doWithOrder(2);
            }
        });
    }
    
    @Click
    protected void btnPay() {
		// The list is reused for each attempt and cleared first, so the request carries exactly
		// one id.
		orderlist.clear();
		orderlist.add(order_id);
		// Pay channel is the order's pay_code; the task serializes this request to JSON with the
		// fields channel and order_id.
		new PaymentTask().execute(new PaymentRequest(theModel.pay_code, orderlist));
    }

    @Click
    protected void btnLogistics() {
        Intent intent = new Intent(this, LogisticsActivity_.class);
        // Passes the model's order id, not the order_id extra.
        intent.putExtra("order_id", theModel.order_id);
        startActivity(intent);
    }

    
    protected RecyclerView.Adapter<ViewHolder> mAdapter = new RecyclerView.Adapter<ViewHolder>() {
        @Override
        public int getItemCount() {
            // Zero rows until an order model exists; goods_list must be non-null once it does.
            return theModel == null ? 0 : theModel.goods_list.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        // Each goods row shows name, price, quantity, image and spec, plus review and after-sale
        // links whose labels and targets depend on the item's return and review state.
        @Override
        public void onBindViewHolder(ViewHolder holder, int i) {
            if (theModel == null)
                return;
            final CartModel goodsInfo = theModel.goods_list.get(i);

            //评价与售后
            if (theModel.shipping_status == 2 &&
                    theModel.pay_status == 2) {
                // The review and after-sale links are only made visible for orders that are
                // shipped (2) and paid (2).
                holder.tv_comment.setVisibility(View.VISIBLE);
                holder.tv_after.setVisibility(View.VISIBLE);
            }

            // A missing spec shows the default label instead of name:value.
            if (goodsInfo != null) {
                holder.tv_product_desc.setText(goodsInfo.goods_name);
                holder.tv_price.setText(String.format("￥%.2f", goodsInfo.shop_price));
                holder.tv_buy_num.setText(String.format("%d", goodsInfo.goods_number));
                imageLoadTool.loadImageDefaultCoding(holder.iv_adapter_list_pic, goodsInfo.img);
                if (goodsInfo.goods_attr != null){
                    holder.tv_color_size.setText(goodsInfo.goods_attr.name + ":" + goodsInfo.goods_attr.value);
                }
                else {
                    holder.tv_color_size.setText("规格:默认");
                }

                // A returned item (is_back 1) gets a label with an empty click handler, and its
                // review link is hidden.
                if (goodsInfo.is_back == 1){          //已退货
                    holder.tv_after.setVisibility(View.VISIBLE);
                    holder.tv_after.setText("已退货处理");
                    holder.tv_after.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    holder.tv_comment.setVisibility(View.GONE);
                }else {
                    //判断是否评价过
                    if (goodsInfo.comment_state == 1) {     //已评过
                        // An already reviewed item gets an empty review handler, and its
                        // after-sale link opens the return or exchange screen.
                        holder.tv_comment.setText("已评价");
                        holder.tv_after.setText("申请换退");

                        //申请售后
                        holder.tv_after.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(OrderDetailActivity.this, AfterServiceActivity_.class);
                                intent.putExtra("theModel", goodsInfo);
                                intent.putExtra("order_id", theModel.order_id);
                                startActivity(intent);
                            }
                        });

                        holder.tv_comment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    } else {
                        // Not yet reviewed: the review link opens the comment screen and the
                        // after-sale link the service screen, each given the item and the order
                        // id.
                        holder.tv_comment.setText("去评价");
                        holder.tv_after.setText("申请售后");
                        //申请售后
                        holder.tv_after.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(OrderDetailActivity.this, AfterServiceActivity_.class);
                                intent.putExtra("theModel", goodsInfo);
                                intent.putExtra("order_id", theModel.order_id);
                                startActivity(intent);
                            }
                        });

                        //评价
                        holder.tv_comment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(OrderDetailActivity.this, GoodCommentActivity_.class);
                                intent.putExtra("theModel", goodsInfo);
                                intent.putExtra("order_id", theModel.order_id);
                                startActivity(intent);
                            }
                        });
                    }
                }
                // Overwrites the plain number set above, so quantity 3 is shown as x3.
                holder.tv_buy_num.setText("x" + goodsInfo.goods_number);


            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Bundle items first fetch the package detail, whose reply opens the package
                    // screen; other items open the goods page by id.
                    if (goodsInfo.extension_code.equals("package_buy")) {
                    	postPackageDetail(goodsInfo.goods_id);
                    } else {
                    	GoodsActivity_.intent(OrderDetailActivity.this).goodsId(goodsInfo.goods_id).start();
                    }
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = mInflater.inflate(R.layout.order_list_item, viewGroup, false);
            return new ViewHolder(view);
        }
    };


    /**
     * Op codes: 1 cancel, 2 confirm receipt, 3 logistics, 0 detail info, and any other value the
     * order itself. The body is a single json parameter holding order_id and the session.
     */
    private void doWithOrder(int op) {
        RequestParams params = new RequestParams();

        try {
            JSONObject ob = new JSONObject();
            ob.put("order_id", order_id);
            ob.put("session", MyApp.getAuthJson());
            params.put("json", ob.toString());
            String url;
            switch (op){
                case 1:
                    url = cancelUrl;
                    break;
                case 2:
                    url = affirmReceivedUrl;
                    break;
                case 3:
                    url = logisticsUrl;
                    break;
                case 0:
                	url = getOrderInfoUrl;
                	break;
                default:
                    url = getOrderUrl;
            }
            // Passing the URL as tag is what lets parseJson route the reply.
            postNetwork(url, params, url);
        } catch (Exception e) {
            Global.errorLog(e);
        }
    }
    
    /**
     * Unlike the order calls, this one sends id and session as separate parameters, using the auth
     * data rather than the JSON form.
     */
    public void postPackageDetail(int goodsId) {
    	RequestParams params = new RequestParams();
    	params.put("id", goodsId);
    	params.put("session", MyApp.getAuthData());
    	postNetwork(getPackageUrl, params, getPackageUrl);
    }
    
    /**
     * Replies whose code is not 1 are ignored, so failures leave the screen as it was.
     */
    @Override
    public void parseJson(int code, JSONObject respanse, String tag, int position, Object data) throws JSONException {
        if (code == 1) {
        	if (tag.equals(getOrderInfoUrl)) {
        		showProgressBar(false);
                // Replacing the detail model before updateData means the detail fields shown are
                // always from the newest reply.
                theDetailModel = new OrderDetailModel(respanse.optJSONObject("data"));

        		mAdapter.notifyDataSetChanged();
                updateData();
        	} else if (tag.equals(getOrderUrl)) {
        		theModel = new OrderModel(respanse.optJSONObject("data"));
        		mAdapter.notifyDataSetChanged();
        		// If the order reply comes before the detail reply, drawing waits until the detail
        		// reply calls updateData.
        		if (theDetailModel != null) {
        			updateData();
        		}
        	} else if (tag.equals(cancelUrl)) {
                // Cancel and confirm both leave the screen on success, through onBackPressed.
                onBackPressed();
            } else if (tag.equals(affirmReceivedUrl)) {
                onBackPressed();
            } else if (tag.equals(logisticsUrl)) {

            } else if (tag.equals(getPackageUrl)) {
            	// Wraps the data object in a PackageModel and passes it to the package detail
            	// screen as the theModel extra.
            	PackageModel object = new PackageModel(respanse.optJSONObject("data"));
            	Intent intent = new Intent(this, PackageDetailActivity_.class);
            	intent.putExtra("theModel", object);
            	startActivity(intent);	
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_product_desc;
        TextView tv_price;
        TextView tv_color_size;
        TextView tv_buy_num;
        TextView tv_after;
        TextView tv_comment;
        ImageView iv_adapter_list_pic;

        public ViewHolder(View itemView) {
            super(itemView);
            // The description field is bound to the tv_intro view.
            tv_product_desc = (TextView) itemView.findViewById(R.id.tv_intro);
            tv_price = (TextView)itemView.findViewById(R.id.tv_price);
            tv_color_size = (TextView)itemView.findViewById(R.id.tv_color_size);
            tv_buy_num = (TextView)itemView.findViewById(R.id.tv_buy_num);
            tv_after = (TextView) itemView.findViewById(R.id.tv_after);
            tv_comment = (TextView) itemView.findViewById(R.id.tv_comment);
            iv_adapter_list_pic = (ImageView) itemView.findViewById(R.id.iv_adapter_list_pic);
        }
    }



    /**
     * Adds the given space to the left and right of each row and half of it below; integer
     * division turns 5 into a bottom gap of 2. It is used here with 0, so no gap is added.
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
	 * Payment results come back here with the payment request code; the pay button is re-enabled
	 * first, whatever the result. Fail and invalid show the same message.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			btnPay.setOnClickListener(payAgain);
			if (resultCode == Activity.RESULT_OK) {
				// Only read when the result is RESULT_OK; the order is not refreshed here but in
				// onResume, which follows.
				String result = data.getExtras().getString("pay_result");
				if (result.equals("success")) {
					showButtomToast("支付成功");
				} else if (result.equals("fail")) {
					showButtomToast("支付失败");
				} else if (result.equals("cancel")) {
					showButtomToast("取消支付");
				} else if (result.equals("invalid")) {
					showButtomToast("支付失败");
				}
			}
		}
	}
	
	/**
	 * Blocking call, so it must run off the main thread. It returns the body for a 2xx reply and
	 * null otherwise, and I/O errors are thrown to the caller.
	 */
	private static String postJson(String url, String json) throws IOException {
		MediaType type = MediaType.parse("application/json; charset=utf-8");
		RequestBody body = RequestBody.create(type, json);
		Request request = new Request.Builder().url(url).post(body).build();
		// A new client is built for each call.
		OkHttpClient client = new OkHttpClient();
		Response response = client.newCall(request).execute();
		// Reads the body before checking the status, so it is consumed in both cases.
		String charge = response.body().string();
		return response.isSuccessful() ? charge : null;
	}
	
	/**
	 * Field names are the JSON keys Gson writes for the payment server.
	 */
	class PaymentRequest {
		String channel;
		List<Integer> order_id;

		public PaymentRequest(String channel, List<Integer> order_id) {
			this.channel = channel;
			this.order_id = order_id;
		}
	}
	
	private List<Integer> orderlist = new ArrayList<Integer>();
	// the pay button's listener, given back once a payment attempt has ended
	private final View.OnClickListener payAgain = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			btnPay();
		}
	};
	
	class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {

		@Override
		protected void onPreExecute() {
			// Removes the pay listener while the charge request is in flight, so extra taps send
			// no second request.
			btnPay.setOnClickListener(null);
		}

		@Override
		protected String doInBackground(PaymentRequest... pr) {
			PaymentRequest paymentRequest = pr[0];

			String data = null;

			// Any exception while posting leaves data null, so failures and non-2xx replies are
			// handled alike below.
			String json = new Gson().toJson(paymentRequest);
			try {
				data = postJson(PAY_URL, json);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return data;
		}

		@Override
		protected void onPostExecute(String data) {
			// Failure restores the pay listener and shows a dialog; success keeps it removed until
			// onActivityResult.
			if (data == null) {
				btnPay.setOnClickListener(payAgain);
				showMsg("请求出错", "请检查URL", "URL无法获取charge");
			} else {
				Log.d("charge", data);
				// The charge string from the server starts the payment flow, which reports back
				// through onActivityResult.
				Pingpp.createPayment(OrderDetailActivity.this, data);
			}
		}
	}
	
    /**
     * Joins the title with each non-empty message on a new line, so ("A", "B", "") gives "A\nB".
     * The title argument becomes the first message line, while the dialog title itself is fixed.
     */
    public void showMsg(String title, String msg1, String msg2) {
        String str = title;
        if (null != msg1 && msg1.length() != 0) {
            str += "\n" + msg1;
        }
        if (null != msg2 && msg2.length() != 0) {
            str += "\n" + msg2;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(str);
        builder.setTitle("提示");
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }
    
    @Override
    public void onBackPressed() {
    	// Every exit, including after a successful cancel or confirm, reports RESULT_CANCELED to
    	// the caller.
    	setResult(Activity.RESULT_CANCELED);
    	super.onBackPressed();
    }
    
}
