/*
 * Quit-confirmation dialog for MainActivity. The themed constructor inflates the layout and wires
 * the buttons: each dismisses the dialog, then ok calls onQuit and close calls onContinue. Initial
 * focus goes to close. The single-argument constructor sets only context, leaving activity null
 * and no buttons wired.
 */
package com.example.loseweight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class MengDialog extends Dialog {
	/**
	 * The MainActivity that opened this dialog.
	 */
	public MainActivity activity;
	public static PlayerActivity playeractivity;
	Context context;

	public MengDialog(Context context) {
		super(context);
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public MengDialog(MainActivity mainactivity, int theme) {
		super(mainactivity, theme);
		activity = mainactivity;
		setContentView(R.layout.mengdialog);
		Button ok = (Button) findViewById(R.id.ok);
		Button close = (Button) findViewById(R.id.close);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				activity.onQuit();
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				activity.onContinue();
			}
		});
		close.requestFocus();
	}
}
