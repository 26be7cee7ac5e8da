package com.example.loseweight;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;

/**
 * The player's media controller; it shows the video's title above the controls.
 */
public class WukongMediaController extends MediaController {
	private TextView mTitleView;

	public WukongMediaController(Context context, boolean useFastForward) {
		super(context, useFastForward);
		mTitleView = new TextView(context);
		mTitleView.setTextColor(Color.WHITE);
	}

	public void setTitle(String title) {
		mTitleView.setText(title);
	}

	@Override
	public void setAnchorView(View view) {
		// MediaController rebuilds its content here, so the title is added again each time.
		super.setAnchorView(view);
		addView(mTitleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
	}
}
