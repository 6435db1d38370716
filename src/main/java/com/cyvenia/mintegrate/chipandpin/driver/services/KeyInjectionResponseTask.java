/*
 * Delivers the four files read from the device to the key-injection listener, but only when
 * fileContents holds exactly four entries. Any other count becomes error 2001 and goes through the
 * service's handleError.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;

class KeyInjectionResponseTask extends ThreadUtils.MainTask {
    @Override
    public void execute() {
        if (service.fileContents.size() == 4) {
            // The list order is auth, signature, CA certificate, MD5, while onDeviceResponse takes
            // signature first, then auth, MD5 and CA certificate.
            StringBuffer fileAuthContent = service.fileContents.get(0);
            StringBuffer fileSigContent = service.fileContents.get(1);
            StringBuffer fileCaCert = service.fileContents.get(2);
            StringBuffer fileMD5 = service.fileContents.get(3);
            service.listener.onDeviceResponse(fileSigContent, fileAuthContent, fileMD5, fileCaCert);
        } else {
            // Fewer or more than four entries, including an empty list, end up here.
            MIURAError error = new MIURAError();
            error.setErrorCode(2001);
            error.setErrorMessage("The required files are not found in the device. Try factory reset.");
            service.handleError(error);
        }
    }
    KeyInjectionResponseTask(MIURARemoteKeyInjectionService service) {
        this.service = service;
    }
    final MIURARemoteKeyInjectionService service;
}
