/*
 * Draws text with an outline by running TextView's drawing twice per frame: first as a stroke in
 * the outline colour, then as a fill in the fill colour. Each colour swap calls invalidate, which
 * the pintando flag swallows during onDraw so drawing does not schedule itself again.
 */
package com.garleno.pack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

//TextView que pinta su texto con un contorno
public class OutlineTextView extends TextView {
	private int colorRelleno=Color.WHITE;
	private int colorContorno=Color.BLACK;
	private boolean shadow=true;
	private boolean pintando=false;

	public OutlineTextView(Context context){
		super(context);
		init();
	}

	public OutlineTextView(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}

	private void init(){
		colorRelleno=getCurrentTextColor();
		aplicarSombra();
	}

	public void setShadow(boolean shadow){
		this.shadow=shadow;
		aplicarSombra();
	}

	private void aplicarSombra(){
		if(shadow) setShadowLayer(2, 2, 2, Color.argb(120, 0, 0, 0));
		else setShadowLayer(0, 0, 0, Color.TRANSPARENT);
	}

	public void setTextColor(int fill, int outline){
		colorRelleno=fill;
		colorContorno=outline;
		super.setTextColor(fill);
	}

	@Override
	public void invalidate(){
		if(!pintando) super.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas){
		pintando=true;
		Paint paint=getPaint();
		paint.setStyle(Paint.Style.STROKE);
		// Stroke width is an eighth of the text size, at least 2: 24 px text gives 3, 12 px gives
		// 2.
		paint.setStrokeWidth(Math.max(2, getTextSize()/8));
		setTextColor(colorContorno);
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.FILL);
		setTextColor(colorRelleno);
		super.onDraw(canvas);
		pintando=false;
	}
}
