package com.garleno.isla3.story;

import android.support.v4.app.Fragment;

import com.garleno.pack.Fragment_PaginaHistoria;

//Pagina 1 de la historia de la isla 3: acabada su portada empieza la introduccion
public class Fragment_Isla3_History1v2 extends Fragment_PaginaHistoria {
	public Fragment_Isla3_History1v2() {
		super(3, 1);
	}

	@Override
	protected void portadaAcabada(Fragment historia) {
		((Fragment_Isla3_History)historia).finishPortada();
	}
}
