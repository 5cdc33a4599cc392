package com.garleno;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;

import com.garleno.dinoadventuresru.MainActivity;
import com.garleno.dinoadventuresru.R;
import com.nineoldandroids.animation.ValueAnimator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

//Base de las pruebas: la app bajo Robolectric, con la parte del dispositivo y nada mas
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public abstract class PruebaApp {
	protected MainActivity activity;

	@Before
	public void medios() throws Exception {
		//El dispositivo sabe reproducir cualquier sonido o video: medio segundo; los sonidos en bucle
		//duran una hora, porque ShadowMediaPlayer duplica los eventos de un bucle en cada vuelta
		List<DataSource> bucles = new ArrayList<DataSource>();
		for (int id : new int[]{R.raw.musica_fondo, R.raw.sfx_ambiente_jungla, R.raw.sfx_debajo_agua, R.raw.sfx_fondo_floresta,
				R.raw.sfx_jungla, R.raw.sfx_orilla_lago, R.raw.sfx_pajaros_fondo}) {
			bucles.add(DataSource.toDataSource("android.resource://" + contexto().getPackageName() + "/" + id));
		}
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(bucles.contains(ds) ? 3600000 : 500, 0));
		//La libreria de animaciones guarda en el hilo un Handler de la cola de la prueba anterior
		ValueAnimator.clearAllAnimations();
		Field handler = ValueAnimator.class.getDeclaredField("sAnimationHandler");
		handler.setAccessible(true);
		((ThreadLocal<?>) handler.get(null)).remove();
	}

	protected static Context contexto() {
		return RuntimeEnvironment.getApplication();
	}

	//El ajuste del servidor de recursos apunta a esta maquina
	protected static void servidor(String url) {
		contexto().getSharedPreferences("dinoadventures", Context.MODE_PRIVATE).edit().putString("urlServidor", url).commit();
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

	//Corre el hilo principal hasta que la condicion se cumple (la descarga va en otro hilo)
	protected static void esperarA(BooleanSupplier condicion) throws InterruptedException {
		for (int i = 0; i < 300 && !condicion.getAsBoolean(); i++) {
			esperar(50);
			Thread.sleep(50);
		}
		assertTrue(condicion.getAsBoolean());
	}

	//El dispositivo acaba de preparar el video y luego lo termina
	protected static void terminarVideo(VideoView video) {
		MediaPlayer mp = new MediaPlayer();
		shadowOf(video).getOnPreparedListener().onPrepared(mp);
		esperar(100);
		shadowOf(video).getOnCompletionListener().onCompletion(mp);
		esperar(500);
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
