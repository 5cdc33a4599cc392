package com.plattysoft.leonids;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.Random;

//Stand-in for Leonids' ParticleSystem (the library is not served here), with only the calls the app
//makes. The particles leave the given point in random directions, are drawn in a view added to the
//parent, and that view is removed once the last particle has lived its time.
public class ParticleSystem {
	private final ViewGroup parent;
	private final int maxParticles;
	private final Bitmap bitmap;
	private final long timeToLive;
	private final float density;
	private final Random random=new Random();
	private float escalaMin=1f, escalaMax=1f;
	private float velocidadMin=0f, velocidadMax=0f;
	private long fadeOut=0;
	private Interpolator fadeInterpolator=new LinearInterpolator();

	public ParticleSystem(Activity a, int maxParticles, Bitmap bitmap, long timeToLive, int parentViewId){
		parent=(ViewGroup)a.findViewById(parentViewId);
		this.maxParticles=maxParticles;
		this.bitmap=bitmap;
		this.timeToLive=timeToLive;
		density=a.getResources().getDisplayMetrics().density;
	}

	public ParticleSystem setScaleRange(float min, float max){
		escalaMin=min;
		escalaMax=max;
		return this;
	}

	//Velocidad en dp por ms
	public ParticleSystem setSpeedRange(float min, float max){
		velocidadMin=min;
		velocidadMax=max;
		return this;
	}

	//Las particulas se desvanecen en sus ultimos ms
	public ParticleSystem setFadeOut(long ms, Interpolator interpolator){
		fadeOut=ms;
		fadeInterpolator=interpolator;
		return this;
	}

	//Emite particlesPerSecond durante emittingTime ms desde (x,y), en coordenadas de la ventana
	public void emit(int x, int y, int particlesPerSecond, int emittingTime){
		int[] origen=new int[2];
		parent.getLocationInWindow(origen);
		int num=Math.max(1, Math.min(maxParticles, particlesPerSecond*emittingTime/1000));
		final Campo campo=new Campo(parent.getContext(), num, x-origen[0], y-origen[1], 1000f/particlesPerSecond);
		parent.addView(campo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		final long inicio=SystemClock.uptimeMillis();
		final long total=emittingTime+timeToLive;
		campo.post(new Runnable() {
			@Override
			public void run() {
				campo.tiempo=SystemClock.uptimeMillis()-inicio;
				if(campo.tiempo>=total){
					parent.removeView(campo);
				}
				else{
					campo.invalidate();
					campo.postDelayed(this, 16);
				}
			}
		});
	}

	//Vista que dibuja las particulas de una emision segun el tiempo que ha pasado
	private class Campo extends View {
		final float[] nacimiento, vx, vy, escala;
		final float x0, y0;
		float tiempo=0;
		final Paint paint=new Paint(Paint.FILTER_BITMAP_FLAG);
		final Matrix matrix=new Matrix();

		Campo(Context context, int num, float x0, float y0, float intervalo){
			super(context);
			this.x0=x0;
			this.y0=y0;
			nacimiento=new float[num];
			vx=new float[num];
			vy=new float[num];
			escala=new float[num];
			for(int i=0;i<num;i++){
				nacimiento[i]=i*intervalo;
				double angulo=random.nextDouble()*2*Math.PI;
				float v=(velocidadMin+random.nextFloat()*(velocidadMax-velocidadMin))*density;
				vx[i]=(float)(v*Math.cos(angulo));
				vy[i]=(float)(v*Math.sin(angulo));
				escala[i]=escalaMin+random.nextFloat()*(escalaMax-escalaMin);
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			for(int i=0;i<nacimiento.length;i++){
				float edad=tiempo-nacimiento[i];
				if(edad<0 || edad>=timeToLive) continue;
				float alfa=1f;
				if(fadeOut>0 && edad>timeToLive-fadeOut){
					alfa=1f-fadeInterpolator.getInterpolation((edad-(timeToLive-fadeOut))/fadeOut);
				}
				paint.setAlpha((int)(255*alfa));
				matrix.setTranslate(-bitmap.getWidth()/2f, -bitmap.getHeight()/2f);
				matrix.postScale(escala[i], escala[i]);
				matrix.postTranslate(x0+vx[i]*edad, y0+vy[i]*edad);
				canvas.drawBitmap(bitmap, matrix, paint);
			}
		}
	}
}
