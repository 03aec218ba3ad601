/*
 * Covers a potential customer's detail page: the customer header, the paged follow-up list, the
 * read-only view of one follow-up, and adding a new one. page() goes through the
 * potential-customer search, taps the first match and starts the detail screen with the Intent
 * that tap produced. Adding a follow-up is driven by hand: the popup choice records an
 * Intent-for-result, the add screen is started from it, and its result code and Intent are fed
 * back with receiveResult, after which the list must reload. results() reduces the list to each
 * row's follow-up text for simple comparisons.
 */
package com.evlaza.jiejing.activity;

import static com.evlaza.jiejing.Screens.idle;
import static com.evlaza.jiejing.Screens.open;
import static com.evlaza.jiejing.Screens.rows;
import static com.evlaza.jiejing.Screens.start;
import static com.evlaza.jiejing.Screens.text;
import static com.evlaza.jiejing.activity.GetSearchPotentialActivityTest.openRow;
import static com.evlaza.jiejing.activity.GetSearchPotentialActivityTest.search;
import static com.evlaza.jiejing.activity.UpdatePotentialActivityTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.StandIn;
import com.evlaza.jiejing.Touch;
import com.evlaza.jiejing.view.XListView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A potential customer's page: the follow-ups and adding one, as 张伟. */
@RunWith(RobolectricTestRunner.class)
public class GetFollowListActivityTest {
	@Rule
	public final StandIn stand = StandIn.loggedIn();

	/** The page a tap on the customer's row in the search opens. */
	private static GetFollowListActivity page(String name) {
		GetSearchPotentialActivity list = GetSearchPotentialActivityTest.open();
		// openRow returns the Intent the row tap started; starting it builds the detail screen
		// exactly as that tap would.
		return start(GetFollowListActivity.class, openRow(list, search(list, name), 0));
	}

	private static List<String> results(XListView lv) {
		List<String> r = new ArrayList<String>();
		for (View row : rows(lv)) {
			// Only the follow-up result text is kept, so assertions compare plain strings rather
			// than views.
			r.add(text(row, R.id.tvFollowUpResults));
		}
		return r;
	}

	@Test
	public void showsTheCustomerAndPagesTheFollowUps() {
		GetFollowListActivity gfl = page("钱多多");
		assertEquals("钱多多的资料", text(gfl, R.id.tv_title));
		// Phone, shop, referrer name and referrer phone are joined with spaces and compared as one
		// string.
		assertEquals("13700000001 朝阳店 王芳 13800000001", text(gfl, R.id.tvflowlistnamephone) + " "
				+ text(gfl, R.id.tvfollowmendian) + " " + text(gfl, R.id.tvRecommendedName) + " "
				+ text(gfl, R.id.tvRecommendedTel));
		XListView lv = gfl.findViewById(R.id.lvgetfollowList);
		assertEquals(5, rows(lv).size());
		assertEquals("约今天来店签约", results(lv).get(0));
		Touch.pullUp(lv);
		idle();
		assertEquals("朋友王芳推荐，首次到店参观", results(lv).get(5));

		// Tapping the first row opens the follow-up in AddFollowActivity, which must come up
		// read-only.
		Activity af = open(gfl, rows(lv).get(0), AddFollowActivity.class);
		assertEquals("跟进记录", text(af, R.id.tv_title));
		assertEquals(LocalDate.now().toString(), text(af, R.id.tvNextFollowUp));
		assertEquals("约今天来店签约", text(af, R.id.etFollowUpResults));
		assertEquals(View.GONE, af.findViewById(R.id.btcompletesave).getVisibility());
		assertFalse(af.findViewById(R.id.etFollowUpResults).isEnabled());
	}

	@Test
	public void aFailedLoadMoreIsAskedForAgain() {
		GetFollowListActivity gfl = page("钱多多");
		XListView lv = gfl.findViewById(R.id.lvgetfollowList);
		StandIn.unreachable(() -> { // 网络不通：第二页没取到
			Touch.pullUp(lv);
			idle();
		});
		assertEquals(5, rows(lv).size());
		Touch.pullUp(lv);
		idle();
		assertEquals("朋友王芳推荐，首次到店参观", results(lv).get(5));
	}

	@Test
	public void closingThePopupWithItsButtonUndimsTheScreen() {
		GetFollowListActivity gfl = page("孙丽");
		gfl.findViewById(R.id.tv_title_right).performClick();
		// Opening the popup dims the window to 0.7 alpha; the second tap on the same button closes
		// it and must restore 1.
		assertEquals(0.7f, gfl.getWindow().getAttributes().alpha, 0.001f);
		gfl.findViewById(R.id.tv_title_right).performClick();
		assertEquals(1f, gfl.getWindow().getAttributes().alpha, 0.001f);
	}

	@Test
	public void addsAFollowUpAndReloads() {
		GetFollowListActivity gfl = page("陈晨");
		XListView lv = gfl.findViewById(R.id.lvgetfollowList);
		// This customer starts with one follow-up, so the count after saving must be exactly two.
		assertEquals(1, rows(lv).size());
		// The add action is chosen from the popup opened by the title's right button.
		pick(gfl, R.id.tv_title_right, R.id.llpopclientrecoverd);
		// The started Intent is taken from the for-result queue, and the same Intent is passed
		// back later as the request.
		ShadowActivity.IntentForResult add = shadowOf(gfl).getNextStartedActivityForResult();
		Activity af = start(AddFollowActivity.class, add.intent);
		assertEquals("添加跟进", text(af, R.id.tv_title));
		af.findViewById(R.id.btcompletesave).performClick();
		// Saving with no next follow-up date is refused with a toast, and the screen stays open.
		assertEquals("下次跟进时间不能为空！", ShadowToast.getTextOfLatestToast());

		af.findViewById(R.id.tvNextFollowUp).performClick();
		Dialog calendar = ShadowDialog.getLatestDialog();
		Touch.tapDay(calendar.findViewById(R.id.calendar), 20);
		// The day tapped in the calendar dialog, 20, ends up in the date field in yyyy-MM-dd form.
		assertEquals("2015-01-20", text(af, R.id.tvNextFollowUp));
		((EditText) af.findViewById(R.id.etFollowUpResults)).setText("电话确认周六来店");
		af.findViewById(R.id.btcompletesave).performClick();
		idle();
		assertEquals("添加跟进成功", ShadowToast.getTextOfLatestToast());
		assertTrue(af.isFinishing());
		// The add screen's result code and result Intent are delivered to the list page as if the
		// add screen had returned to it.
		shadowOf(gfl).receiveResult(add.intent, shadowOf(af).getResultCode(), shadowOf(af).getResultIntent());
		idle();
		// The list grows from one row to two after the reload, and the new text is among the rows.
		assertEquals(2, rows(lv).size());
		assertTrue(results(lv).contains("电话确认周六来店"));
	}
}
