/*
 * Runs one UDP discovery round and reports each reply to a DiscoveryHandler. startDiscovery stores
 * the handler and starts a thread whose DiscoveryTask calls discover. discover opens a socket
 * through createSocket and the subclass's configureSocket, and sends the fixed request to each
 * entry of targetAddresses on port 4201. It then reads replies into one reusable 600-byte buffer
 * until a receive fails, usually by timing out. Each reply is parsed by DiscoveryPacketParser, and
 * discoveredHosts keeps the addresses already reported for as long as the instance lives, across
 * rounds. A subclass must set targetAddresses before discover runs, because sendRequests reads the
 * field directly.
 */
package com.b.b.discovery;

import com.draterel.printer.core.discovery.DiscoveredDevice;
import com.draterel.printer.core.discovery.DiscoveryException;
import com.draterel.printer.core.discovery.DiscoveryHandler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractDiscovery {

  private final int DISCOVERY_PORT = 4201;

  /**
   * The largest layout parsed here reads up to offset 401, so a 600-byte buffer holds every field
   * of both the version 3 and the version 4 layout.
   */
  public static final int BUFFER_SIZE = 600;

  private static byte[] DISCOVERY_REQUEST =
          {'.', ',', ':',
                  0x01,
                  0x00, 0x00, 0x00, 0x01,
                  (byte) 0xA4, (byte) 0xED,
                  0x00, 0x00, 0x00
          };

  public static byte[] SHORT_DISCOVERY_REQUEST = {'.', ',', ':', 0x01, 0x00, 0x00};

  /**
   * Receive timeout handed to setTimeout in openSocket; with MulticastTransport it is in
   * milliseconds. The constructor always overwrites this default.
   */
  private int timeout = TIMEOUT;

  /**
   * Null until a subclass assigns it. sendRequests iterates over it, so it must be set before each
   * call to discover.
   */
  protected InetAddress[] targetAddresses;

  protected DiscoveryHandler handler;

  /**
   * Maps each reported address to the reply's DNS_NAME entry; only the keys are checked, to
   * suppress repeat reports. Nothing clears it, so an address reported in an earlier round on this
   * instance stays silent in later rounds.
   */
  private Map<String, String> discoveredHosts;

  /**
   * Default timeout value, which MulticastDiscovery passes to the constructor.
   */
  protected static final int TIMEOUT = 6000;

  protected AbstractDiscovery(int timeout) {
    this.timeout = timeout;
    this.discoveredHosts = new HashMap<String, String>();
  }

  // Reads replies until the socket times out or fails; each address is reported once.
  private void receiveResponses(DiscoverySocket socket, DatagramPacket receivedPacket)
          throws PacketParseException {
    // shouldStop returns false in this class, so the loop in practice ends only through the
    // IOException branch.
    do {
      try {
        socket.receive(receivedPacket);
        // The parser reads the shared receive buffer, so the device must be fully built before the
        // next receive overwrites it. A PacketParseException is not caught here: one unparsable
        // reply ends the round and reaches discover.
        DiscoveredDevice printer = DiscoveryPacketParser.parse(receivedPacket.getData());
        if (!discoveredHosts.containsKey(printer.address)) {
          if (!printer.address.equals("0.0.0.0")) {
            handler.onResponse(printer);
            discoveredHosts.put(printer.address, printer.getDiscoveryDataMap().get("DNS_NAME"));
          }
        }
      } catch (IOException e) {
        // A receive timeout arrives as SocketTimeoutException, a subclass of IOException, and is
        // the normal end of a round.
        break;
      }
    } while (!shouldStop());
  }

  /**
   * Reuses one packet and changes only its destination, so every address gets the same request
   * bytes. A failed send stops the loop and propagates to discover.
   */
  private void sendRequests(DiscoverySocket socket, DatagramPacket sentPacket)
          throws IOException {
    for (int n = 0; n < targetAddresses.length; ++n) {
      sentPacket.setSocketAddress(new InetSocketAddress(targetAddresses[n], DISCOVERY_PORT));
      socket.send(sentPacket);
    }
  }

  private void startListenerThread() {
    Thread t = new Thread(new DiscoveryTask(this));
    t.start();
  }

  /**
   * Order is create, then the subclass's configuration, then the timeout that bounds every receive
   * in receiveResponses.
   */
  private DiscoverySocket openSocket() throws DiscoveryException, SocketException {
    DiscoverySocket socket = createSocket();
    configureSocket(socket);
    socket.setTimeout(timeout);
    return socket;
  }

  protected abstract void configureSocket(DiscoverySocket socket) throws DiscoveryException;

  /**
   * Returns at once; responses, errors and completion all arrive on the handler from the new
   * thread.
   */
  public void startDiscovery(DiscoveryHandler handler) throws DiscoveryException {
    if (handler == null) {
      throw new DiscoveryException("A DiscoveryHandler must be supplied");
    }
    this.handler = handler;
    startListenerThread();
  }

  /**
   * Returns true only when sending and receiving both finished. Each caught failure goes to
   * onError as its message and yields false, which DiscoveryTask uses to skip onComplete.
   */
  protected boolean discover() {
    try {
      DiscoverySocket socket = openSocket();
      DatagramPacket sentPacket = createRequestPacket();
      byte[] receiveBuffer = new byte[BUFFER_SIZE];
      DatagramPacket receivedPacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
      sendRequests(socket, sentPacket);
      receiveResponses(socket, receivedPacket);
      socket.close();
      return true;
    } catch (IOException e) {
      handler.onError(e.getMessage());
    } catch (DiscoveryException e) {
      handler.onError(e.getMessage());
    } catch (PacketParseException e) {
      handler.onError(e.getMessage());
    }
    return false;
  }

  protected DatagramPacket createRequestPacket() {
    return new DatagramPacket(DISCOVERY_REQUEST, DISCOVERY_REQUEST.length);
  }

  /**
   * Default transport; a subclass may override this to supply another DiscoverySocket.
   */
  protected DiscoverySocket createSocket() throws DiscoveryException {
    return new MulticastTransport();
  }

  /**
   * Checked after each receive attempt that does not throw; returning true ends receiveResponses
   * after the current reply.
   */
  protected boolean shouldStop() {
    return false;
  }
}
