/*
 * A ThreadUtils.MainTask that hands the service's deviceInfoResponse to its listener, and does
 * nothing when no listener is set.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;

class DeviceInfoCompletionTask extends ThreadUtils.MainTask {
    @Override
    public void execute() {
        if (service.listener != null) {
            service.listener.onDeviceInfoCompletion(service.deviceInfoResponse);
        }
    }
    DeviceInfoCompletionTask(MIURAGetDeviceInfoService service) {
        this.service = service;
    }
    final MIURAGetDeviceInfoService service;
}
