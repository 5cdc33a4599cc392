/*
 * Shows the app's legal text with a back button that swaps in the island menu. On creation it
 * registers screen number 1 with the activity, so the hardware back key also leads to the island
 * menu. When its view is destroyed it frees its bitmaps and has the activity drop any leftover
 * game cover or end-of-game popup.
 */
package com.garleno.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garleno.dinoadventuresru.MainActivity;
import com.garleno.dinoadventuresru.R;
import com.garleno.menus.Fragment_Menu_Islas;
import com.garleno.pack.AppUtils;

//Condiciones legales de la app, en texto, con vuelta al menu
public class Fragment_CondicionesLegales extends Fragment {
	View view;
	MainActivity p;
	RelativeLayout relTotal;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_condiciones_legales, container, false);
		p = (MainActivity) getActivity();
		// Screen 1 makes MainActivity.onBackPressed show the island menu, so hardware back matches
		// the on-screen button.
		p.setNumFragment(1);
		relTotal = (RelativeLayout) view.findViewById(R.id.container);
		TextView texto = (TextView) view.findViewById(R.id.textolegal);
		texto.setTypeface(p.getUtils().getTipoMyriadRegular());
		ImageView btn_atras = (ImageView) view.findViewById(R.id.btn_atras);
		btn_atras.setImageBitmap(AppUtils.loadResourceFromObb("btn_atras.png", "general/"));
		btn_atras.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				p.playPopSound();
				// Replaces the fragment directly rather than through the activity, so the activity
				// cleanup for this screen happens in onDestroyView instead of before the swap.
				p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Menu_Islas()).commit();
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unbinds drawables under the root container so the bitmaps loaded for this screen can be
		// freed before the overlays are removed.
		AppUtils.unbindDrawables(relTotal);
		p.cleanup();
	}
}
