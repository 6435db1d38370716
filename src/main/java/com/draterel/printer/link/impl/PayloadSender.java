/*
 * Each public method logs in to the printer's FTP server through TcpFileSender.login, does its
 * work, and disconnects in a finally block. An IOException is rethrown as an
 * IllegalStateException. writeStream and writeBytes both end in writeFiles with a single payload.
 */
package com.draterel.printer.link.impl;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

/**
 * Writes files into directories of a printer's FTP server and empties directories there. A failed
 * transfer is reported as an unchecked exception.
 */
public class PayloadSender {
	private final String host;
	private final String user;
	private final String password;

	public PayloadSender(String host, String user, String password) {
		this.host = host;
		this.user = user;
		this.password = password;
	}

	public void deleteDirectories(List<String> directories) {
		try {
			FTPClient ftp = TcpFileSender.login(host, user, password);
			try {
				for (String directory : directories) {
					FTPFile[] files = ftp.listFiles(directory);
					// A null listing counts as empty. Only plain files are deleted; subdirectories
					// and the directories themselves remain.
					for (FTPFile file : files == null ? new FTPFile[0] : files) {
						if (file.isFile()) {
							ftp.deleteFile(directory + "/" + file.getName());
						}
					}
				}
			} finally {
				ftp.disconnect();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e.getLocalizedMessage(), e);
		}
	}

	public void writeStream(String directory, String name, InputStream in) {
		writeFiles(Collections.singletonList(new Payload(directory, name, in)));
	}

	public void writeBytes(String directory, String name, byte[] bytes) {
		writeStream(directory, name, new ByteArrayInputStream(bytes));
	}

	/**
	 * Each payload's name is its directory and its content type the file name.
	 */
	public void writeFiles(List<Payload> payloads) {
		try {
			FTPClient ftp = TcpFileSender.login(host, user, password);
			try {
				for (Payload payload : payloads) {
					// Its result is ignored, so storing goes ahead whether the directory was just
					// made or already existed.
					ftp.makeDirectory(payload.name);
					if (!ftp.storeFile(payload.name + "/" + payload.contentType, payload.stream)) {
						// The first failed store ends the loop, and payloads stored before it
						// remain on the printer.
						throw new IOException("Cannot store " + payload.contentType + ": " + ftp.getReplyString());
					}
				}
			} finally {
				ftp.disconnect();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e.getLocalizedMessage(), e);
		}
	}
}
