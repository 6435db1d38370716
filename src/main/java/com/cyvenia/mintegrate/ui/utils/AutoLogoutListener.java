/*
 * Callback for handing over the response that led to an automatic logout.
 */
package com.cyvenia.mintegrate.ui.utils;

import com.cyvenia.mintegrate.core.responses.BaseResponse;

public interface AutoLogoutListener {
	public void doAutoLogout(final BaseResponse response);
}
