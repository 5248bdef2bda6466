/*
 * Dagger members injector for PhotoViewFragment that sets its package-visible analytics field from
 * the AnalyticsHelper provider it receives.
 */
package cz.drasatia.webkamery.fragment;

import cz.drasatia.webkamery.app.AnalyticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PhotoViewFragmentInjector implements MembersInjector<PhotoViewFragment> {
  private final Provider<AnalyticsHelper> appProvider;

  public PhotoViewFragmentInjector(Provider<AnalyticsHelper> appProvider) {  
    assert appProvider != null;
    // The assertion is checked only when assertions are enabled.
    this.appProvider = appProvider;
  }

  public static MembersInjector<PhotoViewFragment> create(Provider<AnalyticsHelper> appProvider) {  
      return new PhotoViewFragmentInjector(appProvider);
  }

  @Override
  public void injectMembers(PhotoViewFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A new value is fetched from the provider for each injected instance.
    instance.analytics = appProvider.get();
  }
}
