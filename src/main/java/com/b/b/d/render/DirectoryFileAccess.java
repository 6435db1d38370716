/*
 * Lists files from the base class's "file.dir" query and its DIR or Directory parsing. Each list
 * method differs only in how it projects the parsed FileList.
 */
package com.b.b.d.render;

import com.draterel.printer.core.FileEntry;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.error.ProfileException;

import java.util.List;

public class DirectoryFileAccess
        extends BaseFileAccess {

    public DirectoryFileAccess(Connection connection) {
        super(connection);
    }

    @Override
    public String[] listFiles()
            throws ConnectionException, ProfileException {
        return listDirectory().names();
    }

    @Override
    public String[] listFilesByExtension(String[] extensions)
            throws ConnectionException, ProfileException {
        // Extension filtering runs locally on the single listing; no query is sent per extension.
        return listDirectory().filterByExtension(extensions).names();
    }

    @Override
    public List<FileEntry> listFileEntries()
            throws ConnectionException, ProfileException {
        return listDirectory().entries();
    }
}
