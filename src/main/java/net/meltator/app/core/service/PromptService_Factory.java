/*
 * Produces PromptService objects. create stores a Provider of Http, and get resolves that provider
 * and passes the client to newInstance, which calls the service constructor.
 */
package net.meltator.app.core.service;

import dagger.internal.Factory;
import dagger.internal.Provider;

import net.meltator.app.core.Http;

public final class PromptService_Factory implements Factory<PromptService> {
  private final Provider<Http> clientProvider;

  private PromptService_Factory(Provider<Http> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public PromptService get() {
    // The client is fetched at call time rather than at construction, so a factory made before the
    // Http binding is ready still works once get runs.
    return newInstance(clientProvider.get());
  }

  public static PromptService_Factory create(Provider<Http> clientProvider) {
    return new PromptService_Factory(clientProvider);
  }

  public static PromptService newInstance(Http client) {
    return new PromptService(client);
  }
}
