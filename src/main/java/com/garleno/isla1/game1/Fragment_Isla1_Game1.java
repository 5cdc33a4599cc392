/*
 * Runs a tap game in which apples and other items rise from below the screen on random paths, and
 * a tap on tipo 0 counts as right while a tap on any other tipo counts as wrong. onCreateView
 * loads the art and then starts play in one of two ways: after the intro clip ends or the skip
 * button is pressed, or one second after the first layout. startGame enables the controls, starts
 * a self-repeating wind sound and spawns the first item through addOneElement. Each item's
 * animation callbacks update the score and hearts and spawn replacements, and upgradeLevel speeds
 * play up after each numPomesPassNivell correct results. The third error calls finishGame, which
 * saves a result and shows the end popup, while the isVisible and finishGame flags end the
 * repeating loops.
 */
package com.garleno.isla1.game1;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.media.MediaPlayer;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garleno.dinoadventuresru.DinoAplicattion;
import com.garleno.dinoadventuresru.MainActivity;
import com.garleno.dinoadventuresru.R;
import com.garleno.isla1.mapa.Fragment_Isla1_Mapa;
import com.garleno.pack.AppUtils;
import com.garleno.pack.GameResultado;
import com.garleno.pack.OutlineTextView;
import com.garleno.sounds.SoundManagerFfx;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Fragment_Isla1_Game1 extends Fragment{

	MainActivity p;
	View view;
	/**
	 * Items currently animating. A copy-on-write list lets the touch handler and stopAllAnimations
	 * iterate while the animation callbacks remove items, without a concurrent-modification
	 * failure.
	 */
	List<ImageViewGame1> listElements = new CopyOnWriteArrayList<ImageViewGame1>();

	/**
	 * Lower and upper bounds for the random left margin of a new item. onCreateView resets the
	 * upper bound to screen width minus 100.
	 */
	private int leftMaxAnim = 10;
	private int rightMaxAnim = 700;
	/**
	 * Top margin for new items. onCreateView sets it to screen height plus 10, so each item is
	 * placed just below the visible area before it rises.
	 */
	private int topAnim = 500;
	private boolean isPaused = false;
	
	/**
	 * Counters for correct results and errors. Three errors end the game, and each error hides one
	 * heart.
	 */
	int counterCorrects = 0;
	int counterErrors = 0;
	/**
	 * Number of correct results per level step. Each multiple of it raises nivell and calls
	 * upgradeLevel.
	 */
	int numPomesPassNivell = 5;
	int nivell = 1; // nivell 1 per defecte de dificultat d'inici
	/**
	 * Bounds in milliseconds for each item's rise animation. upgradeLevel shrinks both by 10% per
	 * level, down to floors of 2000 and 2500.
	 */
	int duracioMinima = 3000;
	int duracioMaxima = 4000;
	
	
	/**
	 * Number of items kept on screen at once. It grows by one per level step while it is below
	 * both maxElementsInScreen and nivell.
	 */
	int qttElementsInScreen = 1;
	int maxElementsInScreen = 5;
	int randomPoma = 7; // es poma si el random (1..10) es menor que aquest valor
	/**
	 * Once set by finishGame, addOneElement does nothing, so the callbacks stop spawning items.
	 */
	private boolean finishGame = false;
	
	private SoundManagerFfx fxSounds = new SoundManagerFfx();
	MediaPlayer speachSounds = new MediaPlayer();
	/**
	 * isVisible becomes true on the first global layout and false in onDestroyView; the delayed
	 * start, the intro completion and the wind loop all check it. isLoaded makes sure the intro
	 * path calls startGame only once.
	 */
	private boolean isVisible = false;
	private boolean isLoaded = false;
	
	RelativeLayout relTotal;

	OutlineTextView aciertos;
	
	ImageView corazon1, corazon2, corazon3;
	
	TextView btnSkipPortada;
	
	/**
	 * Rise span in pixels, taken as 30% of the screen height.
	 */
	private int percentatgeAlcada;
	
	private int screenHeight;
	private int screenWitdh;
	
	@SuppressLint("NewApi") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_isla1_game1, container, false);
		// The host activity is cast to MainActivity, so this fragment only works inside that
		// activity.
		p = (MainActivity) this.getActivity();

        // Each tracker call is wrapped in its own try block, so a tracker failure cannot stop the
        // view from being built.
        try {
            Tracker t = ((DinoAplicattion) getActivity().getApplication()).getTracker();            
            t.setScreenName("/CollectApples/play");
            t.send(new HitBuilders.AppViewBuilder().build());
        } catch (Exception ex) {
        }
        try {
            Tracker t = ((DinoAplicattion) getActivity().getApplication()).getTrackerNostre();            
            t.setScreenName("/CollectApples/play");
            t.send(new HitBuilders.AppViewBuilder().build());
        } catch (Exception ex) {
        }
        
		// Tells the activity which fragment is showing and lowers the activity's volume while the
		// game runs.
		p.setNumFragment(2);
		p.downVolumeInsideGames(true);
		Log.v("Game", "onCreateView");
		
		
		relTotal = (RelativeLayout) view.findViewById(R.id.container);
		aciertos = (OutlineTextView) view.findViewById(R.id.aciertos);
		aciertos.setShadow(false);
		aciertos.setTypeface(p.getUtils().getTipoToasted());
		aciertos.setText("0");
		
		ImageView fondo = (ImageView)view.findViewById(R.id.fondo);
		fondo.setImageBitmap(AppUtils.loadResourceFromObb("isla1_juego1_fondo.jpg", "isla1/juego1/"));
		
		ImageView cartel = (ImageView)view.findViewById(R.id.corazones);
		cartel.setImageBitmap(AppUtils.loadResourceFromObb("general_cartel.png", "general/"));
		corazon1 = (ImageView)view.findViewById(R.id.corazon1);
		corazon2 = (ImageView)view.findViewById(R.id.corazon2);
		corazon3 = (ImageView)view.findViewById(R.id.corazon3);
		
		corazon1.setImageBitmap(AppUtils.loadResourceFromObb("general_corazon.png", "general/"));
		corazon2.setImageBitmap(AppUtils.loadResourceFromObb("general_corazon.png", "general/"));
		corazon3.setImageBitmap(AppUtils.loadResourceFromObb("general_corazon.png", "general/"));
		
		ImageView btn_pause = (ImageView)view.findViewById(R.id.btn_pause);
		btn_pause.setImageBitmap(AppUtils.loadResourceFromObb("general_btn_pausa.png", "general/"));
		// Pausing disables the controls and freezes every item. The isPaused check stops a second
		// tap from stacking another popup.
		btn_pause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				p.playPopSound();
				if(!isPaused) {
					AppUtils.disableEnableControls(false, relTotal);
					pauseAnimations(true);
					isPaused = true;
					showPopupPause();
				}
			}
		});
		
		screenHeight = AppUtils.screenHeight;
		screenWitdh = AppUtils.screenWidth; 
		
		// The rise height is 30% of the screen height: with a height of 600, yValue falls
		// between 420 and 600.
		percentatgeAlcada = (screenHeight * 30) / 100;
		// With a width of 800 and a height of 600, margins are drawn between 10 and 700, and items
		// start at top 610, just below the screen.
		rightMaxAnim = screenWitdh - 100;
		topAnim = screenHeight + 10;
		
		// A down touch hit-tests its point against the live items. An up touch calls performClick
		// and reports the event as handled.
		relTotal.setOnTouchListener(new RelativeLayout.OnTouchListener() {						
            public boolean onTouch(View v, MotionEvent event) {
                boolean handledHere = false;
                final int action = event.getAction();
                switch (action) {
                     case MotionEvent.ACTION_DOWN:
                    	 	Point point = new Point();
                	         point.x = (int)event.getX();
                	         point.y = (int)event.getY();
                	         checkElementClicat(point);
                     break;
                     case MotionEvent.ACTION_MOVE:
                     break;
                     case MotionEvent.ACTION_UP:
                         v.performClick();
                         handledHere = true;
                     break;
                     default:
                         handledHere = true;
                 }
                 return handledHere;
             }
		});
		
		// Intro path. The cover layout and skip button are shown and the intro clip plays. The
		// game then starts through whichever comes first, the skip tap or the clip's completion,
		// and isLoaded blocks the other.
		if(p.isLoadPortadaGame()) {
			p.loadPortadaLayout(p,1,1);
			btnSkipPortada = (TextView)p.findViewById(R.id.btnskip);
			btnSkipPortada.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					p.playPopSound();
					if(!isLoaded) {
						isLoaded = true;
						p.removePortadaLayout();
						//Stop the speach as we allready have loaded the FRAG
						if (speachSounds != null) {
			        		if(speachSounds.isPlaying()) {
			        			speachSounds.stop();
			        		}
			        	}
						startGame();
					}
				}
			});
			
			// The field starts as a blank MediaPlayer, which is released before it is replaced.
			// MediaPlayer.create returns null if the clip cannot be prepared, hence the null
			// check.
			speachSounds.release();
			speachSounds = MediaPlayer.create(p, R.raw.island1_game1_intro);
			if(speachSounds != null) {
				speachSounds.start();
				speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						if(!isLoaded) {
							// The completion only starts the game once the layout has happened and
							// the view has not been destroyed, because onDestroyView clears
							// isVisible.
							if(isVisible) {
								isLoaded = true;
	 							p.removePortadaLayout();
	 							startGame();
							}
						}
					}
				});
			}
			
			ViewTreeObserver vto = relTotal.getViewTreeObserver();	  
		    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		        @SuppressLint("NewApi")
				@Override
		        public void onGlobalLayout() {
		        	Log.v("Game", "onGlobalLayout 1");
		        	
		        	// The first layout marks the fragment visible and reveals the skip button. The
		        	// listener then removes itself, using the pre-Jelly Bean method name on older
		        	// APIs.
		        	if(!isVisible) {
		        		isVisible = true;
		        		btnSkipPortada.setVisibility(View.VISIBLE);
		        		
		        		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
		        			relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		        		} else {
		        			relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		        		}  
		        	}
		          }
		        });
			
		}  else {
			ViewTreeObserver vto = relTotal.getViewTreeObserver();	  
		    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		        @Override
		        @SuppressLint("NewApi") 
		        public void onGlobalLayout() {
		        	Log.v("Game", "onGlobalLayout 2");
		        	if(!isVisible) {
		        		isVisible = true;
		        		
		        		new Handler().postDelayed(new Runnable() {
		        			@Override
		        			public void run() {
		        				if(isVisible) {
		        					startGame();
		        				}
		        			}
		        		}, 1000);
		        		
		        		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
		        			relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		        		} else {
		        			relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		        		}  
		        	}
		          }
		        });
		}
		
		fxSounds.initSounds(p, 10);
		
		
		// Controls stay disabled until startGame enables them.
		AppUtils.disableEnableControls(false, relTotal);
		return view;
	}
	
	/**
	 * Enables the controls, starts the wind loop and spawns one item. The callbacks of that item
	 * then keep the spawn chain going.
	 */
	private void startGame() {
		AppUtils.disableEnableControls(true, relTotal);
		startWindSounds();
		addOneElement();
	}
	
	/**
	 * Plays one of two wind clips at random and re-posts itself after 7000 or 3000 ms. The loop
	 * ends once isVisible is false.
	 */
	private void startWindSounds() {
		if(isVisible) {
			int tipo = AppUtils.getRandom(0, 1);
			if(tipo==0) {
				fxSounds.playSoundNotReady(5, R.raw.sfx_viento_fondo_1);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						startWindSounds();
					}
				},7000);
			} else {
				fxSounds.playSoundNotReady(6, R.raw.sfx_viento_fondo_2);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						startWindSounds();
					}
				},3000);	
			}
		}
	}

	private void pauseAnimations (boolean isPause) {
		for(ImageViewGame1 element: listElements) {
			element.setPaused(isPause);
		}
	}
     
	/**
	 * The first pass acts on every tipo 0 item under the touch point. Only if none was hit does a
	 * second pass act on the first other item under the point, plus a wrong sound and, if no
	 * speech is playing, a spoken hint.
	 */
	private void checkElementClicat(Point point) {
		boolean trobat = false;
		for(ImageViewGame1 image: listElements) {
			if(image.getRegion().contains(point.x, point.y)) {
	 			if(image.getTipo() == 0) {
					trobat = true;
					image.startAnimationExit(false);
					fxSounds.playSoundNotReady(4, R.raw.sfx_toque_manzanas);
				}
			}
		}
		
		if(!trobat){
			for(ImageViewGame1 image: listElements) {
				if(image.getRegion().contains(point.x, point.y)) {
					image.startAnimationExit(true);
					fxSounds.playSoundNotReadyWithVolume(7, R.raw.sfx_accion_incorrecta, 30);
					
					if (speachSounds != null) {
		        		if(!speachSounds.isPlaying()) {
		        			// The bugs, tipos 1, 3 and 8, use the bug_selected clip; every other
		        			// wrong tap uses the wrong_fruit clip. The finished clip is released first.
		        			speachSounds.release();
		        			if(image.getTipo() == 1 || image.getTipo() == 3 || image.getTipo() == 8) {
		        				speachSounds = MediaPlayer.create(p, R.raw.island1_game1_bug_selected);
		        			} else {
		        				speachSounds = MediaPlayer.create(p, R.raw.island1_game1_wrong_fruit);
		        			}
		        			if(speachSounds != null) {
								speachSounds.start();
							}
		        		} 
			        }
					// Only one wrong item reacts per tap, even if several overlap at the point.
					break;
				}
			}
		}
	}
	
	/**
	 * Builds one item with a random tipo, image, start position, path, duration and delay, adds it
	 * to the layout and to listElements, and wires the callbacks that score it and spawn its
	 * replacement. It does nothing after finishGame.
	 */
	private void addOneElement() {
		if(!finishGame) {
			final ImageViewGame1 image = new ImageViewGame1(p);
			 
			int tipo = AppUtils.getRandom(1, 10);
			
			// With randomPoma at 7, draws 1 to 6 give an apple and higher draws pick one of the
			// eight other tipos. Lowering randomPoma therefore makes apples rarer.
			if(tipo < randomPoma) {
				tipo = 0; //ES MANZANA
				image.setTipo(tipo);
				image.setImageBitmap(AppUtils.loadResourceFromObb("isla1_juego1_manzana.png", "isla1/juego1/"));
			} else {
				int tipoElemento = AppUtils.getRandom(1, 8);
				image.setTipo(tipoElemento);
				switch (tipoElemento) {
					case 1:
						image.setImageBitmap(AppUtils.loadResourceFromObb("isla1_juego1_arana.png", "isla1/juego1/"));
						break;
					case 2:
						image.setImageBitmap(AppUtils.loadResourceFromObb("isla1_juego1_cerezas.png", "isla1/juego1/"));
						break;
					case 3:
						image.setImageBitmap(AppUtils.loadResourceFromObb("isla1_juego1_gusano.png", "isla1/juego1/"));
						break;
					case 4:
						image.setImageBitmap(AppUtils.loadResourceFromObb("isla1_juego1_limon.png", "isla1/juego1/"));
						break;
					case 5:
						image.setImageBitmap(AppUtils.loadResourceFromObb("isla1_juego1_melon.png", "isla1/juego1/"));
						break;
					case 6:
						image.setImageBitmap(AppUtils.loadResourceFromObb("isla1_juego1_naranja.png", "isla1/juego1/"));
						break;
					case 7:
						image.setImageBitmap(AppUtils.loadResourceFromObb("isla1_juego1_platano.png", "isla1/juego1/"));
						break;
					case 8:
						image.setImageBitmap(AppUtils.loadResourceFromObb("isla1_juego1_serpiente.png", "isla1/juego1/"));
						break;
	
					default:
						break;
				}
			}
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			 
			 
			// RANDOM SI LE DAMOS UNA POSICION INICIAL AL ELEMENTO EN LA PARTE INFERIOR DE LA PANTALLA
			int leftMargin = AppUtils.getRandom(leftMaxAnim, rightMaxAnim);
			// Only the left and top margins are set. The item's start is fixed here, and all
			// movement comes from the animation.
			params.setMargins(leftMargin, topAnim, 0, 0);
			image.setLayoutParams(params);
			 
			relTotal.addView(image);
	
			 
			Log.v("Elements", "addElement");
			// The add is synchronized on the list, while the removals in the callbacks are not.
			// The copy-on-write list keeps each single add and remove atomic anyway.
			synchronized (listElements) {
				listElements.add(image);
			}
			
		
			int duration = AppUtils.getRandom(duracioMinima, duracioMaxima);
			Log.v("TimeProves", "Duracio animacio= " + duration);
			
			// PARTIMOS DEL 0 SIEMPRE PARA EL MOVIMIENTO X
			int xValue = AppUtils.getRandom(0, screenWitdh);
	
			// PARA EL MOVIMIENTO X HAY QUE ANALIZAR DONDE ESTAMOS PARA QUE VAYA AL IZQ O DER
			if(leftMargin > screenWitdh/2) {
				xValue = -xValue;	
			}
	
			final int yValue = AppUtils.getRandom(screenHeight - percentatgeAlcada, screenHeight);
			
			final int delay = AppUtils.getRandom(500, 1500);
			
			// yValue is negated so the item moves up. With a height of 600 it rises between 420
			// and 600 pixels from a start of 610.
			image.startFirstAnimation(duration, xValue, -yValue, delay);
	
			image.setOnEndAnimation(new ImageViewGame1.onEndAnimation() {
				@Override
				public void onAnimationEnd(boolean exit) {
					Log.v("ProcesAnimation", "onAnimationEnd ");
					// An exit result raises the score and may level up. Any other result costs a
					// heart, in the order corazon3, corazon2, corazon1.
					if(exit) {
						Log.v("ProcesAnimation", "onAnimationEnd exit");
						counterCorrects ++;
						aciertos.setText("" + counterCorrects);
						
						//LETS CHECK IF WE PASS TO THE NEXT LEVEL
						if(counterCorrects != 0 && counterCorrects % numPomesPassNivell == 0) {
							nivell ++;
							upgradeLevel();
						} 
						
					} else {
						counterErrors++;
						
						switch(counterErrors) {
							case 1:
								corazon3.setVisibility(View.INVISIBLE);
								break;
							case 2:
								corazon2.setVisibility(View.INVISIBLE);
								break;
							case 3:
								corazon1.setVisibility(View.INVISIBLE);
								break;
						}
					}
					
					// At three errors, the remaining items freeze and the game ends without
					// spawning. Otherwise this item is dropped and replaced.
					if(counterErrors == 3) {
						pauseAnimations(true);
						finishGame();
					} else {
						listElements.remove(image);
						// On a level step an extra item is spawned, in addition to the replacement
						// below. For example, after the fifth correct result nivell is 2, so
						// qttElementsInScreen goes from 1 to 2 and two items then rise at once.
						if(counterCorrects != 0 && counterCorrects % numPomesPassNivell == 0) {
							if(qttElementsInScreen < maxElementsInScreen) {
								if(qttElementsInScreen < nivell) {
									qttElementsInScreen ++;
									Log.v("Manzana" , "incrementem una fruita");
									Log.v("Manzana" , "qttElementsInScreen=" +qttElementsInScreen);
									Log.v("Manzana" , "nivell=" +nivell);
									addOneElement();
								}
							}
						}
						
						addOneElement();
					} 
				}
	
				@Override
				public void onAnimationOut(boolean isError) {
					// isError marks an item that left the screen without being handled. It costs a
					// heart and plays a spoken hint if no speech is playing. Any other exit just
					// swaps in a new item.
					if (isError){
						fxSounds.playSoundNotReady(3, R.raw.sfx_manzana_sale_depantalla);
						if (speachSounds != null) {
			        		if(!speachSounds.isPlaying()) {
			        			speachSounds.release();
			        			speachSounds = MediaPlayer.create(p, R.raw.island1_game1_apple_border_screen);
			        			if(speachSounds != null) {
									speachSounds.start();
								}
			        		} 
				        }
							
						counterErrors ++;
						switch(counterErrors) {
							case 1:
								corazon3.setVisibility(View.INVISIBLE);
								break;
							case 2:
								corazon2.setVisibility(View.INVISIBLE);
								break;
							case 3:
								corazon1.setVisibility(View.INVISIBLE);
								break;
							}
						
						if(counterErrors == 3) {
							pauseAnimations(true);
							finishGame();
						}
						else {
							listElements.remove(image);
							addOneElement();
						}
					} else {
						listElements.remove(image);
						addOneElement();
					}
				
					Log.v("ProcesAnimation", "onAnimationOut of screen ");
				}
			});
			 
			// VOLEM SACAR EL SON....
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(image.getTipo() == 1 || image.getTipo() == 3 || image.getTipo() == 8) {
						fxSounds.playSoundNotReady(1, R.raw.sfx_bichos_volando);
					} else {
						fxSounds.playSoundNotReadyWithVolume(2, R.raw.sfx_manzanas_saltando, 50);
					}
				}
			}, 500);
		}
	}
	
	/**
	 * Each level cuts both durations by 10% with integer division. The minimum goes 3000, 2700,
	 * 2430, 2187, then 1968, which is raised to 2000. randomPoma drops by one, with a floor of 2.
	 */
	private void upgradeLevel() {
		duracioMinima = (duracioMinima * 90) /100;
		if(duracioMinima < 2000) {
			duracioMinima = 2000;
		}
		duracioMaxima = (duracioMaxima * 90) /100;
		if(duracioMaxima < 2500) {
			duracioMaxima = 2500;
		}
		
		randomPoma --;
		if(randomPoma < 2) {
			randomPoma = 2;
		}
	}
	
	/**
	 * Sends the end screen hit, locks input and stops every item. It then plays the game-over clip
	 * if the score is 0 and the won clip otherwise, saves the result and shows the end popup.
	 */
	private void finishGame() {
		
        try {
            Tracker t = ((DinoAplicattion) getActivity().getApplication()).getTracker();            
            t.setScreenName("/CollectApples/end");
            t.send(new HitBuilders.AppViewBuilder().build());
        } catch (Exception ex) {
        }
        try {
            Tracker t = ((DinoAplicattion) getActivity().getApplication()).getTrackerNostre();            
            t.setScreenName("/CollectApples/end");
            t.send(new HitBuilders.AppViewBuilder().build());
        } catch (Exception ex) {
        }
        
		AppUtils.disableEnableControls(false, relTotal);
	
		stopAllAnimations();
		
		if (speachSounds != null) {
    		// In both branches the current player is released and a new clip is created. The
    		// playing branch stops the current clip first.
    		if(!speachSounds.isPlaying()) {
    			speachSounds.release();
    			if(counterCorrects == 0) {
    				speachSounds = MediaPlayer.create(p, R.raw.island1_game1_game_over);
    			} else {
    				speachSounds = MediaPlayer.create(p, R.raw.island1_game1_game_won);
    			}
    		} else {
    			if(speachSounds.isPlaying()) {
    				speachSounds.stop();
    				speachSounds.release();
    				if(counterCorrects == 0) {
        				speachSounds = MediaPlayer.create(p, R.raw.island1_game1_game_over);
        			} else {
        				speachSounds = MediaPlayer.create(p, R.raw.island1_game1_game_won);
        			}
    			}
    		}
			if(speachSounds != null) {
				speachSounds.start();
			}
        }
		
		// Set after the items are cleared, so any later callback finds addOneElement inert.
		finishGame = true;
		
		GameResultado resultado = new GameResultado();
		// A missing current child or a missing stored customerId is saved as "-". The game is
		// saved with id "11".
		if(p.getChildActual()!= null) {
			resultado.setId_hijo(p.getChildActual().getId_child());	
		} else {
			resultado.setId_hijo("-");	
		}
		if(!TextUtils.isEmpty(p.getUtils().getSharedPreferences().getString("customerId", ""))) {
			resultado.setId_padre(p.getUtils().getSharedPreferences().getString("customerId", ""));
		} else {
			resultado.setId_padre ("-");
		}
		resultado.setId_juego("11");
		
		// A score of 0 counts as not passed. Any positive score counts as passed and is stored as
		// the result.
		if(counterCorrects==0) {
			resultado.setSuperado(0);
			resultado.setResultado("0");
		} else {
			resultado.setSuperado(1);
			resultado.setResultado(counterCorrects + "");
		}
		
		resultado.setFecha(AppUtils.getTimeStamp());
		
		//Inserim el nou resultat a la Bd.
		boolean isRecord = p.getDatabase().insertNewResultado(resultado);
		
		p.showPopupEndGame(isRecord, resultado, 0);
	}
	
	/**
	 * Inflates the pause popup against relTotal for its layout params without attaching it, then
	 * adds it last so it sits on top. Each button unbinds the popup's drawables before removing
	 * it.
	 */
	private void showPopupPause() {
		LayoutInflater layoutInflater	= (LayoutInflater) p.getSystemService(p.LAYOUT_INFLATER_SERVICE);
		final RelativeLayout popupPause	= (RelativeLayout) layoutInflater.inflate(R.layout.popup_pause, relTotal,	false);
		
		ImageView fondoPopup = (ImageView) popupPause.findViewById(R.id.fondo_popup);
		fondoPopup.setImageBitmap(AppUtils.loadResourceFromObb("general_popup.png", "general/"));
		ImageView image_resume = (ImageView) popupPause.findViewById(R.id.image_resume);
		image_resume.setImageBitmap(AppUtils.loadResourceFromObb("general_btn_resume.png", "general/"));
		ImageView image_restart = (ImageView) popupPause.findViewById(R.id.image_restart);
		image_restart.setImageBitmap(AppUtils.loadResourceFromObb("general_btn_restart.png", "general/"));
		ImageView image_exit = (ImageView) popupPause.findViewById(R.id.image_exit);
		image_exit.setImageBitmap(AppUtils.loadResourceFromObb("general_btn_exit.png", "general/"));
		
		OutlineTextView textResume = (OutlineTextView) popupPause.findViewById(R.id.text_resume);
		textResume.setTypeface(p.getUtils().getTipoCN());
		OutlineTextView text_restart = (OutlineTextView) popupPause.findViewById(R.id.text_restart);
		text_restart.setTypeface(p.getUtils().getTipoCN());
		OutlineTextView text_exit = (OutlineTextView) popupPause.findViewById(R.id.text_exit);
		text_exit.setTypeface(p.getUtils().getTipoCN());
		
		textResume.setText(p.getString(R.string.dinoadventures_popuppausa_resume) +" ");
		text_restart.setText(p.getString(R.string.dinoadventures_popuppausa_restart) +" ");
		text_exit.setText(p.getString(R.string.dinoadventures_popuppausa_exit) +" ");

		RelativeLayout btn_resume = (RelativeLayout) popupPause.findViewById(R.id.btn_resume);
		btn_resume.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(popupPause!=null) {
					AppUtils.unbindDrawables(popupPause);
				}
				p.playPopSound();
				relTotal.removeView(popupPause);
				// Resume reverses the pause step by step: items move again, isPaused clears and
				// input returns.
				pauseAnimations(false);
				isPaused = false;
				AppUtils.disableEnableControls(true, relTotal);
			}
		});

		RelativeLayout btn_restart = (RelativeLayout) popupPause.findViewById(R.id.btn_restart);
		btn_restart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(popupPause!=null) {
					AppUtils.unbindDrawables(popupPause);
				}
				stopAllAnimations();		
				// The replacement fragment then takes the no-intro path and starts one second
				// after layout.
				p.setLoadPortadaGame(false);
				p.playPopSound();
				relTotal.removeView(popupPause);
				p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Isla1_Game1()).commit();
			}
		});

		RelativeLayout btn_exit = (RelativeLayout) popupPause.findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(popupPause!=null) {
					AppUtils.unbindDrawables(popupPause);
				}
				p.playPopSound();
				relTotal.removeView(popupPause);
				// Exit swaps in the island map fragment. Items are stopped there by this
				// fragment's onDestroyView.
				p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Isla1_Mapa()).commit();
			}
		});

		relTotal.addView(popupPause);
	}
	
	/**
	 * Stops each item, drops its bitmap and empties the list. The touch pass and the callbacks
	 * then find nothing to act on.
	 */
	private void stopAllAnimations() {
		Log.v("Manzana" , "stopAllAnimations");
		if(listElements!=null) {
			if(listElements.size() > 0) {
				for(ImageViewGame1 image: listElements) {
					image.stopAnimation();
					image.setImageBitmap(null);
				}
				listElements.clear();
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.v("Game", "onDestroyView");
		// Clearing isVisible ends the wind loop and stops any pending delayed start or intro
		// completion from starting the game.
		isVisible = false;
		stopAllAnimations();
		if(relTotal!=null) {
			AppUtils.unbindDrawables(relTotal);
		}
		
		// Sound teardown is wrapped in a try block, so a failure while releasing a player does not
		// escape view destruction.
		try {
			if (fxSounds != null) {
				fxSounds.stopReleaseSound();
			}
			
			if(speachSounds != null) {
				if(speachSounds.isPlaying()) {
					speachSounds.stop();
				}
				speachSounds.release();
			}
		} catch(Exception ex) {}
	}
}
