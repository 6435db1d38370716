/*
 * Sends a firmware file to the connected printer and waits for the printer to restart. uploadFile
 * first compares the file's program name with the printer's application name and skips sending
 * when they match, while downloadFile always sends. sendFirmware picks a transport by the
 * connection's runtime type. Plain TCP runs a background thread while a second TCP link polls host
 * status. Multi-channel, delegating and other connections stream the file through a progress
 * forwarder. USB driver connections reconnect directly by unique id first. The shared printer
 * field can be replaced on the USB path, so every later step uses the new connection.
 */
package com.b.b.d.render;

import com.draterel.printer.util.ClassScanner;
import com.draterel.printer.util.PrinterVars;
import com.draterel.printer.util.Sleeper;
import com.draterel.printer.core.ConfigReader;
import com.draterel.printer.core.ConfigurablePrinter;
import com.draterel.printer.core.DeviceException;
import com.draterel.printer.core.FileTransfer;
import com.draterel.printer.core.Positionable;
import com.draterel.printer.core.PrintJob;
import com.draterel.printer.core.PrinterFactory;
import com.draterel.printer.core.discovery.DeviceInfo;
import com.draterel.printer.core.discovery.DiscoveryException;
import com.draterel.printer.core.discovery.DiscoveryHandler;
import com.draterel.printer.error.ProfileException;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.link.DataReader;
import com.draterel.printer.link.DelegatingConnection;
import com.draterel.printer.link.MultiChannelTcpConnection;
import com.draterel.printer.link.TcpConnection;
import com.draterel.printer.link.impl.ConnectionFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeoutException;

/**
 * A class for uploading/downloading files to and from the printer.
 */
public class FirmwareDownloader implements FileTransfer 
{
	/**
	 * Read by getHost, getPort and isTcpConnection through its runtime type, and replaced with a
	 * direct USB connection inside sendFirmware.
	 */
	protected Connection printer;
	/**
	 * Set by sendFirmware before waitForFirmwareAccept hands it to the background download task.
	 */
	private String currentFile;
	/**
	 * Ten minutes in milliseconds. It is the timeout for the overloads without one and the lower
	 * bound sendFirmware applies to any timeout.
	 */
	private final static int DEFAULT_TIMEOUT_MS = 600000;

	public FirmwareDownloader(ConfigurablePrinter printer) {
		this.printer = printer.getConnection();
	}

	/**
	 * The timeout is an absolute deadline in epoch milliseconds. The file goes out on a background
	 * thread while a separate TCP connection is polled. Any non-null reply to the host status
	 * query counts as rejection: the printer is sent a reset and a ProfileException is thrown.
	 * Otherwise an error recorded by the task becomes a ConnectionException once the loop ends.
	 */
	private void waitForFirmwareAccept(long timeout, Positionable progressListener) throws ConnectionException, ProfileException{

		Connection http = ConnectionFactory.create(getConnectionString());
		
		BackgroundDownloadTask download = new BackgroundDownloadTask(this.printer, this.currentFile, progressListener);
		Thread downloadThread = new Thread(download);
		downloadThread.start();
		
		http.open();
		final long HOST_STATUS_CHECK_INTERVAL = 2500;
		
		// Polling stops once the deadline passes or the download thread finishes, whichever comes
		// first.
		while(System.currentTimeMillis() < timeout && downloadThread.isAlive()){
			
			Sleeper.sleep( HOST_STATUS_CHECK_INTERVAL );
			http.write( PrinterVars.getVar("device.host_status").getBytes() );
			if(http.readAll() != null){
				http.write( PrinterVars.getVar("device.reset").getBytes() );
				http.disconnect();
				throw new ProfileException("Firmware not accepted by printer, rebooting printer.  Please verify firmware is valid.");
			}
			
		}
		
		http.disconnect();
		
		if(download.hasError()){
			throw new ConnectionException(download.getErrorMessage());
		}
		
	}

