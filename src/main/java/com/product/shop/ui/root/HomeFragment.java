/*
 * Runs the shop's home tab: it locates the device, asks the server which store serves that
 * province and city, then loads the home data into a two-column goods grid whose header holds the
 * banner, announcement line, recommendation tiles and menu icons. Every network reply arrives in
 * parseJson and is routed by its tag, which is always the request URL itself. A successful store
 * reply triggers the home-data refresh, and scrolling to the end of the grid requests the next
 * page of whichever list the segmented control shows. homeData, the two page counters, mType and
 * the loading flags are shared by the scroll, refresh and reply paths. Banner rotation and the
 * announcement ticker run only while there is banner data, and onDestroy unregisters from network
 * events and cancels the ticker.
 */
package com.product.shop.ui.root;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.loopj.android.http.RequestParams;
import com.product.shop.FootUpdate;
import com.product.shop.MainActivity;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.WebActivity_;
import com.product.shop.common.Global;
import com.product.shop.common.ImageLoadTool;
import com.product.shop.common.ui.BaseFragment;
import com.product.shop.common.util.HeaderAndFooterRecyclerViewAdapter;
import com.product.shop.common.util.HeaderSpanSizeLookup;
import com.product.shop.common.util.RecyclerViewUtils;
import com.product.shop.entity.CartModel;
import com.product.shop.entity.GoodsModel;
import com.product.shop.entity.HomeData;
import com.product.shop.entity.MyInfo;
import com.product.shop.entity.SearchModel;
import com.product.shop.entity.SimpleGoodModel;
import com.product.shop.message.MessageReceiver;
import com.product.shop.ui.goodlist.BrandActivity_;
import com.product.shop.ui.goodlist.PackageListActivity_;
import com.product.shop.ui.goodlist.PreSaleActivity_;
import com.product.shop.ui.goodlist.ProductListActivity_;
import com.product.shop.ui.goodlist.RankActivity_;
import com.product.shop.ui.goodlist.SecondBuyActivity_;
import com.product.shop.ui.goods.GoodsActivity_;
import com.product.shop.ui.goods.SpecSelectDialog;
import com.product.shop.ui.goods.SpecSelectFragment;
import com.product.shop.ui.login.LoginActivity_;
import com.product.shop.ui.misc.SearchActivity_;
import com.product.shop.utils.LocationProvider;
import com.product.shop.utils.WrapContentLinearLayoutManager;
import com.product.shop.zxing.android.CaptureActivity;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_home)
public class HomeFragment extends BaseFragment implements FootUpdate.LoadMore,
        RadioGroup.OnCheckedChangeListener, MessageReceiver.NetEventHandle {

    /**
     * Each URL also serves as the tag of its own request, and parseJson compares the reply's tag
     * against these strings to choose a branch, so the strings must stay distinct from one
     * another.
     */
    final String getGoodUrl = Global.HOST_API + "=/goods";
    final String cartCreateUrl = Global.HOST_API + "=/cart/create";
    final String selectStoreUrl = Global.HOST_API + "=/store";

    final String homeDataUrl = Global.HOST_API + "=/home/data";
    final String homeHotDataUrl = Global.HOST_API + "=/home/hot";
    final String homeNewDataUrl = Global.HOST_API + "=/home/new";

    @ViewById
    protected TextView navLocation;
    @ViewById
    protected ImageView navScan;

    private LocationProvider locationProvider;
    private LocationListener locationListener;
    /**
     * Set on resume and when the network comes back, then consumed by the next successful store
     * reply, which then reloads the home data once.
     */
    private boolean needRefresh = false;

    private String currentCity = null;
    private String currentProvince = null;
    /**
     * Blocks a second LocationProvider from being started while a request is still outstanding;
     * the result callback clears it.
     */
    private boolean isLoadingLocation = false;
    /**
     * Returned by the grid's touch listener, so touches are consumed while this is true; the reply
     * branches set it around each swap of the adapter's list.
     */
    private boolean mIsRefreshing = false;
    /**
     * Records whether the latest scroll moved downward (dy > 0); the end-of-list check requires it
     * so that an upward fling ending at the bottom does not load a page.
     */
    boolean isSlidingToLast = false;
    /**
     * True from the moment loadMore sends a request until a reply with a paged tag arrives, so
     * only one page request is outstanding at a time.
     */
    boolean isLoadingMore = false;

    /**
     * These header views come from the home_title layout and are looked up by hand in
     * initListBaseFragment, not bound by annotations.
     */
    SegmentedGroup segments;
    ImageView recommend_grid1, recommend_grid2, recommend_grid3,
            recommend_grid4, recommend_grid5, recommend_grid6;
    private TextView bannerTitle, recommend_title1, recommend_title2;
    @ViewById
    protected EditText editText;
    @ViewById
    protected ImageView gotoTop;
    @ViewById
    protected RecyclerView listView;
    ConvenientBanner banner;

    /**
     * Replaced wholesale on every home-data reply; until then, the click handlers, the visibility
     * hint and the ticker read this default-constructed object.
     */
    HomeData.HomeDataObject homeData = new HomeData.HomeDataObject();

    /**
     * Selects the list the grid shows; loadMore uses it to pick which URL to call and which page
     * counter to advance.
     */
    Type mType = Type.new_good;

    /**
     * Last page requested for each list. Each home-data reply resets both to 1, so the first
     * loadMore afterwards asks for page 2.
     */
    int newPage = 1;
    int hotPage = 1;


    /**
     * Index into homeData.announcements of the title currently shown; the ticker advances it and
     * wraps it back to 0.
     */
    private int curAnnouncement = 0;


    @Override
    public void onCreate(Bundle saveInstanceState) {
        // Registers this fragment for netState callbacks; onDestroy removes it, so the list does
        // not keep a dead fragment.
        MessageReceiver.ehList.add(this);
        super.onCreate(saveInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Locates again on every resume; setting needRefresh makes the resulting store reply also
        // reload the home data.
        initLocation();
        needRefresh = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageReceiver.ehList.remove(this);
        // Cancels any pending announcement tick, so the runnable does not update views after the
        // fragment is destroyed.
        timeHandler.removeCallbacks(announcementSwitchTask);
        if (locationProvider != null) {
            locationProvider.stop();
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //可见的时候
        if(isVisibleToUser){
            //开始轮播
            if (banner != null && homeData.banners.size() != 0) {
                banner.startTurning(5000);
                timeHandler.removeCallbacks(announcementSwitchTask);
                timeHandler.postDelayed(announcementSwitchTask, 3000);
            }
        }else{
            if (banner != null) {
                banner.stopTurning();
                timeHandler.removeCallbacks(announcementSwitchTask);
            }
        }
    }

    @AfterViews
    protected final void initView() {
        // The order matters. reloadLocation may already send the store request, and
        // initListBaseFragment finds banner and segments, which initBannerData then uses, so
        // initBannerData must come last.
        reloadLocation();
        if (!MyInfo.hasStoreId(getContext())) {
            showProgressBar(true, "定位中");
        }
        initListBaseFragment();
        initBannerData();
    }

    @Click
    protected void btnAddCart() {

    }

    @Override
    public void netState(MessageReceiver.NetState netCode) {

        // With no connection it only shows a toast. Any connected state restarts location and
        // flags a refresh, so the home data reloads once a store is resolved. Any other state
        // refreshes directly.
        switch (netCode) {
            case NET_NO:
                showButtomToast("无法连接,请检查网络!");
                break;
            case NET_2G:
            case NET_3G:
            case NET_4G:
            case NET_WIFI:
            case NET_UNKNOWN:
                initLocation();
                needRefresh = true;
                showProgressBar(true);
                break;
            default:
                onRefresh();
                break;

        }
    }

    // opens the topic of the recommendation whose image the tile of this sort shows, none before the home data is loaded
    private void openRecommend(int sort) {
        // Scans the recommendations in order, and the first one whose sort matches is used. The
        // intent extras (model 0 plus topic_id) match the topic case of the banner click handler.
        for (HomeData.RecommendData object : homeData.recommends) {
            if (object.sort == sort) {
                Intent intent = new Intent(getActivity(), ProductListActivity_.class);
                intent.putExtra("model", 0);
                intent.putExtra("topic_id", object.activity_id);
                startActivity(intent);
                return;
            }
        }
    }

    /**
     * Fetches the full goods record for the cart icon of a grid cell. The reply reaches the
     * getGoodUrl branch of parseJson, which opens the spec dialog with it.
     */
    public void postGoodsDetail(final int goodsId) {
        RequestParams params = new RequestParams();
        params.put("goods_id", goodsId);
        params.put("session", MyApp.getAuthData());
        postNetwork(getGoodUrl, params, getGoodUrl);
    }

    private void updateBannerData() {
        // Every banner page gets a new LocalImageHolder, and homeData.banners is its data list;
        // the holder looks its image up in homeData by position.
        banner
                .setPages(new CBViewHolderCreator() {
                    @Override
                    public Object createHolder() {
                        return new LocalImageHolder();
                    }
                }, homeData.banners);

        // Shows the current announcement title straight away, rather than waiting up to 3000 ms
        // for the first tick.
        if (homeData.announcements.size() > 0) {
            bannerTitle.setText(homeData.announcements.get(curAnnouncement).getTitle());
        }
        for (int i = 0; i < homeData.recommends.size(); i++) {
            HomeData.RecommendData object = homeData.recommends.get(i);
            String imgUrl = object.img_url;
            // Sort values 0 to 5 each fill one of the six tiles in order, and other values are
            // ignored. If two recommendations share a sort, the later one's image wins. Note that
            // tile 1 opens the package list on click rather than calling openRecommend(0).
            switch (object.sort) {
                case 0:
                    getImageLoad().loadImageDefaultCoding(recommend_grid1, imgUrl);
                    break;
                case 1:
                    getImageLoad().loadImageDefaultCoding(recommend_grid2, imgUrl);
                    break;
                case 2:
                    getImageLoad().loadImageDefaultCoding(recommend_grid3, imgUrl);
                    break;
                case 3:
                    getImageLoad().loadImageDefaultCoding(recommend_grid4, imgUrl);
                    break;
                case 4:
                    getImageLoad().loadImageDefaultCoding(recommend_grid5, imgUrl);
                    break;
                case 5:
                    getImageLoad().loadImageDefaultCoding(recommend_grid6, imgUrl);
                    break;
            }

        }
        recommend_title1.setText(homeData.recommend_title1);
        recommend_title2.setText(homeData.recommend_title2);

        // Restarts the rotation for the new data in the same way as setUserVisibleHint does,
        // clearing any pending tick first so that ticks do not pile up after repeated refreshes.
        if (banner != null && homeData.banners.size() != 0) {
            banner.startTurning(5000);
            timeHandler.removeCallbacks(announcementSwitchTask);
            timeHandler.postDelayed(announcementSwitchTask, 3000);
        }
    }

    private void initBannerData() {
        // The first segment was already checked in initListBaseFragment before this listener was
        // attached, so that check never reached onCheckedChanged; the grid is first filled by the
        // home-data reply. The page-change listener does nothing.
        segments.setOnCheckedChangeListener(this);
        ViewPager pager = (ViewPager) banner.findViewById(R.id.cbLoopViewPager);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public enum Type {
        hot_good,
        new_good
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Swaps the grid to the list cached for the chosen segment, without any network call; each
        // list keeps its own page counter. An id matching neither button leaves the grid empty.
        mAdapter.removeAll();
        switch (checkedId) {
            case R.id.segmentedBtn1:
                mAdapter.addAll(homeData.new_goods);
                mType = Type.new_good;
                break;
            case R.id.segmentedBtn2:
                mAdapter.addAll(homeData.recommend_goods);
                mType = Type.hot_good;
                break;
        }
        mAdapter.notifyDataSetChanged();
    }

    void showSpec(final GoodsModel theModel) {
        // Adding to the cart needs a session, so a logged-out user gets a toast and the login
        // screen instead of the dialog.
        if (!MyInfo.isLogin(getContext())) {
            Toast.makeText(getActivity(), "请先登录再进行操作", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(getActivity(), LoginActivity_.class));
        } else {
            SpecSelectFragment specDialogFragment = new SpecSelectFragment();

            Bundle specBundle = new Bundle();
            specDialogFragment.setTheModel(theModel);
            specDialogFragment.setArguments(specBundle);
            specBundle.putBoolean("state", false);
            specDialogFragment.setCallBack(new SpecSelectDialog.SpecSelectListener() {
                @Override
                public void onBuy(List<CartModel> carts) {

                }

                @Override
                public void onAddCart(List<CartModel> carts) {
                    // Stock is checked on the goods record fetched by postGoodsDetail, not on the
                    // chosen carts; with zero or less, only a toast is shown and nothing is sent.
                    if(theModel.goods_invertory<=0){
                        showMiddleToast("此商品已被抢光\n无法加入进货车");
                    }else {
                        RequestParams params = new RequestParams();
                        try {
                            // Builds {"carts":[{goods_id, number, spec}, ...], "session": ...} and
                            // sends it as the single form field "json". Every entry carries the
                            // same goods_id; for example, choosing two specs yields two entries
                            // that differ only in number and spec.
                            JSONObject ob = new JSONObject();
                            JSONArray goods = new JSONArray();
                            for (int i = 0; i < carts.size(); i++) {
                                JSONObject obx = new JSONObject();
                                obx.put("goods_id", theModel.goods_id);
                                obx.put("number", carts.get(i).goods_number);
                                obx.put("spec", carts.get(i).goods_attr_id);
                                goods.put(obx);
                            }
                            ob.put("carts", goods);
                            ob.put("session", MyApp.getAuthJson());
                            params.put("json", ob.toString());
                            postNetwork(cartCreateUrl, params, cartCreateUrl);
                        } catch (Exception e) {
                            Global.errorLog(e);
                        }
                    }
                }
            }, false);
            specDialogFragment.show(getFragmentManager(), "provincesPicker");
            // Runs the dialog's fragment transaction at once, instead of leaving it queued.
            getFragmentManager().executePendingTransactions();
        }

    }

    // 请求当前门店
    protected void postSelectStore(String province, String city) {
        // The reply is handled in the selectStoreUrl branch of parseJson: success stores the store
        // id and may refresh, while failure shows the unsupported-region dialog.
        RequestParams params = new RequestParams();
        params.put("session", MyApp.getAuthData());

        params.put("province", province);
        params.put("city", city);
        postNetwork(selectStoreUrl, params, selectStoreUrl);
    }

    protected void initListBaseFragment() {
        // Inflated with no parent because RecyclerViewUtils.setHeaderView attaches it later as the
        // grid's header.
        View bannerLayout = mInflater.inflate(R.layout.home_title, null);
        recommend_title1 = (TextView) bannerLayout.findViewById(R.id.recommend_title1);
        recommend_title2 = (TextView) bannerLayout.findViewById(R.id.recommend_title2);
        bannerTitle = (TextView) bannerLayout.findViewById(R.id.bannerTitle);
        banner = (ConvenientBanner) bannerLayout.findViewById(R.id.bannerViewPager);
        segments = (SegmentedGroup) bannerLayout.findViewById(R.id.segmented2);
        recommend_grid1 = (ImageView) bannerLayout.findViewById(R.id.recommend_grid1);
        recommend_grid2 = (ImageView) bannerLayout.findViewById(R.id.recommend_grid2);
        recommend_grid3 = (ImageView) bannerLayout.findViewById(R.id.recommend_grid3);
        recommend_grid4 = (ImageView) bannerLayout.findViewById(R.id.recommend_grid4);
        recommend_grid5 = (ImageView) bannerLayout.findViewById(R.id.recommend_grid5);
        recommend_grid6 = (ImageView) bannerLayout.findViewById(R.id.recommend_grid6);

        ImageView iv_menu_0 = (ImageView) bannerLayout.findViewById(R.id.iv_menu_0);
        ImageView iv_menu_1 = (ImageView) bannerLayout.findViewById(R.id.iv_menu_1);
        ImageView iv_menu_2 = (ImageView) bannerLayout.findViewById(R.id.iv_menu_2);
        ImageView iv_menu_3 = (ImageView) bannerLayout.findViewById(R.id.iv_menu_3);

        recommend_grid1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageListActivity_.intent(getActivity()).start();
            }
        });
        recommend_grid2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecommend(1);
            }
        });
        recommend_grid3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecommend(2);
            }
        });
        recommend_grid4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecommend(3);
            }
        });
        recommend_grid5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecommend(4);
            }
        });
        recommend_grid6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecommend(5);
            }
        });

        iv_menu_0.setOnClickListener(new View.OnClickListener() {//排行榜
            @Override
            public void onClick(View v) {
                RankActivity_.intent(getActivity()).start();
            }
        });
        iv_menu_1.setOnClickListener(new View.OnClickListener() {//半价
            @Override
            public void onClick(View v) {
                SecondBuyActivity_.intent(getActivity()).start();
            }
        });
        iv_menu_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrandActivity_.intent(getActivity()).start();
            }
        });
        iv_menu_3.setOnClickListener(new View.OnClickListener() {//预售
            @Override
            public void onClick(View v) {
                PreSaleActivity_.intent(getActivity()).start();
            }
        });
        bannerTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homeData != null && homeData.announcements.size() > 0) {
                    WebActivity_.intent(getActivity())
                            .url(homeData.announcements.get(curAnnouncement).getLink()).start();
                }
            }
        });
        // Acts on every touch event, not only on taps, and returns false so the event still
        // reaches the view.
        navScan.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!MyInfo.isLogin(getContext())) {
                    startActivity(new Intent(getContext(), LoginActivity_.class));
                } else {
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    startActivity(intent);
                }
                return false;
            }
        });
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger lifting opens the search screen; returning false leaves normal
                // handling of the EditText in place.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    SearchActivity_.intent(getActivity()).start();
                }
                return false;
            }
        });
        gotoTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.scrollToPosition(0);
            }
        });
        RadioButton radioButton = (RadioButton) bannerLayout.findViewById(R.id.segmentedBtn1);
        // Marks the new-goods segment as the default, in line with mType's initial value.
        radioButton.setChecked(true);

        // Gives each cell 2 px on the left and right and 4 px below.
        int space = 2;
        listView.addItemDecoration(new SpaceItemDecoration(space));
        // mAdapter is wrapped so that a header can be added; the span lookup is built from that
        // wrapper and the manager's span count of 2.
        HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mAdapter);
        listView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup((HeaderAndFooterRecyclerViewAdapter) listView.getAdapter(), layoutManager.getSpanCount()));
        listView.setLayoutManager(layoutManager);
        RecyclerViewUtils.setHeaderView(listView, bannerLayout);
        // Returns mIsRefreshing, so touches on the list are consumed while it is true.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mIsRefreshing;
            }
        });
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获得最后一个完全可见的条目位置
                    int lastVisableItem = manager.findLastCompletelyVisibleItemPosition();
                    //获得总共条目数
                    int totalItemCount = manager.getItemCount();
                    // Loads a page only when scrolling has stopped with the last item fully
                    // visible, the last move was downward, and no page request is pending. The
                    // item count comes from the wrapped adapter, so with one header row and 20
                    // goods there are 21 items and the last index is 20.
                    if (lastVisableItem == totalItemCount - 1 && isSlidingToLast && !isLoadingMore) {
                        loadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                isSlidingToLast = dy > 0 ? true : false;
            }
        });
    }

    @Override
    public void loadMore() {
        String url;
        int curPage;
        if (mType.equals(Type.new_good)) {
            url = homeNewDataUrl;
            newPage++;
            curPage = newPage;
        } else {
            url = homeHotDataUrl;
            hotPage++;
            curPage = hotPage;
        }
        RequestParams params = new RequestParams();
        params.put("json", Global.makePostJson("pagination", Global.makePagination(curPage)));
        isLoadingMore = true;
        postNetwork(url, params, url);
    }

    public void onRefresh() {
        // GET request for all home sections; the reply replaces homeData in parseJson.
        getNetwork(homeDataUrl, homeDataUrl);
    }

    @Override
    public void parseJson(int code, JSONObject respanse, String tag, int pos, Object data)
            throws JSONException {
        // Cleared before the result code is checked, so a failed page reply also allows the next
        // scroll to try again.
        if (tag.equals(homeHotDataUrl) || tag.equals(homeNewDataUrl)) {
            isLoadingMore = false;
        }
        if (code == 1) {
            if (tag.equals(selectStoreUrl)) {
                // A missing default_store becomes 0, and store_support is true only when the
                // server sends 1. The id is also saved, which lets MyInfo.hasStoreId skip the
                // locating spinner next time.
                MyApp.store_id = respanse.getJSONObject("data").optInt("default_store", 0);
                MyApp.store_support = respanse.getJSONObject("data")
                        .optInt("store_support", 0) == 1;
                MyInfo.saveStoreId(getContext(), MyApp.store_id);
                // A pending refresh runs here and is then cleared, and a further refresh runs
                // whenever the store id is non-zero.
                if (needRefresh) {
                    onRefresh();
                    needRefresh = false;
                }
                if (MyApp.store_id != 0) {
                    onRefresh();
                }
            } else if (tag.equals(homeDataUrl)) {
                showProgressBar(false);
                // Builds homeData from the reply, resets both page counters, redraws the header
                // and fills the grid with the new-goods list.
                homeData = new HomeData.HomeDataObject(respanse.getJSONObject("data"));
                newPage = 1;
                hotPage = 1;
                updateBannerData();
                mIsRefreshing = true;
                mAdapter.removeAll();
                mAdapter.addAll(homeData.new_goods);
                mAdapter.notifyDataSetChanged();
                mIsRefreshing = false;
            } else if (tag.equals(homeHotDataUrl)) {
                // Each page is appended to the cached list, and the grid is then rebuilt from the
                // whole list, so earlier pages stay visible.
                JSONArray jsonGoods = respanse.optJSONArray("data");
                for (int i = 0; i < jsonGoods.length(); i++) {
                    SimpleGoodModel goods = new SimpleGoodModel(jsonGoods.getJSONObject(i));
                    homeData.recommend_goods.add(goods);
                }
                mIsRefreshing = true;
                mAdapter.removeAll();
                mAdapter.addAll(homeData.recommend_goods);
                mAdapter.notifyDataSetChanged();
                mIsRefreshing = false;
            } else if (tag.equals(homeNewDataUrl)) {
                JSONArray jsonGoods = respanse.optJSONArray("data");
                for (int i = 0; i < jsonGoods.length(); i++) {
                    SimpleGoodModel goods = new SimpleGoodModel(jsonGoods.getJSONObject(i));
                    homeData.new_goods.add(goods);
                }
                mIsRefreshing = true;
                mAdapter.removeAll();
                mAdapter.addAll(homeData.new_goods);
                mAdapter.notifyDataSetChanged();
                mIsRefreshing = false;
            } else if (tag.equals(getGoodUrl)) {
                GoodsModel goods = new GoodsModel(respanse.optJSONObject("data"));
                showSpec(goods);
            } else if (tag.equals(cartCreateUrl)) {
                // Assumes the host is MainActivity and asks it to fetch the cart count again after
                // the item is added.
                MainActivity activity = ((MainActivity) getActivity());
                Toast.makeText(activity, "成功加入进货车", Toast.LENGTH_SHORT).show();
                activity.getCartNumber();
            }
        } else {
            // Only a failed store lookup is reported to the user; the dialog's button only
            // dismisses it. Other failed replies are ignored, apart from the paging flag cleared
            // above.
            if (tag.equals(selectStoreUrl)) {
                showProgressBar(false);
                showDialog("提示", "不支持您所在区域", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
            }
        }

    }

    /**
     * Starts a location request unless one is already running. On success the city and province
     * are stored both here and in MyApp, and a store is requested only when both are non-empty. On
     * failure only currentCity is cleared.
     */
    public void initLocation() {
        if (!isLoadingLocation) {
            isLoadingLocation = true;
            locationProvider = new LocationProvider(getContext());
            // 监听地址位置信息
            locationProvider.requestLocation(new LocationProvider.LocationResultListener() {
                @Override
                public void onLocationResult(boolean success, String city, String province, double latitude,
                                             double longitude) {
                    isLoadingLocation = false;
                    if (success) {
                        currentCity = city;
                        currentProvince = province;
                        MyApp.sCity = currentCity;
                        MyApp.sProvince = currentProvince;
                        if (MyApp.sCity.length() > 0 && MyApp.sProvince.length() > 0) {
                            postSelectStore(currentProvince, currentCity);
                            navLocation.setText(currentCity);
                        }
                    } else {
                        currentCity = null;
                    }
                }
            });
        }
    }

    private void reloadLocation() {
        // In test mode the stored MyApp province and city are used for the store lookup, and no
        // device location is requested. Otherwise a known store id allows an immediate refresh,
        // while location still runs in case the store changes.
        if (MyApp.isTest) {
            postSelectStore(MyApp.sProvince, MyApp.sCity);
            navLocation.setText(MyApp.sCity);
            showProgressBar(true, "定位中");
        } else {
            if (MyApp.store_id == 0) {
                showProgressBar(true, "定位中");
            } else {
                onRefresh();
            }
            initLocation();
        }
    }

    /**
     * Holds the views of one goods cell from goods_list_item, looked up once when the holder is
     * created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView price;
        ImageView image;
        TextView sale;
        ImageView buy;
        LinearLayout container;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.home_list_item_title);
            price = (TextView) itemView.findViewById(R.id.home_list_item_price);
            image = (ImageView) itemView.findViewById(R.id.home_list_item_img);
            sale = (TextView) itemView.findViewById(R.id.home_list_item_sale);
            buy = (ImageView) itemView.findViewById(R.id.home_list_item_buy);
            container = (LinearLayout) itemView.findViewById(R.id.home_list_item_container);
        }
    }

    /**
     * Created when the field is initialised, so it already exists when initListBaseFragment wraps
     * it.
     */
    protected MyRecyclerAdapter mAdapter = new MyRecyclerAdapter();

    class MyRecyclerAdapter extends RecyclerView.Adapter<ViewHolder> {
        private ArrayList<SimpleGoodModel> mDataList = new ArrayList<SimpleGoodModel>();

        /**
         * Appends without notifying; callers clear the list first and call notifyDataSetChanged
         * themselves.
         */
        public void addAll(ArrayList<SimpleGoodModel> data) {
            mDataList.addAll(data);
        }

        public void addData(SimpleGoodModel data) {
            mDataList.add(data);
        }
        public void removeAll() {
            mDataList.clear();
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so they say nothing about which goods a row holds across list
            // changes.
            return position;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final SimpleGoodModel object = mDataList.get(position);
            holder.name.setText(object.getName());
            // Login is checked at bind time, so a change of login state shows on the next bind.
            if(MyInfo.isLogin(getContext())) {
                holder.price.setText(object.getPrice());
            }else{
                holder.price.setText("价格登录可见");
            }
            holder.sale.setText(object.getSaleNum());
            String imgUrl = object.getImage();
            getImageLoad().loadImageDefaultCoding(holder.image, imgUrl);
            // Listeners are set again on each bind because holders are recycled. A tap on the card
            // opens the goods page, and the cart icon goes through postGoodsDetail to the spec
            // dialog.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodsActivity_.intent(HomeFragment.this.getActivity())
                            .goodsId(object.goods_id).start();
                }
            });
            holder.buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postGoodsDetail(object.goods_id);
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.goods_list_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Each cell is square, with each side half of MyApp.sWidthDp under integer division;
            // for example, 720 gives 360 by 360, and 721 also gives 360.
            layoutParams.height = MyApp.sWidthDp / 2;
            layoutParams.width = MyApp.sWidthDp / 2;
            view.setLayoutParams(layoutParams);
            // The inner container takes the cell's full width and wraps its height.
            holder.container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            return holder;
        }
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Spacing in pixels applied on the left and right of every item, and doubled below it.
         */
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space * 2;

        }
    }

    /**
     * Created when the fragment is constructed, on that thread's looper; the banner code posts the
     * ticker to it and onDestroy cancels it.
     */
    private Handler timeHandler = new Handler();

    private Runnable announcementSwitchTask = new Runnable() {
        @Override
        public void run() {

            // Moves to the next announcement, wrapping around, and reposts itself after 3000 ms;
            // for example, with 3 announcements index 2 becomes 3 and wraps to 0. The chain stops
            // once there are no announcements.
            if (homeData != null && homeData.announcements.size() > 0) {
                curAnnouncement++;
                if (curAnnouncement >= homeData.announcements.size()) {
                    curAnnouncement = 0;
                }
                bannerTitle.setText(homeData.announcements.get(curAnnouncement).getTitle());
                timeHandler.postDelayed(announcementSwitchTask, 3000);
            }
        }
    };

    /**
     * The banner builds each page with createView, which makes a full-size stretched image, then
     * calls UpdateUI, which tags that image with its page position for the click handler.
     */
    class LocalImageHolder implements Holder<HomeData.BannerData> {
        ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page position comes from the tag set in UpdateUI. Action types 0 and 4
                    // open the link as a web page, 1 opens the goods with that id, 2 opens a brand
                    // search and 3 opens a topic. Types 1 to 3 need the link to be a decimal
                    // integer, or Integer.parseInt throws; other types do nothing.
                    int position = (Integer) v.getTag(R.id.image);
                    HomeData.BannerData bannerData = homeData.banners.get(position);
                    if (bannerData.action_type == 0) {
                        WebActivity_.intent(getActivity()).url(bannerData.link).start();
                    } else if (bannerData.action_type == 1) {//产品
                        int goods_id = Integer.parseInt(bannerData.link);
                        GoodsActivity_.intent(getActivity()).goodsId(goods_id).start();

                    } else if (bannerData.action_type == 2) {//品牌
                        SearchModel model = new SearchModel();
                        model.brand_id = Integer.parseInt(bannerData.link);
                        Intent intent = new Intent(getActivity(), ProductListActivity_.class);
                        intent.putExtra("model", 1);
                        intent.putExtra("searchMap", model);
                        startActivity(intent);
                    } else if (bannerData.action_type == 3) {//专题
                        int topic_id = Integer.parseInt(bannerData.link);
                        Intent intent = new Intent(getActivity(), ProductListActivity_.class);
                        intent.putExtra("model", 0);
                        intent.putExtra("topic_id", topic_id);
                        startActivity(intent);
                    } else if (bannerData.action_type == 4) {//网址连接
                        WebActivity_.intent(getActivity()).url(bannerData.link).start();
                    }
                }
            });
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, HomeData.BannerData data) {
            imageView.setTag(R.id.image, position);
            // The image URL is read from homeData.banners at this position rather than from the
            // data argument, so it reflects the current homeData.
            getImageLoad().loadImage(imageView, homeData.banners.get(position).getImage(),
                    ImageLoadTool.bannerOptions);
        }
    }
}
