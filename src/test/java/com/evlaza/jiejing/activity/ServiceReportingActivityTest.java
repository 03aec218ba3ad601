package com.evlaza.jiejing.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evlaza.jiejing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 报表菜单（客户管理的“报表”一行打开）：三行各自打开的菜单 */
@RunWith(RobolectricTestRunner.class)
public class ServiceReportingActivityTest {

	/** 点 from 的一行，打开它启动的页面，返回页面标题 */
	private static String open(Activity from, int row, Class<?> next) {
		from.findViewById(row).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(next.asSubclass(Activity.class), intent).setup().get();
		return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void rowsOpenTheReportMenus() {
		CustomerManageActivity c = Robolectric.buildActivity(CustomerManageActivity.class).setup().get();
		c.findViewById(R.id.rlcustombaobiao).performClick();
		Intent intent = shadowOf(c).getNextStartedActivity();
		ServiceReportingActivity a = Robolectric.buildActivity(ServiceReportingActivity.class, intent).setup().get();
		assertEquals("行为统计管理", open(a, R.id.rlBehaviorstatisticsmanagement, BehaviorStatisticsManagementActivity.class));
		assertEquals("经营统计表", open(a, R.id.rlBusinessStatistics, BusinessStatisticsActivity.class));
		assertEquals("业绩及财务分析", open(a, R.id.rlPerformancefinancialanalysis, PerformanceFinancialAnalysisActivity.class));
	}
}
