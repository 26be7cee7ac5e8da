/*
 * Plays a video identified by intent extras, using an m3u8 address built by Util or, on model
 * "M310", an mp4 address fetched in the background. A handler loop runs every second to track
 * position for the progress bar and mLastPosition; IO-error reloads and source switches restart
 * from that position. Buffering info events drive a spinner and analytics, and after 4.5 s of
 * buffering they trigger a switch to the mp4 address, at most once. onPause stores the video key,
 * position and accumulated watch time in shared preferences and reports buffering statistics to
 * MobclickAgent. Screen off, lost connectivity, completion or a double back press finish the
 * activity, and a pause info event opens PauseDialog, which can open MoreDialog through more().
 */
package com.example.loseweight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class PlayerActivity extends Activity implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener {
	/**
	 * Intent extra keys read in onCreate. PLAY_URI and PLAY_TYPE are required (either missing
	 * finishes the activity), PLAY_TITLE and PLAY_NUM default to empty, and PLAY_MARK defaults to
	 * true.
	 */
	public static final String PLAY_URI = "com.wukongtv.player.stream_uri";
	public static final String PLAY_TYPE = "com.wukongtv.player.stream_type";
	public static final String PLAY_TITLE = "com.wukongtv.player.stream_title";
	public static final String PLAY_NUM = "com.wukongtv.player.stream_num";
	public static final String PLAY_MARK = "com.wukongtv.player.stream_mark";

	/**
	 * Bundle key for the position saved in onSaveInstanceState and read back in
	 * onRestoreInstanceState.
	 */
	public static final String PLAYING_POSITION = "com.wukongtv.player.playing_progress";

	/**
	 * Keys written to PREFERENCES_FILE in onPause. The position goes under the literal key "time",
	 * which onCreate reads back only when PLAY_MARK is false.
	 */
	public static final String PREFERENCES_URL = "url";
	public static final String PREFERENCES_TYPE = "type";
	public static final String PREFERENCES_NAME = "name";
	public static final String PREFERENCES_NUM = "num";

	public static final String PREFERENCES_FILE = "PlaySharedPreferences";


	

	/**
	 * Preference key for the running total of watched seconds across sessions, increased in each
	 * onPause.
	 */
	public static final String TOTAL_WATCH_TIME = "total_watch_time";
	public WukongVideoView mVideoView;
	private String mYoukuID;
	private String mType;
	private String mTitle;
	private String mNum;
	private boolean mMark;

	private View mBufferingIcon;
	private TextView mBufferingText;
	private ImageView mBufferingSpin;

	/**
	 * Static, so it outlives this instance. onDestroy sets it to null, and the MSG_CHECK handler
	 * checks for null before updating it.
	 */
	public static ProgressBar mAlwaysProgress;
	/**
	 * MSG_CHECK reposts itself every second; MSG_CHECK_SLOW is posted 4,500 ms after a buffering
	 * start and removed at buffering end.
	 */
	public static final int MSG_CHECK = 2081;
	public static final int MSG_CHECK_SLOW = 2082;
	private MoreDialog mRecommendDialog;
	private PauseDialog mPauseDialog;
	private ErrorDialog mErrorDialog;
	public static final int RETRY_TIMES = 3;

	/**
	 * mStartTime is set once in onCreate and mResumeTime in each onResume. A zero mBufferStartTime
	 * means no stall is waiting to be reported.
	 */
	private long mStartTime = 0;
	private long mResumeTime = 0;
	private int mBufferFrequency = 0;
	private long mBufferStartTime = 0;
	private long mTotalBufferingTime = 0;
	/**
	 * Counts the reloads made by the error listener, checked against RETRY_TIMES.
	 */
	private int mRetryTimes = 0;
	private boolean mIsYoukuAddr = true;
	private String mMp4Url;
	private HuaweiMp4Task mHuaweiTask;
	private ChangeResolutionTask mChangeTask;

	private Handler mDelayHandler;
	
	ScreenStatReceiver screenStatReceiver;

	@SuppressLint({ "ShowToast", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_videoview);

		
		screenStatReceiver = new ScreenStatReceiver();
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);		
		// Unregistered in onDestroy; ScreenStatReceiver finishes the activity on screen off or
		// lost connectivity.
		registerReceiver(screenStatReceiver,intentFilter);
		
		mAlwaysProgress = (ProgressBar) findViewById(R.id.mediaalways_progress);
		// A max of 1000 makes the bar show progress in thousandths of the duration.
		mAlwaysProgress.setMax(1000);

		mVideoView = (WukongVideoView) findViewById(R.id.surface_view);

		mBufferingIcon = findViewById(R.id.buffering);

		mBufferingSpin = (ImageView) findViewById(R.id.buffering_spin);

		Intent intent = getIntent();
		mYoukuID = intent.getStringExtra(PLAY_URI);
		// finish() does not stop this method. The TextUtils.isEmpty check further down is what
		// keeps a missing ID or type from being played.
		if (mYoukuID == null)
			finish();
		mType = intent.getStringExtra(PLAY_TYPE);
		if (mType == null)
			finish();
		mTitle = intent.getStringExtra(PLAY_TITLE);
		if (mTitle == null)
			mTitle = "";
		mNum = intent.getStringExtra(PLAY_NUM);
		if (mNum == null)
			mNum = "";
		mMark = intent.getBooleanExtra(PLAY_MARK, true);
		mQuitToast = Toast.makeText(this, R.string.player_quit_toast,
				Toast.LENGTH_SHORT);
		mQuitToast.setGravity(Gravity.CENTER, 0, 0);

		sharedPreferences = getSharedPreferences(PREFERENCES_FILE,
				Context.MODE_PRIVATE);
		// With PLAY_MARK false, playback resumes at the position saved by the last onPause.
		// Otherwise mLastPosition stays 0 and playback starts from the beginning.
		if (!mMark) {
			mLastPosition = sharedPreferences.getInt("time", 0);
		}
		// This device model is played through the mp4 address instead of m3u8
		if (Build.MODEL.equals("M310")) {
			// The mp4 address is fetched off the main thread. Playback starts only when
			// HuaweiMp4Task's onPostExecute gets a non-empty address and calls videoPlay.
			mHuaweiTask = new HuaweiMp4Task();
			mHuaweiTask.execute(mYoukuID);
		} else {
			if (!TextUtils.isEmpty(mYoukuID) && !TextUtils.isEmpty(mType)) {
				String uri = Util.getM3u8Url(mYoukuID, mType);
				videoPlay(uri);
			} else {
				MobclickAgent.onEvent(PlayerActivity.this, "error_null");
				finish();
			}
		}

		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Only MEDIA_ERROR_IO (-1004), in either argument, is retried, up to RETRY_TIMES (3)
				// reloads from mLastPosition of the mp4 address once one plays, else of the m3u8
				// address; any other error shows the error dialog.
				if ((what == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_IO)
						&& mRetryTimes < RETRY_TIMES) {
					mRetryTimes++;
					String uri = mMp4Url != null ? mMp4Url : Util.getM3u8Url(mYoukuID, mType);
					rePlay(uri);
				} else {
					String errorWhat = String.valueOf(what) + "|"
							+ String.valueOf(extra);
					MobclickAgent.onEvent(PlayerActivity.this, "error",
							errorWhat);
					mErrorDialog = new ErrorDialog(PlayerActivity.this,R.style.error);
					mErrorDialog.show();
				}
				return true;
			}
		});

		mBufferingText = (TextView) findViewById(R.id.buffering_text);
		// The spinner shows from the start; the first MSG_CHECK that finds the video playing and
		// not buffering hides it and sets mPlayed.
		showBufferingAnimation(true);

		// Base time for the noplayquit seconds and the buffering percentages reported from
		// onPause.
		mStartTime = System.currentTimeMillis();

		mDelayHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == MSG_CHECK) {
					if (mVideoView.isPlaying() && !mVideoView.isBuffering()) {

						if (!mPlayed) {
							mPlayed = true;
							showBufferingAnimation(false);
						}
						int position = mVideoView.getCurrentPosition();
						mLastPosition = position;
						int duration = mVideoView.getDuration();
						if (mAlwaysProgress != null && duration > 0) {
							// The product is computed in long so it cannot overflow an int: 30,000
							// ms into a 120,000 ms video gives 250 of the bar's 1000.
							long pos = position * 1000L / duration;
							mAlwaysProgress.setProgress((int) pos);
						}
					}
					// Reposted whatever the state, so the check runs every second until onDestroy
					// or onCompletion removes it.
					mDelayHandler.sendEmptyMessageDelayed(MSG_CHECK, 1000);
					return true;
				} else if (msg.what == MSG_CHECK_SLOW) {
					// Reached only when a stall has lasted 4.5 s without BUFFERING_END removing
					// this message. mChangeTask is never cleared, so the switch runs at most once
					// per activity.
					if (mIsYoukuAddr) {
						if (mChangeTask == null) {
							mChangeTask = new ChangeResolutionTask();
							mChangeTask.execute(mYoukuID);
						}
					}
					return true;
				}
				return false;
			}
		});

		// Starts the once-a-second MSG_CHECK loop.
		mDelayHandler.sendEmptyMessageDelayed(MSG_CHECK, 1000);

		mRetryTimes = 0;
	}

	/**
	 * First start of a source: installs a new controller titled mTitle, routes completion and info
	 * callbacks to this activity, then seeks to mLastPosition and starts.
	 */
	public void videoPlay(String uri) {
		mVideoView.setVideoPath(uri);

		WukongMediaController controller = new WukongMediaController(this, false);
		mVideoView.setMediaController(controller);
		controller.setTitle(mTitle);

		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnInfoListener(this);

		mVideoView.requestFocus();
		mVideoView.seekTo(mLastPosition);
		mVideoView.start();
	}

	/**
	 * Used by the error retry and ChangeResolutionTask. Only the path changes; the controller and
	 * listeners set by videoPlay are kept.
	 */
	public void rePlay(String uri) {
		mVideoView.setVideoPath(uri);
		mVideoView.requestFocus();
		mVideoView.seekTo(mLastPosition);
		mVideoView.start();
	}

	@Override
	protected void onDestroy() {
		if (screenStatReceiver != null) {
			unregisterReceiver(screenStatReceiver);
		}
		// Both message types are removed so no handler callback touches the view after
		// destruction. Nulling the static bar drops its hold on this activity's view.
		mDelayHandler.removeMessages(MSG_CHECK);
		mDelayHandler.removeMessages(MSG_CHECK_SLOW);
		mAlwaysProgress = null;
		super.onDestroy();
	}


	@Override
	protected void onPause() {
		// Used only for the noplayquit event below.
		long secondsSinceStart = (System.currentTimeMillis() - mStartTime) / 1000;
		long totalWatchTime = sharedPreferences.getLong(TOTAL_WATCH_TIME, 0);
		// Only the seconds since the last resume are added, so each second is counted once.
		totalWatchTime = (System.currentTimeMillis() - mResumeTime) / 1000 + totalWatchTime;
		editor = sharedPreferences.edit();
		int time = mVideoView.getCurrentPosition();
		editor.putString(PREFERENCES_URL, mYoukuID);
		editor.putString(PREFERENCES_TYPE, mType);
		editor.putString(PREFERENCES_NUM, mNum);
		// Read back in onCreate on the next launch with PLAY_MARK false.
		editor.putInt("time", time);
		// For example, with 300 s stored and a pause 90 s after onResume, 390 is written.
		editor.putLong(TOTAL_WATCH_TIME, totalWatchTime);
		editor.putString(PREFERENCES_NAME, mTitle);
		editor.commit();
		// Closes out any stall still in progress, so it is reported and added to
		// mTotalBufferingTime before the totals below use it.
		sendBufferTime();

		String bufferFrequency = String.valueOf(mBufferFrequency);
		// onResume resets the counter, so each report covers one resumed session.
		if (mBufferFrequency != 0) {
			MobclickAgent.onEvent(PlayerActivity.this, "buffer_frequency",
					bufferFrequency);
		}

		// mPlayed is still false when no check has yet seen the video playing without buffering;
		// the event then reports how many seconds were spent waiting.
		if (!mPlayed) {
			String noplayQuit = String.valueOf(secondsSinceStart);
			MobclickAgent.onEvent(PlayerActivity.this, "noplayquit", noplayQuit);
		} else {
			sendTotalTimeStatistics();
		}

		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * Reports buffering as a whole percent of the time since onCreate. For example, 6,000 ms
	 * buffered over 40,000 ms gives 15, sent as total_buffer_percent and, because 40 s lies
	 * between 30 s and 60 s, also as buffer_percent_60. Sessions of 60 s or more send only the
	 * total.
	 */
	private void sendTotalTimeStatistics() {
		long currentPlayingDuration = System.currentTimeMillis() - mStartTime;
		long bufferingTimeQuota = 0;
		if (currentPlayingDuration != 0) {
			bufferingTimeQuota = mTotalBufferingTime * 100
					/ currentPlayingDuration;
			MobclickAgent.onEvent(PlayerActivity.this, "total_buffer_percent",
					String.valueOf(bufferingTimeQuota));
		}
		if (currentPlayingDuration < 30 * 1000) {
			MobclickAgent.onEvent(PlayerActivity.this, "buffer_percent_30",
					String.valueOf(bufferingTimeQuota));
		} else if (currentPlayingDuration < 60 * 1000) {
			MobclickAgent.onEvent(PlayerActivity.this, "buffer_percent_60",
					String.valueOf(bufferingTimeQuota));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
		mBufferFrequency = 0;
		mResumeTime = System.currentTimeMillis();
	}

	private long currentBackPressedTime;
	private static final int BACK_PRESSED_INTERVAL = 2500;
	private Toast mQuitToast;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	@Override
	public void onBackPressed() {
		// currentBackPressedTime starts at 0, so the first press always just shows the toast and
		// records the time; a second press within 2,500 ms finishes.
		if (System.currentTimeMillis() - currentBackPressedTime > BACK_PRESSED_INTERVAL) {
			currentBackPressedTime = System.currentTimeMillis();
			mQuitToast.show();
		} else {
			finish();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			int playing_progress = savedInstanceState.getInt(PLAYING_POSITION,
					0);
			// A stored 0 is treated as no saved position.
			if (playing_progress != 0 && mVideoView != null) {

				mVideoView.seekTo(playing_progress);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The position is saved only while the view is in a playback state.
		if (mVideoView != null && mVideoView.isInPlaybackState()) {
			outState.putInt(PLAYING_POSITION,
					mVideoView.getCurrentPosition());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
		if (mDelayHandler != null) {
			// Clears every pending message so the MSG_CHECK loop stops before finish.
			mDelayHandler.removeCallbacksAndMessages(null);
		}
		finish();
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {

		// Buffering start counts a stall, stamps its start time, shows the spinner and arms
		// MSG_CHECK_SLOW for 4.5 s. Buffering end reports the stall, disarms that check and hides
		// the spinner. 1005 and 1006 are handled exactly like the start and end constants.
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
		case 1005:
			mBufferFrequency++;
			mBufferStartTime = System.currentTimeMillis();
			showBufferingAnimation(true);
			mDelayHandler.sendEmptyMessageDelayed(MSG_CHECK_SLOW, 4500);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
		case 1006:
			sendBufferTime();
			mDelayHandler.removeMessages(MSG_CHECK_SLOW);
			showBufferingAnimation(false);
			mBufferingText.setText(R.string.player_buffering_text);
			break;
		case 2073:
			// Playback was paused by the video view
			mPauseDialog = new PauseDialog(this, R.style.pause);
			mPauseDialog.show();
			MobclickAgent.onEvent(PlayerActivity.this,"pause_dialog");

		default:
			break;
		}
		return false;
	}

	/**
	 * Reports the current stall once, in a bucket by its length in ms; for example, 3,200 ms goes
	 * to "2-5". Clearing mBufferStartTime at the end makes a later call, such as BUFFERING_END
	 * after onPause, do nothing.
	 */
	private void sendBufferTime() {
		if (mBufferStartTime != 0) {
			long bufferTime = System.currentTimeMillis() - mBufferStartTime;
			if (bufferTime > 0 && bufferTime <= 2000) {
				MobclickAgent.onEvent(PlayerActivity.this, "buffer_time",
						"0-2");
			} else if (bufferTime > 2000 && bufferTime <= 5000) {
				MobclickAgent.onEvent(PlayerActivity.this, "buffer_time",
						"2-5");
			} else if (bufferTime > 5000 && bufferTime <= 10000) {
				MobclickAgent.onEvent(PlayerActivity.this, "buffer_time",
						"5-10");
			} else if (bufferTime > 10000 && bufferTime <= 15000) {
				MobclickAgent.onEvent(PlayerActivity.this, "buffer_time",
						"10-15");
			} else {
				MobclickAgent.onEvent(PlayerActivity.this, "buffer_time",
						"15~");
			}
			// Stalls shorter than 1 s still add a full 1,000 ms to the total; a 300 ms stall
			// counts as 1,000.
			if (bufferTime < 1000) {
				bufferTime = 1000;
			}
			mTotalBufferingTime += bufferTime;
			mBufferStartTime = 0;
		}
	}

	private boolean mBufferingShowing;
	boolean mPlayed = false;
	int mLastPosition = 0;

	private void showBufferingAnimation(boolean show) {
		// mBufferingShowing starts false, so only a real change of state starts or stops the
		// animation.
		if (show != mBufferingShowing) {
			if (show) {
				mBufferingIcon.setVisibility(View.VISIBLE);
				// The spin view's background must be an AnimationDrawable for this cast.
				AnimationDrawable animationDrawable = (AnimationDrawable) mBufferingSpin
						.getBackground();
				animationDrawable.start();
			} else {
				mBufferingSpin.clearAnimation();
				mBufferingIcon.setVisibility(View.GONE);
			}
			mBufferingShowing = show;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Moves focus back to the video view; the key still goes on to the default handling below.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			mVideoView.requestFocus();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	 public class ScreenStatReceiver extends BroadcastReceiver {    
		 
		 
	        @Override
	        public void onReceive(Context context, Intent intent) {  
	        	// Pausing first keeps the position that onPause then saves.
	        	if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
	        		mVideoView.pause();
					finish();
				}else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
					
				}else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					// The connectivity broadcast fires on any change; the activity finishes only
					// when Util reports no connection.
					if (!Util.checkConnectivity(context)) {
						Toast.makeText(getApplicationContext(), R.string.player_network, Toast.LENGTH_SHORT).show();
						finish();
					}
				}
	                   
	        }  
	    }  
	   
	        
	 /**
	  * Called from PauseDialog's ok button. Each call builds a new MoreDialog, which loads its
	  * list again.
	  */
	 public void more(){
		mRecommendDialog = new MoreDialog(this,R.style.dialog);
		mRecommendDialog.show();
		MobclickAgent.onEvent(PlayerActivity.this,"playactivity_more_dialog");
	}
	 
	 class HuaweiMp4Task extends AsyncTask<String, Void, String>{

			@Override
			protected String doInBackground(String... params) {
				String youkuID = params[0];
				String mp4Url = null;
				// Without connectivity null is returned, and onPostExecute skips playing.
				if (Util.checkConnectivity(PlayerActivity.this)) {
					mp4Url = Util.getMp4(youkuID);
				}
				return mp4Url;
			}
	    	
			@Override
			protected void onPostExecute(String result) {
				if (!TextUtils.isEmpty(result)) {
					// Keeping the address makes later error reloads use the mp4 address.
					mMp4Url = result;
					videoPlay(result);
				}
			}
	    	 
	     }
	 
	 /**
	  * Same lookup as HuaweiMp4Task, but swaps the source in place with rePlay, keeping the
	  * controller and the last position.
	  */
	 class ChangeResolutionTask extends AsyncTask<String, Void, String>{

			@Override
			protected String doInBackground(String... params) {
				String youkuID = params[0];
				String mp4Url = null;
				if (Util.checkConnectivity(PlayerActivity.this)) {
					mp4Url =Util.getMp4(youkuID);
				}
				return mp4Url;
			}
	    	
			@Override
			protected void onPostExecute(String result) {
				if (!TextUtils.isEmpty(result)) {
					mMp4Url = result;
					rePlay(result);
					MobclickAgent.onEvent(PlayerActivity.this, "replay");
					Toast.makeText(PlayerActivity.this, R.string.change_resolution, Toast.LENGTH_SHORT).show();
				}
			}
	    	 
	     }
	
}
