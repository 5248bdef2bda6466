package cz.drasatia.webkamery.fragment2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.activity.MainActivity;
import cz.drasatia.webkamery.adapter.WebcamAdapter;
import cz.drasatia.webkamery.api.ApiClient;
import cz.drasatia.webkamery.api.model.GeneralResponse;
import cz.drasatia.webkamery.api.model.Webcam;
import cz.drasatia.webkamery.data.WebcamSelection;
import cz.drasatia.webkamery.fragment.CategoryFragment;
import cz.drasatia.webkamery.fragment.MapFragment;
import cz.drasatia.webkamery.fragment.PhotoCarouselFragment;
import cz.drasatia.webkamery.fragment.SearchFragment;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * Base fragment for grid layout with swipeRefreshLayout, map and slideshow functionality
 *
 *  progressBar and swipeRefresh may be null
 */
public abstract class GridFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        WebcamAdapter.OnItemClickListener {

    /**
     * Here 0 means "no location". If either coordinate is 0, onCreate(Bundle) ignores the
     * arguments and getLocationSuffix adds the no-location note. For example, 50.1/0 counts as missing.
     */
    protected double latitude;
    protected double longitude;

    /**
     * -1 marks "not loaded yet". The first updateLayout therefore sees a change for any stored
     * value other than -1 and pushes the unit system to the adapter.
     */
    protected int unitSystem = -1;
    protected int sizeSetting = -1;

    private final String logTag = getClass().getSimpleName();

    protected int categoryId;
    protected String categoryName;
    protected String searchQuery;
    /**
     * First visible item index, or -1 when none was saved. WebcamListFragment scrolls to it after
     * each successful response.
     */
    protected int layoutManagerState = -1;

    protected View emptyView;

    protected RecyclerView recyclerView;
    protected WebcamAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;

    protected ProgressBar progressBar;


