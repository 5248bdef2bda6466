package cz.drasatia.webkamery.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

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
import cz.drasatia.webkamery.fragment.PhotoCarouselFragment;
import cz.drasatia.webkamery.dialog.AlertDialogFragment;

/**
 * Resolves one location for subclasses through the hooks onLocationFound and onLocationFailed. The
 * Runnable half is the 5-second timeout posted while waiting for updates.
 */
public class LocationActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, AlertDialogFragment.InfoYesNoListener, Runnable {
    private GoogleApiClient googleApiClient;

    public enum LocationFailure {
        NO_PERMISSION,
        NO_LOCATION_SERVICES,
        TIME_OUT
    }

    /**
     * Created during construction, so it posts to the thread that built the activity.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildApiClient();
    }

    private synchronized void buildApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        // All location calls need a connected client, so it connects in onStart and disconnects in
        // onStop.
        googleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        googleApiClient.disconnect();
    }

    protected void onPermissionsGranted() {
        Log.v("LocationActivity", "onPermissionsGranted");
        performGetLocation();
    }

    protected void onPermissionsDenied() {
        Log.v("LocationActivity", "onPermissionsDenied");
        onLocationFailed(LocationFailure.NO_PERMISSION);
    }

    protected void onLocationFailed(LocationFailure reason) {
        Log.i("LocationActivity", "location not available, setting default");
    }

    protected void onLocationFound(Location loc) {
        Log.i("LocationActivity", String.format("gotLocation: %s, %s", loc.getLatitude(), loc.getLongitude()));
    }

    protected void checkLocationPermission() {
        int fineLocationPermissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // A check value of 0 means granted, so holding either fine or coarse location is enough.
        boolean hasPermission = !(fineLocationPermissionCheck != 0 && coarseLocationPermissionCheck != 0);

        if (hasPermission) {
            onPermissionsGranted();
        } else {
            // Asks about fine location when that is missing, otherwise about coarse.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, fineLocationPermissionCheck != 0 ? android.Manifest.permission.ACCESS_FINE_LOCATION : android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // Provide an additional rationale to the user. This would happen if the user denied the
                // request previously, but didn't check the "Don't ask again" checkbox.
                AlertDialogFragment.show(getSupportFragmentManager(), getString(R.string.location_rationale), "key-location-rationale");
            } else {
                // Request permission. It's possible this can be auto answered if device policy
                // sets the permission in a given state or the user denied the request
                // previously and ticked the 'Don't ask again' checkbox.
                requestLocationPermission();
            }
        }
    }

    /**
     * Request code 1 is handled in onRequestPermissionsResult. Code 2 is also
     * REQUEST_CHECK_SETTINGS, but that result arrives through onActivityResult, so the two do not
     * collide.
     */
    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION},
                1);
    }

    protected void performGetLocation() {
        Log.i("LocationActivity", "performGetLocation");

        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        // When no last location is cached, it waits for updates instead.
        if (location == null) {
            requestLocationUpdates();
        } else {
            onLocationFound(location);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // If request is cancelled, the result arrays are empty.
            case 1: { // LOCATION permission
                // As in checkLocationPermission, fine or coarse is enough. A cancelled request
                // (empty grantResults) grants nothing and goes to onPermissionsDenied.
                boolean isAnyGranted = false;
                for (int grantRes : grantResults) {
                    if (grantRes == PackageManager.PERMISSION_GRANTED)
                        isAnyGranted = true;
                }
                if (isAnyGranted) {
                    // permission was granted, yay! Do the
                    // location task you need to do.
                    onPermissionsGranted();
                } else {
                    onPermissionsDenied();
                }
                break;
            }
            case 2: { //STORAGE permission
                // A cancelled request (empty grantResults) is not a grant.
                boolean isAllGranted = grantResults.length > 0;
                for (int grantRes : grantResults) {
                    if (grantRes == PackageManager.PERMISSION_DENIED)
                        isAllGranted = false;
                }
                if (isAllGranted) {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                    if (fragment instanceof PhotoCarouselFragment) {
                        ((PhotoCarouselFragment) fragment).downloadImage();
                    }
                } else {
                    Toast.makeText(this, R.string.no_permission, Toast.LENGTH_LONG).show();
                }
                break;
            }
            default:
                // other 'case' lines to check for other
                // permissions this app might request
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.i("LocationActivity", "onConnected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i("LocationActivity", "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i("LocationActivity", "onConnectionFailed");
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first fix stops further updates and cancels the timeout, so each request delivers at
        // most one location.
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        handler.removeCallbacks(this);
        onLocationFound(location);
    }

    private static final int REQUEST_CHECK_SETTINGS = 2;

    private void requestLocationUpdates() {
        // Returns without calling either hook, so the caller hears nothing until a later
        // permission check.
        if (!googleApiClient.isConnected()) {
            Log.w("LocationActivity", "GoogleApiClient is not connected");
            return;
        }
        final LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000L);
        mLocationRequest.setExpirationDuration(5000L);
        mLocationRequest.setFastestInterval(500L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .setAlwaysShow(true)
                .addLocationRequest(mLocationRequest);

        /**
         * Check if the device's location settings are adequate for the app's needs,
         * with the results provided through a {@code PendingResult}.
         */
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                locationSettingsResult.getLocationSettingsStates();

                switch (status.getStatusCode()) {
                    // DEVELOPER_ERROR is handled the same way as success
                    case LocationSettingsStatusCodes.DEVELOPER_ERROR:
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, LocationActivity.this);
                        // remove already existing callbacks and recreate them
                        handler.removeCallbacks(LocationActivity.this);
                        handler.postDelayed(LocationActivity.this, 5000);
                        break;
                    // The user's answer returns through onActivityResult with
                    // REQUEST_CHECK_SETTINGS. If the intent cannot be sent, the location fails.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(LocationActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            onLocationFailed(LocationFailure.NO_LOCATION_SERVICES);
                        }
                        break;
                    // Any status code not listed here ends without a hook call.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        onLocationFailed(LocationFailure.NO_LOCATION_SERVICES);
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("LocationActivity", "onActivityResult");
        switch (requestCode) {
            // Check for the integer request code originally supplied to startResolutionForResult().
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Acceptance restarts the whole flow from the permission check. Result
                        // codes other than OK and CANCELED are ignored.
                        checkLocationPermission();
                        break;
                    case Activity.RESULT_CANCELED:
                        onLocationFailed(LocationFailure.NO_LOCATION_SERVICES);
                }
                break;
        }
    }

    @Override
    public void run() {
        Log.i("LocationActivity", "location request time-outed!");
        // Reached only through handler.postDelayed. Updates are removed only when the client is
        // still connected.
        handler.removeCallbacks(this);

        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }

        onLocationFailed(LocationFailure.TIME_OUT);
    }

    @Override
    public void onInfoConfirmed(String tag) {
        // Tags are compared case-insensitively. "PhotoCarousel" leads to a storage permission
        // request whose result comes back as request code 2.
        if (tag != null && tag.equalsIgnoreCase("key-location-rationale")) {
            requestLocationPermission();
        }
        if (tag != null && tag.equalsIgnoreCase("PhotoCarousel")) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (fragment instanceof PhotoCarouselFragment) {
                ((PhotoCarouselFragment) fragment).requestStoragePermission();
            }
        }
    }
}
