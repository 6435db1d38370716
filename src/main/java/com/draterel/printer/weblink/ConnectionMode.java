/*
 * Chooses which weblink location slot is targeted. fromCode maps 1 and 2 to the forced slots and
 * every other integer to AUTO_SELECT.
 */
package com.draterel.printer.weblink;

public enum ConnectionMode {
    AUTO_SELECT, FORCE_CONNECTION_1, FORCE_CONNECTION_2;

    public static ConnectionMode fromCode(int code) {
        switch (code) {
            case 1:
                return FORCE_CONNECTION_1;
            case 2:
                return FORCE_CONNECTION_2;
            default:
                return AUTO_SELECT;
        }
    }
}
