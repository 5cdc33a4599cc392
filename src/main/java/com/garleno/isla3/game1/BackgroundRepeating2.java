/*
 * Scrolls a horizontally repeating background by drawing its background bitmap twice, side by
 * side, at an offset x that moves left on each update. A GameLoop thread posts update() and
 * invalidate() to the UI thread about once every FRAME_PERIOD ms. speedX sets how many pixels each
 * update moves, and incrementDecrementFPS changes the period. The volatile running flag, written
 * from the UI thread, ends the loop.
 */
package com.garleno.isla3.game1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garleno.dinoadventuresru.MainActivity;

public class BackgroundRepeating2 extends ImageView 
{	
	Context ctx;
	
	Bitmap bitmap;
	/**
	 * x is the left edge of the first copy in pixels. It drops by speedX on each update and is
	 * wrapped back in draw.
	 */
	int speedX=1,x=0;
	
	MainActivity main;
		
	int bitmapHeight;
	
	int FRAME_RATE = 10;
	/**
	 * Volatile so that the loop thread sees a false written by cancelAnimations or destroyView.
	 */
	public volatile boolean running = true;
		
	private GameLoop gameLoop;
		
	public BackgroundRepeating2(Context context, AttributeSet attrs, int defStyle) 
	{
        super(context, attrs, defStyle);
        ctx=context;
        main = (MainActivity)ctx;
        init();        
    }

    public BackgroundRepeating2(Context context, AttributeSet attrs) 
    {
    	super(context, attrs);
    	ctx=context;
    	main = (MainActivity)ctx;
    	init();
    }
    
    public BackgroundRepeating2(Context context) 
    {
    	super(context);
    	ctx=context;
    	main = (MainActivity)ctx;
    	init();

    }
    
    /**
     * The view's background must be a BitmapDrawable, or the cast throws. Its bitmap is the one
     * draw tiles.
     */
    private void init()
    {
    	BitmapFactory.Options BitMapOptions = new BitmapFactory.Options();
    	
		BitMapOptions.inPreferredConfig = Bitmap.Config.RGB_565;

    	BitmapDrawable fondo=(BitmapDrawable) getBackground();
		bitmap=fondo.getBitmap();
    }
		
	/**
	 * Starts the loop thread only the first time; later calls only change the speed.
	 */
	public void startAnimation(int speed)
	{
		speedX=speed;
        if (gameLoop == null)
        {
            gameLoop = new GameLoop();
            gameLoop.start();          
        }
	}
	
	public void update() 
	{
	    x -= speedX;
	} 
		
	public void setScrollSpeed(int speed)
	{
		speedX=speed;				
	}
		
	public void cancelAnimations()
	{
		running=false;
		try 
		{
			if(gameLoop!= null)
			{
				gameLoop.interrupt();
	       		gameLoop=null;       
			}			
		}
		catch (Exception e){}   	   	
	}
		
	/**
	 * Draws only the two copies and doesn't call super. Wrap example: with a bitmap 800 px wide
	 * and x at -801, the copies are drawn at -801 and -1, then x becomes -1.
	 */
	@Override
	public void draw(Canvas canvas) 
	{
     canvas.drawBitmap(bitmap, x, 0, null);
     canvas.drawBitmap(bitmap, x+bitmap.getWidth(), 0, null);
     if (x < -bitmap.getWidth()) x+=bitmap.getWidth();
	
	};
	
	public void incrementDecrementFPS(boolean apuja)
	{
		if (gameLoop!=null) gameLoop.incrementDecrementFPS(apuja);
	}
	
	/**
	 * Stops the loop only if it was started. The thread isn't interrupted, so it exits after its
	 * current cycle.
	 */
	public void destroyView()
	{
		if (gameLoop!=null)
		{
			running = false;		
		}
	}
	
	private class GameLoop extends Thread 
	{  		  
	    private int MAX_FRAME_SKIPS=5;
	    /**
	     * Target time per frame in ms, kept between 5 and 70 by incrementDecrementFPS.
	     */
	    private int FRAME_PERIOD = 20;
	    	   
	    /**
	     * When apuja is true the period gets shorter (faster): by 10 above 30, otherwise by 2,
	     * with a floor of 5. When it is false the period gets longer: by 3 below 30, otherwise by
	     * 5, with a cap of 70. From 20, true gives 18 and false gives 23.
	     */
	    public void incrementDecrementFPS(boolean apuja)
	    {
	    	if (apuja)
	    	{
	    		if (FRAME_PERIOD>30) FRAME_PERIOD-=10;
	    		else FRAME_PERIOD-=2;
	    		if (FRAME_PERIOD<5) FRAME_PERIOD=5;
	    	}
	    	else
	    	{
	    		if (FRAME_PERIOD<30) FRAME_PERIOD+=3;
	    		else FRAME_PERIOD+=5;
	    		if (FRAME_PERIOD>70) FRAME_PERIOD=70;
	    	}
	    }    
		
		public void run() 
	    {
	    	long beginTime;     // the time when the cycle begun
	        long timeDiff;        // the time it took for the cycle to execute
	        int sleepTime;        // ms to sleep (<0 if we're behind)
	        int framesSkipped;    // number of frames being skipped
			
	        while (running)
	        { 
	            // At the cap of 70 no frames are posted, so scrolling pauses while the loop keeps
	            // checking running.
	            if (FRAME_PERIOD<70)
	            {
	            	beginTime = System.currentTimeMillis();
	                framesSkipped = 0;  // resetting the frames skipped
	                	     	
	                main.runOnUiThread(new Runnable() 
	                {
							public void run() {
								update();
								invalidate();
								
							}
					 });
	                
	    			// runOnUiThread called from this thread only queues the runnable, so timeDiff
	    			// covers posting and not the drawing.
	    			timeDiff = System.currentTimeMillis() - beginTime;
	                sleepTime = (int)(FRAME_PERIOD - timeDiff);	
	                
	                if (sleepTime > 0) 
	                {
	                    try 
	                    {
	                        // send the thread to sleep for a short period
	                        Thread.sleep(sleepTime);
	                    } catch (InterruptedException e) {}
	                }
	
	                // While the cycle ran over, an extra update is posted for each whole period
	                // behind, with at most MAX_FRAME_SKIPS extra per cycle.
	                while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS) 
	                {
	                    // we need to catch up
	                	main.runOnUiThread(new Runnable() {
							
							public void run() {
								update();
								invalidate();
								
							}
						});
					    
	                    sleepTime += FRAME_PERIOD;	// add frame period to check if in next frame
		                framesSkipped++;
	                }  
	            }          
	        } 	        
		}
	}
}
