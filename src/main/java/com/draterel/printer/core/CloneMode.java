/*
 * Three cloning choices: all, only cloneable items, or none.
 */
package com.draterel.printer.core;

public enum CloneMode {
    ALL, CLONEABLE, NONE
}
