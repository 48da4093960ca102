/*
 * Supplies FileDao objects to the graph by delegating to DaoModule. get resolves the current
 * AppDatabase from the stored provider and passes it to providesFileDao, which calls the module's
 * INSTANCE. That static method can also be called directly with a database.
 */
package net.meltator.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import net.meltator.app.core.database.AppDatabase;
import net.meltator.app.core.database.FileDao;

public final class DaoModule_ProvidesFileDaoFactory implements Factory<FileDao> {
  private final Provider<AppDatabase> databaseProvider;

  private DaoModule_ProvidesFileDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public FileDao get() {
    return providesFileDao(databaseProvider.get());
  }

  public static DaoModule_ProvidesFileDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DaoModule_ProvidesFileDaoFactory(databaseProvider);
  }

  public static FileDao providesFileDao(AppDatabase database) {
    // checkNotNullFromProvides throws if the module method returns null, so a missing DAO fails
    // here instead of being injected as null.
    return Preconditions.checkNotNullFromProvides(DaoModule.INSTANCE.providesFileDao(database));
  }
}
