/*
 * Reports overall progress as the service's stored progress plus index times scale over
 * totalBytes, capped at 1.0. For example, with progress 0.25, index 100, scale 1 and totalBytes
 * 400, the result is 0.25 + 0.25 = 0.5.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;

class InstallProgressTask extends ThreadUtils.MainTask {
    @Override
    public void execute() {
        float progress = service.progress + (float) index * scale / (float) service.totalBytes;
        if (progress > 1.0F) {
            progress = 1.0F;
        }
        service.listener.onProgress(progress);
    }
    InstallProgressTask(MIURAInstallConfigureFilesService service, int index, float scale) {
        this.service = service;
        this.index = index;
        this.scale = scale;
    }
    final MIURAInstallConfigureFilesService service;
    final int index;
    final float scale;
}
