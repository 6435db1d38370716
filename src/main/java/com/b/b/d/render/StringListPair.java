/*
 * Holds a name with a string list; the list reference is stored as passed.
 */
package com.b.b.d.render;

import java.util.List;

public class StringListPair {
    public final String name;
    public final List<String> values;

    public StringListPair(String name, List<String> values) {
        this.name = name;
        this.values = values;
    }
}
