/*
 * Walks the add follow-up flow end to end against the test backend: the follow-up list's 添加 button
 * opens the add screen, a save without a date is refused, a day of the next month is picked in the
 * calendar dialog, a result is typed and saved, and the result code is handed back to the list.
 * The list then reloads and its first row must show the new record, whose detail screen repeats
 * the chosen date.
 */
package com.evlaza.jiejing.activity;

import static com.evlaza.jiejing.Screens.idle;
import static com.evlaza.jiejing.Screens.open;
import static com.evlaza.jiejing.Screens.rows;
import static com.evlaza.jiejing.Screens.start;
import static com.evlaza.jiejing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.StandIn;
import com.evlaza.jiejing.Touch;
import com.evlaza.jiejing.view.CalendarView;

import java.time.LocalDate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 添加会员跟进：从跟进记录标题栏的"添加"打开，选日期、写结果、保存，列表重新载入 */
@RunWith(RobolectricTestRunner.class)
public class AddCustomerFollowActivityTest {
	@Rule
	public final StandIn stand = StandIn.loggedIn();

	@Test
	public void addPickingTheDateInTheCalendarAndTheListShowsIt() {
		GetCustomerFollowActivity list = GetCustomerFollowActivityTest.open();
		TextView add = list.findViewById(R.id.tv_title_right);
		assertEquals("添加", add.getText().toString());
		add.performClick();
		// The add screen is started for a result; next.intent is kept so that result can be
		// delivered back to the list later.
		IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
		AddCustomerFollowActivity a = start(AddCustomerFollowActivity.class, next.intent);
		a.findViewById(R.id.btCustomcompletesave).performClick();
		assertEquals("下次跟进时间不能为空！", ShadowToast.getTextOfLatestToast());

		TextView date = a.findViewById(R.id.tvCustomNextFollowUp);
		date.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		CalendarView cv = d.findViewById(R.id.calendar);
		// The calendar steps one month forward; the expected title and date are read back from cv
		// afterwards, so they follow whichever month it shows.
		d.findViewById(R.id.calendarRight).performClick();
		String[] ym = cv.getYearAndmonth().split("-");
		assertEquals(ym[0] + "年             " + ym[1] + "月", ((TextView) d.findViewById(R.id.calendarCenter)).getText().toString());
		Touch.tapDay(cv, 15);
		// The month is zero-padded here: if getYearAndmonth gives month 3, the expected text ends
		// in -03-15.
		String day = String.format("%s-%02d-15", ym[0], Integer.parseInt(ym[1]));
		assertEquals(day, date.getText().toString());
		assertFalse(d.isShowing());
		((EditText) a.findViewById(R.id.etCustomFollowUpResults)).setText("电话回访，下月再约");
		a.findViewById(R.id.btCustomcompletesave).performClick();
		idle();
		assertEquals("添加跟进成功", ShadowToast.getTextOfLatestToast());
		// A successful save toasts and finishes the add screen.
		assertTrue(a.isFinishing());

		// Robolectric does not pass the finished activity's result back by itself, so the code it
		// set is fed to the list by hand with no data intent; the list then reloads.
		shadowOf(list).receiveResult(next.intent, shadowOf(a).getResultCode(), null);
		idle();
		// The new record must be the first row, named after the remembered user 张伟 with the typed
		// result.
		View first = rows(list.findViewById(R.id.lvgetcustomfollowList)).get(0);
		assertEquals("张伟电话回访，下月再约", text(first, R.id.tvOperaterName, R.id.tvFollowUpResults));
		assertTrue(text(first, R.id.tvCreateTime).startsWith(LocalDate.now().toString()));
		AddFollowActivity f = open(list, first, AddFollowActivity.class);
		assertEquals(day, text(f, R.id.tvNextFollowUp));
	}
}
