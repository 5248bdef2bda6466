/*
 * An immutable pair of an image URL and its title, both fixed at construction.
 */
package cz.drasatia.webkamery.data;

/**
 * An image to cast: its URL and title.
 */
public class MediaItem {
    private final String url;
    private final String title;

    public MediaItem(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
