/*
 * Builds BillingModel objects for the dependency graph: create wraps one provider of
 * BillingRepository, and each get asks it for a repository and hands that to newInstance, so every
 * call yields a new model.
 */
package net.meltator.app.model;

import dagger.internal.Factory;
import dagger.internal.Provider;

import net.meltator.app.core.repository.BillingRepository;

public final class BillingModel_Factory implements Factory<BillingModel> {
  private final Provider<BillingRepository> billingRepositoryProvider;

  private BillingModel_Factory(Provider<BillingRepository> billingRepositoryProvider) {
    this.billingRepositoryProvider = billingRepositoryProvider;
  }

  @Override
  public BillingModel get() {
    // Whether models share one repository is decided by the provider, not by this factory.
    return newInstance(billingRepositoryProvider.get());
  }

  public static BillingModel_Factory create(
      Provider<BillingRepository> billingRepositoryProvider) {
    return new BillingModel_Factory(billingRepositoryProvider);
  }

  public static BillingModel newInstance(BillingRepository billingRepository) {
    return new BillingModel(billingRepository);
  }
}
