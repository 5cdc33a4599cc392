/*
 * Plays a spoken intro over a cover image, then a video from the expansion files. While the video
 * plays, the numbers 1 to 10 fall down the screen, one every 900 ms. When the video ends, a result
 * is saved and the end-of-game popup is shown. onCreateView starts the speech, whose completion
 * (or failure to load) calls playVideo. The video's onPrepared starts the number timer. The
 * isVisible flag, set at the end of playVideo and cleared in onDestroyView, stops delayed work
 * once the view is gone. The back button and video errors both replace this fragment with the
 * family activities menu.
 */
package com.garleno.isla2.brave;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.VideoView;

import com.garleno.dinoadventuresru.DinoAplicattion;
import com.garleno.dinoadventuresru.MainActivity;
import com.garleno.dinoadventuresru.R;
import com.garleno.menus.Fragment_Menu_FamilyActivities;
import com.garleno.pack.AppUtils;
import com.garleno.pack.GameResultado;
import com.garleno.pack.OutlineTextView;
import com.garleno.pack.OutlineTextViewPortada;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Locale;

public class Fragment_Isla2_Brave extends Fragment {
	MainActivity mainActivity;
	View view;
	OutlineTextViewPortada titulo1;
	OutlineTextViewPortada titulo2;
	RelativeLayout relLletres,relTotal,relVideo;
	VideoView videoView;
	MediaPlayer speachSounds;
	ImageView portada;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (AppUtils.isBarraBottom) {
			view = inflater.inflate(R.layout.fragment_isla2_brave_barra,
					container, false);
		}
		else
		{
			view = inflater.inflate(R.layout.fragment_isla2_brave,
					container, false);
		}
		
		mainActivity=(MainActivity)getActivity();
		
		// Each tracker is sent in its own try block, so a failure in one neither skips the other
		// nor interrupts the screen setup.
		try {
			Tracker t = ((DinoAplicattion) getActivity().getApplication()).getTracker();
			t.setScreenName("/braves/JumbToBeStrong");
			t.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
		}
		
		try {
			Tracker t = ((DinoAplicattion) getActivity().getApplication()).getTrackerNostre();
			t.setScreenName("/braves/JumbToBeStrong");
			t.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
		}
		
		
		mainActivity.setNumFragment(2);
		mainActivity.setInBrave(true);
		mainActivity.downVolumeInsideGames(true);
		
		relTotal=(RelativeLayout)view.findViewById(R.id.containerbrave);
		relVideo=(RelativeLayout)view.findViewById(R.id.relvideo);
		relLletres=(RelativeLayout)view.findViewById(R.id.rellletres);
		titulo1=(OutlineTextViewPortada)view.findViewById(R.id.titulo_portada1);
		titulo2=(OutlineTextViewPortada)view.findViewById(R.id.titulo_portada2);
		titulo1.setTypeface(mainActivity.getUtils().getTipoCN());
		titulo2.setTypeface(mainActivity.getUtils().getTipoCN());
		
		// Titles get a leading space and are uppercased with the device's default locale.
		titulo1.setText(" "+mainActivity.getString(R.string.dinoadventures_portada_brave2_text1).toUpperCase(Locale.getDefault()));
		titulo2.setText(" "+mainActivity.getString(R.string.dinoadventures_portada_brave2_text2).toUpperCase(Locale.getDefault()));
		
		
		portada=(ImageView)view.findViewById(R.id.portada);
		portada.setImageBitmap(AppUtils.loadResourceFromObb("portada.jpg","isla2/brave/"));

		// MediaPlayer.create returns null if the clip cannot be loaded; the else branch then
		// starts the video at once, so the flow never waits on a missing sound.
		speachSounds=MediaPlayer.create(mainActivity, R.raw.island2_brave_mission_1);
    	
