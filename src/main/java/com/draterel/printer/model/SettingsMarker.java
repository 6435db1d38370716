package com.draterel.printer.model;

/**
 * Package-private marker interface without members.
 */
interface SettingsMarker {
}
