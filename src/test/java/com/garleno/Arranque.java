package com.garleno;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.VideoView;

import com.garleno.dinoadventuresru.MainActivity;
import com.garleno.dinoadventuresru.R;
import com.garleno.menus.Fragment_Menu_Islas;
import com.garleno.servidor.ServidorRecursos;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The start: plays the host's part. It starts the asset server stand-in, points the app's server
 * setting at it, launches MainActivity as on a first start, completes the intro video as the device
 * would, turns the tutorial's pages and reaches the island menu, saving a picture of each screen in
 * target/screens/ and printing the fragments it went through.
 * Run it with: mvn -B test -Dtest=Arranque
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque extends PruebaApp {
	private final Set<String> recorrido = new LinkedHashSet<String>();
	private int numFoto = 0;

	@Test
	public void arrancar() throws Exception {
		ServidorRecursos server = new ServidorRecursos(new File("stubs/pack"));
		try {
			servidor(server.getUrlBase());
			activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			foto("descarga");
			final VideoView video = (VideoView) activity.findViewById(R.id.video);
			esperarA(() -> shadowOf(video).getOnPreparedListener() != null);
			terminarVideo(video);
			foto("tutorial");
			ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_principal);
			for (int i = 1; i < pager.getAdapter().getCount(); i++) {
				pager.setCurrentItem(i, true);
				esperar(1000);
				foto("tutorial_" + (i + 1));
			}
			esperar(2000);
			foto("menu");
			System.out.println("Screens: " + String.join(" -> ", recorrido));
			org.junit.Assert.assertTrue(actual() instanceof Fragment_Menu_Islas);
		} finally {
			server.parar();
		}
	}

	private void foto(String nombre) throws Exception {
		Fragment f = actual();
		recorrido.add(f.getClass().getSimpleName());
		View root = activity.getWindow().getDecorView().getRootView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream o = new FileOutputStream(new File(dir, String.format("%02d_%s.png", ++numFoto, nombre)))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}
}
