package cz.drasatia.webkamery.push;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token; its value is kept out of the log.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Logs only whether a token exists: "<hidden>" when non-null, otherwise "null".
        Log.d("InstanceIdService", "Refreshed token: " + (refreshedToken != null ? "<hidden>" : null));
    }
}
