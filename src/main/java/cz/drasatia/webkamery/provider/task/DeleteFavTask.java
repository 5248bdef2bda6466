/*
 * Removes a favourite on a background thread, matching favId against the stored webcam Id column
 * rather than the row's _id, and logs the id first.
 */
package cz.drasatia.webkamery.provider.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cz.drasatia.webkamery.provider.FavRepository;

public class DeleteFavTask extends AsyncTask<Void, Void, Void> {

    private final long favId;
    private final Context context;

    public DeleteFavTask(long favId, Context context) {
        this.favId = favId;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.v("DeleteFavTask", "toggle off:" + favId);
        FavRepository.deleteFavorite(favId, context);
        return null;
    }
}
