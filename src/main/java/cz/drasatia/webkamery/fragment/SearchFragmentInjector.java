/*
 * Dagger members injector for SearchFragment that fills inherited members through two base-class
 * injectors, the analytics helper through ImmersiveFragment's and the API client through
 * WebcamListFragment's, each from its own provider.
 */
package cz.drasatia.webkamery.fragment;

import cz.drasatia.webkamery.api.ApiClient;
import cz.drasatia.webkamery.app.AnalyticsHelper;
import cz.drasatia.webkamery.fragment2.ImmersiveFragmentMembersInjector;
import cz.drasatia.webkamery.fragment2.WebcamListFragmentMembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchFragmentInjector implements MembersInjector<SearchFragment> {
  private final Provider<AnalyticsHelper> appProvider;
  private final Provider<ApiClient> apiClientProvider;

  public SearchFragmentInjector(
      Provider<AnalyticsHelper> appProvider, Provider<ApiClient> apiClientProvider) {  
    // Both assertions are checked only when assertions are enabled.
    assert appProvider != null;
    this.appProvider = appProvider;
    assert apiClientProvider != null;
    this.apiClientProvider = apiClientProvider;
  }

  public static MembersInjector<SearchFragment> create(
      Provider<AnalyticsHelper> appProvider, Provider<ApiClient> apiClientProvider) {  
      return new SearchFragmentInjector(appProvider, apiClientProvider);
  }

  @Override
  public void injectMembers(SearchFragment instance) {  
    // A null instance is rejected before either base-class injector is reached.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Injection runs in base-class order, ImmersiveFragment members before WebcamListFragment
    // members.
    ImmersiveFragmentMembersInjector.injectApp(instance, appProvider);
    WebcamListFragmentMembersInjector.injectApiClient(instance, apiClientProvider);
  }
}
