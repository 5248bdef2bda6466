/*
 * Fetches webcams near a location, or random webcams when no usable location is known, and appends
 * them to a Leanback adapter. The request is sent from the constructor and answered asynchronously
 * by Retrofit; errors are logged and shown as a toast.
 */
package cz.drasatia.webkamery.tv.loader;

import android.location.Location;
import androidx.leanback.widget.ArrayObjectAdapter;
import android.util.Log;
import android.widget.Toast;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.api.ApiClient;
import cz.drasatia.webkamery.api.model.GeneralResponse;
import cz.drasatia.webkamery.api.model.Webcam;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AroundMeLoader extends BaseLoader{

    /**
     * The base constructor runs first and injects apiClient and application, so both are set when
     * load uses them.
     */
    public AroundMeLoader(Location location, final ArrayObjectAdapter listener) {
        load(location, listener);
    }

    protected Call<GeneralResponse> buildRequest(ApiClient apiClient, Location location) {
        // A latitude or longitude of exactly 0 counts as no fix, so a location at (50.08, 0) still
        // requests random webcams.
        if(location == null || location.getLatitude() == 0 || location.getLongitude() == 0){
            return apiClient.getWebcamsRandom();
        }else {
            return apiClient.getWebcamsAroundMe(location.getLatitude(), location.getLongitude());
        }
    }

    protected void load(final Location location, final ArrayObjectAdapter listener) {

        Call<GeneralResponse> request = buildRequest(apiClient, location);

        request.enqueue(new Callback<GeneralResponse>() {
            @Override
            public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {
                if(response.isSuccessful()) {
                    GeneralResponse generalResponse = response.body();
                    // An empty or missing list adds nothing and shows no error.
                    if (generalResponse != null && generalResponse.data != null && generalResponse.data.size() > 0) {
                        for(Webcam webcam : generalResponse.data){
                            listener.add(webcam);
                        }
                    }
                }else{
                    String s = null;
                    if(response != null){
                        s = response.message();
                    }
                    showError(s);
                }
            }

            @Override
            public void onFailure(Call<GeneralResponse> call, Throwable t) {
                // toString includes the exception class as well as its message.
                showError(t.toString());
            }
        });
    }

    private void showError(String s) {
        Log.e("download list", "Error:" + s);
        Toast.makeText(application, application.getResources().getString(R.string.error) + ": " + s, Toast.LENGTH_SHORT).show();
    }
}
