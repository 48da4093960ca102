/*
 * Creates EditorModel objects from four dependencies: task, file and prompt repositories plus an
 * ImageSaver. create stores one provider per dependency, and nothing is resolved until get, which
 * pulls a value from each of the four and forwards them to newInstance. newInstance calls the
 * EditorModel constructor directly, so each get yields a separate model.
 */
package net.meltator.app.model;

import dagger.internal.Factory;
import dagger.internal.Provider;

import net.meltator.app.core.repository.FileRepository;
import net.meltator.app.core.repository.PromptRepository;
import net.meltator.app.core.repository.TaskRepository;
import net.meltator.app.core.util.ImageSaver;

public final class EditorModel_Factory implements Factory<EditorModel> {
  private final Provider<TaskRepository> taskRepositoryProvider;

  private final Provider<FileRepository> fileRepositoryProvider;

  private final Provider<PromptRepository> promptRepositoryProvider;

  private final Provider<ImageSaver> imageSaverProvider;

  private EditorModel_Factory(Provider<TaskRepository> taskRepositoryProvider,
      Provider<FileRepository> fileRepositoryProvider,
      Provider<PromptRepository> promptRepositoryProvider,
      Provider<ImageSaver> imageSaverProvider) {
    this.taskRepositoryProvider = taskRepositoryProvider;
    this.fileRepositoryProvider = fileRepositoryProvider;
    this.promptRepositoryProvider = promptRepositoryProvider;
    this.imageSaverProvider = imageSaverProvider;
  }

  @Override
  public EditorModel get() {
    // Providers are queried in the constructor's parameter order; when a dependency is added or
    // reordered, this call, newInstance and the constructor must change together.
    return newInstance(taskRepositoryProvider.get(), fileRepositoryProvider.get(), promptRepositoryProvider.get(), imageSaverProvider.get());
  }

  public static EditorModel_Factory create(Provider<TaskRepository> taskRepositoryProvider,
      Provider<FileRepository> fileRepositoryProvider,
      Provider<PromptRepository> promptRepositoryProvider,
      Provider<ImageSaver> imageSaverProvider) {
    return new EditorModel_Factory(taskRepositoryProvider, fileRepositoryProvider, promptRepositoryProvider, imageSaverProvider);
  }

  /**
   * Takes resolved dependencies rather than providers, so code already holding the four objects
   * can build a model without a factory; arguments pass through unchecked.
   */
  public static EditorModel newInstance(TaskRepository taskRepository, FileRepository fileRepository,
      PromptRepository promptRepository, ImageSaver imageSaver) {
    return new EditorModel(taskRepository, fileRepository, promptRepository, imageSaver);
  }
}
