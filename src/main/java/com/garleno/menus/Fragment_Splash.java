/*
 * A splash fragment that checks at startup whether the downloaded resource set is on disk and, if
 * not, fetches and unpacks it before the intro video or the island menu is shown. onCreateView
 * runs checkAllResources; on a miss, downloadRecursos starts InitTaskDescarrega, whose worker
 * thread streams the zip over HTTP, waits on the shared isDownloadComplete and downloadCorrect
 * flags, then unzips into FILE_PATH. Progress is split into 0–50 for download and 50–100 for
 * unzip, and is pushed back through the task's onProgressUpdate to a seek bar and a percent label.
 * A pack flow (downloadPack, InitTaskDescarregaPack) reuses the same unzip and progress path, and
 * an alternative DownloadManager path keeps its download id and size in shared preferences.
 */
package com.garleno.menus;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.garleno.dinoadventuresru.DinoAplicattion;
import com.garleno.dinoadventuresru.MainActivity;
import com.garleno.dinoadventuresru.R;
import com.garleno.pack.AppUtils;
import com.garleno.pack.OutlineTextView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Several boolean fields below are written from background threads and read by the tasks and
 * listeners, so the order in which they are set matters more than their names suggest.
 */
public class Fragment_Splash extends Fragment {
	View view;
	VideoView videoView;
	RelativeLayout relVideo;
	MainActivity p;
	TextView skipIntro;
	/**
	 * Last percentage parsed in onProgressUpdate; the posted UI runnable reads this field rather
	 * than a captured value.
	 */
	int progressDownload=0;
	TextView textProgress;
	/**
	 * Set in onCreateView from AppUtils.expansionFilePath and used as the root for the resource
	 * tree and the downloaded zip.
	 */
	private String FILE_PATH;
	private String FILE_PATH_DOWNLOAD;
	/**
	 * The same file name is used under FILE_PATH by the HTTP path and under the public external
	 * storage directory by the DownloadManager path.
	 */
	private String FILE_NAME="dinoadventures.zip";
	private String FILE_NAME_PACK="pack.zip";
	SeekBar donwloadTime;
	HttpURLConnection urlConnection;
	/**
	 * Any failed download or unzip step clears this; the waiting loop in InitTaskDescarrega stops
	 * on false and onPostExecute shows the error alert.
	 */
	private boolean downloadCorrect=true;
	/**
	 * Condition of the DownloadManager polling loop; onDestroyView clears it so that thread stops
	 * at its next check.
	 */
	private boolean isDownloading=false;
	/**
	 * Reset in each task's onPreExecute and set once a download ends, successful or not;
	 * InitTaskDescarrega sleeps until it turns true.
	 */
	private boolean isDownloadComplete=false;
	BroadcastReceiver onComplete;
	DownloadManager manager;
	/**
	 * -1 means nothing has been enqueued with the DownloadManager in this instance.
	 */
	long downloadId=-1;
	protected InitTaskDescarrega downloadTask;
	protected InitTaskDescarregaPack downloadPackTask;
	/**
	 * True between onResume and onDestroyView; onPostExecute only starts the video while this
	 * holds.
	 */
	private boolean isVisible=false;
	ImageView splash;
	/**
	 * Routes unzip progress to downloadPackTask instead of downloadTask.
	 */
	private boolean isDownloadPack=false;
	/**
	 * Pack number requested by downloadPack; -1 means none, and only 1 leads to a download.
	 */
	int packDonwload=-1;
	private boolean isDownloadingToIntern=false;
	private boolean cancelDescarga=false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The alternative layout is used only when all three screen flags hold at once.
		if (AppUtils.isBarraBottom&&AppUtils.isXLargeScreen&&AppUtils.isMdpi){
			this.view = inflater.inflate(R.layout.fragment_splash_barra, container, false);
		}
		else {
			this.view = inflater.inflate(R.layout.fragment_splash, container, false);
		}
		
		this.p = (MainActivity) getActivity();
		p.setNumFragment(0);//Definim el fragment en el que estem
		// Retained so a configuration change does not drop the running task and its references;
		// onDestroyView turns this off again.
		this.setRetainInstance(true);
		FILE_PATH=AppUtils.expansionFilePath;
		splash= (ImageView) view.findViewById(R.id.splash);
		relVideo=(RelativeLayout)view.findViewById(R.id.relvideo);
		//Boton para saltar el video
		skipIntro= (TextView)view.findViewById(R.id.btnskip);
		skipIntro.setTypeface(p.getUtils().getTipoCN());
		// The skip label stays inert until the video's onPrepared makes it clickable, so the user
		// cannot leave during a download.
		skipIntro.setClickable(false);
	
