/*
 * Exposes pause, label, resume, cancel and reset for one printer device through the ControlPort
 * interface. Each method makes exactly one call on the wrapped device. A ConnectionException
 * becomes a PrinterException that carries only the localized message text, so callers handle one
 * checked exception type.
 */
package com.b.a.c.adapter;

import com.draterel.api.common.PrinterException;
import com.draterel.api.printer.ControlPort;
import com.draterel.printer.core.PrinterDevice;
import com.draterel.printer.link.ConnectionException;

// Pure delegation wrapper
public class ControlAdapter implements ControlPort {
    private PrinterDevice printer;

    public ControlAdapter(PrinterDevice printer) {
        this.printer = printer;
    }

    @Override
    public void pause() throws PrinterException {
        try {
            printer.pause();
        } catch (ConnectionException e) {
            // The original exception is not attached as the cause; only its message text survives.
            // Every method below repeats this same conversion.
            throw new PrinterException(e.getLocalizedMessage());
        }
    }

    @Override
    public void setLabel(String text) throws PrinterException {
        try {
            printer.setLabel(text);
        } catch (ConnectionException e) {
            throw new PrinterException(e.getLocalizedMessage());
        }
    }

    @Override
    public void resume() throws PrinterException {
        try {
            printer.resume();
        } catch (ConnectionException e) {
            throw new PrinterException(e.getLocalizedMessage());
        }
    }

    @Override
    public void cancel() throws PrinterException {
        try {
            printer.cancel();
        } catch (ConnectionException e) {
            throw new PrinterException(e.getLocalizedMessage());
        }
    }

    @Override
    public void reset() throws PrinterException {
        try {
            printer.reset();
        } catch (ConnectionException e) {
            throw new PrinterException(e.getLocalizedMessage());
        }
    }

}
