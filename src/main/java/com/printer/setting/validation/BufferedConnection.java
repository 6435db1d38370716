/*
 * Writes from write, and from both writeAndMatch forms, all land in bb, which getOutput decodes
 * with the platform default charset. Every read path goes through readAll, which gives out the
 * constructor's response once and null after that. Streaming, timeouts, modes and disconnect do
 * nothing. The connection always reports itself as connected.
 */
package com.printer.setting.validation;

import com.draterel.printer.link.ByteMatcher;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.DataReader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

// In-memory connection: records the bytes written to it and hands back a preset response once.
public class BufferedConnection implements Connection {

	ByteArrayOutputStream bb = new ByteArrayOutputStream();
	/**
	 * Cleared by the first readAll, so later reads return null.
	 */
	private byte[] input = null;

	public BufferedConnection() {
		this(null);
	}

	public BufferedConnection(byte[] input) {
		this.input = input;
	}

	@Override
	public void setMode(int newMode) {

	}
		
	@Override
	public void sendStream(InputStream stream) {
		
	}

	@Override
	public void receiveInto(OutputStream b) {
		
	}

	@Override
	public void transfer(OutputStream b, InputStream stream, int length, int timeout, ByteMatcher terminator) {
		
	}
	
	@Override
	public void transfer(OutputStream b, InputStream stream, int length, int timeout, String terminator) {
		// sendStream is empty, so nothing is read from the stream here.
		sendStream(stream);
	}
	
	@Override
	public void write(byte[] data) {
		write(data, 0, data.length);
	}
	
	@Override
	public void write(byte[] data, int offset, int length) {
		bb.write(data, offset, length);
	}
	
	@Override
	public byte[] writeAndMatch(byte[] data, int offset, int length, ByteMatcher server) {
		// Ignores offset, length and the matcher, and records the whole array. The reply is the
		// preset response on the first call and null afterwards.
		this.write(data, 0, data.length);
		return readAll();
	}

	@Override
	public byte[] writeAndMatch(byte[] data, int offset, int length, String endTag) {
		this.write(data, 0, data.length);
		return readAll();
	}

	@Override
	public void disconnect() {
		
	}


	@Override
	public void setReadTimeout(int timeout) {

	}

	@Override
	public String describe() {
		return null;
	}

	@Override
	public void setWriteTimeout(int timeout) {
	}

	public String getOutput() {
		return bb.toString();
	}

	@Override
	public byte[] readAll() {
		byte[] tobereturned = null;
		if (this.input != null){
			tobereturned = this.input;
			this.input = null;
		}
		return tobereturned;
	}

	@Override
	public void open() {

	}

	@Override
	public int getBytesAvailable() {
		return -1;
	}

	@Override
	public boolean isConnected() {
		return true;
	}

	@Override
	public int getErrorCode() {
		// Reports the length of the still-unread response, or 0 once readAll has consumed it or
		// none was given.
		return input != null ? input.length : 0;
	}

	@Override
	public int getMaxPacketSize() {
		// Fixed at 10. AlertCodec passes this and the chunk size to writeAndMatch, which ignores
		// both here.
		return 10;
	}

	@Override
	public int getMaxChunkSize() {
		return 10;
	}


    @Override
    public DataReader readResponse( long timeout) {
        return null;
    }
}
