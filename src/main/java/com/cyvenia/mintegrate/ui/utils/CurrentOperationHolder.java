/*
 * Holds one process-wide record of which operation is in progress, in an unsynchronized static
 * field. It is null until setCurrent is first called, and any caller can overwrite it at any time.
 */
package com.cyvenia.mintegrate.ui.utils;

public class CurrentOperationHolder {
    private static Operation current;

    public static Operation getCurrent() {
        return current;
    }

    public static void setCurrent(Operation current) {
        CurrentOperationHolder.current = current;
    }

    public static enum Operation {

        CURRENT_OPERATION_NONE,
        CURRENT_OPERATION_CONFIG_REQUEST,
        CURRENT_OPERATION_SUBMIT_PAYMENT,
        CURRENT_OPERATION_SUBMIT_REFUND,
        CURRENT_OPERATION_GET_TRANSACTION_HISTORY,
        CURRENT_OPERATION_GET_ITEM_DETAILS,
        CURRENT_OPERATION_PRINT_RECEIPT

    }
}
