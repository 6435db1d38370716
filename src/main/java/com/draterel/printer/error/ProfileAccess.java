/*
 * The settings view a profile offers; it is SettingsService with no members of its own.
 */
package com.draterel.printer.error;

import com.draterel.printer.model.SettingsService;

public interface ProfileAccess extends SettingsService {
}
