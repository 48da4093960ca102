/*
 * Builds SampleModel objects: create wraps a provider of SampleRepository, and each get resolves a
 * repository and passes it through newInstance to the SampleModel constructor.
 */
package net.meltator.app.model;

import dagger.internal.Factory;
import dagger.internal.Provider;

import net.meltator.app.core.repository.SampleRepository;

public final class SampleModel_Factory implements Factory<SampleModel> {
  private final Provider<SampleRepository> sampleRepositoryProvider;

  private SampleModel_Factory(Provider<SampleRepository> sampleRepositoryProvider) {
    this.sampleRepositoryProvider = sampleRepositoryProvider;
  }

  @Override
  public SampleModel get() {
    return newInstance(sampleRepositoryProvider.get());
  }

  public static SampleModel_Factory create(Provider<SampleRepository> sampleRepositoryProvider) {
    return new SampleModel_Factory(sampleRepositoryProvider);
  }

  /**
   * Takes an already-resolved repository, so a model can be built without going through a
   * provider; the argument is not checked.
   */
  public static SampleModel newInstance(SampleRepository sampleRepository) {
    return new SampleModel(sampleRepository);
  }
}
