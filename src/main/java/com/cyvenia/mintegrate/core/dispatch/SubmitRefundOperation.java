package com.cyvenia.mintegrate.core.dispatch;

/**
 * Marker type used only as a registry key.
 */
public interface SubmitRefundOperation
{
}
