/*
 * Adds nothing to BaseResponse, so it carries only the inherited response data under its own type.
 */
package com.cyvenia.mintegrate.core.responses;

public class SendReceiptResponse extends BaseResponse {
}
