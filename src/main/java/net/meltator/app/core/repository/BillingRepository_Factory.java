/*
 * Supplies BillingRepository instances to Dagger: create wraps a BillingService provider, and get
 * fetches a service from it and passes it to newInstance.
 */
package net.meltator.app.core.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import net.meltator.app.core.service.BillingService;

public final class BillingRepository_Factory implements Factory<BillingRepository> {
  private final Provider<BillingService> serviceProvider;

  private BillingRepository_Factory(Provider<BillingService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public BillingRepository get() {
    return newInstance(serviceProvider.get());
  }

  public static BillingRepository_Factory create(Provider<BillingService> serviceProvider) {
    return new BillingRepository_Factory(serviceProvider);
  }

  /**
   * Can be called without a provider; get also goes through it, so both routes build the
   * repository the same way.
   */
  public static BillingRepository newInstance(BillingService service) {
    return new BillingRepository(service);
  }
}
