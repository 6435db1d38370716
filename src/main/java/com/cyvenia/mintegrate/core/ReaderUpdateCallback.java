/*
 * Adds notifications for reader update progress, waiting for a connection, a required update and a
 * made connection to the outcome listener.
 */
package com.cyvenia.mintegrate.core;

public interface ReaderUpdateCallback extends Callback {
    void onUpdatingReader(String str, int i);

    void onWaitForReaderConnection(Session session);

    void onReaderUpdateRequired(Session session);

    void onReaderConnected(Session session);
}
