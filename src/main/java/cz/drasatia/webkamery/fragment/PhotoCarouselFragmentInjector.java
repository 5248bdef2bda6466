/*
 * Dagger members injector for PhotoCarouselFragment that supplies the AnalyticsHelper by
 * delegating to the injector of the ImmersiveFragment base class instead of setting a field
 * itself.
 */
package cz.drasatia.webkamery.fragment;

import cz.drasatia.webkamery.app.AnalyticsHelper;
import cz.drasatia.webkamery.fragment2.ImmersiveFragmentMembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PhotoCarouselFragmentInjector implements MembersInjector<PhotoCarouselFragment> {
  private final Provider<AnalyticsHelper> appProvider;

  public PhotoCarouselFragmentInjector(Provider<AnalyticsHelper> appProvider) {  
    // The assertion is checked only when assertions are enabled.
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  public static MembersInjector<PhotoCarouselFragment> create(Provider<AnalyticsHelper> appProvider) {  
      return new PhotoCarouselFragmentInjector(appProvider);
  }

  @Override
  public void injectMembers(PhotoCarouselFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is passed on, and the base-class injector obtains the helper from it.
    ImmersiveFragmentMembersInjector.injectApp(instance, appProvider);
  }
}
