/*
 * Shows a six-page illustrated story in a ViewPager, with a narration panel that slides up over
 * the current page, an animated hand hint, a looping background sound, and an end panel that leads
 * to a parents' guide or back to the map. onCreateView records the visit in the database and two
 * analytics trackers, wires the pager and buttons, and starts the sound. The first global layout
 * of relTotal sets isVisible, and showTexto, closeTexto and the intro callbacks do nothing until
 * it is set. Public finishPortada starts the one-time intro sequence, and public finishCuento
 * swaps in the end panel. onDestroyView clears isVisible, releases the sound, stops the hand
 * frames and, when the story is being removed, drops its pages.
 */
package com.garleno.isla1.story;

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
import com.garleno.isla1.mapa.Fragment_Isla1_Mapa;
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

/**
 * The host activity must be MainActivity, because onCreateView casts getActivity() to it and uses
 * it for sounds, strings, fonts and the database.
 */
public class Fragment_Isla1_History extends Fragment
{
	View view;
    MainActivity p;
    
    private CustomFragmentPagerAdapter mAdapter;
    private ViewPager viewPager;
    
    /**
     * isAnimatingText is true while the narration panel slides. The text button and onPageScrolled
     * both check it, so a tap or swipe during a slide is ignored.
     */
    private boolean isAnimatingText=false;
    /**
     * isTextShown becomes true only when the show animation ends and false only when the close
     * animation ends.
     */
    private boolean isTextShown=false;
    
    RelativeLayout relTotal;
    TextView textoHistoria;
    
    /**
     * Updated by onPageSelected and read by showTexto to choose one of the six narration strings,
     * so it stays within 0..5.
     */
    int currentPosition=0;
    
    /**
     * The instance made here is released by stopSounds in onCreateView and replaced before
     * anything plays.
     */
    MediaPlayer speachSounds=new MediaPlayer();
    
    ImageView btn_texto;
    /**
     * setPrimaryItem reopens the narration on a newly selected page only while this is true. The
     * text button sets it to false before closing the panel.
     */
    private boolean noClouseText=false;
    
    /**
     * True from the end of the guide's slide-in until the end of its slide-out. While it is true,
     * the back button closes the guide instead of leaving the story.
     */
    private boolean isGuideShow=false;
    
    /**
     * Set by the first global layout and cleared in onDestroyView. Delayed intro runnables that
     * fire after the view is gone therefore skip their work.
     */
    private boolean isVisible=false;
    
    Handler handlerMano=new Handler();
    ImageView mano;
    ImageView manoTexto;
    /**
     * Frame counter for the hand animation; runnableMano advances it up to 29.
     */
    int indexMano=0;
    
  	/**
  	 * Each run loads the next hand frame and posts itself again 100 ms later. After the 29th frame
  	 * it hides the hand and stops. An exception skips the re-post, so a failed frame load ends the
  	 * loop.
  	 */
  	private Runnable runnableMano=new Runnable()
    {  	    
		public void run() 
        {
			try
			{
				if (indexMano<29)
	        	{
	        		indexMano++;
	        		if (indexMano==1)
	        			mano.setVisibility(View.VISIBLE);
	        		
	        		// The zero padding keeps frame names at four digits. For example, indexMano 9
	        		// gives "mano0009.png", and after the increment to 10 it gives "mano0010.png".
	        		if (indexMano<10)
	        			mano.setImageBitmap(AppUtils.loadResourceFromObb("mano"+"000"+indexMano+".png","general/"));
	        		else
	        			mano.setImageBitmap(AppUtils.loadResourceFromObb("mano"+"00"+indexMano+".png","general/"));
	        		handlerMano.postDelayed(runnableMano, 100);
	        	}
	        	else
	        	{
	        		mano.setVisibility(View.INVISIBLE);
	        		// Resets the counter and drops any pending post of this runnable.
	        		indexMano=1;
	        		handlerMano.removeCallbacks(runnableMano);            	            
	        	}
			}
			catch (Exception e){}
        }
    };
    
    /**
     * Makes startAnimationInici run its sequence only once for this fragment instance.
     */
    private boolean firstStart=false;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view=inflater.inflate(R.layout.fragment_history_viewpager, container, false);
		this.p=(MainActivity) getActivity();
		
