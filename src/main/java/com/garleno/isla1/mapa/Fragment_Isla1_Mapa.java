package com.garleno.isla1.mapa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleno.dinoadventuresru.R;
import com.garleno.isla1.game1.Fragment_Isla1_Game1;
import com.garleno.isla1.story.Fragment_Isla1_History;
import com.garleno.menus.Fragment_Mapa;

//Mapa de la isla 1: su historia, sus juegos, las actividades en familia y la vuelta al menu
public class Fragment_Isla1_Mapa extends Fragment_Mapa {
	public Fragment_Isla1_Mapa() {
		super(1, R.layout.fragment_isla1_mapa);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		abrir(R.id.btn_historia, "mapa_btn_historia.png", Fragment_Isla1_History.class);
		abrir(R.id.btn_juego1, "mapa_btn_juego1.png", Fragment_Isla1_Game1.class);
		return view;
	}
}
