/*
 * Shows the four payment amounts of one cash daily-settlement item (bank card, cash, transfer,
 * cheque), each with the 元 suffix. If the titleType extra equals "titleType", the title and
 * amounts come straight from intent extras. Otherwise the title is fixed and a background request
 * asks the server for the report for this shop, user, customer code and selected date, then fills
 * the same four views from the response.
 */
package com.evlaza.jiejing.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.dataclass.GetCashDetailReportDataClass;
import com.evlaza.jiejing.parser.RequestBuilder;
import com.evlaza.jiejing.util.SPreferencesmyy;

/**
 * 现金日结单 Item详细信息
 * 
 */
public class CashdayItemDetailActivity extends IjActivity {

	/**
	 * GID and Date are never assigned here; the shop id arrives in Shop_ID.
	 */
	private String GID;
	private String Shop_ID;
	private String User_ID;
	private String CustomerCode;
	private String SelectionTime;
	private String BankCard;
	private String Cash;
	private String TransferMoney;
	private String ChequeMoney;
	private String Date;

	private String titleType;
	private String Type;

	@ID("tvBankCard")
	private TextView mTvtvBankCard;
	@ID("tvCash")
	private TextView mTvtvCash;
	@ID("tvTransferMoney")
	private TextView mTvtvTransferMoney;
	@ID("tvChequeMoney")
	private TextView mTvtvChequeMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashday_itemdetail);
		// initControl writes into the text views, so it runs after the layout is set.
		initControl();
	}

	private void initControl() {
		setLeftBtnClick();
		// Appending "" gives the text "null" if the stored value is null, whereas the toString()
		// call below needs a non-null value.
		CustomerCode = SPreferencesmyy.getData(mContext, "haveCustomerCode", "") + "";
		Shop_ID = getIntent().getStringExtra("GID");
		User_ID = SPreferencesmyy.getData(mContext, "User_ID", "").toString();
		titleType = getIntent().getStringExtra("titleType");

		// Only the exact value "titleType" takes the intent-data branch; a missing or different
		// value falls through to the server request.
		if (!TextUtils.isEmpty(titleType) && titleType.equals("titleType")) {
			// 直接使用传入的数据赋值
			Type = getIntent().getStringExtra("Type");
			setTitleStr(Type);
			BankCard = getIntent().getStringExtra("BankCard");
			// An empty or missing amount leaves the view with whatever text the layout gives it.
			if (!TextUtils.isEmpty(BankCard)) {
				mTvtvBankCard.setText(BankCard + "元");
			}
			Cash = getIntent().getStringExtra("Cash");
			if (!TextUtils.isEmpty(Cash)) {
				mTvtvCash.setText(Cash + "元");
			}
			TransferMoney = getIntent().getStringExtra("TransferMoney");
			if (!TextUtils.isEmpty(TransferMoney)) {
				mTvtvTransferMoney.setText(TransferMoney + "元");
			}
			ChequeMoney = getIntent().getStringExtra("ChequeMoney");
			if (!TextUtils.isEmpty(ChequeMoney)) {
				mTvtvChequeMoney.setText(ChequeMoney + "元");
			}

		} else {
			setTitleStr("更多详情");
			// 请求接口获取数据
			SelectionTime = getIntent().getStringExtra("SelectionTime");
			new GetCashDetailReportTask().execute();
		}

	}

	/**
	 * Builds and sends the request off the UI thread; onPostExecute then runs on the UI thread,
	 * where the views can be changed.
	 */
	private class GetCashDetailReportTask extends AsyncTask<Void, Void, String> {

		GetCashDetailReportDataClass dc = new GetCashDetailReportDataClass();
		RequestBuilder.RequestObject mObject = new RequestBuilder.RequestObject();

		@Override
		protected String doInBackground(Void... arg0) {
			mObject.method = "EarningReport/GetCashDetailReport?";
			mObject.map.put("CustomerCode", CustomerCode);
			mObject.map.put("UserID", User_ID);
			mObject.map.put("ShopID", Shop_ID);
			mObject.map.put("Date", SelectionTime);
			// An empty result means success and dc holds the parsed fields; any other text is an
			// error message.
			return requestDataAndGetErrorMsg(mObject, dc);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeProgressDialog();
			if (TextUtils.isEmpty(result)) {

				if (!TextUtils.isEmpty(dc.BankCard)) {
					mTvtvBankCard.setText(dc.BankCard + "元");
				}

				if (!TextUtils.isEmpty(dc.Cash)) {
					mTvtvCash.setText(dc.Cash + "元");
				}

				if (!TextUtils.isEmpty(dc.TransferMoney)) {
					mTvtvTransferMoney.setText(dc.TransferMoney + "元");
				}

				if (!TextUtils.isEmpty(dc.ChequeMoney)) {
					mTvtvChequeMoney.setText(dc.ChequeMoney + "元");
				}
			} else {

				// On failure the views are left untouched and only the message is shown.
				showToast(result);
			}

		}

	}
}
