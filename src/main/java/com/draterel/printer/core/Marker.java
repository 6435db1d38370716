package com.draterel.printer.core;

/**
 * Marker interface.
 */
interface Marker {

}
