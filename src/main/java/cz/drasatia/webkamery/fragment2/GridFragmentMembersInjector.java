package cz.drasatia.webkamery.fragment2;

import cz.drasatia.webkamery.app.AnalyticsHelper;

public final class GridFragmentMembersInjector implements a.a_2<GridFragment> {
  private final javax.a.a_2<AnalyticsHelper> appProvider;

  public GridFragmentMembersInjector(javax.a.a_2<AnalyticsHelper> appProvider) {
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  public static a.a_2<GridFragment> create(javax.a.a_2<AnalyticsHelper> appProvider) {
    return new GridFragmentMembersInjector(appProvider);
  }

  @Override
  public void a(GridFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.appComponent = appProvider.b();
  }
}
