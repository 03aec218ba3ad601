/*
 * Opens the customer management screen and taps each of its four rows, checking every row's label
 * and the activity it starts. tap() asserts the text of the row's first child and the started
 * component, then returns the Intent so the caller can check extras. The last row's Intent is then
 * started, to confirm that the clientType extra "no" gives the appointment-service title.
 */
package com.evlaza.jiejing.activity;

import static com.evlaza.jiejing.Screens.start;
import static com.evlaza.jiejing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 客户管理：四行各自打开的页面 */
@RunWith(RobolectricTestRunner.class)
public class CustomerManageActivityTest {
	@Rule
	public final StandIn stand = StandIn.loggedIn();

	/** 点标着 label 的一行，返回它打开 next 的 Intent */
	private static Intent tap(CustomerManageActivity a, int row, String label, Class<?> next) {
		// Each row is a ViewGroup whose first child is its label TextView.
		ViewGroup v = a.findViewById(row);
		assertEquals(label, ((TextView) v.getChildAt(0)).getText().toString());
		v.performClick();
		// getNextStartedActivity removes the intent it returns, so each call sees only the intent
		// from its own tap.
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
		ClientManageActivity c = start(ClientManageActivity.class, i);
		assertEquals("预约服务", text(c, R.id.tv_title));
	}
}
