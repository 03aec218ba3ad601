/*
 * Tests the monthly behaviour report screen, which the behaviour-statistics menu opens in two
 * modes, appointments/visits and customer follow-ups, against the test backend's data. setUp
 * builds the report menu and opens the behaviour-statistics menu before each test; each test opens
 * the report from it and reads the table by laying the whole list out, taking each row's type name
 * and the asked-for day columns. The tests cover month stepping, the shop tab, picking a month in
 * the calendar, the type filter popup, and how the screen behaves when the shop list or the report
 * fails to load.
 */
package com.evlaza.jiejing.activity;

import static com.evlaza.jiejing.Screens.idle;
import static com.evlaza.jiejing.Screens.laidOutRows;
import static com.evlaza.jiejing.Screens.open;
import static com.evlaza.jiejing.Screens.pickCityAndShop;
import static com.evlaza.jiejing.Screens.popup;
import static com.evlaza.jiejing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.StandIn;
import com.evlaza.jiejing.Touch;
import com.evlaza.jiejing.util.SPreferencesmyy;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 行为统计报表（AppointmentvisitActivity）：行为统计管理的两行打开预约到访和客户跟进两种报表 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentvisitActivityTest {
	@Rule
	public final StandIn stand = StandIn.loggedIn();
	private Activity menu;

	@Before
	public void setUp() {
		// Built directly rather than through start(), so no idle and no focus setup happen for
		// this menu.
		Activity reports = Robolectric.buildActivity(ServiceReportingActivity.class).setup().get();
		menu = open(reports, R.id.rlBehaviorstatisticsmanagement, BehaviorStatisticsManagementActivity.class);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** 表中各行：类型名和所给日子的格子（32 是合计），整张表摆开不滚动 */
	private static List<String> rows(Activity a, int... days) {
		List<String> rows = new ArrayList<String>();
		for (View row : laidOutRows(a.findViewById(R.id.lvSaleslistAppointmentvisit))) {
			StringBuilder sb = new StringBuilder(text(row, R.id.tvJobName));
			for (int d : days) {
				// Day columns are found by resource name tvMoneyper plus the day number, so the
				// caller's number picks the column directly, 32 being the total.
				sb.append(' ').append(text(row, a.getResources().getIdentifier("tvMoneyper" + d, "id", a.getPackageName())));
			}
			rows.add(sb.toString());
		}
		return rows;
	}

	/** 上个月的天数小于31时，31日的格子是空的 */
	private static String day31(Calendar month) {
		// A 30-day month gives a single space, a 31-day month " 0.0"; the leading space matches
		// the one rows() puts before every cell.
		return month.getActualMaximum(Calendar.DATE) == 31 ? " 0.0" : " ";
	}

	/** 预约到访：◀ 换月、门店、月历都重新载入；率带 %；筛选只显示勾选的类型，都不勾显示全部 */
	@Test
	public void visitReportByShopMonthAndType() {
		Activity a = open(menu, R.id.rlAppointmentvisit, AppointmentvisitActivity.class);
		assertEquals("预约·到访·成交·来访·业绩·预约率", text(a, R.id.tv_title_left));
		// No days are asked for, so only the type rows are counted.
		assertEquals(11, rows(a).size());

		click(a, R.id.tvforwoardmonthAppointmentvisit);
		// The expected label is today's calendar moved back one month, formatted with an unpadded
		// month.
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		assertEquals(last.get(Calendar.YEAR) + "年" + (last.get(Calendar.MONTH) + 1) + "月",
				text(a, R.id.etshowtimemonthAppointmentvisit));
		List<String> rows = rows(a, 6, 16, 22, 31, 32);
		// Figures for the previous month at days 6, 16, 22, 31 and the total.
		assertEquals("预约来访 1.0 1.0 2.0" + day31(last) + " 7.0", rows.get(0));
		// Rate rows carry a % sign, so the day-31 cell gets one too; a blank cell stays blank
		// because replace finds no 0.0 in it.
		assertEquals("预约到位率 100.0% 0.0% 50.0%" + day31(last).replace("0.0", "0.0%") + " 450.0%", rows.get(3));

		ViewGroup tab = a.findViewById(R.id.expandtab_viewAppointmentvisit);
		// City 0, shop 1 of the panel; the tab then shows that shop's name and the table reloads
		// for it.
		pickCityAndShop(a, R.id.expandtab_viewAppointmentvisit, 0, 1);
		assertEquals("海淀店", ((TextView) tab.getChildAt(0)).getText());
		rows = rows(a, 25, 32);
		assertEquals("[预约来访 0.0 0.0, 实际来访 1.0 1.0, 来访成交业绩 0.0 0.0]", rows.subList(0, 3).toString());

		click(a, R.id.ivdialogviewAppointmentvisit);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// After day 15 is tapped in the month the dialog shows, the dialog must close and the
		// month label must read 2010年01月.
		Touch.tapDay(dialog.findViewById(R.id.calendar), 15);
		idle();
		assertFalse(dialog.isShowing());
		assertEquals("2010年01月", text(a, R.id.etshowtimemonthAppointmentvisit));
		assertEquals("实际来访 0.0", rows(a, 32).get(1));

		click(a, R.id.ivScreening);
		// After tvchoiceitem is clicked, the cbjinrichengjiao box is expected unchecked.
		popup().findViewById(R.id.tvchoiceitem).performClick();
		assertFalse(((CheckBox) popup().findViewById(R.id.cbjinrichengjiao)).isChecked());
		popup().findViewById(R.id.tvyuyueComplete).performClick();
		// Completing the filter with no type ticked shows all 11 rows again.
		assertEquals(11, rows(a).size());

		click(a, R.id.ivScreening);
		int[] untick = { R.id.llyuyuelaifang, R.id.lllaifangchengjiaoyeji, R.id.llyuyuechengjiaolv,
				R.id.llyuyuerenjunyeji, R.id.lljihuachengjiao, R.id.llshijichengjiao, R.id.llzidonglaifang,
				R.id.llzidongchengjiao, R.id.lljinrichengjiao };
		// Nine rows are clicked, each untick leaving that type out; only 实际来访 and 预约到位率 remain.
		for (int id : untick) {
			popup().findViewById(id).performClick();
		}
		popup().findViewById(R.id.tvyuyueComplete).performClick();
		assertEquals("[实际来访, 预约到位率]", rows(a).toString());
	}

	/** 客户跟进：同一页面，八种跟进类型，筛选弹窗只列这八种；再点筛选关上弹窗，页面不再调暗 */
	@Test
	public void followUpReportHasTheFollowUpTypes() {
		Activity a = open(menu, R.id.rlclientFollow, AppointmentvisitActivity.class);
		assertEquals("客户·跟进·会员统计  一览表", text(a, R.id.tv_title_left));
		assertEquals("[新建潜在客户数, 预约跟进客户数, 跟进潜在客户数, 新增预约来访数, 新增计划成交数, 跟进会员数, 新增会员数, 潜在客户数]",
				rows(a).toString());
		click(a, R.id.tvforwoardmonthAppointmentvisit);
		// Previous month, days 5, 12 and 26 at 1.0 each, with the total column at 3.0.
		assertEquals("新建潜在客户数 1.0 1.0 1.0 3.0", rows(a, 5, 12, 26, 32).get(0));

		click(a, R.id.ivScreening);
		assertEquals("新建潜在客户数", text(popup(), R.id.tvyuyuelaifang));
		// Types that only the visit report uses are hidden in the follow-up filter popup.
		assertEquals(View.GONE, popup().findViewById(R.id.llzidonglaifang).getVisibility());
		click(a, R.id.ivScreening);
		// A second tap on the filter button closes the popup, and the window alpha must be back to
		// 1.
		assertEquals(1f, a.getWindow().getAttributes().alpha, 0f);
	}

	/** 门店表：失败的返回不留到下次；表里的城市下没有门店时照样载入本店的报表 */
	@Test
	public void shopListAfterAFailureOrWithoutShops() {
		// An unknown customer code makes the shop list request fail with a toast; the code is then
		// restored and the screen reopened, and the shop tab must show the loaded list rather than
		// the failure.
		SPreferencesmyy.setData(RuntimeEnvironment.getApplication(), "haveCustomerCode", "JJ009");
		open(menu, R.id.rlAppointmentvisit, AppointmentvisitActivity.class);
		assertEquals("客户代码不存在：JJ009", ShadowToast.getTextOfLatestToast());
		SPreferencesmyy.setData(RuntimeEnvironment.getApplication(), "haveCustomerCode", "JJ001");
		Activity a = open(menu, R.id.rlAppointmentvisit, AppointmentvisitActivity.class);
		assertEquals("朝阳店", ((TextView) ((ViewGroup) a.findViewById(R.id.expandtab_viewAppointmentvisit)).getChildAt(0)).getText());

		// A stored shop list whose only city has no shops; the report still loads all 11 rows.
		SPreferencesmyy.setData(RuntimeEnvironment.getApplication(), "UserShopPerforman",
				"{\"code\":\"1\",\"City_Shop\":[{\"City\":\"北京\",\"Shop\":[]}]}");
		a = open(menu, R.id.rlAppointmentvisit, AppointmentvisitActivity.class);
		assertEquals(11, rows(a).size());
	}

	/** 本店的报表没载入成功：筛选后按完成，表仍是空的 */
	@Test
	public void filterBeforeAnyReport() {
		// An unknown shop id makes the report request fail with 门店不存在.
		SPreferencesmyy.setData(RuntimeEnvironment.getApplication(), "Shop_ID", "S109");
		Activity a = open(menu, R.id.rlAppointmentvisit, AppointmentvisitActivity.class);
		assertEquals("门店不存在", ShadowToast.getTextOfLatestToast());
		click(a, R.id.ivScreening);
		popup().findViewById(R.id.tvyuyueComplete).performClick();
		// With no report loaded, applying the filter leaves the table with no rows.
		assertEquals(0, rows(a).size());
	}
}
