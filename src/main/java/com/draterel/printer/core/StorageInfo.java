/*
 * Describes one drive: letter, memory kind, size, write protection.
 */
package com.draterel.printer.core;

public class StorageInfo {
    public char driveLetter;
    public MemoryType type;
    public long size;
    public boolean writeProtected;
}
