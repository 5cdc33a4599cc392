/*
 * Runs a timed sorting game in which a spoken question names a category, up to six animal images
 * stand in fixed slots, and the player drags the animals that belong to the category into a drop
 * zone. onCreateView loads the images and builds the question list, then waits for the intro cover
 * to be skipped or finish, or for the first layout pass, before checkSoundLow leads to startGame.
 * startGame starts the ambient loops, the first round and a 10 ms timer. The touch listener, the
 * round logic and the timer task all share fields such as question, correctQuestion1,
 * countQuestion1, counterCorrects, counterErrors, progress and speachSounds. A round ends when
 * every matching animal on screen has been dropped, and the game ends on the third wrong drop or
 * when the time bar reaches zero.
 */
package com.garleno.isla2.game3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garleno.dinoadventuresru.DinoAplicattion;
import com.garleno.dinoadventuresru.MainActivity;
import com.garleno.dinoadventuresru.R;
import com.garleno.isla2.mapa.Fragment_Isla2_Mapa;
import com.garleno.menus.Fragment_Menu_Islas;
import com.garleno.pack.AppUtils;
import com.garleno.pack.GameResultado;
import com.garleno.pack.OutlineTextView;
import com.garleno.sounds.SoundManagerFfx;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fragment holding all game state in fields, because handler, animation, media player and timer
 * callbacks read and write the same values.
 */
public class Fragment_Isla2_Game3 extends Fragment{
	
	/** Variables para el control de juego **/
	MainActivity p;
	//variables view
	View view;
	/**
	 * Root container: controls are disabled and enabled through it, and the pause popup is added
	 * to it.
	 */
	RelativeLayout relTotal;
	/**
	 * Hearts are hidden in the order corazon3, corazon2, corazon1 as wrong drops accumulate.
	 */
	ImageView corazon1;
	ImageView corazon2;
	ImageView corazon3;
	/**
	 * Time bar measured in hundredths of a second, filled from progress by the timer task.
	 */
	SeekBar counterTime;
	/**
	 * Parent of the animal image views; it is emptied between rounds by deleteAllElements.
	 */
	RelativeLayout relInflate;
	/**
	 * Shows counterCorrects, the running total of correct drops over the whole game.
	 */
	OutlineTextView aciertos;
	/**
	 * Its bounds are copied into regionDesti once the game starts, after layout has given it a
	 * size.
	 */
	RelativeLayout dropzone;
	//Animales
	RelativeLayout relAnimal1;
	/**
	 * Slots 1 to 6 are layout anchors; addAnimalToScreen stands each image on the bottom centre of
	 * the slot matching its position.
	 */
	RelativeLayout relAnimal2;
	RelativeLayout relAnimal3;
	RelativeLayout relAnimal4;
	RelativeLayout relAnimal5;
	RelativeLayout relAnimal6;
	//Image listAnimals
	List<Animal> listAnimals;
	//questions
	List<Preguntas> listPreguntas = new ArrayList<Preguntas>(); 
	/**
	 * Replaced in onCreateView by the extractor's list of every animal; rounds copy from it and
	 * never remove from it.
	 */
	List<Animal> listAllAnimals = new CopyOnWriteArrayList<Animal>();
	int lastQuestion = -1;
	/**
	 * Category id of the current round; checkCorrecte tests each dropped animal against it.
	 */
	int question;
	/**
	 * Each round picks between min(4, n) and min(6, n) matching animals, where n is how many
	 * matching animals have an image and a sound.
	 */
	int minRandomAnimals = 4;
	int maxRandomAnimals = 6;
	/**
	 * Rounds are topped up with other animals until the screen holds this many.
	 */
	int numeroDeAnimales = 6;
	/**
	 * The first startNewGame builds a round at once; later calls fade out the old round first.
	 */
	private boolean firstPlay = true;
	//aciertos
	int counterCorrects=0;
	/**
	 * Wrong drops inside the drop zone; the third one ends the game.
	 */
	int counterErrors=0;
	/**
	 * countQuestion1 counts correct drops in the current round, and correctQuestion1 is how many
	 * animals on screen match the category; the round ends when they are equal.
	 */
	int countQuestion1 = 0;
	int correctQuestion1 = 0;
	//regions de pintado
	private Rect regionDesti;
	//sounds
	private SoundManagerFfx fxSounds= new SoundManagerFfx();
	/**
	 * Single player for every spoken line (intro, question, animal name, warning, ending); each
	 * replacement releases the previous player.
	 */
	MediaPlayer speachSounds = new MediaPlayer();
	/**
	 * Once true, the timer task stops counting even if isCounting is set again.
	 */
	private boolean finishGame = false;
	/**
	 * Remaining time in hundredths of a second, counted down by MyTimerTask.
	 */
	int progress = 100;
	/**
	 * Sixty seconds gives a bar maximum of 6000 ticks of 10 ms.
	 */
	int timeMaxSegons = 60;
	/**
	 * Replaced with a new Timer by startCrono; cancelTimers cancels it and sets it to null.
	 */
	Timer myTimer = new Timer();
	/**
	 * The timer task only counts down while this is true: it is false before the game starts,
	 * during pause and after time runs out.
	 */
	boolean isCounting = false;
	/**
	 * Stops a second pause popup from opening while one is already shown.
	 */
	private boolean isPaused = false;
	//btn_skip portada
	TextView btnSkipPortada;
	/**
	 * Set by whichever comes first of the skip click and the end of the intro speech, so the cover
	 * is removed and checkSoundLow runs from only one of them.
	 */
	private boolean isLoaded = false;
	/**
	 * Looping ambient players created in startGame and released in onDestroyView.
	 */
	MediaPlayer mpLargeSounds1;
	MediaPlayer mpLargeSounds2;
	/**
	 * Plays the low-volume warning; released when the warning is accepted and again in
	 * onDestroyView.
	 */
	MediaPlayer mpSoundLow;
	
