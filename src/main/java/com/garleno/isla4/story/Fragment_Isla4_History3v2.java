package com.garleno.isla4.story;

import com.garleno.pack.Fragment_PaginaHistoria;

//Pagina 3 de la historia de la isla 4
public class Fragment_Isla4_History3v2 extends Fragment_PaginaHistoria {
	public Fragment_Isla4_History3v2() {
		super(4, 3);
	}
}
