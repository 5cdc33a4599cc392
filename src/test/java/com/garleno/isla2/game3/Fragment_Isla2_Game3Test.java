package com.garleno.isla2.game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garleno.PruebaApp;
import com.garleno.dinoadventuresru.R;
import com.garleno.isla2.mapa.Fragment_Isla2_Mapa;
import com.garleno.pack.Child;
import com.garleno.pack.PlistExtractor;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Fragment_Isla2_Game3Test extends PruebaApp {
	private Fragment_Isla2_Game3 juego;

	//Del menu al mapa de la isla 2 y al juego, con el volumen dado (de 15)
	private void abrirJuego(int volumen) throws Exception {
		arrancarEnMenu();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		shadowOf(audio).setStreamVolume(volumen);
		pulsar(R.id.btn_islawelcome);
		assertTrue(actual() instanceof Fragment_Isla2_Mapa);
		pulsar(R.id.btn_juego1);
		juego = (Fragment_Isla2_Game3) actual();
		//la portada, con su boton saltar
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnskip).getVisibility());
		//acaba la locucion de la intro
		esperar(600);
		assertNull(activity.findViewById(R.id.btnskip));
	}


	@After
	public void pararCrono() {
		if (activity != null && actual() instanceof Fragment_Isla2_Game3 && ((Fragment_Isla2_Game3) actual()).myTimer != null) {
			((Fragment_Isla2_Game3) actual()).myTimer.cancel();
		}
	}

	//Los animales a la vista que son (o no son) de la categoria preguntada
	private List<ImageViewIsla2Game3> animales(boolean deLaCategoria) {
		List<ImageViewIsla2Game3> lista = new ArrayList<ImageViewIsla2Game3>();
		ViewGroup rel = (ViewGroup) juego.getView().findViewById(R.id.relinflate);
		for (int i = 0; i < rel.getChildCount(); i++) {
			ImageViewIsla2Game3 a = (ImageViewIsla2Game3) rel.getChildAt(i);
			if (a.getVisibility() == View.VISIBLE && a.getAnimal().containsCategoria(juego.question) == deLaCategoria) lista.add(a);
		}
		return lista;
	}

	//Arrastra el animal con el dedo hasta el centro de la zona de soltar
	private void soltarEnZona(View animal) {
		int[] a = new int[2];
		int[] z = new int[2];
		animal.getLocationOnScreen(a);
		View zona = juego.getView().findViewById(R.id.dropzone);
		zona.getLocationOnScreen(z);
		float ax = a[0] + animal.getWidth() / 2f, ay = a[1] + animal.getHeight() / 2f;
		float zx = z[0] + zona.getWidth() / 2f, zy = z[1] + zona.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		animal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ax, ay, 0));
		animal.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, zx, zy, 0));
		animal.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, zx, zy, 0));
	}

	//Un fallo: si todos los animales son de la categoria, se acierta uno y se espera a la ronda siguiente
	private void fallar() {
		while (animales(false).isEmpty()) {
			soltarEnZona(animales(true).get(0));
			esperar(2500);
		}
		soltarEnZona(animales(false).get(0));
		esperar(300);
	}

	//Una sola fila, superada o no, y un solo popup del final
	private void assertGuardadoYPopup(String idHijo, int superado) {
		Cursor c = activity.getDatabase().getReadableDatabase().rawQuery("SELECT id_hijo, superado FROM resultados WHERE id_juego=?", new String[]{"23"});
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(idHijo, c.getString(0));
		assertEquals(superado, c.getInt(1));
		c.close();
		ViewGroup main = (ViewGroup) activity.findViewById(R.id.relmain);
		int popups = 0;
		for (int i = 0; i < main.getChildCount(); i++) {
			if (main.getChildAt(i).findViewById(R.id.titulo_endgame) != null) popups++;
		}
		assertEquals(1, popups);
	}

	@Test
	public void desdeElMapaAciertosYFallosHastaElTercero() throws Exception {
		abrirJuego(15);
		activity.getDatabase().insertNewChild("Маша");
		String idPetya = String.valueOf(activity.getDatabase().insertNewChild("Петя"));
		activity.setFillActual(new Child(idPetya, "Петя", "-"));
		//sin alerta: la pregunta suena y salen seis animales
		esperar(600);
		assertEquals(View.GONE, activity.findViewById(R.id.relalert).getVisibility());
		assertTrue(juego.speachSounds.isPlaying());
		esperar(2000);
		assertEquals(6, ((ViewGroup) juego.getView().findViewById(R.id.relinflate)).getChildCount());
		//acierto; el mismo animal, soltado otra vez mientras brilla, no vuelve a contar
		ImageViewIsla2Game3 acertado = animales(true).get(0);
		soltarEnZona(acertado);
		soltarEnZona(acertado);
		assertEquals("1", ((TextView) juego.getView().findViewById(R.id.aciertos)).getText().toString());
		esperar(2500);
		//fallos: cada uno quita un corazon
		fallar();
		assertEquals(View.INVISIBLE, juego.getView().findViewById(R.id.corazon3).getVisibility());
		assertEquals(View.VISIBLE, juego.getView().findViewById(R.id.corazon2).getVisibility());
		fallar();
		assertNull(activity.findViewById(R.id.titulo_endgame));
		fallar();
		assertEquals(View.INVISIBLE, juego.getView().findViewById(R.id.corazon1).getVisibility());
		assertGuardadoYPopup(idPetya, 1);
		//el tiempo que se agota despues no vuelve a acabar el juego
		juego.progress = 1;
		Thread.sleep(300);
		esperar(300);
		assertGuardadoYPopup(idPetya, 1);
	}

	@Test
	public void seAcabaElTiempo() throws Exception {
		abrirJuego(15);
		esperar(2600);
		//quedan ocho segundos (el crono va en tiempo real): la barra se pone roja y luego el tiempo se agota
		juego.progress = 801;
		esperarA(() -> shadowOf(juego.counterTime.getProgressDrawable()).getCreatedFromResId() == R.drawable.progress_rojo);
		juego.progress = 1;
		esperarA(() -> !juego.isCounting);
		esperar(100);
		assertGuardadoYPopup("-", 0);
	}

	@Test
	public void conElVolumenBajoPrimeroLaAlerta() throws Exception {
		abrirJuego(2);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.relalert).getVisibility());
		assertEquals(activity.getString(R.string.dinoadventures_animalescategories_soundlow), ((TextView) activity.findViewById(R.id.textalert)).getText().toString());
		assertEquals(activity.getString(R.string.dinoadventures_animalescategories_btnaceptar), ((TextView) activity.findViewById(R.id.textbtn_ok)).getText().toString());
		esperar(3000);
		assertFalse(juego.isCounting);
		pulsar(R.id.btn_ok);
		assertEquals(View.GONE, activity.findViewById(R.id.relalert).getVisibility());
		esperar(2500);
		assertTrue(juego.isCounting);
		assertEquals(6, animales(true).size() + animales(false).size());
	}

	@Test
	public void pausaSeguirReiniciarYSalir() throws Exception {
		abrirJuego(15);
		esperar(2600);
		pulsar(juego.getView().findViewById(R.id.btn_pause));
		assertFalse(juego.isCounting);
		pulsar(juego.getView().findViewById(R.id.btn_resume));
		assertNull(juego.getView().findViewById(R.id.btn_resume));
		assertTrue(juego.isCounting);
		//reiniciar: otro juego, sin portada, que empieza solo
		pulsar(juego.getView().findViewById(R.id.btn_pause));
		pulsar(juego.getView().findViewById(R.id.btn_restart));
		assertNotSame(juego, actual());
		juego = (Fragment_Isla2_Game3) actual();
		assertNull(activity.findViewById(R.id.btnskip));
		esperar(2500);
		assertTrue(juego.isCounting);
		assertEquals(6, animales(true).size() + animales(false).size());
		//salir al mapa
		pulsar(juego.getView().findViewById(R.id.btn_pause));
		pulsar(juego.getView().findViewById(R.id.btn_exit));
		assertTrue(actual() instanceof Fragment_Isla2_Mapa);
	}

	//El plist que va con la app: cada pregunta que el juego guarda tiene un animal con imagen y locucion que la responde
	@Test
	public void cadaPreguntaTieneAnimalQueLaResponde() throws Exception {
		instalarRecursos();
		PlistExtractor datos = new PlistExtractor();
		HashMap<Integer, String> preguntas = datos.getListPreguntas(contexto());
		List<Animal> animales = datos.getListAnimals(contexto());
		int conImagen = 0;
		for (Animal a : animales) {
			if (!TextUtils.isEmpty(a.getImagePath())) {
				conImagen++;
				assertTrue(a.getSound(), a.getSound().matches("|island2_game3_(antelope|elephant|falcon|flamenco|giraffe|lion|monkey|parrot|rhino|toucan|turtle|zebra|cocodrile)|island3_game2_(crab|octopus)"));
				assertTrue(a.getImagePath(), new File(contexto().getFilesDir(), "recursos/Drawables/isla2/juego3/" + a.getImagePath()).exists());
			}
		}
		assertTrue(conImagen >= 6);
		int guardadas = 0;
		for (Map.Entry<Integer, String> p : preguntas.entrySet()) {
			assertTrue(p.getValue(), p.getValue().matches("island2_game3_(beack|city|eatgrass|farm|feather|fly|fourleg|fur|inandoutside_water|livesintheland|toptree|twolegs|water|black|blue|brown|green|grey|red|withe|yellow)_animals"));
			boolean guardada = false, respondida = false;
			for (Animal a : animales) {
				guardada |= a.containsCategoria(p.getKey());
				respondida |= a.containsCategoria(p.getKey()) && !TextUtils.isEmpty(a.getImagePath()) && !TextUtils.isEmpty(a.getSound());
			}
			if (guardada) guardadas++;
			assertEquals(p.getValue(), guardada, respondida);
		}
		assertTrue(guardadas > 0);
	}
}
