/*
 * Main-thread task that tells the MAC service's listener verification succeeded;
 * handleVerifyMacResponse posts it on success.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;

class VerifyMacCompleteTask extends ThreadUtils.MainTask {

	final MiuraVerifyMACService service;
	
	VerifyMacCompleteTask(MiuraVerifyMACService service) {
		this.service = service;
	}
	
	@Override
	public void execute() 
	{
		service.listener.onComplete();
	}
	
}
