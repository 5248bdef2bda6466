/*
 * Shows one webcam full-screen on a TV: it loads the webcam's image, shows its name, category and
 * distance, and lets the user toggle it as a favorite. onCreate postpones the shared-element enter
 * transition. Whichever comes first starts it: the image load finishing, the image load failing,
 * or the run fallback after 500 ms. Whether the webcam is a favorite comes from a cursor loader
 * that queries the favorites provider by the webcam URL, and the star icon follows favoriteState,
 * which only onLoadFinished changes. The description panel hides 5 s after the last scheduleHide
 * call; the select key shows it again when it is hidden.
 */
package cz.drasatia.webkamery.tv.activity;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import javax.inject.Inject;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.api.model.Webcam;
import cz.drasatia.webkamery.app.AnalyticsHelper;
import cz.drasatia.webkamery.app.WebcamApp;
import cz.drasatia.webkamery.provider.FavColumns;
import cz.drasatia.webkamery.provider.FavContentProvider;
import cz.drasatia.webkamery.provider.task.AddFavTask;
import cz.drasatia.webkamery.provider.task.DeleteFavTask;
import cz.drasatia.webkamery.tv.recommendation.UpdateRecommendationsService;

@SuppressLint("NewApi")
public class TVDetailActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, Runnable {
    private final String tag = "DetailActivity";
    @Inject
    AnalyticsHelper tracker;
    private Webcam webcam;
    /**
     * Button toggling the favorite state of this webcam
     */
    private Button favButton;
    /**
     * Current favorite state of this webcam: 0 = not favorite, 1 = favorite
     */
    private int favoriteState = 0;
    private LinearLayout descriptionLayout;
    /**
     * Carries only the transition fallback posted in onCreate, so the Glide callbacks'
     * removeCallbacksAndMessages(null) cancels exactly that fallback.
     */
    private Handler handler = new Handler();
    /**
     * Posted on descriptionLayout rather than on handler, so clearing handler never cancels a
     * pending hide.
     */
    private Runnable hideDescriptionRunnable = new Runnable() {
        @Override
        @SuppressLint("NewApi")
        public void run() {
            descriptionLayout.setVisibility(View.GONE);
        }
    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebcamApp.getAppComponent().inject(this);
        setContentView(R.layout.activity_detail_tv);
        // Holds the enter transition so the shared image does not animate into an empty view; the
        // Glide listener or run() releases it.
        ActivityCompat.postponeEnterTransition(this);

        // Fallback so a slow image load does not keep the screen waiting; the Glide callbacks
        // remove it once they have started the transition.
        handler.postDelayed(this, 500);

        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootDetail);
        LayoutTransition transition = rootLayout.getLayoutTransition();
        // CHANGING makes the root animate size changes of its children, such as the description
        // panel going GONE.
        transition.enableTransitionType(LayoutTransition.CHANGING);

        favButton = (Button) findViewById(R.id.favButton);
        favButton.setOnClickListener(this);


        // The caller must supply a Webcam under this key, as TVMainActivity.onItemClicked does;
        // the lines below dereference it without a null check.
        webcam = getIntent().getParcelableExtra("detail-webcam");
        ImageView image = (ImageView) findViewById(R.id.detailImage);
        // Must match the name TVMainActivity passes to makeSceneTransitionAnimation, or the shared
        // image will not animate between the screens.
        ViewCompat.setTransitionName(image, "DetailActivitySharedImage");

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        loadImage(webcam, image, progressBar);

        descriptionLayout = (LinearLayout) findViewById(R.id.detailDescription);

        scheduleHide();

        TextView textView = (TextView) findViewById(R.id.textViewHeader);
        TextView textView2 = (TextView) findViewById(R.id.textViewSubHeader);

        textView.setText(webcam.name);
        String text = webcam.category.name;
        // Distance is appended only when positive: a webcam at 0 shows just the category name,
        // otherwise "category / " plus getDistance formatted for the configured unit system.
        if (webcam.distance > 0) {
            int unitSystem = getResources().getInteger(R.integer.default_unit_system);
            text += " / " + webcam.getDistance(unitSystem);
        }
        textView2.setText(text);

        Bundle bundle = new Bundle();
        bundle.putString("fav", webcam.url);
        // Loader id 1 with the webcam URL in the bundle; restartLoader drops any earlier load, so
        // onLoadFinished reflects this query.
        getLoaderManager().restartLoader(1, bundle, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.logScreen("TVDetailActivity");
        tracker.logEvent("TVDetail", webcam.category.name, webcam.name);
    }

