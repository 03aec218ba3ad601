/*
 * The "我的" tab shows four client counts and opens either a settings screen or a client list.
 * initControl runs once, with the first inflation; it wires the rows and reads customerCode and
 * User_ID from preferences. Each onResume with both values non-empty shows the dialog and starts a
 * new GetMyCountTask. The task fetches the counts on a worker thread and stores them in the *num
 * fields and labels. Each row click passes its stored count to ClientManageActivity.
 */
package com.evlaza.jiejing.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.activity.ClientManageActivity;
import com.evlaza.jiejing.activity.SettingActivity;
import com.evlaza.jiejing.dataclass.GetMyCountDataClass;
import com.evlaza.jiejing.parser.RequestBuilder.RequestObject;
import com.evlaza.jiejing.util.SPreferencesmyy;

/**
 * 声明：我的
 */
public class Fragment4 extends BaseFragement implements View.OnClickListener{

	private View view; // fragment主界面
	private TextView mTvtv_title_right;
	//仅我跟进客户
	private RelativeLayout mRlrlFollowupclient;
	//预约上门客户
	private RelativeLayout mRlrlBookingvisit;
	//完成交易客户
	private RelativeLayout mRlrlCustomertransactions;
	//预约订单客户
	private RelativeLayout mRlrlReservationservice;
	/**
	 * Count strings from the last successful load, null until then; each is sent as the
	 * myclientallnumber extra.
	 */
	private String Followupclientnum;
	private String Bookingvisitnum;
	private String Customertransactionsnum;
	private String Reservationservicenum;
	/**
	 * Both are read once in initControl; onResume skips the load while either one is empty.
	 */
	private String customerCode;
	private String User_ID;
	private TextView tvFollowupclientnum;
	private TextView tvBookingvisitnum;
	private TextView tvCustomertransactionsnum;
	private TextView tvReservationservicenum;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(view == null){
			view = inflater.inflate(R.layout.fragment4, null);
			mTvtv_title_right = (TextView) view.findViewById(R.id.tv_title_right);
			mTvtv_title_right.setOnClickListener(this);
			// On this page the right-hand title view serves as the settings button.
			mTvtv_title_right.setBackgroundResource(R.drawable.btn_set_bg_selector);
			mRlrlFollowupclient = (RelativeLayout) view.findViewById(R.id.rlFollowupclient);
			mRlrlBookingvisit = (RelativeLayout) view.findViewById(R.id.rlBookingvisit);
			mRlrlCustomertransactions = (RelativeLayout) view.findViewById(R.id.rlCustomertransactions);
			mRlrlReservationservice = (RelativeLayout) view.findViewById(R.id.rlReservationservice);
			tvFollowupclientnum = (TextView) view.findViewById(R.id.tvFollowupclientnum);
			tvBookingvisitnum = (TextView) view.findViewById(R.id.tvBookingvisitnum);
			tvCustomertransactionsnum = (TextView) view.findViewById(R.id.tvCustomertransactionsnum);
			tvReservationservicenum = (TextView) view.findViewById(R.id.tvReservationservicenum);
			initControl();
		}else{
			ViewGroup group = (ViewGroup) view.getParent();
			if(group != null){
				group.removeView(view);
			}
		}
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// onCreateView runs before onResume, so both ids have already been read. Each resume
		// starts a fresh task, because an AsyncTask instance can execute only once.
		if(!TextUtils.isEmpty(customerCode) && !TextUtils.isEmpty(User_ID)){
			showProgressDialog();
			new GetMyCountTask().execute();
		}
	}
	private void initControl() {
		setTitleStr(view,"我的");
		mRlrlFollowupclient.setOnClickListener(this);
		mRlrlBookingvisit.setOnClickListener(this);
		mRlrlCustomertransactions.setOnClickListener(this);
		mRlrlReservationservice.setOnClickListener(this);
		
		
		// Preference values are read only when the view is first built, so this instance never
		// sees later changes.
		customerCode = SPreferencesmyy.getData(getActivity(), "haveCustomerCode", "")+"";
		User_ID = SPreferencesmyy.getData(getActivity(), "User_ID", "").toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_right:
			startActivity(new Intent(mContext, SettingActivity.class));

			break;
		case R.id.rlFollowupclient:
			// Each row sends a clientType key and its last loaded count; the count extra is null
			// if no load has filled it yet.
			Intent mIntentFollowupclient = new Intent(mContext, ClientManageActivity.class);
			mIntentFollowupclient.putExtra("clientType", "Followupclient");
		    mIntentFollowupclient.putExtra("myclientallnumber", Followupclientnum);
			startActivity(mIntentFollowupclient);
			getActivity().overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
			break;
		case R.id.rlBookingvisit:
			Intent mIntentBookingvisit = new Intent(mContext, ClientManageActivity.class);
			mIntentBookingvisit.putExtra("clientType", "Bookingvisit");
		    mIntentBookingvisit.putExtra("myclientallnumber", Bookingvisitnum);
			startActivity(mIntentBookingvisit);
			getActivity().overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
			break;
		case R.id.rlCustomertransactions:
			Intent mIntentCustomertransactions = new Intent(mContext, ClientManageActivity.class);
			mIntentCustomertransactions.putExtra("clientType", "Customertransactions");
		    mIntentCustomertransactions.putExtra("myclientallnumber", Customertransactionsnum);
			startActivity(mIntentCustomertransactions);
			getActivity().overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
			break;
		case R.id.rlReservationservice:
			Intent mIntentReservationservice = new Intent(mContext, ClientManageActivity.class);
			// This row passes "no" as its clientType, unlike the category names the other three
			// rows use.
			mIntentReservationservice.putExtra("clientType", "no");
		    mIntentReservationservice.putExtra("myclientallnumber", Reservationservicenum);
		    startActivity(mIntentReservationservice);
			getActivity().overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
			break;
		
		
		
		default:
			break;
		}
	}

	/**
	 * 获取各类客户的数量
	 */
	public class GetMyCountTask extends AsyncTask<Void, Void, String> {
		/**
		 * Created per task, so each execute gets its own data class and request object.
		 */
		GetMyCountDataClass dc = new GetMyCountDataClass();
		RequestObject mObject = new RequestObject();

		@Override
		protected String doInBackground(Void... params) {
			// Runs on the worker thread. The returned string is "" on success or error text
			// otherwise, and it decides the branch taken in onPostExecute.
			mObject.method = "My/GetMyCount?";
			mObject.map.put("CustomerCode", customerCode);
			mObject.map.put("User_ID",User_ID);
			return requestDataAndGetErrorMsg(mObject, dc);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismisses the dialog shown in onResume on both success and error.
			closeProgressDialog();
			if (TextUtils.isEmpty(result)) {
			// 请求到数据进行操作
			if(dc.TypeCount != null){
				
					// Each count is applied only when non-empty, so a blank field keeps the
					// previous label and stored value. Example: NextCount "12" shows "12人" and
					// stores "12".
					if (!TextUtils.isEmpty(dc.TypeCount.NextCount)) {
						
						tvFollowupclientnum.setText(dc.TypeCount.NextCount+"人");
						Followupclientnum = dc.TypeCount.NextCount;
					}
					if (!TextUtils.isEmpty(dc.TypeCount.VisitCount)) {
						
						tvBookingvisitnum.setText(dc.TypeCount.VisitCount+"人");
						Bookingvisitnum = dc.TypeCount.VisitCount;
					}
					if (!TextUtils.isEmpty(dc.TypeCount.BuyCount)) {
						
						tvCustomertransactionsnum.setText(dc.TypeCount.BuyCount+"人");
						Customertransactionsnum = dc.TypeCount.BuyCount;
					}
					if (!TextUtils.isEmpty(dc.TypeCount.OrderCount)) {
						
						tvReservationservicenum.setText(dc.TypeCount.OrderCount+"人");
						Reservationservicenum = dc.TypeCount.OrderCount;
					}
				
			}
			} else {
				// Error text from requestDataAndGetErrorMsg: either the server msg or the
				// load-error string.
				showToast(result);
			}

		}

	}

}
