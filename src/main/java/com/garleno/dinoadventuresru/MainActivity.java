/*
 * Single activity that hosts every screen in one fragment container and owns the shared services:
 * utilities, database, sound effects, looping background music and the chosen child stored in
 * preferences. Fragments tell it which screen they are through setNumFragment, and onBackPressed
 * turns that number, the current island and the adventure flag into the next fragment. Screen
 * changes through showFragment first remove the game cover and the end-of-game popup, which are
 * views laid over the root layout rather than fragments. It also keeps its own list of attached
 * fragments, pruned of removed ones whenever it is read.
 */
package com.garleno.dinoadventuresru;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garleno.isla1.mapa.Fragment_Isla1_Mapa;
import com.garleno.isla2.mapa.Fragment_Isla2_Mapa;
import com.garleno.isla3.mapa.Fragment_Isla3_Mapa;
import com.garleno.isla4.mapa.Fragment_Isla4_Mapa;
import com.garleno.menus.Fragment_Menu_FamilyActivities;
import com.garleno.menus.Fragment_Menu_Islas;
import com.garleno.menus.Fragment_Splash;
import com.garleno.pack.AppUtils;
import com.garleno.pack.Child;
import com.garleno.pack.Controller;
import com.garleno.pack.DataBase;
import com.garleno.pack.GameResultado;
import com.garleno.pack.OutlineTextView;
import com.garleno.pack.PlistExtractor;
import com.garleno.sounds.SoundManagerFfx;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {
	private AppUtils utils;
	private DataBase database;
	private Controller controller=new Controller();
	private PlistExtractor plistExtractor=new PlistExtractor();
	private SoundManagerFfx soundPop;
	private MediaPlayer musicaFondo;
	//Pantalla actual: 0 menus, 1 mapa, 2 juego o aventura, 3 historia, 100 actividades en familia, 101 panel de padres abierto desde ellas
	private int numFragment=0;
	/**
	 * Island 1 to 4 picks the map in getMapa; 0 or any other value falls back to the island menu.
	 */
	private int islaActual=0;
	private boolean playOnlyVideo=false;
	private boolean playOnlySplash=false;
	/**
	 * When true, back from screen 2 goes to the family activities menu instead of the island map.
	 */
	private boolean inBrave=false;
	private boolean inHistories=false;
	/**
	 * The repeat button sets this to false before recreating the game; games read it through
	 * isLoadPortadaGame.
	 */
	private boolean loadPortadaGame=true;
	private RelativeLayout relMain;
	private View portadaLayout;
	/**
	 * The end-of-game popup now on screen, or null; cleanup removes it.
	 */
	private View popupEndGame;
	/**
	 * Filled by onAttachFragment; entries leave only when getFragments finds they are no longer
	 * added.
	 */
	private final List<Fragment> fragments=new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		relMain=(RelativeLayout)findViewById(R.id.relmain);
		// initUtils only fills static fields of AppUtils, so it can run before the AppUtils
		// instance exists, and it must run before any screen reads those sizes.
		initUtils();
		utils=new AppUtils(this);
		database=new DataBase(this);
		soundPop=new SoundManagerFfx();
		soundPop.initSounds(this, 2);
		musicaFondo=MediaPlayer.create(this, R.raw.musica_fondo);
		// MediaPlayer.create returns null when the player cannot be built, so every later music
		// call checks for null.
		if(musicaFondo!=null) musicaFondo.setLooping(true);
		// Only on a fresh start; after recreation the fragment manager restores the previous
		// screen itself.
		if(savedInstanceState==null) showFragment(new Fragment_Splash());
	}

	//Medidas de la pantalla, densidad y carpeta de los recursos descargados
	private void initUtils(){
		DisplayMetrics metrics=getResources().getDisplayMetrics();
		// Width takes the longer side and height the shorter, so the values are landscape whatever
		// the current rotation: a 1080x1920 report gives width 1920 and height 1080.
		AppUtils.screenWidth=Math.max(metrics.widthPixels, metrics.heightPixels);
		AppUtils.screenHeight=Math.min(metrics.widthPixels, metrics.heightPixels);
		AppUtils.density=metrics.density;
		int dpi=metrics.densityDpi;
		AppUtils.isMdpi=dpi<=DisplayMetrics.DENSITY_MEDIUM;
		AppUtils.isTvdpi=dpi==DisplayMetrics.DENSITY_TV;
		// TV density (213 dpi) lies between medium (160) and high (240), so it is excluded here to
		// keep the density flags from overlapping.
		AppUtils.isHdpi=dpi>DisplayMetrics.DENSITY_MEDIUM&&dpi<=DisplayMetrics.DENSITY_HIGH&&!AppUtils.isTvdpi;
		AppUtils.isXhdpi=dpi>DisplayMetrics.DENSITY_HIGH&&dpi<=DisplayMetrics.DENSITY_XHIGH;
		AppUtils.isXxhdpi=dpi>DisplayMetrics.DENSITY_XHIGH&&dpi<=DisplayMetrics.DENSITY_XXHIGH;
		AppUtils.isXxxhdpi=dpi>DisplayMetrics.DENSITY_XXHIGH;
		int size=getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK;
		AppUtils.isLargeScreen=size==Configuration.SCREENLAYOUT_SIZE_LARGE;
		AppUtils.isXLargeScreen=size==Configuration.SCREENLAYOUT_SIZE_XLARGE;
		AppUtils.isTablet=AppUtils.isLargeScreen||AppUtils.isXLargeScreen;
		// Without a permanent menu key the device is taken to have an on-screen navigation bar,
		// which setVisibilityBarraButtons then hides.
		AppUtils.isBarraBottom=!ViewConfiguration.get(this).hasPermanentMenuKey();
		File recursos=new File(getFilesDir(), "recursos");
		// mkdirs does nothing when the folder already exists; the path is stored even if creation
		// fails.
		recursos.mkdirs();
		AppUtils.expansionFilePath=recursos.getAbsolutePath();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, the first one included, so the music starts as soon as the
		// activity is visible.
		if(musicaFondo!=null) musicaFondo.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(musicaFondo!=null&&musicaFondo.isPlaying()) musicaFondo.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(musicaFondo!=null) musicaFondo.release();
		// Set to null after release so the null checks in the volume and resume code skip the
		// released player.
		musicaFondo=null;
		soundPop.stopReleaseSound();
		database.close();
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Prunes fragments that are no longer added before recording the new one, so the list does
		// not grow with every screen change.
		getFragments();
		fragments.add(fragment);
	}

	//Los fragments que estan ahora en la actividad
	public List<Fragment> getFragments(){
		// Walks backwards so removing index i does not shift the entries still to be checked.
		for(int i=fragments.size()-1;i>=0;i--){
			if(!fragments.get(i).isAdded()) fragments.remove(i);
		}
		// Returns a copy, so callers can loop over it while the activity's list changes.
		return new ArrayList<Fragment>(fragments);
	}

	//Quita de la actividad los fragments que viven en ese contenedor
	public void removeFragments(int idContenedor){
		FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
		for(Fragment f : getFragments()){
			// getId is the id of the container the fragment was added to, so this matches
			// fragments by container.
			if(f.getId()==idContenedor) ft.remove(f);
		}
		// Allowing state loss keeps this from throwing after onSaveInstanceState; the removal may
		// then not survive a restore.
		ft.commitAllowingStateLoss();
	}

	private void showFragment(Fragment fragment){
		// Overlays go first so a cover or popup from the old screen does not stay over the new
		// fragment.
		cleanup();
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).commit();
	}

	//El mapa de la isla actual
	private Fragment getMapa(){
		switch(islaActual){
		case 1: return new Fragment_Isla1_Mapa();
		case 2: return new Fragment_Isla2_Mapa();
		case 3: return new Fragment_Isla3_Mapa();
		case 4: return new Fragment_Isla4_Mapa();
		default: return new Fragment_Menu_Islas();
		}
	}

	//La tecla atras sigue la pantalla en la que estamos
	@Override
	public void onBackPressed() {
		// Example: in a game (2) opened from family activities with inBrave true, back shows the
		// family menu; the same game on island 3 with inBrave false shows the island 3 map. Screen
		// 0 and unknown numbers use the platform's default back behaviour.
		switch(numFragment){
		case 1:
			showFragment(new Fragment_Menu_Islas());
			break;
		case 2:
		case 3:
		case 100:
			//Desde una aventura se vuelve al menu de actividades en familia
			showFragment(numFragment==2&&inBrave?new Fragment_Menu_FamilyActivities():getMapa());
			break;
		case 101:
			showFragment(new Fragment_Menu_FamilyActivities());
			break;
		default:
			super.onBackPressed();
		}
	}

	public void setNumFragment(int numFragment){ this.numFragment=numFragment; }
	public AppUtils getUtils(){ return utils; }
	public DataBase getDatabase(){ return database; }
	public Controller getController(){ return controller; }
	public PlistExtractor getPlistExtractor(){ return plistExtractor; }

	public List<Child> getListFills(){
		return database.getListFills();
	}

	//El hijo escogido, guardado en las preferencias; sin escoger, el primero; null si no hay ninguno
	public Child getChildActual(){
		List<Child> hijos=getListFills();
		String id=utils.getSharedPreferences().getString("idHijoActual", "");
		for(Child hijo : hijos){
			// A stored id whose child no longer exists matches nothing here and falls through to
			// the first child.
			if(hijo.getId_child().equals(id)) return hijo;
		}
		return hijos.isEmpty()?null:hijos.get(0);
	}

	public void setFillActual(Child hijo){
		// commit writes synchronously, so the choice is saved when this returns.
		utils.getSharedPreferences().edit().putString("idHijoActual", hijo.getId_child()).commit();
	}
	public void setIslaActual(int islaActual){ this.islaActual=islaActual; }
	public int getIslaActual(){ return islaActual; }
	public boolean isPlayingOnlyVideo(){ return playOnlyVideo; }
	public void setPlayOnlyVideo(boolean playOnlyVideo){ this.playOnlyVideo=playOnlyVideo; }
	public boolean isPlayingOnlySplash(){ return playOnlySplash; }
	public void setInBrave(boolean inBrave){ this.inBrave=inBrave; }
	public void setInHistories(boolean inHistories){ this.inHistories=inHistories; }
	public boolean isLoadPortadaGame(){ return loadPortadaGame; }
	public void setLoadPortadaGame(boolean loadPortadaGame){ this.loadPortadaGame=loadPortadaGame; }

	public void playPopSound(){
		soundPop.playSoundNotReady(1, R.raw.sfx_pop);
	}

	private void setVolumenMusica(float volumen){
		if(musicaFondo!=null) musicaFondo.setVolume(volumen, volumen);
	}

	//Silencia la musica de fondo (video de la intro) o la devuelve a su volumen
	public void downVolumeZero(boolean zero){
		setVolumenMusica(zero?0f:1f);
	}

	//Baja la musica de fondo dentro de los juegos, las aventuras y las historias
	public void downVolumeInsideGames(boolean down){
		// 0.2 is applied to both channels; false restores full volume, the same level
		// downVolumeZero(false) sets.
		setVolumenMusica(down?0.2f:1f);
	}

	public void lockOrientation(){
		// Sensor landscape still lets the screen flip between the two landscape directions.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	//Oculta la barra de navegacion del sistema cuando la hay
	public void setVisibilityBarraButtons(){
		if(AppUtils.isBarraBottom){
			// Immersive sticky lets a swipe show the bars briefly, after which they hide again.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}

	//Alerta con un mensaje y un boton; quien la llama pone el texto y la accion del boton
	public void callAlert(String mensaje){
		// The alert is a view inside the activity layout, not a dialog; each call overwrites its
		// text and replaces the button listener.
		View alert=findViewById(R.id.relalert);
		((TextView)findViewById(R.id.textalert)).setText(mensaje);
		OutlineTextView textOk=(OutlineTextView)findViewById(R.id.textbtn_ok);
		textOk.setTypeface(utils.getTipoCN());
		textOk.setText(getString(R.string.dinoadventures_splash_ok));
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAlertTwoMessages();
			}
		});
		alert.setVisibility(View.VISIBLE);
	}

	public void closeAlertTwoMessages(){
		findViewById(R.id.relalert).setVisibility(View.GONE);
	}

	public void restartAplicacion(){
		Intent intent=new Intent(this, MainActivity.class);
		// Clearing the task and starting again builds a fresh MainActivity whose onCreate has no
		// saved state, so the splash is shown again.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	//Al cambiar de pantalla: quitamos la portada y el popup del final que hubieran quedado
	public void cleanup(){
		removePortadaLayout();
		if(popupEndGame!=null) cerrarPopup(popupEndGame);
	}

	public void trackPage(String pagina){
		// Both trackers receive the same screen view, one hit each.
		Tracker[] trackers={((DinoAplicattion)getApplication()).getTracker(), ((DinoAplicattion)getApplication()).getTrackerNostre()};
		for(Tracker t : trackers){
			t.setScreenName(pagina);
			t.send(new HitBuilders.AppViewBuilder().build());
		}
	}

	//Portada de un juego sobre la pantalla, con el boton saltar oculto hasta que el juego lo muestre
	public void loadPortadaLayout(MainActivity ctx, int isla, int juego){
		// Only one cover at a time: any earlier one is removed before the new one is inflated.
		removePortadaLayout();
		portadaLayout=LayoutInflater.from(ctx).inflate(R.layout.portada_game, relMain, false);
		((ImageView)portadaLayout.findViewById(R.id.imagenportada)).setImageBitmap(AppUtils.loadResourceFromObb("portada.jpg", "isla"+isla+"/juego"+juego+"/"));
		((TextView)portadaLayout.findViewById(R.id.btnskip)).setTypeface(utils.getTipoCN());
		// Appended last to the root layout, so it draws over the fragment container until
		// removePortadaLayout or cleanup takes it away.
		relMain.addView(portadaLayout);
	}

	public void removePortadaLayout(){
		if(portadaLayout!=null){
			AppUtils.unbindDrawables(portadaLayout);
			relMain.removeView(portadaLayout);
			portadaLayout=null;
		}
	}

	//Popup del final de un juego o de una aventura (resultado null)
	public void showPopupEndGame(boolean isRecord, GameResultado resultado, int tipo){
		final View popup=LayoutInflater.from(this).inflate(R.layout.popup_endgame, relMain, false);
		((ImageView)popup.findViewById(R.id.fondo_endgame)).setImageBitmap(AppUtils.loadResourceFromObb("general_popup.png", "general/"));
		OutlineTextView titulo=(OutlineTextView)popup.findViewById(R.id.titulo_endgame);
		titulo.setTypeface(utils.getTipoCN());
		TextView puntos=(TextView)popup.findViewById(R.id.puntos_endgame);
		puntos.setTypeface(utils.getTipoMyriadSemibold());
		OutlineTextView textSalir=(OutlineTextView)popup.findViewById(R.id.text_endgame_salir);
		textSalir.setTypeface(utils.getTipoCN());
		View btnRepetir=popup.findViewById(R.id.btn_endgame_repetir);
		View btnSalir=popup.findViewById(R.id.btn_endgame_salir);
		// A null result marks an adventure: no score and no repeat button, and the single button
		// reads OK and leads to the family menu.
		if(resultado==null){
			titulo.setText(getString(R.string.dinoadventures_endgame_brave)+" ");
			puntos.setVisibility(View.GONE);
			btnRepetir.setVisibility(View.GONE);
			textSalir.setText(getString(R.string.dinoadventures_splash_ok)+" ");
		}
		else{
			titulo.setText(getString(R.string.dinoadventures_endgame_titulo)+" ");
			// For type 1 the result string must parse as an int (parseInt throws otherwise)
			// because it fills an integer time; other types pass the string as it is.
			if(tipo==1) puntos.setText(getString(R.string.dinoadventures_endgame_tiempo, Integer.parseInt(resultado.getResultado())));
			else puntos.setText(getString(R.string.dinoadventures_endgame_puntos, resultado.getResultado()));
			if(isRecord) popup.findViewById(R.id.record_endgame).setVisibility(View.VISIBLE);
			textSalir.setText(getString(R.string.dinoadventures_popuppausa_exit)+" ");
			OutlineTextView textRepetir=(OutlineTextView)popup.findViewById(R.id.text_endgame_repetir);
			textRepetir.setTypeface(utils.getTipoCN());
			textRepetir.setText(getString(R.string.dinoadventures_popuppausa_restart)+" ");
			btnRepetir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playPopSound();
					// Repeat builds a new instance of whatever fragment is in the container
					// through its no-argument constructor, with the cover turned off; if that
					// fails the island map is shown. showFragment's cleanup also removes this
					// popup.
					Fragment actual=getSupportFragmentManager().findFragmentById(R.id.fragment_content);
					setLoadPortadaGame(false);
					try {
						showFragment(actual.getClass().newInstance());
					} catch (Exception e) {
						showFragment(getMapa());
					}
				}
			});
		}
		// Captured as final for the listener; true sends the exit button to the family menu
		// instead of the map.
		final boolean esBrave=resultado==null;
		btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playPopSound();
				showFragment(esBrave?new Fragment_Menu_FamilyActivities():getMapa());
			}
		});
		// Stored so cleanup removes it on the next screen change.
		popupEndGame=popup;
		relMain.addView(popup);
	}

	private void cerrarPopup(View popup){
		AppUtils.unbindDrawables(popup);
		relMain.removeView(popup);
		popupEndGame=null;
	}
}
