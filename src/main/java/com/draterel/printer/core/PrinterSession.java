package com.draterel.printer.core;

import com.draterel.printer.error.ProfileException;
import com.draterel.printer.link.ConnectionException;

import java.util.List;

/**
 * Groups buffered label-job operations; every call may fail with ConnectionException when the link
 * to the printer drops.
 */
public interface PrinterSession {
	//
	// BufferOperation
	//

	/**
	 * Adds a list of label jobs to the buffer.
	 *
	 * @param labelJobList
	 *            List of label jobs to add.
	 * @throws ConnectionException
	 */
	public void addJobs(List<LabelJob> labelJobList) throws ConnectionException;

	//
	// AppendOperation
	//

	/**
	 * Adds a label job to the buffer.
	 *
	 * @param labelJob
	 *            - Label job to add
	 * @throws ConnectionException
	 */
	public void addJob(LabelJob labelJob) throws ConnectionException;

	/**
	 * Adds a label job to the buffer and starts the print.
	 *
	 * @param labelJob
	 *            - Label job to add.
	 * @throws ConnectionException
	 */
	public void addAndPrint(LabelJob labelJob) throws ConnectionException;

	/**
	 * Gets the results of the operation performed.
	 *
	 * @return A list of all the results of the operation.
	 * @throws ConnectionException
	 * @throws ProfileException
	 */
	public List<LabelJob> getResults() throws ConnectionException,
			ProfileException;

	/**
	 * Stops the operation in progress.
	 *
	 * @throws ConnectionException
	 */
	public void stop() throws ConnectionException;
}
