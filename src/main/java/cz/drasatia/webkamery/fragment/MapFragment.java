/*
 * Shows a selection of webcams as clustered markers on a map and opens them in the photo carousel.
 * onCreate injects dependencies and reads the selection, request type, extra object and a pin
 * position from the arguments. onCreateView requests the map asynchronously, and onMapReady
 * configures it and calls setUpClusterer, which clears the map, rebuilds the cluster manager and
 * adds markers fitted to the selection's bounds. A tap on the map stores that point, fetches
 * webcams around it and redraws with the new selection. markerWebcams, filled by the renderer,
 * links each rendered marker back to its list index for the carousel.
 */
package cz.drasatia.webkamery.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.api.ApiClient;
import cz.drasatia.webkamery.api.model.GeneralResponse;
import cz.drasatia.webkamery.api.model.Webcam;
import cz.drasatia.webkamery.app.AnalyticsHelper;
import cz.drasatia.webkamery.app.WebcamApp;
import cz.drasatia.webkamery.fragment2.BaseFragment;
import cz.drasatia.webkamery.data.MapClusterItem;
import cz.drasatia.webkamery.data.WebcamSelection;
import cz.drasatia.webkamery.util.ScreenMetrics;

import java.util.HashMap;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MapFragment extends SupportMapFragment
        implements GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener, OnMapReadyCallback,
        ClusterManager.OnClusterClickListener<MapClusterItem>
{


    @Inject
    ApiClient apiClient;
    @Inject
    AnalyticsHelper analytics;

    /**
     * Request type code handed to BaseFragment.buildWebcamCall when the map is tapped; it comes
     * from the key-call-type argument and is 0 when absent.
     */
    private int callType;

    /**
     * Pin position, where 0 on either axis means no pin is drawn; it is set from the arguments and
     * replaced by each map tap.
     */
    private double myLat,myLon;
    /**
     * Extra request parameter: an Integer when extraObjectType is 1, a String when it is 2, and
     * null for any other type.
     */
    private Object extraObject;
    private int extraObjectType;






    private final String tag = this.getClass().getSimpleName();
    private GoogleMap map;
    /**
     * Current map type, restored from and saved to the activity preferences under map-mode.
     */
    private int mapMode = GoogleMap.MAP_TYPE_NORMAL;

    private ClusterManager<MapClusterItem> clusterManager;
    // We use this to store which marker is associated to which item.
    private HashMap<String, MapClusterItem> markerWebcams;
    private String actionBarTitle;


    /**
     * The webcams shown on the map and handed to the carousel; each successful tap-triggered load
     * replaces it.
     */
    private WebcamSelection carouselData;

    /**
     * Renderer that gives each single-webcam marker its title and snippet and records which item
     * each marker belongs to.
     */
    private class WebcamClusterRenderer
            extends DefaultClusterRenderer<MapClusterItem>
    {
        public WebcamClusterRenderer(Context context, GoogleMap map, ClusterManager<MapClusterItem> clusterManager)
        {
            super(context, map, clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(MapClusterItem item, MarkerOptions markerOptions)
        {
            // Options are filled before super, so the rendered marker carries the title and
            // snippet shown in its info window.
            markerOptions
                    .title(item.getTitleText())
                    .snippet(item.getSnippetText())
                    .flat(false);
            super.onBeforeClusterItemRendered(item, markerOptions);


        }

        @Override
        protected void onClusterItemRendered(MapClusterItem clusterItem, Marker marker)
        {
            super.onClusterItemRendered(clusterItem, marker);
            // A marker is recorded only once it is rendered, which is what lets onInfoWindowClick
            // look up its list index.
            markerWebcams.put(marker.getId(), clusterItem);

        }
    }


    @Override
    public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);

        // Fields must be injected before onResume uses analytics or a map tap uses apiClient.
        WebcamApp.getAppComponent().inject(this);

        setHasOptionsMenu(true);


        Bundle args = getArguments();
        if (args != null)
        {
            Log.v(tag, "getting from Arguments");
            carouselData = (WebcamSelection) args
                    .getParcelable("carousel-data");
            actionBarTitle = args.getString("action-bar-title");
            callType = args.getInt("key-call-type");
            // Defaults to 0, which leaves extraObject null; this type code decides how the extra
            // value is read.
            extraObjectType = args.getInt("key-extra-object-type", 0);
            if(extraObjectType>0) {
                switch (extraObjectType) {
                    case 1:
                        extraObject = args.getInt("key-extra-object");
                        break;
                    case 2:
                        extraObject = args.getString("key-extra-object");
                        break;
                }
            }
            // A missing mylat or mylon reads as 0, which suppresses the pin.
            myLat=args.getDouble("mylat",0);
            myLon=args.getDouble("mylon",0);
        }

    }

    @SuppressLint("NewApi")
    protected void hideActionBar(AppCompatActivity activity)
    {
        // On API 14 and later the system UI flags are reset to visible, and then the action bar
        // itself is hidden.
        View decorView = activity.getWindow().getDecorView();
        ActionBar actionBar = activity.getSupportActionBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        actionBar.hide();
    }


    @Override
    public void onResume()
    {
        super.onResume();
        analytics.logScreen("MapFragment");

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity) getActivity())
                .getSupportActionBar().setSubtitle(null);
        ((AppCompatActivity) getActivity())
                .getSupportActionBar().setTitle(actionBarTitle);
        hideActionBar((AppCompatActivity) getActivity());

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        Log.v(tag, "onCreateView");
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // map stays null until onMapReady, so a recreated view with no map yet asks for it again.
        if (map == null)
        {

            initMap();
        }

        return v;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.map, menu);

    }

    private Bundle createCarouselArgs(int position, boolean autoplay)
    {

        // Null means there is nothing to show; the slideshow action turns it into a no-data toast.
        if (carouselData == null || carouselData.getWebcams() == null || carouselData.getWebcams().size() == 0)
        {
            return null;
        }
        Bundle args = new Bundle();

        // The fragment's own selection is updated and put in the bundle. With autoplay false,
        // setEnabled is skipped, so an enabled state set by an earlier slideshow stays.
        carouselData.setPosition(position);
        if (autoplay)
        {
            carouselData.setEnabled(autoplay);
        }


        args.putParcelable("carousel-data", carouselData);
        return args;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {

            case R.id.action_slideshow:


                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment currentFragment = new PhotoCarouselFragment();
                currentFragment.setHasOptionsMenu(true);

                // Position 0 with autoplay starts the slideshow at the first webcam.
                Bundle args = createCarouselArgs(0, true);
                if (args == null)
                {
                    Toast.makeText(getActivity(), R.string.no_data, Toast.LENGTH_SHORT).show();
                    return false;
                }
                currentFragment.setArguments(args);

                // Added to the back stack so that Back returns to the map.
                transaction.addToBackStack("photocarousel");
                transaction.replace(R.id.content_frame, currentFragment);

                transaction.commit();
                return true;

            case R.id.action_map_mode_toggle:

                if (map != null)
                {
                    // Toggles only between normal and satellite; a map type saved as anything else
                    // becomes normal on the next toggle.
                    if (mapMode == GoogleMap.MAP_TYPE_NORMAL)
                    {
                        mapMode = GoogleMap.MAP_TYPE_SATELLITE;

                    }
                    else
                    {
                        mapMode = GoogleMap.MAP_TYPE_NORMAL;
                    }

                    SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
                    // commit writes synchronously, so the choice is stored before onMapReady reads
                    // it again.
                    prefs.edit().putInt("map-mode", mapMode).commit();

                    map.setMapType(mapMode);
                }


                // The item counts as handled even when no map is ready yet, and in that case
                // nothing changes.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    private void setUpClusterer()
    {

        // Skipped until the map is ready and while the fragment is detached, since the cluster
        // manager and renderer need the activity context.
        if (map == null || getActivity() == null)
        {

            return;
        }

        // Clearing removes every earlier marker, the pin included, so each call redraws only
        // carouselData plus the pin added in addMapMarkers.
        map.clear();

        clusterManager = new ClusterManager<MapClusterItem>(getActivity(), map);


        clusterManager.setRenderer(new WebcamClusterRenderer(getActivity(), map, clusterManager));
        // The cluster manager has to receive camera changes to recluster as the zoom changes, and
        // marker clicks to route cluster taps to onClusterClick.
        map.setOnCameraChangeListener(clusterManager);
        map.setOnMarkerClickListener(clusterManager);
        map.setOnInfoWindowClickListener(this);
        map.setOnMarkerClickListener(clusterManager);

        clusterManager.setOnClusterClickListener(this);
        addMapMarkers();
        // cluster() renders the items just added, and markerWebcams fills as the renderer draws
        // each marker.
        clusterManager.cluster();
    }

    private void addMapMarkers()
    {

        Log.v(tag, "addMapMarkers");

        // A fresh map on each redraw drops the marker ids of the cleared map.
        markerWebcams = new HashMap<String, MapClusterItem>();

        // Sentinels lie beyond any valid coordinate, so the first webcam sets all four bounds.
        double maxLng = -999;
        double minLng = 999;
        double maxLat = -999;
        double minLat = 999;
        double lat, lng;
        MapClusterItem offsetItem;

        for (int i = 0; i < carouselData.getWebcams().size(); i++)
        {

            Webcam w = carouselData.getWebcams().get(i);
            lat = w.lat;
            lng = w.lon;
            // i is the webcam's position in carouselData and later becomes the carousel start
            // position.
            offsetItem = new MapClusterItem(lat, lng, i, w.name, w.category.name);
            clusterManager.addItem(offsetItem);


            if (lat < minLat)
            {
                minLat = lat;
            }
            if (lng < minLng)
            {
                minLng = lng;
            }
            if (lat > maxLat)
            {
                maxLat = lat;
            }

            if (lng > maxLng)
            {
                maxLng = lng;
            }

        }

        if(myLat!=0 && myLon!=0)
        {

            addPin(myLat,myLon);


        }


        Log.v(tag, "found min:" + minLat + "," + minLng + " max:" + maxLat + "," + maxLng);


        // fit the camera to the bounds of all webcams
        if (carouselData.getWebcams() != null && carouselData.getWebcams().size() > 0)
        {
            LatLng sw = new LatLng(minLat, minLng);
            LatLng ne = new LatLng(maxLat, maxLng);
            LatLngBounds bounds = new LatLngBounds(sw, ne);
            int screenWidth = ScreenMetrics.getScreenWidth(getActivity());
            // The height is reduced by 100 pixels, and the bounds are padded by 100 pixels on
            // every side.
            int screenHeight = ScreenMetrics.getScreenHeight(getActivity()) - 100;
            try
            {
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, screenWidth, screenHeight, 100));
            }
            catch (IllegalStateException e)
            {
                // If moveCamera throws IllegalStateException, the error is logged and the camera
                // stays where it was.
                Log.e(tag, e.toString());
            }
        }

    }

    private void addPin(double lat, double lon)
    {
        LatLng pos = new LatLng(lat,lon);
        Log.v(tag,"adding pin: "+lat+" "+lon);


        // No pin is added without a map. The pin is a plain marker outside the cluster manager, so
        // it is never clustered.
        if (map != null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(pos);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icn_gray));
            // The pin uses a centred anchor, 70% opacity and lies flat against the map surface.
            markerOptions.anchor(0.5F,0.5F);
            markerOptions.alpha(0.7F);
            markerOptions.flat(true);
            map.addMarker(markerOptions);
        }

    }

    private void initMap()
    {

        if (map == null)
        {
            getMapAsync(this);
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        // Stored first so that setUpClusterer and the menu toggle can use it.
        map = googleMap;

        if (map != null)
        {
            // The saved map type is read only while attached; otherwise the current mapMode is
            // kept.
            if(getActivity() !=null) {
                SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
                mapMode = prefs.getInt("map-mode", GoogleMap.MAP_TYPE_NORMAL);
            }

            Log.d(tag, "map != null");
            UiSettings settings = map.getUiSettings();
            settings.setCompassEnabled(true);
            settings.setZoomControlsEnabled(true);
            settings.setMyLocationButtonEnabled(true);

            // Either fine or coarse permission is enough. With neither, or once detached, only the
            // call in the else branch is skipped.
            if (getActivity() == null || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                Log.w(tag, "no location permissions");

            }
            else
            {
                map.setMyLocationEnabled(true);

            }
            map.setTrafficEnabled(true);
            map.setBuildingsEnabled(true);

            map.setOnMapClickListener(this);
            settings.setMapToolbarEnabled(true);
            // The restored map type is applied before markers are added.
            map.setMapType(mapMode);



            setUpClusterer();

        }


    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        // Returning true marks the click as handled after the info window opens.
        marker.showInfoWindow();
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker)
    {
        // The marker id must have been recorded by the renderer; its index becomes the carousel
        // start position, with autoplay left off.
        int i = markerWebcams.get(marker.getId()).getIndex();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment currentFragment = new PhotoCarouselFragment();

        Bundle args = createCarouselArgs(i, false);
        currentFragment.setArguments(args);


        transaction.addToBackStack("photocarousel");
        transaction.replace(R.id.content_frame, currentFragment);

        transaction.commit();
    }

    @Override
    public boolean onClusterClick(Cluster<MapClusterItem> cluster)
    {
        Log.v(tag, "onClusterClick");
        // Zooms in one level, centred on the cluster; returning true stops the default click
        // handling.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), map.getCameraPosition().zoom + 1));


        return true;
    }

    @Override
    public void onMapClick(LatLng latLng){
        // The tapped point becomes the pin position, which is drawn after the new webcams arrive.
        myLat=latLng.latitude;
        myLon=latLng.longitude;
        loadWebcams(myLat,myLon);

    }


    private void showError(String error)
    {
        if(getActivity()!=null)
        {
            // The toast shows only the generic error text, and the detail goes to the log.
            Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
        }

        Log.e("download", "Error:"+error);
    }

    private void loadWebcams(final double lat, final double lng){

        // When no call is built, nothing is requested and the map stays unchanged.
        Call<GeneralResponse> call = BaseFragment.buildWebcamCall(apiClient,callType,lat,lng,extraObject);
        if(call==null) return;



        call.enqueue(new Callback<GeneralResponse>()
        {
            @Override
            public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response)
            {
                if (response.isSuccessful())
                {

                    GeneralResponse generalResponse = response.body();

                    // A successful response without data leaves the current markers in place.
                    if (generalResponse != null && generalResponse.data !=null)
                    {
                        Log.i(tag,"general response length:"+generalResponse.data.size());
                        // The new selection replaces the old one, so both the redraw and the
                        // carousel use the tapped area's webcams.
                        carouselData = new WebcamSelection(generalResponse.data);

                        setUpClusterer();
                    }



                }
                else
                {
                    showError(response!=null?response.message():null);
                }
            }

            @Override
            public void onFailure(Call<GeneralResponse> call, Throwable t)
            {
                showError(t.getMessage());
            }
        });
    }

}
