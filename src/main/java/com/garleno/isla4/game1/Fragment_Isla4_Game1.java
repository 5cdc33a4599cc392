/*
 * Runs a three-round tap game: each round shows a sample with three pieces and a count for each,
 * counts down from 3, and then lets the player tap bouncing balls until every count reaches zero.
 * The three samples are built up front in onCreateView, and nivel (1 to 3) indexes them on every
 * turn, while WhatView and BallEngine move the balls and send each tap to checkTipoCorrecte. A
 * wrong tap costs one of three hearts, and the third loss or the end of round 3 finishes the game
 * and stores the elapsed seconds as a result. A one-second Timer drives the clock only while
 * isCounting is set, and a Handler drives the sample countdown. One MediaPlayer field is released
 * and recreated for every spoken clip.
 */
package com.garleno.isla4.game1;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.plattysoft.leonids.ParticleSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Fragment_Isla4_Game1 extends Fragment implements WhatView.BallEngineCallBack, NewGameCallback{

	private WhatView mBallsView;
	
	ImageView btn_pause;
	/**
	 * Gates the clock: MyTimerTask adds a second only while this is true. finishMuestra sets it,
	 * and pausing, showing a sample and cancelTimers clear it.
	 */
	private boolean isCounting = false;
	OutlineTextView textTimer;
	/**
	 * Seconds of play counted by MyTimerTask, with the clock stopped during samples and pauses;
	 * finishGame stores this value as the result.
	 */
	int progressTime=0;
	View view;
	Timer myTimer;
	MainActivity p;
	/**
	 * Set once generateListMuestras has filled muestrasList; startGame waits for it before
	 * starting the first round.
	 */
	private boolean isInitiated = false;
	private boolean isPaused=false;
	/**
	 * True after the first global layout pass and false again in onDestroyView; delayed callbacks
	 * check it so they do nothing once the view is gone.
	 */
	private boolean isVisible=false;
	/**
	 * Makes the cover path start the game only once, whichever comes first: the skip tap or the
	 * end of the intro clip.
	 */
	private boolean isLoaded=false;
	BallEngine ballEngine;
	private SoundManagerFfx fxSounds = new SoundManagerFfx();
	/**
	 * One player reused for every spoken clip. Each method releases it before creating the next,
	 * and MediaPlayer.create can return null, hence the null checks before start.
	 */
	MediaPlayer speachSounds=new MediaPlayer();
	
	OutlineTextView textMuestra;
	RelativeLayout relTotal;
	RelativeLayout relMuestra;
	/**
	 * Current round: 0 before the first turn, 1 to 3 during play, and 4 makes startNewTurn finish
	 * the game. muestrasList is always read at nivel-1.
	 */
	int nivel=0;
	ImageView fondomuestra;
	/**
	 * Sample countdown value; showMuestra resets it to 3 and each tick of runnableMuestra lowers
	 * it by one.
	 */
	int indexMuestra=3;
	Handler handlerMuesta = new Handler();
	TextView btnSkipPortada;
	/**
	 * Ticks once a second while a sample is shown. Trace: showMuestra puts 3 on screen and posts
	 * the first tick one second later; that tick shows 2 and plays the character's voice, the next
	 * shows 1, and the third reaches 0 and calls finishMuestra, so the balls start three seconds
	 * after the sample appears.
	 */
	private Runnable runnableMuestra = new Runnable() {
		public void run() {
			// Once the view is gone the tick stops reposting itself, so nothing touches destroyed
			// views.
			if(isVisible){
				indexMuestra--;
				
				if(indexMuestra==2){
					// The voice clip is picked by the current sample's character type, 1 to 6.
					int tipo=muestrasList.get(nivel-1).getTipoMuestra();
					
					try{
					// An idle player is released directly and a playing one is stopped first; both
					// branches then create the clip for this type before the shared start below.
					if(speachSounds!=null && !speachSounds.isPlaying()){
						speachSounds.release();
						
						switch(tipo){
							case 1: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_caballero);
									break;
							case 2: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_genio);
									break;
							case 3: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_mago);
									break;
							case 4: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_momia);
									break;
							case 5: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_piloto);
									break;
							case 6: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_rey);
									break;
						}
												
					}
					else if(speachSounds.isPlaying()){
						speachSounds.stop();
						speachSounds.release();
						
						switch(tipo){
							case 1: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_caballero);
									break;
							case 2: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_genio);
									break;
							case 3: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_mago);
									break;
							case 4: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_momia);
									break;
							case 5: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_piloto);
									break;
							case 6: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_rey);
									break;
						}
					}
					if(speachSounds!=null){
						speachSounds.start();
					}
					}catch(Exception e){}
				}
				
				if(indexMuestra>0){
					// The number is written after the decrement, so the screen goes 3, 2, 1, and 0
					// is never shown.
					textMuestra.setText(""+indexMuestra);
					handlerMuesta.postDelayed(this, 1000);
				}
				else{
					finishMuestra();
				}
			}
			else{
				handlerMuesta.removeCallbacks(this);
			}
		}
	};
	
	/**
	 * The three samples in round order, built once by generateListMuestras; their counts are
	 * lowered in place as correct balls are tapped.
	 */
	List<Muestra> muestrasList = new ArrayList<Muestra>();
	
	/**
	 * Wrong taps so far; each one hides a heart, and the third ends the game.
	 */
	int counterErrors=0;
	
	ImageView element1;
	ImageView element2;
	ImageView element3;
	OutlineTextView qttElement1;
	OutlineTextView qttElement2;
	OutlineTextView qttElement3;
	/**
	 * Piece codes of the current sample's three slots, copied in by mountElementsByFase; every
	 * tapped ball's code is compared against them.
	 */
	int tipo1Actual;
	int tipo2Actual;
	int tipo3Actual;
	
	Bitmap particulaError;
	Bitmap particulaOther;
	Bitmap particulaOk;
	ImageView corazon1;
	ImageView corazon2;
	ImageView corazon3;
	
	/**
	 * Speed passed to BallEngine.reset; finishMuestra recomputes it for each round and device, and
	 * startRefreshBalls reuses the last value.
	 */
	float ballSpeed = 180;
	
	/**
	 * Correct taps in the current round, reset by startNewTurn; reaching 5 in round 2 or 10 in
	 * round 3 plays the motivation clip instead of the piece's name.
	 */
	int qttElementsCorrects=0;
	/**
	 * Side length in pixels of the particle bitmaps, chosen per screen class in onCreateView.
	 */
	int scaleParticulas=20;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_isla4_game1, container, false);
        // Everything below assumes the host is MainActivity; the cast fails with any other
        // activity.
        p=(MainActivity)getActivity();
        p.setNumFragment(2);
        p.downVolumeInsideGames(true);
        
        // This fragment is the view's callback, so onEngineReady is how the BallEngine reaches it.
        mBallsView = (WhatView)view.findViewById(R.id.ballsView);
        mBallsView.setCallback(this);
        
        p.trackPage("/WhatAMess/play");
		
		// Builds all three rounds' samples before any layout pass and sets isInitiated, which
		// startGame waits for.
		generateListMuestras();
		
		relTotal = (RelativeLayout)view.findViewById(R.id.container);
		relMuestra = (RelativeLayout)view.findViewById(R.id.relmuestra);
				
		// When AppUtils.isBarraBottom is set, the ball area moves 20 px down and 10 px right, and
		// the piece panel moves 20 px down.
		if(AppUtils.isBarraBottom){
			RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) mBallsView.getLayoutParams();
			relParams.topMargin += 20;
			relParams.leftMargin += 10;
			mBallsView.setLayoutParams(relParams);
			
			RelativeLayout relElements = (RelativeLayout)view.findViewById(R.id.relelements);
			RelativeLayout.LayoutParams relParamsElements = (RelativeLayout.LayoutParams) relElements.getLayoutParams();
			relParamsElements.topMargin += 20;
			relElements.setLayoutParams(relParamsElements);
		}
		
		ImageView cartel=(ImageView)view.findViewById(R.id.corazones);
		cartel.setImageBitmap(AppUtils.loadResourceFromObb("general_cartel.png", "general/"));
		
		ImageView fondo=(ImageView)view.findViewById(R.id.fondo);
		fondo.setImageBitmap(AppUtils.loadResourceFromObb("fondo.jpg", "isla4/juego1/"));
		
		fondomuestra=(ImageView)view.findViewById(R.id.fondomuestra);
		element1=(ImageView)view.findViewById(R.id.element1);
		element2=(ImageView)view.findViewById(R.id.element2);
		element3=(ImageView)view.findViewById(R.id.element3);
		corazon1=(ImageView)view.findViewById(R.id.corazon1);
		corazon2=(ImageView)view.findViewById(R.id.corazon2);
		corazon3=(ImageView)view.findViewById(R.id.corazon3);
		
		qttElement1=(OutlineTextView)view.findViewById(R.id.qttElement1);
		qttElement1.setTypeface(p.getUtils().getTipoToasted());
		qttElement1.setShadow(false);
		qttElement2=(OutlineTextView)view.findViewById(R.id.qttElement2);
		qttElement2.setTypeface(p.getUtils().getTipoToasted());
		qttElement2.setShadow(false);
		qttElement3=(OutlineTextView)view.findViewById(R.id.qttElement3);
		qttElement3.setTypeface(p.getUtils().getTipoToasted());
		qttElement3.setShadow(false);
		
		// Particle size by screen class: 40 px on xxhdpi and xxxhdpi phones, 10 px on mdpi
		// extra-large tablets, 30 px on other extra-large tablets, and the default 20 px
		// elsewhere.
		if(!AppUtils.isTablet){
			//Dependent dels tamnys de les pantalles de telefons
			if(AppUtils.isXxxhdpi){
				scaleParticulas=40;
			}
			else if(AppUtils.isXxhdpi){
				scaleParticulas=40;
			}
			else if(AppUtils.isHdpi){ //HDPI
				ballSpeed=120;

			}
		}
		else{
			if(AppUtils.isXLargeScreen){
				if(AppUtils.isMdpi)
					scaleParticulas=10;
				else
					scaleParticulas=30;
			}
		}
		
		// Three copies of the same particle image are scaled to a scaleParticulas square, one per
		// outcome, and tinted below.
		Bitmap bmParticulaError=Bitmap.createScaledBitmap(AppUtils.loadResourceFromObb("particula.png", "isla4/juego1/"), scaleParticulas, scaleParticulas, false);
		Bitmap bmParticulaOk=Bitmap.createScaledBitmap(AppUtils.loadResourceFromObb("particula.png", "isla4/juego1/"), scaleParticulas, scaleParticulas, false);
		Bitmap bmParticulaNormal=Bitmap.createScaledBitmap(AppUtils.loadResourceFromObb("particula.png", "isla4/juego1/"), scaleParticulas, scaleParticulas, false);
		
		
		// particulaError is used for wrong taps, particulaOk for correct ones, and particulaOther,
		// tinted white, for the burst when balls are cleared.
		particulaError=changeBitmapColor(bmParticulaError, Color.argb(0xff, 0xff, 0x45, 0x5f));
		particulaOk=changeBitmapColor(bmParticulaOk, Color.argb(0xff, 0x0, 0xf3, 0xe5));
		particulaOther=changeBitmapColor(bmParticulaNormal, Color.WHITE);
		
		corazon1.setImageBitmap(AppUtils.loadResourceFromObb("general_corazon.png", "general/"));
		corazon2.setImageBitmap(AppUtils.loadResourceFromObb("general_corazon.png", "general/"));
		corazon3.setImageBitmap(AppUtils.loadResourceFromObb("general_corazon.png", "general/"));
		
        ImageView btn_pause=(ImageView) view.findViewById(R.id.btn_pause);
        btn_pause.setImageBitmap(AppUtils.loadResourceFromObb("general_btn_pausa.png", "general/"));
        btn_pause.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				p.playPopSound();
				// Pausing stops the clock, the sample countdown and the balls, disables touch and
				// controls, and then shows the popup. Taps while already paused are ignored.
				if(!isPaused){
					AppUtils.disableEnableControls(false, relTotal);
					isPaused=true;
					isCounting=false;
					handlerMuesta.removeCallbacks(runnableMuestra);
					// If ballEngine has not been delivered yet, the exception is swallowed and the
					// pause popup still opens.
					try{
						mBallsView.setMode(WhatView.Mode.Paused);
						ballEngine.setTouchActived(false);
					}catch(Exception e){}
					showPopupPause();
				}
			}
		});

        // Cover path: the cover layout and intro clip come first, and the game starts on the skip
        // tap or when the clip ends, with isLoaded allowing only one start.
        if(p.isLoadPortadaGame()){
			
        	p.loadPortadaLayout(p, 4, 1);
        	
        	// The skip button is looked up in the activity's layout, not in this fragment's view.
        	btnSkipPortada = (TextView)p.findViewById(R.id.btnskip);
        	btnSkipPortada.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					p.playPopSound();
					if(!isLoaded){
						isLoaded=true;
						p.removePortadaLayout();
						// The intro clip is cut off when the cover is skipped.
						if(speachSounds!=null && speachSounds.isPlaying()){
							speachSounds.stop();
						}
						startGame();
					}
				}
			});
        	
        	// The player created with the field is released before the intro is loaded, so only
        	// one player is held at a time.
        	speachSounds.release();
        	speachSounds=MediaPlayer.create(p, R.raw.island4_game1_intro);
			if (speachSounds != null) {
				speachSounds.start();
				speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Checking isVisible keeps a clip that ends after the fragment is
						// destroyed from starting a game.
						if(!isLoaded && isVisible){
							isLoaded=true;
							p.removePortadaLayout();
							startGame();
						}
					}
				});
			}
        	
        	// On the cover path the first layout only marks the view visible and shows the skip
        	// button; the skip or intro handlers start the game itself.
        	ViewTreeObserver vto = relTotal.getViewTreeObserver();
        	vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					
					btnSkipPortada.setVisibility(TextView.VISIBLE);
				
					if(!isVisible) {
						isVisible=true;
						// The listener removes itself after its first run;
						// removeGlobalOnLayoutListener is the pre-Jelly Bean name of the same
						// call.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} else {
							relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					}
				}
			});
        	
        }
        else{
        	
        	// Without the cover, the game starts on the first layout pass, once the views have
        	// been measured and placed.
        	ViewTreeObserver vto = relTotal.getViewTreeObserver();
        	vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
								
					if(!isVisible) {
						isVisible=true;
						startGame();
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} else {
							relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					}
				}
			});
        	
        }
        
        // Starts at 00:00 and is rewritten once a second by MyTimerTask while isCounting is set.
        textTimer=(OutlineTextView) view.findViewById(R.id.timer);
        textTimer.setTypeface(p.getUtils().getTipoToasted());
        textTimer.setShadow(false);
        textTimer.setText("00:00 ");
        
        textMuestra=(OutlineTextView) view.findViewById(R.id.textMuestra);
        textMuestra.setTypeface(p.getUtils().getTipoToasted());
        textMuestra.setShadow(false);
        // Matches the 3 that showMuestra resets indexMuestra to.
        textMuestra.setText("3");
        // Prepares the effects player used for the tap, new-round, victory and defeat sounds.
        fxSounds.initSounds(p, 2);
        
        return view;
    }
		
	@Override
	public void onEngineReady(BallEngine engine) {
		Log.v("Engine", "onEngineReady");
		ballEngine=engine;
		ballEngine.setOnClickBall(new BallEngine.onClickBall() {
			
			@Override
			public void onClickBallListener(int tipo, int x, int y) {
				checkTipoCorrecte(tipo,x,y);				
			}
		});
	}

	@Override
	public void onNewGame() {
		Log.v("Engine", "onNewGame");
	}
	
	/**
	 * Starts the clock and the first round once the samples exist. Until then it retries every 200
	 * ms, and it stops retrying once isVisible is false.
	 */
	private void startGame(){
		
		//Esperam a que isInitiated sigui true, que vol dir que ja tenim les mostres generades.
		if(!isInitiated){
			new Handler().postDelayed(new Runnable() {
	    		@Override
	    		public void run() {
	    			if(isVisible)
	    				startGame();
	    		}
	    	}, 200);
		}else{
			// The Timer starts before the first sample, but it adds nothing until finishMuestra
			// sets isCounting.
			startCrono();
			startNewTurn();
		}
	}
	
	/**
	 * Advances nivel and shows that round's sample: round 1 at once, rounds 2 and 3 after the
	 * new-round sound and the spoken new-level clip. When nivel reaches 4 after round 3, the game
	 * ends, and with fewer than three errors that counts as a win.
	 */
	private void startNewTurn(){
		
		Log.v("Game1Runtime", "startNewTurn");
		qttElementsCorrects=0;
		
		nivel++;
		
		if(nivel<4){
			
			// The sample is shown from the clip's completion listener, so the announcement ends
			// before the countdown starts.
			if(nivel==2 || nivel==3){

				fxSounds.playSoundNotReady(2, R.raw.sfx_nueva_secuencia_disponible);
				
				try{
					if(speachSounds!=null && !speachSounds.isPlaying()){
						speachSounds.release();
						speachSounds=MediaPlayer.create(p, R.raw.island4_game1_new_level);
					}
					else if(speachSounds.isPlaying()){
						speachSounds.stop();
						speachSounds.release();
						speachSounds=MediaPlayer.create(p, R.raw.island4_game1_new_level);
					}
					
					if(speachSounds!=null){
						speachSounds.start();
						speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							
							@Override
							public void onCompletion(MediaPlayer mp) {
								if(isVisible){
									showMuestra();
								}
							}
						});
					}
				}catch(Exception e){}
			}
			else{
				showMuestra();
			}
		}
		else{
			finishGame();
		}
	}
	
	/**
	 * Draws three different character types from 1 to 6, redrawing on repeats, and builds a sample
	 * for each with its piece codes and counts. Example: a first draw of 3, then 3 and 5, then 5
	 * and 2 gives types 3, 5 and 2.
	 */
	private void generateListMuestras(){
		
		int firstElement=AppUtils.getRandom(1, 6);

		Muestra muestra1 = new Muestra();
		muestra1.setTipoMuestra(firstElement);
		muestra1.setListElements(generateElementsByMuestra(firstElement));
		muestra1 = generateQttElementsByMuestra(muestra1);
		
		int secondElement=AppUtils.getRandom(1, 6);		
		
		while(secondElement==firstElement){
			secondElement=AppUtils.getRandom(1, 6);		
		};
		
		Muestra muestra2 = new Muestra();
		muestra2.setTipoMuestra(secondElement);
		muestra2.setListElements(generateElementsByMuestra(secondElement));
		muestra2 = generateQttElementsByMuestra(muestra2);
		
		int tercerElement=AppUtils.getRandom(1, 6);		
		
		while(tercerElement==firstElement || tercerElement==secondElement){
			tercerElement=AppUtils.getRandom(1, 6);		
		};
		
		Muestra muestra3 = new Muestra();
		muestra3.setTipoMuestra(tercerElement);
		muestra3.setListElements(generateElementsByMuestra(tercerElement));
		muestra3 = generateQttElementsByMuestra(muestra3);
		
		muestrasList.add(muestra1);
		muestrasList.add(muestra2);
		muestrasList.add(muestra3);
		
		isInitiated = true;
	}
	
	/**
	 * Splits numElements into three counts that always add up to it: getRandom gives the first a
	 * limit of half the total and the second a limit of half of what remains, and the third takes
	 * the rest. With 10 and draws of 4 and 2, the second limit is (10-4)/2 = 3 and the counts are
	 * 4, 2 and 4.
	 */
	private Muestra generateQttElementsByMuestra(Muestra muestra){
		
		int numElements=10;
		
		if(nivel==1){
			numElements=15;
		}else if(nivel==2){
			numElements=20;
		}
		
		int qttFirstElement=AppUtils.getRandom(1, numElements/2);
		int qttSegonElement=AppUtils.getRandom(1, (numElements-qttFirstElement)/2);
		int qttTercerElement=numElements-qttFirstElement-qttSegonElement;
		
		muestra.setQttPrimerElement(qttFirstElement);
		muestra.setQttSegonElement(qttSegonElement);
		muestra.setQttTercerElement(qttTercerElement);
		
		
		return muestra;
	}
		
	/**
	 * Returns three piece codes for a character type, where the tens digit is the type and the
	 * units digit the piece. Types 4 and 5 have exactly three pieces, so all of them are used;
	 * types 1, 2, 3 and 6 have four, and three distinct ones are drawn by skipping repeats.
	 * Example: type 6 with draws 62, 64, 62, 61 keeps 62, 64 and 61.
	 */
	private List<Integer> generateElementsByMuestra(int muestra){
		
		List<Integer> listElements = new ArrayList<Integer>();
		
		if(muestra==4 || muestra==5){
			
			if(muestra==4){
				listElements.add(41);
				listElements.add(42);
				listElements.add(43);
				Collections.shuffle(listElements);
				return listElements;
			}
			else if(muestra==5){
				listElements.add(51);
				listElements.add(52);
				listElements.add(53);
				Collections.shuffle(listElements);
				return listElements;
			}
		}
		else{
			
			if(muestra==1){
				while(listElements.size()<3){
					
					Integer newElement=AppUtils.getRandom(11,14);
					
					if(!listElements.contains(newElement)){
						listElements.add(newElement);
					}
				}
			}
			else if(muestra==2){
				while(listElements.size()<3){
					
					Integer newElement=AppUtils.getRandom(21,24);
					
					if(!listElements.contains(newElement)){
						listElements.add(newElement);
					}
				}
			}
			else if(muestra==3){
				while(listElements.size()<3){
					
					Integer newElement=AppUtils.getRandom(31,34);
					
					if(!listElements.contains(newElement)){
						listElements.add(newElement);
					}
				}
			}
			else if(muestra==6){
				while(listElements.size()<3){
					
					Integer newElement=AppUtils.getRandom(61,64);
					
					if(!listElements.contains(newElement)){
						listElements.add(newElement);
					}
				}
			}
			
		}
		
		// The shuffle decides which piece lands in which of the sample's three slots, and so which
		// count goes with it.
		Collections.shuffle(listElements);
		
		return listElements;
	}
	
	/**
	 * Shows the sample overlay with the three pieces and their counts, and starts the countdown
	 * (while paused, resume starts it).
	 * The first tick comes after one second, and mountElementsByFase has filled the slots by then.
	 */
	private void showMuestra(){
		// The clock stops while the sample is on screen.
		isCounting=false;
		// Loads the background image for this round's character type.
		fondomuestra.setImageBitmap(getBitmapByNivel());
		indexMuestra=3;
		// Slots hidden in the previous round because their count reached zero are shown again.
		element1.setVisibility(View.VISIBLE);
		element2.setVisibility(View.VISIBLE);
		element3.setVisibility(View.VISIBLE);
		qttElement1.setVisibility(View.VISIBLE);
		qttElement2.setVisibility(View.VISIBLE);
		qttElement3.setVisibility(View.VISIBLE);
		textMuestra.setText(""+indexMuestra);
		relMuestra.setVisibility(View.VISIBLE);
		if(!isPaused) handlerMuesta.postDelayed(runnableMuestra, 1000);
		
		// Uses ballEngine without a null check, so onEngineReady must have run before the first
		// sample.
		ballEngine.setTouchActived(true);
				
		mountElementsByFase();
	}
	
	/**
	 * Copies the current sample's three piece codes into tipo1Actual to tipo3Actual and shows each
	 * piece's image with its count as "X" and the number, for example X4.
	 */
	private void mountElementsByFase(){
		
		Log.v("Game1Runtime", "mountElementsByFase");

		tipo1Actual=muestrasList.get(nivel-1).getListElements().get(0);
		tipo2Actual=muestrasList.get(nivel-1).getListElements().get(1);
		tipo3Actual=muestrasList.get(nivel-1).getListElements().get(2);
		
		element1.setImageBitmap(getBitmapElement(tipo1Actual));
		element2.setImageBitmap(getBitmapElement(tipo2Actual));
		element3.setImageBitmap(getBitmapElement(tipo3Actual));
		
		qttElement1.setText("X"+muestrasList.get(nivel-1).qttPrimerElement);
		qttElement2.setText("X"+muestrasList.get(nivel-1).qttSegonElement);
		qttElement3.setText("X"+muestrasList.get(nivel-1).qttTercerElement);
				
		Log.v("Game1Runtime", "tipo1Actual="+tipo1Actual);
		Log.v("Game1Runtime", "tipo2Actual="+tipo2Actual);
		Log.v("Game1Runtime", "tipo3Actual="+tipo3Actual);
	}
	
	/**
	 * Ends the countdown: hides the overlay, frees its background, starts the clock, and resets
	 * the engine with this round's sample and a speed picked by round and device before the balls
	 * start moving.
	 */
	private void finishMuestra(){
		handlerMuesta.removeCallbacks(runnableMuestra);
		relMuestra.setVisibility(View.GONE);
		fondomuestra.setImageBitmap(null);
		isCounting=true;
		Log.v("Nivel", "Nivel actual="+nivel);
		// Speed table: 180, 210 and 240 for rounds 1 to 3 by default, and 120, 150 and 180 on mdpi
		// tablets that are not extra-large and on hdpi or mdpi phones. Example: an hdpi phone in
		// round 2 gets 150.
		ballSpeed = 180.0f;
		if(nivel==2){
			ballSpeed = 210.0f;
		}
		else if(nivel==3){
			ballSpeed = 240.0f;
		}
		if(AppUtils.isTablet){
			if(!AppUtils.isXLargeScreen){
				if(AppUtils.isMdpi){
					ballSpeed = 120.0f;
					if(nivel==2){
						ballSpeed = 150.0f;
					}
					else if(nivel==3){
						ballSpeed = 180.0f;
					}
				}
			}
		}
		else if(AppUtils.isHdpi || AppUtils.isMdpi){
			ballSpeed = 120.0f;
			if(nivel==2){
				ballSpeed = 150.0f;
			}
			else if(nivel==3){
				ballSpeed = 180.0f;
			}
		}
		ballEngine.reset(SystemClock.elapsedRealtime(), muestrasList.get(nivel-1), nivel, ballSpeed);
		
		mBallsView.setMode(WhatView.Mode.Bouncing);
		ballEngine.setTouchActived(true);
		
	}
	
	/**
	 * Scores one tap. A code outside the three slots, or a slot whose count is already zero, is an
	 * error; otherwise that slot's count drops by one and the slot is hidden at zero. Example:
	 * slots 31, 34, 33 with counts 4, 2, 4; tapping 34 twice hides the middle slot, and a third 34
	 * is an error.
	 */
	private void checkTipoCorrecte(int tipo, int x, int y){
		
		boolean error = false;
		
		Log.v("Game1Runtime", "checkTipoCorrecte= "+tipo);
		
		if(tipo!=tipo1Actual && tipo!=tipo2Actual && tipo!=tipo3Actual){
			//ERROR
			error=true;
			newError();

		}else{
			
			if(tipo==tipo1Actual){
				Log.v("Game1Runtime", "tipo==tipo1Actual");
				if(muestrasList.get(nivel-1).qttPrimerElement>0){
					qttElementsCorrects++;
					muestrasList.get(nivel-1).decrementPrimerElement();
					if(muestrasList.get(nivel-1).qttPrimerElement==0){
						qttElement1.setVisibility(View.INVISIBLE);
						element1.setVisibility(View.INVISIBLE);
					}
					else{
						qttElement1.setText("X"+muestrasList.get(nivel-1).qttPrimerElement);
					}
				}
				else{
					error=true;
					newError();
				}
			}else if(tipo==tipo2Actual){
				Log.v("Game1Runtime", "tipo==tipo2Actual");
				if(muestrasList.get(nivel-1).qttSegonElement>0){
					qttElementsCorrects++;
					muestrasList.get(nivel-1).decrementSegonElement();
					if(muestrasList.get(nivel-1).qttSegonElement==0){
						qttElement2.setVisibility(View.INVISIBLE);
						element2.setVisibility(View.INVISIBLE);
					}
					else{
						qttElement2.setText("X"+muestrasList.get(nivel-1).qttSegonElement);
					}
				}
				else{
					error=true;
					newError();
				}
			}else if(tipo==tipo3Actual){
				Log.v("Game1Runtime", "tipo==tipo3Actual");
				if(muestrasList.get(nivel-1).qttTercerElement>0){
					qttElementsCorrects++;
					muestrasList.get(nivel-1).decrementTercerElement();
					if(muestrasList.get(nivel-1).qttTercerElement==0){
						qttElement3.setVisibility(View.INVISIBLE);
						element3.setVisibility(View.INVISIBLE);
					}
					else{
						qttElement3.setText("X"+muestrasList.get(nivel-1).qttTercerElement);
					}
				}
				else{
					error=true;
					newError();
				}
			}
		}
		
		if(!error){
			emitParticulas(false, x, y, false);
			
			// Milestones: the 5th correct tap of round 2 and the 10th of round 3 play the
			// motivation clip in place of the piece's name.
			if((nivel==2 && qttElementsCorrects==5) || (nivel==3 && qttElementsCorrects==10)){
				try{
					if(speachSounds!=null && !speachSounds.isPlaying()){
						speachSounds.release();
						speachSounds=MediaPlayer.create(p, R.raw.island4_game1_motivation);
					}
					else if(speachSounds.isPlaying()){
						speachSounds.stop();
						speachSounds.release();
						speachSounds=MediaPlayer.create(p, R.raw.island4_game1_motivation);
					}
					if(speachSounds!=null){
						speachSounds.start();
					}
				}catch(Exception e){}
			}	
			else{
				playSoundElement(tipo);
			}
		}
		else{
			emitParticulas(true, x, y, false);
		}

		// The tap sound plays for every tap, right or wrong. checkFinishGame runs only after the
		// counts are updated, and not once the third error has ended the game.
		fxSounds.playSoundNotReady(1, R.raw.sfx_toque_manzanas);
		
		if(counterErrors<3) checkFinishGame();
	}
	
	/**
	 * Bursts particles at a point given relative to the ball view; the view's left and top are
	 * added so the point lands right in relTotal, which hosts the particles. Extra-large mdpi
	 * tablets emit 100 per second for 400 ms, others 400 per second for 100 ms, about 40 particles
	 * either way, each living 700 ms. Any exception is swallowed, so a failed burst never
	 * interrupts scoring.
	 */
	private void emitParticulas(boolean error, int x, int y, boolean finish){
		
		try{
			
			int xPosition = x+mBallsView.getLeft();
			int yPosition = y+mBallsView.getTop();
			
			if(!finish){
				if(error){
					if(AppUtils.isTablet && AppUtils.isXLargeScreen && AppUtils.isMdpi){
						ParticleSystem ps = new ParticleSystem(p, 100, particulaError, 700, relTotal.getId());
						ps.setScaleRange(0.9f, 1.1f);
						ps.setSpeedRange(0.08f, 0.12f);
						ps.setFadeOut(100, new AccelerateInterpolator());
						// Emitir particulas
						ps.emit(xPosition, yPosition, 100, 400);
					}
					else{
						ParticleSystem ps = new ParticleSystem(p, 400, particulaError, 700, relTotal.getId());
						ps.setScaleRange(0.9f, 1.1f);
						ps.setSpeedRange(0.08f, 0.12f);
						ps.setFadeOut(100, new AccelerateInterpolator());
						// Emitir particulas
						ps.emit(xPosition, yPosition, 400, 100);
					}
				}
				else{
					
					if(AppUtils.isTablet && AppUtils.isXLargeScreen && AppUtils.isMdpi){
						ParticleSystem ps = new ParticleSystem(p, 100, particulaOk, 700, relTotal.getId());
						ps.setScaleRange(0.9f, 1.1f);
						ps.setSpeedRange(0.08f, 0.12f);
						ps.setFadeOut(100, new AccelerateInterpolator());
						// Emitir particulas
						ps.emit(xPosition, yPosition, 100, 400);
					}
					else{
						ParticleSystem ps = new ParticleSystem(p, 400, particulaOk, 700, relTotal.getId());
						ps.setScaleRange(0.9f, 1.1f);
						ps.setSpeedRange(0.08f, 0.12f);
						ps.setFadeOut(100, new AccelerateInterpolator());
						// Emitir particulas
						ps.emit(xPosition, yPosition, 400, 100);
					}
				}
			}
			else{
				
				if(AppUtils.isTablet && AppUtils.isXLargeScreen && AppUtils.isMdpi){
					ParticleSystem ps = new ParticleSystem(p, 100, particulaOther, 700, relTotal.getId());
					ps.setScaleRange(0.9f, 1.1f);
					ps.setSpeedRange(0.08f, 0.12f);
					ps.setFadeOut(100, new AccelerateInterpolator());
					// Emitir particulas
					ps.emit(xPosition, yPosition, 100, 400);
				}
				else{
					ParticleSystem ps = new ParticleSystem(p, 400, particulaOther, 700, relTotal.getId());
					ps.setScaleRange(0.9f, 1.1f);
					ps.setSpeedRange(0.08f, 0.12f);
					ps.setFadeOut(100, new AccelerateInterpolator());
					// Emitir particulas
					ps.emit(xPosition, yPosition, 400, 100);
				}
			}
			
		}catch(Exception e){}
		
	}
	
	/**
	 * Speaks the name of a tapped piece from its code, following the table below, with the player
	 * replaced in the same way as the class's other spoken clips.
	 */
	private void playSoundElement(int tipo){
		
		try{
		/*
		 * 
			CABALLERO
			1- armadura =11
			2- caballo =12
			3- escudo =13
			4 -espada =14
			
			MAGO
			1- baston =31
			2- pocion =32
			3- sombrero =33
			4- tunica =34
			
			GENIO
			1- alfombra= 21
			2- lampara = 22
			3- turbante = 23
			4- zapatos = 24
			
			PILOTO DE CARRERA
			1- bandera = 51
			2- circuito = 52
			3- coche = 53
			
			MOMIA 
			1- antorcha = 41
			2- piramide = 42
			3- vendaje= 43
			
			REY 
			1- capa= 61
			2- castillo= 62
			3- corona= 63
			4- trono= 64
		 * 
		 */
		if(speachSounds!=null && !speachSounds.isPlaying()){
			speachSounds.release();
			
			switch(tipo){
				case 11: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_caballero_armadura);
						break;
				case 12: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_caballero_caballo);
						break;
				case 13: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_caballero_escudo);
						break;
				case 14: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_caballero_espada);
						break;
				case 21: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_genio_alfombra);
						break;
				case 22: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_genio_lampara);
						break;
				case 23: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_genio_turbante);
						break;
				case 24: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_genio_zapatos);
						break;
				case 31: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_mago_baston);
						break;
				case 32: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_mago_pocion);
						break;
				case 33: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_mago_sombrero);
						break;
				case 34: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_mago_tunica);
						break;
				case 41: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_momia_antorcha);
				break;
				case 42: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_momia_piramide);
				break;
				case 43: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_momia_vendaje);
				break;
				case 51: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_piloto_bandera);
				break;
				case 52: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_piloto_circuito);
				break;
				case 53: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_piloto_coche);
				break;
				case 61: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_rey_capa);
				break;
				case 62: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_rey_castillo);
				break;
				case 63: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_rey_corona);
				break;
				case 64: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_rey_trono);
				break;
				case 100: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_otros_melon);
				break;
				case 101: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_otros_octopus);
				break;
				case 102: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_otros_worm);
				break;
			}
									
		}
		else if(speachSounds.isPlaying()){
			speachSounds.stop();
			speachSounds.release();
			
			switch(tipo){
				case 11: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_caballero_armadura);
						break;
				case 12: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_caballero_caballo);
						break;
				case 13: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_caballero_escudo);
						break;
				case 14: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_caballero_espada);
						break;
				case 21: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_genio_alfombra);
								break;
				case 22: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_genio_lampara);
								break;
				case 23: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_genio_turbante);
								break;
				case 24: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_genio_zapatos);
								break;
				case 31: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_mago_baston);
								break;
				case 32: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_mago_pocion);
								break;
				case 33: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_mago_sombrero);
								break;
				case 34: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_mago_tunica);
								break;
				case 41: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_momia_antorcha);
								break;
				case 42: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_momia_piramide);
								break;
				case 43: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_momia_vendaje);
								break;
				case 51: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_piloto_bandera);
								break;
				case 52: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_piloto_circuito);
								break;
				case 53: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_piloto_coche);
								break;
				case 61: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_rey_capa);
								break;
				case 62: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_rey_castillo);
								break;
				case 63: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_rey_corona);
								break;
				case 64: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_rey_trono);
								break;
			}
		}
		
		if(speachSounds!=null){
			speachSounds.start();
		}
		
		}catch(Exception e){}
	}
	
	/**
	 * Counts a wrong tap and hides one heart, from corazon3 down to corazon1. The third error ends
	 * the game at once, and earlier errors play one of four error clips at random.
	 */
	private void newError(){
		counterErrors++;
		
		switch(counterErrors){
		
			case 1: corazon3.setVisibility(View.INVISIBLE);
					break;
			case 2: corazon2.setVisibility(View.INVISIBLE);
					break;
			case 3: corazon1.setVisibility(View.INVISIBLE);
					break;
		}
		
		if(counterErrors==3){
			finishGame();
		}
		else{
			try{
				if(speachSounds!=null && !speachSounds.isPlaying()) {
					speachSounds.release();
					
					int randomSound = AppUtils.getRandom(1, 4);
					
					switch(randomSound){
						case 1: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_error1);
								break;
						case 2: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_error2);
								break;
						case 3: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_error3);
								break;
						case 4: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_error4);
								break;
					}
															
				}
				else if(speachSounds.isPlaying()){
					speachSounds.stop();
					speachSounds.release();
					int randomSound = AppUtils.getRandom(1, 4);
					
					switch(randomSound){
						case 1: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_error1);
								break;
						case 2: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_error2);
								break;
						case 3: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_error3);
								break;
						case 4: speachSounds=MediaPlayer.create(p, R.raw.island4_game1_error4);
								break;
					}
				}
				
				if(speachSounds!=null){
					speachSounds.start();
				}
			}catch(Exception e){}
		}
	}
	
	/**
	 * Runs after every tap made before a third error. When all three counts of the round are zero,
	 * touch goes off and the next round begins; otherwise, if no ball on screen is one the sample
	 * still needs, the balls are replaced.
	 */
	private void checkFinishGame() {
		Log.v("Game1Runtime", "checkFinishGame");
		
		Log.v("Game1Runtime", "muestrasList.get(nivel-1).qttPrimerElement= "
				+muestrasList.get(nivel-1).qttPrimerElement);
		Log.v("Game1Runtime", "muestrasList.get(nivel-1).qttSegonElement= "
				+ muestrasList.get(nivel-1).qttSegonElement);
		Log.v("Game1Runtime", "muestrasList.get(nivel-1).qttTercerElement= "
				+ muestrasList.get(nivel-1).qttTercerElement);
		
		// Comprobar si ja hem completat totes les peces
		if (muestrasList.get(nivel - 1).qttPrimerElement == 0
				&&  muestrasList.get(nivel - 1).qttSegonElement == 0
				&& muestrasList.get(nivel - 1).qttTercerElement == 0) {

			// Touch stays off until showMuestra turns it back on for the next round.
			ballEngine.setTouchActived(false);
			startNewTurn();

		} else {
			// Comprobar si nomes queden pilotes de peces que jo no tenc
			if(checkRefreshBalls()){
				startRefreshBalls();
			}
		}
	}
	
	/**
	 * Returns false as soon as one ball matches a slot whose count is above zero, and true
	 * otherwise, also when no balls are left. Example: counts 0, 2, 0 with only balls of the first
	 * and third codes on screen give true.
	 */
	private boolean checkRefreshBalls(){
		
		Log.v("Game1Runtime", "checkRefreshBalls");
		
		// Anam a refrescar pilotes si sols hi ha pilotes que ja no necessitam.

		for (Ball ball : ballEngine.getListBalls()) {
			if((ball.getTipo()==tipo1Actual && muestrasList.get(nivel-1).qttPrimerElement>0)
					|| (ball.getTipo()==tipo2Actual && muestrasList.get(nivel-1).qttSegonElement>0)
					|| (ball.getTipo()==tipo3Actual && muestrasList.get(nivel-1).qttTercerElement>0)){
				
				return false;
				
			}
			
		}
		
		return true;
	}
	
	/**
	 * Replaces a board with nothing left to tap: touch goes off, each ball gets a white burst as
	 * it is removed, the ball view fades out over 500 ms, the engine is reset with the same
	 * sample, round and speed, the view fades back in over 500 ms, and touch returns at the end.
	 */
	private void startRefreshBalls() {
		
		Log.v("Game1Runtime", "startRefreshBalls");
		
		ballEngine.setTouchActived(false);
		try{
			List<Ball> listBallsTemp = ballEngine.getListBalls();
			
			for(Ball ball : listBallsTemp){
				
				emitParticulas(true, (int)ball.getX(), (int)ball.getY(), true);
				ballEngine.removeBall(ball);
			}
			
			ObjectAnimator alphaBalls = ObjectAnimator.ofFloat(mBallsView,
					"alpha", 1.0f,0.0f).setDuration(500);

			alphaBalls.setInterpolator(new LinearInterpolator());
			
			AnimatorSet animatorSet = new AnimatorSet();
	        animatorSet.setInterpolator(new LinearInterpolator());
	        animatorSet.play(alphaBalls);
	        animatorSet.start();
			
	        animatorSet.addListener(new AnimatorListenerAdapter() {

	            @Override
	            public void onAnimationEnd(Animator animation) {
	            	Log.v("Game1Runtime", "startRefreshBalls onAnimationEnd 1");
					
					try{
						// The same Muestra object is passed again, with its counts already lowered
						// by this round's correct taps.
						ballEngine.reset(SystemClock.elapsedRealtime(), muestrasList.get(nivel-1), nivel, ballSpeed);
																
						ObjectAnimator alphaBalls = ObjectAnimator.ofFloat(mBallsView,
								"alpha", 0.0f,1.0f).setDuration(500);
						
						alphaBalls.setInterpolator(new LinearInterpolator());
						
						AnimatorSet animatorSet = new AnimatorSet();
				        animatorSet.setInterpolator(new LinearInterpolator());
				        animatorSet.play(alphaBalls);
				        animatorSet.start();
						
				        animatorSet.addListener(new AnimatorListenerAdapter() {

				            @Override
				            public void onAnimationEnd(Animator animation) {
				            	Log.v("Game1Runtime", "startRefreshBalls onAnimationEnd 2");
				            	
				            	try{
				            		// Touch comes back only once the fade-in has ended.
				            		ballEngine.setTouchActived(true);
				            	}catch(Exception e){}
				            }
				            

							@Override
							public void onAnimationStart(Animator animation) {								
							}
				        });
												
						alphaBalls.start();
						
					}catch(Exception e){}

	            }
	            

				@Override
				public void onAnimationStart(Animator animation) {
				}
	        });
			

			alphaBalls.start();
										
		}catch(Exception e){}
	}
		
	/**
	 * Loads the sample background for the current round's character type through
	 * AppUtils.loadResourceFromObb; an unlisted type falls back to the caballero image.
	 */
	private Bitmap getBitmapByNivel(){
		Bitmap bitmap;
		switch (muestrasList.get(nivel-1).getTipoMuestra()) {
			case 1:
				bitmap = AppUtils.loadResourceFromObb("modelo_caballero.jpg",
						"isla4/juego1/");
				break;
			case 2:
				bitmap = AppUtils.loadResourceFromObb("modelo_genio.jpg",
						"isla4/juego1/");
				break;
			case 3:
				bitmap = AppUtils.loadResourceFromObb("modelo_mago.jpg",
						"isla4/juego1/");
				break;
			case 4:
				bitmap = AppUtils.loadResourceFromObb("modelo_momia.jpg",
						"isla4/juego1/");
				break;
			case 5:
				bitmap = AppUtils.loadResourceFromObb("modelo_piloto.jpg",
						"isla4/juego1/");
				break;
			case 6:
				bitmap = AppUtils.loadResourceFromObb("modelo_rey.jpg",
						"isla4/juego1/");
				break;
			default:
				bitmap = AppUtils.loadResourceFromObb(
						"modelo_caballero.jpg", "isla4/juego1/");
				break;
			}
		return bitmap;
	}
	
	/**
	 * Maps a piece code to its sample image, using the same codes as playSoundElement's table; any
	 * other code gets the rey trono image.
	 */
	private Bitmap getBitmapElement(int element){
		Bitmap bitmap;
		switch (element) {
			case 11:
				bitmap = AppUtils.loadResourceFromObb("muestra_caballero_armadura.png",
						"isla4/juego1/");
				break;
			case 12:
				bitmap = AppUtils.loadResourceFromObb("muestra_caballero_caballo.png",
						"isla4/juego1/");
				break;
			case 13:
				bitmap = AppUtils.loadResourceFromObb("muestra_caballero_escudo.png",
						"isla4/juego1/");
				break;
			case 14:
				bitmap = AppUtils.loadResourceFromObb("muestra_caballero_espada.png",
						"isla4/juego1/");
				break;
			case 21:
				bitmap = AppUtils.loadResourceFromObb("muestra_genio_alfombra.png",
						"isla4/juego1/");
				break;
			case 22:
				bitmap = AppUtils.loadResourceFromObb("muestra_genio_lampara.png",
						"isla4/juego1/");
				break;
			case 23:
				bitmap = AppUtils.loadResourceFromObb("muestra_genio_turbante.png",
						"isla4/juego1/");
				break;
			case 24:
				bitmap = AppUtils.loadResourceFromObb("muestra_genio_zapatos.png",
						"isla4/juego1/");
				break;
			case 31:
				bitmap = AppUtils.loadResourceFromObb("muestra_mago_baston.png",
						"isla4/juego1/");
				break;
			case 32:
				bitmap = AppUtils.loadResourceFromObb("muestra_mago_pocion.png",
						"isla4/juego1/");
				break;
			case 33:
				bitmap = AppUtils.loadResourceFromObb("muestra_mago_sombrero.png",
						"isla4/juego1/");
				break;
			case 34:
				bitmap = AppUtils.loadResourceFromObb("muestra_mago_tunica.png",
						"isla4/juego1/");
				break;
			case 41:
				bitmap = AppUtils.loadResourceFromObb("muestra_momia_antorcha.png",
						"isla4/juego1/");
				break;
			case 42:
				bitmap = AppUtils.loadResourceFromObb("muestra_momia_piramide.png",
						"isla4/juego1/");
				break;
			case 43:
				bitmap = AppUtils.loadResourceFromObb("muestra_momia_vendaje.png",
						"isla4/juego1/");
				break;
			case 51:
				bitmap = AppUtils.loadResourceFromObb("muestra_piloto_bandera.png",
						"isla4/juego1/");
				break;
			case 52:
				bitmap = AppUtils.loadResourceFromObb("muestra_piloto_circuito.png",
						"isla4/juego1/");
				break;
			case 53:
				bitmap = AppUtils.loadResourceFromObb("muestra_piloto_coche.png",
						"isla4/juego1/");
				break;
			case 61:
				bitmap = AppUtils.loadResourceFromObb("muestra_rey_capa.png",
						"isla4/juego1/");
				break;
			case 62:
				bitmap = AppUtils.loadResourceFromObb("muestra_rey_castillo.png",
						"isla4/juego1/");
				break;
			case 63:
				bitmap = AppUtils.loadResourceFromObb("muestra_rey_corona.png",
						"isla4/juego1/");
				break;
			case 64:
				bitmap = AppUtils.loadResourceFromObb("muestra_rey_trono.png",
						"isla4/juego1/");
				break;
			default:
				bitmap = AppUtils.loadResourceFromObb(
						"muestra_rey_trono.png", "isla4/juego1/");
				break;
			}
		return bitmap;
	}
	
	/**
	 * Ends the game on the third error or after round 3: stops input, the clock and the balls,
	 * fades the ball view out over 300 ms, plays the defeat or victory effect with one of two
	 * matching clips, then stores the result and shows the end popup.
	 */
	private void finishGame() {
		
		Log.v("Game1Runtime", "finishGame!!!!!");
		
		p.trackPage("/WhatAMess/end");
		AppUtils.disableEnableControls(false, relTotal);
		cancelTimers();
		try{
			mBallsView.setMode(WhatView.Mode.Paused);
			ballEngine.setTouchActived(false);
		}catch(Exception e){}
		
		
		ObjectAnimator alphaBalls = ObjectAnimator.ofFloat(mBallsView,
				"alpha", 1.0f,0.0f).setDuration(300);

		alphaBalls.setInterpolator(new LinearInterpolator());
		
		
		alphaBalls.start();
		
		try{
			if(speachSounds!=null && !speachSounds.isPlaying()) {
				speachSounds.release();
				
				// counterErrors equal to 3 means the game was lost; any other value means round 3
				// was completed.
				if(counterErrors==3){
					fxSounds.playSoundNotReady(2, R.raw.sfx_derrota);
					
					int randomSound = AppUtils.getRandom(1, 2);
					
					if(randomSound==1){
						speachSounds=MediaPlayer.create(p, R.raw.island4_game1_game_over1);
					}
					else{
						speachSounds=MediaPlayer.create(p, R.raw.island4_game1_game_over2);
					}
				}
				else{
					fxSounds.playSoundNotReady(2, R.raw.sfx_victoria);
					
					int randomSound = AppUtils.getRandom(1, 2);
					
					if(randomSound==1){
						speachSounds=MediaPlayer.create(p, R.raw.island4_game1_game_won1);
					}
					else{
						speachSounds=MediaPlayer.create(p, R.raw.island4_game1_game_won2);
					}
				}
				
			}
			else if(speachSounds.isPlaying()){
				
				speachSounds.stop();
				speachSounds.release();
				
				if(counterErrors==3){
					fxSounds.playSoundNotReady(2, R.raw.sfx_derrota);
					
					int randomSound = AppUtils.getRandom(1, 2);
					
					if(randomSound==1){
						speachSounds=MediaPlayer.create(p, R.raw.island4_game1_game_over1);
					}
					else{
						speachSounds=MediaPlayer.create(p, R.raw.island4_game1_game_over2);
					}
				}
				else{
					fxSounds.playSoundNotReady(2, R.raw.sfx_victoria);
					
					int randomSound = AppUtils.getRandom(1, 2);
					
					if(randomSound==1){
						speachSounds=MediaPlayer.create(p, R.raw.island4_game1_game_won1);
					}
					else{
						speachSounds=MediaPlayer.create(p, R.raw.island4_game1_game_won2);
					}
				}	
				
			}
			
			if(speachSounds!=null){
				speachSounds.start();
			}
		}catch(Exception e){}


		// The result holds the child id or "-", the customerId preference or "-", game id "41", a
		// timestamp, whether the game was passed, and the elapsed seconds as text.
		GameResultado resultado = new GameResultado();
		if(p.getChildActual()!=null){
			resultado.setId_hijo(p.getChildActual().getId_child());
		}else{
			resultado.setId_hijo("-");
		}
		if(!TextUtils.isEmpty(p.getUtils().getSharedPreferences().getString("customerId", ""))){
			resultado.setId_padre(p.getUtils().getSharedPreferences().getString("customerId", ""));
		}
		else{
			resultado.setId_padre("-");
		}
		
		resultado.setId_juego("41");
		resultado.setFecha(AppUtils.getTimeStamp());
		
		// A loss always shows the popup with the record flag false; a win passes
		// insertNewResultado's return value on as that flag.
		if (counterErrors==3) {
			// GG
			resultado.setSuperado(0);
			resultado.setResultado("" + progressTime);
			p.getDatabase().insertNewResultado(resultado);
			
			p.showPopupEndGame(false, resultado, 1);

		} else {
			// GOOD GAME, awesome :)
			resultado.setSuperado(1);
			resultado.setResultado("" + progressTime);
			Log.v("Record", "Counter correctes=  " + progressTime);
			boolean isRecord = p.getDatabase().insertNewResultado(resultado);
			p.showPopupEndGame(isRecord, resultado, 1);
		}
	}
	
	/**
	 * Schedules MyTimerTask on the Timer's own thread, first at once and then every 1000 ms, until
	 * cancelTimers stops it.
	 */
	private void startCrono(){
		myTimer = new Timer();
		MyTimerTask myTask = new MyTimerTask();
		myTimer.schedule(myTask, 0, 1000);
	}
	
	/**
	 * Returns a tinted copy: LightingColorFilter multiplies each RGB channel of the source by the
	 * matching channel of color, so white areas take on that color. The copy is one pixel narrower
	 * and shorter than the source, because the subset taken is width-1 by height-1, and it is
	 * drawn onto itself through the filter.
	 */
	private Bitmap changeBitmapColor(Bitmap sourceBitmap, int color) {
		Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
				sourceBitmap.getWidth() - 1, sourceBitmap.getHeight() - 1);
		Paint p = new Paint();
		ColorFilter filter = new LightingColorFilter(color, 1);
		p.setColorFilter(filter);
		Canvas canvas = new Canvas(resultBitmap);
		canvas.drawBitmap(resultBitmap, 0, 0, p);
		return resultBitmap;
	}

	/**
	 * Returns b scaled to a width of reqWidth times reqHeight/reqWidth, which comes out at about
	 * reqHeight, while keeping b's own height. Example: reqWidth 200 and reqHeight 100 give a
	 * ratio of 0.5 and a width of 100.
	 */
	public static Bitmap getScaledBitmap(Bitmap b, int reqWidth, int reqHeight) {

		int bHeight = b.getHeight();

		float parentRatio = (float) reqHeight / reqWidth;

		int nWidth = (int) (reqWidth * parentRatio);

		return Bitmap.createScaledBitmap(b, nWidth, bHeight, true);
	}
	
	/**
	 * Runs on the Timer thread: the counter is advanced there, and the label is updated on the UI
	 * thread through runOnUiThread.
	 */
	class MyTimerTask extends TimerTask {
	    @Override
	    public void run() {

	//Cridam les acctualitzacions sols si estam en el joc i no pausats.
	    	
	    	if(isCounting){
		      // Accio a realitzar per el temporitzador:
		      progressTime++;
		      
		      p.runOnUiThread(new Runnable() {
		          public void run() {
		            // Formats as mm:ss with a trailing space; 75 seconds gives 01:15, and the
		            // minutes wrap back to 00 after an hour.
		            int seconds = progressTime % 60;
		            int minutes = (progressTime / 60) % 60;
		            textTimer.setText(String.format("%02d:%02d ", minutes, seconds));
		          }
		        });
	    	}
	    }

	}

	
	/**
	 * Inflates the pause popup into relTotal and wires its three buttons; each button unbinds the
	 * popup's drawables and removes it before doing its own work.
	 */
	private void showPopupPause(){
		LayoutInflater layoutInflater = (LayoutInflater)p.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final RelativeLayout popupPause = (RelativeLayout) layoutInflater.inflate(R.layout.popup_pause, relTotal, false);
		
		ImageView fondoPopup = (ImageView) popupPause.findViewById(R.id.fondo_popup);
		fondoPopup.setImageBitmap(AppUtils.loadResourceFromObb("general_popup.png", "general/"));
		
		ImageView image_resume = (ImageView) popupPause.findViewById(R.id.image_resume);
		image_resume.setImageBitmap(AppUtils.loadResourceFromObb("general_btn_resume.png", "general/"));
		ImageView image_restart = (ImageView) popupPause.findViewById(R.id.image_restart);
		image_restart.setImageBitmap(AppUtils.loadResourceFromObb("general_btn_restart.png", "general/"));
		ImageView image_exit = (ImageView) popupPause.findViewById(R.id.image_exit);
		image_exit.setImageBitmap(AppUtils.loadResourceFromObb("general_btn_exit.png", "general/"));
		
		
		OutlineTextView textResume= (OutlineTextView) popupPause.findViewById(R.id.text_resume);
		textResume.setTypeface(p.getUtils().getTipoCN());
		OutlineTextView text_restart= (OutlineTextView) popupPause.findViewById(R.id.text_restart);
		text_restart.setTypeface(p.getUtils().getTipoCN());
		OutlineTextView text_exit= (OutlineTextView) popupPause.findViewById(R.id.text_exit);
		text_exit.setTypeface(p.getUtils().getTipoCN());
		textResume.setText(p.getString(R.string.dinoadventures_popuppausa_resume) + " ");
		text_restart.setText(p.getString(R.string.dinoadventures_popuppausa_restart) + " ");
		text_exit.setText(p.getString(R.string.dinoadventures_popuppausa_exit) + " ");

		RelativeLayout btn_resume=(RelativeLayout)popupPause.findViewById(R.id.btn_resume);
		btn_resume.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(popupPause!=null){
					AppUtils.unbindDrawables(popupPause);
				}
				p.playPopSound();
				relTotal.removeView(popupPause);
				
				try{
					mBallsView.setMode(WhatView.Mode.Bouncing);
					ballEngine.setTouchActived(true);
				}catch(Exception e){}
				
				// Clears the pause and lets the next timer tick count again; while the sample is
				// shown, the clock stays stopped and its countdown goes on instead.
				isPaused=false;
				isCounting=relMuestra.getVisibility()!=View.VISIBLE;
				if(!isCounting) handlerMuesta.postDelayed(runnableMuestra, 1000);

				AppUtils.disableEnableControls(true, relTotal);
			}
		});
		
		RelativeLayout btn_restart=(RelativeLayout)popupPause.findViewById(R.id.btn_restart);
		btn_restart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(popupPause!=null){
					AppUtils.unbindDrawables(popupPause);
				}
				// Restart stops the clock and calls setLoadPortadaGame(false) so the new instance
				// takes the path without the cover, then a fresh fragment with new samples
				// replaces this one.
				cancelTimers();
				p.setLoadPortadaGame(false);
				p.playPopSound();
				relTotal.removeView(popupPause);
				p.getSupportFragmentManager().beginTransaction().
				replace(R.id.fragment_content, new Fragment_Isla4_Game1()).
				commit();
				

			}
		});
		RelativeLayout btn_exit=(RelativeLayout)popupPause.findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(popupPause!=null){
					AppUtils.unbindDrawables(popupPause);
				}
				p.playPopSound();
				relTotal.removeView(popupPause);
				
				// Exit replaces the game with the island map fragment; onDestroyView then stops
				// the sounds and the countdown.
				p.getSupportFragmentManager().beginTransaction().
				replace(R.id.fragment_content, new Fragment_Isla4_Mapa()).
				commit();

			}
		});
		// Added as the last child of relTotal, so it is drawn over the game while paused.
		relTotal.addView(popupPause);
		
	}


	/**
	 * Stops the clock. Nulling myTimer makes a second call do nothing, since finishGame, restart
	 * and onDestroyView can each call it.
	 */
	private void cancelTimers(){
		isCounting=false;
		if (myTimer != null) {
			myTimer.cancel();
			myTimer = null;
		}
	}
	
	/**
	 * Releases the view's drawables and stops the clock, the sounds and the sample countdown.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		if(relTotal!=null){
			AppUtils.unbindDrawables(relTotal);
		}
		
		cancelTimers();
		stopSounds();
		// Once this is false, pending startGame retries, sample ticks and clip listeners stop
		// doing anything.
		isVisible=false;
		handlerMuesta.removeCallbacks(runnableMuestra);
	}
	
	/**
	 * Stops and releases the effects player and the speech player; any exception while doing so is
	 * swallowed.
	 */
	private void stopSounds(){
		try{
			if(fxSounds!=null){
				fxSounds.stopReleaseSound();
			}
			if(speachSounds!=null){
				if(speachSounds.isPlaying()) speachSounds.stop();
				speachSounds.release();
			}
		}catch(Exception e){}
	}
}
