/*
 * Declares an empty package-private marker interface that has no members.
 */
package com.draterel.printer.weblink;

interface ConfigMarker {
}
