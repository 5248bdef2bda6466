/*
 * Dagger members injector for GridFragment that sets only the inherited analytics field, and
 * throws NullPointerException for a null fragment before calling the provider.
 */
package cz.drasatia.webkamery.fragment2;

import cz.drasatia.webkamery.app.AnalyticsHelper;

public final class GridFragmentMembersInjector implements dagger.MembersInjector<GridFragment> {
  private final javax.inject.Provider<AnalyticsHelper> appProvider;

  public GridFragmentMembersInjector(javax.inject.Provider<AnalyticsHelper> appProvider) {
    // Checked only with assertions enabled; a null provider otherwise fails later at get().
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  public static dagger.MembersInjector<GridFragment> create(javax.inject.Provider<AnalyticsHelper> appProvider) {
    return new GridFragmentMembersInjector(appProvider);
  }

  @Override
  public void injectMembers(GridFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.analytics = appProvider.get();
  }
}
