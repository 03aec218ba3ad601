/*
 * Menu screen with four rows, each opening a report screen. Two rows open
 * PerformanBusinessReportActivity and choose the report through the "typereport" extra, either
 * "BusinesDayReport" or "CashDayReport". The sales-list row passes "Saleslist" under a key spelled
 * "typeReport". The sales performance row passes no extra.
 */
package com.evlaza.jiejing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.evlaza.jiejing.R;

/**
 * PerformanceFinancialAnalysisActivity  业绩及财务分析
 */
public class PerformanceFinancialAnalysisActivity extends IjActivity implements View.OnClickListener{

	@ID("rlperformanBusinessReport")
	private RelativeLayout mRlrlperformanBusinessReport;
	
	@ID("rlGetCashDayReport")
	private RelativeLayout mRlrlGetCashDayReport;
	
	@ID("rlSaleslist")
	private RelativeLayout mRlrlSaleslist;

	@ID("rlSalePerformanceReport")
	private RelativeLayout mRlrlSalePerformanceReport;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performancefinancialanalysis);
		initControl();
	}
	
	private void initControl(){
		// Both helpers look up title-bar views in this layout and skip them if they are absent.
		// The left button finishes this screen.
		setTitleStr("业绩及财务分析");
		setLeftBtnClick();
		mRlrlperformanBusinessReport.setOnClickListener(this);
		mRlrlGetCashDayReport.setOnClickListener(this);
		mRlrlSaleslist.setOnClickListener(this);
		mRlrlSalePerformanceReport.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View arg0) {
		// Each case builds its own intent; ids not listed fall through to default and start
		// nothing.
		Intent intent=null;
		switch (arg0.getId()) {
		case R.id.rlperformanBusinessReport:
			intent=new Intent(mContext, PerformanBusinessReportActivity.class);
			intent.putExtra("typereport", "BusinesDayReport");
			startActivity(intent);
			break;
		case R.id.rlGetCashDayReport:
			intent=new Intent(mContext, PerformanBusinessReportActivity.class);
			intent.putExtra("typereport", "CashDayReport");
			startActivity(intent);
			break;
		case R.id.rlSaleslist:
			intent=new Intent(mContext, SaleslistActivity.class);
			intent.putExtra("typeReport", "Saleslist");
			startActivity(intent);
			break;
		case R.id.rlSalePerformanceReport:
			intent=new Intent(mContext, SalePerformanceReportActivity.class);
			startActivity(intent);
			break;
			
		default:
			break;
		}
	}
	
}
