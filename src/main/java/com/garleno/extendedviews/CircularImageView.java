/*
 * Image view that draws its bitmap as a circle whose diameter is the view's shorter side, scaling
 * the image so its shorter side fills that diameter. Drawables that are not bitmaps, and views not
 * yet measured, fall back to normal drawing.
 */
package com.garleno.extendedviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

//ImageView que pinta su imagen dentro de un circulo
public class CircularImageView extends ImageView {
	private final Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircularImageView(Context context){
		super(context);
	}

	public CircularImageView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas){
		Drawable drawable=getDrawable();
		if(!(drawable instanceof BitmapDrawable)||((BitmapDrawable)drawable).getBitmap()==null||getWidth()==0||getHeight()==0){
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap=((BitmapDrawable)drawable).getBitmap();
		float lado=Math.min(getWidth(), getHeight());
		// The shader is rebuilt on each draw, so a new bitmap set on the view is used at once.
		// CLAMP repeats edge pixels wherever the scaled image does not cover the circle.
		BitmapShader shader=new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix=new Matrix();
		// Example: a 200x100 bitmap in a 50x50 view scales by 0.5 to 100x50, and since the shader
		// is not offset the circle shows the left 50x50 of it.
		float escala=lado/Math.min(bitmap.getWidth(), bitmap.getHeight());
		matrix.setScale(escala, escala);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(getWidth()/2f, getHeight()/2f, lado/2f, paint);
	}
}
