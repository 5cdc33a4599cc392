package com.garleno.isla1.game1;

import android.content.Context;
import android.graphics.Region;
import android.os.Handler;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ImageView;

//Fruta o bicho del juego de las manzanas: salta desde debajo de la pantalla y sale al tocarlo
public class ImageViewGame1 extends ImageView {

	//Aviso al juego cuando el elemento acaba
	public interface onEndAnimation {
		//Acaba la salida tras tocarlo: exit es true si era una manzana
		void onAnimationEnd(boolean exit);
		//Sale de la pantalla sin tocarlo: isError es true si era una manzana
		void onAnimationOut(boolean isError);
	}

	private static final int SALTO = 0;
	private static final int SALIDA = 1;

	private int tipo = 0;
	private onEndAnimation listener;
	private final Handler handler = new Handler();
	private int fase = SALTO;
	private int dx, dy;
	private float escalaFinal = 1;
	private boolean isError = false;
	//Milisegundos de la fase ya pasados (negativos mientras espera para empezar) y su duracion
	private long tiempo = 0;
	private long duracion = 1;
	private long ultimo = 0;
	private boolean enMarcha = false;
	private boolean pausado = false;
	private boolean saliendo = false;
	private boolean parado = false;

	//Cada paso avanza el tiempo de la fase y mueve el elemento
	private final Runnable paso = new Runnable() {
		@Override
		public void run() {
			long ahora = SystemClock.uptimeMillis();
			tiempo += ahora - ultimo;
			ultimo = ahora;
			if(tiempo >= 0) {
				pintar(Math.min(1f, (float) tiempo / duracion));
			}
			if(tiempo >= duracion) {
				enMarcha = false;
				acabarFase();
			} else {
				handler.postDelayed(paso, 16);
			}
		}
	};

	public ImageViewGame1(Context context) {
		super(context);
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	public int getTipo() {
		return tipo;
	}

	public void setOnEndAnimation(onEndAnimation listener) {
		this.listener = listener;
	}

	//Salto: avanza dx, sube hasta dy (negativo = arriba) a la mitad y vuelve a caer por debajo de la pantalla
	public void startFirstAnimation(int duration, int dx, int dy, int delay) {
		this.dx = dx;
		this.dy = dy;
		empezarFase(SALTO, duration, delay);
	}

	//Salida tras tocarlo; los toques repetidos mientras sale no hacen nada
	public void startAnimationExit(boolean isError) {
		if(saliendo || parado) {
			return;
		}
		saliendo = true;
		this.isError = isError;
		escalaFinal = isError ? 0.5f : 1.5f;
		empezarFase(SALIDA, 300, 0);
	}

	private void empezarFase(int fase, int duration, int delay) {
		handler.removeCallbacks(paso);
		this.fase = fase;
		duracion = Math.max(1, duration);
		tiempo = -delay;
		ultimo = SystemClock.uptimeMillis();
		enMarcha = true;
		if(!pausado) {
			handler.post(paso);
		}
	}

	private void pintar(float t) {
		if(fase == SALTO) {
			setTranslationX(dx * t);
			setTranslationY(dy * 4 * t * (1 - t));
		} else {
			setAlpha(1 - t);
			setScaleX(1 + (escalaFinal - 1) * t);
			setScaleY(1 + (escalaFinal - 1) * t);
		}
	}

	//Al acabar deja el contenedor y avisa al juego
	private void acabarFase() {
		if(getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		if(listener != null) {
			if(fase == SALTO) {
				//Ha salido de la pantalla sin tocarlo: solo es error si era una manzana
				listener.onAnimationOut(tipo == 0);
			} else {
				listener.onAnimationEnd(!isError);
			}
		}
	}

	//Pausa o reanuda la fase en curso, tambien su espera inicial
	public void setPaused(boolean paused) {
		if(parado || paused == pausado) {
			return;
		}
		pausado = paused;
		handler.removeCallbacks(paso);
		if(!paused && enMarcha) {
			ultimo = SystemClock.uptimeMillis();
			handler.post(paso);
		}
	}

	//Para las animaciones sin avisar al juego
	public void stopAnimation() {
		parado = true;
		enMarcha = false;
		handler.removeCallbacks(paso);
	}

	//Zona que ocupa ahora en el contenedor, con el desplazamiento de la animacion
	public Region getRegion() {
		int left = (int) (getLeft() + getTranslationX());
		int top = (int) (getTop() + getTranslationY());
		return new Region(left, top, left + getWidth(), top + getHeight());
	}
}
