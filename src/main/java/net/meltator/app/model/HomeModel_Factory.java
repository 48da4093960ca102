/*
 * Constructs HomeModel from six dependencies: the Session, the file, sample and prompt
 * repositories, CameraUtil and ImagePicker. The private constructor only records providers, so the
 * factory can exist before any dependency is resolved. Each get pulls one value from every
 * provider and hands all six to newInstance, which invokes the HomeModel constructor, so every
 * call produces a fresh model while sharing of the dependencies is left to the providers.
 */
package net.meltator.app.model;

import dagger.internal.Factory;
import dagger.internal.Provider;

import net.meltator.app.core.Session;
import net.meltator.app.core.repository.FileRepository;
import net.meltator.app.core.repository.PromptRepository;
import net.meltator.app.core.repository.SampleRepository;
import net.meltator.app.core.util.CameraUtil;
import net.meltator.app.core.util.ImagePicker;

public final class HomeModel_Factory implements Factory<HomeModel> {
  private final Provider<Session> sessionProvider;

  private final Provider<FileRepository> fileRepositoryProvider;

  private final Provider<SampleRepository> sampleRepositoryProvider;

  private final Provider<PromptRepository> promptRepositoryProvider;

  private final Provider<CameraUtil> cameraUtilProvider;

  private final Provider<ImagePicker> imagePickerProvider;

  private HomeModel_Factory(Provider<Session> sessionProvider,
      Provider<FileRepository> fileRepositoryProvider,
      Provider<SampleRepository> sampleRepositoryProvider,
      Provider<PromptRepository> promptRepositoryProvider,
      Provider<CameraUtil> cameraUtilProvider, Provider<ImagePicker> imagePickerProvider) {
    this.sessionProvider = sessionProvider;
    this.fileRepositoryProvider = fileRepositoryProvider;
    this.sampleRepositoryProvider = sampleRepositoryProvider;
    this.promptRepositoryProvider = promptRepositoryProvider;
    this.cameraUtilProvider = cameraUtilProvider;
    this.imagePickerProvider = imagePickerProvider;
  }

  @Override
  public HomeModel get() {
    // Arguments follow newInstance's parameter order (session, file, sample, prompt, camera,
    // picker); since each has a distinct type, a misordering fails to compile rather than
    // miswiring.
    return newInstance(sessionProvider.get(), fileRepositoryProvider.get(), sampleRepositoryProvider.get(), promptRepositoryProvider.get(), cameraUtilProvider.get(), imagePickerProvider.get());
  }

  /**
   * All six providers must be supplied; the factory holds them for its whole lifetime and never
   * replaces them.
   */
  public static HomeModel_Factory create(Provider<Session> sessionProvider,
      Provider<FileRepository> fileRepositoryProvider,
      Provider<SampleRepository> sampleRepositoryProvider,
      Provider<PromptRepository> promptRepositoryProvider,
      Provider<CameraUtil> cameraUtilProvider, Provider<ImagePicker> imagePickerProvider) {
    return new HomeModel_Factory(sessionProvider, fileRepositoryProvider, sampleRepositoryProvider, promptRepositoryProvider, cameraUtilProvider, imagePickerProvider);
  }

  /**
   * Direct construction path that skips providers; the six arguments go to the HomeModel
   * constructor as given.
   */
  public static HomeModel newInstance(Session session, FileRepository fileRepository,
      SampleRepository sampleRepository, PromptRepository promptRepository,
      CameraUtil cameraUtil, ImagePicker imagePicker) {
    return new HomeModel(session, fileRepository, sampleRepository, promptRepository, cameraUtil, imagePicker);
  }
}
