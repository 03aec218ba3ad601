/*
 * Shows one shop's sales performance for one month: one row per employee, grouped by document,
 * with a cell for each day and a totals row at the end of each group. On start it reads the saved
 * shop, user, customer code and date, loads the user's cities and shops from a cache or the
 * network, builds the shop tab from that list, and then requests the report for the saved shop on
 * the first day of the month. After that, any change to the month text and any selection reported
 * by the tab's views requests the report again with the current GID and SelectionTime. The reply
 * is flattened into rows that each carry their group's size, and the adapter callback uses that
 * size to find each row's group and its sums. Selection state lives in public static fields and in
 * ViewLeftSaleperformance's static lists, so it outlasts one instance.
 */
package com.evlaza.jiejing.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.adapter.CommonAdapter;
import com.evlaza.jiejing.common.CommonData;
import com.evlaza.jiejing.connection.IjConnect;
import com.evlaza.jiejing.dataclass.GetSalePerformanceReportDataClass;
import com.evlaza.jiejing.dataclass.GetUserShopPerformanDataClass;
import com.evlaza.jiejing.parser.RequestBuilder;
import com.evlaza.jiejing.util.SPreferencesmyy;
import com.evlaza.jiejing.view.DialogViewSaleperformance;
import com.evlaza.jiejing.view.ExpandTabView;
import com.evlaza.jiejing.view.HorizontalScrollViewMyy;
import com.evlaza.jiejing.view.ViewLeftSaleperformance;
import com.evlaza.jiejing.view.ViewMiddle;
import com.evlaza.jiejing.view.ViewRight;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class SalePerformanceReportActivity extends IjActivity implements
		View.OnClickListener {

	@ID("btn_title_left")
	private Button mBtbtn_title_leftperformance;
	@ID("tv_title_left")
	private TextView mTbtn_title_left;

	@ID("etshowtimemonthSalePerformanceReport")
	private EditText mEtetshowtimemonthSalePerformanceReport;
	@ID("tvforwoardmonthSalePerformanceReport")
	private TextView mTtvforwoardmonthSalePerformanceReport;
	@ID("tvaftermonthSalePerformanceReport")
	private TextView mTtvaftermonthSalePerformanceReport;
	@ID("ivdialogviewSalePerformanceReport")
	private ImageView mIivdialogviewSalePerformanceReport;
	@ID("lvSaleslistSalePerformanceReport")
	private ListView mLvlvSaleslistSalePerformanceReport;
	/**
	 * Shows mListEmployeInfo through handleCallBack; that same list object is cleared and
	 * refilled, and notifyDataSetChanged then redraws.
	 */
	private CommonAdapter mAdapter;

	/**
	 * GID is the shop whose report is requested: it starts as the saved Shop_ID and onRefresh
	 * replaces it from dcGid. CustomerCode and User_ID go with both requests.
	 */
	private String User_ID, Shop_ID, CustomerCode, GID;
	/**
	 * Saved date read in initControl; when it splits on '-' into exactly three numbers it sets
	 * calendar, otherwise calendar keeps the current date.
	 */
	private String TimeNow;
	/**
	 * Holds the selected month; getSubDate and getAddDate move it one month at a time, and the
	 * dialog is handed this same object. Only its year and month reach a request.
	 */
	private Calendar calendar;
	/**
	 * Year, 1-based month and day as last read from calendar by getDate, getSubDate or getAddDate.
	 */
	int mYear;
	int mMonth;
	int mDay;
	private boolean isAlerad;
	private ExpandTabView expandTabViewSalePerformance;
	private ViewLeftSaleperformance viewLeft;
	private ViewMiddle viewMiddle;
	private ViewRight viewRight;
	/**
	 * Tab content views; initVaule adds only viewLeft, so getPositon gives 0 for it and -1 for
	 * viewMiddle and viewRight.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private String firstShowName;
	/**
	 * Selected month as year, '-', two-digit month, set by getDate, getSubDate and getAddDate;
	 * requests append "-01" to it.
	 */
	public static String SelectionTime;
	/**
	 * Indices into dcGid.City_Shop and its Shop list that onRefresh uses to pick GID; this class
	 * sets them only while preselecting in GetUserShopPerformanTask, and being static they keep
	 * values across instances.
	 */
	public static int cityIndex;
	public static int shopNameIndex;
	/**
	 * Preselected city and shop, passed to ViewLeftSaleperformance in initView, so they must be
	 * set before initView runs; both are 0 when the saved shop is not found.
	 */
	public static int firstcityIndex;
	public static int firstshopNameIndex;
	/**
	 * City and shop name of the saved shop, written only on a match and otherwise left as they
	 * were.
	 */
	public static String firstcityIndexstr;
	public static String firstshopNameIndexstr;
	/**
	 * Shop list read by onRefresh; it starts empty and is replaced by the parsed list only when
	 * GetUserShopPerformanTask succeeds.
	 */
	GetUserShopPerformanDataClass dcGid = new GetUserShopPerformanDataClass();
	/**
	 * One row per employee per document, in reply order, so each document's rows sit together.
	 */
	private List<GetSalePerformanceReportDataClass.EmployeInfo> mListEmployeInfo;
	/**
	 * Scroll views collected while rows are bound; every bind links all collected views with each
	 * other.
	 */
	private List<HorizontalScrollViewMyy> mListHorizontalScrollViewMyy;
	/**
	 * Place (from 1) of the row being bound in its document group. When it reaches that group's
	 * ListNUumber, the totals row is drawn and the per-day sums are reset.
	 */
	private int listnumer = 0;
	/**
	 * Sums per day of month (1 to 31) over the rows of one document group down to the row being
	 * bound, plus the grand total. monthtotal32 is reset but never summed.
	 */
	private float monthtotal1 = 0, monthtotal2 = 0, monthtotal3 = 0,
			monthtotal4 = 0, monthtotal5 = 0, monthtotal6 = 0, monthtotal7 = 0,
			monthtotal8 = 0, monthtotal9 = 0, monthtotal10 = 0, monthtotal11 = 0,
			monthtotal12 = 0, monthtotal13 = 0, monthtotal14 = 0,
			monthtotal15 = 0, monthtotal16 = 0, monthtotal17 = 0,
			monthtotal18 = 0, monthtotal19 = 0, monthtotal20 = 0,
			monthtotal21 = 0, monthtotal22 = 0, monthtotal23 = 0,
			monthtotal24 = 0, monthtotal25 = 0, monthtotal26 = 0,
			monthtotal27 = 0, monthtotal28 = 0, monthtotal29 = 0,
			monthtotal30 = 0, monthtotal31 = 0, monthtotal32 = 0, alltotal = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saleperformancereport);
		initControl();
	}

	/**
	 * Wires the views, reads the saved values, sets the month text and starts the shop list load;
	 * the report itself is requested only after that load succeeds.
	 */
	private void initControl() {
		mListHorizontalScrollViewMyy = new ArrayList<HorizontalScrollViewMyy>();
		mBtbtn_title_leftperformance.setOnClickListener(this);
		mTbtn_title_left.setText("业绩一览表");
		mListEmployeInfo = new ArrayList<GetSalePerformanceReportDataClass.EmployeInfo>();
		mAdapter = new CommonAdapter(mContext, mListEmployeInfo,
				R.layout.item_saleperformance, ViewHolder.class, handleCallBack);
		mLvlvSaleslistSalePerformanceReport.setAdapter(mAdapter);
		mTtvforwoardmonthSalePerformanceReport.setOnClickListener(this);
		mTtvaftermonthSalePerformanceReport.setOnClickListener(this);
		mIivdialogviewSalePerformanceReport.setOnClickListener(this);
		Shop_ID = SPreferencesmyy.getData(mContext, "Shop_ID", "").toString();
		// The first report is for the saved shop, whichever shop the tab later shows.
		GID = Shop_ID;
		TimeNow = SPreferencesmyy.getData(mContext, "TimeNow", "").toString();
		calendar = Calendar.getInstance();
		String[] timeArray = TimeNow.split("-");
		// Calendar months are 0-based, hence the -1: a saved month of 3 becomes 2. A part that is
		// not a number makes parseInt throw.
		if (timeArray.length == 3) {
			calendar.set(Integer.parseInt(timeArray[0]),
					Integer.parseInt(timeArray[1]) - 1,
					Integer.parseInt(timeArray[2]));
		}
		User_ID = SPreferencesmyy.getData(mContext, "User_ID", "").toString();
		CustomerCode = SPreferencesmyy.getData(mContext, "haveCustomerCode", "")
				+ "";
		// Set before the TextWatcher is added below, so this first text starts no request; the
		// first report comes from GetUserShopPerformanTask once the shop list is in.
		mEtetshowtimemonthSalePerformanceReport.setText(getDate());
		// Stays up through the shop load and is closed by the report task's onPostExecute, or by
		// the shop task's failure branch.
		showProgressDialog();
		new GetUserShopPerformanTask().execute();

		mEtetshowtimemonthSalePerformanceReport
				.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					// Each change of the month text, from the arrows or the dialog, starts a new
					// request for the current GID. SelectionTime is read as it stands, and
					// getSubDate and getAddDate update it before they set the text.
					@Override
					public void afterTextChanged(Editable editable) {
						showProgressDialog();
						new GetSalePerformanceReportTask(GID, SelectionTime
								+ "-01").execute();
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		// The dialog gets the month text field and the shared calendar.
		case R.id.ivdialogviewSalePerformanceReport:
			DialogViewSaleperformance dialogView = new DialogViewSaleperformance(
					SalePerformanceReportActivity.this,
					mEtetshowtimemonthSalePerformanceReport, calendar);
			dialogView.setCanceledOnTouchOutside(true);
			dialogView.show();
			break;
		// Moves one month back; setting the text fires the TextWatcher, which requests that month.
		case R.id.tvforwoardmonthSalePerformanceReport:
			mEtetshowtimemonthSalePerformanceReport.setText(getSubDate());
			break;
		case R.id.tvaftermonthSalePerformanceReport:
			mEtetshowtimemonthSalePerformanceReport.setText(getAddDate());
			break;
		default:
			break;
		}

	}

	/**
	 * Puts viewLeft in the tab with firstShowName as its text, so initView must already have
	 * created viewLeft; firstShowName stays null unless the first city has a shop.
	 */
	private void initVaule() {
		mViewArray.add(viewLeft);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add(firstShowName);
		expandTabViewSalePerformance.setValue(mTextArray, mViewArray);
	}

	/**
	 * All three views report selections to onRefresh, though only viewLeft sits in the tab.
	 */
	private void initListener() {
		viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				onRefresh(viewMiddle, showText);
			}
		});

		viewLeft.setOnSelectListener(new ViewLeftSaleperformance.OnSelectListener() {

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
	 * Closes the open tab, sets the tab title when the text differs, then requests the report for
	 * the shop at cityIndex and shopNameIndex in dcGid. For viewMiddle and viewRight getPositon
	 * gives -1, so the title stays but the request still runs.
	 */
	private void onRefresh(View view, String showText) {
		expandTabViewSalePerformance.onPressBack();
		int position = getPositon(view);
		if (position >= 0
				&& !expandTabViewSalePerformance.getTitle(position).equals(
						showText)) {
			expandTabViewSalePerformance.setTitle(showText, position);
		}
		// Both indices must point into dcGid's lists; List.get throws on an index out of range.
		GID = dcGid.City_Shop.get(cityIndex).Shop.get(shopNameIndex).GID;
		showProgressDialog();
		new GetSalePerformanceReportTask(GID, SelectionTime + "-01").execute();

	}

	/**
	 * Compares by identity and returns the tab index, or -1 when the view is not in the tab.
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
		// When onPressBack returns false the activity finishes; otherwise the press goes no
		// further.
		if (!expandTabViewSalePerformance.onPressBack()) {
			finish();
		}

	}

	/**
	 * Must run after firstcityIndex and firstshopNameIndex are set, since viewLeft takes them when
	 * it is built.
	 */
	private void initView() {
		expandTabViewSalePerformance = (ExpandTabView) findViewById(R.id.expandtab_viewSalePerformanceReport);
		viewMiddle = new ViewMiddle(this);
		viewLeft = new ViewLeftSaleperformance(this, firstcityIndex,
				firstshopNameIndex);
		viewRight = new ViewRight(this);

	}

	/**
	 * 设置SelectionTime为当前年月，返回显示用的年月文字
	 */
	private String getDate() {
		// Pads the month for SelectionTime: 3 gives "03" and 12 stays "12", so SelectionTime looks
		// like YYYY-03. The returned display text uses the unpadded month, like YYYY年3月.
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH) + 1;
		mDay = calendar.get(Calendar.DATE);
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
		SelectionTime = tempYear + "-" + tempMonth;
		return mYear + "年" + mMonth + "月";
	}

	private String getSubDate() {
		// Calendar.add clamps the day to the new month: going back from day 31 into a 30-day month
		// gives day 30, and month 1 goes back to month 12 of the year before. Only year and month
		// are used, so the drifting day never changes SelectionTime.
		calendar.add(Calendar.MONTH, -1);
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH) + 1;
		mDay = calendar.get(Calendar.DATE);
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
		SelectionTime = tempYear + "-" + tempMonth;
		return mYear + "年" + mMonth + "月";
	}

	private String getAddDate() {
		// Month 12 plus one rolls over to month 1 of the next year, giving mMonth 1 and a
		// SelectionTime ending in "-01".
		calendar.add(Calendar.MONTH, 1);
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH) + 1;
		mDay = calendar.get(Calendar.DATE);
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
		SelectionTime = tempYear + "-" + tempMonth;
		return mYear + "年" + mMonth + "月";
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Reports flings as not handled.
		return false;
	}

	/**
	 * Requests one shop's report for one date and, on success, flattens it into mListEmployeInfo.
	 */
	private class GetSalePerformanceReportTask extends
			AsyncTask<Void, Void, String> {

		private String ShopID;
		private String Date;
		GetSalePerformanceReportDataClass dc = new GetSalePerformanceReportDataClass();
		RequestBuilder.RequestObject mObject = new RequestBuilder.RequestObject();

		/**
		 * Shop and date are fixed when the task is created, so later changes to GID or
		 * SelectionTime do not alter a request already started.
		 */
		public GetSalePerformanceReportTask(String ShopID, String Date) {
			this.ShopID = ShopID;
			this.Date = Date;
		}

		@Override
		protected String doInBackground(Void... params) {
			mObject.method = "EarningReport/GetSalePerformanceReport?";
			mObject.map.put("CustomerCode", CustomerCode);
			mObject.map.put("UserID", User_ID);
			mObject.map.put("ShopID", ShopID);
			mObject.map.put("Date", Date);
			// Fills dc from the reply and returns an error text; onPostExecute treats an empty
			// text as success.
			return requestDataAndGetErrorMsg(mObject, dc);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Closed first, so it goes away on success and on failure.
			closeProgressDialog();
			if (TextUtils.isEmpty(result)) {
				// The group sums are cleared before the new rows are bound; handleCallBack
				// recomputes them for each row as well.
				monthtotal1 = 0;
				monthtotal2 = 0;
				monthtotal3 = 0;
				monthtotal4 = 0;
				monthtotal5 = 0;
				monthtotal6 = 0;
				monthtotal7 = 0;
				monthtotal8 = 0;
				monthtotal9 = 0;
				monthtotal10 = 0;
				monthtotal11 = 0;
				monthtotal12 = 0;
				monthtotal13 = 0;
				monthtotal14 = 0;
				monthtotal15 = 0;
				monthtotal16 = 0;
				monthtotal17 = 0;
				monthtotal18 = 0;
				monthtotal19 = 0;
				monthtotal20 = 0;
				monthtotal21 = 0;
				monthtotal22 = 0;
				monthtotal23 = 0;
				monthtotal24 = 0;
				monthtotal25 = 0;
				monthtotal26 = 0;
				monthtotal27 = 0;
				monthtotal28 = 0;
				monthtotal29 = 0;
				monthtotal30 = 0;
				monthtotal31 = 0;
				monthtotal32 = 0;
				alltotal = 0;
				mListEmployeInfo.clear();
				// Each employee becomes a row carrying its document's name and the document's
				// employee count as ListNUumber. Documents with 2 and 3 employees give rows 0-1
				// with 2 and rows 2-4 with 3. Null or empty documents add no row, so every
				// ListNUumber is at least 1, which the group walk in handleCallBack needs to move
				// forward.
				if (dc.Doc != null && dc.Doc.size() > 0) {
					for (int i = 0; i < dc.Doc.size(); i++) {
						if (dc.Doc.get(i) != null
								&& dc.Doc.get(i).Employee.size() > 0) {
							for (int j = 0; j < dc.Doc.get(i).Employee.size(); j++) {
								GetSalePerformanceReportDataClass.EmployeInfo info = new GetSalePerformanceReportDataClass.EmployeInfo();
								info.Doc_Name = dc.Doc.get(i).Doc_Name;
								info.SaleName = dc.Doc.get(i).Employee.get(j).SaleName;
								info.JobName = dc.Doc.get(i).Employee.get(j).JobName;
								info.Data = dc.Doc.get(i).Employee.get(j).Data;
								info.ListNUumber = dc.Doc.get(i).Employee.size();
								mListEmployeInfo.add(info);
							}
						}
					}
				}

				mAdapter.notifyDataSetChanged();
			} else {
				// On an error text only the toast is shown, and the list keeps its previous rows.
				showToast(result);
			}
		}

	}

	/**
	 * Loads the user's cities and shops. A copy cached under "UserShopPerforman" is used when
	 * present, and the network is used otherwise; only a successful reply is cached. An empty
	 * result means success.
	 */
	private class GetUserShopPerformanTask extends
			AsyncTask<Void, Void, String> {
		/**
		 * Parsed shop list, handed to dcGid when the load succeeds.
		 */
		GetUserShopPerformanDataClass dc = new GetUserShopPerformanDataClass();
		RequestBuilder.RequestObject mObject = new RequestBuilder.RequestObject();

		@Override
		protected String doInBackground(Void... params) {
			String dcTemp = SPreferencesmyy.getData(mContext,
					"UserShopPerforman", "").toString();
			if (!TextUtils.isEmpty(dcTemp)) {
				dc.getDataClassFromStr(dcTemp);
				String str = "";
				try {
					dc.getDataClassFromStr(dcTemp);
					// A missing code gives the load-error text, a non-success code gives the
					// reply's msg, and success leaves str empty.
					if (dc.code == null) {
						str = getResources().getString(
								R.string.loaddata_exception);
					} else {
						if (dc.code.equals(CommonData.RESULT_SUCCESS)) {

						} else {
							str = dc.msg;
						}
					}

				} catch (Exception e) {
					str = getResources().getString(R.string.loaddata_exception);
					e.printStackTrace();
				}
				return str;
			} else {
				mObject.method = "User/GetUserShop?";
				mObject.map.put("CustomerCode", CustomerCode);
				mObject.map.put("User_ID", User_ID);
				String requestUrl = RequestBuilder.build(mObject);
				String str = "";
				try {
					String xmlStr = IjConnect.getRequestResult(requestUrl);
					// Emptied before parsing, so an exception thrown while parsing also leaves
					// nothing cached.
					SPreferencesmyy.setData(mContext, "UserShopPerforman", "");
					dc.getDataClassFromStr(xmlStr);
					if (dc.code == null) {
						str = getResources().getString(
								R.string.loaddata_exception);
					} else {
						if (dc.code.equals(CommonData.RESULT_SUCCESS)) {
							// 只缓存成功的回复，失败的下次打开时重新请求
							SPreferencesmyy.setData(mContext, "UserShopPerforman",
									xmlStr);
						} else {
							str = dc.msg;
						}
					}

				} catch (Exception e) {
					// Any exception, from the network or from parsing, ends as the load-error
					// text.
					str = getResources().getString(R.string.loaddata_exception);
					e.printStackTrace();
				}
				return str;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (TextUtils.isEmpty(result)) {
				// With no city, or no shop in the first city, the tab starts with no text.
				if (dc.City_Shop != null && dc.City_Shop.size() > 0
						&& dc.City_Shop.get(0).Shop != null
						&& dc.City_Shop.get(0).Shop.size() > 0)
					firstShowName = dc.City_Shop.get(0).Shop.get(0).ShopName;
				// From here on onRefresh reads the shop list through dcGid.
				dcGid = dc;
				// Reset before the search, so with no match the first city and its first shop are
				// preselected.
				firstcityIndex = 0;
				firstshopNameIndex = 0;
				// Finds the city and shop whose GID matches the saved shop, to preselect them. The
				// break only leaves the inner loop, and if no match is found both indices stay 0.
				if (dc.City_Shop != null && dc.City_Shop.size() > 0) {
					for (int i = 0; i < dc.City_Shop.size(); i++) {
						if (dc.City_Shop.get(i).Shop != null
								&& dc.City_Shop.get(i).Shop.size() > 0) {
							for (int j = 0; j < dc.City_Shop.get(i).Shop.size(); j++) {
								// When the saved GID appears under more than one city, the outer
								// loop goes on after each match and the last one wins.
								if (dc.City_Shop.get(i).Shop.get(j).GID
										.equals(GID)) {
									// Written only on a match; being static, they otherwise keep
									// values from before.
									firstcityIndexstr = dc.City_Shop.get(i).City;
									firstshopNameIndexstr = dc.City_Shop.get(i).Shop
											.get(j).ShopName;
									firstcityIndex = i;
									firstshopNameIndex = j;
									break;
								}

							}
						}
					}
				}
				// Order matters: initView builds viewLeft with the indices found above, initVaule
				// needs viewLeft, and initListener needs all three views.
				initView();
				initVaule();
				initListener();
				// 起始位置上没有门店时（没有城市、或第一个城市下没有门店）标题不变
				if (dcGid.City_Shop != null && firstcityIndex < dcGid.City_Shop.size()
						&& dcGid.City_Shop.get(firstcityIndex).Shop != null
						&& firstshopNameIndex < dcGid.City_Shop.get(firstcityIndex).Shop.size())
					expandTabViewSalePerformance.setTitle(
							dcGid.City_Shop.get(firstcityIndex).Shop
									.get(firstshopNameIndex).ShopName, 0);
				if (dc.City_Shop != null && dc.City_Shop.size() > 0) {
					// 清空数据
					ViewLeftSaleperformance.groups.clear();
					ViewLeftSaleperformance.children.clear();
					// groups gets every city in order, so group i is City_Shop index i. children
					// gets key i only for a city that has shops, so a city without shops has no
					// entry, and the check below skips it.
					for (int i = 0; i < dc.City_Shop.size(); i++) {
						ViewLeftSaleperformance.groups
								.add(dc.City_Shop.get(i).City);

						LinkedList<String> tItem = new LinkedList<String>();
						if (dc.City_Shop.get(i).Shop != null
								&& dc.City_Shop.get(i).Shop.size() > 0) {
							for (int j = 0; j < dc.City_Shop.get(i).Shop.size(); j++) {
								tItem.add(dc.City_Shop.get(i).Shop.get(j).ShopName

								);
							}
							ViewLeftSaleperformance.children.put(i, tItem);
						}
						ViewLeftSaleperformance.earaListViewAdapter
								.notifyDataSetChanged();
						// For the preselected city, the tab's shop list is replaced by that city's
						// shops and cityIndex and shopNameIndex are set, so onRefresh starts from
						// that shop. With no cities none of this runs, and both indices keep their
						// earlier values.
						if (i == firstcityIndex && ViewLeftSaleperformance.children.get(i) != null) {
							cityIndex = firstcityIndex;
							shopNameIndex = firstshopNameIndex;
							ViewLeftSaleperformance.childrenItem.clear();
							ViewLeftSaleperformance.childrenItem
									.addAll(ViewLeftSaleperformance.children
											.get(firstcityIndex));
							ViewLeftSaleperformance.plateListViewAdapter
									.notifyDataSetChanged();
						}
					}

				}

				// First report request, for the saved shop's GID on the first day of
				// SelectionTime; its onPostExecute closes the progress dialog shown in
				// initControl.
				new GetSalePerformanceReportTask(GID, SelectionTime + "-01")
						.execute();
			} else {
				// On failure the tab is still built, but dcGid stays the empty object and no
				// report is requested.
				initView();
				initVaule();
				initListener();
				closeProgressDialog();
				showToast(result);
			}
		}

	}

	/**
	 * Views of one item_saleperformance row: tvMoneyper1 to 31 show this employee's amount per day
	 * and tvMoneyper32 the row total, tvMoney1 to 31 and tvMoney32 show the group's day sums and
	 * grand total in the totals row, and trsaleslisttitlesaleperform is the column title row.
	 */
	public static class ViewHolder {
		TextView tvDoc_Name;
		TextView tvSaleName;
		TextView tvJobName;
		TextView tvMoney1;
		TextView tvMoney2;
		TextView tvMoney3;
		TextView tvMoney4;
		TextView tvMoney5;
		TextView tvMoney6;
		TextView tvMoney7;
		TextView tvMoney8;
		TextView tvMoney9;
		TextView tvMoney10;
		TextView tvMoney11;
		TextView tvMoney12;
		TextView tvMoney13;
		TextView tvMoney14;
		TextView tvMoney15;
		TextView tvMoney16;
		TextView tvMoney17;
		TextView tvMoney18;
		TextView tvMoney19;
		TextView tvMoney20;
		TextView tvMoney21;
		TextView tvMoney22;
		TextView tvMoney23;
		TextView tvMoney24;
		TextView tvMoney25;
		TextView tvMoney26;
		TextView tvMoney27;
		TextView tvMoney28;
		TextView tvMoney29;
		TextView tvMoney30;
		TextView tvMoney31;
		TextView tvMoney32;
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
		TextView tvMoneyper14;
		TextView tvMoneyper15;
		TextView tvMoneyper16;
		TextView tvMoneyper17;
		TextView tvMoneyper18;
		TextView tvMoneyper19;
		TextView tvMoneyper20;
		TextView tvMoneyper21;
		TextView tvMoneyper22;
		TextView tvMoneyper23;
		TextView tvMoneyper24;
		TextView tvMoneyper25;
		TextView tvMoneyper26;
		TextView tvMoneyper27;
		TextView tvMoneyper28;
		TextView tvMoneyper29;
		TextView tvMoneyper30;
		TextView tvMoneyper31;
		TextView tvMoneyper32;
		/**
		 * Scroll views of the title, content and totals rows, collected into
		 * mListHorizontalScrollViewMyy as their rows are shown.
		 */
		HorizontalScrollViewMyy hsdatamessage,
				hsdatamessagecontextsaleper, hsdatamessagetoatalsaleper;
		TableRow trsaleslisttitlesaleperform;
		TableRow trsaleslistcontextsaleper, trsaleslisttoatalsaleper;
		View viewtitle, viewtotal;
	}

	/**
	 * Binds one employee row and works out the group totals down to it from the list data, so
	 * rows may be bound any number of times and in any order.
	 */
	private CommonAdapter.HandleCallBack handleCallBack = new CommonAdapter.HandleCallBack() {
		// Fills the employee's cells, then shows the title row only for the first list row and the
		// totals row only for the last row of a group.
		@Override
		public void handle(int position, View convertView, ViewGroup parent,
				Object holder, Object item) {
			ViewHolder viewHolder = (ViewHolder) holder;
			GetSalePerformanceReportDataClass.EmployeInfo info = (GetSalePerformanceReportDataClass.EmployeInfo) item;
			float EveryMonthMoneyTotal = 0;
			viewHolder.tvDoc_Name.setText(info.Doc_Name);
			viewHolder.tvSaleName.setText(info.SaleName);
			viewHolder.tvJobName.setText(info.JobName);
			// Each day cell starts at "0" because a holder can be bound to another row; days that
			// have an entry are overwritten below.
			viewHolder.tvMoneyper1.setText("0");
			viewHolder.tvMoneyper2.setText("0");
			viewHolder.tvMoneyper3.setText("0");
			viewHolder.tvMoneyper4.setText("0");
			viewHolder.tvMoneyper5.setText("0");
			viewHolder.tvMoneyper6.setText("0");
			viewHolder.tvMoneyper7.setText("0");
			viewHolder.tvMoneyper8.setText("0");
			viewHolder.tvMoneyper9.setText("0");
			viewHolder.tvMoneyper10.setText("0");
			viewHolder.tvMoneyper11.setText("0");
			viewHolder.tvMoneyper12.setText("0");
			viewHolder.tvMoneyper13.setText("0");
			viewHolder.tvMoneyper14.setText("0");
			viewHolder.tvMoneyper15.setText("0");
			viewHolder.tvMoneyper16.setText("0");
			viewHolder.tvMoneyper17.setText("0");
			viewHolder.tvMoneyper18.setText("0");
			viewHolder.tvMoneyper19.setText("0");
			viewHolder.tvMoneyper20.setText("0");
			viewHolder.tvMoneyper21.setText("0");
			viewHolder.tvMoneyper22.setText("0");
			viewHolder.tvMoneyper23.setText("0");
			viewHolder.tvMoneyper24.setText("0");
			viewHolder.tvMoneyper25.setText("0");
			viewHolder.tvMoneyper26.setText("0");
			viewHolder.tvMoneyper27.setText("0");
			viewHolder.tvMoneyper28.setText("0");
			viewHolder.tvMoneyper29.setText("0");
			viewHolder.tvMoneyper30.setText("0");
			viewHolder.tvMoneyper31.setText("0");
			viewHolder.tvMoneyper32.setText("0");

			String DataTime;
			int ChoiceTime = 0;
			// The row's place in its group and the day sums of the group's rows above it come from
			// the list data (a group's rows sit together, ListNUumber of them, and the day is read
			// as below), not from how often or in what order rows are drawn. When the place equals
			// ListNUumber, this row also shows the group totals.
			int start = 0;
			// Skips a whole group at a time while that group lies entirely before position. With
			// groups of 2 and 3 and position 3: 0 plus 2 is not past 3, so start becomes 2; 2 plus
			// 3 is 5, past 3, so the walk stops and listnumer is 3 - 2 + 1 = 2.
			while (start + mListEmployeInfo.get(start).ListNUumber <= position) {
				start += mListEmployeInfo.get(start).ListNUumber;
			}
			listnumer = position - start + 1;
			// Index 0 collects entries with no readable day and is never shown; indices 1 to 31
			// are the days.
			float[] daytotal = new float[32];
			alltotal = 0;
			// Sums the group's rows above this one into daytotal and alltotal. Within a row, an
			// entry whose Date is empty or 10 characters or shorter keeps the day of the entry
			// before it.
			for (int k = start; k < position; k++) {
				int day = 0;
				float rowtotal = 0;
				for (GetSalePerformanceReportDataClass.DataInfo data : mListEmployeInfo.get(k).Data) {
					rowtotal += data.Money;
					if (!TextUtils.isEmpty(data.Date) && data.Date.length() > 10) {
						// Takes the first 10 characters, splits them on '-' and parses the third
						// part, so text starting YYYY-03-05 gives day 5.
						day = Integer.parseInt(data.Date.substring(0, 10).split("-")[2]);
					}
					// Days of 32 or more stay out of daytotal but still count in rowtotal.
					if (day < 32) {
						daytotal[day] += data.Money;
					}
				}
				alltotal += rowtotal;
			}
			// Copies the sums of the rows above into the monthtotal fields; the switch below adds
			// this row's amounts.
			monthtotal1 = daytotal[1]; monthtotal2 = daytotal[2]; monthtotal3 = daytotal[3]; monthtotal4 = daytotal[4];
			monthtotal5 = daytotal[5]; monthtotal6 = daytotal[6]; monthtotal7 = daytotal[7]; monthtotal8 = daytotal[8];
			monthtotal9 = daytotal[9]; monthtotal10 = daytotal[10]; monthtotal11 = daytotal[11];
			monthtotal12 = daytotal[12]; monthtotal13 = daytotal[13]; monthtotal14 = daytotal[14];
			monthtotal15 = daytotal[15]; monthtotal16 = daytotal[16]; monthtotal17 = daytotal[17];
			monthtotal18 = daytotal[18]; monthtotal19 = daytotal[19]; monthtotal20 = daytotal[20];
			monthtotal21 = daytotal[21]; monthtotal22 = daytotal[22]; monthtotal23 = daytotal[23];
			monthtotal24 = daytotal[24]; monthtotal25 = daytotal[25]; monthtotal26 = daytotal[26];
			monthtotal27 = daytotal[27]; monthtotal28 = daytotal[28]; monthtotal29 = daytotal[29];
			monthtotal30 = daytotal[30]; monthtotal31 = daytotal[31];
			// Reads each entry's day as above. ChoiceTime carries over from this row's previous
			// entry when Date is empty or short, and stays 0 until a day is read, so such leading
			// entries count only in EveryMonthMoneyTotal.
			for (int i = 0; i < info.Data.size(); i++) {

				DataTime = info.Data.get(i).Date;
				EveryMonthMoneyTotal += info.Data.get(i).Money;
				if (!TextUtils.isEmpty(DataTime)) {
					if (DataTime.length() > 10) {
						String time = DataTime.substring(0, 10);
						String[] timeArray2 = time.split("-");
						ChoiceTime = Integer.parseInt(timeArray2[2]);
					}
				}
				if (ChoiceTime != 0) {
					// A day of 32 or more matches no case, but its amount still counts in
					// EveryMonthMoneyTotal.
					switch (ChoiceTime) {
					case 1:
						// A float prints with a decimal part, so an amount of 120 shows as
						// "120.0".
						viewHolder.tvMoneyper1.setText(""
								+ info.Data.get(i).Money);
						monthtotal1 += info.Data.get(i).Money;
						break;
					case 2:
						viewHolder.tvMoneyper2.setText(""
								+ info.Data.get(i).Money);
						monthtotal2 += info.Data.get(i).Money;
						break;
					case 3:
						viewHolder.tvMoneyper3.setText(""
								+ info.Data.get(i).Money);
						monthtotal3 += info.Data.get(i).Money;
						break;
					case 4:
						viewHolder.tvMoneyper4.setText(""
								+ info.Data.get(i).Money);
						monthtotal4 += info.Data.get(i).Money;
						break;
					case 5:
						viewHolder.tvMoneyper5.setText(""
								+ info.Data.get(i).Money);
						monthtotal5 += info.Data.get(i).Money;
						break;
					case 6:
						viewHolder.tvMoneyper6.setText(""
								+ info.Data.get(i).Money);
						monthtotal6 += info.Data.get(i).Money;
						break;
					case 7:
						viewHolder.tvMoneyper7.setText(""
								+ info.Data.get(i).Money);
						monthtotal7 += info.Data.get(i).Money;
						break;
					case 8:
						viewHolder.tvMoneyper8.setText(""
								+ info.Data.get(i).Money);
						monthtotal8 += info.Data.get(i).Money;
						break;
					case 9:
						viewHolder.tvMoneyper9.setText(""
								+ info.Data.get(i).Money);
						monthtotal9 += info.Data.get(i).Money;
						break;
					case 10:
						viewHolder.tvMoneyper10.setText(""
								+ info.Data.get(i).Money);
						monthtotal10 += info.Data.get(i).Money;
						break;
					case 11:
						viewHolder.tvMoneyper11.setText(""
								+ info.Data.get(i).Money);
						monthtotal11 += info.Data.get(i).Money;
						break;
					case 12:
						viewHolder.tvMoneyper12.setText(""
								+ info.Data.get(i).Money);
						monthtotal12 += info.Data.get(i).Money;
						break;
					case 13:
						viewHolder.tvMoneyper13.setText(""
								+ info.Data.get(i).Money);
						monthtotal13 += info.Data.get(i).Money;
						break;
					case 14:
						viewHolder.tvMoneyper14.setText(""
								+ info.Data.get(i).Money);
						monthtotal14 += info.Data.get(i).Money;
						break;
					case 15:
						viewHolder.tvMoneyper15.setText(""
								+ info.Data.get(i).Money);
						monthtotal15 += info.Data.get(i).Money;
						break;
					case 16:
						viewHolder.tvMoneyper16.setText(""
								+ info.Data.get(i).Money);
						monthtotal16 += info.Data.get(i).Money;
						break;
					case 17:
						viewHolder.tvMoneyper17.setText(""
								+ info.Data.get(i).Money);
						monthtotal17 += info.Data.get(i).Money;
						break;
					case 18:
						viewHolder.tvMoneyper18.setText(""
								+ info.Data.get(i).Money);
						monthtotal18 += info.Data.get(i).Money;
						break;
					case 19:
						viewHolder.tvMoneyper19.setText(""
								+ info.Data.get(i).Money);
						monthtotal19 += info.Data.get(i).Money;
						break;
					case 20:
						viewHolder.tvMoneyper20.setText(""
								+ info.Data.get(i).Money);
						monthtotal20 += info.Data.get(i).Money;
						break;
					case 21:
						viewHolder.tvMoneyper21.setText(""
								+ info.Data.get(i).Money);
						monthtotal21 += info.Data.get(i).Money;
						break;
					case 22:
						viewHolder.tvMoneyper22.setText(""
								+ info.Data.get(i).Money);
						monthtotal22 += info.Data.get(i).Money;
						break;
					case 23:
						viewHolder.tvMoneyper23.setText(""
								+ info.Data.get(i).Money);
						monthtotal23 += info.Data.get(i).Money;
						break;
					case 24:
						viewHolder.tvMoneyper24.setText(""
								+ info.Data.get(i).Money);
						monthtotal24 += info.Data.get(i).Money;
						break;
					case 25:
						viewHolder.tvMoneyper25.setText(""
								+ info.Data.get(i).Money);
						monthtotal25 += info.Data.get(i).Money;
						break;
					case 26:
						viewHolder.tvMoneyper26.setText(""
								+ info.Data.get(i).Money);
						monthtotal26 += info.Data.get(i).Money;
						break;
					case 27:
						viewHolder.tvMoneyper27.setText(""
								+ info.Data.get(i).Money);
						monthtotal27 += info.Data.get(i).Money;
						break;
					case 28:
						viewHolder.tvMoneyper28.setText(""
								+ info.Data.get(i).Money);
						monthtotal28 += info.Data.get(i).Money;
						break;
					case 29:
						viewHolder.tvMoneyper29.setText(""
								+ info.Data.get(i).Money);
						monthtotal29 += info.Data.get(i).Money;
						break;
					case 30:
						viewHolder.tvMoneyper30.setText(""
								+ info.Data.get(i).Money);
						monthtotal30 += info.Data.get(i).Money;
						break;
					case 31:
						viewHolder.tvMoneyper31.setText(""
								+ info.Data.get(i).Money);
						monthtotal31 += info.Data.get(i).Money;
						break;
					}
				}
			}
			viewHolder.tvMoneyper32
					.setText(EveryMonthMoneyTotal + "");
			// The column title row is drawn only inside the first list row, and only then is its
			// scroll view collected.
			if (position == 0) {
				viewHolder.trsaleslisttitlesaleperform.setVisibility(View.VISIBLE);
				mListHorizontalScrollViewMyy.add(viewHolder.hsdatamessage);
				viewHolder.viewtitle.setVisibility(View.VISIBLE);
			} else {
				viewHolder.trsaleslisttitlesaleperform.setVisibility(View.GONE);
				viewHolder.viewtitle.setVisibility(View.GONE);
			}
			// alltotal now covers the group down to and including this row.
			alltotal = alltotal + EveryMonthMoneyTotal;
			// True only on a group's last row: for a group of 3 in rows 2-4, position 4 gives
			// listnumer 3.
			if (listnumer == info.ListNUumber) {
				listnumer = 0;
				viewHolder.tvMoney1
						.setText(monthtotal1 + "");
				viewHolder.tvMoney2
						.setText(monthtotal2 + "");
				viewHolder.tvMoney3
						.setText(monthtotal3 + "");
				viewHolder.tvMoney4
						.setText(monthtotal4 + "");
				viewHolder.tvMoney5
						.setText(monthtotal5 + "");
				viewHolder.tvMoney6
						.setText(monthtotal6 + "");
				viewHolder.tvMoney7
						.setText(monthtotal7 + "");
				viewHolder.tvMoney8
						.setText(monthtotal8 + "");
				viewHolder.tvMoney9
						.setText(monthtotal9 + "");
				viewHolder.tvMoney10
						.setText(monthtotal10 + "");
				viewHolder.tvMoney11
						.setText(monthtotal11 + "");
				viewHolder.tvMoney12
						.setText(monthtotal12 + "");
				viewHolder.tvMoney13
						.setText(monthtotal13 + "");
				viewHolder.tvMoney14
						.setText(monthtotal14 + "");
				viewHolder.tvMoney15
						.setText(monthtotal15 + "");
				viewHolder.tvMoney16
						.setText(monthtotal16 + "");
				viewHolder.tvMoney17
						.setText(monthtotal17 + "");
				viewHolder.tvMoney18
						.setText(monthtotal18 + "");
				viewHolder.tvMoney19
						.setText(monthtotal19 + "");
				viewHolder.tvMoney20
						.setText(monthtotal20 + "");
				viewHolder.tvMoney21
						.setText(monthtotal21 + "");
				viewHolder.tvMoney22
						.setText(monthtotal22 + "");
				viewHolder.tvMoney23
						.setText(monthtotal23 + "");
				viewHolder.tvMoney24
						.setText(monthtotal24 + "");
				viewHolder.tvMoney25
						.setText(monthtotal25 + "");
				viewHolder.tvMoney26
						.setText(monthtotal26 + "");
				viewHolder.tvMoney27
						.setText(monthtotal27 + "");
				viewHolder.tvMoney28
						.setText(monthtotal28 + "");
				viewHolder.tvMoney29
						.setText(monthtotal29 + "");
				viewHolder.tvMoney30
						.setText(monthtotal30 + "");
				viewHolder.tvMoney31
						.setText(monthtotal31 + "");
				viewHolder.tvMoney32
						.setText(alltotal + "");
				viewHolder.trsaleslisttoatalsaleper.setVisibility(View.VISIBLE);
				viewHolder.viewtotal.setVisibility(View.VISIBLE);
				mListHorizontalScrollViewMyy
						.add(viewHolder.hsdatamessagetoatalsaleper);
				// Cleared after drawing; the next bind recomputes every sum from the list, so
				// these resets carry nothing into later rows.
				monthtotal1 = 0;
				monthtotal2 = 0;
				monthtotal3 = 0;
				monthtotal4 = 0;
				monthtotal5 = 0;
				monthtotal6 = 0;
				monthtotal7 = 0;
				monthtotal8 = 0;
				monthtotal9 = 0;
				monthtotal10 = 0;
				monthtotal11 = 0;
				monthtotal12 = 0;
				monthtotal13 = 0;
				monthtotal14 = 0;
				monthtotal15 = 0;
				monthtotal16 = 0;
				monthtotal17 = 0;
				monthtotal18 = 0;
				monthtotal19 = 0;
				monthtotal20 = 0;
				monthtotal21 = 0;
				monthtotal22 = 0;
				monthtotal23 = 0;
				monthtotal24 = 0;
				monthtotal25 = 0;
				monthtotal26 = 0;
				monthtotal27 = 0;
				monthtotal28 = 0;
				monthtotal29 = 0;
				monthtotal30 = 0;
				monthtotal31 = 0;
				monthtotal32 = 0;
				alltotal = 0;
			} else {
				viewHolder.trsaleslisttoatalsaleper.setVisibility(View.GONE);
				viewHolder.viewtotal.setVisibility(View.GONE);
			}
			// The content scroll view is added on every bind, including repeated binds of the same
			// holder.
			mListHorizontalScrollViewMyy.add(viewHolder.hsdatamessagecontextsaleper);
			// Calls setScrollView on each collected view once for every collected view, itself
			// included, so 3 collected views make 9 calls.
			for (int ii = 0; ii < mListHorizontalScrollViewMyy.size(); ii++) {
				for (int j = 0; j < mListHorizontalScrollViewMyy.size(); j++) {
					mListHorizontalScrollViewMyy.get(ii).setScrollView(
							mListHorizontalScrollViewMyy.get(j));
				}
			}
		}
	};
}
