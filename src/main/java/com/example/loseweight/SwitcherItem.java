/*
 * Inflates the four-entry screen layout, looks up its entry containers, pictures and captions, and
 * tags the root view with this object. MainActivity fills the screen for a page number through
 * setNext or setPrev. Clicks are forwarded as a slot position to MainActivity.play. Only the two
 * edge entries listen for D-pad keys, which they forward to MainActivity.prevPage or nextPage.
 */
package com.example.loseweight;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

//
// SwitcherItem is one screen of four video entries; clicking an entry
// starts playback, and D-pad left/right on the edge entries turns the page.
//
public class SwitcherItem implements View.OnClickListener {

	/**
	 * The owning activity: it receives play, prevPage and nextPage calls, and its resources supply
	 * the entry pictures.
	 */
	private MainActivity mContext;
	
	public SwitcherItem(MainActivity context) {

		mContext = context;
		mScreenView = LayoutInflater.from(context).inflate(R.layout.screenlayout, null);
		// This must run after inflation, because every lookup searches the children of
		// mScreenView.
		viewfinder();
		// Whoever holds only the view can get this SwitcherItem back through getTag().
		mScreenView.setTag(this);
	}

	public View mScreenView;
	
	public LinearLayout l1;
	public LinearLayout l2;
	public LinearLayout l3;
	public LinearLayout l4;
	public ImageView pic1;
	public ImageView pic2;
	public ImageView pic3;
	public ImageView pic4;
	public TextView text1;
	public TextView text2;
	public TextView text3;
	public TextView text4;
	public LinearLayout head;

	public void viewfinder() {
		l1 = (LinearLayout) mScreenView.findViewById(R.id.l1);
		l2 = (LinearLayout) mScreenView.findViewById(R.id.l2);
		l3 = (LinearLayout) mScreenView.findViewById(R.id.l3);
		l4 = (LinearLayout) mScreenView.findViewById(R.id.l4);
		pic1 = (ImageView) mScreenView.findViewById(R.id.pic1);
		pic2 = (ImageView) mScreenView.findViewById(R.id.pic2);
		pic3 = (ImageView) mScreenView.findViewById(R.id.pic3);
		pic4 = (ImageView) mScreenView.findViewById(R.id.pic4);
		text1 = (TextView) mScreenView.findViewById(R.id.text1);
		text2 = (TextView) mScreenView.findViewById(R.id.text2);
		text3 = (TextView) mScreenView.findViewById(R.id.text3);
		text4 = (TextView) mScreenView.findViewById(R.id.text4);

		l1.setOnClickListener(this);
		l2.setOnClickListener(this);
		l3.setOnClickListener(this);
		l4.setOnClickListener(this);

			// Only the first and last entries get the key listener; the middle entries keep the
			// default focus movement.
			l1.setOnKeyListener(keyListener);
		
			l4.setOnKeyListener(keyListener);
		
	}

