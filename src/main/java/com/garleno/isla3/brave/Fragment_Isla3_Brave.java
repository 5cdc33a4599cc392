/*
 * Plays a spoken intro for a balance activity, then a video read from the expansion-file path,
 * with the numbers 1 to 15 falling one at a time over the video. When the video finishes, a result
 * row is saved, a closing speech plays and the end-of-game popup opens. The back button or a video
 * error returns to the family activities menu instead. The isVisible flag is set once the video
 * listeners are attached and is cleared in onDestroyView, and every delayed task checks it so that
 * it does nothing after the view is gone. speachSounds holds one player at a time, and stopSounds
 * releases it.
 */
package com.garleno.isla3.brave;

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

public class Fragment_Isla3_Brave extends Fragment 
{
	MainActivity mainActivity;
	View view;
	MediaPlayer speachSounds;
	
	ImageView portada;
	RelativeLayout relVideo;
	RelativeLayout relLletres;
	RelativeLayout relTotal;
	
	VideoView videoView;
	
	OutlineTextViewPortada titulo1;
	OutlineTextViewPortada titulo2;
	
	/**
	 * Stays false until playVideo has attached its listeners, and is read by both delayed tasks
	 * before they touch any view.
	 */
	private boolean isVisible = false;
		
	/**
	 * Incremented before each number is added, so the first number shown is 1.
	 */
	int indexIdle = 0;
	
	Handler handlerTrasition = new Handler();
	/**
	 * Self-rescheduling task: each run shows the next number and posts itself again 900 ms later.
	 * The sequence stops after 15, and it also stops as soon as isVisible is false.
	 */
	private Runnable runnableTransition = new Runnable() 
	{
		public void run() 
		{
			if (isVisible)
			{
				Log.v("Idle", "indexIdle= "+indexIdle);
				
				indexIdle++;
				// Trace: a run that finds 15 raises it to 16, shows nothing and stops, so exactly
				// 1 to 15 are shown.
				if (indexIdle<16)
				{
					addNewImage(indexIdle);
					handlerTrasition.postDelayed(runnableTransition, 900);
				}
				else 
				{
					handlerTrasition.removeCallbacks(runnableTransition);
				}
			}
			else handlerTrasition.removeCallbacks(runnableTransition);
	  }
	};
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// A separate layout is inflated when AppUtils.isBarraBottom is set.
		if (AppUtils.isBarraBottom) view = inflater.inflate(R.layout.fragment_isla3_brave_barra, container, false);
		else view = inflater.inflate(R.layout.fragment_isla3_brave, container, false);		
		 
		mainActivity = (MainActivity)getActivity();
		
		// Each tracker has its own try block, so a failure in the first still lets the second send
		// its screen view; exceptions are ignored.
		try 
		{
			Tracker t = ((DinoAplicattion) getActivity().getApplication()).getTracker();
	        t.setScreenName("/braves/MaintainBalance");	        
	        t.send(new HitBuilders.AppViewBuilder().build());
        } 
		catch (Exception e){}
		
		try 
		{
			Tracker t = ((DinoAplicattion) getActivity().getApplication()).getTrackerNostre();
	        t.setScreenName("/braves/MaintainBalance");	        
	        t.send(new HitBuilders.AppViewBuilder().build());
        } 
		catch (Exception e){}
		
		mainActivity.setNumFragment(2);
		mainActivity.setInBrave(true);
		mainActivity.downVolumeInsideGames(true);
		
		relTotal = (RelativeLayout)view.findViewById(R.id.containerbrave);
		relVideo = (RelativeLayout)view.findViewById(R.id.relvideo);
		relLletres = (RelativeLayout)view.findViewById(R.id.rellletres);
		
		titulo1 = (OutlineTextViewPortada)view.findViewById(R.id.titulo_portada1);
		titulo2 = (OutlineTextViewPortada)view.findViewById(R.id.titulo_portada2);
		titulo1.setTypeface(mainActivity.getUtils().getTipoCN());
		titulo2.setTypeface(mainActivity.getUtils().getTipoCN());
		
