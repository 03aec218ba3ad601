/*
 * Shows a monthly sales-results table for one shop, with rows grouped by doc and a totals row
 * closing each group. onCreate calls initControl, which reads the stored user, shop and date,
 * shows the month and starts GetUserShopPerformanTask. That task loads the city and shop list,
 * from the preferences cache or the server, and builds the shop selector tab. It then starts
 * GetSaleResultsReportTask, which flattens the reply into the rows the list adapter draws. Any
 * later change of the month text or of the selected shop starts a new report request; the current
 * month and shop indexes sit in public static fields.
 */
package com.evlaza.jiejing.activity;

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
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.adapter.CommonAdapter;
import com.evlaza.jiejing.adapter.CommonAdapter.HandleCallBack;
import com.evlaza.jiejing.common.CommonData;
import com.evlaza.jiejing.connection.IjConnect;
import com.evlaza.jiejing.dataclass.GetSaleResultsReportDataClass;
import com.evlaza.jiejing.dataclass.GetSaleResultsReportDataClass.DataCombinationInfo;
import com.evlaza.jiejing.dataclass.GetSaleResultsReportDataClass.DocInfo;
import com.evlaza.jiejing.dataclass.GetUserShopPerformanDataClass;
import com.evlaza.jiejing.parser.RequestBuilder;
import com.evlaza.jiejing.parser.RequestBuilder.RequestObject;
import com.evlaza.jiejing.util.SPreferencesmyy;
import com.evlaza.jiejing.view.DialogViewSaleslist;
import com.evlaza.jiejing.view.ExpandTabView;
import com.evlaza.jiejing.view.ViewLeftSaleslist;
import com.evlaza.jiejing.view.ViewMiddle;
import com.evlaza.jiejing.view.ViewRight;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Handles clicks for the title back button, the previous and next month arrows and the calendar
 * icon; the list rows are filled through handleCallBack.
 */
public class SaleslistActivity extends IjActivity implements OnClickListener{
	@ID("btn_title_left")
	private Button mBtbtn_title_left;
	@ID("tv_title_left")
	private TextView mTbtn_title_left;
	@ID("tvforwoardmonthSaleslist")
	private TextView mTtvforwoardmonthSaleslist;
	@ID("etshowtimemonthSaleslist")
	private EditText mEtetshowtimemonthSaleslist;
	@ID("ivdialogviewSaleslist")
	private ImageView mIivdialogviewSaleslist;
	@ID("tvaftermonthSaleslist")
	private TextView mTtvaftermonthSaleslist;
	@ID("lvSaleslist")
	private ListView mLvlvSaleslist;
	private CommonAdapter mAdapter;
	/**
	 * One entry per sales person per doc, with each doc's rows kept together and each carrying its
	 * group size in Numindex. The adapter holds this same instance, so the report task clears and
	 * refills it in place rather than replacing it.
	 */
	private List<DataCombinationInfo> mDataCombinationInfos;
	private List<DocInfo> mListDocInfo;
	
	private String User_ID;
	private String Shop_ID;
	/**
	 * Shop id sent with each report request; it starts as the stored Shop_ID and is replaced in
	 * onRefresh when a shop is picked.
	 */
	private String GID;
	private String typeReport;
	private String CustomerCode;

	private ExpandTabView expandTabViewSaleslist;
	private ViewMiddle viewMiddle;
	private ViewLeftSaleslist viewLeft;
	private ViewRight viewRight;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private String TimeNow;
	private Calendar calendar;
	/**
	 * Month in "yyyy-MM" form, sent as the Month parameter; rewritten by getDate, getSubDate and
	 * getAddDate.
	 */
	public static String SelectionTime;
	
	/**
	 * firstcityIndex and firstshopNameIndex hold where the saved shop sits in the loaded list and
	 * are handed to the ViewLeftSaleslist constructor; cityIndex and shopNameIndex hold the
	 * current pick, read by onRefresh.
	 */
	public static int firstcityIndex;
	public static int firstshopNameIndex;
	public static String firstcityIndexstr;
	public static String firstshopNameIndexstr;
	public static int cityIndex;
	public static int shopNameIndex;
	private String firstShowName;
	/**
	 * Last successfully loaded shop list; onRefresh looks up the GID of the picked shop here, so
	 * before the load finishes it is an empty instance.
	 */
	GetUserShopPerformanDataClass dcGid=new GetUserShopPerformanDataClass();
	
