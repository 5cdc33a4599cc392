package com.garleno.isla2.game3;

import java.util.Set;

//Un animal del juego: su imagen, su locucion, su efecto y las categorias a las que pertenece
public class Animal {
	private String imagePath;
	private String sound;
	private String fx;
	private Set<Integer> categorias;

	public Animal(String imagePath, String sound, String fx, Set<Integer> categorias){
		this.imagePath=imagePath;
		this.sound=sound;
		this.fx=fx;
		this.categorias=categorias;
	}

	public boolean containsCategoria(int categoria){ return categorias.contains(categoria); }
	public String getImagePath(){ return imagePath; }
	public String getSound(){ return sound; }
	public String getFx(){ return fx; }
}
