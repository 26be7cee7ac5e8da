package com.example.loseweight;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

/**
 * Dialog shown when playback fails; its button, like Back, closes it and leaves the player.
 */
public class ErrorDialog extends Dialog {

	public PlayerActivity playeractivity;

	public ErrorDialog(PlayerActivity playeractivity, int theme) {
		super(playeractivity, theme);
		this.playeractivity = playeractivity;
		setContentView(R.layout.errordialog);

		Button ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				ErrorDialog.this.playeractivity.finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		playeractivity.finish();
	}
}
