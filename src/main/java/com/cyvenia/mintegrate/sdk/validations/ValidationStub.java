/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.cyvenia.mintegrate.sdk.validations;

class ValidationStub {
}
