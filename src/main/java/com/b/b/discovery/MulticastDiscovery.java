/*
 * Runs two discovery rounds on the same thread: first to the broadcast address, then, only if that
 * round succeeds, to the multicast address. Each round uses a TTL of 3 and the default 6000
 * timeout. A system property can replace either address.
 */
package com.b.b.discovery;

import com.draterel.printer.core.discovery.DiscoveryException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class MulticastDiscovery extends AbstractDiscovery {

  private final String multicastAddress = System.getProperty("printer.discovery.address", "224.0.1.55");

  final String broadcastAddress = System.getProperty("printer.discovery.address", "255.255.255.255");

  public MulticastDiscovery() {
    super(TIMEOUT);
  }

  @Override
  protected void configureSocket(DiscoverySocket socket) throws DiscoveryException {
    try {

      // Applied to each new socket before its timeout is set. An IOException becomes a
      // DiscoveryException, which discover reports through onError.
      socket.setTimeToLive(3);
    } catch (IOException e) {
      throw new DiscoveryException(e.getMessage());
    }
  }

  // Broadcasts first; the multicast run follows only if the broadcast run succeeded.
  @Override
  protected boolean discover() {
    try {

      // getAllByName may return several addresses, and sendRequests sends the request to each one.
      this.targetAddresses = InetAddress.getAllByName(broadcastAddress);

      if (super.discover()) {
        this.targetAddresses = InetAddress.getAllByName(multicastAddress);
        // The second round shares discoveredHosts with the first, so devices already reported by
        // broadcast are not reported again.
        return super.discover();
      }
    } catch (UnknownHostException e) {
      handler.onError("Unknown host address");
    }

    return false;
  }
}
