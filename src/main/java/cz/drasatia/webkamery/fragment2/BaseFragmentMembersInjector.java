package cz.drasatia.webkamery.fragment2;

import cz.drasatia.webkamery.app.AnalyticsHelper;

/**
 * Fills appComponent from appProvider. A null instance fails fast with NullPointerException
 * instead of being skipped.
 */
public final class BaseFragmentMembersInjector implements a.a_2<BaseFragment> {
  private final javax.a.a_2<AnalyticsHelper> appProvider;

  public BaseFragmentMembersInjector(javax.a.a_2<AnalyticsHelper> appProvider) {
    // The assert runs only with assertions enabled. Otherwise a null provider is kept and fails at
    // injection.
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  public static a.a_2<BaseFragment> create(javax.a.a_2<AnalyticsHelper> appProvider) {
    return new BaseFragmentMembersInjector(appProvider);
  }

  @Override
  public void a(BaseFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.appComponent = appProvider.b();
  }
}
