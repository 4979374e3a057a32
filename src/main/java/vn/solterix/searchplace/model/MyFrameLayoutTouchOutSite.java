package vn.solterix.searchplace.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * FrameLayout that runs a callback whenever a touch starts on it or on anything inside it.
 * The touch then goes on as usual.
 */
public class MyFrameLayoutTouchOutSite extends FrameLayout {
	private CallBack thingWhenTouch;

	public MyFrameLayoutTouchOutSite(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The callback to run on each touch; null stops it.
	 */
	public void setThingWhenTouchAndNull(CallBack thingWhenTouch) {
		this.thingWhenTouch = thingWhenTouch;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// kept in a local: the callback may clear the field
		CallBack callBack = thingWhenTouch;
		if (callBack != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			callBack.callBack();
		}
		return super.dispatchTouchEvent(ev);
	}
}
