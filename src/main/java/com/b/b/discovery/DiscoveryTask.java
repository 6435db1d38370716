package com.b.b.discovery;

/**
 * Runs one discovery and calls discoveryFinished only when it succeeds. Failures were already
 * reported through discoveryError.
 */
class DiscoveryTask implements Runnable {

  final AbstractDiscovery discovery;

  DiscoveryTask(AbstractDiscovery discovery) {
    this.discovery = discovery;
  }

  @Override
  public void run() {
    if (discovery.discover()) {
      discovery.handler.discoveryFinished();
    }
  }
}
