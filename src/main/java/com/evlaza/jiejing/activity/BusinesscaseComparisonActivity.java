/*
 * Shows a comparison report of business figures for one shop, with a start and an end date and a
 * chosen comparison type. onCreate reads the date, shop, user and customer code from preferences,
 * fills both date fields with the same day, and starts GetUserShopPerformanTask. That task loads
 * the city and shop list, finds the current shop's city and shop indexes, builds the tab views,
 * fills the static lists of ViewLeftcomparison, and then starts the first GetComparisonReportTask.
 * Later a tab selection, a changed date or a popup option starts a new GetComparisonReportTask,
 * which replaces mListReportInfos and refreshes the list. GID, difftypeString, the two date fields
 * and the static index fields are the state these requests share.
 */
package com.evlaza.jiejing.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.adapter.CommonAdapter;
import com.evlaza.jiejing.common.CommonData;
import com.evlaza.jiejing.connection.IjConnect;
import com.evlaza.jiejing.dataclass.GetComparisonReportDataClass;
import com.evlaza.jiejing.dataclass.GetComparisonReportDataClass.ReportInfo;
import com.evlaza.jiejing.dataclass.GetUserShopPerformanDataClass;
import com.evlaza.jiejing.parser.RequestBuilder;
import com.evlaza.jiejing.util.SPreferencesmyy;
import com.evlaza.jiejing.view.DialogViewcomparison;
import com.evlaza.jiejing.view.ExpandTabView;
import com.evlaza.jiejing.view.HorizontalScrollViewMyy;
import com.evlaza.jiejing.view.ViewLeftcomparison;
import com.evlaza.jiejing.view.ViewMiddle;
import com.evlaza.jiejing.view.ViewRight;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * 营业情况比较分析表
 */
public class BusinesscaseComparisonActivity extends IjActivity implements View.OnClickListener {

    @ID("btn_title_left")
    private Button mBtbtn_title_left;
    @ID("tv_title_left")
    private TextView mTbtn_title_left;

    @ID("lvSaleslistcomparison")
    private ListView mLvlvSaleslistcomparison;
    //总数据
    private List<ReportInfo> mListReportInfos;
    //适配器
    private CommonAdapter mAdapter;

    /**
     * Horizontal scroll views collected by handleCallBack as rows are bound; it passes every entry
     * to every entry's setScrollView.
     */
    private List<HorizontalScrollViewMyy> mListHorizontalScrollViewMyy;
    @ID("ivScreening")
    private ImageView mIivScreening;
    @ID("ivScreening")
    private ImageView mIvivScreening;
    @ID("rltimeleft")
    private RelativeLayout mRlrltimeleft;
    @ID("rltimeright")
    private RelativeLayout mRlrltimeright;
    @ID("ettimeleft")
    private TextView mEtettimeleft;//开始日期
    @ID("ettimeright")
    private TextView mEtettimeright;//截止日期
    /**
     * Date text read from preferences and split on "-" into year, month and day; an empty value
     * leaves calendar at the current time.
     */
    private String TimeNow;
    private Calendar calendar;
    int mYear;
    int mMonth;
    int mDay;
    private String Shop_ID;//店代码
    private String GID;//总店代码
    private String User_ID;//用户code
    private String CustomerCode;
    /**
     * Starts as an empty data object and is replaced by the parsed shop list once
     * GetUserShopPerformanTask succeeds; onRefresh reads a shop's GID from it.
     */
    GetUserShopPerformanDataClass dcGid = new GetUserShopPerformanDataClass();
    /**
     * Public static, so code outside this class can reach them. In this file cityIndex and
     * shopNameIndex are set only by the shop-list task, and onRefresh reads them to pick the GID.
     */
    public static int cityIndex;
    private String firstShowName;
    public static int shopNameIndex;
    public static int firstcityIndex;
    public static int firstshopNameIndex;
    /**
     * Set to the city and shop name of the matched GID in the shop-list task; nothing in this file
     * reads them afterwards.
     */
    public static String firstcityIndexstr;
    public static String firstshopNameIndexstr;
    /**
     * Holds "1" to "6", one code per popup option. It is null until an option is chosen, while the
     * first report request passes an empty string instead.
     */
    private String difftypeString;//年，月，周，月同期，日同期 比较的选定


