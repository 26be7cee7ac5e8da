package com.example.loseweight;

import android.view.View;
import android.widget.ViewSwitcher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewAnimator;

/**
 * Host fix: Robolectric's ShadowViewAnimator keeps the shown child apart from ViewAnimator's own
 * field, which ViewSwitcher.getNextView reads, so under Robolectric the next view would always be
 * child 1. This answers from the child that the shadow shows, as a device does.
 */
@Implements(ViewSwitcher.class)
public class ViewSwitcherShadow extends ShadowViewAnimator {
	@RealObject
	private ViewSwitcher realSwitcher;

	@Implementation
	protected View getNextView() {
		return realSwitcher.getChildAt(getDisplayedChild() == 0 ? 1 : 0);
	}
}
