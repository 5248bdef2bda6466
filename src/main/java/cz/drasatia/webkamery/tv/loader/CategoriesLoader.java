/*
 * Loads the webcam categories, passing the user's location when one is known, and hands them to a
 * CategoryListener. The request starts in the constructor, and the Retrofit callback then calls
 * either onCategoriesLoaded or onError on the listener.
 */
package cz.drasatia.webkamery.tv.loader;

import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.api.model.CategoriesResponse;
import cz.drasatia.webkamery.api.model.Category;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoriesLoader extends BaseLoader{
    /**
     * Set before loadCategories runs, since the callbacks call it.
     */
    private CategoryListener listener;

    public CategoriesLoader(Location location, CategoryListener listener) {
        this.listener = listener;
        loadCategories(location);
    }

    private void loadCategories(final Location location) {

        // The location-free call is built first and replaced when a location exists; only the
        // chosen call is enqueued. Unlike the webcam loaders, this one still sends a zero
        // coordinate.
        Call<CategoriesResponse> categoriesCall = apiClient.getCategories();
        if (location != null) {
            categoriesCall = apiClient.getCategories(location.getLatitude(), location.getLongitude());
        }else{
            Toast.makeText(application, R.string.no_location, Toast.LENGTH_SHORT).show();
        }

        categoriesCall.enqueue(new Callback<CategoriesResponse>() {
            @Override
            public void onResponse(Call<CategoriesResponse> call, Response<CategoriesResponse> response) {
                if(response.isSuccessful()) {
                    CategoriesResponse apiResponse = response.body();
                    if (apiResponse != null && apiResponse.data != null) {
                        Log.v("categories", "response size:" + apiResponse.data.size());
                        // An empty list still reaches the listener, and the location passed on may
                        // be null.
                        listener.onCategoriesLoaded(apiResponse.data, location);
                    }
                }else{
                    String message = null;
                    if(response != null){
                        message = response.message();
                    }
                    showError(message);
                }
            }

            @Override
            public void onFailure(Call<CategoriesResponse> call, Throwable t) {
                // getMessage may be null, so onError can receive null.
                showError(t.getMessage());
            }
        });
    }

    private void showError(String message) {
        listener.onError(message);
    }

    public interface CategoryListener {
        void onError(String errorMsg);
        void onCategoriesLoaded(List<Category> categories, Location currentLocation);
    }
}
