/*
 * Declares an empty package-private class with no members.
 */
package com.cyvenia.mintegrate.sdk.handlers;

class ChipAndPinEnumMappings {
}
