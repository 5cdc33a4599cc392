package com.garleno.isla1.story;

import android.support.v4.app.Fragment;

import com.garleno.pack.Fragment_PaginaHistoria;

//Pagina 6 de la historia de la isla 1: cuando se ve, la historia acaba
public class Fragment_Isla1_History6v2 extends Fragment_PaginaHistoria {
	public Fragment_Isla1_History6v2() {
		super(1, 6);
	}

	@Override
	protected void paginaMostrada(Fragment historia) {
		((Fragment_Isla1_History)historia).finishCuento();
	}
}