		try
		{
			// Each tracker sends from its own try block, so a failure in one does not stop the
			// other or the rest of the setup.
			Tracker t = ((DinoAplicattion) getActivity().getApplication()).getTracker();
			t.setScreenName("/interactivestory/OriginOfTheIngredients");
			t.send(new HitBuilders.AppViewBuilder().build());
		}
		catch (Exception e){}
		
		try
		{
			Tracker t = ((DinoAplicattion) getActivity().getApplication()).getTrackerNostre();
			t.setScreenName("/interactivestory/OriginOfTheIngredients");
			t.send(new HitBuilders.AppViewBuilder().build());		
		}
		catch (Exception e){}
		
		// Tells the activity it is showing a story and lowers its volume. saveGameResultado then
		// stores a history row each time this view is created.
		p.setInHistories(true);
		p.setNumFragment(3);
		p.downVolumeInsideGames(true);
		saveGameResultado();
		
		relTotal=(RelativeLayout)view.findViewById(R.id.containerhistories);
		
		((RelativeLayout)view.findViewById(R.id.relHistoty)).setVisibility(View.VISIBLE);
		
		textoHistoria=(TextView)view.findViewById(R.id.textoHistory);
		textoHistoria.setTypeface(p.getUtils().getTipoCN());
		mano=(ImageView)view.findViewById(R.id.mano);
		manoTexto=(ImageView)view.findViewById(R.id.manotexto);
		
		mAdapter = new CustomFragmentPagerAdapter(p.getSupportFragmentManager());
		
		viewPager=(ViewPager)view.findViewById(R.id.pager);
		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{
			@Override
			public void onPageSelected(int newPosition)
			{
				// Only records the page. The text is refreshed when showTexto runs next.
				currentPosition=newPosition;
				Log.v("FragPos","onPageSelected position= "+newPosition);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int positionOffsetPixels)
			{
				// A swipe while the panel is fully shown closes it. During a slide the panel is
				// left alone, so a show already under way still finishes.
				if (isTextShown && !isAnimatingText)
					closeTexto();
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		((RelativeLayout)view.findViewById(R.id.relHistoty)).setVisibility(View.VISIBLE);
		
        ImageView btn_atras=(ImageView)view.findViewById(R.id.btn_atras);
        btn_atras.setImageBitmap(AppUtils.loadResourceFromObb("btn_atras.png","general/"));
        btn_atras.setOnClickListener(new View.OnClickListener()
        {        	
			@Override
			public void onClick(View arg0)
			{
				p.playPopSound();
				if (isGuideShow)
				{
					closeGuideParents();
				}
				else
				{
					returnMapa();
				}
			}
		});
        
        btn_texto=(ImageView)view.findViewById(R.id.btn_showText);
        // Stays disabled until the intro sequence has shown and closed the narration once.
        btn_texto.setClickable(false);
        btn_texto.setImageBitmap(AppUtils.loadResourceFromObb("btn_texto.png","general/"));
        btn_texto.setOnClickListener(new View.OnClickListener() 
        {			
			@Override
			public void onClick(View v) 
			{
				p.playPopSound();
				// A tap during a slide does nothing; otherwise it toggles the panel.
				if (!isAnimatingText)
				{
					if (!isTextShown)
						showTexto();
					else
					{
						noClouseText=false;
						closeTexto();
					}
				}
			}
		});
        
        viewPager.setCurrentItem(0);
        
        // The listener runs once: it sets isVisible and removes itself. Before API 16 it has to
        // use the older removeGlobalOnLayoutListener, because removeOnGlobalLayoutListener was
        // added in Jelly Bean.
        final ViewTreeObserver vto = relTotal.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		{
		    @SuppressLint("NewApi")
			@Override
		    public void onGlobalLayout()
		    {
		    	Log.v("Game","onGlobalLayout 2");
		    	if (!isVisible)
		    	{
		    		isVisible=true;		    		
		            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN)
		            {
		            	relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		            }
		            else
		            {
		            	relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		            }
		    	}
		    }
		});
		                
