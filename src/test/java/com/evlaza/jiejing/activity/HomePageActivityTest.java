/*
 * Starts the home page with the logged-in rule in place and checks the tabs, the counts on the 我的
 * tab, background sends, and logging out from settings. setUp() starts a fresh home page before
 * each test. tap() clicks a view and returns the Intent it started, so a test can check the target
 * class and extras without starting it. The background-send test polls with short sleeps and
 * idles, because the failure is reported from another thread.
 */
package com.evlaza.jiejing.activity;

import static com.evlaza.jiejing.Screens.idle;
import static com.evlaza.jiejing.Screens.open;
import static com.evlaza.jiejing.Screens.start;
import static com.evlaza.jiejing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.StandIn;
import com.evlaza.jiejing.fragment.BaseFragement;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home page after 张伟's remembered login: its tabs, 我的 (Fragment4) and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {
	@Rule
	public final StandIn stand = StandIn.loggedIn();
	/**
	 * A new home page is built in setUp() before each test, so tests share no screen state.
	 */
	private HomePageActivity home;

	@Before
	public void setUp() {
		home = start(HomePageActivity.class);
	}

	/**
	 * Returns null when the click starts nothing; callers read its component, so each tapped view
	 * must start an activity.
	 */
	private Intent tap(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void opensOnMyTabSwitchesOnTapAndWarnsOnBack() {
		FragmentTabHost host = home.findViewById(R.id.tabhosta);
		// The page opens on the last tab, whose tag and title are both 我的.
		assertEquals("我的", host.getCurrentTabTag());
		assertEquals("我的", text(home, R.id.tv_title));
		// Robolectric's ShadowTabHost keeps the indicators out of the TabWidget: a tap is what its
		// click listener does, setCurrentTab
		String[] tabs = {"文档", "职能", "智能", "通讯", "我的"}, titles = {"文档", "职能管理", "智能", "通讯", "我的"};
		for (int i = 0; i < tabs.length; i++) {
			// Tabs are switched by index in the same order as the tabs and titles arrays, so the
			// two arrays must stay aligned with the tab order.
			host.setCurrentTab(i);
			idle();
			assertEquals(tabs[i], host.getCurrentTabTag());
			assertEquals(titles[i], text(home, R.id.tv_title));
		}

		// A single back press only warns with a toast and must leave the page open.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出！", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
	}

	@Test
	public void myTabShowsTodaysCountsAndOpensEachList() {
		int[] rows = {R.id.rlFollowupclient, R.id.rlBookingvisit, R.id.rlCustomertransactions, R.id.rlReservationservice};
		int[] counts = {R.id.tvFollowupclientnum, R.id.tvBookingvisitnum, R.id.tvCustomertransactionsnum, R.id.tvReservationservicenum};
		String[] types = {"Followupclient", "Bookingvisit", "Customertransactions", "no"};
		// Each count label reads the number followed by 人, and the same number, without 人, travels
		// in the myclientallnumber extra of the list Intent.
		String[] today = {"7", "4", "3", "3"};
		for (int i = 0; i < rows.length; i++) {
			assertEquals(today[i] + "人", text(home, counts[i]));
			Intent list = tap(home, rows[i]);
			assertEquals(ClientManageActivity.class.getName(), list.getComponent().getClassName());
			// The fourth row sends clientType "no", the same value CustomerManageActivityTest
			// checks for its appointment row.
			assertEquals(types[i], list.getStringExtra("clientType"));
			assertEquals(today[i], list.getStringExtra("myclientallnumber"));
		}
		assertEquals(SettingActivity.class.getName(), tap(home, R.id.tv_title_right).getComponent().getClassName());
	}

	@Test
	public void aFailedBackgroundSendReportsItsOwnErrorOnce() throws Exception {
		// The fragment is found by its tab tag and cast to the base class that provides send().
		BaseFragement my = (BaseFragement) home.getSupportFragmentManager().findFragmentByTag("我的");
		final List<String> errors = new ArrayList<String>();
		my.send(new BaseFragement.BaseThreadCallBack() {
			public void handleEmpty() {
			}

			public String sendData() throws Exception {
				// sendData throws, so only the error path can run; handleSuccess and handleEmpty
				// stay empty.
				throw new Exception("网络断开");
			}

			public void handleSuccess(String result) {
			}

			public void handleError(String msg) {
				errors.add(msg);
			}
		});
		// Ten rounds of 50 ms sleep and idle give the background thread time to fail and post the
		// error to the main looper.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			idle();
		}
		// Exactly one message, equal to the thrown exception's message, must have reached
		// handleError.
		assertEquals(List.of("网络断开"), errors);
	}

	@Test
	public void logoutReturnsToLoginAndClosesTheHomePage() {
		SettingActivity setting = open(home, R.id.tv_title_right, SettingActivity.class);
		// The logout button starts the login screen and closes both the settings screen and the
		// home page beneath it.
		assertEquals(LoginActivity.class.getName(), tap(setting, R.id.btloginout).getComponent().getClassName());
		assertTrue(setting.isFinishing());
		assertTrue(home.isFinishing());
	}
}
