/*
 * Runnable that gathers the bytes to verify for a MiuraVerifyMACService, digests them and passes
 * the result to the service's sendKsn. With retryEnabled it uses the bytes of ConfigJson's string;
 * otherwise it reads the whole file at the path held in the service's ksn field. If the read
 * fails, it instead marks the service failed and complete and stops.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.util.ConfigJson;
import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

import java.io.FileInputStream;
import java.io.InputStream;

class VerifyMacFileReader implements Runnable {
    final MiuraVerifyMACService service;

    VerifyMacFileReader(MiuraVerifyMACService service) {
        this.service = service;
    }

    @Override
    public void run() {
        byte[] data = null;

        if(this.service.retryEnabled) {
            // getBytes() uses the platform default charset.
            data = ConfigJson.getConfigJson().getBytes();
        } else {
            try {
                InputStream inputStream = new FileInputStream(this.service.ksn);
                // Sized from available(), which for a local file is the number of bytes left to
                // read; the file is then read with one call.
                data = new byte[inputStream.available()];
                inputStream.read(data);
                inputStream.close();
            } catch (Exception exception) {
                exception.printStackTrace();
                this.service.failWithMessage("Transaction-Error");
                this.service.setState(MiuraVerifyMACService.State.VERIFY_MAC_SERVICE_COMPLETE);
                // The error is reported to the listener when one is set; either way the run ends
                // here.
                if (this.service.listener != null) {
                    MIURAError error = new MIURAError();
                    error.setErrorCode(2012);
                    error.setErrorMessage("Invalid file contents.");
                    this.service.handleError(error, true);
                }
                return;
            }
        }

        // The digest is rendered as upper-case hex and parsed back into bytes before it goes to
        // sendKsn.
        byte[] content = HexUtils.digest(data);
        String stringData = HexUtils.bytesToHex(content).toUpperCase();
        byte[] bytes = HexUtils.hexToBytes(stringData);
        this.service.sendKsn(bytes);
    }
}
