/*
 * Shows a monthly customer-development report for one shop. It first loads the user's cities and
 * shops (reused from preferences after one successful fetch) and picks the shop whose GID equals
 * the stored Shop_ID. It then requests that shop's figures for the chosen month and fills the
 * TextViews. The month is held in a Calendar: the previous and next buttons rewrite the date
 * field, and the TextWatcher on that field starts a new report request with the static
 * SelectionTime. A choice in the left drop-down goes through onRefresh, which reads GID from dcGid
 * at the static cityIndex and shopNameIndex.
 */
package com.evlaza.jiejing.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.common.CommonData;
import com.evlaza.jiejing.connection.IjConnect;
import com.evlaza.jiejing.dataclass.GetExploitReportDataClass;
import com.evlaza.jiejing.dataclass.GetUserShopPerformanDataClass;
import com.evlaza.jiejing.parser.RequestBuilder;
import com.evlaza.jiejing.util.SPreferencesmyy;
import com.evlaza.jiejing.view.DialogViewOpenup;
import com.evlaza.jiejing.view.ExpandTabView;
import com.evlaza.jiejing.view.ViewLeftcustomerdevelopment;
import com.evlaza.jiejing.view.ViewMiddle;
import com.evlaza.jiejing.view.ViewRight;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;

/**
 * 客户开拓分析统计表
 *
 */

public class CustomerDevelopmentStatisticalTablesActivity extends IjActivity implements View.OnClickListener {
    @ID("btn_title_left")
    private Button mBtbtn_title_left;// 返回键
    @ID("tv_title_left")
    private TextView mTtv_title_left;//标题
    @ID("etshowtimemonthopenup")
    private EditText mEetshowtimemonthopenup;// 显示时间
    @ID("tvforwoardmonthopenup")
    private TextView mTtvforwoardmonthopenup;// 减月份
    @ID("tvaftermonthopenup")
    private TextView mTtvaftermonthopenup;//加月份
    @ID("ivdialogviewopenup")
    private ImageView mIvivdialogviewopenup;// 打开对话框
    @ID("tvMonth")
    private TextView mTtvMonth;//月份
    /**
     * The twelve TextViews from tvXJKH to tvGQXKS each show one count from the report, suffixed
     * with 人, and are emptied before every result is applied.
     */
    @ID("tvXJKH")
    private TextView mTttvXJKH;
    @ID("tvXHYS")
    private TextView mTtvXHYS;
    @ID("tvXKS")
    private TextView mTttvXKS;
    @ID("tvZGS")
    private TextView mTttvZGS;
    @ID("tvCZS")
    private TextView mTttvCZS;
    @ID("tvZKS")
    private TextView mTttvZKS;
    @ID("tvTKS")
    private TextView mTttvTKS;
    @ID("tvZRS")
    private TextView mTttvZRS;
    @ID("tvCSS")
    private TextView mTttvCSS;
    @ID("tvLSS")
    private TextView mTttvLSS;
    @ID("tvGQGJS")
    private TextView mTttvGQGJS;
    @ID("tvGQXKS")
    private TextView mTttvGQXKS;

    /**
     * Drop-down tab bar; initVaule attaches only viewLeft to it, so it has a single tab at
     * position 0.
     */
    private ExpandTabView expandTabViewopenup;

    /**
     * Built with firstcityIndex and firstshopNameIndex, so it can only be created once the shop
     * search in onPostExecute has set them.
     */
    private ViewLeftcustomerdevelopment viewLeft;

    private ViewMiddle viewMiddle;

    private ViewRight viewRight;

    /**
     * Order of the views added to the tab bar; a view's index here is its tab position for
     * getPositon.
     */
    private ArrayList<View> mViewArray = new ArrayList<View>();

    //传递过去用于展示的数据
    public static int firstcityIndex;
    /**
     * Static, so every instance shares these; reset to 0 before each search, which leaves the
     * first shop of the first city when no GID matches.
     */
    public static int firstshopNameIndex;
    //第一次
    public static String firstcityIndexstr;
    public static String firstshopNameIndexstr;

