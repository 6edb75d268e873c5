/*
 * Robolectric tests for Utils. The rating check seeds the stored launch count and first-launch
 * time, then watches whether updatePreferences shows a new dialog. The client check sends one
 * request to a local JDK HttpServer that records the request headers and hands the exchange to
 * PostsServer.handle.
 */
package com.calteno.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.format.DateUtils;

import com.calteno.Constants;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import postsserver.PostsServer;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	/**
	 * Returns true only if this call showed a dialog. It compares counts because the shown-dialog
	 * list keeps growing across calls within one test.
	 */
	private static boolean prompts(long launchesBefore, long firstLaunch) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.getSharedPreferences(Constants.APP_NAME, 0).edit()
				.putLong(Constants.RATING_LAUNCH_COUNT_PREF, launchesBefore)
				.putLong(Constants.RATING_DATE_FIRST_LAUNCH_PREF, firstLaunch).commit();
		int shown = ShadowDialog.getShownDialogs().size();
		Utils.updatePreferences(activity);
		return ShadowDialog.getShownDialogs().size() > shown;
	}

	@Test
	public void ratingPromptWaitsForLaunchesAndDays() {
		long threeDaysAgo = System.currentTimeMillis() - 3 * DateUtils.DAY_IN_MILLIS;
		// Stored 6 becomes launch 7 and prompts, while 5 becomes 6 and does not, so the expected
		// threshold is 7 launches. A first launch one minute short of three days blocks the
		// prompt.
		assertTrue(prompts(6, threeDaysAgo));
		assertFalse(prompts(5, threeDaysAgo));
		assertFalse(prompts(6, threeDaysAgo + DateUtils.MINUTE_IN_MILLIS));
		// no first launch stored yet: this one becomes the first
		assertFalse(prompts(6, 0));
	}

	@Test
	public void clientSendsItsHeadersAndReadsGzip() throws Exception {
		List<Headers> received = new ArrayList<>();
		// Port 0 lets the system choose a free port, read back below for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			received.add(exchange.getRequestHeaders());
			PostsServer.handle(exchange);
		});
		server.start();
		try {
			HttpClient client = Utils.getHttpClient();
			// With count 8 and page 3 the server serves posts 16 to 23, as far as it has them.
			HttpResponse response = client.execute(new HttpGet("http://127.0.0.1:"
					+ server.getAddress().getPort() + "/?count=8&page=3"));
			assertEquals(200, response.getStatusLine().getStatusCode());
			// The server gzips because the client asked for it. The text is readable only because
			// the response interceptor unzipped it.
			assertTrue(EntityUtils.toString(response.getEntity()).contains("Cucumbers are about 95% water."));
			// A single recorded request shows the credentials went with the first try. A missing
			// Authorization header would have drawn a 401 and a second request.
			assertEquals(1, received.size());
			assertEquals(Constants.SECURE_UA, received.get(0).getFirst("User-Agent"));
			assertEquals(Constants.ENCODING_GZIP, received.get(0).getFirst(Constants.HEADER_ACCEPT_ENCODING));
			assertEquals(Constants.TIMEOUT_CONNECTION, HttpConnectionParams.getConnectionTimeout(client.getParams()));
			assertEquals(Constants.TIMEOUT_SOCKET, HttpConnectionParams.getSoTimeout(client.getParams()));
		} finally {
			server.stop(0);
		}
	}
}
