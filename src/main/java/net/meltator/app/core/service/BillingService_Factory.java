/*
 * Supplies BillingService objects. get pulls a fresh Http from the stored provider and forwards it
 * to newInstance, so both paths end at the same constructor call.
 */
package net.meltator.app.core.service;

import dagger.internal.Factory;
import dagger.internal.Provider;

import net.meltator.app.core.Http;

public final class BillingService_Factory implements Factory<BillingService> {
  private final Provider<Http> clientProvider;

  private BillingService_Factory(Provider<Http> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public BillingService get() {
    // No caching happens here: two get calls yield two distinct BillingService objects.
    return newInstance(clientProvider.get());
  }

  public static BillingService_Factory create(Provider<Http> clientProvider) {
    return new BillingService_Factory(clientProvider);
  }

  public static BillingService newInstance(Http client) {
    return new BillingService(client);
  }
}
