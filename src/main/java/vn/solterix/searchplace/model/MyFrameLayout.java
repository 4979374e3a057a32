/*
 * Two independent switches. disableAllTouch stops touches at this layout, and showGuide adds one
 * guide view as the last child, which FrameLayout draws above the others. The guide is a child
 * too, so while touches are disabled its skip and next buttons cannot be tapped either.
 */
package vn.solterix.searchplace.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import vn.solterix.searchplacedn.R;

/**
 * FrameLayout whose children can be cut off from touches, and which can lay the app's guide
 * view over its children.
 */
public class MyFrameLayout extends FrameLayout {
	private boolean disableAllTouch;
	private View guide;

	public MyFrameLayout(Context context) {
		super(context);
	}

	public MyFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * While true, every touch stops here: the children never see it.
	 */
	public void setDisableAllTouch(boolean disableAllTouch) {
		this.disableAllTouch = disableAllTouch;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (disableAllTouch) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (disableAllTouch) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Lays the guide over the children. The guide is clickable, so it eats every touch meant for
	 * the views below it; skip or next removes it and the children get their touches back.
	 */
	public void showGuide() {
		// Only one guide at a time: a second call while one is showing does nothing.
		if (guide != null) {
			return;
		}
		// Inflating with this layout as parent but not attaching gives FrameLayout layout params;
		// addView then replaces them with full size.
		guide = LayoutInflater.from(getContext()).inflate(R.layout.activity_main_guide, this, false);
		guide.setClickable(true);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideGuide();
			}
		};
		guide.findViewById(R.id.activity_main_guide_skip).setOnClickListener(close);
		guide.findViewById(R.id.activity_main_guide_next).setOnClickListener(close);
		addView(guide, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void hideGuide() {
		removeView(guide);
		// Clearing the field lets showGuide add a new guide next time.
		guide = null;
	}
}
