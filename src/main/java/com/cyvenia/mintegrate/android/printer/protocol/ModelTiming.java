package com.cyvenia.mintegrate.android.printer.protocol;

/**
 * Timing information by model of Zebra printer.
 *
 * Models that are not listed get a value of 0.
 */
public class ModelTiming {

    /**
     * Get the # of ms to wait for the printer to go idle.
     * @param model printer model
     * @return idle time in ms
     */
    public static int getIdleMillis(String model) {
        // Matching ignores case, so "ZQ520" and "zq520" give the same value; a null model throws
        // NullPointerException here.
        int idleMillis;
        boolean imz220 = model.equalsIgnoreCase("imz220");
        boolean zq510 = model.equalsIgnoreCase("zq510");
        boolean zq520 = model.equalsIgnoreCase("zq520");
        if (imz220) {
            idleMillis = 360;
        } else if (zq510 || zq520){
            idleMillis = 500;
        } else {
            // Any model not listed, including an empty string, gets 0, meaning no wait.
            idleMillis = 0;
        }
        return idleMillis;
    }


    /**
     * Get the # of ms to wait for the printer to print.
     * @param model printer model
     * @return printing time in ms
     */
    public static int getPrintMillis(String model) {
        int printMillis;
        // Same model matching as getIdleMillis; keep the three methods in step when adding a
        // model.
        boolean imz220 = model.equalsIgnoreCase("imz220");
        boolean zq510 = model.equalsIgnoreCase("zq510");
        boolean zq520 = model.equalsIgnoreCase("zq520");
        if (imz220) {
            printMillis = 875;
        } else if (zq510 || zq520) {
            // ZQ510 and ZQ520 share one timing row in every method of this class.
            printMillis = 1215;
        } else {
            printMillis = 0;
        }
        return printMillis;
    }

    /**
     * Get the byte delay (delay between each byte sent from Android device to printer)
     * @param model model of printer
     * @return byte delay in ms
     */
    public static int getByteDelay(String model) {
        int byteDelay;
        // A null model throws here, as in the other getters.
        boolean imz220 = model.equalsIgnoreCase("imz220");
        boolean zq510 = model.equalsIgnoreCase("zq510");
        boolean zq520 = model.equalsIgnoreCase("zq520");
        if (imz220) {
            byteDelay = 20;
        } else if (zq510 || zq520) {
            byteDelay = 50;
        } else {
            byteDelay = 0;
        }
        return byteDelay;
    }

}
