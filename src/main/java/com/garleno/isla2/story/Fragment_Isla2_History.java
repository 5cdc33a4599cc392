/*
 * Runs a six-page swipeable picture story inside the main activity. A pager shows the pages, a
 * slide-up panel shows the caption for the current page, a looping ambient sound changes with the
 * page, and an end screen offers a parents' guide or a way back to the island map. onCreateView
 * logs the screen to two analytics trackers, writes a history row, wires the buttons and the
 * pager, and starts an ambient loop. isVisible turns true only after the first layout pass, and
 * every caption show or close is skipped until then. The public entry points finishPortada and
 * finishCuento start a one-time intro and build the end screen, and shared flags keep the text
 * button from starting a slide while one is running.
 */
package com.garleno.isla2.story;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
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
import com.garleno.isla2.mapa.Fragment_Isla2_Mapa;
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

public class Fragment_Isla2_History extends Fragment {

	View view;

	MainActivity mainActivity;
	RelativeLayout relTotal;
	private ViewPager viewPager;
	private CustomFragmentPagerAdapter mAdapter;

	ImageView btn_texto;
	TextView textoHistoria;
	ImageView mano;
	ImageView manoTexto;

	/**
	 * True from the start of a caption slide until its end callback; the text button and
	 * onPageScrolled do nothing while it is set.
	 */
	private boolean isAnimatingText=false;
	/**
	 * True only once the caption has fully slid in, and false again once it has fully slid out.
	 */
	private boolean isTextShown=false;
	/**
	 * Kept current by onPageSelected; showTexto uses it to pick the caption string.
	 */
	int currentPosition=0;

	/**
	 * The last page object made primary, so that setPrimaryItem can tell a real page change from
	 * repeated calls for the same page.
	 */
	Fragment mCurrentFragment;

	/**
	 * The single ambient player. Each page change releases it through stopSounds and replaces it
	 * with MediaPlayer.create, which can return null, so every use checks for null.
	 */
	MediaPlayer speachSounds=new MediaPlayer();
	/**
	 * When true, setPrimaryItem reopens the caption on the newly selected page; closing the
	 * caption with the text button clears it.
	 */
	private boolean noClouseText=false;

	/**
	 * Set only when the guide slide-in finishes and cleared when its slide-out finishes; while it
	 * is set, the back button closes the guide instead of leaving.
	 */
	private boolean isGuideShow=false;

