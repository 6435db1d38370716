/*
 * Turns message 1 from the setup manager's handler into a retry: unless the app is in the
 * background, advanceState(null) is called again for the reader-info, key-injection and
 * post-reader-info states.
 */
package com.cyvenia.mintegrate.sdk.utils;

import android.os.Handler;
import android.os.Message;

class ReaderSetupMessageHandler
        implements Handler.Callback {
    final ReaderSetupManager manager;

    ReaderSetupMessageHandler(ReaderSetupManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1 is consumed (true) even when no retry happens; other codes return false and
        // are left to the Handler.
        switch (msg.what) {
            case 1:
                if (!manager.inBackground) {
                    LogUtil.logInfo(manager.logTag, "Bt connection timeout.. Connect now.. ");
                    if (manager.state == ReaderSetupManager.ReaderState.STATE_INIT_READER_INFO || manager.state == ReaderSetupManager.ReaderState.STATE_RKI || manager.state == ReaderSetupManager.ReaderState.STATE_POST_READER_INFO) {
                        manager.advanceState(null);
                    }
                } else {
                    LogUtil.logInfo(manager.logTag, "App in background");
                }
                return true;
        }
        return false;
    }
}
