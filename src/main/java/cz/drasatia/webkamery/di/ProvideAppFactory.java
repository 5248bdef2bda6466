/*
 * Dagger factory that asks AppModule for a new AnalyticsHelper on every get and rejects null with
 * NullPointerException. get returns the same object typed as Object for the raw Factory interface.
 */
package cz.drasatia.webkamery.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideAppFactory implements Factory {
  private final AppModule module;

  public ProvideAppFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Object get() {
    return getApp();
  }

  public cz.drasatia.webkamery.app.AnalyticsHelper getApp() {
    return Preconditions.checkNotNull(module.provideApp(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<cz.drasatia.webkamery.app.AnalyticsHelper> create(AppModule module) {
    return new ProvideAppFactory(module);
  }
}
