/*
 * Menu screen whose two rows each open a separate statistics screen, without passing any extras.
 */
package com.evlaza.jiejing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.evlaza.jiejing.R;

public class BusinessStatisticsActivity extends IjActivity implements
		View.OnClickListener {
	@ID("rlCustomerdevelopmentanalysisstatisticaltables")
	private RelativeLayout mRlrlCustomerdevelopmentanalysisstatisticaltables;
	@ID("rlPerformancefinancialanalysis")
	private RelativeLayout mRlrlPerformancefinancialanalysis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_businessstatistics);
		initControl();
	}

	private void initControl() {
		setTitleStr("经营统计表");
		setLeftBtnClick();
		mRlrlCustomerdevelopmentanalysisstatisticaltables.setOnClickListener(this);
		mRlrlPerformancefinancialanalysis.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each row id maps to one target activity, and ids of other views fall to the default
		// branch and do nothing.
		switch (v.getId()) {
		case R.id.rlPerformancefinancialanalysis: // 业绩财务分析
			startActivity(new Intent(mContext, BusinesscaseComparisonActivity.class));
			break;
		case R.id.rlCustomerdevelopmentanalysisstatisticaltables:// 客户发展分析统计表
			startActivity(new Intent(mContext,
					CustomerDevelopmentStatisticalTablesActivity.class));
			break;
		default:
			break;
		}
	}
}
