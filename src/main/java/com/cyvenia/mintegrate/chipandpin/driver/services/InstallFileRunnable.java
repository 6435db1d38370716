/*
 * A Runnable that lets a Thread run the install service's writeFile for one file name fixed at
 * construction.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

class InstallFileRunnable implements Runnable {
    @Override
    public void run() {
        service.writeFile(fileName);
    }
    InstallFileRunnable(MIURAInstallConfigureFilesService service, String fileName) {
        this.service = service;
        this.fileName = fileName;
    }
    final MIURAInstallConfigureFilesService service;
    final String fileName;
}
