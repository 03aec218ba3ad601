package com.evlaza.jiejing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.widget.TextView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The home page after 张伟's remembered login: its tabs, 我的 (Fragment4) and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {
	private StandIn stand;
	private HomePageActivity home;

	@Before
	public void setUp() {
		stand = StandIn.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		StandIn.rememberLogin(RuntimeEnvironment.getApplication());
		home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		stand.stop();
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private Intent tap(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void opensOnMyTabSwitchesOnTapAndWarnsOnBack() {
		FragmentTabHost host = home.findViewById(R.id.tabhosta);
		assertEquals("我的", host.getCurrentTabTag());
		assertEquals("我的", text(R.id.tv_title));
		// Robolectric's ShadowTabHost keeps the indicators out of the TabWidget: a tap is what its
		// click listener does, setCurrentTab
		String[] tabs = {"文档", "职能", "智能", "通讯", "我的"}, titles = {"文档", "职能管理", "智能", "通讯", "我的"};
		for (int i = 0; i < tabs.length; i++) {
			host.setCurrentTab(i);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(tabs[i], host.getCurrentTabTag());
			assertEquals(titles[i], text(R.id.tv_title));
		}

		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出！", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
	}

	@Test
	public void myTabShowsTodaysCountsAndOpensEachList() {
		int[] rows = {R.id.rlFollowupclient, R.id.rlBookingvisit, R.id.rlCustomertransactions, R.id.rlReservationservice};
		int[] counts = {R.id.tvFollowupclientnum, R.id.tvBookingvisitnum, R.id.tvCustomertransactionsnum, R.id.tvReservationservicenum};
		String[] types = {"Followupclient", "Bookingvisit", "Customertransactions", "no"};
		String[] today = {"7", "4", "3", "3"};
		for (int i = 0; i < rows.length; i++) {
			assertEquals(today[i] + "人", text(counts[i]));
			Intent list = tap(home, rows[i]);
			assertEquals(ClientManageActivity.class.getName(), list.getComponent().getClassName());
			assertEquals(types[i], list.getStringExtra("clientType"));
			assertEquals(today[i], list.getStringExtra("myclientallnumber"));
		}
		assertEquals(SettingActivity.class.getName(), tap(home, R.id.tv_title_right).getComponent().getClassName());
	}

	@Test
	public void logoutReturnsToLoginAndClosesTheHomePage() {
		Intent settings = tap(home, R.id.tv_title_right);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
		assertEquals(LoginActivity.class.getName(), tap(setting, R.id.btloginout).getComponent().getClassName());
		assertTrue(setting.isFinishing());
		assertTrue(home.isFinishing());
	}
}
