/*
 * Lists the states a WeblinkConfigurator reports through getStatus.
 */
package com.draterel.printer.weblink;

public enum ConfigStatus {
    NOT_STARTED, IN_PROCESS, SUCCESSFULLY_COMPLETED, CONFIGURATION_FAILED
}
