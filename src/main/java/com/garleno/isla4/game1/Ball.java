package com.garleno.isla4.game1;

//Una pelota: la pieza u objeto que lleva, su centro y su velocidad en px/s
public class Ball {
	private final int tipo;
	float x, y, vx, vy;
	final float radio;

	Ball(int tipo, float x, float y, float vx, float vy, float radio){
		this.tipo=tipo;
		this.x=x;
		this.y=y;
		this.vx=vx;
		this.vy=vy;
		this.radio=radio;
	}

	public int getTipo(){ return tipo; }
	public float getX(){ return x; }
	public float getY(){ return y; }
}
