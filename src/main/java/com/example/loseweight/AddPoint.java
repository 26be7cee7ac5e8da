/*
 * Builds a row of page-indicator dots and highlights one of them. The constructor appends one dot
 * image per page to the layout, and setCurrentPage resets the first mPageNum children to the plain
 * dot before marking the dot at current with the second image.
 */
package com.example.loseweight;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AddPoint {
	private LinearLayout mLayout;
    private int mPageNum;
    public AddPoint(Context context, LinearLayout layout, int pointNum) {
    	mLayout = layout;
    	mPageNum = pointNum;
		for (int i = 1; i <= pointNum; i++) {
			ImageView point = new ImageView(context);
			point.setImageResource(R.drawable.point);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(5, 0, 5, 0);
			point.setLayoutParams(lp);

			mLayout.addView(point);
		}

    }
    public void setCurrentPage(int current) {
    	for (int i = 0; i < mPageNum; i++) {
			// The cast assumes the layout's first mPageNum children are the dots added by the
			// constructor.
			ImageView point = (ImageView) mLayout.getChildAt(i);
			point.setImageResource(R.drawable.point);
		}
    	// Past the last child getChildAt returns null, so an out-of-range page leaves every dot
    	// plain.
    	ImageView point = (ImageView) mLayout.getChildAt(current);
		if (point != null) {
			point.setImageResource(R.drawable.point2);
		}
    }
}
