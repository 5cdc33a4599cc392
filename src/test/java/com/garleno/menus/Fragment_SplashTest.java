package com.garleno.menus;

import static org.junit.Assert.assertTrue;

import com.garleno.PruebaApp;

import org.junit.Test;

public class Fragment_SplashTest extends PruebaApp {

	@Test
	public void arranqueConRecursosVaAlMenu() throws Exception {
		arrancarEnMenu();
		assertTrue(actual() instanceof Fragment_Menu_Islas);
	}
}
