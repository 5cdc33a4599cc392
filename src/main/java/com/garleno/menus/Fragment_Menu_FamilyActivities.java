/*
 * Builds the family-activities menu for whichever of four islands the host activity reports, with
 * island-specific layout, background and game-sign image, plus shared images, fonts and popup
 * texts. Click handlers route through the activity's fragment manager: the game sign goes to that
 * island's Brave fragment, the back button to its map fragment, and the parents sign to a password
 * popup shown by the activity's controller. The info button shows the tutorial overlay, which also
 * opens by itself the first time a stored flag allows it. When the view is torn down, drawables
 * under the root container are unbound and the activity's cleanup runs.
 */
package com.garleno.menus;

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
import com.garleno.isla1.brave.Fragment_Isla1_Brave;
import com.garleno.isla1.mapa.Fragment_Isla1_Mapa;
import com.garleno.isla2.brave.Fragment_Isla2_Brave;
import com.garleno.isla2.mapa.Fragment_Isla2_Mapa;
import com.garleno.isla3.brave.Fragment_Isla3_Brave;
import com.garleno.isla3.mapa.Fragment_Isla3_Mapa;
import com.garleno.isla4.brave.Fragment_Isla4_Brave;
import com.garleno.isla4.mapa.Fragment_Isla4_Mapa;
import com.garleno.pack.AppUtils;
import com.garleno.pack.OutlineTextView;

public class Fragment_Menu_FamilyActivities extends Fragment {
	
	/**
	 * Host activity, cast in onCreateView; every click handler reads the current island from it at
	 * click time, not at inflation time.
	 */
	MainActivity p;
	
	/**
	 * Root container of the inflated layout; it is the parent handed to the password popup and the
	 * tree unbound in onDestroyView.
	 */
	RelativeLayout relTotal;
	
	/**
	 * Tutorial overlay, switched between VISIBLE and GONE by the info button, the OK button, a tap
	 * on the overlay, and the first-run check.
	 */
	RelativeLayout relTutorial;
	
	ImageView btn_tutorial;
	
	View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	
		p = (MainActivity)getActivity();
		p.setNumFragment(100);
		
		// The code expects getIslaActual() to be 1 to 4: each branch sets both view and
		// cartel1Image, and later lines dereference both without a null check.
		ImageView cartel1Image = null;
		
		// The branches differ only in the layout and the folder "islaN/mapa/" the two images come
		// from; for island 3, fondo.jpg and parents_juego.png are read from isla3/mapa/.
		if (p.getIslaActual() == 1) {
			view = inflater.inflate(R.layout.fragment_menufamily_illa1, container, false);
			
			ImageView fondo = (ImageView) view.findViewById(R.id.fondo);
			fondo.setImageBitmap(AppUtils.loadResourceFromObb("fondo.jpg", "isla1/mapa/"));
			
			cartel1Image = (ImageView) view.findViewById(R.id.imageCartel1);
			cartel1Image.setImageBitmap(AppUtils.loadResourceFromObb("parents_juego.png", "isla1/mapa/"));
			
		} else if (p.getIslaActual() == 2) {
			view = inflater.inflate(R.layout.fragment_menufamily_illa2, container, false);
			
			ImageView fondo = (ImageView) view.findViewById(R.id.fondo);
			fondo.setImageBitmap(AppUtils.loadResourceFromObb("fondo.jpg", "isla2/mapa/"));
			
			cartel1Image = (ImageView) view.findViewById(R.id.imageCartel1);
			cartel1Image.setImageBitmap(AppUtils.loadResourceFromObb("parents_juego.png", "isla2/mapa/"));
			
		} else if (p.getIslaActual() == 3) {
			view = inflater.inflate(R.layout.fragment_menufamily_illa3, container, false);
			
			ImageView fondo = (ImageView) view.findViewById(R.id.fondo);
			fondo.setImageBitmap(AppUtils.loadResourceFromObb("fondo.jpg", "isla3/mapa/"));
			
			cartel1Image = (ImageView) view.findViewById(R.id.imageCartel1);
			cartel1Image.setImageBitmap(AppUtils.loadResourceFromObb("parents_juego.png", "isla3/mapa/"));
			
		} else if (p.getIslaActual() == 4) {
			view = inflater.inflate(R.layout.fragment_menufamily_illa4, container, false);
			
			ImageView fondo = (ImageView) view.findViewById(R.id.fondo);
			fondo.setImageBitmap(AppUtils.loadResourceFromObb("fondo.jpg", "isla4/mapa/"));
			
			cartel1Image = (ImageView) view.findViewById(R.id.imageCartel1);
			cartel1Image.setImageBitmap(AppUtils.loadResourceFromObb("parents_juego.png", "isla4/mapa/"));
		}
			
