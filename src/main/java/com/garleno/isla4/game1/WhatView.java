package com.garleno.isla4.game1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.garleno.pack.AppUtils;

//Vista de las pelotas: crea el motor al saber su tamano, las dibuja con la imagen que llevan y le
//pasa los toques. En Bouncing se mueven cada FRAME ms; en Paused se quedan quietas.
public class WhatView extends View {

	public enum Mode { Bouncing, Paused }

	public interface BallEngineCallBack {
		void onEngineReady(BallEngine engine);
	}

	private static final long FRAME=20;
	private BallEngine engine;
	private BallEngineCallBack callback;
	private final SparseArray<Bitmap> imagenes=new SparseArray<Bitmap>();
	private final Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
	private final RectF rect=new RectF();

	private final Runnable frame=new Runnable() {
		public void run() {
			engine.mover(SystemClock.elapsedRealtime());
			invalidate();
			postDelayed(this, FRAME);
		}
	};

	public WhatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallback(BallEngineCallBack callback){
		this.callback=callback;
	}

	//El motor nace en el primer layout, antes de que el fragment empiece la partida
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(engine==null){
			engine=new BallEngine(w, h);
			if(callback!=null) callback.onEngineReady(engine);
		}
		else{
			engine.setSize(w, h);
		}
	}

	public void setMode(Mode mode){
		removeCallbacks(frame);
		if(mode==Mode.Bouncing && engine!=null){
			engine.setTiempo(SystemClock.elapsedRealtime());
			postDelayed(frame, FRAME);
		}
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(frame);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getActionMasked()==MotionEvent.ACTION_DOWN && engine!=null && engine.tocar(event.getX(), event.getY())){
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	//Cada pelota es un circulo blanco con la imagen de lo que lleva dentro
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(engine==null) return;
		for(Ball ball : engine.getListBalls()){
			paint.setColor(0xDDFFFFFF);
			canvas.drawCircle(ball.x, ball.y, ball.radio, paint);
			Bitmap bm=getImagen(ball.getTipo());
			if(bm!=null){
				float lado=ball.radio*0.7f;
				rect.set(ball.x-lado, ball.y-lado, ball.x+lado, ball.y+lado);
				canvas.drawBitmap(bm, null, rect, paint);
			}
		}
	}

	private Bitmap getImagen(int tipo){
		if(imagenes.indexOfKey(tipo)<0){
			String nombre=BallEngine.getImagen(tipo);
			imagenes.put(tipo, nombre==null?null:AppUtils.loadResourceFromObb(nombre, "isla4/juego1/"));
		}
		return imagenes.get(tipo);
	}
}
