/*
 * Runs a first launch against the local server, skips the intro, and pages through the tutorial.
 * The pager has eight pages: each of the first seven shows its own text while the tutorial stays
 * current, and the last hides the text and then leads to the menu, leaving one fragment in the
 * activity.
 */
package com.garleno.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.garleno.PruebaApp;
import com.garleno.dinoadventuresru.MainActivity;
import com.garleno.dinoadventuresru.R;
import com.garleno.servidor.ServidorRecursos;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class Fragment_TutorialTest extends PruebaApp {

	@Test
	public void elTextoSigueLaPaginaYLaUltimaLlevaAlMenu() throws Exception {
		ServidorRecursos server = new ServidorRecursos(new File("stubs/pack"));
		try {
			servidor(server.getUrlBase());
			activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			VideoView video = (VideoView) activity.findViewById(R.id.video);
			// Once the intro's prepared listener exists the download is complete, so the server
			// can stop before the tutorial checks.
			esperarA(() -> shadowOf(video).getOnPreparedListener() != null);
		} finally {
			server.parar();
		}
		//Saltamos el video
		pulsar(R.id.btnskip);
		assertTrue(actual() instanceof Fragment_Tutorial);
		esperar(4000);
		Context c = contexto();
		// After 4000 ms the manoTutorial preference has been written as false.
		assertFalse(activity.getUtils().getSharedPreferences().getBoolean("manoTutorial", true));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_principal);
		TextView texto = (TextView) activity.findViewById(R.id.textotutorial);
		assertEquals(8, pager.getAdapter().getCount());
		int[] textos = {R.string.dinoadventures_tutorial_text1, R.string.dinoadventures_tutorial_text2, R.string.dinoadventures_tutorial_text3,
				R.string.dinoadventures_tutorial_text4, R.string.dinoadventures_tutorial_text5, R.string.dinoadventures_tutorial_text6,
				R.string.dinoadventures_tutorial_text7};
		for (int i = 0; i < 7; i++) {
			// Jumping without smooth scroll changes the page at once, and 100 ms of looper time
			// lets the text update.
			pager.setCurrentItem(i, false);
			esperar(100);
			assertEquals(c.getString(textos[i]), texto.getText().toString());
			assertTrue(actual() instanceof Fragment_Tutorial);
		}
		pager.setCurrentItem(7, false);
		esperar(100);
		assertEquals(View.GONE, texto.getVisibility());
		// After the last page, 1.5 s more is needed for the move to the menu.
		esperar(1500);
		assertTrue(actual() instanceof Fragment_Menu_Islas);
		// Only the menu fragment remains; the splash and tutorial are not kept.
		assertEquals(1, activity.getFragments().size());
	}
}
