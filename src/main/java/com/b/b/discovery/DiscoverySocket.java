/*
 * Abstracts the datagram socket used for printer discovery: sending request packets, receiving
 * replies, and setting the timeout, multicast interface, group and time-to-live.
 */
package com.b.b.discovery;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;

public interface DiscoverySocket {
	abstract void close();
	abstract void setTimeout(int timeout) throws SocketException;
	/**
	 * Multicast discovery joins the group before setting time-to-live, and turns any IOException
	 * from either call into a DiscoveryException.
	 */
	abstract void joinGroup(String address) throws IOException;
	abstract void send(DatagramPacket packet) throws IOException;
	abstract void setInterface(InetAddress address) throws SocketException;
	abstract void setTimeToLive(int hops) throws IOException;
	abstract void receive(DatagramPacket packet) throws IOException;
}
