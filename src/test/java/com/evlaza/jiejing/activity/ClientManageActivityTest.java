/*
 * Tests the customer list screen as the home page and the customer management screen open it, each
 * for one list type: today's visits, planned deals, customers to follow and booked services. Rows
 * are read through the adapter, so rows() sees every loaded row, and the home page counters are
 * checked against the loaded list sizes. The tests move the day with the ◀ and ▶ buttons and the
 * calendar dialog, page with pull-up and pull-down on the XListView, follow a row to the follow-up
 * list or the dialer, and open a booking's detail dialog whose picture loads asynchronously, so
 * the test polls for it.
 */
package com.evlaza.jiejing.activity;

import static com.evlaza.jiejing.Screens.idle;
import static com.evlaza.jiejing.Screens.open;
import static com.evlaza.jiejing.Screens.rows;
import static com.evlaza.jiejing.Screens.start;
import static com.evlaza.jiejing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.StandIn;
import com.evlaza.jiejing.Touch;
import com.evlaza.jiejing.view.CalendarView;
import com.evlaza.jiejing.view.DialogView;
import com.evlaza.jiejing.view.DialogViewServer;
import com.evlaza.jiejing.view.XListView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 我的客户（ClientManageActivity）：某天的跟进客户列表和预约服务，从“我的”和“客户管理”打开。 */
@RunWith(RobolectricTestRunner.class)
public class ClientManageActivityTest {
	@Rule
	public final StandIn stand = StandIn.loggedIn();
	private HomePageActivity home;

	@Before
	public void setUp() {
		// Started once per test; its counters are read after each list loads.
		home = start(HomePageActivity.class);
	}

	private static XListView list(ClientManageActivity a) {
		return a.findViewById(R.id.lvfollowclientList);
	}

	private static String names(ClientManageActivity a) {
		StringBuilder sb = new StringBuilder();
		// Names are joined with a trailing space each; callers only test them with contains.
		for (View row : rows(list(a))) {
			sb.append(text(row, R.id.tvfollwupnameclient)).append(' ');
		}
		return sb.toString();
	}

	/** 脚“查看更多”显示着 */
	private static boolean footerShown(ClientManageActivity a) {
		// The footer's content view is visible while 查看更多 is offered, that is, while more pages
		// remain.
		return list(a).mFooterView.findViewById(R.id.xlistview_footer_content).getVisibility() == View.VISIBLE;
	}

