/*
 * Covers the splash screen on launch. With no resources, it downloads a single zip from a local
 * file server, unpacks the videos, deletes the zip and plays the intro, then moves to the
 * tutorial. With resources already in place it goes straight to the menu. With no network, an
 * alert's retry button finishes the activity and starts it again. When the server is unreachable,
 * the alert's button finishes it.
 */
package com.garleno.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.garleno.PruebaApp;
import com.garleno.dinoadventuresru.MainActivity;
import com.garleno.dinoadventuresru.R;
import com.garleno.servidor.ServidorRecursos;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.net.ServerSocket;
import java.util.Collections;

public class Fragment_SplashTest extends PruebaApp {

	@Test
	public void primerArranqueDescargaLosRecursosYPasaAlTutorial() throws Exception {
		// A local server serves the stub pack and records each path requested; the finally block
		// stops it even when an assertion fails.
		ServidorRecursos server = new ServidorRecursos(new File("stubs/pack"));
		try {
			servidor(server.getUrlBase());
			activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			assertEquals(View.VISIBLE, activity.findViewById(R.id.reldownloadrecursos).getVisibility());
			final VideoView video = (VideoView) activity.findViewById(R.id.video);
			// The intro's prepared listener is only set once the download and unpacking are done,
			// so it marks the end of that work.
			esperarA(() -> shadowOf(video).getOnPreparedListener() != null);
			assertEquals(100, ((SeekBar) activity.findViewById(R.id.downloadprogres)).getProgress());
			assertEquals("100%", ((TextView) activity.findViewById(R.id.textprogress)).getText().toString());
			// Exactly one request was made, for the large mdpi zip.
			assertEquals(Collections.singleton(ServidorRecursos.BASE + "android/V3/LargeScreen/large_mdpi/large_mdpi.zip"), server.getPedidos());
			File recursos = new File(contexto().getFilesDir(), "recursos");
			// Eight entries end up in the unpacked videos folder, and the zip itself is removed.
			assertEquals(8, new File(recursos, "Drawables/Videos").list().length);
			assertFalse(new File(recursos, "dinoadventures.zip").exists());
			//Una descarga simple es un GET: con salida, Android la manda como POST y un servidor de ficheros la rechaza
			assertFalse(((Fragment_Splash) actual()).urlConnection.getDoOutput());
			terminarVideo(video);
			assertTrue(actual() instanceof Fragment_Tutorial);
		} finally {
			server.parar();
		}
	}

	@Test
	public void arranqueConRecursosVaAlMenu() throws Exception {
		arrancarEnMenu();
		assertTrue(actual() instanceof Fragment_Menu_Islas);
	}

	@Test
	public void sinRedAvisaYReintentaReiniciando() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) contexto().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the screen sees no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.relalert).getVisibility());
		assertEquals(activity.getString(R.string.dinoadventures_connected_nointernet), ((TextView) activity.findViewById(R.id.textalert)).getText().toString());
		assertEquals(activity.getString(R.string.dinoadventures_splash_retry), ((TextView) activity.findViewById(R.id.textbtn_ok)).getText().toString());
		pulsar(R.id.btn_ok);
		assertTrue(activity.isFinishing());
		// Retry starts MainActivity again.
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void servidorCaidoAvisaYCierra() throws Exception {
		int puerto;
		// Binding to port 0 gets a free port and closing it right away leaves nothing listening,
		// so the download connection is refused.
		try (ServerSocket libre = new ServerSocket(0)) {
			puerto = libre.getLocalPort();
		}
		servidor("http://127.0.0.1:" + puerto + ServidorRecursos.BASE);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		esperarA(() -> activity.findViewById(R.id.relalert).getVisibility() == View.VISIBLE);
		assertEquals(activity.getString(R.string.dinoadventures_dashboard_noconnectserver), ((TextView) activity.findViewById(R.id.textalert)).getText().toString());
		assertEquals(activity.getString(R.string.dinoadventures_splash_ok), ((TextView) activity.findViewById(R.id.textbtn_ok)).getText().toString());
		// A failed download leaves no videos folder behind.
		assertFalse(new File(contexto().getFilesDir(), "recursos/Drawables/Videos").exists());
		pulsar(R.id.btn_ok);
		assertTrue(activity.isFinishing());
	}
}
