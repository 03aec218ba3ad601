package com.evlaza.jiejing.activity;

import static com.evlaza.jiejing.activity.HavecustomOrQianzaiActivityTest.idle;
import static com.evlaza.jiejing.activity.HavecustomOrQianzaiActivityTest.rows;
import static com.evlaza.jiejing.activity.HavecustomOrQianzaiActivityTest.search;
import static com.evlaza.jiejing.activity.HavecustomOrQianzaiActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.StandIn;

import java.time.LocalDate;
import java.time.YearMonth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** 会员卡页：从现有会员的一行打开，显示卡的各项 */
@RunWith(RobolectricTestRunner.class)
public class GetMemberCardInfoActivityTest {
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

	/** 搜 query，点第一行，打开那张卡 */
	static GetMemberCardInfoActivity open(String query) {
		HavecustomOrQianzaiActivity h = search(query);
		rows(h.findViewById(R.id.lvhavecustomqianzai)).get(0).findViewById(R.id.llhavecustomitem).performClick();
		GetMemberCardInfoActivity a = Robolectric
				.buildActivity(GetMemberCardInfoActivity.class, shadowOf(h).getNextStartedActivity()).setup().get();
		idle();
		return a;
	}

	@Test
	public void rowOpensTheCardAsStored() {
		GetMemberCardInfoActivity a = open("李明"); // K002
		View v = a.getWindow().getDecorView();
		YearMonth m = YearMonth.now();
		assertEquals("李明", text(v, R.id.tv_title));
		assertEquals("朝阳店|次卡|13800000002|1200.00|20次|600.00|" + m.atDay(8) + " 11:00:00|" + m.minusMonths(1).atDay(10)
				+ "|" + LocalDate.now().plusDays(200) + "|正常",
				String.join("|", text(v, R.id.tvShopName), text(v, R.id.tvPcn_Name), text(v, R.id.tvCus_Mobile),
						text(v, R.id.tvBuyPrice), text(v, R.id.tvQuanyi), text(v, R.id.tvSurplusMoney),
						text(v, R.id.tvOperateTime), text(v, R.id.tvOpenCardDate), text(v, R.id.tvLoseDate),
						text(v, R.id.tvMem_State)));
		a.findViewById(R.id.ivmembercardphone).performClick();
		assertEquals("tel:13800000002", shadowOf(a).getNextStartedActivity().getDataString());
	}
}
