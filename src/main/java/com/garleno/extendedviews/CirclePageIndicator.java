/*
 * Draws one circle for each page of a ViewPager, filled for the selected page and outlined for the
 * rest. setViewPager makes the indicator the pager's page-change listener, so a caller that also
 * needs page events must register through setOnPageChangeListener, which receives every event
 * forwarded. Nothing is drawn until a pager with an adapter is set.
 */
package com.garleno.extendedviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

//Indicador de paginas: un punto por pagina, el actual relleno
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int paginaActual=0;
	private final Paint paintLleno=new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintBorde=new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context){
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs){
		super(context, attrs);
		paintLleno.setColor(Color.WHITE);
		paintBorde.setColor(Color.WHITE);
		paintBorde.setStyle(Paint.Style.STROKE);
		paintBorde.setStrokeWidth(2);
	}

	public void setViewPager(ViewPager viewPager){
		this.viewPager=viewPager;
		// This replaces any listener set earlier directly on the pager, which is why events are
		// forwarded below.
		viewPager.setOnPageChangeListener(this);
		paginaActual=viewPager.getCurrentItem();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener){
		this.listener=listener;
	}

	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		if(viewPager==null||viewPager.getAdapter()==null) return;
		int num=viewPager.getAdapter().getCount();
		// Sizes follow the view height: with height 40 the radius is 10 and centres are 30 apart;
		// with 3 pages in a view 200 wide the first centre is at (200-60)/2=70, then 100 and 130.
		float radio=getHeight()/4f;
		float espacio=radio*3;
		float x=(getWidth()-espacio*(num-1))/2f;
		for(int i=0;i<num;i++){
			canvas.drawCircle(x+i*espacio, getHeight()/2f, radio, i==paginaActual?paintLleno:paintBorde);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
		if(listener!=null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position){
		// Only a finished selection moves the filled dot; scrolling between pages leaves it where
		// it is.
		paginaActual=position;
		invalidate();
		if(listener!=null) listener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state){
		if(listener!=null) listener.onPageScrollStateChanged(state);
	}
}
