package com.evlaza.jiejing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlaza.jiejing.util.SPreferencesmyy;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app started in its host as Android starts it: the launcher activity the manifest names,
 * against the backend stand-in. `mvn test -Dtest=AppStartTest` runs just this start.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private StandIn stand;

	@Before
	public void setUp() {
		stand = StandIn.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		stand.stop();
	}

	/** Starts the manifest's launcher activity, as a tap on the app's icon does. */
	public static Activity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(launcher, start).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Taps the view and returns the rows of the pick-list popup it opens. */
	public static List<String> open(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = (ListView) popup().getContentView().findViewById(R.id.lvPopMenu);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++) {
			rows.add(((TextView) lv.getAdapter().getView(i, null, lv)).getText().toString());
		}
		return rows;
	}

	/** Picks row i of the open popup. */
	public static void pick(int i) {
		ListView lv = (ListView) popup().getContentView().findViewById(R.id.lvPopMenu);
		lv.performItemClick(null, i, i);
	}

	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void loginScreenListsTheLinkedCompanysShops() throws Exception {
		SPreferencesmyy.setData(RuntimeEnvironment.getApplication(), "haveCustomerCode", "JJ001");
		Activity login = launch();
		assertEquals("LoginActivity", login.getClass().getSimpleName());
		assertEquals(List.of("北京朝阳店", "北京海淀店", "上海浦东店"), open(login, R.id.tvcompanyname));
		assertEquals("请选择公司名称", ((TextView) popup().getContentView().findViewById(R.id.tvTitlePopmenu)).getText().toString());
	}
}
