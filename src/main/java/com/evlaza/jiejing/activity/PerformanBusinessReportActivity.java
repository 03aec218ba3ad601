/*
 * Shows one shop's daily report for a chosen day, either the business-day report or the cash-day
 * report, selected by the "typereport" intent extra. initControl reads the user, customer and shop
 * ids from preferences and sets the start date from the stored TimeNow. It then runs
 * GetUserShopPerformanTask, which loads the city/shop list from the preferences cache or the
 * server, builds the shop tab and starts the first report task. After that, every change to the
 * date field (previous day, next day, calendar dialog) reloads the report through a TextWatcher,
 * and picking a shop in the tab reloads it through onRefresh. The date formatters, the tab
 * listeners and the tasks all work through shared state: the static SelectionTime, GID, the static
 * cityIndex/shopNameIndex, and the static lists held by ViewLeft.
 */
package com.evlaza.jiejing.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.adapter.CommonAdapter;
import com.evlaza.jiejing.common.CommonData;
import com.evlaza.jiejing.connection.IjConnect;
import com.evlaza.jiejing.dataclass.GetBusinesDayReportDataClass;
import com.evlaza.jiejing.dataclass.GetBusinesDayReportDataClass.ReportInfo;
import com.evlaza.jiejing.dataclass.GetCashDayReportDataClass;
import com.evlaza.jiejing.dataclass.GetCashDayReportDataClass.ReportInfoCashDay;
import com.evlaza.jiejing.dataclass.GetUserShopPerformanDataClass;
import com.evlaza.jiejing.parser.RequestBuilder;
import com.evlaza.jiejing.parser.RequestBuilder.RequestObject;
import com.evlaza.jiejing.util.SPreferencesmyy;
import com.evlaza.jiejing.view.DialogViewPerform;
import com.evlaza.jiejing.view.ExpandTabView;
import com.evlaza.jiejing.view.ViewLeft;
import com.evlaza.jiejing.view.ViewMiddle;
import com.evlaza.jiejing.view.ViewRight;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * 业绩-营业报表
 * 
 */
