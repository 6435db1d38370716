/*
 * Empty interface whose Class object serves only as the registry key in
 * TransactionDetailsDispatcher.
 */
package com.cyvenia.mintegrate.core.dispatch;

public interface TransactionDetailsHandler
{
}
