package com.drarevik.luckyday;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.drarevik.luckyday.activities.HelpActivity;
import com.drarevik.luckyday.activities.HomeActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * What the tests of the social screens share: the start with a stored login (Lucky), the way through the navigation
 * menu, binding Weibo on the help page, and another user's phone calling the same backend.
 */
abstract class SocialTest extends AppTest {

	/** Starts the app with Lucky's stored login and lands on Home. */
	protected HomeActivity loggedIn() {
		prefs().saveKey("id", "1");
		prefs().saveKey("mobile", "13800000001");
		prefs().saveKey("password", "123456");
		prefs().saveKey("firstGuide", false);
		launch();
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		return next(HomeActivity.class);
	}

	/** Unfolds the menu of a screen and taps one of its channels. */
	protected <T extends Activity> T open(Activity from, int channel, Class<T> screen) {
		click(from, R.id.rainbowBtn);
		click(from, channel);
		T opened = next(screen);
		idle();
		return opened;
	}

	/** The help page asked for (by the menu's help button or by the screen itself): binds Weibo there, as a user would. */
	protected void bindWeiboOnHelp(int page) {
		HelpActivity help = next(HelpActivity.class);
		assertEquals(page, help.getIntent().getIntExtra(HelpActivity.KEY_VIEW_FLAG, -1));
		click(help, R.id.mBundWeibo);
		assertToast("微博绑定成功");
	}

	/** Another user's phone: calls the backend the way the app does (through the JVM's proxy), with its own session. */
	protected static final class Phone {
		private String mCookie;

		String get(String pathAndQuery) {
			try {
				HttpURLConnection con = (HttpURLConnection) new URL("http://www.service.example/" + pathAndQuery)
						.openConnection();
				if (mCookie != null) {
					con.setRequestProperty("Cookie", mCookie);
				}
				try (InputStream in = con.getInputStream()) {
					if (con.getHeaderField("Set-Cookie") != null) {
						mCookie = con.getHeaderField("Set-Cookie").split(";")[0];
					}
					return new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}
	}
}