		// These ids are looked up the same way whatever layout was chosen, so each of the four
		// layouts must define container, relTutorial and the other ids below.
		relTotal = (RelativeLayout) view.findViewById(R.id.container);
		
		relTutorial = (RelativeLayout) view.findViewById(R.id.relTutorial);
		
		
		btn_tutorial = (ImageView) view.findViewById(R.id.btn_tutorial);
		btn_tutorial.setImageBitmap(AppUtils.loadResourceFromObb("general_btn_i.png", "general/"));
		
		btn_tutorial.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				relTutorial.setVisibility(View.VISIBLE);
			}
		});
		
		//COJO LOS COMPONENTES DEL POPUP
		ImageView fondo_popup = (ImageView) view.findViewById(R.id.popup);
		fondo_popup.setImageBitmap(AppUtils.loadResourceFromObb("general_popup_contrasena.png", "general/"));
		
		//COJO LOS COMPONENTES DE LOS CARTELES
		ImageView fondo_cartel1 = (ImageView) view.findViewById(R.id.cartel1);
		// Both signs reuse the same board and post images from general/; only the second sign also
		// gets the parents icon.
		fondo_cartel1.setImageBitmap(AppUtils.loadResourceFromObb("parents_cartel_nopalo.png", "general/"));
		ImageView palocartel1 = (ImageView) view.findViewById(R.id.cartel1palo);
		palocartel1.setImageBitmap(AppUtils.loadResourceFromObb("parents_cartel_palo.png",  "general/"));
		ImageView fondo_cartel2 = (ImageView) view.findViewById(R.id.cartel2);
		fondo_cartel2.setImageBitmap(AppUtils.loadResourceFromObb("parents_cartel_nopalo.png",  "general/"));
		ImageView palocartel2 = (ImageView) view.findViewById(R.id.cartel2palo);
		palocartel2.setImageBitmap(AppUtils.loadResourceFromObb("parents_cartel_palo.png",  "general/"));
		ImageView parents_icono = (ImageView) view.findViewById(R.id.cartel2icono);
		parents_icono.setImageBitmap(AppUtils.loadResourceFromObb("parents_icono.png",  "general/"));
		
		
		// Only the font is set on the sign labels here; their text is whatever the layout gives
		// them.
		TextView textoBtn1 = (TextView) view.findViewById(R.id.btncartel1);
		textoBtn1.setTypeface(p.getUtils().getTipoCN());
		TextView textoBtn2 = (TextView) view.findViewById(R.id.btncartel2);
		textoBtn2.setTypeface(p.getUtils().getTipoCN());
		
		//TEXTOS DEL POPUP
		OutlineTextView titulo = (OutlineTextView) view.findViewById(R.id.titulo_popup);
		titulo.setTypeface(p.getUtils().getTipoCN());
		titulo.setText(p.getString(R.string.dinoadventures_menufamily_tutorial_titulo));
		
		// The tutorial body keeps its layout text; only the title and OK label have their text set
		// in code.
		TextView textotutorial = (TextView) view.findViewById(R.id.textoTutorial);
		textotutorial.setTypeface(p.getUtils().getTipoCN());
		
		OutlineTextView titOk = (OutlineTextView) view.findViewById(R.id.textbtn_ok);
		titOk.setTypeface(p.getUtils().getTipoCN());		
		titOk.setText(p.getString(R.string.dinoadventures_dashboard_btnokok));
		
		// OK and a tap on the overlay both hide the tutorial with GONE, so it takes no space until
		// the info button shows it again.
		RelativeLayout btn_ok = (RelativeLayout) view.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				relTutorial.setVisibility(View.GONE);
			}
		});

		
		// tapping anywhere on the tutorial overlay closes it
		relTutorial.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				relTutorial.setVisibility(View.GONE);
			}
		});
		
		// replace() swaps the whole content of fragment_content, which destroys this fragment's
		// view and leads to onDestroyView below.
		RelativeLayout btnCartel1 = (RelativeLayout) view.findViewById(R.id.relCartel1);
		btnCartel1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				p.playPopSound();
								
				if(p.getIslaActual() == 1){
					p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Isla1_Brave()).commit();
				} else if (p.getIslaActual() == 2){
					p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Isla2_Brave()).commit();
				} else if (p.getIslaActual() == 3){
					p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Isla3_Brave()).commit();
				} else if (p.getIslaActual() == 4){
					p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Isla4_Brave()).commit();
				}
			}
		});
		
		// Same routing as the sign above, so a change to one island's target has to be made in
		// both listeners.
		cartel1Image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				p.playPopSound();
				
				if(p.getIslaActual() == 1){
					p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Isla1_Brave()).commit();
				} else if (p.getIslaActual() == 2){
					p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Isla2_Brave()).commit();
				} else if (p.getIslaActual() == 3){
					p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Isla3_Brave()).commit();
				} else if (p.getIslaActual() == 4){
					p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Isla4_Brave()).commit();
				}
			}
		});		
		
		// Back opens the island's map as a new fragment; none of these transactions call
		// addToBackStack, so navigation always goes through an explicit replace.
		ImageView btn_atras = (ImageView) view.findViewById(R.id.btn_atras);
		btn_atras.setImageBitmap(AppUtils.loadResourceFromObb("btn_atras.png", "general/"));
		btn_atras.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				p.playPopSound();
				
				if(p.getIslaActual() == 1){
					p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Isla1_Mapa()).commit();
				} else if (p.getIslaActual() == 2){
					p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Isla2_Mapa()).commit();
				} else if (p.getIslaActual() == 3){
					p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Isla3_Mapa()).commit();
				} else if (p.getIslaActual() == 4){
					p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Isla4_Mapa()).commit();
				}
			}
		});
		
		
		// The parents sign and its icon make the identical popup call, passing relTotal as the
		// parent and the current island number.
		RelativeLayout btn_cartel2 = (RelativeLayout) view.findViewById(R.id.relCartel2);
		btn_cartel2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 p.getController().showPopUpPasswordSpecials(p, relTotal, p.getIslaActual(), 0, false, true);
			}
		});		

		parents_icono.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 p.getController().showPopUpPasswordSpecials(p, relTotal, p.getIslaActual(), 0, false, true);
			}
		});
		
		
		// The flag defaults to true, so on first use it is read as true, written false with a
		// synchronous commit(), and the overlay is shown; on later visits the check fails and only
		// the info button opens it.
		if(p.getUtils().getSharedPreferences().getBoolean("TutorialFamily", true)) {
			p.getUtils().getSharedPreferences().edit().putBoolean("TutorialFamily", false).commit();
			relTutorial.setVisibility(View.VISIBLE);
		}
		
		return view;
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		
		// relTotal is null only if onCreateView never reached its assignment, so the unbind is
		// skipped in that case.
		if (relTotal != null) {
			AppUtils.unbindDrawables(relTotal);
		}
		
		// Runs on every view teardown, including each replace() from the buttons above.
		p.cleanup();
	}
}
