package vn.solterix.searchplace.model;

import android.view.MotionEvent;

/**
 * What the touch-outside views share: the callback to run whenever a touch starts on the view or
 * on anything inside it. That touch ends at the view, so nothing inside acts on it; without a
 * callback, touches go on as usual.
 */
class TouchOutSite {
	/** The callback to run on each touch; null stops it. */
	CallBack thingWhenTouch;
	/**
	 * The decision made at the last down, kept for the rest of that gesture. Move and up events
	 * then go the same way even if the callback clears thingWhenTouch in the meantime; otherwise a
	 * child could get an up without its down.
	 */
	private boolean usedByCallBack;

	/**
	 * Runs the callback when ev starts a touch, and tells whether the view keeps ev to itself.
	 */
	boolean takes(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// kept in a local: the callback may clear the field
			CallBack callBack = thingWhenTouch;
			usedByCallBack = callBack != null;
			if (usedByCallBack) {
				callBack.callBack();
			}
		}
		return usedByCallBack;
	}
}
