package com.garleno.isla2.story;

import com.garleno.pack.Fragment_PaginaHistoria;

//Pagina 2 de la historia de la isla 2
public class Fragment_Isla2_History2v2 extends Fragment_PaginaHistoria {
	public Fragment_Isla2_History2v2() {
		super(2, 2);
	}
}
