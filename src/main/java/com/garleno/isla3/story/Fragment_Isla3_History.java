/*
 * Runs a six-page interactive story. A ViewPager shows the pages, and a text panel slides up with
 * the current page's text. A looping ambient sound plays, a hand hint animates, and an end panel
 * offers a parents' guide or a return to the map. onCreateView sends analytics screen views,
 * stores a history row and wires the pager and buttons. It also starts the first ambient loop and
 * waits for the first layout before setting isVisible. The public finishPortada starts the intro
 * sequence, and the public finishCuento shows the end panel. The flags isVisible, isTextShown,
 * isAnimatingText and isGuideShow are shared by the listeners and delayed callbacks to decide what
 * each tap or page change may do.
 */
package com.garleno.isla3.story;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garleno.dinoadventuresru.DinoAplicattion;
import com.garleno.dinoadventuresru.MainActivity;
import com.garleno.dinoadventuresru.R;
import com.garleno.isla3.mapa.Fragment_Isla3_Mapa;
import com.garleno.pack.AppUtils;
import com.garleno.pack.GameResultado;
import com.garleno.pack.OutlineTextView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Locale;

public class Fragment_Isla3_History extends Fragment{
	
	
	private CustomFragmentPagerAdapter mAdapter;
	private ViewPager viewPager;
	/**
	 * True while the text panel is sliding in or out. showTexto and closeTexto set it, and their
	 * end callbacks clear it, so taps and scrolls cannot start a second slide mid-animation.
	 */
	private boolean isAnimatingText = false;
	/**
	 * Set only when the slide-in finishes and cleared only when the slide-out finishes, so it lags
	 * the tap by the 300 ms animation.
	 */
	private boolean isTextShown = false;
	ImageView btn_texto;
	TextView textoHistoria;
	MainActivity mainActivity;
	View view;
	Fragment mCurrentFragment;
	RelativeLayout relTotal;
	/**
	 * Updated by onPageSelected; showTexto uses it to pick the page's string.
	 */
	int currentPosition = 0;
	/**
	 * Replaced on each sound change; stopSounds releases the current player before every
	 * reassignment, including this initial one.
	 */
	MediaPlayer speachSounds = new MediaPlayer();
	private boolean noClouseText = false;
	private boolean isGuideShow = false;
	/**
	 * False until the first global layout and again after onDestroyView. showTexto, closeTexto and
	 * the intro callbacks check it so they do no UI work before layout or after the view is gone.
	 */
	private boolean isVisible = false;
	ImageView mano,manoTexto;
	Handler handlerMano = new Handler();
	/**
	 * Frame counter for the hand hint; runnableMano advances it one frame per run, up to 29.
	 */
	int indexMano = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.fragment_history_viewpager, container, false);
		mainActivity = ((MainActivity)getActivity());
		
		//GOOGLE ANALYTICS
		try{
			// The two trackers are sent in separate try blocks, so a failure on the first still
			// lets the second report the same screen name.
			Tracker t = ((DinoAplicattion) getActivity().getApplication()).getTracker();
	        t.setScreenName("/interactivestory/FriendshipAndTeamwork");
	        t.send(new HitBuilders.AppViewBuilder().build());		
		}catch(Exception e){}
		
		try{
			Tracker t = ((DinoAplicattion) getActivity().getApplication()).getTrackerNostre();
	        t.setScreenName("/interactivestory/FriendshipAndTeamwork");
	        t.send(new HitBuilders.AppViewBuilder().build());	
		}catch(Exception e){}
		
		mainActivity.setInHistories(true);
		mainActivity.downVolumeInsideGames(true);
		mainActivity.setNumFragment(3);
		// Adds one history row each time this view is created.
		saveGameResultado();
		relTotal = (RelativeLayout) view.findViewById(R.id.containerhistories);
		textoHistoria = (TextView) view.findViewById(R.id.textoHistory);
		textoHistoria.setTypeface(mainActivity.getUtils().getTipoCN());
		mano = (ImageView) view.findViewById(R.id.mano);
		manoTexto = (ImageView) view.findViewById(R.id.manotexto);
		
		//ViewPager
		mAdapter = new CustomFragmentPagerAdapter(mainActivity.getSupportFragmentManager());
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setAdapter(mAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int newPosition) {
            	currentPosition = newPosition;
            	Log.v("FragPos", "onPageSelected position= "+newPosition);
            }
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// onPageScrolled fires many times during one drag; the isAnimatingText guard makes
				// the first call start the slide-out and ignores the rest until it ends.
				if(isTextShown && !isAnimatingText){
					closeTexto();
				}
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
        });
		
        ((RelativeLayout)view.findViewById(R.id.relHistoty)).setVisibility(View.VISIBLE);

		ImageView btn_atras = (ImageView) view.findViewById(R.id.btn_atras);
		btn_atras.setImageBitmap(AppUtils.loadResourceFromObb("btn_atras.png", "general/"));
		btn_atras.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.playPopSound();
				if(isGuideShow){
					closeGuideParents();
				}
				else{
					returnMapa();
				}
			}
		});
		
		btn_texto = (ImageView) view.findViewById(R.id.btn_showText);
		btn_texto.setImageBitmap(AppUtils.loadResourceFromObb("btn_texto.png", "general/"));
		// The intro sequence enables this button once it has shown and hidden the first text.
		btn_texto.setClickable(false);
		btn_texto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.playPopSound();
				// Taps during a slide are dropped, so the button only toggles between fully shown
				// and fully hidden states.
				if(!isAnimatingText){
					if(!isTextShown){
						showTexto();
					}
					else{
						noClouseText = false;
						closeTexto();
					}
				}
			}
		});
		
		viewPager.setCurrentItem(0);
		
		// Releases the field's initial player before creating the first ambient loop.
		stopSounds();
		speachSounds = MediaPlayer.create(mainActivity, R.raw.sfx_orilla_lago);
		// MediaPlayer.create returns null when the resource cannot be prepared, so playback is
		// skipped in that case.
		if(speachSounds!=null){
			speachSounds.setVolume(1, 1);
			speachSounds.setLooping(true);
			speachSounds.start();
		}
		
		// isVisible flips once on the first layout, after which the listener removes itself.
		// removeOnGlobalLayoutListener exists only from Jelly Bean on, so older releases use the
		// deprecated name.
		ViewTreeObserver vto = relTotal.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi") @SuppressWarnings("deprecation")
			@Override   
			public void onGlobalLayout() {
				Log.v("Game", "onGlobalLayout 2");
				// marks the view as ready after the first layout, then stops listening
				if(!isVisible){
					isVisible = true;
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
						relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this);	
					}else{			
						relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this);	
					}
				}
			}			
		});	
		
		return view;
	}
	
	//INICI ANIMACIO
	private boolean firstStart = false;
	/**
	 * Runs only once per fragment instance because of firstStart. The hand hint fades in and out
	 * at t=0. The text slides up at 1250 ms and closes 2000 ms later, at 3250 ms. At that point
	 * the text button becomes clickable and the hand frames start. Each delayed step rechecks
	 * isVisible so nothing touches a destroyed view.
	 */
	private void startAnimationInici(){
		if(!firstStart){
			firstStart = true;
			showManoTexto();
			Handler handler2 = new Handler(); 
			handler2.postDelayed(new Runnable() { 
				@Override 
				public void run() { 
					try{
						if(isVisible){
							showTexto();	
						}
						Handler handler2 = new Handler(); 
						handler2.postDelayed(new Runnable() { 
							@Override 
							public void run() { 
								try{
									if(isVisible){
										closeTexto();	
										btn_texto.setClickable(true);
										// A zero delay runs the first frame on the next pass of
										// the main looper.
										handlerMano.postDelayed(runnableMano, 0);
									}
								}catch(Exception e){}
							} 
						}, 2000); 
					}catch(Exception e){}
				} 
			}, 1250); 	
		}
	}
	/**
	 * Each run loads the next frame and reposts itself after 100 ms. File names pad the index to
	 * four digits, so 7 gives "mano0007.png" and 12 gives "mano0012.png". Frames 1 to 29 take
	 * about 2.9 s; then the hand is hidden and the counter is reset.
	 */
	private Runnable runnableMano = new Runnable() {   

        @Override  
        public void run() {  
        	try{
	    	   if(indexMano<29){
		    	   indexMano++;
		    	   // The hand view is made visible only on the first frame; later frames just swap
		    	   // the bitmap.
		    	   if(indexMano==1){
		    		   mano.setVisibility(View.VISIBLE);
		    	   }
		    	   if(indexMano<10){
			    		mano.setImageBitmap(AppUtils.loadResourceFromObb("mano000"+indexMano+".png", "general/"));
		    	   }
		    	   else{
			    		mano.setImageBitmap(AppUtils.loadResourceFromObb("mano00"+indexMano+".png", "general/"));
		    	   }
		    	   handlerMano.postDelayed(this, 100); 
	    	   }
	    	   else{
	    		   mano.setVisibility(View.INVISIBLE);
	    		   indexMano=1;
	               handlerMano.removeCallbacks(runnableMano);  
	    	   }
        	}catch(Exception e){}
        }   
    };
    
    /**
     * Fades manoTexto 0→1→0 in 2500 ms at linear speed. The view is shown when the animation
     * starts and hidden when it ends, so it is invisible outside the fade.
     */
    private void showManoTexto(){
    	try{
            ObjectAnimator animMano = ObjectAnimator.ofFloat(manoTexto, "Alpha", new float[]{0,1,0}).setDuration(2500);
            animMano.setInterpolator(new LinearInterpolator());
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animMano);
            animatorSet.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationCancel(Animator animation) {}
				@Override
				public void onAnimationEnd(Animator animation) {
					try {
						manoTexto.setVisibility(View.INVISIBLE);
					} catch (Exception e) {}
				}
				@Override
				public void onAnimationRepeat(Animator animation) {}
				@Override
				public void onAnimationStart(Animator animation) {
			    	   manoTexto.setVisibility(View.VISIBLE);
				}
			});
            animatorSet.start();
    		
    	}catch(Exception e){}
    }
	
	
	/**
	 * Stores a row with the current child's id, or "-" when no child is selected, together with
	 * game id "3" and a timestamp.
	 */
	private void saveGameResultado(){
		GameResultado resultado = new GameResultado();
		if(mainActivity.getChildActual()!=null){
			resultado.setId_hijo(mainActivity.getChildActual().getId_child());
		}
		else{
			resultado.setId_hijo("-");
		}
		resultado.setId_juego("3");
		resultado.setFecha(AppUtils.getTimeStamp());	
		mainActivity.getDatabase().insertNewHistory(resultado);
	}
   
    /**
     * Picks the string for currentPosition 0 to 5; any other position keeps the previous text. The
     * panel then slides from 300 px below its place to 0 in 300 ms.
     */
    private void showTexto(){
    	try{
    		if(isVisible){
		    	switch (currentPosition) {
				case 0:
					textoHistoria.setText(mainActivity.getString(R.string.dinoadventures_isla3_historia1));
					break;
				case 1:
					textoHistoria.setText(mainActivity.getString(R.string.dinoadventures_isla3_historia2));
					break;
				case 2:
					textoHistoria.setText(mainActivity.getString(R.string.dinoadventures_isla3_historia3));
					break;
				case 3:
					textoHistoria.setText(mainActivity.getString(R.string.dinoadventures_isla3_historia4));
					break;
				case 4:
					textoHistoria.setText(mainActivity.getString(R.string.dinoadventures_isla3_historia5));
					break;
				case 5:
					textoHistoria.setText(mainActivity.getString(R.string.dinoadventures_isla3_historia6));
					break;
				}
				// Set before the animation starts so input arriving during the slide is ignored.
				isAnimatingText = true;
		    	((ImageView)view.findViewById(R.id.fondotextoHistory)).setImageBitmap(AppUtils.loadResourceFromObb("cuentos_pastilla_texto.png", "general/"));
		        ObjectAnimator animH = ObjectAnimator.ofFloat((RelativeLayout)view.findViewById(R.id.relTextoHistory), "translationY", new float[]{300,0}).setDuration(300);
		        animH.setInterpolator(new DecelerateInterpolator());
		        AnimatorSet animatorSet = new AnimatorSet();
		        animatorSet.play(animH);
		        animatorSet.start();
		        // The panel is also made visible right after this call, so it shows even if this
		        // late-added listener misses the start callback.
		        animatorSet.addListener(new AnimatorListenerAdapter(){ 
		                public void onAnimationEnd(Animator animation){
		                	try{
		                		isTextShown = true;
		                		isAnimatingText = false;
		                	}catch(Exception e){}
		                }
		                public void onAnimationStart(Animator animation){
		                	((RelativeLayout)view.findViewById(R.id.relTextoHistory)).setVisibility(View.VISIBLE);
		                }
		         });
		        ((RelativeLayout)view.findViewById(R.id.relTextoHistory)).setVisibility(View.VISIBLE);
	        }
    	}catch(Exception e){}
    }
    /**
     * Slides the panel down by its current measured height; a height of 180 px animates
     * translationY from 0 to 180. At the end the panel is set to GONE and both flags are cleared.
     */
    private void closeTexto(){
    	try{
    		if(isVisible){
		    	isAnimatingText = true;
		        ObjectAnimator animH = ObjectAnimator.ofFloat((RelativeLayout)view.findViewById(R.id.relTextoHistory), "translationY", new float[]{0,((RelativeLayout)view.findViewById(R.id.relTextoHistory)).getHeight()}).setDuration(300);
		        animH.setInterpolator(new DecelerateInterpolator());
		        AnimatorSet animatorSet = new AnimatorSet();
		        animatorSet.play(animH);
		        animatorSet.start();
		        animatorSet.addListener(new AnimatorListenerAdapter(){ 
		                public void onAnimationEnd(Animator animation){
		                	try{
		                		((RelativeLayout)view.findViewById(R.id.relTextoHistory)).setVisibility(View.GONE);
		                		isAnimatingText = false;
		                		isTextShown = false;
		                	}catch(Exception e){}
		                }
		                public void onAnimationStart(Animator animation){}
		         });
    		}
    	}catch(Exception e){}
    }
    
    
    /**
     * Hides the story container, then swaps the map fragment into R.id.fragment_content; any
     * exception is swallowed.
     */
    private void returnMapa(){
    	try{
			((RelativeLayout)view.findViewById(R.id.relHistoty)).setVisibility(View.GONE);
			mainActivity
					.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragment_content,	new Fragment_Isla3_Mapa()).commit();
    	}catch(Exception e){}
    }
   
    //VIEW PAGER
	public class CustomFragmentPagerAdapter extends FragmentStatePagerAdapter {
		FragmentManager fmanager;
		public CustomFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			fmanager = fm;
		}
		@Override
		public Fragment getItem(int pageIndex) {
			Fragment fragment = null;
			switch (pageIndex) {
			case 0:
				fragment = new Fragment_Isla3_History1v2();
				break;
			case 1:
				fragment = new Fragment_Isla3_History2v2();
				break;
			case 2:
				fragment = new Fragment_Isla3_History3v2();
				break;
			case 3:
				fragment = new Fragment_Isla3_History4v2();
				break;
			case 4:
				fragment = new Fragment_Isla3_History5v2();
				break;
			case 5:
				fragment = new Fragment_Isla3_History6v2();
				break;
			}
			return fragment;
		}
		@Override
		public int getCount() {
			return 6;
		}
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			Log.v("FragPos", "setPrimaryItem position= "+position);
			// Pages 0 to 3 keep whatever loop is playing. Page 4 restarts sfx_orilla_lago at full
			// volume, and page 5 switches to sfx_debajo_agua at half volume. Going back from 5 to
			// 4 therefore restores the first loop.
			if (mCurrentFragment != object) {
				Log.v("FragPos", "mCurrentFragment != object");
				mCurrentFragment = (Fragment) object;
				if(position==0){
					if(noClouseText){
						showTexto();
					}
				}
				else if(position==1){
					if(noClouseText){
						showTexto();
					}
				}
				else if(position==2){
					if(noClouseText){
						showTexto();
					}
				}
				else if(position==3){
					if(noClouseText){
						showTexto();
					}
				}
				else if(position==4){
					// The old player is released before the new one is created, so only one
					// looping player holds resources.
					stopSounds();
					speachSounds = MediaPlayer.create(mainActivity, R.raw.sfx_orilla_lago);
					try{
						if(speachSounds!=null){
							speachSounds.setVolume(1, 1);
							speachSounds.setLooping(true);
							speachSounds.start();
						}
					}catch(Exception e){

					}
					if(noClouseText){
						showTexto();
					}
				}
				else if(position==5){
					stopSounds();
					speachSounds = MediaPlayer.create(mainActivity, R.raw.sfx_debajo_agua);
					try{
						if(speachSounds!=null){
							speachSounds.setVolume(0.5f, 0.5f);
							speachSounds.setLooping(true);
							speachSounds.start();
						}
					}catch(Exception e){

					}
					if(noClouseText){
						showTexto();
					}
				}
			}
			// The base adapter also updates the primary fragment's menu visibility and
			// user-visible hint, so it must still be called.
			super.setPrimaryItem(container, position, object);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared first so pending intro callbacks and page callbacks skip their UI work.
		isVisible = false;
		stopSounds();
        if(handlerMano!=null){ 
	        // Stops any pending hand frame from loading bitmaps into a destroyed view.
	        handlerMano.removeCallbacks(runnableMano);  
        }
        if(relTotal!=null){
        	AppUtils.unbindDrawables(relTotal);
        }
		// The pages live in the activity's fragment manager, so they are removed here when the
		// story itself is removed. When the activity is only recreated, they are saved with it.
		if(isRemoving()){
			mainActivity.removeFragments(R.id.pager);
		}
	}
	
	/**
	 * Stops the player if it is playing and releases it either way; errors are swallowed because
	 * the player may be in any state.
	 */
	private void stopSounds(){
		try{
			if(speachSounds!=null){
				if(speachSounds.isPlaying()){
					speachSounds.stop();
					speachSounds.release();
				}
				else{
					speachSounds.release();
				}
			}
		}catch(Exception e){
			
		}
	}
	
	//GUIA I FINAL CUENTO
	public void finishCuento(){
		// Closes the text if it is open and hides the text button. It then fills the end panel and
		// wires two buttons: one returns to the map, the other opens the parents' guide.
		Log.v("Cuento", "Finsih cuento");
		if(isTextShown){
			closeTexto();
		}
		((ImageView)view.findViewById(R.id.btn_showText)).setVisibility(View.GONE);
		ImageView fondo_guia = (ImageView)view.findViewById(R.id.imagefondo1);
		fondo_guia.setImageBitmap(AppUtils.loadResourceFromObb("login_btn.png", "general/"));
		ImageView fondo_sortir = (ImageView)view.findViewById(R.id.imagefondo2);
		fondo_sortir.setImageBitmap(AppUtils.loadResourceFromObb("login_btn.png", "general/"));
		
		OutlineTextView textGuia = (OutlineTextView) view.findViewById(R.id.text_guia);
		textGuia.setTypeface(mainActivity.getUtils().getTipoCN());
		OutlineTextView textSortir = (OutlineTextView) view.findViewById(R.id.text_sortir);
		textSortir.setTypeface(mainActivity.getUtils().getTipoCN());
		
		TextView textFin = (TextView) view.findViewById(R.id.textoFin);
		textFin.setTypeface(mainActivity.getUtils().getTipoCN());
		
		String text1 = mainActivity.getString(R.string.dinoadventures_historias_guiapares).toLowerCase(Locale.getDefault());
		String text2 = mainActivity.getString(R.string.dinoadventures_historias_sortir).toLowerCase(Locale.getDefault());
		// Lowercases the whole string with the default locale and then uppercases the first
		// character, so "ABC DEF" becomes "Abc def". Both strings must be non-empty or
		// substring(0, 1) throws.
		text1 = text1.substring(0, 1).toUpperCase() + text1.substring(1);
		text2 = text2.substring(0, 1).toUpperCase() + text2.substring(1);
		textGuia.setText(text1);
		textSortir.setText(text2);
		
		((RelativeLayout)view.findViewById(R.id.relFinJuego)).setVisibility(View.VISIBLE);
		
        fondo_sortir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	returnMapa();
            }
        });
		
        fondo_guia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		// Prevents a second slide-in while the guide is already open.
        		if(!isGuideShow){
        			showGuideParents();
        		}
            }
        });
        
	}
	/**
	 * Slides the guide panel down by the full screen height in 300 ms, then sets it to GONE and
	 * clears isGuideShow. The back button calls this instead of leaving while the guide is open.
	 */
	private void closeGuideParents(){
        ObjectAnimator animH = ObjectAnimator.ofFloat((RelativeLayout)view.findViewById(R.id.relTextoGuiaPadres), "translationY", new float[]{0,AppUtils.screenHeight}).setDuration(300);
        animH.setInterpolator(new DecelerateInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animH);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter(){ 
                public void onAnimationEnd(Animator animation){
            		((RelativeLayout)view.findViewById(R.id.relTextoGuiaPadres)).setVisibility(View.GONE);
            		isGuideShow = false;  
                }
                public void onAnimationStart(Animator animation){}
         });
	}
    /**
     * Loads the guide's images, fonts and three texts, then slides the panel up from one screen
     * height below to 0. isGuideShow becomes true only when the slide ends, so a back tap during
     * the slide-in returns to the map.
     */
    private  void showGuideParents(){
    	
		ImageView fondo_top = (ImageView)view.findViewById(R.id.barratop);
		fondo_top.setImageBitmap(AppUtils.loadResourceFromObb("dashboard_contenedor_top2.png", "general/"));
		ImageView fondo_barra = (ImageView)view.findViewById(R.id.alargo);
		fondo_barra.setImageBitmap(AppUtils.loadResourceFromObb("dashboard_contenedor_mid.png", "general/"));
		OutlineTextView titGuia = (OutlineTextView) view.findViewById(R.id.titulo_guia);
		titGuia.setTypeface(mainActivity.getUtils().getTipoCN());
		TextView tit1 = (TextView) view.findViewById(R.id.tit1);
		tit1.setTypeface(mainActivity.getUtils().getTipoMyriadSemibold());
		TextView tit2 = (TextView) view.findViewById(R.id.tit2);
		tit2.setTypeface(mainActivity.getUtils().getTipoMyriadSemibold());
		TextView tit3 = (TextView) view.findViewById(R.id.tit3);
		tit3.setTypeface(mainActivity.getUtils().getTipoMyriadSemibold());
    	
    	Log.v("Cuento", "showGuideParents");
		TextView text1 = (TextView) view.findViewById(R.id.text1);
		text1.setTypeface(mainActivity.getUtils().getTipoMyriadRegular());
		text1.setText(mainActivity.getString(R.string.dinoadventures_historias_illa3_guia_text1));
		TextView text2 = (TextView) view.findViewById(R.id.text2);
		text2.setTypeface(mainActivity.getUtils().getTipoMyriadRegular());
		text2.setText(mainActivity.getString(R.string.dinoadventures_historias_illa3_guia_text2));
		TextView text3 = (TextView) view.findViewById(R.id.text3);
		text3.setTypeface(mainActivity.getUtils().getTipoMyriadRegular());
		text3.setText(mainActivity.getString(R.string.dinoadventures_historias_illa3_guia_text3));
		
        ObjectAnimator animH = ObjectAnimator.ofFloat((RelativeLayout)view.findViewById(R.id.relTextoGuiaPadres), "translationY", new float[]{AppUtils.screenHeight,0}).setDuration(300);
        animH.setInterpolator(new DecelerateInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animH);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter(){ 
                public void onAnimationEnd(Animator animation){
            		isGuideShow = true;	
                }
                public void onAnimationStart(Animator animation){
                	((RelativeLayout)view.findViewById(R.id.relTextoGuiaPadres)).setVisibility(View.VISIBLE);
                }
         });
        ((RelativeLayout)view.findViewById(R.id.relTextoGuiaPadres)).setVisibility(View.VISIBLE);
    }
    
    
    
    //empezar animacio
    public void finishPortada(){
    	// Public entry point that starts the one-time intro; exceptions are swallowed.
    	try{
    		startAnimationInici();
    	}catch(Exception e){}
    	
    }
}
