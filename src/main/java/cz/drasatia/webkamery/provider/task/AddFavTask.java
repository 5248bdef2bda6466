/*
 * Saves one webcam as a favourite on a background thread through FavRepository. The resulting URI
 * is dropped, and the saved webcam's name is unescaped in place.
 */
package cz.drasatia.webkamery.provider.task;

import android.content.Context;
import android.os.AsyncTask;

import cz.drasatia.webkamery.api.model.Webcam;
import cz.drasatia.webkamery.provider.FavRepository;

public class AddFavTask extends AsyncTask<Void, Void, Void> {

    private final Webcam webcam;
    private final Context context;

    public AddFavTask(Webcam webcam, Context context) {
        this.webcam = webcam;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        FavRepository.insertFavorite(webcam, context);
        return null;
    }
}
