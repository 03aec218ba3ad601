/*
 * Tests the business comparison report, reached from the report menu through business statistics:
 * one row per period for the chosen shop, with start and end dates, shop and comparison mode as
 * inputs, against the test backend's data. rows() lays the whole list out and reads the period,
 * shop and two number columns of each row; scrollTogether checks that scrolling one row's number
 * strip moves row 0's header strip and number strip with it. The second test covers a failed shop
 * list that must not be reused and a shop list whose city has no shops.
 */
package com.evlaza.jiejing.activity;

import static com.evlaza.jiejing.Screens.idle;
import static com.evlaza.jiejing.Screens.laidOutRows;
import static com.evlaza.jiejing.Screens.popup;
import static com.evlaza.jiejing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.Screens;
import com.evlaza.jiejing.StandIn;
import com.evlaza.jiejing.Touch;
import com.evlaza.jiejing.util.SPreferencesmyy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 营业情况比较分析表（经营统计表的第二行）：起止日期、门店、比较方式，各时段一行，数字列一起横向滚动 */
@RunWith(RobolectricTestRunner.class)
public class BusinesscaseComparisonActivityTest {
	@Rule
	public final StandIn stand = StandIn.loggedIn();

	/** 表中各行：时段 门店 耗卡金额 预约数；整张表摆开不滚动 */
	private static List<String> rows(ListView lv) {
		List<String> rows = new ArrayList<String>();
		for (View r : laidOutRows(lv)) {
			rows.add(text(r, R.id.tvDoc_Name) + " " + text(r, R.id.tvSaleName) + " " + text(r, R.id.tvMoneyper2) + " "
					+ text(r, R.id.tvMoneyper4));
		}
		return rows;
	}

	/** 横向滚动第 row 行的数字列，表头和第 0 行跟着滚 */
	private static void scrollTogether(ListView lv, int row) {
		// Scrolls that row's number strip by 100 px; both strips in row 0 must then report scrollX
		// 100, so with row 0 the second check is the row itself.
		lv.getChildAt(row).findViewById(R.id.hsdatamessagecontextsaleper).scrollTo(100, 0);
		assertEquals(100, lv.getChildAt(0).findViewById(R.id.hsdatamessage).getScrollX());
		assertEquals(100, lv.getChildAt(0).findViewById(R.id.hsdatamessagecontextsaleper).getScrollX());
	}

	/** 点开日期，点这个月的第 day 天 */
	private static void pickDay(Activity a, int id, int day) {
		a.findViewById(id).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Touch.tapDay(dialog.findViewById(R.id.calendar), day);
		idle();
	}

	/** 报表菜单 → 经营统计表 → 营业情况比较分析表 */
	private static Activity open() {
		Activity a = Robolectric.buildActivity(ServiceReportingActivity.class).setup().get();
		a = Screens.open(a, R.id.rlBusinessStatistics, BusinessStatisticsActivity.class);
		return Screens.open(a, R.id.rlPerformancefinancialanalysis, BusinesscaseComparisonActivity.class);
	}

	@Test
	public void comparesPeriodsOfTheChosenShop() {
		Activity a = open();
		assertEquals("营业情况比较分析表", text(a.getWindow().getDecorView(), R.id.tv_title_left));
		ListView lv = a.findViewById(R.id.lvSaleslistcomparison);
		Date now = new Date();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(now);
		// The default range is today only, by day: a single row for 朝阳店 with 940.00 and 4.
		assertEquals("[" + today + " 朝阳店 940.00 4]", rows(lv).toString());
		scrollTogether(lv, 0);

		// 本月1日到今天，按天：只改开始日期也重新载入
		int day = Calendar.getInstance().get(Calendar.DATE);
		// Setting only the start date to the 1st reloads the list with one row per day up to
		// today.
		pickDay(a, R.id.rltimeleft, 1);
		assertEquals(day, rows(lv).size());
		pickDay(a, R.id.rltimeright, day);
		// The start label has an unpadded month and a padded day: month 3 gives yyyy-3-01.
		assertEquals(new SimpleDateFormat("yyyy-M-").format(now) + "01",
				text(a.getWindow().getDecorView(), R.id.ettimeleft));
		List<String> rows = rows(lv);
		assertEquals(day, rows.size());
		// Today's row comes last.
		assertEquals(today + " 朝阳店 940.00 4", rows.get(day - 1));

		((ViewGroup) a.findViewById(R.id.expandtab_viewAppointmentvisit)).getChildAt(0).performClick();
		((ListView) popup().findViewById(R.id.listView2)).performItemClick(null, 1, 1);
		// Only listView2 is clicked, with the city left as it was; shop 1 is 海淀店.
		idle();
		rows = rows(lv);
		assertEquals(today + " 海淀店 100.00 1", rows.get(day - 1));
		// With only one day in range there is no row 1 to scroll.
		if (day > 1) {
			scrollTogether(lv, 1);
		}

		// 再点筛选关上弹窗，页面不再调暗
		a.findViewById(R.id.ivScreening).performClick();
		// Two taps open and then close the filter popup.
		a.findViewById(R.id.ivScreening).performClick();
		assertEquals(1f, a.getWindow().getAttributes().alpha, 0f);
		a.findViewById(R.id.ivScreening).performClick();
		View popup = popup();
		assertEquals("按天 按周 按月 按年 按月同期 按日同期", text(popup, R.id.tvantiainbijiao) + " "
				+ text(popup, R.id.tvanzhoubijiao) + " " + text(popup, R.id.tvanyuebijiao) + " "
				+ text(popup, R.id.tvannianbijiao) + " " + text(popup, R.id.tvanyuetongqibijiao) + " "
				+ text(popup, R.id.tvanritongqibijiao));
		// Comparing by month folds the range into one row labelled yyyy-MM.
		popup.findViewById(R.id.llanyuebijiao).performClick();
		idle();
		assertEquals("[" + new SimpleDateFormat("yyyy-MM").format(now) + " 海淀店 100.00 1]", rows(lv).toString());
		// 换门店时保留按月比较
		((ViewGroup) a.findViewById(R.id.expandtab_viewAppointmentvisit)).getChildAt(0).performClick();
		((ListView) popup().findViewById(R.id.listView2)).performItemClick(null, 0, 0);
		idle();
		// The figures for 朝阳店 are not pinned here; the pattern only requires one row for this
		// month and that shop.
		assertTrue(rows(lv).toString().matches("\\[" + new SimpleDateFormat("yyyy-MM").format(now) + " 朝阳店 [^,]+\\]"));
	}

	/** 门店表：失败的返回不留到下次；表里的城市下没有门店时照样载入本店的报表 */
	@Test
	public void shopListAfterAFailureOrWithoutShops() {
		SPreferencesmyy.setData(RuntimeEnvironment.getApplication(), "haveCustomerCode", "JJ009");
		open();
		assertEquals("客户代码不存在：JJ009", ShadowToast.getTextOfLatestToast());
		SPreferencesmyy.setData(RuntimeEnvironment.getApplication(), "haveCustomerCode", "JJ001");
		Activity a = open();
		assertEquals("朝阳店", ((TextView) ((ViewGroup) a.findViewById(R.id.expandtab_viewAppointmentvisit)).getChildAt(0)).getText());

		SPreferencesmyy.setData(RuntimeEnvironment.getApplication(), "UserShopPerforman",
				"{\"code\":\"1\",\"City_Shop\":[{\"City\":\"北京\",\"Shop\":[]}]}");
		a = open();
		// With a shop list that has no shops, the report still loads: one row for today.
		assertEquals(1, rows(a.findViewById(R.id.lvSaleslistcomparison)).size());
	}
}
