/*
 * Drives the potential-customer search: opening the search box, paging results, dialling, and
 * showing customers without a phone. search() opens the box, types, taps the button and idles,
 * then returns the list; openRow() taps a row's item layout and returns the Intent it started.
 * GetFollowListActivityTest uses both helpers to reach a customer's page. The second test checks
 * that a page which fails to load shows a toast and is requested again on the next pull-up.
 */
package com.evlaza.jiejing.activity;

import static com.evlaza.jiejing.Screens.idle;
import static com.evlaza.jiejing.Screens.rows;
import static com.evlaza.jiejing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.StandIn;
import com.evlaza.jiejing.Touch;
import com.evlaza.jiejing.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 潜在客户搜索, logged in as 张伟 (shops S101, S102, S201). */
@RunWith(RobolectricTestRunner.class)
public class GetSearchPotentialActivityTest {
	@Rule
	public final StandIn stand = StandIn.loggedIn();

	static GetSearchPotentialActivity open() {
		return Robolectric.buildActivity(GetSearchPotentialActivity.class).setup().get();
	}

	/** Opens the search box, types and taps 搜索. */
	static XListView search(GetSearchPotentialActivity a, String text) {
		// The search box starts hidden, so it is opened before the text field is filled.
		a.findViewById(R.id.rlLsearchinputPotentialshow).performClick();
		((EditText) a.findViewById(R.id.etinputcontentPotential)).setText(text);
		// This control, despite its id, is the one that runs the search; idle() then lets the
		// results arrive.
		a.findViewById(R.id.tvcancelinputPotential).performClick();
		idle();
		return a.findViewById(R.id.lvhavecustomqianzaiPotential);
	}

	/** The GetFollowListActivity intent a tap on the row opens. */
	static Intent openRow(GetSearchPotentialActivity a, XListView lv, int i) {
		// The click goes to the row's inner item layout, not the row view itself.
		rows(lv).get(i).findViewById(R.id.llclientmanagePotential).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void searchesPagesAndDials() {
		GetSearchPotentialActivity a = open();
		assertEquals(View.GONE, a.findViewById(R.id.rlsearchinputeditPotential).getVisibility());
		XListView lv = search(a, "1370000000");
		// After a search the edit area stays visible, unlike its GONE state before the first
		// search.
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlsearchinputeditPotential).getVisibility());
		assertEquals(5, rows(lv).size());
		Touch.pullUp(lv);
		idle();
		List<String> names = new ArrayList<String>();
		for (View row : rows(lv)) {
			names.add(text(row, R.id.tvfollwupnameclientPotential));
		}
		// P001-P009 less 陈晨 (no phone); P010 is another company's
		assertEquals(8, names.size());
		// The row is found by name, because its position after paging is not asserted.
		View qian = rows(lv).get(names.indexOf("钱多多"));
		assertEquals("13700000001", text(qian, R.id.tvfollwupnameclientphonePotential));
		ImageView sex = qian.findViewById(R.id.ivfollwupnameclientsexPotential);
		// The gender icon is checked through the resource id its background drawable was created
		// from.
		assertEquals(R.drawable.male_icon, shadowOf(sex.getBackground()).getCreatedFromResId());
		qian.findViewById(R.id.ivfollowphonePotential).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13700000001", dial.getDataString());

		lv = search(a, "陈晨");
		assertEquals(1, rows(lv).size());
		View chen = rows(lv).get(0);
		// A customer with no phone has the phone label hidden but still laid out, so the row keeps
		// its height.
		assertEquals(View.INVISIBLE, chen.findViewById(R.id.tvfollwupnameclientphonePotential).getVisibility());
		chen.findViewById(R.id.ivfollowphonePotential).performClick();
		assertEquals("暂无电话", ShadowToast.getTextOfLatestToast());
		// The tap only shows a toast, so no dial Intent was started.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void aFailedLoadMoreSaysSoAndIsAskedForAgain() {
		GetSearchPotentialActivity a = open();
		XListView lv = search(a, "1370000000");
		StandIn.unreachable(() -> { // 网络不通：第二页没取到
			Touch.pullUp(lv);
			idle();
		});
		// The failed page shows its own toast, and the list keeps the first five rows.
		assertEquals("数据加载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(5, rows(lv).size());
		Touch.pullUp(lv);
		idle();
		// Eight rows, matching the full result: the page that failed was requested again and
		// appended.
		assertEquals(8, rows(lv).size());
	}
}
