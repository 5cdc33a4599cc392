package com.garleno;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.garleno.dinoadventuresru.MainActivity;
import com.garleno.dinoadventuresru.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

//Base de las pruebas: la app bajo Robolectric, con la parte del dispositivo y nada mas
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public abstract class PruebaApp {
	protected MainActivity activity;

	@Before
	public void medios() {
		//El dispositivo sabe reproducir cualquier sonido o video que se le da
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	protected static Context contexto() {
		return RuntimeEnvironment.getApplication();
	}

	//Los recursos ya descargados: el paquete de stubs/pack en la carpeta de la app
	protected static void instalarRecursos() throws Exception {
		Path origen = Paths.get("stubs/pack");
		Path destino = new File(contexto().getFilesDir(), "recursos").toPath();
		try (Stream<Path> caminos = Files.walk(origen)) {
			for (Path c : (Iterable<Path>) caminos::iterator) {
				Path d = destino.resolve(origen.relativize(c).toString());
				if (Files.isDirectory(c)) Files.createDirectories(d);
				else Files.copy(c, d, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	//Arranque con los recursos presentes: la portada 3 s y luego el menu de las islas
	protected MainActivity arrancarEnMenu() throws Exception {
		instalarRecursos();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		esperar(3500);
		return activity;
	}

	protected static void esperar(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	protected Fragment actual() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
	}

	protected void pulsar(int id) {
		pulsar(activity.findViewById(id));
	}

	protected void pulsar(View v) {
		v.performClick();
		esperar(100);
	}
}
