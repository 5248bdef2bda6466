/*
 * Dagger factory returning the Application stored in AppModule; checkNotNull throws
 * NullPointerException with the given message if the module holds null. The component caches the
 * result with DoubleCheck.
 */
package cz.drasatia.webkamery.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideApplicationFactory implements Factory {
  private final AppModule module;

  public ProvideApplicationFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Object get() {
    return getApplication();
  }

  public Application getApplication() {
    return Preconditions.checkNotNull(module.getApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Application> create(AppModule module) {
    return new ProvideApplicationFactory(module);
  }
}
