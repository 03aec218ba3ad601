/*
 * Shows one member card's summary for a customer. initControl reads the customer name, customer
 * code and card id from the Intent and starts GetMemberCardInfoTask. The task sends the code and
 * card id to Customers/GetMemberCardInfo, then fills the text views on success or shows the error
 * as a toast. It also stores the phone and CustomerID from the reply, which onClick uses to dial
 * and to open the customer's follow-up records. Until a load succeeds, both stay null.
 */
package com.evlaza.jiejing.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.dataclass.GetMemberCardInfoDataClass;
import com.evlaza.jiejing.parser.RequestBuilder;

public class GetMemberCardInfoActivity extends IjActivity implements
		OnClickListener {
	// 会员资料 汇总信息

	@ID("ivmembercardphone")
	private ImageView mivivmembercardphone;

	@ID("tvclickSee")
	private TextView mTvtvclickSee; // 点击查看跟进记录

	@ID("tvShopName")
	private TextView mTvtvShopName; // 所属门店

	@ID("tvPcn_Name")
	private TextView mTvtvPcn_Name; // 会员卡名称

	@ID("tvCus_Mobile")
	private TextView mTvtvCus_Mobile; // 客户手机号

	@ID("tvBuyPrice")
	private TextView mTvtvBuyPrice; // 套餐金额

	@ID("tvQuanyi")
	private TextView mTvtvQuanyi; // 已兑换 权益

	@ID("tvSurplusMoney")
	private TextView mTvtvSurplusMoney; // 会员卡余额

	@ID("tvOperateTime")
	private TextView mTvtvOperateTime; // 操作日期

	@ID("tvOpenCardDate")
	private TextView mTvtvOpenCardDate; // 开卡日期

	@ID("tvLoseDate")
	private TextView mTvtvLoseDate; // 会员到期

	@ID("tvMem_State")
	private TextView mTvtvMem_State; // 会员状态

	/**
	 * Both come from the Intent and are sent as request parameters.
	 */
	private String CustomerCode; // 客户代码
	private String MemberCard_ID; // 会员卡ID
	private String Cus_Name; // 客户姓名
	/**
	 * Set only by a successful load; until then the dial icon shows a toast.
	 */
	private String phoneNumber; // 会员手机号
	private String CustomerID; // 跟进

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getmembercardinfo);
		initControl();
	}

	private void initControl() {

		setLeftBtnClick();
		Cus_Name = getIntent().getStringExtra("Cus_Name");
		// The title is the customer name from the Intent, set before any data arrives.
		setTitleStr(Cus_Name);
		CustomerCode = getIntent().getStringExtra("CustomerCode");
		MemberCard_ID = getIntent().getStringExtra("MemberCard_ID");

		mivivmembercardphone.setOnClickListener(this);
		mTvtvclickSee.setOnClickListener(this);

		// onPostExecute closes the dialog on both success and failure.
		showProgressDialog();
		new GetMemberCardInfoTask().execute();

	}

	private class GetMemberCardInfoTask extends
			AsyncTask<Void, Void, String> {
		GetMemberCardInfoDataClass dc = new GetMemberCardInfoDataClass();
		RequestBuilder.RequestObject mObject = new RequestBuilder.RequestObject();

		@Override
		protected String doInBackground(Void... arg0) {
			mObject.method = "Customers/GetMemberCardInfo?";

			mObject.map.put("CustomerCode", CustomerCode);
			mObject.map.put("MemberCard_ID", MemberCard_ID);

			// An empty or null return means dc was filled; otherwise it is the error text shown in
			// onPostExecute.
			return requestDataAndGetErrorMsg(mObject, dc);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeProgressDialog();
			if (TextUtils.isEmpty(result)) {
				// Kept for onClick: the phone for dialing and CustomerID for the follow-up screen.
				phoneNumber = dc.Cus_Mobile;
				CustomerID = dc.CustomerID;
				mTvtvShopName.setText(dc.ShopName);
				mTvtvPcn_Name.setText(dc.Pcn_Name);
				mTvtvCus_Mobile.setText(dc.Cus_Mobile);
				mTvtvBuyPrice.setText(dc.BuyPrice);
				mTvtvQuanyi.setText(dc.Quanyi);
				mTvtvSurplusMoney.setText(dc.SurplusMoney);
				mTvtvOperateTime.setText(dc.OperateTime);
				mTvtvOpenCardDate.setText(dc.OpenCardDate);
				mTvtvLoseDate.setText(dc.LoseDate);
				mTvtvMem_State.setText(dc.Mem_State);

			} else {
				showToast(result);
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.ivmembercardphone: // 拨打电话
			if (!TextUtils.isEmpty(phoneNumber)) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + phoneNumber));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				showToast("暂无电话");
			}

			break;
		case R.id.tvclickSee: // 点击查看跟进记录 跳转另外一个界面
			Intent intent = new Intent(mContext, GetCustomerFollowActivity.class);
			// CustomerID is null if this is tapped before the load succeeds.
			intent.putExtra("CustomerID", CustomerID);
			intent.putExtra("Cus_Name", Cus_Name);
			startActivity(intent);
			break;
		}
	}
}
