package com.garleno.isla3.game1;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garleno.PruebaApp;
import com.garleno.dinoadventuresru.R;
import com.garleno.isla3.mapa.Fragment_Isla3_Mapa;

import org.junit.Test;

public class BackgroundRepeating2Test extends PruebaApp {

	//El fondo del mapa de la isla 3 se mueve mientras el mapa esta abierto y se para al salir
	@Test
	public void fondoDelMapa3SeMueveYSeParaAlSalir() throws Exception {
		arrancarEnMenu();
		pulsar(R.id.btn_islalagoon);
		assertTrue(actual() instanceof Fragment_Isla3_Mapa);
		BackgroundRepeating2 fondo = (BackgroundRepeating2) activity.findViewById(R.id.fondo_movil);
		assertTrue(fondo.bitmap.getWidth() > fondo.getWidth());
		Thread.sleep(300);
		esperar(100);
		assertTrue(fondo.x < 0);
		pulsar(R.id.btn_familia);
		assertFalse(fondo.running);
	}
}
