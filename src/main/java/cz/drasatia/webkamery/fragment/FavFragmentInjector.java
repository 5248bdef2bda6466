package cz.drasatia.webkamery.fragment;

import cz.drasatia.webkamery.app.AnalyticsHelper;
import cz.drasatia.webkamery.fragment2.ImmersiveFragmentMembersInjector;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Injects only the analytics helper. This fragment gets no API client because its data comes from
 * the content provider.
 */
public final class FavFragmentInjector implements MembersInjector<FavFragment> {
  private final Provider<AnalyticsHelper> appComponentProvider;

  public FavFragmentInjector(Provider<AnalyticsHelper> appComponentProvider) {  
    // This assert runs only when assertions are enabled. Otherwise a null provider is accepted.
    assert appComponentProvider != null;
    this.appComponentProvider = appComponentProvider;
  }

  public static MembersInjector<FavFragment> create(Provider<AnalyticsHelper> appComponentProvider) {  
      return new FavFragmentInjector(appComponentProvider);
  }

  @Override
  public void injectMembers(FavFragment instance) {
    // A null fragment is rejected at once with a NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    ImmersiveFragmentMembersInjector.injectApp(instance, appComponentProvider);
  }

}
