/*
 * Receives the result of reading MAC.data for a MiuraVerifyMACService and only logs it under that
 * service's tag: the contents on success, a bare error text on failure. Nothing reaches the
 * service's listener.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.util.DebugLog;

class MacFileReadCallback implements ReadFileService.ReadFileCallback {

	final MiuraVerifyMACService service;
	
	MacFileReadCallback(MiuraVerifyMACService service) {
		this.service = service;
	}
	
	@Override
	public void onCompleteReadFile(StringBuffer contentBuffer) {

		DebugLog.log(service.tag, "Mac file contents: " + contentBuffer);
	}

	@Override
	public void onErrorReadFile(MIURAError error) {
		DebugLog.log(service.tag, "Error");
	}

}
