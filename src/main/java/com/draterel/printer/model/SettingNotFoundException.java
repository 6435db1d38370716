/*
 * Checked exception for a named setting that cannot be found or handled. The no-argument form
 * supplies a default message.
 */
package com.draterel.printer.model;

public class SettingNotFoundException extends Exception {
	
	private static final long serialVersionUID = 2362926827642134292L;

	public SettingNotFoundException(){
		this("Setting not found");
	}

	public SettingNotFoundException(String message){
		super(message);
	}

}
