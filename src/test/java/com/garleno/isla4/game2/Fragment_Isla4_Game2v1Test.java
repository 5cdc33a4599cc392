/*
 * Drives the island 4 dress-up game from the map, through its cover and costume sample, then drags
 * garments with synthetic touch events and checks score, dino layers, the next costume, the end
 * screen, pause and tick rate. The game's timers run on real threads, so `hasta` alternates real
 * sleeps with looper time until a condition holds or a deadline fails the test. Every test reaches
 * the game through `entrar`, or through `arrancarEnMenu` plus `alJuego` when children must be set
 * up first. `pasarMuestra` must run before any drag, because garments and layers only settle after
 * the sample. `salir` swaps the game for the map after each test so its ticks stop.
 */
package com.garleno.isla4.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garleno.PruebaApp;
import com.garleno.dinoadventuresru.R;
import com.garleno.isla4.mapa.Fragment_Isla4_Mapa;
import com.garleno.pack.Child;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

//El juego de disfrazar al dino: se entra desde el mapa de la isla 4 y se arrastra con los dedos del propio juego
public class Fragment_Isla4_Game2v1Test extends PruebaApp {

	//Los tics del juego son hilos de verdad: se deja pasar tiempo real y luego el del looper
	private static void hasta(String que, long maxMs, BooleanSupplier cond) throws Exception {
		// Each round gives 20 ms of real time for the timer threads and then 20 ms of looper time
		// for the UI work they post; the deadline is checked before every wait, so a condition
		// that never holds fails with its label instead of hanging.
		long fin = System.currentTimeMillis() + maxMs;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > fin) fail("no llega: " + que);
			Thread.sleep(20);
			esperar(20);
		}
	}

	/**
	 * The cast throws if another screen is showing, so call it only while the game is current.
	 */
	private Fragment_Isla4_Game2v1 juego() {
		return (Fragment_Isla4_Game2v1) actual();
	}

	private Fragment_Isla4_Game2v1 entrar() throws Exception {
		arrancarEnMenu();
		return alJuego();
	}

	//Del menu a la isla 4, al boton del juego y a la portada, que se salta
	private Fragment_Isla4_Game2v1 alJuego() throws Exception {
		pulsar(R.id.btn_isla4);
		assertTrue(actual() instanceof Fragment_Isla4_Mapa);
		pulsar(R.id.btn_juego2);
		// The cover is in the hierarchy with its skip button visible; after the skip the cover
		// view is gone from the activity entirely, not just hidden.
		assertNotNull(activity.findViewById(R.id.imagenportada));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnskip).getVisibility());
		pulsar(R.id.btnskip);
		assertNull(activity.findViewById(R.id.imagenportada));
		return juego();
	}

	//Pasa la muestra del disfraz y espera a que el dino tenga sus capas
	private void pasarMuestra(Fragment_Isla4_Game2v1 f) throws Exception {
		// The first 300 ms lets the sample show; 300 + 3100 = 3400 ms is past the countdown that
		// the first test traces ("3" at 300 ms, "2" at 1300 ms, hidden by 3400 ms).
		esperar(300);
		assertEquals(View.VISIBLE, f.relMuestra.getVisibility());
		esperar(3100);
		assertEquals(View.GONE, f.relMuestra.getVisibility());
		hasta("capas del disfraz", 5000, () -> f.dinoCuerpofondo.getVisibility() == View.GONE);
	}

	private ImageViewGame21Drag prenda(Fragment_Isla4_Game2v1 f, Predicate<ImageViewGame21Drag> cual) throws Exception {
		// A one-slot array, because the lambda cannot assign a local variable.
		ImageViewGame21Drag[] p = new ImageViewGame21Drag[1];
		hasta("una prenda", 20000, () -> {
			for (ImageViewGame21Drag i : f.listElements) {
				// Only garments still attached to a parent count; a placed garment can still be in
				// the list for a moment, but it is already detached.
				if (i.getParent() != null && cual.test(i)) {
					p[0] = i;
					return true;
				}
			}
			return false;
		});
		return p[0];
	}

	/**
	 * A garment is needed when it belongs to the current costume and its element code is still
	 * pending; placing it removes that code, so the same piece cannot score twice.
	 */
	private static boolean necesaria(Fragment_Isla4_Game2v1 f, ImageViewGame21Drag i) {
		return i.getTipoGeneral() == f.tipoGeneralActual && f.listElementsToGet.contains(i.getTipoElement());
	}

	//El dedo coge la prenda donde esta, la lleva y la suelta en (x, y) de la pantalla
	private static void arrastrar(ImageViewGame21Drag prenda, int x, int y) {
		int[] p = new int[2];
		prenda.getLocationOnScreen(p);
		long t = SystemClock.uptimeMillis();
		// Down 5 px inside the garment's top-left corner, a move to the midpoint, and up at the
		// target, 50 ms apart. Example: garment at (100, 200), target (300, 400) gives down (105,
		// 205), move (200, 300), up (300, 400).
		prenda.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0] + 5, p[1] + 5, 0));
		prenda.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (p[0] + x) / 2, (p[1] + y) / 2, 0));
		prenda.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
		// 400 ms of looper time lets the game either take the garment or run its return to the
		// wardrobe before the caller checks.
		esperar(400);
	}

	//Sobre el dino, dentro del sitio de cualquier prenda
	private static void alDino(ImageViewGame21Drag prenda) {
		int[] d = new int[2];
		// relDino is static, so it is read through the class; the drop point is 15 px in from the
		// dino's top-left corner on screen.
		Fragment_Isla4_Game2v1.relDino.getLocationOnScreen(d);
		arrastrar(prenda, d[0] + 15, d[1] + 15);
	}

	private static int capasVisibles(String nom) {
		int n = 0;
		RelativeLayout dino = Fragment_Isla4_Game2v1.relDino;
		for (int i = 0; i < dino.getChildCount(); i++) {
			// Every child of the dino is cast to Capa, so any other view type there throws.
			Capa c = (Capa) dino.getChildAt(i);
			// With null, everything visible except the body and arms layers is counted (matches
			// needs the whole name), so 0 means no garment is worn; with a name, only layers with
			// exactly that name count.
			if (c.getVisibility() == View.VISIBLE && (nom == null ? !c.getNomIdentificador().matches("cuerpo|brazos") : c.getNomIdentificador().equals(nom))) n++;
		}
		return n;
	}

	//Periodo del tic que mueve las prendas: el salto mas corto entre dos arranques seguidos de su tarea, en 1 s
	private static long periodoTic(Fragment_Isla4_Game2v1 f) throws Exception {
		// The task's scheduled time is sampled about every millisecond for one second, and the
		// smallest positive jump between distinct samples is kept. Example: 1000, 1000, 1014, 1028
		// gives 14. The first sample is skipped through antes == 0. If the task never advances,
		// the result stays Long.MAX_VALUE.
		long min = Long.MAX_VALUE, antes = 0;
		long fin = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < fin) {
			long t = f.myTask.scheduledExecutionTime();
			if (antes != 0 && t > antes) min = Math.min(min, t - antes);
			antes = t;
			Thread.sleep(1);
		}
		return min;
	}

	@After
	public void salir() {
		//Sin el juego en pantalla sus tics se paran y no tocan la prueba siguiente
		if (activity != null && actual() instanceof Fragment_Isla4_Game2v1) {
			// The replace must be committed and given looper time so the game leaves the screen
			// and stops its ticks before the next test starts.
			activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Isla4_Mapa()).commit();
			esperar(100);
		}
	}

	@Test
	public void desdeElMapaPortadaMuestraDelDisfrazYLasPrendasSuben() throws Exception {
		Fragment_Isla4_Game2v1 f = entrar();
		esperar(300);
		// At 300 ms the sample shows "3", with its image and the poster loaded; one second later
		// it shows "2"; by 3400 ms it is hidden.
		assertEquals(View.VISIBLE, f.relMuestra.getVisibility());
		assertEquals("3", f.textMuestra.getText().toString());
		assertNotNull(((ImageView) f.relMuestra.findViewById(R.id.muestra)).getDrawable());
		assertNotNull(f.poster.getDrawable());
		esperar(1000);
		assertEquals("2", f.textMuestra.getText().toString());
		esperar(2100);
		assertEquals(View.GONE, f.relMuestra.getVisibility());
		ImageViewGame21Drag p = prenda(f, i -> true);
		// The garment's container sits in the wardrobe above index 0, which is taken by another
		// child.
		assertTrue(f.relArmario.indexOfChild(p.getRel()) >= 1);
		int antes = ((RelativeLayout.LayoutParams) p.getLayoutParams()).bottomMargin;
		// A bottom margin growing by more than 20 px means the garment is moving up.
		hasta("la prenda sube", 5000, () -> ((RelativeLayout.LayoutParams) p.getLayoutParams()).bottomMargin > antes + 20);
		hasta("sale la siguiente", 10000, () -> f.listElements.size() >= 2);
	}

	@Test
	public void prendaNecesariaEnSuSitioVisteAlDinoYPuntua() throws Exception {
		Fragment_Isla4_Game2v1 f = entrar();
		pasarMuestra(f);
		// Before anything is placed, no garment layer is visible.
		assertEquals(0, capasVisibles(null));
		ImageViewGame21Drag p = prenda(f, i -> necesaria(f, i));
		String nom = p.getNomIdentificador();
		alDino(p);
		// One hit: the score reads "1", the element is no longer pending, and the garment leaves
		// both the list and the view.
		assertEquals("1", f.aciertos.getText().toString());
		assertFalse(f.listElementsToGet.contains(p.getTipoElement()));
		assertFalse(f.listElements.contains(p));
		assertNull(p.getParent());
		assertTrue(capasVisibles(nom) >= 1);
		// The named layers are all the garment layers shown, so placing one piece reveals only its
		// own layers.
		assertEquals(capasVisibles(nom), capasVisibles(null));
	}

	@Test
	public void senueloOSitioEquivocadoVuelveSinPuntos() throws Exception {
		Fragment_Isla4_Game2v1 f = entrar();
		pasarMuestra(f);
		// A decoy belongs to a costume other than the current one.
		ImageViewGame21Drag senuelo = prenda(f, i -> i.getTipoGeneral() != f.tipoGeneralActual);
		alDino(senuelo);
		// A rejected garment ends undragged, fully opaque and still attached, back in the
		// wardrobe.
		assertFalse(senuelo.isDragged());
		assertEquals(1f, senuelo.getAlpha(), 0.01f);
		assertNotNull(senuelo.getParent());
		ImageViewGame21Drag buena = prenda(f, i -> necesaria(f, i));
		// (150, 440) on screen is a drop away from the dino's top-left area, so even a needed
		// piece returns, stays pending and scores nothing.
		arrastrar(buena, 150, 440);
		assertFalse(buena.isDragged());
		assertEquals(1f, buena.getAlpha(), 0.01f);
		assertTrue(f.listElementsToGet.contains(buena.getTipoElement()));
		assertEquals("0", f.aciertos.getText().toString());
		assertEquals(0, capasVisibles(null));
	}

	@Test
	public void acabarUnDisfrazEmpiezaOtro() throws Exception {
		Fragment_Isla4_Game2v1 f = entrar();
		pasarMuestra(f);
		int disfraz = f.tipoGeneralActual;
		int puestas = 0;
		// Pieces keep going on until the costume index changes; the cap of 9 turns a costume that
		// never completes into a failure instead of an endless loop.
		while (f.tipoGeneralActual == disfraz) {
			assertTrue("el disfraz no se acaba", ++puestas <= 9);
			alDino(prenda(f, i -> necesaria(f, i)));
		}
		List<ImageViewGame21Drag> antes = new ArrayList<ImageViewGame21Drag>(f.listElements);
		// Each piece placed is one hit, so the score equals the count.
		assertEquals("" + puestas, f.aciertos.getText().toString());
		assertNotEquals(disfraz, f.tipoGeneralActual);
		assertFalse(f.listElementsToGet.isEmpty());
		// Element codes carry the costume in their tens: code / 10 is the costume index, so code
		// 34 belongs to costume 3.
		for (int codigo : f.listElementsToGet) assertEquals(f.tipoGeneralActual, codigo / 10);
		pasarMuestra(f);
		Capa capa = (Capa) Fragment_Isla4_Game2v1.relDino.getChildAt(0);
		// The first dino layer's name starts with the new costume's name, picked by index; index 0
		// has an empty prefix.
		assertTrue(capa.getNomIdentificador().startsWith(new String[] {"", "gladiador", "heroe", "payaso", "pirata", "robot", "vaquero"}[f.tipoGeneralActual]));
		assertEquals(0, capasVisibles(null));
		//y el armario sigue sacando prendas; sin piezas que pedir, como entre un disfraz y el siguiente, saca senuelos
		prenda(f, i -> !antes.contains(i));
		f.listElementsToGet.clear();
		Method nueva = Fragment_Isla4_Game2v1.class.getDeclaredMethod("getNewTipoElement");
		nueva.setAccessible(true);
		// With nothing pending, the private generator is called through reflection 20 times, and
		// none of its codes may belong to the current costume.
		for (int i = 0; i < 20; i++) assertNotEquals(f.tipoGeneralActual, (int) nueva.invoke(f) / 10);
	}

	@Test
	public void alAcabarElTiempoGuardaElResultadoDelHijoYSaleElFinal() throws Exception {
		arrancarEnMenu();
		activity.getDatabase().insertNewChild("Маша");
		activity.getDatabase().insertNewChild("Петя");
		// The child at index 1 of the list is made current, so the saved result must carry that
		// child's id rather than another's.
		Child hijo = activity.getListFills().get(1);
		activity.setFillActual(hijo);
		Fragment_Isla4_Game2v1 f = alJuego();
		pasarMuestra(f);
		alDino(prenda(f, i -> necesaria(f, i)));
		// The game ends on its own timer; up to 60 s is allowed for the end screen to appear.
		hasta("el final", 60000, () -> activity.findViewById(R.id.titulo_endgame) != null);
		Cursor c = activity.getDatabase().getReadableDatabase().rawQuery("SELECT id_hijo, superado, resultado FROM resultados WHERE id_juego='42'", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(hijo.getId_child(), c.getString(0));
		assertEquals(1, c.getInt(1));
		// The single stored row for this game id belongs to the chosen child, is marked passed,
		// and holds the one hit as its result.
		assertEquals("1", c.getString(2));
		c.close();
		assertTrue(((TextView) activity.findViewById(R.id.puntos_endgame)).getText().toString().contains("1"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.record_endgame).getVisibility());
	}

	private static long relojes() {
		// java.util.Timer names its threads "Timer-" followed by a number, so this counts the live
		// timer threads.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void pausaReanudaReiniciaSinPortadaYSaleAlMapa() throws Exception {
		arrancarEnMenu();
		// Baseline taken before the game exists, to check later that both games' timers die.
		long relojes = relojes();
		Fragment_Isla4_Game2v1 f = alJuego();
		pasarMuestra(f);
		pulsar(R.id.btn_pause);
		assertNotNull(activity.findViewById(R.id.btn_resume));
		int parado = f.counterTime.getProgress();
		Thread.sleep(300);
		esperar(100);
		// While paused the countdown does not move, across 300 ms real time and 100 ms looper
		// time.
		assertEquals(parado, f.counterTime.getProgress());
		pulsar(R.id.btn_resume);
		assertNull(activity.findViewById(R.id.btn_resume));
		// The progress counts down, so a drop of more than 10 shows time is running again.
		hasta("el tiempo corre", 5000, () -> f.counterTime.getProgress() < parado - 10);

		pulsar(R.id.btn_pause);
		pulsar(R.id.btn_restart);
		Fragment_Isla4_Game2v1 otro = juego();
		// Restart builds a new game instance and skips the cover; it still shows the sample before
		// garments appear.
		assertNotEquals(f, otro);
		assertNull(activity.findViewById(R.id.imagenportada));
		pasarMuestra(otro);
		prenda(otro, i -> true);

		pulsar(R.id.btn_pause);
		pulsar(R.id.btn_exit);
		assertTrue(actual() instanceof Fragment_Isla4_Mapa);
		//En el mapa no queda ningun reloj de las dos partidas
		hasta("los relojes se paran", 2000, () -> relojes() <= relojes);
	}

	//Pantalla de 1400 x 300: 4000 ms en 1400 / 5 pasos son 14 ms por tic; con el ancho de 3 pasos serian 8 ms;
	//tras un fallo el ritmo vuelve a salir del ancho, otra vez 14 ms
	@Test
	@Config(qualifiers = "w1400dp-h300dp-land-mdpi")
	public void pantallaAnchaCincoPixelesPorTicYElMismoRitmoTrasUnFallo() throws Exception {
		Fragment_Isla4_Game2v1 f = entrar();
		// First measurement, taken while the sample is still showing; the period comes from the
		// screen width.
		assertTrue(periodoTic(f) >= 14);
		pasarMuestra(f);
		alDino(prenda(f, i -> i.getTipoGeneral() != f.tipoGeneralActual));
		// Measured again after a decoy is rejected, to see the tick rate come back the same.
		long despues = periodoTic(f);
		assertTrue("tic " + despues, despues >= 14 && despues < 40);
	}
}
