/*
 * LinearLayout that holds an OnScrollListener with downMove and upMove callbacks, while its touch
 * interception simply defers to LinearLayout, so its touch handling matches a plain LinearLayout.
 */
package com.calmetix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ScrollLinearLayout extends LinearLayout {
    private static final String TAG = "ScrollLinearLayout";
    private OnScrollListener mScrollListener;
    private float startY = 0;

	public ScrollLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    public void setOnScrollListener(OnScrollListener scrollListener) {  
        mScrollListener = scrollListener;  
    } 
	
	@Override  
    public boolean onInterceptTouchEvent(MotionEvent ev) {  
		return super.onInterceptTouchEvent(ev);  
    }  
	  
	  
    public interface OnScrollListener {
    	void downMove();
    	void upMove();
    }   
}