    private ExpandTabView expandTabViewcomparison;
    /**
     * Tab views given to expandTabViewcomparison. initVaule adds only viewLeft, so getPositon
     * finds viewLeft at 0 and returns -1 for viewMiddle and viewRight.
     */
    private ArrayList<View> mViewArray = new ArrayList<View>();
    private ViewLeftcomparison viewLeft;
    private ViewMiddle viewMiddle;
    private ViewRight viewRight;

    /**
     * A new window is built each time the filter icon opens it; it is set to null when an option
     * or a touch closes it.
     */
    private PopupWindow popupwindow;
    private TextView tvantiainbijiao;
    private TextView tvanzhoubijiao;
    private TextView tvanyuebijiao;
    private TextView tvannianbijiao;
    private TextView tvanyuetongqibijiao;
    private TextView tvanritongqibijiao;
    private LinearLayout llantiainbijiao;
    private LinearLayout llanzhoubijiao;
    private LinearLayout llanyuebijiao;
    private LinearLayout llannianbijiao;
    private LinearLayout llanyuetongqibijiao;
    private LinearLayout llanritongqibijiao;
    private boolean allChoice = false;
    private List<String> mListChoiceType;

    /**
     * Fills one report row. Each call appends the row's scroll view, then runs setScrollView over
     * every ordered pair in the list, so after n calls the list holds n entries and the last call
     * makes n * n calls.
     */
    private CommonAdapter.HandleCallBack handleCallBack = new CommonAdapter.HandleCallBack() {
        @Override
        public void handle(int position, View convertView, ViewGroup parent, Object holder, Object item) {
            ViewHolder viewHolder = (ViewHolder) holder;
            ReportInfo info = (ReportInfo) item;

            mListHorizontalScrollViewMyy.add(viewHolder.hsdatamessagecontextsaleper);
            for (int ii = 0; ii < mListHorizontalScrollViewMyy.size(); ii++) {
                for (int j = 0; j < mListHorizontalScrollViewMyy.size(); j++) {
                    mListHorizontalScrollViewMyy.get(ii).setScrollView(mListHorizontalScrollViewMyy.get(j));
                }
            }

            // Only row 0 shows the title row and its divider. Its title scroll view is added after
            // the pairing loop, so it is paired on the next bind.
            if (position == 0) {
                viewHolder.trsaleslisttitlesaleperform.setVisibility(View.VISIBLE);
                mListHorizontalScrollViewMyy.add(viewHolder.hsdatamessage);
                viewHolder.viewtitle.setVisibility(View.VISIBLE);
            } else {
                viewHolder.trsaleslisttitlesaleperform.setVisibility(View.GONE);
                viewHolder.viewtitle.setVisibility(View.GONE);
            }

            // Each text is copied unchanged from the matching ReportInfo field; no formatting or
            // null handling happens here.
            viewHolder.tvDoc_Name.setText(info.Sdaduim);
            viewHolder.tvJobName.setText(info.ZDS);
            viewHolder.tvSaleName.setText(info.Shop);
            viewHolder.tvMoneyper1.setText(info.XJYYE);
            viewHolder.tvMoneyper2.setText(info.HKJE);
            viewHolder.tvMoneyper3.setText(info.HKRS);
            viewHolder.tvMoneyper4.setText(info.HKJES);
            viewHolder.tvMoneyper5.setText(info.XFZRS);
            viewHolder.tvMoneyper6.setText(info.SKS);
            viewHolder.tvMoneyper7.setText(info.KSS);
            viewHolder.tvMoneyper8.setText(info.XQZKH);
            viewHolder.tvMoneyper9.setText(info.ZHYS);
            viewHolder.tvMoneyper10.setText(info.ZQZKHS);
            viewHolder.tvMoneyper11.setText(info.ZKZS);
            viewHolder.tvMoneyper12.setText(info.ZXMS);
            viewHolder.tvMoneyper13.setText(info.ZYGS);

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_businesscasebomparison);
        initControl();
    }

