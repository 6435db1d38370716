/*
 * Callback receiving a printer together with its status text.
 */
package com.draterel.printer.core;

public abstract interface StatusListener
{
	public abstract void onStatus( final ConfigurablePrinter printer, final String statusText );	
}
