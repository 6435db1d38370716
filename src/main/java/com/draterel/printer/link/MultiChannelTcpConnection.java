/*
 * Pairs two TCP links to one host and presents them as a single Connection. Every read, write,
 * transfer and query is forwarded to the data link. The status link is only opened, closed and
 * given read timeouts here, and is handed out through getStatusChannel. Open the link before using
 * either channel; opening fails only when the data port fails.
 */
package com.draterel.printer.link;

import com.draterel.printer.link.impl.RecordConnection;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A printer reached on a data port and a status (JSON) port. The link's own calls go to the data
 * channel; a printer without a status port leaves that channel closed.
 */
public class MultiChannelTcpConnection implements DelegatingConnection {
	private final TcpConnection dataChannel;
	private final TcpStatusConnection statusChannel;

	public MultiChannelTcpConnection(String address, int dataPort, int statusPort) {
		dataChannel = new TcpConnection(address, dataPort);
		statusChannel = new TcpStatusConnection(address, statusPort);
	}

	@Override
	public Connection getDataChannel() {
		return dataChannel;
	}

	@Override
	public StatusAwareConnection getStatusChannel() {
		return statusChannel;
	}

	@Override
	public void open() throws ConnectionException {
		// The data channel opens first: if it fails, the exception propagates and the status
		// channel is never tried.
		dataChannel.open();
		try {
			statusChannel.open();
		} catch (ConnectionException e) {
			// no status port: callers fall back to the data channel
		}
	}

	@Override
	public void disconnect() throws ConnectionException {
		try {
			// The status channel closes first; the finally still closes the data channel if that
			// throws, and an exception from the data side then replaces the status one.
			statusChannel.disconnect();
		} finally {
			dataChannel.disconnect();
		}
	}

	@Override
	public boolean isConnected() {
		// Reports only the data channel, so a link whose status port never opened still counts as
		// connected.
		return dataChannel.isConnected();
	}

	@Override
	public void write(byte[] data) throws ConnectionException {
		dataChannel.write(data);
	}

	@Override
	public void write(byte[] data, int offset, int length) throws ConnectionException {
		dataChannel.write(data, offset, length);
	}

	@Override
	public byte[] readAll() throws ConnectionException {
		return dataChannel.readAll();
	}

	@Override
	public int getBytesAvailable() throws ConnectionException {
		return dataChannel.getBytesAvailable();
	}

	@Override
	public byte[] writeAndMatch(byte[] data, int firstReplyMs, int moreDataMs, ByteMatcher matcher)
			throws ConnectionException {
		return dataChannel.writeAndMatch(data, firstReplyMs, moreDataMs, matcher);
	}

	@Override
	public byte[] writeAndMatch(byte[] data, int firstReplyMs, int moreDataMs, String terminator)
			throws ConnectionException {
		return dataChannel.writeAndMatch(data, firstReplyMs, moreDataMs, terminator);
	}

	@Override
	public void transfer(OutputStream out, InputStream in, int firstReplyMs, int moreDataMs, ByteMatcher matcher)
			throws ConnectionException {
		dataChannel.transfer(out, in, firstReplyMs, moreDataMs, matcher);
	}

	@Override
	public void transfer(OutputStream out, InputStream in, int firstReplyMs, int moreDataMs, String terminator)
			throws ConnectionException {
		dataChannel.transfer(out, in, firstReplyMs, moreDataMs, terminator);
	}

	@Override
	public void sendStream(InputStream in) throws ConnectionException {
		dataChannel.sendStream(in);
	}

	@Override
	public void receiveInto(OutputStream out) throws ConnectionException {
		dataChannel.receiveInto(out);
	}

	@Override
	public void setMode(int mode) {
		dataChannel.setMode(mode);
	}

	@Override
	public void setReadTimeout(int timeoutMs) {
		dataChannel.setReadTimeout(timeoutMs);
		// Both channels get the same read timeout, so status reads wait as long as data reads.
		statusChannel.setReadTimeout(timeoutMs);
	}

	@Override
	public void setWriteTimeout(int timeoutMs) {
	}

	@Override
	public String describe() {
		return dataChannel.describe();
	}

	@Override
	public int getErrorCode() {
		return dataChannel.getErrorCode();
	}

	@Override
	public int getMaxPacketSize() {
		return dataChannel.getMaxPacketSize();
	}

	@Override
	public int getMaxChunkSize() {
		return dataChannel.getMaxChunkSize();
	}

	@Override
	public DataReader readResponse(long timeoutMs) {
		// The restart helper gets this whole two-channel link, not just the data channel, along
		// with the caller's timeout.
		return new RecordConnection(this, timeoutMs);
	}
}
