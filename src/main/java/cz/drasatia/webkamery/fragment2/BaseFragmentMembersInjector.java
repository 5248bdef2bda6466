/*
 * Dagger members injector that copies one AnalyticsHelper from the provider into
 * BaseFragment.analytics on each injectMembers call.
 */
package cz.drasatia.webkamery.fragment2;

import cz.drasatia.webkamery.app.AnalyticsHelper;

/**
 * Fills analytics from appProvider. A null instance fails fast with NullPointerException
 * instead of being skipped.
 */
public final class BaseFragmentMembersInjector implements dagger.MembersInjector<BaseFragment> {
  private final javax.inject.Provider<AnalyticsHelper> appProvider;

  public BaseFragmentMembersInjector(javax.inject.Provider<AnalyticsHelper> appProvider) {
    // The assert checks only when Java assertions are enabled; otherwise a null provider is stored
    // and fails at appProvider.get() in injectMembers.
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  public static dagger.MembersInjector<BaseFragment> create(javax.inject.Provider<AnalyticsHelper> appProvider) {
    return new BaseFragmentMembersInjector(appProvider);
  }

  @Override
  public void injectMembers(BaseFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.analytics = appProvider.get();
  }
}
