/*
 * Under Robolectric, on a landscape TV-sized screen, takes the launcher activity from the
 * manifest's launch intent instead of naming it, and builds the home screen from the intent the
 * splash itself started, so the real start chain is followed. After one idle pass it reads the
 * home screen's fields directly, renders the window before any paging, pages with HomeTest's
 * helpers, and writes the PNG last.
 */
package com.example.loseweight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device would: the manifest's launcher, then whatever it starts. It prints
 * what the home screen shows and saves the window as target/home.png. Run by the README's start
 * command; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class AppStart {

	/**
	 * InstrumentationRegistry is found by reflection, so the class is only needed at run time.
	 */
	@Test
	public void start() throws Exception {
		// A TV has no touch screen: the D-pad moves the focus.
		((Instrumentation) Class.forName("androidx.test.platform.app.InstrumentationRegistry")
				.getMethod("getInstrumentation").invoke(null)).setInTouchMode(false);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.example.loseweight");
		// The class named by the launch intent's component is built with that same intent, as a
		// launcher would start it.
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		System.out.println("launcher: " + splash.getClass().getSimpleName());
		// Real time passes beyond the splash's two-second delay, then the main looper is idled so
		// the start of the next screen runs.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric gives null here if the splash started nothing.
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("splash finished: " + splash.isFinishing() + ", started: "
				+ next.getComponent().getShortClassName());
		MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("page dots: " + home.mPointLinearLayout.getChildCount());
		System.out.println("continue shown: " + (home.mGoOnBtn.getVisibility() == View.VISIBLE));
		View root = home.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size and is drawn now, while page 1 shows, so
		// the saved PNG shows the first page although paging happens before saving.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Read after the draw above, as HomeTest also draws the bar before reading mtime.
		System.out.println("watch time: " + home.mCanvasView.mtime);
		System.out.println("page 1: " + titles(home));
		// D-pad right on the 4th entry shows each next page.
		for (int page = 2; page <= home.mPointLinearLayout.getChildCount(); page++) {
			HomeTest.press(HomeTest.page(home).l4, KeyEvent.KEYCODE_DPAD_RIGHT);
			System.out.println("page " + page + ": " + titles(home));
		}
		// The path is relative to the working directory.
		File png = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("window saved: " + png.getPath());
	}

	/**
	 * Only entries whose container is visible count, so empty slots on a short last page are
	 * skipped; each title is followed by " | ".
	 */
	private static String titles(MainActivity home) {
		SwitcherItem page = HomeTest.page(home);
		StringBuilder titles = new StringBuilder();
		for (TextView text : new TextView[] { page.text1, page.text2, page.text3, page.text4 }) {
			if (((View) text.getParent()).getVisibility() == View.VISIBLE) {
				titles.append(text.getText()).append(" | ");
			}
		}
		return titles.toString();
	}
}
