/*
 * Opens a member's follow-up list from the member card page and checks paging and the read-only
 * detail view. open() reuses the card page helper to reach the card, then taps the view-follow-ups
 * link. The list shows five rows first and a sixth after a pull-up. The second test pulls up while
 * the network is unreachable, then checks that the next pull-up still fetches the missing page.
 */
package com.evlaza.jiejing.activity;

import static com.evlaza.jiejing.Screens.idle;
import static com.evlaza.jiejing.Screens.rows;
import static com.evlaza.jiejing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.Screens;
import com.evlaza.jiejing.StandIn;
import com.evlaza.jiejing.Touch;
import com.evlaza.jiejing.view.XListView;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 会员的跟进记录：从会员卡页的"点击查看跟进记录"打开，分页，点一行只读查看 */
@RunWith(RobolectricTestRunner.class)
public class GetCustomerFollowActivityTest {
	@Rule
	public final StandIn stand = StandIn.loggedIn();

	/** 王芳（C001，6 条跟进）的卡页点"点击查看跟进记录" */
	static GetCustomerFollowActivity open() {
		// The card page helper searches by name and opens the card from the first matching row.
		GetMemberCardInfoActivity c = GetMemberCardInfoActivityTest.open("王芳");
		return Screens.open(c, R.id.tvclickSee, GetCustomerFollowActivity.class);
	}

	@Test
	public void listPagesAndARowOpensItsRecordReadOnly() {
		GetCustomerFollowActivity a = open();
		XListView lv = a.findViewById(R.id.lvgetcustomfollowList);
		// The title is read from the window's decor view, so the lookup covers the whole window.
		assertEquals("王芳的资料", text(a.getWindow().getDecorView(), R.id.tv_title));
		List<View> rows = rows(lv);
		assertEquals(5, rows.size());
		// The expected time is built from day 3 of the current month, with a T between date and
		// time; name, time and result are joined without separators.
		assertEquals("张伟" + YearMonth.now().atDay(3) + "T11:00:00电话回访，约今天来店",
				text(rows.get(0), R.id.tvOperaterName, R.id.tvCreateTime, R.id.tvFollowUpResults));
		Touch.pullUp(lv);
		idle();
		// Index 5 is the sixth row, the one added by the second page.
		assertEquals("电话沟通，预约周六来店体验", text(rows(lv).get(5), R.id.tvFollowUpResults));

		// rows still holds the views taken before the pull-up; its first entry is the first
		// record, which opens the detail screen.
		AddFollowActivity f = Screens.open(a, rows.get(0), AddFollowActivity.class);
		View v = f.getWindow().getDecorView();
		String today = LocalDate.now().toString();
		assertEquals("跟进记录", text(v, R.id.tv_title));
		// The fields are joined with |, so the empty actual-visit field shows as ||. Next
		// follow-up and planned visit are both today, and plan-to-buy is three days later.
		assertEquals(today + "|" + today + "||" + LocalDate.now().plusDays(3) + "|电话回访，约今天来店",
				String.join("|", text(v, R.id.tvNextFollowUp), text(v, R.id.tvPlannedVisit), text(v, R.id.tvActualVisit),
						text(v, R.id.tvPlanToBuy), text(v, R.id.etFollowUpResults)));
		// In read-only mode the save button is hidden and the result field is disabled.
		assertEquals(View.GONE, f.findViewById(R.id.btcompletesave).getVisibility());
		assertFalse(f.findViewById(R.id.etFollowUpResults).isEnabled());
	}

	@Test
	public void aFailedLoadMoreIsAskedForAgain() {
		GetCustomerFollowActivity a = open();
		XListView lv = a.findViewById(R.id.lvgetcustomfollowList);
		StandIn.unreachable(() -> { // 网络不通：第二页没取到
			Touch.pullUp(lv);
			idle();
		});
		// Still five rows: the failed page added nothing, and the next pull-up below must request
		// that page again.
		assertEquals(5, rows(lv).size());
		Touch.pullUp(lv);
		idle();
		assertEquals(6, rows(lv).size());
		assertEquals("电话沟通，预约周六来店体验", text(rows(lv).get(5), R.id.tvFollowUpResults));
	}
}
