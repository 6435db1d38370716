/*
 * Kinds of printer storage, with UNKNOWN for unrecognised ones.
 */
package com.draterel.printer.core;

public enum MemoryType {
    FLASH, RAM, MASS_STORAGE, UNKNOWN, READ_ONLY
}
