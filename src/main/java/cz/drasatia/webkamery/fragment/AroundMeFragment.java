/*
 * Supplies the webcam list request for the current position. It asks for webcams near the stored
 * coordinates when a location is known, and for a random set otherwise; the action bar title
 * appends the location suffix to a fixed string resource.
 */
package cz.drasatia.webkamery.fragment;

import android.content.res.Resources;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.api.ApiClient;
import cz.drasatia.webkamery.api.model.GeneralResponse;
import cz.drasatia.webkamery.fragment2.WebcamListFragment;

import retrofit2.Call;

public class AroundMeFragment extends WebcamListFragment {


    @Override
    protected Call<GeneralResponse> createRequest(ApiClient apiClient) {
        Log.v("AroundMe", "getURL mLat:"+latitude+" mLon:"+longitude);



        // Both coordinates must be nonzero, so a position such as latitude 50.1 with longitude 0
        // falls back to the random list.
        if (latitude != 0 && longitude!=0) {

            return apiClient.getWebcamsAroundMe(latitude, longitude);

        } else {
            return apiClient.getWebcamsRandom();
        }

    }
    @Override
    protected int getCallType(){

        return 0;

    }



    @Override
    protected String getActionBarTitle( AppCompatActivity activity) {
        Resources r = getActivity().getResources();
        return r.getString(R.string.fragment_around_me) + getLocationSuffix();
    }
    @Override
    protected String getScreenName(){
        return "AroundMeFragment";
    }
}
