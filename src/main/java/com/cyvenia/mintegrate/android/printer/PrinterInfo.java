package com.cyvenia.mintegrate.android.printer;

/**
 * A paired receipt printer: its model (the upper-cased Bluetooth name) and Bluetooth address.
 */
public class PrinterInfo {

    /**
     * Both fields are null until they are set.
     */
    private String printerModel;
    private String printerAddress;

    public String getPrinterModel() {
        return printerModel;
    }

    public void setPrinterModel(String printerModel) {
        this.printerModel = printerModel;
    }

    public String getPrinterAddress() {
        return printerAddress;
    }

    public void setPrinterAddress(String printerAddress) {
        this.printerAddress = printerAddress;
    }
}
