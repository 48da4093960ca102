/*
 * Supplies PromptRepository instances to Dagger. create captures providers for the PromptService,
 * the PromptDao and the Config. Each get pulls one value from each, service first, then dao, then
 * config, and passes them to newInstance, which forwards them to the PromptRepository constructor.
 */
package net.meltator.app.core.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import net.meltator.app.core.Config;
import net.meltator.app.core.database.PromptDao;
import net.meltator.app.core.service.PromptService;

public final class PromptRepository_Factory implements Factory<PromptRepository> {
  private final Provider<PromptService> serviceProvider;

  private final Provider<PromptDao> promptDaoProvider;

  private final Provider<Config> configProvider;

  private PromptRepository_Factory(Provider<PromptService> serviceProvider,
      Provider<PromptDao> promptDaoProvider, Provider<Config> configProvider) {
    this.serviceProvider = serviceProvider;
    this.promptDaoProvider = promptDaoProvider;
    this.configProvider = configProvider;
  }

  @Override
  public PromptRepository get() {
    // No instance is cached here, so each call yields a new repository even when the providers
    // return shared objects.
    return newInstance(serviceProvider.get(), promptDaoProvider.get(), configProvider.get());
  }

  public static PromptRepository_Factory create(Provider<PromptService> serviceProvider,
      Provider<PromptDao> promptDaoProvider, Provider<Config> configProvider) {
    return new PromptRepository_Factory(serviceProvider, promptDaoProvider, configProvider);
  }

  public static PromptRepository newInstance(PromptService service, PromptDao promptDao,
      Config config) {
    return new PromptRepository(service, promptDao, config);
  }
}
