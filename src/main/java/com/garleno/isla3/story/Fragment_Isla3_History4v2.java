package com.garleno.isla3.story;

import com.garleno.pack.Fragment_PaginaHistoria;

//Pagina 4 de la historia de la isla 3
public class Fragment_Isla3_History4v2 extends Fragment_PaginaHistoria {
	public Fragment_Isla3_History4v2() {
		super(3, 4);
	}
}