	/**
	 * force is true from downloadFile and false from uploadFile. A missing file fails before the
	 * printer is contacted.
	 */
	private void transferFile(String filePath, long timeout, PrintJob progressListener, boolean force)
			throws ConnectionException, ProfileException, DiscoveryException, DeviceException,
			FileNotFoundException, TimeoutException {
		
		File file = new File(filePath);
		if (!file.exists()) {
			throw new FileNotFoundException(filePath + " does not exist.");
		}

		// With force set, the short circuit skips the name comparison, so neither the file nor the
		// printer is read.
		if (force || isDifferentFirmware(filePath)) {
			sendFirmware(filePath, timeout, progressListener);
		} else {

			// Nothing is sent here, but the listener still sees reset and onStatus so callers get
			// the same callbacks either way.
			progressListener.reset();
			progressListener.onStatus(PrinterFactory.createLegacy(this.printer), FirmwareInfo.getAppName(this.printer).trim());
		}

	}

	/**
	 * Opens the file, compares its program name with the printer's, and closes the stream in
	 * finally. An IOException on close becomes a ConnectionException that replaces the result.
	 */
	private boolean isDifferentFirmware(String filePath) throws ConnectionException, FileNotFoundException {
		boolean differentFirmware;
		InputStream firmwareStream = new FileInputStream(filePath);
		try {
			differentFirmware = FirmwareInfo.doesNotMatchAppName(firmwareStream, printer);
		} finally {
			try {
				firmwareStream.close();
			} catch (IOException e) {
				throw new ConnectionException(e.getLocalizedMessage());
			}
		}
		return differentFirmware;
	}

	/**
	 * Records the last device reported and marks itself done on either a response or completion.
	 * Errors do not set done.
	 */
	private final class ResultCapture implements DiscoveryHandler{
		public DeviceInfo result;

		public boolean done = false;

		@Override
		public void onComplete() {
			done = true;
		}

		@Override
		public void onResponse(DeviceInfo info) {
			this.result = info;
			done = true;
		}

		@Override
		public void onError(String message) {
			//does nothing
		}
	}

	/**
	 * timeout is an absolute time in epoch milliseconds, not a duration.
	 */
	private void checkTimeout(long timeout) throws TimeoutException {
		if(System.currentTimeMillis() > timeout) {
			throw new TimeoutException("Firmware downloader timed out waiting for '" + printer + "' to come back online");
		}
	}

	/**
	 * The cast holds only when isTcpConnection is true. Its one shown caller, getConnectionString,
	 * is reached only on that path.
	 */
	protected String getPort() {
		return ((TcpConnection)printer).getPort();
	}

	// Polls the printer until it no longer answers, or fails once the timeout has passed.
	protected void waitForReboot(long timeout) throws TimeoutException {

		// Each round waits 5 seconds before asking for appl.name. The deadline is checked only
		// after a non-empty reply, so a silent or failing printer ends the loop at once.
		for(;;){
			
			Sleeper.sleep( 5000 );

			try{
				byte[] response = printer.writeAndMatch(PrinterVars.getVar("appl.name").getBytes(), 5000, 5000, (String) null);
				if(response == null){
					break;
				}
				if(response.length == 0){
					break;
				}
				checkTimeout(timeout);
			}catch(ConnectionException ce){
				break;
			}
		}
	}

	@Override
	public void uploadFile(String filePath, long timeout, PrintJob progressListener)
			throws ConnectionException, ProfileException, DiscoveryException, DeviceException,
			FileNotFoundException, TimeoutException {
		// The timeout here is a duration. sendFirmware turns it into a deadline of at least ten
		// minutes.
		transferFile(filePath, timeout, progressListener, false);
	}

	@Override
	public void uploadFile(String filePath, PrintJob progressListener)
			throws ConnectionException, ProfileException, DiscoveryException, DeviceException,
			FileNotFoundException, TimeoutException {
		transferFile(filePath, DEFAULT_TIMEOUT_MS, progressListener, false);
	}
	
	@Override
	public void downloadFile(String filePath, long timeout, PrintJob progressListener)
			throws ConnectionException, ProfileException, DiscoveryException, DeviceException,
			FileNotFoundException, TimeoutException {
		transferFile(filePath, timeout, progressListener, true);
	}
	
