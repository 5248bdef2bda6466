/*
 * Dagger members injector that sets CustomGlideModule's okHttpUrlLoaderFactory field from a
 * provider; the component obtains it through create.
 */
package cz.drasatia.webkamery.di;

import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CustomGlideModule_MembersInjector implements MembersInjector<CustomGlideModule> {
  private final Provider<OkHttpUrlLoader.Factory> okHttpUrlLoaderFactoryProvider;

  public CustomGlideModule_MembersInjector(
      Provider<OkHttpUrlLoader.Factory> okHttpUrlLoaderFactoryProvider) {
    assert okHttpUrlLoaderFactoryProvider != null;
    this.okHttpUrlLoaderFactoryProvider = okHttpUrlLoaderFactoryProvider;
  }

  public static MembersInjector<CustomGlideModule> create(
      Provider<OkHttpUrlLoader.Factory> okHttpUrlLoaderFactoryProvider) {
    return new CustomGlideModule_MembersInjector(okHttpUrlLoaderFactoryProvider);
  }

  @Override
  public void injectMembers(CustomGlideModule instance) {
    // A null target throws before the provider is read.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is read on each injection, and the component passes a DoubleCheck provider, so
    // every module instance gets the same loader factory.
    instance.okHttpUrlLoaderFactory = okHttpUrlLoaderFactoryProvider.get();
  }
}
