package com.garleno.pack;

import android.widget.RelativeLayout;

import com.garleno.dinoadventuresru.MainActivity;

//Control parental: la pregunta que un adulto debe responder antes de entrar en la zona de padres
public class Controller {

	public void showPopUpPasswordSpecials(MainActivity activity, RelativeLayout container, int isla, int opcion, boolean fromHome, boolean fromFamily){
	}
}
