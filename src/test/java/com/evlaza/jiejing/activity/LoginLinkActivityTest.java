package com.evlaza.jiejing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evlaza.jiejing.AppStartTest;
import com.evlaza.jiejing.R;
import com.evlaza.jiejing.StandIn;
import com.evlaza.jiejing.util.SPreferencesmyy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Linking the company: reached from the login screen's tvautoobtain link, as a new user does. */
@RunWith(RobolectricTestRunner.class)
public class LoginLinkActivityTest {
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

	private static String tap(Activity a) {
		a.findViewById(R.id.btloginlink).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void rightCodeAndPasswordStoreTheCodeAndOpenLogin() throws Exception {
		Activity login = AppStartTest.launch();
		login.findViewById(R.id.tvautoobtain).performClick();
		Intent toLink = shadowOf(login).getNextStartedActivity();
		LoginLinkActivity link = Robolectric.buildActivity(LoginLinkActivity.class, toLink).setup().get();
		EditText code = link.findViewById(R.id.etclientcodename), pwd = link.findViewById(R.id.etcodepwdname);
		assertEquals("请输入客户代码", tap(link));
		code.setText("JJ001");
		assertEquals("请输入代码密码", tap(link));
		pwd.setText("111111");
		assertEquals("代码密码错误", tap(link));
		assertFalse(link.isFinishing());

		pwd.setText("123456");
		tap(link);
		assertEquals(LoginActivity.class.getName(), shadowOf(link).getNextStartedActivity().getComponent().getClassName());
		assertTrue(link.isFinishing());
		assertEquals("JJ001", SPreferencesmyy.getData(link, "haveCustomerCode", ""));
	}
}
