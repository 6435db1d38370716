/*
 * Captures the full generic type List<FileListEntry> so Jackson can deserialize a JSON array into
 * it.
 */
package com.draterel.printer.util;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

final class FileEntryListType extends TypeReference<List<FileListEntry>> {
}
