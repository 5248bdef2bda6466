/*
 * Dagger factory that obtains the AppPreferences store from AppModule, handing it the Gson from
 * its provider, and rejects a null result with NullPointerException.
 */
package cz.drasatia.webkamery.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideRepositoryFactory implements Factory {
  private final AppModule module;

  private final Provider<Gson> gsonProvider;

  public ProvideRepositoryFactory(AppModule module, Provider<Gson> gsonProvider) {
    assert module != null;
    this.module = module;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Object get() {
    return getRepository();
  }

  public cz.drasatia.webkamery.data.AppPreferences getRepository() {
    // gsonProvider.get() runs before the module call, so with the component's provider the shared
    // Gson is created first if it does not exist yet.
    return Preconditions.checkNotNull(module.provideRepository(gsonProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<cz.drasatia.webkamery.data.AppPreferences> create(AppModule module,
      Provider<Gson> gsonProvider) {
    return new ProvideRepositoryFactory(module, gsonProvider);
  }
}
