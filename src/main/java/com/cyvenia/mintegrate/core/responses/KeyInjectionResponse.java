/*
 * Holds a key injection reply: a list of ServerProfile entries, on top of the inherited response
 * code and message.
 */
package com.cyvenia.mintegrate.core.responses;

import com.cyvenia.mintegrate.sdk.dto.ServerProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * KeyInjectionResponse contains key injection response.
 */
public class KeyInjectionResponse extends BaseResponse {
	
	private List<ServerProfile> keyInjections = new ArrayList<>();
	
	public KeyInjectionResponse() {
		
	}
	
	public List<ServerProfile> getKeyInjections() {
		return keyInjections;
	}
	/**
	 * Stores the caller's list itself, which may be null, in place of the initial empty list.
	 */
	public void setKeyInjections(List<ServerProfile> keyInjection) {
		this.keyInjections = keyInjection;
	}	
}
