/*
 * Supplies TaskService objects to the graph. create captures an Http provider, and each get call
 * resolves it and constructs a new TaskService through newInstance.
 */
package net.meltator.app.core.service;

import dagger.internal.Factory;
import dagger.internal.Provider;

import net.meltator.app.core.Http;

public final class TaskService_Factory implements Factory<TaskService> {
  private final Provider<Http> clientProvider;

  private TaskService_Factory(Provider<Http> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public TaskService get() {
    // Nothing is reused between calls: the provider is queried and a new service is built every
    // time.
    return newInstance(clientProvider.get());
  }

  public static TaskService_Factory create(Provider<Http> clientProvider) {
    return new TaskService_Factory(clientProvider);
  }

  public static TaskService newInstance(Http client) {
    return new TaskService(client);
  }
}
