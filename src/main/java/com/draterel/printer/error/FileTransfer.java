/*
 * Moves files between the caller and a target. Files can be downloaded into an OutputStream or as
 * bytes, uploaded from a path, a byte array or a local file, fetched for a named user, and
 * deleted; storage details can be listed. Every method except the two download-only ones declares
 * ConnectionException, and most declare ProfileException as well.
 */
package com.draterel.printer.error;

import com.draterel.printer.core.StorageInfo;
import com.draterel.printer.link.ConnectionException;

import java.io.OutputStream;
import java.util.List;

public interface FileTransfer {

    void downloadFile(OutputStream destination, String fileName) throws ProfileException;

    void downloadFileRemote(OutputStream destination, String userName, String fileName) throws ConnectionException, ProfileException;

    void uploadFile(String sourcePath, String destinationName) throws ConnectionException, ProfileException;

    void writeFile(byte[] contents, String destinationName) throws ConnectionException, ProfileException;

    void uploadLocalFile(String filePath) throws ConnectionException, ProfileException;

    byte[] fetchFileBytes(String sourceName, String userName) throws ConnectionException, ProfileException;

    List<StorageInfo> getStorageInfo() throws ConnectionException;

    void deleteFile(String fileName) throws ConnectionException;

    byte[] downloadFileBytes(String fileName) throws ProfileException;

    byte[] readFileBytes(String fileName) throws ConnectionException, ProfileException;
}
