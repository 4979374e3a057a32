/*
 * Only the touch handlers are overridden, so code can still change the page with setCurrentItem
 * while swiping is off.
 */
package vn.solterix.searchplace.model;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging can be switched off, so the user cannot swipe to another page.
 */
public class MyViewPager extends ViewPager {
	private boolean disableAllTouch;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * While true, no swipe moves the pager. Touches still reach the views on the page, because
	 * the guide's buttons and the control bar live there; each page locks its own content.
	 */
	public void setDisableAllTouch(boolean disableAllTouch) {
		this.disableAllTouch = disableAllTouch;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Checked on every event, so changing the flag during a gesture takes effect at the next
		// event.
		if (disableAllTouch) {
			// never take a gesture away from the page to start a drag
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (disableAllTouch) {
			// a touch that no view on the page took is consumed and ignored
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
