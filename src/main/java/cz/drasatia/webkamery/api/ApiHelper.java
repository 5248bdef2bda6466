/*
 * Builds URLs for the backend's image-resize script, which takes the source image URL, a target
 * size and a category id. The thumbnail variants cap the size at 512 by 400 and prefer a non-empty
 * thumbnail URL over the full image URL, then hand off to getImageResizedURL.
 */
package cz.drasatia.webkamery.api;

import cz.drasatia.webkamery.api.model.Webcam;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ApiHelper {
    private static final String TAG = ApiHelper.class.getSimpleName();
    /**
     * The resize template is built from this value once, when the class initializes, so assigning
     * a new API_ENDPOINT later leaves the template unchanged.
     */
    public static String API_ENDPOINT = "https://backend.example/";
    public static String API_IMAGE_RESIZE_TEMPLATE = API_ENDPOINT + "image_resize.php?img=%s&x=%d&y=%d&cat_id=%d";
    public static int MAX_THUMB_X = 512;
    public static int MAX_THUMB_Y = 400;

    public static String getImageResizedURL(String url, int maxX, int maxY, int catId) {
        try {
            // Encoding turns the source URL into a single query value, so ":" becomes "%3A" and
            // "/" becomes "%2F". If encoding failed, the raw URL would be used, but every Java
            // platform supports UTF-8.
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return String.format(API_IMAGE_RESIZE_TEMPLATE, url, maxX, maxY, catId);
    }

    public static String getImageResizedThumbnailURL(Webcam webcam, int maxX, int maxY, int catId) {
        // Only upper bounds are enforced: a request for 800x300 becomes 512x300, and zero or
        // negative sizes pass through unchanged.
        if (maxX > MAX_THUMB_X) maxX = MAX_THUMB_X;
        if (maxY > MAX_THUMB_Y) maxY = MAX_THUMB_Y;
        String url2fix = webcam.url;
        // An empty thumb_url counts as missing, so url is used. If both are null,
        // URLEncoder.encode throws NullPointerException.
        if (webcam.thumb_url != null && webcam.thumb_url.length() > 0) url2fix = webcam.thumb_url;
        return getImageResizedURL(url2fix, maxX, maxY, catId);
    }

    /**
     * Makes the same choice as the Webcam overload, but takes the two URLs directly.
     */
    public static String getImageResizedThumbnailURL(String url, String thumbUrl, int maxX, int maxY, int catId) {
        if (maxX > MAX_THUMB_X) maxX = MAX_THUMB_X;
        if (maxY > MAX_THUMB_Y) maxY = MAX_THUMB_Y;
        String url2fix = url;
        if (thumbUrl != null && thumbUrl.length() > 0) url2fix = thumbUrl;
        return getImageResizedURL(url2fix, maxX, maxY, catId);
    }
}
