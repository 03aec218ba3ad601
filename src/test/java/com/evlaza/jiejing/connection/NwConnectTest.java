/*
 * Posts two key-value parameters through NwConnect.asyncConnect to a local JDK HttpServer. It
 * checks that the reply string reaches the callback, that the callback runs on the main looper
 * thread, and that the request carries a sign header. The handler records the sign header and
 * body, and the test polls until the callback fires or about five seconds pass.
 */
package com.evlaza.jiejing.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evlaza.jiejing.common.CommonData;
import com.evlaza.jiejing.util.Base64;
import com.evlaza.jiejing.util.HMacMD5;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NwConnectTest {

	@Test
	public void keyValuePostIsSignedAndTheReplyReachesTheMainThread() throws Exception {
		// Filled on the server's thread: the sign header first, then the raw body.
		final String[] received = new String[2];
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			received[0] = exchange.getRequestHeaders().getFirst("sign");
			received[1] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] reply = "{\"code\":\"1\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		// The reply text, then whether the callback ran on the main thread or a worker.
		final String[] result = new String[2];
		try {
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("name", "张三");
			params.put("age", "30");
			new NwConnect().asyncConnect("http://localhost:" + server.getAddress().getPort() + "/upload", params, null,
					NwConnect.HttpMethod.POST, new HttpConnCallback() {
						@Override
						public void execute(String reply) {
							result[0] = reply;
							result[1] = Thread.currentThread() == Looper.getMainLooper().getThread() ? "main" : "worker";
						}
					});
			// Up to 100 rounds of 50 ms; idling the main looper each round lets queued main-thread
			// work, including the callback, run.
			for (int i = 0; i < 100 && result[0] == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			server.stop(0);
		}
		assertEquals("{\"code\":\"1\"}", result[0]);
		assertEquals("main", result[1]);
		// The expected signature is the HMAC-MD5 of the parameters sorted by key and joined as
		// key=value with &, keyed by CommonData.MD5KEY and Base64-encoded; sorting puts age before
		// name although name was put first.
		assertEquals(Base64.encode(HMacMD5.getHmacMd5Byte(CommonData.MD5KEY, "age=30&name=张三")), received[0]);
		// The body is multipart, each parameter appearing as a part named by its key.
		assertTrue(received[1].contains("name=\"name\"") && received[1].contains("张三"));
		assertTrue(received[1].contains("name=\"age\"") && received[1].contains("30"));
	}
}
