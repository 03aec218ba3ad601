package com.evlaza.jiejing;

import static com.evlaza.jiejing.Screens.idle;
import static com.evlaza.jiejing.Screens.popup;
import static com.evlaza.jiejing.Screens.rows;
import static com.evlaza.jiejing.Screens.start;
import static com.evlaza.jiejing.Screens.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evlaza.jiejing.util.SPreferencesmyy;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app started in its host as Android starts it: the launcher activity the manifest names,
 * against the backend stand-in. `mvn test -Dtest=AppStartTest` runs just this start.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Rule
	public final StandIn stand = StandIn.loggedOut();

	/** Starts the manifest's launcher activity, as a tap on the app's icon does. */
	public static Activity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER activity, so renaming or
		// swapping the launcher changes what this starts without editing the test.
		Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The intent only names the class, and buildActivity needs a Class, so it is loaded by
		// name and checked to be an Activity.
		Class<? extends Activity> launcher = Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class);
		return start(launcher, start);
	}

	/** Taps the view and returns the rows of the pick-list popup it opens. */
	public static List<String> open(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
		List<String> shown = new ArrayList<String>();
		for (View row : rows(popup().findViewById(R.id.lvPopMenu))) {
			shown.add(((TextView) row).getText().toString());
		}
		return shown;
	}

	/** Picks row i of the open popup. */
	public static void pick(int i) {
		ListView lv = popup().findViewById(R.id.lvPopMenu);
		// No row view is passed; position and id are both i, so a listener that reads the clicked
		// view gets null.
		lv.performItemClick(null, i, i);
	}

	@Test
	public void loginScreenListsTheLinkedCompanysShops() throws Exception {
		// Stored before launch because the assertion below expects to land on LoginActivity;
		// loggedOut() stores no company code.
		SPreferencesmyy.setData(RuntimeEnvironment.getApplication(), "haveCustomerCode", "JJ001");
		Activity login = launch();
		assertEquals("LoginActivity", login.getClass().getSimpleName());
		assertEquals(List.of("北京朝阳店", "北京海淀店", "上海浦东店"), open(login, R.id.tvcompanyname));
		assertEquals("请选择公司名称", text(popup(), R.id.tvTitlePopmenu));
	}
}
