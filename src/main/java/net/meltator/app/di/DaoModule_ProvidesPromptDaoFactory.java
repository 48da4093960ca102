/*
 * Provides PromptDao objects by routing through DaoModule. create captures an AppDatabase
 * provider, and get resolves it and calls providesPromptDao, which forwards to the module's
 * INSTANCE and checks the result.
 */
package net.meltator.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import net.meltator.app.core.database.AppDatabase;
import net.meltator.app.core.database.PromptDao;

public final class DaoModule_ProvidesPromptDaoFactory implements Factory<PromptDao> {
  private final Provider<AppDatabase> databaseProvider;

  private DaoModule_ProvidesPromptDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public PromptDao get() {
    return providesPromptDao(databaseProvider.get());
  }

  public static DaoModule_ProvidesPromptDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DaoModule_ProvidesPromptDaoFactory(databaseProvider);
  }

  public static PromptDao providesPromptDao(AppDatabase database) {
    // A null from the module method makes checkNotNullFromProvides throw, so no null PromptDao
    // reaches an injection site.
    return Preconditions.checkNotNullFromProvides(DaoModule.INSTANCE.providesPromptDao(database));
  }
}
