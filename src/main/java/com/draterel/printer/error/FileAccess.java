/*
 * Lists and sends files on a target. It sends raw contents, with or without a ProgressListener. It
 * lists all file names, only names with given extensions, or full FileEntry records. Listing can
 * fail with ProfileException as well as ConnectionException.
 */
package com.draterel.printer.error;

import com.draterel.printer.core.FileEntry;
import com.draterel.printer.link.ConnectionException;

import java.util.List;

public interface FileAccess {

    void sendFileContents(String contents) throws ConnectionException;

    void sendFileContents(String contents, ProgressListener listener) throws ConnectionException;

    String[] listFiles() throws ConnectionException, ProfileException;

    String[] listFilesByExtension(String[] extensions) throws ConnectionException, ProfileException;

    List<FileEntry> listFileEntries() throws ConnectionException, ProfileException;
}
