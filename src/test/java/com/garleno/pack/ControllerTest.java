/*
 * Tests the parents' check popup, which asks for a sum. The helpers read the two numbers from the
 * question, type an answer and press OK; abrirPanel chains them to reach the dashboard, and other
 * tests use it too. The cases: empty and wrong answers keep the current screen and show their
 * warnings, the right one opens the dashboard and removes the popup, close just removes it, and
 * from the family menu back returns there by button or key.
 */
package com.garleno.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garleno.PruebaApp;
import com.garleno.dashboard.Fragment_Dashboard;
import com.garleno.dinoadventuresru.MainActivity;
import com.garleno.dinoadventuresru.R;
import com.garleno.menus.Fragment_Menu_FamilyActivities;
import com.garleno.menus.Fragment_Menu_Islas;

import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ControllerTest extends PruebaApp {

	//La suma que pide el popup, leida de su pregunta como la leeria un padre
	static int sumaDelPopup(MainActivity a) {
		String pregunta = ((TextView) a.findViewById(R.id.pregunta_contrasena)).getText().toString();
		// Takes the first "number + number" in the question. For "3 + 4" the answer is 7; with no
		// match the assertion fails and shows the question.
		Matcher m = Pattern.compile("(\\d+) \\+ (\\d+)").matcher(pregunta);
		assertTrue(pregunta, m.find());
		return Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2));
	}

	//Escribe la respuesta y pulsa OK
	static void responder(MainActivity a, String texto) {
		((EditText) a.findViewById(R.id.respuesta_contrasena)).setText(texto);
		// OK is clicked straight on the view, then 100 ms of looper time lets the popup react.
		a.findViewById(R.id.btn_contrasena_ok).performClick();
		esperar(100);
	}

	//Del menu de las islas al panel de los padres, pasando el control
	public static void abrirPanel(MainActivity a) {
		a.findViewById(R.id.btn_dashboard).performClick();
		esperar(100);
		responder(a, String.valueOf(sumaDelPopup(a)));
	}

	private String aviso() {
		TextView aviso = (TextView) activity.findViewById(R.id.aviso_contrasena);
		// The warning must be visible before its text is read.
		assertEquals(View.VISIBLE, aviso.getVisibility());
		return aviso.getText().toString();
	}

	@Test
	public void desdeElMenuRechazaVaciaYMalaYAbreElPanelConLaBuena() throws Exception {
		arrancarEnMenu();
		pulsar(R.id.btn_dashboard);
		int suma = sumaDelPopup(activity);
		responder(activity, "");
		assertEquals(activity.getString(R.string.dinoadventures_contrasena_vacia), aviso());
		// One more than the sum is always a wrong answer, and it keeps the menu.
		responder(activity, String.valueOf(suma + 1));
		assertEquals(activity.getString(R.string.dinoadventures_contrasena_mal), aviso());
		assertTrue(actual() instanceof Fragment_Menu_Islas);
		responder(activity, String.valueOf(suma));
		assertTrue(actual() instanceof Fragment_Dashboard);
		assertNull(activity.findViewById(R.id.pregunta_contrasena));
	}

	@Test
	public void cerrarQuitaElPopupYNadaMas() throws Exception {
		arrancarEnMenu();
		pulsar(R.id.btn_dashboard);
		pulsar(R.id.btn_contrasena_cerrar);
		assertNull(activity.findViewById(R.id.pregunta_contrasena));
		assertTrue(actual() instanceof Fragment_Menu_Islas);
	}

	@Test
	public void desdeElMenuDeFamiliaAbreElPanel() throws Exception {
		arrancarEnMenu();
		pulsar(R.id.btn_islawelcome);
		pulsar(R.id.btn_familia);
		pulsar(R.id.cartel2icono);
		// An empty answer from the family menu leaves that menu in place.
		responder(activity, "");
		assertTrue(actual() instanceof Fragment_Menu_FamilyActivities);
		responder(activity, String.valueOf(sumaDelPopup(activity)));
		assertTrue(actual() instanceof Fragment_Dashboard);
		//su boton atras y la tecla atras vuelven al menu en familia de la isla
		pulsar(R.id.btn_atras);
		assertTrue(actual() instanceof Fragment_Menu_FamilyActivities);
		// Going back keeps the island chosen earlier, which is island 2.
		assertEquals(2, activity.getIslaActual());
		pulsar(R.id.cartel2icono);
		responder(activity, String.valueOf(sumaDelPopup(activity)));
		activity.onBackPressed();
		esperar(100);
		assertTrue(actual() instanceof Fragment_Menu_FamilyActivities);
	}
}
