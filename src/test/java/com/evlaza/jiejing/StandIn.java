package com.evlaza.jiejing;

import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import android.content.Context;

import com.evlaza.jiejing.util.SPreferencesmyy;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

/**
 * The backend stand-in (stubs/server) for each test of a class, as a JUnit rule
 * ({@code @Rule public final StandIn stand = StandIn.loggedIn();}): a fresh copy of its data on a
 * free loopback port, which the app's HttpsURLConnection reaches as its HTTPS proxy for
 * https://server.example/, trusting the stand-in's certificate; AsyncTasks run doInBackground at once.
 */
public class StandIn extends ExternalResource {
	private final boolean rememberLogin;
	private StandInServer server;

	private StandIn(boolean rememberLogin) {
		this.rememberLogin = rememberLogin;
	}

	/** For the screens behind the login: 张伟's login is remembered (see {@link #rememberLogin}). */
	public static StandIn loggedIn() {
		return new StandIn(true);
	}

	/** Nobody has logged in yet: the company link and login screens. */
	public static StandIn loggedOut() {
		return new StandIn(false);
	}

	@Override
	protected void before() throws Throwable {
		// Port 0 takes a free port; the data file is read anew for every test, so one test's
		// writes don't reach the next.
		server = StandInServer.start(0, Paths.get("stubs/server/data.txt"));
		// HttpsURLConnection reads these properties when it connects, so every https request of
		// the app goes through the server.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.port()));
		// Only connections created after this call use the socket factory that trusts the server's
		// certificate.
		HttpsURLConnection.setDefaultSSLSocketFactory(StandInServer.tls().getSocketFactory());
		// Runnable::run does the background work on the calling thread, so only onPostExecute
		// waits for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		if (rememberLogin) {
			// Written in before(), so the preferences exist before the test starts any activity.
			rememberLogin(RuntimeEnvironment.getApplication());
		}
	}

	/** Runs the steps while the stand-in can't be reached: the app's proxy points at a closed port. */
	public static void unreachable(Runnable steps) {
		String port = System.getProperty("https.proxyPort");
		// Connections to the proxy on port 1 are refused, so requests fail the way an unreachable
		// backend makes them fail.
		System.setProperty("https.proxyPort", "1");
		try {
			steps.run();
		} finally {
			// Restored in finally so a failing step doesn't leave later steps unable to reach the
			// server.
			System.setProperty("https.proxyPort", port);
		}
	}

	@Override
	protected void after() {
		server.stop();
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	/**
	 * Stores what LoginLinkActivity and a remembered LoginActivity login of 张伟 (E1001, shop S101
	 * of company JJ001) leave in the preferences.
	 */
	private static void rememberLogin(Context context) {
		SPreferencesmyy.setData(context, "haveCustomerCode", "JJ001");
		SPreferencesmyy.setData(context, "User_ID", "E1001");
		SPreferencesmyy.setData(context, "Shop_ID", "S101");
		SPreferencesmyy.setData(context, "genjinrenGID", "E1001");
		SPreferencesmyy.setData(context, "genjinrenUserName", "张伟");
		// Written at every test start, so it always carries the current day in yyyy-MM-dd.
		SPreferencesmyy.setData(context, "TimeNow", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
	}
}