		skipIntro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				p.playPopSound();
				// The preference defaults to true, so a device that has never stored it goes to
				// the tutorial.
				if (p.getUtils().getSharedPreferences().getBoolean("firstLaunch", true)) {
					p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Tutorial()).commit();
				} else {
					p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Menu_Islas()).commit();
				}

			}
		});

		
		//Habilitamos la transparencia
		p.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// Missing resources take priority: the download path runs and none of the video or menu
		// branches below do.
		boolean recursos=checkAllResources();
		if(!recursos){
			downloadRecursos();
		}
		else{
			// Three outcomes when resources exist: play the intro video, or after 3000 ms replace
			// this fragment with the menu, with analytics hits sent first only in the splash-only
			// case.
			if(p.isPlayingOnlyVideo()){
				splash.setVisibility(View.GONE);
				
				p.downVolumeZero(true);
				playVideo();
			}
			else if(p.isPlayingOnlySplash()){
				// Each tracker call sits in its own try block so an analytics failure neither
				// blocks the navigation nor prevents the second tracker from reporting.
				Tracker t = null;
				try{
					t = ((DinoAplicattion)getActivity().getApplication()).getTracker();
					// This is a simple screen-level tracking call.
					t.setScreenName("/homepage/home");
				  
				t.send(new HitBuilders.AppViewBuilder().build());
				} catch (Exception e) {
				}

				//para nostre
				try{
					 t=((DinoAplicattion)getActivity().getApplication()).getTrackerNostre();
					// This is a simple screen-level tracking call.
					t.setScreenName("/homepage/home");
				  
				
				t.send(new HitBuilders.AppViewBuilder().build());
				} catch (Exception e) {
				}

				// The Handler is created on the UI thread, so the delayed replace runs there;
				// isFinishing and the empty catch stop a transaction on a closing activity from
				// crashing the app.
				Handler handler2 = new Handler();
				handler2.postDelayed(new Runnable() {
					public void run() {
						try{
							if (!p.isFinishing()) {
								p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Menu_Islas()).commit();
							}
						}
						catch (Exception e){

						}
					}
				}, 3000);
			}
			else{

				Handler handler2 = new Handler();
				handler2.postDelayed(new Runnable() {
					public void run() {
						try{
							if (!p.isFinishing()) {
								p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Menu_Islas()).commit();
							}
						}
						catch (Exception e){

						}
					}
				}, 3000);
			}
			
			
		}
		return view;
	}
	
	/**
	 * Resources count as present only when the Videos directory exists and lists exactly 8
	 * entries; 7 or 9 entries, or a null list from an I/O error, send the app back to downloading.
	 */
	private boolean checkAllResources(){
		File f2= new File(FILE_PATH+"/Drawables/Videos/");
		boolean existeVideo=false;
		if (f2.exists()) {
			if (f2.isDirectory()) {
				String[] files=f2.list();
				if(files!=null)
					if(files.length==8) existeVideo=true;
			}
		}
		return existeVideo;
	}
	@Override
	public void onResume() {
		super.onResume();
		isVisible=true;
		
	}
	
	@SuppressLint("NewApi")
	private void downloadRecursos(){
		
		// Orientation is locked before the download so a rotation does not recreate the activity
		// mid-transfer.
		p.lockOrientation();
		try{
			Tracker t = ((DinoAplicattion)getActivity().getApplication()).getTracker();
			// This is a simple screen-level tracking call.
			t.setScreenName("/homepage/home");
		  
		t.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
		}

		//para nostre
		try{
			Tracker t =((DinoAplicattion)getActivity().getApplication()).getTrackerNostre();
			// This is a simple screen-level tracking call.
			t.setScreenName("/homepage/home");
		  
		
		t.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
		}
		// The seek bar only displays progress; the touch listener consumes every event so the user
		// cannot drag it.
		donwloadTime=(SeekBar)view.findViewById(R.id.downloadprogres);
		donwloadTime.setMax(100);
		donwloadTime.setProgress(0);
		donwloadTime.setClickable(false);
		donwloadTime.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				return true;
			}
		});
		textProgress=(TextView)view.findViewById(R.id.textprogress);
		textProgress.setTypeface(p.getUtils().getTipoToasted());
		textProgress.setText(" 0%");
		splash.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cargando));
		// From HONEYCOMB on, AsyncTask.execute runs tasks serially, so executeOnExecutor with the
		// thread pool is used to run this task without waiting behind others.
		int sdk = android.os.Build.VERSION.SDK_INT;
		//Revisamos si existe conexion a internet
		if(p.getUtils().getConnexio(p)){
			RelativeLayout rel=(RelativeLayout) view.findViewById(R.id.reldownloadrecursos);
			rel.setVisibility(View.VISIBLE);
			//Lanarmos el thread que contendra la tarea descarga
			downloadTask = new InitTaskDescarrega();
			if(sdk >= android.os.Build.VERSION_CODES.HONEYCOMB){
				downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, p);
			}
			else{
				downloadTask.execute(p);
			}
		}
		else{
			p.callAlert(p.getString(R.string.dinoadventures_connected_nointernet));
			OutlineTextView titOk=(OutlineTextView)p.findViewById(R.id.textbtn_ok);
			titOk.setTypeface(p.getUtils().getTipoCN());
			titOk.setText(p.getString(R.string.dinoadventures_splash_retry));
			RelativeLayout btn_ok=(RelativeLayout)p.findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					p.restartAplicacion();				
				}
			});
			
		}
	}
	//Iniciamos el video
	private void playVideo(){
		//Tracking VIDEO
		Tracker t = null;
		try{
			t = ((DinoAplicattion)getActivity().getApplication()).getTracker();
			// This is a simple screen-level tracking call.
			t.setScreenName("/intro");
			  
		t.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
		}

		//para nostre
		try{
		t=	((DinoAplicattion)getActivity().getApplication()).getTrackerNostre();
			// This is a simple screen-level tracking call.
			t.setScreenName("/intro");
			  
		t.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
		}
		//Asignamos la video view en composicion del Layout
		videoView= (VideoView)view.findViewById(R.id.video);
		// Minimum size of 1024x552 for the video view.
		videoView.setMinimumWidth(1024);
		videoView.setMinimumHeight(552);
		videoView.setMediaController(null);
		videoView.setVideoURI(Uri.parse(AppUtils.expansionFilePath+"/Drawables/Videos/INTRO.mp4"));
		if (Uri.parse(AppUtils.expansionFilePath+"/Drawables/Videos/INTRO.mp4") == null)
			videoView.requestFocus();
		// Once the media is prepared, the download panel is hidden, skip is enabled, playback
		// starts from 0 and the splash bitmap is released.
		videoView.setOnPreparedListener((new MediaPlayer.OnPreparedListener(){
			public void onPrepared(MediaPlayer mp) {
				RelativeLayout rel=(RelativeLayout) view.findViewById(R.id.reldownloadrecursos);
				rel.setVisibility(View.GONE);
				skipIntro.setClickable(true);
				videoView.seekTo(0);
				relVideo.setVisibility(View.VISIBLE);
				videoView.start();
				splash.setVisibility(View.GONE);
				splash.setImageBitmap(null);
			}

		}));
		// Completion follows the same first-launch rule as the skip button; the try block guards
		// against committing on a finishing activity.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {

					try{
						if (!p.isFinishing()) {
							if (p.getUtils().getSharedPreferences().getBoolean("firstLaunch", true)) {
								p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Tutorial()).commit();
							} else {
								p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Menu_Islas()).commit();
							}
						}
					}
					catch (Exception e){

					}



			}

		});

		// Returning true marks the error as handled, so MediaPlayer does not also call the
		// completion listener and only the menu replace runs.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener(){
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
			{
				p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Menu_Islas()).commit();
				return true;
			}


		});
	}

	/**
	 * True only when the public zip exists and its length equals the stored SizeDownload; an empty
	 * preference makes parseLong throw, which is caught and yields false.
	 */
	private boolean checkFileDownloadExist(){
		boolean existFile=false;
		try{
			File f = Environment.getExternalStoragePublicDirectory("DinoAdventures/"+FILE_NAME);
			if (f.exists()) {
				long sizeFileDownload = Long.parseLong(p.getUtils().getSharedPreferences().getString("SizeDownload", ""));
				if(f.length()==sizeFileDownload) existFile=true;
			}
		}
		catch(Exception e){

		}
		return existFile;
	}
	
	/**
	 * DownloadManager variant. It either resumes a download whose id is saved in preferences or
	 * enqueues a new one, then starts a thread that polls its status once a second.
	 */
	@SuppressLint("NewApi")
	private boolean startDownloadingRecursos2V1(String version){
		downloadCorrect=true;
		
		try {
			File f = Environment.getExternalStoragePublicDirectory("DinoAdventures/");
			if (!f.exists()) {
				f.mkdirs();
			}
			String kUrlUploadServer=p.getUtils().getSharedPreferences().getString("urlServidor", "http://203.0.113.10/assets/dinoadventures/russian/");
			manager=(DownloadManager) p.getSystemService(Context.DOWNLOAD_SERVICE);
			
			//Si hay una descarga guardada que el DownloadManager ya no conoce, se lanza de nuevo
			boolean nuevaDescarga=TextUtils.isEmpty(p.getUtils().getSharedPreferences().getString("downloadId", ""));
			if(!nuevaDescarga){
				downloadId=Long.parseLong(p.getUtils().getSharedPreferences().getString("downloadId", ""));
				DownloadManager.Query q = new DownloadManager.Query();
				q.setFilterById(downloadId);
				
				Cursor cursor = manager.query(q);
				// A saved id with a row in the manager is reused: if already successful the method
				// returns true at once, otherwise the id is stored again and polling resumes. No
				// row means the manager forgot it, so a new download is enqueued.
				if (cursor.moveToFirst()) 
				{
				    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS) ) == DownloadManager.STATUS_SUCCESSFUL) 
				    {
				    	isDownloading=false;
				    	isDownloadComplete=true;
				        cursor.close();
				        return true;
				    }       
				    p.getUtils().getSharedPreferences().edit().putString("downloadId", ""+downloadId).commit();
				}
				else{
					nuevaDescarga=true;
				}
			}
			if(nuevaDescarga){
				// The zip is chosen by screen class and density. Phones: xhdpi and above, or an
				// unmatched density, get normal_xhdpi; hdpi and mdpi get their own. Large tablets
				// get large_tvdpi only for tvdpi, else large_mdpi. Other tablets get xlarge_hdpi
				// for hdpi, else xlarge_mdpi. Example: version "V3" on an hdpi xlarge tablet
				// appends "android/V3/XlargeScreen/xlarge_hdpi/xlarge_hdpi.zip".
				if(!AppUtils.isTablet){
					if (AppUtils.isXhdpi||AppUtils.isXxhdpi||AppUtils.isXxxhdpi) {
						kUrlUploadServer=kUrlUploadServer.concat("android/"+version+"/NormalScreen/normal_xhdpi/normal_xhdpi.zip");
					}
					else {
						if(AppUtils.isHdpi)
			    			kUrlUploadServer=kUrlUploadServer.concat("android/"+version+"/NormalScreen/normal_hdpi/normal_hdpi.zip");
			    		else if(AppUtils.isMdpi)
			    			kUrlUploadServer=kUrlUploadServer.concat("android/"+version+"/NormalScreen/normal_mdpi/normal_mdpi.zip");
			    		else
			    			kUrlUploadServer=kUrlUploadServer.concat("android/"+version+"/NormalScreen/normal_xhdpi/normal_xhdpi.zip");
					}
								    	
				}
				else{
					if(AppUtils.isLargeScreen){
						if(AppUtils.isMdpi)
			    			kUrlUploadServer=kUrlUploadServer.concat("android/"+version+"/LargeScreen/large_mdpi/large_mdpi.zip");
			    		else if(AppUtils.isTvdpi)
			    			kUrlUploadServer=kUrlUploadServer.concat("android/"+version+"/LargeScreen/large_tvdpi/large_tvdpi.zip");
			    		else
			    			kUrlUploadServer=kUrlUploadServer.concat("android/"+version+"/LargeScreen/large_mdpi/large_mdpi.zip");
					}
					else{
						if(AppUtils.isMdpi)
			    			kUrlUploadServer=kUrlUploadServer.concat("android/"+version+"/XlargeScreen/xlarge_mdpi/xlarge_mdpi.zip");
			    		else if(AppUtils.isHdpi)
			    			kUrlUploadServer=kUrlUploadServer.concat("android/"+version+"/XlargeScreen/xlarge_hdpi/xlarge_hdpi.zip");
			    		else
			    			kUrlUploadServer=kUrlUploadServer.concat("android/"+version+"/XlargeScreen/xlarge_mdpi/xlarge_mdpi.zip");
					}
					
				}
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(kUrlUploadServer));
				request.setDescription("Download");
				request.setTitle("Dinoadventures");
			
				// Any stale file at the destination is deleted before the request is given its
				// target URI.
				f = Environment.getExternalStoragePublicDirectory("DinoAdventures/"+FILE_NAME);
				if(f.exists()) f.delete();
				request.setDestinationUri(Uri.fromFile(f));

				downloadId=manager.enqueue(request);
				p.getUtils().getSharedPreferences().edit().putString("downloadId", ""+downloadId).commit();
			}
			
			// Makes sure an id is saved whichever branch ran, so the next launch can find this
			// download.
			if (TextUtils.isEmpty(p.getUtils().getSharedPreferences().getString("downloadId", ""))) {
				p.getUtils().getSharedPreferences().edit().putString("downloadId", ""+downloadId).commit();
			}


			
			isDownloading=true;
			// Runs off the UI thread because it sleeps and queries the manager in a loop; it exits
			// on success, on failure or when isDownloading is cleared.
			Thread networkThread = new Thread(new Runnable()  {
		        public void run()
		        {
		            boolean downloading = true;
		            long valueAnterior=0;
		            try {
			            while (downloading&&isDownloading) {
			            	Thread.sleep(1000);
							DownloadManager.Query q = new DownloadManager.Query();
							
							q.setFilterById(downloadId);
				 	        
				 	        Cursor cursor = manager.query(q);
				 	        cursor.moveToFirst();
				 	        long bytes_downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				 	        long bytes_total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				 	        
				 	       // The total size is stored once, the first time the manager reports it;
				 	       // checkFileDownloadExist compares the file length against this value.
				 	       if(TextUtils.isEmpty(p.getUtils().getSharedPreferences().getString("SizeDownload", ""))&&bytes_total>0)
				 	    	   p.getUtils().getSharedPreferences().edit().putString("SizeDownload", ""+bytes_total).commit();
				 	        
				 	        if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
				 	          downloading = false;
				 	          isDownloading=false;
				 	          isDownloadComplete=true;
				 	        }
	        
				 	       // A paused download skips the progress update and is polled again after
				 	       // the next sleep.
				 	       if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))==DownloadManager.STATUS_PAUSED) {
				 	    	  cursor.close();
				 	    	  continue;
				 	      	}
				 	        //status failed
				 	       if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))==DownloadManager.STATUS_FAILED) {
				 	    	   cursor.close();
				 	    	   p.getUtils().getSharedPreferences().edit().putString("downloadId", "").commit();
				 	    	   downloadCorrect=false;
				 	    	   return;
				 	      	}
				 	        // The percent is halved because the download fills only the first half
				 	        // of the bar. Example: 30,000,000 of 60,000,000 bytes gives 50%, shown
				 	        // as 25.
				 	        final long valueProgress=Math.abs((int)((bytes_downloaded*100l)/bytes_total ) / 2);
				 	        if(valueProgress>0){
				 	        	// A UI update is posted only when the halved value changes, which
				 	        	// keeps the number of runnables near 50.
				 	        	if (valueProgress!=valueAnterior){
				 	        		p.runOnUiThread(new Runnable(){
				 	        			public void run(){
				 	        				downloadTask.onProgressUpdate(""+valueProgress);
				 	        			}
				 	        		});
				 	        	}
				 	        	valueAnterior=valueProgress;
				 	        }
				 	        cursor.close();
			            }
		            } catch (Exception e) {
					}
		            
		        }
		    });

		    networkThread.start();
		}
		catch (Exception e) {
			downloadCorrect=false;
		}
		// The method returns before the polling thread finishes, so true here means the download
		// was started or had already succeeded, not that it is finished.
		return downloadCorrect;
		
	}


	/**
	 * Streams the zip over HttpURLConnection straight into FILE_PATH on the calling thread; it
	 * blocks until the transfer ends and reports problems through downloadCorrect.
	 */
	private boolean startDownloadingInternRecursos2V1(String version){
		isDownloadingToIntern=true;
		FileOutputStream fos = null;
		BufferedOutputStream bufferedOutputStream=null;
		downloadCorrect=true;
		boolean correcte=true;
		try{
			// The target is deleted first so the new stream starts writing into an empty file.
			File oFile = new File(FILE_PATH+"/"+FILE_NAME);
			oFile.setWritable(true);
			oFile.setReadable(true);
			if (oFile.exists()) {
				oFile.delete();
			}
			String kUrlUploadServer=p.getUtils().getSharedPreferences().getString("urlServidor", "http://203.0.113.10/assets/dinoadventures/russian/");
			if(!AppUtils.isTablet){
				if (AppUtils.isXhdpi||AppUtils.isXxhdpi||AppUtils.isXxxhdpi) {
					kUrlUploadServer=kUrlUploadServer.concat("android/"+version+"/NormalScreen/normal_xhdpi/normal_xhdpi.zip");
				}
				else {
					if(AppUtils.isHdpi)
		    			kUrlUploadServer=kUrlUploadServer.concat("android/"+version+"/NormalScreen/normal_hdpi/normal_hdpi.zip");
		    		else if(AppUtils.isMdpi)
		    			kUrlUploadServer=kUrlUploadServer.concat("android/"+version+"/NormalScreen/normal_mdpi/normal_mdpi.zip");
		    		else
		    			kUrlUploadServer=kUrlUploadServer.concat("android/"+version+"/NormalScreen/normal_xhdpi/normal_xhdpi.zip");
				}
							    	
			}
			else{
				if(AppUtils.isLargeScreen){
					if(AppUtils.isMdpi)
		    			kUrlUploadServer=kUrlUploadServer.concat("android/"+version+"/LargeScreen/large_mdpi/large_mdpi.zip");
		    		else if(AppUtils.isTvdpi)
		    			kUrlUploadServer=kUrlUploadServer.concat("android/"+version+"/LargeScreen/large_tvdpi/large_tvdpi.zip");
		    		else
		    			kUrlUploadServer=kUrlUploadServer.concat("android/"+version+"/LargeScreen/large_mdpi/large_mdpi.zip");
				}
				else{
					if(AppUtils.isMdpi)
		    			kUrlUploadServer=kUrlUploadServer.concat("android/"+version+"/XlargeScreen/xlarge_mdpi/xlarge_mdpi.zip");
		    		else if(AppUtils.isHdpi)
		    			kUrlUploadServer=kUrlUploadServer.concat("android/"+version+"/XlargeScreen/xlarge_hdpi/xlarge_hdpi.zip");
		    		else
		    			kUrlUploadServer=kUrlUploadServer.concat("android/"+version+"/XlargeScreen/xlarge_mdpi/xlarge_mdpi.zip");
				}
				
			}
			urlConnection=(HttpURLConnection) new URL(kUrlUploadServer).openConnection();
			urlConnection.connect();
			fos = new FileOutputStream(oFile);
			bufferedOutputStream = new BufferedOutputStream(fos, 2048);
			final InputStream inputStream = urlConnection.getInputStream();
			BufferedInputStream bin = new BufferedInputStream(inputStream);
			// getContentLength returns -1 when the server sends no length.
			final long totalSize = urlConnection.getContentLength();
			long downloadedSize=0;
			int bufferLength = 0;
		    byte buffer[] = new byte[2048];
		    long valueAnterior=0;
		    // cancelDescarga is read once, before any data is read; setting it afterwards does not
		    // stop a running transfer.
		    if(!cancelDescarga){
		    while ((bufferLength = bin.read(buffer, 0, 2048)) > 0 ) { 
		         bufferedOutputStream.write(buffer, 0, bufferLength);
		         downloadedSize=downloadedSize+bufferLength;
		         // Same halving as the DownloadManager path. Example: a 40,000,000-byte body with
		         // 10,000,000 read gives 25%, shown as 12.
		         final long valueProgress=Math.abs((int)((downloadedSize*100l)/totalSize ) / 2);
		         if(valueProgress>0){
		        	 if (valueProgress!=valueAnterior){
		        		 p.runOnUiThread(new Runnable(){
		        			 @Override
		        			 public void run(){
		        				 downloadTask.onProgressUpdate(""+valueProgress);
		        			 }
		        		 });
		        	 }
		        	 valueAnterior=valueProgress;
		         }
		         
		    }
		    }
		    try {
		    	bufferedOutputStream.flush();
				bufferedOutputStream.close();
				fos.flush();
				fos.close();
		    } catch (Exception e2) {
		    	downloadCorrect=false;
		    }
		} catch (Exception e) {
			
			downloadCorrect=false;
			e.printStackTrace();
		}
		finally{
		    try {
		    	if(bufferedOutputStream!=null) bufferedOutputStream.close();
		    } catch (Exception e3) {
		    }
		    if(urlConnection!=null) urlConnection.disconnect();
		    // Set in finally so the waiting loop in InitTaskDescarrega ends even after an
		    // exception; downloadCorrect tells success from failure.
		    isDownloadComplete=true;
		}
		// The caller ignores this return value and reads downloadCorrect instead.
		return correcte;
		
	}

	/**
	 * Unpacks FILE_PATH/FILE_NAME into FILE_PATH, reporting progress from 50 to 100, and deletes
	 * the zip afterwards whether or not unpacking succeeded.
	 */
	private void startUnzippingRecursos(){
		p.lockOrientation();
		String _zipFile = FILE_PATH+"/"+FILE_NAME;
		String _location=FILE_PATH+"/";
		try {
			// ZipFile is opened only for its entry count, which scales the progress; the entries
			// are read through the ZipInputStream.
			ZipFile zipFile = new ZipFile(_zipFile);
			int numFiles = zipFile.size();
			FileInputStream fin = new FileInputStream(_zipFile);
			BufferedInputStream     bin = new BufferedInputStream(fin);
			ZipInputStream          zin = new ZipInputStream(bin);
			ZipEntry ze = null;
			FileOutputStream fileOutputStream=null;
			
			//La descompresion ocupa la segunda mitad de la barra de progreso (50-100)
			int increment=0;
			int valueAnterior=50;
			while ((ze = zin.getNextEntry()) != null) {

				//Ignoramos las entradas que saldrian de la carpeta de destino
				if(!new File(_location +ze.getName()).getCanonicalPath().startsWith(new File(_location).getCanonicalPath()+File.separator)) continue;

				if(ze.isDirectory()){
					_dirChecker(_location,ze.getName());
					increment++;
					// The multiplication comes before the division so integer math keeps
					// precision. Example: entry 100 of 200 gives 100*50/200+50 = 75.
					final int valueProgress=(increment*50/numFiles)+50;
					if (valueProgress!=valueAnterior){
						p.runOnUiThread(new Runnable(){
							@Override
			 	        			public void run(){
								// isDownloadPack decides which task's label and bar receive the
								// unzip progress.
								if(!isDownloadPack)
									downloadTask.onProgressUpdate(""+valueProgress);
								else downloadPackTask.onProgressUpdate(""+valueProgress);

							}
						});
					}
					valueAnterior=valueProgress;
				}
				else {
					increment++;
					final int valueProgress=(increment*50/numFiles)+50;
					if (valueProgress!=valueAnterior){
						p.runOnUiThread(new Runnable(){
							@Override
			 	        			public void run(){
								if(!isDownloadPack)
									downloadTask.onProgressUpdate(""+valueProgress);
								else downloadPackTask.onProgressUpdate(""+valueProgress);
							}
						});
					}
					valueAnterior=valueProgress;

					byte[] buffer = new byte[2048];
					File fDesti = new File(_location +ze.getName());
					// An existing file at the target is removed so the entry replaces it rather
					// than mixing with old content.
					if(fDesti.exists()) fDesti.delete();
					fileOutputStream = new FileOutputStream(_location +ze.getName());
					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 2048);
					int count;
					// Reading from the ZipInputStream returns -1 at the end of the current entry,
					// not the end of the archive.
					while ((count = zin.read(buffer, 0, 2048)) != -1) {
						bufferedOutputStream.write(buffer, 0, count);
					}
					bufferedOutputStream.flush();
					bufferedOutputStream.close();
					fileOutputStream.flush();
					fileOutputStream.close();
				}
				// Each extracted path is made readable, writable and executable for all users,
				// since the false owner-only flag widens the permission.
				File f = new File(_location +ze.getName());
				f.setReadable(true, false);
				f.setExecutable(true, false);
				f.setWritable(true, false);
			}
			zipFile.close();
			zin.close();
		} catch (FileNotFoundException e) {
			downloadCorrect=false;
		} catch (IOException e) {
			downloadCorrect=false;
		}
		File f = new File(_zipFile);
		if(f.exists()){
			f.delete();
		}
	}
	/**
	 * Creates the directory and any missing parents unless a directory already exists at that
	 * path.
	 */
	private void _dirChecker(String _location,String dir) {
		File f = new File(_location +dir);
		if(!f.isDirectory()) {
			f.mkdirs();
		}
	}

	/**
	 * Wipes the whole Drawables tree under FILE_PATH and ignores any error, so a partial delete
	 * goes unreported.
	 */
	private void removeLastContent(){
		try {
			deleteRecursive( new File(FILE_PATH + "/Drawables"));
		}
		catch(Exception e){

		}
	}
	/**
	 * Depth-first: children are deleted before their directory because File.delete fails on a
	 * non-empty directory.
	 */
	void deleteRecursive(File fileOrDirectory) {
		    if (fileOrDirectory.isDirectory())
		        for (File child : fileOrDirectory.listFiles())
		            deleteRecursive(child);

		    fileOrDirectory.delete();
		}



	/**
	 * Whether pack 1 is installed is judged solely by this marker file under Drawables.
	 */
	private boolean checkResourcesPack1(){
		File file = new File(FILE_PATH + "/Drawables/pack1.txt");
		return file.exists();
	}

	@SuppressLint("NewApi")
	private void downloadPack(int numPack){
		// Pack state is set before the task starts so unzip progress is routed to downloadPackTask
		// from the first update.
		packDonwload=numPack;
		isDownloadPack=true;
		progressDownload=0;
		donwloadTime=(SeekBar)view.findViewById(R.id.downloadprogres);
		donwloadTime.setMax(100);
		donwloadTime.setProgress(0);
		donwloadTime.setClickable(false);
		donwloadTime.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				return true;
			}
		});
		textProgress=(TextView)view.findViewById(R.id.textprogress);
		textProgress.setTypeface(p.getUtils().getTipoToasted());
		textProgress.setText(" 0%");
		splash.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cargando));
		int sdk = android.os.Build.VERSION.SDK_INT;
		//Revisamos si existe conexion a internet
		if(p.getUtils().getConnexio(p)){
			RelativeLayout rel=(RelativeLayout) view.findViewById(R.id.reldownloadrecursos);
			rel.setVisibility(View.VISIBLE);
			//Lanarmos el thread que contendra la tarea descarga
			downloadPackTask = new InitTaskDescarregaPack();
			if(sdk >= android.os.Build.VERSION_CODES.HONEYCOMB){
				downloadPackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, p);
			}
			else{
				downloadPackTask.execute(p);
			}
		}
		else{
			p.callAlert(p.getString(R.string.dinoadventures_connected_nointernet));
			OutlineTextView titOk=(OutlineTextView)p.findViewById(R.id.textbtn_ok);
			titOk.setTypeface(p.getUtils().getTipoCN());
			titOk.setText(p.getString(R.string.dinoadventures_splash_retry));
			RelativeLayout btn_ok=(RelativeLayout)p.findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					p.restartAplicacion();
				}
			});

		}
	}

	/**
	 * Downloads pack 1 over HTTP into the public external directory as FILE_NAME_PACK. The local
	 * downloadCorrect hides the field, so the result comes only through the return value.
	 */
	private boolean startDownloadPack1(){
		FileOutputStream fos = null;
		BufferedOutputStream bufferedOutputStream=null;
		p.lockOrientation();
		boolean downloadCorrect=true;
		try{
			File oFile = Environment.getExternalStoragePublicDirectory("DinoAdventures/"+FILE_NAME_PACK);
			oFile.setWritable(true);
			oFile.setReadable(true);
			if (oFile.exists()) {
				oFile.delete();
			}
			String kUrlUploadServer=p.getUtils().getSharedPreferences().getString("urlServidor", "http://203.0.113.10/assets/dinoadventures/russian/");
			// Phones at xhdpi and above, or an unmatched density, get pack1_xhdpi, and hdpi or
			// mdpi get pack1_hdpi. Large tablets always get pack1_xhdpi. Other tablets get
			// pack1_xlarge only for mdpi or hdpi; any other density leaves the URL as the bare
			// base.
			if(!AppUtils.isTablet){
				if (AppUtils.isXhdpi||AppUtils.isXxhdpi||AppUtils.isXxxhdpi) {
					kUrlUploadServer=kUrlUploadServer.concat("android/Packs/Pack1/pack1_xhdpi/pack1_xhdpi.zip");
				}
				else {
					if(AppUtils.isHdpi)
						kUrlUploadServer=kUrlUploadServer.concat("android/Packs/Pack1/pack1_hdpi/pack1_hdpi.zip");
					else if(AppUtils.isMdpi)
						kUrlUploadServer=kUrlUploadServer.concat("android/Packs/Pack1/pack1_hdpi/pack1_hdpi.zip");
					else
						kUrlUploadServer=kUrlUploadServer.concat("android/Packs/Pack1/pack1_xhdpi/pack1_xhdpi.zip");
				}
			}
			else{
				if(AppUtils.isLargeScreen){
					if(AppUtils.isMdpi)
						kUrlUploadServer=kUrlUploadServer.concat("android/Packs/Pack1/pack1_xhdpi/pack1_xhdpi.zip");
					else if(AppUtils.isTvdpi)
						kUrlUploadServer=kUrlUploadServer.concat("android/Packs/Pack1/pack1_xhdpi/pack1_xhdpi.zip");
					else
						kUrlUploadServer=kUrlUploadServer.concat("android/Packs/Pack1/pack1_xhdpi/pack1_xhdpi.zip");
				}
				else{
					if(AppUtils.isMdpi)
						kUrlUploadServer=kUrlUploadServer.concat("android/Packs/Pack1/pack1_xlarge/pack1_xlarge.zip");
					else if(AppUtils.isHdpi)
						kUrlUploadServer=kUrlUploadServer.concat("android/Packs/Pack1/pack1_xlarge/pack1_xlarge.zip");

				}

			}
			HttpURLConnection urlConnection=(HttpURLConnection) new URL(kUrlUploadServer).openConnection();
			urlConnection.connect();
			fos = new FileOutputStream(oFile);
			bufferedOutputStream = new BufferedOutputStream(fos, 2048);
			final InputStream inputStream = urlConnection.getInputStream();
			BufferedInputStream bin = new BufferedInputStream(inputStream);
			final int totalSize = urlConnection.getContentLength();
			int downloadedSize=0;
			int bufferLength = 0;
			byte buffer[] = new byte[2048];
			long valueAnterior=0;
			while ((bufferLength = bin.read(buffer, 0, 2048)) > 0 ) {
				bufferedOutputStream.write(buffer, 0, bufferLength);
				downloadedSize=downloadedSize+bufferLength;
				// Same halved percentage as the resource download, with the int byte counter
				// widened by the long literal before multiplying.
				final long valueProgress=Math.abs((int)((downloadedSize*100l)/totalSize ) / 2);
				if(valueProgress>0){
					if (valueProgress!=valueAnterior){
						p.runOnUiThread(new Runnable(){
							@Override
							public void run(){
								downloadPackTask.onProgressUpdate(""+valueProgress);
							}
						});
					}
					valueAnterior=valueProgress;
				}

			}
			bufferedOutputStream.flush();
			bufferedOutputStream.close();
			fos.flush();
			fos.close();
		} catch (Exception e) {

			downloadCorrect=false;
			e.printStackTrace();
		}
		return downloadCorrect;

	}

	@Override
	public void onDestroyView() {
			// Clearing isVisible makes a task that finishes after this point skip playVideo, and
			// clearing isDownloading stops the DownloadManager polling thread.
			this.setRetainInstance(false);
			isVisible=false;
			try{
				if(isDownloading&&downloadId!=-1){
					isDownloading=false;
				}
			
			}
			catch (Exception e){
			}
			// The splash bitmap is released along with the view.
			splash.setVisibility(View.GONE);
			splash.setImageBitmap(null);
			super.onDestroyView();
			p.cleanup();
	}
	
	
	//Metodo que contiene todas las tareas que se harar en la descarga

	    protected class InitTaskDescarrega extends AsyncTask <Context, String, String>  {

	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            // The flag is reset before the worker runs, so a value left over from an earlier
	            // download cannot end the wait loop early.
	            isDownloadComplete=false;
	        }

	        @Override
	        protected String doInBackground(Context... params) {
	            //Descargar
				p.getUtils().getSharedPreferences().edit().putString("downloadId", "").commit();
	           // Blocks this worker thread until the HTTP transfer ends; by then
	           // isDownloadComplete is already true.
	           startDownloadingInternRecursos2V1("V3");
				//Esperar que acabi descarga
				p.lockOrientation();
				// Sleeps in 5-second steps while no completion has been signalled and no failure
				// recorded; with the blocking download above it normally exits at once.
				while(!isDownloadComplete&&downloadCorrect){
		    		try {
		    			Thread.sleep(5000);
		    		} catch (InterruptedException e) {
		    			e.printStackTrace();
		    			
		    		}
	            }
				//Descomprimir
				if(isDownloadComplete&&downloadCorrect){
					startUnzippingRecursos();
				}

	        	// The returned string is not used by onPostExecute.
	        	return "correcte";
	        }

	        @Override
	        protected void onProgressUpdate(String... progress) {
	        	
	        	try{ 
	        		progressDownload=(Integer.parseInt(progress[0]));
	        		p.runOnUiThread(new Runnable(){
	        			public void run(){
	        				try{
	        					p.lockOrientation();
	        					donwloadTime.setProgress(progressDownload);
	        					// A leading space under 10 keeps the label width steady, for
	        					// example " 7%" next to "42%".
	        					if (progressDownload<10) {
	        						textProgress.setText(" "+progressDownload+"%");
	        						}
	        					else {
	        						textProgress.setText(progressDownload+"%");
	        						}
	        				}
	        				catch (Exception e){
	        					
	        				}
	        			}
	        		});
	        		
	        	}
	        	   catch(Exception e){
	        		   
	        	   }
	            
	        }

	        @SuppressWarnings("deprecation")
			@Override
	        protected void onPostExecute(final String unused) {

				p.lockOrientation();
					// The video starts only when nothing failed and the view still exists;
					// otherwise an alert is shown whose button closes the activity.
					if(downloadCorrect&&isVisible){
						playVideo();
					}
					else{
						p.callAlert(p.getString(R.string.dinoadventures_dashboard_noconnectserver));
						OutlineTextView titOk=(OutlineTextView)p.findViewById(R.id.textbtn_ok);
						titOk.setTypeface(p.getUtils().getTipoCN());
						titOk.setText(p.getString(R.string.dinoadventures_splash_ok));
						RelativeLayout btn_ok=(RelativeLayout)p.findViewById(R.id.btn_ok);
						btn_ok.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								p.finish();
								
							}
						});
						
					}
					
				
			}
	    }

		/**
		 * Pack task: it clears existing Drawables content, downloads the requested pack, unzips
		 * it, and then picks the next screen from the marker file.
		 */
		protected class InitTaskDescarregaPack extends AsyncTask <Context, String, String>  {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				isDownloadComplete=false;
			}

			@Override
			protected String doInBackground(Context... params) {
				try {
					// The old Drawables tree is removed before the download starts, so a failed
					// pack download leaves no resources behind.
					removeLastContent();
				}
					catch (Exception e){

				}
				// Stays false for any pack number other than 1, so no download or unzip happens.
				boolean downloadPackCorrect=false;
				//Descargar
					if(packDonwload==1)
						downloadPackCorrect=startDownloadPack1();

				//Descomprimir
				if(downloadPackCorrect){
					 startUnzippingRecursos();
				}

				return "correcte";
			}

			@Override
			protected void onProgressUpdate(String... progress) {

				try{
					progressDownload=(Integer.parseInt(progress[0]));
					p.runOnUiThread(new Runnable(){
						public void run(){
							try{
								donwloadTime.setProgress(progressDownload);
								if (progressDownload<10) {
									textProgress.setText(" "+progressDownload+"%");
								}
								else {
									textProgress.setText(progressDownload+"%");
								}
							}
							catch (Exception e){

							}
						}
					});

				}
				catch(Exception e){

				}

			}

			@SuppressWarnings("deprecation")
			@Override
			protected void onPostExecute(final String unused) {

				// Success is judged only by the pack1.txt marker, not by the download result, so a
				// marker left from earlier content would also count.
				if(!checkResourcesPack1()){
					p.callAlert(p.getString(R.string.dinoadventures_dashboard_noconnectserver));
					OutlineTextView titOk=(OutlineTextView)p.findViewById(R.id.textbtn_ok);
					titOk.setTypeface(p.getUtils().getTipoCN());
					titOk.setText(p.getString(R.string.dinoadventures_splash_ok));
					RelativeLayout btn_ok=(RelativeLayout)p.findViewById(R.id.btn_ok);
					btn_ok.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							p.finish();

						}
					});
				}
				else{
					// A successful pack install plays the intro on first launch and otherwise goes
					// straight to the menu.
					if(p.getUtils().getSharedPreferences().getBoolean("firstLaunch", true)){
						playVideo();
					}
					else{
						p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Menu_Islas()).commit();
					}

				}

			}
		}



}
