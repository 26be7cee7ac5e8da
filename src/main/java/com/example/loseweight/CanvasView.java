/*
 * Draws a horizontal progress bar for a watch-time total, with a marker image and elapsed-time
 * label over its filled end and a bubble message at its right end. setWatchProgress stores the
 * total and invalidates, and onDraw derives everything else from that value and the view and
 * bitmap sizes. The filled part is the progress bitmap clipped to the computed x, and which
 * quarter of the bar x falls in picks the marker image and message. The public x and start_x
 * fields are rewritten on every draw.
 */
package com.example.loseweight;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

public class CanvasView extends View {
	public Paint mPaintSchedule;
	public Paint mPaintTime;
	public Paint mPaintTextBubble;
	public String mtime;
	public int x = 0;
	public int start_x = 0;
	/**
	 * Total watched, read as seconds when formatting the label; 0 draws an empty bar.
	 */
	private long mWatchProgress;
	public CanvasView(Context context) {
		super(context);
		init();
	}
	public CanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public void setWatchProgress(long progress) {
		mWatchProgress = progress;
		invalidate();
	}
	private void init() {
		mPaintSchedule = new Paint();
		mPaintTime = new Paint();
		mPaintTextBubble = new Paint();
	}
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int y = getHeight();
		// Paints are reconfigured on every draw, so changes made to the public Paint fields
		// elsewhere are overwritten here.
		mPaintSchedule.setARGB(255, 255, 152, 155);
		mPaintSchedule.setAlpha(255);
		mPaintSchedule.setAntiAlias(true);
		
		mPaintTime.setARGB(99, 255, 255, 255);
		mPaintTime.setAlpha(255);
		mPaintTime.setTextSize((int)getResources().getDimension(R.dimen.canvasTextSize));
		
		mPaintTextBubble.setARGB(99, 240, 81, 92);
		mPaintTextBubble.setAlpha(255);
		mPaintTextBubble.setTextSize((int)getResources().getDimension(R.dimen.canvasTextSize));
		
		Resources res = getResources();
		BitmapDrawable drawableProgressBkg = (BitmapDrawable) res.getDrawable(R.drawable.progressbkg);
		Bitmap progressBkg = drawableProgressBkg.getBitmap();
		BitmapDrawable drawableProgress = (BitmapDrawable) res.getDrawable(R.drawable.progress);
		Bitmap progress = drawableProgress.getBitmap();
		BitmapDrawable drawableFloor = (BitmapDrawable) res.getDrawable(R.drawable.floor);
		Bitmap floor = drawableFloor.getBitmap();
		
		// A total of 15360 maps to the full bar. Example: 3725 gives xs ≈ 0.2425, h = 1,
		// leftSeconds = 125, m = 2, so the label shows 1 hour 2 minutes.
		double xs = mWatchProgress / 15360.0;
		int h = (int) (mWatchProgress / 3600);
		int leftSeconds = (int) (mWatchProgress % 3600);
		int m = leftSeconds / 60;
		mtime = h + "小时" + m + "分";
		// The bar is centred horizontally, so its left edge sits at half the spare width. With a
		// 1000 px view and an 800 px bar, start_x = 100, max_x = 900 and the 3725 example gives x
		// = 194 + 100 = 294.
		x = (int) (progressBkg.getWidth() * xs) + (getWidth() - progressBkg.getWidth()) / 2;
		start_x = (getWidth() - progressBkg.getWidth())/2;
		int max_x = getWidth() - (getWidth() - progressBkg.getWidth())/2;
		// Totals above 15360 would push x past the bar's right edge, so x is clamped there; this
		// also makes the final else branch reachable.
		if (x > max_x) {
			x = max_x;
		}

		BitmapDrawable drawableEndLogo = (BitmapDrawable) res.getDrawable(R.drawable.b5);
		Bitmap endLogo = drawableEndLogo.getBitmap();
		canvas.drawBitmap(progressBkg, (getWidth() - progressBkg.getWidth()) / 2, y / 3, mPaintSchedule);
    	// save/restore scopes the clip to the progress bitmap alone, so the floor, bubble, markers
    	// and text drawn afterwards are not cut off at x.
    	canvas.save();
    	BitmapDrawable drawableProgressLogo = (BitmapDrawable) res.getDrawable(R.drawable.b1);
		Bitmap progressLogo = drawableProgressLogo.getBitmap();
    	canvas.clipRect(0, 0, x, getHeight());
    	canvas.drawBitmap(progress, (getWidth() - progressBkg.getWidth()) / 2, y / 3, mPaintSchedule);
		canvas.restore();
		canvas.drawBitmap(floor, (getWidth()-floor.getWidth())/2, y/3 + progressBkg.getHeight(), mPaintSchedule);
		
