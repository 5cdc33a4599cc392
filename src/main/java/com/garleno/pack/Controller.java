/*
 * Shows the parental gate: a popup inflated into the given container asks for the sum of two
 * random numbers, and only the right answer removes it and swaps the main content for the parents'
 * dashboard. Both the close button and a correct answer go through cerrarPopup, which releases the
 * popup's drawables before removing it from the container. The dashboard receives fromFamily in
 * its arguments.
 */
package com.garleno.pack;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garleno.dashboard.Fragment_Dashboard;
import com.garleno.dinoadventuresru.MainActivity;
import com.garleno.dinoadventuresru.R;

//Control parental: la pregunta que un adulto debe responder antes de entrar en la zona de padres
public class Controller {

	//Popup con una suma de dos numeros al azar; con la respuesta buena se abre el panel de los padres
	public void showPopUpPasswordSpecials(final MainActivity activity, final RelativeLayout container, int isla, int opcion, boolean fromHome, final boolean fromFamily){
		// Passing false keeps the container's layout parameters but delays attaching until addView
		// at the end, after every listener is set.
		final View popup=LayoutInflater.from(activity).inflate(R.layout.popup_contrasena, container, false);
		((ImageView)popup.findViewById(R.id.fondo_contrasena)).setImageBitmap(AppUtils.loadResourceFromObb("general_popup_contrasena.png", "general/"));
		OutlineTextView titulo=(OutlineTextView)popup.findViewById(R.id.titulo_contrasena);
		titulo.setTypeface(activity.getUtils().getTipoCN());
		titulo.setText(activity.getString(R.string.dinoadventures_contrasena_titulo)+" ");
		int numero1=AppUtils.getRandom(11, 49);
		int numero2=AppUtils.getRandom(11, 49);
		// Each addend is 11 to 49, so the sum is 22 to 98; for 23 and 36 the expected answer is
		// 59.
		final int suma=numero1+numero2;
		TextView pregunta=(TextView)popup.findViewById(R.id.pregunta_contrasena);
		pregunta.setTypeface(activity.getUtils().getTipoMyriadSemibold());
		pregunta.setText(activity.getString(R.string.dinoadventures_contrasena_pregunta, numero1, numero2));
		final EditText respuesta=(EditText)popup.findViewById(R.id.respuesta_contrasena);
		final TextView aviso=(TextView)popup.findViewById(R.id.aviso_contrasena);
		OutlineTextView textOk=(OutlineTextView)popup.findViewById(R.id.text_contrasena_ok);
		textOk.setTypeface(activity.getUtils().getTipoCN());
		textOk.setText(activity.getString(R.string.dinoadventures_splash_ok)+" ");

		ImageView cerrar=(ImageView)popup.findViewById(R.id.btn_contrasena_cerrar);
		cerrar.setImageBitmap(AppUtils.loadResourceFromObb("general_btn_exit.png", "general/"));
		cerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.playPopSound();
				cerrarPopup(container, popup);
			}
		});

		popup.findViewById(R.id.btn_contrasena_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.playPopSound();
				String texto=respuesta.getText().toString().trim();
				//Vacia o mal: lo decimos y el popup se queda
				if(texto.length()==0){
					aviso.setText(activity.getString(R.string.dinoadventures_contrasena_vacia));
					aviso.setVisibility(View.VISIBLE);
				}
				else if(!texto.equals(String.valueOf(suma))){
					aviso.setText(activity.getString(R.string.dinoadventures_contrasena_mal));
					aviso.setVisibility(View.VISIBLE);
					// A wrong answer clears the field; an empty one leaves it as it is, and in
					// both cases the popup stays.
					respuesta.setText("");
				}
				else{
					// The popup leaves the container before the dashboard replaces
					// fragment_content.
					cerrarPopup(container, popup);
					//El panel sabe si se abrio desde un menu en familia, para volver a el
					Fragment_Dashboard dashboard=new Fragment_Dashboard();
					Bundle args=new Bundle();
					args.putBoolean("fromFamily", fromFamily);
					dashboard.setArguments(args);
					// commit() schedules the replacement rather than running it at once.
					activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, dashboard).commit();
				}
			}
		});
		container.addView(popup);
	}

	private void cerrarPopup(RelativeLayout container, View popup){
		AppUtils.unbindDrawables(popup);
		container.removeView(popup);
	}
}
