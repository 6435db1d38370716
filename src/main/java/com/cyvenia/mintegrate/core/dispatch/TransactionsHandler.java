/*
 * Declares no members; TransactionsDispatcher uses its Class object only as a registry key.
 */
package com.cyvenia.mintegrate.core.dispatch;

public interface TransactionsHandler
{
}
