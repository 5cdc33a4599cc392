package com.garleno.isla4.game1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

//Motor de las pelotas: las crea para cada muestra, las mueve rebotando en los bordes de la vista y
//atiende los toques. Todo ocurre en el hilo de la interfaz.
public class BallEngine {

	public interface onClickBall {
		void onClickBallListener(int tipo, int x, int y);
	}

	//Piezas de los seis personajes y los otros objetos (100 melon, 101 pulpo, 102 gusano)
	private static final int[] TIPOS={11, 12, 13, 14, 21, 22, 23, 24, 31, 32, 33, 34, 41, 42, 43,
		51, 52, 53, 61, 62, 63, 64, 100, 101, 102};
	//Imagen de cada tipo: la misma de la muestra para las piezas
	private static final String[] IMAGENES={"muestra_caballero_armadura.png", "muestra_caballero_caballo.png",
		"muestra_caballero_escudo.png", "muestra_caballero_espada.png", "muestra_genio_alfombra.png",
		"muestra_genio_lampara.png", "muestra_genio_turbante.png", "muestra_genio_zapatos.png",
		"muestra_mago_baston.png", "muestra_mago_pocion.png", "muestra_mago_sombrero.png",
		"muestra_mago_tunica.png", "muestra_momia_antorcha.png", "muestra_momia_piramide.png",
		"muestra_momia_vendaje.png", "muestra_piloto_bandera.png", "muestra_piloto_circuito.png",
		"muestra_piloto_coche.png", "muestra_rey_capa.png", "muestra_rey_castillo.png",
		"muestra_rey_corona.png", "muestra_rey_trono.png", "otros_melon.png", "otros_octopus.png",
		"otros_worm.png"};
	//Como mucho tantas pelotas de cada pieza a la vez: las que faltan salen al refrescar
	private static final int MAX_POR_PIEZA=3;

	private final List<Ball> balls=new ArrayList<Ball>();
	private final Random random=new Random();
	private int width;
	private int height;
	private long lastTime;
	private boolean touchActived=false;
	private onClickBall listener;

	BallEngine(int width, int height){
		setSize(width, height);
	}

	void setSize(int width, int height){
		this.width=width;
		this.height=height;
	}

	static String getImagen(int tipo){
		for(int i=0;i<TIPOS.length;i++){
			if(TIPOS[i]==tipo) return IMAGENES[i];
		}
		return null;
	}

	//Pelotas nuevas para lo que falta de la muestra, mas otros objetos y piezas que no son de ella
	//(mas cuanto mas alto el nivel), en sitios y direcciones al azar a speed px/s
	public void reset(long now, Muestra muestra, int nivel, float speed){
		balls.clear();
		lastTime=now;
		List<Integer> elementos=muestra.getListElements();
		int[] qtts={muestra.qttPrimerElement, muestra.qttSegonElement, muestra.qttTercerElement};
		List<Integer> tipos=new ArrayList<Integer>();
		for(int i=0;i<3;i++){
			for(int j=0;j<Math.min(qtts[i], MAX_POR_PIEZA);j++) tipos.add(elementos.get(i));
		}
		for(int i=0;i<3+nivel;i++){
			int tipo;
			do{
				tipo=TIPOS[random.nextInt(TIPOS.length)];
			}while(elementos.contains(tipo));
			tipos.add(tipo);
		}
		Collections.shuffle(tipos, random);
		float radio=Math.min(width, height)/9f;
		for(int tipo : tipos){
			double angulo=random.nextDouble()*2*Math.PI;
			balls.add(new Ball(tipo, radio+random.nextFloat()*Math.max(0, width-2*radio),
					radio+random.nextFloat()*Math.max(0, height-2*radio),
					(float)(speed*Math.cos(angulo)), (float)(speed*Math.sin(angulo)), radio));
		}
	}

	//Nueva base de tiempo, al volver a moverse despues de una pausa
	void setTiempo(long now){
		lastTime=now;
	}

	//Avanza las pelotas hasta now; la que toca un borde vuelve hacia dentro
	void mover(long now){
		float dt=(now-lastTime)/1000f;
		lastTime=now;
		for(Ball ball : balls){
			ball.x+=ball.vx*dt;
			ball.y+=ball.vy*dt;
			if(ball.x<ball.radio){
				ball.x=ball.radio;
				ball.vx=Math.abs(ball.vx);
			}
			else if(ball.x>width-ball.radio){
				ball.x=width-ball.radio;
				ball.vx=-Math.abs(ball.vx);
			}
			if(ball.y<ball.radio){
				ball.y=ball.radio;
				ball.vy=Math.abs(ball.vy);
			}
			else if(ball.y>height-ball.radio){
				ball.y=height-ball.radio;
				ball.vy=-Math.abs(ball.vy);
			}
		}
	}

	//Toque en (x,y): quita la pelota de mas arriba que hay bajo el dedo y avisa de su tipo y del punto
	boolean tocar(float x, float y){
		if(!touchActived) return false;
		for(int i=balls.size()-1;i>=0;i--){
			Ball ball=balls.get(i);
			float dx=x-ball.x;
			float dy=y-ball.y;
			if(dx*dx+dy*dy<=ball.radio*ball.radio){
				balls.remove(i);
				if(listener!=null) listener.onClickBallListener(ball.getTipo(), (int)x, (int)y);
				return true;
			}
		}
		return false;
	}

	public void setTouchActived(boolean touchActived){
		this.touchActived=touchActived;
	}

	public void setOnClickBall(onClickBall listener){
		this.listener=listener;
	}

	//Una copia: se puede quitar pelotas mientras se recorre
	public List<Ball> getListBalls(){
		return new ArrayList<Ball>(balls);
	}

	public void removeBall(Ball ball){
		balls.remove(ball);
	}
}
