/*
 * Wraps a layout in two frame layers so that a guide panel with Skip and Next buttons can be laid
 * over it and removed again. The constructor nests the inflated layout inside a MyFrameLayout,
 * which sits inside the outer FrameLayout returned by getView. showGuide adds the guide as a
 * second child of the outer frame and turns off touches on the inner layer, and hideGuide undoes
 * both.
 */
package vn.solterix.searchplacedn;

import android.app.Activity;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import vn.solterix.searchplace.maps.AppData;
import vn.solterix.searchplace.model.CallBack;
import vn.solterix.searchplace.model.MyFrameLayout;

public class GuideOverlay{
	protected MyFrameLayout sub;
	protected View view;
	protected View guide;
	
	public View getView(){
		return view;
	}
	public GuideOverlay(Activity activity, int layoutID){
		// Inflated without a parent because it is added to sub on the next lines.
		View layout = AppData.inflater.inflate(layoutID, null);
		sub = new MyFrameLayout(activity);
		sub.addView(layout);
		view = new FrameLayout(activity);
		((FrameLayout)view).addView(sub);
	}
	
	public void callClickMySelf(){
		
	}
	
	/**
	 * showGuide puts this text in the guide. When the buttons are clicked, it calls callBack on
	 * what callBackSkip and callBackNext return; the versions here return null.
	 */
	public Spanned getStringGuide(){
		return null;
	}
	
	public CallBack callBackSkip(){
		return null;
	}
	
	public CallBack callBackNext(){
		return null;
	}
	
	// Lays the guide over the content and blocks touches on the content below
	public void showGuide(){
		sub.setDisableAllTouch(true);
		FrameLayout container = (FrameLayout)view;
		if(guide == null){
			// Inflated once and kept, so hideGuide can remove this same view and later calls reuse
			// it.
			guide = AppData.inflater.inflate(R.layout.activity_main_guide, null);
		}
		container.addView(guide
				, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		Button skip = (Button) guide.findViewById(R.id.activity_main_guide_skip);
		Button next = (Button) guide.findViewById(R.id.activity_main_guide_next);
		TextView txt = (TextView)guide.findViewById(R.id.activity_main_guide_use);
		txt.setText(getStringGuide());
		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBackSkip().callBack();
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBackNext().callBack();
			}
		});
	}
	
	public void hideGuide(){
		sub.setDisableAllTouch(false);
		((FrameLayout)view).removeView(guide);
	}
	public void thisDisableAllTouch(){
		sub.setDisableAllTouch(true);
	}
	
	public void thisEnableAllTouch(){
		sub.setDisableAllTouch(false);
	}
}
