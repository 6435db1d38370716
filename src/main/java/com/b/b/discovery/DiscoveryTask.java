package com.b.b.discovery;

/**
 * Runs one discovery and calls onComplete only when it succeeds. Failures were already
 * reported through onError.
 */
class DiscoveryTask implements Runnable {

  final AbstractDiscovery discovery;

  DiscoveryTask(AbstractDiscovery discovery) {
    this.discovery = discovery;
  }

  @Override
  public void run() {
    if (discovery.discover()) {
      discovery.handler.onComplete();
    }
  }
}
