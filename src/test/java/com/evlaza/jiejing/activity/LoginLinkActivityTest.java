/*
 * Tests the company-linking screen a new user reaches from the login screen's link. It checks
 * field validation in order and a rejected password. It also checks a successful link that stores
 * the customer code and starts LoginActivity. The second test uses a password with a space,
 * ampersand, plus and Chinese characters; the link succeeding and JJ002 being stored shows the
 * value arrived unaltered.
 */
package com.evlaza.jiejing.activity;

import static com.evlaza.jiejing.Screens.open;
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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Linking the company: reached from the login screen's tvautoobtain link, as a new user does. */
@RunWith(RobolectricTestRunner.class)
public class LoginLinkActivityTest {
	@Rule
	public final StandIn stand = StandIn.loggedOut();

	@Test
	public void rightCodeAndPasswordStoreTheCodeAndOpenLogin() throws Exception {
		Activity login = AppStartTest.launch();
		// open clicks tvautoobtain on the login screen and returns the LoginLinkActivity it
		// started.
		LoginLinkActivity link = open(login, R.id.tvautoobtain, LoginLinkActivity.class);
		EditText code = link.findViewById(R.id.etclientcodename), pwd = link.findViewById(R.id.etcodepwdname);
		// Validation checks the code first: an empty code is reported before the password is
		// looked at.
		assertEquals("请输入客户代码", toastAfterClick(link, R.id.btloginlink));
		code.setText("JJ001");
		assertEquals("请输入代码密码", toastAfterClick(link, R.id.btloginlink));
		pwd.setText("111111");
		// A wrong code password keeps the link screen open.
		assertEquals("代码密码错误", toastAfterClick(link, R.id.btloginlink));
		assertFalse(link.isFinishing());

		pwd.setText("123456");
		toastAfterClick(link, R.id.btloginlink);
		assertEquals(LoginActivity.class.getName(), shadowOf(link).getNextStartedActivity().getComponent().getClassName());
		assertTrue(link.isFinishing());
		// The linked code is saved under haveCustomerCode, the same key LoginActivityTest sets
		// directly.
		assertEquals("JJ001", SPreferencesmyy.getData(link, "haveCustomerCode", ""));
	}

	@Test
	public void aPasswordWithSpaceAmpersandPlusAndChineseReachesTheServerWhole() throws Exception {
		LoginLinkActivity link = open(AppStartTest.launch(), R.id.tvautoobtain, LoginLinkActivity.class);
		((EditText) link.findViewById(R.id.etclientcodename)).setText("JJ002");
		((EditText) link.findViewById(R.id.etcodepwdname)).setText("悦动 8&8+8");
		// The toast text is not checked here; finishing and the stored JJ002 show the link went
		// through.
		toastAfterClick(link, R.id.btloginlink);
		assertTrue(link.isFinishing());
		assertEquals("JJ002", SPreferencesmyy.getData(link, "haveCustomerCode", ""));
	}
}
