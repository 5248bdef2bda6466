/*
 * Base for fragments that log a screen view on each resume, pull their dependencies from the app
 * component in onCreate, and switch the host activity between fullscreen with a hidden action bar
 * and normal UI with a visible one. onCreate must run before onResume so analytics is set. The
 * immersive helpers return 1 after entering and 0 after leaving. Feeding that result back into
 * toggleImmersive therefore alternates the mode.
 */
package cz.drasatia.webkamery.fragment2;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;

import cz.drasatia.webkamery.app.AnalyticsHelper;
import cz.drasatia.webkamery.app.WebcamApp;

/**
 * Base fragment with screen logging, injection and immersive mode toggling.
 */
public abstract class ImmersiveFragment extends Fragment {

    /**
     * Assigned by subclasses such as GridFragment.onCreateView and may stay null when the layout
     * has no swipe container.
     */
    protected SwipeRefreshLayout swipeRefresh;

    protected AnalyticsHelper analytics;

    protected abstract String getScreenName();

    @Override
    public void onResume() {
        super.onResume();
        // analytics comes from the injection in onCreate(Bundle). If that injection did not run,
        // this throws NullPointerException.
        analytics.logScreen(getScreenName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The call uses the static type ImmersiveFragment, so Java picks the component's inject
        // method for that type. Subclass-only fields such as apiClient need their own inject call,
        // as WebcamListFragment.onCreate makes.
        WebcamApp.getAppComponent().inject(this);

        // Without this, subclasses' onCreateOptionsMenu, such as GridFragment's grid menu, is
        // never called.
        setHasOptionsMenu(true);
    }

    /**
     * Full screen on api14+ and hidden actionbar.
     */
    @SuppressLint("NewApi")
    protected int enterImmersive(AppCompatActivity supportActivity) {

        //nastaveni:ui
        View decorView = supportActivity.getWindow().getDecorView();
        androidx.appcompat.app.ActionBar actionBar = supportActivity.getSupportActionBar();

        // Fullscreen mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The API level guard wraps the ICE_CREAM_SANDWICH-era flag; the fullscreen flag hides
            // the status bar.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        // Requires a support action bar; a null one throws NullPointerException.
        actionBar.hide();

        return 1;
    }

    /**
     * Restores system UI and shows the AppCompat actionbar
     */
    @SuppressLint("NewApi")
    protected int exitImmersive(AppCompatActivity supportActivity) {

        //nastaveni:ui
        View decorView = supportActivity.getWindow().getDecorView();
        androidx.appcompat.app.ActionBar actionBar = supportActivity.getSupportActionBar();

        // Leave fullscreen mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // SYSTEM_UI_FLAG_VISIBLE clears the fullscreen flag set by enterImmersive.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        actionBar.show();
        return 0;
    }

    /**
     * A toggle of 0 is the non-immersive state and enters; any other value exits. For example, 0
     * returns 1, and passing 1 back returns 0.
     */
    protected int toggleImmersive(int toggle, AppCompatActivity activity) {
        if (toggle == 0) {
            return enterImmersive(activity);
        } else {
            return exitImmersive(activity);
        }
    }

    /**
     * This is the reverse of toggleImmersive: a non-zero toggle enters and 0 exits. For example, 1
     * enters and returns 1.
     */
    protected int toggleImmersiveInverted(int toggle, AppCompatActivity activity) {
        if (toggle != 0) {
            return enterImmersive(activity);
        } else {
            return exitImmersive(activity);
        }
    }

    /**
     * Returns null when detached, and throws ClassCastException if the host is not an
     * AppCompatActivity.
     */
    protected AppCompatActivity getAppActivity() {
        return (AppCompatActivity) this.getActivity();
    }
}