	private static int resOf(View v) {
		// getCreatedFromResId gives the resource the background drawable was loaded from, so icons
		// are compared by resource id.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** 日期栏文字：DialogView 的月份补零，日期按钮的不补 */
	private static String label(Calendar c, boolean padMonth) {
		int m = c.get(Calendar.MONTH) + 1;
		// DAY_OF_WEEK 1 is Sunday, hence 天 first: month 3, day 5 on a Sunday gives 03月5日星期天 with
		// padding and 3月5日星期天 without.
		return (padMonth && m < 10 ? "0" : "") + m + "月" + c.get(Calendar.DATE) + "日星期"
				+ "天一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1);
	}

	@Test
	public void todaysListsFromMyMoveByDayAndPage() {
		String[][] lists = { { "今日预约来访", "褚红" }, { "今日计划成交客户", "郑凯" } };
		int[][] ids = { { R.id.rlBookingvisit, R.id.tvBookingvisitnum },
				{ R.id.rlCustomertransactions, R.id.tvCustomertransactionsnum } };
		for (int k = 0; k < 2; k++) {
			ClientManageActivity a = open(home, ids[k][0], ClientManageActivity.class);
			// A pull-up loads the next page before the home counter and the title count are
			// compared with the rows.
			Touch.pullUp(list(a));
			idle();
			assertEquals(rows(list(a)).size() + "人", text(home.getWindow().getDecorView(), ids[k][1]));
			assertEquals(lists[k][0] + "(" + rows(list(a)).size() + ")", text(a.getWindow().getDecorView(), R.id.tv_title));
			assertTrue(names(a).contains(lists[k][1]));
		}

		ClientManageActivity a = open(home, R.id.rlFollowupclient, ClientManageActivity.class);
		View screen = a.getWindow().getDecorView();
		// The to-follow list opens on its first page of 5 rows.
		assertEquals("今日待跟进客户(5)", text(screen, R.id.tv_title));
		View first = rows(list(a)).get(0);
		assertEquals("王芳", text(first, R.id.tvfollwupnameclient));
		assertEquals("13800000001", text(first, R.id.tvfollwupnameclientphone));
		assertEquals(R.drawable.female_icon, resOf(first.findViewById(R.id.ivfollwupnameclientsex)));
		assertEquals(R.drawable.male_icon, resOf(rows(list(a)).get(1).findViewById(R.id.ivfollwupnameclientsex)));
		// 共两页：脚显示，上拉载入第二页，标题随之计数
		assertTrue(footerShown(a));
		// The second page is loaded; the home counter then holds the full count.
		Touch.pullUp(list(a));
		idle();
		String all = text(home.getWindow().getDecorView(), R.id.tvFollowupclientnum);
		assertEquals(all, rows(list(a)).size() + "人");
		assertEquals("今日待跟进客户(" + rows(list(a)).size() + ")", text(screen, R.id.tv_title));
		assertTrue(names(a).contains("陈晨"));
		// After the last page the footer hides.
		assertFalse(footerShown(a));
		Touch.pullDown(list(a));
		idle();
		// Pulling down reloads from the first page, back to 5 rows.
		assertEquals(5, rows(list(a)).size());

		// ◀ 前一天；孙丽只在今天待跟进
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);
		screen.findViewById(R.id.tvforwoardday).performClick();
		idle();
		assertEquals(label(day, false), text(screen, R.id.etshowtimefollowupclient));
		// 孙丽 is only among today's customers to follow, so she is absent from the previous day.
		assertFalse(names(a).contains("孙丽"));

		// 日历选今天
		screen.findViewById(R.id.ivShowCalendarview).performClick();
		DialogView dialog = (DialogView) ShadowDialog.getLatestDialog();
		CalendarView cv = dialog.findViewById(R.id.calendar);
		Calendar today = Calendar.getInstance();
		String ym = String.format("%d-%02d", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
		// calendarRight steps one month per press until the dialog shows the current month.
		while (!cv.getYearAndmonth().equals(ym)) {
			dialog.findViewById(R.id.calendarRight).performClick();
		}
		Touch.tapDay(cv, today.get(Calendar.DATE));
		idle();
		assertFalse(dialog.isShowing());
		// After a calendar pick the label pads the month, unlike after ◀ or ▶.
		assertEquals(label(today, true), text(screen, R.id.etshowtimefollowupclient));
		assertTrue(names(a).contains("孙丽"));

		// ▶ 从选中的那天往后一天
		today.add(Calendar.DATE, 1);
		// ▶ counts from the picked day, today, so the expected label is tomorrow.
		screen.findViewById(R.id.tvafterday).performClick();
		idle();
		assertEquals(label(today, false), text(screen, R.id.etshowtimefollowupclient));
		assertFalse(names(a).contains("孙丽"));
	}

	@Test
	public void withoutAListTypeAPullListsTodaysPlannedDeals() {
		// No list type in the intent: the title names planned deals, and a pull-down loads that
		// list.
		ClientManageActivity a = start(ClientManageActivity.class);
		assertEquals("今日计划成交客户", text(a.getWindow().getDecorView(), R.id.tv_title));
		Touch.pullDown(list(a));
		idle();
		assertTrue(names(a).contains("郑凯"));
	}

	@Test
	public void rowOpensFollowListAndPhoneDials() {
		ClientManageActivity a = open(home, R.id.rlFollowupclient, ClientManageActivity.class);
		Touch.pullUp(list(a));
		idle();
		View first = rows(list(a)).get(0);
		// The click goes to the row's inner llclientmanage view; the extras carry the row's
		// customer, with Cus_Sex as the string false for 王芳, whose icon is female_icon.
		first.findViewById(R.id.llclientmanage).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(GetFollowListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("王芳", intent.getStringExtra("Cus_Name"));
		assertEquals("13800000001", intent.getStringExtra("Cus_Mobile"));
		assertEquals("false", intent.getStringExtra("Cus_Sex"));
		assertEquals("朝阳店", intent.getStringExtra("ShopName"));
		assertEquals("李雷", intent.getStringExtra("RecommendedName"));
		assertEquals("C001", intent.getStringExtra("CustomerID"));
		assertEquals("C001", intent.getStringExtra("UpdatePotential"));
		assertEquals("会员", intent.getStringExtra("CustomerType"));

		first.findViewById(R.id.ivfollowphone).performClick();
		intent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		// The phone button opens the dialer with the number rather than calling it.
		assertEquals("tel:13800000001", intent.getDataString());

		// 陈晨 is on the second page, which the pull-up above loaded, and has no phone: the button
		// only toasts and starts nothing.
		for (View row : rows(list(a))) {
			if (text(row, R.id.tvfollwupnameclient).equals("陈晨")) {
				row.findViewById(R.id.ivfollowphone).performClick();
			}
		}
		assertEquals("暂无电话", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void reservationsShowOrdersAndBookedPeople() throws Exception {
		ClientManageActivity a = open(home, R.id.rlReservationservice, ClientManageActivity.class);
		assertEquals("3人", text(home.getWindow().getDecorView(), R.id.tvReservationservicenum));
		assertEquals("今日客户预约服务（3）", text(a.getWindow().getDecorView(), R.id.tv_title));
		View first = rows(list(a)).get(0);
		assertEquals("私教课", text(first, R.id.tvShopName));
		assertEquals("人数：2人", text(first, R.id.tvPeopleNum));
		assertEquals("朝阳店", text(first, R.id.tvSdaduimName));
		// The time range is split over two lines, start~ then end.
		assertEquals("09:00~\n10:30", text(first, R.id.tvresTime));
		// The first row shows the wan state icon and the third the jie icon.
		assertEquals(R.drawable.wan, resOf(first.findViewById(R.id.ivprojectstate)));
		View third = rows(list(a)).get(2);
		assertEquals("瑜伽团课", text(third, R.id.tvShopName));
		assertEquals(R.drawable.jie, resOf(third.findViewById(R.id.ivprojectstate)));

		third.findViewById(R.id.rlGetOrderDetail).performClick();
		idle();
		// Opening a booking's detail loads its booked people into a DialogViewServer.
		DialogViewServer dialog = (DialogViewServer) ShadowDialog.getLatestDialog();
		assertEquals("预约", text(dialog.getWindow().getDecorView(), R.id.tv_title));
		ListView people = dialog.findViewById(R.id.lvserverdialogList);
		assertEquals(3, rows(people).size());
		assertEquals("赵敏", text(rows(people).get(0), R.id.tvservername));
		ImageView picture = dialog.findViewById(R.id.ivserverclient);
		// Polls up to 100 times at 50 ms, about 5 seconds, idling each time so callbacks posted by
		// the picture load run on the main looper.
		for (int i = 0; i < 100 && picture.getDrawable() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(picture.getDrawable() != null);
		dialog.findViewById(R.id.ivexitserver).performClick();
		assertFalse(dialog.isShowing());

		// 客户管理的预约服务
		CustomerManageActivity manage = Robolectric.buildActivity(CustomerManageActivity.class).setup().get();
		// The customer management screen opens the same list for booked services, titled 预约服务.
		a = open(manage, R.id.rlorderserver, ClientManageActivity.class);
		assertEquals("预约服务", text(a.getWindow().getDecorView(), R.id.tv_title));
		assertEquals(3, rows(list(a)).size());
	}
}
