/*
 * Bridges the reader's remote key injection service to a KeyInjectionCallback. start creates the
 * service and registers this object as its listener. When the reader returns its two certificates
 * and two signatures as hex, onDeviceResponse converts them to Base64 and sends them through a
 * KeyInjectionRequest. Progress, start, connection, completion and errors from the service are
 * forwarded to the callback, and completion or error closes the service without closing the port.
 * stop cancels any pending server request and closes the service, so start must have run first
 * because the service is only created there.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import android.util.Base64;

import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.services.MIURARemoteKeyInjectionService;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.LogUtil;
import com.cyvenia.mintegrate.sdk.validations.KeyInjectionRequest;

public class KeyInjectionHandler implements MIURARemoteKeyInjectionService.MIURARemoteKeyInjectionListener {
    private final String tag = KeyInjectionHandler.class.getSimpleName();

    MIURARemoteKeyInjectionService remoteService;
    KeyInjectionRequest keyValidator;
    /**
     * Receives every outcome; the forwarding methods null-check it except onComplete and
     * reportMissingFiles.
     */
    KeyInjectionCallback listener;

    public KeyInjectionHandler(KeyInjectionCallback listener) {
        this.listener = listener;
    }


    public interface KeyInjectionCallback {
        void onInjectionComplete();

        void onInjectionProgress(float progress);

        void onInjectionError(ErrorHolder error);

        void onInjectionStart();

        void onCardReaderConnected();
    }

    final void reportMissingFiles() {
        MIURAError error = new MIURAError();
        error.setErrorCode(2001);
        error.setErrorMessage("The required files are not found in the device. Try factory reset.");
        // The service learns of the failure through the same entry point as a server reply, with
        // every payload null and only the error set.
        remoteService.onServerResponse(null, null, null, null, null, null, null, error);
        listener.onInjectionError(ErrorUtil.createErrorHolder("The required files are not found in the device. Try factory reset.", 2001, 45006));
    }


    public void start() {
        remoteService = new MIURARemoteKeyInjectionService();
        remoteService.startWithOnTerminalResponse(this);
    }

    public void stop(boolean closePort) {
        if(keyValidator != null) {
            keyValidator.cancel();
        }
        remoteService.closeRemoteKeyInjectionService(closePort);
    }

    @Override
    public void onCardReaderConnected() {
        if(listener != null)
            listener.onCardReaderConnected();
    }

    @Override
    public void onComplete() {
        LogUtil.logInfo(tag, "Key injection complete!");
        if(remoteService != null) {
            remoteService.closeRemoteKeyInjectionService(false);
        }
        listener.onInjectionComplete();
    }

    @Override
    public void onDeviceResponse(StringBuffer certificate1, StringBuffer certificate2, StringBuffer signature1, StringBuffer signature2) {
        keyValidator = new KeyInjectionRequest();
        // This local listener shadows the field, so injectKeys gets a KeyInjectionListener while
        // the KeyInjectionCallback field stays untouched.
        KeyInjectionListener listener = new KeyInjectionListener(this);


        try {
            // convert the hex strings into byte[]
            byte[] cert1Bytes = hexToBytes(certificate1.toString());
            byte[] cert2Bytes = hexToBytes(certificate2.toString());
            byte[] sig1Bytes = hexToBytes(signature1.toString());
            byte[] sig2Bytes = hexToBytes(signature2.toString());

            // convert the byte[] into a Base64 string
            String certBase64 = Base64.encodeToString(cert1Bytes, Base64.DEFAULT);
            String certBase642 = Base64.encodeToString(cert2Bytes, Base64.DEFAULT);
            String sig1Base64 = Base64.encodeToString(sig1Bytes, Base64.DEFAULT);
            String sig2Base64 = Base64.encodeToString(sig2Bytes, Base64.DEFAULT);

            keyValidator.setCertificates(certBase64, certBase642, sig1Base64, sig2Base64);
            keyValidator.injectKeys(listener);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses two hex digits per byte, in either case, and pads an odd-length string with a leading
     * zero; for example "abc" becomes "0abc" and then the bytes 0x0a and 0xbc.
     */
    private static byte[] hexToBytes(String hex) {
        if (hex.length() == 0) {
            throw new NumberFormatException("Zero length hex string");
        }
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            // Character.digit returns -1 for a non-hex character, so any such character rejects
            // the whole string.
            if (hi < 0 || lo < 0) {
                throw new NumberFormatException("Invalid hex string");
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    @Override
    public void onError(MIURAError mError) {
        remoteService.closeRemoteKeyInjectionService(false);
        if(listener != null) {
            ErrorHolder holder = new ErrorHolder();
            holder.setInternalErrorMessage(mError.getErrorMessage());
            holder.setInternalError(mError.getErrorCode());
            // The external code is fixed for every service error; only the internal code and
            // message come from the service.
            holder.setExternalError(45006);
            listener.onInjectionError(holder);
        }
    }

    @Override
    public void onKeyInjectionStart() {
        if(listener != null)
            listener.onInjectionStart();
    }

    @Override
    public void onProgress(float progress) {
        if(listener != null)
            listener.onInjectionProgress(progress);
    }
}
