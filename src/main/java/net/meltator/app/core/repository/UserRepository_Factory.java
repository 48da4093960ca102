/*
 * Supplies UserRepository instances to Dagger: the private constructor leaves create as the only
 * way to build the factory, and get wraps one UserService from the stored provider.
 */
package net.meltator.app.core.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import net.meltator.app.core.service.UserService;

public final class UserRepository_Factory implements Factory<UserRepository> {
  private final Provider<UserService> serviceProvider;

  private UserRepository_Factory(Provider<UserService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public UserRepository get() {
    return newInstance(serviceProvider.get());
  }

  public static UserRepository_Factory create(Provider<UserService> serviceProvider) {
    return new UserRepository_Factory(serviceProvider);
  }

  /**
   * Direct construction path, also used by get.
   */
  public static UserRepository newInstance(UserService service) {
    return new UserRepository(service);
  }
}
