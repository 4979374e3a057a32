/*
 * A LinearLayout that ignores touches on itself until setCanTouchEvent(true) is called, because
 * canTouch starts false.
 */
package vn.solterix.searchplacedn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {

	public CustomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanTouchEvent(boolean canTouch) {
		this.canTouch = canTouch;
	}

	private boolean canTouch;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only this view's own handling is blocked, and its children still receive touches through
		// normal dispatch.
		if (this.canTouch) {
			return super.onTouchEvent(ev);
		} else {
			// Returning false leaves the event unconsumed, so the parent may handle it.
			return false;
		}
	}
}
