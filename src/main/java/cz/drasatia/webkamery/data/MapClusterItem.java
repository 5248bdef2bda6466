/*
 * Holds marker data for the maps clustering library: a fixed position, a title, a snippet, and an
 * int index stored as given. getTitleText and getSnippetText return the same values as the
 * ClusterItem getters getTitle and getSnippet.
 */
package cz.drasatia.webkamery.data;

import com.google.android.gms.maps.model.LatLng;

public class MapClusterItem implements com.google.maps.android.clustering.ClusterItem {
  private final LatLng position;
  private int index;
  private String title;
  private String snippet;

  public MapClusterItem(double lat, double lon, int index, String title, String snippet) {
    this.position = new LatLng(lat, lon);
    this.index = index;
    this.title = title;
    this.snippet = snippet;
  }

  public int getIndex() {
    return index;
  }

  public String getTitleText() {
    return title;
  }

  public String getSnippetText() {
    return snippet;
  }

  // position of the cluster item
  @Override
  public LatLng getPosition() {
    return position;
  }

  // title of the cluster item
  @Override
  public String getTitle() {
    return title;
  }

  // snippet of the cluster item
  @Override
  public String getSnippet() {
    return snippet;
  }
}
