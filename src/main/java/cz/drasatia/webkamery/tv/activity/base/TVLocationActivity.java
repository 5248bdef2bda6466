/*
 * Base activity that finds one device location and hands it to subclasses through showLocation or
 * onLocationUnavailable. onCreate builds a GoogleApiClient for the location API. A subclass calls
 * checkLocationPermission, which asks for permission, optionally after a rationale dialog
 * confirmed through onConfirm, or goes straight to getLocation. getLocation first tries the
 * "static" provider's last fix, then the fused last location, and only then checks location
 * settings and requests updates. A 6-second Handler timeout runs this activity's own run() and
 * ends the wait, and whichever of the first update or the timeout comes first cancels the other.
 */
package cz.drasatia.webkamery.tv.activity.base;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.tv.fragment.alert.AlertDialogFragment;

public class TVLocationActivity extends Activity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        AlertDialogFragment.ConfirmListener,
        Runnable {

    private static final String TAG = "TVLocationActivity";

    /**
     * Shared with subclasses; every fused-location and settings call in this class goes through
     * this client.
     */
    protected GoogleApiClient apiClient;
    /**
     * Posts the timeout with this activity as the Runnable, so removeCallbacks(this) cancels
     * exactly that timeout.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        buildApiClient();
    }

    private synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Extension points: subclasses override these hooks, and showLocation and
     * onLocationUnavailable are where the final outcome is delivered.
     */
    protected void onPermissionsGranted() {
        Log.v(TAG, "onPermissionsGranted");
        getLocation();
    }

    protected void onPermissionsDenied() {
        Log.v(TAG, "onPermissionsDenied");
        onLocationUnavailable(FailureReason.NO_PERMISSION);
    }

    /**
     * Default only logs. It receives NO_PERMISSION from a denied request, NO_LOCATION_SERVICES
     * from settings that cannot be or were not fixed, and TIME_OUT from run().
     */
    protected void onLocationUnavailable(FailureReason failure) {
        Log.i(TAG, "location not available, setting default");
    }

    protected void showLocation(Location location) {
        Log.i(TAG, String.format("gotLocation: %s, %s", location.getLatitude(), location.getLongitude()));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void checkLocationPermission() {
        // Either permission is enough. The request path is taken only when both fine and coarse
        // are missing, so an app holding only coarse goes straight to getLocation.
        int finePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarsePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Check if the Location permission is already available.
        if (finePermission != PackageManager.PERMISSION_GRANTED
                && coarsePermission != PackageManager.PERMISSION_GRANTED) {
            // Location permission has not been granted.

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    finePermission != PackageManager.PERMISSION_GRANTED
                            ? Manifest.permission.ACCESS_FINE_LOCATION
                            : Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // The tag must equal the one onConfirm compares, or confirming the dialog never
                // requests the permission.
                AlertDialogFragment.show(getFragmentManager(), getString(R.string.location_rationale), "key-location-rationale");
            } else {

                // Location permission has not been granted yet. Request it directly.
                requestLocationPermission();
            }
        } else {
            onPermissionsGranted();
        }
    }

    /**
     * Request code 1 is the value onRequestPermissionsResult filters on.
     */
    private void requestLocationPermission() {
        ActivityCompat
                .requestPermissions(TVLocationActivity.this, new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                }, 1);
    }

    /**
     * Example: if the "static" provider has a fix, it is shown and the fused API is never touched.
     * If it has none and the fused last location is null, a fresh request is started.
     */
    protected void getLocation() {
        Log.i(TAG, "performGetLocation");

        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location staticLocation = locationManager.getLastKnownLocation("static");
        if (staticLocation != null) {
            Log.i(TAG, "got static location");
            showLocation(staticLocation);

        } else {
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            if (lastLocation == null) {
                Log.i(TAG, "lastLocation NULL");
                // request new location
                requestLocationUpdates();
            } else {
                // show last location
                showLocation(lastLocation);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes belong to someone else and go to the superclass unchanged.
        if (requestCode != 1) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Fine or coarse is enough, as in checkLocationPermission. A cancelled request (empty
        // grantResults) grants nothing and routes to onPermissionsDenied.
        boolean anyGranted = false;
        // Example: grantResults {DENIED, GRANTED} counts as granted, because coarse alone is
        // acceptable.
        for (int grant : grantResults) {
            if (grant == PackageManager.PERMISSION_GRANTED) anyGranted = true;
        }
        if (anyGranted) onPermissionsGranted();
        else onPermissionsDenied();
    }

    /**
     * The connection callbacks only log; nothing here starts the location flow on connect.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.i(TAG, "onConnected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG, "onConnectionFailed");
    }

    @Override
    public void onLocationChanged(Location location) {

        // remove handler/listener/request
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        handler.removeCallbacks(this);

        showLocation(location);
    }

    /**
     * Asks for one fresh fix: updates every 1 s (0.5 s at fastest) that expire after 6 s. It first
     * checks asynchronously whether the device settings allow this. When the client is not
     * connected it only logs and returns, and neither hook is called.
     */
    private void requestLocationUpdates() {
        Log.i(TAG, "createLocationRequest");

        if (!apiClient.isConnected()) {
            Log.w(TAG, "GoogleApiClient is not connected");
            return;
        }

        final LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(1000L);
        locationRequest.setExpirationDuration(1000L * 6); // 6 seconds, in milliseconds
        locationRequest.setFastestInterval(500L); // half a second, in milliseconds
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .setAlwaysShow(true).addLocationRequest(locationRequest);

        // The outcome arrives later in onResult, so code after this call runs before any location
        // or failure.
        PendingResult<LocationSettingsResult> locationSettingsResult =
                LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
        locationSettingsResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    // SUCCESS has no break and falls through, so it and DEVELOPER_ERROR both start
                    // updates.
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location requests here.
                    case LocationSettingsStatusCodes.DEVELOPER_ERROR:
                        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, TVLocationActivity.this);
                        // give up if no location arrives in time
                        handler.removeCallbacks(TVLocationActivity.this);
                        handler.postDelayed(TVLocationActivity.this, 6000);
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        onLocationUnavailable(FailureReason.NO_LOCATION_SERVICES);
                        break;
                    // Request code 2 ties the settings dialog to onActivityResult. If sending the
                    // intent fails, no hook is called.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(TVLocationActivity.this, 2);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }

            }
        });

        Log.i(TAG, "create location request end");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult");
        // After the settings dialog, OK restarts getLocation from the start, cancel reports
        // NO_LOCATION_SERVICES, and any other result code does nothing.
        switch (requestCode) {
            // Check for the integer request code originally supplied to startResolutionForResult().
            case 2:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        getLocation();
                        break;
                    case Activity.RESULT_CANCELED:
                        onLocationUnavailable(FailureReason.NO_LOCATION_SERVICES);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public void run() {
        Log.i(TAG, "location request time-outed!");
        handler.removeCallbacks(this);
        if (apiClient != null && apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
        onLocationUnavailable(FailureReason.TIME_OUT);
    }

    @Override
    public void onConfirm(String tag) {
        // Only the rationale dialog's tag, matched case-insensitively, leads to the permission
        // request; other confirmations are ignored.
        if (tag != null && tag.equalsIgnoreCase("key-location-rationale")) {
            requestLocationPermission();
        }
    }

    /**
     * Passed to onLocationUnavailable so subclasses can tell the cases apart.
     */
    public enum FailureReason {
        NO_PERMISSION, NO_LOCATION_SERVICES, TIME_OUT
    }


}
