/*
 * Base of the app's Robolectric tests. The Backend starts once per class; before each test
 * Backend, Weibo, XmlDB's cached instance and the app's activity list are reset, and the JVM's
 * default ProxySelector is wrapped so every URL the app opens is recorded in opened. Tests never
 * build activities themselves: next drains the intents the application asked to start, picks the
 * one of the wanted type and passes it to start, which keeps each controller in running so
 * controller and CLEAR_TOP reuse can find it later. Helpers that act (click, tapRow, more,
 * swipeLeft) end in idle, which pumps the main looper until AsyncTask's pool is empty, so
 * assertions read answered requests.
 */
package com.drarevik.luckyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.drarevik.luckyday.activities.HelpActivity;
import com.drarevik.luckyday.activities.HomeActivity;
import com.drarevik.luckyday.db.XmlDB;
import com.weibo.net.Weibo;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * Drives the app as Android would: starts it from the manifest's launcher, follows each activity it starts, and runs
 * the main looper while the requests go to the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Controllers of every activity built in this test, in start order; finished ones stay in the
	 * list, and start skips them only for CLEAR_TOP reuse.
	 */
	private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
	/**
	 * The selector in force when the test object is made, used to answer real lookups and put back
	 * after the test.
	 */
	private final ProxySelector proxies = ProxySelector.getDefault();
	/** Each URL the app opened (the JVM's proxy selector sees them all), "main " before those the main thread opened. */
	protected final List<String> opened = Collections.synchronizedList(new ArrayList<>());

	@BeforeClass
	public static void startBackend() {
		// Started once per class; each test only resets its data.
		Backend.start();
	}

	@Before
	public void freshState() throws Exception {
		Backend.reset();
		Weibo.reset();
		// Clears XmlDB's static sInstance by reflection so no instance held by an earlier test is
		// reused.
		Field prefs = XmlDB.class.getDeclaredField("sInstance");
		prefs.setAccessible(true);
		prefs.set(null, null);
		// The app's static activity list is emptied for the same reason.
		MyApplication.mAllActivity.clear();
		// Each URI is recorded when a connection asks for its proxy, then answered by the original
		// selector, so routing stays as before.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// The prefix lets a test tell requests opened on the UI thread from those opened
				// by background tasks.
				opened.add((Looper.getMainLooper().isCurrentThread() ? "main " : "") + uri);
				return proxies.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				proxies.connectFailed(uri, address, e);
			}
		});
	}

	@After
	public void systemProxies() {
		// @After runs even when a test fails, so the recording selector never reaches later tests.
		ProxySelector.setDefault(proxies);
	}

	protected MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	protected XmlDB prefs() {
		return XmlDB.getInstance(app());
	}

	/** Starts the app from its launcher intent and passes the splash, as a user who waits. */
	protected Activity launch() {
		// The launcher intent the package manager returns, that is, the manifest's launcher
		// activity.
		Activity splash = start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
		// Two seconds of looper time lets the splash's delayed work run, so the activity it starts
		// is queued for next.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return splash;
	}

	/** Starts the app from its launcher (a later run, with or without a stored login) and returns Home, its list loaded. */
	protected HomeActivity home(boolean loggedIn) {
		if (loggedIn) {
			storeLogin("1", "13800000001", "123456");
		}
		// firstGuide false stands for a phone past its first run, as storeLogin also writes it.
		prefs().saveKey("firstGuide", false);
		launch();
		HomeActivity home = next(HomeActivity.class);
		ListView list = home.findViewById(R.id.mHomeList);
		// Waits until the list holds data rows; headers and footers alone don't count.
		waitFor(() -> rows(list) > 0);
		return home;
	}

	/** Stores a login as the app does when one succeeds, on a phone past its first run. */
	protected void storeLogin(String id, String mobile, String password) {
		prefs().saveKey("firstGuide", false);
		prefs().saveKey("id", id);
		prefs().saveKey("mobile", mobile);
		prefs().saveKey("password", password);
	}

	/** Stores a Weibo login as the app does when one succeeds, on a phone past its first run. */
	protected void storeWeiboLogin(String id, String name, String uid) {
		prefs().saveKey("firstGuide", false);
		prefs().saveKey("id", id);
		prefs().saveKey("isWeiboLogin", true);
		prefs().saveKey("loginWeiboName", name);
		prefs().saveKey("loginWeiboUid", uid);
	}

	/** Unfolds the menu of a screen and taps one of its channels; the screen that opens. */
	protected <T extends Activity> T menu(Activity from, int channel, Class<T> screen) {
		click(from, R.id.rainbowBtn);
		click(from, channel);
		return next(screen);
	}

	/** The help page asked for (by the menu's help button or by the screen itself): binds Weibo there, as a user would. */
	protected void bindWeiboOnHelp(int page) {
		HelpActivity help = next(HelpActivity.class);
		assertEquals(page, help.getIntent().getIntExtra(HelpActivity.KEY_VIEW_FLAG, -1));
		click(help, R.id.mBundWeibo);
		assertToast("微博绑定成功");
	}

	/** The list's rows of data, without its header and footer. */
	protected int rows(ListView list) {
		// Example: 5 items with one header and one footer give 3.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	protected void tapRow(ListView list, int i) {
		// The position is shifted by the headers so i counts data rows; the id passed is i itself.
		list.performItemClick(null, i + list.getHeaderViewsCount(), i);
		idle();
	}

	/** Taps the list's "more" footer. */
	protected void more(ListView list) {
		// Takes the last adapter position as the footer, builds its view from the adapter and
		// clicks that view.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		idle();
	}

	@SuppressWarnings("unchecked")
	protected <T extends Activity> T start(Intent intent) {
		try {
			// The intent's component class is the type to build; an unknown class fails the test.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			for (ActivityController<? extends Activity> c : running) {
				// A CLEAR_TOP intent for a running, unfinished activity of the same type goes to
				// that instance through newIntent, as Android would deliver it, which is why next
				// can return an activity the test already holds.
				if (c.get().getClass() == type && !c.get().isFinishing()
						&& (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
					c.newIntent(intent);
					return (T) c.get();
				}
			}
			// setup drives create, start, resume and makes the activity visible before it is
			// returned.
			ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
			running.add(c);
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the app to start an activity of the given type (requests may still be under way) and starts it. */
	protected <T extends Activity> T next(Class<T> type) {
		// A one-element array, so the lambda can keep the match across waitFor's passes.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent intent;
			// Intents are taken off the queue in order, and those of other types or with no
			// component are dropped for good, so a later next can't find them.
			while (found[0] == null && (intent = shadowOf(app()).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
					found[0] = intent;
				}
			}
			return found[0] != null;
		});
		return start(found[0]);
	}

	/** The lifecycle of a running activity, to pause, stop or resume it as Android would. */
	protected ActivityController<? extends Activity> controller(Activity activity) {
		for (ActivityController<? extends Activity> c : running) {
			if (c.get() == activity) {
				return c;
			}
		}
		// Only activities built through start have a controller.
		throw new AssertionError("not running: " + activity);
	}

	/** Runs the main looper until every pending request has answered. */
	protected void idle() {
		// A condition that always holds leaves only the wait for quiet.
		waitFor(() -> true);
	}

	/** Runs the main looper until the condition holds and no request is on its way. */
	protected void waitFor(BooleanSupplier done) {
		// The app's requests are counted through AsyncTask's shared pool: its active threads and
		// queued tasks.
		ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Wall-clock limit of ten seconds; past it the test fails with "timed out".
		long end = System.currentTimeMillis() + 10000;
		int quiet = 0;
		while (System.currentTimeMillis() < end) {
			// Each pass first runs everything due on the main looper, where task results are
			// posted.
			shadowOf(Looper.getMainLooper()).idle();
			if (requests.getActiveCount() == 0 && requests.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()
					&& done.getAsBoolean() && ++quiet > 20) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** A finger's quick swipe from right to left across the screen. */
	protected void swipeLeft(Activity activity) {
		long t = SystemClock.uptimeMillis();
		// Down at x 400, a move to 250 and up at 100 on the same row within 40 ms: a 300-pixel
		// leftward swipe.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
		idle();
	}

	protected void click(Activity activity, int id) {
		// performClick runs the listener at once; idle then lets any request it started answer.
		activity.findViewById(id).performClick();
		idle();
	}

	/**
	 * Sets the text only and runs no looper time; a later click does the work.
	 */
	protected void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected boolean shown(Activity activity, int id) {
		// Checks only the view's own flag, not whether its parents are visible.
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	protected void assertToast(String expected) {
		// Only the latest toast is compared; earlier ones go unchecked.
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	/** Another user's phone: calls the backend the way the app does (through the JVM's proxy), with its own session. */
	protected static final class Phone {
		/**
		 * The name=value pair of the last Set-Cookie, sent back on later calls so a login carries
		 * over to them.
		 */
		private String mCookie;

		String get(String pathAndQuery) {
			try {
				// Goes through HttpURLConnection, so the JVM's proxy selector sees this request
				// just as it sees the app's, and it lands in opened as well.
				HttpURLConnection con = (HttpURLConnection) new URL("http://www.service.example/" + pathAndQuery)
						.openConnection();
				if (mCookie != null) {
					con.setRequestProperty("Cookie", mCookie);
				}
				try (InputStream in = con.getInputStream()) {
					if (con.getHeaderField("Set-Cookie") != null) {
						// Only the part before the first ';' is kept; cookie attributes are
						// dropped.
						mCookie = con.getHeaderField("Set-Cookie").split(";")[0];
					}
					return new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			} catch (IOException e) {
				// Error answers make getInputStream throw an IOException, which fails the test.
				throw new AssertionError(e);
			}
		}
	}
}
