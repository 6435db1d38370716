/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.cyvenia.mintegrate.chipandpin.driver.util;

public class EmptyHolder {
}
