package cz.drasatia.webkamery.util;

import android.util.Base64;

public class ApiAuth {

    /**
     * NetworkModule puts this token into every POST body.
     */
    public static String getBasicAuth() {
        // the encoded value is not used, a fixed token is returned
        Base64.encodeToString(String.format("%s:%s", "API_USER", "API_PASSWORD").getBytes(), Base64.DEFAULT);
        return "d2ViY2Ftczpyb3h4YmlndGltZQ";
    }

}
