/*
 * The view keeps its own TouchOutSite, so its callback and its per-gesture decision are not shared
 * with other views.
 */
package vn.solterix.searchplace.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView that runs a callback whenever a touch starts on it. That touch ends here; without a
 * callback, touches go on as usual.
 */
public class MyTextViewTouchOutsite extends TextView {
	private final TouchOutSite touchOutSite = new TouchOutSite();

	public MyTextViewTouchOutsite(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The callback to run on each touch; null stops it.
	 */
	public void setThingWhenTouchAndNull(CallBack thingWhenTouch) {
		touchOutSite.thingWhenTouch = thingWhenTouch;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// takes is asked before super, so the callback runs first. While it returns true, the
		// TextView's own handling, such as a click, never starts.
		return touchOutSite.takes(ev) || super.dispatchTouchEvent(ev);
	}
}
