/*
 * Shows the webcams of one category and reports the screen to app indexing as viewed. onCreate
 * builds the indexing client and reads an optional deep link; onStart connects the client and
 * starts a view action for the category URI, and onStop ends that action before disconnecting. The
 * request includes the stored coordinates when both are nonzero, and each resume logs the category
 * name and id to analytics.
 */
package cz.drasatia.webkamery.fragment;

import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.api.ApiClient;
import cz.drasatia.webkamery.api.model.GeneralResponse;
import cz.drasatia.webkamery.fragment2.WebcamListFragment;

import retrofit2.Call;

public class CategoryFragment extends WebcamListFragment
{

    private final String tag = "CategoryFragment";
    private GoogleApiClient googleApiClient;


    @Override
    public void onCreate(Bundle savedState)
    {

        super.onCreate(savedState);


        googleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(AppIndex.API).build();


        // The deeplink argument is optional; without it the deepLink field is left unchanged.
        if (getArguments() != null && getArguments().containsKey("deeplink"))
        {
            deepLink = getArguments().getParcelable("deeplink");
            Log.i(tag, deepLink.toString());
        }


    }


    @Override
    public void onStart()
    {
        super.onStart();
        googleApiClient.connect();

        Action viewAction = Action.newAction("http://schema.org/ViewAction", getActionBarTitle(getAppActivity()), buildDeepLinkUri());
        AppIndex.AppIndexApi.start(googleApiClient, viewAction);


    }

    private Uri buildDeepLinkUri()
    {
        return new Uri.Builder()
                .scheme("android-app")
                .authority("cz.drasatia.webkamery")
                .appendPath("webcams")
                .appendPath("cat")
                .appendPath(String.valueOf(categoryId))
                .build();
    }


    @Override
    public void onStop()
    {

        // The end action is sent while the client is still connected, before disconnect and before
        // super.onStop.
        Action viewAction = Action.newAction("http://schema.org/ViewAction", getActionBarTitle(getAppActivity()), buildDeepLinkUri());
        AppIndex.AppIndexApi.end(googleApiClient, viewAction);
        googleApiClient.disconnect();
        super.onStop();
    }


    @Override
    protected Call<GeneralResponse> createRequest(ApiClient apiClient)
    {

        // A zero on either coordinate selects the category request without a position.
        if (latitude != 0 && longitude != 0)
        {
            return apiClient.getWebcamsInCategory(categoryId, latitude, longitude);
        }
        else
        {
            return apiClient.getWebcamsInCategory(categoryId);
        }

    }

    @Override
    protected String getActionBarTitle(AppCompatActivity activity)
    {
        return categoryName + getLocationSuffix();
    }


    @Override
    protected String getScreenName()
    {
        return "CategoryFragment";
    }

    @Override
    protected int getCallType()
    {
        return 1;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so returning to the screen logs both events again.
        analytics.logEvent(getString(R.string.analyticsCategoryBrowse),
                              getString(R.string.analyticsActionCategory), categoryName);
        analytics.logEvent(getString(R.string.analyticsCategoryBrowse),
                              getString(R.string.analyticsActionCategoryId), String.valueOf(categoryId));

    }
}
