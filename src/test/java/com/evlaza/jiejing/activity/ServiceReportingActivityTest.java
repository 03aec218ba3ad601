/*
 * Opens the customer management screen, follows its report row into ServiceReportingActivity, and
 * checks that each of the three menu rows starts the expected activity, identified by class and
 * title.
 */
package com.evlaza.jiejing.activity;

import static com.evlaza.jiejing.Screens.open;
import static com.evlaza.jiejing.Screens.text;
import static org.junit.Assert.assertEquals;

import com.evlaza.jiejing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 报表菜单（客户管理的“报表”一行打开）：三行各自打开的菜单 */
@RunWith(RobolectricTestRunner.class)
public class ServiceReportingActivityTest {

	@Test
	public void rowsOpenTheReportMenus() {
		// setup runs the activity through its full start-up lifecycle before its rows are clicked.
		CustomerManageActivity c = Robolectric.buildActivity(CustomerManageActivity.class).setup().get();
		ServiceReportingActivity a = open(c, R.id.rlcustombaobiao, ServiceReportingActivity.class);
		assertEquals("行为统计管理",
				text(open(a, R.id.rlBehaviorstatisticsmanagement, BehaviorStatisticsManagementActivity.class), R.id.tv_title));
		assertEquals("经营统计表",
				text(open(a, R.id.rlBusinessStatistics, BusinessStatisticsActivity.class), R.id.tv_title));
		assertEquals("业绩及财务分析",
				text(open(a, R.id.rlPerformancefinancialanalysis, PerformanceFinancialAnalysisActivity.class), R.id.tv_title));
	}
}
