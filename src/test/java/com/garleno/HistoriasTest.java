/*
 * Runs the same story checks for each of the four islands, given the island number, its map button
 * and whether a child profile is added first. Each test boots to the island menu through
 * PruebaApp, opens the island's map and its story, then advances the main looper clock with
 * esperar to check the timed intro, page turns made by synthetic drags, the last page's parents'
 * guide and leaving the story. The story and map fragment classes are looked up by name from the
 * island number.
 */
package com.garleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garleno.dinoadventuresru.R;
import com.garleno.pack.Fragment_PaginaHistoria;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import java.util.Arrays;
import java.util.Collection;

//Las cuatro historias, cada una abierta desde su mapa
@RunWith(ParameterizedRobolectricTestRunner.class)
public class HistoriasTest extends PruebaApp {
	private final int isla;
	private final int botonIsla;
	private final boolean conHijo;

	public HistoriasTest(int isla, int botonIsla, boolean conHijo) {
		this.isla = isla;
		this.botonIsla = botonIsla;
		this.conHijo = conHijo;
	}

	/**
	 * The name pattern labels the runs isla1 to isla4.
	 */
	@Parameters(name = "isla{0}")
	public static Collection<Object[]> islas() {
		return Arrays.asList(new Object[][] {
				{ 1, R.id.btn_islawild, true }, { 2, R.id.btn_islawelcome, false },
				{ 3, R.id.btn_islalagoon, true }, { 4, R.id.btn_isla4, false } });
	}

	private Class<?> clase(String paquete, String nombre) throws Exception {
		// For island 3 with story and History this loads
		// com.garleno.isla3.story.Fragment_Isla3_History.
		return Class.forName("com.garleno.isla" + isla + "." + paquete + ".Fragment_Isla" + isla + "_" + nombre);
	}

	private String texto(String nombre) {
		// A missing string name gives identifier 0, and getString then throws, failing the test.
		return activity.getString(activity.getResources().getIdentifier(nombre, "string", activity.getPackageName()));
	}

	private View vista(int id) {
		return activity.findViewById(id);
	}

	private void abrirHistoria() throws Exception {
		arrancarEnMenu();
		// The child is added after the activity starts but before the island opens, so the visit
		// row is expected to carry getChildActual's id.
		if (conHijo) activity.getDatabase().insertNewChild("Маша");
		pulsar(botonIsla);
		pulsar(R.id.btn_historia);
		assertTrue(clase("story", "History").isInstance(actual()));
	}

	private Fragment pagina(int n) throws Exception {
		Class<?> c = clase("story", "History" + n + "v2");
		// Returns the first fragment of that page class among those the activity reports, or null
		// if there is none.
		for (Fragment f : activity.getFragments()) if (c.isInstance(f)) return f;
		return null;
	}

