/*
 * Floats one view over an activity's content. show() adds a full-screen FrameLayout to the
 * activity with addContentView, asks the subclass's getView for the child, and places it with
 * wrap-content params at the stored gravity and margins. The container is rebuilt only when none
 * exists yet or it belongs to a different activity; otherwise show() and hide() just toggle its
 * visibility. setGravity may be called before or after show(), and once a layout exists it pushes
 * the new params to it.
 */
package com.braroza.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.braroza.utils.SystemUtils;

public abstract class FlowView {
	protected View mView ;
    protected FrameLayout  mLayout ;
    protected int mXMargin = 10;
    protected int mYMargin = 10;
    int mGravity;
    protected FrameLayout.LayoutParams mLayoutParams ;
    public FlowView(int xMargin , int yMargin ,int gravity)
    {
        mXMargin = xMargin ;
        mYMargin = yMargin ;
        mGravity = gravity ;
        mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 
        		FrameLayout.LayoutParams.WRAP_CONTENT, gravity );
    }
    public FlowView()
    {    	
    	this(10,10,Gravity.LEFT|Gravity.TOP);
    }
    
    /**
     * Margins go onto the new params here only when a layout already exists; before the first
     * show(), show() itself applies them when it adds the view.
     */
    public void setGravity(int xMargin , int yMargin , int gravity)
    {    	
    	mXMargin = xMargin;
    	mYMargin = yMargin;
    	mGravity = gravity;
    	mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 
        		FrameLayout.LayoutParams.WRAP_CONTENT, gravity );        
        if( mLayout != null ){        	
        	SystemUtils.d ("updateViewLayout, mXMargin:%d, mYMargin:%d", mXMargin, mYMargin);
        	mLayoutParams.setMargins(mXMargin, mYMargin, mXMargin, mYMargin);
        	mLayout.updateViewLayout(mView, mLayoutParams);	        	
        }
    }
    
    public void show( Activity ac )
    {
    	SystemUtils.d ("FlowWindow, " + this.toString() + " show");
    	// Comparing contexts means showing on another activity builds a fresh container and child
    	// there, while the earlier container stays in the previous activity.
    	if( mLayout == null ||  mLayout.getContext().equals(ac) == false )
    	{
        	SystemUtils.d ("FlowWindow new open" );
        	mLayout = new FrameLayout( ac );
    		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
    		ac.addContentView(mLayout, params);

    		mView = getView(ac);    		
    		mLayoutParams.setMargins(mXMargin, mYMargin, mXMargin, mYMargin);
                    
	        mLayout.addView( mView, mLayoutParams );
    	}
    	
    	mLayout.setVisibility(View.VISIBLE);
    }
    public abstract View getView(Activity ac);
    
    /**
     * False before the first show() and after hide(), because isShown also requires the container
     * to be visible.
     */
    public boolean isShown(){
	    return mLayout != null && mLayout.isShown();
   }
    
    public void hide()
    {
    	if( mLayout != null  )
    	{
    		mLayout.setVisibility( View.GONE );
    	}
    }

}
