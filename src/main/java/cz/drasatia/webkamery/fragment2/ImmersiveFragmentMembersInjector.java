package cz.drasatia.webkamery.fragment2;

import cz.drasatia.webkamery.app.AnalyticsHelper;

/**
 * Sets analytics only. The subclass injectors set the same field too, so whichever injector
 * runs fills it.
 */
public final class ImmersiveFragmentMembersInjector implements dagger.MembersInjector<ImmersiveFragment> {
  private final javax.inject.Provider<AnalyticsHelper> appProvider;

  public ImmersiveFragmentMembersInjector(javax.inject.Provider<AnalyticsHelper> appProvider) {
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  public static dagger.MembersInjector<ImmersiveFragment> create(javax.inject.Provider<AnalyticsHelper> appProvider) {
    return new ImmersiveFragmentMembersInjector(appProvider);
  }

  @Override
  public void injectMembers(ImmersiveFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.analytics = appProvider.get();
  }

  /**
   * Static helper that sets analytics with no null check on instance.
   */
  public static void injectApp(ImmersiveFragment instance, javax.inject.Provider<AnalyticsHelper> appProvider) {
    instance.analytics = appProvider.get();
  }
}
