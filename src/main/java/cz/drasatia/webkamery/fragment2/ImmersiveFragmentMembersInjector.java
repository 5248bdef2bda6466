package cz.drasatia.webkamery.fragment2;

import cz.drasatia.webkamery.app.AnalyticsHelper;

/**
 * Sets appComponent only. The subclass injectors set the same field too, so whichever injector
 * runs fills it.
 */
public final class ImmersiveFragmentMembersInjector implements a.a_2<ImmersiveFragment> {
  private final javax.a.a_2<AnalyticsHelper> appProvider;

  public ImmersiveFragmentMembersInjector(javax.a.a_2<AnalyticsHelper> appProvider) {
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  public static a.a_2<ImmersiveFragment> create(javax.a.a_2<AnalyticsHelper> appProvider) {
    return new ImmersiveFragmentMembersInjector(appProvider);
  }

  @Override
  public void a(ImmersiveFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.appComponent = appProvider.b();
  }

  /**
   * Static helper that sets appComponent with no null check on instance.
   */
  public static void injectApp(ImmersiveFragment instance, javax.a.a_2<AnalyticsHelper> appProvider) {
    instance.appComponent = appProvider.b();
  }
}
