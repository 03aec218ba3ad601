package com.evlaza.jiejing.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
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

/** 客户管理：四行各自打开的页面 */
@RunWith(RobolectricTestRunner.class)
public class CustomerManageActivityTest {
	private StandIn mStand;

	@Before
	public void setUp() {
		mStand = StandIn.start();
		StandIn.rememberLogin(RuntimeEnvironment.getApplication());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		mStand.stop();
	}

	/** 点标着 label 的一行，返回它打开 next 的 Intent */
	private static Intent tap(CustomerManageActivity a, int row, String label, Class<?> next) {
		ViewGroup v = a.findViewById(row);
		assertEquals(label, ((TextView) v.getChildAt(0)).getText().toString());
		v.performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(next.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void rowsOpenTheirScreens() {
		CustomerManageActivity a = Robolectric.buildActivity(CustomerManageActivity.class).setup().get();
		tap(a, R.id.rlhavecustom, "现有会员", HavecustomOrQianzaiActivity.class);
		tap(a, R.id.rlqianzaicustom, "潜在客户", GetSearchPotentialActivity.class);
		tap(a, R.id.rlcustombaobiao, "报表", ServiceReportingActivity.class);
		Intent i = tap(a, R.id.rlorderserver, "预约服务", ClientManageActivity.class);
		assertEquals("no", i.getStringExtra("clientType"));
		ClientManageActivity c = Robolectric.buildActivity(ClientManageActivity.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("预约服务", ((TextView) c.findViewById(R.id.tv_title)).getText().toString());
	}
}
