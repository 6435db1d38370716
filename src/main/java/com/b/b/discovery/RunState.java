package com.b.b.discovery;

/**
 * Two states with codes 0 and 1. Any other code maps to STOPPED.
 */
public enum RunState {
	STOPPED(0, "Stopped"),
	RUNNING(1, "Running");
	
	private final int code;
	private final String label;
	private RunState(int code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * Retrieves the RunState for a given code.
	 * 
	 * @param code The code of the RunState to retrieve.
	 * 
	 * @return The RunState for the given code.  If the specified code isn't found, STOPPED is returned.
	 */
	public static RunState fromCode(int code) {
		RunState runState = STOPPED;
		for (RunState value : RunState.values()) {
			if (value.getCode() == code) {
				runState = value;
				break;
			}
		}
		
		return runState;
	}
	
	/**
	 * Retrieves the code associated with this RunState.
	 * 
	 * @return The RunState's code.
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Retrieves a human readable label for this RunState.
	 * 
	 * @return A human readable label for this RunState.
	 */
	@Override
	public String toString() {
		return label;
	}
}
