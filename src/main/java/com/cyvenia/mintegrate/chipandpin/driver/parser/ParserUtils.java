/*
 * Declares an empty package-private class with no members.
 */
package com.cyvenia.mintegrate.chipandpin.driver.parser;

class ParserUtils {
}
