/*
 * Shows a mission cover with two titles and plays a spoken intro clip. When the clip completes, or
 * at once if it cannot be created, it plays a running video read from the expansion file path,
 * while numbers drop down the screen. When the video finishes, it stores a result row, plays a
 * closing clip and asks the activity for the end popup. The isVisible flag is set once the video
 * is configured and cleared in onDestroyView, so delayed work stops after the view is gone. The
 * back button and video errors both replace this screen with the family activities menu.
 */
package com.garleno.isla1.brave;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class Fragment_Isla1_Brave extends Fragment {
	View view;
	MainActivity p;
	VideoView videoView;
	RelativeLayout relVideo,relLletres,relTotal;	
	OutlineTextViewPortada titulo1,titulo2;
	ImageView portada;
	MediaPlayer speachSounds;
	/**
	 * Checked by both delayed runnables, so any callback still queued after onDestroyView does
	 * nothing.
	 */
	private boolean isVisible = false;
	int indexIdle = 0;
	Handler handlerTrasition = new Handler();
	/**
	 * Chain that drops one number every 700 ms: indexIdle goes 1, 2 … 14, each shown by
	 * addNewImage; the run that raises it to 15 stops reposting, so fourteen numbers appear in
	 * all.
	 */
	private Runnable runnableTransition = new Runnable(){
		@Override
		public void run() {	
			if(isVisible){
			Log.v("Idle", "indexIdle= "+indexIdle);
			indexIdle++;
			if(indexIdle < 15){ 
				addNewImage(indexIdle);
				handlerTrasition.postDelayed(runnableTransition, 700);
			}else{handlerTrasition.removeCallbacks(runnableTransition); }
			}else{
				handlerTrasition.removeCallbacks(runnableTransition);
			}
		}	
	};
	
	  @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
        // The layout variant depends on the global bottom-bar setting; both must define the ids
        // looked up below.
        if (AppUtils.isBarraBottom) { view = inflater.inflate(R.layout.fragment_isla1_brave_barra, container, false); 
        } else { view = inflater.inflate(R.layout.fragment_isla1_brave, container, false); }	
        p = (MainActivity) getActivity();  
        
        // Each analytics hit is wrapped separately and its exceptions are ignored, so a tracker
        // failure never blocks the screen.
        try{
			Tracker t = ((DinoAplicattion) getActivity().getApplication()).getTracker();
			t.setScreenName("/braves/ClimbStairs");
			t.send(new HitBuilders.AppViewBuilder().build());
			}catch(Exception e){ }		
		try{
			Tracker t = ((DinoAplicattion) getActivity().getApplication()).getTrackerNostre();
			t.setScreenName("/braves/ClimbStairs");
			t.send(new HitBuilders.AppViewBuilder().build());
			}catch(Exception e){ }		
		// Activity state is set before any view work so the activity knows a brave game is
		// running.
		p.setNumFragment(2);	
		p.setInBrave(true);
		p.downVolumeInsideGames(true);	
		
	    relTotal = (RelativeLayout) view.findViewById(R.id.containerbrave);
		relVideo = (RelativeLayout) view.findViewById(R.id.relvideo);
		relLletres =(RelativeLayout) view.findViewById(R.id.rellletres);
		portada = (ImageView) view.findViewById(R.id.portada);
		portada.setImageBitmap(AppUtils.loadResourceFromObb("portada.jpg", "isla1/brave/"));
		titulo1 = (OutlineTextViewPortada ) view.findViewById(R.id.titulo_portada1);
		titulo2 = (OutlineTextViewPortada ) view.findViewById(R.id.titulo_portada2);
        titulo1.setTypeface(p.getUtils().getTipoCN()); 
        titulo2.setTypeface(p.getUtils().getTipoCN());         
        titulo1.setText  (" "+p.getString(R.string.dinoadventures_portada_brave1_text1).toUpperCase(Locale.getDefault()));
        titulo2.setText  (" "+p.getString(R.string.dinoadventures_portada_brave1_text2).toUpperCase(Locale.getDefault()));
   
        // MediaPlayer.create returns null when the clip cannot be prepared; the else branch then
        // starts the video directly so the flow never stalls.
        speachSounds = MediaPlayer.create(p, R.raw.island1_brave_mission_1);		
		if(speachSounds!=null){ 
			speachSounds.start();
			speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			      @Override
			      public void onCompletion(MediaPlayer mp) {
			    	  playVideo();
			      } });			
		}else {playVideo();}
		
		ImageView btn_atras = (ImageView) view.findViewById(R.id.btn_atras);
		btn_atras.setImageBitmap(AppUtils.loadResourceFromObb("btn_atras.png", "general/"));
		btn_atras.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Falling numbers are hidden before the fragment is replaced.
				relLletres.setVisibility(View.GONE);
				p.playPopSound();
				p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Menu_FamilyActivities()).commit();		
			} });
		
		return view; }	
	
	private void playVideo(){	
	    try {
			videoView = (VideoView) view.findViewById(R.id.video);		
			videoView.setMinimumWidth(1024);
			videoView.setMinimumHeight(552);
			videoView.setMediaController(null);
			videoView.setVideoURI(Uri.parse( AppUtils.expansionFilePath  + "/Drawables/Videos/ANIM_Corriendo.mp4"));
			videoView.requestFocus();
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			    @SuppressLint("NewApi")
				@Override
			    public void onPrepared(MediaPlayer mp) {	
			    	// Playback always starts from the first frame.
			    	videoView.seekTo(0);
			    	relVideo.setVisibility(View.VISIBLE);
			        videoView.start();
			        // The cover and titles are removed 200 ms after playback starts, and only
			        // while the view still exists; clearing the bitmap drops the image reference.
			        Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
				        @Override
				        public void run() { 
				        	if(isVisible){
				        	titulo1.setVisibility(View.GONE);
				        	titulo2.setVisibility(View.GONE);
				        	portada.setVisibility(View.GONE);
				        	portada.setImageBitmap(null);
				        	}
				        }
				    }, 200);
			        // The number chain starts 600 ms after playback, and its first number appears
			        // at once when it runs.
			        handlerTrasition.postDelayed(runnableTransition, 600); 			        
			    }			  
			});		
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					relLletres.setVisibility(View.GONE);
					endGame(); }
			});		
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Menu_FamilyActivities()).commit();
					// Returning true marks the error handled, so VideoView shows no dialog and does
					// not go on to the completion listener, which would end the game.
					return true;
				}
			});    
			// Reached only if every step above succeeded; otherwise the catch goes straight to
			// endGame and the chain is never started.
			isVisible = true;
	    } catch (Exception e) { relLletres.setVisibility(View.GONE); endGame();  }	    	
	}
	
	 /**
	  * Builds one number label and places it at a random horizontal offset from
	  * AppUtils.getRandom(50, screenWidth - 100), with its top at half the screen height minus 50;
	  * with a height of 600 that top margin is 250.
	  */
	 private void addNewImage(int index){   
		    OutlineTextView outTexView = new OutlineTextView (p);
		    outTexView.setTypeface(p.getUtils().getTipoToasted());
		    outTexView.setShadow(false);
		    outTexView.setTextSize(AppUtils.dpToPx(60));
		    outTexView.setTextColor(Color.argb(255, 0, 132, 178), Color.argb(255, 255, 255, 255));
		    outTexView.setText(index+" ");    
		    RelativeLayout.LayoutParams params = 
		                  new RelativeLayout.LayoutParams( 
		                         RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.FILL_PARENT );
		    int leftMargin = AppUtils.getRandom(50,(AppUtils.screenWidth-100));
		    params.setMargins(leftMargin, (AppUtils.screenHeight/2)-50, 0, 0 ); 
		    outTexView.setLayoutParams(params);
		    relLletres.addView(outTexView);
			startAnimationTextView(outTexView);
	}
	
	private void startAnimationTextView(final OutlineTextView outTexView) {	
	// Moves the label down by half the screen height plus 100 over 1.5 s, speeding up as it falls;
	// for a height of 600 that is 400 px.
	ObjectAnimator animLletra = ObjectAnimator.ofFloat(outTexView, "translationY",0, (AppUtils.screenHeight/2)+100).setDuration(1500);        
    animLletra.setInterpolator(new AccelerateInterpolator());
    animLletra.start();
    animLletra.addListener(new AnimatorListenerAdapter() {             
             @Override
             public void onAnimationEnd(Animator animation) {
                     // Each label is removed when its animation ends, so relLletres does not keep
                     // every number.
                     relLletres.removeView(outTexView);
             }
             @Override
             public void onAnimationStart(Animator animation) { } });
}
	
	/**
	 * Records a completed run of game "1" for the current child, or "-" when no child is selected,
	 * stamped with the current time.
	 */
	private void endGame(){
		GameResultado resultado = new GameResultado();
		if(p.getChildActual()!=null){resultado.setId_hijo(p.getChildActual().getId_child());}else{resultado.setId_hijo("-");}
		resultado.setId_juego("1");
		resultado.setFecha(AppUtils.getTimeStamp());
		p.getDatabase().insertNewBrave(resultado);
		
		// The mission-end clip replaces the current player; stopSounds releases it, stopping it
		// first if it is still playing.
		stopSounds();
		
		// The closing clip is not released here; onDestroyView releases it through stopSounds.
		speachSounds = MediaPlayer.create(p, R.raw.island1_brave_mission_3);
		if(speachSounds!=null){ speachSounds.start(); }
		
		p.showPopupEndGame(false,null, 0);
	}
	
		
	/**
	 * Any exception from the player is swallowed, so teardown can call this whatever state the
	 * player is in.
	 */
	private void stopSounds(){
		try {
			if(speachSounds != null){
					if(speachSounds.isPlaying()) speachSounds.stop(); 
					speachSounds.release(); } 
		} catch (Exception e) { }  
	}
	
	
	@Override
	public void onDestroyView() {	
		super.onDestroyView();
		// Cleared before anything else so any queued callbacks that still run find the view gone.
		isVisible = false;
		if(relTotal!=null)AppUtils.unbindDrawables(relTotal);	
		stopSounds();
		// Removes any pending step of the number chain so it cannot repost itself after the view
		// is gone.
		if(handlerTrasition!=null){handlerTrasition.removeCallbacks(runnableTransition);	}
	}
	
}
