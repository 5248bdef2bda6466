/*
 * Lets a pager holding zoomable photos keep working when its superclass throws
 * IllegalArgumentException while intercepting a touch.
 */
package cz.drasatia.webkamery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that swallows the IllegalArgumentException PhotoView's pinch zoom can cause.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the event with the child view, so the pager skips this
            // gesture instead of crashing.
            return false;
        }
    }
}
