/*
 * Exercises the island menu: the four island buttons open their maps and back returns, clouds and
 * islands animate while the map starts scrolled, info replays only the intro video, the legal text
 * opens and closes, and with two children the picker opens and switches the current child. A count
 * of live timer threads checks that opening maps starts no game timers.
 */
package com.garleno.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.garleno.PruebaApp;
import com.garleno.dashboard.Fragment_CondicionesLegales;
import com.garleno.dinoadventuresru.R;
import com.garleno.isla1.mapa.Fragment_Isla1_Mapa;
import com.garleno.isla2.mapa.Fragment_Isla2_Mapa;
import com.garleno.isla3.mapa.Fragment_Isla3_Mapa;
import com.garleno.isla4.mapa.Fragment_Isla4_Mapa;
import com.garleno.pack.ControllerTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

public class Fragment_Menu_IslasTest extends PruebaApp {

	@Test
	public void cadaIslaAbreSuMapaYVuelve() throws Exception {
		arrancarEnMenu();
		// The two arrays run in parallel: button i opens map i, and the activity records island i
		// + 1.
		int[] botones = {R.id.btn_islawild, R.id.btn_islawelcome, R.id.btn_islalagoon, R.id.btn_isla4};
		Class<?>[] mapas = {Fragment_Isla1_Mapa.class, Fragment_Isla2_Mapa.class, Fragment_Isla3_Mapa.class, Fragment_Isla4_Mapa.class};
		//Un mapa no crea las pantallas que abre: ningun juego pone en marcha sus relojes
		long relojes = relojes();
		for (int i = 0; i < 4; i++) {
			pulsar(botones[i]);
			assertEquals(mapas[i], actual().getClass());
			assertEquals(i + 1, activity.getIslaActual());
			// Each map shows the family button.
			assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_familia).getVisibility());
			pulsar(R.id.btn_atras);
			assertTrue(actual() instanceof Fragment_Menu_Islas);
		}
		// The thread count can only have stayed the same or fallen, so no game timer was left
		// running by any map.
		assertTrue(relojes() <= relojes);
	}

	private static long relojes() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void lasNubesPasanLasIslasFlotanYElMapaEmpiezaEnSuSitio() throws Exception {
		arrancarEnMenu();
		//Pantalla grande mdpi: el mapa empieza desplazado 150 px
		assertEquals(150, activity.findViewById(R.id.scrollmapa).getScrollX());
		ViewGroup nubes = (ViewGroup) activity.findViewById(R.id.layoutnubes1);
		assertTrue(nubes.getChildCount() > 0);
		View nube = nubes.getChildAt(0);
		View isla = activity.findViewById(R.id.layoutisla1);
		// The positions are taken before 2 s of looper time passes. The cloud must move left, to a
		// smaller X, and the island must move vertically in either direction.
		float xNube = nube.getTranslationX(), yIsla = isla.getTranslationY();
		esperar(2000);
		assertTrue(nube.getTranslationX() < xNube);
		assertTrue(isla.getTranslationY() != yIsla);
	}

	@Test
	public void infoRepiteLaIntroYVuelveAlMenu() throws Exception {
		arrancarEnMenu();
		pulsar(R.id.btn_info);
		esperar(4000);
		//Solo el video: la portada no lleva sola al menu
		assertTrue(actual() instanceof Fragment_Splash);
		ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.video));
		assertTrue(video.getVideoURIString().endsWith("/Drawables/Videos/INTRO.mp4"));
		// The shadow's prepared and completion listeners are called by hand, which is what plays
		// the video through; only then does the splash hand over to the menu.
		video.getOnPreparedListener().onPrepared(null);
		video.getOnCompletionListener().onCompletion(null);
		esperar(100);
		assertTrue(actual() instanceof Fragment_Menu_Islas);
	}

	@Test
	public void condicionesLegalesYVuelta() throws Exception {
		arrancarEnMenu();
		pulsar(R.id.textlegal);
		assertTrue(actual() instanceof Fragment_CondicionesLegales);
		// The legal screen shows the full legal text resource.
		assertEquals(activity.getString(R.string.dinoadventures_condiciones_legales), ((TextView) activity.findViewById(R.id.textolegal)).getText().toString());
		pulsar(R.id.btn_atras);
		assertTrue(actual() instanceof Fragment_Menu_Islas);
		//Tambien con la tecla atras
		pulsar(R.id.textlegal);
		activity.onBackPressed();
		esperar(100);
		assertTrue(actual() instanceof Fragment_Menu_Islas);
	}

	@Test
	public void conDosHijosElSelectorSeAbreYCambiaElHijoActual() throws Exception {
		arrancarEnMenu();
		// Passes the parent check by answering the sum shown.
		ControllerTest.abrirPanel(activity);
		for (String nom : new String[] { "Маша", "Петя" }) {
			((EditText) activity.findViewById(R.id.nombrehijo)).setText(nom);
			// Each name is typed and added in turn, so the first one added becomes the current
			// child.
			pulsar(R.id.btn_anadir);
		}
		pulsar(R.id.btn_atras);
		esperar(1000);
		// After going back and waiting one second, the child button is visible because there is
		// more than one child.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnbabys).getVisibility());
		assertEquals("Маша", activity.getChildActual().getNom());
		pulsar(R.id.btnbabys);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.listfills).getVisibility());
		LinearLayout filas = (LinearLayout) activity.findViewById(R.id.layoutinflatefills);
		//La lista sale del boton: su fila en blanco, la ultima, queda en el sitio del boton
		esperar(200);
		int[] boton = new int[2], blanca = new int[2];
		activity.findViewById(R.id.btnbabys).getLocationOnScreen(boton);
		filas.getChildAt(filas.getChildCount() - 1).getLocationOnScreen(blanca);
		// The last row is the blank one; on screen it must sit within 20 px vertically of the
		// button, as the list opens from it.
		assertTrue(Math.abs(blanca[1] - boton[1]) < 20);
		// Row 1 is the second child added.
		View fila = filas.getChildAt(1);
		assertEquals("Петя", ((TextView) fila.findViewById(R.id.nombaby)).getText().toString());
		pulsar(fila.findViewById(R.id.imagebaby));
		assertEquals("Петя", activity.getChildActual().getNom());
		esperar(500);
		// Picking a child changes the current child at once; the list is hidden only after 500 ms.
		assertEquals(View.GONE, activity.findViewById(R.id.listfills).getVisibility());
	}
}
