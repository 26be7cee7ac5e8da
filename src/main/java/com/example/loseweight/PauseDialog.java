/*
 * Dialog that PlayerActivity shows on a pause info event, built through the (PlayerActivity, int)
 * constructor, which is the only one that sets playeractivity. Its ok button opens the
 * recommendation dialog through more() and stays open itself. The close button and back both
 * dismiss it and call dismissPauseButton on the activity's video view.
 */
package com.example.loseweight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class PauseDialog extends Dialog{
	
	Context context;
	
	public PlayerActivity playeractivity;
	
	public PauseDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void onBackPressed() {
		playeractivity.mVideoView.dismissPauseButton();
		super.onBackPressed();
	}





	public PauseDialog(PlayerActivity playeractivity,int theme){
		super(playeractivity,theme);
		this.playeractivity = playeractivity;
		setContentView(R.layout.pausedialog);
		
		Button ok = (Button)findViewById(R.id.ok);
		Button close = (Button)findViewById(R.id.close);
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This dialog is not dismissed here, so the recommendation dialog opens on top of
				// it.
				PauseDialog.this.playeractivity.more();
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				PauseDialog.this.playeractivity.mVideoView.dismissPauseButton();
			}
		});
	}
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
