/*
 * Exercises the performance and finance menu and the four reports it opens, each reached by
 * clicking a row and checked through the rows its ListView lays out. setUp opens the menu from
 * ServiceReportingActivity before each test and keeps it in menu, which every test starts from.
 * The private helpers turn a laid-out list into strings, tap a day in the calendar dialog and
 * build date labels. That lets each test compare a whole report as one string after changing shop,
 * day or month. The last tests cover lists laid out to show only their first row and shop lists
 * that failed to load or hold no shops.
 */
package com.evlaza.jiejing.activity;

import static com.evlaza.jiejing.Screens.idle;
import static com.evlaza.jiejing.Screens.laidOutRows;
import static com.evlaza.jiejing.Screens.open;
import static com.evlaza.jiejing.Screens.pickCityAndShop;
import static com.evlaza.jiejing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.StandIn;
import com.evlaza.jiejing.Touch;
import com.evlaza.jiejing.util.SPreferencesmyy;
import com.evlaza.jiejing.view.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 业绩及财务分析（PerformanceFinancialAnalysisActivity）：报表菜单里的一行，打开四个报表。 */
@RunWith(RobolectricTestRunner.class)
public class PerformanceFinancialAnalysisActivityTest {
	@Rule
	public final StandIn stand = StandIn.loggedIn();
	/**
	 * The menu screen opened in setUp, shared by every test method.
	 */
	private Activity menu;

	@Before
	public void setUp() {
		Activity reports = Robolectric.buildActivity(ServiceReportingActivity.class).setup().get();
		menu = open(reports, R.id.rlPerformancefinancialanalysis, PerformanceFinancialAnalysisActivity.class);
		assertEquals("业绩及财务分析", text(menu, R.id.tv_title));
	}

	/** 列表显示着的各行：每行 ids 的文字以空格相连；ids 里的 0 表示其后的是合计行，合计行隐藏时略去 */
	private static List<String> rows(Activity a, int listId, int... ids) {
		ListView lv = a.findViewById(listId);
		// Laying the list out first makes getChildCount match the rows actually drawn; only those
		// rows are read.
		Touch.layout(lv);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			StringBuilder sb = new StringBuilder();
			View row = lv.getChildAt(i);
			for (int id : ids) {
				// A 0 in ids appends a " |" marker instead of a field's text, separating a row's
				// own fields from its group totals.
				if (id == 0) {
					sb.append(" |");
				} else if (((View) row.findViewById(id).getParent()).isShown()) {
					sb.append(sb.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
				}
			}
			// The regex strips a marker left at the end. Example: ids {name, 0, total} give "A |
			// 5.0" when the total is shown and "A" when it is hidden, since "A |" loses its
			// trailing " |".
			rows.add(sb.toString().replaceAll(" \\|$", ""));
		}
		return rows;
	}

