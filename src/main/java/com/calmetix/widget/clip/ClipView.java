/*
 * Darkens everything outside a centered square and outlines that square in white, as a crop frame
 * laid over other content. The square's side is the view width minus twice BORDERDISTANCE, so it
 * is recomputed from the current size on every draw.
 */
package com.calmetix.widget.clip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ClipView extends View
{
	/**
	 * Gap in pixels between each side edge of the view and the square, used as the left and right
	 * margin.
	 */
	public static final int BORDERDISTANCE = 50;
	private Paint mPaint = new Paint();
	
	public ClipView(Context context)
	{
	        this(context, null);
	}

	public ClipView(Context context, AttributeSet attrs)
	{
	        this(context, attrs, 0); 
	}

	public ClipView(Context context, AttributeSet attrs, int defStyle)
	{
	        super(context, attrs, defStyle);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		int width = getWidth();
		int height = getHeight();
		// Example: width 500 and height 800 give a side of 400, so the square spans x 50 to 450
		// and y 200 to 600.
		int borderlength = width - 2*BORDERDISTANCE;
		
		// Alpha 0xAA over black dims the content without hiding it, and the four rectangles tile
		// the area around the square without overlapping.
		mPaint.setColor(0xAA000000);
         
        // 上
        Rect topRect = new Rect(0, 0, width, (height-borderlength)/2); 
        canvas.drawRect(topRect, mPaint);
        // 下
        Rect bottomRect = new Rect(0, (height+borderlength)/2, width, height); 
        canvas.drawRect(bottomRect, mPaint);
        // 左
        Rect leftRect = new Rect(0, (height-borderlength)/2, BORDERDISTANCE, (height+borderlength)/2); 
        canvas.drawRect(leftRect, mPaint);
        // 右
        Rect rightRect = new Rect(BORDERDISTANCE+borderlength, (height-borderlength)/2, width, (height+borderlength)/2); 
        canvas.drawRect(rightRect, mPaint);
        
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setStrokeWidth(2);
        // 上
        canvas.drawLine(BORDERDISTANCE, (height - borderlength)/2, width-BORDERDISTANCE, (height - borderlength)/2, mPaint);
        // 下
        canvas.drawLine(BORDERDISTANCE, (height + borderlength)/2, width-BORDERDISTANCE, (height + borderlength)/2, mPaint);
        // 左
        canvas.drawLine(BORDERDISTANCE, (height - borderlength)/2, BORDERDISTANCE, (height + borderlength)/2, mPaint);
        // 右
        canvas.drawLine(width-BORDERDISTANCE, (height - borderlength)/2, width-BORDERDISTANCE, (height + borderlength)/2, mPaint);
	}
}
