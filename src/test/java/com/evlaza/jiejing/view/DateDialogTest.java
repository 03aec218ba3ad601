/*
 * Drives DateDialog under Robolectric with zh-rCN qualifiers, shown with a from and to year and a
 * listener that records what onConfirm receives. Pressing confirm hands both years on and closes
 * the dialog. A from year after the to year shows a toast, leaves the listener uncalled and keeps
 * the dialog open.
 */
package com.evlaza.jiejing.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evlaza.jiejing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The year-range dialog as its caller shows it; zh puts the year first in the pickers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class DateDialogTest {

	/**
	 * Holds the from and to values from onConfirm; both stay null until the listener runs.
	 */
	private final String[] mPicked = new String[2];

	private DateDialog show(String from, String to) {
		// A plain Activity, built and set up by Robolectric, is the window the dialog attaches to.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DateDialog dialog = new DateDialog(activity, from, to, new DateDialog.DateDialogListener() {
			@Override
			public void onConfirm(String fromDate, String toDate) {
				mPicked[0] = fromDate;
				mPicked[1] = toDate;
			}
		}, null);
		dialog.show();
		return dialog;
	}

	@Test
	public void confirmHandsOnTheYears() {
		DateDialog dialog = show("2019", "2023");
		dialog.findViewById(R.id.btnconfirm_datedialog).performClick();
		assertArrayEquals(new String[] {"2019", "2023"}, mPicked);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void fromAfterToIsRefusedAndStaysOpen() {
		DateDialog dialog = show("2024", "2020");
		dialog.findViewById(R.id.btnconfirm_datedialog).performClick();
		// The toast text is the refusal message, and a still-null mPicked[0] shows onConfirm was
		// never called.
		assertEquals("入学时间不能大于毕业时间", ShadowToast.getTextOfLatestToast());
		assertNull(mPicked[0]);
		assertTrue(dialog.isShowing());
	}
}
