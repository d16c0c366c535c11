/*
 * Walks a first run the way a user would and reports it on standard output: each activity reached,
 * every visible non-empty text on Home in layout order, and a PNG of Home's window. NATIVE
 * graphics mode lets root.draw paint real pixels, and the qualifiers fix a 360x640dp xhdpi screen,
 * so the decor view has a size to give the bitmap.
 */
package com.drarevik.luckyday;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.drarevik.luckyday.activities.HomeActivity;
import com.drarevik.luckyday.activities.MyGuideViewActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here (README): launches the manifest's launcher activity in Robolectric with the backend stand-in
 * running, waits out the splash, passes the first-run guide as a user would, prints the screen it reaches and what it
 * shows, and saves a screenshot to target/start.png. Run alone: mvn test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		System.out.println("Started: " + launch().getClass().getSimpleName());
		MyGuideViewActivity guide = next(MyGuideViewActivity.class);
		System.out.println("Reached: " + guide.getClass().getSimpleName());
		ViewFlipper pages = guide.findViewById(R.id.guidePages);
		// Stops on the flipper's last page, the page whose click StartTest shows leading out of
		// the guide.
		while (pages.getDisplayedChild() < pages.getChildCount() - 1) {
			swipeLeft(guide);
		}
		pages.getCurrentView().performClick();
		HomeActivity home = next(HomeActivity.class);
		ListView list = home.findViewById(R.id.mHomeList);
		// Waits for loaded rows so that the dump and the screenshot show prizes rather than an
		// empty list.
		waitFor(() -> list.getAdapter().getCount() > 2);
		System.out.println("Reached: " + home.getClass().getSimpleName());
		print(home.getWindow().getDecorView(), "  ");
		View root = home.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so it matches the configured screen.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so Android ignores the quality value.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}

	private void print(View view, String indent) {
		// Returns before visiting children, so a hidden or gone view prints nothing for its whole
		// subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Line breaks become " | " so that each text stays on one output line.
			System.out.println(indent + ((TextView) view).getText().toString().replace("\n", " | "));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// The indent is passed on unchanged, so every line carries the same indent and the
				// order is depth-first.
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
