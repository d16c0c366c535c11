/*
 * Drives the app under Robolectric through AppTest's helpers to check pieces that several screens
 * share: the countdown on Home, images loaded into the bet gallery and its enlarged dialog, and
 * the request classes run against a JDK HttpServer on the loopback address. Each test begins with
 * launch() and gets screens through next(), which returns the started activity of the given class.
 * waitFor and idle let background loads and main-looper work finish before any assertion. The
 * upload test owns its server and stops it in finally, so a failed assertion still frees the port.
 * multipart and answer are that server's side, and bitmap reads what an ImageView shows.
 */
package com.drarevik.luckyday;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.drarevik.luckyday.activities.BatActivity;
import com.drarevik.luckyday.activities.HomeActivity;
import com.drarevik.luckyday.net.FilePostRequest;
import com.drarevik.luckyday.net.HttpUrlHelper;
import com.drarevik.luckyday.net.JsonGetRequest;
import com.drarevik.luckyday.net.callback.StringRequestCallback;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Shared parts: the countdown, AsyncImageView with its cache and ScaleImageProcessor, the net/ calls no screen makes yet. */
public class SharedPartsTest extends AppTest {

	@Test
	public void countdownOfATimedPrizeShowsHoursMinutesSecondsDownToZero() {
		// With firstGuide false the splash leads straight to Home, as StartTest shows, so no guide
		// pages stand in the way.
		prefs().saveKey("firstGuide", false);
		launch();
		HomeActivity home = next(HomeActivity.class);
		ListView list = home.findViewById(R.id.mHomeList);
		// The click below uses position 2, so the adapter must hold more than the header and one
		// row before it.
		waitFor(() -> list.getAdapter().getCount() > 2);
		// row 2 (after the header) is the cafe's latte voucher, drawn 3 hours after the stand-in's seed
		list.performItemClick(null, 2, 0);
		idle();
		// Any seconds value passes because the exact time since loading varies; the failure
		// message is the text actually shown.
		assertTrue(text(home, R.id.mPartakeState), text(home, R.id.mPartakeState).matches("02:59:[0-5]\\d"));
		// Moving the main looper's clock on by 61 minutes runs the ticking callbacks: 02:59:ss
		// less 01:01:00 is 01:58:ss, and the pattern also accepts 59 minutes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
		assertTrue(text(home, R.id.mPartakeState), text(home, R.id.mPartakeState).matches("01:5[89]:[0-5]\\d"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
		// About three hours have now passed in total, so the display must stop at zero rather than
		// show a negative time.
		assertEquals("00:00:00", text(home, R.id.mPartakeState));
	}

	@Test
	public void prizePicturesLoadFromTheServerAndTheLargeOneComesCroppedFromTheCache() {
		storeLogin("1", "13800000001", "123456");
		launch();
		HomeActivity home = next(HomeActivity.class);
		ListView list = home.findViewById(R.id.mHomeList);
		waitFor(() -> list.getAdapter().getCount() > 2);
		click(home, R.id.mSkipDetailPage);
		BatActivity bet = next(BatActivity.class);
		Gallery gallery = bet.findViewById(R.id.mBatGallery);
		// The image load is asynchronous and bitmap() gives null until a BitmapDrawable is set, so
		// both conditions are polled.
		waitFor(() -> gallery.getChildCount() > 0 && bitmap(gallery.getChildAt(0).findViewById(R.id.mBatLogo)) != null);
		Bitmap small = bitmap(gallery.getChildAt(0).findViewById(R.id.mBatLogo));
		// The served picture is 64 pixels wide, so the gallery keeps the bitmap at the size it was
		// downloaded.
		assertEquals(64, small.getWidth());
		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		// The tap opens a dialog whose content view has the large ImageView as its first child.
		ImageView large = (ImageView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content))
				.getChildAt(0);
		Bitmap shown = bitmap(large);
		// The same 64x64 source comes back as 480 by 800, so the dialog's picture is scaled and
		// cropped to that size rather than shown as downloaded.
		assertEquals(480, shown.getWidth());
		assertEquals(800, shown.getHeight());
	}

	@Test
	public void uploadSendsFormFieldsAndFileAsMultipartAndJsonGetReadsTheBody() throws Exception {
		Map<String, String> parts = new LinkedHashMap<>();
		// Port 0 lets the OS choose a free port; the URL base reads it back from getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/upload", exchange -> {
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			// The boundary is what follows "boundary=" (9 characters), for example "abc" from
			// "multipart/form-data; boundary=abc". This handler runs on the server's thread, and
			// parts is only read after waitFor has seen the callback.
			parts.putAll(multipart(exchange.getRequestBody().readAllBytes(), type.substring(type.indexOf("boundary=") + 9)));
			answer(exchange, 200, "{\"status\":\"1\"}");
		});
		// Non-ASCII text and a line break between fields check that jsonGet keeps UTF-8 and the
		// whole body.
		server.createContext("/info", exchange -> answer(exchange, 200, "{\"msg\":\"成功\",\n\"list\":[1,2]}"));
		server.createContext("/gone", exchange -> answer(exchange, 404, "not found"));
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			prefs().saveKey("firstGuide", false);
			launch();
			HomeActivity home = next(HomeActivity.class);
			// A zero byte, 0xFF, CRLF and "--" inside the file must come through byte for byte and
			// must not be mistaken for a line end or a boundary.
			byte[] bytes = { 'G', 'I', 'F', 0, (byte) 0xFF, '\r', '\n', '-', '-', 7 };
			File file = new File(app().getFilesDir(), "avatar.gif");
			Files.write(file.toPath(), bytes);
			FilePostRequest upload = new FilePostRequest(base + "/upload");
			HashMap<String, Object> form = new HashMap<>();
			// The Integer 1 has to arrive as the text "1".
			form.put("userId", 1);
			form.put("nickname", "Lucky");
			upload.setRequestParam(form);
			upload.setRequestFileAddr(file.getPath());
			String[] answer = new String[1];
			upload.setOnRequestCallBack(new StringRequestCallback<String>() {
				@Override
				public void callback(String target) {
					answer[0] = target;
				}
			});
			home.sendRequest(upload);
			waitFor(() -> answer[0] != null);
			assertEquals("{\"status\":\"1\"}", answer[0]);
			assertEquals("1", parts.get("userId"));
			assertEquals("Lucky", parts.get("nickname"));
			// ISO-8859-1 maps each char to exactly one byte, so the part text turns back into the
			// original file bytes.
			assertArrayEquals(bytes, parts.get("file").getBytes(StandardCharsets.ISO_8859_1));
			// Exactly two form fields plus the part named "file"; any extra part fails here.
			assertEquals(3, parts.size());

