/*
 * Dagger factory that builds an OkHttpClient through NetworkModule, passing the Gson from its
 * provider for the client's POST interceptor to serialize the config body.
 */
package cz.drasatia.webkamery.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ProvideOkHttpClientFactory implements Factory {
  private final NetworkModule module;

  private final Provider<Gson> gsonProvider;

  public ProvideOkHttpClientFactory(NetworkModule module, Provider<Gson> gsonProvider) {
    assert module != null;
    this.module = module;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Object get() {
    return getOkHttpClient();
  }

  public OkHttpClient getOkHttpClient() {
    // Each call yields a new client with its own connection pool, so only the component's
    // DoubleCheck wrapper keeps it to one.
    return Preconditions.checkNotNull(module.provideOkHttpClient(gsonProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(NetworkModule module,
      Provider<Gson> gsonProvider) {
    return new ProvideOkHttpClientFactory(module, gsonProvider);
  }
}
