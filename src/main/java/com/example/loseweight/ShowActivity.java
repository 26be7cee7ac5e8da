/*
 * Shows the splash layout, then uses a Timer to open MainActivity after two seconds and finishes
 * itself so that Back does not return to the splash.
 */
package com.example.loseweight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Timer;
import java.util.TimerTask;

public class ShowActivity extends Activity {

	public DisplayImageOptions mOptions;
	private Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_activity);
		// The TimerTask runs on the Timer's background thread, not the UI thread; the delay is
		// 2000 milliseconds.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Intent i = new Intent(ShowActivity.this, MainActivity.class);
				startActivity(i);
				ShowActivity.this.finish();
			}

		}, 2000);

	}

	@Override
	protected void onDestroy() {
		// Ends the timer's thread, and leaving the splash before the delay opens no main screen.
		timer.cancel();
		super.onDestroy();
	}

}
