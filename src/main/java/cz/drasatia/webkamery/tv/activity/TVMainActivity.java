/*
 * Builds the TV browse screen. After the location client connects and a location is found or found
 * unavailable, categories are loaded and a BrowseFragment gets an around-me row, a favorites row,
 * then one row per category. Loaders fill the around-me and category rows through the row adapters
 * they are handed. A cursor loader over the favorites provider fills the favorites row, with
 * distances recomputed from the last location. Selecting a webcam card restarts a 300 ms timer
 * whose task hops to the main thread through handler before Glide loads the background bitmap into
 * the BackgroundManager. Clicking a card opens TVDetailActivity with a shared image.
 */
package cz.drasatia.webkamery.tv.activity;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.location.LocationListener;

import javax.inject.Inject;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.api.ApiHelper;
import cz.drasatia.webkamery.api.model.Category;
import cz.drasatia.webkamery.api.model.Webcam;
import cz.drasatia.webkamery.app.AnalyticsHelper;
import cz.drasatia.webkamery.app.WebcamApp;
import cz.drasatia.webkamery.provider.FavColumns;
import cz.drasatia.webkamery.provider.FavContentProvider;
import cz.drasatia.webkamery.tv.activity.base.TVLocationActivity;
import cz.drasatia.webkamery.tv.loader.AroundMeLoader;
import cz.drasatia.webkamery.tv.loader.CategoriesLoader;
import cz.drasatia.webkamery.tv.loader.CategoryWebcamsLoader;
import cz.drasatia.webkamery.tv.presenter.CardPresenter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class TVMainActivity extends TVLocationActivity implements LoaderManager.LoaderCallbacks<Cursor>, OnItemViewClickedListener, LocationListener {
    private static int _backgroundDelay = 300; // Delay in ms before the background image is updated.
    protected BrowseFragment browseFragment;
    @Inject
    AnalyticsHelper tracker;
    /**
     * Null before the first selection and after onDestroy; otherwise the timer of the latest
     * selection.
     */
    private Timer backgroundTimer;
    /**
     * Read when the timer fires, so the task uses whatever webcam was selected last.
     */
    private String backgroundUri;
    private BackgroundManager backgroundManager;
    private DisplayMetrics displayMetrics;
    private final Handler handler = new Handler();
    /**
     * The favorites row adapter; loadFavorites assigns it just before starting the loader that
     * fills it.
     */
    private ArrayObjectAdapter favoritesAdapter;
    private ArrayObjectAdapter rowsAdapter;
    /**
     * Null until showLocation runs; favorites get computed distances only once it is set.
     */
    private Location lastLocation;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebcamApp.getAppComponent().inject(this);
        setContentView(R.layout.activity_tv_main);

        prepareBackgroundManager();

        browseFragment = (BrowseFragment) getFragmentManager().findFragmentById(R.id.browse_fragment);
        browseFragment.setHeadersState(BrowseFragment.HEADERS_ENABLED);
        browseFragment.setTitle(getString(R.string.app_name));
        browseFragment.setBadgeDrawable(getResources().getDrawable(R.drawable.ic_launcher, getTheme()));
        browseFragment.setOnSearchClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TVMainActivity.this, TVSearchActivity.class);
                startActivity(intent);
            }
        });
        browseFragment.setBrandColor(ContextCompat.getColor(this, R.color.fastlane_background));
        browseFragment.setSearchAffordanceColor(ContextCompat.getColor(this, R.color.search_opaque));

        // No rows are built here; building continues after the client connects, through
        // onConnected.
        apiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);

        // Rows are built later from showLocation or onLocationUnavailable, which both call
        // loadCategories.
        checkLocationPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.logScreen("TVMainActivity");
    }

    /**
     * Each call builds a fresh rows adapter and replaces the fragment's, so every location
     * delivered rebuilds all rows. Header ids are -1 for around me, 0 for favorites, then each
     * category's category_id. Rows are added empty and filled as their loaders finish.
     */
    private void loadRows(List<Category> mCategories, Location location) {
        rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

        CardPresenter cardPresenter = new CardPresenter();

        // AROUND ME
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);
        loadAroundMe(location, listRowAdapter);

        HeaderItem header = new HeaderItem(-1, getString(R.string.fragment_around_me));
        rowsAdapter.add(new ListRow(header, listRowAdapter));

        // FAVORITES
        ArrayObjectAdapter favoritesRowAdapter = new ArrayObjectAdapter(cardPresenter);
        loadFavorites(favoritesRowAdapter);

        header = new HeaderItem(0, getString(R.string.fragment_favorites));
        rowsAdapter.add(new ListRow(header, favoritesRowAdapter));

        // REST
        for (int i = 0; i < mCategories.size(); i++) {
            // One row per category in list order; an empty list leaves only the two fixed rows.
            ArrayObjectAdapter row;

            row = new ArrayObjectAdapter(cardPresenter);

            final Category c = mCategories.get(i);
            loadCategoryRow(c, location, row);

            header = new HeaderItem(c.category_id, c.name);
            rowsAdapter.add(new ListRow(header, row));
        }

        browseFragment.setAdapter(rowsAdapter);
        browseFragment.setOnItemViewSelectedListener(new BackgroundItemSelectedListener());
        browseFragment.setOnItemViewClickedListener(this);
    }

    private void loadFavorites(ArrayObjectAdapter adapter) {
        this.favoritesAdapter = adapter;
        // Loader id 1 with no bundle; restartLoader discards an earlier favorites load, so a
        // rebuilt row gets a fresh cursor.
        getLoaderManager().restartLoader(1, null, this);
    }

    @SuppressLint("NewApi")
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Every favorite, with no selection, ordered by the Distance column.
        return new CursorLoader(this, FavContentProvider.CONTENT_URI,
                FavColumns.PROJECTION,
                null,
                null,
                "Distance");
    }

    @SuppressLint("NewApi")
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.v("BrowseActivity", "onLoadFinished");
        Log.v("BrowseActivity", "cursor size: " + cursor.getCount());

        // Cleared first so a repeated delivery of the cursor does not duplicate cards.
        favoritesAdapter.clear();

        if (cursor.moveToFirst()) {
            // One Location object is reused for every row; only its latitude and longitude change
            // before distanceTo.
            Location mLatestLocation = new Location("webcam");
            while (!cursor.isAfterLast()) {
                Webcam webcam = new Webcam();
                webcam.name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));

                Category c = new Category();
                c.name = cursor.getString(cursor.getColumnIndexOrThrow("CatName"));
                c.category_id = cursor.getInt(cursor.getColumnIndexOrThrow("CatId"));
                webcam.category = c;
                webcam.url = cursor.getString(cursor.getColumnIndexOrThrow("Url"));
                webcam.thumb_url = cursor.getString(cursor.getColumnIndexOrThrow("ThumbUrl"));
                webcam.lat = cursor.getDouble(cursor.getColumnIndexOrThrow("Lat"));
                webcam.lon = cursor.getDouble(cursor.getColumnIndexOrThrow("Lon"));
                webcam.id = cursor.getInt(cursor.getColumnIndexOrThrow("Id"));

                // calculate distance on-fly if possible
                mLatestLocation.setLatitude(webcam.lat);
                mLatestLocation.setLongitude(webcam.lon);
                if (lastLocation != null) {
                    // distanceTo returns metres.
                    float distance = mLatestLocation.distanceTo(lastLocation);
                    Log.v("BrowseActivity", "distance for between:" + webcam.lat + "," + webcam.lon + " - " + lastLocation.getLatitude() + "," + lastLocation.getLongitude() + " distance:" + distance);
                    webcam.distance = distance;

                }
                // Converts metres to kilometres, e.g. 2500 becomes 2.5; this runs whether or not a
                // distance was computed above.
                webcam.distance /= 1000.0;
                favoritesAdapter.add(webcam);
                cursor.moveToNext();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    @Override
    protected void showLocation(Location mLatestLocation) {
        super.showLocation(mLatestLocation);
        // Stored before loadCategories so that the favorites loader started from loadRows measures
        // from this location.
        this.lastLocation = mLatestLocation;

        loadCategories(lastLocation);
    }

    @Override
    protected void onLocationUnavailable(FailureReason reason) {
        super.onLocationUnavailable(reason);

        // Categories load without a location, and favorites keep no computed distance.
        loadCategories(null);
    }

    private void loadCategories(Location location) {
        // The loader reports through the listener; success rebuilds the rows, while an error only
        // shows a toast and leaves the current rows in place.
        new CategoriesLoader(location,
                new CategoriesLoader.CategoryListener() {
                    @Override
                    public void onCategoriesLoaded(List<Category> categories, Location latestLocation) {
                        loadRows(categories, latestLocation);
                    }

                    @Override
                    public void onError(String message) {
                        Log.e("BrowseActivity", "error: " + message);
                        Toast.makeText(TVMainActivity.this, getString(R.string.error) + ": " + message, Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    private void loadAroundMe(Location lastLocation, final ArrayObjectAdapter listRowAdapter) {
        // The loader fills the given row adapter itself; no reference to the loader is kept here.
        new AroundMeLoader(
                lastLocation, listRowAdapter);
    }

    private void loadCategoryRow(Category category, Location lastLocation, final ArrayObjectAdapter listRowAdapter) {
        new CategoryWebcamsLoader(category, lastLocation, listRowAdapter);
    }

    @Override
    public void onDestroy() {
        // Cancelling stops a pending background update, and one already queued on handler is
        // dropped. Nulling backgroundManager makes late Glide callbacks skip their work, since
        // both check it for null.
        if (null != backgroundTimer) {
            Log.d("BrowseActivity", "onDestroy: " + backgroundTimer.toString());
            backgroundTimer.cancel();
            backgroundTimer = null;
        }
        handler.removeCallbacksAndMessages(null);
        backgroundManager = null;
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Releases the background and disconnects the location client every time the activity
        // stops.
        backgroundManager.release();
        apiClient.disconnect();
        super.onStop();
    }

    private void prepareBackgroundManager() {
        backgroundManager = BackgroundManager.getInstance(this);
        backgroundManager.attach(getWindow());
        displayMetrics = new DisplayMetrics();
        // Screen size in pixels, used to request a background thumbnail that fits the display.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    protected void updateBackground(String uri) {
        Log.i("BrowseActivity", "updateBackground: " + uri);
        // The callbacks check backgroundManager because onDestroy may clear it while a load is
        // still running. Glide clears the target as the activity is destroyed, after the
        // manager has detached, so onLoadCleared also checks that it is attached.
        Glide.with(this).asBitmap().load(uri).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (backgroundManager != null) {
                    backgroundManager.setBitmap(resource);
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                if (backgroundManager != null && backgroundManager.isAttached()) {
                    backgroundManager.setColor(getResources().getColor(R.color.text_standard));
                }
            }
        });
        // When reached from BackgroundUpdateTask, the timer's single task has already fired, so
        // cancel just ends the timer's thread.
        backgroundTimer.cancel();
    }

    private void startBackgroundTimer() {
        // Cancelling drops the previous pending update, so only a selection held for 300 ms
        // changes the background; e.g. three cards crossed within 200 ms give one load, 300 ms
        // after the last.
        if (null != backgroundTimer) {
            backgroundTimer.cancel();
        }
        backgroundTimer = new Timer();
        backgroundTimer.schedule(new BackgroundUpdateTask(), _backgroundDelay);
    }

    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

        if (item instanceof Webcam) {
            Webcam webcam = (Webcam) item;
            // go to detail activity
            Intent intent = new Intent(TVMainActivity.this, TVDetailActivity.class);
            // TVDetailActivity reads this key and requires it to be present.
            intent.putExtra("detail-webcam", webcam);

            // The cast requires the card view to be an ImageCardView, and the name must match the
            // one TVDetailActivity gives its image.
            ActivityOptionsCompat viewCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                    ((ImageCardView) itemViewHolder.view).getMainImageView(),
                    "DetailActivitySharedImage");
            ActivityCompat.startActivity(this, intent, viewCompat.toBundle());
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Starts search without a location extra, so TVSearchActivity.getSearchLocation returns
        // null.
        startActivity(new Intent(this, TVSearchActivity.class));
        return true;
    }

    /**
     * Ignores items that are not a Webcam; for a webcam it builds a screen-sized thumbnail URI and
     * restarts the background timer.
     */
    private final class BackgroundItemSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof Webcam) {
                Webcam webcam = (Webcam) item;
                int width = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;
                backgroundUri = ApiHelper.getImageResizedThumbnailURL(webcam, width, height, webcam.id);
                Log.v("BrowseActivity", "mBackgroundURI: " + backgroundUri);
                startBackgroundTimer();
            }
        }
    }

    private class BackgroundUpdateTask extends TimerTask {
        @Override
        public void run() {
            // The TimerTask runs on the timer's thread; posting to handler moves the Glide call to
            // the main thread, where handler was created, and lets onDestroy drop it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (backgroundUri != null) {
                        updateBackground(backgroundUri);
                    }
                }
            });
        }
    }
}