    /**
     * Set in this class only to the initial match; onRefresh uses both to index dcGid, so they
     * must point at an existing city and shop.
     */
    public static int cityIndex; //切换后的城市index
    public static int shopNameIndex; //切换后的城市下面门面index
    /**
     * Year and zero-padded month joined by a dash, sent as the Month parameter of the report
     * request.
     */
    public static String SelectionTime; //对话框中得到的时间
    private String firstShowName;

    /**
     * Shop id sent as ShopID; starts as the stored Shop_ID and is replaced whenever a shop is
     * chosen.
     */
    private String GID;
    private String Shop_ID;
    private String User_ID;

    private String TimeNow;
    /**
     * Current report month, shared by the three date helpers and handed to the date dialog.
     */
    private Calendar calendar;

    private String CustomerCode;

    int mYear;
    int mMonth;
    int mDay;
    /**
     * Shop list that onRefresh indexes; replaced by the loaded list only when loading succeeds.
     */
    GetUserShopPerformanDataClass dcGid = new GetUserShopPerformanDataClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initControl, since initControl uses the bound views at
        // once.
        setContentView(R.layout.activity_customerdevelopmentstatisticaltables);
        initControl();
    }

    /**
     * Reads the stored date, shop, user and customer code, shows the month and starts the
     * shop-list load; the watcher is attached last.
     */
    private void initControl() {
        mBtbtn_title_left.setOnClickListener(this);
        mTtv_title_left.setText("客户开拓分析统计表");

        // 获取当前时间
        TimeNow = SPreferencesmyy.getData(mContext, "TimeNow", "").toString();
        calendar = Calendar.getInstance();
        // Three numeric parts are needed; any other shape leaves the calendar at the device's
        // current time. Calendar months are zero-based, hence the minus one.
        String[] timeArray = TimeNow.split("-");
        if (timeArray.length == 3) {
            calendar.set(Integer.parseInt(timeArray[0]), Integer.parseInt(timeArray[1]) - 1, Integer.parseInt(timeArray[2]));
        }
        Shop_ID = SPreferencesmyy.getData(mContext, "Shop_ID", "").toString();
        // The default shop is the user's own; its name is found later by matching this GID in the
        // loaded list.
        GID = Shop_ID;
        mTtvforwoardmonthopenup.setOnClickListener(this);
        mTtvaftermonthopenup.setOnClickListener(this);
        mIvivdialogviewopenup.setOnClickListener(this);
        User_ID = SPreferencesmyy.getData(mContext, "User_ID", "").toString();
        // Concatenating with an empty string turns the stored value into a String.
        CustomerCode = SPreferencesmyy.getData(mContext, "haveCustomerCode", "") + "";
        // getDate also sets SelectionTime. The watcher is added afterwards, so this first setText
        // starts no request; the first report comes from the shop-list task.
        mEetshowtimemonthopenup.setText(getDate());

        showProgressDialog();
        new GetUserShopPerformanTask().execute();

        mEetshowtimemonthopenup.addTextChangedListener(new TextWatcher() { // 时间变化时、重新加载

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Fires on every text change, from the month buttons and from any other change to
                // the field, reloading with the current GID and SelectionTime, which the date
                // helpers set before calling setText.
                showProgressDialog();
                new GetExploitReportTask(GID, SelectionTime).execute();
            }
        });
    }

    private void initVaule() {
        mViewArray.add(viewLeft);
        ArrayList<String> mTextArray = new ArrayList<String>();
        // firstShowName stays null when the list failed or had no shop, so the tab may start
        // without a name.
        mTextArray.add(firstShowName);
        expandTabViewopenup.setValue(mTextArray, mViewArray);
    }

    private void initListener() {
        // viewMiddle and viewRight are never added to mViewArray, so their selections get position
        // -1 and leave the titles alone, but still reload the report.
        viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {
            @Override
            public void getValue(String distance, String showText) {
                onRefresh(viewMiddle, showText);
            }
        });

        viewLeft.setOnSelectListener(new ViewLeftcustomerdevelopment.OnSelectListener() {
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

    private void onRefresh(View view, String showText) {
        // The open panel is closed before the title and data change.
        expandTabViewopenup.onPressBack();
        int position = getPositon(view);
        // A position of -1 skips the title update; equal titles are not rewritten.
        if (position >= 0 && !expandTabViewopenup.getTitle(position).equals(showText)) {
            expandTabViewopenup.setTitle(showText, position);
        }
        // Example: cityIndex 1 and shopNameIndex 2 pick the third shop of the second city.
        GID = dcGid.City_Shop.get(cityIndex).Shop.get(shopNameIndex).GID;
        showProgressDialog();
        new GetExploitReportTask(GID, SelectionTime).execute();
    }

    private int getPositon(View tView) {
        // Compares by identity, not equals, so only the exact view instance is found.
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBackPressed() {
        // The activity finishes only when onPressBack returns false; otherwise the key is used up
        // by the tab bar.
        if (!expandTabViewopenup.onPressBack()) {
            finish();
        }
    }

    private void initView() {
        // Called from onPostExecute after the indices are known, because the left view is built
        // from them.
        expandTabViewopenup = (ExpandTabView) findViewById(R.id.expandtab_viewopenup);
        viewMiddle = new ViewMiddle(this);
        viewLeft = new ViewLeftcustomerdevelopment(this, firstcityIndex, firstshopNameIndex);
        viewRight = new ViewRight(this);
    }

    //显示的是这个月的。
    private String getDate() {
        // 获取年月日
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH) + 1;
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        String tempyear = mYear + "";
        String tempmonth;

        if ((mMonth + "").length() != 2) {
            tempmonth = "0" + mMonth;
        } else {
            tempmonth = mMonth + "";
        }

        SelectionTime = tempyear + "-" + tempmonth;

        return mYear + "年" + mMonth + "月";
    }

    private String getSubDate() {
        // Calendar carries the change across years: going back from January gives December of the
        // previous year, and a day past the new month's end is clamped to its last day.
        calendar.add(Calendar.MONTH, -1);

        // 获取年月日
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH) + 1;
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        String tempyear = mYear + "";
        String tempmonth;

        if ((mMonth + "").length() != 2) {
            tempmonth = "0" + mMonth;
        } else {
            tempmonth = mMonth + "";
        }

        SelectionTime = tempyear + "-" + tempmonth;
        return mYear + "年" + mMonth + "月";
    }

    private String getAddDate() {
        // Going forward from December gives January of the next year; the padding and label follow
        // the same rules as getDate.
        calendar.add(Calendar.MONTH, 1);

        // 获取年月日
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH) + 1;
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        String tempyear = mYear + "";
        String tempmonth;
        if ((mMonth + "").length() != 2) {
            tempmonth = "0" + mMonth;
        } else {
            tempmonth = mMonth + "";
        }
        SelectionTime = tempyear + "-" + tempmonth;

        return mYear + "年" + mMonth + "月";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_left:
                finish();
                break;
            case R.id.ivdialogviewopenup: //打开对话框
                // The dialog receives the date field and the same calendar object as this
                // activity.
                DialogViewOpenup dialogView = new DialogViewOpenup(this, mEetshowtimemonthopenup, calendar);
                dialogView.setCanceledOnTouchOutside(true);
                dialogView.show();
                break;
            case R.id.tvforwoardmonthopenup: //月份减
                // The new text triggers the watcher, which requests the report for the month just
                // set.
                mEetshowtimemonthopenup.setText(getSubDate());
                break;
            case R.id.tvaftermonthopenup: //月份加
                mEetshowtimemonthopenup.setText(getAddDate());
                break;
        }
    }

    /**
     * Returns an empty string on success and an error message otherwise; the list is kept in dc
     * for onPostExecute.
     */
    private class GetUserShopPerformanTask extends AsyncTask<Void, Void, String> {

        GetUserShopPerformanDataClass dc = new GetUserShopPerformanDataClass();
        RequestBuilder.RequestObject mObject = new RequestBuilder.RequestObject();

        @Override
        protected String doInBackground(Void... params) {
            String dcTemp = SPreferencesmyy.getData(mContext, "UserShopPerforman", "").toString();
            String failStr = "";
            // A non-empty cached string skips the network, so the list from the last successful
            // fetch is reused.
            if (!TextUtils.isEmpty(dcTemp)) {
                dc.getDataClassFromStr(dcTemp);
                try {
                    dc.getDataClassFromStr(dcTemp);
                    if (dc.code == null) {
                        failStr = getResources().getString(
                                R.string.loaddata_exception);
                    } else if (!dc.code.equals(CommonData.RESULT_SUCCESS)) {
                        failStr = dc.msg;
                    }
                } catch (Exception e) {
                    failStr = getResources().getString(
                            R.string.loaddata_exception);
                    e.printStackTrace();
                }
            } else {
                // The request carries the customer code and user id; a null code or one that
                // differs from RESULT_SUCCESS is turned into an error message.
                mObject.method = "User/GetUserShop?";
                mObject.map.put("CustomerCode", CustomerCode);
                mObject.map.put("User_ID", User_ID);
                String url = RequestBuilder.build(mObject);
                try {
                    String str = IjConnect.getRequestResult(url);
                    dc.getDataClassFromStr(str);
                    if (dc.code == null) {
                        failStr = getResources().getString(
                                R.string.loaddata_exception);
                    } else if (!dc.code.equals(CommonData.RESULT_SUCCESS)) {
                        failStr = dc.msg;
                    } else {
                        // Only a successful response is stored for later screens; after an error
                        // the next opening fetches again.
                        SPreferencesmyy.setData(mContext, "UserShopPerforman", "");
                        SPreferencesmyy.setData(mContext, "UserShopPerforman", str);
                    }
                } catch (Exception e) {
                    failStr = getResources().getString(
                            R.string.loaddata_exception);
                    e.printStackTrace();
                }
            }
            return failStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only the success branch starts the report task, which closes the progress dialog;
            // the error branch closes it itself.
            if (TextUtils.isEmpty(result)) {
                // The first shop of the first city is the default label, read before the search
                // below looks for the shop whose GID matches; with no city, or no shop in the
                // first city, there is none.
                if (dc.City_Shop != null && dc.City_Shop.size() > 0 && dc.City_Shop.get(0).Shop != null
                        && dc.City_Shop.get(0).Shop.size() > 0) {
                    firstShowName = dc.City_Shop.get(0).Shop.get(0).ShopName; // 默认第一个
                }
                dcGid = dc;
                firstcityIndex = 0;
                firstshopNameIndex = 0;
                //获得第一次
                if (dc.City_Shop != null && dc.City_Shop.size() > 0) {
                    // The break ends only the shop loop; the city loop keeps scanning, so if the
                    // same GID appeared in a later city, that later match would be kept.
                    for (int i = 0; i < dc.City_Shop.size(); i++) {
                        if (dc.City_Shop.get(i).Shop != null && dc.City_Shop.get(i).Shop.size() > 0) {
                            for (int j = 0; j < dc.City_Shop.get(i).Shop.size(); j++) {
                                if (dc.City_Shop.get(i).Shop.get(j).GID.equals(GID)) {
                                    firstcityIndexstr = dc.City_Shop.get(i).City; // 城市
                                    firstshopNameIndexstr = dc.City_Shop.get(i).Shop.get(j).ShopName; // 门面
                                    firstcityIndex = i;
                                    firstshopNameIndex = j;
                                    break;
                                }
                            }
                        }
                    }
                }

                // Views are created here and not in onCreate, because the left view needs the
                // indices just found.
                initView();     //界面处理

                initVaule();

                initListener();

                // Tab 0 shows the name of the matched shop, or the first shop when no GID matched;
                // when no shop sits there its title stays as it is.
                if (dcGid.City_Shop != null && firstcityIndex < dcGid.City_Shop.size()
                        && dcGid.City_Shop.get(firstcityIndex).Shop != null
                        && firstshopNameIndex < dcGid.City_Shop.get(firstcityIndex).Shop.size()) {
                    expandTabViewopenup.setTitle(dcGid.City_Shop.get(firstcityIndex).Shop.get(firstshopNameIndex).ShopName, 0);
                }

                if (dc.City_Shop != null && dc.City_Shop.size() > 0) {
                    // groups and children are static lists and are cleared first, so loading again
                    // does not append cities twice.
                    ViewLeftcustomerdevelopment.groups.clear();
                    ViewLeftcustomerdevelopment.children.clear();
                    for (int i = 0; i < dc.City_Shop.size(); i++) {
                        ViewLeftcustomerdevelopment.groups.add(dc.City_Shop.get(i).City);
                        LinkedList<String> tItem = new LinkedList<String>();
                        if (dc.City_Shop.get(i).Shop != null && dc.City_Shop.get(i).Shop.size() > 0) {
                            for (int j = 0; j < dc.City_Shop.get(i).Shop.size(); j++) {
                                tItem.add(dc.City_Shop.get(i).Shop.get(j).ShopName);
                            }
                            // A city without shops gets no entry in children, which the check
                            // below relies on.
                            ViewLeftcustomerdevelopment.children.put(i, tItem);
                        }
                        ViewLeftcustomerdevelopment.earaListViewAdapter.notifyDataSetChanged();

                        // For the matched city, the shop column is filled with its shops and
                        // cityIndex and shopNameIndex are aligned with the match, so a refresh
                        // without a new choice reads the same GID.
                        if (i == firstcityIndex && ViewLeftcustomerdevelopment.children.get(i) != null) {
                            cityIndex = firstcityIndex;
                            shopNameIndex = firstshopNameIndex;
                            ViewLeftcustomerdevelopment.childrenItem.clear();
                            ViewLeftcustomerdevelopment.childrenItem.addAll(ViewLeftcustomerdevelopment.children.get(firstcityIndex));
                            ViewLeftcustomerdevelopment.plateListViewAdapter.notifyDataSetChanged();
                        }
                    }
                }

                // The first report request is made here, with the default GID and the month from
                // getDate.
                new GetExploitReportTask(GID, SelectionTime).execute();
            } else {
                // On failure the views and listeners are still built, so the tab bar works, but no
                // report is requested.
                initView();     //界面处理
                initVaule();
                initListener();
                closeProgressDialog();
                showToast(result);
            }
        }
    }

    /**
     * Requests and shows the report for one shop and one month.
     */
    private class GetExploitReportTask extends AsyncTask<Void, Void, String> {
        GetExploitReportDataClass dc = new GetExploitReportDataClass();
        RequestBuilder.RequestObject mObject = new RequestBuilder.RequestObject();

        private String ShopID; //店铺ID
        private String Month; //时间

        /**
         * Shop and month are fixed at construction, so later changes to GID or SelectionTime do
         * not alter a request already under way.
         */
        public GetExploitReportTask(String ShopID, String Month) {
            this.ShopID = ShopID;
            this.Month = Month;
        }

        @Override
        protected String doInBackground(Void... params) {
            mObject.method = "OperateReport/GetExploitReport?";
            mObject.map.put("CustomerCode", CustomerCode);
            mObject.map.put("UserID", User_ID);
            mObject.map.put("ShopID", ShopID);
            mObject.map.put("Month", Month);

            // requestDataAndGetErrorMsg fills dc; an empty returned string is treated as success
            // in onPostExecute.
            return requestDataAndGetErrorMsg(mObject, dc);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            closeProgressDialog();
            // Every field is cleared first, so a failed request leaves no figures from an earlier
            // shop or month on screen.
            mTtvMonth.setText("");
            mTttvXJKH.setText("");
            mTtvXHYS.setText("");
            mTttvXKS.setText("");
            mTttvZGS.setText("");
            mTttvCZS.setText("");
            mTttvZKS.setText("");
            mTttvTKS.setText("");
            mTttvZRS.setText("");
            mTttvCSS.setText("");
            mTttvLSS.setText("");
            mTttvGQGJS.setText("");
            mTttvGQXKS.setText("");

            if (TextUtils.isEmpty(result)) {
                // The month label shows the month text from the response, not the one chosen here.
                mTtvMonth.setText(dc.Month);
                mTttvXJKH.setText(dc.XJKH + "人");
                mTtvXHYS.setText(dc.XHYS + "人");
                mTttvXKS.setText(dc.XKS + "人");
                mTttvZGS.setText(dc.ZGS + "人");
                mTttvCZS.setText(dc.CZS + "人");
                mTttvZKS.setText(dc.ZKS + "人");
                mTttvTKS.setText(dc.TKS + "人");
                mTttvZRS.setText(dc.ZRS + "人");
                mTttvCSS.setText(dc.CSS + "人");
                mTttvLSS.setText(dc.LSS + "人");
                mTttvGQGJS.setText(dc.GQGJS + "人");
                mTttvGQXKS.setText(dc.GQXKS + "人");
            } else {
                showToast(result);
            }
        }

    }


}
