/*
 * Runs an eight-page swipeable tutorial. onCreateView logs a screen view to two analytics
 * trackers, fills a ViewPager from ImagePagerAdapter (seven image pages loaded from the OBB plus a
 * closing page) and registers a page listener on the indicator that swaps the caption per page. On
 * the last page it posts a delayed transaction that adds the island menu fragment. A one-shot
 * layout listener records the caption's top, sets isVisible and may start the hand animation, and
 * scrolling then moves the caption through modifyParams until onDestroyView cancels pending
 * handler work.
 */
package com.garleno.menus;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garleno.dinoadventuresru.DinoAplicattion;
import com.garleno.dinoadventuresru.MainActivity;
import com.garleno.dinoadventuresru.R;
import com.garleno.extendedviews.CirclePageIndicator;
import com.garleno.pack.AppUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Fragment_Tutorial extends Fragment {

	MainActivity activity;
	View view;
	ViewPager mPager;
	ImagePagerAdapter myAdapter;
	CirclePageIndicator mIndicator;
	int numPage = 0;
	RelativeLayout relTotal;
	TextView textoTutorial;
	Button btn_desabilitar;
	/**
	 * Becomes true on the first layout pass; gates modifyParams and the delayed menu transaction
	 * so neither runs before topTexto is measured.
	 */
	private boolean isVisible = false;
	/**
	 * Caption top in pixels captured after the first layout; the 40 only applies until then.
	 */
	int topTexto = 40;
	int topAnimText = 40;
	ImageView mano;
	/**
	 * Drives the hand frame loop; its pending posts are removed in onDestroyView.
	 */
	Handler handlerMano = new Handler(); 
	Handler handlerMenu = new Handler();
	/**
	 * Frame counter for runnableMano, advanced from 1 up to 29.
	 */
	int indexMano = 0;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		

		view = inflater.inflate(R.layout.fragment_tutorial, container, false);

		activity = (MainActivity)getActivity();

		// Each tracker is wrapped on its own so a failure in the first still lets the second send;
		// exceptions are swallowed.
		try{
			// Get tracker.
			Tracker t = ((DinoAplicattion) getActivity().getApplication()).getTracker();
			t.setScreenName("/tutorial");
			t.send(new HitBuilders.AppViewBuilder().build());
		}catch (Exception e){}
		try{
			Tracker t = ((DinoAplicattion) getActivity().getApplication()).getTrackerNostre();
			t.setScreenName("/tutorial");
			t.send(new HitBuilders.AppViewBuilder().build());
		}catch (Exception e){}



		//Guardamos el fragment
		activity.setNumFragment(0);


		relTotal = (RelativeLayout)view.findViewById(R.id.reltutorial);
		btn_desabilitar = (Button)view.findViewById(R.id.deshabilitar);		

		//Recuperar anim mano
		mano = (ImageView)view.findViewById(R.id.mano);

		//Para cambiar la fuente
		textoTutorial = ((TextView)view.findViewById(R.id.textotutorial));	
		textoTutorial.setTypeface(activity.getUtils().getTipoMyriadRegular());

		//Pintar el texto del tutorial
		textoTutorial.setText(activity.getString(R.string.dinoadventures_tutorial_text1));

		/////////// PAGER /////////////


		ImageView fondo = (ImageView)view.findViewById(R.id.fondo);
		fondo.setImageBitmap(AppUtils.loadResourceFromObb("tutorial_fondo.jpg", "general/"));
	
		// The adapter reads activity in its constructor, so this must follow the activity
		// assignment above.
		myAdapter = new ImagePagerAdapter();
		mPager = (ViewPager) view.findViewById(R.id.pager_principal);
		mPager.setAdapter(myAdapter);	




		ViewTreeObserver vto = relTotal.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				// The listener can fire on several layout passes before it is removed, so this
				// flag limits the work to the first.
				if (!isVisible){

					//Nos guardamos el top para pintarlo mas adelante.
					topTexto = textoTutorial.getTop();
					isVisible = true;
					
					//Lanzar anim mano (solo la primera vez)
					startAnimationMano();												
							
					Log.v("Tutorial", "topTexto top= "+ topTexto);

					// removeOnGlobalLayoutListener exists only from API 16, so older devices use
					// the deprecated name.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}

				}

			}
		});




		/////////// PAGE INDICATOR /////////////
		mIndicator = (CirclePageIndicator)view.findViewById(R.id.indicator);		
		mIndicator.setViewPager(mPager);

		// Registered on the indicator rather than the pager, so page events reach this code
		// through the indicator.
		final ViewPager.OnPageChangeListener paginaListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Log.v("Tutorial", "pageSelected= "+ position);				
				numPage = position;
				// Positions 0 to 6 show caption strings 1 to 7; position 7 hides the caption,
				// shows the disable button and schedules the menu.
				switch (numPage) {
				case 0:
					textoTutorial.setText(activity.getString(R.string.dinoadventures_tutorial_text1));
					textoTutorial.setVisibility(View.VISIBLE);
					break;
				case 1:
					textoTutorial.setText(activity.getString(R.string.dinoadventures_tutorial_text2));
					textoTutorial.setVisibility(View.VISIBLE);
					break;
				case 2:
					textoTutorial.setText(activity.getString(R.string.dinoadventures_tutorial_text3));
					textoTutorial.setVisibility(View.VISIBLE);
					break;
				case 3:
					textoTutorial.setText(activity.getString(R.string.dinoadventures_tutorial_text4));
					textoTutorial.setVisibility(View.VISIBLE);
					break;
				case 4:
					textoTutorial.setText(activity.getString(R.string.dinoadventures_tutorial_text5));
					textoTutorial.setVisibility(View.VISIBLE);
					break;
				case 5:
					textoTutorial.setText(activity.getString(R.string.dinoadventures_tutorial_text6));
					textoTutorial.setVisibility(View.VISIBLE);
					break;
				case 6:
					textoTutorial.setText(activity.getString(R.string.dinoadventures_tutorial_text7));
					textoTutorial.setVisibility(View.VISIBLE);
					break;
				case 7:
					textoTutorial.setVisibility(View.GONE);	
					btn_desabilitar.setVisibility(View.VISIBLE);	
					
					//General delay to go to next fragment (only one pending, however often the page is reached)
					handlerMenu.removeCallbacksAndMessages(null);
					handlerMenu.postDelayed(new Runnable() {
						
						@Override
						public void run() {

							// After 500 ms the menu is added with add, not replace, so this
							// fragment stays in the container beneath it.
							if (isVisible){
								FragmentManager fragmentManager = activity.getSupportFragmentManager();
								FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
								fragmentTransaction.setCustomAnimations(R.anim.alphaup, R.anim.alphadown);
								fragmentTransaction.add(R.id.fragment_content, new Fragment_Menu_Islas());						
								fragmentTransaction.commit();							
								
							}
						}
					}, 500);
					
					break;							
				}
			}			

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Log.v("Tutorial", "positionOffsetPixels= "+ positionOffsetPixels);	
				// positionOffsetPixels is how far the current page has slid, from 0 up to about a
				// screen width.
				if (isVisible)
					modifyParams(positionOffsetPixels);
			}

			@Override
			public void onPageScrollStateChanged(int state) {}
		};

		mIndicator.setOnPageChangeListener(paginaListener);		


		return view;
	}

	private void startAnimationMano(){

		// The preference defaults to true, so the animation plays only until this flag is first
		// cleared; it is committed before posting, so later views skip it.
		if (activity.getUtils().getSharedPreferences().getBoolean("manoTutorial", true)){
			activity.getUtils().getSharedPreferences().edit().putBoolean("manoTutorial", false).commit();
			handlerMano.postDelayed(runnableMano, 500);
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;

		ImagePagerAdapter() {		
			// Pages are inflated with the activity's inflater rather than the fragment's.
			inflater = activity.getLayoutInflater();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);		
		}

		@Override
		public void finishUpdate(View container) {}

		@Override
		public int getCount() {
			// Fixed count: seven image pages (0 to 6) and the closing page (7), matching the cases
			// in onPageSelected.
			return 8;
		}		

		@Override
		public Object instantiateItem(View container, int position) {
			View imageLayout=null;
			// Any position outside 0 to 7 would leave imageLayout null before addView.
			if (position <7){
				imageLayout = inflater.inflate(R.layout.fragment_tutorial_genericpage, null);			
				ImageView foto = (ImageView)imageLayout.findViewById(R.id.image);

				//Cargamos las imagenes dependiendo del caso

				switch (position) {
				case 0:
					foto.setImageBitmap(AppUtils.loadResourceFromObb("tutorial_pantalla1.png", "general/"));
					break;
				case 1:
					foto.setImageBitmap(AppUtils.loadResourceFromObb("tutorial_pantalla2.png", "general/"));
					break;
				case 2:
					foto.setImageBitmap(AppUtils.loadResourceFromObb("tutorial_pantalla3.png", "general/"));
					break;
				case 3:
					foto.setImageBitmap(AppUtils.loadResourceFromObb("tutorial_pantalla4.png", "general/"));
					break;
				case 4:
					foto.setImageBitmap(AppUtils.loadResourceFromObb("tutorial_pantalla5.png", "general/"));
					break;
				case 5:
					foto.setImageBitmap(AppUtils.loadResourceFromObb("tutorial_pantalla6.png", "general/"));
					break;
				case 6:
					foto.setImageBitmap(AppUtils.loadResourceFromObb("tutorial_pantalla7.png", "general/"));
					break;					
				}	
			}else if (position ==7){
				imageLayout = inflater.inflate(R.layout.fragment_tutorial_finishpagefrance, null);				
			}
						
			((ViewPager) container).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager keeps no adapter state across recreation.
			return null;
		}

		@Override
		public void startUpdate(View container) {}
	}
	
	/**
	 * Each run shows the next hand frame and reposts itself every 100 ms, about 2.9 s for 29
	 * frames. Frame names are zero-padded to four digits: indexMano 7 loads mano0007.png, 12 loads
	 * mano0012.png. The first frame makes the view visible; after frame 29 it is hidden and the
	 * counter is set to 1.
	 */
	private Runnable runnableMano = new Runnable() {  
		@Override
		public void run() {
				
			if (indexMano<29){
			indexMano++;
			
			if (indexMano == 1)
				mano.setVisibility(View.VISIBLE);
			
			if (indexMano<10)
    		mano.setImageBitmap(AppUtils.loadResourceFromObb("mano000"+indexMano+".png","general/"));
    		else
    			mano.setImageBitmap(AppUtils.loadResourceFromObb("mano00"+indexMano+".png","general/"));
    		    		
			handlerMano.postDelayed(runnableMano, 100);
			}else{
				mano.setVisibility(View.INVISIBLE);
				indexMano = 1;
				handlerMano.removeCallbacks(runnableMano); 
			}

		}  
    };  

	/**
	 * Lifts the caption in proportion to the swipe: the lift grows linearly from 0 to 300 px at
	 * half the screen width, then falls back to 0 at a full width. With screenWidth 1080, an
	 * offset of 270 gives 270*300/540 = 150 and an offset of 810 gives (1080-810)*300/540 = 150,
	 * so both set the top margin to topTexto - 150. Integer division truncates the result.
	 */
	private void modifyParams(int positionOffsetPixels) {

		if (positionOffsetPixels>AppUtils.screenWidth/2){
			topAnimText = (AppUtils.screenWidth - positionOffsetPixels)*300 / (AppUtils.screenWidth/2);
			Log.v("Tutorial", "topAnimText" +topAnimText);
			topAnimText = topTexto - topAnimText;
		}else{
			topAnimText = positionOffsetPixels*300 / (AppUtils.screenWidth/2);
			Log.v("Tutorial", "topAnimText" +topAnimText);
			topAnimText = topTexto-topAnimText;
		}

		Log.v("Tutorial", "topAnimText" +topAnimText);



		// The cast requires the caption's parent to be a RelativeLayout; only the top margin
		// changes, the other margins are kept.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)textoTutorial.getLayoutParams();
		Log.v("Tutorial", "Relative params top= "+ params.topMargin);		;
		params.setMargins(params.leftMargin, topAnimText, params.rightMargin, params.bottomMargin);
		textoTutorial.setLayoutParams(params); // causes layout update
	}

	@Override
	public void onDestroyView() {		
		super.onDestroyView();
		// Cancelling both handlers keeps a pending hand frame or menu transaction from running
		// against views that no longer exist.
		handlerMano.removeCallbacks(runnableMano);
		handlerMenu.removeCallbacksAndMessages(null);

		// relTotal is null only if onCreateView never reached its lookup.
		if (relTotal!=null)			
			AppUtils.unbindDrawables(relTotal);
		
		activity.cleanup();
	}

}