    /**
     * @Override
     * Inflates layout with RecyclerView, progressBar, ...
     * Initializes RecyclerView, sets adapter & layoutManager, swipeRefresh
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.v(logTag, "onCreateView");

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_grid, container, false);

        //construct RecyclerView
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setClipToPadding(false);

        // Starts from the resource column count. updateLayout doubles it when sizeSetting is above
        // 0.
        layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.gridColumns));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        emptyView = rootView.findViewById(R.id.empty);

        //swipe refresh layout
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // A layout without swipe_container leaves swipeRefresh null. Every use in these classes
        // checks for that.
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(this);
        }
        return rootView;
    }

    /**
     * @Override
     * Sets up the action bar and layout, loads webcams when the adapter is empty
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.v(logTag, "onActivityCreated");
        super.onActivityCreated (savedInstanceState);
        //action bar

        getActivity().getWindow().setBackgroundDrawableResource(R.color.default_background);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);

        getAppActivity().getSupportActionBar().setTitle(getActionBarTitle(getAppActivity()));
        exitImmersive(getAppActivity()); //load upper bar instead of full screen immersive

        // forced=true applies column count and layout variant even when the size preference is
        // unchanged, as after the view is rebuilt.
        updateLayout(getActivity(), true);//layout, size, units

        // Only the else branch requests data. The first branch assumes emptyView exists in the
        // layout, while progressBar may be null.
        if (adapter.getItemCount() > 0) {
            //nothing to load
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            emptyView.setVisibility(View.INVISIBLE);
        } else {
            /** WebcamListFragment: RETROFIT CALL **/
            loadWebcams();
        }
    }


    /**
     * @Override
     * Restores the scroll position, creates the adapter and reads the arguments
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(logTag, "onCreate");
        // Reads the position written by onSaveInstanceState(Bundle) under the same key.
        if (savedInstanceState != null) {
            layoutManagerState = savedInstanceState.getInt("key-layout-manager-state");
        }

        // The adapter belongs to the fragment and is built before the view. This fragment receives
        // its item clicks.
        adapter = new WebcamAdapter(getActivity(), this);

        Bundle b = getArguments();
        if (b != null) {
            double latitude = b.getDouble("latitude", 0);
            double longitude = b.getDouble("longitude", 0);
            int catId = b.getInt("cat_id", 0);
            String catName = b.getString("cat_name");
            searchQuery = b.getString("search_query");
            // If either coordinate is 0, the current location is left untouched.
            if (latitude != 0 && longitude != 0) {
                this.latitude = latitude;
                this.longitude = longitude;
            }
            // Non-positive ids reset to 0. The category name is stored only together with a valid
            // id.
            if (catId > 0) {
                this.categoryId = catId;
                this.categoryName = catName;
            } else {
                this.categoryId = 0;
            }

        }
        // super.onCreate runs last, so the fields above are already set when ImmersiveFragment
        // injects.
        super.onCreate(savedInstanceState);
    }

    /**
     * @Override
     * Reapply layout as user might have changed preferences
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.v(logTag, "onResume");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Preferences may have changed elsewhere. Because forced is false, columns are rebuilt
            // only if the size setting changed.
            reapplyLayout(activity);
        }
    }

    /**
     * Loads preferences from activity context (Units, Layout size)
     */
    private void loadPreferences(Context context) {
        // Fills in XML defaults without overwriting stored values. The getString fallbacks below
        // matter only for keys the XML lacks.
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String prefKeyUnit = context.getResources().getString(R.string.pref_key_unit);
        String prefKeySize = context.getResources().getString(R.string.pref_key_size);
        Log.v(logTag, "pref unit stored:" + sharedPref.getString(prefKeyUnit, "nothing"));
        // Values are stored as strings and parsed here. A non-numeric stored value throws
        // NumberFormatException.
        unitSystem = Integer.parseInt(sharedPref.getString(prefKeyUnit, String.valueOf(context.getResources().getInteger(R.integer.default_unit_system))));
        sizeSetting = Integer.parseInt(sharedPref.getString(prefKeySize, String.valueOf(context.getResources().getInteger(R.integer.default_size))));
        Log.v(logTag, "unitSystem:" + unitSystem);
    }

    /**
     * Updates layout on resume, sets unit system in adapter
     */
    public void updateLayout(Context context, boolean forced) {
        // Comparing against the values held before reloading means only real preference changes
        // touch the adapter.
        int old_unitSystem = unitSystem;
        int old_sizeSetting = sizeSetting;

        loadPreferences(context);

        if (old_unitSystem != unitSystem) {
            //adapter
            if (adapter != null) {
                adapter.setUnitSystem(unitSystem);
                adapter.notifyDataSetChanged();
            }
        }
        // With sizeSetting above 0 the resource count doubles, e.g. 3 columns become 6.
        if (old_sizeSetting != sizeSetting || forced) {
            int gridColumns = context.getResources().getInteger(R.integer.gridColumns);
            // Before the view exists nothing is applied. The forced call from
            // onActivityCreated(Bundle) applies it later.
            if (recyclerView != null) {
                //update layoutmanager column count
                if (sizeSetting > 0) { //big
                    gridColumns = gridColumns * 2;
                }
                ((GridLayoutManager) layoutManager).setSpanCount(gridColumns);
                if (adapter != null) {
                    adapter.setLayoutVariant(sizeSetting, context);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void reapplyLayout(Context context) {
        updateLayout(context, false);
    }

    /**
     * Inflates the grid options menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.v(logTag, "onCreateOptionsMenu");
        inflater.inflate(R.menu.grid, menu);
    }

    /**
     * Toggles adapter view
     */
    private void toggleSize(Context context) {
        if (context == null) {
            return;
        }
        // Toggles between 0 and 1. Any positive stored value counts as set and becomes 0.
        if (sizeSetting > 0) {
            sizeSetting = 0;
        } else {
            sizeSetting = 1;
        }

        //store to preferences
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String prefKeySize = context.getResources().getString(R.string.pref_key_size);
        // The new value must be stored first. Otherwise loadPreferences inside updateLayout would
        // read the old value back and undo the toggle.
        sharedPref.edit().putString(prefKeySize, String.valueOf(sizeSetting)).commit();

        updateLayout(context, true); //handles adapter update
    }

    /**
     * Options menu on action bar:
     * - map
     * - reload
     * - slideshow
     * - switch size
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_switch:
                toggleSize(getActivity());
                return true;

            case R.id.action_map:
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.addToBackStack(null);
                Fragment f = new MapFragment();
                // The map needs loaded data. With an empty list the user sees no_data, the method
                // returns false and the transaction is never committed.
                Bundle b = buildCarouselBundle(getAppActivity(), 0, false);
                if (b == null) {
                    Toast.makeText(getActivity(),
                            R.string.no_data, Toast.LENGTH_SHORT).show();
                    return false;
                }

                b.putInt("key-call-type", getCallType());

                // Extra type 1 pairs with an int category id and 2 with the query string, matching
                // the extra that buildWebcamCall expects for call types 1 and 2. Type 0 means no
                // extra is stored.
                int extraObjectType = 0;
                if (this instanceof CategoryFragment) {
                    b.putInt("key-extra-object", this.categoryId);
                    extraObjectType = 1;
                } else if (this instanceof SearchFragment) {
                    extraObjectType = 2;
                    b.putString("key-extra-object", this.searchQuery);
                }

                b.putInt("key-extra-object-type", extraObjectType);

                b.putDouble("mylat", this.latitude);
                b.putDouble("mylon", this.longitude);
                f.setArguments(b);
                transaction.addToBackStack("map");
                transaction.replace(R.id.content_frame, f, "fragment-map");
                transaction.commit();
                return true;

            case R.id.action_slideshow:
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction trn = fm.beginTransaction();
                Fragment fragment = new PhotoCarouselFragment();
                fragment.setHasOptionsMenu(true);
                Bundle args = buildCarouselBundle(getAppActivity(), 0, true);
                if (args == null) {
                    Toast.makeText(getActivity(),
                            R.string.no_data, Toast.LENGTH_SHORT).show();
                    return false;
                }

                fragment.setArguments(args);
                trn.addToBackStack("photocarousel");
                trn.replace(R.id.content_frame, fragment);
                trn.commit();
                return true;

            case R.id.action_reload:
                refresh(true);
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Assembling bundle for PhotoCarouselFragment
     * - with dataset = downloaded array of webcams
     * - position of first (tapped) item
     * - enable: enabling scrolling (pager)
     * @param position pager NEW scrolltoPosition
     * @param enable enable scrolling animations to new position
     * @return bundle or null if data set is absent
     */
    private Bundle buildCarouselBundle(AppCompatActivity activity, int position, boolean enable) {
        Bundle b;
        //dataset: parcelable webcams
        ArrayList<Webcam> data = adapter.getWebcams();
        if (data == null || data.size() == 0) {
            return null;
        }

        b = new Bundle();
        WebcamSelection carouselData = new WebcamSelection(data);
        carouselData.setPosition(position);
        if (enable) {
            carouselData.setEnabled(true);
        }
        b.putParcelable("carousel-data", carouselData);

        //actionbar title
        b.putString("action-bar-title", this.getActionBarTitle(activity));

        return b;
    }

    /**
     * @return suffix representing string: no location (if its so) or nothing
     */
    protected String getLocationSuffix() {
        // Empty only when both coordinates are non-zero.
        return (latitude != 0 && longitude != 0)? "": " (" + this.getString(R.string.no_location) + ")";
    }

    /**
     * @Override
     * Uses main activity method to reload Retrofit call
     */
    @Override
    public void refresh(boolean force) {
        // The host must be a MainActivity. Any other activity throws ClassCastException.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.reload(force);
        }
    }

    /**
     * @Override
     * Reloads webcams at location (latitude, longitude)
     * @param force not used here
     */
    @Override
    public void reloadAt(double latitude, double longitude, boolean force) {
        // Unlike WebcamListFragment.reloadAt, this reloads on every call, with no distance check.
        this.latitude = latitude;
        this.longitude = longitude;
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
    public void onItemClick(View view, int position) {
        itemLaunch(getAppActivity(), view, position, false);
    }

    /**
     * Launch Carousel on AppCompat supportactivity
     * @param view not used here
     */
    protected void itemLaunch(AppCompatActivity supportActivity, View view, int position, boolean clearBackStack) {
        Log.i(logTag, "itemLaunch");
        showCarousel(supportActivity, position, clearBackStack);
    }

    private void showCarousel(AppCompatActivity activity, int position, boolean clearBackStack) {
        //transaction>fragment
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = new PhotoCarouselFragment();
        fragment.setHasOptionsMenu(true);
        Bundle b = buildCarouselBundle(activity, position, false);
        fragment.setArguments(b);
        if (clearBackStack) {
            transaction.disallowAddToBackStack();
        } else {
            transaction.addToBackStack("photocarousel");
        }
        transaction.replace(R.id.content_frame, fragment);
        // transaction.commitAllowingStateLoss() can throw IllegalStateException. It is only logged, and the carousel is
        // then not shown.
        try {
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.e(logTag, "exception: " + e.getMessage());
        }
    }

    /**
     * @Override
     * Saves RecyclerView state
     */
    @Override
    public void onStop() {
        // Keeps the position in layoutManagerState so the next successful response can scroll back
        // to it.
        GridLayoutManager manager = (GridLayoutManager) layoutManager;
        if (manager != null) {
            int firstVisiblePosition = 0;
            try {
                firstVisiblePosition = manager.findFirstVisibleItemPosition();
                layoutManagerState = firstVisiblePosition;
            } catch (NullPointerException e) {
                Log.e(logTag, "layout manager nullpointer exception");
            }
        }
        super.onStop();
    }

    /**
     * @Override
     * Manual refresh of fragment: refresh(true)
     */
    @Override
    public void onRefresh() {
        refresh(true);
    }

    /**
     * @Override
     * Saves recyclerview state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes 0 if reading the position throws, so a restore starts at the top. Nothing is
        // written when layoutManager is null; onCreate(Bundle) then reads getInt's default of 0.
        int firstVisiblePosition = 0;
        if (layoutManager != null) {
            GridLayoutManager manager = (GridLayoutManager) layoutManager;
            if (manager != null) {
                try {
                    firstVisiblePosition = manager.findFirstVisibleItemPosition();
                } catch (NullPointerException e) {
                    Log.e(logTag, "null pointer on LayoutManager");
                }
                outState.putInt("key-layout-manager-state", firstVisiblePosition);
            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Defaults are a null title, no request and no loading. With a null request,
     * WebcamListFragment.loadWebcams logs and returns.
     */
    @Override
    protected String getActionBarTitle(AppCompatActivity activity) {
        return null;
    }

    @Override
    protected Call<GeneralResponse> createRequest(ApiClient client) {
        return null;
    }

    @Override
    protected void loadWebcams() {}
}