	/**
	 * Set by the first global layout pass and cleared in onDestroyView; showTexto, closeTexto and
	 * the intro's delayed steps do nothing while it is false.
	 */
	private boolean isVisible=false;
	Handler handlerMano = new Handler();
	/**
	 * Frame counter for runnableMano.
	 */
	int indexMano=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_history_viewpager, container, false);

		mainActivity=(MainActivity)getActivity();
		
		// Each tracker is wrapped separately, so a failure sending to the first one still lets the
		// second one send; exceptions are discarded.
		try {
			Tracker t = ((DinoAplicattion) getActivity().getApplication()).getTracker();
			t.setScreenName("/interactivestory/HealthyHabits");
			t.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {}

		try {
			Tracker t = ((DinoAplicattion) getActivity().getApplication()).getTrackerNostre();
			t.setScreenName("/interactivestory/HealthyHabits");
			t.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {}


		// saveGameResultado runs on every view creation, so each time the view is recreated
		// another history row is written.
		mainActivity.setInHistories(true);
		mainActivity.setNumFragment(3);
		mainActivity.downVolumeInsideGames(true);
		saveGameResultado();

		relTotal=(RelativeLayout) view.findViewById(R.id.containerhistories);

		textoHistoria=(TextView) view.findViewById(R.id.textoHistory);
		textoHistoria.setTypeface(mainActivity.getUtils().getTipoCN());

		mano=(ImageView)view.findViewById(R.id.mano);
		manoTexto=(ImageView)view.findViewById(R.id.manotexto);

		// Initialize the pager
		mAdapter = new CustomFragmentPagerAdapter(mainActivity.getSupportFragmentManager());
		// The adapter's setPrimaryItem, not onPageSelected, swaps the ambient sound and may reopen
		// the caption.
		viewPager = (ViewPager) view.findViewById(R.id.pager);
		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int newPosition) {
				currentPosition=newPosition;
				Log.v("FragPos","onPageSelected position= " + newPosition);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Any swipe movement slides an open caption away unless a slide is already
				// running.
				if(isTextShown && !isAnimatingText)closeTexto();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		RelativeLayout contenidoHistoria=(RelativeLayout)view.findViewById(R.id.relHistoty);
		contenidoHistoria.setVisibility(View.VISIBLE);

		ImageView btn_atras=(ImageView) view.findViewById(R.id.btn_atras);
		btn_atras.setImageBitmap(AppUtils.loadResourceFromObb("btn_atras.png", "general/"));
		btn_atras.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mainActivity.playPopSound();
				// While the guide is open, back only closes it; a second press returns to the map.
				if(isGuideShow){
					closeGuideParents();
				}else{
					returnMapa();
				}
			}
		});


		btn_texto=(ImageView) view.findViewById(R.id.btn_showText);
		// Stays unclickable until the intro has closed its caption, so taps cannot interfere with
		// the intro's timed show and close.
		btn_texto.setClickable(false);
		btn_texto.setImageBitmap(AppUtils.loadResourceFromObb("btn_texto.png", "general/"));
		btn_texto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mainActivity.playPopSound();
				if(!isAnimatingText){

					if(!isTextShown){
						showTexto();
					}else{
						// Clearing this means later page changes leave the caption closed.
						noClouseText=false;
						closeTexto();
					}
				}
			}
		});

		viewPager.setCurrentItem(0);

		// The player created with the field is released here and replaced.
		stopSounds();
		// Jungle loop at 20% volume; it plays until setPrimaryItem swaps in a page's own loop.
		speachSounds = MediaPlayer.create(mainActivity, R.raw.sfx_jungla);
		if(speachSounds!=null){
			speachSounds.setVolume(.2f, .2f);
			speachSounds.setLooping(true);
			speachSounds.start();
		}


		ViewTreeObserver vto = relTotal.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			public void onGlobalLayout() {
				Log.v("Game", "onGlobalLayout 2");
				// Only the first layout pass matters: it marks the view ready and removes the
				// listener. Below JELLY_BEAN only the older removal method exists.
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
	 * Intro timeline: at 0 ms the hint fades (2500 ms long), at 1250 ms the caption slides up, and
	 * at 3250 ms it slides away, the text button is enabled and the hand animation starts.
	 * firstStart limits this to once per fragment instance.
	 */
	private void startAnimationInici(){

		if(!firstStart){
			firstStart=true;
			showManoTexto();
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					try{
						if(isVisible)showTexto();
						Handler handler2 = new Handler();
						handler2.postDelayed(new Runnable() {
							public void run() {
								try{
									if(isVisible){
										closeTexto();
										btn_texto.setClickable(true);
										handlerMano.postDelayed(runnableMano, 0);
									}
								}catch(Exception ex){}
							}
						},2000);
					}catch(Exception ex){}
				}
			},1250);

		}
	}

	private void showManoTexto(){
		try{
			// Alpha goes 0→1→0 linearly over 2500 ms, so the hint fades in for 1250 ms and out for
			// 1250 ms, and it is hidden again at the end.
			ObjectAnimator animMano = ObjectAnimator.ofFloat(manoTexto, "Alpha", 0f,1f,0f).setDuration(2500);
	        animMano.setInterpolator(new LinearInterpolator());
	        AnimatorSet animatorSet = new AnimatorSet();
	        animatorSet.play(animMano);
	        animatorSet.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					manoTexto.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animator animation) { }
				@Override
				public void onAnimationEnd(Animator animation) {
					try{manoTexto.setVisibility(View.INVISIBLE);}catch(Exception ex){}  
				}
				@Override
				public void onAnimationCancel(Animator animation) { }
			});
	        animatorSet.start();
		}catch(Exception ex){}
	}

	private void saveGameResultado(){
		// Row holds the current child's id or "-" when there is none, game id "2", and a
		// timestamp.
		GameResultado resultado = new GameResultado();
		if(mainActivity.getChildActual()!=null){
			resultado.setId_hijo(mainActivity.getChildActual().getId_child());
		}else{
			resultado.setId_hijo("-");
		}
		resultado.setId_juego("2");
		resultado.setFecha(AppUtils.getTimeStamp());
		mainActivity.getDatabase().insertNewHistory(resultado);
	}

	private void showTexto(){
		try{
		if(isVisible){
		// Positions 0–5 each pick one of six strings; any other value leaves the previous text in
		// place.
		switch(currentPosition){
		case 0:textoHistoria.setText(mainActivity.getString(R.string.dinoadventures_isla2_historia1));break;
		case 1:textoHistoria.setText(mainActivity.getString(R.string.dinoadventures_isla2_historia2));break;
		case 2:textoHistoria.setText(mainActivity.getString(R.string.dinoadventures_isla2_historia3));break;
		case 3:textoHistoria.setText(mainActivity.getString(R.string.dinoadventures_isla2_historia4));break;
		case 4:textoHistoria.setText(mainActivity.getString(R.string.dinoadventures_isla2_historia5));break;
		case 5:textoHistoria.setText(mainActivity.getString(R.string.dinoadventures_isla2_historia6));break;
		
		}

		// Set before the slide, while isTextShown turns true only at its end, so taps during the
		// 300 ms slide are ignored.
		isAnimatingText=true;
		ImageView fondotextoHistoria=(ImageView) view.findViewById(R.id.fondotextoHistory);
		fondotextoHistoria.setImageBitmap(AppUtils.loadResourceFromObb("cuentos_pastilla_texto.png", "general/"));
		final RelativeLayout relTextoHistory=(RelativeLayout) view.findViewById(R.id.relTextoHistory);
 		
		// Starts 300 px below its resting place and decelerates up to 0 over 300 ms.
		ObjectAnimator animH = ObjectAnimator.ofFloat(relTextoHistory, "translationY", 300, 0).setDuration(300);
        animH.setInterpolator(new DecelerateInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animH);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				try{
					isTextShown=true;
					isAnimatingText=false;
				}catch(Exception ex){}
			}
			
			@Override
			public void onAnimationStart(Animator animation) {
				try{
					RelativeLayout relTextoHistory=(RelativeLayout) view.findViewById(R.id.relTextoHistory);
					relTextoHistory.setVisibility(View.VISIBLE);
				}catch(Exception ex){}
			}
		});
     
	    // The panel is also made visible right after starting, so it does not depend only on the
	    // start callback.
	    relTextoHistory.setVisibility(View.VISIBLE);
	}
		}catch(Exception ex){}
}

	private void closeTexto(){
		try{
			if(isVisible){
				isAnimatingText=true;
				RelativeLayout relTextoHistory=(RelativeLayout) view.findViewById(R.id.relTextoHistory);
				// Slides down by the panel's own height. The panel is made GONE and both flags are
				// cleared only when the slide ends.
				ObjectAnimator animH = ObjectAnimator.ofFloat(relTextoHistory, "translationY", 0,relTextoHistory.getHeight()).setDuration(300);
		        animH.setInterpolator(new DecelerateInterpolator());
		        AnimatorSet animatorSet = new AnimatorSet();
		        animatorSet.play(animH);
		        animatorSet.start();
		        animatorSet.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						try{
							((RelativeLayout) view.findViewById(R.id.relTextoHistory)).setVisibility(View.GONE);
							isAnimatingText=false;
							isTextShown=false;
						}catch(Exception ex){}
					}

					@Override
					public void onAnimationStart(Animator animation) {

					}
				});
			}
		}catch(Exception ex){}
	}

	private void returnMapa(){
		FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Replacing this fragment leads to its onDestroyView, where the sound, the hand animation
		// and the pages are cleaned up.
		fragmentTransaction.replace(R.id.fragment_content, new Fragment_Isla2_Mapa()).commit();
	}

	/**
	 * Supplies the six story pages, and on each real page change restarts the matching ambient
	 * loop.
	 */
	public class CustomFragmentPagerAdapter extends FragmentStatePagerAdapter {
		FragmentManager fmanager;

		public CustomFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			fmanager=fm;
		}

		/**
		 * Returns a new page instance for each index 0–5; getCount keeps the pager within that
		 * range, and any other index gets null.
		 */
		@Override public Fragment getItem(int index) {
			switch(index){
			case 0:return new Fragment_Isla2_History1v2();
			case 1:return new Fragment_Isla2_History2v2();
			case 2:return new Fragment_Isla2_History3v2();
			case 3:return new Fragment_Isla2_History4v2();
			case 4:return new Fragment_Isla2_History5v2();
			case 5:return new Fragment_Isla2_History6v2();			
			
			
			}
			return null;
		}

		@Override
		public int getCount() {
			return 6;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			Log.v("FragPos","setPrimaryItem position= " + position);
			// The pager calls this repeatedly for the same page. For example, while page 2 stays
			// selected the same object comes back each time and nothing restarts.
			if (mCurrentFragment != object) {
				Log.v("FragPos","mCurrentFragment != object");
				mCurrentFragment = (Fragment) object;
				// Page 0 gets the lake-shore loop at 50%; pages 1–5 all get the forest loop at
				// full volume, which restarts from its beginning even when moving between two
				// forest pages.
				if(position==0){
					Log.v("FragPos","position==0");
					stopSounds();
					try{
						speachSounds = MediaPlayer.create(mainActivity, R.raw.sfx_orilla_lago);
						if(speachSounds!=null){
							speachSounds.setVolume(.5f, .5f);
							speachSounds.setLooping(true);
							speachSounds.start();
						}
					}catch(Exception ex){}

					if(noClouseText)showTexto();

				}
				else if(position==1){
					stopSounds();
					speachSounds = MediaPlayer.create(mainActivity, R.raw.sfx_fondo_floresta);
					try{
					if(speachSounds!=null){
						speachSounds.setVolume(1f, 1f);
						speachSounds.setLooping(true);
						speachSounds.start();
					}
					}catch(Exception ex){}
					if(noClouseText)showTexto();
				}
				else if(position==2){
					stopSounds();
					speachSounds = MediaPlayer.create(mainActivity, R.raw.sfx_fondo_floresta);
					try{
					if(speachSounds!=null){
						speachSounds.setVolume(1f, 1f);
						speachSounds.setLooping(true);
						speachSounds.start();
					}
					}catch(Exception ex){}
					if(noClouseText)showTexto();
				}
				else if(position==3){
					stopSounds();
					speachSounds = MediaPlayer.create(mainActivity, R.raw.sfx_fondo_floresta);
					try{
					if(speachSounds!=null){
						speachSounds.setVolume(1f, 1f);
						speachSounds.setLooping(true);
						speachSounds.start();
					}
					}catch(Exception ex){}
					if(noClouseText)showTexto();
				}
				else if(position==4){
					stopSounds();
					speachSounds = MediaPlayer.create(mainActivity, R.raw.sfx_fondo_floresta);
					try{
					if(speachSounds!=null){
						speachSounds.setVolume(1f, 1f);
						speachSounds.setLooping(true);
						speachSounds.start();
					}
					}catch(Exception ex){}
					if(noClouseText)showTexto();
				}
				else if(position==5){
					stopSounds();
					speachSounds = MediaPlayer.create(mainActivity, R.raw.sfx_fondo_floresta);
					try{
					if(speachSounds!=null){
						speachSounds.setVolume(1f, 1f);
						speachSounds.setLooping(true);
						speachSounds.start();
					}
					}catch(Exception ex){}
					if(noClouseText)showTexto();
				}

			}
			// The superclass call runs on every call, including the repeated ones.
			super.setPrimaryItem(container, position, object);
		}

	}


	private void closeGuideParents(){
		// Slides the guide down by the full screen height over 300 ms; it becomes GONE and
		// isGuideShow turns false only when the slide ends.
		ObjectAnimator animH = ObjectAnimator.ofFloat((RelativeLayout) view.findViewById(R.id.relTextoGuiaPadres), "translationY", 0,AppUtils.screenHeight).setDuration(300);
		animH.setInterpolator(new DecelerateInterpolator());
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(animH);
		animatorSet.start();
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				((RelativeLayout) view.findViewById(R.id.relTextoGuiaPadres)).setVisibility(View.GONE);
				isGuideShow=false;
			}

			@Override
			public void onAnimationStart(Animator animation) {

			}
		});

	}

	private void showGuideParents(){

		// Images, fonts and texts are loaded again on every call before the slide-in.
		ImageView fondo_top=(ImageView) view.findViewById(R.id.barratop);
		fondo_top.setImageBitmap(AppUtils.loadResourceFromObb("dashboard_contenedor_top2.png", "general/"));

		ImageView fondo_barra=(ImageView) view.findViewById(R.id.alargo);
		fondo_barra.setImageBitmap(AppUtils.loadResourceFromObb("dashboard_contenedor_mid.png", "general/"));

		OutlineTextView titGuia = (OutlineTextView) view.findViewById(R.id.titulo_guia);
		titGuia.setTypeface(mainActivity.getUtils().getTipoCN());

		TextView tit1 = (TextView)view.findViewById(R.id.tit1);
		tit1.setTypeface(mainActivity.getUtils().getTipoMyriadSemibold());

		TextView tit2 = (TextView)view.findViewById(R.id.tit2);
		tit2.setTypeface(mainActivity.getUtils().getTipoMyriadSemibold());

		TextView tit3 = (TextView)view.findViewById(R.id.tit3);
		tit3.setTypeface(mainActivity.getUtils().getTipoMyriadSemibold());

		Log.v("Cuento","showGuideParents");

		TextView text1 = (TextView)view.findViewById(R.id.text1);
		text1.setTypeface(mainActivity.getUtils().getTipoMyriadRegular());
		text1.setText(mainActivity.getString(R.string.dinoadventures_historias_illa2_guia_text1));

		TextView text2 = (TextView)view.findViewById(R.id.text2);
		text2.setTypeface(mainActivity.getUtils().getTipoMyriadRegular());
		text2.setText(mainActivity.getString(R.string.dinoadventures_historias_illa2_guia_text2));

		TextView text3 = (TextView)view.findViewById(R.id.text3);
		text3.setTypeface(mainActivity.getUtils().getTipoMyriadRegular());
		text3.setText(mainActivity.getString(R.string.dinoadventures_historias_illa2_guia_text3));

		// Slides up from one screen height below to 0; isGuideShow turns true only at the end, so
		// during the slide the back button still returns to the map.
		ObjectAnimator animH = ObjectAnimator.ofFloat((RelativeLayout) view.findViewById(R.id.relTextoGuiaPadres), "translationY", AppUtils.screenHeight,0).setDuration(300);
		animH.setInterpolator(new DecelerateInterpolator());
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(animH);
		animatorSet.start();
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				isGuideShow=true;
			}

			@Override
			public void onAnimationStart(Animator animation) {
				((RelativeLayout) view.findViewById(R.id.relTextoGuiaPadres)).setVisibility(View.VISIBLE);
			}
		});

		((RelativeLayout) view.findViewById(R.id.relTextoGuiaPadres)).setVisibility(View.VISIBLE);

	}

	public void finishCuento(){
		Log.v("Cuento","Finsih cuento");
		// An open caption is slid away and the text button hidden before the end screen with its
		// two buttons appears.
		if(isTextShown)closeTexto();
		ImageView btn_texto=(ImageView) view.findViewById(R.id.btn_showText);
		btn_texto.setVisibility(View.GONE);

		ImageView fondo_guia=(ImageView) view.findViewById(R.id.imagefondo1);
		fondo_guia.setImageBitmap(AppUtils.loadResourceFromObb("login_btn.png", "general/"));

		ImageView fondo_sortir=(ImageView) view.findViewById(R.id.imagefondo2);
		fondo_sortir.setImageBitmap(AppUtils.loadResourceFromObb("login_btn.png", "general/"));

		OutlineTextView textGuia = (OutlineTextView)view.findViewById(R.id.text_guia);
		textGuia.setTypeface(mainActivity.getUtils().getTipoCN());

		OutlineTextView textSortir = (OutlineTextView)view.findViewById(R.id.text_sortir);
	    textSortir.setTypeface(mainActivity.getUtils().getTipoCN());

	    TextView textFin = (TextView)view.findViewById(R.id.textoFin);
	    textFin.setTypeface(mainActivity.getUtils().getTipoCN());

	    // Each label is lowercased, then its first character is uppercased, e.g. "EXIT NOW" →
	    // "exit now" → "Exit now". An empty string would throw at substring(0,1).
	    String text1 = mainActivity.getString(R.string.dinoadventures_historias_guiapares).toLowerCase(Locale.getDefault());
	    String text2 = mainActivity.getString(R.string.dinoadventures_historias_sortir).toLowerCase(Locale.getDefault());

		String text1Cap = text1.substring(0,1).toUpperCase() + text1.substring(1);
		String text2Cap = text2.substring(0,1).toUpperCase() + text2.substring(1);
		
		textGuia.setText(text1Cap);
	    textSortir.setText(text2Cap);

		((RelativeLayout)view.findViewById(R.id.relFinJuego)).setVisibility(View.VISIBLE);
		// The exit button returns to the map; the guide button opens the guide only when it is not
		// already shown.
		fondo_sortir.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				returnMapa();
			}
		});

		fondo_guia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isGuideShow)showGuideParents();
			}
		});
	}

	/**
	 * Exceptions are swallowed so the caller is never interrupted by an intro failure.
	 */
	public void finishPortada(){
		try{
			startAnimationInici();
		}catch(Exception ex){}
	}

	/**
	 * A playing player is stopped before release. Afterward the field still points at the released
	 * player until the next create replaces it.
	 */
	private void stopSounds(){
		try{
		if(speachSounds!=null){
			if(speachSounds.isPlaying()){
				speachSounds.stop();
				speachSounds.release();
			}else{
				speachSounds.release();
			}

		}
		}catch(Exception ex){}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// isVisible is cleared first so pending intro runnables skip their work. Removing
		// runnableMano's callbacks stops the hand frames from loading into a destroyed view.
		isVisible=false;
		stopSounds();
		if(handlerMano!=null){
			handlerMano.removeCallbacks(runnableMano);
		}
		if(relTotal!=null)AppUtils.unbindDrawables(relTotal);
		// The pages live in the activity's fragment manager, so they are removed here when the
		// story itself is removed. When the activity is only recreated, they are saved with it.
		if(isRemoving())mainActivity.removeFragments(R.id.pager);
	}

	// Plays the hand animation frame by frame, one frame every 100 ms
	private Runnable runnableMano = new Runnable() {
		@Override
		public void run() {
			try{
				// Each run shows the next frame with a four-digit padded number, e.g. 9 →
				// "mano0009.png" and 10 → "mano0010.png", and reposts itself after 100 ms. Frames
				// 1 to 29 take about 2.9 s. The following run hides the hand, sets indexMano to 1
				// and does not repost.
				if(indexMano<29){
					indexMano++;
					if(indexMano==1){
						mano.setVisibility(View.VISIBLE);
					}
					if(indexMano<10){
						mano.setImageBitmap(AppUtils.loadResourceFromObb("mano000" + indexMano + ".png", "general/"));
					}else{
						mano.setImageBitmap(AppUtils.loadResourceFromObb("mano00" + indexMano + ".png", "general/"));
					}
					handlerMano.postDelayed(runnableMano, 100);
				}else{
					mano.setVisibility(View.INVISIBLE);
					indexMano=1;
					handlerMano.removeCallbacks(runnableMano);
				}
			}catch(Exception ex){}
		}
	};

}
