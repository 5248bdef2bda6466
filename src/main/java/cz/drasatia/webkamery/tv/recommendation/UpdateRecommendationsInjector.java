/*
 * Dagger members injector that sets the analytics field of UpdateRecommendationsService from the
 * given provider, rejecting a null instance with NullPointerException.
 */
package cz.drasatia.webkamery.tv.recommendation;

import cz.drasatia.webkamery.app.AnalyticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UpdateRecommendationsInjector implements MembersInjector<UpdateRecommendationsService> {
  private final Provider<AnalyticsHelper> trackerProvider;

  public UpdateRecommendationsInjector(Provider<AnalyticsHelper> trackerProvider) {
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
  }

  public static MembersInjector<UpdateRecommendationsService> create(Provider<AnalyticsHelper> trackerProvider) {
    return new UpdateRecommendationsInjector(trackerProvider);
  }

  @Override
  public void injectMembers(UpdateRecommendationsService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls get() once per injection; whether instances are shared depends on the provider's
    // scope.
    instance.analytics = trackerProvider.get();
  }
}
