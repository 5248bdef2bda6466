/*
 * Loads a webcam list over the network into GridFragment's grid. loadWebcams gets a Retrofit call
 * from the subclass's createRequest using the injected apiClient and enqueues it. On success it
 * fills the adapter, restores the saved scroll position and, when a deep link names a webcam,
 * opens the carousel on it. Unsuccessful responses and failures hide the progress indicators and
 * show an error toast. reloadAt reloads only after a move of at least 100 metres or when forced.
 * apiClient is injected in onCreate, before GridFragment.onActivityCreated calls loadWebcams on an
 * empty adapter.
 */
package cz.drasatia.webkamery.fragment2;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.activity.MainActivity;
import cz.drasatia.webkamery.api.ApiClient;
import cz.drasatia.webkamery.api.model.GeneralResponse;
import cz.drasatia.webkamery.app.WebcamApp;
import cz.drasatia.webkamery.data.Deeplink;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads webcams with the call from createRequest
 * onResponse: fill adapter with data
 * onFailure: error
 */
public abstract class WebcamListFragment extends GridFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * When set and holding a webcam id, a successful load scrolls to that webcam and opens it in
     * the carousel.
     */
    protected Deeplink deepLink;

    /**
     * Holds the same value as GridFragment's private logTag, the class simple name, which this
     * class cannot read.
     */
    private final String logTag2 = getClass().getSimpleName();

    /**
     * Captured in onAttach and used for the deep-link launch inside the response callback.
     */
    private AppCompatActivity launchActivity;

    /**
     * Stays null until the injection in onCreate.
     */
    protected ApiClient apiClient;

    /**
     * Injections of Retrofit ApiClient instance
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super runs first so GridFragment reads its arguments and ImmersiveFragment injects
        // analytics.
        super.onCreate(savedInstanceState);
        // Injects with the static type WebcamListFragment, which also fills apiClient, needed by
        // loadWebcams.
        WebcamApp.getAppComponent().inject(this);
    }

    /**
     * Makes the call built by createRequest
     */
    @Override
    protected void loadWebcams() {

        // createRequest may return null, as GridFragment's default does; nothing is loaded then
        // and the progress bar is left unchanged.
        Call<GeneralResponse> call = createRequest(apiClient);
        if (call == null) {
            Log.e(logTag2, "call is NULL!");
            return;
        }

        //show progresbar only with no data available
        if (adapter.getItemCount() == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }

        //request data from network
        call.enqueue(new Callback<GeneralResponse>() {
            @Override
            public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {
                // isSuccessful covers HTTP 2xx; other statuses go to showError.
                if (response.isSuccessful()) {
                    GeneralResponse generalResponse = response.body();

                    //hide progressbar and show the recyclerview
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (swipeRefresh != null) {
                        swipeRefresh.setRefreshing(false);
                    }

                    // With a null body or data, the indicators are hidden but the adapter keeps
                    // its old items.
                    if (generalResponse != null && generalResponse.data != null) {
                        Log.i(logTag2, "general response length:" + generalResponse.data.size());
                        // An empty list leaves emptyView as it was instead of hiding it.
                        if (generalResponse.data.size() > 0) {
                            emptyView.setVisibility(View.INVISIBLE);
                        }
                        if (adapter != null) {
                            adapter.setWebcams(generalResponse.data);
                            // -1 means no saved position; otherwise this holds the value from
                            // onCreate's saved state or from onStop.
                            if (recyclerView != null && layoutManagerState != -1) {
                                recyclerView.scrollToPosition(layoutManagerState);
                            }
                            if (deepLink != null && deepLink.hasWebcam()) {
                                Integer r = adapter.indexOfWebcamId(deepLink.getWebcamId());
                                // r is compared with adapter.getItemCount(). Only smaller values scroll and
                                // launch the deep link target.
                                if (r < adapter.getItemCount()) {
                                    if (recyclerView != null) {
                                        recyclerView.scrollToPosition(r);
                                    }
                                    if (launchActivity != null) {
                                        // Passing true makes showCarousel replace the grid without
                                        // a back-stack entry.
                                        itemLaunch(launchActivity, null, r, true);
                                    } else {
                                        Log.w(logTag2, "unable to launch deeplink");
                                    }
                                }
                            }
                        }
                    }
                } else { //response not isSuccessful
                    showError(response != null ? response.message() : null);
                }

            }

            @Override
            public void onFailure(Call<GeneralResponse> call, Throwable t) {
                // Called for network or conversion errors; a null message is logged as "null".
                showError(t.getMessage());
            }
        });
    }

    /**
     * The toast shows a generic error string; desc goes only to the log.
     */
    private void showError(String desc) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        //hide progressbar
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        // show error in a toast
        if (activity != null) {
            Toast.makeText(getActivity(),
                    R.string.error, Toast.LENGTH_SHORT).show();
        }
        Log.e("download", "Error: " + desc);

        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void refresh(boolean force) {
        Log.v(logTag2, "reload");
        // The cast requires MainActivity as host, and MainActivity.reload does the actual
        // reloading.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.reload(force);
        }
    }

    /**
     * Reloads only if the location moved by at least 100 metres or force is set
     *  [Around me]
     */
    @Override
    public void reloadAt(double latitude, double longitude, boolean force) {
        Log.v(logTag2, "reload: lat:" + latitude + " lon:" + longitude);

        //check if reload needed, change since last was at least 100 meters
        float[] distance = new float[2];
        // distanceBetween writes the distance in metres to distance[0]. For example, the first
        // call starts from 0/0, so any real location lies thousands of kilometres away and passes
        // the check.
        Location.distanceBetween(this.latitude, this.longitude, latitude, longitude, distance);
        // A 60 m move without force returns early and keeps the old coordinates, so later small
        // moves are measured from the last loaded point.
        if (distance[0] < 100f && !force) { //100 meters
            return;
        }

        this.latitude = latitude;
        this.longitude = longitude;

        // The coordinates are stored before loading so createRequest and getActionBarTitle see the
        // new ones.
        loadWebcams();

        if (getActivity() != null) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity != null) {
                androidx.appcompat.app.ActionBar support = activity.getSupportActionBar();
                if (support != null) {
                    support.setTitle(getActionBarTitle(getAppActivity()));
                }
            }
        }

    }


    @Override
    public void onAttach(Activity activity) {
        Log.v(logTag2, "onAttach");
        super.onAttach(activity);
        // The host must be an AppCompatActivity. Other activity types throw ClassCastException here.
        this.launchActivity = (AppCompatActivity) activity;
    }
}
