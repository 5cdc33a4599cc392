package com.garleno.isla4.mapa;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garleno.dinoadventuresru.MainActivity;
import com.garleno.dinoadventuresru.R;
import com.garleno.isla4.game1.Fragment_Isla4_Game1;
import com.garleno.isla4.game2.Fragment_Isla4_Game2v1;
import com.garleno.isla4.story.Fragment_Isla4_History;
import com.garleno.menus.Fragment_Menu_FamilyActivities;
import com.garleno.menus.Fragment_Menu_Islas;
import com.garleno.pack.AppUtils;

//Mapa de la isla 4: desde aqui se abren su historia, sus juegos y las actividades en familia
public class Fragment_Isla4_Mapa extends Fragment {
	View view;
	MainActivity p;
	RelativeLayout relTotal;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_isla4_mapa, container, false);
		p = (MainActivity) getActivity();
		p.setIslaActual(4);
		p.setNumFragment(1);
		p.setInBrave(false);
		p.setInHistories(false);
		p.setLoadPortadaGame(true);
		p.downVolumeInsideGames(false);
		relTotal = (RelativeLayout) view.findViewById(R.id.container);
		ImageView fondo = (ImageView) view.findViewById(R.id.fondo);
		fondo.setImageBitmap(AppUtils.loadResourceFromObb("fondo.jpg", "isla4/mapa/"));
		abrir(R.id.btn_familia, "mapa_btn_familia.png", new Fragment_Menu_FamilyActivities());
		abrir(R.id.btn_historia, "mapa_btn_historia.png", new Fragment_Isla4_History());
		abrir(R.id.btn_juego1, "mapa_btn_juego1.png", new Fragment_Isla4_Game1());
		abrir(R.id.btn_juego2, "mapa_btn_juego2.png", new Fragment_Isla4_Game2v1());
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
		AppUtils.unbindDrawables(relTotal);
		p.cleanup();
	}
}
