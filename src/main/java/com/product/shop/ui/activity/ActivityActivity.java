/*
 * Shows the user's activity tickets in a single-column list split into five tabs chosen with a
 * segmented control. Each onResume posts the list request, and parseJson sorts the returned
 * tickets by status into five lists and refreshes the view. The selected tab is kept in cur, which
 * the adapter reads to choose the list, the visible status panel, and the button actions.
 * postNetwork is given the URL as its tag, and parseJson compares the tag to tell list responses
 * from delete responses. A successful delete triggers a fresh list request.
 */
package com.product.shop.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.WebActivity_;
import com.product.shop.common.Global;
import com.product.shop.common.StartActivity;
import com.product.shop.common.ui.BackActivity;
import com.product.shop.entity.ActvityTicketModel;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动。
 */

@EActivity(R.layout.activity_activity)
public class ActivityActivity extends BackActivity implements StartActivity, RadioGroup.OnCheckedChangeListener {
    @ViewById
    protected RecyclerView listView;
    @ViewById
    protected View blankLayout;
    @ViewById
    protected ImageView navBack;
    @ViewById
    protected ImageView navHelp;
    @ViewById
    SegmentedGroup segmented2;
    /**
     * Doubles as the request tag, so parseJson recognises the delete response by comparing against
     * this same string.
     */
    private final String deleteActivityUrl = Global.HOST_API + "=/activity/delete";
    /**
     * The five lists hold tickets whose status is not_use, released, uncompleted, completed, and
     * finished, in that order; tab index cur picks one.
     */
    private ArrayList<ActvityTicketModel> mData1 = new ArrayList<>();
    private ArrayList<ActvityTicketModel> mData2 = new ArrayList<>();
    private ArrayList<ActvityTicketModel> mData3 = new ArrayList<>();
    private ArrayList<ActvityTicketModel> mData4 = new ArrayList<>();
    private ArrayList<ActvityTicketModel> mData5 = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-fetching on every resume lets the list show changes made on the edit screen after
        // returning to this one.
        post();
    }

    @AfterViews
    protected void initView() {
        navBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityActivity.this.onBackPressed();
            }
        });
        navHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity_.intent(ActivityActivity.this).url(Global.HOST + "/article.php?id=2").start();
            }
        });
        // The listener is registered before the first button is checked, so the check can run
        // onCheckedChanged for tab 0 if it was not already checked.
        segmented2.setOnCheckedChangeListener(this);
        RadioButton radioButton = (RadioButton) findViewById(R.id.segmentedBtn1);
        radioButton.setChecked(true);

        int space = getResources().getDimensionPixelSize(R.dimen.shop_list_item_vertical_space);
        listView.addItemDecoration(new SpaceItemDecoration(space));
        listView.setAdapter(mAdapter);
        // A grid with one span behaves as a plain vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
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
    }

    /**
     * Index 0–4 of the selected tab; every adapter method and the empty-state check read it.
     */
    private int cur = 0;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id outside the five buttons leaves cur unchanged.
        switch (checkedId) {
            case R.id.segmentedBtn1:
                cur = 0;
                break;
            case R.id.segmentedBtn2:
                cur = 1;
                break;
            case R.id.segmentedBtn3:
                cur = 2;
                break;
            case R.id.segmentedBtn4:
                cur = 3;
                break;
            case R.id.segmentedBtn5:
                cur = 4;
                break;
        }

        int count = 0;
        if (cur == 0) {
            count = mData1.size();
        }
        if (cur == 1) {
            count = mData2.size();
        }
        if (cur == 2) {
            count = mData3.size();
        }
        if (cur == 3) {
            count = mData4.size();
        }
        if (cur == 4) {
            count = mData5.size();
        }
        // Shows the empty placeholder when the selected tab's list has no tickets, for example
        // selecting tab 2 while mData3 is empty.
        if (count <= 0) {
            blankLayout.setVisibility(View.VISIBLE);
        } else {
            blankLayout.setVisibility(View.GONE);
        }

        // Needed because the adapter's count and contents depend on cur even though no list
        // changed.
        mAdapter.notifyDataSetChanged();
    }

    protected String getListUrl() {
        // Both the request and the tag check in parseJson call this, so an override changes both
        // together.
        return Global.HOST_API + "=/activity/tickets";
    }

    public void deleteActivity(int activity_id) {
        RequestParams params = new RequestParams();
        // The session from MyApp authenticates the request.
        params.put("session", MyApp.getAuthData());
        params.put("activity_id", activity_id);
        // The URL is also passed as the tag that parseJson matches.
        postNetwork(deleteActivityUrl, params, deleteActivityUrl);
    }

    public void post() {
        RequestParams params = new RequestParams();
        params.put("session", MyApp.getAuthData());
        postNetwork(getListUrl(), params, getListUrl());
    }

    /**
     * Holds every view of the shared row layout; only one of the status1, status2, or status3
     * panels is shown per row, depending on the tab.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, typemoney, ticketDecs, date, status;
        View status1, status2, status3;
        Button btnRelease, btnDelete, btnEdit, btnView;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            typemoney = (TextView) itemView.findViewById(R.id.typemoney);
            ticketDecs = (TextView) itemView.findViewById(R.id.ticketDecs);
            date = (TextView) itemView.findViewById(R.id.date);
            status = (TextView) itemView.findViewById(R.id.status);

            btnRelease = (Button) itemView.findViewById(R.id.btnRelease);
            btnDelete = (Button) itemView.findViewById(R.id.btnDelete);
            btnEdit = (Button) itemView.findViewById(R.id.btnEdit);
            btnView = (Button) itemView.findViewById(R.id.btnView);

            status1 = itemView.findViewById(R.id.status1);
            status2 = itemView.findViewById(R.id.status2);
            status3 = itemView.findViewById(R.id.status3);
        }
    }

    protected RecyclerView.Adapter<ViewHolder> mAdapter = new RecyclerView.Adapter<ViewHolder>() {
        @Override
        public int getItemCount() {
            // Any cur value outside 0–4 yields an empty list.
            return (cur == 0 ? mData1.size() : (cur == 1 ? mData2.size() : (cur == 2 ? mData3.size() : (cur == 3 ? mData4.size() : (cur == 4 ? mData5.size() : 0)))));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            {
                // All three panels are hidden first because recycled holders may still show the
                // panel from a row bound on another tab.
                holder.status1.setVisibility(View.GONE);
                holder.status2.setVisibility(View.GONE);
                holder.status3.setVisibility(View.GONE);

                // Not-used tickets show only the status1 panel, whose release button opens the
                // edit screen for this ticket.
                if (cur == 0) {
                    final ActvityTicketModel object = mData1.get(position);
                    holder.status1.setVisibility(View.VISIBLE);

                    holder.name.setText(object.type_name);
                    // The amount is formatted with no decimals, so a type_money of 20.0 shows as
                    // 20元.
                    holder.typemoney.setText(String.format("%.0f元", object.type_money));
                    holder.ticketDecs.setText(object.ticket_decs);
                    holder.date.setText(String.format("%s 至 %s", object.use_startdate, object.use_enddate));

                    // Listeners are replaced on every bind so each one captures the ticket at the
                    // current position rather than one from an earlier binding.
                    holder.btnRelease.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 去编辑界面
                            Intent intent = new Intent(ActivityActivity.this, EditActivityActivity_.class);
                            intent.putExtra("theModel", object);
                            startActivity(intent);
                        }
                    });

                }

                if (cur == 1) {
                    holder.status2.setVisibility(View.VISIBLE);

                    final ActvityTicketModel object = mData2.get(position);
                    holder.name.setText(object.type_name);
                    holder.typemoney.setText(String.format("%.0f元", object.type_money));
                    holder.ticketDecs.setText(object.ticket_decs);
                    holder.date.setText(String.format("%s 至 %s", object.use_startdate, object.use_enddate));

                    // Delete asks for confirmation and only sends the request from the dialog's
                    // positive callback.
                    holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showDialog("提示", "取消订单?", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteActivity(object.activity_id);
                                }
                            });
                        }
                    });

                    holder.btnEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //去编辑
                            Intent intent = new Intent(ActivityActivity.this, EditActivityActivity_.class);
                            intent.putExtra("theModel", object);
                            startActivity(intent);

                        }
                    });


                }
                // Tabs 2 to 4 share the status3 panel and differ only in the status text and the
                // label of btnView, so both are set on every bind to overwrite values left by
                // recycling.
                if (cur == 2) {
                    holder.status3.setVisibility(View.VISIBLE);

                    final ActvityTicketModel object = mData3.get(position);
                    holder.status.setText("已接单");
                    holder.btnView.setText("查看");

                    holder.name.setText(object.type_name);
                    holder.typemoney.setText(String.format("%.0f元", object.type_money));
                    holder.ticketDecs.setText(object.ticket_decs);
                    holder.date.setText(String.format("%s 至 %s", object.use_startdate, object.use_enddate));


                    holder.btnView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ActivityActivity.this, EditActivityActivity_.class);
                            intent.putExtra("theModel", object);
                            startActivity(intent);


                        }
                    });

                }

                if (cur == 3) {
                    holder.status3.setVisibility(View.VISIBLE);

                    final ActvityTicketModel object = mData4.get(position);
                    holder.status.setText("待评价");
                    holder.name.setText(object.type_name);
                    holder.typemoney.setText(String.format("%.0f元", object.type_money));
                    holder.ticketDecs.setText(object.ticket_decs);
                    holder.btnView.setText("去评价");

                    holder.date.setText(String.format("%s 至 %s", object.use_startdate, object.use_enddate));

                    holder.btnView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ActivityActivity.this, EditActivityActivity_.class);


                            intent.putExtra("theModel", object);


                            startActivity(intent);


                        }
                    });

                }
                if (cur == 4) {
                    holder.status3.setVisibility(View.VISIBLE);
                    holder.status.setText("已结束");
                    holder.btnView.setText("查看");
                    // All three status3 tabs open the same edit screen with the ticket passed
                    // under the key theModel.
                    final ActvityTicketModel object = mData5.get(position);
                    holder.name.setText(object.type_name);
                    holder.typemoney.setText(String.format("%.0f元", object.type_money));
                    holder.ticketDecs.setText(object.ticket_decs);
                    holder.date.setText(String.format("%s 至 %s", object.use_startdate, object.use_enddate));


                    holder.btnView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ActivityActivity.this, EditActivityActivity_.class);


                            intent.putExtra("theModel", object);


                            startActivity(intent);


                        }
                    });


                }

            }

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The viewType is ignored because every row uses one layout; the view is inflated
            // against the parent but not attached, since RecyclerView attaches it.
            View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.activity_ticket_list_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }
    };

    @Override
    public void parseJson(int code, JSONObject respanse, String tag, int pos, Object data) throws JSONException {
        // Responses with any code other than 1 are ignored, leaving the current lists untouched.
        if (code == 1) {
            if (tag.equals(getListUrl())) {
                // All five lists are cleared before refilling so that each response fully replaces
                // the earlier one.
                mData1.clear();
                mData2.clear();
                mData3.clear();
                mData4.clear();
                mData5.clear();
                // A missing or non-array data field leaves every list empty, and getJSONObject
                // throws JSONException if an element is not an object.
                JSONArray jsonTickets = respanse.optJSONArray("data");
                for (int i = 0; jsonTickets != null && i < jsonTickets.length(); i++) {

                    ActvityTicketModel ticket = new ActvityTicketModel(jsonTickets.getJSONObject(i));
                    // A ticket whose status matches none of the five values is dropped.
                    if (ticket.status.equals("not_use")) {
                        mData1.add(ticket);
                    } else if (ticket.status.equals("released")) {
                        mData2.add(ticket);


                    } else if (ticket.status.equals("uncompleted")) {
                        mData3.add(ticket);

                    } else if (ticket.status.equals("completed")) {

                        mData4.add(ticket);

                    } else if (ticket.status.equals("finished")) {

                        mData5.add(ticket);

                    }
                }
                // Repeats the empty-state check from onCheckedChanged because the selected tab's
                // list may have changed size.
                int count = 0;
                if (cur == 0) {
                    count = mData1.size();
                }
                if (cur == 1) {
                    count = mData2.size();
                }
                if (cur == 2) {
                    count = mData3.size();
                }
                if (cur == 3) {
                    count = mData4.size();
                }
                if (cur == 4) {
                    count = mData5.size();
                }
                if (count <= 0) {
                    blankLayout.setVisibility(View.VISIBLE);
                } else {
                    blankLayout.setVisibility(View.GONE);
                }
                mAdapter.notifyDataSetChanged();
            } else if (tag.equals(deleteActivityUrl)) {
                showMiddleToast("取消成功");
                // The list is reloaded after a delete rather than removing the row locally.
                post();
            }

        }
    }

    /**
     * Adds side margins and half the spacing below each row, with no top offset; integer division
     * rounds down, so a space of 15 gives a bottom gap of 7.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space / 2;
        }
    }
}
