package com.evlaza.jiejing.activity;

import static com.evlaza.jiejing.AppStartTest.open;
import static com.evlaza.jiejing.AppStartTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.evlaza.jiejing.AppStartTest;
import com.evlaza.jiejing.R;
import com.evlaza.jiejing.StandIn;
import com.evlaza.jiejing.util.SPreferencesmyy;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Logging in with the linked company JJ001: company, department, user from the stand-in's lists. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private StandIn stand;

	@Before
	public void setUp() {
		stand = StandIn.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SPreferencesmyy.setData(RuntimeEnvironment.getApplication(), "haveCustomerCode", "JJ001");
	}

	@After
	public void tearDown() {
		stand.stop();
	}

	private static String logIn(Activity a) {
		a.findViewById(R.id.btlogin).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void picksDownTheListsLogsInAndRemembersTheNames() throws Exception {
		Activity login = AppStartTest.launch();
		assertEquals("请输入公司名称，部门名称，用户名，密码", logIn(login));
		open(login, R.id.tvcompanyname);
		pick(0);
		assertEquals(List.of("销售部", "教练部"), open(login, R.id.tvDepartmentname));
		pick(0);
		assertEquals(List.of("张伟", "李娜"), open(login, R.id.tvusernamename));
		pick(0);
		assertEquals("北京朝阳店 销售部 张伟", text(login, R.id.tvcompanyname) + " " + text(login, R.id.tvDepartmentname)
				+ " " + text(login, R.id.tvusernamename));
		assertEquals("请输入密码", logIn(login));
		EditText pwd = login.findViewById(R.id.etpasswordname);
		pwd.setText("654321");
		assertEquals("密码错误", logIn(login));
		assertFalse(login.isFinishing());

		pwd.setText("123456");
		logIn(login);
		assertEquals(HomePageActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("E1001", SPreferencesmyy.getData(login, "User_ID", ""));

		Activity again = AppStartTest.launch();
		assertEquals("北京朝阳店 销售部 张伟", text(again, R.id.tvcompanyname) + " " + text(again, R.id.tvDepartmentname)
				+ " " + text(again, R.id.tvusernamename));
		((EditText) again.findViewById(R.id.etpasswordname)).setText("123456");
		logIn(again);
		assertTrue(again.isFinishing());
	}
}
