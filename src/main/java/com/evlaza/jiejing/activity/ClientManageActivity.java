/*
 * Shows one day's list for the current user: either follow-up customers of one follow type, or
 * reservation orders. initControl picks the data source from the "clientType" extra, builds the
 * adapter over the matching list and loads page 1. The day arrows move the calendar and rewrite
 * the date field, and any change to that field's text reloads from page 1; pull-to-refresh and
 * load-more drive paging. Two AsyncTasks send the shared static SelectionTime and a page number,
 * then on the UI thread clear or append the adapter's list, update the title count and stop the
 * list's loading indicators. Two HandleCallBack objects bind rows and open a detail activity, the
 * dialer or an order dialog.
 */
package com.evlaza.jiejing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.adapter.CommonAdapter;
import com.evlaza.jiejing.adapter.CommonAdapter.HandleCallBack;
import com.evlaza.jiejing.dataclass.GetCustomerListDataClass;
import com.evlaza.jiejing.dataclass.GetCustomerOrderDataClass;
import com.evlaza.jiejing.parser.RequestBuilder.RequestObject;
import com.evlaza.jiejing.util.SPreferencesmyy;
import com.evlaza.jiejing.view.DialogView;
import com.evlaza.jiejing.view.DialogViewServer;
import com.evlaza.jiejing.view.RoundImageView;
import com.evlaza.jiejing.view.XListView;
import com.evlaza.jiejing.view.XListView.IXListViewListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 我的客户：今日待跟进、今日预约来访、今日计划成交、预约服务。
 */
