package com.cyvenia.mintegrate.core.exceptions;

/**
 * Thrown by the Mintegrate calls when a request cannot start: a rooted device, a null argument or
 * an operation that is not registered.
 */
public class MintegrateException extends RuntimeException {
    public MintegrateException(String message) {
        super(message);
    }
}
