/*
 * Tests the existing-members list: searching by part of a name or phone, pull-down reload, pull-up
 * paging, and dialling from a row. search() works on a screen already open or on a fresh one,
 * opening the search bar only if it is hidden, so it can be called repeatedly on one screen.
 * shown() turns each row into name plus card type plus state, so a list's content is compared as
 * one list of strings.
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

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.StandIn;
import com.evlaza.jiejing.Touch;
import com.evlaza.jiejing.view.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 现有会员：搜索、下拉刷新、上拉加载、从一行拨号（张伟能看 S101、S102、S201 的 12 张卡） */
@RunWith(RobolectricTestRunner.class)
public class HavecustomOrQianzaiActivityTest {
	@Rule
	public final StandIn stand = StandIn.loggedIn();

	/** 点收起的搜索条打开输入框，输入 query，点"搜索" */
	static void search(HavecustomOrQianzaiActivity a, String query) {
		// The bar is opened only when hidden; a second search on the same screen finds it visible,
		// and tapping the opener again is skipped.
		if (a.findViewById(R.id.rlLsearchinput).getVisibility() != View.VISIBLE) {
			a.findViewById(R.id.rlsearchinputeditshow).performClick();
		}
		((EditText) a.findViewById(R.id.etinputcontent)).setText(query);
		// This control runs the search; idle() waits for the results before they are read.
		a.findViewById(R.id.tvcancelinputhavecusptom).performClick();
		idle();
	}

	/**
	 * Builds a fresh screen and searches once; GetMemberCardInfoActivityTest uses it to reach a
	 * card.
	 */
	static HavecustomOrQianzaiActivity search(String query) {
		HavecustomOrQianzaiActivity a = Robolectric.buildActivity(HavecustomOrQianzaiActivity.class).setup().get();
		search(a, query);
		return a;
	}

	/** 每行看到的：姓名、卡类型、(状态) */
	private static List<String> shown(HavecustomOrQianzaiActivity a) {
		List<String> shown = new ArrayList<>();
		for (View row : rows(a.findViewById(R.id.lvhavecustomqianzai))) {
			// The three labels are joined without separators, giving for example 李明次卡(正常).
			shown.add(text(row, R.id.tvhavacustomname, R.id.tvhavecustomcontent, R.id.tvhavecustomcontentstate));
		}
		return shown;
	}

	@Test
	public void searchByPartOfNameOrPhone() {
		HavecustomOrQianzaiActivity a = Robolectric.buildActivity(HavecustomOrQianzaiActivity.class).setup().get();
		assertEquals(View.GONE, a.findViewById(R.id.rlLsearchinput).getVisibility());
		// A one-character query matches two cards, and the collapsed search bar is hidden once the
		// input opens.
		search(a, "明");
		assertEquals(View.GONE, a.findViewById(R.id.rlsearchinputeditshow).getVisibility());
		assertEquals(Arrays.asList("李明次卡(正常)", "李明年卡(挂失)"), shown(a));
		// A phone fragment matches two cards of the same member with different card types and
		// states.
		search(a, "00007");
		assertEquals(Arrays.asList("郑凯月卡(正常)", "郑凯次卡(冻结)"), shown(a));
	}

	@Test
	public void pullDownReloadsPageOnePullUpAddsTheNext() {
		// An empty query lists every card the user can see, starting with the first page.
		HavecustomOrQianzaiActivity a = search("");
		XListView lv = a.findViewById(R.id.lvhavecustomqianzai);
		Touch.pullUp(lv);
		idle();
		List<String> shown = shown(a);
		// Ten rows: the first page plus the page added by the pull-up.
		assertEquals(10, shown.size());
		assertEquals("周杰季卡(正常)", shown.get(5));
		Touch.pullDown(lv);
		idle();
		// Pull-down reloads page one only, so the list equals the first five rows seen before.
		assertEquals(shown.subList(0, 5), shown(a));
	}

	@Test
	public void phoneIconDialsOrSaysThereIsNone() {
		HavecustomOrQianzaiActivity a = search("李明");
		rows(a.findViewById(R.id.lvhavecustomqianzai)).get(0).findViewById(R.id.ivhavecustomphone).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000002", dial.getDataString());
		a = search("何晓");
		rows(a.findViewById(R.id.lvhavecustomqianzai)).get(0).findViewById(R.id.ivhavecustomphone).performClick();
		assertEquals("暂无电话", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
