/*
 * Walks from the report menu through the business statistics screen to the customer development
 * statistics screen, then checks its twelve count labels as the month and the shop change. open()
 * chains three screens, using the value returned by each step for the next tap. counts() joins all
 * twelve labels in COUNTS order, so one string comparison covers the whole table. The second and
 * third tests write stored preferences (the shop list or the customer code) before calling open(),
 * so the screen is built with those values in place.
 */
package com.evlaza.jiejing.activity;

import static com.evlaza.jiejing.Screens.idle;
import static com.evlaza.jiejing.Screens.pickCityAndShop;
import static com.evlaza.jiejing.Screens.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.Screens;
import com.evlaza.jiejing.StandIn;
import com.evlaza.jiejing.Touch;
import com.evlaza.jiejing.util.SPreferencesmyy;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 客户开拓分析统计表（经营统计表的第一行）：门店一个月的十二项人数，换月、换门店重新载入 */
@RunWith(RobolectricTestRunner.class)
public class CustomerDevelopmentStatisticalTablesActivityTest {
	/**
	 * This order fixes the order of values in counts(), and the all-zero assertion lists exactly
	 * twelve entries to match these twelve ids.
	 */
	private static final int[] COUNTS = { R.id.tvXJKH, R.id.tvXHYS, R.id.tvXKS, R.id.tvZGS, R.id.tvCZS, R.id.tvZKS,
			R.id.tvTKS, R.id.tvZRS, R.id.tvCSS, R.id.tvLSS, R.id.tvGQGJS, R.id.tvGQXKS };
	@Rule
	public final StandIn stand = StandIn.loggedIn();

	/** 报表菜单 → 经营统计表 → 客户开拓分析统计表 */
	private static Activity open() {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the first row is tapped.
		Activity a = Robolectric.buildActivity(ServiceReportingActivity.class).setup().get();
		// Screens.open is given the current screen, a row id and the expected class, and returns
		// the screen that row opens; reassigning a makes the next tap land on the new screen.
		a = Screens.open(a, R.id.rlBusinessStatistics, BusinessStatisticsActivity.class);
		return Screens.open(a, R.id.rlCustomerdevelopmentanalysisstatisticaltables,
				CustomerDevelopmentStatisticalTablesActivity.class);
	}

	/** 十二项人数，以空格相连 */
	private static String counts(Activity a) {
		StringBuilder sb = new StringBuilder();
		for (int id : COUNTS) {
			// A space is added only when the builder already has text, so there is no leading
			// separator: labels "1人", "0人" and "2人" give "1人 0人 2人".
			sb.append(sb.length() == 0 ? "" : " ").append(text(a, id));
		}
		return sb.toString();
	}

	@Test
	public void countsFollowMonthAndShop() {
		Activity a = open();
		assertEquals("客户开拓分析统计表", text(a, R.id.tv_title_left));
		// The calendar is read when the test runs, so the first month assertion follows the
		// current month in yyyy-MM form.
		Calendar month = Calendar.getInstance();
		assertEquals(new SimpleDateFormat("yyyy-MM").format(month.getTime()), text(a, R.id.tvMonth));

		// Idling after the previous-month tap lets the reload finish before any label is read.
		a.findViewById(R.id.tvforwoardmonthopenup).performClick();
		idle();
		// Moving the calendar back one month gives the date that both the Chinese-format label and
		// the yyyy-MM label must show. Calendar.MONTH is zero-based, hence the +1: a MONTH of 0 is
		// shown as 1月.
		month.add(Calendar.MONTH, -1);
		assertEquals(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月",
				text(a, R.id.etshowtimemonthopenup));
		assertEquals(new SimpleDateFormat("yyyy-MM").format(month.getTime()), text(a, R.id.tvMonth));
		// 新建客户 续卡 充值 转卡 退卡 转让
		assertEquals("3人 1人 2人 0人 1人 1人", text(a, R.id.tvXJKH) + " " + text(a, R.id.tvXKS) + " "
				+ text(a, R.id.tvCZS) + " " + text(a, R.id.tvZKS) + " " + text(a, R.id.tvTKS) + " " + text(a, R.id.tvZRS));

		// The indexes select a city and a shop by position in the menu; afterwards the tab view's
		// first child shows the chosen shop's name and all twelve counts read zero.
		pickCityAndShop(a, R.id.expandtab_viewopenup, 1, 0);
		assertEquals("浦东店", ((TextView) ((ViewGroup) a.findViewById(R.id.expandtab_viewopenup)).getChildAt(0)).getText());
		assertEquals("0人 0人 0人 0人 0人 0人 0人 0人 0人 0人 0人 0人", counts(a));

		// The month picker opened from the icon is the latest dialog; tapping day 15 in its
		// calendar must update both month labels, which then agree on the same month.
		a.findViewById(R.id.ivdialogviewopenup).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Touch.tapDay(dialog.findViewById(R.id.calendar), 15);
		idle();
		assertEquals("2010年01月", text(a, R.id.etshowtimemonthopenup));
		assertEquals("2010-01", text(a, R.id.tvMonth));
	}

	/** 登录时存下的门店表里有已撤掉的门店：载入失败提示，不留上一家门店的人数 */
	@Test
	public void failedLoadLeavesNoCounts() {
		// The stored shop list is replaced with one city holding two shops; the toast expected
		// later shows that the second shop is the one the load rejects.
		SPreferencesmyy.setData(RuntimeEnvironment.getApplication(), "UserShopPerforman", "{\"code\":\"1\",\"City_Shop\":"
				+ "[{\"City\":\"北京\",\"Shop\":[{\"GID\":\"S101\",\"ShopName\":\"朝阳店\"},{\"GID\":\"S109\",\"ShopName\":\"旧店\"}]}]}");
		Activity a = open();
		assertEquals("1人", text(a, R.id.tvGQXKS));
		// Shop index 1 is the second entry of the stored list, the one whose load fails.
		pickCityAndShop(a, R.id.expandtab_viewopenup, 0, 1);
		assertEquals("门店不存在", ShadowToast.getTextOfLatestToast());
		// With every label empty, counts() returns eleven spaces, which trim() removes; adding the
		// month label in front means a single comparison with "" checks all thirteen labels at
		// once.
		assertEquals("", text(a, R.id.tvMonth) + counts(a).trim());
	}

	/** 门店表：失败的返回不留到下次；表里的城市下没有门店时照样载入本店的人数 */
	@Test
	public void shopListAfterAFailureOrWithoutShops() {
		// An unknown customer code makes the first open fail with a toast. The code is then set to
		// one that loads, and the second open must show the first shop, which shows the failed
		// reply was not kept.
		SPreferencesmyy.setData(RuntimeEnvironment.getApplication(), "haveCustomerCode", "JJ009");
		open();
		assertEquals("客户代码不存在：JJ009", ShadowToast.getTextOfLatestToast());
		SPreferencesmyy.setData(RuntimeEnvironment.getApplication(), "haveCustomerCode", "JJ001");
		Activity a = open();
		assertEquals("朝阳店", ((TextView) ((ViewGroup) a.findViewById(R.id.expandtab_viewopenup)).getChildAt(0)).getText());

		// A city whose shop array is empty; the screen must still load the counts, checked here
		// through the last label.
		SPreferencesmyy.setData(RuntimeEnvironment.getApplication(), "UserShopPerforman",
				"{\"code\":\"1\",\"City_Shop\":[{\"City\":\"北京\",\"Shop\":[]}]}");
		a = open();
		assertEquals("1人", text(a, R.id.tvGQXKS));
	}
}
