package com.garleno.isla1.story;

import com.garleno.pack.Fragment_PaginaHistoria;

//Pagina 5 de la historia de la isla 1
public class Fragment_Isla1_History5v2 extends Fragment_PaginaHistoria {
	public Fragment_Isla1_History5v2() {
		super(1, 5);
	}
}
