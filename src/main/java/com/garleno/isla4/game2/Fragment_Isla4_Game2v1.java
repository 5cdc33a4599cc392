/*
 * Runs a timed dress-up round: each turn draws a costume from 1 to 6, fills listElementsToGet with
 * the part codes that costume still needs, and rebuilds the dinosaur as a stack of hidden Capa
 * layers. Worker threads decode and crop each falling item, then add it on the UI thread;
 * MyTimerTask ticks move every item through uploadAllPosition, and each item asks for the next one
 * once it is fully on screen. A touch on an item hands the drag to the single copy view imageMove,
 * and the drop runs checkCorrectElement, which reveals matching layers, removes the code and
 * starts a new turn when none are left. A 10 ms countdown drains the SeekBar and ends in
 * finishGame, which stores a GameResultado. isVisible, isPaused, isCounting and isShowMuestra are
 * read by timer threads, worker threads and UI callbacks, and speachSounds is swapped between
 * clips by most of the methods.
 */
package com.garleno.isla4.game2;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garleno.dinoadventuresru.MainActivity;
import com.garleno.dinoadventuresru.R;
import com.garleno.isla4.mapa.Fragment_Isla4_Mapa;
import com.garleno.pack.AppUtils;
import com.garleno.pack.GameResultado;
import com.garleno.pack.OutlineTextView;
import com.garleno.sounds.SoundManagerFfx;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class Fragment_Isla4_Game2v1 extends Fragment {

	/**
	 * Inflated root, kept so that showMuestra and finishMuestra can look up the popup views later.
	 */
	View view;

	/**
	 * Round length in seconds; the SeekBar and progress count hundredths, so 30 gives 3000 ticks
	 * of 10 ms each.
	 */
	int timeMaxSegons = 30;
	/**
	 * The countdown task decrements only while this is true; pausing, the end of the game and
	 * cancelTimers set it false.
	 */
	boolean isCounting = false;
	SeekBar counterTime;
	MyTimerTask myTask;
	/**
	 * While true, MyTimerTask stops posting position updates, so items freeze; set by the pause
	 * button, by the end of the game and by onDestroyView.
	 */
	private boolean isPaused = false;

	/**
	 * Created in startCronos; myTimer exists from construction and is replaced each time
	 * modifySpeed or restartSpeed changes the period, because a cancelled Timer cannot be
	 * scheduled again.
	 */
	Timer myTimerCounter;
	Timer myTimer = new Timer();

	/**
	 * Shows qttElementsCorrectesTotals, updated after each correct drop.
	 */
	OutlineTextView aciertos;

	/**
	 * Margin in pixels subtracted from the measured box size before calculateScaleFactor fits an
	 * item into it.
	 */
	float cuadroCenterOffsetWidth = 5;
	float cuadroCenterOffsetHeight = 5;

	/**
	 * Milliseconds an item takes to cross the screen width; minTime and maxTime bound the
	 * speed-ups and the reset. onCreateView overrides all three on phones by density.
	 */
	long timeTotalActual = 4000;
	long minTime = 3000;
	long maxTime = 4000;

	/**
	 * Countdown ticks left, written on the counter thread and read by the UI job that moves the
	 * SeekBar.
	 */
	int progress = 100;

	/**
	 * Passed to each item through setOffsetBottomScreen; only the cover branch's layout listener
	 * sets it to 10, so without the cover it stays 0.
	 */
	int offsetEntreElements;

	TextView btnSkipPortada;
	ImageView poster;
	OutlineTextView textMuestra;
	RelativeLayout relTotal, relArmario, relCopies;
	/**
	 * Static because the static cropBitmapTransparency reads its on-screen position to build each
	 * item's drop region.
	 */
	static RelativeLayout relDino;

	ImageView dinoCuerpofondo;
	ImageView dinoBrazoFondo;

	ImageView imageMove;

	/**
	 * Two persistent layers holding the base body and arm bitmaps; computCapasByNewElement inserts
	 * them between the garment layers of every costume so clothes can sit behind or in front of
	 * them.
	 */
	Capa capaDino;
	Capa capaBrazos;

	ImageView cuadroElements;
	RelativeLayout layoutElements, relMuestra;

	/**
	 * The item most recently touched, set by MyFirstTouchListener and read by checkCorrectElement
	 * and animateToPosition.
	 */
	ImageViewGame21Drag viewDesti;
	Rect regionDesti;
	/**
	 * Digit shown on the sample popup; showMuestra resets it to 3 and runnableMuestra counts it
	 * down.
	 */
	int indexMuestra = 3;
	Handler handlerMuesta = new Handler();

	/**
	 * Ticks once a second while the sample is up: from 3 it shows 2, then 1, and on reaching 0
	 * calls finishMuestra, so the popup lasts about three seconds.
	 */
	private Runnable runnableMuestra = new Runnable() {
		public void run() {

			if (isVisible) {
				indexMuestra--;
				if (indexMuestra > 0) {
					textMuestra.setText("" + indexMuestra);
					handlerMuesta.postDelayed(runnableMuestra, 1000);
				} else {
					finishMuestra();
				}
			} else {
				// The fragment is gone or not yet measured, so the chain stops instead of touching
				// its views.
				handlerMuesta.removeCallbacks(runnableMuestra);
			}
		}
	};

	MainActivity activity;

	/**
	 * Single voice player shared by intro, costume, part, error and end clips; most callers
	 * release the old player before creating the next, and MediaPlayer.create returns null when a
	 * clip cannot be opened.
	 */
	MediaPlayer speachSounds = new MediaPlayer();
	private SoundManagerFfx fxSounds = new SoundManagerFfx();

	/**
	 * Set true once the layout listener has measured the box and false in onDestroyView; worker
	 * threads, delayed runnables and spawn requests check it before touching views.
	 */
	private boolean isVisible = false;

	/**
	 * Guards startGame so that the skip button and the intro's completion together start the game
	 * only once.
	 */
	private boolean isLoaded = false;

	/**
	 * While the sample popup is visible both timer tasks skip their work, so neither the clock nor
	 * the items advance.
	 */
	private boolean isShowMuestra = false;

	/**
	 * Measured size of cuadroElements, used to scale items and to centre the padded ones; both
	 * stay 0 until the first layout pass.
	 */
	int heightCuadro = 0;
	int witdhCuadro = 0;

	/**
	 * Pixels an item moves per movement tick; startCronos raises it on wide screens, which also
	 * lengthens the tick period.
	 */
	int pixelsToMove = 1;

	/**
	 * Items currently on screen; a CopyOnWriteArrayList lets uploadAllPosition iterate while
	 * animation callbacks and drops remove items.
	 */
	List<ImageViewGame21Drag> listElements = new CopyOnWriteArrayList<ImageViewGame21Drag>();

	int offsetRegions = 10;

	/**
	 * Current costume from 1 to 6; 0 until the first turn, which lets selectNewTipoGeneral accept
	 * any first draw.
	 */
	int tipoGeneralActual = 0;

	int lastTipoGeneral = 0;

	/**
	 * Layers of the current costume, filled on a worker thread, reversed, then added to relDino on
	 * the UI thread; setVisibleCapa searches it by identifier.
	 */
	List<Capa> listCapasActual = new ArrayList<Capa>();

	/**
	 * Part codes still to be dressed this turn, written as costume digit followed by part digit,
	 * so 23 is part 3 of costume 2; a correct drop removes its code and an empty list ends the
	 * turn.
	 */
	List<Integer> listElementsToGet = new CopyOnWriteArrayList<Integer>();

	/**
	 * Totals count every correct drop in the round; ByFase is the number of parts the costume
	 * needs and ByFaseActual counts correct drops within the current turn.
	 */
	int qttElementsCorrectesTotals = 0;
	int qttElementsCorrectesByFase = 0;
	int qttElementsCorrectesByFaseActual = 0;

	/**
	 * Code of the last item spawned, used by getNewTipoElement to avoid sending the same item
	 * twice in a row.
	 */
	int lastTipo = -1;

	/**
	 * Costumes completed; it chooses the end-of-game sounds and, once above 0, adds the
	 * new-sequence effect at each new turn.
	 */
	private int qttModelFinished = 0;

	/**
	 * Lets setNewPoster skip the new-level speech on the very first turn.
	 */
	private boolean firstTime = true;

	/**
	 * Inflates the layout, applies the per-density speed limits, loads every fixed bitmap, and
	 * chooses between the cover path, which waits for the skip button or the end of the intro, and
	 * the direct path, which starts as soon as the box is measured. It also wires the pause
	 * button, the two persistent dino layers and the first drag copy view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The bar variant of the layout is used when AppUtils reports a bottom navigation bar.
		if (AppUtils.isBarraBottom) {
			view = inflater.inflate(
					R.layout.fragment_isla4_game2_1_barra, container, false);
		} else {
			view = inflater.inflate(R.layout.fragment_isla4_game2_1, container,
					false);
		}
		activity = (MainActivity) getActivity();
		activity.setNumFragment(2);
		activity.downVolumeInsideGames(true);
		
		activity.trackPage("/LetsDressUp/play");

		// Phone timings: xxhdpi, xxxhdpi and xhdpi move items between 2000 and 4000 ms, hdpi
		// between 6000 and 8000 ms; tablets and any other density keep the field defaults of 3000
		// to 4000 ms.
		if (!AppUtils.isTablet) {
			if (AppUtils.isXxxhdpi || AppUtils.isXxhdpi) {
				timeTotalActual = 4000;
				minTime = 2000;
				maxTime = 4000;
			} else if (AppUtils.isXhdpi) {
				timeTotalActual = 4000;
				minTime = 2000;
				maxTime = 4000;
			} else if (AppUtils.isHdpi) {
				timeTotalActual = 8000;
				minTime = 6000;
				maxTime = 8000;
			}
		}

		relTotal = (RelativeLayout) view.findViewById(R.id.container);
		relArmario = (RelativeLayout) view.findViewById(R.id.relarmario);
		relCopies = (RelativeLayout) view.findViewById(R.id.relcopies);
		relDino = (RelativeLayout) view.findViewById(R.id.reldino);

		relMuestra = (RelativeLayout) view.findViewById(R.id.relmuestra);
		layoutElements = (RelativeLayout) view.findViewById(R.id.inflateElements);

		aciertos = (OutlineTextView) view.findViewById(R.id.aciertos);
		aciertos.setShadow(false);
		aciertos.setTypeface(activity.getUtils().getTipoToasted());
		aciertos.setText("0");

		ImageView fondocounter = (ImageView) view.findViewById(R.id.fondobarra);
		fondocounter.setImageBitmap(AppUtils.loadResourceFromObb(
				"general_barra_tiempo.png", "general/"));

		ImageView marcadorTiempo = (ImageView) view
				.findViewById(R.id.marcadortiempo);
		marcadorTiempo.setImageBitmap(AppUtils.loadResourceFromObb(
				"reloj.png", "isla4/brave/"));

		ImageView armario = (ImageView) view.findViewById(R.id.armario);
		armario.setImageBitmap(AppUtils.loadResourceFromObb("armario.png",
				"isla4/juego2/1/"));

		ImageView armariofondo = (ImageView) view
				.findViewById(R.id.armariofondo);
		armariofondo.setImageBitmap(AppUtils.loadResourceFromObb(
				"armario_fondo.png", "isla4/juego2/1/"));

		ImageView fondoposter = (ImageView) view.findViewById(R.id.fondoposter);
		fondoposter.setImageBitmap(AppUtils.loadResourceFromObb("poster.png",
				"isla4/juego2/1/"));

		poster = (ImageView) view.findViewById(R.id.poster);

		// Max and start value are both 3000, and the countdown lowers it by one every 10 ms, so a
		// full bar is 30 seconds.
		counterTime = (SeekBar) view.findViewById(R.id.countertime);
		counterTime.setMax(timeMaxSegons * 100);
		counterTime.setProgress(timeMaxSegons * 100);
		progress = timeMaxSegons * 100;
		counterTime.setClickable(false);
		// Consuming every touch stops the player from dragging the time bar; performClick keeps
		// the click event for accessibility.
		counterTime.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				return true;
			}
		});

		cuadroElements = (ImageView) view.findViewById(R.id.cuadroElements);
		ImageView fondo = (ImageView) view.findViewById(R.id.fondo);
		fondo.setImageBitmap(AppUtils.loadResourceFromObb("fondo.jpg",
				"isla4/juego2/1/"));

		// Cover path: the game starts on whichever comes first, the skip button or the end of the
		// intro clip; isLoaded makes the second one a no-op.
		if (activity.isLoadPortadaGame()) {
			activity.loadPortadaLayout(activity, 4, 2);
			btnSkipPortada = (TextView) activity.findViewById(R.id.btnskip);
			btnSkipPortada.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.playPopSound();
					// A second tap after the game has started does nothing, and a still-playing
					// intro is stopped so it does not overlap the costume voice.
					if (!isLoaded) {
						isLoaded = true;
						activity.removePortadaLayout();
						if (speachSounds != null
								&& speachSounds.isPlaying()) {
							speachSounds.stop();
						}
						startGame();
					}
				}
			});

			// The skip button appears only after the box is measured, since item scaling needs
			// heightCuadro and witdhCuadro; the listener stays registered until the height is
			// nonzero.
			ViewTreeObserver vto = relTotal.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					heightCuadro = cuadroElements.getHeight();
					witdhCuadro = cuadroElements.getWidth();

					Log.v("ScaleFactor", "heightCuadro=" + heightCuadro);
					Log.v("ScaleFactor", "witdhCuadro=" + witdhCuadro);

					offsetEntreElements = 10;

					// Set here so that the intro completion, which also checks isVisible, cannot
					// start the game before the layout is ready.
					isVisible = true;

					btnSkipPortada.setVisibility(View.VISIBLE);

					if (heightCuadro != 0) {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							relTotal.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						} else {
							relTotal.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
					}
				}
			});

			// The player built with the field is released before the intro replaces it; the null
			// check covers a clip that create could not open.
			speachSounds.release();
			speachSounds = MediaPlayer.create(activity,
					R.raw.island4_game2_1_intro);
			if (speachSounds != null) {
				speachSounds.start();
				speachSounds
						.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								// Starts the game only if the skip button has not already done so
								// and the view is measured.
								if (!isLoaded && isVisible) {
									isLoaded = true;
									activity.removePortadaLayout();
									startGame();
								}
							}
						});
			}

		} else {
			// Direct path: the game starts on the first layout pass that gives the box a nonzero
			// height, then the listener removes itself so the start happens once.
			ViewTreeObserver vto = relTotal.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					heightCuadro = cuadroElements.getHeight();
					witdhCuadro = cuadroElements.getWidth();

					Log.v("ScaleFactor", "heightCuadro=" + heightCuadro);
					Log.v("ScaleFactor", "witdhCuadro=" + witdhCuadro);

					isVisible = true;

					if (heightCuadro != 0) {
						if (isVisible) {
							startGame();
						}

						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							relTotal.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						} else {
							relTotal.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}

					}
				}
			});
		}

		// Pausing disables the controls, stops the countdown through isCounting and the movement
		// through isPaused, then shows the pause popup; a second tap while paused is ignored.
		ImageView btn_pause = (ImageView) view.findViewById(R.id.btn_pause);
		btn_pause.setImageBitmap(AppUtils.loadResourceFromObb(
				"general_btn_pausa.png", "general/"));
		btn_pause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.playPopSound();

				if (!isPaused) {
					AppUtils.disableEnableControls(false, relTotal);
					isPaused = true;
					isCounting = false;
					showPopupPause();
				}
			}
		});

		// The base body and arm images stay visible while a costume's layers are built and are
		// hidden once the layers are attached.
		dinoCuerpofondo = (ImageView) view.findViewById(R.id.dinocuerpo);
		dinoBrazoFondo = (ImageView) view.findViewById(R.id.dinobrazo);

		dinoCuerpofondo.setImageBitmap(AppUtils.loadResourceFromObb(
				"dino_cuerpo.png", "isla4/juego2/1/"));
		dinoBrazoFondo.setImageBitmap(AppUtils.loadResourceFromObb(
				"dino_brazo.png", "isla4/juego2/1/"));

		dinoCuerpofondo.setVisibility(View.VISIBLE);
		dinoBrazoFondo.setVisibility(View.VISIBLE);

		// Layer objects reused across turns, carrying fixed identifiers that no part code
		// produces, so setVisibleCapa never toggles them.
		capaDino = new Capa(activity);
		capaDino.setNomIdentificador("cuerpo");
		capaDino.setImageBitmap(AppUtils.loadResourceFromObb("dino_cuerpo.png",
				"isla4/juego2/1/"));
		capaDino.setSetted(true);

		capaBrazos = new Capa(activity);
		capaBrazos.setNomIdentificador("brazos");
		capaBrazos.setImageBitmap(AppUtils.loadResourceFromObb("dino_brazo.png",
				"isla4/juego2/1/"));
		capaBrazos.setSetted(true);

		// Drag copy placed over an item when it is touched; it is thrown away and replaced after
		// each drop.
		imageMove = new ImageView(activity);
		relCopies.addView(imageMove);
		imageMove.setOnTouchListener(new MyTouchListenerCopia());

		textMuestra = (OutlineTextView) view.findViewById(R.id.textMuestra);
		textMuestra.setTypeface(activity.getUtils().getTipoToasted());
		textMuestra.setShadow(false);
		// Starting digit of the sample countdown, matching the value showMuestra sets.
		textMuestra.setText("3");

		fxSounds.initSounds(activity, 10);

		return view;
	}
	
	/**
	 * Order matters. startNewTurn fills listElementsToGet synchronously, and the item spawned by
	 * startNewElementGame reads that list on a worker thread; with the list still empty, that item
	 * could only be a decoy. The counter starts last.
	 */
	private void startGame() {
		Log.v("RunState", "startGame");
		startNewTurn();
		startNewElementGame();
		startCronos();
	}

	/**
	 * Starts a turn: plays the new-sequence effect after at least one finished costume, resets the
	 * turn counters, draws the costume and its codes at once, and 300 ms later shows the sample
	 * popup, the poster and voice, and builds the layers. The local Handler shadows the field, so
	 * finishMuestra's removeCallbacks does not cancel this delayed job.
	 */
	private void startNewTurn() {

		if (qttModelFinished > 0) {
			fxSounds.playSoundNotReady(2,
					R.raw.sfx_nueva_secuencia_disponible);
		}

		Log.v("RunState", "startNewTurn");

		qttElementsCorrectesByFase = 0;
		qttElementsCorrectesByFaseActual = 0;

		// Runs before the delay so that listElementsToGet is already filled when the first item of
		// the turn is spawned.
		selectNewTipoGeneral();

		Handler handlerMuesta = new Handler();
		handlerMuesta.postDelayed(new Runnable() {
			public void run() {
				// Skipped when the view has been destroyed during the 300 ms delay.
				if (isVisible) {
					showMuestra();

					setNewPoster();

					computCapasByNewElement();
				}
			}
		}, 300);

	}

	/**
	 * Shows the large poster of the current costume with the countdown; isShowMuestra freezes both
	 * timers until finishMuestra clears it.
	 */
	private void showMuestra() {
		isShowMuestra = true;

		indexMuestra = 3;
		textMuestra.setText("" + indexMuestra);

		ImageView muestra = (ImageView) view.findViewById(R.id.muestra);
		muestra.setImageBitmap(getBitmapMuestraGran());

		ImageView fondoPopup = (ImageView) view.findViewById(R.id.fondo_popup);
		fondoPopup.setImageBitmap(AppUtils.loadResourceFromObb(
				"general_popup.png", "general/"));

		relMuestra.setVisibility(View.VISIBLE);

		// runnableMuestra first runs a second later, turning the 3 into a 2.
		handlerMuesta.postDelayed(runnableMuestra, 1000);
	}

	/**
	 * Hides the sample, drops the bitmap references, unfreezes the timers and re-enables the
	 * controls that checkFinishTurn disabled at the end of the previous turn.
	 */
	private void finishMuestra() {

		handlerMuesta.removeCallbacks(runnableMuestra);

		relMuestra.setVisibility(View.GONE);

		ImageView muestra = (ImageView) view.findViewById(R.id.muestra);
		muestra.setImageBitmap(null);

		ImageView fondoPopup = (ImageView) view.findViewById(R.id.fondo_popup);
		fondoPopup.setImageBitmap(null);

		isShowMuestra = false;

		AppUtils.disableEnableControls(true, relTotal);
	}

	/**
	 * Large poster for the costume number; the default also covers 0, showing the gladiator.
	 */
	private Bitmap getBitmapMuestraGran() {
		switch (tipoGeneralActual) {
		case 1:
			return AppUtils.loadResourceFromObb("poster_gladiador_gran.png",
					"isla4/juego2/1/");
		case 2:
			return AppUtils.loadResourceFromObb("poster_heroe_gran.png",
					"isla4/juego2/1/");
		case 3:
			return AppUtils.loadResourceFromObb("poster_payaso_gran.png",
					"isla4/juego2/1/");
		case 4:
			return AppUtils.loadResourceFromObb("poster_pirata_gran.png",
					"isla4/juego2/1/");
		case 5:
			return AppUtils.loadResourceFromObb("poster_robot_gran.png",
					"isla4/juego2/1/");
		case 6:
			return AppUtils.loadResourceFromObb("poster_vaquero_gran.png",
					"isla4/juego2/1/");

		default:
			return AppUtils.loadResourceFromObb("poster_gladiador_gran.png",
					"isla4/juego2/1/");
		}
	}

	/**
	 * Sets the small poster and plays up to three sounds for the new costume: the new-level speech
	 * from the second turn on, the costume's appear effect, and the costume's voice. Every step
	 * sits in an empty catch so a failing player does not stop the turn.
	 */
	private void setNewPoster() {
		poster.setImageBitmap(getBitmapPoster());

		try {
			// On the first turn nothing is created or started here, and the intro player, if any,
			// is left as it is.
			if (!firstTime) {
				if (speachSounds != null && !speachSounds.isPlaying()) {
					speachSounds.release();
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_new_level);
				}
				speachSounds.start();
			}

			// Cleared after the first call, so every later turn plays the new-level speech.
			firstTime = false;

		} catch (Exception e) {
		}

		try {
			switch (tipoGeneralActual) {
			case 1:
				fxSounds.playSoundNotReady(1,
						R.raw.isla4_juego2_gladiator_appear);
				break;
			case 2:
				fxSounds.playSoundNotReady(1,
						R.raw.isla4_juego2_superhero_appear);
				break;
			case 3:
				fxSounds.playSoundNotReady(1,
						R.raw.isla4_juego2_clown_appear);
				break;
			case 4:
				fxSounds.playSoundNotReady(1,
						R.raw.isla4_juego2_pirate_appear);
				break;
			case 5:
				fxSounds.playSoundNotReady(1,
						R.raw.isla4_juego2_robot_appear);
				break;
			case 6:
				fxSounds.playSoundNotReady(1,
						R.raw.isla4_juego2_cowboy_appear);
				break;

			default:
				break;
			}
		} catch (Exception e) {
		}

		try {
			// A clip still playing, such as the new-level speech, is freed when it ends
			if (speachSounds != null && speachSounds.isPlaying()) {
				speachSounds.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
			} else if (speachSounds != null) {
				speachSounds.release();
			}
			// selectNewTipoGeneral keeps tipoGeneralActual within 1 to 6, so the default branch is
			// not reached from startNewTurn.
			switch (tipoGeneralActual) {
			case 1:
				speachSounds = MediaPlayer.create(activity,
						R.raw.island4_game2_gladiador);
				break;
			case 2:
				speachSounds = MediaPlayer.create(activity,
						R.raw.island4_game2_heroe);
				break;
			case 3:
				speachSounds = MediaPlayer.create(activity,
						R.raw.island4_game2_payaso);
				break;
			case 4:
				speachSounds = MediaPlayer.create(activity,
						R.raw.island4_game2_pirata);
				break;
			case 5:
				speachSounds = MediaPlayer.create(activity,
						R.raw.island4_game2_robot);
				break;
			case 6:
				speachSounds = MediaPlayer.create(activity,
						R.raw.island4_game2_vaquero);
				break;

			default:
				break;
			}
			speachSounds.start();
		} catch (Exception e) {
		}

	}

	/**
	 * Small poster for the costume number, defaulting to the gladiator as getBitmapMuestraGran
	 * does.
	 */
	private Bitmap getBitmapPoster() {
		switch (tipoGeneralActual) {
		case 1:
			return AppUtils.loadResourceFromObb("poster_gladiador.png",
					"isla4/juego2/1/");
		case 2:
			return AppUtils.loadResourceFromObb("poster_heroe.png",
					"isla4/juego2/1/");
		case 3:
			return AppUtils.loadResourceFromObb("poster_payaso.png",
					"isla4/juego2/1/");
		case 4:
			return AppUtils.loadResourceFromObb("poster_pirata.png",
					"isla4/juego2/1/");
		case 5:
			return AppUtils.loadResourceFromObb("poster_robot.png",
					"isla4/juego2/1/");
		case 6:
			return AppUtils.loadResourceFromObb("poster_vaquero.png",
					"isla4/juego2/1/");

		default:
			return AppUtils.loadResourceFromObb("poster_gladiador.png",
					"isla4/juego2/1/");
		}
	}

	/**
	 * Draws a costume different from the current one, so two consecutive turns never use the same
	 * costume, then loads its codes into listElementsToGet and sets qttElementsCorrectesByFase to
	 * the same count.
	 */
	private void selectNewTipoGeneral() {

		int newTipo = AppUtils.getRandom(1, 6);

		while (newTipo == tipoGeneralActual) {
			newTipo = AppUtils.getRandom(1, 6);
		}

		tipoGeneralActual = newTipo;

		// Emptied before refilling, so codes left over from an unfinished costume are dropped.
		listElementsToGet.clear();

		switch (tipoGeneralActual) {
		case 1:
			qttElementsCorrectesByFase = 6;
			// Gladiador
			listElementsToGet.add(11);
			listElementsToGet.add(12);
			listElementsToGet.add(13);
			listElementsToGet.add(14);
			listElementsToGet.add(15);
			listElementsToGet.add(16);
			break;
		case 2:
			qttElementsCorrectesByFase = 6;
			// Heroe
			listElementsToGet.add(21);
			listElementsToGet.add(22);
			listElementsToGet.add(23);
			listElementsToGet.add(24);
			listElementsToGet.add(25);
			listElementsToGet.add(26);
			break;
		case 3:
			// The clown needs five parts, the robot seven and the cowboy nine; the other costumes
			// need six.
			qttElementsCorrectesByFase = 5;
			// Payaso
			listElementsToGet.add(31);
			listElementsToGet.add(32);
			listElementsToGet.add(33);
			listElementsToGet.add(34);
			listElementsToGet.add(35);
			break;
		case 4:
			qttElementsCorrectesByFase = 6;
			// Pirata
			listElementsToGet.add(41);
			listElementsToGet.add(42);
			listElementsToGet.add(43);
			listElementsToGet.add(44);
			listElementsToGet.add(45);
			listElementsToGet.add(46);
			break;
		case 5:
			qttElementsCorrectesByFase = 7;
			// Robot
			listElementsToGet.add(51);
			listElementsToGet.add(52);
			listElementsToGet.add(53);
			listElementsToGet.add(54);
			listElementsToGet.add(55);
			listElementsToGet.add(56);
			listElementsToGet.add(57);
			break;
		case 6:
			qttElementsCorrectesByFase = 9;
			// Vaquero
			listElementsToGet.add(61);
			listElementsToGet.add(62);
			listElementsToGet.add(63);
			listElementsToGet.add(64);
			listElementsToGet.add(65);
			listElementsToGet.add(66);
			listElementsToGet.add(67);
			listElementsToGet.add(68);
			listElementsToGet.add(69);
			break;

		default:
			break;
		}

		Log.v("Repeat", "qttElementsCorrectesByFase=" + qttElementsCorrectesByFase);
	}

	/**
	 * Shows the base dino while a worker thread builds the costume's Capa layers, all starting
	 * invisible, then swaps them in on the UI thread. Each layer's bitmap comes from
	 * getDestiBitmapByTipo and its name from getNomIdentificador, which use different numbering:
	 * the gladiator layer named with part 14, gladiador_escudo, draws bitmap code 11,
	 * gladiador_escudo1.png. Several layers can share one name, so one correct drop may reveal
	 * more than one.
	 */
	private void computCapasByNewElement() {

		Log.v("RunState", "computCapasByNewElement");

		dinoCuerpofondo.setVisibility(View.VISIBLE);
		dinoBrazoFondo.setVisibility(View.VISIBLE);

		// Cleared on the UI thread before the worker refills it, so setVisibleCapa does not match
		// layers of the previous costume.
		listCapasActual.clear();

		Thread t = new Thread(new Runnable() {
			public void run() {
				if (isVisible) {
					// Gladiator: both falda layers carry part 16 and both armadura layers carry
					// part 11, one in front of and one behind the body or arms.
					if (tipoGeneralActual == 1) {
						// Gladiador
						Capa capa = new Capa(activity);
						capa.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 14));
						capa.setImageBitmap(getDestiBitmapByTipo(11));
						capa.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa);

						Capa capa2 = new Capa(activity);
						capa2.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 12));
						capa2.setImageBitmap(getDestiBitmapByTipo(12));
						capa2.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa2);

						Capa capa3 = new Capa(activity);
						capa3.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 15));
						capa3.setImageBitmap(getDestiBitmapByTipo(13));
						capa3.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa3);

						Capa capa4 = new Capa(activity);
						capa4.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 13));
						capa4.setImageBitmap(getDestiBitmapByTipo(14));
						capa4.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa4);

						Capa capa5 = new Capa(activity);
						capa5.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 11));
						capa5.setImageBitmap(getDestiBitmapByTipo(15));
						capa5.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa5);

						Capa capa6 = new Capa(activity);
						capa6.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 16));
						capa6.setImageBitmap(getDestiBitmapByTipo(16));
						capa6.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa6);

						listCapasActual.add(capaDino);

						Capa capa7 = new Capa(activity);
						capa7.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 16));
						capa7.setImageBitmap(getDestiBitmapByTipo(17));
						capa7.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa7);

						listCapasActual.add(capaBrazos);

						Capa capa8 = new Capa(activity);
						capa8.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 11));
						capa8.setImageBitmap(getDestiBitmapByTipo(18));
						capa8.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa8);

						Capa capa9 = new Capa(activity);
						capa9.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 13));
						capa9.setImageBitmap(getDestiBitmapByTipo(19));
						capa9.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa9);

						Capa capa10 = new Capa(activity);
						capa10.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 15));
						capa10.setImageBitmap(getDestiBitmapByTipo(110));
						capa10.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa10);

					} else if (tipoGeneralActual == 2) {
						// Heroe

						Capa capa = new Capa(activity);
						// Hero layers; the pantalones part 24 and the camiseta part 23 each name
						// two layers split around the body.
						capa.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 21));
						capa.setImageBitmap(getDestiBitmapByTipo(21));
						capa.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa);

						Capa capa2 = new Capa(activity);
						capa2.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 22));
						capa2.setImageBitmap(getDestiBitmapByTipo(22));
						capa2.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa2);

						Capa capa3 = new Capa(activity);
						capa3.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 23));
						capa3.setImageBitmap(getDestiBitmapByTipo(23));
						capa3.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa3);

						Capa capa4 = new Capa(activity);
						capa4.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 24));
						capa4.setImageBitmap(getDestiBitmapByTipo(24));
						capa4.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa4);

						Capa capa5 = new Capa(activity);
						capa5.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 25));
						capa5.setImageBitmap(getDestiBitmapByTipo(25));
						capa5.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa5);

						listCapasActual.add(capaDino);

						Capa capa6 = new Capa(activity);
						capa6.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 24));
						capa6.setImageBitmap(getDestiBitmapByTipo(26));
						capa6.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa6);

						Capa capa7 = new Capa(activity);
						capa7.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 26));
						capa7.setImageBitmap(getDestiBitmapByTipo(27));
						capa7.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa7);

						listCapasActual.add(capaBrazos);

						Capa capa8 = new Capa(activity);
						capa8.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 23));
						capa8.setImageBitmap(getDestiBitmapByTipo(28));
						capa8.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa8);

						Capa capa9 = new Capa(activity);
						capa9.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 22));
						capa9.setImageBitmap(getDestiBitmapByTipo(29));
						capa9.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa9);

						Capa capa10 = new Capa(activity);
						capa10.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 21));
						capa10.setImageBitmap(getDestiBitmapByTipo(210));
						capa10.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa10);

					} else if (tipoGeneralActual == 3) {
						// Payaso
						Capa capa = new Capa(activity);
						// Clown layers; the body and arms sit together, with the mono and zapatos
						// second layers drawn behind them.
						capa.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 31));
						capa.setImageBitmap(getDestiBitmapByTipo(31));
						capa.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa);

						Capa capa2 = new Capa(activity);
						capa2.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 32));
						capa2.setImageBitmap(getDestiBitmapByTipo(32));
						capa2.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa2);

						Capa capa3 = new Capa(activity);
						capa3.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 33));
						capa3.setImageBitmap(getDestiBitmapByTipo(33));
						capa3.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa3);

						Capa capa4 = new Capa(activity);
						capa4.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 34));
						capa4.setImageBitmap(getDestiBitmapByTipo(34));
						capa4.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa4);

						Capa capa5 = new Capa(activity);
						capa5.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 35));
						capa5.setImageBitmap(getDestiBitmapByTipo(35));
						capa5.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa5);

						listCapasActual.add(capaDino);
						listCapasActual.add(capaBrazos);

						Capa capa6 = new Capa(activity);
						capa6.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 35));
						capa6.setImageBitmap(getDestiBitmapByTipo(36));
						capa6.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa6);

						Capa capa7 = new Capa(activity);
						capa7.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 34));
						capa7.setImageBitmap(getDestiBitmapByTipo(37));
						capa7.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa7);

					} else if (tipoGeneralActual == 4) {
						// Pirata

						Capa capa = new Capa(activity);
						// Pirate layers; the camisa part 42 names four layers, so one correct
						// camisa drop reveals all four.
						capa.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 41));
						capa.setImageBitmap(getDestiBitmapByTipo(41));
						capa.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa);

						Capa capa2 = new Capa(activity);
						capa2.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 42));
						capa2.setImageBitmap(getDestiBitmapByTipo(42));
						capa2.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa2);

						Capa capa3 = new Capa(activity);
						capa3.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 43));
						capa3.setImageBitmap(getDestiBitmapByTipo(43));
						capa3.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa3);

						Capa capa4 = new Capa(activity);
						capa4.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 44));
						capa4.setImageBitmap(getDestiBitmapByTipo(44));
						capa4.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa4);

						Capa capa5 = new Capa(activity);
						capa5.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 42));
						capa5.setImageBitmap(getDestiBitmapByTipo(45));
						capa5.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa5);

						Capa capa6 = new Capa(activity);
						capa6.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 45));
						capa6.setImageBitmap(getDestiBitmapByTipo(46));
						capa6.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa6);

						Capa capa7 = new Capa(activity);
						capa7.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 42));
						capa7.setImageBitmap(getDestiBitmapByTipo(47));
						capa7.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa7);

						Capa capa8 = new Capa(activity);
						capa8.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 46));
						capa8.setImageBitmap(getDestiBitmapByTipo(48));
						capa8.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa8);

						listCapasActual.add(capaDino);

						Capa capa9 = new Capa(activity);
						capa9.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 43));
						capa9.setImageBitmap(getDestiBitmapByTipo(49));
						capa9.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa9);

						listCapasActual.add(capaBrazos);

						Capa capa10 = new Capa(activity);
						capa10.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 42));
						capa10.setImageBitmap(getDestiBitmapByTipo(410));
						capa10.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa10);

						Capa capa11 = new Capa(activity);
						capa11.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 45));
						capa11.setImageBitmap(getDestiBitmapByTipo(411));
						capa11.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa11);

						Capa capa12 = new Capa(activity);
						capa12.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 44));
						capa12.setImageBitmap(getDestiBitmapByTipo(412));
						capa12.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa12);

						Capa capa13 = new Capa(activity);
						capa13.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 41));
						capa13.setImageBitmap(getDestiBitmapByTipo(413));
						capa13.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa13);

					} else if (tipoGeneralActual == 5) {
						// Robot

						Capa capa = new Capa(activity);
						// Robot layers; the brazoizquierdo part 55 names two layers, one on each
						// side of the arms.
						capa.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 51));
						capa.setImageBitmap(getDestiBitmapByTipo(51));
						capa.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa);

						Capa capa2 = new Capa(activity);
						capa2.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 52));
						capa2.setImageBitmap(getDestiBitmapByTipo(52));
						capa2.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa2);

						Capa capa3 = new Capa(activity);
						capa3.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 53));
						capa3.setImageBitmap(getDestiBitmapByTipo(53));
						capa3.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa3);

						Capa capa4 = new Capa(activity);
						capa4.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 54));
						capa4.setImageBitmap(getDestiBitmapByTipo(54));
						capa4.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa4);

						Capa capa6 = new Capa(activity);
						capa6.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 56));
						capa6.setImageBitmap(getDestiBitmapByTipo(56));
						capa6.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa6);

						Capa capa7 = new Capa(activity);
						capa7.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 57));
						capa7.setImageBitmap(getDestiBitmapByTipo(57));
						capa7.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa7);

						listCapasActual.add(capaDino);

						Capa capa12 = new Capa(activity);
						capa12.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 55));
						capa12.setImageBitmap(getDestiBitmapByTipo(512));
						capa12.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa12);

						listCapasActual.add(capaBrazos);

						Capa capa8 = new Capa(activity);
						capa8.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 52));
						capa8.setImageBitmap(getDestiBitmapByTipo(58));
						capa8.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa8);

						Capa capa5 = new Capa(activity);
						capa5.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 55));
						capa5.setImageBitmap(getDestiBitmapByTipo(55));
						capa5.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa5);

						Capa capa9 = new Capa(activity);
						capa9.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 53));
						capa9.setImageBitmap(getDestiBitmapByTipo(59));
						capa9.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa9);

						Capa capa10 = new Capa(activity);
						capa10.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 54));
						capa10.setImageBitmap(getDestiBitmapByTipo(510));
						capa10.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa10);

						Capa capa11 = new Capa(activity);
						capa11.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 51));
						capa11.setImageBitmap(getDestiBitmapByTipo(511));
						capa11.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa11);

					} else if (tipoGeneralActual == 6) {
						// Vaquero

						Capa capa = new Capa(activity);
						// Cowboy layers; parts 63, 65, 67 and 68 among others each name two or
						// three layers spread across the stack.
						capa.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 61));
						capa.setImageBitmap(getDestiBitmapByTipo(61));
						capa.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa);

						Capa capa2 = new Capa(activity);
						capa2.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 62));
						capa2.setImageBitmap(getDestiBitmapByTipo(62));
						capa2.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa2);

						Capa capa3 = new Capa(activity);
						capa3.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 63));
						capa3.setImageBitmap(getDestiBitmapByTipo(63));
						capa3.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa3);

						Capa capa4 = new Capa(activity);
						capa4.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 64));
						capa4.setImageBitmap(getDestiBitmapByTipo(64));
						capa4.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa4);

						Capa capa5 = new Capa(activity);
						capa5.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 65));
						capa5.setImageBitmap(getDestiBitmapByTipo(65));
						capa5.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa5);

						Capa capa6 = new Capa(activity);
						capa6.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 66));
						capa6.setImageBitmap(getDestiBitmapByTipo(66));
						capa6.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa6);

						Capa capa7 = new Capa(activity);
						capa7.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 67));
						capa7.setImageBitmap(getDestiBitmapByTipo(67));
						capa7.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa7);

						Capa capa8 = new Capa(activity);
						capa8.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 63));
						capa8.setImageBitmap(getDestiBitmapByTipo(68));
						capa8.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa8);

						Capa capa9 = new Capa(activity);
						capa9.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 68));
						capa9.setImageBitmap(getDestiBitmapByTipo(69));
						capa9.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa9);

						Capa capa10 = new Capa(activity);
						capa10.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 69));
						capa10.setImageBitmap(getDestiBitmapByTipo(610));
						capa10.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa10);

						listCapasActual.add(capaDino);

						Capa capa11 = new Capa(activity);
						capa11.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 68));
						capa11.setImageBitmap(getDestiBitmapByTipo(611));
						capa11.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa11);

						listCapasActual.add(capaBrazos);

						Capa capa12 = new Capa(activity);
						capa12.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 63));
						capa12.setImageBitmap(getDestiBitmapByTipo(612));
						capa12.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa12);

						Capa capa13 = new Capa(activity);
						capa13.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 67));
						capa13.setImageBitmap(getDestiBitmapByTipo(613));
						capa13.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa13);

						Capa capa14 = new Capa(activity);
						capa14.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 65));
						capa14.setImageBitmap(getDestiBitmapByTipo(614));
						capa14.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa14);

						Capa capa15 = new Capa(activity);
						capa15.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 62));
						capa15.setImageBitmap(getDestiBitmapByTipo(615));
						capa15.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa15);

						Capa capa16 = new Capa(activity);
						capa16.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 66));
						capa16.setImageBitmap(getDestiBitmapByTipo(616));
						capa16.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa16);

						Capa capa17 = new Capa(activity);
						capa17.setNomIdentificador(getNomIdentificador(
								tipoGeneralActual, 61));
						capa17.setImageBitmap(getDestiBitmapByTipo(617));
						capa17.setVisibility(View.INVISIBLE);
						listCapasActual.add(capa17);
					}

					// Layers are built front to back; reversing makes the first one built the last
					// child added, and RelativeLayout draws later children on top.
					Collections.reverse(listCapasActual);

					// View changes must run on the UI thread; the base images are hidden only
					// after capaDino and capaBrazos are part of the new stack, and the controls
					// come back on.
					activity.runOnUiThread(new Runnable() {
						public void run() {

							relDino.removeAllViews();
							for (Capa capa : listCapasActual) {
								relDino.addView(capa);
								Log.v("RunState", "add nova capa= "
										+ capa.getNomIdentificador());
							}

							dinoCuerpofondo.setVisibility(View.GONE);
							dinoBrazoFondo.setVisibility(View.GONE);

							AppUtils.disableEnableControls(true, relTotal);

						}
					});
				}
			}
		});

		t.start();
	}

	/**
	 * Layer bitmap for a layer code, written as costume digit followed by layer index, so 110 is
	 * layer 10 of the gladiator and 617 is layer 17 of the cowboy; any other code returns the
	 * cowboy vest layer.
	 */
	private static Bitmap getDestiBitmapByTipo(int tipo) {
		switch (tipo) {
		case 11:
			return AppUtils.loadResourceFromObb(
					"gladiador_escudo1.png", "isla4/juego2/1/");
		case 12:
			return AppUtils.loadResourceFromObb(
					"gladiador_botas1.png", "isla4/juego2/1/");
		case 13:
			return AppUtils.loadResourceFromObb(
					"gladiador_espada2.png", "isla4/juego2/1/");
		case 14:
			return AppUtils.loadResourceFromObb(
					"gladiador_casco2.png", "isla4/juego2/1/");
		case 15:
			return AppUtils.loadResourceFromObb(
					"gladiador_armadura2.png", "isla4/juego2/1/");
		case 16:
			return AppUtils.loadResourceFromObb(
					"gladiador_falda2.png", "isla4/juego2/1/");
		case 17:
			return AppUtils.loadResourceFromObb(
					"gladiador_falda1.png", "isla4/juego2/1/");
		case 18:
			return AppUtils.loadResourceFromObb(
					"gladiador_armadura1.png", "isla4/juego2/1/");
		case 19:
			return AppUtils.loadResourceFromObb(
					"gladiador_casco1.png", "isla4/juego2/1/");
		case 110:
			return AppUtils.loadResourceFromObb(
					"gladiador_espada1.png", "isla4/juego2/1/");
		case 21:
			return AppUtils
					.loadResourceFromObb("heroe_capa2.png", "isla4/juego2/1/");
		case 22:
			return AppUtils.loadResourceFromObb(
					"heroe_mascara2.png", "isla4/juego2/1/");
		case 23:
			return AppUtils.loadResourceFromObb(
					"heroe_camiseta2.png", "isla4/juego2/1/");
		case 24:
			return AppUtils.loadResourceFromObb(
					"heroe_pantalones2.png", "isla4/juego2/1/");
		case 25:
			return AppUtils.loadResourceFromObb(
					"heroe_guantederecho1.png", "isla4/juego2/1/");
		case 26:
			return AppUtils.loadResourceFromObb(
					"heroe_pantalones1.png", "isla4/juego2/1/");
		case 27:
			return AppUtils.loadResourceFromObb(
					"heroe_guanteizquierdo1.png", "isla4/juego2/1/");
		case 28:
			return AppUtils.loadResourceFromObb(
					"heroe_camiseta1.png", "isla4/juego2/1/");
		case 29:
			return AppUtils.loadResourceFromObb(
					"heroe_mascara1.png", "isla4/juego2/1/");
		case 210:
			return AppUtils
					.loadResourceFromObb("heroe_capa1.png", "isla4/juego2/1/");
		case 31:
			return AppUtils.loadResourceFromObb(
					"payaso_sombrero1.png", "isla4/juego2/1/");
		case 32:
			return AppUtils.loadResourceFromObb(
					"payaso_peluca1.png", "isla4/juego2/1/");
		case 33:
			return AppUtils.loadResourceFromObb(
					"payaso_pajarita1.png", "isla4/juego2/1/");
		case 34:
			return AppUtils.loadResourceFromObb(
					"payaso_zapatos2.png", "isla4/juego2/1/");
		case 35:
			return AppUtils.loadResourceFromObb(
					"payaso_mono2.png", "isla4/juego2/1/");

		case 36:
			return AppUtils.loadResourceFromObb(
					"payaso_mono1.png", "isla4/juego2/1/");
		case 37:
			return AppUtils.loadResourceFromObb(
					"payaso_zapatos1.png", "isla4/juego2/1/");
		case 41:
			return AppUtils.loadResourceFromObb(
					"pirata_sombrero2.png", "isla4/juego2/1/");
		case 42:
			return AppUtils.loadResourceFromObb(
					"pirata_camisa4.png", "isla4/juego2/1/");
		case 43:
			return AppUtils.loadResourceFromObb(
					"pirata_chaleco2.png", "isla4/juego2/1/");
		case 44:
			return AppUtils.loadResourceFromObb(
					"pirata_botas2.png", "isla4/juego2/1/");
		case 45:
			return AppUtils.loadResourceFromObb(
					"pirata_camisa3.png", "isla4/juego2/1/");
		case 46:
			return AppUtils.loadResourceFromObb(
					"pirata_cinturon2.png", "isla4/juego2/1/");
		case 47:
			return AppUtils.loadResourceFromObb(
					"pirata_camisa2.png", "isla4/juego2/1/");
		case 48:
			return AppUtils.loadResourceFromObb(
					"pirata_pantalones1.png", "isla4/juego2/1/");
		case 49:
			return AppUtils.loadResourceFromObb(
					"pirata_chaleco1.png", "isla4/juego2/1/");
		case 410:
			return AppUtils.loadResourceFromObb(
					"pirata_camisa1.png", "isla4/juego2/1/");
		case 411:
			return AppUtils.loadResourceFromObb(
					"pirata_cinturon1.png", "isla4/juego2/1/");
		case 412:
			return AppUtils.loadResourceFromObb(
					"pirata_botas1.png", "isla4/juego2/1/");
		case 413:
			return AppUtils.loadResourceFromObb(
					"pirata_sombrero1.png", "isla4/juego2/1/");
		case 51:
			return AppUtils.loadResourceFromObb(
					"robot_llave2.png", "isla4/juego2/1/");
		case 52:
			return AppUtils.loadResourceFromObb(
					"robot_casco2.png", "isla4/juego2/1/");
		case 53:
			return AppUtils.loadResourceFromObb(
					"robot_brazoderecho2.png", "isla4/juego2/1/");
		case 54:
			return AppUtils.loadResourceFromObb(
					"robot_caja2.png", "isla4/juego2/1/");
		case 55:
			return AppUtils.loadResourceFromObb(
					"robot_brazoizquierdo1.png", "isla4/juego2/1/");
		case 56:
			return AppUtils.loadResourceFromObb(
					"robot_zapatos1.png", "isla4/juego2/1/");
		case 57:
			return AppUtils.loadResourceFromObb(
					"robot_piernas1.png", "isla4/juego2/1/");
		case 58:
			return AppUtils.loadResourceFromObb(
					"robot_casco1.png", "isla4/juego2/1/");
		case 59:
			return AppUtils.loadResourceFromObb(
					"robot_brazoderecho1.png", "isla4/juego2/1/");
		case 510:
			return AppUtils.loadResourceFromObb(
					"robot_caja1.png", "isla4/juego2/1/");
		case 511:
			return AppUtils
					.loadResourceFromObb("robot_llave1.png", "isla4/juego2/1/");
		case 512:
			return AppUtils.loadResourceFromObb(
					"robot_brazoizquierdo2.png", "isla4/juego2/1/");
		case 61:
			return AppUtils.loadResourceFromObb(
					"vaquero_sombrero2.png", "isla4/juego2/1/");
		case 62:
			return AppUtils.loadResourceFromObb(
					"vaquero_panuelo2.png", "isla4/juego2/1/");
		case 63:
			return AppUtils.loadResourceFromObb(
					"vaquero_camisa3.png", "isla4/juego2/1/");
		case 64:
			return AppUtils.loadResourceFromObb(
					"vaquero_estrella1.png", "isla4/juego2/1/");
		case 65:
			return AppUtils.loadResourceFromObb(
					"vaquero_chaleco2.png", "isla4/juego2/1/");
		case 66:
			return AppUtils.loadResourceFromObb(
					"vaquero_vaqueros2.png", "isla4/juego2/1/");
		case 67:
			return AppUtils.loadResourceFromObb(
					"vaquero_cinturon2.png", "isla4/juego2/1/");
		case 68:
			return AppUtils.loadResourceFromObb(
					"vaquero_camisa2.png", "isla4/juego2/1/");
		case 69:
			return AppUtils.loadResourceFromObb(
					"vaquero_pantalon2.png", "isla4/juego2/1/");
		case 610:
			return AppUtils.loadResourceFromObb(
					"vaquero_botas1.png", "isla4/juego2/1/");
		case 611:
			return AppUtils.loadResourceFromObb(
					"vaquero_pantalon1.png", "isla4/juego2/1/");
		case 612:
			return AppUtils.loadResourceFromObb(
					"vaquero_camisa1.png", "isla4/juego2/1/");
		case 613:
			return AppUtils.loadResourceFromObb(
					"vaquero_cinturon1.png", "isla4/juego2/1/");
		case 614:
			return AppUtils.loadResourceFromObb(
					"vaquero_chaleco1.png", "isla4/juego2/1/");
		case 615:
			return AppUtils.loadResourceFromObb(
					"vaquero_panuelo1.png", "isla4/juego2/1/");
		case 616:
			return AppUtils.loadResourceFromObb(
					"vaquero_vaqueros1.png", "isla4/juego2/1/");
		case 617:
			return AppUtils.loadResourceFromObb(
					"vaquero_sombrero1.png", "isla4/juego2/1/");

		default:
			return AppUtils.loadResourceFromObb("vaquero_chaleco1.png",
					"isla4/juego2/1/");
		}
	}

	/**
	 * Identifier of a falling item for its part code; these strings must equal those of the
	 * two-argument version, because setVisibleCapa compares them to reveal layers. An unknown code
	 * returns an empty string.
	 */
	private String getNomIdentificador(int element) {

		switch (element) {
		case 11:
			return "gladiador_armadura";
		case 12:
			return "gladiador_botas";
		case 13:
			return "gladiador_casco";
		case 14:
			return "gladiador_escudo";
		case 15:
			return "gladiador_espada";
		case 16:
			return "gladiador_falda";

		case 21:
			return "heroe_capa";
		case 22:
			return "heroe_mascara";
		case 23:
			return "heroe_camiseta";
		case 24:
			return "heroe_pantalones";
		case 25:
			return "heroe_guantederecho";
		case 26:
			return "heroe_guanteizquierdo";

		case 31:
			return "payaso_sombrero";
		case 32:
			return "payaso_peluca";
		case 33:
			return "payaso_pajarita";
		case 34:
			return "payaso_zapatos";
		case 35:
			return "payaso_mono";

		case 41:
			return "pirata_sombrero";
		case 42:
			return "pirata_camisa";
		case 43:
			return "pirata_chaleco";
		case 44:
			return "pirata_botas";
		case 45:
			return "pirata_cinturon";
		case 46:
			return "pirata_pantalones";

		case 51:
			return "robot_llave";
		case 52:
			return "robot_casco";
		case 53:
			return "robot_brazoderecho";
		case 54:
			return "robot_caja";
		case 55:
			return "robot_brazoizquierdo";
		case 56:
			return "robot_zapatos";
		case 57:
			return "robot_piernas";

		case 61:
			return "vaquero_sombrero";
		case 62:
			return "vaquero_panuelo";
		case 63:
			return "vaquero_camisa";
		case 64:
			return "vaquero_estrella";
		case 65:
			return "vaquero_chaleco";
		case 66:
			return "vaquero_vaqueros";
		case 67:
			return "vaquero_cinturon";
		case 68:
			return "vaquero_pantalon";
		case 69:
			return "vaquero_botas";
		default:
			return "";
		}
	}

	// An element not matched by its costume falls through to the following costumes
	private String getNomIdentificador(int tipo, int element) {
		// Worked cases: tipo 1 with element 13 returns gladiador_casco; tipo 1 with element 23
		// falls into the hero switch and returns heroe_camiseta; a code in none of the lists
		// reaches the break after the cowboy switch and returns an empty string.
		switch (tipo) {
		case 1:
			// Gladiador
			switch (element) {
			case 11:
				return "gladiador_armadura";
			case 12:
				return "gladiador_botas";
			case 13:
				return "gladiador_casco";
			case 14:
				return "gladiador_escudo";
			case 15:
				return "gladiador_espada";
			case 16:
				return "gladiador_falda";

			default:
				break;
			}
		case 2:
			// Heroe
			switch (element) {
			case 21:
				return "heroe_capa";
			case 22:
				return "heroe_mascara";
			case 23:
				return "heroe_camiseta";
			case 24:
				return "heroe_pantalones";
			case 25:
				return "heroe_guantederecho";
			case 26:
				return "heroe_guanteizquierdo";

			default:
				break;
			}
		case 3:
			// Payaso
			switch (element) {
			case 31:
				return "payaso_sombrero";
			case 32:
				return "payaso_peluca";
			case 33:
				return "payaso_pajarita";
			case 34:
				return "payaso_zapatos";
			case 35:
				return "payaso_mono";

			default:
				break;
			}
		case 4:
			// Pirata
			switch (element) {
			case 41:
				return "pirata_sombrero";
			case 42:
				return "pirata_camisa";
			case 43:
				return "pirata_chaleco";
			case 44:
				return "pirata_botas";
			case 45:
				return "pirata_cinturon";
			case 46:
				return "pirata_pantalones";

			default:
				break;
			}
		case 5:
			// Robot
			switch (element) {
			case 51:
				return "robot_llave";
			case 52:
				return "robot_casco";
			case 53:
				return "robot_brazoderecho";
			case 54:
				return "robot_caja";
			case 55:
				return "robot_brazoizquierdo";
			case 56:
				return "robot_zapatos";
			case 57:
				return "robot_piernas";

			default:
				break;
			}
		case 6:
			// Vaquero
			switch (element) {
			case 61:
				return "vaquero_sombrero";
			case 62:
				return "vaquero_panuelo";
			case 63:
				return "vaquero_camisa";
			case 64:
				return "vaquero_estrella";
			case 65:
				return "vaquero_chaleco";
			case 66:
				return "vaquero_vaqueros";
			case 67:
				return "vaquero_cinturon";
			case 68:
				return "vaquero_pantalon";
			case 69:
				return "vaquero_botas";

			default:
				break;
			}
			break;

		default:
			break;
		}

		return "";
	}

	/**
	 * Runs on the UI thread at each movement tick; each item moves itself one step.
	 */
	private void uploadAllPosition() {
		for (ImageViewGame21Drag image : listElements) {
			image.uploadPosition();
		}
	}

	/**
	 * Spawn request from startGame, from an item that has fully entered the screen and from a
	 * correct drop; ignored once the view is gone.
	 */
	private void startNewElementGame() {
		if (isVisible) {
			loadInBackground();
		}
	}

	/**
	 * Decoding, cropping and scaling run on a worker thread, and the views are added on the UI
	 * thread. Any exception, such as a null crop, is caught and logged, and no item is added.
	 */
	private void loadInBackground() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					if (isVisible) {
						// Each item gets its own wrapper sharing layoutElements' layout params, so
						// every wrapper occupies the same slot in relArmario.
						final RelativeLayout rel = new RelativeLayout(activity);
						RelativeLayout.LayoutParams relParams = (LayoutParams) layoutElements
								.getLayoutParams();
						rel.setGravity(Gravity.CENTER_HORIZONTAL);
						rel.setLayoutParams(relParams);

						// Chosen before anything is decoded; getNewTipoElement also updates
						// lastTipo.
						final int tipo = getNewTipoElement();

						final ImageViewGame21Drag image = new ImageViewGame21Drag(
								activity);
						image.setNomIdentificador(getNomIdentificador(tipo));

						// Cropping to the opaque pixels also stores the item's drop region, which
						// is built from relDino's current position.
						Bitmap bmTemp = cropBitmapTransparency(tipo, image);

						// Scale fits the longer side of the crop into the measured box and is kept
						// by the item as its start scale.
						float scaleFactorOrigin = calculateScaleFactor(
								bmTemp.getWidth(), bmTemp.getHeight());
						bmTemp = Bitmap.createScaledBitmap(bmTemp,
								(int) (bmTemp.getWidth() * scaleFactorOrigin),
								(int) (bmTemp.getHeight() * scaleFactorOrigin),
								true);

						int witdhFinal = (int) (bmTemp.getWidth() * scaleFactorOrigin);
						int heightFinal = bmTemp.getHeight();

						Log.v("UploadPosition", "scaleFactorOrigin= "
								+ scaleFactorOrigin);
						Log.v("UploadPosition", "witdhFinal= " + witdhFinal);
						Log.v("UploadPosition", "heightFinal= " + heightFinal);

						final LayoutParams params = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						// With the item aligned to the wrapper's bottom, a negative bottom margin
						// equal to its height puts it just below the bottom edge.
						params.setMargins(0, 0, 0, -heightFinal);

						// Codes 64, 45 and 67 are padded inside the box: 64 on all sides, 45 and
						// 67 only top and bottom. Example: box 200 by 200 and bitmap 80 by 40 give
						// side padding 60 and vertical padding 80, and a bottom margin of minus
						// 120.
						if (tipo == 64 || tipo == 45 || tipo == 67) {
							int paddingLateral = (witdhCuadro - bmTemp
									.getWidth()) / 2;
							int paddingVertical = (heightCuadro - bmTemp
									.getHeight()) / 2;

							if (tipo == 64) {
								image.setPadding(paddingLateral,
										paddingVertical, paddingLateral,
										paddingVertical);
							} else if (tipo == 45 || tipo == 67) {
								image.setPadding(0, paddingVertical, 0,
										paddingVertical);
							}
							params.setMargins(0, 0, 0, -(heightFinal
									+ paddingVertical));
						} else if (AppUtils.isTablet && AppUtils.isXLargeScreen
								&& AppUtils.isHdpi) {
							params.setMargins(0, 0, 0, -(heightFinal - 50));
						} else if (!AppUtils.isTablet && AppUtils.isXxxhdpi) {
							params.setMargins(0, 0, 0, -(heightFinal - 80));
						} else if (!AppUtils.isTablet && AppUtils.isXxhdpi) {
							params.setMargins(0, 0, 0, -(heightFinal - 50));
						} else {
							params.setMargins(0, 0, 0, -heightFinal);
						}

						params.addRule(RelativeLayout.CENTER_HORIZONTAL);
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

						// firstDigit turns the part code into its costume, for example 45 into 4,
						// which checkCorrectElement compares with tipoGeneralActual.
						image.setTipoGeneral(firstDigit(tipo));
						image.setTipoElement(tipo);
						image.setStartScale(scaleFactorOrigin);
						image.setImageBitmap(bmTemp);
						// The cropped, scaled bitmap is what MyFirstTouchListener copies into
						// imageMove.
						image.setBitmapCropped(bmTemp);
						image.setTimeTotal(timeTotalActual);
						image.setOffsetBottomScreen(offsetEntreElements);
						image.setRel(rel);
						image.setOnTouchListener(new MyFirstTouchListener());
						image.setLayoutParams(params);

						activity.runOnUiThread(new Runnable() {
							public void run() {
								if (isVisible) {
									try {
										// Index 1 places the wrapper right after relArmario's
										// first child rather than on top of the other children.
										relArmario.addView(rel, 1);
										rel.addView(image);
										listElements.add(image);
										Log.v("QttElements", "listElements size= "
												+ listElements.size());
										// Two callbacks: when an item finishes its run without
										// having been dragged it is cleared and detached from the
										// list and both layouts, and when it is fully inside the
										// screen it asks for the next item, so each item spawns
										// its successor.
										image.setOnEndAnimation(new ImageViewGame21Drag.onEndAnimation() {
											public void onAnimationEnd(boolean correct) {
												// A dragged item is left alone here, since
												// checkCorrectElement or animateToPosition handles
												// it.
												if (!image.isDragged()) {

													Log.v("UploadPosition", "On end widthFinal= " + image.getWidth());
													Log.v("UploadPosition", "On end heightFinal= " + image.getHeight());												

													Log.v("EndAnimation", "!image.isDragged()");
													image.clearAll();
													listElements.remove(image);
													rel.removeView(image);
													relArmario.removeView(rel);

													Log.v("EndAnimation",
															"listElements.size()= "
																	+ listElements.size());
													if (listElements.size() == 0) {
														Log.v("EndAnimation", "listElements.size()==0");
													}
												}
											}

											public void onAnimationInsideScreen() {
												Log.v("EndAnimation", "onAnimationInsideScreen");
												if (isVisible) {
													startNewElementGame();
												}
											}
										});
									} catch (Exception e) {
										// Failures on the UI side, such as the views being
										// detached, are logged and the item is dropped.
										Log.v("Exception", "Exception error!!!!! e= " + e.getMessage());
									}
								}
							}
						});
					}

				} catch (Exception e) {
					Log.v("Exception", "Exception error!!!!! e= " + e.getMessage());
				}
			}
		});
		t.start();
	}

	/**
	 * Picks the next element code. When getRandom(1, 100) exceeds 75, or no code is left to get, a
	 * decoy from another costume is chosen, retrying until it differs from lastTipo. Otherwise a
	 * code that is still needed is taken. With only one code left, a decoy is sent instead if
	 * lastTipo is that same code.
	 */
	private int getNewTipoElement() {
		int newTipo = 0;
		if (AppUtils.getRandom(1, 100) > 75 || listElementsToGet.isEmpty()) {
			// Element from another costume

			int randomTipo = AppUtils.getRandom(1, 6);

			// The decoy costume is drawn from the other five, so it always fails the costume check
			// in checkCorrectElement.
			while (randomTipo == tipoGeneralActual) {
				randomTipo = AppUtils.getRandom(1, 6);
			}

			// Redraws until the part differs from the previous item; lastTipo then holds the
			// decoy.
			do {
				newTipo = getTipoByTipoGeneral(randomTipo);
			} while (newTipo == lastTipo);

			lastTipo = newTipo;

			return newTipo;
		} else {
			// Example: with [61, 62] left and lastTipo 61, draws repeat until 62 comes up.
			if (listElementsToGet.size() > 1) {
				newTipo = listElementsToGet.get(AppUtils.getRandom(0,
						listElementsToGet.size() - 1));

				while (newTipo == lastTipo) {
					newTipo = listElementsToGet.get(AppUtils.getRandom(0,
							listElementsToGet.size() - 1));
				}

				lastTipo = newTipo;
				return newTipo;
			} else {
				// With one code left, say [35], and lastTipo 35, a decoy goes out and lastTipo
				// changes, so the next call can send 35 again.
				newTipo = listElementsToGet.get(0);

				if (lastTipo == newTipo) {
					// Element from another costume

					int randomTipo = AppUtils.getRandom(1, 6);

					while (randomTipo == tipoGeneralActual) {
						randomTipo = AppUtils.getRandom(1, 6);
					}

					do {
						newTipo = getTipoByTipoGeneral(randomTipo);
					} while (newTipo == lastTipo);

					lastTipo = newTipo;

					return newTipo;
				} else {
					// lastTipo is not updated on this path.
					return newTipo;
				}
			}
		}
	}

	/**
	 * Random part code of a costume, using the same code ranges as selectNewTipoGeneral; any other
	 * costume number returns 0.
	 */
	private int getTipoByTipoGeneral(int randomTipo) {
		switch (randomTipo) {
		case 1:
			return AppUtils.getRandom(11, 16);
		case 2:
			return AppUtils.getRandom(21, 26);
		case 3:
			return AppUtils.getRandom(31, 35);
		case 4:
			return AppUtils.getRandom(41, 46);
		case 5:
			return AppUtils.getRandom(51, 57);
		case 6:
			return AppUtils.getRandom(61, 69);

		default:
			return 0;
		}

	}

	/**
	 * Divides by 10 until one digit remains and drops the sign, so 413 gives 4 and -57 gives 5.
	 */
	public static int firstDigit(int n) {
		// Remove last digit until single digit is left
		while (n <= -10 || 10 <= n) {
			n /= 10;
		}
		// return absolute value
		return Math.abs(n);
	}

	/**
	 * Scans every pixel of the item's source bitmap for alpha above 0 to find the tight bounding
	 * box, returns the cropped bitmap, and stores on the item the screen rectangle a drop must
	 * hit. Example: a 100 by 100 source opaque in x 20 to 59 and y 10 to 89 crops to 40 by 80;
	 * with relDino at left 300 and top 50 the region is 320, 60, 360, 140 before any widening. A
	 * fully transparent source returns null.
	 */
	static Bitmap cropBitmapTransparency(int tipo, ImageViewGame21Drag image) {

		Bitmap sourceBitmap = getRealBitmapByTipo(tipo);

		Log.v("ComputCrop", "sourceBitmap height=  " + sourceBitmap.getHeight());
		Log.v("ComputCrop", "sourceBitmap width=  " + sourceBitmap.getWidth());

		int minX = sourceBitmap.getWidth();
		int minY = sourceBitmap.getHeight();
		int maxX = -1;
		int maxY = -1;

		for (int y = 0; y < sourceBitmap.getHeight(); y++) {
			for (int x = 0; x < sourceBitmap.getWidth(); x++) {
				// getPixel returns ARGB, so the top byte is the alpha.
				int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
				if (alpha > 0) // pixel is not 100% transparent
				{
					if (x < minX)
						minX = x;
					if (x > maxX)
						maxX = x;
					if (y < minY)
						minY = y;
					if (y > maxY)
						maxY = y;

				}
			}
		}

		Bitmap bitmap = null;

		// With no opaque pixel the max values stay at -1 and the min values at the bitmap size, so
		// this test catches the empty case.
		if ((maxX < minX) || (maxY < minY)) {
			bitmap = null; // Bitmap is entirely transparent
		} else {

			Rect regionDesti = new Rect();

			regionDesti.left = relDino.getLeft() + minX;
			regionDesti.top = relDino.getTop() + minY;
			regionDesti.right = regionDesti.left + (maxX - minX) + 1;
			regionDesti.bottom = regionDesti.top + (maxY - minY) + 1;

			// On xxhdpi and xxxhdpi phones left and top move to 50 px outside relDino's own edge,
			// replacing the crop offset, and right and bottom grow by 50; each change applies only
			// when the dino is more than 50 px away from that screen edge.
			if (!AppUtils.isTablet && (AppUtils.isXxxhdpi || AppUtils.isXxhdpi)) {
				if (relDino.getLeft() - 50 > 0) {
					regionDesti.left = relDino.getLeft() - 50;
				}

				if (relDino.getTop() - 50 > 0) {
					regionDesti.top = relDino.getTop() - 50;
				}
				if (relDino.getRight() + 50 < AppUtils.screenWidth) {
					regionDesti.right = regionDesti.right + 50;
				}

				if (relDino.getBottom() + 50 < AppUtils.screenHeight) {
					regionDesti.bottom = regionDesti.bottom + 50;
				}
			} else if (!AppUtils.isTablet
					&& (AppUtils.isHdpi || AppUtils.isMdpi)) {

				if (relDino.getLeft() - 20 > 0) {
					regionDesti.left = relDino.getLeft() - 20;
				}

				if (relDino.getTop() - 20 > 0) {
					regionDesti.top = relDino.getTop() - 20;
				}

				if (relDino.getRight() + 20 < AppUtils.screenWidth) {
					regionDesti.right = regionDesti.right + 20;
				}

				if (relDino.getBottom() + 20 < AppUtils.screenHeight) {
					regionDesti.bottom = regionDesti.bottom + 20;
				}
			}

			else if (AppUtils.isTablet && AppUtils.isXLargeScreen
					&& AppUtils.isHdpi) {

				if (relDino.getLeft() - 50 > 0) {
					regionDesti.left = relDino.getLeft() - 50;
				}

				if (relDino.getTop() - 50 > 0) {
					regionDesti.top = relDino.getTop() - 50;
				}

				if (relDino.getRight() + 50 < AppUtils.screenWidth) {
					regionDesti.right = regionDesti.right + 50;
				}

				if (relDino.getBottom() + 50 < AppUtils.screenHeight) {
					regionDesti.bottom = regionDesti.bottom + 50;
				}
			}

			if (image != null) {
				image.setRegionDesti(regionDesti);
			}
			Log.v("ComputCrop", "relDino.getLeft()=  " + regionDesti.left);
			Log.v("ComputCrop", "relDino.getTop()=  " + regionDesti.top);
			Log.v("ComputCrop", "regionDesti.right =  " + regionDesti.right);
			Log.v("ComputCrop", "regionDesti.bottom=  " + regionDesti.bottom);

			// Width and height add 1 because both min and max are inclusive pixel indices.
			bitmap = Bitmap.createBitmap(sourceBitmap, minX, minY,
					(maxX - minX) + 1, (maxY - minY) + 1);
		}
		return bitmap;
	}

	/**
	 * Runs on a worker thread after a layer has faded in: finds the layer's opaque bounding box,
	 * then on the UI thread replaces its bitmap with the crop and offsets it by left and top
	 * margins equal to the box origin, so the visible part stays in place. Example: a box starting
	 * at x 40, y 120 gives margins 40 and 120.
	 */
	void cropCapaBitmapTransparency(final Capa capa) {

		Bitmap sourceBitmap = ((BitmapDrawable) capa.getDrawable()).getBitmap();

		int minX = sourceBitmap.getWidth();
		int minY = sourceBitmap.getHeight();
		int maxX = -1;
		int maxY = -1;

		for (int y = 0; y < sourceBitmap.getHeight(); y++) {
			for (int x = 0; x < sourceBitmap.getWidth(); x++) {
				int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
				if (alpha > 0) // pixel is not 100% transparent
				{
					if (x < minX)
						minX = x;
					if (x > maxX)
						maxX = x;
					if (y < minY)
						minY = y;
					if (y > maxY)
						maxY = y;

				}
			}
		}

		// Final copies are needed because the anonymous Runnable below reads them.
		final int minXDef = minX;
		final int minYDef = minY;
		final int maxXDef = maxX;
		final int maxYDef = maxY;

		final LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(minX, minY, 0, 0);

		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (sourceBitmap != null) {
						capa.setLayoutParams(params);

						capa.setImageBitmap(Bitmap.createBitmap(sourceBitmap,
								minXDef, minYDef, (maxXDef - minXDef) + 1,
								(maxYDef - minYDef) + 1));
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Lowers the scale from 1 in steps of 0.02 until the longer side fits the box minus its
	 * offset, then caps it at 0.8. Example: width 500, height 300 and box width 205 stop at about
	 * 0.40, when 500 times the scale reaches 200; a 100 by 100 image stops after one step at 0.98
	 * and is capped to 0.8.
	 */
	private float calculateScaleFactor(int witdh, int height) {
		float scaleFactor = 1;

		Log.v("ScaleFactor", "witdh=" + witdh);
		Log.v("ScaleFactor", "height=" + height);

		if (witdh > height) {
			// Starting at 2000 forces at least one step unless the box is wider than 2005 px.
			int witdhFinal = 2000;
			// Versus widtdh
			while (witdhFinal > (witdhCuadro - cuadroCenterOffsetWidth)) {
				scaleFactor = scaleFactor - 0.02f;

				witdhFinal = (int) (witdh * scaleFactor);
				Log.v("ScaleFactor", "scaleFactor=" + scaleFactor);
				Log.v("ScaleFactor", "witdhFinal=" + witdhFinal);
			}
		} else {
			// Versus height
			Log.v("ScaleFactor",
					"(heightCuadro-cuadroCenterOffsetHeight)="
							+ (heightCuadro - cuadroCenterOffsetHeight));

			int heightFinal = 2000;

			while (heightFinal > (heightCuadro - cuadroCenterOffsetHeight)) {
				scaleFactor = scaleFactor - 0.02f;

				heightFinal = (int) (height * scaleFactor);

				Log.v("ScaleFactor", "scaleFactor=" + scaleFactor);
				Log.v("ScaleFactor", "heightFinal=" + heightFinal);
			}
		}

		Log.v("ScaleFactor", "scaleFactor=" + scaleFactor);

		if (scaleFactor > 0.8f) {
			scaleFactor = 0.8f;
		}

		return scaleFactor;
	}

	/**
	 * Replaces the drag copy with a fresh view carrying its own touch listener; used when
	 * imageMove is null.
	 */
	private void addImageMove() {
		relCopies.removeView(imageMove);

		imageMove = new ImageView(activity);
		imageMove.setOnTouchListener(new MyTouchListenerCopia());
		relCopies.addView(imageMove);
	}

	/**
	 * A turn ends when no code is left to get: the completed count rises, controls stay disabled
	 * until the new layers or the sample popup re-enable them, and the next costume starts.
	 */
	private void checkFinishTurn() {
		Log.v("RunState", "checkFinishTurn");
		Log.v("RunState", "qttElementsCorrectesByFase=" + qttElementsCorrectesByFase);
		Log.v("RunState", "qttElementsCorrectesByFaseActual=" + qttElementsCorrectesByFaseActual);

		if (listElementsToGet.size() == 0) {

			Log.v("Game2", "checkFinishTurn");
			qttModelFinished++;

			AppUtils.disableEnableControls(false, relTotal);

			startNewTurn();
		}
	}

	/**
	 * Handles a drop at raw screen coordinates. Wrong costume: the copy flies back and speed
	 * resets. Right costume but the part already placed: same. Inside the region: voice, 7 percent
	 * speed-up, copy fades, a successor is spawned if needed, the item and its code go, and the
	 * matching layers appear. Right costume outside the region: the copy flies back and speed is
	 * unchanged. Returns true only for the hit.
	 */
	private boolean checkCorrectElement(int x, int y) {
		boolean correct = false;

		Log.v("Game2", "checkCorrectElement x= " + x);
		Log.v("Game2", "checkCorrectElement y= " + y);
		Log.v("Game2", "tipoGeneralActual= " + tipoGeneralActual);
		Log.v("Game2", "viewDesti.getTipoGeneral()= " + viewDesti.getTipoGeneral());
		Log.v("Game2", "viewDesti.getRegionDesti() x= " + viewDesti.getRegionDesti().left);
		Log.v("Game2", "viewDesti.getRegionDesti() y= " + viewDesti.getRegionDesti().top);
		Log.v("Game2", "viewDesti.getRegionDesti() width= " + viewDesti.getRegionDesti().right);
		Log.v("Game2", "viewDesti.getRegionDesti() height= " + viewDesti.getRegionDesti().bottom);

		if (viewDesti.getTipoGeneral() == tipoGeneralActual) {
			Rect regionDesti = viewDesti.getRegionDesti();

			Log.v("ComputCrop",
					"pre viewDesti.getRegionDesti() x= "
							+ viewDesti.getRegionDesti().left);
			Log.v("ComputCrop",
					"pre viewDesti.getRegionDesti() y= "
							+ viewDesti.getRegionDesti().top);
			Log.v("ComputCrop",
					"pre viewDesti.getRegionDesti() width= "
							+ viewDesti.getRegionDesti().right);
			Log.v("ComputCrop",
					"pre viewDesti.getRegionDesti() height= "
							+ viewDesti.getRegionDesti().bottom);

			Log.v("ComputCrop", "checkCorrectElement x= " + x);
			Log.v("ComputCrop", "checkCorrectElement y= " + y);

			// For codes 64, 45 and 67 the hit region grows by 30 px left and top and by 60 px
			// right and bottom.
			if (viewDesti.getTipoElement() == 64
					|| viewDesti.getTipoElement() == 45
					|| viewDesti.getTipoElement() == 67) {
				regionDesti.left = regionDesti.left - 30;
				regionDesti.right = regionDesti.right + 60;

				regionDesti.top = regionDesti.top - 30;
				regionDesti.bottom = regionDesti.bottom + 60;

				Log.v("viewDesti",
						"viewDesti.getRegionDesti() x= "
								+ viewDesti.getRegionDesti().left);
				Log.v("viewDesti",
						"viewDesti.getRegionDesti() y= "
								+ viewDesti.getRegionDesti().top);
				Log.v("viewDesti",
						"viewDesti.getRegionDesti() width= "
								+ viewDesti.getRegionDesti().right);
				Log.v("viewDesti",
						"viewDesti.getRegionDesti() height= "
								+ viewDesti.getRegionDesti().bottom);
			}

			// A matching costume whose code is no longer in the list counts as wrong.
			if (!listElementsToGet.contains(viewDesti.getTipoElement())) {
				Log.v("Game2", "listElementsSetted contains");

				animateToPosition();
				restartSpeed();

			} else if (regionDesti.contains(x, y)) {
				playSoundByTipo(viewDesti.getTipoElement());

				correct = true;
				modifySpeed(7);
				Log.v("Game2", "Correcte!");

				setInvisibleImageMove();

				// Unless isShowOtherElement says the item already asked for a successor, it is
				// flagged through setLaunchNewElement and a new item is spawned, so removing it
				// does not stop the stream of items.
				if (!viewDesti.isShowOtherElement()) {
					viewDesti.setLaunchNewElement(true);
					startNewElementGame();
				}

				// The dropped item leaves the moving list and both layouts at once; the copy view
				// is what fades out.
				listElements.remove(viewDesti);
				relArmario.removeView(viewDesti.getRel());
				viewDesti.getRel().removeView(viewDesti);

				Log.v("CheckElement", "viewDesti.getTipoElement()= " + viewDesti.getTipoElement());
				// Iterating a CopyOnWriteArrayList works on a snapshot, so removing inside the
				// loop is allowed; the Integer compares with the int code by unboxing, and remove
				// takes the object rather than an index.
				for (Integer integer : listElementsToGet) {
					Log.v("CheckElement", "listElementsToGet integer= "
							+ integer);

					if (integer == viewDesti.getTipoElement()) {
						Log.v("CheckElement", "integer==Integer");
						listElementsToGet.remove(integer);
					}
				}

				// Reveals every layer whose identifier equals the item's, so a part can show
				// several layers at once.
				setVisibleCapa(viewDesti.getNomIdentificador());

			} else {

				animateToPosition();

			}
		} else {

			animateToPosition();

			restartSpeed();
		}
		return correct;
	}

	/**
	 * Voice clip for a part code; some parts share a clip, such as 25 and 26 for gloves. When a
	 * clip is already playing no new one is created and start is called on the player already
	 * running.
	 */
	private void playSoundByTipo(int tipo) {
		try {
			if (speachSounds != null && !speachSounds.isPlaying()) {
				speachSounds.release();
				switch (tipo) {
				case 11:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_armor);
					break;
				case 12:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_footcover);
					break;
				case 13:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_helmet_2);
					break;
				case 14:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_shield);
					break;
				case 15:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_sword);
					break;
				case 16:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_trousers);
					break;

				case 21:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_cape);
					break;
				case 22:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_mask);
					break;
				case 23:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_t_shirt);
					break;
				case 24:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_leggins);
					break;
				case 25:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_gloves);
					break;
				case 26:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_gloves);
					break;

				case 31:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_hat);
					break;
				case 32:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_wig);
					break;
				case 33:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_bow);
					break;
				case 34:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_shoes);
					break;
				case 35:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_suit);
					break;

				case 41:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_piratehat);
					break;
				case 42:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_t_shirt);
					break;
				case 43:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_vest);
					break;
				case 44:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_boots);
					break;
				case 45:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_belt);
					break;
				case 46:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_trousers);
					break;

				case 51:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_wrench);
					break;
				case 52:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_helmet);
					break;
				case 53:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_arms);
					break;
				case 54:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_body);
					break;
				case 55:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_arms);
					break;
				case 56:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_shoes);
					break;
				case 57:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_legs);
					break;

				case 61:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_hat);
					break;
				case 62:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_neckscarf);
					break;
				case 63:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_plaidshirt);
					break;
				case 64:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_sheriffbadge);
					break;
				case 65:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_vest);
					break;
				case 66:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_footcover);
					break;
				case 67:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_belt);
					break;
				case 68:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_jeans);
					break;
				case 69:
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_boots);
					break;

				default:
					break;
				}
			}
			if (speachSounds != null) {
				speachSounds.start();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reveals every layer whose identifier equals nomCapa; for the pirate, camisa shows four
	 * layers. capaDino and capaBrazos never match a part identifier.
	 */
	private void setVisibleCapa(String nomCapa) {

		Log.v("Game2", "setVisibleCapa capa=" + nomCapa);

		for (Capa capa : listCapasActual) {
			Log.v("Game2", "ListCapas capa=" + capa.getNomIdentificador());

			if (capa.getNomIdentificador().compareTo(nomCapa) == 0) {
				showCapa(capa);
			}
		}
	}

	/**
	 * Fades the copy out over 300 ms and then replaces it with a fresh, empty view ready for the
	 * next drag.
	 */
	private void setInvisibleImageMove() {

		ObjectAnimator capaAlpha = ObjectAnimator.ofFloat(imageMove, "alpha",
				1f, 0f).setDuration(300);
		capaAlpha.setInterpolator(new LinearInterpolator());

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(new LinearInterpolator());

		animatorSet.play(capaAlpha);

		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				relCopies.removeView(imageMove);
				imageMove = new ImageView(activity);
				imageMove.setOnTouchListener(new MyTouchListenerCopia());
				relCopies.addView(imageMove);
			}
		});

		// Cridam a l'animacio.
		animatorSet.start();

	}

	/**
	 * Zero-length animation that sets the copy's alpha to 1 at once, so it is visible as soon as
	 * the drag starts.
	 */
	private void setVisibleImageMove() {

		ObjectAnimator capaAlpha = ObjectAnimator.ofFloat(imageMove, "alpha",
				0f, 1f).setDuration(0);
		capaAlpha.setInterpolator(new LinearInterpolator());

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(new LinearInterpolator());

		animatorSet.play(capaAlpha);

		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
			}
		});

		// Cridam a l'animacio.
		animatorSet.start();

	}

	/**
	 * Fades a layer in over 300 ms, making it visible when the fade starts, then crops it on a
	 * worker thread once the fade ends.
	 */
	private void showCapa(final Capa capa) {

		Log.v("Game2", "showCapa=" + capa.getNomIdentificador());

		ObjectAnimator capaAlpha = ObjectAnimator.ofFloat(capa, "alpha", 0f, 1f)
				.setDuration(300);
		capaAlpha.setInterpolator(new LinearInterpolator());

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(new LinearInterpolator());

		animatorSet.play(capaAlpha);

		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator arg0) {
				Log.v("Game2", "showCapaonAnimationStart ");
				capa.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator arg0) {

				Thread t = new Thread(new Runnable() {
					public void run() {
						if (isVisible) {
							cropCapaBitmapTransparency(capa);
						}
					}
				});
				t.start();
			}
		});

		// Cridam a l'animacio.
		animatorSet.start();

	}

	/**
	 * Instantly hides or shows an item while its copy stands in for it during a drag.
	 */
	private void setAlphaForView(ImageViewGame21Drag image, boolean hide) {

		if (hide) {
			ObjectAnimator alphaAnim = ObjectAnimator
					.ofFloat(image, "alpha", 1f, 0f).setDuration(0);
			alphaAnim.start();
		} else {
			ObjectAnimator alphaAnim = ObjectAnimator
					.ofFloat(image, "alpha", 0f, 1f).setDuration(0);
			alphaAnim.start();
		}

	}

	/**
	 * The copy holds the bitmap already reduced by the item's start scale; scaling by its inverse
	 * shows it at source size, so a start scale of 0.4 gives a factor of 2.5.
	 */
	private void animateToRealSize(float scalefactor) {

		float factorScale = 1 / scalefactor;

		ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageMove, "scaleX",
				factorScale).setDuration(100);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageMove, "scaleY",
				factorScale).setDuration(100);
		AnimatorSet scaleUp = new AnimatorSet();
		scaleUp.play(scaleX).with(scaleY);
		scaleUp.start();

	}

	/**
	 * Plays the error effect, then over 100 ms slides the copy back over the item and shrinks it
	 * to the start scale; at the end the item is shown again and the copy is replaced. The screen
	 * distance is multiplied by the start scale, so with the item 150 px away and a scale of 0.5
	 * the translation is 75.
	 */
	private void animateToPosition() {
		fxSounds.playSoundNotReadyWithVolume(1,
				R.raw.sfx_accion_incorrecta,20.0f);

		float factorScale = 1 / viewDesti.getStartScale();

		Log.v("Animate", "animateToPosition");

		int viewCoordsOrigen[] = new int[2];
		imageMove.getLocationOnScreen(viewCoordsOrigen);

		int viewCoords[] = new int[2];
		viewDesti.getLocationOnScreen(viewCoords);

		int xDiferencia = ((int) ((float) (viewDesti.getWidth()) * factorScale)) / 2;

		Log.v("Animate", "viewDesti.getWitdh= " + viewDesti.getWidth());
		Log.v("Animate",
				"viewDesti.getWitdh scaled= " + viewDesti.getWidth()
						* factorScale);
		Log.v("Animate", "xDiferencia= " + xDiferencia);

		Log.v("Animate", "viewCoords[0]= " + viewCoords[0]);
		Log.v("Animate", "viewCoordsOrigen[0]= " + viewCoordsOrigen[0]);
		Log.v("Animate", "viewDesti.getLeft= " + imageMove.getLeft());

		int finalYPostition = viewCoords[1] - viewCoordsOrigen[1];
		int finalXposition = viewCoords[0] - viewCoordsOrigen[0];

		finalXposition = (int) (viewDesti.getWidth() * finalXposition
				/ ((float) viewDesti.getWidth() * factorScale));

		finalYPostition = (int) (viewDesti.getHeight() * finalYPostition
				/ ((float) viewDesti.getHeight() * factorScale));

		Log.v("Animate", "finalYPostition= " + finalYPostition);
		Log.v("Animate", "finalXposition= " + finalXposition);

		ObjectAnimator animH = ObjectAnimator.ofFloat(imageMove,
				"translationX", 0, finalXposition).setDuration(100);
		ObjectAnimator animV = ObjectAnimator.ofFloat(imageMove,
				"translationY", 0, finalYPostition).setDuration(100);
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageMove, "scaleX",
				viewDesti.getStartScale()).setDuration(100);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageMove, "scaleY",
				viewDesti.getStartScale()).setDuration(100);

		animH.setInterpolator(new LinearInterpolator());
		animV.setInterpolator(new LinearInterpolator());
		scaleX.setInterpolator(new LinearInterpolator());
		scaleY.setInterpolator(new LinearInterpolator());

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(new LinearInterpolator());

		animatorSet.play(animH).with(animV).with(scaleX).with(scaleY);

		animatorSet.start();

		animatorSet
				.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator arg0) {
					}

					@Override
					public void onAnimationEnd(Animator arg0) {
						// Clearing the dragged flag lets the item's end-of-run callback remove it
						// again later.
						viewDesti.setDragged(false);
						viewDesti.setVisibility(View.VISIBLE);
						setAlphaForView(viewDesti, false);
						imageMove.setVisibility(View.INVISIBLE);
						relCopies.removeView(imageMove);
						imageMove = new ImageView(activity);
						imageMove.setOnTouchListener(new MyTouchListenerCopia());
						relCopies.addView(imageMove);
					}
				});
	}

	/**
	 * Starts the 10 ms countdown and the movement timer, whose period is timeTotalActual divided
	 * by the number of steps across the screen. Example: width 1080 uses 3 px steps, so 360 steps
	 * and 4000 / 360 = 11 ms; width 1440 uses 5 px, 288 steps and 13 ms, with integer division.
	 */
	private void startCronos() {
		myTimerCounter = new Timer();
		MyTimerTaskCounter myTask2 = new MyTimerTaskCounter();
		myTimerCounter.schedule(myTask2, 0, 10);

		isCounting = true;

		// Screens up to 850 px wide keep the 1 px step set at the field.
		if (AppUtils.screenWidth > 1300) {
			pixelsToMove = 5;
		} else if (AppUtils.screenWidth > 850) {
			pixelsToMove = 3;
		}

		myTask = new MyTimerTask();

		long timePerPixel = timeTotalActual
				/ (AppUtils.screenWidth / pixelsToMove);
		Log.v("Image", "timePerPixel=" + timePerPixel);
		myTimer.schedule(myTask, 0, timePerPixel);
	}

	/**
	 * Positive percentages shorten the crossing time through incrementVelocity, others go to
	 * reduceVelocity; when the change is accepted the task and Timer are rebuilt, since a Timer's
	 * period cannot change. Example with 7 percent and minTime 3000: 4000 becomes 3720, then 3460,
	 * then 3218, and the next step, 2993, is rejected.
	 */
	private void modifySpeed(int percentIncrement) {
		Log.v("Velocity", "Increment de temps=" + percentIncrement);
		boolean modify = false;
		if (percentIncrement > 0) {
			modify = incrementVelocity(percentIncrement);
		} else {
			modify = reduceVelocity(percentIncrement);
		}

		if (modify) {
			long timePerPixel = timeTotalActual
					/ (AppUtils.screenWidth / pixelsToMove);
			// A cancelled TimerTask or Timer cannot be scheduled again, so both are recreated.
			myTask.cancel();
			myTask = null;
			myTask = new MyTimerTask();
			myTimer.cancel();
			myTimer = null;
			myTimer = new Timer();
			myTimer.schedule(myTask, 0, timePerPixel);
		}
		Log.v("Velocity", "Temps actual=" + timeTotalActual);
	}

	/**
	 * Source bitmap of a falling item for its part code, later cropped by cropBitmapTransparency;
	 * an unknown code gives the cowboy vest.
	 */
	private static Bitmap getRealBitmapByTipo(int tipo) {

		switch (tipo) {
		case 11:
			return AppUtils.loadResourceFromObb(
					"gladiador_armadura1.png", "isla4/juego2/1/");
		case 12:
			return AppUtils.loadResourceFromObb(
					"gladiador_botas1.png", "isla4/juego2/1/");
		case 13:
			return AppUtils.loadResourceFromObb(
					"gladiador_casco1.png", "isla4/juego2/1/");
		case 14:
			return AppUtils.loadResourceFromObb(
					"gladiador_escudo1.png", "isla4/juego2/1/");
		case 15:
			return AppUtils.loadResourceFromObb(
					"gladiador_espada1.png", "isla4/juego2/1/");
		case 16:
			return AppUtils.loadResourceFromObb(
					"gladiador_falda1.png", "isla4/juego2/1/");

		case 21:
			return AppUtils
					.loadResourceFromObb("heroe_capa1.png", "isla4/juego2/1/");
		case 22:
			return AppUtils.loadResourceFromObb(
					"heroe_mascara1.png", "isla4/juego2/1/");
		case 23:
			return AppUtils.loadResourceFromObb(
					"heroe_camiseta1.png", "isla4/juego2/1/");
		case 24:
			return AppUtils.loadResourceFromObb(
					"heroe_pantalones1.png", "isla4/juego2/1/");
		case 25:
			return AppUtils.loadResourceFromObb(
					"heroe_guantederecho1.png", "isla4/juego2/1/");
		case 26:
			return AppUtils.loadResourceFromObb(
					"heroe_guanteizquierdo1.png", "isla4/juego2/1/");

		case 31:
			return AppUtils.loadResourceFromObb(
					"payaso_sombrero1.png", "isla4/juego2/1/");
		case 32:
			return AppUtils.loadResourceFromObb(
					"payaso_peluca1.png", "isla4/juego2/1/");
		case 33:
			return AppUtils.loadResourceFromObb(
					"payaso_pajarita1.png", "isla4/juego2/1/");
		case 34:
			return AppUtils.loadResourceFromObb(
					"payaso_zapatos1.png", "isla4/juego2/1/");
		case 35:
			return AppUtils.loadResourceFromObb(
					"payaso_mono1.png", "isla4/juego2/1/");

		case 41:
			return AppUtils.loadResourceFromObb(
					"pirata_sombrero1.png", "isla4/juego2/1/");
		case 42:
			return AppUtils.loadResourceFromObb(
					"pirata_camisa1.png", "isla4/juego2/1/");
		case 43:
			return AppUtils.loadResourceFromObb(
					"pirata_chaleco1.png", "isla4/juego2/1/");
		case 44:
			return AppUtils.loadResourceFromObb(
					"pirata_botas1.png", "isla4/juego2/1/");
		case 45:
			return AppUtils.loadResourceFromObb(
					"pirata_cinturon1.png", "isla4/juego2/1/");
		case 46:
			return AppUtils.loadResourceFromObb(
					"pirata_pantalones1.png", "isla4/juego2/1/");

		case 51:
			return AppUtils.loadResourceFromObb(
					"robot_llave1.png", "isla4/juego2/1/");
		case 52:
			return AppUtils.loadResourceFromObb(
					"robot_casco1.png", "isla4/juego2/1/");
		case 53:
			return AppUtils.loadResourceFromObb(
					"robot_brazoderecho1.png", "isla4/juego2/1/");
		case 54:
			return AppUtils.loadResourceFromObb(
					"robot_caja1.png", "isla4/juego2/1/");
		case 55:
			return AppUtils.loadResourceFromObb(
					"robot_brazoizquierdo1.png", "isla4/juego2/1/");
		case 56:
			return AppUtils.loadResourceFromObb(
					"robot_zapatos1.png", "isla4/juego2/1/");
		case 57:
			return AppUtils.loadResourceFromObb(
					"robot_piernas1.png", "isla4/juego2/1/");

		case 61:
			return AppUtils.loadResourceFromObb(
					"vaquero_sombrero1.png", "isla4/juego2/1/");
		case 62:
			return AppUtils.loadResourceFromObb(
					"vaquero_panuelo1.png", "isla4/juego2/1/");
		case 63:
			return AppUtils.loadResourceFromObb(
					"vaquero_camisa1.png", "isla4/juego2/1/");
		case 64:
			return AppUtils.loadResourceFromObb(
					"vaquero_estrella1.png", "isla4/juego2/1/");
		case 65:
			return AppUtils.loadResourceFromObb(
					"vaquero_chaleco1.png", "isla4/juego2/1/");
		case 66:
			return AppUtils.loadResourceFromObb(
					"vaquero_vaqueros1.png", "isla4/juego2/1/");
		case 67:
			return AppUtils.loadResourceFromObb(
					"vaquero_cinturon1.png", "isla4/juego2/1/");
		case 68:
			return AppUtils.loadResourceFromObb(
					"vaquero_pantalon1.png", "isla4/juego2/1/");
		case 69:
			return AppUtils.loadResourceFromObb(
					"vaquero_botas1.png", "isla4/juego2/1/");

		default:
			return AppUtils.loadResourceFromObb("vaquero_chaleco1.png",
					"isla4/juego2/1/");
		}
	}

	/**
	 * After a wrong drop, items drop back to the slowest speed and the movement timer restarts at
	 * the longer period.
	 */
	private void restartSpeed() {
		
		timeTotalActual = maxTime;
		long timePerPixel = timeTotalActual
				/ (AppUtils.screenWidth / pixelsToMove);

		myTask.cancel();
		myTask = null;
		myTask = new MyTimerTask();
		myTimer.cancel();
		myTimer = null;
		myTimer = new Timer();
		myTimer.schedule(myTask, 0, timePerPixel);
	}

	/**
	 * Computes time plus reduce percent of it and reports false when the result passes maxTime.
	 */
	public boolean reduceVelocity(int reduce) {
		boolean accepted = true;
		long newTime = timeTotalActual + ((timeTotalActual * reduce) / 100);
		timeTotalActual = newTime;

		if (newTime > maxTime) {
			accepted = false;
		} else {
			timeTotalActual = newTime;
		}
		return accepted;
	}

	/**
	 * Example: 4000 with 7 gives 4000 - 280 = 3720, accepted because it is not below minTime.
	 */
	public boolean incrementVelocity(int increment) {
		boolean accepted = true;

		long newTime = timeTotalActual - ((timeTotalActual * increment) / 100);

		if (newTime < minTime) {
			accepted = false;
		} else {
			timeTotalActual = newTime;
		}
		return accepted;
	}

	/**
	 * Runs every 10 ms on its Timer thread while counting and no sample is shown. At 1500 ticks
	 * left, halfway, it plays one of two midgame clips; at 500 left, 25 seconds in, the
	 * five-seconds-left clip; at 0 it hands the end of the game to the UI thread.
	 */
	class MyTimerTaskCounter extends TimerTask {
		public void run() {
			if (isCounting && !isShowMuestra) {
				if (progress > 0) {

					// (30 * 100) / 2 = 1500, the halfway tick.
					if (progress == (timeMaxSegons * 100) / 2) {

						try {
							if (speachSounds != null
									&& !speachSounds.isPlaying()) {
								// Freed only once replaced, since the UI thread reads the field
								MediaPlayer anterior = speachSounds;
								int randomSound = AppUtils.getRandom(1, 2);
								if (randomSound == 1) {
									speachSounds = MediaPlayer
											.create(activity,
													R.raw.island4_game2_middle_game1);
								} else {
									speachSounds = MediaPlayer
											.create(activity,
													R.raw.island4_game2_middle_game2);
								}
								anterior.release();
							}
							speachSounds.start();
						} catch (Exception e) {
						}

					}

					if (progress == (timeMaxSegons * 100 - 2500)) {
						try {
							if (speachSounds != null
									&& !speachSounds.isPlaying()) {
								MediaPlayer anterior = speachSounds;
								speachSounds = MediaPlayer.create(activity,
										R.raw.island4_game2_last_5_minutes);
								anterior.release();
							}
							speachSounds.start();
						} catch (Exception e) {
						}
					}

					// The UI job reads the field when it runs, so it may show a value one tick
					// newer.
					progress--;
					activity.runOnUiThread(new Runnable() {
						public void run() {
							counterTime.setProgress(progress);
						}
					});
				} else {
					// Cleared on this thread first so the next ticks do nothing while finishGame
					// waits for the UI thread.
					isCounting = false;
					activity.runOnUiThread(new Runnable() {
						public void run() {
							isPaused = true;
							isCounting = false;
							AppUtils.disableEnableControls(false, relTotal);
							finishGame();
						}
					});
				}
			}
		}
	}

	/**
	 * Posts one movement step for all items per tick, skipped while paused or while the sample is
	 * shown.
	 */
	class MyTimerTask extends TimerTask {
		public void run() {
			if (!isPaused && !isShowMuestra) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						uploadAllPosition();

					}
				});
			}
		}
	}

	/**
	 * Drags the copy view by layout margins: on down it records the offset between the finger and
	 * the view's margins, on move it follows the finger, and on up it places the view and checks
	 * the drop at the raw finger position.
	 */
	private class MyTouchListenerCopia implements OnTouchListener {

		float dx = 0, dy = 0, x = 0, y = 0;
		LayoutParams parms;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				view.setVisibility(View.VISIBLE);
				Log.v("Action", "MotionEvent.ACTION_DOWN");
				x = 0;
				y = 0;
				dx = 0;
				dy = 0;
				parms = (LayoutParams) view.getLayoutParams();
				// Offset from the finger to the view's top-left margin, kept so the view does not
				// jump to the finger.
				dx = event.getRawX() - parms.leftMargin;
				dy = event.getRawY() - parms.topMargin;
				break;

			case MotionEvent.ACTION_UP:

				Log.v("Drag", "ACTION_UP");
				x = event.getRawX();
				y = event.getRawY();

				parms.leftMargin = (int) (x - dx);
				parms.topMargin = (int) (y - dy);
				view.setLayoutParams(parms);

				// The check uses the finger's screen position, not the view's corner.
				boolean correcte = checkCorrectElement((int) x, (int) y);

				// Counters and the score label change only on a hit; checkFinishTurn may start the
				// next costume right away.
				if (correcte) {
					qttElementsCorrectesTotals++;
					qttElementsCorrectesByFaseActual++;
					aciertos.setText("" + qttElementsCorrectesTotals);

					checkFinishTurn();

					Log.v("Repeat", "Correcte! qttElementsCorrectesByFase="
							+ qttElementsCorrectesByFase);

				} else {
					fxSounds.playSoundNotReadyWithVolume(1,
							R.raw.sfx_accion_incorrecta,20.0f);
					
					
					// A new error clip is created only when no voice is playing.
					try {
						if (speachSounds != null
								&& !speachSounds.isPlaying()) {
							speachSounds.release();
							int randomSound = AppUtils.getRandom(1, 2);
							if (randomSound == 1) {
								speachSounds = MediaPlayer
										.create(activity,
												R.raw.island4_game2_error1);
							} else {
								speachSounds = MediaPlayer
										.create(activity,
												R.raw.island4_game2_error2);
							}
						}
						speachSounds.start();
					} catch (Exception e) {
					}
				}

				// Kept for accessibility, since the listener consumes the whole gesture.
				view.performClick();
				break;

			case MotionEvent.ACTION_MOVE:
				Log.v("Action", "move");
				x = event.getRawX();
				y = event.getRawY();
				parms.leftMargin = (int) (x - dx);
				parms.topMargin = (int) (y - dy);
				// Bringing the view to the front keeps the dragged copy above its siblings in
				// relCopies.
				view.bringToFront();
				view.setLayoutParams(parms);
				break;
			}
			return true;
		}
	}

	/**
	 * Starts a drag on a falling item: fills the copy with the item's cropped bitmap at source
	 * size, places it at the item's screen position, hides the item and makes it viewDesti, then
	 * forwards the down event so MyTouchListenerCopia records its offset. Returning true only for
	 * down is what routes the later move and up events to this listener, which forwards them to
	 * the copy.
	 */
	private class MyFirstTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			ImageViewGame21Drag image = (ImageViewGame21Drag) view;
			boolean consum = false;
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

				fxSounds.playSoundNotReady(1,
						R.raw.sfx_arrastrar_objetos);

				if (imageMove == null) {
					addImageMove();
				}

				int viewCoords[] = new int[2];
				image.getLocationOnScreen(viewCoords);

				imageMove.setImageBitmap(image.getBitmapCropped());
				setVisibleImageMove();

				animateToRealSize(image.getStartScale());

				relCopies.bringToFront();

				LayoutParams parms = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				// Screen coordinates from getLocationOnScreen become the copy's left and top
				// margins in relCopies.
				parms.setMargins(viewCoords[0], viewCoords[1], 0, 0);

				imageMove.setLayoutParams(parms);

				// Forwarding this event makes the copy's listener store its grab offset and its
				// layout params before any move arrives.
				imageMove.dispatchTouchEvent(motionEvent);

				setAlphaForView(image, true);

				viewDesti = image;
				viewDesti.setDragged(true);
				
				Log.v("Tipos", "viewDesti.getTipoGeneral()= " + viewDesti.getTipoGeneral());
				Log.v("Tipos", "viewDesti.getTipoElement()= " + viewDesti.getTipoElement());

				consum = true;

			} else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
				try {
					imageMove.dispatchTouchEvent(motionEvent);
				} catch (Exception e) {
				}
			} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				view.performClick();
				try {
					imageMove.dispatchTouchEvent(motionEvent);
				} catch (Exception e) {
				}
			}
			return consum;
		}
	}

	/**
	 * Pauses a playing voice and records it in pauseSounds, then builds the pause popup. Resume
	 * clears the pause flags and restarts only an interrupted voice; restart cancels the timers,
	 * clears the cover flag so the new instance starts without the cover, and replaces the
	 * fragment with a fresh one; exit replaces it with the island map. Each button unbinds the
	 * popup's drawables first.
	 */
	private void showPopupPause() {

		if (speachSounds != null && speachSounds.isPlaying()) {
			speachSounds.pause();
			pauseSounds = true;
		}

		LayoutInflater layoutInflater = (LayoutInflater) activity
				.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		final RelativeLayout popupPause = (RelativeLayout) layoutInflater
				.inflate(R.layout.popup_pause, relTotal, false);

		ImageView fondoPopup = (ImageView) popupPause
				.findViewById(R.id.fondo_popup);
		fondoPopup.setImageBitmap(AppUtils.loadResourceFromObb(
				"general_popup.png", "general/"));

		ImageView image_resume = (ImageView) popupPause
				.findViewById(R.id.image_resume);
		image_resume.setImageBitmap(AppUtils.loadResourceFromObb(
				"general_btn_resume.png", "general/"));

		ImageView image_restart = (ImageView) popupPause
				.findViewById(R.id.image_restart);
		image_restart.setImageBitmap(AppUtils.loadResourceFromObb(
				"general_btn_restart.png", "general/"));

		ImageView image_exit = (ImageView) popupPause
				.findViewById(R.id.image_exit);
		image_exit.setImageBitmap(AppUtils.loadResourceFromObb(
				"general_btn_exit.png", "general/"));

		OutlineTextView textResume = (OutlineTextView) popupPause
				.findViewById(R.id.text_resume);
		textResume.setTypeface(activity.getUtils().getTipoCN());

		OutlineTextView text_restart = (OutlineTextView) popupPause
				.findViewById(R.id.text_restart);
		text_restart.setTypeface(activity.getUtils().getTipoCN());

		OutlineTextView text_exit = (OutlineTextView) popupPause
				.findViewById(R.id.text_exit);
		text_exit.setTypeface(activity.getUtils().getTipoCN());

		textResume.setText(activity
				.getString(R.string.dinoadventures_popuppausa_resume) + " ");
		text_restart.setText(activity
				.getString(R.string.dinoadventures_popuppausa_restart) + " ");
		text_exit.setText(activity
				.getString(R.string.dinoadventures_popuppausa_exit) + " ");

		RelativeLayout btn_resume = (RelativeLayout) popupPause
				.findViewById(R.id.btn_resume);
		btn_resume.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupPause != null) {
					AppUtils.unbindDrawables(popupPause);
				}
				activity.playPopSound();
				relTotal.removeView(popupPause);
				// Clearing both flags lets the two timer tasks carry on from where they stopped.
				isPaused = false;
				isCounting = true;

				AppUtils.disableEnableControls(true, relTotal);
				if (pauseSounds) {
					pauseSounds = false;
					try {
						speachSounds.start();
					} catch (Exception e) {
					}
				}
			}
		});

		RelativeLayout btn_restart = (RelativeLayout) popupPause
				.findViewById(R.id.btn_restart);
		btn_restart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupPause != null) {
					AppUtils.unbindDrawables(popupPause);
				}
				// Timers are cancelled before the fragment is replaced so the old countdown cannot
				// reach finishGame; the exit path relies on onDestroyView for this.
				cancelTimers();
				activity.setLoadPortadaGame(false);
				activity.playPopSound();
				relTotal.removeView(popupPause);
				activity.getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.fragment_content,
								new Fragment_Isla4_Game2v1()).commit();
			}
		});

		RelativeLayout btn_exit = (RelativeLayout) popupPause
				.findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupPause != null) {
					AppUtils.unbindDrawables(popupPause);
				}
				activity.playPopSound();
				relTotal.removeView(popupPause);
				activity.getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.fragment_content,
								new Fragment_Isla4_Mapa()).commit();
			}
		});

		relTotal.addView(popupPause);
	}

	/**
	 * Stops the countdown Timer and the movement Timer, whose threads would otherwise keep
	 * ticking and hold the fragment.
	 */
	private void cancelTimers() {
		isCounting = false;
		if (myTimerCounter != null) {
			myTimerCounter.cancel();
			myTimerCounter = null;
		}
		// myTimer is never null here, since it is created with the fragment and every reschedule
		// replaces it with a new Timer.
		myTimer.cancel();
	}

	/**
	 * Set only when the pause popup interrupted a playing voice, so resume restarts the voice only
	 * in that case.
	 */
	boolean pauseSounds = false;

	/**
	 * Stops and releases the effects pool and the voice player, ignoring errors from a player that
	 * is already released.
	 */
	private void stopSounds() {
		try {
			if (fxSounds != null) {
				fxSounds.stopReleaseSound();
			}
			if (speachSounds != null) {
				if (speachSounds.isPlaying()) {
					speachSounds.stop();
				}
				speachSounds.release();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Ends the round: cancels the timers, plays defeat when no costume was finished and victory
	 * otherwise, then a voice chosen by qttModelFinished, 0 for game over, 1 for good and more for
	 * very good. It then stores a GameResultado whose result is the total of correct drops, marked
	 * as passed when that total is above 0, and shows the end popup with the record flag.
	 */
	private void finishGame() {

		Log.v("Game1Runtime", "finishGame!!!!!");
		activity.trackPage("/LetsDressUp/end");

		AppUtils.disableEnableControls(false, relTotal);

		cancelTimers();
		
		if (qttModelFinished == 0) {
			fxSounds.playSoundNotReady(2, R.raw.sfx_derrota);
		} else {
			fxSounds.playSoundNotReady(2, R.raw.sfx_victoria);
		}
		
		try {
			// Both branches release the voice and create the same end clip; the second also stops
			// a clip that is still playing.
			if (speachSounds != null && !speachSounds.isPlaying()) {
				speachSounds.release();
				if (qttModelFinished == 0) {
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_game_over);
				} else if (qttModelFinished == 1) {
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_game_won_good);
				} else {
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_game_won_very_good);
				}
			} else if (speachSounds.isPlaying()) {
				speachSounds.stop();
				speachSounds.release();
				if (qttModelFinished == 0) {
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_game_over);
				} else if (qttModelFinished == 1) {
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_game_won_good);
				} else {
					speachSounds = MediaPlayer.create(activity,
							R.raw.island4_game2_game_won_very_good);
				}
			}
			if (speachSounds != null) {
				speachSounds.start();
			}
		} catch (Exception e) {
		}

		GameResultado resultado = new GameResultado();
		// A dash stands in when there is no current child or no stored customerId.
		if (activity.getChildActual() != null) {
			resultado.setId_hijo(activity.getChildActual().getId_child());
		} else {
			resultado.setId_hijo("-");
		}
		if (!TextUtils.isEmpty(activity.getUtils().getSharedPreferences()
				.getString("customerId", ""))) {
			resultado.setId_padre(activity.getUtils().getSharedPreferences()
					.getString("customerId", ""));
		} else {
			resultado.setId_padre("-");
		}
		resultado.setId_juego("42");

		if (qttElementsCorrectesTotals == 0) {
			resultado.setSuperado(0);
			resultado.setResultado("0");
		} else {
			resultado.setSuperado(1);
			resultado.setResultado("" + qttElementsCorrectesTotals);
		}

		resultado.setFecha(AppUtils.getTimeStamp());

		// insertNewResultado's return value decides whether the end popup treats the score as a
		// record.
		boolean isRecord = activity.getDatabase().insertNewResultado(resultado);

		activity.showPopupEndGame(isRecord, resultado, 0);
	}

	/**
	 * Clears every moving item and drops the layer bitmaps so the lists hold no images after the
	 * view is gone.
	 */
	private void deleteAllElements() {
		for (ImageViewGame21Drag image : listElements) {
			image.clearAll();
		}
		listElements.clear();

		for (Capa capa : listCapasActual) {
			capa.setImageBitmap(null);
		}
		listCapasActual.clear();
	}

	/**
	 * Order matters: items and layers are cleared, then isVisible false stops worker threads and
	 * delayed runnables from touching views, then timers and sounds are stopped and the drawables
	 * unbound.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		deleteAllElements();
		isVisible = false;
		isPaused = true;
		cancelTimers();

		stopSounds();

		if (relTotal != null) {
			AppUtils.unbindDrawables(relTotal);
		}
	}
}