			JSONObject info = new JSONObject(HttpUrlHelper.jsonGet(new JsonGetRequest(base + "/info")));
			assertEquals("成功", info.getString("msg"));
			assertEquals(2, info.getJSONArray("list").length());
			// The 404 answer gives null rather than the body "not found".
			assertNull(HttpUrlHelper.jsonGet(new JsonGetRequest(base + "/gone")));

			// a request with no callback still lets its progress dialog go
			home.bindRequest2Dialog(new JsonGetRequest(base + "/info"), home);
			idle();
			// The dialog must already be dismissed once the main looper is idle.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server.stop(0);
		}
	}

	/** Parts of a multipart/form-data body by name, each content as ISO-8859-1 text (bytes kept). */
	private static Map<String, String> multipart(byte[] body, String boundary) {
		Map<String, String> parts = new LinkedHashMap<>();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		// Splitting "--B\r\n…\r\n--B--\r\n" on "--B" gives an empty first piece, one piece per
		// part, and "--\r\n" last, which the next two lines assert.
		String[] pieces = text.split(Pattern.quote("--" + boundary));
		assertEquals("", pieces[0]);
		assertEquals("--\r\n", pieces[pieces.length - 1]);
		for (int i = 1; i < pieces.length - 1; i++) {
			String piece = pieces[i];
			assertTrue(piece.startsWith("\r\n") && piece.endsWith("\r\n"));
			// Headers end at the first blank line; the content runs from there to just before the
			// CRLF that precedes the next boundary.
			int blank = piece.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(piece.substring(0, blank));
			assertTrue(name.find());
			parts.put(name.group(1), piece.substring(blank + 4, piece.length() - 2));
		}
		return parts;
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// Sends the exact byte length of the UTF-8 body, not the length of the String.
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Bitmap bitmap(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

}
