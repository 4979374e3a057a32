/*
 * The layout keeps its own TouchOutSite, so its callback and its per-gesture decision are not
 * shared with other views.
 */
package vn.solterix.searchplace.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that runs a callback whenever a touch starts on it or on anything inside it.
 * That touch ends here, so nothing inside acts on it; without a callback, touches go on as usual.
 */
public class MyRelativeTouchOutSite extends RelativeLayout {
	private final TouchOutSite touchOutSite = new TouchOutSite();

	public MyRelativeTouchOutSite(Context context, AttributeSet attrs) {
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
		// takes is asked before super, so the callback runs first. A true result skips normal
		// dispatch for the whole gesture and keeps its later events arriving here.
		return touchOutSite.takes(ev) || super.dispatchTouchEvent(ev);
	}
}
