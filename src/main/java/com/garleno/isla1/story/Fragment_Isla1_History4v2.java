package com.garleno.isla1.story;

import com.garleno.pack.Fragment_PaginaHistoria;

//Pagina 4 de la historia de la isla 1
public class Fragment_Isla1_History4v2 extends Fragment_PaginaHistoria {
	public Fragment_Isla1_History4v2() {
		super(1, 4);
	}
}
