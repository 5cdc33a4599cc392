/*
 * Horizontal scroll view that always allows overscroll and lets the content be dragged up to 100
 * pixels past either edge, ignoring the horizontal limit the framework passes in.
 */
package com.garleno.extendedviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

//Scroll horizontal del mapa, con rebote al llegar a los extremos
public class BounceScrollView extends HorizontalScrollView {
	private static final int MAX_OVERSCROLL=100;

	public BounceScrollView(Context context){
		super(context);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	public BounceScrollView(Context context, AttributeSet attrs){
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent){
		// Only the horizontal limit is replaced; vertical overscroll keeps the caller's value.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, MAX_OVERSCROLL, maxOverScrollY, isTouchEvent);
	}
}
