package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;

/**
 * Callbacks shared by every service listener of the driver.
 */
public interface BaseDriverListener {
    void onError(MIURAError error);

    void onCardReaderConnected();
}
