/*
 * Lists the user's favourite webcams from the local favourites content provider rather than the
 * network. Every load, refresh or reload restarts a cursor loader ordered by the Distance column.
 * When the cursor arrives, each row becomes a Webcam whose distance is recomputed in kilometres
 * from the stored coordinates, and the list goes to the grid adapter. reloadAt stores new
 * coordinates before reloading and also refreshes the action bar title, whose suffix flags a
 * missing location.
 */
package cz.drasatia.webkamery.fragment;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.api.model.Category;
import cz.drasatia.webkamery.api.model.Webcam;
import cz.drasatia.webkamery.fragment2.GridFragment;
import cz.drasatia.webkamery.provider.FavColumns;
import cz.drasatia.webkamery.provider.FavContentProvider;

import java.util.ArrayList;

public class FavFragment extends GridFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener
{

    private final String tag = this.getClass().getSimpleName();


    /**
     * Reused across loads: it is cleared and refilled for each cursor, and the same instance is
     * handed to the adapter.
     */
    private ArrayList<Webcam> webcams = new ArrayList<Webcam>();

    @Override
    protected void loadWebcams()
    {

        // restartLoader, rather than initLoader, drops any earlier cursor so that each call
        // queries the provider again; 123 is the only loader id used here.
        getLoaderManager().restartLoader(123, null, this);
        super.loadWebcams();

    }

    @Override
    public void refresh(boolean force)
    {
        // The force flag has no effect here; every refresh reloads from the provider.
        loadWebcams();


    }

    @Override
    public void reloadAt(double latitude, double longitude, boolean force)
    {

        // Coordinates are set before loading so that populateWebcams computes distances from the
        // new position.
        this.latitude = latitude;
        this.longitude = longitude;
        loadWebcams();
        getAppActivity().getSupportActionBar().setTitle(getActionBarTitle(getAppActivity()));

    }

    @Override
    protected String getActionBarTitle(AppCompatActivity activity)
    {
        Resources r = getActivity().getResources();
        return r.getString(R.string.fragment_favorites) + getLocationSuffix();
    }

    @Override
    protected String getLocationSuffix()
    {
        boolean gotLocation = true;
        // A zero on either axis counts as no location, and the suffix becomes a space plus the
        // no_location text in parentheses; with both set it is empty.
        if (latitude == 0 || longitude == 0)
        {
            gotLocation = false;
        }

        return gotLocation ? "" : " (" + getActivity().getString(R.string.no_location) + ")";
    }


    /*
    creating cursor, updating list
     */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Queries every favourite with the provider's projection and no selection, sorted by the
        // Distance column.
        return new CursorLoader(getActivity(),
                     FavContentProvider.CONTENT_URI, FavColumns.PROJECTION, null, null, "Distance");
    }


    /**
     * An empty cursor empties the list and shows the empty view.
     */
    private void populateWebcams(int mode, Cursor cursor)
    {
        // The progress bar and the refresh spinner stop in both outcomes, filled or empty.
        if (progressBar != null)
        {
            progressBar.setVisibility(View.GONE);
        }
        if (swipeRefresh != null)
        {
            swipeRefresh.setRefreshing(false);
        }

        if (cursor.moveToFirst())
        {

            webcams.clear();
            Location here = new Location("now");
            if (latitude != 0 && longitude != 0)
            {
                here.setLatitude(latitude);
                here.setLongitude(longitude);

            }
            Location cam = new Location("webcam");
            Webcam w;
            int categoryId;
            while (!cursor.isAfterLast())
            {
                String name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                w = new Webcam();
                w.name = name;
                Category c = new Category();
                c.name = cursor.getString(cursor.getColumnIndexOrThrow("CatName"));
                categoryId = cursor.getInt(cursor.getColumnIndexOrThrow("CatId"));
                c.category_id = categoryId;
                w.category = c;
                w.url = cursor.getString(cursor.getColumnIndexOrThrow("Url"));
                w.thumb_url = cursor.getString(cursor.getColumnIndexOrThrow("ThumbUrl"));
                w.lat = cursor.getDouble(cursor.getColumnIndexOrThrow("Lat"));
                w.lon = cursor.getDouble(cursor.getColumnIndexOrThrow("Lon"));
                w.id = cursor.getInt(cursor.getColumnIndexOrThrow("Id"));
                //distance

                cam.setLatitude(w.lat);
                cam.setLongitude(w.lon);
                // distanceTo returns metres, and dividing by 1000 stores kilometres, so 2500 m
                // becomes 2.5.
                float distance = cam.distanceTo(here);

                Log.v(tag, "distance for between:" + w.lat + "," +
                        w.lon + " - " + here.getLatitude() + "," + here.getLongitude()
                        + " distance:" + distance);
                w.distance = distance;
                w.distance /= 1000d;


                webcams.add(w);
                cursor.moveToNext();

            }
            if (adapter != null)
            {
                // The empty view is only hidden here; the branch for an empty cursor shows it
                // again.
                if (webcams.size() > 0)
                {
                    emptyView.setVisibility(View.INVISIBLE);
                }

                adapter.setWebcams(webcams);
                if (recyclerView != null)
                {
                    // -1 means no saved scroll position; otherwise the grid jumps back to the
                    // saved item index.
                    if (layoutManagerState != -1)
                    {
                        recyclerView.scrollToPosition(layoutManagerState);
                    }
                }
            }
        }
        else if (adapter != null)
        {
            webcams.clear();
            adapter.setWebcams(webcams);
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    @SuppressLint("NewApi")
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {

        Log.v(tag, "onLoadFinished");

        Log.v(tag, "cursor size: " + data.getCount());
        populateWebcams(sizeSetting, data);


    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {

    }


    @Override
    protected String getScreenName()
    {
        return "FavFragment";
    }

    @Override
    protected int getCallType()
    {
        // Returns -1, where the other list fragments return 0 and 1.
        return -1;
    }
}
