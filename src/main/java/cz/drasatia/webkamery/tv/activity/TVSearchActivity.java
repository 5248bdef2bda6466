/*
 * Hosts the TV search fragment and keeps an optional search location taken from the launching
 * intent for it to read. Pressing search starts a new search activity when the fragment already
 * has results, and otherwise starts recognition in the fragment.
 */
package cz.drasatia.webkamery.tv.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import javax.inject.Inject;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.app.AnalyticsHelper;
import cz.drasatia.webkamery.app.WebcamApp;
import cz.drasatia.webkamery.tv.fragment.TVSearchFragment;

public class TVSearchActivity extends Activity {
    @Inject
    AnalyticsHelper tracker;
    private TVSearchFragment fragment;

    private Location searchLocation;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebcamApp.getAppComponent().inject(this);
        setContentView(R.layout.search);

        // Null when the launcher adds no such extra, as the browse and detail screens' search
        // launches do.
        searchLocation = getIntent().getParcelableExtra("key-search-location");
        fragment = (TVSearchFragment) getFragmentManager().findFragmentById(R.id.search_fragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.logScreen("SearchActivity");
    }

    public Location getSearchLocation() {
        return searchLocation;
    }

    @Override
    public boolean onSearchRequested() {
        // Uses the fragment found in onCreate; with results present, a new activity begins a fresh
        // search.
        if (fragment.hasResults()) {
            startActivity(new Intent(this, TVSearchActivity.class));
        } else {
            fragment.startRecognition();
        }
        return true;
    }
}
