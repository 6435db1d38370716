/*
 * Inclusive integer interval: contains(v) holds when lower <= v <= upper, e.g. (1, 5) contains 1
 * and 5; if lower exceeds upper nothing is contained.
 */
package com.draterel.printer.util;

import java.io.Serializable;

public class IntRange implements Serializable {

    private static final long serialVersionUID = 1320173035526099847L;

    private int lower, upper;

    public IntRange(int lower, int upper) {
        this.lower = lower;
        this.upper = upper;
    }

    public boolean contains(int value) {
        return (value >= this.lower && value <= this.upper);
    }
}
