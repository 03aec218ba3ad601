/*
 * Checks IjConnect.doRequest against a local socket server. The first POST body is form-encoded
 * UTF-8, the reply's Set-Cookie is kept in CommonData.SESSIONID, and the second POST sends it back
 * as a Cookie header. serve runs the server on its own thread, records each raw request, and
 * answers every one with the same cookie and body.
 */
package com.evlaza.jiejing.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evlaza.jiejing.common.CommonData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IjConnectTest {

	/** Answers each request with the session cookie, as a login does, and keeps what came. */
	private static Thread serve(final ServerSocket server, final List<String> received) {
		// Loops until accept throws, which happens once the test's try-with-resources closes the
		// socket; the catch then ends the thread.
		Thread t = new Thread(() -> {
			try {
				while (true) {
					try (Socket s = server.accept()) {
						InputStream in = s.getInputStream();
						ByteArrayOutputStream head = new ByteArrayOutputStream();
						// Reads one byte at a time up to the blank line that ends the headers, so
						// no body bytes are taken before the length is known.
						while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
							head.write(in.read());
						}
						String h = head.toString("ISO-8859-1");
						// (?is) makes the match case-insensitive and lets the dots cross lines; a
						// request without Content-Length makes parseInt throw, which ends the
						// loop.
						int length = Integer.parseInt(h.replaceAll("(?is).*content-length: *(\\d+).*", "$1"));
						received.add(h + new String(in.readNBytes(length), StandardCharsets.UTF_8));
						OutputStream out = s.getOutputStream();
						// Content-Length 12 is the byte length of {"code":"1"}; Connection: close
						// asks the client not to reuse the socket.
						out.write(("HTTP/1.1 200 OK\r\nSet-Cookie: ERDSESSIONID=abc123; Path=/; HttpOnly\r\n"
								+ "Content-Length: 12\r\nConnection: close\r\n\r\n{\"code\":\"1\"}").getBytes(StandardCharsets.ISO_8859_1));
					}
				}
			} catch (Exception e) {
				// closed
			}
		});
		t.start();
		return t;
	}

	@Test
	public void aPostKeepsTheSessionCookieAndSendsItWithTheNextOne() throws Exception {
		List<String> received = new ArrayList<String>();
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			serve(server, received);
			String url = "http://localhost:" + server.getLocalPort() + "/api/User/PostUserLogin";
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("Pwd", "a&b=c 密"));
			// Cleared first so the assertion sees the cookie from this reply, not one left by
			// another test.
			CommonData.SESSIONID = "";
			IjConnect.doRequest(url, pairs);
			assertEquals("ERDSESSIONID=abc123", CommonData.SESSIONID);
			IjConnect.doRequest(url, pairs);
		}
		// Expected body: & and = percent-encoded, the space as +, and the Chinese character as its
		// UTF-8 bytes in percent form.
		assertTrue(received.get(0).endsWith("\r\n\r\nPwd=a%26b%3Dc+%E5%AF%86"));
		// The second request must carry the cookie name and value exactly as the reply set them;
		// the message shows the whole request on failure.
		assertTrue(received.get(1), received.get(1).contains("\r\nCookie: ERDSESSIONID=abc123\r\n"));
	}
}
