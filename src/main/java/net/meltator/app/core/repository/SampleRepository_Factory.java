/*
 * Supplies SampleRepository instances to Dagger. create stores the SampleService, SampleDao and
 * Config providers, and they are never replaced. get reads them in that order and hands the three
 * values to newInstance, which passes them straight to the SampleRepository constructor.
 */
package net.meltator.app.core.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import net.meltator.app.core.Config;
import net.meltator.app.core.database.SampleDao;
import net.meltator.app.core.service.SampleService;

public final class SampleRepository_Factory implements Factory<SampleRepository> {
  private final Provider<SampleService> serviceProvider;

  private final Provider<SampleDao> sampleDaoProvider;

  private final Provider<Config> configProvider;

  private SampleRepository_Factory(Provider<SampleService> serviceProvider,
      Provider<SampleDao> sampleDaoProvider, Provider<Config> configProvider) {
    this.serviceProvider = serviceProvider;
    this.sampleDaoProvider = sampleDaoProvider;
    this.configProvider = configProvider;
  }

  @Override
  public SampleRepository get() {
    // Each call constructs a fresh SampleRepository; whether the service, dao and config are
    // shared depends only on the providers supplied to create.
    return newInstance(serviceProvider.get(), sampleDaoProvider.get(), configProvider.get());
  }

  public static SampleRepository_Factory create(Provider<SampleService> serviceProvider,
      Provider<SampleDao> sampleDaoProvider, Provider<Config> configProvider) {
    return new SampleRepository_Factory(serviceProvider, sampleDaoProvider, configProvider);
  }

  public static SampleRepository newInstance(SampleService service, SampleDao sampleDao,
      Config config) {
    return new SampleRepository(service, sampleDao, config);
  }
}
