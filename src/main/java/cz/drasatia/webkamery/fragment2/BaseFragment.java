package cz.drasatia.webkamery.fragment2;

import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;

import cz.drasatia.webkamery.api.ApiClient;
import cz.drasatia.webkamery.api.model.GeneralResponse;

import retrofit2.Call;

/**
 * Base fragment declaring how webcam lists are loaded.
 * Abstract methods
 *      - public reloadAt (double latitude, double longitude, boolean force)
 *          - goes through whole reloading sequence
 *      - public refresh (boolean force)
 *      - createRequest
 *          - call is made by Retrofit on API
 *      - getActionBarTitle
 *      - getCallType
 *      - loadWebcams
 *
 */
public abstract class BaseFragment extends ImmersiveFragment {

    protected abstract String getActionBarTitle(AppCompatActivity activity);

    protected abstract Call<GeneralResponse> createRequest(ApiClient client);

    public abstract void reloadAt(double latitude, double longitude, boolean forced);

    public abstract void refresh(boolean force);

    /**
     * @return 0 for around me, 1 for category Api call, 2 for search, all other will be interpreted as RandomCall
     */
    protected abstract int getCallType();

    protected abstract void loadWebcams();

    /**
     * Creates call to Retrofit API. For three main types of calls: around me, search query and categories
     * @param client RetrofitApiClient instance
     * @param callType 0=around me, 1:category, 2:query, default: random
     * @param lat location based latitude
     * @param lon location based longitude
     * @param extra extra all-round parameter, on base of call type it can be categoryId or query string
     * @return call object with response to be maped on GeneralResponse
     */
    public static Call<GeneralResponse> buildWebcamCall(ApiClient client, int callType, double lat, double lon, Object extra) {
        // Any call type other than 0, 1 or 2 falls back to the random list. Category and search
        // also fall back to random when extra has the wrong type or is null, so a mismatched extra
        // yields random webcams rather than an error.
        switch (callType) {
            case 0: //around me
                return client.getWebcamsAroundMe(lat, lon);

            case 1: //category
                if (extra instanceof Integer) {
                    int categoryId = (Integer) extra;
                    // Category and search requests still pass lat/lon, so the stored location
                    // matters for them as well as for around me.
                    return client.getWebcamsInCategory(categoryId, lat, lon);
                } else {
                    Log.e("BaseFragment", "extra object not integer");
                    return client.getWebcamsRandom();
                }

            case 2: //search
                if (extra instanceof String) {
                    String query = (String) extra;
                    return client.getWebcamsSearch(query, lat, lon);
                } else {
                    Log.e("BaseFragment", "extra object not string");
                    return client.getWebcamsRandom();
                }

            default: //unknown
                return client.getWebcamsRandom();
        }
    }


}
