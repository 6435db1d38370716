/*
 * Request for printing a receipt. It holds an auth token, external data, a transaction request id,
 * an auto-print flag, a set of authorized printer strings, a cancel flag and a
 * PrintReceiptCallback. Only the auth token, external data and transaction request id go into a
 * Parcel. A request rebuilt from a Parcel therefore has autoPrint false, an empty authorized set,
 * cancel false and no callback.
 */
package com.cyvenia.mintegrate.core.requests;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvenia.mintegrate.android.printer.PrinterInfo;
import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * PrintReceiptRequest
 *
 * This class defines the extended properties of RequestBase class to provide the request object
 * and the callback methods item needed to invoke PrintReceipt API.
 *
 */
public class PrintReceiptRequest extends RequestBase {
    public static final Parcelable.Creator<PrintReceiptRequest> CREATOR = new PrintReceiptRequestCreator();

    private boolean autoPrint = false;
    /**
     * Starts as an empty HashSet. The setter replaces it with the caller's set, not a copy, and
     * accepts null.
     */
    private Set<String> authorizedPrinters = new HashSet<>();
    private boolean cancelPrintReceipt = false;
    /**
     * Not written to the Parcel, so it is null on any instance built from one.
     */
    private PrintReceiptCallback printReceiptCallback;
    private String transactionRequestId;

    public Set<String> getAuthorizedPrinters() {
        return authorizedPrinters;
    }

    public PrintReceiptCallback getPrintReceiptCallback() {
        return printReceiptCallback;
    }

    public String getTransactionRequestId() {
        return transactionRequestId;
    }

    public boolean isAutoPrint() {
        return autoPrint;
    }

    public boolean isCancelPrintReceipt() {
        return cancelPrintReceipt;
    }

    public void setAuthorizedPrinters(Set<String> authorizedPrinters) {
        this.authorizedPrinters = authorizedPrinters;
    }

    public void setAutoPrint(boolean autoPrint) {
        this.autoPrint = autoPrint;
    }

    public void setCancelPrintReceipt(boolean cancelPrintReceipt) {
        this.cancelPrintReceipt = cancelPrintReceipt;
    }

    public void setPrintReceiptCallback(PrintReceiptCallback printReceiptCallback) {
        this.printReceiptCallback = printReceiptCallback;
    }

    public void setTransactionRequestId(String transactionRequestId) {
        this.transactionRequestId = transactionRequestId;
    }

    public PrintReceiptRequest() {
    }

    /**
     * Reads the three parceled values in the order writeToParcel writes them. Every other field
     * keeps its initializer default.
     */
    public PrintReceiptRequest(Parcel source) {
        this.setAuthToken(source.readString());
        this.setExternalData((HashMap) source.readSerializable());
        this.setTransactionRequestId(source.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getAuthToken());
        dest.writeSerializable(this.getExternalData());
        dest.writeString(this.getTransactionRequestId());
    }

    /**
     * Extends Callback with two notifications. onWaitForPrinterSelection passes the session and
     * the list of PrinterInfo to choose from, and onStartPrinting takes no arguments.
     */
    public interface PrintReceiptCallback extends Callback {
        public void onWaitForPrinterSelection(Session session, ArrayList<PrinterInfo> printerList);

        public void onStartPrinting();
    }
}
