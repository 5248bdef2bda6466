/*
 * Screen where the user picks one favourite webcam to show in a home-screen widget. onCreate reads
 * the widget id from the launching intent, builds a grid and starts a cursor loader over the
 * favourites provider, sorted by Distance. onLoadFinished turns the rows into Webcam objects for
 * the adapter. A tap reaches saveWebcamWidget, which stores a WidgetConfig, redraws the widget,
 * logs an analytics event and returns RESULT_OK with the same id. Leaving without a tap keeps the
 * CANCELED result set at the start.
 */
package cz.drasatia.webkamery.widget;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.adapter.WebcamAdapter;
import cz.drasatia.webkamery.api.model.Category;
import cz.drasatia.webkamery.api.model.Webcam;
import cz.drasatia.webkamery.app.AnalyticsHelper;
import cz.drasatia.webkamery.app.WebcamApp;
import cz.drasatia.webkamery.data.AppPreferences;
import cz.drasatia.webkamery.provider.FavColumns;
import cz.drasatia.webkamery.provider.FavContentProvider;

import java.util.ArrayList;

/**
 * The configuration screen for the {@link WebcamsWidgetProvider WebcamsWidgetProvider}.
 */
public class WebcamsWidgetConfigureActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, WebcamAdapter.OnItemClickListener {

    protected RecyclerView recyclerView;
    protected WebcamAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected ProgressBar progressBar;
    protected View emptyView;

    /**
     * Filled by injection in onCreate; saveWebcamWidget uses it to persist the chosen webcam for
     * appWidgetId.
     */
    AppPreferences widgetConfigStore;

    AnalyticsHelper analytics;

    /**
     * Stays INVALID_APPWIDGET_ID when the intent carries no extras, and is then saved and returned
     * with that value.
     */
    private int appWidgetId;

    public WebcamsWidgetConfigureActivity() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must come before any tap, because saveWebcamWidget dereferences both injected
        // fields.
        WebcamApp.getAppComponent().inject(this);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        setResult(RESULT_CANCELED);
        appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

        // Find the widget id from the intent.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            Log.i("WebcamsWidgetConfigure", "got appwidget id: " + appWidgetId);
        }

        setContentView(R.layout.fragment_grid);

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setClipToPadding(false);
        // The column count comes from a resource, so it can differ by screen configuration.
        layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.gridColumns));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new WebcamAdapter(this, this);
        recyclerView.setAdapter(adapter);

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // Pull-to-refresh is turned off because the loader already follows the provider's data.
        swipeRefreshLayout.setEnabled(false);
        emptyView = findViewById(R.id.empty);

        // Loader id 1 identifies this single loader. Its results arrive in onLoadFinished.
        getSupportLoaderManager().initLoader(1, null, this);
        setTitle(getString(R.string.app_name) + " - " + getString(R.string.fragment_favorites));
    }

    /**
     * The config takes its category id and name from webcam.category, which onLoadFinished always
     * fills, so taps on loaded items do not hit a null category.
     */
    private void saveWebcamWidget(Webcam webcam) {
        WidgetConfig config = new WidgetConfig(webcam.category.category_id,
                webcam.id,
                webcam.name,
                webcam.category.name,
                webcam.getThumbUrlIfPossible(),
                this.appWidgetId);

        widgetConfigStore.saveWidget(config);

        // Draws the widget right away from the stored config. The same call also queues the image
        // download.
        WebcamsWidgetProvider.updateWidget(this, widgetConfigStore, AppWidgetManager.getInstance(this), appWidgetId, WebcamsWidgetProvider.class);

        analytics.logEvent(getString(R.string.analyticsCategoryWidget), webcam.category.name, webcam.name);

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The result must carry the original widget id for the widget to be placed; without
        // RESULT_OK the widget is removed.
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects every favourite, with no filter, ordered by the Distance column.
        return new CursorLoader(this, FavContentProvider.CONTENT_URI, FavColumns.PROJECTION, null, null, "Distance");
    }

    @Override
    @SuppressLint("NewApi")
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.v("WebcamsWidgetConfigure", "onLoadFinished");

        Log.v("WebcamsWidgetConfigure", "cursor size: " + cursor.getCount());

        if (progressBar != null) progressBar.setVisibility(View.GONE);

        // With an empty cursor nothing is handed to the adapter and the empty view stays as it is.
        if (cursor.moveToFirst()) {
            ArrayList<Webcam> favs = new ArrayList<>();

            while (!cursor.isAfterLast()) {
                Webcam w = new Webcam();
                // getColumnIndexOrThrow throws if the provider's projection lacks any of these
                // column names.
                w.name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                Category cat = new Category();
                cat.name = cursor.getString(cursor.getColumnIndexOrThrow("CatName"));
                cat.category_id = cursor.getInt(cursor.getColumnIndexOrThrow("CatId"));
                w.category = cat;
                w.url = cursor.getString(cursor.getColumnIndexOrThrow("Url"));
                w.thumb_url = cursor.getString(cursor.getColumnIndexOrThrow("ThumbUrl"));
                w.lat = cursor.getDouble(cursor.getColumnIndexOrThrow("Lat"));
                w.lon = cursor.getDouble(cursor.getColumnIndexOrThrow("Lon"));
                w.id = cursor.getInt(cursor.getColumnIndexOrThrow("Id"));
                favs.add(w);

                cursor.moveToNext();
            }

            if (adapter != null) {
                // The empty view is hidden only when rows exist; it is never made visible again
                // here.
                if (favs.size() > 0) emptyView.setVisibility(View.INVISIBLE);
                adapter.setWebcams(favs);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onItemClick(View itemView, int position) {
        if (adapter == null) return;

        // The position indexes the adapter's current list, which was last set from the loaded
        // favourites.
        Webcam webcam = adapter.getWebcamsAsList().get(position);

        saveWebcamWidget(webcam);
    }
}
