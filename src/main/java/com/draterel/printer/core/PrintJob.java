/*
 * One callback type combining position control and status listening for transfers.
 */
package com.draterel.printer.core;

public interface PrintJob extends Positionable, StatusListener {

}
