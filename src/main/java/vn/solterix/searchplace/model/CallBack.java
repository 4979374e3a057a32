/*
 * A producer stores the result with setObj before calling callBack or callBackWithThreadUI, and
 * call reads it back through getObj; one instance holds one result at a time.
 */
package vn.solterix.searchplace.model;

import android.app.Activity;

/**
 * A piece of work handed to a loader, dialog or view, with one result object. callBack runs it on
 * the calling thread and callBackWithThreadUI on the activity's UI thread.
 */
public abstract class CallBack {
	private Activity activity;
	private Object obj;

	public CallBack(Activity activity) {
		this.activity = activity;
	}

	protected abstract void call();

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public void callBack() {
		call();
	}

	public void callBackWithThreadUI() {
		// Needs the activity given to the constructor; runOnUiThread runs call at once when
		// already on the UI thread and posts it otherwise.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				call();
			}
		});
	}
}
