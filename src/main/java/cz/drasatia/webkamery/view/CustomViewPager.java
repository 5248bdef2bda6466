/*
 * Runs an automatic slideshow on a pager. startSlideshow sets the slideshow flag and posts
 * mRunnableNext after STEP_SPEED milliseconds. Each run moves one page forward and posts itself
 * again while the flag is still set. stopSlideshow clears the flag and removes the pending
 * callback.
 */
package cz.drasatia.webkamery.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The {@link CustomViewPager} implements the Slideshow functionality for basic ViewPager.
 */
public class CustomViewPager extends HackyViewPager {

    private static final String TAG = "CustomViewPager";
    /**
     * This is static, so setStepSpeed changes the delay for every instance, including slideshows
     * already running.
     */
    private static int STEP_SPEED = 4000;
    private boolean slideshow = false;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomViewPager(Context context) {
        super(context);
    }

    public void setStepSpeed(int SPEED) {
        STEP_SPEED = SPEED;
    }

    /**
     * Check whether the slideshow is running or not
     *
     * @return true if slideshow is running
     */
    public boolean isSlideshow() {
        return slideshow;
    }

    public void startSlideshow() {
        // Without this guard, a second start would begin a second callback chain and pages would
        // advance twice as often.
        if (slideshow) return;

        slideshow = true;
        MoveNextWithDelay();
    }

    public void stopSlideshow() {
        slideshow = false;
        removeCallbacks(mRunnableNext);
    }

    public boolean MoveNext() {
        if (getContext() == null) {
            return false;
        }

        int next = getCurrentItem() + 1;
        setCurrentItem(next);
        // If the pager did not land on next, for example because it stayed on its last page, the
        // code falls through and wraps to page 0.
        if (next == getCurrentItem()) {
            return true;
        }

        // loop back to the first page
        setCurrentItem(0);

        return true;
    }

    public void MoveNextWithDelay() {
        postDelayed(mRunnableNext, STEP_SPEED);
    }

    public void MovePrevious() {
        setCurrentItem(getCurrentItem() - 1);
    }

    Runnable mRunnableNext = new Runnable() {
        @Override
        public void run() {
            // Checking the flag here ends a chain whose callback had already fired when
            // stopSlideshow ran. A false result from MoveNext also ends the chain.
            if (slideshow && MoveNext())
                MoveNextWithDelay();
        }
    };
}
