/*
 * Hosts a six-page swipeable story and the overlays drawn over it: a sliding story-text panel, a
 * frame-by-frame hand hint, an end-of-story panel and a slide-up guide panel. onCreateView records
 * a play, builds the pager and buttons, and waits for the first layout, which sets isVisible; the
 * text panel only moves once that flag is set. The intro sequence starts when finishPortada is
 * called, and the end panel appears when finishCuento is called. Page changes reach the fragment
 * in two ways: onPageSelected updates currentPosition, which chooses the text, and setPrimaryItem
 * stops speech sound.
 */
package com.garleno.isla4.story;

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

import com.garleno.dinoadventuresru.MainActivity;
import com.garleno.dinoadventuresru.R;
import com.garleno.isla4.mapa.Fragment_Isla4_Mapa;
import com.garleno.pack.AppUtils;
import com.garleno.pack.GameResultado;
import com.garleno.pack.OutlineTextView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Locale;

public class Fragment_Isla4_History extends Fragment{

	/**
	 * Held as MainActivity so the fragment can call tracking, database, sound and typeface helpers
	 * that plain Activity lacks.
	 */
	MainActivity activity;
	View view;
	ImageView btn_texto;
	ImageView mano,manoTexto;
	TextView textoHistoria;
	
	private CustomFragmentPagerAdapter mAdapter;
	private ViewPager viewPager;
	
	/**
	 * Set true when a slide starts and false when it ends, so taps and scrolls cannot start a
	 * second slide of the text panel during the 300 ms animation.
	 */
	private boolean isAnimatingText=false;
	private boolean isTextShown=false;
	
	
	/**
	 * Written by onPageSelected and read by showTexto to choose which of the six story texts to
	 * display.
	 */
	int currentPosition=0;
	/**
	 * Created with the fragment and released by stopSounds; it is never recreated in the code
	 * shown.
	 */
	MediaPlayer speachSounds= new MediaPlayer();
	
	/**
	 * When true, setPrimaryItem reopens the text panel after each page change; a manual close
	 * through the text button resets it to false.
	 */
	private boolean noClouseText=false;
	/**
	 * Becomes true only when the guide slide-in finishes and false when the slide-out finishes;
	 * the back button uses it to choose between closing the guide and leaving.
	 */
	private boolean isGuideShow=false;
	
	/**
	 * Gate for all text panel animation and the delayed intro steps. It turns true after the first
	 * global layout and false in onDestroyView, so callbacks that run later do nothing.
	 */
	private boolean isVisible=false;
	