		BitmapDrawable drawableEndBubble = (BitmapDrawable) res.getDrawable(R.drawable.bubble);
		Bitmap endBubble = drawableEndBubble.getBitmap();	
		// The bubble sits just right of the end logo at the bar's right edge; the message text is
		// inset into it by 10/27 of its width.
		canvas.drawBitmap(endBubble, max_x + endLogo.getWidth(), 0, mPaintSchedule);
		// Filled width is compared with quarters of the bar width. In the example 194 < 800/4 =
		// 200, so the first marker and message are used; each marker is shifted left by 3/5 of its
		// width to centre it over x.
		if(x - start_x < (max_x - start_x)/4){
			res = getResources();
			drawableProgressLogo = (BitmapDrawable) res.getDrawable(R.drawable.b1);
			progressLogo = drawableProgressLogo.getBitmap();
			int bitmapwidth = progressLogo.getWidth();
			canvas.drawBitmap(progressLogo, x	- bitmapwidth * 3 / 5 , 0,
					mPaintSchedule);
			canvas.drawBitmap(endLogo, max_x, 0, mPaintSchedule);
			drawMultiline(canvas, "坚持住哦！\n加油！", max_x + endLogo.getWidth() + endBubble.getWidth()* 10/27, y/4, mPaintTextBubble);
		}
		else if(x - start_x >= (max_x - start_x)/4 && x - start_x < (max_x - start_x)/2){
			res = getResources();
			drawableProgressLogo = (BitmapDrawable) res.getDrawable(R.drawable.b2);
			progressLogo = drawableProgressLogo.getBitmap();
			int bitmapwidth = progressLogo.getWidth();
			canvas.drawBitmap(progressLogo, x	- bitmapwidth * 3 / 5, 0,
					mPaintSchedule);
			canvas.drawBitmap(endLogo, max_x , 0, mPaintSchedule);
			drawMultiline(canvas, "不错！\n别放弃哦！", max_x + endLogo.getWidth() + endBubble.getWidth()* 10/27, y/4, mPaintTextBubble);
			}
		else if(x - start_x >= (max_x - start_x)/2 && x - start_x < (max_x - start_x)*3/4){
			res = getResources();
			drawableProgressLogo = (BitmapDrawable) res.getDrawable(R.drawable.b3);
			progressLogo = drawableProgressLogo.getBitmap();
			int bitmapwidth = progressLogo.getWidth();
			canvas.drawBitmap(progressLogo, x	- bitmapwidth * 3 / 5, 0,
					mPaintSchedule);
			canvas.drawBitmap(endLogo, max_x , 0, mPaintSchedule);
			drawMultiline(canvas, "很好!\n真有毅力", max_x + endLogo.getWidth() + endBubble.getWidth()* 10/27, y/4, mPaintTextBubble);
		}
		else if(x - start_x >= (max_x - start_x)*3/4 && x - start_x < max_x - start_x){
			res = getResources();
			drawableProgressLogo = (BitmapDrawable) res.getDrawable(R.drawable.b4);
			progressLogo = drawableProgressLogo.getBitmap();
			int bitmapwidth = progressLogo.getWidth();
			canvas.drawBitmap(progressLogo, x	- bitmapwidth * 3 / 5, 0,
					mPaintSchedule);
			canvas.drawBitmap(endLogo, max_x , 0, mPaintSchedule);
			drawMultiline(canvas, "真棒!\n好样的!", max_x + endLogo.getWidth() + endBubble.getWidth()* 10/27, y/4, mPaintTextBubble);
		}
		else{
			BitmapDrawable drawableProgressLogo1 = (BitmapDrawable) res.getDrawable(R.drawable.b6);
			endLogo = drawableProgressLogo1.getBitmap();
			canvas.drawBitmap(endLogo, max_x , 0, mPaintSchedule);
			drawMultiline(canvas, "成功派!\n偶像耶！", max_x + endLogo.getWidth() + endBubble.getWidth()* 10/27, y/4, mPaintTextBubble);
		}
		// The b2 width is used only to offset the time label, whichever marker image was drawn
		// above.
		BitmapDrawable drawableProgressLogo1 = (BitmapDrawable) res.getDrawable(R.drawable.b2);
		int bitmapwidth = drawableProgressLogo1.getBitmap().getWidth();
		// The time label is hidden once the bar is full.
		if(x - start_x < max_x - start_x){
			canvas.drawText(mtime, x - bitmapwidth / 7	, y/6, mPaintTime);
		}
	}	
	/**
	 * Canvas.drawText does not break on newlines, so each line is drawn separately and the
	 * baseline moves down by the font's ascent plus descent.
	 */
	public void drawMultiline(Canvas canvas, String text, int x, int y, Paint paint) {
       String[] lineTexts  = text.split("\n");
       for (String lineText: lineTexts) {
           canvas.drawText(lineText, x, y, paint);
           y += -paint.ascent() + paint.descent();
       }
	}
}
