/*
 * Loads the camera categories for a side-menu drawer and decides what fragment fills
 * content_frame, using the location chain inherited from LocationActivity. When the Play services
 * client connects, onConnected runs the permission check, and the base class ends in
 * onLocationFound or onLocationFailed; both call loadCategories, with or without coordinates. The
 * categories response fills the drawer, then shows a pending search, a deeplinked category, the
 * remembered menu position, or reloads the fragment already shown. The selected menu position is
 * kept in currentPosition, saved to preferences and instance state, and photos from the carousel
 * can be sent to a connected cast device.
 */
package cz.drasatia.webkamery.activity;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.ConnectionResult;

import javax.inject.Inject;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.adapter.SideMenuAdapter;
import cz.drasatia.webkamery.api.ApiClient;
import cz.drasatia.webkamery.api.model.CategoriesResponse;
import cz.drasatia.webkamery.api.model.Category;
import cz.drasatia.webkamery.app.AnalyticsHelper;
import cz.drasatia.webkamery.app.BaseApplication;
import cz.drasatia.webkamery.app.WebcamApp;
import cz.drasatia.webkamery.fragment.AroundMeFragment;
import cz.drasatia.webkamery.fragment.CategoryFragment;
import cz.drasatia.webkamery.fragment.FavFragment;
import cz.drasatia.webkamery.fragment.PhotoCarouselFragment;
import cz.drasatia.webkamery.fragment.PhotoViewFragment;
import cz.drasatia.webkamery.fragment.SearchFragment;
import cz.drasatia.webkamery.fragment2.BaseFragment;
import cz.drasatia.webkamery.data.Deeplink;
import cz.drasatia.webkamery.data.MediaItem;
import cz.drasatia.webkamery.provider.SampleRecentSuggestionsProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends LocationActivity implements AdapterView.OnItemClickListener, PhotoViewFragment.OnTapListener {
    /**
     * Both fields are filled by WebcamApp.getAppComponent().inject(this) in onCreate and are null
     * until that call.
     */
    @Inject AnalyticsHelper analytics;
    @Inject ApiClient apiClient;
    private ProgressBar progressBar;
    /**
     * Overwritten on every loadCategories call and null when location failed; read by
     * performSearch, drawer clicks and fragment reloads.
     */
    private Location lastLocation;
    private DrawerLayout drawerLayout;
    private ListView sideMenuList;
    private ActionBarDrawerToggle drawerToggle;
    private final String tag = getClass().getSimpleName();

    private com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager castManager;
    private com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer castCallback;
    /**
     * Index into the side-menu adapter: 0 opens AroundMeFragment, 1 FavFragment, and any other
     * index a CategoryFragment (see createFragment). Stored under "last-fragment" in preferences
     * and "fragment_id" in instance state.
     */
    private int currentPosition;
    /**
     * Set from a search intent in onCreate; loadCategories runs it only while content_frame is
     * still empty.
     */
    private String pendingQuery = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so every view inflated
        // afterwards uses it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // Injection comes before the deeplink handling below, which uses analytics.
        WebcamApp.getAppComponent().inject(this);
        com.google.android.libraries.cast.companionlibrary.cast.BaseCastManager.checkGooglePlayServices(this);

        setContentView(R.layout.activity_main);
        // Start from the last position shown in an earlier session; onRestoreInstanceState later
        // replaces it when the activity is recreated.
        currentPosition = getPreferences(MODE_PRIVATE).getInt("last-fragment", 0);
        Log.v(tag, "onCreate mPosition:" + currentPosition);
        progressBar = (ProgressBar) findViewById(R.id.progressBar0);
        // The spinner shows only on a fresh start; a recreated activity already has its fragment.
        // It is hidden again by a categories response or showError.
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null)
            progressBar.setVisibility(View.VISIBLE);
        setupDrawer();
        Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction()) || "com.google.android.gms.actions.SEARCH_ACTION".equals(intent.getAction())) {
            pendingQuery = intent.getStringExtra(SearchManager.QUERY);
        }

        // handle deeplinks
        // webcams://cat/<catId>/<cam id>
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            Log.v(tag, "data received: " + data + " scheme: " + data.getScheme() + " auth: " + data.getAuthority() + " #path: " + data.getPathSegments().size());
            if (data.getScheme().equals("webcams") && data.getAuthority().equals("cat") && data.getPathSegments().size() > 0) {
                try {
                    if (data.getPathSegments().size() > 1) {
                        deeplinkTarget = new Deeplink(Integer.parseInt(data.getPathSegments().get(0)), Integer.parseInt(data.getPathSegments().get(1)));
                        analytics.logEvent(getString(R.string.analyticsCategoryDeeplink), getString(R.string.analyticsCategoryDeeplinkDetail), data.getPathSegments().get(1));
                    } else {
                        deeplinkTarget = new Deeplink(Integer.parseInt(data.getPathSegments().get(0)));
                        analytics.logEvent(getString(R.string.analyticsCategoryDeeplink), getString(R.string.analyticsCategoryDeeplinkCategory), data.getPathSegments().get(0));
                    }
                } catch (NumberFormatException e) {
                    Log.w(tag, "incorrect format of deeplink");
                }
            } else {
                Log.w(tag, "incorrect format of deeplink");
            }
        }

        castManager = BaseApplication.getInstance(this);
        // When a cast session starts, whatever image the carousel currently shows is sent to it
        // straight away.
        castCallback = new com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl() {
            @Override
            public void onApplicationConnected(com.google.android.gms.cast.ApplicationMetadata metadata, String sessionId, boolean wasLaunched) {
                super.onApplicationConnected(metadata, sessionId, wasLaunched);

                MediaItem mediaItem = getCurrentImage();
                if (mediaItem != null) {
                    castImage(mediaItem);
                }
            }
        };
    }

    /**
     * Returns the carousel's current item only when content_frame holds a PhotoCarouselFragment,
     * otherwise null.
     */
    private MediaItem getCurrentImage() {
        Log.v(tag, "tryToGetCurrentImage");
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment != null && fragment instanceof PhotoCarouselFragment) {
            return ((PhotoCarouselFragment) fragment).getCarouselItem();
        } else
            return null;
    }

    /**
     * Replaces the content with a SearchFragment for the query. Coordinates are added only when
     * both are non-zero, so a location at latitude 50.08, longitude 0.0 sends no coordinates at
     * all. The query is also saved to the recent-suggestions provider.
     */
    private void performSearch(String query) {
        SearchFragment frag = new SearchFragment();
        Bundle data = new Bundle();
        data.putString("search_query", query);
        if (lastLocation != null && lastLocation.getLatitude() != 0d && lastLocation.getLongitude() != 0d) {
            data.putDouble("latitude", lastLocation.getLatitude());
            data.putDouble("longitude", lastLocation.getLongitude());
        }

        analytics.logEvent(getString(R.string.analyticsCategoryQuery), getString(R.string.analyticsActionSearch), query);
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, SampleRecentSuggestionsProvider.AUTHORITY, 1);
        suggestions.saveRecentQuery(query, null);
        frag.setArguments(data);
        try {
            // commitAllowingStateLoss lets this run from the network callback even after state was
            // saved; any IllegalStateException is only logged.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, frag).commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.e(tag, e.toString());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.v(tag, "onSaveInstanceState:" + currentPosition);
        outState.putInt("fragment_id", currentPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Overrides the preference value read in onCreate; 0 (around me) when the key is absent.
        currentPosition = savedInstanceState.getInt("fragment_id", 0);
        Log.v(tag, "onRestoreInstanceState:" + currentPosition);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cast manager is fetched again on every resume, and the callback is registered only
        // when it is non-null, until onPause removes it.
        castManager = BaseApplication.getInstance(this);
        if (castManager != null)
            castManager.addVideoCastConsumer(castCallback);
    }

    @Override
    protected void onPause() {
        if (castManager != null)
            castManager.removeVideoCastConsumer(castCallback);
        super.onPause();
    }

    /**
     * The forced flag from the last reload call; handed to the shown fragment's reloadAt or
     * refresh when categories arrive, and kept until reload is called again.
     */
    private boolean reloadRequested = false;

    /**
     * Restarts the whole chain from the permission check; the result arrives asynchronously
     * through onLocationFound or onLocationFailed into loadCategories.
     */
    public void reload(boolean forced) {
        Log.v(tag, "reload");
        reloadRequested = forced;
        checkLocationPermission();
    }

    private void loadCategories(Location location) {
        lastLocation = location;
        // The call without coordinates is the default and is replaced by the located call when a
        // location exists; otherwise the user gets the no_location toast.
        Call<CategoriesResponse> call = apiClient.getCategories();
        if (lastLocation != null) {
            call = apiClient.getCategories(lastLocation.getLatitude(), lastLocation.getLongitude());
        } else {
            Toast.makeText(this, R.string.no_location, Toast.LENGTH_SHORT).show();
        }
        call.enqueue(new Callback<CategoriesResponse>() {
            @Override
            public void onResponse(Call<CategoriesResponse> call, Response<CategoriesResponse> response) {
                if (response.isSuccessful()) {
                    CategoriesResponse res = response.body();
                    // The spinner is hidden on any successful response, even when the body or its
                    // data is empty and nothing else happens.
                    progressBar.setVisibility(View.GONE);
                    if (res == null || res.data == null)
                        return;

                    ((SideMenuAdapter) sideMenuList.getAdapter()).setCategories(res.data);
                    Log.v("adapter", "setting restored position:" + currentPosition);
                    sideMenuList.setSelection(currentPosition);
                    Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                    // A pending search wins only on a fresh start; once a fragment is shown,
                    // responses go to deeplink or reload handling instead.
                    if (pendingQuery != null && currentFragment == null)
                        performSearch(pendingQuery);
                    else {

                        if (deeplinkTarget != null) {
                            Log.i(tag, "deeplink startup");
                            // Null when the category id is not in the loaded list; the code then
                            // falls through to the normal first-time or reload path.
                            Integer deeplinkPosition = findCategoryPosition(deeplinkTarget.getCatId());
                            if (deeplinkPosition != null) {
                                currentPosition = deeplinkPosition;
                                sideMenuList.setSelection(currentPosition);
                                // Shown once: later loads reload the shown fragment instead.
                                showDeeplinkFragment(currentPosition, lastLocation, deeplinkTarget);
                                // Shown once: later loads reload the shown fragment instead.
                                deeplinkTarget = null;
                                return;
                            } else {
                                Log.w(tag, "cannot find deeplink target category");
                            }
                        }

                        // if no fragment is set (first time)
                        if (currentFragment == null) {
                            Log.i(tag, "first time init");
                            showFragment(currentPosition, lastLocation);
                        }
                        // if already have a fragment, just reload
                        else {
                            // Only BaseFragment subclasses are reloaded; with a location they
                            // reload at the new coordinates, otherwise they refresh in place.
                            if (currentFragment instanceof BaseFragment) {
                                if (lastLocation != null) {
                                    ((BaseFragment) currentFragment).reloadAt(lastLocation.getLatitude(), lastLocation.getLongitude(), reloadRequested);
                                } else {
                                    ((BaseFragment) currentFragment).refresh(reloadRequested);
                                }
                            }
                        }
                    }
                } else {
                    // A non-success HTTP status only hides the spinner and logs the message; the
                    // drawer keeps its previous content.
                    showError(response != null ? response.message() : null);
                }
            }

            @Override
            public void onFailure(Call<CategoriesResponse> call, Throwable t) {
                showError(t.getMessage());
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        drawerLayout.isDrawerOpen(sideMenuList);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle's indicator with the drawer's restored open or closed state once
        // creation has finished.
        drawerToggle.syncState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global, menu);
        castManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        return true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer before any menu item is
        // matched.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        sideMenuList = (ListView) findViewById(R.id.sidemenu_drawer_listview);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        sideMenuList.setAdapter(new SideMenuAdapter(getApplicationContext()));
        sideMenuList.setOnItemClickListener(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // While the drawer slides or changes state, the list is brought to the front and layout is
        // requested so it draws above the content during the move.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                refreshDrawer();
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                refreshDrawer();
                super.onDrawerStateChanged(newState);
            }

            private void refreshDrawer() {
                sideMenuList.bringToFront();
                drawerLayout.requestLayout();
            }

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                // Invalidating the menu makes the system call onPrepareOptionsMenu again for the
                // new drawer state.
                MainActivity.this.supportInvalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                MainActivity.this.supportInvalidateOptionsMenu();
            }
        };

        drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
        // The drawer is closed first and the fragment replaced 200 ms later; the clicked row index
        // is used directly as the menu position.
        drawerLayout.closeDrawers();
        drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                showFragment(i, lastLocation);
            }
        }, 200);
    }


    @Override
    public void onConnected(Bundle connectionHint) {
        // onStart connects the client on every start, so each start runs the location chain again
        // and ends in a fresh loadCategories.
        super.onConnected(connectionHint);
        checkLocationPermission();
    }

    private void showError(String message) {
        Log.e("download category", "Error:" + message);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onLocationFound(Location location) {
        super.onLocationFound(location);
        // loadCategories stores the location in lastLocation, so the log line below can read it
        // only after this call.
        loadCategories(location);
        Log.v("gotLocation", "LOCATION: " + lastLocation.getLatitude() + "," + lastLocation.getLongitude());
    }

    @Override
    protected void onLocationFailed(LocationFailure reason) {
        super.onLocationFailed(reason);
        // Every failure reason, including timeout and missing permission, falls back to loading
        // categories without coordinates.
        loadCategories(null);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.e("locationClient", "connection failed");
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        else
            Log.w(tag, "progress bar NULL");
    }

    /**
     * Position 0 maps to "around_me", 1 to "fav", and every other position shares the tag "cat".
     */
    private static String fragmentTag(int position) {
        String tag;
        // todo do not use hard-coded ints
        switch (position) {
            case 0:
                tag = "around_me";
                break;
            case 1:
                tag = "fav";
                break;
            default:
                tag = "cat";
                break;
        }
        return tag;
    }

    /**
     * For category positions the Category comes from the adapter row; if that row has no category,
     * the fragment gets an empty argument bundle.
     */
    private Fragment createFragment(FragmentManager fm, int position) {
        Fragment ret;
        Bundle args;
        switch (position) {
            case 0:
                Log.v(tag, "creating AroundMeFragment");
                ret = new AroundMeFragment();
                break;
            case 1:
                Log.v(tag, "creating FavFragment");
                ret = new FavFragment();
                break;
            default:
                Log.v(tag, "creating Category fragment on position:" + position);
                ret = new CategoryFragment();
                args = new Bundle();
                Category category = (Category) ((SideMenuAdapter) sideMenuList.getAdapter()).getItem(position);
                if (category != null) {
                    Log.v(tag, "putting category info: cat id: " + category.category_id + " name: " + category.name);
                    args.putInt("cat_id", category.category_id);
                    args.putString("cat_name", category.name);
                } else
                    Log.w(tag, "no category info!");
                ret.setArguments(args);
                break;
        }
        return ret;
    }

    /**
     * Set in onCreate from a view intent and used by the first categories response that finds its
     * category.
     */
    private Deeplink deeplinkTarget = null;

    /**
     * Searches the adapter rows after the title rows for the first category with the given id.
     * With getTitleCount() 2 and getCount() 10, rows 3 to 9 are checked. Returns null when no row
     * matches.
     */
    private Integer findCategoryPosition(int catId) {
        SideMenuAdapter adapter = ((SideMenuAdapter) sideMenuList.getAdapter());

        Log.v(tag, "adapter size: " + adapter.getCount() + " promoSize: " + adapter.getTitleCount());
        for (int i = adapter.getTitleCount() + 1; i < adapter.getCount(); i++) {
            Category cat = adapter.getCategory(i);
            Log.v(tag, "iterate category: " + cat.name);
            if (cat.category_id == catId)
                return i;
        }
        return null;
    }

    public void showFragment(int position, Location location) {
        showDeeplinkFragment(position, location, null);
    }

    /**
     * Replaces content_frame with a new fragment for the position, adding coordinates when known.
     * A deeplink is passed as a parcelable and this transaction cannot join the back stack;
     * otherwise the replacement joins the back stack only when a fragment was already shown, so
     * the first fragment is never on it.
     */
    public void showDeeplinkFragment(int position, Location location, Deeplink catCam) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment fragment = fm.findFragmentById(R.id.content_frame);
        String tag = fragmentTag(position);
        Fragment category = createFragment(fm, position);
        // Reuses the category arguments from createFragment so the coordinates are added beside
        // them.
        Bundle args = (category.getArguments() == null) ? new Bundle() : category.getArguments();
        if (location != null) {
            args.putDouble("latitude", location.getLatitude());
            args.putDouble("longitude", location.getLongitude());
        }

        if (catCam != null) {
            args.putParcelable("deeplink", catCam);
            transaction.disallowAddToBackStack();
        }
        else if (fragment != null) {
            transaction.addToBackStack(null);
        }

        category.setArguments(args);
        currentPosition = position;
        // The position is written to preferences with a synchronous commit before the transaction
        // is committed.
        getPreferences(MODE_PRIVATE).edit().putInt("last-fragment", currentPosition).commit();
        transaction.replace(R.id.content_frame, category, tag);
        try {
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException ex) {
            Log.e(MainActivity.this.tag, ex.toString());
        }
    }

    public void showImage(String imgUrl, String title) {
        // cast
        castImage(new MediaItem(imgUrl, title));
    }

    public void castImage(MediaItem item) {
        if (item == null) {
            return;
        }
        if (castManager != null && castManager.isConnected()) {
            MediaInfo.Builder builder = new MediaInfo.Builder(item.getUrl());
            builder.setContentType("image/*");
            builder.setStreamType(MediaInfo.STREAM_TYPE_NONE);
            MediaMetadata extras = new MediaMetadata(MediaMetadata.MEDIA_TYPE_PHOTO);
            extras.putString(MediaMetadata.KEY_TITLE, item.getTitle());
            builder.setMetadata(extras);
            MediaInfo mediaInfo = builder.build();
            try {
                castManager.loadMedia(mediaInfo, true, 0);
            } catch (com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException e) {
                e.printStackTrace();
            } catch (com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException e) {
                e.printStackTrace();
            }
            analytics.logEvent(getString(R.string.analyticsCategoryAction), getString(R.string.analyticsActionCast), item.getUrl());
        }
    }

    @Override
    public void onTap() {
        // Taps are forwarded only when the carousel is the shown fragment; other fragments ignore
        // them.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof PhotoCarouselFragment) {
            ((PhotoCarouselFragment) fragment).onPhotoTap();
        }
    }

    /**
     * The base class removes the updates and the pending timeout, then calls onLocationFound,
     * which reloads categories.
     */
    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
    }

}
