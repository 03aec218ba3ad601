/*
 * Shows a report menu in which each of three rows opens a different report screen. onCreate sets
 * the layout and then calls initControl. initControl titles the page and registers this activity
 * as the click listener of the three row fields. onClick maps the clicked view's id to the report
 * activity it starts.
 */
package com.evlaza.jiejing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.evlaza.jiejing.R;

/**
 * 报表菜单：每行打开一类报表
 */
public class ServiceReportingActivity extends IjActivity implements View.OnClickListener {

	/**
	 * Each row field is tagged with the same layout id that onClick switches on, so a renamed id
	 * must be changed in both places.
	 */
	@ID("rlBehaviorstatisticsmanagement")
	private RelativeLayout mRlrlBehaviorstatisticsmanagement;
	@ID("rlBusinessStatistics")
	private RelativeLayout mRlrlBusinessStatistics;
	@ID("rlPerformancefinancialanalysis")
	private RelativeLayout mRlrlPerformancefinancialanalysis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_servicereporting);
		initControl();
	}

	private void initControl() {
		setLeftBtnClick();
		setTitleStr("报表");
		mRlrlBehaviorstatisticsmanagement.setOnClickListener(this);
		mRlrlBusinessStatistics.setOnClickListener(this);
		mRlrlPerformancefinancialanalysis.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views with ids other than the three rows fall through the switch and start nothing.
		switch (v.getId()) {
		case R.id.rlBehaviorstatisticsmanagement:// 行为统计管理
			startActivity(new Intent(mContext, BehaviorStatisticsManagementActivity.class));
			break;
		case R.id.rlBusinessStatistics:// 经营统计表
			startActivity(new Intent(mContext, BusinessStatisticsActivity.class));
			break;
		case R.id.rlPerformancefinancialanalysis:// 业绩及财务分析
			startActivity(new Intent(mContext, PerformanceFinancialAnalysisActivity.class));
			break;
		}
	}
}
