package com.garleno.isla2.game3;

import android.content.Context;
import android.widget.ImageView;

//Imagen de un animal en pantalla: sabe su animal, su posicion (1..6) y los margenes de donde salio
public class ImageViewIsla2Game3 extends ImageView {
	private int position;
	private Animal animal;
	private int startX;
	private int startY;

	public ImageViewIsla2Game3(Context context){
		super(context);
	}

	public int getPosition(){ return position; }
	public void setPosition(int position){ this.position=position; }
	public Animal getAnimal(){ return animal; }
	public void setAnimal(Animal animal){ this.animal=animal; }
	public int getStartX(){ return startX; }
	public void setStartX(int startX){ this.startX=startX; }
	public int getStartY(){ return startY; }
	public void setStartY(int startY){ this.startY=startY; }
}