    private void scheduleHide() {
        // Removing first makes repeated calls restart the 5 s countdown instead of stacking
        // several hides.
        descriptionLayout.removeCallbacks(hideDescriptionRunnable);
        descriptionLayout.postDelayed(hideDescriptionRunnable, 5000);
    }

    private void loadImage(Webcam webcam, final ImageView imageView, final ProgressBar progressBar) {
        progressBar.setVisibility(View.VISIBLE);
        // With no webcam or URL the progress bar stays visible and only the run() fallback starts
        // the transition.
        if (webcam != null && webcam.url != null) {
            Glide.with(this)
                    .load(webcam.url)
                    .listener(new RequestListener<Drawable>() {
                        // Returning true tells Glide the failure is handled, so it sets no error
                        // drawable of its own over the warning icon.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            imageView.setImageResource(R.drawable.ic_alerts_and_states_warning);
                            progressBar.setVisibility(View.GONE);
                            // The transition is started right here, so the pending 500 ms fallback
                            // is no longer needed.
                            handler.removeCallbacksAndMessages(null);
                            ActivityCompat.startPostponedEnterTransition(TVDetailActivity.this);

                            return true;
                        }

                        // Returning false lets Glide place the drawable into imageView itself.
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            handler.removeCallbacksAndMessages(null);
                            ActivityCompat.startPostponedEnterTransition(TVDetailActivity.this);
                            return false;
                        }
                    }
                    )
                    .into(imageView);
        }
    }

    /**
     * Reached only if neither Glide callback cleared handler within 500 ms of onCreate.
     */
    @Override
    public void run() {
        ActivityCompat.startPostponedEnterTransition(this);
    }

    @Override
    public boolean onSearchRequested() {
        Intent intent = new Intent(this, TVSearchActivity.class);
        startActivity(intent);
        return true;
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The select key of a gamepad or d-pad brings the hidden description back
        boolean handled = false;
        // Both tests mask the event source bits, so a device that reports gamepad or d-pad among
        // other sources qualifies.
        if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (event.getSource() & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD) {
            int count = event.getRepeatCount();

            // Only the first press counts; auto-repeats of a held key fall through to super.
            if (count == 0) {
                if (isSelectKey(keyCode)) {
                    if (descriptionLayout.getVisibility() == View.GONE) {
                        descriptionLayout.setVisibility(View.VISIBLE);
                        scheduleHide();
                    }
                    // Select is consumed even when the panel is already visible, and in that case
                    // the countdown is not restarted.
                    handled = true;
                }
            }

            if (handled) {
                return true;
            }
        }

        // Do not handle, let it fall through
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The centre of a d-pad or the A button of a gamepad.
     */
    private static boolean isSelectKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A;
    }

    @SuppressLint("NewApi")
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        String favQuery = bundle.getString("fav");
        Log.v(tag, "onCreateLoader:" + favQuery);
        // Matches favorites rows whose Url equals the webcam URL, passed as a bound argument.
        return new CursorLoader(this, FavContentProvider.CONTENT_URI,
                FavColumns.PROJECTION,
                "Url = ?",
                new String[]{favQuery},
                "_id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        int count = cursor.getCount();
        Log.v(tag, "onLoadFinished:" + count);
        // Any matching row means favorite, so duplicate rows still give state 1.
        if (count > 0) {
            setFavoriteOn();
        } else {
            setFavoriteOff();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void setFavoriteOn() {
        Log.v(tag, "setFavoriteOn");
        this.favoriteState = 1;
        updateFavoriteIcon();
    }

    private void updateFavoriteIcon() {
        // Values other than 0 and 1 leave the icon unchanged.
        switch (this.favoriteState) {
            case 0:
                this.favButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_toggle_star_outline, 0, 0, 0);
                break;
            case 1:
                this.favButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_toggle_star, 0, 0, 0);
                break;
        }
    }

    private void setFavoriteOff() {
        Log.v(tag, "setFavoriteOff");
        this.favoriteState = 0;
        updateFavoriteIcon();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.favButton) {
            toggleFavorite();
            scheduleHide();
        }

    }

    /**
     * Picks add or delete from the current state but does not change favoriteState itself; the
     * icon changes only when the loader delivers a new cursor. Recommendations are refreshed after
     * either action.
     */
    private void toggleFavorite() {
        if (this.favoriteState == 0) {
            new AddFavTask(webcam, this).execute();
        } else {
            new DeleteFavTask(webcam.id, this).execute();
        }

        Intent i = new Intent(this, UpdateRecommendationsService.class);
        // Queues the recommendations update under a fixed job id, so the TV recommendations can
        // reflect the changed favorites.
        UpdateRecommendationsService.enqueueWork(this, UpdateRecommendationsService.class, 654321, i);
    }
}
