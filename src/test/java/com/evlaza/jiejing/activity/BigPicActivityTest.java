/*
 * Checks the full-screen picture viewer started with two picture URLs on the test backend and a
 * start index of 0. Both pages of the pager must have their image set and their loading spinner
 * gone; the title shows position/count and follows a page change, and the title bar's left button
 * finishes the activity.
 */
package com.evlaza.jiejing.activity;

import static com.evlaza.jiejing.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.StandIn;
import com.evlaza.jiejing.util.MyViewPager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BigPicActivityTest {
	@Rule
	public final StandIn stand = StandIn.loggedOut();

	@Test
	public void showsTheStandInPicturesAndTitleFollowsThePage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BigPicActivity.class);
		// The URL list and the start index go to the viewer as intent extras.
		intent.putStringArrayListExtra("picUrls", new ArrayList<String>(Arrays.asList(
				"https://server.example/api/pic/order1.png", "https://server.example/api/pic/order2.png")));
		intent.putExtra("index", 0);
		BigPicActivity activity = start(BigPicActivity.class, intent);
		TextView title = activity.findViewById(R.id.tvTitle_titlelayout);
		assertEquals("1/2", title.getText().toString());
		MyViewPager pager = activity.findViewById(R.id.viewpagerCompanyIntroduce);
		// Two children means the pager made views for both pages.
		assertEquals(2, pager.getChildCount());
		for (int i = 0; i < 2; i++) {
			View page = pager.getChildAt(i);
			// A non-null drawable and a gone progress bar show the download finished before the
			// checks run.
			assertNotNull(((ImageView) page.findViewById(R.id.iv_big_pic_loading)).getDrawable());
			assertEquals(View.GONE, page.findViewById(R.id.probar_big_pic_loading).getVisibility());
		}
		// Moving to page 1 must update the title to 2/2.
		pager.setCurrentItem(1);
		assertEquals("2/2", title.getText().toString());
		activity.findViewById(R.id.btnLeft_titlelayout).performClick();
		assertTrue(activity.isFinishing());
	}
}
