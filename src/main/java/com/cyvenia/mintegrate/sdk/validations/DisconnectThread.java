/*
 * Closes the HTTP connection that TlsUrlConnectionClient stored on an ApiRequest, on a thread of
 * its own so the caller does not wait.
 */
package com.cyvenia.mintegrate.sdk.validations;

class DisconnectThread extends Thread {
    final ApiRequest owner;
    DisconnectThread(ApiRequest owner) {
        this.owner = owner;
    }

    /**
     * disconnecting HTTP connection running in parallel thread
     */
    @Override
    public void run() {
        if (owner.connection != null) {
            owner.connection.disconnect();
        }
    }
}