public class ClientManageActivity extends IjActivity implements
        OnClickListener {
    /**
     * Customer code sent by GetCustomerOrderTask. It is read from the same "haveCustomerCode"
     * preference as customerCode, so the two fields hold the same text.
     */
    private String CustomerCode;
    /**
     * Current page of the reservation-order list. Every fresh load sets it to 1, load-more raises
     * it, and a failed load-more moves it back one.
     */
    private int PageIndexorder;
    @ID("tvafterday")
    private TextView mTvtvafterday;
    private GetCustomerOrderDataClass.RecordInfoOrder mTempOrder;
    /**
     * 客户类型：Followupclient、Bookingvisit、Customertransactions、no(预约服务)
     */
    private String clientType;
    /**
     * Current page of the customer list, starting at 1. GetCustomerListTask copies it when it is
     * constructed, so a later change does not alter a request already running.
     */
    private int PageIndex = 1;
    /**
     * 当前选择的日期 yyyy-MM-dd
     */
    public static String SelectionTime;
    /**
     * Parts of the date last formatted by getDate, getSubDate or getAddDate. mMonth is stored
     * 1-based (the Calendar month plus one), and mDay is the day of the month.
     */
    int mYear;
    int mMonth;
    int mDay;
    @ID("tvforwoardday")
    private TextView mTvtvforwoardday;
    @ID("ivShowCalendarview")
    private ImageView mIvivShowCalendarview;
    /**
     * Rows of the reservation adapter. GetCustomerOrderTask clears and appends this same instance,
     * so the adapter sees the change after notifyDataSetChanged.
     */
    private List<GetCustomerOrderDataClass.RecordInfoOrder> mListRecord;
    /**
     * Rows of the customer adapter. GetCustomerListTask fills this instance in place in the same
     * way.
     */
    private List<GetCustomerListDataClass.FollowInfo> mListClient;
    @ID("etshowtimefollowupclient")
    private EditText mEtetshowtimefollowupclient;
    @ID("lvfollowclientList")
    private XListView mLVlvfollowclientList;
    /**
     * 客户跟进状态：1待跟进；2预约到访；3计划成交
     */
    private String FollowType;
    /**
     * Shared image loader singleton. It is initialised in initControl, before any reservation row
     * is bound.
     */
    protected ImageLoader imageLoader;
    DisplayImageOptions options;
    private String myclientallnumber;
    private CommonAdapter mCommonAdapter;
    /**
     * The selected day. It starts at the current time, or at the saved TimeNow if that parses, and
     * the arrow buttons move it one day at a time.
     */
    private Calendar calendar;
    private String titleShow;
    private DialogViewServer mDialogViewServer;
    private String customerCode;
    private String User_ID;
    private String TimeNow;
    /**
     * Static, so every instance of this activity shares it. Setting it to true before this screen
     * resumes makes the next onResume reload the customer list from page 1.
     */
    public static boolean isfresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followupclient);
        initControl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the reload, so one request to refresh causes exactly one
        // reload. While it is false, onResume does nothing beyond the superclass.
        if (isfresh) {
            isfresh = false;
            showProgressDialog();
            PageIndex = 1;
            new GetCustomerListTask(true, PageIndex).execute();
        }
    }

    /**
     * Wires the list to one of two data sources chosen by the "clientType" extra. "no" shows
     * reservation orders in mListRecord; any other value, or none, shows follow-up customers in
     * mListClient. mCommonAdapter is built over the matching list, so later tasks must fill that
     * same list instance rather than replace it.
     */
    private void initControl() {
        setLeftBtnClick();
        mTempOrder = new GetCustomerOrderDataClass.RecordInfoOrder();
        mListRecord = new ArrayList<GetCustomerOrderDataClass.RecordInfoOrder>();
        imageLoader = ImageLoader.getInstance();
        titleShow = getIntent().getStringExtra("TITLESHOW");
        // Initialised with the default configuration here because row binding calls displayImage
        // on this loader.
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        // Rows cache images in memory and on disk, and decode them as RGB_565 (2 bytes per pixel,
        // no alpha) to lower memory use.
        options = new DisplayImageOptions.Builder()
                .showStubImage(Color.parseColor("#00000000"))
                .showImageForEmptyUri(Color.parseColor("#00000000"))
                .showImageOnFail(Color.parseColor("#00000000"))
                // 下载失败显示的图片。
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        mTvtvforwoardday.setOnClickListener(this);
        mTvtvafterday.setOnClickListener(this);
        mIvivShowCalendarview.setOnClickListener(this);
        TimeNow = SPreferencesmyy.getData(mContext, "TimeNow", "").toString();
        mListClient = new ArrayList<GetCustomerListDataClass.FollowInfo>();
        // Concatenating with an empty string turns the stored preference value into text. The
        // emptiness checks below then decide whether a first load is sent.
        customerCode = ""
                + SPreferencesmyy.getData(mContext, "haveCustomerCode", "");
        User_ID = SPreferencesmyy.getData(mContext, "User_ID", "").toString();
        calendar = Calendar.getInstance();
        // Only a value with three parts moves the calendar; anything else leaves it at the current
        // time. Month text is 1-based while Calendar months are 0-based, so a month part of 3
        // becomes Calendar month 2. Each part must parse as an integer.
        String[] timeArray = TimeNow.split("-");
        if (timeArray.length == 3) {
            calendar.set(Integer.parseInt(timeArray[0]),
                    Integer.parseInt(timeArray[1]) - 1,
                    Integer.parseInt(timeArray[2]));
        }
        CustomerCode = ""
                + SPreferencesmyy.getData(mContext, "haveCustomerCode", "");
        clientType = getIntent().getStringExtra("clientType");
        myclientallnumber = getIntent().getStringExtra("myclientallnumber");
        // The text is set before the TextWatcher is added below, so this first date does not
        // trigger a reload. getDate also sets SelectionTime for the first request.
        mEtetshowtimefollowupclient.setText(getDate());
        // The title count comes from the myclientallnumber extra until a task's response replaces
        // it.
        if (!TextUtils.isEmpty(clientType)) {
            if (clientType.equals("Followupclient")) {
                setTitleStr("今日待跟进客户" + "(" + myclientallnumber + ")");
                FollowType = "1";
            } else if (clientType.equals("Bookingvisit")) {
                setTitleStr("今日预约来访" + "(" + myclientallnumber + ")");
                FollowType = "2";
            } else if (clientType.equals("Customertransactions")) {
                setTitleStr("今日计划成交客户" + "(" + myclientallnumber + ")");
                FollowType = "3";
            }
            // "no" matches none of the three names above, so FollowType stays unset for the order
            // list. The order request does not send FollowType.
            if (clientType.equals("no")) {
                if (!TextUtils.isEmpty(titleShow)
                        && titleShow.equals("TITLESHOW")) {
                    setTitleStr("预约服务");
                } else {
                    setTitleStr("今日客户预约服务" + "(" + myclientallnumber + ")");
                }
                mLVlvfollowclientList.setDivider(null);
                mCommonAdapter = new CommonAdapter(mContext, mListRecord,
                        R.layout.item_reservationservice,
                        ViewHolderReservation.class, handleCallBackReservationservice);
                // The first load runs only when both the customer code and the user ID are known.
                // Otherwise the list stays empty until a refresh or a date change.
                if (!TextUtils.isEmpty(customerCode) && !TextUtils.isEmpty(User_ID)) {
                    showProgressDialog();
                    PageIndexorder = 1;
                    new GetCustomerOrderTask(PageIndexorder, true).execute();
                }

            } else {
                mCommonAdapter = new CommonAdapter(mContext, mListClient,
                        R.layout.item_clientmanage, ViewHolder.class,
                        handleCallBack);
                if (!TextUtils.isEmpty(customerCode) && !TextUtils.isEmpty(User_ID)) {
                    showProgressDialog();
                    PageIndex = 1;
                    new GetCustomerListTask(true, PageIndex).execute();
                }
            }
        } else {
            // 没有类型时按标题列今日计划成交客户，刷新和换日期才载入
            setTitleStr("今日计划成交客户");
            FollowType = "3";
            mCommonAdapter = new CommonAdapter(mContext, mListClient,
                    R.layout.item_clientmanage, ViewHolder.class,
                    handleCallBack);
        }
        mLVlvfollowclientList.setAdapter(mCommonAdapter);
        // 下拉刷新 上拉加载更多
        mLVlvfollowclientList.setPullLoadEnable(true);
        mLVlvfollowclientList.setPullRefreshEnable(true);
        // The footer stays hidden until a customer-list response reports more pages.
        mLVlvfollowclientList.mFooterView.hide();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The header's refresh time is formatted as yyyy-MM-dd HH:mm:ss and is set once, at
        // creation.
        mLVlvfollowclientList.setRefreshTime(sdf.format(new Date()));
        mLVlvfollowclientList.setXListViewListener(new IXListViewListener() {

            // Pull-to-refresh restarts at page 1 and clears the list first. Load-more moves to the
            // next page and appends to the list; a failed load-more moves back (see the tasks).
            @Override
            public void onRefresh() {
                if ("no".equals(clientType)) {
                    PageIndexorder = 1;
                    new GetCustomerOrderTask(PageIndexorder, true).execute();
                } else {
                    PageIndex = 1;
                    new GetCustomerListTask(true, PageIndex).execute();
                }
            }

            @Override
            public void onLoadMore() {
                if ("no".equals(clientType)) {
                    PageIndexorder++;
                    new GetCustomerOrderTask(PageIndexorder, false).execute();
                } else {
                    PageIndex++;
                    new GetCustomerListTask(false, PageIndex).execute();
                }

            }
        });
        mEtetshowtimefollowupclient.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // In the order branch a reload needs both IDs, as the first load does. The
                // customer branch reloads without that check.
                if ("no".equals(clientType)) {
                    if (!TextUtils.isEmpty(customerCode) && !TextUtils.isEmpty(User_ID)) {
                        showProgressDialog();
                        PageIndexorder = 1;
                        new GetCustomerOrderTask(PageIndexorder, true).execute();
                    }
                } else {
                    // This is the reload path for every date change. The arrow buttons, and
                    // anything else that sets this field's text, end here, and the reload always
                    // starts at page 1 with the list cleared.
                    showProgressDialog();
                    PageIndex = 1;
                    new GetCustomerListTask(true, PageIndex).execute();
                }
            }

        });

    }

    /**
     * Formats the calendar without moving it. It sets SelectionTime as a zero-padded yyyy-MM-dd
     * and returns text such as M月D日星期W. Example: Calendar month 2, day 5 and DAY_OF_WEEK 1 give
     * mMonth 3, a SelectionTime ending in "-03-05", and the return value "3月5日星期天".
     */
    private String getDate() {
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH) + 1;
        mDay = calendar.get(Calendar.DATE);
        String mWay = calendar.get(Calendar.DAY_OF_WEEK) + "";
        // Calendar's DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Sunday maps to 天, and
        // Monday through Saturday map to 一 through 六.
        if ("1".equals(mWay)) {
            mWay = "天";
        } else if ("2".equals(mWay)) {
            mWay = "一";
        } else if ("3".equals(mWay)) {
            mWay = "二";
        } else if ("4".equals(mWay)) {
            mWay = "三";
        } else if ("5".equals(mWay)) {
            mWay = "四";
        } else if ("6".equals(mWay)) {
            mWay = "五";
        } else if ("7".equals(mWay)) {
            mWay = "六";
        }
        String tempYear = mYear + "";
        String tempMonth;
        // A month or day is padded only when its text is one character long: 9 becomes "09", while
        // 12 stays "12".
        if ((mMonth + "").length() != 2) {
            tempMonth = "0" + mMonth;
        } else {
            tempMonth = mMonth + "";
        }
        String tempDay;
        if ((mDay + "").length() != 2) {
            tempDay = "0" + mDay;
        } else {
            tempDay = mDay + "";
        }
        SelectionTime = tempYear + "-" + tempMonth + "-" + tempDay;
        // The display text is not padded, so day 5 shows as 5日, not 05日.
        return mMonth + "月" + mDay + "日" + "星期" + mWay;
    }

    /**
     * Moves the calendar back one day before formatting, so repeated taps keep stepping back.
     * Calendar.add rolls the month and year: day 1 of month 3 becomes the last day of month 2. The
     * formatting is the same as in getDate.
     */
    private String getSubDate() {
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH) + 1;
        mDay = calendar.get(Calendar.DATE);
        String mWay = calendar.get(Calendar.DAY_OF_WEEK) + "";
        if ("1".equals(mWay)) {
            mWay = "天";
        } else if ("2".equals(mWay)) {
            mWay = "一";
        } else if ("3".equals(mWay)) {
            mWay = "二";
        } else if ("4".equals(mWay)) {
            mWay = "三";
        } else if ("5".equals(mWay)) {
            mWay = "四";
        } else if ("6".equals(mWay)) {
            mWay = "五";
        } else if ("7".equals(mWay)) {
            mWay = "六";
        }
        String tempYear = mYear + "";
        String tempMonth;
        if ((mMonth + "").length() != 2) {
            tempMonth = "0" + mMonth;
        } else {
            tempMonth = mMonth + "";
        }
        String tempDay;
        if ((mDay + "").length() != 2) {
            tempDay = "0" + mDay;
        } else {
            tempDay = mDay + "";
        }
        SelectionTime = tempYear + "-" + tempMonth + "-" + tempDay;
        return mMonth + "月" + mDay + "日" + "星期" + mWay;
    }

    /**
     * Moves the calendar forward one day, then formats it as getDate does. The last day of a month
     * steps to day 1 of the next month, and after month 12 the year increases.
     */
    private String getAddDate() {
        calendar.add(Calendar.DAY_OF_MONTH, +1);
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH) + 1;
        mDay = calendar.get(Calendar.DATE);
        String mWay = calendar.get(Calendar.DAY_OF_WEEK) + "";
        if ("1".equals(mWay)) {
            mWay = "天";
        } else if ("2".equals(mWay)) {
            mWay = "一";
        } else if ("3".equals(mWay)) {
            mWay = "二";
        } else if ("4".equals(mWay)) {
            mWay = "三";
        } else if ("5".equals(mWay)) {
            mWay = "四";
        } else if ("6".equals(mWay)) {
            mWay = "五";
        } else if ("7".equals(mWay)) {
            mWay = "六";
        }
        String tempYear = mYear + "";
        String tempMonth;
        if ((mMonth + "").length() != 2) {
            tempMonth = "0" + mMonth;
        } else {
            tempMonth = mMonth + "";
        }
        String tempDay;
        if ((mDay + "").length() != 2) {
            tempDay = "0" + mDay;
        } else {
            tempDay = mDay + "";
        }
        SelectionTime = tempYear + "-" + tempMonth + "-" + tempDay;
        return mMonth + "月" + mDay + "日" + "星期" + mWay;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvforwoardday:
                // setText fires the TextWatcher, which reloads page 1 for the new SelectionTime.
                // The same happens for the next-day button below.
                mEtetshowtimefollowupclient.setText(getSubDate());
                break;
            case R.id.tvafterday:
                mEtetshowtimefollowupclient.setText(getAddDate());
                break;
            case R.id.ivShowCalendarview:
                // The dialog receives this activity's calendar object and date field themselves,
                // not copies.
                DialogView dialogView = new DialogView(this,
                        mEtetshowtimefollowupclient, this.calendar);
                dialogView.setCanceledOnTouchOutside(true);
                dialogView.show();
                break;
            default:
                break;
        }
    }

    /**
     * Requests one page of follow-up customers. The request is built and sent in doInBackground,
     * off the UI thread, and onPostExecute applies the result on the UI thread.
     */
    public class GetCustomerListTask extends
            AsyncTask<Void, Void, String> {
        /**
         * Filled by requestDataAndGetErrorMsg. onPostExecute reads its Follow list and its
         * TotalPage.
         */
        GetCustomerListDataClass dc = new GetCustomerListDataClass();
        RequestObject mObject = new RequestObject();
        private boolean isCleanData;
        /**
         * Shadows the activity's PageIndex. It holds the page this task asked for, which
         * onPostExecute uses for the footer decision and for the rollback.
         */
        private int PageIndex;

        public GetCustomerListTask(boolean isCleanData, int PageIndex) {
            super();
            this.isCleanData = isCleanData;
            this.PageIndex = PageIndex;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Sends the customer code, user ID, page, SelectionTime as the date and FollowType (1
            // to 3, or null when unset).
            mObject.method = "My/GetCustomerList?";
            mObject.map.put("CustomerCode", customerCode);
            mObject.map.put("User_ID", User_ID);
            mObject.map.put("PageIndex", PageIndex);
            mObject.map.put("Date", SelectionTime);
            mObject.map.put("FollowType", FollowType);

            // An empty returned string is treated as success in onPostExecute. Any other text is
            // treated as an error message and shown in a toast.
            return requestDataAndGetErrorMsg(mObject, dc);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            closeProgressDialog();
            if (TextUtils.isEmpty(result)) {
                // A successful response without a Follow list leaves the rows and title unchanged.
                // The loading indicators are still stopped at the end.
                if (null != dc.Follow) {
                    if (isCleanData) {// 如果是执行刷新操作，就清空数据源
                        mListClient.clear();
                    }
                    if (!TextUtils.isEmpty(clientType)) {
                        if (clientType.equals("Followupclient")) {
                            // The count in the title is the number of rows shown once this page
                            // is added (the list was cleared above on a refresh).
                            setTitleStr("今日待跟进客户" + "(" + (mListClient.size() + dc.Follow.size()) + ")");
                        } else if (clientType.equals("Bookingvisit")) {
                            setTitleStr("今日预约来访" + "(" + (mListClient.size() + dc.Follow.size()) + ")");
                        } else if (clientType.equals("Customertransactions")) {
                            setTitleStr("今日计划成交客户" + "(" + (mListClient.size() + dc.Follow.size()) + ")");
                        }
                        if (clientType.equals("no")) {
                            if (!TextUtils.isEmpty(titleShow)
                                    && titleShow.equals("TITLESHOW")) {
                                setTitleStr("预约服务");
                            } else {
                                setTitleStr("今日客户预约服务" + "(" + dc.Follow.size() + "）");
                            }

                        }
                    }
                    // The footer shows only while more pages remain. With TotalPage 3, page 2
                    // shows it and page 3 hides it.
                    if (dc.TotalPage > PageIndex) {
                        mLVlvfollowclientList.mFooterView.show();
                    } else {
                        mLVlvfollowclientList.mFooterView.hide();
                    }
                    mListClient.addAll(dc.Follow);
                    // The adapter's list was changed in place, so it must be told to redraw.
                    mCommonAdapter.notifyDataSetChanged();
                }
            } else {
                // On failure the title count shows 0 for the three follow types, even when rows
                // from earlier pages are still listed.
                if (!TextUtils.isEmpty(clientType)) {
                    if (clientType.equals("Followupclient")) {
                        setTitleStr("今日待跟进客户" + "（" + 0 + ")");
                    } else if (clientType.equals("Bookingvisit")) {
                        setTitleStr("今日预约来访" + "（" + 0 + ")");
                    } else if (clientType.equals("Customertransactions")) {
                        setTitleStr("今日计划成交客户" + "（" + 0 + ")");
                    }
                    if (clientType.equals("no")) {
                        if (!TextUtils.isEmpty(titleShow)
                                && titleShow.equals("TITLESHOW")) {
                            setTitleStr("预约服务");
                        } else {
                            setTitleStr("今日客户预约服务" + "（" + 0 + "）");
                        }

                    }
                }
                // 加载更多失败：页码退回，下次上拉仍取这一页
                if (!isCleanData) {
                    ClientManageActivity.this.PageIndex = PageIndex - 1;
                }
                showToast(result);
            }
            // Both stop calls run on every outcome, so neither the refresh header nor the
            // load-more footer stays in its loading state.
            mLVlvfollowclientList.stopLoadMore();
            mLVlvfollowclientList.stopRefresh();
        }

    }

    // listview item 抽象实体
    public static class ViewHolder {
        LinearLayout llclientmanage;
        TextView tvfollwupnameclient;
        TextView tvfollwupnameclientphone;
        ImageView ivfollwupnameclientsex;
        ImageView ivfollowphone;
    }

    /**
     * Binds one customer row. CommonAdapter passes the row's ViewHolder and its FollowInfo item.
     */
    private HandleCallBack handleCallBack = new HandleCallBack() {
        @Override
        public void handle(int position, View convertView, ViewGroup parent,
                           Object holder, Object item) {
            ViewHolder viewHolder = (ViewHolder) holder;
            final GetCustomerListDataClass.FollowInfo info = (GetCustomerListDataClass.FollowInfo) item;
            viewHolder.tvfollwupnameclient.setText(info.Cus_Name);
            // INVISIBLE rather than GONE keeps the phone slot's space, so rows with and without a
            // number line up the same way.
            if (!TextUtils.isEmpty(info.Cus_Mobile)) {
                viewHolder.tvfollwupnameclientphone.setVisibility(View.VISIBLE);
                viewHolder.tvfollwupnameclientphone.setText(info.Cus_Mobile);
            } else {
                viewHolder.tvfollwupnameclientphone.setVisibility(View.INVISIBLE);
            }
            // Only the exact text "true" selects the male icon. Null, empty or any other value
            // gets the female icon.
            if (!TextUtils.isEmpty(info.Cus_Sex)
                    && info.Cus_Sex.equals("true")) {
                viewHolder.ivfollwupnameclientsex
                        .setBackgroundResource(R.drawable.male_icon);
            } else {
                viewHolder.ivfollwupnameclientsex
                        .setBackgroundResource(R.drawable.female_icon);
            }
            // The listener is set again on every bind, so a reused row opens the item it currently
            // shows; info is captured as final for this.
            viewHolder.llclientmanage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,
                            GetFollowListActivity.class);
                    intent.putExtra("Cus_Name", info.Cus_Name);
                    intent.putExtra("Cus_Mobile", info.Cus_Mobile);
                    intent.putExtra("Cus_Sex", info.Cus_Sex);
                    intent.putExtra("ShopName", info.ShopName);
                    intent.putExtra("RecommendedName", info.RecommendedName);
                    intent.putExtra("RecommendedTel", info.RecommendedTel);
                    intent.putExtra("GID", info.GID);
                    // UpdatePotential and CustomerID both carry info.CustomerID.
                    intent.putExtra("UpdatePotential", info.CustomerID);
                    intent.putExtra("CustomerType", info.CustomerType);
                    intent.putExtra("CustomerID", info.CustomerID);
                    startActivity(intent);
                }
            });
            viewHolder.ivfollowphone.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // 有号码就跳转拨号界面，没有就提示
                    if (!TextUtils.isEmpty(info.Cus_Mobile)) {
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + info.Cus_Mobile));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        showToast("暂无电话");
                    }
                }
            });
        }

    };

    /**
     * Requests one page of reservation orders into mListRecord, following the same pattern as
     * GetCustomerListTask. Unlike that task, it does not show or hide the footer, and its title
     * count covers only this page.
     */
    private class GetCustomerOrderTask extends
            AsyncTask<Void, Void, String> {
        /**
         * Filled by requestDataAndGetErrorMsg. Its Order list is read in onPostExecute.
         */
        GetCustomerOrderDataClass dcf = new GetCustomerOrderDataClass();
        RequestObject mObject = new RequestObject();
        private boolean isCleanDataFollow;
        /**
         * Shadows the activity's PageIndexorder. It holds the page this task asked for, which the
         * failure branch uses to roll back.
         */
        private int PageIndex;

        public GetCustomerOrderTask(int PageIndex, boolean isCleanDataFollow) {
            super();
            this.PageIndex = PageIndex;
            this.isCleanDataFollow = isCleanDataFollow;
        }

        @Override
        protected String doInBackground(Void... params) {
            // No FollowType is sent, and the customer code comes from CustomerCode rather than
            // customerCode.
            mObject.method = "My/GetCustomerOrder?";
            mObject.map.put("CustomerCode", CustomerCode);
            mObject.map.put("User_ID", User_ID);
            mObject.map.put("Date", SelectionTime);
            mObject.map.put("PageIndex", PageIndex);
            return requestDataAndGetErrorMsg(mObject, dcf);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            closeProgressDialog();
            if (TextUtils.isEmpty(result)) {
                // 没有 Order 列表按 0 条算
                if (dcf.Order == null) {
                    dcf.Order = new ArrayList<GetCustomerOrderDataClass.RecordInfoOrder>();
                }
                if (!TextUtils.isEmpty(clientType)) {
                    if (clientType.equals("Followupclient")) {
                        // The count is the size of this page only. For example, two rows arriving
                        // on page 2 after ten on page 1 show (2).
                        setTitleStr("今日待跟进客户（" + dcf.Order.size() + ")");
                    } else if (clientType.equals("Bookingvisit")) {
                        setTitleStr("今日预约来访（" + dcf.Order.size() + ")");
                    } else if (clientType.equals("Customertransactions")) {
                        setTitleStr("今日计划成交客户（" + dcf.Order.size() + ")");
                    }
                    if (clientType.equals("no")) {
                        if (!TextUtils.isEmpty(titleShow)
                                && titleShow.equals("TITLESHOW")) {
                            setTitleStr("预约服务");
                        } else {
                            setTitleStr("今日客户预约服务（" + dcf.Order.size() + "）");
                        }
                    }
                }
                // The list is cleared only for a refresh or a new date; load-more appends to it.
                if (isCleanDataFollow) {
                    mListRecord.clear();
                }
                if (dcf.Order != null) {
                    mListRecord.addAll(dcf.Order);
                }
                mCommonAdapter.notifyDataSetChanged();
            } else {
                // A failed load-more rolls the page back: asking for page 3 and failing sets
                // PageIndexorder to 2, so the next pull asks for page 3 again.
                showToast(result);
                if (!isCleanDataFollow) {
                    PageIndexorder = PageIndex - 1;
                }
                if (!TextUtils.isEmpty(clientType)) {
                    if (clientType.equals("Followupclient")) {
                        setTitleStr("今日待跟进客户（" + 0 + ")");
                    } else if (clientType.equals("Bookingvisit")) {
                        setTitleStr("今日预约来访（" + 0 + ")");
                    } else if (clientType.equals("Customertransactions")) {
                        setTitleStr("今日计划成交客户（" + 0 + ")");
                    }
                    if (clientType.equals("no")) {
                        if (!TextUtils.isEmpty(titleShow)
                                && titleShow.equals("TITLESHOW")) {
                            setTitleStr("预约服务");
                        } else {
                            setTitleStr("今日客户预约服务（" + 0 + "）");
                        }
                    }
                }
            }
            // Both indicators are stopped on every outcome, as in the customer task.
            mLVlvfollowclientList.stopLoadMore();
            mLVlvfollowclientList.stopRefresh();
        }

    }

    // listview item 预约服务抽象实体
    public static class ViewHolderReservation {
        RoundImageView ivserverclient;
        ImageView ivprojectstate;// 项目状态
        TextView tvresTime;
        ImageView viewlineshuxian;
        ImageView ivshijianzhuchang;
        ImageView ivshijianzhuchangshizhong;
        TextView tvShopName;
        TextView tvPeopleNum;
        TextView tvSdaduimName;
        RelativeLayout rlGetOrderDetail;

    }

    // Handler listview item 预约服务holder
    private HandleCallBack handleCallBackReservationservice = new HandleCallBack() {
        @Override
        public void handle(int position, View convertView, ViewGroup parent,
                           Object holder, Object item) {
            // Binds one reservation row from a RecordInfoOrder item.
            final ViewHolderReservation viewholder = (ViewHolderReservation) holder;
            final GetCustomerOrderDataClass.RecordInfoOrder info = (GetCustomerOrderDataClass.RecordInfoOrder) item;
            // The first row shows ivshijianzhuchangshizhong and hides ivshijianzhuchang and
            // viewlineshuxian; every later row swaps them. Both branches set all three views
            // because rows are reused.
            if (position == 0) {
                viewholder.ivshijianzhuchangshizhong
                        .setVisibility(View.VISIBLE);
                viewholder.ivshijianzhuchang.setVisibility(View.INVISIBLE);
                viewholder.viewlineshuxian.setVisibility(View.GONE);
            } else {
                viewholder.ivshijianzhuchangshizhong
                        .setVisibility(View.INVISIBLE);
                viewholder.ivshijianzhuchang.setVisibility(View.VISIBLE);
                viewholder.viewlineshuxian.setVisibility(View.VISIBLE);
            }
            viewholder.tvShopName.setText(info.ProjectName);
            // Shows the people count as 人数：N人.
            viewholder.tvPeopleNum.setText("人数：" + info.PeopleNum + "人");
            viewholder.tvSdaduimName.setText(info.ShopName);
            // The time range spans two lines: the start time followed by "~", then the end time.
            viewholder.tvresTime.setText(info.StartTime + "~" + "\n"
                    + info.EndTime);
            // An empty picture URL clears the image view, so a reused row does not keep the
            // previous item's picture.
            if (!TextUtils.isEmpty(info.PictureUrl)) {
                imageLoader.displayImage(info.PictureUrl,
                        viewholder.ivserverclient, options);
            } else {
                imageLoader.cancelDisplayTask(viewholder.ivserverclient);
                viewholder.ivserverclient.setImageDrawable(null);
            }
            // UseState -1:预约 0:开始
            if (!TextUtils.isEmpty(info.UseState)) {
                // Binding also writes the UseState field. The last bound row's value stays in that
                // field until a click recomputes it.
                if ("-1".equals(info.UseState)) {
                    viewholder.ivprojectstate
                            .setBackgroundResource(R.drawable.jie);
                    UseState = "预约";
                } else if ("0".equals(info.UseState)) {
                    UseState = "开始";
                    viewholder.ivprojectstate
                            .setBackgroundResource(R.drawable.wan);
                }
            }

            viewholder.rlGetOrderDetail.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // UseState is recomputed at click time, so the dialog gets the text for the
                    // row that was clicked rather than for the last row that was bound; any other
                    // state gets no text.
                    UseState = "";
                    if (!TextUtils.isEmpty(info.UseState)) {
                        if ("-1".equals(info.UseState)) {
                            UseState = "预约";
                        } else if ("0".equals(info.UseState)) {
                            UseState = "开始";
                        }
                    }
                    // Each click creates a new dialog with the customer code, the order's GID, the
                    // state text, the picture URL and the shared loader and options, and keeps it
                    // in mDialogViewServer.
                    mDialogViewServer = new DialogViewServer(mContext,
                            customerCode, info.GID, UseState, info.PictureUrl,
                            imageLoader, options);
                    mDialogViewServer.show();
                }
            });
        }
    };
    private boolean isCleanData = false;
    private boolean isCleanDataFollow = false;

    /**
     * Callback shape that takes a date EditText and a time string.
     */
    public static interface setDateSelector {
        void setDateTime(EditText etDoctime, String time);
    }

    /**
     * State text passed to DialogViewServer. Row binding and each row click both write it.
     */
    private String UseState = "";

}
