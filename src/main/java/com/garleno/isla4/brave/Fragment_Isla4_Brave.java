/*
 * Runs the island 4 dance adventure: a spoken mission plays first, then a video from the expansion
 * files, over which the numbers 1 to 12 drop one at a time. The isVisible flag turns true at the
 * end of the video setup and false in onDestroyView, and it gates the delayed cover removal and
 * the number loop. When the video completes, endGame stores a result, plays the closing speech and
 * shows the end popup. A video error or the back button replaces this screen with the family
 * activities menu.
 */
package com.garleno.isla4.brave;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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

//Aventura de la isla 4: bailar con el video mientras caen los numeros
public class Fragment_Isla4_Brave extends Fragment {
	View view;
	MainActivity p;
	VideoView videoView;
	RelativeLayout relVideo,relLletres,relTotal;
	OutlineTextViewPortada titulo1,titulo2;
	ImageView portada;
	MediaPlayer speachSounds;
	private boolean isVisible = false;
	/**
	 * Last number shown. The runnable raises it before drawing, so the first number is 1, and the
	 * loop stops when it would reach 13.
	 */
	int indexIdle = 0;
	Handler handlerTrasition = new Handler();
	//Un numero cada 800 ms, del 1 al 12; sin vista no hace nada
	private Runnable runnableTransition = new Runnable(){
		@Override
		public void run() {
			if(isVisible){
				indexIdle++;
				// Worked: the first run is 600 ms after the video is prepared, so the numbers
				// appear at 600, 1400, ..., 9400 ms. The run at 10200 ms sets 13 and posts nothing
				// more.
				if(indexIdle < 13){
					addNewImage(indexIdle);
					handlerTrasition.postDelayed(runnableTransition, 800);
				}else{handlerTrasition.removeCallbacks(runnableTransition);}
			}else{
				handlerTrasition.removeCallbacks(runnableTransition);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout with the bottom bar is chosen from a global flag. Both layouts must define
		// every view id looked up below.
		if (AppUtils.isBarraBottom) { view = inflater.inflate(R.layout.fragment_isla4_brave_barra, container, false);
		} else { view = inflater.inflate(R.layout.fragment_isla4_brave, container, false); }
		p = (MainActivity) getActivity();

		// Both analytics trackers get the same screen hit. Each is in its own try, so a failure in
		// either is swallowed and setup carries on.
		try{
			Tracker t = ((DinoAplicattion) getActivity().getApplication()).getTracker();
			t.setScreenName("/braves/Dance");
			t.send(new HitBuilders.AppViewBuilder().build());
		}catch(Exception e){ }
		try{
			Tracker t = ((DinoAplicattion) getActivity().getApplication()).getTrackerNostre();
			t.setScreenName("/braves/Dance");
			t.send(new HitBuilders.AppViewBuilder().build());
		}catch(Exception e){ }
		// Tells the activity which screen is open, that an adventure is running and to lower its
		// volume. The map base sets these back to their map values.
		p.setNumFragment(2);
		p.setInBrave(true);
		p.downVolumeInsideGames(true);

		relTotal = (RelativeLayout) view.findViewById(R.id.containerbrave);
		relVideo = (RelativeLayout) view.findViewById(R.id.relvideo);
		relLletres = (RelativeLayout) view.findViewById(R.id.rellletres);
		portada = (ImageView) view.findViewById(R.id.portada);
		portada.setImageBitmap(AppUtils.loadResourceFromObb("portada.jpg", "isla4/brave/"));
		titulo1 = (OutlineTextViewPortada) view.findViewById(R.id.titulo_portada1);
		titulo2 = (OutlineTextViewPortada) view.findViewById(R.id.titulo_portada2);
		titulo1.setTypeface(p.getUtils().getTipoCN());
		titulo2.setTypeface(p.getUtils().getTipoCN());
		titulo1.setText(" "+p.getString(R.string.dinoadventures_portada_brave4_text1).toUpperCase(Locale.getDefault()));
		titulo2.setText(" "+p.getString(R.string.dinoadventures_portada_brave4_text2).toUpperCase(Locale.getDefault()));

		//Primero la mision hablada; el video empieza al acabar, o enseguida si no hay sonido
		speachSounds = MediaPlayer.create(p, R.raw.island4_brave_mission_1);
		// MediaPlayer.create returns null when it fails. Without this branch the video would wait
		// for a completion that never comes.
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
				// Hides the falling numbers, then replaces this screen. onDestroyView then
				// releases the player and cancels the number loop.
				relLletres.setVisibility(View.GONE);
				p.playPopSound();
				p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Menu_FamilyActivities()).commit();
			} });

		return view; }

	private void playVideo(){
		// Any exception during this setup takes the same path as a finished video, so a result is
		// still recorded.
		try {
			videoView = (VideoView) view.findViewById(R.id.video);
			videoView.setMinimumWidth(1024);
			videoView.setMinimumHeight(552);
			videoView.setMediaController(null);
			videoView.setVideoURI(Uri.parse(AppUtils.expansionFilePath + "/Drawables/Videos/ANIM_Bailando.mp4"));
			videoView.requestFocus();
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					videoView.seekTo(0);
					// The video layer only becomes visible once the player is prepared.
					relVideo.setVisibility(View.VISIBLE);
					videoView.start();
					//A los 200 ms se quita la portada; a los 600 ms empiezan los numeros
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(isVisible){
								titulo1.setVisibility(View.GONE);
								titulo2.setVisibility(View.GONE);
								portada.setVisibility(View.GONE);
								// Along with hiding the cover, this drops the view's reference to
								// the cover image.
								portada.setImageBitmap(null);
							}
						}
					}, 200);
					// Posted on the shared handler so that onDestroyView can cancel it. The 200 ms
					// task above uses its own handler and is guarded only by isVisible.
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
					// On a playback error nothing is recorded, and the screen goes straight back
					// to the family activities menu.
					p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Menu_FamilyActivities()).commit();
					//Error atendido: sin el dialogo del VideoView, que acabaria la aventura
					return true;
				}
			});
			isVisible = true;
		} catch (Exception e) { relLletres.setVisibility(View.GONE); endGame(); }
	}

	private void addNewImage(int index){
		OutlineTextView outTexView = new OutlineTextView(p);
		outTexView.setTypeface(p.getUtils().getTipoToasted());
		outTexView.setShadow(false);
		outTexView.setTextSize(AppUtils.dpToPx(60));
		outTexView.setTextColor(Color.argb(255, 148, 52, 178), Color.argb(255, 255, 255, 255));
		outTexView.setText(index+" ");
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Worked: on a 1024 px wide screen the range passed to getRandom is 50 to 924. Every
		// number starts half way down the screen.
		int leftMargin = AppUtils.getRandom(50, AppUtils.screenWidth-100);
		params.setMargins(leftMargin, AppUtils.screenHeight/2, 0, 0);
		outTexView.setLayoutParams(params);
		relLletres.addView(outTexView);
		startAnimationTextView(outTexView);
	}

	//Cae hasta 100 px por debajo de la pantalla en 1500 ms y se quita
	private void startAnimationTextView(final OutlineTextView outTexView) {
		// Worked: on a 600 px tall screen the number starts at y 300 and moves 400 px, ending at
		// 700. The accelerate interpolator makes it speed up as it falls.
		ObjectAnimator animLletra = ObjectAnimator.ofFloat(outTexView, "translationY", 0, (AppUtils.screenHeight/2)+100).setDuration(1500);
		animLletra.setInterpolator(new AccelerateInterpolator());
		animLletra.start();
		animLletra.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Each finished number is removed from the layer. Since a new one comes every 800
				// ms and each lasts 1500 ms, at most two fall at once.
				relLletres.removeView(outTexView);
			} });
	}

	private void endGame(){
		GameResultado resultado = new GameResultado();
		//Sin hijo escogido se guarda con "-"
		if(p.getChildActual()!=null){resultado.setId_hijo(p.getChildActual().getId_child());}else{resultado.setId_hijo("-");}
		// Game id "4" and the current timestamp are stored through insertNewBrave.
		resultado.setId_juego("4");
		resultado.setFecha(AppUtils.getTimeStamp());
		p.getDatabase().insertNewBrave(resultado);

		// The mission player is stopped and released before a new player is created for the
		// closing speech. If create returns null, that speech is skipped.
		stopSounds();
		speachSounds = MediaPlayer.create(p, R.raw.island4_brave_mission_3);
		if(speachSounds!=null){ speachSounds.start(); }

		p.showPopupEndGame(false, null, 0);
	}

	private void stopSounds(){
		try {
			// A player is only stopped if it is playing, and release runs either way. Any
			// exception here is swallowed.
			if(speachSounds != null){
				if(speachSounds.isPlaying()) speachSounds.stop();
				speachSounds.release(); }
		} catch (Exception e) { }
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared first, so any delayed task still queued does nothing. Then the drawables are
		// unbound, the player is released and the number loop is removed.
		isVisible = false;
		if(relTotal!=null)AppUtils.unbindDrawables(relTotal);
		stopSounds();
		if(handlerTrasition!=null){handlerTrasition.removeCallbacks(runnableTransition);}
	}

}