		// Each title is uppercased in the default locale and prefixed with one space.
		titulo1.setText(" " + mainActivity.getString(R.string.dinoadventures_portada_brave3_text1).toUpperCase(Locale.getDefault()));
		titulo2.setText(" " + mainActivity.getString(R.string.dinoadventures_portada_brave3_text2).toUpperCase(Locale.getDefault()));
		
		portada = (ImageView)view.findViewById(R.id.portada);
		portada.setImageBitmap(AppUtils.loadResourceFromObb("portada.jpg", "isla3/brave/"));
		
		// MediaPlayer.create returns null if the sound can't be prepared; the video then starts at
		// once, and otherwise it starts when the intro speech completes.
		speachSounds = MediaPlayer.create(mainActivity, R.raw.island3_brave_mission_1);
		if (speachSounds!=null)
		{
			speachSounds.start();
			speachSounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
			{
		        @Override
		        public void onCompletion(MediaPlayer mp) 
		        {
		        	playVideo();
		        }
		    });
		}
		else playVideo();
					
		ImageView btn_atras;
		btn_atras = (ImageView)view.findViewById(R.id.btn_atras);
		btn_atras.setImageBitmap(AppUtils.loadResourceFromObb("btn_atras.png", "general/"));
		// Hides the falling-number layer and swaps in the menu fragment; onDestroyView then stops
		// the sound and the number task.
		btn_atras.setOnClickListener(new View.OnClickListener() 
		{
            public void onClick(View v) 
            {
            	relLletres.setVisibility(View.GONE);
            	mainActivity.playPopSound();
            	mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Menu_FamilyActivities()).commit();
            }
        }); 
 
				              		
	    return view;
    }
		
	/**
	 * Sets up the video and its listeners. Once the video is prepared, it is rewound and started,
	 * the cover is hidden 200 ms later and the first number falls 600 ms later. Any exception
	 * during setup skips the video and ends the game at once.
	 */
	private void playVideo()
	{		
		try 
		{
			videoView = (VideoView)view.findViewById(R.id.video);				
			videoView.setMinimumWidth(1024);
			videoView.setMinimumHeight(552);		
	        videoView.setMediaController(null);
	        videoView.setVideoURI(Uri.parse(AppUtils.expansionFilePath+"/Drawables/Videos/ANIM_Equilibrio.mp4"));
	        videoView.requestFocus();
	          
	        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
	        {
	            @SuppressLint("NewApi")
				public void onPrepared(MediaPlayer mp) 
	            { 
	            	videoView.seekTo(0);
	            	relVideo.setVisibility(View.VISIBLE);	            		                
	                videoView.start();
	                
	        		// Hides the titles and cover only if the view is still live, and clears the
	        		// cover bitmap so the ImageView no longer holds it.
	        		Handler handler2 = new Handler();
	        		handler2.postDelayed(new Runnable()
	    			{
    					@Override
    					public void run() 
    					{
    						if (isVisible)
    						{
	    						titulo1.setVisibility(View.GONE);
	    	    				titulo2.setVisibility(View.GONE);
	    	    				
	    	    				portada.setVisibility(View.GONE);
	    	    				portada.setImageBitmap(null);
    						}
    					}    					
    				}, 200);
	        		
	                // Starts the number sequence; later steps come every 900 ms from
	                // runnableTransition itself.
	                handlerTrasition.postDelayed(runnableTransition, 600);
	            }	            
	        });
	        
	        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
	        {
	            // Hides any numbers still falling before the result is saved and the popup opens.
	            public void onCompletion(MediaPlayer mp) 
	            {
	            	relLletres.setVisibility(View.GONE);
	            	endGame();
	            }	            
	        });
	        
	        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() 
	        {
	            public boolean onError(MediaPlayer mp, int what, int extra) 
	            {
	            	mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Menu_FamilyActivities()).commit();   
	            	// Returning true marks the error handled, so VideoView shows no dialog and does
	            	// not call the completion listener, which would end the game.
	            	return true;
	            }
	        });
	        
	        // Set only after every listener is attached. If setup throws before this line, the
	        // flag stays false and the catch block ends the game directly.
	        isVisible = true;
		}
		catch (Exception e)
		{
			relLletres.setVisibility(View.GONE);			
            endGame();
		}		
	}		
	
	
	/**
	 * Builds a text view that shows the index, sets its font and its two colours, places it at
	 * half the screen height with a random left margin, adds it to relLletres and starts its fall.
	 */
	private void addNewImage(int index)
	{
		final OutlineTextView outTexView = new OutlineTextView(mainActivity);
		
		outTexView.setTypeface(mainActivity.getUtils().getTipoToasted());
		outTexView.setShadow(false);
		
		outTexView.setTextSize(AppUtils.dpToPx(60));
		outTexView.setTextColor(Color.argb(255, 133, 178, 0), Color.argb(255, 255, 255, 255));
		
		outTexView.setText(index+" ");
				
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		// On a 1024-px-wide screen the margin comes from getRandom(50, 924), so the number never
		// starts at either edge.
		int leftMargin = AppUtils.getRandom(50,AppUtils.screenWidth-100);
		params.setMargins(leftMargin, AppUtils.screenHeight/2, 0, 0);
		outTexView.setLayoutParams(params);
	
		relLletres.addView(outTexView);
		
		startAnimationTextView(outTexView);		
	}
	
	/**
	 * Moves the view down by half the screen height plus 100 px over 1500 ms, speeding up as it
	 * falls. With screenHeight 600 it moves from 0 to 400 px.
	 */
	private void startAnimationTextView(final OutlineTextView outTexView)
    {    	
    	ObjectAnimator animLletra = ObjectAnimator.ofFloat(outTexView, "translationY", 0, AppUtils.screenHeight/2+100).setDuration(1500);
        animLletra.setInterpolator(new AccelerateInterpolator());
        animLletra.start();
        
        // The listener is added after start(), but the end callback comes on a later frame, so it
        // still runs. It removes the view so that relLletres doesn't keep all 15 views.
        animLletra.addListener(new AnimatorListenerAdapter() 
		{
            @Override
            public void onAnimationStart(Animator animation) 
            {           	
            }

            @Override
            public void onAnimationEnd(Animator animation) 
            {
            	relLletres.removeView(outTexView);            	
            }
        });
    }		
		
	/**
	 * Records one result with the current child's id, or "-" when there is no child, plus game id
	 * "3" and the timestamp. It then swaps the intro player for the closing speech and opens the
	 * popup.
	 */
	private void endGame()
	{
		GameResultado resultado = new GameResultado();
		if (mainActivity.getChildActual()!=null) resultado.setId_hijo((mainActivity.getChildActual().getId_child()));
		else resultado.setId_hijo("-");		
		resultado.setId_juego("3");
		resultado.setFecha(AppUtils.getTimeStamp());	
		mainActivity.getDatabase().insertNewBrave(resultado);
		
		// Releases the intro speech before the same field is reassigned to the closing speech.
		stopSounds();
		
		speachSounds = MediaPlayer.create(mainActivity, R.raw.island3_brave_mission_3);
		// If the closing sound can't be created, the popup still opens without it.
		if (speachSounds!=null) speachSounds.start();		
		
		mainActivity.showPopupEndGame(false,null,0);				
	}	
	
	private void stopSounds()
	{
		try 
		{
			// The player is released, and stopped first if it is still playing. Any exception is
			// swallowed.
			if (speachSounds != null)
			{
				if (speachSounds.isPlaying()) 
				{
					speachSounds.stop();
				}
				speachSounds.release();
			}
		} 
		catch (Exception e) { }
	}
	
	/**
	 * isVisible is cleared first so that any callback still pending does nothing. The drawables
	 * are then unbound, the player is released and the number task is removed. The cover-hiding
	 * runnable isn't removed, but it checks the same flag.
	 */
	@Override
    public void onDestroyView() 
    {
        super.onDestroyView();
        
        isVisible = false;
        
        if (relTotal!=null) AppUtils.unbindDrawables(relTotal);
    	
        stopSounds();
        
        if (handlerTrasition!=null) handlerTrasition.removeCallbacks(runnableTransition);   		
    }
}
