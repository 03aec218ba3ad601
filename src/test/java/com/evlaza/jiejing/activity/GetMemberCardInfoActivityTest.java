/*
 * Opens a member card from the existing-members search and checks every field it shows, and that
 * the phone icon dials the member's number. open() searches, takes the first row of the list and
 * taps its item area; GetCustomerFollowActivityTest also uses it to reach a card. The expected
 * dates are computed from the current date, so the assertion holds whenever the test runs.
 */
package com.evlaza.jiejing.activity;

import static com.evlaza.jiejing.Screens.rows;
import static com.evlaza.jiejing.Screens.text;
import static com.evlaza.jiejing.activity.HavecustomOrQianzaiActivityTest.search;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.Screens;
import com.evlaza.jiejing.StandIn;

import java.time.LocalDate;
import java.time.YearMonth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 会员卡页：从现有会员的一行打开，显示卡的各项 */
@RunWith(RobolectricTestRunner.class)
public class GetMemberCardInfoActivityTest {
	@Rule
	public final StandIn stand = StandIn.loggedIn();

	/** 搜 query，点第一行，打开那张卡 */
	static GetMemberCardInfoActivity open(String query) {
		// The shared search helper builds the members screen, types the query and waits for the
		// results.
		HavecustomOrQianzaiActivity h = search(query);
		View row = rows(h.findViewById(R.id.lvhavecustomqianzai)).get(0);
		// The tap target is the row's inner item layout, the view that opens the card.
		return Screens.open(h, row.findViewById(R.id.llhavecustomitem), GetMemberCardInfoActivity.class);
	}

	@Test
	public void rowOpensTheCardAsStored() {
		GetMemberCardInfoActivity a = open("李明"); // K002
		View v = a.getWindow().getDecorView();
		YearMonth m = YearMonth.now();
		assertEquals("李明", text(v, R.id.tv_title));
		// Ten fields joined with |. Operate time is day 8 of this month, the open date is day 10
		// of the previous month, and the expiry date is 200 days from today.
		assertEquals("朝阳店|次卡|13800000002|1200.00|20次|600.00|" + m.atDay(8) + " 11:00:00|" + m.minusMonths(1).atDay(10)
				+ "|" + LocalDate.now().plusDays(200) + "|正常",
				String.join("|", text(v, R.id.tvShopName), text(v, R.id.tvPcn_Name), text(v, R.id.tvCus_Mobile),
						text(v, R.id.tvBuyPrice), text(v, R.id.tvQuanyi), text(v, R.id.tvSurplusMoney),
						text(v, R.id.tvOperateTime), text(v, R.id.tvOpenCardDate), text(v, R.id.tvLoseDate),
						text(v, R.id.tvMem_State)));
		a.findViewById(R.id.ivmembercardphone).performClick();
		// The phone icon starts an activity whose data is the card's mobile number as a tel: URI.
		assertEquals("tel:13800000002", shadowOf(a).getNextStartedActivity().getDataString());
	}
}
