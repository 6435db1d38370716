/*
 * ARCHIVE restores editable values and permanent addresses; CLONE restores settable values without
 * addresses.
 */
package com.b.b.d.render;

public enum ProfileMode {
    ARCHIVE,
    CLONE
}
