/*
 * Dagger factory that builds an ApiClient by passing the Gson and OkHttpClient from its providers
 * to NetworkModule.provideApiClient. Each get makes a new Retrofit proxy, and DaggerAppComponent
 * wraps the factory in DoubleCheck so this runs once.
 */
package cz.drasatia.webkamery.di;

import com.google.gson.Gson;

import cz.drasatia.webkamery.api.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ProvideApiClientFactory implements Factory {
  private final NetworkModule module;

  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public ProvideApiClientFactory(NetworkModule module, Provider<Gson> gsonProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    assert module != null;
    this.module = module;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Object get() {
    return getApiClient();
  }

  public ApiClient getApiClient() {
    // Both dependencies are read at call time, so the component's cached Gson and client are used.
    // A null result throws NullPointerException with the given message.
    return Preconditions.checkNotNull(module.provideApiClient(gsonProvider.get(), okHttpClientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ApiClient> create(NetworkModule module, Provider<Gson> gsonProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new ProvideApiClientFactory(module, gsonProvider, okHttpClientProvider);
  }
}
