/*
 * Base for each island map: the subclass passes its island number and layout. onCreateView
 * inflates the layout, sets the activity's state to map mode and wires the family and back
 * buttons. Subclasses call super first and then abrir for their own buttons, because abrir needs
 * the inflated view.
 */
package com.garleno.menus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garleno.dinoadventuresru.MainActivity;
import com.garleno.dinoadventuresru.R;
import com.garleno.pack.AppUtils;

//Mapa de una isla: desde aqui se abren su historia, sus juegos y las actividades en familia
public abstract class Fragment_Mapa extends Fragment {
	protected View view;
	protected MainActivity p;
	RelativeLayout relTotal;
	private final int isla;
	private final int layout;

	protected Fragment_Mapa(int isla, int layout) {
		this.isla = isla;
		this.layout = layout;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(layout, container, false);
		p = (MainActivity) getActivity();
		p.setIslaActual(isla);
		p.setNumFragment(1);
		p.setInBrave(false);
		p.setInHistories(false);
		p.setLoadPortadaGame(true);
		p.downVolumeInsideGames(false);
		relTotal = (RelativeLayout) view.findViewById(R.id.container);
		ImageView fondo = (ImageView) view.findViewById(R.id.fondo);
		// The background path is built from the island number: island 4 reads fondo.jpg from
		// isla4/mapa/.
		fondo.setImageBitmap(AppUtils.loadResourceFromObb("fondo.jpg", "isla" + isla + "/mapa/"));
		abrir(R.id.btn_familia, "mapa_btn_familia.png", Fragment_Menu_FamilyActivities.class);
		abrir(R.id.btn_atras, "btn_atras.png", Fragment_Menu_Islas.class);
		return view;
	}

	//Un boton del mapa que abre una pantalla, creada al pulsarlo
	protected void abrir(int id, String imagen, final Class<? extends Fragment> destino) {
		ImageView btn = (ImageView) view.findViewById(id);
		btn.setImageBitmap(AppUtils.loadResourceFromObb(imagen, "general/"));
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				p.playPopSound();
				// The destination is instantiated by class name at click time, so it needs a
				// public no-argument constructor.
				p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, Fragment.instantiate(p, destino.getName())).commit();
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drawables under the container are unbound only after the view is destroyed.
		AppUtils.unbindDrawables(relTotal);
		p.cleanup();
	}
}