	/**
	 * One listener instance serves both edge entries, and onKey tells them apart by view id.
	 */
	KeyListener keyListener = new KeyListener();
	public class KeyListener implements View.OnKeyListener{

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			switch (v.getId()) {
				case R.id.l1:
					// It pages only on ACTION_DOWN, so one key press turns one page and not two.
					// Returning true consumes the key. The false at the end lets normal focus
					// movement handle every other key.
					if (keyCode==KeyEvent.KEYCODE_DPAD_LEFT&& event.getAction()==KeyEvent.ACTION_DOWN){
						mContext.prevPage();
						return true;
					}
					break;
				case R.id.l4:
					if (keyCode==KeyEvent.KEYCODE_DPAD_RIGHT&& event.getAction()==KeyEvent.ACTION_DOWN){
						mContext.nextPage();
						return true;
					}
					break;
			}
			return false;
		}
	}

	// -----------------------------------------------------------
	//
	// Event Handler
	//
	// -----------------------------------------------------------

	@Override
	public void onClick(View v) {

		// play receives the slot position 0–3 on this screen, not the index in the item list; no
		// page offset is added here.
		switch (v.getId()) {
			case R.id.l1:
				mContext.play(0);
				break;
			case R.id.l2:
				mContext.play(1);
				break;
			case R.id.l3:
				mContext.play(2);
				break;
			case R.id.l4:
				mContext.play(3);
				break;
		}
	}
	
	
	 /**
	  * Slot k shows item screenNo*4+k. For example, with screenNo 2 and 10 items, slots 1–2 show
	  * items 8 and 9, and slots 3–4 are hidden. All slots are made visible
	  * first, because this view is reused and an earlier call may have hidden some. INVISIBLE
	  * keeps the hidden slot's space, so the remaining entries don't shift. sImages is indexed
	  * like items, so it needs an entry for every shown item.
	  */
	 public void setNext(int screenNo,ArrayList<MainActivity.DataItem> items)	{
		
			l1.setVisibility(View.VISIBLE);
			l2.setVisibility(View.VISIBLE);
			l3.setVisibility(View.VISIBLE);
			l4.setVisibility(View.VISIBLE);
			
			if(items.size()>screenNo*4){ 
				text1.setText(items.get(screenNo*4).name);
				pic1.setImageDrawable(mContext.getResources().getDrawable(MainActivity.sImages[4*screenNo]));
			}
			else {
				l1.setVisibility(View.INVISIBLE);
			}
			
			if(items.size()>screenNo*4+1){ 
				text2.setText(items.get(screenNo*4+1).name);
				pic2.setImageDrawable(mContext.getResources().getDrawable(MainActivity.sImages[4*screenNo+1]));
			}
			else {
				l2.setVisibility(View.INVISIBLE);
			}
			
			if(items.size()>screenNo*4+2){ 
				text3.setText(items.get(screenNo*4+2).name);
				pic3.setImageDrawable(mContext.getResources().getDrawable(MainActivity.sImages[4*screenNo+2]));
			}
			else {
				l3.setVisibility(View.INVISIBLE);
			}
			
			if(items.size()>screenNo*4+3){ 
				text4.setText(items.get(screenNo*4+3).name);
				pic4.setImageDrawable(mContext.getResources().getDrawable(MainActivity.sImages[4*screenNo+3]));
			}
			else {
				l4.setVisibility(View.INVISIBLE);
			}
			
	}
	 
	 /**
	  * The body is the same as setNext: it resets visibility, then fills or hides each slot from
	  * index screenNo*4+k.
	  */
	 public void setPrev(int screenNo,ArrayList<MainActivity.DataItem> items)	{
		 
			l1.setVisibility(View.VISIBLE);
			l2.setVisibility(View.VISIBLE);
			l3.setVisibility(View.VISIBLE);
			l4.setVisibility(View.VISIBLE);
			
			if(items.size()>screenNo*4){ 
				text1.setText(items.get(screenNo*4).name);
				pic1.setImageDrawable(mContext.getResources().getDrawable(MainActivity.sImages[4*screenNo]));
			}
			else {
				l1.setVisibility(View.INVISIBLE);
			}
			
			if(items.size()>screenNo*4+1){ 
				text2.setText(items.get(screenNo*4+1).name);
				pic2.setImageDrawable(mContext.getResources().getDrawable(MainActivity.sImages[4*screenNo+1]));
			}
			else {
				l2.setVisibility(View.INVISIBLE);
			}
			
			if(items.size()>screenNo*4+2){ 
				text3.setText(items.get(screenNo*4+2).name);
				pic3.setImageDrawable(mContext.getResources().getDrawable(MainActivity.sImages[4*screenNo+2]));
			}
			else {
				l3.setVisibility(View.INVISIBLE);
			}
			
			if(items.size()>screenNo*4+3){ 
				text4.setText(items.get(screenNo*4+3).name);
				pic4.setImageDrawable(mContext.getResources().getDrawable(MainActivity.sImages[4*screenNo+3]));
			}
			else {
				l4.setVisibility(View.INVISIBLE);
			}
			
	}

}
