/*
 * Empty package-private interface, visible only inside its own package.
 */
package com.b.a.util;

interface CipherListener {
}
