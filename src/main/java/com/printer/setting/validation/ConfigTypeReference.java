/*
 * Captures the generic type Map<String, Map<String, Setting>> so Jackson can build nested maps of
 * Setting objects. The owning SettingsFile is kept in owner.
 */
package com.printer.setting.validation;

import com.draterel.printer.model.Setting;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

class ConfigTypeReference extends TypeReference<Map<String, Map<String, Setting>>> {
    final SettingsFile owner;

    ConfigTypeReference(SettingsFile owner) {
        this.owner = owner;
    }
}
