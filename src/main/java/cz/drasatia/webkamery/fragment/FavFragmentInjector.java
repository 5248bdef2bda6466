/*
 * Dagger members injector for FavFragment. Unlike the other list fragments' injectors, it takes
 * only an analytics provider and passes it to the immersive fragment helper on each injectMembers
 * call; a null target throws NullPointerException.
 */
package cz.drasatia.webkamery.fragment;

import cz.drasatia.webkamery.app.AnalyticsHelper;
import cz.drasatia.webkamery.fragment2.ImmersiveFragmentMembersInjector;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class FavFragmentInjector implements MembersInjector<FavFragment> {
  private final Provider<AnalyticsHelper> analyticsProvider;

  public FavFragmentInjector(Provider<AnalyticsHelper> analyticsProvider) {  
    // Only checked when assertions are enabled.
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<FavFragment> create(Provider<AnalyticsHelper> analyticsProvider) {  
      return new FavFragmentInjector(analyticsProvider);
  }

  @Override
  public void injectMembers(FavFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    ImmersiveFragmentMembersInjector.injectApp(instance, analyticsProvider);
  }

}
