/*
 * Dagger factory that wraps the OkHttpClient from its provider in a new Glide
 * OkHttpUrlLoader.Factory. In the component that client is the one the ApiClient uses, so image
 * downloads share its interceptors.
 */
package cz.drasatia.webkamery.di;

import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ProvideGlideUrlLoaderFactory implements Factory {
  private final NetworkModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public ProvideGlideUrlLoaderFactory(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    assert module != null;
    this.module = module;
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Object get() {
    return getLoaderFactory();
  }

  public OkHttpUrlLoader.Factory getLoaderFactory() {
    // The client is read on each call; the component's DoubleCheck wrapper limits this to one
    // loader factory, which CustomGlideModule receives.
    return Preconditions.checkNotNull(module.provideGlideUrlLoader(okHttpClientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpUrlLoader.Factory> create(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new ProvideGlideUrlLoaderFactory(module, okHttpClientProvider);
  }
}
