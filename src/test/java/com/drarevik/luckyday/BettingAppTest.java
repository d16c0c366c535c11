package com.drarevik.luckyday;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.ListView;

import com.drarevik.luckyday.activities.HomeActivity;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * What the Home, Bet, My bets and Gift tests share: Home reached from the launcher (with or without a stored login),
 * taps that wait for the requests they send, and the rows of a pull-to-refresh list.
 */
abstract class BettingAppTest extends AppTest {

	/** Starts the app from its launcher and returns the Home it opens, its list loaded. */
	protected HomeActivity home(boolean loggedIn) {
		prefs().saveKey("firstGuide", false);
		if (loggedIn) {
			prefs().saveKey("id", "1");
			prefs().saveKey("mobile", "13800000001");
			prefs().saveKey("password", "123456");
		}
		launch();
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		HomeActivity home = next(HomeActivity.class);
		ListView list = home.findViewById(R.id.mHomeList);
		waitFor(() -> rows(list) > 0);
		return home;
	}

	/** Runs the main looper until no request is on its way and nothing is left to run. */
	protected void settle() {
		ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
	}

	protected void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	/** The list's rows of data, without its header and footer. */
	protected int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	protected void tapRow(ListView list, int i) {
		list.performItemClick(null, i + list.getHeaderViewsCount(), i);
		settle();
	}

	/** Taps the list's "more" footer. */
	protected void more(ListView list) {
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		settle();
	}
}
