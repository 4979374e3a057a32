/*
 * Shows one equal-width tab per page title of a ViewPager and keeps the bold, coloured tab in step
 * with the pager's current page. The pager must have its adapter before setViewPager is called,
 * because that call builds the tabs once and makes the indicator the pager's page listener. Each
 * page event is then passed on to the listener set with setOnPageChangeListener. A tap goes from
 * the tab through setCurrentItem to the pager, and the page change comes back through
 * onPageSelected to markSelected.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs, one per page title of a ViewPager's adapter, sharing the width equally. Tapping a
 * tab opens its page, and the tab of the current page is shown bold and coloured. For the app's
 * guide, every tab but one can be covered with a background.
 */
public class MyTabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
	/**
	 * The text colour of the selected tab; every other tab uses COLOR_NORMAL.
	 */
	private static final int COLOR_SELECTED = 0xFF33B5E5;
	private static final int COLOR_NORMAL = 0xFF999999;

	/**
	 * Null until setViewPager runs; until then setCurrentItem only marks a tab.
	 */
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int guideBackgroundRes;
	private boolean disableAllTouch;
	private View.OnClickListener thingWhenTouch;
	private int paddingHorizontal;
	private int paddingVertical;

	private final View.OnClickListener tabClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tabs are this layout's only children, so a tab's child index is its page index;
			// a view that is no longer a child gives -1 and is ignored.
			int index = indexOfChild(v);
			if (index >= 0) {
				setCurrentItem(index);
			}
		}
	};

	public MyTabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		// Pixel paddings, truncated by the cast: at density 1.5, 4 dp is 6 px and 12 dp is 18 px.
		// They are computed once here and applied again by setTabBackground.
		paddingHorizontal = dp(4);
		paddingVertical = dp(12);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * Builds one tab per page of the pager's adapter and follows the pager's page changes. The
	 * adapter must be set on the pager first.
	 */
	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		// support-v4 r7 keeps a single listener: the indicator takes it and forwards the events
		pager.setOnPageChangeListener(this);
		// Clears the earlier tabs, so a second call rebuilds the row instead of adding duplicates.
		removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				addTab(adapter.getPageTitle(i));
			}
		}
		// Marks the current page now, because no onPageSelected arrives for a page that is already
		// current.
		markSelected(pager.getCurrentItem());
	}

	private void addTab(CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine(true);
		tab.setEllipsize(TextUtils.TruncateAt.END);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tab.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
		tab.setOnClickListener(tabClick);
		// Width 0 with weight 1 shares the width equally: four tabs in 360 px get 90 px each.
		addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
	}

	/**
	 * Receives the pager's page events after the indicator has handled them.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Opens the page in the pager and marks its tab.
	 */
	public void setCurrentItem(int item) {
		if (viewPager != null) {
			viewPager.setCurrentItem(item);
		}
		// Called here as well as through onPageSelected, so a tab is marked even with no pager set
		// or when the page does not change.
		markSelected(item);
	}

	private void markSelected(int index) {
		// Every child must be a TextView, as addTab makes them; an index with no tab, such as -1,
		// leaves every tab unmarked.
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			boolean selected = i == index;
			tab.setSelected(selected);
			tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
			tab.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}

	/**
	 * The drawable that guideOnPage lays over the tabs.
	 */
	public void setViewGuideBackgroundRes(int res) {
		guideBackgroundRes = res;
	}

	/**
	 * Covers every tab but the one of page i with the guide background.
	 */
	public void guideOnPage(int i) {
		for (int j = 0; j < getChildCount(); j++) {
			// Resource 0 removes the background, so tab i stays uncovered. With no guide resource
			// set nothing is covered, and an i with no tab covers every tab.
			setTabBackground(getChildAt(j), j == i ? 0 : guideBackgroundRes);
		}
	}

	/**
	 * Gives every tab its normal background back.
	 */
	public void hideGuide() {
		for (int j = 0; j < getChildCount(); j++) {
			setTabBackground(getChildAt(j), 0);
		}
	}

	private void setTabBackground(View tab, int res) {
		tab.setBackgroundResource(res);
		// a background with padding of its own would replace the tab's
		tab.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
	}

	/**
	 * While true, tapping a tab does nothing.
	 */
	public void setDisableAllTouch(boolean disableAllTouch) {
		this.disableAllTouch = disableAllTouch;
	}

	/**
	 * The listener to run (with this view) when a touch starts on the tabs; null stops it.
	 */
	public void setThingWhenTouchAndNull(View.OnClickListener thingWhenTouch) {
		this.thingWhenTouch = thingWhenTouch;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// kept in a local: the listener may clear the field
		View.OnClickListener l = thingWhenTouch;
		// This runs before the children see the down event, and it runs even while disableAllTouch
		// blocks taps, because dispatch comes before interception.
		if (l != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			l.onClick(this);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taking every gesture here keeps it from the tabs; onTouchEvent then consumes it.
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

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Marks the tab first, so the forwarded listener already sees the tabs updated.
		markSelected(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
