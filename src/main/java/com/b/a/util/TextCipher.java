package com.b.a.util;

import com.draterel.api.common.CipherKey;
import com.draterel.api.common.PrinterException;
import com.draterel.printer.core.ConfigReader;
import com.draterel.printer.link.ConnectionException;

/**
 * Static helpers delegating to {@link ConfigReader}.
 */
public class TextCipher {
    /**
     * Private constructor to prevent instantiation.
     */
    private TextCipher() {
    }

    /**
     * Converts the provided text using the given cipher key.
     *
     * @throws PrinterException when the connection fails.
     */
    public static String process(String text, CipherKey cipher) throws PrinterException {
        try {
            return ConfigReader.decodeText(text, cipher.getValue());
        } catch (ConnectionException ce) {
            throw new PrinterException(ce.getLocalizedMessage());
        }
    }

    /**
     * Converts the provided text using the given cipher key and two bounds.
     *
     * @throws PrinterException when the connection fails.
     */
    public static String processRange(String text, CipherKey cipher, int first, int last) throws PrinterException {
        try {
            return ConfigReader.decodeRange(text, cipher.getValue(), first, last);
        } catch (ConnectionException ce) {
            throw new PrinterException(ce.getLocalizedMessage());
        }
    }

    /**
     * Converts the provided text and tag using the given cipher key and two values.
     *
     * @throws PrinterException when the connection fails.
     */
    public static String processPair(String text, String startTag, CipherKey cipher, int offset, int amount) throws PrinterException {
        try {
            return ConfigReader.decodePair(text, startTag, cipher.getValue(), offset, amount);
        } catch (ConnectionException ce) {
            throw new PrinterException(ce.getLocalizedMessage());
        }
    }

    /**
     * Applies an indexed cipher transformation to the text.
     */
    public static void applyIndexed(String text, int fileToken, CipherKey cipher) throws PrinterException {
        try {
            ConfigReader.applyAt(text, fileToken, cipher.getValue());
        } catch (ConnectionException ce) {
            throw new PrinterException(ce.getLocalizedMessage());
        }
    }

    /**
     * Applies a cipher transformation to the text and device file.
     */
    public static void applyPair(String text, String deviceFile, CipherKey cipher) throws PrinterException {
        try {
            ConfigReader.applyPair(text, deviceFile, cipher.getValue());
        } catch (ConnectionException ce) {
            throw new PrinterException(ce.getLocalizedMessage());
        }
    }

    /**
     * Returns the transformed content produced by the cipher transformation.
     */
    public static String convert(String text, String deviceFile, CipherKey cipher) throws PrinterException {
        try {
            return ConfigReader.convertPair(text, deviceFile, cipher.getValue());
        } catch (ConnectionException ce) {
            throw new PrinterException(ce.getLocalizedMessage());
        }
    }

}