public class PerformanBusinessReportActivity extends IjActivity implements
		OnClickListener {

	/**
	 * Holds the day on display; getSubDate and getAddDate move it one day at a time, and the
	 * calendar dialog receives it together with the date field.
	 */
	private Calendar calendar; // 通过Calendar获取系统时间
	@ID("tv_title_left")
	private TextView mTvtv_title_left;
	@ID("tv_title")
	private TextView mTv_title;

	@ID("etshowtimePerformanBusinessReport")
	private EditText mEtetshowtimePerformanBusinessReport;// 显示日期
	@ID("tvafterdayPerformanBusinessReport")
	private TextView mTvtvafterdayPerformanBusinessReport;// 后一天
	@ID("tvforwoarddayPerformanBusinessReport")
	private TextView mTvtvforwoarddayPerformanBusinessReport;// 前一天
	@ID("tvtotalmoney")
	private TextView mTvtvtotalmoneyTextView; // 合计
	@ID("ivShowCalendarviewPerformanBusinessReport")
	private ImageView mIvivShowCalendarviewPerformanBusinessReport; // 点击显示日历视图

	@ID("lvPerformanBusinessReportList")
	private ListView mLlvPerformanBusinessReportList; // 列表

	@ID("btn_title_left")
	private Button mBtbtn_title_left; // 左上角返回按钮

	/**
	 * Shows the cash-day total; mTvtvtotalmoneyTextView shows the business-day total.
	 */
	@ID("tvtotalmoneycashday")
	private TextView mTtvtotalmoneycashday;

	@ID("btcashmore")
	private Button mBtbtcashmore; // 查看更多

	/**
	 * Shown only for the business-day report, while rlCashDayReport is hidden, and the other way
	 * round.
	 */
	@ID("rlBusinesDayReport")
	private RelativeLayout mRlrlBusinesDayReport;

	@ID("rlCashDayReport")
	private RelativeLayout mRlrlCashDayReport;

	/**
	 * Built once in initControl over whichever of the two lists below matches typereport. The
	 * tasks refill that list in place and then call notifyDataSetChanged, so the list object
	 * itself must never be replaced.
	 */
	private CommonAdapter mCommonAdapter;

	// 营业报表
	private List<ReportInfo> mListReportInfo; // 列表

	// 现金报表
	private List<ReportInfoCashDay> mListReportInfoCashDay; // 列表

	/**
	 * Shop id read from preferences; it is also the first value of GID.
	 */
	private String Shop_ID;

	private String User_ID;

	/**
	 * Built by concatenation with an empty string, so whatever object preferences return becomes
	 * its text.
	 */
	private String CustomerCode;
	/**
	 * Expected to be "BusinesDayReport" or "CashDayReport". It decides which layout is shown,
	 * which adapter is used and which task loads the data.
	 */
	private String typereport;

	/**
	 * Read from preferences; when split on "-" it must give exactly three numeric parts (year,
	 * month, day), otherwise the device's current date is kept.
	 */
	private String TimeNow; // 当前系统时间

	/**
	 * mYear, mMonth and mDay are rewritten by every date formatter; mMonth is 1-based, unlike
	 * Calendar.MONTH.
	 */
	int mYear;

	int mMonth;

	int mDay;

	/**
	 * Zero-padded year-month-day text written by each date formatter. It is sent as the Date
	 * parameter of both report requests and passed to CashdayItemDetailActivity. Because it is
	 * static, every instance of this activity shares it.
	 */
	public static String SelectionTime; // 选择的日期

	/**
	 * Shop id sent as ShopID in report requests. It starts as Shop_ID and is replaced in onRefresh
	 * by the shop picked in the tab.
	 */
	private String GID;

	// 顶部布局开始----------------------------
	private ExpandTabView expandTabView;
	/**
	 * Only viewLeft is added to mViewArray, so it is the only one of these three views that
	 * appears as a tab, even though all three get listeners.
	 */
	private ViewLeft viewLeft;
	private ViewRight viewRight;
	private ViewMiddle viewMiddle;

	/**
	 * Name of the first shop in the first city, used as the tab text when the tab is built; it
	 * stays null when that shop does not exist.
	 */
	private String firstShowName;

	/**
	 * firstcityIndex and firstshopNameIndex locate the shop whose GID matches the current GID;
	 * they are handed to the ViewLeft constructor.
	 */
	public static int firstcityIndex;

	public static int firstshopNameIndex;

	public static String firstcityIndexstr;

	public static String firstshopNameIndexstr;

	/**
	 * cityIndex and shopNameIndex are the selection that onRefresh uses to look up GID in dcGid;
	 * in this class they are set only when the shop list is built.
	 */
	public static int cityIndex = 0;

	public static int shopNameIndex = 0;

	/**
	 * Tab content views; a view's index here is its tab position, as found by getPositon.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();

	/**
	 * Replaced by the loaded shop list only when GetUserShopPerformanTask succeeds; until then it
	 * holds no cities, so onRefresh depends on that load having finished.
	 */
	GetUserShopPerformanDataClass dcGid = new GetUserShopPerformanDataClass();
	// 顶部封装布局结束------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performanbusinessreport);
		initControl();
	}

	private void initControl() {
		mBtbtn_title_left.setOnClickListener(this);
		mTv_title.setText("");

		mBtbtcashmore.setOnClickListener(this);

		// 接收传递过来的类型,判断是展示营业日报表还是现金日报表
		typereport = getIntent().getStringExtra("typereport");
		if ("BusinesDayReport".equals(typereport))
			mTvtv_title_left.setText("营业报表");
		else if ("CashDayReport".equals(typereport))
			mTvtv_title_left.setText("现金报表");

		mListReportInfo = new ArrayList<ReportInfo>();
		mListReportInfoCashDay = new ArrayList<ReportInfoCashDay>();
		// User_ID and Shop_ID default to an empty string when nothing is stored.
		User_ID = SPreferencesmyy.getData(mContext, "User_ID", "").toString();
		CustomerCode = SPreferencesmyy.getData(mContext, "haveCustomerCode", "")
				+ "";

		Shop_ID = SPreferencesmyy.getData(mContext, "Shop_ID", "").toString();

		// The stored shop is the starting selection; GetUserShopPerformanTask later finds its city
		// and shop position in the list.
		GID = Shop_ID;

		// Shows the layout for the chosen report and binds the adapter to that report's list, row
		// layout and binder.
		if (typereport.equals("BusinesDayReport")) {
			mRlrlCashDayReport.setVisibility(View.GONE);
			mRlrlBusinesDayReport.setVisibility(View.VISIBLE);
			mCommonAdapter = new CommonAdapter(mContext, mListReportInfo,
					R.layout.item_performanbusinessreport, ViewHolder.class,
					handleCallBack);
		} else if (typereport.equals("CashDayReport")) {
			mRlrlCashDayReport.setVisibility(View.VISIBLE);
			mRlrlBusinesDayReport.setVisibility(View.GONE);
			mCommonAdapter = new CommonAdapter(mContext,
					mListReportInfoCashDay, R.layout.item_getcashdayreport,
					ViewHolderCashDay.class, handleCallBackCashDay);
		}

		mLlvPerformanBusinessReportList.setAdapter(mCommonAdapter);

		mTvtvforwoarddayPerformanBusinessReport.setOnClickListener(this);
		mTvtvafterdayPerformanBusinessReport.setOnClickListener(this);
		mIvivShowCalendarviewPerformanBusinessReport.setOnClickListener(this);

		TimeNow = SPreferencesmyy.getData(mContext, "TimeNow", "").toString();
		calendar = Calendar.getInstance();// 获取系统的日期

		// For example, a month part of 3 becomes Calendar month 2, because Calendar months are
		// 0-based.
		String[] timeArray = TimeNow.split("-"); // YYYY MM dd
		if (timeArray.length == 3) {
			calendar.set(Integer.parseInt(timeArray[0]),
					Integer.parseInt(timeArray[1]) - 1,
					Integer.parseInt(timeArray[2]));
		}

		// This setText runs before the TextWatcher is attached, so it does not request a report.
		// getDate also sets SelectionTime here, which the first report request reads.
		mEtetshowtimePerformanBusinessReport.setText(getDate());

		// The dialog stays open until a report task finishes, or until the shop-list task fails.
		showProgressDialog();
		new GetUserShopPerformanTask().execute();

		// 如果输入框变化，那么就加载数据
		mEtetshowtimePerformanBusinessReport
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// Each change to the date field reloads the report for the current GID and
						// SelectionTime. The previous-day and next-day paths update SelectionTime
						// before setText, so the request carries the new day.
						showProgressDialog();

						// 判断是展示现金日报表还是营业日报表
						if (typereport.equals("BusinesDayReport")) {
							new GetBusinesDayReportTask(GID, SelectionTime)
									.execute();
						} else if (typereport.equals("CashDayReport")) {
							new GetCashDayReportTask(GID, SelectionTime)
									.execute();
						}

					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;

		// The dialog receives both the date field and the shared calendar.
		case R.id.ivShowCalendarviewPerformanBusinessReport:
			// 点击显示日历界面
			DialogViewPerform dialogView = new DialogViewPerform(this,
					mEtetshowtimePerformanBusinessReport, calendar);
			dialogView.setCanceledOnTouchOutside(true);
			dialogView.show();
			break;

		case R.id.tvforwoarddayPerformanBusinessReport:
			// getSubDate moves the calendar back one day and sets SelectionTime; the setText then
			// fires the TextWatcher, which reloads the report.
			mEtetshowtimePerformanBusinessReport.setText(getSubDate());

			break;

		case R.id.tvafterdayPerformanBusinessReport:
			mEtetshowtimePerformanBusinessReport.setText(getAddDate());
			break;

		case R.id.btcashmore:
			// Opens the cash detail with the current day and shop. The per-row click in
			// handleCallBackCashDay sends titleType and that row's amounts instead.
			Intent intent = new Intent(mContext, CashdayItemDetailActivity.class);
			intent.putExtra("SelectionTime", SelectionTime);
			intent.putExtra("GID", GID);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化控件数据
	 */
	private void initVaule() {
		// Appends viewLeft on every call without clearing the list, and uses firstShowName as the
		// single tab text. It must run after initView has created viewLeft.
		mViewArray.add(viewLeft);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add(firstShowName);

		expandTabView.setValue(mTextArray, mViewArray);
	}

	/**
	 * 分组监听
	 */
	private void initListener() {
		// All three views report a selection through onRefresh.
		viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				onRefresh(viewMiddle, showText);
			}
		});
		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

			@Override
			public void getValue(String showText) {
				onRefresh(viewLeft, showText);
			}
		});
		viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {

			@SuppressWarnings("unused")
			@Override
			public void getValue(String distance, String showText) {
				onRefresh(viewRight, showText);
			}
		});
	}

	/**
	 * Closes the open tab popup, updates the tab title if it changed, then takes GID from dcGid at
	 * the static cityIndex/shopNameIndex and reloads. It requires dcGid to be loaded and both
	 * indices to be in range.
	 */
	private void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPositon(view);
		// getPositon returns -1 for viewMiddle and viewRight, because they are not in mViewArray,
		// so no title is changed for them.
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}

		GID = dcGid.City_Shop.get(cityIndex).Shop.get(shopNameIndex).GID;

		showProgressDialog();
		// 判断是展示营业日报表还是现金日报表
		if (typereport.equals("BusinesDayReport")) {
			new GetBusinesDayReportTask(GID, SelectionTime).execute();
		} else if (typereport.equals("CashDayReport")) {
			new GetCashDayReportTask(GID, SelectionTime).execute();
		}

	}

	/**
	 * Compares by reference and returns the first matching index, or -1 when the view is absent.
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
		// When expandTabView.onPressBack returns false, back closes the activity.
		if (!expandTabView.onPressBack())
			finish();
	}

	/**
	 * 初始化listview组建控件
	 */
	private void initView() {
		// Creates new tab views on each call. ViewLeft receives the matched city and shop indices,
		// so this must run after GetUserShopPerformanTask has computed them.
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		viewMiddle = new ViewMiddle(this);
		viewLeft = new ViewLeft(this, firstcityIndex, firstshopNameIndex);
		viewRight = new ViewRight(this);
	}

	/**
	 * 显示系统时间
	 */
	private String getDate() {
		// Reads the calendar without moving it. DAY_OF_WEEK runs from 1 (Sunday, shown as 天) to 7
		// (Saturday, shown as 六). For month 3 and day 5 it sets SelectionTime to the year followed
		// by "-03-05" and returns 3月5日 followed by 星期 and the weekday.
		mYear = calendar.get(Calendar.YEAR);// 年
		mMonth = calendar.get(Calendar.MONTH) + 1;// 月
		mDay = calendar.get(Calendar.DAY_OF_MONTH);// 日
		String mWay = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));// 获取系统星期
		// 判断星期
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
		// 没两位数的月和日前面加"0"
		String tempYear = String.valueOf(mYear);
		String tempMonth;
		// A single-digit month or day gets a leading 0, so that SelectionTime always has two-digit
		// parts.
		if (String.valueOf(mMonth).length() != 2) {
			tempMonth = "0" + String.valueOf(mMonth);
		} else {
			tempMonth = String.valueOf(mMonth);
		}
		String tempDay;
		if (String.valueOf(mDay).length() != 2) {
			tempDay = "0" + String.valueOf(mDay);
		} else {
			tempDay = String.valueOf(mDay);
		}
		SelectionTime = tempYear + "-" + tempMonth + "-" + tempDay;

		return String.valueOf(mMonth) + "月" + String.valueOf(mDay) + "日"
				+ "星期" + mWay;
	}

	/**
	 * 前一天
	 */
	private String getSubDate() {
		// Same output as getDate, after moving the calendar back one day. Calendar.add rolls over
		// month and year, so the first day of a month becomes the last day of the previous month.
		calendar.add(Calendar.DATE, -1);
		mYear = calendar.get(Calendar.YEAR);// 年
		mMonth = calendar.get(Calendar.MONTH) + 1;// 月
		mDay = calendar.get(Calendar.DAY_OF_MONTH);// 日
		String mWay = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));// 获取系统星期
		// 判断星期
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
		// 没两位数的月和日前面加"0"
		String tempYear = String.valueOf(mYear);
		String tempMonth;
		if (String.valueOf(mMonth).length() != 2) {
			tempMonth = "0" + String.valueOf(mMonth);
		} else {
			tempMonth = String.valueOf(mMonth);
		}
		String tempDay;
		if (String.valueOf(mDay).length() != 2) {
			tempDay = "0" + String.valueOf(mDay);
		} else {
			tempDay = String.valueOf(mDay);
		}
		SelectionTime = tempYear + "-" + tempMonth + "-" + tempDay;

		return String.valueOf(mMonth) + "月" + String.valueOf(mDay) + "日"
				+ "星期" + mWay;
	}

	/**
	 * 后一天
	 */
	private String getAddDate() {
		// Same output as getDate, after moving the calendar forward one day, with the same
		// roll-over into the next month or year.
		calendar.add(Calendar.DATE, 1);
		mYear = calendar.get(Calendar.YEAR);// 年
		mMonth = calendar.get(Calendar.MONTH) + 1;// 月
		mDay = calendar.get(Calendar.DAY_OF_MONTH);// 日
		String mWay = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));// 获取系统星期
		// 判断星期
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
		// 没两位数的月和日前面加"0"
		String tempYear = String.valueOf(mYear);
		String tempMonth;
		if (String.valueOf(mMonth).length() != 2) {
			tempMonth = "0" + String.valueOf(mMonth);
		} else {
			tempMonth = String.valueOf(mMonth);
		}
		String tempDay;
		if (String.valueOf(mDay).length() != 2) {
			tempDay = "0" + String.valueOf(mDay);
		} else {
			tempDay = String.valueOf(mDay);
		}
		SelectionTime = tempYear + "-" + tempMonth + "-" + tempDay;
		return String.valueOf(mMonth) + "月" + String.valueOf(mDay) + "日"
				+ "星期" + mWay;
	}

	/**
	 * 获取营业日报表数据类
	 *
	 */
	private class GetBusinesDayReportTask extends
			AsyncTask<Void, Void, String> {

		/**
		 * Filled by requestDataAndGetErrorMsg, which returns the text that onPostExecute treats as
		 * an error; a null or empty result counts as success.
		 */
		GetBusinesDayReportDataClass dc = new GetBusinesDayReportDataClass();

		RequestObject mObject = new RequestObject();

		private String ShopID; // 需要

		private String Date; // 需要

		/**
		 * The shop and date are captured when the task is created, so later changes to GID or
		 * SelectionTime do not affect a request already started.
		 */
		public GetBusinesDayReportTask(String ShopID, String Date) {
			this.ShopID = ShopID;
			this.Date = Date;
		}

		@Override
		protected String doInBackground(Void... params) {
			mObject.method = "EarningReport/GetBusinesDayReport?";
			mObject.map.put("CustomerCode", CustomerCode);
			mObject.map.put("UserID", User_ID);
			mObject.map.put("ShopID", ShopID);
			mObject.map.put("Date", Date);
			return requestDataAndGetErrorMsg(mObject, dc);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeProgressDialog();
			if (TextUtils.isEmpty(result)) {

				// 统计合计
				float totalmoney = 0;
				if (dc.Report != null && dc.Report.size() > 0) {
					for (int i = 0; i < dc.Report.size(); i++) {
						totalmoney = totalmoney + dc.Report.get(i).Total;
					}
				}

				// The list is refilled in place because the adapter holds this same list object.
				mListReportInfo.clear();
				// A reply without a Report list shows no rows.
				if (dc.Report != null)
					mListReportInfo.addAll(dc.Report);
				mTvtvtotalmoneyTextView.setText(totalmoney + "");
				mCommonAdapter.notifyDataSetChanged();

			} else {
				// On failure the previous rows and total stay on screen.
				showToast(result);
			}
		}

	}

	/**
	 * 获取现金日报表数据类
	 *
	 */
	private class GetCashDayReportTask extends AsyncTask<Void, Void, String> {

		/**
		 * Same request and result shape as GetBusinesDayReportTask, against the cash-day endpoint,
		 * filling the cash list and mTtvtotalmoneycashday.
		 */
		GetCashDayReportDataClass dc = new GetCashDayReportDataClass();

		RequestObject mObject = new RequestObject();

		private String ShopID; // 需要

		private String Date; // 需要

		public GetCashDayReportTask(String ShopID, String Date) {
			this.ShopID = ShopID;
			this.Date = Date;
		}

		@Override
		protected String doInBackground(Void... params) {
			mObject.method = "EarningReport/GetCashDayReport?";
			mObject.map.put("CustomerCode", CustomerCode);
			mObject.map.put("UserID", User_ID);
			mObject.map.put("ShopID", ShopID);
			mObject.map.put("Date", Date);
			return requestDataAndGetErrorMsg(mObject, dc);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			closeProgressDialog();

			float totalTemp = 0;

			if (TextUtils.isEmpty(result)) {
				// 总和

				if (dc.Report != null && dc.Report.size() > 0) {
					for (int i = 0; i < dc.Report.size(); i++) {
						totalTemp = totalTemp + dc.Report.get(i).Total;
					}
				}

				mListReportInfoCashDay.clear();
				mTtvtotalmoneycashday.setText(totalTemp + "");
				// The total is set before the rows are added; a reply without a Report list shows
				// no rows.
				if (dc.Report != null)
					mListReportInfoCashDay.addAll(dc.Report);
				mCommonAdapter.notifyDataSetChanged();

			} else {
				showToast(result);
			}
		}

	}

	/**
	 * Binds each business-day row: the name into tvSdadiumName and the Total as text into tvTotal.
	 */
	private CommonAdapter.HandleCallBack handleCallBack = new CommonAdapter.HandleCallBack() {

		@Override
		public void handle(int position, View convertView, ViewGroup parent,
				Object holder, Object item) {
			ViewHolder viewHolder = (ViewHolder) holder;
			ReportInfo info = (ReportInfo) item;
			viewHolder.tvSdadiumName.setText(info.SdadiumName);
			viewHolder.tvTotal.setText(info.Total + "");

		}
	};

	/**
	 * Row views for item_performanbusinessreport, used by handleCallBack.
	 */
	public static class ViewHolder {
		TextView tvSdadiumName;

		TextView tvTotal;

	}

	/**
	 * 日期选择回调
	 */
	public interface setDateSelector {
		/**
		 * Receives the date field together with the text meant for it.
		 */
		void setDateTime(EditText editText, String str);
	}

	/**
	 * Binds each cash-day row and makes a tap open CashdayItemDetailActivity with that row's type
	 * and amounts. info is final so that the click listener can read it.
	 */
	private CommonAdapter.HandleCallBack handleCallBackCashDay = new CommonAdapter.HandleCallBack() {

		@Override
		public void handle(int position, View convertView, ViewGroup parent,
				Object holder, Object item) {
			ViewHolderCashDay viewHolder = (ViewHolderCashDay) holder;
			final ReportInfoCashDay info = (ReportInfoCashDay) item;
			viewHolder.tvTypeName.setText(info.Type);
			viewHolder.tvTotalCashDay.setText(info.Total + "");

			// 点击查看详情
			viewHolder.llitemdetail.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,
							CashdayItemDetailActivity.class);

					intent.putExtra("titleType", "titleType");
					intent.putExtra("Type", info.Type);
					intent.putExtra("Total", info.Total);
					intent.putExtra("BankCard", info.BankCard);
					intent.putExtra("Cash", info.Cash);
					intent.putExtra("TransferMoney", info.TransferMoney);
					intent.putExtra("ChequeMoney", info.ChequeMoney);
					startActivity(intent);

				}
			});
		}
	};

	/**
	 * Row views for item_getcashdayreport, used by handleCallBackCashDay.
	 */
	public static class ViewHolderCashDay {
		TextView tvTypeName;

		TextView tvTotalCashDay;

		LinearLayout llitemdetail;

	}

	/**
	 * Loads the cities and shops available to the user. The result comes from the
	 * "UserShopPerforman" preference when that preference is non-empty, otherwise from the
	 * User/GetUserShop request. On success it builds the shop tab and starts the first report; on
	 * failure it still builds the tab and shows the error.
	 */
	private class GetUserShopPerformanTask extends
			AsyncTask<Void, Void, String> {

		GetUserShopPerformanDataClass dc = new GetUserShopPerformanDataClass();

		RequestObject mObject = new RequestObject();

		@Override
		protected String doInBackground(Void... params) {

			// 读取保存的需要的门店列表数据
			String dcTemp = SPreferencesmyy.getData(mContext,
					"UserShopPerforman", "").toString();
			// Stays empty on success; otherwise it holds the message shown by onPostExecute.
			String failStr = "";
			// A shop list cached in preferences is reused; the server is asked only when nothing
			// is stored. Only a successful reply is cached, and login clears the cache.
			if (!TextUtils.isEmpty(dcTemp)) {
				dc.getDataClassFromStr(dcTemp);
				try {
					dc.getDataClassFromStr(dcTemp);

					// A reply with no code gets the generic load-error text, and a code other than
					// RESULT_SUCCESS gets the server's msg.
					if (dc.code == null) {
						failStr = getResources().getString(
								R.string.loaddata_exception);
					} else if (!dc.code.equals(CommonData.RESULT_SUCCESS))
						failStr = dc.msg;

				} catch (Exception e) {
					failStr = getResources().getString(
							R.string.loaddata_exception);
					e.printStackTrace();
				}
			} else {

				// method为方法名，map内为请求的参数
				mObject.method = "User/GetUserShop?";
				mObject.map.put("CustomerCode", CustomerCode);
				mObject.map.put("User_ID", User_ID);
				String requestUrl = RequestBuilder.build(mObject);
				try {
					String xmlStr = IjConnect.getRequestResult(requestUrl);
					// The cache is emptied before the new reply is parsed, so a failed or
					// unparsable reply leaves nothing cached.
					SPreferencesmyy.setData(mContext, "UserShopPerforman", "");
					dc.getDataClassFromStr(xmlStr);

					if (dc.code == null) {
						failStr = getResources().getString(
								R.string.loaddata_exception);
					} else if (!dc.code.equals(CommonData.RESULT_SUCCESS))
						failStr = dc.msg;
					else
						// 只缓存成功的回复，失败的下次打开时重新请求
						SPreferencesmyy.setData(mContext, "UserShopPerforman",
								xmlStr);

				} catch (Exception e) {
					// Any exception from the request or the parsing becomes the generic load-error
					// text.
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

			if (TextUtils.isEmpty(result)) {
				// dcGid is replaced only on success, and onRefresh then looks up GIDs in it.
				dcGid = dc;
				// With no city, or no shop in the first city, the tab starts with no text.
				if (dc.City_Shop != null && dc.City_Shop.size() > 0
						&& dc.City_Shop.get(0).Shop != null
						&& dc.City_Shop.get(0).Shop.size() > 0)
					firstShowName = dc.City_Shop.get(0).Shop.get(0).ShopName;
				// Both indices are reset before the search; the inner break only leaves the
				// current city, so a matching GID in a later city overwrites an earlier match.
				firstcityIndex = 0;
				firstshopNameIndex = 0;
				if (dc.City_Shop != null && dc.City_Shop.size() > 0) {
					for (int i = 0; i < dc.City_Shop.size(); i++) {

						if (dc.City_Shop.get(i).Shop != null
								&& dc.City_Shop.get(i).Shop.size() > 0) {

							for (int j = 0; j < dc.City_Shop.get(i).Shop.size(); j++) {
								if (dc.City_Shop.get(i).Shop.get(j).GID
										.equals(GID)) {
									firstcityIndexstr = dc.City_Shop.get(i).City;
									firstshopNameIndexstr = dc.City_Shop
											.get(i).Shop.get(j).ShopName;

									// If no shop matches, firstcityIndex and firstshopNameIndex
									// stay 0.
									firstcityIndex = i;
									firstshopNameIndex = j;

									break;
								}
							}
						}
					}

				}

				
				// initView must follow the index search, because ViewLeft is built with those
				// indices, and initVaule and initListener need the views initView creates.
				initView();

				initVaule();
				initListener();
				// 起始位置上没有门店时（没有城市、或第一个城市下没有门店）标题不变
				if (dcGid.City_Shop != null && firstcityIndex < dcGid.City_Shop.size()
						&& dcGid.City_Shop.get(firstcityIndex).Shop != null
						&& firstshopNameIndex < dcGid.City_Shop.get(firstcityIndex).Shop.size())
					expandTabView
							.setTitle(
									dcGid.City_Shop.get(firstcityIndex).Shop
											.get(firstshopNameIndex).ShopName, 0);

				if (dc.City_Shop != null && dc.City_Shop.size() > 0) {
					// Rebuilds ViewLeft's static data: groups holds the city names in order, and
					// children maps each city index to its shop names.
					ViewLeft.groups.clear();
					ViewLeft.children.clear();
					for (int i = 0; i < dc.City_Shop.size(); i++) {

						ViewLeft.groups.add(dc.City_Shop.get(i).City);
						LinkedList<String> tItem = new LinkedList<String>();
						if (dc.City_Shop.get(i).Shop != null
								&& dc.City_Shop.get(i).Shop.size() > 0) {
							for (int j = 0; j < dc.City_Shop.get(i).Shop.size(); j++) {
								tItem.add(dc.City_Shop.get(i).Shop.get(j).ShopName);
							}
							// A city with a null or empty Shop list gets no children entry, so
							// children.get(i) returns null for it; the selected city's shops are
							// copied below only when its entry exists.
							ViewLeft.children.put(i, tItem);
						}

						ViewLeft.earaListViewAdapter.notifyDataSetChanged();
						// Only the matched city's shops are copied into childrenItem, and only
						// here are cityIndex and shopNameIndex set, so later selections map back
						// to dcGid correctly.
						if (i == firstcityIndex && ViewLeft.children.get(i) != null) {
							cityIndex = firstcityIndex;
							shopNameIndex = firstshopNameIndex;
							ViewLeft.childrenItem.clear();
							ViewLeft.childrenItem.addAll(ViewLeft.children
									.get(firstcityIndex));
							ViewLeft.plateListViewAdapter
									.notifyDataSetChanged();
						}

					}
				}

				// 门店ID 获取数据
				if (typereport.equals("BusinesDayReport")) {
					// The first report uses GID as read from preferences and the SelectionTime set
					// by getDate; this task closes the progress dialog when it finishes.
					new GetBusinesDayReportTask(GID, SelectionTime).execute();
				} else if (typereport.equals("CashDayReport")) {
					new GetCashDayReportTask(GID, SelectionTime).execute();
				}

			} else {

				// With no shop data, the tab is still built, with firstShowName possibly null. No
				// report task follows, so the dialog is closed here.
				initView();

				initVaule();
				initListener();
				closeProgressDialog();
				showToast(result);
			}
		}

	}

}
