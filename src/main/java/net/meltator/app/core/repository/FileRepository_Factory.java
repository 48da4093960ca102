/*
 * Supplies FileRepository instances to Dagger. Providers for the FileService, the FileDao and an
 * Android Context are fixed when create is called. Each get reads one value from each provider in
 * that order and passes them to newInstance, which forwards them unchanged to the FileRepository
 * constructor.
 */
package net.meltator.app.core.repository;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import net.meltator.app.core.database.FileDao;
import net.meltator.app.core.service.FileService;

public final class FileRepository_Factory implements Factory<FileRepository> {
  private final Provider<FileService> serviceProvider;

  private final Provider<FileDao> fileDaoProvider;

  private final Provider<Context> contextProvider;

  private FileRepository_Factory(Provider<FileService> serviceProvider,
      Provider<FileDao> fileDaoProvider, Provider<Context> contextProvider) {
    this.serviceProvider = serviceProvider;
    this.fileDaoProvider = fileDaoProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public FileRepository get() {
    // Every call builds a new repository; the argument order must match the constructor's service,
    // dao, context order.
    return newInstance(serviceProvider.get(), fileDaoProvider.get(), contextProvider.get());
  }

  public static FileRepository_Factory create(Provider<FileService> serviceProvider,
      Provider<FileDao> fileDaoProvider, Provider<Context> contextProvider) {
    return new FileRepository_Factory(serviceProvider, fileDaoProvider, contextProvider);
  }

  public static FileRepository newInstance(FileService service, FileDao fileDao, Context context) {
    return new FileRepository(service, fileDao, context);
  }
}
