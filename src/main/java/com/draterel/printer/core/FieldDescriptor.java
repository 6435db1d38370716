/*
 * Pairs a template field's number with its name. compareTo orders by number, e.g. 3 against 7
 * gives -4, and the cast fails on any other type.
 */
package com.draterel.printer.core;

public class FieldDescriptor implements Comparable {
    public final int fieldNumber;
    public final String fieldName;

    public FieldDescriptor(int fieldNumber, String fieldName) {
        this.fieldNumber = fieldNumber;
        this.fieldName = fieldName;
    }

    public int compareNumbers(FieldDescriptor fd2) {
        return this.fieldNumber - fd2.fieldNumber;
    }

    @Override
    public int compareTo(Object o) {
        return this.compareNumbers((FieldDescriptor) o);
    }
}
