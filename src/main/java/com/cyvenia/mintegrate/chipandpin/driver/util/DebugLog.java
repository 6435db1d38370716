/*
 * Logging entry points whose log and logError bodies are empty, so every call, including those
 * made by logResponse, produces no output.
 */
package com.cyvenia.mintegrate.chipandpin.driver.util;

import com.cyvenia.mintegrate.chipandpin.driver.response.TransactionResult;
import com.cyvenia.mintegrate.chipandpin.driver.tlv.TlvNode;

import java.util.ArrayList;
import java.util.logging.Logger;

public class DebugLog {

    private static Logger logger = Logger.getLogger(" MintegrateCnP ");
    private static final boolean DEBUG_ENABLED = false;

    public static void logResponse(String TAG, TransactionResult resp) {
        if (resp != null) {
            log(TAG, "Complete Response: " + resp.getLogBuffer());

            TlvNode node = resp.getRequestInfo();
            if (node != null) {
                ArrayList<String> list = node.getChildren();
                if (list != null && list.size() > 0) {
                    // entries alternate between tag and value
                    for (int ndx = 0; ndx < list.size(); ++ndx) {
                        log("TAG", list.get(ndx));
                        log("Value", list.get(++ndx));
                    }
                }
            }
        }
    }

    public static void log(String TAG, String message) {
        // output disabled
    }

    public static void logError(String TAG, String message) {
        // output disabled
    }
}
