/*
 * Plays the island 4 ball game end to end: three levels cleared by tapping only needed balls, a
 * game lost on the third wrong tap, and pause, resume, restart and exit. Helpers read the level's
 * Muestra to know which ball types are still needed, pick one not covered by another ball, and
 * send a down/up touch to the balls view. Results are checked in the resultados table for game id
 * 41. Long fake clips mean voices end only when a test calls terminarVoz.
 */
package com.garleno.isla4.game1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garleno.PruebaApp;
import com.garleno.dinoadventuresru.R;
import com.garleno.isla4.mapa.Fragment_Isla4_Mapa;
import com.garleno.pack.GameResultado;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class Fragment_Isla4_Game1Test extends PruebaApp {
	private Fragment_Isla4_Game1 juego;

	//Sonidos largos: las voces que el juego espera se terminan a mano (terminarVoz)
	@Before
	public void sonidosLargos() {
		// Each clip reports a 600000 ms duration, so no voice completes during esperar and the
		// game never moves on by itself.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	/**
	 * Fires the completion listener of the current voice, as if it had just finished playing.
	 */
	private void terminarVoz() {
		shadowOf(juego.speachSounds).invokeCompletionListener();
	}

	//Del menu al mapa de la isla 4 y a su boton del juego: sale la portada
	private void abrirJuego() {
		pulsar(R.id.btn_isla4);
		pulsar(R.id.btn_juego1);
		juego = (Fragment_Isla4_Game1) actual();
	}

	private String texto(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int visibilidad(int id) {
		return activity.findViewById(id).getVisibility();
	}

	/**
	 * nivel starts at 1 while the list index starts at 0, so level 1 reads entry 0.
	 */
	private Muestra muestra() {
		return juego.muestrasList.get(juego.nivel - 1);
	}

	/**
	 * A type is needed only while its count in the sample is above zero; once qttSegonElement
	 * reaches 0, a ball of tipo2Actual counts as not needed.
	 */
	private boolean necesaria(int tipo) {
		Muestra m = muestra();
		return (tipo == juego.tipo1Actual && m.qttPrimerElement > 0) || (tipo == juego.tipo2Actual && m.qttSegonElement > 0)
				|| (tipo == juego.tipo3Actual && m.qttTercerElement > 0);
	}

	//Una pelota necesaria o no que no tenga otra encima de su centro (se mueven: si no hay, se espera)
	private Ball pelota(boolean buscaNecesaria) {
		// Up to 20 rounds 100 ms apart. Returns null at once when no ball of the wanted kind
		// exists, and after 20 rounds if every one stays covered.
		for (int intento = 0; intento < 20; intento++) {
			List<Ball> balls = juego.ballEngine.getListBalls();
			boolean hay = false;
			for (int i = 0; i < balls.size(); i++) {
				Ball b = balls.get(i);
				if (necesaria(b.getTipo()) != buscaNecesaria) continue;
				if (!tapada(balls, i)) return b;
				hay = true;
			}
			// hay is set only by a wanted ball that was covered, so waiting helps only then.
			if (!hay) return null;
			esperar(100);
		}
		return null;
	}

	/**
	 * Only balls after index i are checked. Ball i is covered when its centre lies within radio of
	 * a later ball's centre.
	 */
	private boolean tapada(List<Ball> balls, int i) {
		Ball b = balls.get(i);
		for (int j = i + 1; j < balls.size(); j++) {
			Ball o = balls.get(j);
			if (Math.hypot(o.getX() - b.getX(), o.getY() - b.getY()) <= o.radio) return true;
		}
		return false;
	}

	//El dedo sobre la pelota, por el camino de toques de la propia vista
	private void tocar(Ball b) {
		// Down and up land on the same point 50 ms apart. The wait after them lets the game
		// process the tap before the caller asserts.
		View vista = activity.findViewById(R.id.ballsView);
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, b.getX(), b.getY(), 0);
		vista.dispatchTouchEvent(down);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, b.getX(), b.getY(), 0);
		vista.dispatchTouchEvent(up);
		esperar(50);
	}

	//Toca las piezas que faltan; cuando no queda ninguna en pantalla, espera a que lleguen pelotas nuevas
	private void completarNivel() {
		// Stops once the level changes, or after 40 rounds. A null ball means none is needed on
		// screen, so it waits 1200 ms for new ones. The level must then have risen by exactly one
		// with no errors counted.
		int nivel = juego.nivel;
		for (int i = 0; i < 40 && juego.nivel == nivel; i++) {
			Ball b = pelota(true);
			if (b == null) esperar(1200);
			else tocar(b);
		}
		assertEquals(0, juego.counterErrors);
		assertEquals(nivel + 1, juego.nivel);
	}

	/**
	 * Seeds a passed game 41 result with the given child and time in seconds.
	 */
	private void guardar(String hijo, String segundos) {
		GameResultado r = new GameResultado();
		r.setId_hijo(hijo);
		r.setId_juego("41");
		r.setSuperado(1);
		r.setResultado(segundos);
		activity.getDatabase().insertNewResultado(r);
	}

	/**
	 * Newest row for game 41 by descending id, returned as child id, superado and resultado.
	 */
	private String[] ultimoResultado() {
		Cursor c = activity.getDatabase().getReadableDatabase().rawQuery(
				"SELECT id_hijo, superado, resultado FROM resultados WHERE id_juego='41' ORDER BY id DESC LIMIT 1", null);
		assertTrue(c.moveToFirst());
		String[] fila = {c.getString(0), c.getString(1), c.getString(2)};
		c.close();
		return fila;
	}

	@Test
	public void tresNivelesGuardanElTiempoDelHijoYElFinalLoMuestra() throws Exception {
		arrancarEnMenu();
		String hijo = "" + activity.getDatabase().insertNewChild("Маша");
		// The child's own old time is 9999 s and another child has 1 s. The record popup is still
		// expected, so only this child's own times are compared.
		guardar(hijo, "9999");
		guardar("otro", "1");
		abrirJuego();
		MediaPlayer intro = juego.speachSounds;
		assertEquals(View.VISIBLE, visibilidad(R.id.btnskip));
		pulsar(R.id.btnskip);
		assertNull(activity.findViewById(R.id.btnskip));

		assertEquals(View.VISIBLE, visibilidad(R.id.relmuestra));
		// The sample countdown starts at 3 and shows 2 after 1000 ms. Each count label reads "X"
		// plus the number still needed.
		assertEquals("3", texto(R.id.textMuestra));
		assertEquals("X" + muestra().qttPrimerElement, texto(R.id.qttElement1));
		esperar(1000);
		assertEquals("2", texto(R.id.textMuestra));
		//Cada voz nueva libera la anterior, acabada o sonando
		MediaPlayer personaje = juego.speachSounds;
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(intro).getState());
		esperar(2100);
		assertEquals(View.GONE, visibilidad(R.id.relmuestra));
		//El reloj del juego es un Timer de verdad: pasa tiempo real jugando
		Thread.sleep(2500);

		Muestra m = muestra();
		int[] antes = {m.qttPrimerElement, m.qttSegonElement, m.qttTercerElement};
		Ball pieza = pelota(true);
		tocar(pieza);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(personaje).getState());
		// Slot 0, 1 or 2 follows which current type the tapped ball matches. Only that count must
		// drop by one: {2,1,3} becomes {1,1,3} for a tipo1 ball. A count that reaches 0 hides its
		// label instead of showing "X0".
		int slot = pieza.getTipo() == juego.tipo1Actual ? 0 : pieza.getTipo() == juego.tipo2Actual ? 1 : 2;
		int[] despues = {m.qttPrimerElement, m.qttSegonElement, m.qttTercerElement};
		antes[slot]--;
		assertArrayEquals(antes, despues);
		int[] etiquetas = {R.id.qttElement1, R.id.qttElement2, R.id.qttElement3};
		assertTrue(antes[slot] == 0 ? visibilidad(etiquetas[slot]) == View.INVISIBLE : texto(etiquetas[slot]).equals("X" + antes[slot]));
		assertEquals(View.VISIBLE, visibilidad(R.id.corazon3));

		completarNivel();
		assertEquals(View.GONE, visibilidad(R.id.relmuestra));
		// After a level the sample stays hidden until the voice ends. Ending it shows the sample
		// again, and 3100 ms lets its countdown finish.
		terminarVoz();
		assertEquals(View.VISIBLE, visibilidad(R.id.relmuestra));
		esperar(3100);
		completarNivel();
		terminarVoz();
		esperar(3100);
		completarNivel();

		// progressTime counts whole seconds. The 2500 ms real sleep guarantees at least 1, and the
		// same number must appear in the popup text and the saved row.
		int segundos = juego.progressTime;
		assertTrue(segundos >= 1);
		assertEquals(activity.getString(R.string.dinoadventures_endgame_tiempo, segundos), texto(R.id.puntos_endgame));
		assertEquals(View.VISIBLE, visibilidad(R.id.record_endgame));
		String[] fila = ultimoResultado();
		assertEquals(hijo, fila[0]);
		assertEquals("1", fila[1]);
		assertEquals("" + segundos, fila[2]);
	}

	@Test
	public void elTercerCorazonPerdidoTerminaLaPartida() throws Exception {
		arrancarEnMenu();
		abrirJuego();
		pulsar(R.id.btnskip);
		esperar(3100);

		// Each wrong tap hides one heart, from corazon3 down to corazon1. The third ends the game,
		// saved with child "-" and superado 0, and shows no record.
		tocar(pelota(false));
		assertEquals(View.INVISIBLE, visibilidad(R.id.corazon3));
		assertEquals(View.VISIBLE, visibilidad(R.id.corazon2));
		assertNull(activity.findViewById(R.id.puntos_endgame));
		tocar(pelota(false));
		assertEquals(View.INVISIBLE, visibilidad(R.id.corazon2));
		tocar(pelota(false));
		assertEquals(View.INVISIBLE, visibilidad(R.id.corazon1));

		int segundos = juego.progressTime;
		assertEquals(activity.getString(R.string.dinoadventures_endgame_tiempo, segundos), texto(R.id.puntos_endgame));
		assertEquals(View.GONE, visibilidad(R.id.record_endgame));
		String[] fila = ultimoResultado();
		assertEquals("-", fila[0]);
		assertEquals("0", fila[1]);
		assertEquals("" + segundos, fila[2]);
	}

	@Test
	public void pausaSigueReiniciaSinPortadaYSaleAlMapa() throws Exception {
		arrancarEnMenu();
		abrirJuego();
		pulsar(R.id.btnskip);
		esperar(3100);

		pulsar(R.id.btn_pause);
		assertNotNull(activity.findViewById(R.id.btn_resume));
		// While paused the ball must not move and a tap on it must not remove it. After resume the
		// same ball moves, and a tap removes exactly one.
		Ball b = juego.ballEngine.getListBalls().get(0);
		float x = b.getX(), y = b.getY();
		int pelotas = juego.ballEngine.getListBalls().size();
		esperar(500);
		assertEquals(x, b.getX(), 0f);
		tocar(b);
		assertEquals(pelotas, juego.ballEngine.getListBalls().size());

		pulsar(R.id.btn_resume);
		assertNull(activity.findViewById(R.id.btn_resume));
		esperar(500);
		assertTrue(x != b.getX() || y != b.getY());
		tocar(b);
		assertEquals(pelotas - 1, juego.ballEngine.getListBalls().size());

		pulsar(R.id.btn_pause);
		pulsar(R.id.btn_restart);
		assertTrue(actual() instanceof Fragment_Isla4_Game1);
		assertNotSame(juego, actual());
		// A restart skips the cover and opens straight on the sample countdown at 3.
		assertNull(activity.findViewById(R.id.btnskip));
		assertEquals(View.VISIBLE, visibilidad(R.id.relmuestra));
		assertEquals("3", texto(R.id.textMuestra));
		//La pausa detiene la cuenta de la muestra y seguir la continua
		pulsar(R.id.btn_pause);
		esperar(3100);
		assertEquals("3", texto(R.id.textMuestra));
		assertEquals(View.VISIBLE, visibilidad(R.id.relmuestra));
		pulsar(R.id.btn_resume);
		esperar(3100);
		assertEquals(View.GONE, visibilidad(R.id.relmuestra));

		pulsar(R.id.btn_pause);
		pulsar(R.id.btn_exit);
		assertTrue(actual() instanceof Fragment_Isla4_Mapa);
	}
}
