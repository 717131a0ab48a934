/*
 * Shows a flash-sale screen with two sale sessions, one selected at a time by two tabs. A list of
 * goods and a countdown follow the selected session. onRefresh posts for the session list, and
 * parseJson rebuilds mData from the reply. setDate then reads the session at index cur-1 to set
 * the title, curState and the timer. The adapter lists the same session's goods_list and shows the
 * add button only while curState is 0. Adding to cart takes three steps: fetch the goods detail,
 * open the spec dialog in showSpec, then post the chosen spec to cartCreateUrl.
 */
package com.product.shop.ui.goodlist;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.base.MyJsonResponse;
import com.product.shop.common.network.MyAsyncHttpClient;
import com.product.shop.common.ui.BaseActivity;
import com.product.shop.entity.CartModel;
import com.product.shop.entity.GoodsModel;
import com.product.shop.entity.MyInfo;
import com.product.shop.entity.SecondBuyModel;
import com.product.shop.ui.goods.GoodsActivity_;
import com.product.shop.ui.goods.SpecSelectDialog;
import com.product.shop.ui.goods.SpecSelectFragment;
import com.product.shop.ui.login.LoginActivity_;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_second_buy)
public class SecondBuyActivity extends BaseActivity {
    /**
     * secondBuyUrl and cartCreateUrl are also passed to postNetwork as tags, and parseJson
     * compares the tag with cartCreateUrl to tell a cart reply from a session-list reply.
     */
    final String secondBuyUrl = Global.HOST_API + "=/second_buy";
    final String getGoodUrl = Global.HOST_API + "=/goods";
    final String cartCreateUrl = Global.HOST_API + "=/cart/add_favourable_to_cart";
    /**
     * Sessions from the last list reply, in server order; index 0 feeds the first tab and index 1
     * the second.
     */
    private ArrayList<SecondBuyModel> mData = new ArrayList<SecondBuyModel>();
    /**
     * Set on every scroll event: true while the last move was downward, false otherwise.
     */
    boolean isSlidingToLast = false;

    @ViewById
    protected ImageView navBack;
    @ViewById
    protected TextView end_hour;
    @ViewById
    protected TextView end_min;
    @ViewById
    protected TextView end_sec;
    @ViewById
    protected TextView status1;
    @ViewById
    protected TextView status2;
    @ViewById
    protected TextView title1;
    @ViewById
    protected TextView title2;
    @ViewById
    protected TextView curTitle;
    @ViewById
    protected TextView endStatus;
    @ViewById
    protected View curTitle2;
    @ViewById
    protected RecyclerView listView;
    @ViewById
    protected View section1;
    @ViewById
    protected View section2;

