/*
 * Shows a paged, searchable list of existing members and lets the user open a member's card page
 * or dial their number. Paging works as on the potential-customer page: the activity's PageIndex
 * tracks the last page, each GetSearchCustomerTask carries its own page and replace flag, and
 * onPostExecute updates the shared mListSearchCustom and notifies mCommonadapter, whose rows are
 * filled by handleCallBack. CustomerCode and User_ID are read once from SPreferencesmyy in
 * initControl and sent with each request. Nothing loads on create, so the list stays empty until a
 * pull or the search tap.
 */
package com.evlaza.jiejing.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.adapter.CommonAdapter;
import com.evlaza.jiejing.dataclass.GetSearchCustomerDataClass;
import com.evlaza.jiejing.parser.RequestBuilder;
import com.evlaza.jiejing.util.SPreferencesmyy;
import com.evlaza.jiejing.view.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 现有会员搜索界面
 */
public class HavecustomOrQianzaiActivity extends IjActivity implements
		View.OnClickListener {
	
	@ID("rlLsearchinput")
	private RelativeLayout mRlrlLsearchinput;
	@ID("rlsearchinputeditshow")
	private RelativeLayout mRlrlsearchinputeditshow;
	@ID("tvcancelinputhavecusptom")
	private TextView mTtvcancelinputhavecusptom;
	@ID("ivImageviewexit")
	private ImageView mIvivImageviewexit;
	@ID("etinputcontent")
	private EditText mEtetinputcontent;
	@ID("lvhavecustomqianzai")
	private XListView mXllvhavecustomqianzai;
	/**
	 * Backing list shared with mCommonadapter; only onPostExecute changes it.
	 */
	private List<GetSearchCustomerDataClass.MemberCardInfo> mListSearchCustom;
	private String User_ID;
	private String CustomerCode;
	private CommonAdapter mCommonadapter;
	/**
	 * Last page requested; it is 0 until a refresh or search sets it to 1, and a failed load-more
	 * rolls it back by one.
	 */
	private int PageIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_havecustomorqianzai);
		initControl();
	}

	/**
	 * Needs the views bound by setContentView; it sets up listeners and the list but sends no
	 * request.
	 */
	private void initControl() {
		setTitleStr("现有会员");
		setLeftBtnClick();
		mListSearchCustom = new ArrayList<GetSearchCustomerDataClass.MemberCardInfo>();
		User_ID = SPreferencesmyy.getData(mContext, "User_ID", "").toString();
		CustomerCode = ""+SPreferencesmyy.getData(mContext, "haveCustomerCode", "");
		mRlrlLsearchinput.setOnClickListener(this);
		mIvivImageviewexit.setOnClickListener(this);
		mTtvcancelinputhavecusptom.setOnClickListener(this);
		mRlrlsearchinputeditshow.setOnClickListener(this);
		
		
		// Like the potential page, this one opens with the collapsed bar (rlsearchinputeditshow)
		// showing and the edit box (rlLsearchinput) hidden; tapping the bar opens the box.
		mRlrlLsearchinput.setVisibility(View.GONE);
		mRlrlsearchinputeditshow.setVisibility(View.VISIBLE);
		// The clear icon is visible exactly while the box holds text.
		mEtetinputcontent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(!TextUtils.isEmpty(mEtetinputcontent.getText().toString())){
					mIvivImageviewexit.setVisibility(View.VISIBLE);
				}else{
					mIvivImageviewexit.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		mCommonadapter = new CommonAdapter(mContext, mListSearchCustom, R.layout.item_havecustom, ViewHolder.class,handleCallBack);
		mXllvhavecustomqianzai.setAdapter(mCommonadapter);
		mXllvhavecustomqianzai.setPullLoadEnable(true);
		mXllvhavecustomqianzai.setPullRefreshEnable(true);
		mXllvhavecustomqianzai.mFooterView.hide();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mXllvhavecustomqianzai.setRefreshTime(sdf.format(new Date()));
		mXllvhavecustomqianzai.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts at page 1 and replaces the list, without a progress dialog.
				PageIndex= 1;
				new GetSearchCustomerTask(PageIndex,true).execute();
			}

			@Override
			public void onLoadMore() {
				// The page number moves forward before the request and back if the request fails.
				PageIndex++;
				new GetSearchCustomerTask(PageIndex,false).execute();
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivImageviewexit:
			mEtetinputcontent.setText("");
			break;
		// This tap runs the search from page 1 with the current text behind a progress dialog,
		// replacing the list.
		case R.id.tvcancelinputhavecusptom:
			PageIndex= 1;
			showProgressDialog();
			new GetSearchCustomerTask(PageIndex,true).execute();
			break;
		// Only the collapsed bar opens the box; taps on rlLsearchinput match no case and do
		// nothing.
		case R.id.rlsearchinputeditshow:
			mRlrlLsearchinput.setVisibility(View.VISIBLE);
			mRlrlsearchinputeditshow.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * One-shot request; its own PageIndex shadows the activity's, so the result is judged against
	 * the page it asked for.
	 */
	private class GetSearchCustomerTask extends AsyncTask<Void, Void, String>{
		GetSearchCustomerDataClass dc = new GetSearchCustomerDataClass();
		private int PageIndex;
		private boolean isCleanData;
		// 搜索内容：建任务时在主线程读
		private String strWhere = mEtetinputcontent.getText().toString();
		public  GetSearchCustomerTask(int PageIndex,boolean isCleanData){
			this.PageIndex=PageIndex;
			this.isCleanData=isCleanData;
		}
		/**
		 * Set with the other field initialisers before the constructor body, on the thread that
		 * creates the task.
		 */
		RequestBuilder.RequestObject mObject = new RequestBuilder.RequestObject();
		@Override
		protected String doInBackground(Void... params) {
			mObject.method="Customers/GetSearchCustomer?";
			mObject.map.put("CustomerCode", CustomerCode);
			mObject.map.put("User_ID", User_ID);
			mObject.map.put("PageIndex", PageIndex);
			try {
				// The search text, read when the task was made, is URL-encoded here.
				mObject.map.put("strWhere", URLEncoder.encode(strWhere, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				// If encoding throws, strWhere stays out of the map and the request still goes
				// out.
				e.printStackTrace();
			}
			return requestDataAndGetErrorMsg(mObject, dc);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeProgressDialog();
			// On success the list is cleared for a refresh or search, then this page's MemberCard
			// rows are appended.
			if(TextUtils.isEmpty(result)){
				if(isCleanData){
					mListSearchCustom.clear();
				}
				// With TotalPage 5, page 4 shows the load-more footer and page 5 hides it.
				if(dc.TotalPage >PageIndex){
					mXllvhavecustomqianzai.mFooterView.show();
				}else{
					mXllvhavecustomqianzai.mFooterView.hide();
				}
				mListSearchCustom.addAll(dc.MemberCard);
				mCommonadapter.notifyDataSetChanged();
			}else{
				// 加载更多失败：页码退回，下次上拉仍取这一页
				if(!isCleanData){
					// Writes past the shadowing field: a failed load of page 2 leaves the activity
					// at page 1.
					HavecustomOrQianzaiActivity.this.PageIndex = PageIndex - 1;
				}
				showToast(result);
			}
			// Ends both loading states whatever the outcome.
			mXllvhavecustomqianzai.stopLoadMore();
			mXllvhavecustomqianzai.stopRefresh();
		}
	}
	
	
    /**
     * Row views of item_havecustom filled by handleCallBack; CommonAdapter gets this class and
     * handle receives an instance as holder.
     */
    public static  class ViewHolder{
	TextView  tvhavacustomname;
	ImageView ivhavacustomsex;
	TextView tvhavecustomcontent;
	TextView tvhavecustomcontentstate;
 	LinearLayout llhavecustomitem;
 	ImageView ivhavecustomphone;
    }
    
    /**
     * Fills a row with name, sex icon, card name and state in brackets (a state X shows as "(X)"),
     * and wires the row and phone taps to this row's info.
     */
    private CommonAdapter.HandleCallBack handleCallBack = new CommonAdapter.HandleCallBack() {
		
 		@Override
 		public void handle(int position, View convertView, ViewGroup parent,
 				Object holder, Object item) {
 			ViewHolder viewHolder = (ViewHolder)holder;
 			final GetSearchCustomerDataClass.MemberCardInfo info = (GetSearchCustomerDataClass.MemberCardInfo)item;
 			viewHolder.tvhavacustomname.setText(info.Cus_Name);
 			if(!TextUtils.isEmpty(info.Cus_Sex)){
 				// Only "true" picks the male icon; any other or empty value picks the female one.
 				if("true".equals(info.Cus_Sex)){
 					viewHolder.ivhavacustomsex.setBackgroundResource(R.drawable.male_icon);
 				}else{
 					viewHolder.ivhavacustomsex.setBackgroundResource(R.drawable.female_icon);
 				}
 			}else{
 				viewHolder.ivhavacustomsex.setBackgroundResource(R.drawable.female_icon);
 			
 			}
 			viewHolder.tvhavecustomcontent.setText(info.Pcn_Name);
 			viewHolder.tvhavecustomcontentstate.setText("("+info.Mem_State+")");
 			viewHolder.llhavecustomitem.setOnClickListener(new View.OnClickListener() {
 				
 				@Override
 				public void onClick(View v) {
 					// Opens the member card page with this row's GID as MemberCard_ID and this
 					// page's CustomerCode.
 					Intent intent = new Intent(mContext,GetMemberCardInfoActivity.class);
 					intent.putExtra("Cus_Name", info.Cus_Name);
 					intent.putExtra("CustomerCode", CustomerCode);
 					intent.putExtra("MemberCard_ID", info.GID);	
 					startActivity(intent);
 				}
 			});
 			viewHolder.ivhavecustomphone.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With no mobile number a toast is shown instead of the dialer; ACTION_DIAL
					// only fills in the number.
					if (!TextUtils.isEmpty(info.Cus_Mobile)) {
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
 	
 
}
