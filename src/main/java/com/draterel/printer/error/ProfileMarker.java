/*
 * Package-private interface with no members, so it is visible only inside this package.
 */
package com.draterel.printer.error;

interface ProfileMarker {
}
