package com.draterel.api.printer;

import com.draterel.api.common.PrinterException;

/**
 * Pause, resume, cancel and reset a printer, or send it a line of label text.
 */
public interface ControlPort {
    /**
     * Each call throws PrinterException when the printer does not accept it.
     */
    void pause() throws PrinterException;

    void resume() throws PrinterException;

    void cancel() throws PrinterException;

    void reset() throws PrinterException;

    void setLabel(String text) throws PrinterException;
}
