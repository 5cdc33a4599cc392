package com.garleno.isla2.mapa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleno.dinoadventuresru.R;
import com.garleno.isla2.game3.Fragment_Isla2_Game3;
import com.garleno.isla2.story.Fragment_Isla2_History;
import com.garleno.menus.Fragment_Mapa;

//Mapa de la isla 2: su historia, sus juegos, las actividades en familia y la vuelta al menu
public class Fragment_Isla2_Mapa extends Fragment_Mapa {
	public Fragment_Isla2_Mapa() {
		super(2, R.layout.fragment_isla2_mapa);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		abrir(R.id.btn_historia, "mapa_btn_historia.png", Fragment_Isla2_History.class);
		abrir(R.id.btn_juego1, "mapa_btn_juego1.png", Fragment_Isla2_Game3.class);
		return view;
	}
}