    /**
     * Binds the click listeners, reads the stored settings, sets up the adapter over
     * mListReportInfos, and starts loading the shop list. The tab views are not built here; they
     * wait for that task.
     */
    private void initControl() {
        mTbtn_title_left.setText("营业情况比较分析表");
        mBtbtn_title_left.setOnClickListener(this);
        mIvivScreening.setOnClickListener(this);
        mRlrltimeleft.setOnClickListener(this);
        mRlrltimeright.setOnClickListener(this);

        mListReportInfos = new ArrayList<ReportInfo>();
        mListHorizontalScrollViewMyy = new ArrayList<HorizontalScrollViewMyy>();

        mIivScreening.setOnClickListener(this);
        TimeNow = SPreferencesmyy.getData(mContext, "TimeNow", "").toString();

        calendar = Calendar.getInstance();
        // Calendar months start at 0, so the stored month is reduced by 1. A part that is not a
        // number makes Integer.parseInt throw.
        String[] timeArray = TimeNow.split("-");
        if (timeArray.length == 3) {
            calendar.set(Integer.parseInt(timeArray[0]), Integer.parseInt(timeArray[1]) - 1, Integer.parseInt(timeArray[2]));
        }


        Shop_ID = SPreferencesmyy.getData(mContext, "Shop_ID", "").toString();
        // The first report request uses the stored Shop_ID as GID. Only onRefresh replaces it,
        // with a GID taken from the shop list.
        GID = Shop_ID;
        User_ID = SPreferencesmyy.getData(mContext, "User_ID", "").toString();
        // Concatenating with "" turns the stored value into a String.
        CustomerCode = SPreferencesmyy.getData(mContext, "haveCustomerCode", "") + "";
        // Both date fields start at the same day, taken from calendar.
        mEtettimeleft.setText(getDate());
        mEtettimeright.setText(getDate());
        mAdapter = new CommonAdapter(mContext, mListReportInfos, R.layout.item_comparison, ViewHolder.class, handleCallBack);
        mLvlvSaleslistcomparison.setAdapter(mAdapter);

        // The dialog stays open through both tasks. On success the report task closes it; on
        // failure the shop-list task closes it.
        showProgressDialog();
        new GetUserShopPerformanTask().execute();
    }


    /**
     * Registers viewLeft as the only tab, titled firstShowName. That name is null when the shop
     * list has no shop in its first city.
     */
    private void initVaule() {

        mViewArray.add(viewLeft);
        ArrayList<String> mTextArray = new ArrayList<String>();
        mTextArray.add(firstShowName);

        expandTabViewcomparison.setValue(mTextArray, mViewArray);
    }

    /**
     * All three views send their choice to onRefresh. Only viewLeft is in mViewArray, so only its
     * choice can change a tab title.
     */
    private void initListener() {
        viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {

            @Override
            public void getValue(String distance, String showText) {
                onRefresh(viewMiddle, showText);
            }
        });

        viewLeft.setOnSelectListener(new ViewLeftcomparison.OnSelectListener() {

            @Override
            public void getValue(String showText) {
                onRefresh(viewLeft, showText);
            }
        });

        viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {

            @Override
            public void getValue(String distance, String showText) {
                onRefresh(viewRight, showText);
            }
        });

    }

    /**
     * Collapses the open tab, updates its title if the text changed, then reloads the report for
     * the selected shop with the last chosen comparison type (difftypeString, empty until one is
     * chosen).
     */
    private void onRefresh(View view, String showText) {

        // Closes the open tab first, so the list is visible while the new report loads.
        expandTabViewcomparison.onPressBack();
        int position = getPositon(view);
        if (position >= 0 && !expandTabViewcomparison.getTitle(position).equals(showText)) {
            expandTabViewcomparison.setTitle(showText, position);
        }
        // Looks up the GID of the selected shop from dcGid and the static indexes. Later date and
        // option requests reuse this GID.
        GID = dcGid.City_Shop.get(cityIndex).Shop.get(shopNameIndex).GID;

        showProgressDialog();
        new GetComparisonReportTask(GID, difftypeString, mEtettimeleft.getText().toString(), mEtettimeright.getText().toString()).execute();
    }

    /**
     * Compares by reference and returns the view's index in mViewArray, or -1 when it is absent.
     */
    private int getPositon(View tView) {
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBackPressed() {
        // onPressBack returning false lets the activity finish; true keeps it open.
        if (!expandTabViewcomparison.onPressBack()) {
            finish();
        }

    }

    /**
     * Must run after the index search in the shop-list task, because viewLeft is built with
     * firstcityIndex and firstshopNameIndex. initVaule and initListener use the views it creates.
     */
    private void initView() {
        expandTabViewcomparison = (ExpandTabView) findViewById(R.id.expandtab_viewAppointmentvisit);

        viewMiddle = new ViewMiddle(this);
        viewLeft = new ViewLeftcomparison(this, firstcityIndex, firstshopNameIndex);
        viewRight = new ViewRight(this);

    }

    public static class ViewHolder {
        TableRow trsaleslisttitlesaleperform;//标题行


        HorizontalScrollViewMyy hsdatamessagecontextsaleper;

        View viewtitle;

        TextView tvDoc_Name;
        TextView tvJobName;
        TextView tvSaleName;

        TextView tvMoneyper1;
        TextView tvMoneyper2;
        TextView tvMoneyper3;
        TextView tvMoneyper4;
        TextView tvMoneyper5;
        TextView tvMoneyper6;
        TextView tvMoneyper7;
        TextView tvMoneyper8;
        TextView tvMoneyper9;
        TextView tvMoneyper10;
        TextView tvMoneyper11;
        TextView tvMoneyper12;
        TextView tvMoneyper13;

        TableRow trsaleslistcontextsaleper;
        HorizontalScrollViewMyy hsdatamessage;

    }


    /**
     * 获取当前日期
     */
    private String getDate() {
        // Calendar.MONTH starts at 0, so 1 is added to give the month number.
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH) + 1;
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        String tempYear = "" + mYear;
        String tempMonth;
        String tempDay;

        // Pads single-digit values with a leading 0, so month 3 gives "03" and day 7 gives "07".
        if ((mMonth + "").length() != 2) {
            tempMonth = "0" + mMonth;
        } else {
            tempMonth = mMonth + "";
        }

        if ((mDay + "").length() != 2) {
            tempDay = "0" + mDay;

        } else {
            tempDay = mDay + "";
        }

        // SelectionTime uses the padded month, but the returned text uses the unpadded month and
        // the padded day. For month 3 and day 7 the result ends in "-3-07".
        SelectionTime = tempYear + "-" + tempMonth;
        return mYear + "-" + mMonth + "-" + tempDay;
    }

    /**
     * Public static and set on every getDate call, so it holds the year and month from the most
     * recent call.
     */
    public static String SelectionTime;//外部获取选定的时间，格式为年月

    /**
     * 创建选择日期的接口
     */
    public interface setDateSelector {
        /**
         * Receives the TextView being set and the date text chosen for it.
         */
        public void setDateTime(TextView tvDateTime, String dateTimeString);
    }

    /**
     * 弹出比较方式选择窗口
     */
    public void initmPopupWindowView() {
        // 加载popupwindow的布局文件
        View customView = getLayoutInflater().inflate(R.layout.popview_item_comparison, null, false);

        tvantiainbijiao = (TextView) customView.findViewById(R.id.tvantiainbijiao);
        tvanzhoubijiao = (TextView) customView.findViewById(R.id.tvanzhoubijiao);
        tvanyuebijiao = (TextView) customView.findViewById(R.id.tvanyuebijiao);
        tvannianbijiao = (TextView) customView.findViewById(R.id.tvannianbijiao);
        tvanyuetongqibijiao = (TextView) customView.findViewById(R.id.tvanyuetongqibijiao);
        tvanritongqibijiao = (TextView) customView.findViewById(R.id.tvanritongqibijiao);
        llantiainbijiao = (LinearLayout) customView.findViewById(R.id.llantiainbijiao);
        llanzhoubijiao = (LinearLayout) customView.findViewById(R.id.llanzhoubijiao);
        llanyuebijiao = (LinearLayout) customView.findViewById(R.id.llanyuebijiao);
        llannianbijiao = (LinearLayout) customView.findViewById(R.id.llannianbijiao);
        llanyuetongqibijiao = (LinearLayout) customView.findViewById(R.id.llanyuetongqibijiao);
        llanritongqibijiao = (LinearLayout) customView.findViewById(R.id.llanritongqibijiao);


        llantiainbijiao.setOnClickListener(this);
        llanzhoubijiao.setOnClickListener(this);
        llanyuebijiao.setOnClickListener(this);
        llannianbijiao.setOnClickListener(this);
        llanyuetongqibijiao.setOnClickListener(this);
        llanritongqibijiao.setOnClickListener(this);


        // The size comes from dimension resources; setOutsideTouchable and setFocusable let an
        // outside tap or the back key close the window.
        popupwindow = new PopupWindow(customView, (int) (mContext.getResources().getDimension(R.dimen.businesscase_pop_width)), (int) (mContext.getResources().getDimension(R.dimen.businesscase_pop_height)));
        popupwindow.setOutsideTouchable(true);
        popupwindow.setFocusable(true);

        //popupWindow 显示时调暗背景
        final WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Dims the whole activity while the popup shows. The dismiss listener below resets alpha
        // to 1 however the popup closes (filter icon, outside tap, back key, an option).
        lp.alpha = 0.7f;
        this.getWindow().setAttributes(lp);
        popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                final WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        //对popupWindow的onTouch事件进行监听，触摸时关闭弹出框并恢复背景
        customView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the popup content restores full brightness, closes the window and
                // clears the field. Returning false leaves the event unconsumed.
                if (null != popupwindow && popupwindow.isShowing()) {
                    final WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    popupwindow.dismiss();
                    popupwindow = null;
                }
                return false;
            }
        });

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_title_left:
                finish();
                break;
            case R.id.ivScreening:
                // A second tap on the icon closes the popup; its dismiss listener undims the window.
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                } else {
                    //加载popupwindow控件
                    initmPopupWindowView();
                    popupwindow.showAsDropDown(view, 0, 0);
                }
                break;
            case R.id.rltimeleft:
                // Saves the text before the picker opens so the dismiss listener can tell whether
                // the date changed.
                final String lefttime = mEtettimeleft.getText().toString();

                DialogViewcomparison dialogView = new DialogViewcomparison(this, mEtettimeleft, calendar);
                dialogView.setCanceledOnTouchOutside(true);
                dialogView.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // 日期改了就重新载入；取消或点同一天不载入
                        if (!lefttime.equals(mEtettimeleft.getText().toString())) {
                            showProgressDialog();
                            new GetComparisonReportTask(GID, difftypeString, mEtettimeleft.getText().toString(), mEtettimeright.getText().toString()).execute();
                        }
                    }
                });
                dialogView.show();
                break;
            case R.id.rltimeright:
                final String righttime = mEtettimeright.getText().toString();
                DialogViewcomparison dialogView1 = new DialogViewcomparison(this, mEtettimeright, calendar);
                dialogView1.setCanceledOnTouchOutside(true);
                dialogView1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Same rule as for the start date: the report reloads only when the end
                        // date text changed.
                        if (!righttime.equals(mEtettimeright.getText().toString())) {
                            showProgressDialog();
                            new GetComparisonReportTask(GID, difftypeString, mEtettimeleft.getText().toString(), mEtettimeright.getText().toString()).execute();
                        }
                    }
                });
                dialogView1.show();

                break;

            case R.id.llantiainbijiao:
                // Restores brightness, closes the popup and clears the field before the new
                // request starts. The same steps repeat for each option below.
                if (null != popupwindow && popupwindow.isShowing()) {
                    final WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    popupwindow.dismiss();
                    popupwindow = null;
                }
                // Saving the code lets later tab and date requests reuse this comparison type.
                // Unlike the date pickers, these option requests show no progress dialog.
                difftypeString = "1";
                new GetComparisonReportTask(GID, "1", mEtettimeleft.getText().toString(), mEtettimeright.getText().toString()).execute();
                break;
            case R.id.llanzhoubijiao:
                if (null != popupwindow && popupwindow.isShowing()) {
                    final WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    popupwindow.dismiss();
                    popupwindow = null;
                }

                difftypeString = "2";
                new GetComparisonReportTask(GID, "2", mEtettimeleft.getText().toString(), mEtettimeright.getText().toString()).execute();
                break;
            case R.id.llanyuebijiao:
                if (null != popupwindow && popupwindow.isShowing()) {
                    final WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    popupwindow.dismiss();
                    popupwindow = null;
                }

                difftypeString = "3";
                new GetComparisonReportTask(GID, "3", mEtettimeleft.getText().toString(), mEtettimeright.getText().toString()).execute();
                break;
            case R.id.llannianbijiao:
                if (null != popupwindow && popupwindow.isShowing()) {
                    final WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    popupwindow.dismiss();
                    popupwindow = null;
                }

                difftypeString = "4";
                new GetComparisonReportTask(GID, "4", mEtettimeleft.getText().toString(), mEtettimeright.getText().toString()).execute();
                break;
            case R.id.llanyuetongqibijiao:
                if (null != popupwindow && popupwindow.isShowing()) {
                    final WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    popupwindow.dismiss();
                    popupwindow = null;
                }

                difftypeString = "5";
                new GetComparisonReportTask(GID, "5", mEtettimeleft.getText().toString(), mEtettimeright.getText().toString()).execute();

                break;
            case R.id.llanritongqibijiao:
                if (null != popupwindow && popupwindow.isShowing()) {
                    final WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    popupwindow.dismiss();
                    popupwindow = null;
                }

                difftypeString = "6";
                new GetComparisonReportTask(GID, "6", mEtettimeleft.getText().toString(), mEtettimeright.getText().toString()).execute();
                break;
        }
    }


    /*************************************************************
     * 数据来源
     */

    /**
     * 获取营业情况比较报表
     */
    private class GetComparisonReportTask extends AsyncTask<Void, Void, String> {
        /**
         * Each task builds its own request object and result holder, so the parameters of one
         * request never carry into the next.
         */
        GetComparisonReportDataClass dc = new GetComparisonReportDataClass();
        RequestBuilder.RequestObject mObject = new RequestBuilder.RequestObject();
        private String ShopID;
        private String Type;
        private String DateOne;
        private String DateTwo;

        /**
         * The arguments are captured when the task is built, so a request keeps the GID, type and
         * dates that applied when it started.
         */
        public GetComparisonReportTask(String ShopID, String Type, String DateOne, String DateTwo) {

            this.ShopID = ShopID;
            this.Type = Type;
            this.DateOne = DateOne;
            this.DateTwo = DateTwo;
        }

        @Override
        protected String doInBackground(Void... params) {

            mObject.method = "OperateReport/GetComparisonReport?";

            mObject.map.put("CustomerCode", CustomerCode);
            mObject.map.put("UserID", User_ID);
            mObject.map.put("ShopID", ShopID);
            mObject.map.put("Type", Type);
            mObject.map.put("DateOne", DateOne);
            mObject.map.put("DateTwo", DateTwo);
            // requestDataAndGetErrorMsg returns an empty string on success and an error text
            // otherwise; onPostExecute relies on that.
            return requestDataAndGetErrorMsg(mObject, dc);
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            closeProgressDialog();
            // On success the rows are swapped in place inside the same list the adapter holds,
            // then notifyDataSetChanged redraws them. On failure the old rows stay and the message
            // is shown.
            if (TextUtils.isEmpty(result)) {
                mListReportInfos.clear();
                mListReportInfos.addAll(dc.Report);

                mAdapter.notifyDataSetChanged();
            } else {
                showToast(result);
            }
        }
    }

    /*************************************************************
     * 数据配置信息
     */
    /**
     * 获取用户的门店信息（按城市分组）
     */
    private class GetUserShopPerformanTask extends AsyncTask<Void, Void, String> {

        GetUserShopPerformanDataClass dc = new GetUserShopPerformanDataClass();
        RequestBuilder.RequestObject mObject = new RequestBuilder.RequestObject();

        @Override
        protected String doInBackground(Void... params) {
            // The shop list is cached in preferences after the first successful fetch, so later
            // openings parse the cached copy and skip the network.
            String dcTemp = SPreferencesmyy.getData(mContext, "UserShopPerforman", "").toString();
            // Stays empty on success; any text here is the error that onPostExecute shows.
            String failStr = "";
            if (!TextUtils.isEmpty(dcTemp)) {
                dc.getDataClassFromStr(dcTemp);
                try {
                    dc.getDataClassFromStr(dcTemp);
                    if (dc.code == null) {
                        failStr = getResources().getString(R.string.loaddata_exception);
                    } else if (!dc.code.equals(CommonData.RESULT_SUCCESS)) {
                        failStr = dc.msg;
                    }
                } catch (Exception e) {
                    failStr = getResources().getString(R.string.loaddata_exception);
                    e.printStackTrace();
                }
            } else {
                // Builds the URL from the method path and the customer and user codes, then
                // fetches the response text on this background thread.
                mObject.method = "User/GetUserShop?";
                mObject.map.put("CustomerCode", CustomerCode);
                mObject.map.put("User_ID", User_ID);
                String requestUrl = RequestBuilder.build(mObject);
                try {
                    String xmlStr = IjConnect.getRequestResult(requestUrl);

                    dc.getDataClassFromStr(xmlStr);
                    // A response without a code counts as a load failure; a code other than
                    // CommonData.RESULT_SUCCESS reports the server's msg.
                    if (dc.code == null) {
                        failStr = getResources().getString(R.string.loaddata_exception);
                    } else if (!dc.code.equals(CommonData.RESULT_SUCCESS)) {
                        failStr = dc.msg;
                    } else {
                        // Only a successful response is cached; after an error the next opening
                        // fetches again.
                        SPreferencesmyy.setData(mContext, "UserShopPerforman", "");
                        SPreferencesmyy.setData(mContext, "UserShopPerforman", xmlStr);
                    }
                } catch (Exception e) {
                    failStr = getResources().getString(R.string.loaddata_exception);
                    e.printStackTrace();
                }

            }

            return failStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (TextUtils.isEmpty(result)) {
                // With no city, or no shop in the first city, there is no default shop name.
                if (null != dc.City_Shop && dc.City_Shop.size() > 0 && null != dc.City_Shop.get(0).Shop
                        && dc.City_Shop.get(0).Shop.size() > 0) {
                    firstShowName = dc.City_Shop.get(0).Shop.get(0).ShopName;
                }
                // From here on onRefresh reads shop GIDs from this list.
                dcGid = dc;
                // Both indexes reset to 0 first, so they stay 0 when no shop's GID matches. For
                // example, with GID equal to the first shop of the second city, they become 1 and
                // 0.
                firstcityIndex = 0;
                firstshopNameIndex = 0;
                if (null != dc.City_Shop && dc.City_Shop.size() > 0) {
                    for (int i = 0; i < dc.City_Shop.size(); i++) {
                        if (null != dc.City_Shop.get(i).Shop && dc.City_Shop.get(i).Shop.size() > 0) {
                            for (int j = 0; j < dc.City_Shop.get(i).Shop.size(); j++) {
                                // Finds the city and shop index of the current GID. The break
                                // leaves only the inner loop, so a later match in another city
                                // would overwrite these. If nothing matches, they stay 0.
                                if (dc.City_Shop.get(i).Shop.get(j).GID.equals(GID)) {
                                    firstcityIndexstr = dc.City_Shop.get(i).City;
                                    firstshopNameIndexstr = dc.City_Shop.get(i).Shop.get(j).ShopName;
                                    firstcityIndex = i;
                                    firstshopNameIndex = j;
                                    break;
                                }
                            }
                        }
                    }
                }

                // The order matters: initView creates viewLeft from the indexes found above, then
                // initVaule and initListener use the views it made.
                initView();
                initVaule();
                initListener();

                // The title stays as it is when no shop sits at the starting indexes (as above).
                if (null != dcGid.City_Shop && firstcityIndex < dcGid.City_Shop.size()
                        && null != dcGid.City_Shop.get(firstcityIndex).Shop
                        && firstshopNameIndex < dcGid.City_Shop.get(firstcityIndex).Shop.size()) {
                    expandTabViewcomparison.setTitle(dcGid.City_Shop.get(firstcityIndex).Shop.get(firstshopNameIndex).ShopName, 0);
                }
                // Fills the static city list of ViewLeftcomparison. City i goes in groups at
                // position i, and in children under key i only when it has at least one shop.
                if (null != dc.City_Shop && dc.City_Shop.size() > 0) {
                    ViewLeftcomparison.groups.clear();
                    ViewLeftcomparison.children.clear();
                    for (int i = 0; i < dc.City_Shop.size(); i++) {
                        ViewLeftcomparison.groups.add(dc.City_Shop.get(i).City);

                        LinkedList<String> tItem = new LinkedList<String>();
                        if (null != dc.City_Shop.get(i).Shop && dc.City_Shop.get(i).Shop.size() > 0) {
                            for (int j = 0; j < dc.City_Shop.get(i).Shop.size(); j++) {
                                tItem.add(dc.City_Shop.get(i).Shop.get(j).ShopName);
                            }
                            ViewLeftcomparison.children.put(i, tItem);
                        }

                        // The city list adapter is refreshed once per city inside the loop, not
                        // once after it.
                        ViewLeftcomparison.earaListViewAdapter.notifyDataSetChanged();

                        // When the starting city has shops, its shop names go into childrenItem
                        // and the static selection indexes are set. Otherwise cityIndex and
                        // shopNameIndex keep their earlier values.
                        if (i == firstcityIndex && null != ViewLeftcomparison.children.get(i)) {
                            cityIndex = firstcityIndex;
                            shopNameIndex = firstshopNameIndex;
                            ViewLeftcomparison.childrenItem.clear();
                            ViewLeftcomparison.childrenItem.addAll(ViewLeftcomparison.children.get(firstcityIndex));
                            ViewLeftcomparison.plateListViewAdapter.notifyDataSetChanged();
                        }
                    }
                }

                // The first report request sends an empty Type and the stored Shop_ID.
                new GetComparisonReportTask(GID, "", mEtettimeleft.getText().toString(), mEtettimeright.getText().toString()).execute();
            } else {

                // The views are still built on failure, so the tab view exists for the back key,
                // but no report is requested.
                initView();
                initVaule();
                initListener();

                closeProgressDialog();
                showToast(result);
            }

        }
    }

}