    /**
     * 1-based number of the selected tab, so the selected session is mData.get(cur-1); it is only
     * ever 1 or 2.
     */
    int cur = 1;
    /**
     * Status of the selected session, copied in setDate: -1 not started, 0 running, 1 ended,
     * matching the stat labels at status+1.
     */
    int curState;
    private CountDownTimer countDownTimer;//定义一个倒计时类
    /**
     * Remaining hours, minutes and seconds of the countdown; onTick decrements them in place,
     * borrowing from the next unit when one drops below zero.
     */
    int durationToValidityHour, durationToValidityMin,durationToValidity;
    /**
     * Milliseconds from now to the target time, used as the CountDownTimer length.
     */
    long totalDuration = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads sessions each time the screen returns to the foreground, which also restarts the
        // countdown that onStop cancelled.
        onRefresh();
    }

    /**
     * Wires the tabs, back button and list once the injected views exist, then loads the sessions.
     */
    @AfterViews
    protected final void initView() {
        section1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping a tap on the already selected tab avoids restarting the timer and
                // rebinding the list for nothing.
                if (cur != 1) {
                    cur = 1;
                    // The selected tab turns orange and the other grey.
                    section2.setBackgroundColor(0xFF9A9E9A);
                    section1.setBackgroundColor(0xFFFF6100);
                    setDate();
                    mAdapter.notifyDataSetChanged();

                }
            }
        });

        section2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cur != 2) {
                    cur = 2;
                    section2.setBackgroundColor(0xFFFF6100);
                    section1.setBackgroundColor(0xFF9A9E9A);
                    setDate();
                    mAdapter.notifyDataSetChanged();

                }
            }
        });
        navBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The list is a one-column vertical grid, spaced by SpaceItemDecoration.
        int space = getResources().getDimensionPixelSize(R.dimen.shop_list_item_vertical_space);
        listView.addItemDecoration(new SpaceItemDecoration(space));
        listView.setAdapter(mAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        //记录列表滑动方向
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A positive dy means the content moved so that later rows come into view.
                if (dy > 0) {
                    //大于0表示正在向下滚动
                    isSlidingToLast = true;
                } else {
                    isSlidingToLast = false;
                }


            }

        });

        onRefresh();
    }

    /**
     * Lists the goods of the selected session only; switching tabs changes cur and calls
     * notifyDataSetChanged instead of swapping data.
     */
    protected RecyclerView.Adapter<ViewHolder> mAdapter = new RecyclerView.Adapter<ViewHolder>() {

        @Override
        public int getItemCount () {
            int count = 0;
            // With one session loaded and the second tab selected (cur 2, size 1), the count is 0
            // rather than an index error.
            if (mData.size() < cur) {
                count = 0;
            } else {
                SecondBuyModel secondBuyModel = mData.get(cur-1);
                count = secondBuyModel.goods_list.size();
            }

            return count;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Runs only when getItemCount was above zero, so mData.get(cur-1) exists here.
            final SecondBuyModel secondBuyModel = mData.get(cur-1);
            final SecondBuyModel.SecondBuyGoodModel good = secondBuyModel.goods_list.get(position);
            holder.name.setText(good.goods_name);
            //总限量:30(每人限购3件)

            holder.rank_list_item_limit.setText("总限量:"+good.favourable_number+"(每人限购"+good.limit_number+"件)");
            // Logged-in users see the price plus the market price struck through; others see a
            // login prompt and no market price.
            if (MyInfo.isLogin(getApplication())) {
                String str = String.format("￥%.2f", good.market_price);
                holder.points_cost.setText(good.getPrice());
                SpannableString msp=new SpannableString(str);
                msp.setSpan(new StrikethroughSpan(),0,str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.goodMarketPrice.setText(msp);
                holder.goodMarketPrice.setVisibility(View.VISIBLE);
            } else {
                holder.points_cost.setText("价格登录可见");
                holder.goodMarketPrice.setVisibility(View.GONE);
            }
            holder.sale.setText(good.getSaleNum());

            String imgUrl = good.getImage();
            getImageLoad().loadImageDefaultCoding(holder.image, imgUrl);
            // Opens the goods page with both the session and the item, flagged as a flash-sale
            // purchase.
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SecondBuyActivity.this, GoodsActivity_.class);
                    intent.putExtra("goodsId", good.goods_id);
                    intent.putExtra("isSecondBuy", true);
                    intent.putExtra("theSecondBuy", secondBuyModel);
                    intent.putExtra("theSecondBuyItem", good);
                    startActivity(intent);
                }
            });
            // Both branches set visibility because holders are recycled across rows; only a
            // running session (curState 0) offers the add button.
            if (curState != 0) {
                holder.addcart.setVisibility(View.GONE);
            } else {
                holder.addcart.setVisibility(View.VISIBLE);
            }
            // Adding first fetches full goods data for the spec dialog; the cart request itself is
            // sent later from showSpec.
            holder.addcart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgressBar(true);
                    RequestParams params = new RequestParams();
                    params.put("goods_id",good.goods_id);
                    params.put("session", MyApp.getAuthData());
                    MyAsyncHttpClient.post(SecondBuyActivity.this, getGoodUrl, params, new MyJsonResponse(SecondBuyActivity.this) {
                        @Override
                        public void onMySuccess(JSONObject response) {
                            showProgressBar(false);
                            try {
                                // GoodsModel is built from the reply's data object and handed to
                                // the spec dialog with the list item.
                                GoodsModel goodsModel = new GoodsModel(response.optJSONObject("data"));
                                showSpec(good, goodsModel);
                            } catch (JSONException e) {
                            }
                        }

                        @Override
                        public void onMyFailure(JSONObject response) {
                            showProgressBar(false);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            showProgressBar(false);
                        }
                    });
                   showProgressBar(true, "");

                }
            });

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but without attaching lets RecyclerView add the row itself
            // while still using the parent's layout params.
            View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.second_list_item, parent, false);
            return new ViewHolder(view);
        }

    };

    /**
     * Sends only the session token; the reply comes back through parseJson with secondBuyUrl as
     * its tag.
     */
    public void onRefresh() {
        RequestParams params = new RequestParams();
        params.put("session", MyApp.getAuthData());
        postNetwork( secondBuyUrl, params, secondBuyUrl);
    }

    public void postGoodsDetail(int goodsId){

    }

    /**
     * A code of 1 is success; any other code, for either request, shows the out-of-stock toast.
     */
    @Override
    public void parseJson (int code, JSONObject respanse, String tag, int pos, Object data) throws
            JSONException {
        if (code==1){
            showProgressBar(false);
            // A cart reply only confirms with a toast; the list is not reloaded.
            if (tag.equals(cartCreateUrl)){
                Toast.makeText(this, "成功加入进货车", Toast.LENGTH_SHORT).show();
            }
            else {
                // A missing data array leaves mData empty, so the list shows nothing and setDate
                // returns early.
                JSONArray jsonSecondBuys = respanse.optJSONArray("data");
                mData.clear();
                // Every session is stored, but only the first two get tab labels and only those
                // two can be selected through cur.
                for (int i = 0; jsonSecondBuys != null && i < jsonSecondBuys.length(); i++) {
                    SecondBuyModel secondBuy = new SecondBuyModel(jsonSecondBuys.getJSONObject(i));
                    mData.add(secondBuy);
                    // Status labels index stat with status+1, so -1, 0 and 1 map to its three
                    // entries.
                    if(i==0) {
                        title1.setText(secondBuy.act_name);
                        status1.setText(stat[secondBuy.status+1]);
                    }else if(i==1) {
                            title2.setText(secondBuy.act_name);
                        status2.setText(stat[secondBuy.status+1]);
                        }
                }
                // setDate must run before the rebind so curState, which controls the add button,
                // matches the new data.
                setDate();
                mAdapter.notifyDataSetChanged();
            }
        }
        else {
            showMiddleToast("库存不足!");
        }
    }

    /**
     * Requires login; without it the user is sent to the login screen and no dialog opens.
     */
    protected void showSpec(final SecondBuyModel.SecondBuyGoodModel theModel, GoodsModel
            goodsModel) {
        if (!MyInfo.isLogin(getApplication())) {
            Toast.makeText(this, "请先登录再进行操作", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(SecondBuyActivity.this, LoginActivity_.class));
        } else {
            SpecSelectFragment specDialogFragment = new SpecSelectFragment();
            Bundle specBundle = new Bundle();
            specDialogFragment.setSecondItemModel(theModel, goodsModel);
            specDialogFragment.setArguments(specBundle);
            specBundle.putBoolean("state", false);
            specDialogFragment.setCallBack(
                    new SpecSelectDialog.SpecSelectListener() {
                        @Override
                        public void onBuy (List<CartModel> carts) {
                        }

                        @Override
                        public void onAddCart(List<CartModel> carts) {
                            // Only the first chosen cart entry is used; an empty choice does
                            // nothing.
                            if(carts.isEmpty()){
                                return;
                            }
                            // Remaining allowance must cover the quantity: with favourable_number
                            // 30, a request for 30 passes (30-30=0) and 31 fails (-1).
                            if(theModel.favourable_number-carts.get(0).goods_number<0){
                                showMiddleToast("此商品已被抢光\n无法加入进货车");
                            }
                            else {
                                RequestParams params = new RequestParams();
                                try {
                                    JSONObject ob = new JSONObject();
                                    ob.put("goods_id", theModel.goods_id);
                                    // The act id comes from the currently selected session, so the
                                    // tab must not change between opening the dialog and adding.
                                    ob.put("act_id", mData.get(cur-1).act_id);
                                    ob.put("spec", carts.get(0).goods_attr_id);
                                    ob.put("number", carts.get(0).goods_number);
                                    ob.put("session", MyApp.getAuthJson());
                                    // The whole request goes as one serialized JSON string under
                                    // the json key, with the session object inside it.
                                    params.put("json", ob.toString());
                                    postNetwork(cartCreateUrl, params, cartCreateUrl);

                                } catch (Exception e) {
                                    Global.errorLog(e);
                                }
                            }
                        }
                    }, false);
            specDialogFragment.show(getSupportFragmentManager(), "provincesPicker");
            // Runs the show transaction now instead of on a later loop pass.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Does nothing until the selected session exists, e.g. before the first reply or when only one
     * session came back and tab 2 is chosen.
     */
    private void setDate(){
        if (mData.size() < cur) {
            return;
        }
        SecondBuyModel secondBuyModel = mData.get(cur-1);
        curTitle.setText(String.format("抢购时间: %s-%s", secondBuyModel.start_time, secondBuyModel.end_time));
        // curState is updated here and read by the adapter on the next bind.
        curState = secondBuyModel.status;

        // An ended session shows no countdown and stops any running timer.
        if (curState == 1) {
            curTitle2.setVisibility(View.GONE);
            if(countDownTimer!=null){
                countDownTimer.cancel();
            }
        }
        else if(curState == 0){
            // A running session counts down to its end time; a pending one (below) counts down to
            // its start time.
            curTitle2.setVisibility(View.VISIBLE);
            endStatus.setText("距结束:");
            compareCurTime(secondBuyModel.end_time);
        }
        else if(curState == -1){
            curTitle2.setVisibility(View.VISIBLE);
            endStatus.setText("距开始:");
            compareCurTime(secondBuyModel.start_time);
        }
    }
    /**
     * Treats end as a time of day on today's date, formatted with today's date prefix and ":00"
     * appended to make a full timestamp.
     */
    private void compareCurTime(String end){
        SimpleDateFormat dateFormate2 = new SimpleDateFormat("yyyy-MM-dd ");
        Date now = new Date(System.currentTimeMillis());
        String end1 = dateFormate2.format(now);
        String end2 =  end1 + end +":00";

        int late = 0;
        SimpleDateFormat dateFormate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formatting now and parsing it back drops the milliseconds, so the difference is a whole
        // number of seconds.
        String begin = dateFormate.format(now);

        try {
            Date date1 = dateFormate.parse(begin);
            Date date2 = dateFormate.parse(end2);
            totalDuration = date2.getTime() - date1.getTime();
            // If parsing fails, late stays 0 and the display shows 00:00:00.
            late = (int) (totalDuration / 1000);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Cancelling first keeps a single timer running when the tab or data changes.
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        // Example: 6270 seconds left gives 1 hour, (6270-3600)/60 = 44 minutes and 6270-3600-2640
        // = 30 seconds, shown as 01:44:30.
        durationToValidityHour=late/(3600);
        durationToValidityMin=(late-durationToValidityHour*3600)/60;
        durationToValidity=(late-durationToValidityHour*3600-durationToValidityMin*60);
        end_hour.setText(String.format("%02d",durationToValidityHour));
        end_min.setText(String.format("%02d",durationToValidityMin));
        end_sec.setText(String.format("%02d",durationToValidity));
        startUpTimer();
    }
    /**
     * Looks up the row's views once per inflated row so binding does not repeat findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView goodMarketPrice;
        TextView points_cost;
        ImageView image;
        TextView rank_list_item_limit;
        TextView sale;
        Button addcart;
        LinearLayout container;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.rank_list_item_title);
            goodMarketPrice = (TextView) itemView.findViewById(R.id.goodMarketPrice);
            rank_list_item_limit = (TextView) itemView.findViewById(R.id.rank_list_item_limit);
            points_cost = (TextView) itemView.findViewById(R.id.rank_list_item_price);
            image = (ImageView) itemView.findViewById(R.id.rank_list_item_img);
            sale = (TextView) itemView.findViewById(R.id.rank_list_item_sale);
            addcart =(Button) itemView.findViewById(R.id.rank_list_item_add);
            container = (LinearLayout) itemView.findViewById(R.id.home_list_item_container);

        }
    }

    /**
     * Stops the ticking while the screen is not visible; onResume reloads and restarts it.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
    }
    /**
     * Ticks once a second for totalDuration and moves the shown time down by hand instead of using
     * millisUntilFinished.
     */
    private void startUpTimer(){
        countDownTimer = new CountDownTimer(totalDuration,1000) { //第一个参数表示总时间，第二个表示间隔时间。
            @Override
            public void onFinish() {
            }
            @Override
            public void onTick(long millisUntilFinished) {
                // The zero check runs right after the decrement: from 00:00:01 one tick reaches
                // zero, stops the timer and reloads the sessions.
                durationToValidity--;
                if(durationToValidityHour<=0&&durationToValidityMin<=0&&durationToValidity<=0){
                    this.cancel();
                    onRefresh();

                }
                if(durationToValidity>=0){
                    end_sec.setText(String.format("%02d",durationToValidity));
                }else{
                    // Borrowing: from 01:00:00 the seconds go to -1, become 59, and the minutes
                    // drop to -1, which becomes 59 while the hour drops, giving 00:59:59.
                    durationToValidity = 59;
                    end_sec.setText(String.format("%02d",durationToValidity));
                    decreaseMin();
                }
            }
            // Called only when the seconds wrap; borrows from the hours in the same way.
            private void decreaseMin(){
                durationToValidityMin--;
                if(durationToValidityMin>=0){
                    end_min.setText(String.format("%02d",durationToValidityMin));
                }else{
                    durationToValidityMin = 59;
                    end_min.setText(String.format("%02d",durationToValidityMin));
                    decreaseHour();
                }
            }
            private void decreaseHour(){
                durationToValidityHour--;
                if(durationToValidityMin>=0){
                    end_hour.setText(String.format("%02d",durationToValidityHour));
                }
            }
        };
        countDownTimer.start();
    }
    /**
     * Adds side padding to every row and a half-size gap below it, with no top offset.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view ,RecyclerView parent ,RecyclerView
                .State state) {
            // Example: a space of 16 px gives 16 px left and right and 8 px below each row.
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space/2;
        }

    }
    /**
     * Tab status labels indexed by status+1: not started yet, on sale, ended.
     */
    private String[] stat = {"即将开始","抢购中","已结束"};
}
