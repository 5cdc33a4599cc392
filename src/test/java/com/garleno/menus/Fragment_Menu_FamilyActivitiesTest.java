package com.garleno.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.garleno.PruebaApp;
import com.garleno.dinoadventuresru.R;
import com.garleno.isla1.brave.Fragment_Isla1_Brave;
import com.garleno.isla1.mapa.Fragment_Isla1_Mapa;
import com.garleno.isla2.brave.Fragment_Isla2_Brave;
import com.garleno.isla2.mapa.Fragment_Isla2_Mapa;
import com.garleno.isla3.brave.Fragment_Isla3_Brave;
import com.garleno.isla3.mapa.Fragment_Isla3_Mapa;
import com.garleno.isla4.brave.Fragment_Isla4_Brave;
import com.garleno.isla4.mapa.Fragment_Isla4_Mapa;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.util.Locale;

public class Fragment_Menu_FamilyActivitiesTest extends PruebaApp {
	static final int[] ISLAS = {R.id.btn_islawild, R.id.btn_islawelcome, R.id.btn_islalagoon, R.id.btn_isla4};
	static final Class<?>[] MAPAS = {Fragment_Isla1_Mapa.class, Fragment_Isla2_Mapa.class, Fragment_Isla3_Mapa.class, Fragment_Isla4_Mapa.class};
	static final Class<?>[] BRAVES = {Fragment_Isla1_Brave.class, Fragment_Isla2_Brave.class, Fragment_Isla3_Brave.class, Fragment_Isla4_Brave.class};
	static final String[] VIDEOS = {"ANIM_Corriendo.mp4", "ANIM_Saltando.mp4", "ANIM_Equilibrio.mp4", "ANIM_Bailando.mp4"};
	static final int[][] TITULOS = {
		{R.string.dinoadventures_portada_brave1_text1, R.string.dinoadventures_portada_brave1_text2},
		{R.string.dinoadventures_portada_brave2_text1, R.string.dinoadventures_portada_brave2_text2},
		{R.string.dinoadventures_portada_brave3_text1, R.string.dinoadventures_portada_brave3_text2},
		{R.string.dinoadventures_portada_brave4_text1, R.string.dinoadventures_portada_brave4_text2}};

	private View vista(int id) {
		return actual().getView().findViewById(id);
	}

	//Del menu de las islas al menu en familia de la isla (indice 0..3)
	private void abrirFamilia(int i) {
		pulsar(ISLAS[i]);
		pulsar(R.id.btn_familia);
		assertTrue(actual() instanceof Fragment_Menu_FamilyActivities);
	}

