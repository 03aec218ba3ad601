/*
 * Drives the login screen from an empty form to a successful login, then launches it again to
 * check that the picked names are restored. setUp stores the company code JJ001 under
 * haveCustomerCode before each test, so the screen this test launches already has a linked
 * company. The three pickers are used in the order company, department, user, and each list is
 * asserted once the previous choice is made.
 */
package com.evlaza.jiejing.activity;

import static com.evlaza.jiejing.AppStartTest.open;
import static com.evlaza.jiejing.AppStartTest.pick;
import static com.evlaza.jiejing.Screens.text;
import static com.evlaza.jiejing.Screens.toastAfterClick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.evlaza.jiejing.AppStartTest;
import com.evlaza.jiejing.R;
import com.evlaza.jiejing.StandIn;
import com.evlaza.jiejing.util.SPreferencesmyy;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Logging in with the linked company JJ001: company, department, user from the stand-in's lists. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Rule
	public final StandIn stand = StandIn.loggedOut();

	@Before
	public void setUp() {
		// Written before any launch so the login screen created in the test already sees the
		// linked code.
		SPreferencesmyy.setData(RuntimeEnvironment.getApplication(), "haveCustomerCode", "JJ001");
	}

	@Test
	public void picksDownTheListsLogsInAndRemembersTheNames() throws Exception {
		Activity login = AppStartTest.launch();
		// With every field empty, one toast asks for company, department, user name and password
		// together.
		assertEquals("请输入公司名称，部门名称，用户名，密码", toastAfterClick(login, R.id.btlogin));
		open(login, R.id.tvcompanyname);
		// pick(0) chooses the first row of the picker just opened; once the first company is
		// picked, the department picker offers two departments.
		pick(0);
		assertEquals(List.of("销售部", "教练部"), open(login, R.id.tvDepartmentname));
		pick(0);
		assertEquals(List.of("张伟", "李娜"), open(login, R.id.tvusernamename));
		pick(0);
		assertEquals("北京朝阳店 销售部 张伟", text(login, R.id.tvcompanyname) + " " + text(login, R.id.tvDepartmentname)
				+ " " + text(login, R.id.tvusernamename));
		// With all three names set but no password, only the password prompt remains.
		assertEquals("请输入密码", toastAfterClick(login, R.id.btlogin));
		EditText pwd = login.findViewById(R.id.etpasswordname);
		pwd.setText("654321");
		// A wrong password gives an error toast and leaves the screen open.
		assertEquals("密码错误", toastAfterClick(login, R.id.btlogin));
		assertFalse(login.isFinishing());

		pwd.setText("123456");
		toastAfterClick(login, R.id.btlogin);
		// Success is judged by three things: the next started intent targets HomePageActivity, the
		// login screen finishes, and User_ID E1001 is saved.
		assertEquals(HomePageActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("E1001", SPreferencesmyy.getData(login, "User_ID", ""));

		// A second launch in the same test shows the saved company, department and user without
		// picking again, so only the password is typed.
		Activity again = AppStartTest.launch();
		assertEquals("北京朝阳店 销售部 张伟", text(again, R.id.tvcompanyname) + " " + text(again, R.id.tvDepartmentname)
				+ " " + text(again, R.id.tvusernamename));
		((EditText) again.findViewById(R.id.etpasswordname)).setText("123456");
		toastAfterClick(again, R.id.btlogin);
		assertTrue(again.isFinishing());
	}
}
