/*
 * Dagger factory that asks NetworkModule for a default-configured Gson on each get and throws
 * NullPointerException on null; the component caches the first Gson with DoubleCheck.
 */
package cz.drasatia.webkamery.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideGsonFactory implements Factory {
  private final NetworkModule module;

  public ProvideGsonFactory(NetworkModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Object get() {
    return getGson();
  }

  public Gson getGson() {
    return Preconditions.checkNotNull(module.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Gson> create(NetworkModule module) {
    return new ProvideGsonFactory(module);
  }
}
