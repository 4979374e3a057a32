/*
 * Base for the place filters: each subclass supplies a title and a per-place test, while the base
 * holds the filter value and one removable label view. The label shows the title followed by the
 * caller's text. Its delete button runs an optional close callback before it takes the view off
 * its parent.
 */
package vn.solterix.searchplace.model;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.solterix.searchplace.maps.DebugUtils;
import vn.solterix.searchplace.maps.Logger;
import vn.solterix.searchplacedn.GuideOverlay;
import vn.solterix.searchplacedn.R;

public abstract class SearchingPlace<T> {
	private T data;
   public abstract boolean  canAddBySearch(Place place, T data);
   public abstract String getTitle();
   
   private MyButton myButton;
   public MyButton getMyButton(Activity activity) {
	 // Built once per filter, so later calls return the same button even when they pass a
	 // different activity.
	 if (myButton == null ) {
		myButton = new MyButton(activity);  
	}
	 return myButton;
}
    public class MyButton extends GuideOverlay {
    	private CallBack callClose;
		public MyButton(Activity activity) {
			super(activity, R.layout.control_item);
			ImageButton button = (ImageButton) view.findViewById(R.id.control_item_delete);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The callback runs before the view is removed, and the parent must be a
					// LinearLayout or the cast fails.
					if (callClose != null) {
						callClose.call();
					} else {
						DebugUtils.log("have not call close");
					}
					((LinearLayout)view.getParent()).removeView(view);
				}
			});
		}
		
		public void setOnClickClose(CallBack close){
			this.callClose = close;
		}
		public void setContent(String content){
			((TextView)view.findViewById(R.id.control_item_content)).setText((getTitle() + content));
		}
	}
	public T getData() {
		return data;
	}
	public void setData(T data) {
		this.data = data;
	}
	
	protected static void print(String tag, String msg) {
		Logger.log(tag, msg);
	}
}
