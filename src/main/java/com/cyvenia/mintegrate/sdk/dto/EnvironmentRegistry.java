/*
 * Builds one EnvironmentConfig per environment token from a properties resource, once per process,
 * through a synchronized lazy getInstance. Each key is split at its first dot into a token and a
 * field name, and the first key seen for a token creates that token's config. Each value is
 * trimmed and handed to set(), which finds the matching setter by reflection and converts the text
 * to the setter's parameter type. After construction, lookups only read the map.
 */
package com.cyvenia.mintegrate.sdk.dto;

import com.cyvenia.mintegrate.core.models.EnvironmentConfig;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

/**
 * The region environments, read once from environments.properties beside this class.
 */
public class EnvironmentRegistry {

    private static EnvironmentRegistry instance;

    /**
     * Keyed by token and filled only in the constructor.
     */
    private final HashMap<String, EnvironmentConfig> environments = new HashMap<>();

    private EnvironmentRegistry() {
        Properties settings = new Properties();
        InputStream in = EnvironmentRegistry.class.getResourceAsStream("environments.properties");
        try {
            settings.load(in);
            in.close();
        } catch (IOException e) {
            throw new IllegalStateException("environments.properties cannot be read", e);
        }
        for (String name : settings.stringPropertyNames()) {
            // Example: eu.port gives token eu and field port. With eu.a.b the field is a.b, whose
            // setter name setA.b matches nothing, so set() throws.
            String token = name.substring(0, name.indexOf('.'));
            String field = name.substring(token.length() + 1);
            EnvironmentConfig config = environments.get(token);
            if (config == null) {
                config = new EnvironmentConfig(token);
                environments.put(token, config);
            }
            set(config, field, settings.getProperty(name).trim());
        }
    }

    // Calls the setter of the field with the value in the setter's own type.
    private static void set(EnvironmentConfig config, String field, String value) {
        // Example: field timeout becomes setTimeout; only the first letter is raised to upper
        // case.
        String setter = "set" + Character.toUpperCase(field.charAt(0)) + field.substring(1);
        for (Method method : EnvironmentConfig.class.getMethods()) {
            // The first public one-argument method with that name wins, inherited ones included.
            if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
                Class<?> type = method.getParameterTypes()[0];
                try {
                    if (type == boolean.class) {
                        // Any text other than true, in any letter case, sets false.
                        method.invoke(config, Boolean.parseBoolean(value));
                    } else if (type == int.class) {
                        method.invoke(config, Integer.parseInt(value));
                    } else if (type == ArrayList.class) {
                        // Commas split the list and the spaces around them are dropped, so a , b,c
                        // gives [a, b, c].
                        method.invoke(config, new ArrayList<>(Arrays.asList(value.split("\\s*,\\s*"))));
                    } else {
                        method.invoke(config, value);
                    }
                    return;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("environments.properties: " + field, e);
                }
            }
        }
        throw new IllegalStateException("environments.properties: unknown field " + field);
    }

    public static synchronized EnvironmentRegistry getInstance() {
        if (instance == null) {
            instance = new EnvironmentRegistry();
        }
        return instance;
    }

    public boolean hasEnvironment(String token) {
        return environments.containsKey(token);
    }

    /**
     * Returns null for a token that names no environment.
     */
    public EnvironmentConfig getEnvironment(String token) {
        return environments.get(token);
    }
}
