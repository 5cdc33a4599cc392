package com.garleno.isla2.story;

import com.garleno.pack.Fragment_PaginaHistoria;

//Pagina 4 de la historia de la isla 2
public class Fragment_Isla2_History4v2 extends Fragment_PaginaHistoria {
	public Fragment_Isla2_History4v2() {
		super(2, 4);
	}
}