	private int braves() {
		Cursor c = activity.getDatabase().getReadableDatabase().rawQuery("SELECT COUNT(*) FROM braves", null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	//El sonido hablado que la aventura tiene ahora
	private MediaPlayer mision() throws Exception {
		Field f = actual().getClass().getDeclaredField("speachSounds");
		f.setAccessible(true);
		return (MediaPlayer) f.get(actual());
	}

	private static boolean liberado(MediaPlayer mp) {
		return shadowOf(mp).getState() == ShadowMediaPlayer.State.END;
	}

	@Test
	public void cadaMapaAbreSuMenuFamiliaYVuelve() throws Exception {
		arrancarEnMenu();
		for (int i = 0; i < 4; i++) {
			Class<?> mapa = MAPAS[i];
			abrirFamilia(i);
			assertNotNull(((ImageView) vista(R.id.imageCartel1)).getDrawable());
			pulsar(vista(R.id.btn_atras));
			assertEquals(mapa, actual().getClass());
			//La tecla atras tambien lleva al mapa
			pulsar(R.id.btn_familia);
			activity.onBackPressed();
			esperar(100);
			assertEquals(mapa, actual().getClass());
			pulsar(R.id.btn_atras);
		}
	}

	@Test
	public void tutorialSoloLaPrimeraVez() throws Exception {
		arrancarEnMenu();
		abrirFamilia(0);
		View tutorial = vista(R.id.relTutorial);
		assertEquals(View.VISIBLE, tutorial.getVisibility());
		assertFalse(activity.getUtils().getSharedPreferences().getBoolean("TutorialFamily", true));
		pulsar(vista(R.id.btn_ok));
		assertEquals(View.GONE, tutorial.getVisibility());
		pulsar(vista(R.id.btn_tutorial));
		assertEquals(View.VISIBLE, tutorial.getVisibility());
		pulsar(tutorial);
		assertEquals(View.GONE, tutorial.getVisibility());
		pulsar(vista(R.id.btn_atras));
		pulsar(R.id.btn_familia);
		assertEquals(View.GONE, vista(R.id.relTutorial).getVisibility());
	}

	//Cada aventura: portada y titulos, la mision hablada, el video, la fila guardada y el popup al menu en familia
	@Test
	public void cadaAventuraSeGuardaYVuelveAlMenuFamilia() throws Exception {
		arrancarEnMenu();
		for (int i = 0; i < 4; i++) {
			//Las dos primeras sin hijos ("-"), las dos ultimas con un hijo escogido
			if (i == 2) activity.getDatabase().insertNewChild("Маша");
			abrirFamilia(i);
			pulsar(vista(R.id.relCartel1));
			assertEquals(BRAVES[i], actual().getClass());
			MediaPlayer inicio = mision();
			ImageView portada = (ImageView) vista(R.id.portada);
			assertTrue(((BitmapDrawable) portada.getDrawable()).getBitmap() != null);
			for (int t = 0; t < 2; t++) {
				TextView titulo = (TextView) vista(t == 0 ? R.id.titulo_portada1 : R.id.titulo_portada2);
				assertEquals(" " + activity.getString(TITULOS[i][t]).toUpperCase(Locale.getDefault()), titulo.getText().toString());
				assertEquals(View.VISIBLE, titulo.getVisibility());
			}
			//La mision hablada acaba: empieza el video
			esperar(600);
			ShadowVideoView video = shadowOf((VideoView) vista(R.id.video));
			assertTrue(video.getVideoURIString().endsWith("/Drawables/Videos/" + VIDEOS[i]));
			video.getOnPreparedListener().onPrepared(null);
			esperar(300);
			assertEquals(View.GONE, portada.getVisibility());
			assertEquals(i, braves());
			video.getOnCompletionListener().onCompletion(null);
			//La mision hablada ya acabada se libera al pasar al sonido final, y este al salir aunque haya acabado
			assertTrue(liberado(inicio));
			MediaPlayer fin = mision();
			esperar(600);
			Cursor c = activity.getDatabase().getReadableDatabase().rawQuery("SELECT id_hijo, id_juego FROM braves ORDER BY id DESC", null);
			c.moveToFirst();
			assertEquals(i < 2 ? "-" : "1", c.getString(0));
			assertEquals(String.valueOf(i + 1), c.getString(1));
			c.close();
			pulsar(activity.findViewById(R.id.btn_endgame_salir));
			assertTrue(actual() instanceof Fragment_Menu_FamilyActivities);
			assertNull(activity.findViewById(R.id.btn_endgame_salir));
			assertTrue(liberado(fin));
			pulsar(vista(R.id.btn_atras));
			pulsar(R.id.btn_atras);
		}
	}

	//Un video que no se puede reproducir: al menu en familia, sin fila ni popup de final
	@Test
	public void errorDelVideoVuelveAlMenuFamiliaSinGuardar() throws Exception {
		arrancarEnMenu();
		for (int i = 0; i < 4; i++) {
			abrirFamilia(i);
			pulsar(vista(R.id.relCartel1));
			esperar(600);
			ShadowVideoView video = shadowOf((VideoView) vista(R.id.video));
			boolean atendido = video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			esperar(100);
			//Un error sin atender lo muestra el VideoView en un dialogo que, al cerrarlo, da el video por acabado
			if (!atendido) video.getOnCompletionListener().onCompletion(null);
			assertTrue(actual() instanceof Fragment_Menu_FamilyActivities);
			assertEquals(0, braves());
			assertNull(activity.findViewById(R.id.btn_endgame_salir));
			pulsar(vista(R.id.btn_atras));
			pulsar(R.id.btn_atras);
		}
	}

	@Test
	public void atrasDuranteLaAventuraVuelveAlMenuFamiliaSinGuardar() throws Exception {
		arrancarEnMenu();
		//El boton atras durante la mision hablada
		abrirFamilia(0);
		pulsar(vista(R.id.imageCartel1));
		assertTrue(actual() instanceof Fragment_Isla1_Brave);
		pulsar(vista(R.id.btn_atras));
		assertTrue(actual() instanceof Fragment_Menu_FamilyActivities);
		//La tecla atras durante el video
		pulsar(vista(R.id.relCartel1));
		esperar(600);
		shadowOf((VideoView) vista(R.id.video)).getOnPreparedListener().onPrepared(null);
		esperar(1000);
		activity.onBackPressed();
		esperar(2000);
		assertTrue(actual() instanceof Fragment_Menu_FamilyActivities);
		assertEquals(0, braves());
		//Y desde el menu en familia, la tecla atras lleva al mapa
		activity.onBackPressed();
		esperar(100);
		assertEquals(Fragment_Isla1_Mapa.class, actual().getClass());
	}
}