		if (speachSounds!=null)
		{
			speachSounds.start();
			speachSounds.setOnCompletionListener(new OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					playVideo();	
				}
			});
		}
		else
		{
			playVideo();
		}
		
		ImageView btn_atras=(ImageView)view.findViewById(R.id.btn_atras);
		btn_atras.setImageBitmap(AppUtils.loadResourceFromObb("btn_atras.png", "general/"));
		// Hiding the falling numbers first keeps them from showing during the replace. The replace
		// then runs onDestroyView, which clears isVisible and the pending number ticks.
		btn_atras.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				relLletres.setVisibility(View.GONE);
				mainActivity.playPopSound();
				mainActivity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_content,new Fragment_Menu_FamilyActivities()).commit();
			}
		});
		
		return view;	
	}
	
	/**
	 * Guards every delayed callback. It is true only after playVideo has attached its listeners,
	 * and false again once the view is destroyed.
	 */
	private boolean isVisible=false;
	private void playVideo()
	{
		try {
			videoView = (VideoView) view.findViewById(R.id.video);
			videoView.setMinimumWidth(1024);
			videoView.setMinimumHeight(552);
			videoView.setMediaController(null);
			// The clip is read from the expansion file directory. Any exception while setting up
			// goes to the catch, which skips the video and ends the game directly.
			videoView.setVideoURI(Uri.parse(AppUtils.expansionFilePath+"/"+"Drawables/Videos/ANIM_Saltando.mp4"));
			videoView.requestFocus();
			
			videoView.setOnPreparedListener(new OnPreparedListener() {
				@SuppressLint("NewApi")
				public void onPrepared(MediaPlayer mp) {
					// Restarts from the first frame and reveals the video container. After 200 ms
					// the titles and cover are hidden and the cover bitmap is dropped. At 600 ms
					// the first number falls.
					videoView.seekTo(0);
					relVideo.setVisibility(View.VISIBLE);
					videoView.start();
					Handler handler2 = new Handler();
					handler2.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (isVisible)
							{
								titulo1.setVisibility(View.GONE);
								titulo2.setVisibility(View.GONE);
								portada.setVisibility(View.GONE);
								portada.setImageBitmap(null);
							}
						}
					}, 200);
					handlerTrasition.postDelayed(runnableTransition, 600);
				}
			});
		
			videoView.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Normal end of the video: leftover numbers are hidden, then the result is
					// recorded.
					relLletres.setVisibility(View.GONE);
					endGame();
				}
			});
			
			videoView.setOnErrorListener(new OnErrorListener() {				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mainActivity.getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_content,new Fragment_Menu_FamilyActivities()).commit();
					// Handled: VideoView shows no dialog and does not call the completion listener.
					return true;
				}
			});
			
			isVisible=true;
		} catch (Exception e) {
			relLletres.setVisibility(View.GONE);
			endGame();
		}
	}

	/**
	 * Counts the numbers shown so far. It is never reset, so the sequence runs once per fragment
	 * instance.
	 */
	int indexIdle=0;
	Handler handlerTrasition=new Handler();
	/**
	 * Each tick first increments the counter, then shows that value. Trace: ticks at 600, 1500,
	 * 2400 ms… show 1, 2, 3…; the tick that reaches 11 shows nothing and does not repost, so
	 * exactly 10 numbers appear. If the view is gone, the chain stops.
	 */
	private Runnable runnableTransition = new Runnable() {
		public void run() {
			if (isVisible)
			{
				Log.v("Idle", "indexIdle= "+indexIdle);
				indexIdle++;
				if (indexIdle<11)
				{
					addNewImage(indexIdle);
					handlerTrasition.postDelayed(runnableTransition, 900);
				}
				else
				{
					handlerTrasition.removeCallbacks(runnableTransition);
				}
			}
			else
			{
				handlerTrasition.removeCallbacks(runnableTransition);
			}
		}
	};
	
	/**
	 * Creates one outlined number label. Its left margin comes from AppUtils.getRandom(50,
	 * screenWidth-100) and its top margin is half the screen height, so each number starts at
	 * mid-screen in a random column.
	 */
	private void addNewImage(int index)
	{
		OutlineTextView outTexView=new OutlineTextView(mainActivity);
		outTexView.setTypeface(mainActivity.getUtils().getTipoToasted());
		outTexView.setShadow(false);
		outTexView.setTextSize(AppUtils.dpToPx(60));
		outTexView.setTextColor(Color.argb(255, 223, 56, 14),Color.argb(255, 255, 255, 255));
		outTexView.setText(index+" ");
		RelativeLayout.LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		int leftMargin=AppUtils.getRandom(50, AppUtils.screenWidth-100);
		
		params.setMargins(leftMargin, AppUtils.screenHeight/2, 0, 0);
		outTexView.setLayoutParams(params);
		relLletres.addView(outTexView);
		startAnimationTextView(outTexView);
	}
	
	private void startAnimationTextView(final OutlineTextView outTexView)
	{
		// Slides the label down by half the screen height plus 100 px over 1.5 s, accelerating.
		// For an 800 px screen it moves from y=400 by 500 px to 900, past the bottom edge.
		ObjectAnimator animLletra=	ObjectAnimator.ofFloat(outTexView, "translationY", 0,AppUtils.screenHeight/2+100).setDuration(1500);
		animLletra.setInterpolator(new AccelerateInterpolator());
		animLletra.start();
		
		animLletra.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {	
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Each label removes itself when its fall ends, so the ten labels do not pile up
				// in the layout.
				relLletres.removeView(outTexView);
				
			}
		});
	}
	
	/**
	 * Stores a result row with the current child's id, or "-" when no child is selected, game id
	 * "2" and the current timestamp. It then plays the closing speech and shows the end popup.
	 */
	private void endGame()
	{
		GameResultado resultado=new GameResultado();
		if (mainActivity.getChildActual()!=null)
		{
			resultado.setId_hijo(mainActivity.getChildActual().getId_child());
		}
		else
		{
			resultado.setId_hijo("-");
		}
		resultado.setId_juego("2");
		resultado.setFecha(AppUtils.getTimeStamp());
		mainActivity.getDatabase().insertNewBrave(resultado);
		
		
		// Releases the intro speech, stopping it if it is still playing, before the
		// end-of-mission clip replaces it.
		stopSounds(); 
		// As at startup, a null player simply means no closing speech; the popup is still shown.
		speachSounds = MediaPlayer.create(mainActivity,R.raw.island2_brave_mission_3);

		if (speachSounds!=null)
		{
			speachSounds.start();
		}
		mainActivity.showPopupEndGame(false,null,0);
	}
	
	private void stopSounds() {
		// Releases the player, stopping it first if it is playing; any exception is ignored.
		try {
			if (speachSounds!=null) {
				if (speachSounds.isPlaying()) speachSounds.stop();
				speachSounds.release();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared first so that any tick or delayed hide already queued does nothing once it runs.
		isVisible=false;
		
		if (relTotal!=null)
		{
			AppUtils.unbindDrawables(relTotal);
		}
		stopSounds(); 
		
		if (handlerTrasition!=null)
		{
			// Drops the pending number tick. The 200 ms hide runnable is not removed here and
			// relies on isVisible instead.
			handlerTrasition.removeCallbacks(runnableTransition);
		}
	}
}
