package com.garleno.isla1.game1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garleno.PruebaApp;
import com.garleno.dinoadventuresru.R;
import com.garleno.isla1.mapa.Fragment_Isla1_Mapa;
import com.garleno.pack.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class Fragment_Isla1_Game1Test extends PruebaApp {

	//Del menu a la isla 1 y a su juego de las manzanas
	private Fragment_Isla1_Game1 abrirJuego() throws Exception {
		arrancarEnMenu();
		pulsar(R.id.btn_islawild);
		pulsar(R.id.btn_juego1);
		return (Fragment_Isla1_Game1) actual();
	}

	//Espera a que un elemento este entero dentro de la pantalla, lejos del boton de pausa
	private ImageViewGame1 visible(Fragment_Isla1_Game1 juego) {
		for(int i = 0; i < 300; i++) {
			for(ImageViewGame1 e : juego.listElements) {
				Rect r = e.getRegion().getBounds();
				if(r.top > 100 && r.bottom < AppUtils.screenHeight && r.left >= 0 && r.right <= AppUtils.screenWidth) return e;
			}
			esperar(20);
		}
		fail("ningun elemento a la vista");
		return null;
	}

	//Un dedo sobre el centro del elemento, al contenedor como lo hace la pantalla
	private void tocar(Fragment_Isla1_Game1 juego, ImageViewGame1 e) {
		Rect r = e.getRegion().getBounds();
		long t = SystemClock.uptimeMillis();
		for(int accion : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent ev = MotionEvent.obtain(t, t, accion, r.centerX(), r.centerY(), 0);
			juego.relTotal.dispatchTouchEvent(ev);
			ev.recycle();
		}
	}

	private int clip(Fragment_Isla1_Game1 juego) {
		return shadowOf(juego.speachSounds).getSourceResId();
	}

	@Test
	public void delMapaPortadaSaltarYElJuegoSaltaDentroDeLaPantalla() throws Exception {
		Fragment_Isla1_Game1 juego = abrirJuego();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnskip).getVisibility());
		assertTrue(juego.listElements.isEmpty());

		pulsar(R.id.btnskip);
		assertNull(activity.findViewById(R.id.btnskip));
		assertTrue(juego.relTotal.isEnabled());
		assertEquals(1, juego.listElements.size());

		//La altura del salto sale del alto de la pantalla: la cima queda dentro, no por encima
		ImageViewGame1 e = juego.listElements.get(0);
		int cima = Integer.MAX_VALUE;
		for(int i = 0; i < 400 && e.getParent() != null; i++) {
			cima = Math.min(cima, e.getRegion().getBounds().top);
			esperar(16);
		}
		assertTrue("cima " + cima, cima >= 0 && cima < AppUtils.screenHeight / 2);
	}

	@Test
	public void manzanasTocadasPuntuanYCada5SubeDeNivel() throws Exception {
		Fragment_Isla1_Game1 juego = abrirJuego();
		juego.randomPoma = 11;
		pulsar(R.id.btnskip);
		for(int i = 1; i <= 5; i++) {
			ImageViewGame1 e = visible(juego);
			assertEquals(0, e.getTipo());
			tocar(juego, e);
			esperar(400);
			assertEquals("" + i, juego.aciertos.getText().toString());
		}
		//Nivel 2: dos elementos a la vez
		assertEquals(2, juego.listElements.size());
		assertEquals(View.VISIBLE, juego.corazon3.getVisibility());
	}

	@Test
	public void fallosCuestanCorazonYElTerceroGuardaYAcaba() throws Exception {
		arrancarEnMenu();
		long hijo = activity.getDatabase().insertNewChild("Аня");
		pulsar(R.id.btn_islawild);
		pulsar(R.id.btn_juego1);
		Fragment_Isla1_Game1 juego = (Fragment_Isla1_Game1) actual();
		juego.randomPoma = 11;
		pulsar(R.id.btnskip);

		tocar(juego, visible(juego));
		juego.randomPoma = 1;
		esperar(400);
		assertEquals("1", juego.aciertos.getText().toString());

		//Un bicho (el gusano) tocado: un corazon y la voz del bicho
		ImageViewGame1 e = visible(juego);
		e.setTipo(3);
		tocar(juego, e);
		esperar(400);
		assertEquals(View.INVISIBLE, juego.corazon3.getVisibility());
		assertEquals(R.raw.island1_game1_bug_selected, clip(juego));
		esperar(700);
		MediaPlayer vozBicho = juego.speachSounds;

		//Una fruta que no es manzana (las cerezas): otro corazon y la voz de la fruta; la voz acabada se libera
		e = visible(juego);
		e.setTipo(2);
		tocar(juego, e);
		juego.randomPoma = 11;
		esperar(400);
		assertEquals(View.INVISIBLE, juego.corazon2.getVisibility());
		assertEquals(R.raw.island1_game1_wrong_fruit, clip(juego));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(vozBicho).getState());

		//Una manzana que sale de la pantalla sin tocarla: el tercero acaba
		assertEquals(0, juego.listElements.get(0).getTipo());
		esperar(6000);
		assertEquals(View.INVISIBLE, juego.corazon1.getVisibility());
		assertTrue(juego.listElements.isEmpty());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.record_endgame).getVisibility());
		Cursor c = activity.getDatabase().getReadableDatabase().rawQuery("SELECT id_hijo, id_juego, resultado FROM resultados", null);
		assertTrue(c.moveToFirst());
		assertEquals(hijo + "", c.getString(0));
		assertEquals("11", c.getString(1));
		assertEquals("1", c.getString(2));
		c.close();

		//Otra partida desde el popup, sin portada, con menos manzanas: no es record; la voz del final, acabada, se libera
		esperar(600);
		MediaPlayer vozFinal = juego.speachSounds;
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(vozFinal).getState());
		pulsar(R.id.btn_endgame_repetir);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(vozFinal).getState());
		juego = (Fragment_Isla1_Game1) actual();
		juego.randomPoma = 1;
		assertNull(activity.findViewById(R.id.btnskip));
		esperar(1000);
		for(int i = 0; i < 3; i++) {
			tocar(juego, visible(juego));
			esperar(400);
		}
		assertEquals(View.GONE, activity.findViewById(R.id.record_endgame).getVisibility());
	}

	//Sin ninguna manzana la partida no se supera ni es record; la tecla atras lleva al mapa y quita el popup
	@Test
	public void sinManzanasNoEsRecordYAtrasQuitaElPopup() throws Exception {
		Fragment_Isla1_Game1 juego = abrirJuego();
		juego.randomPoma = 1;
		pulsar(R.id.btnskip);
		for(int i = 0; i < 3; i++) {
			tocar(juego, visible(juego));
			esperar(400);
		}
		assertEquals(View.GONE, activity.findViewById(R.id.record_endgame).getVisibility());
		Cursor c = activity.getDatabase().getReadableDatabase().rawQuery("SELECT superado FROM resultados", null);
		assertTrue(c.moveToFirst());
		assertEquals(0, c.getInt(0));
		c.close();
		activity.onBackPressed();
		esperar(100);
		assertTrue(actual() instanceof Fragment_Isla1_Mapa);
		assertNull(activity.findViewById(R.id.titulo_endgame));
	}

	@Test
	public void pausaSigueReiniciaSinPortadaYSaleAlMapa() throws Exception {
		Fragment_Isla1_Game1 juego = abrirJuego();
		pulsar(R.id.btnskip);
		ImageViewGame1 e = visible(juego);
		pulsar(R.id.btn_pause);
		float y = e.getTranslationY();
		tocar(juego, e);
		esperar(1000);
		assertEquals(y, e.getTranslationY(), 0f);
		assertEquals("0", juego.aciertos.getText().toString());
		assertEquals(View.VISIBLE, juego.corazon3.getVisibility());

		pulsar(R.id.btn_resume);
		assertNull(activity.findViewById(R.id.btn_resume));
		assertTrue(e.getTranslationY() != y);

		pulsar(R.id.btn_pause);
		pulsar(R.id.btn_restart);
		Fragment_Isla1_Game1 nuevo = (Fragment_Isla1_Game1) actual();
		assertNotSame(juego, nuevo);
		assertNull(activity.findViewById(R.id.btnskip));
		esperar(1100);
		assertEquals(1, nuevo.listElements.size());

		pulsar(R.id.btn_pause);
		pulsar(R.id.btn_exit);
		assertTrue(actual() instanceof Fragment_Isla1_Mapa);
	}
}
