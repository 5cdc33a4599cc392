package com.garleno.isla3.mapa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleno.dinoadventuresru.R;
import com.garleno.isla3.game1.BackgroundRepeating2;
import com.garleno.isla3.story.Fragment_Isla3_History;
import com.garleno.menus.Fragment_Mapa;

//Mapa de la isla 3: su historia, las actividades en familia y la vuelta al menu
public class Fragment_Isla3_Mapa extends Fragment_Mapa {
	BackgroundRepeating2 fondoMovil;

	public Fragment_Isla3_Mapa() {
		super(3, R.layout.fragment_isla3_mapa);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		//El agua de la laguna se mueve sin parar mientras el mapa esta abierto
		fondoMovil = (BackgroundRepeating2) view.findViewById(R.id.fondo_movil);
		fondoMovil.startAnimation(1);
		abrir(R.id.btn_historia, "mapa_btn_historia.png", Fragment_Isla3_History.class);
		return view;
	}

	@Override
	public void onDestroyView() {
		fondoMovil.cancelAnimations();
		super.onDestroyView();
	}
}
