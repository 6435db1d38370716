/*
 * Adapts a java.net.MulticastSocket to DiscoverySocket by forwarding each call directly. Only the
 * constructor wraps its IOException in DiscoveryException. AbstractDiscovery creates one instance
 * per round and closes it after a successful round.
 */
package com.b.b.discovery;

import com.draterel.printer.core.discovery.DiscoveryException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

public class MulticastTransport implements DiscoverySocket {
  private MulticastSocket socket;

  public MulticastTransport() throws DiscoveryException {
    try {
      // Binds to a free port chosen by the system, and replies come back to that port.
      socket = new MulticastSocket();
    } catch (IOException e) {
      throw new DiscoveryException(e.getMessage());
    }
  }

  @Override
  public void close() {
    socket.close();
  }

  @Override
  public void setTimeout(int timeout) throws SocketException {
    // Timeout in milliseconds. A value of 0 makes receive wait without limit, which would keep
    // receiveResponses from ever ending.
    socket.setSoTimeout(timeout);
  }

  @Override
  public void joinGroup(String hostname) throws IOException {
    socket.joinGroup(InetAddress.getByName(hostname));
  }

  @Override
  public void receive(DatagramPacket packet) throws IOException {
    socket.receive(packet);
  }

  @Override
  public void setInterface(InetAddress address) throws SocketException {
    socket.setInterface(address);
  }

  @Override
  public void setTimeToLive(int ttl) throws IOException {
    socket.setTimeToLive(ttl);
  }

  @Override
  public void send(DatagramPacket packet) throws IOException {
    socket.send(packet);
  }
}
