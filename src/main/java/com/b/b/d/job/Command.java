/*
 * A serializable unit of printer work whose call yields a T, or fails with a connection or profile
 * error.
 */
package com.b.b.d.job;

import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.error.ProfileException;

import java.io.Serializable;

public interface Command<T> extends Serializable {
  T call() throws ConnectionException, ProfileException;
}