	@Override
	public void downloadFile(String filePath, PrintJob progressListener)
			throws ConnectionException, ProfileException, DiscoveryException, DeviceException,
			FileNotFoundException, TimeoutException {
		transferFile(filePath, DEFAULT_TIMEOUT_MS, progressListener, true);
	}

	protected boolean isTcpConnection() {
		return printer instanceof TcpConnection;
	}

	/**
	 * For a multi-channel connection the host comes from its data channel, cast to TcpConnection.
	 * Any other connection type gives an empty string.
	 */
	protected String getHost() {
		return printer instanceof TcpConnection 
				? ((TcpConnection)printer).getAddress() 
				: printer instanceof MultiChannelTcpConnection 
				? ((TcpConnection)((MultiChannelTcpConnection)printer).getDataChannel()).getAddress() : "";
	}
	
	protected void sendFirmware(String filePath, long timeout, PrintJob progressListener)
			throws ConnectionException, ProfileException, DiscoveryException, DeviceException,
			TimeoutException {
		
		// The reader is obtained before anything is sent. The USB path replaces it with one from
		// the new connection, and it is handed to the listener at the end.
		DataReader activeResponse = this.printer.readResponse(180000);

		// Worked example: timeout 60000 is raised to 600000, giving a deadline of now plus ten
		// minutes. A timeout of 900000 is kept, giving now plus fifteen minutes.
		long minimumTimeout = System.currentTimeMillis() + (timeout < DEFAULT_TIMEOUT_MS ? DEFAULT_TIMEOUT_MS : timeout);

		// Evaluated against the original connection, before the USB branch replaces this.printer.
		final boolean usbPlugAndPlay = ClassScanner.isDriverConnection( this.printer );
		
		this.currentFile = filePath;
		
		// Branch order matters: the USB driver check applies only when the connection is none of
		// the TCP, multi-channel or delegating types.
		if( isTcpConnection() ){
			
			waitForFirmwareAccept(minimumTimeout, progressListener);
			
		}else if (this.printer instanceof MultiChannelTcpConnection) {

			PrinterFactory.create(this.printer).sendFileContents(filePath, new NetworkProgressForwarder(this, progressListener));
	
		} else if (this.printer instanceof DelegatingConnection) {
			
			PrinterFactory.create(this.printer).sendFileContents(filePath, new SecondaryProgressForwarder(this, progressListener));
	
		}else if (usbPlugAndPlay) {

			// A blank unique id fails here, before the original connection is closed.
			String uniqueId = ConfigReader.readValue("device.unique_id", this.printer);

			if (uniqueId == null || uniqueId.trim().isEmpty()) {
				throw new ConnectionException("Could not identify the printer.");
			}

			// The original link is closed before the direct USB connection to the same device is
			// created.
			this.printer.disconnect();
			
			(new ConsoleLogger(false)).println("Connecting via USB DIRECT for firmware download.");
			this.printer = ConnectionFactory.create( "USB_DIRECT:" + uniqueId );

			if (this.printer != null) {
				this.printer.open();
								
				// The reader comes from the new connection so the final send matches the link that
				// carried the file.
				activeResponse = this.printer.readResponse(180000);
				
				PrinterFactory.create(this.printer).sendFileContents(filePath, new UsbProgressForwarder(this, progressListener) );
				
			}
		}else{
			
			PrinterFactory.create(this.printer).sendFileContents(filePath, new DefaultProgressForwarder(this, progressListener));

		}

		progressListener.reset();

		// USB waits a fixed 90 seconds without polling. Other transports wait 30 seconds, then
		// poll until the printer stops answering, then disconnect.
		if(usbPlugAndPlay){
			
			this.printer.disconnect();
			Sleeper.sleep( 90000 );
			
		}else{
			
			Sleeper.sleep( 30000 );
			waitForReboot(minimumTimeout);
			this.printer.disconnect();
			
		}
		
		activeResponse.send( progressListener );
		
	}

	/**
	 * Built from getHost and getPort in the form TCP:host:port for ConnectionFactory.create.
	 */
	protected String getConnectionString() {
		return "TCP:" + getHost() + ":" + getPort();
	}
}
