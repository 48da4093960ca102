/*
 * Makes FileModel objects for the dependency graph: create keeps a provider of FileRepository, and
 * each get resolves a repository from it at call time and passes it through newInstance to the
 * FileModel constructor, giving a new model per call.
 */
package net.meltator.app.model;

import dagger.internal.Factory;
import dagger.internal.Provider;

import net.meltator.app.core.repository.FileRepository;

public final class FileModel_Factory implements Factory<FileModel> {
  private final Provider<FileRepository> fileRepositoryProvider;

  private FileModel_Factory(Provider<FileRepository> fileRepositoryProvider) {
    this.fileRepositoryProvider = fileRepositoryProvider;
  }

  @Override
  public FileModel get() {
    return newInstance(fileRepositoryProvider.get());
  }

  public static FileModel_Factory create(Provider<FileRepository> fileRepositoryProvider) {
    return new FileModel_Factory(fileRepositoryProvider);
  }

  public static FileModel newInstance(FileRepository fileRepository) {
    return new FileModel(fileRepository);
  }
}