	/** 点日历图标，翻到 day 的月份，点那一天 */
	private static void pickDay(Activity a, int iconId, Calendar day) {
		// The icon opens the calendar as a dialog, and getLatestDialog returns it so its
		// CalendarView can be driven.
		a.findViewById(iconId).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		CalendarView cv = dialog.findViewById(R.id.calendar);
		// The month is 1-based and not zero-padded; this string must equal getYearAndmonth exactly
		// or the loop below never ends.
		String ym = day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1);
		// The loop has no bound: if clicking calendarRight never brings the calendar to ym, the
		// test hangs.
		while (!cv.getYearAndmonth().equals(ym)) {
			dialog.findViewById(R.id.calendarRight).performClick();
		}
		Touch.tapDay(cv, day.get(Calendar.DATE));
		idle();
		// idle lets queued main-thread work run; the tap on a day must then have closed the
		// dialog.
		assertFalse(dialog.isShowing());
	}

	private static Calendar lastMonth(int day) {
		// Steps back one month from today and sets the day of month. Calendar is lenient by
		// default, so a day past the month's end would roll into the next month; the tests only
		// pass 6 and 9.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		c.set(Calendar.DATE, day);
		return c;
	}

	/** 日期栏文字，如 “3月8日星期五”（日历选的月份补零） */
	private static String label(Calendar c, String monthFormat) {
		// The month goes through the given pattern, so "%02d" turns 3 into 03 and "%d" leaves 3.
		// DAY_OF_WEEK runs from 1 for Sunday, so minus one indexes the weekday string; a Friday
		// gives 6, index 5, and picks 五.
		return String.format(monthFormat, c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DATE) + "日星期"
				+ "天一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1);
	}

	/** 营业报表：门店和日子的各场馆营业额及合计；门店、日历、◀ ▶ 都重新载入 */
	@Test
	public void businessDayReportFollowsShopAndDay() {
		// Opened from its menu row, the business report first lists venue names for the default
		// shop.
		PerformanBusinessReportActivity a = open(menu, R.id.rlperformanBusinessReport, PerformanBusinessReportActivity.class);
		assertEquals("营业报表", text(a, R.id.tv_title_left));
		int[] ids = { R.id.tvSdadiumName };
		assertEquals("[健身房, 游泳馆, 羽毛球馆]", rows(a, R.id.lvPerformanBusinessReportList, ids).toString());

		ids = new int[] { R.id.tvSdadiumName, R.id.tvTotal };
		// Picks a shop through the expand tab with the indexes 0 and 1; the tab's first child then
		// reads 海淀店 and the rows switch to that shop's figures.
		pickCityAndShop(a, R.id.expandtab_view, 0, 1);
		assertEquals("海淀店", ((TextView) ((ViewGroup) a.findViewById(R.id.expandtab_view)).getChildAt(0)).getText());
		assertEquals("[游泳馆 420.0, 健身房 900.0]", rows(a, R.id.lvPerformanBusinessReportList, ids).toString());
		// 1320.0 is the sum of the two rows, 420.0 plus 900.0.
		assertEquals("1320.0", text(a, R.id.tvtotalmoney));

		Calendar day = lastMonth(9);
		pickDay(a, R.id.ivShowCalendarviewPerformanBusinessReport, day);
		// After a calendar pick, the month in the date label is zero-padded.
		assertEquals(label(day, "%02d"), text(a, R.id.etshowtimePerformanBusinessReport));
		assertEquals("[健身房 900.0]", rows(a, R.id.lvPerformanBusinessReportList, ids).toString());
		assertEquals("900.0", text(a, R.id.tvtotalmoney));

		// The back arrow moves one day earlier and reloads; that day has no rows, so the total
		// falls to 0.0.
		a.findViewById(R.id.tvforwoarddayPerformanBusinessReport).performClick();
		idle();
		day.add(Calendar.DATE, -1);
		// After the arrow, the label's month is no longer zero-padded, hence "%d".
		assertEquals(label(day, "%d"), text(a, R.id.etshowtimePerformanBusinessReport));
		assertEquals("[]", rows(a, R.id.lvPerformanBusinessReportList, ids).toString());
		assertEquals("0.0", text(a, R.id.tvtotalmoney));
		// The forward arrow returns to the picked day, and its 900.0 total comes back.
		a.findViewById(R.id.tvafterdayPerformanBusinessReport).performClick();
		idle();
		assertEquals("900.0", text(a, R.id.tvtotalmoney));
	}

	/** 现金报表：按收入类型的金额及合计；一行看它的四种支付方式，更多详情看当天的 */
	@Test
	public void cashDayReportAndDetails() {
		// The same activity class, opened from a different menu row, shows the cash report with
		// its own total view tvtotalmoneycashday.
		PerformanBusinessReportActivity a = open(menu, R.id.rlGetCashDayReport, PerformanBusinessReportActivity.class);
		assertEquals("现金报表", text(a, R.id.tv_title_left));
		pickDay(a, R.id.ivShowCalendarviewPerformanBusinessReport, lastMonth(6));
		assertEquals("[会员卡 2000.0, 门票 300.0]",
				rows(a, R.id.lvPerformanBusinessReportList, R.id.tvTypeName, R.id.tvTotalCashDay).toString());
		// 2300.0 is 2000.0 plus 300.0.
		assertEquals("2300.0", text(a, R.id.tvtotalmoneycashday));

		ListView lv = a.findViewById(R.id.lvPerformanBusinessReportList);
		// Clicking the second row's llitemdetail opens that income type's detail, titled 门票.
		CashdayItemDetailActivity d = open(a, lv.getChildAt(1).findViewById(R.id.llitemdetail),
				CashdayItemDetailActivity.class);
		assertEquals("门票", text(d, R.id.tv_title));
		// amounts joins bank card, cash, transfer and cheque in that order, so 300.00元 is the cash
		// amount.
		assertEquals("0.00元 300.00元 0.00元 0.00元", amounts(d));

		// btcashmore opens the whole day's detail: 2000.00元 by bank card plus the 300.00元 in cash.
		d = open(a, R.id.btcashmore, CashdayItemDetailActivity.class);
		assertEquals("更多详情", text(d, R.id.tv_title));
		assertEquals("2000.00元 300.00元 0.00元 0.00元", amounts(d));
	}

	/**
	 * Joins a detail screen's four amount views with spaces, in a fixed order.
	 */
	private static String amounts(Activity d) {
		return text(d, R.id.tvBankCard) + " " + text(d, R.id.tvCash) + " " + text(d, R.id.tvTransferMoney) + " "
				+ text(d, R.id.tvChequeMoney);
	}

	/** 销售业绩榜：当月按部门分组，每组末行带合计；◀ 换月重新合计；没数据的月份提示暂无数据 */
	@Test
	public void salesRankingByDepartment() {
		SaleslistActivity a = open(menu, R.id.rlSaleslist, SaleslistActivity.class);
		assertEquals("销售业绩榜", text(a, R.id.tv_title_left));
		// The 0 separates each row's own fields from the group total fields, shown only on a
		// department's last row. 45000.0 is 20000.0 plus 25000.0, and 5600.0 is 4300.0 plus
		// 1300.0.
		int[] ids = { R.id.tvDoc_Name, R.id.tvSaleName, R.id.tvMaxResults, R.id.tvMonthResults, R.id.tvNum, 0,
				R.id.tvMaxResultstotal, R.id.tvMonthResultstotal };
		assertEquals("[销售部 张伟 20000.0 4300.0 6, 销售部 李娜 25000.0 1300.0 3 | 45000.0 5600.0,"
				+ " 教练部 王强 5000.0 2000.0 1 | 5000.0 2000.0]", rows(a, R.id.lvSaleslist, ids).toString());
		ListView lv = a.findViewById(R.id.lvSaleslist);
		// The header row trsaleslisttitle is shown on a department's first row and gone on the
		// next.
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.trsaleslisttitle).getVisibility());
		assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.trsaleslisttitle).getVisibility());

		// Each back click loads the previous month and recomputes the totals, for example 43000.0
		// from 18000.0 and 25000.0.
		a.findViewById(R.id.tvforwoardmonthSaleslist).performClick();
		idle();
		assertEquals("[销售部 张伟 18000.0 12600.0 6, 销售部 李娜 25000.0 1100.0 3 | 43000.0 13700.0,"
				+ " 教练部 王强 5000.0 600.0 1 | 5000.0 600.0]", rows(a, R.id.lvSaleslist, ids).toString());

		a.findViewById(R.id.tvforwoardmonthSaleslist).performClick();
		idle();
		// Two months back there is no data: a toast says 暂无数据 and the list is emptied rather than
		// left holding the previous month.
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		assertEquals("[]", rows(a, R.id.lvSaleslist, ids).toString());
	}

	/** 业绩一览表：每个员工一行每天的业绩和合计，每个部门末行带每天的合计；日期列一起横向滚动 */
	@Test
	public void salePerformanceGridByEmployeeAndDay() {
		SalePerformanceReportActivity a = open(menu, R.id.rlSalePerformanceReport, SalePerformanceReportActivity.class);
		assertEquals("业绩一览表", text(a, R.id.tv_title_left));
		// At first only the name and the tvMoneyper32 column are read; its values match the
		// monthly results in the sales ranking.
		int[] ids = { R.id.tvSaleName, R.id.tvMoneyper32 };
		assertEquals("[张伟 4300.0, 李娜 1300.0, 王强 2000.0]", rows(a, R.id.lvSaleslistSalePerformanceReport, ids).toString());

		a.findViewById(R.id.tvforwoardmonthSalePerformanceReport).performClick();
		idle();
		// The department totals after the 0 add that department's rows column by column, for
		// example 3000.0 plus 0 gives 3000.0 and 5000.0 plus -500.0 gives 4500.0.
		ids = new int[] { R.id.tvDoc_Name, R.id.tvSaleName, R.id.tvJobName, R.id.tvMoneyper3, R.id.tvMoneyper14,
				R.id.tvMoneyper16, R.id.tvMoneyper22, R.id.tvMoneyper32, 0, R.id.tvMoney3, R.id.tvMoney14,
				R.id.tvMoney16, R.id.tvMoney22, R.id.tvMoney32 };
		assertEquals("[销售部 张伟 销售顾问 3000.0 5000.0 0 0 12600.0,"
				+ " 销售部 李娜 销售主管 0 -500.0 1500.0 0 1100.0 | 3000.0 4500.0 1500.0 0.0 13700.0,"
				+ " 教练部 王强 私人教练 0 0 0 600.0 600.0 | 0.0 0.0 0.0 600.0 600.0]",
				rows(a, R.id.lvSaleslistSalePerformanceReport, ids).toString());

		ListView lv = a.findViewById(R.id.lvSaleslistSalePerformanceReport);
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.trsaleslisttitlesaleperform).getVisibility());
		assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.trsaleslisttitlesaleperform).getVisibility());
		// Scrolling one row's strip to 300 must bring the header strip, the other rows' strips and
		// the totals strip to the same offset, which the loop checks.
		lv.getChildAt(1).findViewById(R.id.hsdatamessagecontextsaleper).scrollTo(300, 0);
		int[][] linked = { { 0, R.id.hsdatamessage }, { 0, R.id.hsdatamessagecontextsaleper },
				{ 1, R.id.hsdatamessagetoatalsaleper }, { 2, R.id.hsdatamessagecontextsaleper } };
		for (int[] l : linked) {
			assertEquals(300, lv.getChildAt(l[0]).findViewById(l[1]).getScrollX());
		}
	}

	/** 表只画得下第一行时换月（再摆开）：两张榜的合计仍落在各部门末行，合计的是该部门的行 */
	@Test
	public void groupTotalsAfterAListShowingOnlyItsFirstRow() {
		SaleslistActivity a = open(menu, R.id.rlSaleslist, SaleslistActivity.class);
		ListView lv = a.findViewById(R.id.lvSaleslist);
		// With the list 1px high, only its first row is drawn when the month changes; laidOutRows
		// then lays it out again so every row can be read.
		firstRowOnly(lv);
		a.findViewById(R.id.tvforwoardmonthSaleslist).performClick();
		idle();
		laidOutRows(lv);
		assertEquals("[销售部 张伟 18000.0 12600.0 6, 销售部 李娜 25000.0 1100.0 3 | 43000.0 13700.0,"
				+ " 教练部 王强 5000.0 600.0 1 | 5000.0 600.0]", rows(a, R.id.lvSaleslist, R.id.tvDoc_Name,
						R.id.tvSaleName, R.id.tvMaxResults, R.id.tvMonthResults, R.id.tvNum, 0,
						R.id.tvMaxResultstotal, R.id.tvMonthResultstotal).toString());

		SalePerformanceReportActivity p = open(menu, R.id.rlSalePerformanceReport, SalePerformanceReportActivity.class);
		lv = p.findViewById(R.id.lvSaleslistSalePerformanceReport);
		firstRowOnly(lv);
		p.findViewById(R.id.tvforwoardmonthSalePerformanceReport).performClick();
		idle();
		laidOutRows(lv);
		assertEquals("[张伟 12600.0, 李娜 1100.0 | 3000.0 4500.0 1500.0 0.0 13700.0, 王强 600.0 | 0.0 0.0 0.0 600.0 600.0]",
				rows(p, R.id.lvSaleslistSalePerformanceReport, R.id.tvSaleName, R.id.tvMoneyper32, 0, R.id.tvMoney3,
						R.id.tvMoney14, R.id.tvMoney16, R.id.tvMoney22, R.id.tvMoney32).toString());
	}

	/** 把表摆成 1px 高：只画出第一行 */
	private static void firstRowOnly(ListView lv) {
		// An exact 480 by 1 measure and layout leaves room for the first child only.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 1);
	}

	/** 门店栏 tabId 上的文字 */
	private static String tab(Activity a, int tabId) {
		// The shop tab's first child is the TextView holding the shop name.
		return ((TextView) ((ViewGroup) a.findViewById(tabId)).getChildAt(0)).getText().toString();
	}

	/**
	 * 三张报表的门店列表：请求失败一次（客户代码有误）不留在缓存里，改对后再打开就载入；缓存里的列表
	 * 没有城市、或第一个城市没有门店时，也照样打开、载入保存的门店的报表
	 */
	@Test
	public void shopListFailedOnceOrWithoutShops() {
		// These arrays and the types list run in parallel, indexed by i, with one entry per
		// report.
		int[] menuIds = { R.id.rlperformanBusinessReport, R.id.rlSaleslist, R.id.rlSalePerformanceReport };
		List<Class<? extends Activity>> types = List.of(PerformanBusinessReportActivity.class,
				SaleslistActivity.class, SalePerformanceReportActivity.class);
		int[] tabIds = { R.id.expandtab_view, R.id.expandtab_viewSaleslist, R.id.expandtab_viewSalePerformanceReport };
		int[] listIds = { R.id.lvPerformanBusinessReportList, R.id.lvSaleslist, R.id.lvSaleslistSalePerformanceReport };
		String shop = "{\"GID\":\"S101\",\"CityName\":\"北京\",\"ShopName\":\"朝阳店\"}";
		// Two cached shop lists: one with no cities, and one whose first city has no shops and
		// whose second holds 朝阳店.
		String[] cached = { "{\"code\":\"1\",\"City_Shop\":[]}", "{\"code\":\"1\",\"City_Shop\":["
				+ "{\"City\":\"天津\",\"Shop\":[]},{\"City\":\"北京\",\"Shop\":[" + shop + "]}]}" };
		for (int i = 0; i < menuIds.length; i++) {
			// An empty cached list and an unknown code make the shop request fail with a toast
			// naming JJ009.
			SPreferencesmyy.setData(menu, "UserShopPerforman", "");
			SPreferencesmyy.setData(menu, "haveCustomerCode", "JJ009");
			open(menu, menuIds[i], types.get(i));
			assertEquals("客户代码不存在：JJ009", ShadowToast.getTextOfLatestToast());
			SPreferencesmyy.setData(menu, "haveCustomerCode", "JJ001");
			// After JJ001 is restored, the same report opens on 朝阳店, so the failed reply was not
			// kept as the shop list.
			Activity a = open(menu, menuIds[i], types.get(i));
			assertEquals("朝阳店", tab(a, tabIds[i]));

			for (int c = 0; c < cached.length; c++) {
				// With a cached list written in, the tab is empty when there are no cities and 朝阳店
				// otherwise, yet each report still loads three rows for the saved shop.
				SPreferencesmyy.setData(menu, "UserShopPerforman", cached[c]);
				a = open(menu, menuIds[i], types.get(i));
				assertEquals(c == 0 ? "" : "朝阳店", tab(a, tabIds[i]));
				assertEquals(3, ((ListView) a.findViewById(listIds[i])).getAdapter().getCount());
			}
		}
	}
}
