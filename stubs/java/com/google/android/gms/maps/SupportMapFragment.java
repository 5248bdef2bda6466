// Stand-in for Google Maps' SupportMapFragment (Play services not available here): an AndroidX
// Fragment whose view is the stand-in map's plain view; getMapAsync hands its GoogleMap to the
// callback on the main thread.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return map.createView(inflater.getContext());
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        // Posted at once, even before the view exists; the real fragment waits for a ready map.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
