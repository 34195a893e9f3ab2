/*
 * Compass image that rotates its drawable around the view centre by the current azimuth before
 * drawing, so the dial turns opposite to the heading.
 */
package com.mivavio.fishinmobile;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

public class DashBoardCompassCustomDrawableView extends ImageView {
	
	public Float azimut;
	
	public DashBoardCompassCustomDrawableView(Context context) {
        super(context);
        setImageResource(R.drawable.compass);
    }
	
	@Override
    protected void onDraw(Canvas canvas) {
		int measuredWidth = getWidth();
		int measuredHeight = getHeight();
		int cx =  measuredWidth/ 2;
	    int cy =  measuredHeight/ 2;
	    if(azimut != null)
	    	canvas.rotate(-azimut * 360 / (2*3.14159f), cx, cy);
        super.onDraw(canvas);
    }
}
