/*
 * Robolectric tests of PlayerActivity and VideoPlay: the address played, progress and spinner, the
 * switch to an MP4 address on a long stall, error retries, pause, Back, screen-off, network loss,
 * completion and what a pause saves. Most tests start the player from the home screen's first
 * entry, call the ShadowVideoView's listeners and onInfo directly, and move the main looper's
 * clock with idleFor. Tests that need the MP4 address run inside a FakeHost serving MP4_REPLY at
 * MP4_PATH. FakeHost is the HTTP proxy, so the request reaches it whatever host is named.
 */
package com.example.loseweight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * Counting hits on this path shows how often the MP4 lookup ran.
	 */
	static final String MP4_PATH = "/layout/phone2_1/play";
	/**
	 * Holds one address under results.3gphd, which the tests expect to become the video path.
	 */
	static final String MP4_REPLY = "{\"results\":{\"3gphd\":[{\"url\":\"http://cdn.example/a.mp4\"}]}}";

	/**
	 * The player gets the exact intent that the click on the first entry produced.
	 */
	static ActivityController<PlayerActivity> playFirstEntry() {
		MainActivity home = HomeTest.startHome();
		HomeTest.page(home).l1.performClick();
		return start(shadowOf(home).getNextStartedActivity());
	}

	/**
	 * setup runs create, start and resume, and idling then runs the work they posted, such as
	 * starting playback.
	 */
	static ActivityController<PlayerActivity> start(Intent intent) {
		ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return player;
	}

	static ShadowVideoView video(PlayerActivity player) {
		return shadowOf(player.mVideoView);
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * A 120000 ms duration makes getDuration non-negative, so WukongVideoView counts as in
	 * playback state. One second of looper time then lets posted updates see the new position.
	 */
	static void playAt(PlayerActivity player, int position) {
		video(player).setDuration(120000);
		player.mVideoView.seekTo(position);
		idleFor(1000);
	}

	@Test
	public void clickedEntryPlaysItsM3u8Address() {
		PlayerActivity player = playFirstEntry().get();
		// The timestamp segment differs per run, hence the pattern.
		assertTrue(video(player).getVideoPath().matches(
				"http://v.youku.com/player/getRealM3U8/vid/XNjQ0MDAwMDA1/type/mp4/ts/\\d+/useKeyframe/0/video.m3u8"));
		assertTrue(player.mVideoView.isPlaying());
		assertEquals(View.VISIBLE, player.findViewById(R.id.buffering).getVisibility());
	}

	@Test
	public void progressFollowsThePositionAndTheSpinnerHidesAtTheFirstFrame() {
		PlayerActivity player = playFirstEntry().get();
		playAt(player, 30000);
		// 30000 of 120000 ms is a quarter, shown as progress 250.
		assertEquals(250, ((ProgressBar) player.findViewById(R.id.mediaalways_progress)).getProgress());
		assertEquals(View.GONE, player.findViewById(R.id.buffering).getVisibility());
	}

	@Test
	public void aStallOfFourAndAHalfSecondsSwapsToTheMp4AddressOnce() throws Exception {
		try (FakeHost host = new FakeHost()) {
			host.bodies.put(MP4_PATH, MP4_REPLY);
			PlayerActivity player = playFirstEntry().get();
			playAt(player, 30000);
			// 701 is buffering start. A 2000 ms stall ended by 702 hides the spinner and, as the
			// null hit count shows, never triggers the MP4 lookup.
			player.mVideoView.onInfo(null, 701, 0);
			assertTrue(player.mVideoView.isBuffering());
			assertEquals(View.VISIBLE, player.findViewById(R.id.buffering).getVisibility());
			idleFor(2000);
			player.mVideoView.onInfo(null, 702, 0);
			assertEquals(View.GONE, player.findViewById(R.id.buffering).getVisibility());
			idleFor(5000);
			assertNull(host.hits.get(MP4_PATH));

			// WukongVideoView also treats 1005 as buffering start. After 4500 ms stalled the
			// lookup runs off the main thread, so the new path is awaited.
			player.mVideoView.onInfo(null, 1005, 0);
			idleFor(4500);
			FakeHost.waitFor(() -> video(player).getVideoPath().equals("http://cdn.example/a.mp4"));
			assertEquals("http://cdn.example/a.mp4", video(player).getVideoPath());
			assertEquals(player.getString(R.string.change_resolution), ShadowToast.getTextOfLatestToast());
			// A second long stall must not fetch again; the sleep gives any background request
			// time to arrive before the count is checked.
			player.mVideoView.onInfo(null, 701, 0);
			idleFor(5000);
			Thread.sleep(300);
			assertEquals(1, (int) host.hits.get(MP4_PATH));
		}
	}

	@Test
	public void error1004IsRetriedThreeTimesFromTheLastPositionThenTheErrorDialogLeaves() {
		PlayerActivity player = playFirstEntry().get();
		// The timestamp is stripped because a retry may rebuild the address with a new one.
		String m3u8 = video(player).getVideoPath().replaceAll("/ts/\\d+/", "/ts/");
		playAt(player, 30000);
		for (int i = 0; i < 3; i++) {
			// Path and position are changed before each error, so the asserts show that the player
			// put back the m3u8 address and the 30000 ms position.
			player.mVideoView.setVideoPath("broken");
			player.mVideoView.seekTo(0);
			video(player).getOnErrorListener().onError(null, 1, -1004);
			assertEquals(m3u8, video(player).getVideoPath().replaceAll("/ts/\\d+/", "/ts/"));
			assertEquals(30000, player.mVideoView.getCurrentPosition());
			assertNull(ShadowDialog.getLatestDialog());
		}
		// A fourth error, here with -1004 as what, opens ErrorDialog, whose ok button finishes the
		// player.
		video(player).getOnErrorListener().onError(null, -1004, 0);
		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(error instanceof ErrorDialog);
		error.findViewById(R.id.ok).performClick();
		assertTrue(player.isFinishing());
	}

	@Test
	public void anyOtherErrorOpensTheErrorDialogAndBackLeaves() {
		PlayerActivity player = playFirstEntry().get();
		// With extra -110 the dialog opens on the first error; Back dismisses it and finishes the
		// player.
		video(player).getOnErrorListener().onError(null, 1, -110);
		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(error instanceof ErrorDialog);
		error.onBackPressed();
		assertFalse(error.isShowing());
		assertTrue(player.isFinishing());
	}

	@Test
	public void userPauseOpensPauseDialogWhoseOkRecommendsAndCloseResumes() {
		PlayerActivity player = playFirstEntry().get();
		// OK on a playing video pauses it through WukongVideoView, and the player answers with
		// PauseDialog.
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertFalse(player.mVideoView.isPlaying());
		Dialog pause = ShadowDialog.getLatestDialog();
		assertTrue(pause instanceof PauseDialog);
		pause.findViewById(R.id.ok).performClick();
		// The pause dialog's ok opens MoreDialog; close then dismisses the pause dialog and
		// resumes playback.
		assertTrue(ShadowDialog.getLatestDialog() instanceof MoreDialog);
		pause.findViewById(R.id.close).performClick();
		assertFalse(pause.isShowing());
		assertTrue(player.mVideoView.isPlaying());
	}

	@Test
	public void backTwiceWithinTwoAndAHalfSecondsLeaves() throws Exception {
		PlayerActivity player = playFirstEntry().get();
		// The first Back only shows the toast. After 2600 ms the next Back counts as a first one
		// again, and a third right after it finishes.
		player.onBackPressed();
		assertEquals(player.getString(R.string.player_quit_toast), ShadowToast.getTextOfLatestToast());
		Thread.sleep(2600);
		player.onBackPressed();
		assertFalse(player.isFinishing());
		player.onBackPressed();
		assertTrue(player.isFinishing());
	}

	@Test
	public void completionLeaves() {
		PlayerActivity player = playFirstEntry().get();
		video(player).getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
	}

	@Test
	public void screenOffPausesAndLeavesWithoutAPauseDialog() {
		PlayerActivity player = playFirstEntry().get();
		// Screen-off pauses and finishes without showing PauseDialog.
		player.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(player.mVideoView.isPlaying());
		assertTrue(player.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void losingTheNetworkToastsAndLeaves() {
		PlayerActivity player = playFirstEntry().get();
		ConnectivityManager cm = (ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the connectivity broadcast makes the player toast and finish.
		shadowOf(cm).setActiveNetworkInfo(null);
		player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(player.getString(R.string.player_network), ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
	}

	@Test
	public void everyPauseSavesThePlaybackAndCountsEachSecondOnce() throws Exception {
		ActivityController<PlayerActivity> controller = playFirstEntry();
		PlayerActivity player = controller.get();
		// Watch time counts whole seconds: 1100 ms of play before the pause gives 1. The 1100 ms
		// spent paused adds nothing, and 1100 ms after resume brings the total to 2, so no second
		// is counted twice.
		playAt(player, 42000);
		Thread.sleep(1100);
		controller.pause();
		android.content.SharedPreferences prefs = player.getSharedPreferences("PlaySharedPreferences", 0);
		assertEquals("XNjQ0MDAwMDA1", prefs.getString("url", null));
		assertEquals("mp4", prefs.getString("type", null));
		assertEquals("1", prefs.getString("num", null));
		assertEquals("全身燃脂操", prefs.getString("name", null));
		assertEquals(42000, prefs.getInt("time", 0));
		assertEquals(1, prefs.getLong("total_watch_time", 0));
		Thread.sleep(1100);
		controller.resume();
		Thread.sleep(1100);
		controller.pause();
		assertEquals(2, prefs.getLong("total_watch_time", 0));
	}

	@Test
	public void continueReopensTheSavedVideoAtItsPosition() {
		// The saved playback holds position 42000, which the reopened player seeks to.
		HomeTest.savePlayback("XNjQ0MDAwMDA3", 0);
		MainActivity home = HomeTest.startHome();
		home.mGoOnBtn.performClick();
		PlayerActivity player = start(shadowOf(home).getNextStartedActivity()).get();
		assertTrue(video(player).getVideoPath().contains("/vid/XNjQ0MDAwMDA3/type/mp4/"));
		assertEquals(42000, player.mVideoView.getCurrentPosition());
	}

	@Test
	public void modelM310PlaysTheMp4AddressFromTheStart() throws Exception {
		// With this model the MP4 address is fetched and played from the start. The lookup runs in
		// the background, so the path is awaited.
		ShadowBuild.setModel("M310");
		try (FakeHost host = new FakeHost()) {
			host.bodies.put(MP4_PATH, MP4_REPLY);
			PlayerActivity player = playFirstEntry().get();
			FakeHost.waitFor(() -> "http://cdn.example/a.mp4".equals(video(player).getVideoPath()));
			assertEquals("http://cdn.example/a.mp4", video(player).getVideoPath());
			assertTrue(player.mVideoView.isPlaying());
		}
	}

	@Test
	public void getMp4GivesNothingWhenTheReplyIsNotTheExpectedJson() throws Exception {
		try (FakeHost host = new FakeHost()) {
			// A reply without 3gphd gives an empty string after exactly one request.
			host.bodies.put(MP4_PATH, "{\"results\":{}}");
			assertEquals("", Util.getMp4("XNjQ0MDAwMDA1"));
			assertEquals(1, (int) host.hits.get(MP4_PATH));
		}
	}

	@Test
	public void videoPlayResumesFallsBackToMp4OnceAndSavesOnPause() throws Exception {
		// VideoPlay reads its resume position from the test preferences. With mark continue it
		// seeks there, to 5000 ms.
		RuntimeEnvironment.getApplication().getSharedPreferences("test", 0).edit().putInt("time", 5000).commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlay.class)
				.putExtra("url", "XNjQ0MDAwMDA1").putExtra("type", "mp4").putExtra("num", "1")
				.putExtra("mark", "continue");
		try (FakeHost host = new FakeHost()) {
			host.bodies.put(MP4_PATH, MP4_REPLY);
			ActivityController<VideoPlay> controller = Robolectric.buildActivity(VideoPlay.class, intent).setup();
			VideoPlay play = controller.get();
			ShadowVideoView video = shadowOf(play.video);
			// Here the timestamp segment has exactly ten digits.
			assertTrue(video.getVideoURIString().matches(
					"http://v.you.com/player/getRealM3U8/vid/XNjQ0MDAwMDA1/type/mp4/ts/\\d{10}/useKeyframe/0/video.m3u8"));
			assertEquals(5000, play.video.getCurrentPosition());
			// The first error is handled, returning true, by switching to the MP4 address. A
			// second error returns false and fetches nothing more, so there is one hit.
			assertTrue(video.getOnErrorListener().onError(null, 1, 0));
			assertEquals("http://cdn.example/a.mp4", video.getVideoURIString());
			assertFalse(video.getOnErrorListener().onError(null, 1, 0));
			assertEquals(1, (int) host.hits.get(MP4_PATH));

			// On pause VideoPlay saves url, type, num and the current position, 8000, to the same
			// test preferences.
			play.video.seekTo(8000);
			controller.pause();
			android.content.SharedPreferences prefs = play.getSharedPreferences("test", 0);
			assertEquals("XNjQ0MDAwMDA1", prefs.getString("url", null));
			assertEquals("mp4", prefs.getString("type", null));
			assertEquals("1", prefs.getString("num", null));
			assertEquals(8000, prefs.getInt("time", 0));
		}
	}
}
