/*
 * Drives the parent panel through the real UI. A name of only spaces must show the warning and add
 * no child. A real name must be stored in the activity's list and drawn as one row. The back
 * button must return to the island menu.
 */
package com.garleno.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garleno.PruebaApp;
import com.garleno.dinoadventuresru.R;
import com.garleno.menus.Fragment_Menu_Islas;
import com.garleno.pack.ControllerTest;

import org.junit.Test;

public class Fragment_DashboardTest extends PruebaApp {


	@Test
	public void anadeUnHijoYRechazaElNombreVacio() throws Exception {
		arrancarEnMenu();
		ControllerTest.abrirPanel(activity);
		EditText nombre = (EditText) activity.findViewById(R.id.nombrehijo);
		// Blank after trimming counts as empty, so the child list must still be at zero.
		nombre.setText("  ");
		pulsar(R.id.btn_anadir);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.aviso_dashboard).getVisibility());
		assertEquals(0, activity.getListFills().size());
		nombre.setText("Маша");
		pulsar(R.id.btn_anadir);
		assertEquals("Маша", activity.getListFills().get(0).getNom());
		LinearLayout lista = (LinearLayout) activity.findViewById(R.id.listahijos);
		assertEquals(1, lista.getChildCount());
		// The row's nombaby label must show the same stored name, so the list is checked both in
		// data and on screen.
		assertEquals("Маша", ((TextView) lista.getChildAt(0).findViewById(R.id.nombaby)).getText().toString());
		pulsar(R.id.btn_atras);
		assertTrue(actual() instanceof Fragment_Menu_Islas);
	}
}
