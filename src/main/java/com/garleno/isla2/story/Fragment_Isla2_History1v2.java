package com.garleno.isla2.story;

import android.support.v4.app.Fragment;

import com.garleno.pack.Fragment_PaginaHistoria;

//Pagina 1 de la historia de la isla 2: acabada su portada empieza la introduccion
public class Fragment_Isla2_History1v2 extends Fragment_PaginaHistoria {
	public Fragment_Isla2_History1v2() {
		super(2, 1);
	}

	@Override
	protected void portadaAcabada(Fragment historia) {
		((Fragment_Isla2_History)historia).finishPortada();
	}
}
