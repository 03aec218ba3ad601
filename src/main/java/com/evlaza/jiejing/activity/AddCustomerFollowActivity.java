/*
 * Records one customer follow-up: four date fields, each filled through its own pop-up dialog and
 * cleared through a paired icon, plus a free-text results field. Customer and operator identifiers
 * are read once when the screen opens, from stored preferences and the launching intent. On save
 * they are posted with the five field values to Customers/PostAddCustomerFollow on a background
 * task. A follow-up is only sent when the next-follow-up date is set, and on success the screen
 * returns RESULT_OK to its caller and closes.
 */
package com.evlaza.jiejing.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.dataclass.AddFollowDataClass;
import com.evlaza.jiejing.parser.RequestBuilder;
import com.evlaza.jiejing.util.SPreferencesmyy;
import com.evlaza.jiejing.view.DialogFollowView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One listener serves all nine clickable views (four date fields, four clear icons, the save
 * button), and onClick tells them apart by view id.
 */
public class AddCustomerFollowActivity extends IjActivity implements View.OnClickListener {

	@ID("tvCustomNextFollowUp")
	private TextView mTtvCustomNextFollowUp;// 下次跟进时间
	@ID("ivCustomNextFollowUp")
	private ImageView mIvCustomNextFollowUp;// 下次跟进时间删除
	@ID("tvCustomPlannedVisit")
	private TextView mTtvCustomPlannedVisit;// 计划回访时间
	@ID("ivCustomPlannedVisit")
	private ImageView mIvCustomPlannedVisit;// 计划回访时间删除
	@ID("tvCustomActualVisit")
	private TextView mTtvCustomActualVisit;// 实际回访时间
	@ID("ivCustomActualVisit")
	private ImageView mIvCustomActualVisit;// 实际回访时间删除
	@ID("tvCustomPlanToBuy")
	private TextView mTtvCustomPlanToBuy;// 计划购买时间
	@ID("ivCustomPlanToBuy")
	private ImageView mIvCustomPlanToBuy;// 计划购买时间删除
	@ID("btCustomcompletesave")
	private Button mBtbtCustomcompletesave;// 保存
	@ID("etCustomFollowUpResults")
	private EditText mEtetCustomFollowUpResults;// 跟进结果
	/**
	 * Each dialog is created on the first tap of its field and reused afterwards, so a field never
	 * gets more than one dialog.
	 */
	private DialogFollowView dialogCustomFollowViewNextFollowUp;
	private DialogFollowView dialogCustomFollowViewPlannedVisit;
	private DialogFollowView dialogCustomFollowViewActualVisit;
	private DialogFollowView dialogCustomFollowViewPlanToBuy;
	/**
	 * Filled once in initControl and sent unchanged with every save.
	 */
	private String CustomerCode;
	private String OperaterID;
	private String OperaterName;
	private String CustomerID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcustomerfollow);
		initControl();
	}

	private void initControl() {
		setTitleStr("添加跟进");
		setLeftBtnClick();
		// Appending "" turns whatever getData returns into a String before it is stored.
		CustomerCode = SPreferencesmyy.getData(mContext, "haveCustomerCode", "") + "";
		OperaterID = SPreferencesmyy.getData(mContext, "genjinrenGID", "") + "";
		OperaterName = SPreferencesmyy.getData(mContext, "genjinrenUserName", "") + "";
		// getStringExtra gives null when the caller supplies no "CustomerID" extra, and that null
		// is what gets posted.
		CustomerID = getIntent().getStringExtra("CustomerID");
		mTtvCustomNextFollowUp.setOnClickListener(this);
		mTtvCustomPlannedVisit.setOnClickListener(this);
		mTtvCustomActualVisit.setOnClickListener(this);
		mTtvCustomPlanToBuy.setOnClickListener(this);
		mBtbtCustomcompletesave.setOnClickListener(this);
		// Focus goes to the results field first so that the delayed keyboard request below has a
		// focused target.
		mEtetCustomFollowUpResults.setFocusable(true);
		mEtetCustomFollowUpResults.setFocusableInTouchMode(true);
		mEtetCustomFollowUpResults.requestFocus();
		mIvCustomNextFollowUp.setOnClickListener(this);
		mIvCustomPlannedVisit.setOnClickListener(this);
		mIvCustomActualVisit.setOnClickListener(this);
		mIvCustomPlanToBuy.setOnClickListener(this);
		// Show the soft keyboard for the results field after a short delay
		final Timer timer = new Timer();
		// The keyboard request runs 400 ms later on the Timer's background thread, not the UI
		// thread, so the results field has time to be laid out and focused first. It fires even if
		// the activity has already closed; the Timer and its thread end after it.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mEtetCustomFollowUpResults.getContext()
						.getSystemService(INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEtetCustomFollowUpResults, 0);
				timer.cancel();
			}
		}, 400);
		// Keeps the clear icon in step with its field. An empty field shows the drop-down drawable
		// and disables the icon, so it takes no clicks; any text swaps in the exit drawable and
		// enables it. For example, picking a date enables the icon, tapping it runs setText("") in
		// onClick, and this callback then disables it again. It runs only on changes, so the
		// layout decides how the icon first looks.
		mTtvCustomNextFollowUp.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(mTtvCustomNextFollowUp.getText().toString())) {
					mIvCustomNextFollowUp.setBackgroundResource(R.drawable.rop_down_icon);
					mIvCustomNextFollowUp.setEnabled(false);
				} else {
					mIvCustomNextFollowUp.setBackgroundResource(R.drawable.exit);
					mIvCustomNextFollowUp.setEnabled(true);
				}
			}
		});
		// Same empty/filled rule as the next-follow-up watcher, applied to the planned-visit pair.
		mTtvCustomPlannedVisit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(mTtvCustomPlannedVisit.getText().toString())) {
					mIvCustomPlannedVisit.setBackgroundResource(R.drawable.rop_down_icon);
					mIvCustomPlannedVisit.setEnabled(false);
				} else {
					mIvCustomPlannedVisit.setBackgroundResource(R.drawable.exit);
					mIvCustomPlannedVisit.setEnabled(true);
				}
			}
		});
		// Same rule again, for the actual-visit pair.
		mTtvCustomActualVisit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(mTtvCustomActualVisit.getText().toString())) {
					mIvCustomActualVisit.setBackgroundResource(R.drawable.rop_down_icon);
					mIvCustomActualVisit.setEnabled(false);
				} else {
					mIvCustomActualVisit.setBackgroundResource(R.drawable.exit);
					mIvCustomActualVisit.setEnabled(true);
				}
			}
		});
		// Same rule again, for the plan-to-buy pair.
		mTtvCustomPlanToBuy.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(mTtvCustomPlanToBuy.getText().toString())) {
					mIvCustomPlanToBuy.setBackgroundResource(R.drawable.rop_down_icon);
					mIvCustomPlanToBuy.setEnabled(false);
				} else {
					mIvCustomPlanToBuy.setBackgroundResource(R.drawable.exit);
					mIvCustomPlanToBuy.setEnabled(true);
				}
			}
		});

	}

	/**
	 * Callback shape that hands a text to a given TextView.
	 */
	public interface setDateTimeFollow {
		public void setDateTimeFollow(TextView mytv, String str);
	}

	@Override
	public void onClick(View v) {
		// Clear icons empty their field, which triggers that field's watcher. Date fields open
		// their dialog, and the save button validates and then submits.
		switch (v.getId()) {
		case R.id.ivCustomNextFollowUp:
			mTtvCustomNextFollowUp.setText("");
			break;
		case R.id.tvCustomNextFollowUp:
			// The dialog is given the TextView it belongs to, so every field has its own dialog
			// instance.
			if (dialogCustomFollowViewNextFollowUp == null) {
				dialogCustomFollowViewNextFollowUp = new DialogFollowView(mContext, mTtvCustomNextFollowUp);
			}
			// Set on every show, so a tap outside the dialog always dismisses it.
			dialogCustomFollowViewNextFollowUp.setCanceledOnTouchOutside(true);
			dialogCustomFollowViewNextFollowUp.show();
			break;
		case R.id.ivCustomPlannedVisit:
			mTtvCustomPlannedVisit.setText("");
			break;
		case R.id.tvCustomPlannedVisit:
			if (dialogCustomFollowViewPlannedVisit == null) {
				dialogCustomFollowViewPlannedVisit = new DialogFollowView(mContext, mTtvCustomPlannedVisit);
			}
			dialogCustomFollowViewPlannedVisit.setCanceledOnTouchOutside(true);
			dialogCustomFollowViewPlannedVisit.show();
			break;
		case R.id.ivCustomActualVisit:
			mTtvCustomActualVisit.setText("");
			break;
		case R.id.tvCustomActualVisit:
			if (dialogCustomFollowViewActualVisit == null) {
				dialogCustomFollowViewActualVisit = new DialogFollowView(mContext, mTtvCustomActualVisit);
			}
			dialogCustomFollowViewActualVisit.setCanceledOnTouchOutside(true);
			dialogCustomFollowViewActualVisit.show();
			break;
		case R.id.ivCustomPlanToBuy:
			mTtvCustomPlanToBuy.setText("");
			break;
		case R.id.tvCustomPlanToBuy:
			if (dialogCustomFollowViewPlanToBuy == null) {
				dialogCustomFollowViewPlanToBuy = new DialogFollowView(mContext, mTtvCustomPlanToBuy);
			}
			dialogCustomFollowViewPlanToBuy.setCanceledOnTouchOutside(true);
			dialogCustomFollowViewPlanToBuy.show();
			break;
		case R.id.btCustomcompletesave:
			// The next-follow-up date is the only required field; the other dates and the results
			// text may be empty.
			if (TextUtils.isEmpty(mTtvCustomNextFollowUp.getText().toString())) {
				showToast("下次跟进时间不能为空！");
			} else {
				// The progress dialog stays up until onPostExecute closes it, whether the save
				// succeeds or fails.
				showProgressDialog();
				new AddCustomerFollowTask().execute();
			}
			break;
		}

	}

	/**
	 * Runs the save request off the UI thread. A new instance is built on each save, so dc and
	 * mObject start fresh every time.
	 */
	private class AddCustomerFollowTask extends AsyncTask<Void, Void, String> {
		/**
		 * dc is passed to the request helper, and its msg is shown on success.
		 */
		AddFollowDataClass dc = new AddFollowDataClass();
		RequestBuilder.RequestObject mObject = new RequestBuilder.RequestObject();

		@Override
		protected String doInBackground(Void... params) {
			// Service method name; the form parameters below travel with it as a POST.
			mObject.method = "Customers/PostAddCustomerFollow";
			List<NameValuePair> paramspost = new ArrayList<NameValuePair>();
			paramspost.add(new BasicNameValuePair("CustomerCode", CustomerCode));
			paramspost.add(new BasicNameValuePair("OperaterID", OperaterID));
			// The values go as they are; IjConnect URL-encodes every value of the form.
			paramspost.add(new BasicNameValuePair("OperaterName", OperaterName));
			paramspost.add(new BasicNameValuePair("CustomerID", CustomerID));
			paramspost.add(new BasicNameValuePair("FollowUpResults", mEtetCustomFollowUpResults
					.getText().toString()));
			// Empty date fields are sent as empty strings rather than left out, so the request
			// always carries all nine parameters.
			paramspost.add(new BasicNameValuePair("PlannedVisit", mTtvCustomPlannedVisit.getText().toString()));
			paramspost.add(new BasicNameValuePair("ActualVisit", mTtvCustomActualVisit.getText().toString()));
			paramspost.add(new BasicNameValuePair("PlanToBuy", mTtvCustomPlanToBuy.getText().toString()));
			paramspost.add(new BasicNameValuePair("NextFollowUp", mTtvCustomNextFollowUp.getText().toString()));
			// The helper's return value is an error text, which onPostExecute reads as success
			// when it is null or empty.
			return requestDataAndGetErrorMsgPost(mObject, dc, paramspost);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeProgressDialog();
			// A null or empty result means success: show the message from dc, report RESULT_OK,
			// and close. Any other text is the error, and it is shown while the screen stays open
			// for another try.
			if (TextUtils.isEmpty(result)) {
				showToast(dc.msg);
				setResult(RESULT_OK);
				AddCustomerFollowActivity.this.finish();
			} else {
				showToast(result);
			}
		}
	}
}
