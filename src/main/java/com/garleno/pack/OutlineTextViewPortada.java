package com.garleno.pack;

import android.content.Context;
import android.util.AttributeSet;

//Titulo con contorno de la portada de las aventuras, declarado en el XML
public class OutlineTextViewPortada extends OutlineTextView {

	public OutlineTextViewPortada(Context context){
		super(context);
	}

	public OutlineTextViewPortada(Context context, AttributeSet attrs){
		super(context, attrs);
	}
}
