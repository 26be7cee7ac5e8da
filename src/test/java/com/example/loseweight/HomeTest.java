/*
 * Robolectric tests of the splash and home screens: pages and dots, D-pad paging, entry and
 * continue clicks, the watch-time bar, the quit dialog and list syncing. Data is seeded before
 * startHome by writing the private list file or the playback preferences, since the home screen
 * reads them when it starts. The current page is inspected through the SwitcherItem tag. Network
 * tests run inside a FakeHost, which answers 404 for any path without a body. AppStart,
 * MoreDialogTest and PlayerTest reuse the static helpers.
 */
package com.example.loseweight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Idling after setup runs what the activity posted while it was created, so callers see the
	 * first page already filled.
	 */
	static MainActivity startHome() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/**
	 * Each page view carries its SwitcherItem as its tag, so this returns the holder of the page
	 * now shown.
	 */
	static SwitcherItem page(MainActivity home) {
		return (SwitcherItem) home.mSwitcher.getCurrentView().getTag();
	}

	/**
	 * Returns the index of the first dot whose drawable was made from point2, the lit one, or -1
	 * when none is lit.
	 */
	static int litDot(MainActivity home) {
		for (int i = 0; i < home.mPointLinearLayout.getChildCount(); i++) {
			ImageView dot = (ImageView) home.mPointLinearLayout.getChildAt(i);
			if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.point2) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The focus request is asserted so the key reaches this entry. The event goes through the root
	 * view so the window's key handling and focus search run, then idling runs any page switch
	 * that was posted.
	 */
	static void press(View entry, int keyCode) {
		assertTrue(entry.requestFocus());
		entry.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Mode 0 is MODE_PRIVATE. Written before startHome, the file is read in place of the bundled
	 * list.
	 */
	static void savePrivateFile(String name, String content) throws Exception {
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, 0)) {
			out.write(content.getBytes("UTF-8"));
		}
	}

	/**
	 * Writes the preferences file and keys that PlayerTest shows the player saving on pause, with
	 * a 42000 ms position, so the continue button has a video to resume.
	 */
	static void savePlayback(String url, long totalWatchTime) {
		RuntimeEnvironment.getApplication().getSharedPreferences("PlaySharedPreferences", Context.MODE_PRIVATE)
				.edit().putString("url", url).putString("type", "mp4").putString("num", "1")
				.putString("name", "美腿塑形").putInt("time", 42000)
				.putLong("total_watch_time", totalWatchTime).commit();
	}

	@Test
	public void splashOpensHomeAfterTwoSeconds() throws Exception {
		// FakeHost.waitFor allows up to 200 rounds of 25 ms, about five seconds, for the
		// two-second delay to end.
		ShowActivity splash = Robolectric.buildActivity(ShowActivity.class).setup().get();
		assertFalse(splash.isFinishing());
		FakeHost.waitFor(() -> splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	/**
	 * The bundled list fills three pages, so there are three dots and the first is lit.
	 */
	@Test
	public void homeShowsFirstPageOfBundledListWithOneDotPerPage() {
		MainActivity home = startHome();
		SwitcherItem page = page(home);
		assertEquals("全身燃脂操", page.text1.getText().toString());
		assertEquals("手臂紧致", page.text4.getText().toString());
		assertEquals(R.drawable.image2, shadowOf(page.pic2.getDrawable()).getCreatedFromResId());
		assertEquals(3, home.mPointLinearLayout.getChildCount());
		assertEquals(0, litDot(home));
	}

	@Test
	public void dpadTurnsPagesAndStopsAtTheLast() {
		MainActivity home = startHome();
		press(page(home).l4, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("晨起拉伸", page(home).text1.getText().toString());
		assertEquals(1, litDot(home));
		press(page(home).l4, KeyEvent.KEYCODE_DPAD_RIGHT);
		SwitcherItem last = page(home);
		assertEquals("快走减脂", last.text1.getText().toString());
		assertEquals(R.drawable.image9, shadowOf(last.pic1.getDrawable()).getCreatedFromResId());
		// Only the first slot is visible on the last page, so the bundled list has 4 + 4 + 1 = 9
		// entries, and the ninth shows image9.
		assertEquals(View.INVISIBLE, last.l2.getVisibility());
		assertEquals(2, litDot(home));
		// Left on the first entry returns to the previous page with focus on its fourth entry.
		press(last.l1, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("晨起拉伸", page(home).text1.getText().toString());
		assertTrue(page(home).l4.isFocused());
		assertEquals(1, litDot(home));
	}

	@Test
	public void rightOnTheLastEntryOfTheLastPageStaysThere() throws Exception {
		// Eight entries fill exactly two pages of four, so the last entry has no page after it.
		StringBuilder list = new StringBuilder("[");
		for (int i = 1; i <= 8; i++) {
			list.append(i > 1 ? "," : "").append("{\"name\":\"n").append(i)
					.append("\",\"pic\":\"p\",\"url\":\"u\",\"type\":\"mp4\",\"mp4\":\"m\"}");
		}
		savePrivateFile("list.json", list.append("]").toString());
		MainActivity home = startHome();
		press(page(home).l4, KeyEvent.KEYCODE_DPAD_RIGHT);
		SwitcherItem last = page(home);
		press(last.l4, KeyEvent.KEYCODE_DPAD_RIGHT);
		// The same SwitcherItem object shows that the switcher kept its view.
		assertEquals(last, page(home));
		assertEquals("n5", last.text1.getText().toString());
		assertEquals(1, litDot(home));
	}

	@Test
	public void entryKeysMayComeInAnyOrderAndUnknownKeysAreSkipped() throws Exception {
		// url comes first and an extra time key is present; the entry still opens with its name,
		// url and mp4.
		savePrivateFile("list.json",
				"[{\"url\":\"u1\",\"name\":\"新动作\",\"time\":5,\"mp4\":\"m\",\"pic\":\"p\",\"type\":\"mp4\"}]");
		MainActivity home = startHome();
		page(home).l1.performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals("新动作", intent.getStringExtra(PlayerActivity.PLAY_TITLE));
		assertEquals("u1", intent.getStringExtra(PlayerActivity.PLAY_URI));
		assertEquals("m", intent.getStringExtra("com.wukongtv.player.stream_mp4"));
	}

	@Test
	public void clickingAnEntryPlaysItFromTheStart() {
		MainActivity home = startHome();
		// Page 2's second entry, l2, is the sixth of the bundled list.
		press(page(home).l4, KeyEvent.KEYCODE_DPAD_RIGHT);
		page(home).l2.performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("睡前瑜伽", intent.getStringExtra(PlayerActivity.PLAY_TITLE));
		assertEquals("XNjQ0MDAwMDA6", intent.getStringExtra(PlayerActivity.PLAY_URI));
		assertEquals("mp4", intent.getStringExtra(PlayerActivity.PLAY_TYPE));
		assertEquals("http://static.media-host.example/json/fitness/video6.mp4",
				intent.getStringExtra("com.wukongtv.player.stream_mp4"));
		assertEquals("1", intent.getStringExtra(PlayerActivity.PLAY_NUM));
		// PLAY_MARK true goes with a start from the beginning; the continue button sends false.
		assertTrue(intent.getBooleanExtra(PlayerActivity.PLAY_MARK, false));
	}

	@Test
	public void continueShowsOnlyWithASavedVideoAndResumesIt() {
		MainActivity home = startHome();
		assertEquals(View.INVISIBLE, home.mGoOnBtn.getVisibility());
		savePlayback("XNjQ0MDAwMDA3", 0);
		// A fresh home screen is built, since the button's visibility follows the preferences as
		// they were at start.
		home = startHome();
		assertEquals(View.VISIBLE, home.mGoOnBtn.getVisibility());
		home.mGoOnBtn.performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("XNjQ0MDAwMDA3", intent.getStringExtra(PlayerActivity.PLAY_URI));
		assertEquals("美腿塑形", intent.getStringExtra(PlayerActivity.PLAY_TITLE));
		assertFalse(intent.getBooleanExtra(PlayerActivity.PLAY_MARK, true));
	}

	@Test
	public void watchTimeBarShowsTheSavedTotalAndTheClickAddsTenMinutes() {
		// 3725 s is 1 h 2 min 5 s, and the seconds are dropped, so the text is 1小时2分. The click
		// adds 600 s, giving 4325 s, shown as 1小时12分.
		savePlayback("XNjQ0MDAwMDA3", 3725);
		MainActivity home = startHome();
		CanvasView canvas = home.mCanvasView;
		// The bar is drawn before mtime is read each time.
		canvas.draw(new Canvas(Bitmap.createBitmap(960, 200, Bitmap.Config.ARGB_8888)));
		assertEquals("1小时2分", canvas.mtime);
		canvas.performClick();
		canvas.draw(new Canvas(Bitmap.createBitmap(960, 200, Bitmap.Config.ARGB_8888)));
		assertEquals("1小时12分", canvas.mtime);
	}

	@Test
	public void backAsksBeforeQuitting() {
		MainActivity home = startHome();
		// The first Back opens the quit dialog, and its close button keeps the home screen. A
		// second dialog's ok button finishes the activity.
		home.onBackPressed();
		Dialog quit = ShadowDialog.getLatestDialog();
		assertTrue(quit.isShowing());
		quit.findViewById(R.id.close).performClick();
		assertFalse(quit.isShowing());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertTrue(home.isFinishing());
	}

	@Test
	public void syncSavesTheListThatTheNextStartShowsAndAFailureKeepsIt() throws Exception {
		// The first request gets a 200 and saves the one-entry list. The second gets a 404 and
		// leaves that file as it was.
		try (FakeHost host = new FakeHost()) {
			host.bodies.put("/list.json", "[{\"name\":\"新动作\",\"pic\":\"p\",\"url\":\"u1\",\"type\":\"mp4\",\"mp4\":\"m\"}]");
			Context app = RuntimeEnvironment.getApplication();
			JsonHandle.requestAndSave(host.url("/list.json"), "list.json", app);
			JsonHandle.requestAndSave(host.url("/missing.json"), "list.json", app);
		}
		// Started after the host closed, the home screen shows the saved list: one entry on one
		// page, so l2 is hidden and there is one dot.
		MainActivity home = startHome();
		assertEquals("新动作", page(home).text1.getText().toString());
		assertEquals(View.INVISIBLE, page(home).l2.getVisibility());
		assertEquals(1, home.mPointLinearLayout.getChildCount());
	}

	@Test
	public void startFetchesBothListsFromTheMediaHost() throws Exception {
		// Only morelist.json has a body. list.json is requested once, gets a 404 and is not saved,
		// while morelist.json is saved with its empty array.
		try (FakeHost host = new FakeHost()) {
			host.bodies.put("/json/fitness/morelist.json", "[]");
			startHome();
			// Waits on both outcomes because the fetches finish off the main thread.
			FakeHost.waitFor(() -> host.hits.containsKey("/json/fitness/list.json")
					&& RuntimeEnvironment.getApplication().getFileStreamPath("morelist.json").exists());
			assertEquals(1, (int) host.hits.get("/json/fitness/list.json"));
			assertFalse(RuntimeEnvironment.getApplication().getFileStreamPath("list.json").exists());
		}
	}

	@Test
	public void headerFallsBackToShowtextWhenTheImageCannotLoad() throws Exception {
		// showtext.png has no body, so the host's 404 makes the header fall back to the bundled
		// showtext drawable after one request.
		try (FakeHost host = new FakeHost()) {
			MainActivity home = startHome();
			FakeHost.waitFor(() -> MainActivity.mShowImage.getDrawable() != null);
			assertNotNull(MainActivity.mShowImage.getDrawable());
			assertEquals(R.drawable.showtext,
					shadowOf(MainActivity.mShowImage.getDrawable()).getCreatedFromResId());
			assertEquals(1, (int) host.hits.get("/json/fitness/showtext.png"));
		}
	}
}