	Fragment mCurrentFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.fragment_history_viewpager, container, false);		    
	    
	    activity=(MainActivity)getActivity();
	    activity.trackPage("/interactivestory/CostumeContest");
	    activity.setInHistories(true);
	    activity.setNumFragment(3);
	    activity.downVolumeInsideGames(true);
	    
	    // Writes one history row each time the view is created, so a recreated view adds another
	    // row.
	    saveGameResultado();
	    
	    relTotal=(RelativeLayout)view.findViewById(R.id.containerhistories);
	    
	    textoHistoria=(TextView)view.findViewById(R.id.textoHistory);
		textoHistoria.setTypeface(activity.getUtils().getTipoCN());
		
		mano=(ImageView)view.findViewById(R.id.mano);
		
		manoTexto=(ImageView)view.findViewById(R.id.manotexto);
	    
	    viewPager = (ViewPager) view.findViewById(R.id.pager);
	    // Uses the activity's fragment manager instead of a child manager, so the pages outlive
	    // this view; onDestroyView removes them.
	    mAdapter = new CustomFragmentPagerAdapter(activity.getSupportFragmentManager());
	    viewPager.setAdapter(mAdapter);
	    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageSelected(int position) {
				currentPosition=position;
				Log.v("FragPos", "onPageSelected position= "+position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Any scroll movement closes an open panel, but not while it is still sliding, so
				// a slide already in progress is not cut off.
				if(isTextShown && !isAnimatingText){
					closeTexto();	
				}
				
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}});
	    
	    RelativeLayout relTop=(RelativeLayout)view.findViewById(R.id.relHistoty);
	    relTop.setVisibility(View.VISIBLE);
	    
	    
	    ImageView btn_atras=(ImageView)view.findViewById(R.id.btn_atras);
	    btn_atras.setImageBitmap(AppUtils.loadResourceFromObb("btn_atras.png", "general/"));
	    btn_atras.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				activity.playPopSound();
				// While the guide panel is up, back closes only the guide. During its slide-in
				// isGuideShow is still false, so back then returns to the map.
				if(isGuideShow){
					closeGuideParents();
				}
				else{
					returnMapa();
				}
			}});
	
		btn_texto=(ImageView)view.findViewById(R.id.btn_showText);
		btn_texto.setClickable(false);
		btn_texto.setImageBitmap(AppUtils.loadResourceFromObb("btn_texto.png", "general/"));
		btn_texto.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				activity.playPopSound();
				// Taps during the 300 ms slide are ignored. Otherwise the button toggles between
				// open and closed.
				if(!isAnimatingText){
					if(!isTextShown){					
						showTexto();
					}
					else{
						noClouseText=false;
						closeTexto();
					}
				}
			}});
		
		viewPager.setCurrentItem(0);
	    
	    	    
		ViewTreeObserver vto = relTotal.getViewTreeObserver(); 
	    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
	        @SuppressLint("NewApi")
	        @Override 
	        public void onGlobalLayout() { 
	        	Log.v("Game", "onGlobalLayout 2");
	        	// The listener removes itself on its first call because layout can run many times.
	        	// The removal method was renamed in API 16, so the older name is used below that
	        	// level.
	        	if(!isVisible){
	        		isVisible=true;
	        		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	        			relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	            } else {
	            	relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	            } 	        		
	        	}
	        } 
	    });
		
		return view;
	}
	
	private boolean firstStart=false;
	/**
	 * Intro sequence, guarded by firstStart so that repeated finishPortada calls run it only once.
	 * Timeline: the text hint fades in and out over 2500 ms; at 1250 ms the story text slides in;
	 * 2000 ms later, at 3250 ms, it slides out and the hand animation starts.
	 */
	private void startAnimationInici(){
		if(!firstStart){
			firstStart=true;
			showManoTexto();
			Handler handler2 = new Handler();
			handler2.postDelayed(new Runnable(){
			     public void run() {
			    	 try{
			    		 // isVisible is checked again inside each delayed step because the view
			    		 // may have been destroyed before the runnable fires.
			    		 if(isVisible){
			    			showTexto();
				    	    }
				    	    Handler handler2 = new Handler();
				    		handler2.postDelayed(new Runnable(){
				    		     public void run() {
				    		    	try{
				    		    		if(isVisible){
				    		    			closeTexto();
						    	    		btn_texto.setClickable(true);
						    	    		// Posting with a 0 ms delay runs the first hand frame
						    	    		// on the next pass of the main loop, not inline.
						    	    		handlerMano.postDelayed(runnableMano, 0);
						    	    	}
				    		    	}catch(Exception e){}
				    		     }

				    		}, 2000);
			    	 }
	                 catch(Exception e){}
			     }

			}, 1250);
		}
	}
	private void showManoTexto(){
		try{
		// Alpha goes 0 to 1 to 0 linearly, so full opacity is reached at 1250 ms. That matches the
		// delay before the story text first appears.
		ObjectAnimator anim = ObjectAnimator.ofFloat(manoTexto, "Alpha", 0.0f, 1.0f,0.0f).setDuration(2500);
		anim.setInterpolator(new LinearInterpolator());
    	
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(anim);
		animatorSet.addListener(new Animator.AnimatorListener(){

			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				try{
					// Hidden at the end, not just left transparent, so the hint image is invisible
					// and not merely faded.
					manoTexto.setVisibility(View.INVISIBLE);
				}catch(Exception e){}
				
				
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}

			@Override
			public void onAnimationStart(Animator arg0) {
				manoTexto.setVisibility(View.VISIBLE);
				
			}});
			animatorSet.start();
		}catch(Exception e){}
	}
	
    /**
     * Records the play with the current child's id, or "-" when no child is selected, with game id
     * "4" and the current timestamp.
     */
    private void saveGameResultado() {
    	GameResultado resultado= new GameResultado();
    	if(activity.getChildActual()!=null){
    		resultado.setId_hijo(activity.getChildActual().getId_child());
    	}
    	else{
    		resultado.setId_hijo("-");
    	}
    	resultado.setId_juego("4");
    	resultado.setFecha(AppUtils.getTimeStamp());
    
    	activity.getDatabase().insertNewHistory(resultado);
	}
    
    /**
     * Frame counter for runnableMano: each run raises it by one up to 29.
     */
    int indexMano=0;

    Handler handlerMano=new Handler();
	
	// Plays the hand hint animation frame by frame
	private Runnable runnableMano = new Runnable() {
		public void run() {
			try{
				// Frames 1 to 29 are loaded one every 100 ms, about 2.9 s in all. The counter is
				// zero-padded to four digits: 7 gives "mano0007.png" and 15 gives "mano0015.png".
				if (indexMano < 29) {
					indexMano++;
					if(indexMano==1){
						mano.setVisibility(View.VISIBLE);
					}
					if(indexMano<10){
						mano.setImageBitmap(AppUtils.loadResourceFromObb("mano000"+indexMano+".png", "general/"));
					}
					else{
						mano.setImageBitmap(AppUtils.loadResourceFromObb("mano00"+indexMano+".png", "general/"));
					}
					handlerMano.postDelayed(runnableMano, 100);
					
				} else {
					mano.setVisibility(View.INVISIBLE);
					// After the last frame the image is hidden and no further post is made, so the
					// loop stops by itself.
					indexMano=1;
					handlerMano.removeCallbacks(runnableMano);
				}
			} catch (Exception e) {
				
			}
		}
	};  
	
	private void showTexto() {
		try{
		if(isVisible){
				// Positions 0 to 5 map to the six story strings. Any other value leaves the
				// previous text in place.
				switch (currentPosition) {
					case 0:
						textoHistoria.setText(activity.getString(R.string.dinoadventures_isla4_historia1));
						break;
					case 1:
						textoHistoria.setText(activity.getString(R.string.dinoadventures_isla4_historia2));
						break;
					case 2:
						textoHistoria.setText(activity.getString(R.string.dinoadventures_isla4_historia3));
						break;
					case 3:
						textoHistoria.setText(activity.getString(R.string.dinoadventures_isla4_historia4));
						break;
					case 4:
						textoHistoria.setText(activity.getString(R.string.dinoadventures_isla4_historia5));
						break;
					case 5:
						textoHistoria.setText(activity.getString(R.string.dinoadventures_isla4_historia6));
						break;	
					default:
						break;
				}
		
			
				isAnimatingText=true;
				
				ImageView fondo=(ImageView)view.findViewById(R.id.fondotextoHistory);
				fondo.setImageBitmap(AppUtils.loadResourceFromObb("cuentos_pastilla_texto.png", "general/"));
				
				// Slides the panel up from 300 px below its resting place to 0 in 300 ms.
				// isTextShown becomes true only when the slide ends.
				ObjectAnimator animH = ObjectAnimator.ofFloat(((RelativeLayout)view.findViewById(R.id.relTextoHistory)), "translationY", 300f, 0f).setDuration(300);
				animH.setInterpolator(new DecelerateInterpolator());
	        	
				AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.play(animH);
				animatorSet.start();
				
				animatorSet.addListener(new AnimatorListenerAdapter() {
					
					@Override
					public void onAnimationStart(Animator arg0) {
						try{
							((RelativeLayout)view.findViewById(R.id.relTextoHistory)).setVisibility(View.VISIBLE);
						}catch(Exception e){}
					}
					@Override
					public void onAnimationEnd(final Animator animation) {
						try{
							isTextShown=true;
							isAnimatingText=false;
						}
						catch(Exception e){}
					}

					
				});
				((RelativeLayout)view.findViewById(R.id.relTextoHistory)).setVisibility(View.VISIBLE);
			}
				
		}catch(Exception e){}
	}
	
	private void closeTexto() {
		try{
		if(isVisible){
				isAnimatingText=true;
				// Slides the panel down by its own measured height. Only when that ends is it set
				// to GONE and are both flags cleared, so the button and scroll checks see it as
				// animating until then.
				ObjectAnimator animH = ObjectAnimator.ofFloat(((RelativeLayout)view.findViewById(R.id.relTextoHistory)), "translationY", 0f, ((RelativeLayout)view.findViewById(R.id.relTextoHistory)).getHeight()).setDuration(300);
				animH.setInterpolator(new DecelerateInterpolator());
	        	
				AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.play(animH);
				animatorSet.start();
				
				animatorSet.addListener(new AnimatorListenerAdapter() {
					
					@Override
					public void onAnimationStart(Animator arg0) {
						
					}
					@Override
					public void onAnimationEnd(Animator arg0) {
						try{
							((RelativeLayout)view.findViewById(R.id.relTextoHistory)).setVisibility(View.GONE);
							isAnimatingText=false;						
							isTextShown=false;
						}catch(Exception e){}
					}		
				});
			}
		}catch(Exception e){}
	}

	private void returnMapa(){	
		// Replacing the content fragment destroys this view. onDestroyView then also removes the
		// pager pages, because the fragment is leaving.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content,new Fragment_Isla4_Mapa()).commit();
	}
	
	/**
	 * Shows the end panel. The text button is hidden so the story text cannot be reopened on top
	 * of it.
	 */
	public void finishCuento(){
		Log.v("Cuento", "Finsih cuento");
		if(isTextShown){
			closeTexto();
		}
		((ImageView)view.findViewById(R.id.btn_showText)).setVisibility(View.GONE);
		
		
		final ImageView fondo_guia=(ImageView)view.findViewById(R.id.imagefondo1);
		fondo_guia.setImageBitmap(AppUtils.loadResourceFromObb("login_btn.png", "general/"));
		final ImageView fondo_sortir=(ImageView)view.findViewById(R.id.imagefondo2);
		fondo_sortir.setImageBitmap(AppUtils.loadResourceFromObb("login_btn.png", "general/"));
	

		OutlineTextView text_guia=(OutlineTextView)view.findViewById(R.id.text_guia);
		text_guia.setTypeface(activity.getUtils().getTipoCN());
		OutlineTextView text_sortir=(OutlineTextView)view.findViewById(R.id.text_sortir);
		text_sortir.setTypeface(activity.getUtils().getTipoCN());
		
	
		String text1text=activity.getString(R.string.dinoadventures_historias_guiapares).toLowerCase(Locale.getDefault());
		String text2text=activity.getString(R.string.dinoadventures_historias_sortir).toLowerCase(Locale.getDefault());
		
		// Each label is lowercased with the default locale and its first character is uppercased:
		// "EXIT" becomes "exit" and then "Exit". An empty string would make substring(0, 1) throw
		// StringIndexOutOfBoundsException.
		String text1textcap=text1text.substring(0, 1).toUpperCase()+text1text.substring(1);
		String text2textcap=text2text.substring(0, 1).toUpperCase()+text2text.substring(1);
		
		text_guia.setText(text1textcap);			
		text_sortir.setText(text2textcap);
		
		TextView textoFin=(TextView)view.findViewById(R.id.textoFin);
		textoFin.setTypeface(activity.getUtils().getTipoCN());
		((RelativeLayout)view.findViewById(R.id.relFinJuego)).setVisibility(View.VISIBLE);
		
		fondo_sortir.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				returnMapa();	
			}});
		
		fondo_guia.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// Ignores taps once the guide is fully shown. During its slide-in the flag is
				// still false, so another tap starts the slide again.
				if(!isGuideShow){
					showGuideParents();
				}
				
			}});
	}
	
	private void closeGuideParents() {
		// Moves the guide down by the full screen height so it leaves the screen at any panel
		// size. It becomes GONE only after the move.
		ObjectAnimator animH = ObjectAnimator.ofFloat(((RelativeLayout)view.findViewById(R.id.relTextoGuiaPadres)), "translationY", 0f, AppUtils.screenHeight).setDuration(300);
		animH.setInterpolator(new DecelerateInterpolator());
    	
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(animH);
		animatorSet.start();
		
		animatorSet.addListener(new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				
			}
			@Override
			public void onAnimationEnd(Animator arg0) {
				((RelativeLayout)view.findViewById(R.id.relTextoGuiaPadres)).setVisibility(View.GONE);
				isGuideShow=false;						
			
			}		
		});
	}
	
	private void showGuideParents() {
		
		ImageView fondoTopGuia=(ImageView)view.findViewById(R.id.barratop);
		fondoTopGuia.setImageBitmap(AppUtils.loadResourceFromObb("dashboard_contenedor_top2.png", "general/"));
		ImageView fondoBarraGuia=(ImageView)view.findViewById(R.id.alargo);
		fondoBarraGuia.setImageBitmap(AppUtils.loadResourceFromObb("dashboard_contenedor_mid.png", "general/"));
		
		OutlineTextView titGuia=(OutlineTextView)view.findViewById(R.id.titulo_guia);
		titGuia.setTypeface(activity.getUtils().getTipoCN());
		
		TextView title1=(TextView)view.findViewById(R.id.tit1);
		title1.setTypeface(activity.getUtils().getTipoMyriadSemibold());
		TextView title2=(TextView)view.findViewById(R.id.tit2);
		title2.setTypeface(activity.getUtils().getTipoMyriadSemibold());
		TextView title3=(TextView)view.findViewById(R.id.tit3);
		title3.setTypeface(activity.getUtils().getTipoMyriadSemibold());
	
		Log.v("Cuento", "showGuideParents");
		
		TextView text1=(TextView)view.findViewById(R.id.text1);
		text1.setTypeface(activity.getUtils().getTipoMyriadRegular());			
		text1.setText(activity.getString(R.string.dinoadventures_historias_illa4_guia_text1));
		TextView text2=(TextView)view.findViewById(R.id.text2);
		text2.setTypeface(activity.getUtils().getTipoMyriadRegular());			
		text2.setText(activity.getString(R.string.dinoadventures_historias_illa4_guia_text2));
		TextView text3=(TextView)view.findViewById(R.id.text3);
		text3.setTypeface(activity.getUtils().getTipoMyriadRegular());			
		text3.setText(activity.getString(R.string.dinoadventures_historias_illa4_guia_text3));
		
		
		
		
		// Starts the guide one screen height below and slides it to 0. It is also made visible
		// directly after start, not only in onAnimationStart.
		ObjectAnimator animH = ObjectAnimator.ofFloat(((RelativeLayout)view.findViewById(R.id.relTextoGuiaPadres)), "translationY", AppUtils.screenHeight, 0f).setDuration(300);
		animH.setInterpolator(new DecelerateInterpolator());
    	
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(animH);
		animatorSet.start();
		
		animatorSet.addListener(new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				((RelativeLayout)view.findViewById(R.id.relTextoGuiaPadres)).setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationEnd(final Animator animation) {
				isGuideShow=true;						
		
			}		
		});
		((RelativeLayout)view.findViewById(R.id.relTextoGuiaPadres)).setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the six story pages when the pager asks for them. It also reacts when the page on
	 * screen changes.
	 */
	public class CustomFragmentPagerAdapter extends FragmentStatePagerAdapter {
		FragmentManager fmanager;		   
	    public CustomFragmentPagerAdapter(FragmentManager fm) {
	            super(fm);
	            this.fmanager=fm;
	    }
	   
	    @Override
	    public Fragment getItem(int index) {
	    	// Indexes outside 0 to 5 return null, but getCount keeps the pager within that range.
	    	Fragment fragment=null;
	    	switch (index) {
		    case 0:
		    	fragment=new Fragment_Isla4_History1v2();
		        break;
		    case 1:
		    	fragment=new Fragment_Isla4_History2v2();
		        break;
		    case 2:
		    	fragment=new Fragment_Isla4_History3v2();
		    	break;
		    case 3:
		    	fragment=new Fragment_Isla4_History4v2();
		        break;
		    case 4:
		    	fragment=new Fragment_Isla4_History5v2();
		        break;
		    case 5:
		    	fragment=new Fragment_Isla4_History6v2();
		    	break;   	      
		    default:	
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
         // Acts only when the primary page actually changes. The pager calls this method
         // repeatedly for the same page, and stopSounds and the text reopening must not run each
         // time.
         if (mCurrentFragment != object) {
        	 Log.v("FragPos", "mCurrentFragment != object");
             mCurrentFragment = ((Fragment)object);
             // All six positions do the same thing: stop speech sound and, if noClouseText is set,
             // show the text for currentPosition.
             if(position==0){
            	 Log.v("FragPos", "position==0");
            	 stopSounds();
            	 if(noClouseText){
					showTexto();
				 }
            	 
             }
             else if(position==1){
            	 stopSounds();
            	 if(noClouseText){
 					showTexto();
 				 }
            	 
             }
             else if(position==2){
            	 stopSounds();
            	 if(noClouseText){
 					showTexto();
 				 }
            	 
             }
             else if(position==3){
            	 stopSounds();
            	 if(noClouseText){
 					showTexto();
 				 }
            	 
             }
             else if(position==4){
            	 stopSounds();
            	 if(noClouseText){
 					showTexto();
 				 }
            	 
             }
             else if(position==5){
            	 stopSounds();
            	 if(noClouseText){
 					showTexto();
 				}
            	 
             }
           }
         
         super.setPrimaryItem(container, position, object);
       
     }
	}

   /**
    * Public entry point that starts the intro sequence. Exceptions are swallowed here so a failure
    * cannot crash the caller.
    */
   public void finishPortada(){
		try{			
			startAnimationInici();
		}catch(Exception e){}
	}

   /**
    * Runs on each change of the primary page and in onDestroyView, so it can run on a player
    * already released. MediaPlayer then throws IllegalStateException, which the catch absorbs.
    */
   private void stopSounds() {
		try{
			if(speachSounds!=null){
				if(speachSounds.isPlaying()){
					speachSounds.stop();
					speachSounds.release();
				}else{
					speachSounds.release();
				}
			}
		}catch(Exception e){}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared first so that intro runnables still waiting in their handlers find the flag
		// false and skip their view work.
		isVisible=false;
		
		stopSounds();
		
		if(handlerMano!=null){
			// Removes only the next pending hand frame. The intro handlers are separate and rely
			// on isVisible instead.
			handlerMano.removeCallbacks(runnableMano);
		}
		
		
		if(relTotal!=null){
    		// Releases the drawables loaded into the view tree so their bitmaps are not kept after
    		// the view is gone.
    		AppUtils.unbindDrawables(relTotal);
    	}
		// The pages live in the activity's fragment manager, so they are removed here when the
		// story itself is removed. When the activity is only recreated, they are saved with it.
		if(isRemoving()){
			activity.removeFragments(R.id.pager);
		}
	}

	/**
	 * Root container of the layout. It is the view whose first layout sets isVisible and whose
	 * drawables are released on destroy.
	 */
	RelativeLayout relTotal;
}
