package com.draterel.printer.link.impl;

import com.draterel.printer.link.ConnectionException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Fetches a file from the printer's FTP server. With no user name the printer's default user is
 * taken; the password is the printer's key.
 */
public class TcpFileSender {
	/** FTP port of the printer. */
	public static int port = 21;

	private final String host;
	private final String user;
	private final String password;

	public TcpFileSender(String host, String user, String password) {
		this.host = host;
		this.user = user;
		this.password = password;
	}

	static FTPClient login(String host, String user, String password) throws IOException {
		FTPClient ftp = new FTPClient();
		ftp.connect(host, port);
		// A null user becomes "admin" and a null password the empty string.
		if (!ftp.login(user == null ? "admin" : user, password == null ? "" : password)) {
			// Disconnects before throwing, so a refused login leaves no socket open.
			ftp.disconnect();
			throw new IOException("FTP login refused by " + host);
		}
		// Passive mode and binary type hold for the whole session. Binary keeps file bytes
		// unchanged.
		ftp.enterLocalPassiveMode();
		ftp.setFileType(FTP.BINARY_FILE_TYPE);
		return ftp;
	}

	public void send(OutputStream out, String fileName) throws ConnectionException {
		try {
			FTPClient ftp = login(host, user, password);
			try {
				// A missing file shows up as false rather than an exception. The server's reply
				// goes into the message.
				if (!ftp.retrieveFile(fileName, out)) {
					throw new ConnectionException("Cannot retrieve " + fileName + ": " + ftp.getReplyString());
				}
			} finally {
				ftp.disconnect();
			}
		} catch (IOException e) {
			throw new ConnectionException(e.getLocalizedMessage());
		}
	}
}
