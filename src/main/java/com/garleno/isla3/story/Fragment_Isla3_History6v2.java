package com.garleno.isla3.story;

import android.support.v4.app.Fragment;

import com.garleno.pack.Fragment_PaginaHistoria;

//Pagina 6 de la historia de la isla 3: cuando se ve, la historia acaba
public class Fragment_Isla3_History6v2 extends Fragment_PaginaHistoria {
	public Fragment_Isla3_History6v2() {
		super(3, 6);
	}

	@Override
	protected void paginaMostrada(Fragment historia) {
		((Fragment_Isla3_History)historia).finishCuento();
	}
}
