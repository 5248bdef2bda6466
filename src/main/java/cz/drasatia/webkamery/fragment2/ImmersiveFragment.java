package cz.drasatia.webkamery.fragment2;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.i;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.e;
import android.view.View;

import cz.drasatia.webkamery.app.AnalyticsHelper;
import cz.drasatia.webkamery.app.WebcamApp;

/**
 * Base fragment with screen logging, injection and immersive mode toggling.
 */
public abstract class ImmersiveFragment extends i {

    protected SwipeRefreshLayout swipeRefresh;

    protected AnalyticsHelper appComponent;

    protected abstract String getScreenName();

    @Override
    public void y() {
        super.y();
        // appComponent comes from the injection in a(Bundle). If that injection did not run, this
        // throws NullPointerException.
        appComponent.logScreen(getScreenName());
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        WebcamApp.getAppComponent().inject(this);

        f(true);
    }

    /**
     * Full screen on api14+ and hidden actionbar.
     */
    @SuppressLint("NewApi")
    protected int enterImmersive(e supportActivity) {

        //nastaveni:ui
        View decorView = supportActivity.getWindow().getDecorView();
        android.support.v7.app.a_2 actionBar = supportActivity.h();

        // Fullscreen mode
        if (Build.VERSION.SDK_INT >= 14) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        actionBar.c();

        // Returns 1 for immersive and 0 for normal, the values the toggle methods expect back.
        return 1;
    }

    /**
     * Restores system UI and shows the AppCompat actionbar
     */
    @SuppressLint("NewApi")
    protected int exitImmersive(e supportActivity) {

        //nastaveni:ui
        View decorView = supportActivity.getWindow().getDecorView();
        android.support.v7.app.a_2 actionBar = supportActivity.h();

        // Leave fullscreen mode
        if (Build.VERSION.SDK_INT >= 14) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        actionBar.b();
        return 0;
    }

    /**
     * A toggle of 0 enters immersive and anything else exits. Feeding the return value back
     * alternates modes: 0 gives 1, then 1 gives 0.
     */
    protected int toggleImmersive(int toggle, e activity) {
        if (toggle == 0) {
            return enterImmersive(activity);
        } else {
            return exitImmersive(activity);
        }
    }

    /**
     * Reverse mapping: a non-zero toggle enters immersive.
     */
    protected int toggleImmersiveInverted(int toggle, e activity) {
        if (toggle != 0) {
            return enterImmersive(activity);
        } else {
            return exitImmersive(activity);
        }
    }

    protected e getAppActivity() {
        return (e) this.m();
    }
}
