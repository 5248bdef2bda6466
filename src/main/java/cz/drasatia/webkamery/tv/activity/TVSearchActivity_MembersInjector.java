/*
 * Sets the package-visible tracker field of a TVSearchActivity from an AnalyticsHelper provider.
 * create and the constructor only keep the provider; injectMembers assigns the field and refuses a
 * null activity with an exception.
 */
package cz.drasatia.webkamery.tv.activity;

import cz.drasatia.webkamery.app.AnalyticsHelper;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class TVSearchActivity_MembersInjector implements MembersInjector<TVSearchActivity> {
  private final Provider<AnalyticsHelper> trackerProvider;

  public TVSearchActivity_MembersInjector(Provider<AnalyticsHelper> trackerProvider) {
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
  }

  public static MembersInjector<TVSearchActivity> create(
      Provider<AnalyticsHelper> trackerProvider) {
    return new TVSearchActivity_MembersInjector(trackerProvider);
  }

  @Override
  public void injectMembers(TVSearchActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Every call to injectMembers calls get again, so the provider's scope decides whether
    // activities share one helper.
    instance.tracker = trackerProvider.get();
  }
}
