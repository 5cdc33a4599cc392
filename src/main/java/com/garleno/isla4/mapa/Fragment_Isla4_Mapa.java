/*
 * Builds the island 4 map on the shared map base, which gets island 4 and this layout. Three
 * buttons are added: the story and the two games. Each button image loads from the general folder,
 * and its screen is only created when the button is tapped.
 */
package com.garleno.isla4.mapa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleno.dinoadventuresru.R;
import com.garleno.isla4.game1.Fragment_Isla4_Game1;
import com.garleno.isla4.game2.Fragment_Isla4_Game2v1;
import com.garleno.isla4.story.Fragment_Isla4_History;
import com.garleno.menus.Fragment_Mapa;

//Mapa de la isla 4: su historia, sus juegos, las actividades en familia y la vuelta al menu
public class Fragment_Isla4_Mapa extends Fragment_Mapa {
	public Fragment_Isla4_Mapa() {
		super(4, R.layout.fragment_isla4_mapa);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Comes after super, which inflated the view that these buttons are looked up in.
		abrir(R.id.btn_historia, "mapa_btn_historia.png", Fragment_Isla4_History.class);
		abrir(R.id.btn_juego1, "mapa_btn_juego1.png", Fragment_Isla4_Game1.class);
		abrir(R.id.btn_juego2, "mapa_btn_juego2.png", Fragment_Isla4_Game2v1.class);
		return view;
	}
}
