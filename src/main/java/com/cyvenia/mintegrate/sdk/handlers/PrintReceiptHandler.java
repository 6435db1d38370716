/*
 * Prints a transaction receipt on a paired Bluetooth printer. process steps through PrintState: it
 * validates SEND_RECEIPT and lists the paired printers. It lets the client pick when there is more
 * than one, then connects. The shared PrinterManager singleton, initialised in the constructor
 * with this handler as its callback, reports back through onPrinterMessage. Code 10 then fetches
 * the receipt, decodes its base64 image and prints it on a background thread. complete
 * disconnects, marks the state Completed and notifies the client.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.Toast;

import com.cyvenia.mintegrate.android.printer.PrinterInfo;
import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.dispatch.RequestOperation;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.requests.PrintReceiptRequest;
import com.cyvenia.mintegrate.core.requests.RequestBase;
import com.cyvenia.mintegrate.core.responses.ReceiptResponse;
import com.cyvenia.mintegrate.core.responses.ValidationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.PrinterManager;
import com.cyvenia.mintegrate.sdk.validations.ReceiptRequest;
import com.cyvenia.mintegrate.sdk.validations.ValidationRequest;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PrintReceiptHandler implements RequestOperation, PrinterManager.PrinterCallback {
    private static final String TAG = "PrintReceiptHandler";

    protected enum PrintState {
        Initial,
        WaitingForAvailablePrinters,
        WaitingForPrinterSelection,
        StartPrinting,
        Completed;

        public static PrintState parse(String name){
            return Enum.valueOf(PrintState.class, name);
        }

        public static PrintState[] all() {
            return values().clone();
        }
    }

    /**
     * Package-visible so the anonymous listeners can advance it; cancel puts it back to Initial.
     */
    PrintState state = PrintState.Initial;
    private Activity activity;
    Session session;

     /**
      * reset sets this to null; reportError and complete check for that before using it.
      */
     PrintReceiptRequest.PrintReceiptCallback callback;
     private PrintReceiptRequest request;
     private ReceiptRequest receiptValidator;
     public PrintReceiptHandler(RequestBase request, Callback callback, Session session, Activity activity) throws MintegrateException {
         this.activity = activity;
         this.callback = (PrintReceiptRequest.PrintReceiptCallback) callback;
         this.request = (PrintReceiptRequest) request;
         this.session = session;
         checkNotNull(activity, request, callback);
         // Registers this handler as the PrinterManager callback, so printer events arrive in
         // onPrinterMessage.
         PrinterManager.init(this.activity, this);
     }

    /**
     * Wraps a message and code into a MintegrateError.Error and passes it to the client, if a
     * callback is still set.
     */
    private void reportError(String message, int error){
        MintegrateError.Error err = new MintegrateError.Error();
        err.setCode(error);
        err.setMessage(message);
        if(callback != null){
            callback.onError(session, err);
        }
    }

    /**
     * A new single-thread executor is made per print. Calling shutdown right after execute still
     * lets the queued task finish, and then the thread ends. The end of printing is reported only
     * through onPrinterMessage.
     */
    private void printReceiptImage(final byte[] receiptImage){
        ExecutorService taskExecutor = Executors.newSingleThreadExecutor();
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap receipt = BitmapFactory.decodeByteArray(receiptImage, 0, receiptImage.length);
                PrinterManager.getInstance().getPrinter().print(receipt);
            }
        });
        taskExecutor.shutdown();
    }

     /**
      * Disconnects the printer before reporting completion, so the client is never told of
      * completion while the connection is still up.
      */
     final void complete(){
         PrinterManager.getInstance().disconnect();
         state = PrintState.Completed;
         if(callback != null){
             callback.onCompletion(session, null);
         }
    }

    /**
     * Asks the server for the receipt using the request's auth token and transaction id, plus the
     * connected printer's device name.
     */
    private void requestReceipt(){
        this.receiptValidator = new ReceiptRequest();
        this.receiptValidator.setAuthToken(request.getAuthToken());
        this.receiptValidator.setTransactionId(request.getTransactionRequestId());
        this.receiptValidator.setPrinterModel(PrinterManager.getInstance().getDeviceName());
        this.receiptValidator.requestReceipt(new ReceiptRequest.ReceiptListener() {
            @Override
            public void onSuccess(ReceiptResponse response) {
                byte[] image = Base64.decode(response.getReceipt(), Base64.DEFAULT);
                callback.onStartPrinting();
                printReceiptImage(image);
            }

            @Override
            public void onError(ErrorHolder error) {
                MintegrateError.Error err = new MintegrateError.Error();
                err.setCode(error.getExternalError());
                err.setMessage(error.getInternalErrorMessage());
                // complete runs first, so the client gets onCompletion with a null result and then
                // onError.
                complete();
                callback.onError(session, err);
            }
        });
    }

    @Override
    public void cancel() {
        // Only the state and the pending receipt request are reset; a printer connection is left
        // as it is.
        state = PrintState.Initial;
        if(receiptValidator != null){
            receiptValidator.cancel();
        }
    }

    @Override
    public void onPrinterMessage(int printerMessage, String printerStatus) {
        // Codes 14 and 16 report an error and finish; 11 reports an error without finishing; 13
        // finishes quietly. Any other code is ignored.
        switch (printerMessage){
            case 10:
                //Notify client
                Toast.makeText(activity, "Connected to " + printerStatus, Toast.LENGTH_SHORT).show();
                //Request for receipt
                requestReceipt();
                break;
            case 11:
                reportError(printerStatus, 50002);
                break;
            case 13:
                complete();
                break;
            case 14:
                reportError(printerStatus, 50002);
                complete();
                break;
            case 16:
                reportError(printerStatus, 50004);
                complete();
                break;
        }
    }

    @Override
    public void process(Object object) {
        switch (state){
            case Initial:
                new ValidationRequest(activity.getPackageName(), "SEND_RECEIPT").validate(new ValidationRequest.ValidationListener() {
                    @Override
                    public void onSuccess(ValidationResponse result) {
                        // Only 200 advances the flow; any other code leaves the state at Initial
                        // without telling the client.
                        switch (Integer.valueOf(result.getResponseCode())){
                            case 200:
                                state = PrintState.WaitingForAvailablePrinters;
                                // Re-enters process so discovery runs in the new state.
                                PrintReceiptHandler.this.process(null);
                                break;
                        }
                    }

                    @Override
                    public void onError(ErrorHolder error) {
                        MintegrateError.postErrorMessage(callback, session, error.getInternalError(),
                                error.getInternalErrorMessage(), error.getExternalError(), 0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_ACCESS_CONTROL_SERVER);
                    }
                });
            break;
            case WaitingForAvailablePrinters:
                ArrayList<PrinterInfo> printers = PrinterManager.getInstance().getPairedPrinters();
                // With no paired printers the error is posted and the state stays the same, so
                // calling process again retries discovery.
                if(printers == null || printers.size() == 0){
                    //No printer found
                    MintegrateError.postErrorMessage(callback, session, 0, null, 50002, 0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);
                    return;
                }
                // With one printer there is no client choice: the state moves to StartPrinting and
                // that printer is passed straight back into process.
                if(printers.size() > 1){
                    //Wait for client to select printer
                    state = PrintState.WaitingForPrinterSelection;
                    // The client answers by calling process again. A PrintReceiptRequest is read
                    // only for its cancel flag, and any other object is treated as the chosen
                    // printer.
                    callback.onWaitForPrinterSelection(session, printers);

                }else{
                    //Start printing since there is only 1 printer.
                    state = PrintState.StartPrinting;
                    PrintReceiptHandler.this.process(printers.get(0));
                }


                break;
            case WaitingForPrinterSelection:
                if(object instanceof PrintReceiptRequest){
                    //Client in turn request for print receipt with helper method on PrintReceiptRequest
                    //Check if user request to cancel print and process accordingly
                    PrintReceiptRequest receiptRequest = (PrintReceiptRequest) object;
                    // A PrintReceiptRequest without the cancel flag changes nothing and the state
                    // stays the same.
                    if(receiptRequest.isCancelPrintReceipt()){
                        state = PrintState.Initial;
                    }
                }else{
                    this.state = PrintState.StartPrinting;
                    process(object);
                }

                break;
            case StartPrinting:
                // Any object that is not a PrinterInfo, including null, leaves the state at
                // StartPrinting with nothing done.
                if(object instanceof PrinterInfo){
                    PrinterInfo info = (PrinterInfo) object;
                    PrinterManager.getInstance().connect(info.getPrinterAddress());
                }
                break;
            case Completed:
                // Calling process again after completion only repeats the completion callback.
                callback.onCompletion(session, null);
                break;
        }
    }

    @Override
    public void checkNotNull(Object... object) throws MintegrateException {
        for (Object o : object){
            if(o == null){
                throw new MintegrateException("Object passed to Mintegrate SDK is null");
            }
        }
    }

    @Override
    public void reset() {
        // Dropping the callback after cancelling means later printer events reach the client only
        // through code paths that do not check for null.
        cancel();
        callback = null;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }
}
