/*
 * Builds the object graph from an AppModule and a NetworkModule and fills the fields of
 * activities, fragments, services, loaders and the Glide module on request. The Builder checks
 * that both modules are set, and the constructor runs initialize once. initialize wires module
 * factories into DoubleCheck-wrapped providers and hands those providers to per-class members
 * injectors. Each inject overload passes its target to the matching injector. Objects injected by
 * one component therefore share a single AnalyticsHelper, ApiClient and preferences store, along
 * with the Gson and OkHttpClient behind them.
 */
package cz.drasatia.webkamery.di;

import android.app.Application;

import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.google.gson.Gson;

import cz.drasatia.webkamery.activity.MainActivity;
import cz.drasatia.webkamery.api.ApiClient;
import cz.drasatia.webkamery.fragment.AroundMeFragment;
import cz.drasatia.webkamery.fragment.MapFragment;
import cz.drasatia.webkamery.fragment.PhotoViewFragment;
import cz.drasatia.webkamery.fragment.SearchFragment;
import cz.drasatia.webkamery.fragment.SearchFragmentInjector;
import cz.drasatia.webkamery.tv.activity.TVDetailActivity;
import cz.drasatia.webkamery.tv.activity.TVMainActivity;
import cz.drasatia.webkamery.tv.activity.TVSearchActivity;
import cz.drasatia.webkamery.tv.loader.BaseLoader;
import cz.drasatia.webkamery.tv.presenter.CardPresenter;
import cz.drasatia.webkamery.tv.recommendation.UpdateRecommendationsService;
import cz.drasatia.webkamery.widget.WebcamsWidgetConfigureActivity;
import cz.drasatia.webkamery.widget.WebcamsWidgetProvider;
import cz.drasatia.webkamery.widget.WidgetUpdateImageService;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Cached Application from AppModule; only BaseLoader's injector takes it.
   */
  private Provider<Application> applicationProvider;

  private Provider<cz.drasatia.webkamery.app.AnalyticsHelper> appProvider;

  private Provider<Gson> gsonProvider;

  private Provider<cz.drasatia.webkamery.data.AppPreferences> repositoryProvider;

  /**
   * Glide loader factory wrapping the shared client; only glideModuleInjector consumes it.
   */
  private Provider<OkHttpUrlLoader.Factory> glideLoaderProvider;

  private MembersInjector<WebcamsWidgetProvider> widgetProviderInjector;

  private MembersInjector<MainActivity> mainActivityInjector;

  private MembersInjector<cz.drasatia.webkamery.fragment2.GridFragment> gridFragmentInjector;

  private MembersInjector<AroundMeFragment> aroundMeFragmentInjector;

  private MembersInjector<WebcamsWidgetConfigureActivity> widgetConfigureInjector;

  private MembersInjector<cz.drasatia.webkamery.fragment.CategoryFragment> categoryFragmentInjector;

  /**
   * One OkHttpClient feeds both the ApiClient and the Glide loader factory, so API calls and image
   * loads pass through the same interceptors.
   */
  private Provider<OkHttpClient> okHttpClientProvider;

  private MembersInjector<CustomGlideModule> glideModuleInjector;

  private Provider<ApiClient> apiClientProvider;

  private MembersInjector<cz.drasatia.webkamery.fragment.FavFragment> favFragmentInjector;

  private MembersInjector<WidgetUpdateImageService> widgetImageServiceInjector;

  private MembersInjector<cz.drasatia.webkamery.fragment.PhotoViewFragment> photoViewFragmentInjector;

  private MembersInjector<TVDetailActivity> tvDetailActivityInjector;

  private MembersInjector<TVMainActivity> tvMainActivityInjector;

  private MembersInjector<cz.drasatia.webkamery.fragment.PhotoCarouselFragment> photoCarouselFragmentInjector;

  private MembersInjector<SearchFragment> searchFragmentInjector;

  private MembersInjector<cz.drasatia.webkamery.fragment2.WebcamListFragment> webcamListFragmentInjector;

  private MembersInjector<cz.drasatia.webkamery.fragment.MapFragment> mapFragmentInjector;

  private MembersInjector<cz.drasatia.webkamery.fragment2.ImmersiveFragment> immersiveFragmentInjector;

  private MembersInjector<cz.drasatia.webkamery.fragment2.BaseFragment> baseFragmentInjector;

  private MembersInjector<UpdateRecommendationsService> recommendationsServiceInjector;

  private MembersInjector<TVSearchActivity> tvSearchActivityInjector;

  private MembersInjector<cz.drasatia.webkamery.tv.loader.BaseLoader> baseLoaderInjector;

  /**
   * Instances come only from Builder.build(), which has already checked both modules; the assert
   * runs only when assertions are enabled.
   */
  private DaggerAppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters because each create call captures the current value of the provider fields it is
   * given. gsonProvider must precede okHttpClientProvider, which must precede apiClientProvider
   * and glideLoaderProvider. Moving a line above its dependency would hand a null provider to the
   * factory or injector.
   */
  private void initialize(final Builder builder) {

    // DoubleCheck caches the first result, making AnalyticsHelper a component-wide singleton. The
    // same holds for every DoubleCheck below.
    this.appProvider = DoubleCheck.provider(ProvideAppFactory.create(builder.appModule));

    // This one Gson serves the OkHttp interceptor, Retrofit's converter, the preferences store and
    // the widget provider.
    this.gsonProvider =
        DoubleCheck.provider(
            cz.drasatia.webkamery.di.ProvideGsonFactory.create(builder.networkModule));

    // The client receives gsonProvider because its POST interceptor serializes the config message
    // with that Gson.
    this.okHttpClientProvider =
        DoubleCheck.provider(
            cz.drasatia.webkamery.di.ProvideOkHttpClientFactory.create(
                builder.networkModule, gsonProvider));

    // Retrofit's ApiClient is built on first use from the shared Gson and client, and later calls
    // get the cached proxy.
    this.apiClientProvider =
        DoubleCheck.provider(
            cz.drasatia.webkamery.di.ProvideApiClientFactory.create(
                builder.networkModule, gsonProvider, okHttpClientProvider));

    // MainActivity is wired to AnalyticsHelper and ApiClient, so both providers must already be
    // assigned at this point.
    this.mainActivityInjector =
        cz.drasatia.webkamery.activity.MainActivityMembersInjector.create(
            appProvider, apiClientProvider);

    this.tvDetailActivityInjector =
        cz.drasatia.webkamery.tv.activity.TVDetailActivity_MembersInjector.create(appProvider);

    this.tvMainActivityInjector =
        cz.drasatia.webkamery.tv.activity.TVMainActivity_MembersInjector.create(appProvider);

    this.tvSearchActivityInjector =
        cz.drasatia.webkamery.tv.activity.TVSearchActivity_MembersInjector.create(appProvider);

    // Created after gsonProvider because its factory needs it. It is cached so the widget
    // configure activity and the image update service get the same store.
    this.repositoryProvider =
        DoubleCheck.provider(
            cz.drasatia.webkamery.di.ProvideRepositoryFactory.create(
                builder.appModule, gsonProvider));

    // The configure activity takes the preferences store and AnalyticsHelper.
    this.widgetConfigureInjector =
        cz.drasatia.webkamery.widget.WebcamsWidgetConfigureActivity_MembersInjector.create(
            repositoryProvider, appProvider);

    this.baseFragmentInjector =
        cz.drasatia.webkamery.fragment2.BaseFragmentMembersInjector.create(appProvider);

    this.gridFragmentInjector =
        cz.drasatia.webkamery.fragment2.GridFragmentMembersInjector.create(appProvider);

    this.webcamListFragmentInjector =
        cz.drasatia.webkamery.fragment2.WebcamListFragmentMembersInjector.create(
            appProvider, apiClientProvider);

    this.immersiveFragmentInjector =
        cz.drasatia.webkamery.fragment2.ImmersiveFragmentMembersInjector.create(appProvider);

    this.aroundMeFragmentInjector =
        cz.drasatia.webkamery.fragment.AroundMeFragmentInjector.create(
            appProvider, apiClientProvider);

    this.categoryFragmentInjector =
        cz.drasatia.webkamery.fragment.CategoryFragmentInjector.create(
            appProvider, apiClientProvider);

    this.favFragmentInjector =
        cz.drasatia.webkamery.fragment.FavFragmentInjector.create(appProvider);

    this.mapFragmentInjector =
        cz.drasatia.webkamery.fragment.MapFragmentInjector.create(apiClientProvider, appProvider);

    this.photoCarouselFragmentInjector =
        cz.drasatia.webkamery.fragment.PhotoCarouselFragmentInjector.create(appProvider);

    this.photoViewFragmentInjector =
        cz.drasatia.webkamery.fragment.PhotoViewFragmentInjector.create(appProvider);

    this.searchFragmentInjector =
        SearchFragmentInjector.create(appProvider, apiClientProvider);

    this.recommendationsServiceInjector =
        cz.drasatia.webkamery.tv.recommendation.UpdateRecommendationsInjector.create(appProvider);

    this.widgetImageServiceInjector =
        cz.drasatia.webkamery.widget.WidgetUpdateImageService_MembersInjector.create(
            repositoryProvider);

    this.applicationProvider =
        DoubleCheck.provider(ProvideApplicationFactory.create(builder.appModule));

    // BaseLoader gets ApiClient and Application, which is why applicationProvider is assigned just
    // above.
    this.baseLoaderInjector =
        cz.drasatia.webkamery.tv.loader.BaseLoader_MembersInjector.create(
            apiClientProvider, applicationProvider);

    // The widget provider takes only the shared Gson.
    this.widgetProviderInjector =
        cz.drasatia.webkamery.widget.WebcamsWidgetProvider_MembersInjector.create(gsonProvider);

    // Wraps the shared OkHttpClient for Glide. It must exist before glideModuleInjector, which
    // CustomGlideModule's constructor relies on.
    this.glideLoaderProvider =
        DoubleCheck.provider(
            cz.drasatia.webkamery.di.ProvideGlideUrlLoaderFactory.create(
                builder.networkModule, okHttpClientProvider));

    this.glideModuleInjector =
        cz.drasatia.webkamery.di.CustomGlideModule_MembersInjector.create(glideLoaderProvider);
  }

  /**
   * Each inject method forwards to the injector built in initialize. The overload is picked at
   * compile time from the argument's static type.
   */
  @Override
  public void inject(MainActivity activity) {
    mainActivityInjector.injectMembers(activity);
  }

  @Override
  public void inject(TVDetailActivity activity) {
    tvDetailActivityInjector.injectMembers(activity);
  }

  @Override
  public void inject(TVMainActivity activity) {
    tvMainActivityInjector.injectMembers(activity);
  }

  @Override
  public void inject(TVSearchActivity activity) {
    tvSearchActivityInjector.injectMembers(activity);
  }

  @Override
  public void inject(WebcamsWidgetConfigureActivity activity) {
    widgetConfigureInjector.injectMembers(activity);
  }

  @Override
  public void inject(
      cz.drasatia.webkamery.fragment2.WebcamListFragment fragment) {
    webcamListFragmentInjector.injectMembers(fragment);
  }

  @Override
  public void inject(
      cz.drasatia.webkamery.fragment2.ImmersiveFragment fragment) {
    immersiveFragmentInjector.injectMembers(fragment);
  }

  @Override
  public void inject(MapFragment fragment) {
    mapFragmentInjector.injectMembers(fragment);
  }

  @Override
  public void inject(PhotoViewFragment photoViewFragment) {
    photoViewFragmentInjector.injectMembers(photoViewFragment);
  }

  @Override
  public void inject(UpdateRecommendationsService recommendationsService) {
    recommendationsServiceInjector.injectMembers(recommendationsService);
  }

  @Override
  public void inject(WidgetUpdateImageService updateImageService) {
    widgetImageServiceInjector.injectMembers(updateImageService);
  }

  /**
   * No injector exists for the adapter; the no-op injector leaves its fields as they are.
   */
  @Override
  public void inject(cz.drasatia.webkamery.adapter.WebcamAdapter adapter) {
    MembersInjectors.noOp().injectMembers(adapter);
  }

  @Override
  public void inject(BaseLoader baseLoader) {
    baseLoaderInjector.injectMembers(baseLoader);
  }

  @Override
  public void inject(WebcamsWidgetProvider widgetProvider) {
    widgetProviderInjector.injectMembers(widgetProvider);
  }

  /**
   * As with the adapter, CardPresenter gets nothing injected.
   */
  @Override
  public void inject(CardPresenter cardPresenter) {
    MembersInjectors.noOp().injectMembers(cardPresenter);
  }

  @Override
  public void inject(CustomGlideModule glideModule) {
    glideModuleInjector.injectMembers(glideModule);
  }

  /**
   * Collects both modules; each setter rejects null at once through checkNotNull.
   */
  public static final class Builder {
    private AppModule appModule;

    private NetworkModule networkModule;

    private Builder() {
    }

    /**
     * Fails with IllegalStateException naming the missing module; for example, setting only
     * appModule reports NetworkModule's canonical name.
     */
    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (networkModule == null) {
        throw new IllegalStateException(NetworkModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }
  }
}