	/**
	 * Starts at -1 so the first increment in computeNewTourn selects question 0.
	 */
	int questionActualIndex = -1;
	//Check if is visible
	private boolean isVisible = false;
	//next round, pending until the view is destroyed
	Handler handlerTourn = new Handler();
	
	
	/**
	 * Inflates the layout, reports the screen view, and shows the intro cover or waits for layout
	 * before the volume check. It loads the background, hearts, time bar and pause button from the
	 * expansion file and builds listPreguntas. Controls stay disabled until startGame enables
	 * them.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_isla2_game3, container, false);
		//Get activity
		p = (MainActivity) getActivity();
		//GoogleAnalytics
		try {
			// Screen-view hit to the first tracker; any exception is swallowed so analytics cannot
			// stop the game from opening.
			Tracker t = ((DinoAplicattion) getActivity().getApplication()).getTracker(); t.setScreenName("/AnimalsAndCategories/play"); t.send(new HitBuilders.AppViewBuilder().build());
		}catch (Exception e) {}
		//GoogleAnalytics nostre
		try {
			// Same hit to the second tracker, also swallowed on failure.
			Tracker t1 = ((DinoAplicattion) getActivity().getApplication()).getTrackerNostre(); t1.setScreenName("/AnimalsAndCategories/play"); t1.send(new HitBuilders.AppViewBuilder().build());
		}catch (Exception e) {}
		//Definit fragment
		p.setNumFragment(2);
		//downVolumeInsideGames
		p.downVolumeInsideGames(true);
		//container
		relTotal = (RelativeLayout) view.findViewById(R.id.container);
		//checkFirstTime
		if (p.isLoadPortadaGame())
		{
			//portada
			p.loadPortadaLayout(p, 2, 3);
			//skip
			btnSkipPortada = (TextView) p.findViewById(R.id.btnskip);
			// The skip button removes the cover, stops the intro speech if it is playing, and
			// starts the volume check; isLoaded makes later clicks do nothing.
			btnSkipPortada.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//play btn sound
					p.playPopSound();
					//skip activity
					//testeamos si cargamos
					if (!isLoaded)
					{
						isLoaded = true;
						//quitamos layout
						p.removePortadaLayout();
						if (speachSounds != null && speachSounds.isPlaying())
						{
							speachSounds.stop();
						}
						//checamos volumen
						checkSoundLow();
					}
				}
			});
			//Definit skip layout
			ViewTreeObserver vto = relTotal.getViewTreeObserver(); 
			// The skip button only becomes visible after the first layout pass, and the listener
			// removes itself after that first call.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
				@SuppressLint("NewApi")
				@Override 
				public void onGlobalLayout() { 
					
					if (!isVisible)
					{
						// isVisible also gates the intro completion listener, so the cover is not
						// removed by the speech ending before layout has run.
						isVisible = true;
						
						btnSkipPortada.setVisibility(View.VISIBLE);
						
						//REMOVE SOLO CUANDO EL REL ESTE COMPLETADO
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) { 
							// Before API 16 the removal method has the older name; from 16 on the
							// newer one is used.
							relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
						}else { 
							relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this); 
						} 
						
					}
				} 
			});
			//playSounds
			speachSounds.release();
			// The player created at field init is released before the intro replaces it; create
			// returns null on failure, which the next check handles.
			speachSounds = MediaPlayer.create(p,R.raw.island2_game3_intro);
			if (speachSounds != null)
			{
				speachSounds.start();
				// When the intro finishes, the cover is removed and the volume check starts,
				// unless the skip button already did this.
				speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						//testeamos si cargamos
						if (!isLoaded && isVisible)
						{
							// If the intro ends before the first layout pass, nothing happens
							// here, and only the skip button can continue the game.
							isLoaded = true;
							//quitamos layout
							p.removePortadaLayout();
							//checkSoundLow
							checkSoundLow();
						}
					}
				});
			}
		}else
		{
			//Definit skip layout
			ViewTreeObserver vto = relTotal.getViewTreeObserver(); 
			// Without a cover, the first layout pass starts the volume check and the game. Waiting
			// for layout matters because defineRegionDesti and addAnimalToScreen read view
			// positions and sizes, which are zero before layout.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
				@SuppressLint("NewApi")
				@Override 
				public void onGlobalLayout() { 
					
					if (!isVisible)
					{
						isVisible = true;
						
						checkSoundLow();
						
						//REMOVE SOLO CUANDO EL REL ESTE COMPLETADO
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) { 
							relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
						}else { 
							relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this); 
						} 
						
					}
				} 
			});
		}
		//dropzone
		dropzone = (RelativeLayout) view.findViewById(R.id.dropzone);
		//container inferior
		relInflate = (RelativeLayout) view.findViewById(R.id.relinflate);
		//bhind
		ImageView fondo = (ImageView) view.findViewById(R.id.fondo);
		// Background image read from the expansion file under the island 2, game 3 folder.
		fondo.setImageBitmap(AppUtils.loadResourceFromObb("isla2_juego3_fondo.jpg","isla2/juego3/"));
		//posiciones de los animales
		relAnimal1 = (RelativeLayout) view.findViewById(R.id.relAnimal1);
		relAnimal2 = (RelativeLayout) view.findViewById(R.id.relAnimal2);
		relAnimal3 = (RelativeLayout) view.findViewById(R.id.relAnimal3);
		relAnimal4 = (RelativeLayout) view.findViewById(R.id.relAnimal4);
		relAnimal5 = (RelativeLayout) view.findViewById(R.id.relAnimal5);
		relAnimal6 = (RelativeLayout) view.findViewById(R.id.relAnimal6);
		//listPreguntas
		HashMap<Integer, String> listPreguntasTemp = p.getPlistExtractor().getListPreguntas(p);
		//listAnimals
		listAllAnimals = p.getPlistExtractor().getListAnimals(p);
		//convertimos en arrayList de keys
		ArrayList<Integer> keys = new ArrayList<Integer>(listPreguntasTemp.keySet());
		//mezclamos
		Collections.shuffle(keys);
		//creamos las nuevas preguntas
		for (Integer key : keys) 
		{
			//comprobamos si extste algun animal con esa categoria
			for (Animal animal : listAllAnimals) 
			{
				//si existe creamos una nueva entrada y salimos del bucle
				if (animal.containsCategoria(key))
				{
					//creamos
					Preguntas preg = new Preguntas();
					// A shuffled category key becomes a question only if some animal has that
					// category, and break adds it at most once. Example: keys 3 and 7 where no
					// animal has 7 gives a list holding only 3. The sound name kept here is later
					// matched by playSoundQuestion.
					preg.setId(key);
					preg.setSound(listPreguntasTemp.get(key));
					listPreguntas.add(preg);
					break;
				}
			}
		}
		//aciertos
		aciertos = (OutlineTextView) view.findViewById(R.id.aciertos);
		// Score text uses the activity's font, has no shadow, and starts at 0.
		aciertos.setTypeface(p.getUtils().getTipoToasted());
		aciertos.setShadow(false);
		aciertos.setText("0");
		//cartel
		ImageView cartel = (ImageView) view.findViewById(R.id.corazones); cartel.setImageBitmap(AppUtils.loadResourceFromObb("general_cartel.png","general/"));
		//corazones
		corazon1 = (ImageView) view.findViewById(R.id.corazon1);
		corazon2 = (ImageView) view.findViewById(R.id.corazon2);
		corazon3 = (ImageView) view.findViewById(R.id.corazon3);
		// The same heart image is loaded separately for each of the three hearts.
		corazon1.setImageBitmap(AppUtils.loadResourceFromObb("general_corazon.png","general/"));
		corazon2.setImageBitmap(AppUtils.loadResourceFromObb("general_corazon.png","general/"));
		corazon3.setImageBitmap(AppUtils.loadResourceFromObb("general_corazon.png","general/"));
		//counter Bar
		ImageView fondocounter = (ImageView) view.findViewById(R.id.fondobarra);fondocounter.setImageBitmap(AppUtils.loadResourceFromObb("general_barra_tiempo.png","general/"));
		ImageView marcadorTiempo = (ImageView) view.findViewById(R.id.marcadortiempo);marcadorTiempo.setImageBitmap(AppUtils.loadResourceFromObb("isla2_juego1_icono_tiempo.png","isla2/juego1/"));
		//countertime
		counterTime = (SeekBar) view.findViewById(R.id.countertime);
		// Max and progress both start at 6000, so the bar starts full and progress matches it.
		counterTime.setMax(timeMaxSegons*100);
		counterTime.setProgress(timeMaxSegons*100);
		progress = timeMaxSegons*100;
		counterTime.setClickable(false);
		// The listener consumes every touch and returns true, so the player cannot drag the time
		// bar.
		counterTime.setOnTouchListener(new View.OnTouchListener() {
		     public boolean onTouch(View v, MotionEvent event) {
		    	 v.performClick();
		         return true;
		     }
		 });
		//btn_pause
		ImageView btn_pause = (ImageView) view.findViewById(R.id.btn_pause);btn_pause.setImageBitmap(AppUtils.loadResourceFromObb("general_btn_pausa.png","general/"));
		//btn_pause_onclick
		btn_pause.setOnClickListener(new View.OnClickListener() {
			// Pause disables all controls and stops the countdown before showing the popup;
			// isPaused keeps a second tap from stacking another popup.
			public void onClick(View v) {
				//play btn sound
				p.playPopSound();
				//checkIsPaused
				if (!isPaused)
				{
					//disableBorders
					AppUtils.disableEnableControls(false, relTotal);
					//stopTimerAndSet isPaused
					isCounting = false;
					isPaused = true;
					//showPopup
					showPopupPause();
				}
			}
		});
		//Preload sounds
		fxSounds.initSounds(p,10);
		//disableBorders
		AppUtils.disableEnableControls(false, relTotal);
		// The view is returned with controls disabled; only startGame or the pause popup's resume
		// turns them back on.
		return view;
	}

	/**
	 * Reads the music stream volume as a whole percentage; below 30 it plays a warning and shows
	 * an alert whose OK button starts the game, otherwise it starts at once. Example: max 15,
	 * current 4 gives 400/15 = 26, so the alert shows. A max of 0 skips the division and starts
	 * directly.
	 */
	private void checkSoundLow() {
		//comprobamos el sonido
		AudioManager audio = (AudioManager) p.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int cur = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (max > 0) {
			int percentage = (cur*100)/max;
			if (percentage<30)
			{
				//preparamos y comenzamos
				try {
					// If create fails and returns null, start throws and the exception is
					// swallowed; the alert still shows.
					mpSoundLow = MediaPlayer.create(p, R.raw.improvements_002);mpSoundLow.start();
				}catch (Exception e) {}
				//pintamos
				p.callAlert(p.getString(R.string.dinoadventures_animalescategories_soundlow));
				//Boton aceptar
				OutlineTextView titOk = (OutlineTextView) p.findViewById(R.id.textbtn_ok);titOk.setTypeface(p.getUtils().getTipoCN());titOk.setText(p.getString(R.string.dinoadventures_animalescategories_btnaceptar));
				// The OK button stops and releases the warning, closes the alert and starts the
				// game, so the game waits on this click.
				RelativeLayout btn_ok = (RelativeLayout) p.findViewById(R.id.btn_ok);
				btn_ok.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						//listener to dissmiss alarmPopup
						//paramos el audio
						try {
							mpSoundLow.stop();mpSoundLow.release();
						}catch (Exception e) {}
						//cerramos
						p.closeAlertTwoMessages();
						//empezamos
						startGame();
					}
				});
			}else
			{
				//empezamos
				startGame();
			}
		}else
		{
			//empezamos
			startGame();
		}
	}

	
	/**
	 * Creates and starts the two ambient loops at low volume, then builds the first round, starts
	 * the countdown and enables controls. Any exception, such as create returning null before
	 * setVolume, leads to catchExceptions, which returns to the island menu.
	 */
	private void startGame()
	{
		try {
			//changeSounds
			mpLargeSounds1 = MediaPlayer.create(p, R.raw.sfx_ambiente_jungla);
			mpLargeSounds1.setVolume(0.15f, 0.15f);
			mpLargeSounds1.setLooping(true);
			mpLargeSounds1.start();
			mpLargeSounds2 = MediaPlayer.create(p, R.raw.sfx_pajaros_fondo);
			mpLargeSounds2.setVolume(0.05f, 0.05f);
			mpLargeSounds2.setLooping(true);
			mpLargeSounds2.start();
			//start activity
			startGameElements();
			//start crono
			startCrono();
			//enableBorders
			AppUtils.disableEnableControls(true, relTotal);
		}catch (Exception e) {
			catchExceptions();
		}
	}
	
	/******************************************************/
	/******************FUNCIONES DE JUEGO*****************/
	/******************************************************/
	
	private void startGameElements() {
		//BEFORE MAIN
		defineRegionDesti();
		//MAIN FUNCTIONS
		startNewGame();
	}


	/**
	 * Resets the per-round counters. After the first round, deleteAllElements fades the old
	 * animals out and calls computeNewTourn when the fade ends.
	 */
	private void startNewGame() {
		Log.v("Status", "startNewGame");
		correctQuestion1=0;
		countQuestion1=0;
		if (!firstPlay)
		{
			//remove aniamls
			deleteAllElements();
		}else
		{
			firstPlay = false;
			//new tourn
			computeNewTourn();
		}
		
	}

	/**
	 * Builds the next round 500 ms later on handlerTourn, which onDestroyView clears so a pending
	 * round does not run after the view is gone.
	 */
	private void computeNewTourn() {
		
		Log.v("Status", "computeNewTourn");
			
		/** INIT **/
		handlerTourn.postDelayed(new Runnable() {
			@Override
			public void run() {
				//creamos el arraylist que contendra los animales del juego
				listAnimals = new ArrayList<Animal>();
				//generamos la primera pregunta
				List<Animal> animales1;
				// Advances questionActualIndex in a cycle until a question has at least one animal
				// with the category, an image and a sound. Example: with 5 questions and the index
				// at 4, the next value 5 is past the end and wraps to 0.
				do {
					//sumamos
					questionActualIndex++;
					if (questionActualIndex>listPreguntas.size()-1)
					{
						questionActualIndex=0;
					}
					//rellenamos
					question = listPreguntas.get(questionActualIndex).getId();
					Log.v("Preguntas", "question= "+question);
					//obtenemos el llistado
					animales1 = getLlistatPerQuestion1(question);
					Log.v("Status", "animales size= "+animales1.size());
				} while (animales1.size()==0);
				/** DECIDIMOS COMO MUCHOS ANIAMLES HABRA EN EL JUEGO **/
				int randomPregunta1 = AppUtils.getRandom(Math.min(minRandomAnimals,animales1.size()), Math.min(maxRandomAnimals,animales1.size()));
				Log.v("Status", "pregunta 1= "+randomPregunta1);
				//dejamos el el listado de animales los seleccionados
				while (animales1.size()>randomPregunta1)
				{
					// Random animals are removed until the list length equals the drawn count.
					animales1.remove(AppUtils.getRandom(0, animales1.size()-1));
				}
				//declaramos cuantos animales estan bien
				correctQuestion1 = randomPregunta1;
				//añadimos al general
				listAnimals = animales1;
				// listAnimals is the filtered list itself, so filler animals are appended to it.
				Log.v("Status", "animalesEnJuegoDicts size= "+listAnimals.size());
				
				//si el numero en juegoDict es menor al numero de animales rellenar con animales aleatorios
				if (listAnimals.size()<numeroDeAnimales)
				{
					// Fillers are animals not already chosen that have an image; unlike the first
					// pick, they do not need a sound.
					Log.v("Status", "animalesEnJuegoDicts.size()<numeroDeAnimales");
					//restAnimales para rellenar
					List<Animal> restArray = new CopyOnWriteArrayList<Animal>();
					//obtenemos el rest
					for (Animal animal : listAllAnimals) 
					{
						if (!listAnimals.contains(animal) && !TextUtils.isEmpty(animal.getImagePath()))
						{
							restArray.add(animal);
						}
					}
					Log.v("Status", "resto de animales a añadir= "+restArray.toString());
					//añadimos del resto
					while (listAnimals.size()<numeroDeAnimales)
					{
						// Each filler is taken from restArray and removed from it, so the same
						// animal is not placed twice.
						Animal animal = restArray.get(AppUtils.getRandom(0,restArray.size()-1));
						// A filler that happens to match the category raises correctQuestion1, so
						// the round waits for it too. Example: 4 picked plus 2 fillers, one
						// matching, gives 5.
						listAnimals.add(animal);
						//sacamos
						restArray.remove(animal);
						//Validamos si es una de las respostas correctas
						if (animal.containsCategoria(question))
						{
							//sumamos al correcto
							correctQuestion1++;
						}
						//final
						Log.v("Status", "Añadimos un animal= "+animal.getImagePath());
					}
					Log.v("Status", "array lleno de animales= "+listAnimals.toString());
					Log.v("Status", "Cantidad correctos= "+correctQuestion1);
					//mezclamos
					Collections.shuffle(listAnimals);
				}
				
				// Views are created first and the question sound plays after them; the images
				// appear later through their own delays.
				inflate6Elments();
				//ShowQuestion
				startQuestion();

			}
		}, 500);
	
	}
	
	/**
	 * A fresh Timer runs the task every 10 ms with no initial delay; isCounting lets the task
	 * count.
	 */
	private void startCrono() {
		myTimer = new Timer();
		MyTimerTask myTask = new MyTimerTask();
		myTimer.schedule(myTask, 0, 10);
		isCounting = true;
	}
	
	/**
	 * Plays the new-round effect, then loads the current question's speech into speachSounds and
	 * starts it. A player that is already playing is stopped first so the new question is not
	 * drowned out.
	 */
	private void startQuestion() {
		
		fxSounds.playSoundNotReady(4, R.raw.sfx_nueva_secuencia_disponible);
		
		if (speachSounds != null && !speachSounds.isPlaying())
		{
			playSoundQuestion(listPreguntas.get(questionActualIndex).getSound());
		}else if (speachSounds.isPlaying())
		{
			speachSounds.stop();
			playSoundQuestion(listPreguntas.get(questionActualIndex).getSound());
		}
		// Exceptions from start are swallowed, so a player in a bad state leaves the round silent
		// without stopping the game.
		try {
			if (speachSounds != null)
			{
				speachSounds.start();
			}
		}catch (Exception e) {}
	}
	
	/**
	 * Maps the question's sound name to a raw resource, ignoring case. A name that matches nothing
	 * leaves speachSounds as it was; a replaced player is released.
	 */
	private void playSoundQuestion(String question) {
		MediaPlayer anterior = speachSounds;
		// Names come from the sound value stored on each question in onCreateView.
		if (question.equalsIgnoreCase("island2_game3_beack_animals")){
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_beack_animals);
		} else if (question.equalsIgnoreCase("island2_game3_city_animals")){
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_city_animals);
		} else if (question.equalsIgnoreCase("island2_game3_eatgrass_animals")){
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_eatgrass_animals);
		} else if (question.equalsIgnoreCase("island2_game3_farm_animals")){
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_farm_animals);
		} else if (question.equalsIgnoreCase("island2_game3_feather_animals")){
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_feather_animals);
		} else if (question.equalsIgnoreCase("island2_game3_fly_animals")){
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_fly_animals);
		} else if (question.equalsIgnoreCase("island2_game3_fourleg_animals")){
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_fourleg_animals);
		} else if (question.equalsIgnoreCase("island2_game3_fur_animals")){
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_fur_animals);
		} else if (question.equalsIgnoreCase("island2_game3_inandoutside_water_animals")){
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_inandoutside_water_animals);
		} else if (question.equalsIgnoreCase("island2_game3_livesintheland_animals")){
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_livesintheland_animals);
		} else if (question.equalsIgnoreCase("island2_game3_toptree_animals")){
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_toptree_animals);
		} else if (question.equalsIgnoreCase("island2_game3_twolegs_animals")){
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_twolegs_animals);
		} else if (question.equalsIgnoreCase("island2_game3_water_animals")){
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_water_animals);
		} else if (question.equalsIgnoreCase("island2_game3_black_animals")){
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_black_animals);
		} else if (question.equalsIgnoreCase("island2_game3_blue_animals")){
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_blue_animals);
		} else if (question.equalsIgnoreCase("island2_game3_brown_animals")){
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_brown_animals);
		} else if (question.equalsIgnoreCase("island2_game3_green_animals")){
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_green_animals);
		} else if (question.equalsIgnoreCase("island2_game3_grey_animals")){
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_grey_animals);
		} else if (question.equalsIgnoreCase("island2_game3_red_animals")){
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_red_animals);
		} else if (question.equalsIgnoreCase("island2_game3_withe_animals")){
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_withe_animals);
		} else if (question.equalsIgnoreCase("island2_game3_yellow_animals")){
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_yellow_animals);
		}
		//el reproductor sustituido se libera
		if (anterior != null && anterior != speachSounds) {anterior.release();}
	}

	/**
	 * Creates one image view per round animal with positions 1 up to the list size; images in
	 * positions above 3 are scaled to 70%. Example: 200x300 becomes 140x210.
	 */
	private void inflate6Elments() {
		Log.v("Status", "inflate8Elments");
		int position = 1;
		for (Animal animal : listAnimals) {
			Log.v("Animal", "inflate1 element"+animal.getImagePath());
			final ImageViewIsla2Game3 animalImage = new ImageViewIsla2Game3(p);
			animalImage.setPosition(position);
			animalImage.setAnimal(animal);
			Bitmap bm = AppUtils.loadResourceFromObb(animal.getImagePath(),"isla2/juego3/");
			if (position>3)
			{
				bm = Bitmap.createScaledBitmap(bm, (int)(bm.getWidth()*0.7f), (int)(bm.getHeight()*0.7f), false);
			}
			animalImage.setImageBitmap(bm);
			// position is incremented before the delay is computed, so the first animal appears
			// after 400 ms and the sixth after 1400 ms.
			final int pos = position;
			position++;
			// Scaled sizes are captured for the placement margins.
			final int bmWidth = bm.getWidth();
			final int bmHeight = bm.getHeight();
			Log.v("Animal", "animal height"+bmHeight);
			Log.v("Animal", "animal withd"+bmWidth);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					addAnimalToScreen(animalImage,pos,bmWidth,bmHeight,true);
				}
			}, position*200);
		}
		
		
	}
 
	/**
	 * Finds the bottom centre of the slot on screen and sets margins so the image's bottom centre
	 * sits there. Example: a slot at (100, 200) of size 80x120 gives the anchor (140, 320), and a
	 * 60x90 image gets margins of 110 left and 230 top. These margins are stored as the return
	 * point for a wrong drop.
	 */
	private void addAnimalToScreen(ImageViewIsla2Game3 animal, int position,int witdh,int height,boolean isFirst){
		Log.v("Animal", "addAnimalToScreen position"+position);
		//Create params
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		//origen params
		int[] viewCoordsDesti = new int[2];
		//defines origins
		int xDesti = 0;
		int yDesti = 0;
		
		switch (position) {
		case 1:
			//definim les coordenades iniciala
			relAnimal1.getLocationOnScreen(viewCoordsDesti);
			//desti position
			xDesti = viewCoordsDesti[0] + relAnimal1.getWidth()/2;
			yDesti = viewCoordsDesti[1] + relAnimal1.getHeight();
			break;
		case 2:
			//definim les coordenades iniciala
			relAnimal2.getLocationOnScreen(viewCoordsDesti);
			//desti position
			xDesti = viewCoordsDesti[0] + relAnimal2.getWidth()/2;
			yDesti = viewCoordsDesti[1] + relAnimal2.getHeight();
			break;
		case 3:
			//definim les coordenades iniciala
			relAnimal3.getLocationOnScreen(viewCoordsDesti);
			//desti position
			xDesti = viewCoordsDesti[0] + relAnimal3.getWidth()/2;
			yDesti = viewCoordsDesti[1] + relAnimal3.getHeight();
			break;
		case 4:
			//definim les coordenades iniciala
			relAnimal4.getLocationOnScreen(viewCoordsDesti);
			//desti position
			xDesti = viewCoordsDesti[0] + relAnimal4.getWidth()/2;
			yDesti = viewCoordsDesti[1] + relAnimal4.getHeight();
			break;
		case 5:
			//definim les coordenades iniciala
			relAnimal5.getLocationOnScreen(viewCoordsDesti);
			//desti position
			xDesti = viewCoordsDesti[0] + relAnimal5.getWidth()/2;
			yDesti = viewCoordsDesti[1] + relAnimal5.getHeight();
			break;
		case 6:
			//definim les coordenades iniciala
			relAnimal6.getLocationOnScreen(viewCoordsDesti);
			//desti position
			xDesti = viewCoordsDesti[0] + relAnimal6.getWidth()/2;
			yDesti = viewCoordsDesti[1] + relAnimal6.getHeight();
			break;

		// A position outside 1 to 6 leaves the anchor at (0, 0).
		default:
			break;
		}
		
		params.setMargins(xDesti-witdh/2, yDesti-height, 0, 0);
		animal.setLayoutParams(params);
		//addStas initial
		animal.setStartX(xDesti-witdh/2);
		animal.setStartY(yDesti-height);
		//set Listener
		animal.setOnTouchListener(new MyTouchListener());
		// A first placement stays invisible until its fade-in starts; a view re-added after a
		// wrong drop (isFirst false) shows at once.
		if (isFirst)
		{
			animal.setVisibility(View.INVISIBLE);
		}
		//Add to relrelative
		relInflate.addView(animal);
		
		if (isFirst)
		{
			startAnimationAlphaUp(animal);
		}
		
	}

	/**
	 * Fades the animal in over 200 ms and makes it visible when the fade starts; the end clears
	 * the animation.
	 */
	private void startAnimationAlphaUp(final ImageViewIsla2Game3 animal){
		//creamos
		AlphaAnimation animation1 = new AlphaAnimation(0f, 1f);
			
		animation1.setDuration(200);
		animal.startAnimation(animation1);
		animation1.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				animal.setVisibility(View.VISIBLE);
				Log.v("Diferencia", "fi animation");
				Log.v("Diferencia", "animal= "+animal.getAnimal().getImagePath());
				Log.v("Diferencia", "animal height= "+animal.getHeight());
				Log.v("Diferencia", "animal width= "+animal.getWidth());
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				animal.clearAnimation();
				
			}
		});
		
	}
	
	/**
	 * Fades the whole animal container out over 500 ms, then removes every view. A zero-length
	 * fade to full opacity brings the container back to normal before computeNewTourn builds the
	 * next round.
	 */
	private void deleteAllElements() {
		//creamos
		AlphaAnimation animation1 = new AlphaAnimation(1f, 0f);
			
		animation1.setDuration(500);
		relInflate.startAnimation(animation1);
		animation1.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				relInflate.clearAnimation();
				//eliminar
				relInflate.removeAllViewsInLayout();
				// Both removal calls run, the second also requesting a new layout.
				relInflate.removeAllViews();
				//mostrar restauranod
				AlphaAnimation animation1 = new AlphaAnimation(0f, 1f);
				animation1.setDuration(0);relInflate.startAnimation(animation1);
				//run next pregunta
				computeNewTourn();
			}

		});
	}
	
	/**
	 * Returns a new list of animals that have the category, an image and a sound, so removals in
	 * computeNewTourn never change listAllAnimals. Empty if none qualify.
	 */
	private List<Animal> getLlistatPerQuestion1(int categoria) {
		//creamos
		List<Animal> listTemp = new ArrayList<Animal>();
		//filtramos
		for (Animal animal : listAllAnimals) 
		{
			if (animal.containsCategoria(categoria) && !TextUtils.isEmpty(animal.getImagePath()) && !TextUtils.isEmpty(animal.getSound()))
			{
				listTemp.add(animal);
			}
		}
		//retornamos
		return listTemp;
	}
	
	/**
	 * Copies the drop zone's bounds relative to its parent; called from startGame after layout, so
	 * the values are non-zero.
	 */
	private void defineRegionDesti()
    {
    	//creamos
    	Rect rectGeneral = new Rect();
    	rectGeneral.left = dropzone.getLeft() ;rectGeneral.top = dropzone.getTop();
    	rectGeneral.bottom = dropzone.getBottom();rectGeneral.right = dropzone.getRight();
    	//rellenamos
    	regionDesti = rectGeneral;
    }
	
	/**
	 * Plays the animal's effect if it has one, and speaks its name only when no speech is playing,
	 * so a question that is still playing is not cut off. An exception from the effect is
	 * swallowed and the name still plays.
	 */
	private void playSoundsForAnimal(ImageViewIsla2Game3 animal)
    {
    	//si tiene fx reproducimos
    	if (!TextUtils.isEmpty(animal.getAnimal().getFx()))
    	{
    		//playFx
    		try {
    			playSoundFXAnimal(animal.getAnimal().getFx());
    		}catch (Exception e) {}
    		Log.v("Sound", "Play sound= "+animal.getAnimal().getFx());
    	}
    	//si tiene sound y no suena otra locucion, reproducimos la locucion
    	if (!TextUtils.isEmpty(animal.getAnimal().getSound())) 
    	{
    		// Nothing is spoken when speachSounds is null.
    		if (speachSounds != null && !speachSounds.isPlaying())
    		{
    			try {
    				playSoundLocucionAnimal(animal.getAnimal().getSound());
    				if (speachSounds != null)
    				{
    					speachSounds.start();
    				}
    			}catch (Exception e) {}
    		}
    	}
    }

	/**
	 * Maps an effect path, ignoring case, to a raw sound on stream slot 10; a path not listed
	 * plays nothing.
	 */
	private void playSoundFXAnimal(String animal) {
        //soundspool para las fx
		if (animal.equalsIgnoreCase("isla2/juego3/fx/sfx_antilope"))
		{
			fxSounds.playSoundNotReady(10, R.raw.sfx_antilope);
		}else if (animal.equalsIgnoreCase("isla1/story/fx/sfx_lobo_rugiendo"))
		{
			// The wolf effect is the only one here played with an explicit volume.
			fxSounds.playSoundNotReadyWithVolume(10, R.raw.sfx_lobo_rugiendo,60f);
		}else if (animal.equalsIgnoreCase("isla2/juego2/fx/sfx_hipopotamo"))
		{
			fxSounds.playSoundNotReady(10, R.raw.sfx_hipopotamo);
		}else if (animal.equalsIgnoreCase("isla2/juego2/fx/sfx_elefante"))
		{
			fxSounds.playSoundNotReady(10, R.raw.sfx_elefante);
		}else if (animal.equalsIgnoreCase("isla2/juego2/fx/sfx_halcon"))
		{
			fxSounds.playSoundNotReady(10, R.raw.sfx_halcon);
		}else if (animal.equalsIgnoreCase("isla2/juego3/fx/sfx_flamenco"))
		{
			fxSounds.playSoundNotReady(10, R.raw.sfx_flamenco);
		}else if (animal.equalsIgnoreCase("isla2/juego2/fx/sfx_jirafa"))
		{
			fxSounds.playSoundNotReady(10, R.raw.sfx_jirafa);
		}else if (animal.equalsIgnoreCase("isla2/juego2/fx/sfx_leon"))
		{
			fxSounds.playSoundNotReady(10, R.raw.sfx_leon);
		}else if (animal.equalsIgnoreCase("isla2/juego2/fx/sfx_mono"))
		{
			fxSounds.playSoundNotReady(10, R.raw.sfx_mono);
		}else if (animal.equalsIgnoreCase("isla2/juego2/fx/sfx_loro"))
		{
			fxSounds.playSoundNotReady(10, R.raw.sfx_loro);
		}else if (animal.equalsIgnoreCase("isla2/juego3/fx/sfx_flamenco"))
		{
			fxSounds.playSoundNotReady(10, R.raw.sfx_flamenco);
		}else if (animal.equalsIgnoreCase("isla2/juego2/fx/sfx_delfin"))
		{
			fxSounds.playSoundNotReady(10, R.raw.sfx_delfin);
		}else if (animal.equalsIgnoreCase("isla2/juego3/fx/sfx_zebra"))
		{
			fxSounds.playSoundNotReady(10, R.raw.sfx_zebra);
		}else if (animal.equalsIgnoreCase("isla2/juego3/fx/sfx_rino"))
		{
			fxSounds.playSoundNotReady(10, R.raw.sfx_rino);
		}
	}

	/**
	 * Maps a name to a speech resource ignoring case; a name not listed leaves the current player
	 * in place.
	 */
	private void playSoundLocucionAnimal(String locucion) {
        //mediaplayer para la locucion
		MediaPlayer anterior = speachSounds;
		// A replaced player is released only after the new one is assigned, so the comparison at
		// the end can tell whether anything changed.
		if (locucion.equalsIgnoreCase("island2_game3_antelope"))
		{
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_antelope);
		}else if (locucion.equalsIgnoreCase("island3_game2_crab"))
		{
			speachSounds = MediaPlayer.create(p, R.raw.island3_game2_crab);
		}else if (locucion.equalsIgnoreCase("island3_game2_octopus"))
		{
			speachSounds = MediaPlayer.create(p, R.raw.island3_game2_octopus);
		}else if (locucion.equalsIgnoreCase("island2_game3_elephant"))
		{
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_elephant);
		}else if (locucion.equalsIgnoreCase("island2_game3_falcon"))
		{
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_falcon);
		}else if (locucion.equalsIgnoreCase("island2_game3_flamenco"))
		{
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_flamenco);
		}else if (locucion.equalsIgnoreCase("island2_game3_giraffe"))
		{
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_giraffe);
		}else if (locucion.equalsIgnoreCase("island2_game3_lion"))
		{
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_lion);
		}else if (locucion.equalsIgnoreCase("island2_game3_monkey"))
		{
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_monkey);
		}else if (locucion.equalsIgnoreCase("island2_game3_parrot"))
		{
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_parrot);
		}else if (locucion.equalsIgnoreCase("island2_game3_rhino"))
		{
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_rhino);
		}else if (locucion.equalsIgnoreCase("island2_game3_toucan"))
		{
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_toucan);
		}else if (locucion.equalsIgnoreCase("island2_game3_turtle"))
		{
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_turtle);
		}else if (locucion.equalsIgnoreCase("island2_game3_zebra"))
		{
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_zebra);
		}else if (locucion.equalsIgnoreCase("island2_game3_cocodrile"))
		{
			speachSounds = MediaPlayer.create(p, R.raw.island2_game3_cocodrile);
		}
		//el reproductor sustituido se libera
		if (anterior != null && anterior != speachSounds) {anterior.release();}
	}
	
	/**
	 * Counts one correct drop in this round; on the drop that reaches correctQuestion1 it starts
	 * the next round. Example: with 5 matching animals, the fifth correct drop calls startNewGame.
	 */
	private void incrementarCorrectes() {
		//sumamos
		countQuestion1++;
		//end question 1
		if (countQuestion1==correctQuestion1)
		{
			//pasamos a la siguiente pregunta
			startNewGame();
		}
	}
	
	/**
	 * The animal is correct when it has the current question's category.
	 */
	private boolean checkCorrecte(ImageViewIsla2Game3 animalImage) {
		return animalImage.getAnimal().containsCategoria(question);
	}
	
	/**
	 * Takes away the touch listener so the animal cannot be grabbed while moving back. Translates
	 * it from its current screen position to its stored start over 100 ms, then swaps in a fresh
	 * view at the slot. x and y are only logged.
	 */
	private void animateToOrigen(final ImageViewIsla2Game3 animal,int x,int y){
		
		Log.v("Animate", "xPasada= "+x);
		Log.v("Animate", "yPasada= "+y);
		
		animal.setOnTouchListener(null);
		
		//origen params
		int[] viewCoordsOrigen = new int[2];
		//origin position
		animal.getLocationOnScreen(viewCoordsOrigen);
		int xDesti = viewCoordsOrigen[0];
		int xHorigen = animal.getStartX();
		int yDesti = viewCoordsOrigen[1];
		int yHorigen = animal.getStartY();
		Log.v("Animal", "xDesti= "+xDesti);
		Log.v("Animal", "xHorigen= "+xHorigen);
		Log.v("Animal", "yDesti= "+yDesti);
		Log.v("Animal", "yHorigen= "+yHorigen);
		//defines final parms
		int finalXPostition = xHorigen - xDesti;
		int finalYposition = yHorigen - yDesti;
		Log.v("Animal", "finalXPostition= "+finalXPostition);
		Log.v("Animal", "finalYPostition= "+finalYposition);
		//start animation
		ObjectAnimator animH = ObjectAnimator.ofFloat(animal, "translationX", 0,finalXPostition).setDuration(100);
		ObjectAnimator animV = ObjectAnimator.ofFloat(animal, "translationY", 0,finalYposition).setDuration(100);
		//define fequency ration
		animH.setInterpolator(new LinearInterpolator());
		animV.setInterpolator(new LinearInterpolator());
		//define
		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(new LinearInterpolator());
		// Both axes run together, so the image moves in a straight line.
		animatorSet.play(animH).with(animV);
		animatorSet.start();
		
		// The listener is added after start; it still receives the end of this 100 ms animation.
		animatorSet.addListener(new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				//clear animation
				animal.clearAnimation();
				//recreamos el mismo animal en su posicion inicial
				addNewView(animal);
			}
		});
		
	}
	
	/**
	 * Rebuilds the same animal as a new view from its bitmap, with the same 70% scaling above
	 * position 3, and places it without a fade. The old view is then removed along with its
	 * leftover translation and dragged margins.
	 */
	private void addNewView(ImageViewIsla2Game3 animal) {
		final ImageViewIsla2Game3 animalImage = new ImageViewIsla2Game3(p);
		animalImage.setPosition(animal.getPosition());
		animalImage.setAnimal(animal.getAnimal());
		Bitmap bm = AppUtils.loadResourceFromObb(animal.getAnimal().getImagePath(),"isla2/juego3/");
		if (animal.getPosition()>3)
		{
			bm = Bitmap.createScaledBitmap(bm, (int)(bm.getWidth()*0.7f), (int)(bm.getHeight()*0.7f), false);
		}
		animalImage.setImageBitmap(bm);
		int witdh = bm.getWidth();
		int height = bm.getHeight();
		//addAnimalToScreen
		addAnimalToScreen(animalImage, animal.getPosition(), witdh, height, false);
		//eliminar
		relInflate.removeView(animal);
	}
	
	/**
	 * Reports the end screen, stops the countdown through the finishGame flag, and disables
	 * controls. It picks a closing speech from errorTime (set only by the timer) and errorAnimal
	 * (set only by the third wrong drop). It stores the result and shows the end popup.
	 */
	private void finishGame(boolean errorTime,boolean errorAnimal) {
		//GoogleAnalytics
		try {
			Tracker t = ((DinoAplicattion) getActivity().getApplication()).getTracker(); t.setScreenName("/AnimalsAndCategories/end"); t.send(new HitBuilders.AppViewBuilder().build());
		}catch (Exception e) {}
		//GoogleAnalytics nostre
		try {
			Tracker t1 = ((DinoAplicattion) getActivity().getApplication()).getTrackerNostre(); t1.setScreenName("/AnimalsAndCategories/end"); t1.send(new HitBuilders.AppViewBuilder().build());
		}catch (Exception e) {}
		//end
		finishGame = true;
		//disableBorders
		AppUtils.disableEnableControls(false, relTotal);

		// Closing speech. A time-out with at least one correct drop plays the no-mistakes win, and
		// a time-out with none plays game over. The replaced player is released after the chain.
		MediaPlayer anterior = speachSounds;
		// Time out with at least one correct drop plays the no-mistakes win; time out with none
		// plays game over. A third error with some correct drops plays the win with mistakes, and
		// one with none plays game over.
		if (!errorAnimal && errorTime && counterCorrects>0)
		{
			//todo correcto pero se acaba el tiempo
			if (speachSounds!=null && !speachSounds.isPlaying())
			{
				speachSounds = MediaPlayer.create(p, R.raw.island2_game3_game_won_no_mistakes);
			}else if (speachSounds.isPlaying())
			{
				speachSounds.stop();
				speachSounds = MediaPlayer.create(p, R.raw.island2_game3_game_won_no_mistakes);
			}
		}else if (!errorAnimal && errorTime && counterCorrects==0)
		{
			//todo correcto pero no hace nada y se acaba el tiempo
			if (speachSounds!=null && !speachSounds.isPlaying())
			{
				speachSounds = MediaPlayer.create(p, R.raw.island2_game3_game_over);
			}else if (speachSounds.isPlaying())
			{
				speachSounds.stop();
				speachSounds = MediaPlayer.create(p, R.raw.island2_game3_game_over);
			}
		}else if (errorAnimal && counterCorrects>0)
		{
			//error pero hay algun acierto
			if (speachSounds!=null && !speachSounds.isPlaying())
			{
				speachSounds = MediaPlayer.create(p, R.raw.island2_game3_game_won_with_mistakes);
			}else if (speachSounds.isPlaying())
			{
				speachSounds.stop();
				speachSounds = MediaPlayer.create(p, R.raw.island2_game3_game_won_with_mistakes);
			}
		}else if (errorAnimal && counterCorrects==0)
		{
			//error y ningun acierto
			if (speachSounds!=null && !speachSounds.isPlaying())
			{
				speachSounds = MediaPlayer.create(p, R.raw.island2_game3_game_over);
			}else if (speachSounds.isPlaying())
			{
				speachSounds.stop();
				speachSounds = MediaPlayer.create(p, R.raw.island2_game3_game_over);
			}
		}
		// Runs after the branches because they still read the old player's playing state.
		if (anterior != null && anterior != speachSounds) {anterior.release();}
		if (speachSounds != null)
		{
			speachSounds.start();
		}
		
		
		Log.v("Resultado", "finishGame");
		//Creamos el resultadod del juego
				GameResultado resultado = new GameResultado();
				//idchild
				if (p.getChildActual()!=null)
				{
					// The current child's id is stored, or "-" when no child is selected.
					resultado.setId_hijo(p.getChildActual().getId_child());
				}else
				{
					resultado.setId_hijo("-");
				}
				//idpadre
				if (!TextUtils.isEmpty(p.getUtils().getSharedPreferences().getString("customerId", "")))
				{
					// The customerId preference is stored when it is not empty, otherwise "-".
					resultado.setId_padre(p.getUtils().getSharedPreferences().getString("customerId", ""));
				}else
				{
					resultado.setId_padre("-");
				}
				//juego
				resultado.setId_juego("23");
				//resultado
				if (counterCorrects==0)
				{
					// With no correct drops only the passed flag is set to 0; otherwise the result
					// is the total as text. Example: 7 correct drops give "7".
					resultado.setSuperado(0);
				}else
				{
					resultado.setResultado(counterCorrects+"");
				}
				//date
				resultado.setFecha(AppUtils.getTimeStamp());
				//insertamos el resultado y lo mandamos a pintar
				boolean isRecord = p.getDatabase().insertNewResultado(resultado);
				// The insert's return value tells the end popup whether this result is a record.
				p.showPopupEndGame(isRecord, resultado,0);
	}
	
	/**
	 * Replaces the dropped animal's image with a one-shot star animation and starts it on the
	 * view's next message, once the drawable is set. It removes the view 700 ms later, which
	 * matches 14 frames of 50 ms. A removal error is swallowed.
	 */
	private void startAnimationFinalAnimal(final ImageViewIsla2Game3 animal) {
		
		final AnimationDrawable myAnimationDrawable = createAnimationDrawable();
		animal.setImageDrawable(myAnimationDrawable);
		// The same drawable is also set as the background.
		animal.setBackgroundDrawable(myAnimationDrawable);
		animal.post(new Runnable() {

		    @SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
		    public void run() {
		    	Log.v("Manzana", "run");
		    	//comprobamos
		    	if (myAnimationDrawable != null)
			      {
		    		Log.v("Manzana", "mailAnimation != null");
			    	myAnimationDrawable.start();
				  //quitamos el animal al acabar la animacion
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								animal.setVisibility(View.INVISIBLE);
								relInflate.removeView(animal);
							}catch (Exception e) {}
						}
					}, 700);
				  
			      }
		     }
		});
		
			
	}
	
	/**
	 * Builds 14 frames of 50 ms each from the expansion file, 700 ms in total, played once.
	 */
	private AnimationDrawable createAnimationDrawable(){
		  
		AnimationDrawable newAnim=new AnimationDrawable();
		newAnim.addFrame(new BitmapDrawable(getResources(), AppUtils.loadResourceFromObb("isla1_juego1_estrella0003.png","isla1/juego1/")), 50);
		newAnim.addFrame(new BitmapDrawable(getResources(), AppUtils.loadResourceFromObb("isla1_juego1_estrella0004.png","isla1/juego1/")), 50);
		newAnim.addFrame(new BitmapDrawable(getResources(), AppUtils.loadResourceFromObb("isla1_juego1_estrella0005.png","isla1/juego1/")), 50);
		newAnim.addFrame(new BitmapDrawable(getResources(), AppUtils.loadResourceFromObb("isla1_juego1_estrella0006.png","isla1/juego1/")), 50);
		newAnim.addFrame(new BitmapDrawable(getResources(), AppUtils.loadResourceFromObb("isla1_juego1_estrella0007.png","isla1/juego1/")), 50);
		newAnim.addFrame(new BitmapDrawable(getResources(), AppUtils.loadResourceFromObb("isla1_juego1_estrella0008.png","isla1/juego1/")), 50);
		newAnim.addFrame(new BitmapDrawable(getResources(), AppUtils.loadResourceFromObb("isla1_juego1_estrella0009.png","isla1/juego1/")), 50);
		newAnim.addFrame(new BitmapDrawable(getResources(), AppUtils.loadResourceFromObb("isla1_juego1_estrella0010.png","isla1/juego1/")), 50);
		newAnim.addFrame(new BitmapDrawable(getResources(), AppUtils.loadResourceFromObb("isla1_juego1_estrella0011.png","isla1/juego1/")), 50);
		newAnim.addFrame(new BitmapDrawable(getResources(), AppUtils.loadResourceFromObb("isla1_juego1_estrella0012.png","isla1/juego1/")), 50);
		newAnim.addFrame(new BitmapDrawable(getResources(), AppUtils.loadResourceFromObb("isla1_juego1_estrella0013.png","isla1/juego1/")), 50);
		newAnim.addFrame(new BitmapDrawable(getResources(), AppUtils.loadResourceFromObb("isla1_juego1_estrella0014.png","isla1/juego1/")), 50);
		newAnim.addFrame(new BitmapDrawable(getResources(), AppUtils.loadResourceFromObb("isla1_juego1_estrella0015.png","isla1/juego1/")), 50);
		newAnim.addFrame(new BitmapDrawable(getResources(), AppUtils.loadResourceFromObb("isla1_juego1_estrella0016.png","isla1/juego1/")), 50);
		//definimos la configuracion
		newAnim.setOneShot(true);
		return newAnim;
	 }
	
	/**
	 * Inflates the pause popup into relTotal. Resume removes it and restarts counting and
	 * controls. Restart turns off the intro cover and replaces this fragment with a new instance.
	 * Exit replaces it with the island 2 map. Each button frees the popup's drawables before
	 * removing it.
	 */
	private void showPopupPause() {
		//CODIGO DINAMICO
		final RelativeLayout relTotalPopUp;
		LayoutInflater layoutInflater = (LayoutInflater) p.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		// Inflated with relTotal as parent for layout params but not attached; addView at the end
		// attaches it.
		relTotalPopUp = (RelativeLayout) layoutInflater.inflate(R.layout.popup_pause, relTotal, false);  
		//fondo
		ImageView fondoPopup = (ImageView) relTotalPopUp.findViewById(R.id.fondo_popup);fondoPopup.setImageBitmap(AppUtils.loadResourceFromObb("general_popup.png","general/"));
		//btn_1
		ImageView image_resume = (ImageView) relTotalPopUp.findViewById(R.id.image_resume);image_resume.setImageBitmap(AppUtils.loadResourceFromObb("general_btn_resume.png","general/"));
		ImageView image_restart = (ImageView) relTotalPopUp.findViewById(R.id.image_restart);image_restart.setImageBitmap(AppUtils.loadResourceFromObb("general_btn_restart.png","general/"));
		ImageView image_exit = (ImageView) relTotalPopUp.findViewById(R.id.image_exit);image_exit.setImageBitmap(AppUtils.loadResourceFromObb("general_btn_exit.png","general/"));
		//tex
		OutlineTextView textResume = (OutlineTextView) relTotalPopUp.findViewById(R.id.text_resume);textResume.setTypeface(p.getUtils().getTipoCN());
		OutlineTextView text_restart = (OutlineTextView) relTotalPopUp.findViewById(R.id.text_restart);text_restart.setTypeface(p.getUtils().getTipoCN());
		OutlineTextView text_exit = (OutlineTextView) relTotalPopUp.findViewById(R.id.text_exit);text_exit.setTypeface(p.getUtils().getTipoCN());
		//ponermos el texto
		textResume.setText(p.getString(R.string.dinoadventures_popuppausa_resume)+" ");
		text_restart.setText(p.getString(R.string.dinoadventures_popuppausa_restart)+" ");
		text_exit.setText(p.getString(R.string.dinoadventures_popuppausa_exit)+" ");
		//clicks
		RelativeLayout btn_resume = (RelativeLayout) relTotalPopUp.findViewById(R.id.btn_resume);
		btn_resume.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//listener to dissmiss alarmPopup
				//clean
				if (relTotalPopUp != null){AppUtils.unbindDrawables(relTotalPopUp);}
				p.playPopSound();
				//delete the layout
				relTotal.removeView(relTotalPopUp);
				//start crono
				isCounting = true;
				// Counting continues from the stored progress, so no time is lost while paused.
				isPaused = false;
				//habilitamos borders
				AppUtils.disableEnableControls(true, relTotal);
			}
		});
		//RESTART
		RelativeLayout btn_restart = (RelativeLayout) relTotalPopUp.findViewById(R.id.btn_restart);
		btn_restart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//listener to dissmiss alarmPopup
				//clean
				if (relTotalPopUp != null){AppUtils.unbindDrawables(relTotalPopUp);}
				//no cargamos la portada
				p.setLoadPortadaGame(false);
				// Because setLoadPortadaGame(false) ran first, the new instance skips the intro
				// cover and waits for layout instead.
				p.playPopSound();
				//delete the layout
				relTotal.removeView(relTotalPopUp);
				//reload fragment
				p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content,new Fragment_Isla2_Game3()).commit();
			}
		});
		//EXIT
		RelativeLayout btn_exit = (RelativeLayout) relTotalPopUp.findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//listener to dissmiss alarmPopup
				//clean
				if (relTotalPopUp != null){AppUtils.unbindDrawables(relTotalPopUp);}
				p.playPopSound();
				//delete the layout
				relTotal.removeView(relTotalPopUp);
				//REMMOVE FRAGMENT AND LOAD ANTERIOR ONE
				p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Isla2_Mapa()).commit();
			}
		});
		//add
		relTotal.addView(relTotalPopUp);
	}
	
	/**
	 * Setting the field to null makes a second call do nothing.
	 */
	private void cancelTimers() {
		if (myTimer != null)
		{
			myTimer.cancel();
			myTimer = null;
		}
	}
	
	/**
	 * Leaves the game for the island menu when startGame throws.
	 */
	private void catchExceptions() {
		//volvemos al menu de islas
		p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content,new Fragment_Menu_Islas()).commit();
	}
	
	
	/******************************************************/
	/***************DESTROY**GAME**************************/
	/******************************************************/
	
	@Override
	public void onDestroyView() {
		// Timers and the pending round are cancelled so they no longer post updates to views
		// that have been destroyed.
		super.onDestroyView();
		//cancelamos timers
		cancelTimers();
		//the next round no longer starts on released players
		handlerTourn.removeCallbacksAndMessages(null);
		//clean sounds
		try {
			// Any exception from these release calls is swallowed.
			if (fxSounds != null){fxSounds.stopReleaseSound();}
			// Each player is stopped if it is playing at this moment, and released in any case.
			if (speachSounds != null){if (speachSounds.isPlaying()){speachSounds.stop();}speachSounds.release();}
			if (mpLargeSounds1 != null){if (mpLargeSounds1.isPlaying()){mpLargeSounds1.stop();}mpLargeSounds1.release();}
			if (mpLargeSounds2 != null){if (mpLargeSounds2.isPlaying()){mpLargeSounds2.stop();}mpLargeSounds2.release();}
			// This player may already have been released by the warning's OK button.
			if (mpSoundLow != null){mpSoundLow.release();}
		}catch (Exception e) {}
		//unbind rellayout
		if (relTotal != null){AppUtils.unbindDrawables(relTotal);}
	}
	
	
	/******************************************************/
	/***************CUSTOMTAGS*****************************/
	/******************************************************/
	
	private void disableEnableOtherViews(boolean disable,ImageViewIsla2Game3 compare) 
	{
		// With disable true, every animal view except compare is disabled; with false they are
		// enabled. The shown calls pass false and null, so every animal view is enabled.
		if (disable)
		{
			//disable all
			for (int i=0;i<relInflate.getChildCount();i++) 
			{
				if (relInflate.getChildAt(i) instanceof ImageViewIsla2Game3) 
				{
					ImageViewIsla2Game3 animalImage = (ImageViewIsla2Game3) relInflate.getChildAt(i);
					if (animalImage!=compare) 
					{
						//disable
						animalImage.setEnabled(false);
					}
				}
			}
		}else
		{
			for (int i=0;i<relInflate.getChildCount();i++) 
			{
				if (relInflate.getChildAt(i) instanceof ImageViewIsla2Game3) 
				{
					ImageViewIsla2Game3 animalImage = (ImageViewIsla2Game3) relInflate.getChildAt(i);
					if (animalImage!=compare) 
					{
						//enable
						animalImage.setEnabled(true);
					}
				}
			}
		}
		
	}
	
	
	/**
	 * A new listener is attached to each animal view; it moves the view by its left and top
	 * margins and judges the drop on release.
	 */
	private final class MyTouchListener implements View.OnTouchListener {

		//create params
		RelativeLayout.LayoutParams parms;
		//create ints per positions of fingers
		float dx = 0, dy = 0, x = 0, y = 0;
		
        public boolean onTouch(View view, MotionEvent event) {
        	
        	
                // getAction is compared directly, so pointer events for extra fingers fall to
                // default and are ignored.
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                	
                	//activem tots els elements
            		disableEnableOtherViews(false,null);
            		
            		//reiniciem valors
                	x = 0;
                	y = 0;
                	dx = 0;
                	dy = 0;
            		
                	Log.v("Event", "X position= "+event.getX());
                	Log.v("Event", "Y position= "+event.getY());
                	Log.v("Event", "dx= "+dx);
                	Log.v("Event", "dy= "+dy);
                    parms = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    // The offset between the finger and the view's top-left margin is kept so the
                    // image does not jump under the finger. Example: margins (110, 230) and finger
                    // at (150, 300) give dx 40 and dy 70; a move to (400, 350) sets margins (360,
                    // 280).
                    dx = event.getRawX() - parms.leftMargin;
                    dy = event.getRawY() - parms.topMargin;
                    
                    //play fx drag
                    fxSounds.playSoundNotReady(3, R.raw.sfx_arrastrar_objetos);
                    
                    break;
                case MotionEvent.ACTION_MOVE:
                        x = event.getRawX();
                        y = event.getRawY();
                        parms.leftMargin = (int) (x - dx);
                        parms.topMargin = (int) (y - dy);
                        // Draws the dragged view above the other animals.
                        view.bringToFront();
                        view.setLayoutParams(parms);
                        break;
                case MotionEvent.ACTION_UP:
                    //definim la columna i fila
                    x = event.getRawX();
                    y = event.getRawY();
                    parms.leftMargin = (int) (x - dx);
                    parms.topMargin = (int) (y - dy);
                    // After the final position is applied, the raw finger point, not the image
                    // bounds, is tested against regionDesti.
                    view.setLayoutParams(parms);
                    
                    //instance view
                    ImageViewIsla2Game3 animal = (ImageViewIsla2Game3) view;
                    
                  //comprobamos si el punto de soltado esta en la region de destino
                  if (regionDesti.contains((int)x,(int) y)) 
                  {
                	  //comprobamos si es correcto o no--->CHECK FUNCION
                	  boolean correcte = checkCorrecte(animal);
                	  Log.v("Check", "correcte= "+correcte);
                	  // A correct drop removes the listener so the same animal cannot be counted
                	  // twice. It plays the effect and name, runs the star animation, adds to the
                	  // round count and then to the game total. The round count may already start
                	  // the next round's fade.
                	  if (correcte)
                	  {
                		  //playSoundFX
                		  fxSounds.playSoundNotReady(6, R.raw.sfx_accion_correcta);
                		  //ya contado: no se puede volver a soltar
                		  animal.setOnTouchListener(null);
                		//playSound speech the animal
                          playSoundsForAnimal(animal);
                          //startAnimationFinal
                          startAnimationFinalAnimal(animal);
                          Log.v("Check", "correcte= "+correcte);
                          //sumamos la pregunta
                          incrementarCorrectes();
                          counterCorrects++;
                          aciertos.setText(counterCorrects+"");
                          
                	  }else
                	  {
                		  //ERROR
                		//playsound ERR
              	      fxSounds.playSoundNotReadyWithVolume(5,R.raw.sfx_accion_incorrecta,20f);
              	      //sumamos al counterError
              	     counterErrors++;
              	      //quitamos
	              	  switch (counterErrors) {
	              	  // The first wrong drop hides the third heart, the second the middle one, the
	              	  // third the first; counts above 3 hide nothing more.
	              	  case 1:
	              		  corazon3.setVisibility(View.INVISIBLE);
	              		  break;
	              	  case 2:
	              		  corazon2.setVisibility(View.INVISIBLE);
	              		  break;
	              	  case 3:
	              		  corazon1.setVisibility(View.INVISIBLE);
	              		  break;
	              	  default:
	              		  break;
	              	  }
              	      //comprobamos
              	      if (counterErrors==3)
              	      {
              	    	  // The third wrong drop inside the zone ends the game; earlier ones send
              	    	  // the animal back to its slot. A drop outside the zone never costs a
              	    	  // heart.
              	    	  finishGame(false, true);
              	      }else
              	      {
              	    	   //displacementAnimal
                              animateToOrigen(animal,(int)x,(int)y);
              	      }
                		  
                	  }
                	  
                  }else
                  {
                	  //ERROR
              		  //playsound Error
              		  fxSounds.playSoundNotReady(5,R.raw.sfx_accion_incorrecta);
              		//animate to origen
              		animateToOrigen(animal,(int)x,(int)y);

                  }
                  
                //Ponemos las columnas a la normalidad
           		  disableEnableOtherViews(false,null);
           		//perform click
           		view.performClick();
                    break;
                default:
                        break;
                }
                // Every event is consumed so the move and up events keep arriving for this view.
                return true;
        }

	}
	
	/**************CRONOMETRO**********************/
	
	class MyTimerTask extends TimerTask {
        /**
         * Runs on the Timer's background thread every 10 ms, so each tick is one hundredth of a
         * second. Every view change is posted to the UI thread with runOnUiThread. While
         * isCounting is false, or once the game is finished, the task still fires but does
         * nothing, which is how pause works without cancelling the timer.
         */
        public void run() {
        	
        	//solo contamos si el juego no esta pausado ni acabado
        	if(isCounting && !finishGame)
        	{
        		if (progress>0){
        			
        			// 800 hundredths means 8 seconds left. The bar switches to the red drawable
        			// with the old bounds reapplied so it keeps its size, and the 8-second warning
        			// plays if no speech is running.
        			if (progress==800)
        			{
	        			//si quedan 8 seg, barra roja
	        			p.runOnUiThread(new Runnable() {
							public void run() {
								//store bounds of old drawable
								Rect bounds = counterTime.getProgressDrawable().getBounds();
								//apply new drawable
								counterTime.setProgressDrawable(getResources().getDrawable(R.drawable.progress_rojo));
								//reapply bounds
								counterTime.getProgressDrawable().setBounds(bounds);
								
								counterTime.invalidate();
								
								if (speachSounds!=null && !speachSounds.isPlaying())
								{
									// The idle speech player is released before the warning
									// replaces it.
									speachSounds.release();
									speachSounds = MediaPlayer.create(p,R.raw.island2_game3_8seconds_timer);
									if (speachSounds != null){speachSounds.start();}
				        			
								}
								
								
							}
						});
        			}
        			
        			// Decremented after the check, so after 6000 ticks of 10 ms (60 seconds)
        			// progress reaches 0.
        			progress--;
        			
        			p.runOnUiThread(new Runnable() {
						public void run() {
							// progress is read when this runnable runs on the UI thread, not when
							// it was posted.
							counterTime.setProgress(progress);
						}
					});
        			
        		}else
        		{
					
        			// Counting stops on the timer thread first, so later ticks do nothing while
        			// the end is posted to the UI thread.
        			isCounting = false;
    				
        			p.runOnUiThread(new Runnable() {
						public void run() {
							
							//disableBorders
		    				AppUtils.disableEnableControls(false, relTotal);
		    				
		    				// A time-out always passes errorTime true and errorAnimal false.
		    				finishGame(true,false);
		    				
						}
					});
        			
        		}
        		
        	}
        }
     }
	
}
