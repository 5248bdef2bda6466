/*
 * Declares the backend calls as Retrofit methods. Every call is a POST whose parameters go into
 * the URL path, and several calls have an overload that adds latitude and longitude so the
 * caller's position is sent too. Each method returns an unexecuted Call that the caller must
 * execute or enqueue.
 */
package cz.drasatia.webkamery.api;

import cz.drasatia.webkamery.api.model.CategoriesResponse;
import cz.drasatia.webkamery.api.model.GeneralResponse;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiClient {
  //GET LIST OF CATEGORIES
  @POST("cats")
  Call<CategoriesResponse> getCategories();
  /**
   * Latitude and longitude are written into the path as their decimal string form, so 50.08 and
   * 14.42 give the path cats/50.08/14.42.
   */
  @POST("cats/{lat}/{lon}")
  Call<CategoriesResponse> getCategories(@Path("lat") double lat, @Path("lon") double lon);

  //GET WEBCAMS BY CATEGORY
  @POST("webcams/{cat}")
  Call<GeneralResponse> getWebcamsInCategory(@Path("cat") int id);
  @POST("webcams/{cat}/{lat}/{lon}")
  Call<GeneralResponse> getWebcamsInCategory(@Path("cat") int id, @Path("lat") double lat, @Path("lon") double lon);

  //GET NEARBY WEBCAMS
  @POST("webcams/{lat}/{lon}")
  Call<GeneralResponse> getWebcamsAroundMe(@Path("lat") double lat, @Path("lon") double lon);

  //GET RANDOM WEBCAMS
  @POST("randomwebcams")
  Call<GeneralResponse> getWebcamsRandom();

  //SEARCH WEBCAMS
  @POST("search/{query}")
  Call<GeneralResponse> getWebcamsSearch(@Path("query") String query);
  /**
   * The query becomes a path segment, and Retrofit percent-encodes it because the annotation does
   * not mark it as already encoded.
   */
  @POST("search/{query}/{lat}/{lon}")
  Call<GeneralResponse> getWebcamsSearch(@Path("query") String query, @Path("lat") double lat, @Path("lon") double lon);
}
