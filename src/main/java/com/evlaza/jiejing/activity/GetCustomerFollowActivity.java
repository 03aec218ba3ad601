/*
 * Shows a paged list of follow-up records for one customer and lets the user add a new one.
 * GetCustomerFollowTask fetches one page in the background. On success it appends that page to
 * mListrecord, the list that CommonAdapter renders through handleCallBack. The activity field
 * PageIndex is shared by the pull listener, onActivityResult and the task's failure path. Refresh
 * and a successful add both reset it to 1 and clear the old rows, while load-more advances it.
 * Tapping a row opens AddFollowActivity with that record's fields.
 */
package com.evlaza.jiejing.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.adapter.CommonAdapter;
import com.evlaza.jiejing.dataclass.GetFollowListDataClass;
import com.evlaza.jiejing.parser.RequestBuilder;
import com.evlaza.jiejing.util.SPreferencesmyy;
import com.evlaza.jiejing.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GetCustomerFollowActivity extends IjActivity implements View.OnClickListener{

	@ID("lvgetcustomfollowList")
	private XListView mXllvcustomgetfollowList;
	
	@ID("tv_title_right")
	private TextView mTvtv_title_right;
	
	private List<GetFollowListDataClass.RecordInfo> mListrecord;
	
	/**
	 * Matched in onActivityResult, so only a result from the add-follow screen triggers a reload.
	 */
	private static final int GETCUSTOMREQUESTCODE = 1004;
	
	public static class ViewHolder {
		TextView tvOperaterName;
		TextView tvCreateTime;
		TextView tvFollowUpResults;
	}
	
	private String CustomerCode;
	
	private CommonAdapter mCommonadapter;
	
	/**
	 * One-based page number of the last page requested. The task keeps its own copy, so this field
	 * can change while a request is running.
	 */
	private int PageIndex = 1;
	
	private String CustomerID;
	
	private String Cus_Name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getcustomerfollow);
		initControl();
	}
	
	private void initControl(){
		setLeftBtnClick();
		mTvtv_title_right.setText("添加");
		mTvtv_title_right.setOnClickListener(this);
		mListrecord = new ArrayList<GetFollowListDataClass.RecordInfo>();
		// The concatenation turns whatever value is stored under this key into a String for the
		// request map.
		CustomerCode = "" + SPreferencesmyy.getData(mContext, "haveCustomerCode", "");
		CustomerID = getIntent().getStringExtra("CustomerID");
		Cus_Name = getIntent().getStringExtra("Cus_Name");
		setTitleStr(Cus_Name+"的资料");
		mCommonadapter = new CommonAdapter(mContext,
				mListrecord, R.layout.item_getfollowlist,
				GetCustomerFollowActivity.ViewHolder.class,
				handleCallBack);
		mXllvcustomgetfollowList.setAdapter(mCommonadapter);
		mXllvcustomgetfollowList.setPullLoadEnable(true);
		mXllvcustomgetfollowList.setPullRefreshEnable(true);
		// The footer stays hidden until a loaded page reports that more pages exist.
		mXllvcustomgetfollowList.mFooterView.hide();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mXllvcustomgetfollowList.setRefreshTime(sdf.format(new Date()));
		mXllvcustomgetfollowList.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// isCleanData true clears the old rows only when the new page arrives, so a failed
				// refresh keeps what is already shown.
				PageIndex = 1;
				new GetCustomerFollowTask(PageIndex, true).execute();
			}
			
			@Override
			public void onLoadMore() {
				// The page counter advances before the request; a failed load-more moves it back
				// (see the task), so the next pull asks for the same page again.
				PageIndex++;
				new GetCustomerFollowTask(PageIndex, false).execute();
			}
		});
		showProgressDialog();
		// The first load passes isCleanData false because the list is still empty. The progress
		// dialog shown above is closed in onPostExecute.
		new GetCustomerFollowTask(PageIndex, false).execute();
	}
	
	private CommonAdapter.HandleCallBack handleCallBack = new CommonAdapter.HandleCallBack() {
		
		@Override
		public void handle(int position, View convertView, ViewGroup parent,
				Object holder, Object item) {
			final GetFollowListDataClass.RecordInfo info = (GetFollowListDataClass.RecordInfo) item;
			ViewHolder viewholder = (ViewHolder)holder;
			viewholder.tvOperaterName.setText(info.OperaterName);
			viewholder.tvCreateTime.setText(info.CreateTime);
			viewholder.tvFollowUpResults.setText(info.FollowUpResults);
			// The listener is set again on every bind, so a recycled row view opens the record it
			// shows now rather than an earlier one.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent followIntent = new Intent(mContext, AddFollowActivity.class);
					followIntent.putExtra("tvOperaterName",info.OperaterName);
					followIntent.putExtra("tvCreateTime",info.CreateTime);
					followIntent.putExtra("tvFollowUpResults",info.FollowUpResults);
					followIntent.putExtra("typeaddfollow", "typeaddfollow");
					followIntent.putExtra("NextFollowUp", info.NextFollowUp);
					followIntent.putExtra("PlanToBuy", info.PlanToBuy);
					followIntent.putExtra("ActualVisit", info.ActualVisit);
					followIntent.putExtra("PlannedVisit", info.PlannedVisit);
					startActivity(followIntent);
				}
			});
		}
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_title_right:
			Intent intent = new Intent(mContext, AddCustomerFollowActivity.class);
			intent.putExtra("CustomerID", CustomerID);
			// The follow-up screen receives only the customer id, and reloading depends on it
			// returning RESULT_OK.
			startActivityForResult(intent, GETCUSTOMREQUESTCODE);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed add returns another result code and leaves the list unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GETCUSTOMREQUESTCODE:
				showProgressDialog();
				PageIndex = 1;
				new GetCustomerFollowTask(PageIndex, true).execute();
				break;
			default:
				break;
			}
		}
	}
	
	private class GetCustomerFollowTask extends AsyncTask<Void, Void, String> {

		GetFollowListDataClass dc = new GetFollowListDataClass();
		RequestBuilder.RequestObject mObject = new RequestBuilder.RequestObject();
		private boolean isCleanData;
		/**
		 * This field shadows the activity's PageIndex. doInBackground sends this value, and
		 * onPostExecute compares against it.
		 */
		private int PageIndex;

		public GetCustomerFollowTask(int PageIndex, boolean isCleanData) {
			this.PageIndex = PageIndex;
			this.isCleanData = isCleanData;
		}

		@Override
		protected String doInBackground(Void... params) {

			mObject.method = "Customers/GetCustomerFollow?";
			mObject.map.put("CustomerCode", CustomerCode);
			mObject.map.put("CustomerID",CustomerID);
			mObject.map.put("PageIndex", PageIndex);
			return requestDataAndGetErrorMsg(mObject, dc);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// An empty or null message means success, and dc then holds the parsed page.
			if (TextUtils.isEmpty(result)) {
				if (isCleanData) {
					mListrecord.clear();
				}
				// For example, with TotalPage 3, loading page 2 shows the footer, and loading page
				// 3 hides it because 3 is not greater than 3.
				if (dc.TotalPage > PageIndex) {
					mXllvcustomgetfollowList.mFooterView.show();
				} else {
					mXllvcustomgetfollowList.mFooterView.hide();
				}
				// After a refresh this runs after the clear, so the new page replaces the old rows
				// instead of adding to them.
				mListrecord.addAll(dc.Record);
				mCommonadapter.notifyDataSetChanged();
			} else {
				// 加载失败：页码退回，下次上拉仍取这一页
				if (!isCleanData) {
					// The task's own page number is used, so a failed request for page 3 sets the
					// shared field back to 2.
					GetCustomerFollowActivity.this.PageIndex = PageIndex - 1;
				}
				showToast(result);
			}
			// Both indicators are stopped because this task may have been started by either a
			// pull-to-refresh or a load-more.
			mXllvcustomgetfollowList.stopLoadMore();
			mXllvcustomgetfollowList.stopRefresh();
			closeProgressDialog();
		}
	}

}
