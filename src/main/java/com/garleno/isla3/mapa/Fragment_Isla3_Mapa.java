package com.garleno.isla3.mapa;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garleno.dinoadventuresru.MainActivity;
import com.garleno.dinoadventuresru.R;
import com.garleno.isla3.game1.BackgroundRepeating2;
import com.garleno.isla3.story.Fragment_Isla3_History;
import com.garleno.menus.Fragment_Menu_FamilyActivities;
import com.garleno.menus.Fragment_Menu_Islas;
import com.garleno.pack.AppUtils;

//Mapa de la isla 3: desde aqui se abren su historia, sus juegos y las actividades en familia
public class Fragment_Isla3_Mapa extends Fragment {
	View view;
	MainActivity p;
	RelativeLayout relTotal;
	BackgroundRepeating2 fondoMovil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_isla3_mapa, container, false);
		p = (MainActivity) getActivity();
		p.setIslaActual(3);
		p.setNumFragment(1);
		p.setInBrave(false);
		p.setInHistories(false);
		p.setLoadPortadaGame(true);
		p.downVolumeInsideGames(false);
		relTotal = (RelativeLayout) view.findViewById(R.id.container);
		ImageView fondo = (ImageView) view.findViewById(R.id.fondo);
		fondo.setImageBitmap(AppUtils.loadResourceFromObb("fondo.jpg", "isla3/mapa/"));
		//El agua de la laguna se mueve sin parar mientras el mapa esta abierto
		fondoMovil = (BackgroundRepeating2) view.findViewById(R.id.fondo_movil);
		fondoMovil.startAnimation(1);
		abrir(R.id.btn_familia, "mapa_btn_familia.png", new Fragment_Menu_FamilyActivities());
		abrir(R.id.btn_historia, "mapa_btn_historia.png", new Fragment_Isla3_History());
		abrir(R.id.btn_atras, "btn_atras.png", new Fragment_Menu_Islas());
		return view;
	}

	//Un boton del mapa que abre una pantalla
	private void abrir(int id, String imagen, final Fragment destino) {
		ImageView btn = (ImageView) view.findViewById(id);
		btn.setImageBitmap(AppUtils.loadResourceFromObb(imagen, "general/"));
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				p.playPopSound();
				p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, destino).commit();
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		fondoMovil.cancelAnimations();
		AppUtils.unbindDrawables(relTotal);
		p.cleanup();
	}
}
