/*
 * Builds the island-selection home screen: every image comes from AppUtils.loadResourceFromObb,
 * four island images each swap in their own map fragment, and other buttons open the dashboard
 * password popup, the intro video or the legal text. The root layout's first global-layout pass
 * records the cloud strip width, starts the looping cloud, island-bob and hand animations, removes
 * any leftover tutorial fragment and scrolls the map to an offset chosen by screen type. The
 * isVisible flag is set on that pass and cleared in onDestroyView. Every delayed runnable and
 * every animation restart checks it, so the loops stop once the view is gone. A child-avatar
 * button opens and closes an animated list of the activity's children for choosing the current
 * one.
 */
package com.garleno.menus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garleno.dashboard.Fragment_CondicionesLegales;
import com.garleno.dinoadventuresru.DinoAplicattion;
import com.garleno.dinoadventuresru.MainActivity;
import com.garleno.dinoadventuresru.R;
import com.garleno.extendedviews.BounceScrollView;
import com.garleno.extendedviews.CircularImageView;
import com.garleno.isla1.mapa.Fragment_Isla1_Mapa;
import com.garleno.isla2.mapa.Fragment_Isla2_Mapa;
import com.garleno.isla3.mapa.Fragment_Isla3_Mapa;
import com.garleno.isla4.mapa.Fragment_Isla4_Mapa;
import com.garleno.pack.AppUtils;
import com.garleno.pack.Child;
import com.garleno.pack.DataBase;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Fragment_Menu_Islas extends Fragment{

	/**
	 * Host activity, cast at creation, so this fragment only works inside MainActivity; a
	 * different host makes the cast at creation throw ClassCastException.
	 */
	MainActivity activity;
	CircularImageView btnbabys;
	RelativeLayout relNubes1, relNubes2, relNubes3, relTotal, relIsla1, relIsla2, relIsla3,relIsla4;
	ScrollView scrollFills;
	LinearLayout layoutInflateFills;
	
	ImageView mano, isla4, isla_welcome, isla_lagoon, isla_wild;
	View view;
	/**
	 * Makes the global-layout setup run only once, even if the listener fires again before it is
	 * removed.
	 */
	private boolean startAnims=false;
	
	/**
	 * Stays false until the first layout pass, so addNube1/2/3 and startAnimationsIlla do nothing
	 * before then; onDestroyView sets it back to false to end every self-restarting loop.
	 */
	private boolean isVisible=false;
	/**
	 * True only until the first addNube3 call. Until then, new clouds are placed at a random spot
	 * on screen instead of just past the right edge.
	 */
	private boolean firstCall = true;
	List<Child> listHijos = new ArrayList<Child>();
	/**
	 * Tracks whether the child list is open, so the avatar button knows whether to open or close
	 * it.
	 */
	private boolean isChildListVisible =false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_menu_islas, container, false);
		activity = (MainActivity)getActivity();
		// Resets the activity's screen state to the home values; the video-only flag set by the
		// info button is cleared here when this screen is rebuilt.
		activity.setNumFragment(0);
		activity.setIslaActual(0);
		activity.setPlayOnlyVideo(false);
		activity.setVisibilityBarraButtons();
		activity.downVolumeZero(false);
		// commit() writes the flag synchronously, so firstLaunch is false before any other screen
		// reads it.
		activity.getUtils().getSharedPreferences().edit().putBoolean("firstLaunch", false).commit();

		
		//ANALITYCSSSS!!!!!
		try{
			// Each tracker gets its own try block, so a failure in one still lets the other send,
			// and no analytics error can stop the view from being built.
			Tracker t = ((DinoAplicattion) getActivity().getApplication()).getTracker();
		    t.setScreenName("/map/chooseIsland");
		    t.send(new HitBuilders.AppViewBuilder().build());
		}catch (Exception e) { Log.v("Anal", "Exception analitics"); }
		
		//ANALITYCSSSS!!!!!
		try{
			Tracker t = ((DinoAplicattion) getActivity().getApplication()).getTrackerNostre();
		    t.setScreenName("/map/chooseIsland");
		    t.send(new HitBuilders.AppViewBuilder().build());
		}catch (Exception e) { Log.v("Anal", "Exception analitics"); }
		
		
		// Takes the activity's child list. Its size decides whether the avatar button is shown at
		// all and whether tapping it opens the picker.
		listHijos = activity.getListFills();
		relTotal = (RelativeLayout)view.findViewById(R.id.container);
		
		relNubes1 = (RelativeLayout)view.findViewById(R.id.layoutnubes1);
		relNubes2 = (RelativeLayout)view.findViewById(R.id.layoutnubes2);
		relNubes3 = (RelativeLayout)view.findViewById(R.id.layoutnubes3);
		ImageView cartel1Img = (ImageView)view.findViewById(R.id.cartel1);
		cartel1Img.setImageBitmap(AppUtils.loadResourceFromObb("cartel1.png", "home/"));
		ImageView cartel2Img = (ImageView)view.findViewById(R.id.cartel2);
		cartel2Img.setImageBitmap(AppUtils.loadResourceFromObb("cartel2.png", "home/"));
		ImageView cartel3Img = (ImageView)view.findViewById(R.id.cartel3);
		cartel3Img.setImageBitmap(AppUtils.loadResourceFromObb("cartel3.png", "home/"));
		
		relIsla1 = (RelativeLayout)view.findViewById(R.id.layoutisla1);
		relIsla2 = (RelativeLayout)view.findViewById(R.id.layoutisla2);
		relIsla3 = (RelativeLayout)view.findViewById(R.id.layoutisla3);
		TextView cartel1 = (TextView)view.findViewById(R.id.textCartel1);
		cartel1.setTypeface(activity.getUtils().getTipoCN());
		TextView cartel2 = (TextView)view.findViewById(R.id.textCartel2);
		cartel2.setTypeface(activity.getUtils().getTipoCN());
		TextView cartel3 = (TextView)view.findViewById(R.id.textCartel3);
		cartel3.setTypeface(activity.getUtils().getTipoCN());
		relIsla4 = (RelativeLayout) view.findViewById(R.id.layoutisla4);
		ImageView cartel4Img = (ImageView)view.findViewById(R.id.cartel4);
		cartel4Img.setImageBitmap(AppUtils.loadResourceFromObb("cartel4.png", "home/"));
		TextView cartel4 = (TextView)view.findViewById(R.id.textCartel4);
		cartel4.setTypeface(activity.getUtils().getTipoCN());
		
		scrollFills = (ScrollView)view.findViewById(R.id.listfills);
		layoutInflateFills = (LinearLayout)view.findViewById(R.id.layoutinflatefills);
		
		ImageView fondo = (ImageView)view.findViewById(R.id.fondo);
		btnbabys = (CircularImageView)view.findViewById(R.id.btnbabys);
		// Default photo, kept whenever the current child has no local photo.
		btnbabys.setImageBitmap(AppUtils.loadResourceFromObb("dashboard_fotodefecto.jpg", "general/"));
		btnbabys.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker only toggles when there are at least two children. With one child,
				// tapping does nothing, not even the pop sound.
				if(listHijos.size() > 1){
					activity.playPopSound();
					if(!isChildListVisible)
						showListViewHijos();
					else startAnimationOutChilds();
				}
			}
		});
		
		// With no children the avatar button is hidden. Otherwise it shows the current child's
		// photo, unless the stored path is the "-" marker, in which case the default set above
		// stays.
		if(listHijos.size() == 0) btnbabys.setVisibility(View.GONE);
		else {
			Child hijo = activity.getChildActual();
			if(hijo.getUrifotoLocal().compareTo("-") !=0 ){
			     Bitmap bmImage = BitmapFactory.decodeFile(hijo.getUrifotoLocal());
			     btnbabys.setImageBitmap(bmImage);
			 }
		}
			
		
		fondo.setImageBitmap(AppUtils.loadResourceFromObb("home_cielo.jpg", "home/"));
		ImageView logo = (ImageView)view.findViewById(R.id.logo);
		logo.setImageBitmap(AppUtils.loadResourceFromObb("general_logo.png", "general/"));
		// The logo bitmap is loaded but the view stays invisible.
		logo.setVisibility(View.INVISIBLE);
		
		mano = (ImageView)view.findViewById(R.id.mano);
		mano.setImageBitmap(AppUtils.loadResourceFromObb("mano0015.png", "general/"));
		
			// Island image files and map fragments pair up by number, not by field name: isla_wild
			// shows home_isla1 and opens the island 1 map, isla_welcome shows home_isla2 and opens
			// island 2, isla_lagoon opens island 3, and isla4 opens island 4.
			isla4 = (ImageView)view.findViewById(R.id.btn_isla4);
			isla4.setImageBitmap(AppUtils.loadResourceFromObb("home_isla4.png", "home/"));
			
			isla_welcome = (ImageView)view.findViewById(R.id.btn_islawelcome);
			isla_welcome.setImageBitmap(AppUtils.loadResourceFromObb("home_isla2.png", "home/"));
			
			isla_lagoon = (ImageView)view.findViewById(R.id.btn_islalagoon);
			isla_lagoon.setImageBitmap(AppUtils.loadResourceFromObb("home_isla3.png", "home/"));
			
			isla_wild = (ImageView)view.findViewById(R.id.btn_islawild);
			isla_wild.setImageBitmap(AppUtils.loadResourceFromObb("home_isla1.png", "home/"));
		
		
		isla_welcome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("Files", "isla_welcome onClick");
				activity.playPopSound();
				
				// replace() tears down this fragment's view, which runs onDestroyView and stops
				// the animation loops.
				activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Isla2_Mapa()).commit();
			}
		});
		
		isla_lagoon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.playPopSound();
				
				activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Isla3_Mapa()).commit();
			}
		});
		
		isla_wild.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.playPopSound();

				activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Isla1_Mapa()).commit();
			}
		});
		
		isla4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.playPopSound();
				
				activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Isla4_Mapa()).commit();
			}
		});
		
		
		ImageView btn_dashboard = (ImageView)view.findViewById(R.id.btn_dashboard);
		btn_dashboard.setImageBitmap(AppUtils.loadResourceFromObb("general_btn_dashboard.png", "general/"));
		btn_dashboard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.playPopSound();

				activity.getController().showPopUpPasswordSpecials(activity, relTotal, 0, 0, true, false);
			}
		});
		
		ImageView btn_info = (ImageView)view.findViewById(R.id.btn_info);
		btn_info.setImageBitmap(AppUtils.loadResourceFromObb("general_btn_i.png", "general/"));
		btn_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.playPopSound();
				// Sets the video-only flag before showing Fragment_Splash; onCreateView resets it
				// to false when this screen comes back.
				activity.setPlayOnlyVideo(true);
				FragmentManager fragmentManager = activity.getSupportFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.fragment_content, new Fragment_Splash()).commit();
			}
		});
		
		// Width and scroll position are only meaningful after layout, so setup waits for the first
		// global-layout callback instead of running in onCreateView.
		ViewTreeObserver vto = relTotal.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			
			@Override
			@SuppressLint("NewApi") public void onGlobalLayout() {
				isVisible=true;
				if(!startAnims){
					// Stored here because widths are 0 before layout. Each cloud travels
					// widthNubes plus its own width, so it ends fully off the left edge.
					widthNubes = relNubes1.getWidth();
					startAnims = true;
					startAnimationsNubes(); //Afegir nubolets.
					// Runs after the animations start; the removal itself is delayed 500 ms in
					// that method.
					removeFragmentTutorial();
					BounceScrollView scroll = (BounceScrollView)view.findViewById(R.id.scrollmapa);
					try{
						// Picks a horizontal start offset for the map. On phones the first
						// matching density flag wins, checked from highest to lowest: an xxhdpi
						// phone starts at 300 px. Tablets split on large screen, then mdpi: a
						// large non-mdpi tablet starts at 200 px. A phone matching no flag is not
						// scrolled. Any exception, such as a failed cast, is swallowed so the
						// animations still run.
						if(!AppUtils.isTablet){
							if(AppUtils.isXxxhdpi){
								scroll.scrollTo(400, 0);
							}else if(AppUtils.isXxhdpi){
								scroll.scrollTo(300, 0);
							}else if(AppUtils.isXhdpi){
								scroll.scrollTo(200, 0);
							}else if(AppUtils.isHdpi){
								scroll.scrollTo(160, 0);
							}else if(AppUtils.isMdpi){
								scroll.scrollTo(160, 0);
							}
						}else{
							if(AppUtils.isLargeScreen){
								if(AppUtils.isMdpi) scroll.scrollTo(150, 0);
								else scroll.scrollTo(200, 0);
							}else{
								if(AppUtils.isMdpi) scroll.scrollTo(240, 0);
								else scroll.scrollTo(370, 0);
							}
						}
					}catch (Exception e) {}
					

					// The listener is removed with the method each API level provides; the
					// JELLY_BEAN method does not exist on older devices.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				} 
			}
		});
		
			// Hidden button that copies the database to external storage
			Button btn_copy = (Button)view.findViewById(R.id.copysqlite);
			// The button starts hidden, so this listener only runs if the view is made visible.
			btn_copy.setVisibility(View.GONE);
			btn_copy.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						
						String destPath = activity.getFilesDir().getPath();
						// The databases folder is taken as a sibling of the files folder:
						// "/data/data/app/files" loses its last segment and becomes
						// "/data/data/app/databases/", and DataBase.NOMBRE is then appended.
						String DB_PATH = destPath.substring(0, destPath.lastIndexOf("/")) +"/databases/";
						DB_PATH = DB_PATH.concat(DataBase.NOMBRE);
						
						 InputStream in = new FileInputStream(new File( DB_PATH));
						 // FileOutputStream throws a FileNotFoundException, which is an
						 // IOException, if this folder does not exist; that lands in the catch
						 // below and is only logged.
						 File outFile = new File(Environment.getExternalStorageDirectory()+ "/RecursosDinoadventures/", "dinoadventures.sqlite");
		                OutputStream out = new FileOutputStream(outFile);
		                
		                copyFile(in, out);
		                
		                in.close();
		                out.flush();
		                out.close();
						
					} catch (IOException e) {
						Log.v("Files", "Exception e= "+e.getMessage());
					}

				}
			});
			
			TextView textLegal = (TextView)view.findViewById(R.id.textlegal);
			textLegal.setTypeface(activity.getUtils().getTipoCN());
			textLegal.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Opens the legal conditions screen; no pop sound is played here, unlike the
					// other buttons.
					activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_CondicionesLegales()).commit();
				}
			});
		
		
		return view;
	}
	
	/**
	 * After 500 ms, and only if the view still exists, removes every Fragment_Tutorial in one
	 * transaction when the activity reports more than one fragment. commitAllowingStateLoss lets
	 * the commit go through even if the activity saved its state during the delay.
	 */
	private void removeFragmentTutorial(){
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(isVisible){
					List<Fragment> fragments= activity.getFragments();
					if(fragments != null && fragments.size() > 1){
						FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
						for(Fragment f : fragments){
							if(f instanceof Fragment_Tutorial)
								ft.remove(f);
						}
						ft.commitAllowingStateLoss();
					}
				}
			}
		}, 500);
	}
	
	
	/**
	 * Copies in 1 KB chunks until read returns -1. Only the bytes actually read are written, so a
	 * final 300-byte chunk writes 300 bytes. The caller opens and closes both streams.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
          out.write(buffer, 0, read);
        }
       
	}
	

	/**
	 * Starts one cloud per layer, the hand, and an independent bob on each island. Eight seconds
	 * later it adds a second cloud per layer. Each cloud replaces itself when it ends, so every
	 * layer then runs two cloud chains while the view exists.
	 */
	private void startAnimationsNubes(){
		addNube1();
		addNube2();
		addNube3();
		startAnimationMano();
		startAnimationsIlla(relIsla1, 0, 0, true);
		startAnimationsIlla(relIsla2, 0, 0, true);
		startAnimationsIlla(relIsla3, 0, 0, true);
		startAnimationsIlla(relIsla4, 0, 0, true);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(isVisible){
					addNube1();
					addNube2();
					addNube3();
				}
			}
		}, 8000);
	}
	
	private void startAnimationMano(){
		// Keyframes 0,1,0,1,0 over 3000 ms with linear timing make the hand fade in and out twice,
		// 750 ms per step; it is shown at start and hidden at end.
		ObjectAnimator AlphaMano = ObjectAnimator.ofFloat(mano, "Alpha", 0,1,0,1,0).setDuration(3000);
		AlphaMano.setInterpolator(new LinearInterpolator());
	
		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(AlphaMano);
		animatorSet.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				mano.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				try{
					mano.setVisibility(View.INVISIBLE);
				}catch (Exception e) {}
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {}
		});
		animatorSet.start();
	}
	
	/**
	 * One cycle moves the island from startValueY to a random amplitude in half the time, then
	 * from that amplitude to its negative, then calls itself starting from the negative. Example
	 * on a non-mdpi phone: amplitude 17, time 5400, so 0 to 17 over 2700 ms, 17 to -17 over 2700
	 * ms. The next call draws a new amplitude, say 19, and moves from -17 to 19. The sign is
	 * randomized only on the first call, so islands start moving in different directions.
	 */
	private void startAnimationsIlla(final RelativeLayout illa, final int startValueX, final int startValueY, boolean startRandom){
		if(isVisible){
			int valueY;
			if(AppUtils.isTablet) valueY = AppUtils.getRandom(15, 20);
			else {
				if(AppUtils.isMdpi) valueY = AppUtils.getRandom(5, 10);
				else valueY = AppUtils.getRandom(15, 20);
			} 
			final int valueX = AppUtils.getRandom(-2, 2);
			final int time = AppUtils.getRandom(5000, 6000);
			if(startRandom){
				if(AppUtils.getRandom(0, 1) == 1) valueY = -valueY;
			}
			final int defValueY=valueY;
			ObjectAnimator animIllaY = ObjectAnimator.ofFloat(illa, "translationY", startValueY, valueY).setDuration(time/2);
				animIllaY.setInterpolator(new AccelerateDecelerateInterpolator());
	
			final AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
				animatorSet.play(animIllaY);
				// The listener is attached right after start(); the end callback arrives later,
				// after the half-cycle duration, so it is in place by then.
				animatorSet.start();
				animatorSet.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {}
					@Override
					public void onAnimationEnd(Animator animation) {
						
						ObjectAnimator animIllaY = ObjectAnimator.ofFloat(illa, "translationY",defValueY, -defValueY).setDuration(time/2);
							animIllaY.setInterpolator(new AccelerateDecelerateInterpolator());
				
						final AnimatorSet animatorSet = new AnimatorSet();
							animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
							animatorSet.play(animIllaY);
							animatorSet.start();
							animatorSet.addListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationStart(Animator animation) {}
								@Override
								public void onAnimationEnd(Animator animation) {
									// The chain ends here once the view is destroyed; the running
									// half still finishes.
									if(isVisible) startAnimationsIlla(illa, valueX, -defValueY,false);
								}
							});
					}
				});
		}
			
	}
	
	
	/**
	 * Width of the cloud strip, captured on the first layout pass; it stays 0 until then.
	 */
	int widthNubes=0;
	
	/**
	 * Picks one of two cloud bitmaps and anchors the cloud to the right edge of its layer. A
	 * first-call cloud gets a random right margin between 20% of the screen width and screenWidth
	 * minus its width, so it starts on screen. Later clouds get a margin of -width and start just
	 * past the right edge. Example: strip 1080 px, cloud 300 px, margin -300. The left edge starts
	 * at 1080 and moves 1380 px left to -300, fully hidden.
	 */
	private void addNube1(){
		if(isVisible){
			Bitmap bmNube1;
			switch (AppUtils.getRandom(0, 1)) {
			case 0:
				bmNube1 = AppUtils.loadResourceFromObb("home_nube3_1.png", "home/");
				break;
			case 1:
				bmNube1 = AppUtils.loadResourceFromObb("home_nube3_2.png", "home/");
				break;
			// Fallback to the first bitmap for any value other than 0 or 1.
			default:
				bmNube1 = AppUtils.loadResourceFromObb("home_nube3_1.png", "home/");
				break;
			}
			// If the bitmap fails to load, no cloud is added and no restart is scheduled, so this
			// chain stops.
			if(bmNube1 != null){
				int width=bmNube1.getWidth();
				final ImageView nube = new ImageView(activity);
				nube.setImageBitmap(bmNube1);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT
						);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				if(!firstCall) params.setMargins(0, 0, -width, 0);
				else params.setMargins(0, 0, AppUtils.getRandom(AppUtils.screenWidth*20/100, AppUtils.screenWidth-width), 0);
				nube.setLayoutParams(params);
				
				relNubes1.addView(nube);
				
				// Layer 1 takes 100 to 130 s to cross; layer 2 (70 to 100 s) and layer 3 (50 to 80
				// s) move faster.
				int time = AppUtils.getRandom(100000, 130000);
				int nextTimeInterval = AppUtils.getRandom(60, 110);
				final int TIMEAFTERSTART = time*nextTimeInterval/100;
				
				ObjectAnimator animH = ObjectAnimator.ofFloat(nube, "translationX", 0, -(widthNubes+width)).setDuration(time);
					animH.setInterpolator(new LinearInterpolator());
					
				final AnimatorSet animatorSet = new AnimatorSet();
					animatorSet.setInterpolator(new LinearInterpolator());
					animatorSet.play(animH);
					animatorSet.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationStart(Animator animation) {}
						@Override
						public void onAnimationEnd(Animator animation) {
							// Drops the animation and bitmap references before removing the view,
							// then starts the next cloud; the isVisible check at the top of
							// addNube1 ends the chain after destruction.
							nube.clearAnimation();
							nube.setImageBitmap(null);
							relNubes1.removeView(nube);
							addNube1();
						} 
					});
					animatorSet.start();
			}
			
		}
	}
	
	private void addNube2(){
		if(isVisible){
			Bitmap bmNube1;
			switch (AppUtils.getRandom(0, 1)) {
			case 0:
				bmNube1 = AppUtils.loadResourceFromObb("home_nube2_1.png", "home/");
				break;
			case 1:
				bmNube1 = AppUtils.loadResourceFromObb("home_nube2_2.png", "home/");
				break;
			default:
				bmNube1 = AppUtils.loadResourceFromObb("home_nube2_1.png", "home/");
				break;
			}
			if(bmNube1 != null){
				int width=bmNube1.getWidth();
				final ImageView nube = new ImageView(activity);
				nube.setImageBitmap(bmNube1);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT
						);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				// Same placement rule as layer 1, using the same firstCall flag.
				if(!firstCall) params.setMargins(0, 0, -width, 0);
				else params.setMargins(0, 0, AppUtils.getRandom(AppUtils.screenWidth*20/100, AppUtils.screenWidth-width), 0);
				nube.setLayoutParams(params);
				
				relNubes2.addView(nube);
				
				int time = AppUtils.getRandom(70000, 100000);
				int nextTimeInterval = AppUtils.getRandom(60, 110);
				final int TIMEAFTERSTART = time*nextTimeInterval/100;
				
				ObjectAnimator animH = ObjectAnimator.ofFloat(nube, "translationX", 0, -(widthNubes+width)).setDuration(time);
					animH.setInterpolator(new LinearInterpolator());
					
				final AnimatorSet animatorSet = new AnimatorSet();
					animatorSet.setInterpolator(new LinearInterpolator());
					animatorSet.play(animH);
					animatorSet.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationStart(Animator animation) {}
						@Override
						public void onAnimationEnd(Animator animation) {
							nube.clearAnimation();
							nube.setImageBitmap(null);
							relNubes2.removeView(nube);
							addNube2();
						} 
					});
					animatorSet.start();
			}
			
		}
	}
	
	private void addNube3(){
		if(isVisible){
			Bitmap bmNube1;
			switch (AppUtils.getRandom(0, 1)) {
			case 0:
				bmNube1 = AppUtils.loadResourceFromObb("home_nube1_1.png", "home/");
				break;
			case 1:
				bmNube1 = AppUtils.loadResourceFromObb("home_nube1_2.png", "home/");
				break;
			default:
				bmNube1 = AppUtils.loadResourceFromObb("home_nube1_1.png", "home/");
				break;
			}
			if(bmNube1 != null){
				int width=bmNube1.getWidth();
				final ImageView nube = new ImageView(activity);
				nube.setImageBitmap(bmNube1);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT
						);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				if(!firstCall) params.setMargins(0, 0, -width, 0);
				else params.setMargins(0, 0, AppUtils.getRandom(AppUtils.screenWidth*20/100, AppUtils.screenWidth-width), 0);
				
				// firstCall is cleared only here. Because startAnimationsNubes calls layers 1 and
				// 2 before layer 3, the first cloud of all three layers starts at a random
				// on-screen position, and every later cloud, including the 8-second batch, starts
				// off screen.
				if(firstCall) firstCall = false;
				nube.setLayoutParams(params);
				
				relNubes3.addView(nube);
				int time = AppUtils.getRandom(50000, 80000);
				int nextTimeInterval = AppUtils.getRandom(50, 110);
				final int TIMEAFTERSTART = time*nextTimeInterval/100;
				
				ObjectAnimator animH = ObjectAnimator.ofFloat(nube, "translationX", 0, -(widthNubes+width)).setDuration(time);
					animH.setInterpolator(new LinearInterpolator());
					
				final AnimatorSet animatorSet = new AnimatorSet();
					animatorSet.setInterpolator(new LinearInterpolator());
					animatorSet.play(animH);
					animatorSet.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationStart(Animator animation) {}
						@Override
						public void onAnimationEnd(Animator animation) {
							nube.clearAnimation();
							nube.setImageBitmap(null);
							relNubes3.removeView(nube);
							// Layer 3 also checks isVisible before restarting; layers 1 and 2 rely
							// only on the check at the top of their methods.
							if(isVisible) addNube3();
						} 
					});
					animatorSet.start();
			}
		
		}
	}
	
	/**
	 * Rebuilds all rows each time the list opens, one per child in list order, then adds a blank
	 * row last. The rows always match the activity's current list.
	 */
	private void showListViewHijos(){
		layoutInflateFills.removeAllViews();
		for(Child hijo : listHijos)
			inflateNewChild(hijo);
		// The blank row fills the last slot but is never shown and has no click handler.
		addBlancChild();
		scrollFills.setVisibility(View.VISIBLE);
		startAnimationInChilds();
		isChildListVisible = true;
	}
	
	/**
	 * For n rows, row i starts btnbabys.getWidth()*(n-1-i) below its place and slides up while
	 * fading in over (n-i)*50 ms. Example with 3 children plus the blank row, n=4: row 0 starts
	 * three button widths down and takes 200 ms; the blank row starts in place and takes 50 ms.
	 * All rows seem to come out of the bottom slot.
	 */
	private void startAnimationInChilds(){
		for (int i = 0; i < layoutInflateFills.getChildCount(); i++) {
  		  View child = layoutInflateFills.getChildAt(i);
  		  Log.v("Inflate", "child i= "+i);
  		  int time = (layoutInflateFills.getChildCount()-i)*50;
  		  Log.v("Inflate", "time= "+time);
  		  final int startYAnimation = btnbabys.getWidth()*(layoutInflateFills.getChildCount()-1-i);
  		  Log.v("Inflate", "startYAnimation= "+startYAnimation);
  		  
  		  ObjectAnimator translateY = ObjectAnimator.ofFloat(child, "translationY", startYAnimation, 0).setDuration(time);
		  translateY.setInterpolator(new LinearInterpolator());
		  ObjectAnimator animAlpha = ObjectAnimator.ofFloat(child, "Alpha", 0,1).setDuration(time);
		  animAlpha.setInterpolator(new LinearInterpolator());
		  final AnimatorSet animatorSet = new AnimatorSet();
		  animatorSet.play(translateY).with(animAlpha);
		  animatorSet.start();
  	  }
      // Posted so the scroll to the bottom runs after the new rows have been laid out.
      scrollFills.post(new Runnable() {
          public void run() {
        	  scrollFills.fullScroll(ScrollView.FOCUS_DOWN);
          }
      });
	}
	
	/**
	 * Plays the open animation in reverse. Row 0 has the longest time, n*50 ms, and the maxTime==0
	 * test is true only for it, so the list is hidden once, after the longest slide finishes. With
	 * 4 rows it goes GONE after 200 ms.
	 */
	private void startAnimationOutChilds(){
		int maxTime=0;
		for (int i = 0; i < layoutInflateFills.getChildCount(); i++) {
			  View child = layoutInflateFills.getChildAt(i);
			  Log.v("Inflate", "child i= "+i);
			  final int time = (layoutInflateFills.getChildCount()-i)*50;
			  if(maxTime == 0){
				  maxTime = time;
				  Handler handler = new Handler();
				  handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try{
							scrollFills.setVisibility(View.GONE);
						}catch (Exception e) {}
					}
				}, maxTime);
			  }
			  
			  Log.v("Inflate", "time= "+time);
			  final int startYAnimation = btnbabys.getWidth()*(layoutInflateFills.getChildCount()-1-i);
			  Log.v("Inflate", "startYAnimation= "+startYAnimation);
			  
			  ObjectAnimator translateY = ObjectAnimator.ofFloat(child, "translationY", 0, startYAnimation).setDuration(time);
			  translateY.setInterpolator(new LinearInterpolator());
			  ObjectAnimator animAlpha = ObjectAnimator.ofFloat(child, "Alpha", 1,0).setDuration(time);
			  animAlpha.setInterpolator(new LinearInterpolator());
			  final AnimatorSet animatorSet = new AnimatorSet();
			  animatorSet.play(translateY).with(animAlpha);
			  animatorSet.start();
		}
		// Cleared as soon as the animations start, so the next avatar tap runs showListViewHijos
		// and rebuilds the rows.
		isChildListVisible =false;
	}
	
	/**
	 * Uses the same row layout as a child, but sets only the default photo and no name.
	 */
	private void addBlancChild(){
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService 
		      (Context.LAYOUT_INFLATER_SERVICE); 
		RelativeLayout relFill = (RelativeLayout) inflater.inflate 
		       (R.layout.inflate_fill_home, layoutInflateFills, false);
		
		CircularImageView fotoBaby = (CircularImageView)relFill.findViewById(R.id.imagebaby);
		ImageView fondotexto = (ImageView)relFill.findViewById(R.id.fondonom);
		fondotexto.setImageBitmap(AppUtils.loadResourceFromObb("usuario_desplegado.png", "home/"));

		fotoBaby.setImageBitmap(AppUtils.loadResourceFromObb("dashboard_fotodefecto.jpg", "general/"));
		
		relFill.setVisibility(View.INVISIBLE);
		layoutInflateFills.addView(relFill);
		relFill.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Adds one child row with its name and photo; a "-" path means the default photo is used.
	 */
	private void inflateNewChild(final Child child){
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService 
		      (Context.LAYOUT_INFLATER_SERVICE); 
		RelativeLayout relFill = (RelativeLayout) inflater.inflate 
		       (R.layout.inflate_fill_home, layoutInflateFills, false);
		
		CircularImageView fotoBaby = (CircularImageView)relFill.findViewById(R.id.imagebaby);
		ImageView fondotexto = (ImageView)relFill.findViewById(R.id.fondonom);
		fondotexto.setImageBitmap(AppUtils.loadResourceFromObb("usuario_desplegado.png", "home/"));
		TextView nomBaby = (TextView)relFill.findViewById(R.id.nombaby);
		nomBaby.setTypeface(activity.getUtils().getTipoCN());
		nomBaby.setText(child.getNom());

		if(child.getUrifotoLocal().compareTo("-") !=0 ){
		     Bitmap bmImage = BitmapFactory.decodeFile(child.getUrifotoLocal());
		     fotoBaby.setImageBitmap(bmImage);
		 }
		else fotoBaby.setImageBitmap(AppUtils.loadResourceFromObb("dashboard_fotodefecto.jpg", "general/"));
		
		// Tapping a child's photo makes that child current in the activity, shows the child's
		// photo on the avatar button (or the default for "-"), and closes the list.
		fotoBaby.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.setFillActual(child);
				
				if(child.getUrifotoLocal().compareTo("-") !=0 ){
				     Bitmap bmImage = BitmapFactory.decodeFile(child.getUrifotoLocal());
				     btnbabys.setImageBitmap(bmImage);
				     btnbabys.invalidate();
				}else {
					btnbabys.setImageBitmap(AppUtils.loadResourceFromObb("dashboard_fotodefecto.jpg", "general/"));
				    btnbabys.invalidate();
				}
				startAnimationOutChilds();
			}
		});
		
		layoutInflateFills.addView(relFill);
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isVisible=false;
		if(relNubes1!=null) AppUtils.unbindDrawables(relNubes1);
		if(relNubes2!=null) AppUtils.unbindDrawables(relNubes2);
		if(relNubes3!=null) AppUtils.unbindDrawables(relNubes3);
		if(relTotal!=null) AppUtils.unbindDrawables(relTotal);
		activity.cleanup();
	}
}
