package com.evlaza.jiejing;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;

import com.evlaza.jiejing.util.SPreferencesmyy;

import standin.StandInServer;

/**
 * The backend stand-in (stubs/server) for a test: a fresh copy of its data on a free loopback
 * port, which the app's HttpURLConnection reaches as its HTTP proxy for http://server.example/.
 */
public class StandIn {
	private final StandInServer server;

	private StandIn(StandInServer server) {
		this.server = server;
	}

	public static StandIn start() {
		try {
			StandInServer server = StandInServer.start(0, Paths.get("stubs/server/data.txt"));
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			return new StandIn(server);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Stores what LoginLinkActivity and a remembered LoginActivity login of 张伟 (E1001, shop S101
	 * of company JJ001) leave in the preferences, for tests of the screens behind the login.
	 */
	public static void rememberLogin(Context context) {
		SPreferencesmyy.setData(context, "haveCustomerCode", "JJ001");
		SPreferencesmyy.setData(context, "User_ID", "E1001");
		SPreferencesmyy.setData(context, "Shop_ID", "S101");
		SPreferencesmyy.setData(context, "genjinrenGID", "E1001");
		SPreferencesmyy.setData(context, "genjinrenUserName", "张伟");
		SPreferencesmyy.setData(context, "TimeNow", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
	}

	public int port() {
		return server.port();
	}

	public void stop() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}
}
