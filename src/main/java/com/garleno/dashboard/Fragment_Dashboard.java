/*
 * Parents' panel that lists the children stored in the database and adds a new child by name.
 * onCreateView wires the add and back buttons and paints the list once. Each successful add
 * inserts the name, clears the field and repaints every row from the database, so the rows always
 * follow stored data. The screen number given to the activity decides where back goes: 101 returns
 * to the family activities menu, 1 to the island menu.
 */
package com.garleno.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garleno.dinoadventuresru.MainActivity;
import com.garleno.dinoadventuresru.R;
import com.garleno.extendedviews.CircularImageView;
import com.garleno.pack.AppUtils;
import com.garleno.pack.Child;
import com.garleno.pack.OutlineTextView;

//Panel de los padres (tras el control parental): los perfiles de los hijos y alta de un hijo por su nombre
public class Fragment_Dashboard extends Fragment {
	View view;
	MainActivity p;
	RelativeLayout relTotal;
	LinearLayout listaHijos;
	EditText nombre;
	TextView aviso;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_dashboard, container, false);
		p = (MainActivity) getActivity();
		//Atras vuelve al menu en familia si se abrio desde el, si no al menu de las islas
		p.setNumFragment(getArguments() != null && getArguments().getBoolean("fromFamily") ? 101 : 1);
		relTotal = (RelativeLayout) view.findViewById(R.id.container);
		((TextView) view.findViewById(R.id.titulo_dashboard)).setTypeface(p.getUtils().getTipoCN());
		listaHijos = (LinearLayout) view.findViewById(R.id.listahijos);
		nombre = (EditText) view.findViewById(R.id.nombrehijo);
		aviso = (TextView) view.findViewById(R.id.aviso_dashboard);
		OutlineTextView textAnadir = (OutlineTextView) view.findViewById(R.id.text_anadir);
		textAnadir.setTypeface(p.getUtils().getTipoCN());
		textAnadir.setText(p.getString(R.string.dinoadventures_dashboard_anadir) + " ");
		view.findViewById(R.id.btn_anadir).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				p.playPopSound();
				// Trimmed, so a name made only of spaces counts as empty and shows the warning
				// instead of adding a child.
				String nom = nombre.getText().toString().trim();
				//Sin nombre no hay hijo nuevo
				if (nom.length() == 0) {
					aviso.setVisibility(View.VISIBLE);
					return;
				}
				// The warning stays visible after a failed try until a valid name is added.
				aviso.setVisibility(View.GONE);
				// No duplicate check here: the same name entered twice reaches insertNewChild both
				// times.
				p.getDatabase().insertNewChild(nom);
				nombre.setText("");
				pintarHijos();
			}
		});
		ImageView btn_atras = (ImageView) view.findViewById(R.id.btn_atras);
		btn_atras.setImageBitmap(AppUtils.loadResourceFromObb("btn_atras.png", "general/"));
		btn_atras.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				p.playPopSound();
				// Goes through the activity's back handling, so the destination follows the screen
				// number set in onCreateView.
				p.onBackPressed();
			}
		});
		pintarHijos();
		return view;
	}

	//Una fila por hijo, con la foto por defecto y su nombre
	private void pintarHijos() {
		// Frees the bitmaps of the previous rows before removing them, since every call rebuilds
		// all rows from the current database list; an empty list leaves the container empty.
		AppUtils.unbindDrawables(listaHijos);
		listaHijos.removeAllViews();
		for (Child hijo : p.getListFills()) {
			// Inflated with the list as parent but not attached, so its layout params come from
			// the LinearLayout and addView below attaches it exactly once.
			View fila = LayoutInflater.from(p).inflate(R.layout.inflate_fill_home, listaHijos, false);
			((ImageView) fila.findViewById(R.id.fondonom)).setImageBitmap(AppUtils.loadResourceFromObb("usuario_desplegado.png", "home/"));
			((CircularImageView) fila.findViewById(R.id.imagebaby)).setImageBitmap(AppUtils.loadResourceFromObb("dashboard_fotodefecto.jpg", "general/"));
			TextView nom = (TextView) fila.findViewById(R.id.nombaby);
			nom.setTypeface(p.getUtils().getTipoCN());
			nom.setText(hijo.getNom());
			listaHijos.addView(fila);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Frees the bitmaps under the whole screen, then lets the activity remove any cover or
		// end-of-game popup left over this screen.
		AppUtils.unbindDrawables(relTotal);
		p.cleanup();
	}
}
