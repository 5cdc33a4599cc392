package com.garleno.isla4.game2;

import android.content.Context;
import android.widget.ImageView;

//Una capa del disfraz sobre el dino; el nombre es el del elemento que la muestra ("cuerpo" y "brazos" para el dino)
public class Capa extends ImageView {
	private String nomIdentificador="";
	//Capa que ya esta puesta desde el principio: el cuerpo y los brazos
	private boolean setted=false;

	public Capa(Context context){
		super(context);
	}

	public String getNomIdentificador(){ return nomIdentificador; }
	public void setNomIdentificador(String nomIdentificador){ this.nomIdentificador=nomIdentificador; }
	public void setSetted(boolean setted){ this.setted=setted; }
}
