package com.cyvenia.mintegrate.core.dispatch;

import com.cyvenia.mintegrate.core.exceptions.MintegrateException;

/**
 * One running request. The session drives it: next reaches process, cancel reaches cancel, close
 * reaches reset, and the app going to the background and back reaches onDestroy and onResume.
 */
public interface RequestOperation {
    void checkNotNull(Object... args) throws MintegrateException;

    void process(Object data);

    void cancel();

    void reset();

    void onDestroy();

    void onResume();
}
