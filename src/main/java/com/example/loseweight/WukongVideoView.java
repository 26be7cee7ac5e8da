package com.example.loseweight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.VideoView;

/**
 * The player's video view. It keeps track of buffering through the info listener that
 * PlayerActivity sets, and turns the user's OK key on a playing video into a pause that shows the
 * pause image and is reported as info 2073.
 */
public class WukongVideoView extends VideoView implements MediaPlayer.OnInfoListener {
	private MediaPlayer.OnInfoListener mInfoListener;
	private boolean mBuffering;
	private boolean mShowPause;
	private Drawable mPauseImage;

	public WukongVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPauseImage = context.getResources().getDrawable(R.drawable.pause);
		setWillNotDraw(false);
	}

	@Override
	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mInfoListener = l;
		super.setOnInfoListener(this);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == 1005) {
			mBuffering = true;
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END || what == 1006) {
			mBuffering = false;
		}
		return mInfoListener != null && mInfoListener.onInfo(mp, what, extra);
	}

	public boolean isBuffering() {
		return mBuffering;
	}

	/** VideoView gives -1 as the duration until a source is prepared and after an error. */
	public boolean isInPlaybackState() {
		return getDuration() >= 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
				&& isPlaying()) {
			pause();
			mShowPause = true;
			invalidate();
			onInfo(null, 2073, 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Hides the pause image and resumes the video. */
	public void dismissPauseButton() {
		mShowPause = false;
		invalidate();
		start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mShowPause) {
			int left = (getWidth() - mPauseImage.getIntrinsicWidth()) / 2;
			int top = (getHeight() - mPauseImage.getIntrinsicHeight()) / 2;
			mPauseImage.setBounds(left, top, left + mPauseImage.getIntrinsicWidth(),
					top + mPauseImage.getIntrinsicHeight());
			mPauseImage.draw(canvas);
		}
	}
}
