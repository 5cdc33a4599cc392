package com.garleno.isla4.story;

import android.support.v4.app.Fragment;

import com.garleno.pack.Fragment_PaginaHistoria;

//Pagina 6 de la historia de la isla 4: cuando se ve, la historia acaba
public class Fragment_Isla4_History6v2 extends Fragment_PaginaHistoria {
	public Fragment_Isla4_History6v2() {
		super(4, 6);
	}

	@Override
	protected void paginaMostrada(Fragment historia) {
		((Fragment_Isla4_History)historia).finishCuento();
	}
}
