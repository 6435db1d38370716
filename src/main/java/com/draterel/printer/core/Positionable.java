package com.draterel.printer.core;

/**
 * Print position in dots as set by the caller.
 */
public interface Positionable {

    /**
     * Moves printing position.
     *
     * @param x The X location.
     * @param y The Y location.
     */
    public void setPosition(int x, int y);

    /**
     * Resets the position.
     */
    public void reset();
}
