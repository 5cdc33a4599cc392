package com.garleno.isla2.game3;

//Una pregunta del juego: la categoria y la locucion que la dice
public class Preguntas {
	private int id;
	private String sound;

	public int getId(){ return id; }
	public void setId(int id){ this.id=id; }
	public String getSound(){ return sound; }
	public void setSound(String sound){ this.sound=sound; }
}
