/*
 * Menu screen with two rows that both open AppointmentvisitActivity and tell it which report to
 * show through an intent extra.
 */
package com.evlaza.jiejing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.evlaza.jiejing.R;

/**
 * @ClassName: BehaviorStatisticsManagementActivity
 * @Description: 行为统计管理
 */
public class BehaviorStatisticsManagementActivity extends IjActivity implements
		View.OnClickListener {
	@ID("rlAppointmentvisit")
	private RelativeLayout mRlrlAppointmentvisit;
	@ID("rlclientFollow")
	private RelativeLayout mRlrlclientFollow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ehaviorstatisticsmanagement);
		initControl();
	}

	private void initControl() {
		setTitleStr("行为统计管理");
		setLeftBtnClick();
		mRlrlAppointmentvisit.setOnClickListener(this);
		mRlrlclientFollow.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both rows launch the same activity with the value "Appointmentvisit". Only the extra's
		// key differs, "typerepore" here and "clientfollow" below, so the key is what tells the
		// two entries apart.
		case R.id.rlAppointmentvisit:
			Intent appintmentvistIntent = new Intent(mContext,
					AppointmentvisitActivity.class);
			appintmentvistIntent.putExtra("typerepore", "Appointmentvisit");
			startActivity(appintmentvistIntent);
			break;
		case R.id.rlclientFollow:
			Intent clientFollowIntent = new Intent(mContext,
					AppointmentvisitActivity.class);
			clientFollowIntent.putExtra("clientfollow", "Appointmentvisit");
			startActivity(clientFollowIntent);
			break;
		default:
			break;
		}
	}
}