        // The player created with the field is released here and replaced. MediaPlayer.create
        // returns null if the sound cannot be prepared. The resulting exception is caught below,
        // and the story runs without background sound.
        stopSounds();
        speachSounds=MediaPlayer.create(p,R.raw.sfx_fondo_floresta);
        try
        {
        	speachSounds.setVolume(1.0f, 1.0f);
			speachSounds.setLooping(true);
			speachSounds.start();
		}
		catch (Exception e) {}
		
		return view;
	}
	
	/**
	 * Timeline: at 0 ms the hand hint fades; at 1250 ms the narration slides up; at 3250 ms it
	 * closes, the text button becomes clickable and the hand frames start. Each Handler binds to
	 * the calling thread's looper.
	 */
	private void startAnimationInici()
	{
		if (!firstStart)
		{
			firstStart=true;
			showManoTexto();
			
			Handler handler2=new Handler();
			handler2.postDelayed(new Runnable()
			{	
				@Override
				public void run() 
				{
					try
					{
						if (isVisible)
							showTexto();
						
						Handler handler2=new Handler();
						handler2.postDelayed(new Runnable()
						{	
							@Override
							public void run() 
							{
								try
								{
									if (isVisible)
									{
										closeTexto();
										btn_texto.setClickable(true);
										handlerMano.postDelayed(runnableMano, 0);
									}
								}
								catch (Exception e) {}
							}
						}, 2000);
					}
					catch (Exception e) {}
				}
			}, 1250);
		}
	}
	
	private void showManoTexto()
	{
		try
		{
			// Alpha goes 0 to 1 to 0 linearly over 2500 ms, so it peaks at 1250 ms, the same delay
			// startAnimationInici waits before showing the text.
			ObjectAnimator animMano=ObjectAnimator.ofFloat(manoTexto, "Alpha", 0.0f,1.0f,0.0f).setDuration(2500);
			animMano.setInterpolator(new LinearInterpolator());
			
			AnimatorSet animatorSet=new AnimatorSet();
			animatorSet.play(animMano);
			animatorSet.addListener(new Animator.AnimatorListener() 
			{
				@Override
				public void onAnimationStart(Animator arg0)
				{
					manoTexto.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animator arg0) {}
				
				@Override
				public void onAnimationEnd(Animator arg0)
				{
					try
					{
						manoTexto.setVisibility(View.INVISIBLE);
					}
					catch (Exception e) {}
				}
				
				@Override
				public void onAnimationCancel(Animator arg0) {}
			});
			animatorSet.start();
		}
		catch (Exception e) {}
	}
	
	/**
	 * Stores a history row with game id "1", the current timestamp, and the child's id, or "-"
	 * when no child is selected.
	 */
	private void saveGameResultado()
	{
		GameResultado resultado=new GameResultado();
		if (p.getChildActual()!=null)
			resultado.setId_hijo(p.getChildActual().getId_child());
		else
			resultado.setId_hijo("-");
		resultado.setId_juego("1");
		resultado.setFecha(AppUtils.getTimeStamp());
		p.getDatabase().insertNewHistory(resultado);
	}
	
	private void showTexto()
	{
		try
		{
			if (isVisible)
			{
				// Covers positions 0..5, matching getCount. Any other value leaves the previous
				// text in place.
				switch (currentPosition)
				{
					case 0:
						textoHistoria.setText(p.getString(R.string.dinoadventures_isla1_historia1));
						break;
						
					case 1:
						textoHistoria.setText(p.getString(R.string.dinoadventures_isla1_historia2));
						break;
																
					case 2:
						textoHistoria.setText(p.getString(R.string.dinoadventures_isla1_historia3));
						break;
	
					case 3:
						textoHistoria.setText(p.getString(R.string.dinoadventures_isla1_historia4));
						break;
								
					case 4:
						textoHistoria.setText(p.getString(R.string.dinoadventures_isla1_historia5));
						break;	
						
					case 5:
						textoHistoria.setText(p.getString(R.string.dinoadventures_isla1_historia6));
						break;	
				}
				
				// Set before the slide starts, so taps and swipes during it are ignored.
				isAnimatingText=true;
				((ImageView)view.findViewById(R.id.fondotextoHistory)).setImageBitmap(AppUtils.loadResourceFromObb("cuentos_pastilla_texto.png","general/"));
				// Slides the panel from 300 px below its place up to 0 over 300 ms.
				ObjectAnimator animH=ObjectAnimator.ofFloat((RelativeLayout)view.findViewById(R.id.relTextoHistory), "translationY", 300f,0).setDuration(300);
				animH.setInterpolator(new DecelerateInterpolator());
				
				AnimatorSet animatorSet=new AnimatorSet();
				animatorSet.play(animH);
	 			animatorSet.start();	 				
	 			// The listener is added only after start(), so the panel is also made visible
	 			// directly below, whether or not the start callback reaches it.
	 			animatorSet.addListener(new AnimatorListenerAdapter() 
	 			{	 				
	 				public void onAnimationEnd(Animator animation) 
	 				{
	 					try
	 					{
	 						isTextShown=true;
	 						isAnimatingText=false;
	 					}
	 					catch (Exception e) {}
	 				}

					public void onAnimationStart(Animator animation)
					{
						try
						{
							((RelativeLayout)view.findViewById(R.id.relTextoHistory)).setVisibility(View.VISIBLE);
						}
						catch (Exception e) {}
					}
				});
	 			((RelativeLayout)view.findViewById(R.id.relTextoHistory)).setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e) {}
	}
	
	private void closeTexto()
	{
		try
		{
			if (isVisible)
			{
				// The panel slides down by its own current height and becomes GONE only when the
				// slide ends. Both flags clear together at that point, so the panel counts as
				// shown until it is gone.
				isAnimatingText=true;
				ObjectAnimator animH=ObjectAnimator.ofFloat((RelativeLayout)view.findViewById(R.id.relTextoHistory), "translationY", 0,((RelativeLayout)view.findViewById(R.id.relTextoHistory)).getHeight()).setDuration(300);
				animH.setInterpolator(new DecelerateInterpolator());
				
				AnimatorSet animatorSet=new AnimatorSet();
				animatorSet.play(animH);
	 			animatorSet.start();	 				
	 			animatorSet.addListener(new AnimatorListenerAdapter() 
	 			{	 				
	 				public void onAnimationEnd(Animator animation) 
	 				{
	 					try
	 					{
	 						((RelativeLayout)view.findViewById(R.id.relTextoHistory)).setVisibility(View.GONE);
	 						isAnimatingText=false;
	 						isTextShown=false;
	 					}
	 					catch (Exception e) {}
	 				}

					public void onAnimationStart(Animator animation) {}
				});
			}
		}
		catch (Exception e) {}
	}
	
	private void returnMapa()
	{
    	// Replaces the whole content area with a new map fragment. No back-stack entry is added.
    	p.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_Isla1_Mapa()).commit();
	}
	 
	/**
	 * Inner, non-static class, so it can read noClouseText and call showTexto on the enclosing
	 * story.
	 */
	public class CustomFragmentPagerAdapter extends FragmentStatePagerAdapter 
	{	
		FragmentManager fmanager;
		
		public CustomFragmentPagerAdapter(FragmentManager fm) 
		{
			super(fm);
			fmanager=fm;			
		}

		@Override
		public int getCount() 
		{
			// Six pages, one for each narration string in showTexto.
			return 6;
		}

		@Override
		public Fragment getItem(int position)
		{
			// Positions 0..5 each build a new page. Any other position returns null.
			Fragment fragment=null;			
			switch (position) 
            {	
            	case 0:
            		fragment=new Fragment_Isla1_History1v2();
            	break;
            	
            	case 1:
            		fragment=new Fragment_Isla1_History2v2();
            	break;
            	
            	case 2:
            		fragment=new Fragment_Isla1_History3v2();
            	break;
            	
            	case 3:
            		fragment=new Fragment_Isla1_History4v2();
            	break;
            	
            	case 4:
            		fragment=new Fragment_Isla1_History5v2();
            	break;
            	
            	case 5:
            		fragment=new Fragment_Isla1_History6v2();
            	break;
            	
				default:
				break;
            }
	        return fragment;
		}

		/**
		 * Does not call super, so created pages are not removed or state-saved while the story is
		 * shown. Each of the six stays in the fragment manager once built, until onDestroyView
		 * removes them with the story.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object)
		{
			// ViewPager calls this repeatedly. Comparing against mCurrentFragment limits the work
			// to the moment the primary page changes. Every branch does the same thing: it reopens
			// the narration when noClouseText is set.
			if (mCurrentFragment!=object)
			{
				mCurrentFragment = (Fragment)object;
				if (position==0)
				{
					if (noClouseText)
	        			showTexto();
				}
				else if (position==1)
	        	{
					if (noClouseText)
	        			showTexto();
	        	}
				else if (position==2)
	        	{
					if (noClouseText)
	        			showTexto();
	        	}
				else if (position==3)
	        	{
					if (noClouseText)
	        			showTexto();
	        	}
				else if (position==4)
	        	{
					if (noClouseText)
	        			showTexto();
	        	}
				else if (position==5)
	        	{
					if (noClouseText)
	        			showTexto();
	        	}
			}
			
			// The super call keeps FragmentStatePagerAdapter's own menu and user-visible handling
			// of the primary page.
			super.setPrimaryItem(container, position, object);
		}
	}
	
	/**
	 * Last primary page, used only for the change check in setPrimaryItem.
	 */
	Fragment mCurrentFragment;
	
	/**
	 * Closes any shown narration, removes the text button, and shows the end panel with a guide
	 * button and an exit button.
	 */
	public void finishCuento()
	{
		Log.v("Cuento","Finsih cuento");
		
		if (isTextShown)
			closeTexto();
		
		((ImageView)view.findViewById(R.id.btn_showText)).setVisibility(View.GONE);
		
		ImageView fondo_guia=(ImageView)view.findViewById(R.id.imagefondo1);
		fondo_guia.setImageBitmap(AppUtils.loadResourceFromObb("login_btn.png","general/"));
		
		ImageView fondo_sortir=(ImageView)view.findViewById(R.id.imagefondo2);
		fondo_sortir.setImageBitmap(AppUtils.loadResourceFromObb("login_btn.png","general/"));
		
		OutlineTextView textGuia=(OutlineTextView)view.findViewById(R.id.text_guia);
		textGuia.setTypeface(p.getUtils().getTipoCN());
		OutlineTextView textSortir=(OutlineTextView)view.findViewById(R.id.text_sortir);
		textSortir.setTypeface(p.getUtils().getTipoCN());
		TextView textFin=(TextView)view.findViewById(R.id.textoFin);
		textFin.setTypeface(p.getUtils().getTipoCN());
		
		String text1= p.getString(R.string.dinoadventures_historias_guiapares).toLowerCase(Locale.getDefault());
	    String text2= p.getString(R.string.dinoadventures_historias_sortir).toLowerCase(Locale.getDefault());
	    // Lowercases the whole string, then uppercases only its first character. For example,
	    // "EXIT" becomes "exit" and then "Exit". An empty string would make substring throw.
	    String text1Cap = text1.substring(0, 1).toUpperCase() + text1.substring(1);
	    String text2Cap = text2.substring(0, 1).toUpperCase() + text2.substring(1); 
	    
	    textGuia.setText(text1Cap);
		textSortir.setText(text2Cap);
		
		((RelativeLayout)view.findViewById(R.id.relFinJuego)).setVisibility(View.VISIBLE);
		
		fondo_sortir.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				returnMapa();
				
			}
		});
		
		fondo_guia.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The guard keeps a tap on an already shown guide from starting another slide-in.
				if (isGuideShow==false)
				{
					showGuideParents();
				}
			}
		});
	}
	
	/**
	 * Slides the guide down by the screen height, then hides it and clears isGuideShow once the
	 * slide ends.
	 */
	private void closeGuideParents()
	{
		ObjectAnimator animH=ObjectAnimator.ofFloat((RelativeLayout)view.findViewById(R.id.relTextoGuiaPadres), "translationY", 0,AppUtils.screenHeight).setDuration(300);
		animH.setInterpolator(new DecelerateInterpolator());
		
		AnimatorSet animatorSet=new AnimatorSet();
		animatorSet.play(animH);
			animatorSet.start();	 				
			animatorSet.addListener(new AnimatorListenerAdapter() 
			{	 				
				public void onAnimationEnd(Animator animation) 
				{
					((RelativeLayout)view.findViewById(R.id.relTextoGuiaPadres)).setVisibility(View.GONE);
					isGuideShow=false;
				}

				public void onAnimationStart(Animator animation) {}
			});
	}
	
	/**
	 * Loads the guide's images, fonts and texts on each call, then slides the panel up from one
	 * screen height below. isGuideShow is set only when the slide ends.
	 */
	private void showGuideParents()
	{
		ImageView fondo_top=(ImageView)view.findViewById(R.id.barratop);
		fondo_top.setImageBitmap(AppUtils.loadResourceFromObb("dashboard_contenedor_top2.png","general/"));
		
		ImageView fondo_barra=(ImageView)view.findViewById(R.id.alargo);
		fondo_barra.setImageBitmap(AppUtils.loadResourceFromObb("dashboard_contenedor_mid.png","general/"));
		
		OutlineTextView titGuia=(OutlineTextView)view.findViewById(R.id.titulo_guia);
		titGuia.setTypeface(p.getUtils().getTipoCN());
		TextView tit1=(TextView)view.findViewById(R.id.tit1);
		tit1.setTypeface(p.getUtils().getTipoMyriadSemibold());
		TextView tit2=(TextView)view.findViewById(R.id.tit2);
		tit2.setTypeface(p.getUtils().getTipoMyriadSemibold());
		TextView tit3=(TextView)view.findViewById(R.id.tit3);
		tit3.setTypeface(p.getUtils().getTipoMyriadSemibold());
		
		Log.v("Cuento","showGuideParents");
		
		TextView text1=(TextView)view.findViewById(R.id.text1);
		text1.setTypeface(p.getUtils().getTipoMyriadRegular());
		text1.setText(p.getString(R.string.dinoadventures_historias_illa1_guia_text1));
		
		TextView text2=(TextView)view.findViewById(R.id.text2);
		text2.setTypeface(p.getUtils().getTipoMyriadRegular());
		text2.setText(p.getString(R.string.dinoadventures_historias_illa1_guia_text2));
		
		TextView text3=(TextView)view.findViewById(R.id.text3);
		text3.setTypeface(p.getUtils().getTipoMyriadRegular());
		text3.setText(p.getString(R.string.dinoadventures_historias_illa1_guia_text3));
		
		ObjectAnimator animH=ObjectAnimator.ofFloat((RelativeLayout)view.findViewById(R.id.relTextoGuiaPadres), "translationY", AppUtils.screenHeight,0).setDuration(300);
		animH.setInterpolator(new DecelerateInterpolator());
		
		AnimatorSet animatorSet=new AnimatorSet();
		animatorSet.play(animH);
			animatorSet.start();	 				
			animatorSet.addListener(new AnimatorListenerAdapter() 
			{	 				
				public void onAnimationEnd(Animator animation) 
				{
					isGuideShow=true;
				}

				public void onAnimationStart(Animator animation)
				{
					((RelativeLayout)view.findViewById(R.id.relTextoGuiaPadres)).setVisibility(View.VISIBLE);
				}
			});
		
		((RelativeLayout)view.findViewById(R.id.relTextoGuiaPadres)).setVisibility(View.VISIBLE);
	}
	
	/**
	 * A playing player is stopped before release; an idle one is only released. The field keeps
	 * pointing at the released player, and exceptions from calling it again are caught here.
	 */
	private void stopSounds()
	{
		try
		{
			if (speachSounds!=null)
			{
				if (speachSounds.isPlaying())
				{
					speachSounds.stop();
					speachSounds.release();
				}
				else
					speachSounds.release();
			}
		}
		catch (Exception e) {}
	}
	
	/**
	 * Public entry that starts the intro sequence. Any exception it throws is dropped.
	 */
	public void finishPortada()
	{
		try
		{
			startAnimationInici();
		}
		catch (Exception e) {}
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Cleared first, so intro runnables still pending skip their work once the view is gone.
		isVisible=false;
		stopSounds();
		
		if (handlerMano!=null)
		{
			// Stops the hand frame loop, which would otherwise keep posting every 100 ms.
			handlerMano.removeCallbacks(runnableMano);
		}
		
		// Releases the drawables held by the story's views.
		if (relTotal!=null)
			AppUtils.unbindDrawables(relTotal);
		
		// The pages live in the activity's fragment manager, so they are removed here when the
		// story itself is removed. When the activity is only recreated, they are saved with it.
		if (isRemoving())
			p.removeFragments(R.id.pager);
	}
}