	//Un dedo arrastra la pagina hacia la izquierda; Robolectric no pinta, asi que cada cuadro de la
	//pantalla lleva el desplazamiento del pager como lo haria al pintarse
	private void pasarPagina() {
		ViewPager vp = (ViewPager) vista(R.id.pager);
		long t = SystemClock.uptimeMillis();
		// The drag starts at x 700, moves 60 px every 20 ms for ten steps to x 100 and lifts at
		// 220 ms, a fast leftward fling.
		vp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 700, 240, 0));
		for (int i = 1; i <= 10; i++)
			vp.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 700 - i * 60, 240, 0));
		vp.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, 240, 0));
		// Sixty 16 ms frames, about 960 ms, give the pager time to settle on the next page.
		for (int i = 0; i < 60; i++) {
			esperar(16);
			vp.computeScroll();
		}
	}

	private int paginaActual() {
		// getCurrentItem is zero-based, so index 0 is page 1.
		return ((ViewPager) vista(R.id.pager)).getCurrentItem() + 1;
	}

	@Test
	public void abrirGuardaVisitaMuestraPagina1YHaceLaIntro() throws Exception {
		abrirHistoria();
		Cursor c = activity.getDatabase().getReadableDatabase().rawQuery("SELECT id_hijo, id_juego FROM historias", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(conHijo ? activity.getChildActual().getId_child() : "-", c.getString(0));
		// id_juego holds the island number as text, for example "2".
		assertEquals("" + isla, c.getString(1));
		c.close();

		// Counting from the story's opening: page 1 shows by 500 ms, the hand hint by 2200 ms, the
		// text panel by 3800 ms, the panel has gone and the hand shows by 5900 ms, and the hand is
		// hidden by 8900 ms.
		esperar(500);
		assertEquals(1, paginaActual());
		ImageView dibujo = (ImageView) ((ViewGroup) pagina(1).getView()).getChildAt(0);
		assertNotNull(((BitmapDrawable) dibujo.getDrawable()).getBitmap());
		assertTrue(dibujo.isShown());
		assertEquals(View.INVISIBLE, vista(R.id.manotexto).getVisibility());

		//Acabada la portada de la pagina 1: la pista, el texto que sube y baja y la mano
		esperar(1700);
		assertEquals(View.VISIBLE, vista(R.id.manotexto).getVisibility());
		esperar(1600);
		assertEquals(View.VISIBLE, vista(R.id.relTextoHistory).getVisibility());
		assertEquals(texto("dinoadventures_isla" + isla + "_historia1"), ((TextView) vista(R.id.textoHistory)).getText().toString());
		esperar(2100);
		assertEquals(View.GONE, vista(R.id.relTextoHistory).getVisibility());
		assertEquals(View.VISIBLE, vista(R.id.mano).getVisibility());
		esperar(3000);
		assertEquals(View.INVISIBLE, vista(R.id.mano).getVisibility());
	}

	@Test
	public void pasarPaginasYElTextoSigueLaPagina() throws Exception {
		abrirHistoria();
		// 8000 ms lets the timed intro run before the text button is used.
		esperar(8000);
		for (int n = 1; n <= 5; n++) {
			assertEquals(n, paginaActual());
			pulsar(R.id.btn_showText);
			esperar(400);
			assertEquals(View.VISIBLE, vista(R.id.relTextoHistory).getVisibility());
			assertEquals(texto("dinoadventures_isla" + isla + "_historia" + n), ((TextView) vista(R.id.textoHistory)).getText().toString());
			if (n < 5) {
				pulsar(R.id.btn_showText);
				esperar(400);
				assertEquals(View.GONE, vista(R.id.relTextoHistory).getVisibility());
			}
			pasarPagina();
		}
		//El texto que quedo abierto se cierra al arrastrar la pagina
		assertEquals(6, paginaActual());
		assertEquals(View.GONE, vista(R.id.relTextoHistory).getVisibility());
	}

	@Test
	public void ultimaPaginaGuiaYSalida() throws Exception {
		abrirHistoria();
		esperar(8000);
		// Four drags from page 1 reach page 5.
		for (int n = 1; n <= 4; n++) pasarPagina();
		//La pagina 6 ya esta hecha al lado de la 5, pero la historia no acaba hasta que se ve
		assertEquals(5, paginaActual());
		assertNotNull(pagina(6));
		assertEquals(View.GONE, vista(R.id.relFinJuego).getVisibility());
		pasarPagina();
		assertEquals(6, paginaActual());
		assertEquals(View.VISIBLE, vista(R.id.relFinJuego).getVisibility());
		assertEquals(View.GONE, vista(R.id.btn_showText).getVisibility());
		assertEquals(texto("dinoadventures_historias_guiapares"), ((TextView) vista(R.id.text_guia)).getText().toString());

		pulsar(R.id.imagefondo1);
		esperar(400);
		View guia = vista(R.id.relTextoGuiaPadres);
		assertEquals(View.VISIBLE, guia.getVisibility());
		// A translationY of 0 within half a pixel means the guide's slide has finished within 400
		// ms.
		assertEquals(0f, guia.getTranslationY(), 0.5f);
		for (int i = 1; i <= 3; i++) {
			// Maps i = 1, 2, 3 to text1, text2, text3.
			int id = new int[] { R.id.text1, R.id.text2, R.id.text3 }[i - 1];
			assertEquals(texto("dinoadventures_historias_illa" + isla + "_guia_text" + i), ((TextView) vista(id)).getText().toString());
		}

		pulsar(R.id.btn_atras);
		esperar(400);
		assertEquals(View.GONE, guia.getVisibility());
		assertTrue(clase("story", "History").isInstance(actual()));

		pulsar(R.id.imagefondo2);
		assertTrue(clase("mapa", "Mapa").isInstance(actual()));
	}

	@Test
	public void atrasVaAlMapaYLaPortadaSePara() throws Exception {
		abrirHistoria();
		esperar(500);
		Fragment historia = actual();
		activity.onBackPressed();
		esperar(100);
		assertTrue(clase("mapa", "Mapa").isInstance(actual()));
		//La portada de la pagina 1 ya no llama a la historia que se fue
		esperar(3000);
		// The 3000 ms wait outlasts page 1's 2000 ms cover delay, so a timer still posted would
		// have fired before these checks.
		assertFalse(historia.isAdded());
		assertTrue(clase("mapa", "Mapa").isInstance(actual()));
	}

	//Las paginas viven en el gestor de la actividad: se van con la historia y al volver son nuevas
	@Test
	public void volverAlMapaSeLlevaLasPaginas() throws Exception {
		abrirHistoria();
		esperar(500);
		pulsar(R.id.btn_atras);
		assertTrue(clase("mapa", "Mapa").isInstance(actual()));
		for (Fragment f : activity.getFragments()) assertFalse(f instanceof Fragment_PaginaHistoria);
		pulsar(R.id.btn_historia);
		esperar(500);
		// The reopened story builds a new page 1 that is on screen.
		assertTrue(pagina(1).getView().isShown());
	}
}
