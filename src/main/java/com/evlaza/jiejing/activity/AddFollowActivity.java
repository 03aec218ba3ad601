/*
 * Screen for one customer follow-up record that either shows an existing record read-only or
 * collects a new one and posts it. initControl picks the mode from the "typeaddfollow" extra,
 * fills fields from the intent and shared preferences, and wires the click and text listeners.
 * Each date TextView is filled through its own DialogFollowView, and the ImageView beside it
 * clears it. A TextWatcher keeps that icon in step with whether the text is empty. The save button
 * checks the next follow-up date, then runs AddFollowTask, which posts the form in the background
 * and closes the screen with RESULT_OK on success.
 */
package com.evlaza.jiejing.activity;

import android.content.Context;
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
 * 
 * 类描述：添加跟进
 * 
 */
public class AddFollowActivity extends IjActivity implements View.OnClickListener {
	/**
	 * Values copied from the intent or shared preferences in initControl, which AddFollowTask
	 * reads when it builds the request; the four dates and the result text are instead taken from
	 * the views at send time. Fields ending in nc hold the shown record's dates, cut to ten
	 * characters.
	 */
	private String GID, Potentiallabeling, OperaterID, OperaterName,
			CustomerID, PlannedVisit, ActualVisit, PlanToBuy, NextFollowUp,
			FollowUpResults, CustomerCode, CustomerType, genjinrenGID,
			genjinrenUserName, tvOperaterName, tvCreateTime, tvFollowUpResults,
			PlannedVisitnc, ActualVisitnc, PlanToBuync, NextFollowUpnc,
			typeaddfollow;
	@ID("tvNextFollowUp")
	private TextView mTtvNextFollowUp;
	@ID("tvPlannedVisit")
	private TextView mTtvPlannedVisit;
	@ID("tvActualVisit")
	private TextView mTtvActualVisit;
	@ID("tvPlanToBuy")
	private TextView mTtvPlanToBuy;
	@ID("btcompletesave")
	private Button mBtbtcompletesave;
	@ID("etFollowUpResults")
	private EditText mEtetFollowUpResults;
	@ID("ivNextFollowUp")
	private ImageView mIvNextFollowUp;
	@ID("ivPlannedVisit")
	private ImageView mIvPlannedVisit;
	@ID("ivActualVisit")
	private ImageView mIvActualVisit;
	@ID("ivPlanToBuy")
	private ImageView mIvPlanToBuy;
	/**
	 * One picker dialog per date field, built on the first tap of that field and reused
	 * afterwards, so each stays tied to the TextView it was constructed with.
	 */
	private DialogFollowView dialogFollowViewNextFollowUp,
			dialogFollowViewPlannedVisit, dialogFollowViewActualVisit,
			dialogFollowViewPlanToBuy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addfollow);
		initControl();
	}

	private void initControl() {
		setLeftBtnClick();
		GID = getIntent().getStringExtra("GID");
		tvOperaterName = getIntent().getStringExtra("tvOperaterName");
		tvCreateTime = getIntent().getStringExtra("tvCreateTime");// 查看详情的跟订的时间
		tvFollowUpResults = getIntent().getStringExtra("tvFollowUpResults");
		typeaddfollow = getIntent().getStringExtra("typeaddfollow");
		// Read-only mode applies only when the extra is exactly "typeaddfollow"; any other value,
		// or none, opens the add form. In read-only mode every input is disabled and the clear
		// icons and save button are hidden.
		if (!TextUtils.isEmpty(typeaddfollow)
				&& "typeaddfollow".equals(typeaddfollow)) {
			setTitleStr("跟进记录");
			mTtvNextFollowUp.setEnabled(false);
			mTtvPlannedVisit.setEnabled(false);
			mTtvActualVisit.setEnabled(false);
			mTtvPlanToBuy.setEnabled(false);
			mBtbtcompletesave.setEnabled(false);
			mEtetFollowUpResults.setEnabled(false);
			mIvNextFollowUp.setVisibility(View.GONE);
			mIvPlannedVisit.setVisibility(View.GONE);
			mIvActualVisit.setVisibility(View.GONE);
			mIvPlanToBuy.setVisibility(View.GONE);
			mBtbtcompletesave.setVisibility(View.GONE);
			NextFollowUpnc = getIntent().getStringExtra("NextFollowUp");// 查看详情的跟订的时间
			PlanToBuync = getIntent().getStringExtra("PlanToBuy");
			ActualVisitnc = getIntent().getStringExtra("ActualVisit");
			PlannedVisitnc = getIntent().getStringExtra("PlannedVisit");
			// Each stored date keeps only its first ten characters, so a 19-character value made
			// of a date followed by a time shows just the date part; null, empty or shorter values
			// are shown unchanged.
			if (!TextUtils.isEmpty(NextFollowUpnc)
					&& NextFollowUpnc.length() > 10) {
				NextFollowUpnc = NextFollowUpnc.substring(0, 10);
			}
			if (!TextUtils.isEmpty(PlanToBuync) && PlanToBuync.length() > 10) {
				PlanToBuync = PlanToBuync.substring(0, 10);
			}
			if (!TextUtils.isEmpty(ActualVisitnc) && ActualVisitnc.length() > 10) {
				ActualVisitnc = ActualVisitnc.substring(0, 10);
			}
			if (!TextUtils.isEmpty(PlannedVisitnc) && PlannedVisitnc.length() > 10) {
				PlannedVisitnc = PlannedVisitnc.substring(0, 10);
			}
			mTtvNextFollowUp.setText(NextFollowUpnc);
			mTtvPlannedVisit.setText(PlannedVisitnc);
			mTtvActualVisit.setText(ActualVisitnc);
			mTtvPlanToBuy.setText(PlanToBuync);
			mEtetFollowUpResults.setText(tvFollowUpResults);
		} else {
			setTitleStr("添加跟进");
			mTtvNextFollowUp.setEnabled(true);
			mTtvPlannedVisit.setEnabled(true);
			mTtvActualVisit.setEnabled(true);
			mTtvPlanToBuy.setEnabled(true);
			mBtbtcompletesave.setEnabled(true);
			mEtetFollowUpResults.setEnabled(true);
			mIvNextFollowUp.setVisibility(View.VISIBLE);
			mIvPlannedVisit.setVisibility(View.VISIBLE);
			mIvActualVisit.setVisibility(View.VISIBLE);
			mIvPlanToBuy.setVisibility(View.VISIBLE);
			mBtbtcompletesave.setVisibility(View.VISIBLE);
			// The results field gets focus further down in this method, well before this 400 ms
			// delay runs out, and the task then asks the input method to show the keyboard for it.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// This runs on the Timer thread, not the UI thread, and fires even if the
					// screen has already closed; the timer and its thread end after it.
					InputMethodManager inputManager = (InputMethodManager) mEtetFollowUpResults
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(mEtetFollowUpResults, 0);
					timer.cancel();
				}
			}, 400);
		}
		// The customer code and the follow-up person's id and name come from shared preferences,
		// not the intent; prefixing "" turns whatever getData returns into a String.
		Potentiallabeling = getIntent().getStringExtra("POTENTIALLABLELING");
		CustomerCode = ""
				+ SPreferencesmyy.getData(mContext, "haveCustomerCode", "");
		CustomerType = getIntent().getStringExtra("CustomerType");
		CustomerID = getIntent().getStringExtra("CustomerID");
		genjinrenGID = ""
				+ SPreferencesmyy.getData(mContext, "genjinrenGID", "");
		genjinrenUserName = ""
				+ SPreferencesmyy.getData(mContext, "genjinrenUserName", "");
		// Listeners are attached in both modes; in read-only mode the TextViews are disabled and
		// the icons and button are hidden, so taps on them have no effect.
		mTtvNextFollowUp.setOnClickListener(this);
		mTtvPlannedVisit.setOnClickListener(this);
		mTtvActualVisit.setOnClickListener(this);
		mTtvPlanToBuy.setOnClickListener(this);
		mBtbtcompletesave.setOnClickListener(this);
		mEtetFollowUpResults.setFocusable(true);
		mEtetFollowUpResults.setFocusableInTouchMode(true);
		mEtetFollowUpResults.requestFocus();
		mIvNextFollowUp.setOnClickListener(this);
		mIvPlannedVisit.setOnClickListener(this);
		mIvActualVisit.setOnClickListener(this);
		mIvPlanToBuy.setOnClickListener(this);
		// This watcher is added only after the read-only texts are set, so those setText calls
		// don't run it. An empty field shows the drop-down icon and disables it; any text swaps in
		// the clear icon and enables it, so a tap in onClick can empty the field. The three
		// watchers below follow the same rule for their own field.
		mTtvNextFollowUp.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(mTtvNextFollowUp.getText().toString())) {
					mIvNextFollowUp
							.setBackgroundResource(R.drawable.rop_down_icon);
					mIvNextFollowUp.setEnabled(false);
				} else {
					mIvNextFollowUp.setBackgroundResource(R.drawable.exit);
					mIvNextFollowUp.setEnabled(true);
				}
			}
		});
		mTtvPlannedVisit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(mTtvPlannedVisit.getText().toString())) {
					mIvPlannedVisit
							.setBackgroundResource(R.drawable.rop_down_icon);
					mIvPlannedVisit.setEnabled(false);
				} else {
					mIvPlannedVisit.setBackgroundResource(R.drawable.exit);
					mIvPlannedVisit.setEnabled(true);
				}
			}
		});
		mTtvActualVisit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(mTtvActualVisit.getText().toString())) {
					mIvActualVisit
							.setBackgroundResource(R.drawable.rop_down_icon);
					mIvActualVisit.setEnabled(false);
				} else {
					mIvActualVisit.setBackgroundResource(R.drawable.exit);
					mIvActualVisit.setEnabled(true);
				}
			}
		});
		mTtvPlanToBuy.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(mTtvPlanToBuy.getText().toString())) {
					mIvPlanToBuy
							.setBackgroundResource(R.drawable.rop_down_icon);
					mIvPlanToBuy.setEnabled(false);
				} else {
					mIvPlanToBuy.setBackgroundResource(R.drawable.exit);
					mIvPlanToBuy.setEnabled(true);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Icon taps clear their field, which fires the matching watcher and resets the icon; taps
		// on a date field open that field's picker.
		switch (v.getId()) {
		case R.id.ivNextFollowUp:
			mTtvNextFollowUp.setText("");
			break;
		case R.id.tvNextFollowUp:
			if (dialogFollowViewNextFollowUp == null) {
				dialogFollowViewNextFollowUp = new DialogFollowView(mContext,
						mTtvNextFollowUp);
			}
			dialogFollowViewNextFollowUp.setCanceledOnTouchOutside(true);
			dialogFollowViewNextFollowUp.show();
			break;
		case R.id.ivPlannedVisit:
			mTtvPlannedVisit.setText("");
			break;
		case R.id.tvPlannedVisit:
			if (dialogFollowViewPlannedVisit == null) {
				dialogFollowViewPlannedVisit = new DialogFollowView(mContext,
						mTtvPlannedVisit);
			}
			dialogFollowViewPlannedVisit.setCanceledOnTouchOutside(true);
			dialogFollowViewPlannedVisit.show();
			break;
		case R.id.ivActualVisit:
			mTtvActualVisit.setText("");
			break;
		case R.id.tvActualVisit:
			if (dialogFollowViewActualVisit == null) {
				dialogFollowViewActualVisit = new DialogFollowView(mContext,
						mTtvActualVisit);
			}
			dialogFollowViewActualVisit.setCanceledOnTouchOutside(true);
			dialogFollowViewActualVisit.show();
			break;
		case R.id.ivPlanToBuy:
			mTtvPlanToBuy.setText("");
			break;
		case R.id.tvPlanToBuy:
			if (dialogFollowViewPlanToBuy == null) {
				dialogFollowViewPlanToBuy = new DialogFollowView(mContext,
						mTtvPlanToBuy);
			}
			dialogFollowViewPlanToBuy.setCanceledOnTouchOutside(true);
			dialogFollowViewPlanToBuy.show();
			break;
		// Only the next follow-up date is required, and the other dates and the result text may be
		// empty. The progress dialog shown here is closed in onPostExecute.
		case R.id.btcompletesave:
			if (TextUtils.isEmpty(mTtvNextFollowUp.getText().toString())) {
				showToast("下次跟进时间不能为空！");
			} else {
				showProgressDialog();
				new AddFollowTask().execute();
			}
			break;
		}
	}

	/**
	 * Posts the follow-up form off the UI thread. dc and mObject are fresh for each task, and a
	 * new task is built for every save because an AsyncTask instance can run only once; dc
	 * receives the parsed reply.
	 */
	private class AddFollowTask extends AsyncTask<Void, Void, String> {
		AddFollowDataClass dc = new AddFollowDataClass();
		RequestBuilder.RequestObject mObject = new RequestBuilder.RequestObject();

		@Override
		protected String doInBackground(Void... arg0) {
			List<NameValuePair> paramspost = new ArrayList<NameValuePair>();
			// The POTENTIALLABLELING extra selects the potential-customer endpoint, which gets no
			// CustomerType; any other or missing value uses the regular endpoint and adds
			// CustomerType first.
			if (!TextUtils.isEmpty(Potentiallabeling)
					&& Potentiallabeling.equals("POTENTIALLABLELING")) {
				mObject.method = "PotentialCustomer/PostAddPotentialFollow";
			} else {
				mObject.method = "My/PostAddFollow";
				// Every value is sent as it is; IjConnect URL-encodes the form.
				paramspost.add(new BasicNameValuePair("CustomerType", CustomerType));
			}
			paramspost.add(new BasicNameValuePair("CustomerCode", CustomerCode));
			// OperaterID is filled from the GID intent extra, while OperaterName comes from the
			// stored genjinrenUserName.
			paramspost.add(new BasicNameValuePair("OperaterID", GID));
			paramspost.add(new BasicNameValuePair("OperaterName", genjinrenUserName));
			paramspost.add(new BasicNameValuePair("CustomerID", CustomerID));
			paramspost.add(new BasicNameValuePair("FollowUpResults",
					mEtetFollowUpResults.getText().toString()));
			paramspost.add(new BasicNameValuePair("PlannedVisit", mTtvPlannedVisit
					.getText().toString()));
			paramspost.add(new BasicNameValuePair("ActualVisit", mTtvActualVisit
					.getText().toString()));
			paramspost.add(new BasicNameValuePair("PlanToBuy", mTtvPlanToBuy
					.getText().toString()));
			paramspost.add(new BasicNameValuePair("NextFollowUp", mTtvNextFollowUp
					.getText().toString()));
			// The returned string is treated as an error message, and onPostExecute takes an empty
			// one as success.
			return requestDataAndGetErrorMsgPost(mObject, dc, paramspost);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeProgressDialog();
			// On success the reply message in dc.msg is shown, and RESULT_OK tells the caller a
			// record was added before the screen closes. On failure the screen stays open with the
			// entered values.
			if (TextUtils.isEmpty(result)) {
				showToast(dc.msg);
				setResult(RESULT_OK);
				finish();
			} else {
				showToast(result);
			}
		}
	}

	/**
	 * Callback shape for passing a chosen date string to the TextView it belongs to.
	 */
	public interface setDateTimeFollow {
		public void setDateTimeFollow(TextView tvtime, String date);
	}
}
