package com.draterel.api.printer;

import com.draterel.printer.core.FieldDescriptor;

/**
 * A numbered field of a stored format, with its name.
 */
public class VariableEntry extends FieldDescriptor {
    /**
     * The number and name are passed to FieldDescriptor as given.
     */
    public VariableEntry(int number, String name) {
        super(number, name);
    }
}
