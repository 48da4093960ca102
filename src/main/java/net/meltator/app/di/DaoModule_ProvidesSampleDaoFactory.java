/*
 * Supplies SampleDao objects through DaoModule. get looks up the database from its provider on
 * each call and hands it to the static providesSampleDao, which asks the module's INSTANCE for the
 * DAO and rejects null.
 */
package net.meltator.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import net.meltator.app.core.database.AppDatabase;
import net.meltator.app.core.database.SampleDao;

public final class DaoModule_ProvidesSampleDaoFactory implements Factory<SampleDao> {
  private final Provider<AppDatabase> databaseProvider;

  private DaoModule_ProvidesSampleDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public SampleDao get() {
    return providesSampleDao(databaseProvider.get());
  }

  public static DaoModule_ProvidesSampleDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DaoModule_ProvidesSampleDaoFactory(databaseProvider);
  }

  public static SampleDao providesSampleDao(AppDatabase database) {
    // checkNotNullFromProvides throws when the module returns null, so the failure shows up at
    // this provision point instead of later at use.
    return Preconditions.checkNotNullFromProvides(DaoModule.INSTANCE.providesSampleDao(database));
  }
}
