package com.garleno.menus;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garleno.PruebaApp;
import com.garleno.dinoadventuresru.R;
import com.garleno.pack.ControllerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class Fragment_Menu_IslasTest extends PruebaApp {

	//La musica de fondo (en bucle) dura 10 min: con 500 ms sus eventos se doblan en cada vuelta y la prueba no acaba
	@Before
	public void musicaLarga() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	@Test
	public void conDosHijosElSelectorSeAbreYCambiaElHijoActual() throws Exception {
		arrancarEnMenu();
		ControllerTest.abrirPanel(activity);
		for (String nom : new String[] { "Маша", "Петя" }) {
			((EditText) activity.findViewById(R.id.nombrehijo)).setText(nom);
			pulsar(R.id.btn_anadir);
		}
		pulsar(R.id.btn_atras);
		esperar(1000);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnbabys).getVisibility());
		assertEquals("Маша", activity.getChildActual().getNom());
		pulsar(R.id.btnbabys);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.listfills).getVisibility());
		LinearLayout filas = (LinearLayout) activity.findViewById(R.id.layoutinflatefills);
		View fila = filas.getChildAt(1);
		assertEquals("Петя", ((TextView) fila.findViewById(R.id.nombaby)).getText().toString());
		pulsar(fila.findViewById(R.id.imagebaby));
		assertEquals("Петя", activity.getChildActual().getNom());
		esperar(500);
		assertEquals(View.GONE, activity.findViewById(R.id.listfills).getVisibility());
	}
}
