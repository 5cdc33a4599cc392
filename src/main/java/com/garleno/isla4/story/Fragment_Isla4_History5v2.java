package com.garleno.isla4.story;

import com.garleno.pack.Fragment_PaginaHistoria;

//Pagina 5 de la historia de la isla 4
public class Fragment_Isla4_History5v2 extends Fragment_PaginaHistoria {
	public Fragment_Isla4_History5v2() {
		super(4, 5);
	}
}
