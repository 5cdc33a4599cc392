/*
 * Gathers app-wide helpers: screen and density flags, system-font typefaces, a connectivity check,
 * bitmap loading from the downloaded resource folder, bounded random numbers, timestamps, dp
 * conversion and two recursive walks over view trees. Most members are static and share public
 * static fields, so loadResourceFromObb depends on expansionFilePath and dpToPx on density having
 * been assigned first. An instance only wraps the private preferences file, which the test base
 * also writes its server setting into.
 */
package com.garleno.pack;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class AppUtils {
	public static boolean isBarraBottom=false;
	public static boolean isTablet=false;
	public static boolean isLargeScreen=false;
	public static boolean isXLargeScreen=false;
	public static boolean isMdpi=false;
	public static boolean isHdpi=false;
	public static boolean isXhdpi=false;
	public static boolean isXxhdpi=false;
	public static boolean isXxxhdpi=false;
	public static boolean isTvdpi=false;
	public static String expansionFilePath;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Starts at 1, so dpToPx(10) gives 10.0 until density is set; at density 2 it gives 20.0.
	 */
	public static float density=1;
	private static Random random=new Random();

	private SharedPreferences prefs;

	public AppUtils(Context context){
		prefs=context.getSharedPreferences("dinoadventures", Context.MODE_PRIVATE);
	}

	//Fuentes: no hay ficheros de fuente en la app, usamos las del sistema
	public Typeface getTipoCN(){ return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD); }
	public Typeface getTipoToasted(){ return Typeface.create(Typeface.SERIF, Typeface.BOLD); }
	public Typeface getTipoMyriadRegular(){ return Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL); }
	public Typeface getTipoMyriadSemibold(){ return Typeface.create("sans-serif-medium", Typeface.NORMAL); }

	public SharedPreferences getSharedPreferences(){ return prefs; }

	public boolean getConnexio(Context context){
		ConnectivityManager cm=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which yields false here.
		NetworkInfo info=cm.getActiveNetworkInfo();
		return info!=null&&info.isConnected();
	}

	//Carga una imagen de los recursos descargados
	public static Bitmap loadResourceFromObb(String name, String folder){
		// The folder is joined to the name with no separator, so it must end in a slash:
		// general_btn_exit.png in general/ reads
		// expansionFilePath/Drawables/general/general_btn_exit.png, and decodeFile returns null
		// when the file is missing or can't be decoded.
		return BitmapFactory.decodeFile(expansionFilePath+"/Drawables/"+folder+name);
	}

	//Aleatorio entre min y max, los dos incluidos
	public static int getRandom(int min, int max){
		// An inverted range returns min rather than passing a bound of zero or less to nextInt,
		// which would throw.
		if(max<min) return min;
		// getRandom(11, 49) calls nextInt(39), getting 0 to 38, so the result spans 11 to 49.
		return min+random.nextInt(max-min+1);
	}

	public static String getTimeStamp(){
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public static float dpToPx(int dp){
		return dp*density;
	}

	public static void unbindDrawables(View view){
		if(view==null) return;
		Drawable fondo=view.getBackground();
		if(fondo!=null) fondo.setCallback(null);
		if(view instanceof ImageView) ((ImageView)view).setImageDrawable(null);
		// Only groups that are not AdapterViews are descended into; children of an AdapterView
		// keep their drawables.
		if(view instanceof ViewGroup&&!(view instanceof AdapterView)){
			ViewGroup vg=(ViewGroup)view;
			for(int i=0;i<vg.getChildCount();i++) unbindDrawables(vg.getChildAt(i));
		}
	}

	//Habilita o deshabilita el grupo y todos sus hijos
	public static void disableEnableControls(boolean enable, ViewGroup vg){
		vg.setEnabled(enable);
		for(int i=0;i<vg.getChildCount();i++){
			View child=vg.getChildAt(i);
			child.setEnabled(enable);
			if(child instanceof ViewGroup) disableEnableControls(enable, (ViewGroup)child);
		}
	}
}