	int mYear;
	int mMonth;
	int mDay;
	/**
	 * MaxResults, MonthResults and recordindex are scratch values that handle recomputes for each
	 * row it draws.
	 */
	float MaxResults=0;
	float MonthResults=0;
	
	float recordindex=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_saleslist);
		
		initControl();
		
	}
	
	private void initControl() {
		mBtbtn_title_left.setOnClickListener(this);
		mDataCombinationInfos=new ArrayList<DataCombinationInfo>();
		mTbtn_title_left.setText("销售业绩榜");
		typeReport = getIntent().getStringExtra("typeReport");
		if(typeReport.equals("Saleslist")){
			mTbtn_title_left.setText("销售业绩榜");
		}
		Shop_ID=SPreferencesmyy.getData(mContext, "Shop_ID", "").toString();
		mListDocInfo=new ArrayList<DocInfo>();
		TimeNow=SPreferencesmyy.getData(mContext, "TimeNow", "").toString();
		calendar=Calendar.getInstance();
		// Only a value with three dash-separated parts moves the calendar; any other value leaves
		// it at the current time. Calendar months are 0-based, so a month part of 3 becomes index
		// 2.
		String[] TimeNowSplit=TimeNow.split("-");
		if(TimeNowSplit.length==3){
			calendar.set(Integer.parseInt(TimeNowSplit[0]), Integer.parseInt(TimeNowSplit[1])-1, Integer.parseInt(TimeNowSplit[2]));
		}
		
		mAdapter=new CommonAdapter(mContext, mDataCombinationInfos, R.layout.item_saleslist, ViewHolder.class, handleCallBack);
		mLvlvSaleslist.setAdapter(mAdapter);
		mTtvforwoardmonthSaleslist.setOnClickListener(this);
		mTtvaftermonthSaleslist.setOnClickListener(this);
		mIivdialogviewSaleslist.setOnClickListener(this);
		User_ID=SPreferencesmyy.getData(mContext, "User_ID", "").toString();
		
		// Until a shop is picked, reports are asked for the stored shop.
		GID=Shop_ID;
		CustomerCode=SPreferencesmyy.getData(mContext, "haveCustomerCode", "")+"";
		// getDate also sets SelectionTime. This text is set before the TextWatcher below is
		// attached, so it does not start a report; the first report comes from the shop-list task.
		mEtetshowtimemonthSaleslist.setText(getDate());
		showProgressDialog();
		new GetUserShopPerformanTask().execute();
		// Each later change of the month text, from the arrows or the date dialog, starts its own
		// report task for the current GID and SelectionTime.
		mEtetshowtimemonthSaleslist.addTextChangedListener(new TextWatcher() {
			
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
				showProgressDialog();
				new GetSaleResultsReportTask(GID,SelectionTime).execute();
			}
		});
	}	
	
	/**
	 * Finds the row's doc group by walking group sizes from the top. For example, with groups of 3
	 * and 2 rows, position 4 gives start 0, then start 3 because 0+3 <= 4, and stops because 3+2 >
	 * 4. That makes recordindex 2 and sums row 3. Adding row 4 then makes recordindex equal
	 * Numindex 2, so the totals row shows. The walk ends because every stored Numindex is at least
	 * 1.
	 */
	private CommonAdapter.HandleCallBack handleCallBack=new HandleCallBack() {
			
			@Override
			public void handle(int position, View convertView, ViewGroup parent,
					Object holder, Object item) {
				ViewHolder viewHolder=(ViewHolder) holder;
				DataCombinationInfo mDataCombinationInfo=(DataCombinationInfo) item;
				// The row's place in its doc group and the sums of the group's rows above it come
				// from the list data (a group's rows sit together, Numindex of them), not from how
				// often or in what order rows are drawn.
				int start=0;
				while(start+mDataCombinationInfos.get(start).Numindex<=position){
					start+=mDataCombinationInfos.get(start).Numindex;
				}
				recordindex=position-start+1;
				MaxResults=0;
				MonthResults=0;
				for(int k=start;k<position;k++){
					MaxResults+=mDataCombinationInfos.get(k).MaxResults;
					MonthResults+=mDataCombinationInfos.get(k).MonthResults;
				}
				// The column header row appears only above the first list position.
				if (position == 0) {
					viewHolder.trsaleslisttitle.setVisibility(View.VISIBLE);
					viewHolder.viewlinetitle.setVisibility(View.VISIBLE);
				} else {
					viewHolder.trsaleslisttitle.setVisibility(View.GONE);
					viewHolder.viewlinetitle.setVisibility(View.GONE);
				}
				// adds this row to the sums of the rows above it in the group
				MaxResults+=mDataCombinationInfo.MaxResults;
				MonthResults+=mDataCombinationInfo.MonthResults;
				viewHolder.tvSaleName.setText(mDataCombinationInfo.SaleName);
				viewHolder.tvDoc_Name.setText(mDataCombinationInfo.Doc_Name);
				viewHolder.tvMaxResults.setText(mDataCombinationInfo.MaxResults+"");
				viewHolder.tvMonthResults.setText(mDataCombinationInfo.MonthResults+"");
				viewHolder.tvNum.setText(mDataCombinationInfo.Num+"");
				// last row of a doc group: show the group totals and reset the counters
				if(recordindex==mDataCombinationInfo.Numindex){
					viewHolder.trsaleslisttotal.setVisibility(View.VISIBLE);
					viewHolder.viewlinetotal.setVisibility(View.VISIBLE);
					viewHolder.tvMaxResultstotal.setText(MaxResults+"");
					viewHolder.tvMonthResultstotal.setText(MonthResults+"");
					MaxResults=0;
					MonthResults=0;
					recordindex=0;
				}else{
					viewHolder.trsaleslisttotal.setVisibility(View.GONE);
					viewHolder.viewlinetotal.setVisibility(View.GONE);
				}
			}
		};
		public static class ViewHolder {
		TextView tvSaleName;
		TextView tvDoc_Name;
		TextView tvMaxResults;
		TextView tvMonthResults;
		TextView tvNum;
		View viewlinetitle;
		View viewlinetotal;
		TableRow trsaleslisttitle;
		TextView tvMaxResultstotal;
		TextView tvMonthResultstotal;
		TableRow trsaleslisttotal;
	}
	

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.tvforwoardmonthSaleslist: 
			mEtetshowtimemonthSaleslist.setText(getSubDate());
			break;
		case R.id.tvaftermonthSaleslist:
			mEtetshowtimemonthSaleslist.setText(getAddDate());
			break;
		case R.id.ivdialogviewSaleslist:
			DialogViewSaleslist mDialogViewSaleslist=new DialogViewSaleslist(this, mEtetshowtimemonthSaleslist,calendar);
			mDialogViewSaleslist.setCanceledOnTouchOutside(true);
			mDialogViewSaleslist.show();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Only viewLeft is registered as a tab. The tab text is firstShowName, which stays null when
	 * no shop was loaded.
	 */
	private void initVaule() {
		mViewArray.add(viewLeft);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add(firstShowName);
		expandTabViewSaleslist.setValue(mTextArray, mViewArray);
	}

	private void initListener() {
		// Listeners are set for all three panels, but only viewLeft is in mViewArray. For the
		// other two, getPositon returns -1, and onRefresh skips the title update but still
		// reloads.
		viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				onRefresh(viewMiddle, showText);
			}
		});
		viewLeft.setOnSelectListener(new ViewLeftSaleslist.OnSelectListener() {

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
	 * Closes the open panel, renames the tab if the text changed, then takes GID from dcGid at
	 * cityIndex and shopNameIndex. Those indexes must be valid in dcGid, or the lookups throw. It
	 * then requests the report for the current month.
	 */
	private void onRefresh(View view, String showText) {
		expandTabViewSaleslist.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabViewSaleslist.getTitle(position).equals(showText)) {
			expandTabViewSaleslist.setTitle(showText, position);
		}
		GID=dcGid.City_Shop.get(cityIndex).Shop.get(shopNameIndex).GID;
		showProgressDialog();
		new GetSaleResultsReportTask(GID,SelectionTime).execute();
	}

	/**
	 * Matches by reference, not equals, returning the tab index of the given panel or -1.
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
		if (!expandTabViewSaleslist.onPressBack()) {
			finish();
		}

	}
	
	/**
	 * viewLeft is built with firstcityIndex and firstshopNameIndex, so this must run after the
	 * shop-list task has set them.
	 */
	private void initView() {
		expandTabViewSaleslist = (ExpandTabView) findViewById(R.id.expandtab_viewSaleslist);
 
		viewMiddle = new ViewMiddle(this);
		
		viewLeft = new ViewLeftSaleslist(this,firstcityIndex, firstshopNameIndex);
	
		viewRight = new ViewRight(this);
	}
	
	/**
	 * Zero-pads the month for SelectionTime, so month 3 gives "-03", while the returned display
	 * text keeps it unpadded.
	 */
	private String getDate() {
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH) + 1;
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		String mWay = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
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
		
		String tempYear=mYear+"";
		String tempMonth=mMonth+"";
		String tempDay=mDay+"";
		
		if((tempMonth).length()!=2){
			tempMonth="0"+mMonth;
		}
		if(tempDay.length()!=2){
			tempDay="0"+mDay;
		}
		
		SelectionTime=tempYear+"-"+tempMonth;
		
		return mYear + "年" + mMonth + "月";
	}
	
	/**
	 * calendar.add carries into the year, so stepping back from month index 0 gives month 12 of
	 * the year before and SelectionTime ending "-12".
	 */
	private String getSubDate() {
		calendar.add(Calendar.MONTH, -1);
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH) + 1;
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		String mWay = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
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
		
		String tempYear=mYear+"";
		String tempMonth=mMonth+"";
		String tempDay=mDay+"";
		
		if((tempMonth).length()!=2){
			tempMonth="0"+mMonth;
		}
		if((tempDay).length()!=2){
			tempDay="0"+mDay;
		}
		
		SelectionTime=tempYear+"-"+tempMonth;
		
		return mYear + "年" + mMonth + "月";
	}
	/**
	 * Stepping forward from December rolls to January of the next year, with SelectionTime ending
	 * "-01".
	 */
	private String getAddDate() {
		calendar.add(Calendar.MONTH, +1);
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH) + 1;
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		String mWay = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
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
		
		String tempYear=mYear+"";
		String tempMonth=mMonth+"";
		String tempDay=mDay+"";
		
		if((tempMonth).length()!=2){
			tempMonth="0"+mMonth;
		}
		if((tempDay).length()!=2){
			tempDay="0"+mDay;
		}
		
		SelectionTime=tempYear+"-"+tempMonth;
		
		return mYear + "年" + mMonth + "月";
	}

	
	/**
	 * Returns an empty string on success and an error message otherwise; onPostExecute acts on the
	 * parsed dc on the UI thread.
	 */
	private class GetUserShopPerformanTask extends AsyncTask<Void, Void, String> {

		GetUserShopPerformanDataClass dc = new GetUserShopPerformanDataClass();

		RequestObject mObject = new RequestObject();

		@Override
		protected String doInBackground(Void... arg0) {
			String failStr = "";
			// use the cached shop list if present, otherwise fetch it and cache a successful reply
			String dcTemp = SPreferencesmyy.getData(mContext,
					"UserShopPerforman", "").toString();
		// While a cached reply is stored, the shop list is not fetched from the server again.
		if(!TextUtils.isEmpty(dcTemp)){
			dc.getDataClassFromStr(dcTemp);
			try {
				dc.getDataClassFromStr(dcTemp);
				if (dc.code == null) {//错误
					failStr = getResources().getString(
							R.string.loaddata_exception);
				} else if (dc.code.equals(CommonData.RESULT_SUCCESS)) {//成功

				} else {
					failStr = dc.msg;
				}
			} catch (Exception e) {
				failStr = getResources().getString(R.string.loaddata_exception);
				e.printStackTrace();
			}
		}else{
				mObject.method = "User/GetUserShop?";
				mObject.map.put("CustomerCode", CustomerCode);
				mObject.map.put("User_ID", User_ID);
				String requestUrl = RequestBuilder.build(mObject);
				try {
					String xmlStr = IjConnect.getRequestResult(requestUrl);
					// The cache is emptied before parsing, so a failed or unparsable reply leaves
					// nothing cached.
					SPreferencesmyy.setData(mContext, "UserShopPerforman", "");
					dc.getDataClassFromStr(xmlStr);
					if (dc.code == null) {//错误
						failStr = getResources().getString(
								R.string.loaddata_exception);
					} else if (dc.code.equals(CommonData.RESULT_SUCCESS)) {//成功
						// 只缓存成功的回复，失败的下次打开时重新请求
						SPreferencesmyy.setData(mContext, "UserShopPerforman", xmlStr);
					} else {
						failStr = dc.msg;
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
			// An empty result means the shop list parsed with a success code.
			if (TextUtils.isEmpty(result)) {//成功

				// With no city, or no shop in the first city, the tab starts with no text.
				if(dc.City_Shop!=null&&dc.City_Shop.size()>0&&dc.City_Shop.get(0).Shop!=null&&dc.City_Shop.get(0).Shop.size()>0)
					firstShowName=dc.City_Shop.get(0).Shop.get(0).ShopName;
				dcGid=dc;
				firstcityIndex=0;
				firstshopNameIndex=0;
				if (dc.City_Shop != null && dc.City_Shop.size() > 0) {
					for(int i=0;i<dc.City_Shop.size();i++){
						if(dc.City_Shop.get(i).Shop!=null&&dc.City_Shop.get(i).Shop.size()>0){
							for(int j=0;j<dc.City_Shop.get(i).Shop.size();j++){
								// The saved shop's place becomes the first selection; the break
								// only leaves the inner loop, so a later match in another city
								// wins. With no match the indexes stay 0.
								if(dc.City_Shop.get(i).Shop.get(j).GID.equals(GID)){
									firstcityIndexstr=dc.City_Shop.get(i).City;
									firstshopNameIndexstr=dc.City_Shop.get(i).Shop.get(j).ShopName;
									firstcityIndex=i;
									firstshopNameIndex=j;
									break;
								}
							}
						}
					}
				}
				// Order matters: initView needs the first indexes found above, initVaule needs
				// viewLeft and firstShowName, and initListener needs all three panels.
				initView();
				initVaule();
				initListener();
				// 起始位置上没有门店时（没有城市、或第一个城市下没有门店）标题不变
				if (dcGid.City_Shop != null && firstcityIndex < dcGid.City_Shop.size()
						&& dcGid.City_Shop.get(firstcityIndex).Shop != null
						&& firstshopNameIndex < dcGid.City_Shop.get(firstcityIndex).Shop.size())
					expandTabViewSaleslist.setTitle(dcGid.City_Shop.get(firstcityIndex).Shop.get(firstshopNameIndex).ShopName,0);
				
				// Fills the static city and shop lists of ViewLeftSaleslist, with shop lists keyed
				// by city index; a city with no shops gets no entry. The shops of the starting
				// city become childrenItem, and cityIndex and shopNameIndex are set only when that
				// city has shops.
				if (dc.City_Shop != null && dc.City_Shop.size() > 0) {
					ViewLeftSaleslist.groups.clear();
					ViewLeftSaleslist.children.clear();
					for(int i=0;i<dc.City_Shop.size();i++){
						ViewLeftSaleslist.groups.add(dc.City_Shop.get(i).City);
						LinkedList<String> tItem = new LinkedList<String>();
						if (dc.City_Shop.get(i).Shop != null && dc.City_Shop.get(i).Shop.size() > 0) {
							for(int j=0;j<dc.City_Shop.get(i).Shop.size();j++){
								tItem.add(dc.City_Shop.get(i).Shop.get(j).ShopName);
							}
							ViewLeftSaleslist.children.put(i, tItem);
						}
						ViewLeftSaleslist.earaListViewAdapter.notifyDataSetChanged();
						if(i==firstcityIndex&&ViewLeftSaleslist.children.get(i)!=null){
							cityIndex=firstcityIndex;
							shopNameIndex=firstshopNameIndex;
							ViewLeftSaleslist.childrenItem.clear();
							ViewLeftSaleslist.childrenItem.addAll(ViewLeftSaleslist.children.get(firstcityIndex));
							ViewLeftSaleslist.plateListViewAdapter.notifyDataSetChanged();
						}
						
					}
				}
				// Uses GID, the stored shop id, even when no loaded shop matched it. The progress
				// dialog opened in initControl is closed by this report task.
				new GetSaleResultsReportTask(GID,SelectionTime).execute();
			} else {//失败
				// On failure the panels are still built so the tab and back handling work, but no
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
	 * Keeps the shop and month given at creation, so a later change to GID or SelectionTime does
	 * not alter a request already running.
	 */
	private class GetSaleResultsReportTask extends AsyncTask<Void, Void, String> {
		private String ShopID;
		private String Month;
		GetSaleResultsReportDataClass dc = new GetSaleResultsReportDataClass();

		RequestObject mObject = new RequestObject();
		public  GetSaleResultsReportTask(String ShopID,String Month){
			this.ShopID=ShopID;
			this.Month=Month;
		}
		@Override
		protected String doInBackground(Void... arg0) {
			mObject.method = "EarningReport/GetSaleResultsReport?";
			mObject.map.put("CustomerCode", CustomerCode);
			mObject.map.put("UserID", User_ID);
			mObject.map.put("ShopID", ShopID);
			mObject.map.put("Month", Month);
			// An empty returned string is treated as success, with dc filled from the reply.
			return requestDataAndGetErrorMsg(mObject, dc);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeProgressDialog();
			// Rebuilds the flat row list. For example, a doc with two data rows adds two entries,
			// each with Numindex 2; docs without data add nothing.
			if (TextUtils.isEmpty(result)) {
				mListDocInfo.clear();
				mDataCombinationInfos.clear();
				
				if (dc.Doc != null && dc.Doc.size() > 0) {
					for (int i = 0; i < dc.Doc.size(); i++) {
						
						if (dc.Doc.get(i).Data != null && dc.Doc.get(i).Data.size() > 0) {
							for (int j = 0; j < dc.Doc.get(i).Data.size(); j++) {
								DataCombinationInfo mDataCombinationInfo = new GetSaleResultsReportDataClass.DataCombinationInfo();
								mDataCombinationInfo.Doc_ID=dc.Doc.get(i).Doc_ID;
								mDataCombinationInfo.Doc_Name=dc.Doc.get(i).Doc_Name;
							   mDataCombinationInfo.SaleID=dc.Doc.get(i).Data.get(j).SaleID;
								mDataCombinationInfo.SaleName=dc.Doc.get(i).Data.get(j).SaleName;
								mDataCombinationInfo.MaxResults=dc.Doc.get(i).Data.get(j).MaxResults;
								mDataCombinationInfo.MonthResults=dc.Doc.get(i).Data.get(j).MonthResults;
								mDataCombinationInfo.Num=dc.Doc.get(i).Data.get(j).Num;
								mDataCombinationInfo.Numindex=dc.Doc.get(i).Data.size();
								mDataCombinationInfos.add(mDataCombinationInfo);
								
							}
						}
						
					}
				}else{
					// The list was still cleared and is notified below, so rows from the previous
					// month or shop disappear. When docs exist but all are empty, no toast is
					// shown and the list is empty.
					showToast("暂无数据");
				}
				mAdapter.notifyDataSetChanged();
			
			} else {

				// On failure the earlier rows stay on screen.
				showToast(result);
			}
		}
	}
	
}
