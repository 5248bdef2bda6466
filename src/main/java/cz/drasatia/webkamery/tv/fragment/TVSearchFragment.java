/*
 * Leanback search screen that turns typed or spoken queries into a single row of webcam cards.
 * Text changes and submits both go through searchDelayed, which debounces them by one second on a
 * Handler. loadResults then replaces the one results row with a new row, whose adapter is filled
 * by a SearchWebcamsLoader given the query and the location taken from TVSearchActivity at attach
 * time. Clicking a webcam card opens the detail activity with a shared-image transition.
 */
package cz.drasatia.webkamery.tv.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.SearchFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SpeechRecognitionCallback;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.util.Log;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.api.model.Webcam;
import cz.drasatia.webkamery.tv.presenter.CardPresenter;
import cz.drasatia.webkamery.tv.loader.SearchWebcamsLoader;
import cz.drasatia.webkamery.tv.activity.TVDetailActivity;
import cz.drasatia.webkamery.tv.activity.TVSearchActivity;

public class TVSearchFragment extends SearchFragment  implements SearchFragment.SearchResultProvider {

    /**
     * Ties the recognizer intent started below to the check in onActivityResult.
     */
    private static final int REQUEST_SPEECH = 16;
    private static final long SEARCH_DELAY_MS = 1000L;

    private final Handler handler = new Handler();
    private ArrayObjectAdapter resultsAdapter;
    private String searchQuery;
    /**
     * Stays null when the host is not a TVSearchActivity, and is passed to the loader as it is.
     */
    private Location location;

    /**
     * Reads searchQuery when it runs, so the last query stored before the delay ends is the one
     * searched.
     */
    private final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            loadResults();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resultsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

        setSearchResultProvider(this);
        setOnItemViewClickedListener(new ItemClickListener());
        // The custom callback is installed only without RECORD_AUDIO. Recognition then runs in an
        // external recognizer activity whose result comes back to onActivityResult. With the
        // permission, SearchFragment's own speech handling is left in place.
        if (!hasPermission(Manifest.permission.RECORD_AUDIO)) {
            setSpeechRecognitionCallback(new SpeechRecognitionCallback() {
                @Override
                @SuppressLint("NewApi")
                public void recognizeSpeech() {
                    try {
                        startActivityForResult(getRecognizerIntent(), REQUEST_SPEECH);
                    } catch (ActivityNotFoundException e) {
                        Log.e("SearchFragment", "Cannot find activity for speech recognizer", e);
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof TVSearchActivity) {
            this.location = ((TVSearchActivity) activity).getSearchLocation();
        }
    }

    @Override
    public void onPause() {
        // Drops any pending debounced search so none fires while the fragment is paused.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SPEECH) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // The recognized text is set with submit true, so it reaches onQueryTextSubmit
                    // and the debounce.
                    setSearchQuery(data, true);
                    break;
                case Activity.RESULT_CANCELED:
                    // Cancelling speech with nothing on screen leaves the search screen. With
                    // existing results the user stays.
                    if (!hasResults()) {
                        getActivity().onBackPressed();
                    }
                    break;
            }
        }
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return resultsAdapter;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        Log.i("SearchFragment", String.format("Search Query Text Change %s", newQuery));
        searchDelayed(newQuery);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.i("SearchFragment", String.format("Search Query Text Submit %s", query));
        searchDelayed(query);
        return true;
    }

    /**
     * loadResults always adds one row, so this is true after any search has run, even if the
     * loader finds nothing.
     */
    public boolean hasResults() {
        return resultsAdapter.size() > 0;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private boolean hasPermission(final String permission) {
        final Context context = getActivity();
        return PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(
                permission, context.getPackageName());
    }

    private void searchDelayed(String query) {
        // Any pending search is cancelled first. An empty or "nil" query therefore cancels without
        // scheduling a new one. Example: typing "pra" then "prah" within 1 s loads only "prah".
        handler.removeCallbacks(searchRunnable);

        if (!TextUtils.isEmpty(query) && !query.equals("nil")) {
            searchQuery = query;
            handler.postDelayed(searchRunnable, SEARCH_DELAY_MS);
        }
    }

    private final class ItemClickListener implements OnItemViewClickedListener {

        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder,
                                  Object item,
                                  RowPresenter.ViewHolder rowViewHolder,
                                  Row row) {
            if (item instanceof Webcam) {
                Webcam webcam = (Webcam) item;

                // Open details page
                Intent intent = new Intent(getActivity(), TVDetailActivity.class);
                intent.putExtra("detail-webcam", webcam);

                ImageCardView cardView = (ImageCardView) itemViewHolder.view;

                // add CardImageView transitions to start event
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                        cardView.getMainImageView(),
                        "DetailActivitySharedImage")
                        .toBundle();
                ActivityCompat.startActivity(getActivity(), intent, bundle);
            }
        }
    }

    @SuppressLint("NewApi")
    private void loadResults() {
        String query = searchQuery;

        // Each search gets a fresh adapter. The loader is not kept, so results reach the screen
        // only through this adapter.
        ArrayObjectAdapter adapterResults = new ArrayObjectAdapter(new CardPresenter());
        new SearchWebcamsLoader(query, location, adapterResults);

        String title = getString(R.string.search_results) + ": " + query;
        HeaderItem header = new HeaderItem(title);

        // Clearing before adding keeps exactly one results row, titled with the query.
        resultsAdapter.clear();
        resultsAdapter.add(new ListRow(header,adapterResults));
    }

}
