/*
 * Minimal image abstraction exposing only pixel dimensions; EncodableImage extends it.
 */
package com.b.b.image;

public interface Picture {
    int getHeight();
    int getWidth();
}
