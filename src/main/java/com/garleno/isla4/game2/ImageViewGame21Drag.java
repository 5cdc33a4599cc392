package com.garleno.isla4.game2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garleno.pack.AppUtils;

//Prenda que sube por el armario: empieza por debajo del borde de abajo de su contenedor (rel), sube a cada tic
//del juego, avisa cuando ya se ve entera (el juego lanza la siguiente) y cuando sale por arriba
public class ImageViewGame21Drag extends ImageView {

	//Avisos al juego
	public interface onEndAnimation {
		void onAnimationEnd(boolean correct);
		void onAnimationInsideScreen();
	}

	private String nomIdentificador="";
	private int tipoGeneral;
	private int tipoElement;
	private float startScale=1;
	private Bitmap bitmapCropped;
	private long timeTotal;
	//Separacion con la prenda siguiente: cuanto sube por encima del borde de abajo antes de lanzarla
	private int offsetBottomScreen;
	private RelativeLayout rel;
	private Rect regionDesti;
	private onEndAnimation listener;
	private boolean dragged=false;
	//Ya se ha lanzado la prenda siguiente
	private boolean launchNewElement=false;
	private boolean acabada=false;

	public ImageViewGame21Drag(Context context){
		super(context);
	}

	//Un tic: sube los mismos pixeles que el juego usa para calcular el periodo del tic
	public void uploadPosition(){
		if(acabada||rel==null) return;
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)getLayoutParams();
		params.bottomMargin+=pixelsPorTic();
		setLayoutParams(params);
		if(!launchNewElement&&params.bottomMargin>=offsetBottomScreen){
			launchNewElement=true;
			if(listener!=null) listener.onAnimationInsideScreen();
		}
		if(rel.getHeight()>0&&params.bottomMargin>=rel.getHeight()){
			acabada=true;
			if(listener!=null) listener.onAnimationEnd(false);
		}
	}

	private static int pixelsPorTic(){
		if(AppUtils.screenWidth>1300) return 5;
		if(AppUtils.screenWidth>850) return 3;
		return 1;
	}

	//Para la prenda y suelta su imagen
	public void clearAll(){
		acabada=true;
		listener=null;
		setImageBitmap(null);
		bitmapCropped=null;
	}

	public String getNomIdentificador(){ return nomIdentificador; }
	public void setNomIdentificador(String nomIdentificador){ this.nomIdentificador=nomIdentificador; }
	public int getTipoGeneral(){ return tipoGeneral; }
	public void setTipoGeneral(int tipoGeneral){ this.tipoGeneral=tipoGeneral; }
	public int getTipoElement(){ return tipoElement; }
	public void setTipoElement(int tipoElement){ this.tipoElement=tipoElement; }
	public float getStartScale(){ return startScale; }
	public void setStartScale(float startScale){ this.startScale=startScale; }
	public Bitmap getBitmapCropped(){ return bitmapCropped; }
	public void setBitmapCropped(Bitmap bitmapCropped){ this.bitmapCropped=bitmapCropped; }
	public void setTimeTotal(long timeTotal){ this.timeTotal=timeTotal; }
	public void setOffsetBottomScreen(int offsetBottomScreen){ this.offsetBottomScreen=offsetBottomScreen; }
	public RelativeLayout getRel(){ return rel; }
	public void setRel(RelativeLayout rel){ this.rel=rel; }
	public Rect getRegionDesti(){ return regionDesti; }
	public void setRegionDesti(Rect regionDesti){ this.regionDesti=regionDesti; }
	public void setOnEndAnimation(onEndAnimation listener){ this.listener=listener; }
	public boolean isDragged(){ return dragged; }
	public void setDragged(boolean dragged){ this.dragged=dragged; }
	public boolean isShowOtherElement(){ return launchNewElement; }
	public void setLaunchNewElement(boolean launchNewElement){ this.launchNewElement=launchNewElement; }
}
