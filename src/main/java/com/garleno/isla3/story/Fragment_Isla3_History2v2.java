package com.garleno.isla3.story;

import com.garleno.pack.Fragment_PaginaHistoria;

//Pagina 2 de la historia de la isla 3
public class Fragment_Isla3_History2v2 extends Fragment_PaginaHistoria {
	public Fragment_Isla3_History2v2() {
		super(3, 2);
	}
}
