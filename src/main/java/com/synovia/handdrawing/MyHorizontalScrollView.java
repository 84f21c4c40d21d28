/*
 * Horizontal scroll view that lets one owner follow scrolling. After the superclass handles each
 * scroll position change, the new and old positions are forwarded to the registered listener, if
 * any.
 */
package com.synovia.handdrawing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView  extends HorizontalScrollView
{
    // interface to communicate with owner
    public interface OnScrollChangedListener
    {
        void onScrolled(int x, int y, int oldX, int oldY);
    };

    // Listener variable
    public OnScrollChangedListener scrollListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);

        if (this.scrollListener != null)
        {
            // Called on every position change. The listener may be set through the setter or the
            // public field directly, and null turns forwarding off.
            this.scrollListener.onScrolled(l, t, oldl, oldt);
        }
    }

    //----------------------------------------------------------------------
    // Constructor
    public MyHorizontalScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    //----------------------------------------------------------------------
    // set scroll listener
    public void setOnScrollChangedListener(OnScrollChangedListener listener)
    {
        scrollListener = listener;
    }
    //----------------------------------------------------------------------
}
