package com.draterel.printer.core;

import com.draterel.printer.core.discovery.DiscoveryException;
import com.b.b.d.render.PcxImageWriter;
import com.b.b.d.render.ZplConverter;
import com.b.b.image.Picture;
import com.b.b.image.encoder.EncodableImage;
import com.draterel.printer.error.ProfileException;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.link.MultiChannelTcpConnection;
import com.draterel.printer.link.impl.ConnectionFactory;
import com.draterel.printer.model.Setting;
import com.draterel.printer.model.SettingNotFoundException;
import com.draterel.printer.util.PrinterCodec;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * <h2>About this class</h2>
 * This class is the facade object for the zebra printer apis.
 * Each method opens its own connection to the printer and closes it again when done.
 */
public class LabelPrinter {

	/** No public instances of this class */
    private LabelPrinter() {}

    /** ---------------------------------------------------------
     * <h2>About this Method</h2>
     * This method retrieves configuration entries from the printer corresponding to the address provided.
     *
     * <h2>Example Code</h2>
     * <pre> {@code
     *
     *       List<PrinterSetting> settings = LabelPrinter.getConfigList( printerAddress );
     * }</pre>
     *
     * @param address the IP address
     * @return the configuration entries
     * @throws ConnectionException if unable to connect to printer
     * @throws DeviceException if unable to access device info
     * @throws NotLinkOsException if no printer could be created for the connection
     */
    public static List<PrinterSetting> getConfigList(String address) throws ConnectionException, DeviceException, NotLinkOsException {
    	ConfigurablePrinter printer = null;
    	try {
    		// Every facade method opens its own connection and disconnects in finally, so no
    		// connection outlives the call.
    		printer = LabelPrinter.openConnection(address);
    		return printer.getEntries();

    	} finally {
    		if(printer != null) {
    			printer.getConnection().disconnect();
    		}
    	}
    }

    /**---------------------------------------------------------
     * <h2>About this Method</h2>
     * This method downloads a printer file to the specific {@link OutputStream} provided.
     *
     * <h2>Example Code</h2>
     * <pre> {@code
     *
     *       // create the stream
     *       OutputStream outputStream = Files.newOutputStream( Paths.get(fileNameOut) );
     *
     *       // this line initiates file download from the printer to the local drive
     *       LabelPrinter.exportSettings(outputStream, printerAddress, fileNameIn);
     *
     * }</pre>
     *
     * @param stream the file write stream
     * @param address the IP address
     * @param fileName the name of the file you would like to download
     * @throws ConnectionException if unable to connect to printer
     * @throws ProfileException format issue not included in this library
     * @throws DeviceException if unable to access device info
     * @throws NotLinkOsException if no printer could be created for the connection
     */
    public static void exportSettings(OutputStream stream, String address, String fileName) throws ConnectionException, ProfileException, DeviceException, NotLinkOsException {
    	
    	ConfigurablePrinter printer = null;
    	try {
    		printer = LabelPrinter.openConnection(address);
    		printer.downloadFile(stream, fileName);
    	} finally {
    		if(printer != null) {
    			printer.getConnection().disconnect();
    		}
    	}
    }

    /**
     * ---------------------------------------------------------
     * <h2>About this Method</h2>
     * This method downloads a printer file to the specific {@link OutputStream} provided, using the given key.
     *
     * <h2>Example Code</h2>
     * <pre> {@code
     *
     *       // create the stream
     *       OutputStream outputStream = Files.newOutputStream( Paths.get(fileNameOut) );
     *
     *       // this line initiates file download from the printer
     *       LabelPrinter.exportSettingsWithKey(outputStream, printerAddress, fileNameIn, encryptionKey);
     *
     * }</pre>
     *
     * @param stream the stream to write a file
     * @param address the IP address
     * @param fileName the name of the file you would like to download
     * @param key the key passed to the printer
     * @throws ConnectionException if unable to connect to printer
     * @throws ProfileException format issue not included in this library
     * @throws DeviceException if unable to access device info
     * @throws NotLinkOsException if no printer could be created for the connection
     */
    public static void exportSettingsWithKey(OutputStream stream, String address, String fileName, String key) throws ConnectionException, ProfileException, DeviceException, NotLinkOsException {
    	ConfigurablePrinter printer = null;
    	try {
    		printer = LabelPrinter.openConnection(address);
    		printer.downloadFileRemote(stream, fileName, key);
    	} finally {
    		if(printer != null) {
    			printer.getConnection().disconnect();
    		}
    	}
    }

    /**
     * <h2>About this Method</h2>
     * This method converts an image to ZPL or CPCL format and writes it to an output stream.
     * The format is chosen from the extension of the file name: GRF and PNG give ZPL, PCX gives CPCL.
     *
     * <h2>Example Code</h2>
     *  <pre> {@code
     *
     *      // this is the method call to convert the image to a printer-friendly format
     *      LabelPrinter.convertGraphic(ZPL_FILE_NAME, picture, MAX_LOGO_WIDTH, MAX_LOGO_HEIGHT, outputStream);
     *
     * } </pre>
     *
     * @param fileName the requested output filename
     * @param picture the image you'd like to convert
     * @param maxWidth the width for the output image
     * @param maxHeight the height for the output image
     * @param outputStream the stream in which you'd like to write the converted image
     * @throws ProfileException a parameter is null or the file type is not supported
     * @throws IOException if unable to write to the output stream
     */
    public static void convertGraphic(String fileName, Picture picture, int maxWidth, int maxHeight, OutputStream outputStream) throws ProfileException, IOException {
    	
        if (fileName == null || picture == null || outputStream == null) {
        	throw new ProfileException("Parameter cannot be null");
        }
    	
        PrinterLanguage printerLanguage = detectLanguage(fileName);
        (printerLanguage == PrinterLanguage.CPCL ? new PcxImageWriter() : new ZplConverter()).writeImage(fileName, (EncodableImage) picture, maxWidth, maxHeight, outputStream);
    }
    
    /**
     * <h2>About this Method</h2>
     * This method converts an image to ZPL or CPCL format and writes it to the specific {@link OutputStream} provided,
     * without width or height limits.
     * 
     * <h2>Example Code</h2>
     * <pre> {@code
     * 
     *     // this is the method call to convert the image to a printer-friendly .grf format
     *     LabelPrinter.convertGraphicDefault(EXPECTED_GRF_NAME, picture, outputStream);
     *
     * }</pre>
     * 
     * @param fileName the requested output filename
     * @param picture the image you'd like to convert
     * @param outputStream the stream in which you'd like to write the converted image
     * @throws ProfileException a parameter is null or the file type is not supported
     * @throws IOException if unable to write to the output
     */
    public static void convertGraphicDefault(String fileName, Picture picture, OutputStream outputStream) throws ProfileException, IOException {
    	// Zero width and height are passed to mean no size limit.
    	convertGraphic(fileName, picture, 0, 0, outputStream);
    }
    
    /**---------------------------------------------------------
     * <h2>About this Method</h2>
     * This method sends the content of an input stream to the printer
     * 
     * <h2>Example Code</h2>
     * <pre> {@code
     * 
     *     // read in our input stream
     *     InputStream data = new ByteArrayInputStream("This is total file content".getBytes());
     *     
     *     // upload our data
     *     LabelPrinter.uploadStream(printerAddress, data);
     *
     * }</pre>
     * 
     * @param address the IP address
     * @param data an input stream of the data to be transferred to the printer
     * @throws ConnectionException if unable to establish connection to printer
     * @throws IOException if unable to read the given data stream
     */
    public static void uploadStream(String address, InputStream data) throws ConnectionException, IOException  {
    	
    	// The encoding name is passed on but not applied to the bytes.
    	uploadStreamEncoded(address, data, "UTF8");
    }
    
    /**---------------------------------------------------------
     * <h2>About this Method</h2>
     * This method sends the bytes of the input stream to the printer as they are; the encoding is not applied
     * 
     * <h2>Example Code</h2>
     * <pre> {@code
     * 
     *     InputStream data = new ByteArrayInputStream("This is total file content".getBytes());
     *     LabelPrinter.uploadStreamEncoded(printerAddress, data, "UTF8");
     * 
     * }</pre>
     * 
     * @param address the IP address
     * @param data an input stream of the data to be transferred to the printer
     * @param encoding the type of encoding for the file
     * @throws ConnectionException if unable to establish connection to printer
     * @throws IOException if unable to read the given data stream
     */
    public static void uploadStreamEncoded(String address, InputStream data, String encoding) throws ConnectionException, IOException  {
    	
    	Connection connection = null;
    	try {
    		connection = ConnectionFactory.create(address);
    		connection.open();
    		connection.sendStream(data);
    		
    	} finally {
    		if(connection != null) {
    			connection.disconnect();
    		}
    	}
    }

    
    /**---------------------------------------------------------
     * <h2>About this Method</h2>
     * Upload the file to the printer without reporting progress.
     * @param address the IP address
     * @param fileName the file to upload
     * @param maxSeconds the time to wait before a TimeoutException is thrown
     * @throws ConnectionException if unable to connect to printer
     * @throws ProfileException format issue not included in this library
     * @throws DeviceException if unable to access device info
     * @throws FileNotFoundException if the file is not found on drive
     * @throws DiscoveryException if the file transfer fails
     * @throws TimeoutException if the file does not upload within the passed parameters
     */
    public static void sendFileWithTimeout(String address, String fileName, long maxSeconds) throws ConnectionException, ProfileException, DiscoveryException, DeviceException, FileNotFoundException, TimeoutException {
    	ConfigurablePrinter printer = null;
    	// The firmware downloader disconnects this connection itself once the printer reboots.
    	Connection connection = ConnectionFactory.create(address);
    	connection.open();
    	printer = PrinterFactory.create(PrinterFactory.create(connection));
		if(printer != null) {
			// progress callbacks are ignored
			PrintJob callback = new SilentProgressListener();
			printer.uploadFile(fileName, maxSeconds, callback);
		}
    }

    /**---------------------------------------------------------
     * <h2>About this Method</h2>
     * This method sends a file to the printer with the given clone mode
     *
     * <h2>Example Code</h2>
     * <pre> {@code
     * 
     *     LabelPrinter.sendFileWithOptions(printerAddress, fileNamein, cloneMode);
     *
     * }</pre>
     * 
     * @param address the IP address
     * @param fileName the name of the file you would like to send
     * @param attributeMode set the file attribute
     * @throws ConnectionException if unable to connect to printer
     * @throws DeviceException if unable to access the device
     * @throws NotLinkOsException if no printer could be created for the connection
     * @throws IOException if unable to send the file
     */
    public static void sendFileWithOptions(String address, String fileName, CloneMode attributeMode) throws ConnectionException, DeviceException, NotLinkOsException, IOException{
    	
        // Sends with the flag false.
        LabelPrinter.sendFileWithOptionsAndFlag(address, fileName,  attributeMode, false);
    }


    /**---------------------------------------------------------
     * <h2>About this Method</h2>
     * This method sends a file to the printer with the given clone mode and flag
     *
     * <h2>Example Code</h2>
     * <pre> {@code
     * 
     *     LabelPrinter.sendFileWithOptionsAndFlag(printerAddress, fileNamein, cloneMode, true);
     *
     * }</pre>
     * 
     * @param address the IP address
     * @param fileName the name of the file you would like to send
     * @param attributeMode set the file attribute
     * @param flag the flag passed to the printer
     * @throws ConnectionException if unable to connect to printer
     * @throws DeviceException if unable to access the device
     * @throws NotLinkOsException if no printer could be created for the connection
     * @throws IOException unable to write file
     */
    public static void sendFileWithOptionsAndFlag(String address, String fileName, CloneMode attributeMode, boolean flag) throws ConnectionException, DeviceException, NotLinkOsException, IOException{

    	ConfigurablePrinter printer = null;
    	try {
    		printer = LabelPrinter.openConnection(address);
    		printer.sendFileWithOptions(fileName, attributeMode, flag);
    	} finally {
    		if(printer != null) {
    			printer.getConnection().disconnect();
    		}
    	}
    }

    /**---------------------------------------------------------
     * <h2>About this Method</h2>
     * Sends a file to the printer.
     * @param address the printer's IP address
     * @param fileName the desired name of the file
     * @param overwrite if true the printer will overwrite an existing file of the same name
     * @throws ConnectionException if unable to connect to printer
     * @throws DeviceException package exception if unable to access device
     * @throws NotLinkOsException if no printer could be created for the connection
     * @throws IOException unable to write file
     */
    public static void sendFileOverwrite(String address, String fileName, boolean overwrite) throws ConnectionException, DeviceException, NotLinkOsException, IOException{
    	
    	ConfigurablePrinter printer = null;
    	try {
    		printer = LabelPrinter.openConnection(address);
    		printer.sendContent(fileName, overwrite);
    	} finally {
    		if(printer != null) {
    			printer.getConnection().disconnect();
    		}
    	}
    }


    /**---------------------------------------------------------
     * <h2>About this Method</h2>
     * This method sends printer language data, ex: ZPL, to the printer, encoded as UTF8
     *
     * <h2>Example Code</h2>
     * <pre> {@code
     * 
     *     // set our zpl string
     *     String zpl = "^xa^a0n,42,40^fo10,10^fdTEST PRINTABLE ZPL!^fs^xz";
     *     
     *     // upload our data
     *     LabelPrinter.sendData(printerAddress, zpl);
     *
     * }</pre>
     * 
     * @param address the IP address
     * @param data string of data that can contain both standard characters as well as ASCII
     * @throws ConnectionException if unable to establish connection to printer
     * @throws IOException if unable to encode the given data
     */
    public static void sendData(String address, String data)throws ConnectionException, IOException {
    	
    	LabelPrinter.sendDataEncoded(address, data, "UTF8");
    }

    /**---------------------------------------------------------
     * <h2>About this Method</h2>
     * Encodes the data with the specified encoding and sends it to the printer
     *
     * <h2>Example Code</h2>
     * <pre> {@code
     * 
     *     // read in our data file and character encoding type
     *     String data = new String(Files.readAllBytes(Paths.get(fileName)));
     *     String encoding = "UTF8";
     *     
     *     // encode and upload our data
     *     LabelPrinter.sendDataEncoded(printerAddress, data, encoding);
     *
     * }</pre>
     * 
     * @param address the IP address
     * @param data string of data that can contain both standard characters as well as ASCII
     * @param encoding specifies text encoding type
     * @throws ConnectionException if unable to establish connection to printer
     * @throws IOException if unable to encode the given data
     */
    public static void sendDataEncoded(String address, String data, String encoding)throws ConnectionException, IOException {
    	
    	// The string is encoded here; uploadStream then writes those bytes unchanged.
    	LabelPrinter.uploadStream(address, new ByteArrayInputStream(data.getBytes(encoding)));
    }

    /** ---------------------------------------------------------
     * <h2>About this Method</h2>
     * Returns the printer odometer values as a list of report lines
     *
     * <h2>Example Code</h2>
     * <pre> {@code
     * 
     *     // Get the list of report items
     *     List<String> reportItems = LabelPrinter.getOdometerReport(printerAddress);
     *
     *     // print the report
     *     for ( String reportItem : reportItems ) {
     *
     *         System.out.println(reportItem);
     *     }
     * }</pre>
     * 
     * @param address the IP address
     * @return list of report lines
     * @throws ConnectionException if unable to connect to printer
     * @throws DeviceException if unable to access device info
     * @throws NotLinkOsException if no printer could be created for the connection
     */
    public static List<String> getOdometerReport(String address)throws ConnectionException, DeviceException, NotLinkOsException {
     
        List<String> odometerList = new ArrayList<String>();
    	ConfigurablePrinter printer = null;
    	
    	try {
    		printer = LabelPrinter.openConnection(address);

    		Connection connection = printer.getConnection();
    		
    		// Each value is read as a separate query over the same open connection; the labels fix
    		// the order of the returned lines.
    		odometerList.add("Total Print Length: " + ConfigReader.getValue("odometer.total_print_length", connection));
    		odometerList.add("Head Clean Count: " + ConfigReader.getValue("odometer.headclean", connection));
    		odometerList.add("Label Dot Length: " + ConfigReader.getValue("odometer.label_dot_length", connection));
    		odometerList.add("Head New: " + ConfigReader.getValue("odometer.headnew", connection));
    		odometerList.add("Latch Open Count: " + ConfigReader.getValue("odometer.latch_open_count", connection));
    		odometerList.add("User Resettable Counter 1: " + ConfigReader.getValue("odometer.media_marker_count1", connection));
    		odometerList.add("User Resettable Counter 2: " + ConfigReader.getValue("odometer.media_marker_count2", connection));
    		
    	} finally {
    		if(printer != null) {
    			printer.getConnection().disconnect();
    		}
    	}
    	
	// Only returned when every read succeeded; any failure propagates after disconnect.
	return odometerList;
    }
    
    /**
     * <h2>About this Method</h2>
     * This methods uploads an entire set of bytes as raw data to the printer; a multi-channel
     * connection is used through its status channel
     *
     * <h2>Example Code</h2>
     * <pre> {@code
     * 
     *     LabelPrinter.uploadStreamRaw(printerAddress, inputstream,encoding);
     *
     * }</pre>
     * 
     * @param address the IP address
     * @param data an input stream of the data to be transferred to the printer
     * @param encoding the type of encoding for the file
     * @throws ConnectionException if unable to establish connection to printer
     * @throws IOException if unable to read the given data stream
     */
    public static void uploadStreamRaw(String address, InputStream data, String encoding) throws ConnectionException, IOException {
    	Connection connection = null;
    	try {
    		connection = ConnectionFactory.create(address);
    		
    		// Of a multi-channel connection only the data channel is opened: raw data goes there.
    		if (connection instanceof MultiChannelTcpConnection) {
    			MultiChannelTcpConnection multiChannelTcpConnection = (MultiChannelTcpConnection)connection;
    			multiChannelTcpConnection.getDataChannel().open();
    		} else {
    			connection.open();
    		}
    		connection.sendStream(data);
    		
    	} finally {
    		if(connection != null) {
    			connection.disconnect();
    		}
    	}
    }
    
    /**---------------------------------------------------------
     * <h2>About this Method</h2>
     * Deletes a file on the printer
     *
     * <h2>Example Code</h2>
     * <pre> {@code
     * 
     *     LabelPrinter.deleteFile(printerAddress, fileNamein);
     *
     * }</pre>
     * 
     * @param address the IP address
     * @param fileName string to the file name
     * @throws ConnectionException if unable to connect to printer
     * @throws ProfileException format issue not included in this library
     * @throws DeviceException if unable to access device info
     * @throws NotLinkOsException if no printer could be created for the connection
     */
    public static void deleteFile(String address, String fileName) throws ConnectionException, ProfileException, DeviceException, NotLinkOsException {
    	
    	ConfigurablePrinter printer = null;
    	try {
    		printer = LabelPrinter.openConnection(address);
    		printer.deleteFile(fileName);
    		
    	} finally {
    		if(printer != null) {
    			printer.getConnection().disconnect();
    		}
    	}
    }

    /**---------------------------------------------------------
     * <h2>About this Method</h2>
     * Reads the contents of a file from the printer
     *
     * <h2>Example Code</h2>
     * <pre> {@code
     * 
     *     byte[] content = LabelPrinter.readFile(printerAddress, fileNamein, encoding);
     *
     * }</pre>
     * 
     * @param address the IP address
     * @param fileName string to the file name
     * @param encoding specifies text encoding type
     * @return the file contents
     * @throws ConnectionException if unable to connect to printer
     * @throws ProfileException format issue not included in this library
     * @throws DeviceException if unable to access device info
     * @throws NotLinkOsException if no printer could be created for the connection
     */
    public static byte[] readFile(String address, String fileName, String encoding) throws ConnectionException, ProfileException, DeviceException, NotLinkOsException {
    	
    	ConfigurablePrinter printer = null;
    	try {
    		printer = LabelPrinter.openConnection(address);
    		return printer.readFileBytes(fileName);
    		
    	} finally {
    		if(printer != null) {
    			printer.getConnection().disconnect();
    		}
    	}
    }
    
    /**
     * ---------------------------------------------------------
     * <h2>About this Method</h2>
     * Returns a list of status messages being reported from the printer in a multi-line format
     *
     * <h2>Example Code</h2>
     * <pre> {@code
     * 
     *     // get our status messages
     *     List<String> messages = LabelPrinter.getStatusMessages(printerAddress);
     *
     *     // print our status messages
     *     for ( String message : messages ) {
     *      
     *         System.out.println(message);
     *     }
     *
     * }</pre>
     * 
     * @param address the IP address
     * @return as list of status messages
     * @throws ConnectionException if unable to connect to printer
     * @throws DeviceException if unable to access device info
     * @throws NotLinkOsException if no printer could be created for the connection
     */
    public static List<String> getStatusMessages(String address) throws ConnectionException, DeviceException, NotLinkOsException {
        
    	ConfigurablePrinter printer = null;
    	List<String> messages = new ArrayList<String>();
        try {
        	printer = LabelPrinter.openConnection(address);
            PrinterStatus status = printer.getStatus();
            // The messages are computed even when ready, but only used when not ready.
            String[] problemMessages = new StatusParser(status).getMessages();
            
            if (!status.readyToPrint) {
                for( String message : problemMessages ) {
                	messages.add(message);
                }
            } else {
            	messages.add("Ready To Print");
            }
            
            // These three lines are always appended, after either the problems or "Ready To
            // Print".
            messages.add("Partial format is in progress: " + Boolean.toString(status.partialFormat));
            messages.add("Labels remaining in queue: " + status.labelsRemaining);
            messages.add("Printing " + status.batchRemaining + " labels remaining in current batch");

        } finally {
            if( printer != null ) {
            	printer.getConnection().disconnect();
            }
        }
        
        return messages;
    }
    
    /**
     * ---------------------------------------------------------
     * <h2>About this Method</h2>
     * Sets an attribute of a file on the printer, with the given key or, if the key is null, without one
     *
     * <h2>Example Code</h2>
     * <pre> {@code
     * 
     *     LabelPrinter.setFileAttribute(printerAddress, fileNamein, key);
     *
     * }</pre>
     * 
     * @param address IP address
     * @param fileName the name of the file
     * @param key the key to apply, or null
     * @throws ConnectionException if unable to connect to printer
     * @throws ProfileException format issue not included in this library
     * @throws DeviceException if unable to access device info
     * @throws NotLinkOsException if no printer could be created for the connection
     */
    public static void setFileAttribute(String address, String fileName, String key) throws ConnectionException, ProfileException, DeviceException, NotLinkOsException {
    	
        ConfigurablePrinter printer = null;
        try {
            printer = LabelPrinter.openConnection(address);
            // A null key selects the default attribute instead of a keyed one.
            if( key != null )
            	printer.uploadFile(fileName, key);
            else
            	printer.uploadLocalFile(fileName);
        } finally {
            if( printer != null ) {
            	printer.getConnection().disconnect();
            }
        }
    }

    /**
     * ---------------------------------------------------------
     * <h2>About this Method</h2>
     * Removes the given files from the printer and returns the names of the files that are gone afterwards
     *
     * <h2>Example Code</h2>
     * <pre> {@code
     * 
     *     String[] removed = LabelPrinter.listFilesExcluding(printerAddress, "OEMDIAGS.x");
     *
     * }</pre>
     * 
     * @param address IP address
     * @param fileName the name of the file to remove
     * @return the names of the removed files
     * @throws ConnectionException if unable to connect to printer
     * @throws ProfileException format issue not included in this library
     * @throws DeviceException if unable to access device info
     * @throws NotLinkOsException if no printer could be created for the connection
     */
    public static String[] listFilesExcluding(String address, String fileName) throws ConnectionException, ProfileException, DeviceException, NotLinkOsException {
    	List<String> fileList = new ArrayList<String>();
    	ConfigurablePrinter printer = null;
        try {
            printer = LabelPrinter.openConnection(address);
        
			// Snapshot of all files before removal, so the difference afterwards tells what was
			// removed.
			fileList.addAll(Arrays.asList( printer.listFiles()));
			printer.deleteFile(fileName);
			String[] selectedFiles = printer.listFiles();
			
			for (String file : selectedFiles) {
				// remove drops one occurrence per surviving name; what remains are names gone
				// after removal.
				fileList.remove(file);
			}
        } finally {
            if( printer != null ) {
            	printer.getConnection().disconnect();
            }
        }
        
        return fileList.toArray(new String[0]);
    }
    
    /**
     * ---------------------------------------------------------
     * <h2>About this Method</h2>
     * Returns a concise status line from the printer, where the first error (if any) is returned.
     *
     * <h2>Example Code</h2>
     * <pre> {@code
     * 
     *     String statusLine = LabelPrinter.getStatusLine(printerAddress);
     *
     * }</pre>
     * 
     * @param address the IP address
     * @return as string status
     * @throws ConnectionException if unable to connect to printer
     * @throws DeviceException if unable to access device info
     * @throws NotLinkOsException if no printer could be created for the connection
     */
    public static String getStatusLine(String address) throws ConnectionException, DeviceException, NotLinkOsException {
        
    	ConfigurablePrinter printer = null;
    	String statusLine = null;
        try {
        	printer = LabelPrinter.openConnection(address);
            PrinterStatus status = printer.getStatus();
            String[] problemMessages = new StatusParser(status).getMessages();
            
            if (status.readyToPrint) {
                statusLine = "Ready To Print";
            } else {
                // Assumes at least one problem message when not ready; an empty array throws
                // ArrayIndexOutOfBoundsException.
                statusLine = problemMessages[0];
            }

        } finally {
            if( printer != null ) {
            	printer.getConnection().disconnect();
            }
        }
        return statusLine;
    }
    
    /**
     * ---------------------------------------------------------
     * <h2>About this Method</h2>
     * Removes a file from the printer's file system
     *
     * <h2>Example Code</h2>
     * <pre> {@code
     * 
     *     LabelPrinter.removeFile(printerAddress, fileNamein);
     *
     * }</pre>
     * 
     * @param address the IP address
     * @param fileName string to the file name
     * @throws ConnectionException if unable to connect to printer
     * @throws DeviceException if unable to access device info
     * @throws NotLinkOsException if no printer could be created for the connection
     */
    public static void removeFile(String address, String fileName) throws ConnectionException, DeviceException, NotLinkOsException {
        
    	ConfigurablePrinter printer = null;
        try {
        	printer = LabelPrinter.openConnection(address);
            printer.deleteFile( fileName );
        } finally {
        	if( printer != null ) {
            	printer.getConnection().disconnect();
        	}
        }
    }
    
    /**---------------------------------------------------------
     * <h2>About this Method</h2>
     * Issues a calibration command to the printer
     * @param address the thermal printer's IP address
     * @throws ConnectionException if unable to connect to printer
     * @throws DeviceException if unable to access device info
     * @throws NotLinkOsException if no printer could be created for the connection
     */
    public static void calibrateMedia(String address) throws ConnectionException, DeviceException, NotLinkOsException {
    	ConfigurablePrinter printer = null;
        try {
        	printer = LabelPrinter.openConnection(address);
            printer.calibrate();
        } finally {
            if( printer != null ) {
            	printer.getConnection().disconnect();
            }
        }
    }
    
    /**---------------------------------------------------------
     * <h2>About this Method</h2>
     * Gets the list of files on the printer, and filters them to return only those that match the file globbing pattern.
     * @param address The thermal printer's IP address
     * @param pattern a file globbing pattern (like *.zpl)
     * @return the matching file names
     * @throws ConnectionException if unable to connect to printer
     * @throws ProfileException if the file list cannot be read
     * @throws DeviceException if unable to access device info
     * @throws NotLinkOsException if no printer could be created for the connection
     */
    public static String[] filterFiles(String address, String pattern) throws ConnectionException, ProfileException, DeviceException, NotLinkOsException {
    	ConfigurablePrinter printer = null;
        try {
        	printer = LabelPrinter.openConnection(address);
            return PrinterCodec.filterByGlob(printer.listFiles(), pattern);
        } finally {
            if( printer != null ) {
            	printer.getConnection().disconnect();
            }
        }
    }
    
    /**---------------------------------------------------------
     * <h2>About this Method</h2>
     * Issues a feed command to the printer
     * @param address the thermal printer's IP address
     * @throws ConnectionException if unable to connect to printer
     * @throws DeviceException if unable to access device info
     * @throws NotLinkOsException if no printer could be created for the connection
     */
    public static void feedMedia(String address) throws ConnectionException, DeviceException, NotLinkOsException {
    	ConfigurablePrinter printer = null;
        try {
        	printer = LabelPrinter.openConnection(address);
            printer.feed();
        } finally {
            if( printer != null ) {
            	printer.getConnection().disconnect();
            }
        }
    }
    
    /**---------------------------------------------------------
     * gets the contents of a given file from the printer
	 * @param address the thermal printer's IP address
     * @param fileName the name of the file to get from the printer's file system
     * @return the file contents
     * @throws ConnectionException if unable to connect to printer
     * @throws ProfileException if a file format issue is encountered
     * @throws DeviceException if unable to access device info
     * @throws NotLinkOsException if no printer could be created for the connection
     */
    public static byte[] downloadFile(String address, String fileName) throws ConnectionException, ProfileException, DeviceException, NotLinkOsException {
    	ConfigurablePrinter printer = null;
        try {
        	printer = LabelPrinter.openConnection(address);
            return printer.downloadFileBytes(fileName);
        } finally {
            if( printer != null ) {
            	printer.getConnection().disconnect();
            }
        }
    }
    
    /**---------------------------------------------------------
     * <h2>About this Method</h2>
     * restart the printer
     * @param address the thermal printer's IP address
     * @throws ConnectionException if unable to connect to printer
     * @throws DeviceException if unable to access device info
     * @throws NotLinkOsException if no printer could be created for the connection
     */
    public static void restartPrinter(String address) throws ConnectionException, DeviceException, NotLinkOsException {
        ConfigurablePrinter printer = null;
        try {
        	printer = LabelPrinter.openConnection(address);
            printer.reset();
        } finally {
            if( printer != null ) {
            	printer.getConnection().disconnect();
            }
        }
    }

    /**---------------------------------------------------------
     * <h2>About this Method</h2>
     * Passes the given string to the printer
     * @param address the thermal printer's IP address
     * @param command the string to pass to the printer
     * @throws ConnectionException if unable to connect to printer
     * @throws ProfileException if a file format issue is encountered
     * @throws DeviceException if unable to access device info
     * @throws NotLinkOsException if no printer could be created for the connection
     * @throws IOException if an IO error occurs
     */
    public static void sendCommand(String address, String command) throws ConnectionException, ProfileException, DeviceException, NotLinkOsException, IOException {
    	ConfigurablePrinter printer = null;
        try {
        	printer = LabelPrinter.openConnection(address);
            // The command string is handed to removeFile as its argument.
            printer.removeFile(command);
        } finally {
            if( printer != null ) {
            	printer.getConnection().disconnect();
            }
        }
    }
    
    
    /**---------------------------------------------------------
     * <h2>About this Method</h2>
     * Flush the print buffer
     * @param address the thermal printer's IP address
     * @throws ConnectionException if unable to connect to printer
     * @throws DeviceException if unable to access device info
     * @throws NotLinkOsException if no printer could be created for the connection
     */
    public static void flushBuffer(String address) throws ConnectionException, DeviceException, NotLinkOsException {
    	ConfigurablePrinter printer = null;
        try {
        	printer = LabelPrinter.openConnection(address);
            printer.cancel();
        } finally {
            if( printer != null ) {
            	printer.getConnection().disconnect();
            }
        }
    }
    
    /**---------------------------------------------------------
     * <h2>About this Method</h2>
     * Sets a new format length on the printer.
     * @param address the thermal printer's IP address
     * @param length the format length
     * @throws ConnectionException if unable to connect to printer
     * @throws ProfileException if a file format issue is encountered
     * @throws DeviceException if unable to access device info
     * @throws NotLinkOsException if no printer could be created for the connection
     * @throws IOException if an IO error occurs
     */
    public static void setLabelFormat(String address, String length) throws ConnectionException, ProfileException, DeviceException, NotLinkOsException, IOException {
    	ConfigurablePrinter printer = null;
        try {
        	printer = LabelPrinter.openConnection(address);
            printer.setFormat(length);
        } finally {
            if( printer != null ) {
            	printer.getConnection().disconnect();
            }
        }
    }
    
    /**---------------------------------------------------------
     * <h2>About this Method</h2>
     * Pause the printer
     * @param address the thermal printer's IP address
     * @throws ConnectionException if unable to connect to printer
     * @throws DeviceException if unable to access device info
     * @throws NotLinkOsException if no printer could be created for the connection
     */
    public static void pausePrinter(String address) throws ConnectionException, DeviceException, NotLinkOsException {
    	ConfigurablePrinter printer = null;
        try {
        	printer = LabelPrinter.openConnection(address);
            printer.pause();
        } finally {
            if( printer != null ) {
            	printer.getConnection().disconnect();
            }
        }
    }

	/**---------------------------------------------------------
     * <h2>About this Method</h2>
	 * Sends the file to the printer, but does not overwrite any existing files with the same name
	 * @param address the thermal printer's IP address
	 * @param fileName the absolute path of the file to send to the printer
	 * @throws ConnectionException if unable to connect to printer
	 * @throws DeviceException if unable to access device info
	 * @throws NotLinkOsException if no printer could be created for the connection
	 * @throws IOException if an IO error occurs in prepping the file, establishing the connection, or sending the file
	 */
    public static void sendFileNoOverwrite(String address, String fileName) throws ConnectionException, DeviceException, NotLinkOsException, IOException{
		// Same path as sendFileOverwrite with overwrite false.
		sendFileOverwrite(address, fileName, false);
	}

    /**---------------------------------------------------------
     * <h2>About this Method</h2>
     * Cancel the print jobs on the printer
     * @param address the thermal printer's IP address
     * @throws ConnectionException if unable to connect to printer
     * @throws DeviceException if unable to access device info
     * @throws NotLinkOsException if no printer could be created for the connection
     */
    public static void cancelJob(String address) throws ConnectionException, DeviceException, NotLinkOsException {
    	ConfigurablePrinter printer = null;
        try {
        	printer = LabelPrinter.openConnection(address);
            printer.cancel();
        } finally {
            if( printer != null ) {
            	printer.getConnection().disconnect();
            }
        }
    }
    
    /**---------------------------------------------------------
     * <h2>About this Method</h2>
     * Resume printing after a pause
     * @param address the thermal printer's IP address
     * @throws ConnectionException if unable to connect to printer
     * @throws DeviceException if unable to access device info
     * @throws NotLinkOsException if no printer could be created for the connection
     */
    public static void resumePrinter(String address) throws ConnectionException, DeviceException, NotLinkOsException {
    	ConfigurablePrinter printer = null;
        try {
        	printer = LabelPrinter.openConnection(address);
            printer.resume();
        } finally {
            if( printer != null ) {
            	printer.getConnection().disconnect();
            }
        }
    }
    
    /**---------------------------------------------------------
     * <h2>About this Method</h2>
     * retrieves information about the files present on the printer
     * @param address the thermal printer's IP address
     * @return the file information, keyed by name
     * @throws ConnectionException if unable to connect to printer
     * @throws DeviceException if unable to access device info
     * @throws NotLinkOsException if no printer could be created for the connection
     * @throws SettingNotFoundException if the information is not available on this model
     */
    public static Map<String, Setting> getFileInfoMap(String address) throws ConnectionException, DeviceException, NotLinkOsException, SettingNotFoundException {
    	ConfigurablePrinter printer = null;
        try {
        	printer = LabelPrinter.openConnection(address);
            return printer.getSettingDefinitions();
        } finally {
            if( printer != null ) {
            	printer.getConnection().disconnect();
            }
        }
    }

    
    
    /**
     * Guess the implied language type based on the file name
     * @param fileName The file name to inspect
     * @throws ProfileException cannot interpret the file type
     * @return The inferred language type
     */
    private static PrinterLanguage detectLanguage(String fileName) throws ProfileException {
        // A dot at position zero, as in ".grf", counts as no extension and is rejected.
        int extensionPos = fileName.lastIndexOf('.');
        if (extensionPos > 0) {
            // Matching ignores case and trailing spaces, so "logo.Png " yields ZPL.
            String extension = fileName.substring(extensionPos+1).trim().toUpperCase();
            if (extension.equals("GRF") || extension.equals("PNG")) {
                return PrinterLanguage.ZPL;
            } else if (extension.equals("PCX")) {
                return PrinterLanguage.CPCL;
            }
        }
        throw new ProfileException("Unsupported file type for graphics conversion");
    }
    
    /**
     * Open a connection to a printer for further operations
     * @param address The thermal printer's address
     * @throws ConnectionException if unable to connect to printer
     * @throws DeviceException if unable to access device info
     * @throws NotLinkOsException if no printer could be created for the connection
     * @return The printer object
     */
    private static ConfigurablePrinter openConnection(String address) throws ConnectionException, DeviceException, NotLinkOsException {
        Connection connection = ConnectionFactory.create(address);
        connection.open();
        // The factory is applied twice: first to the connection, then to its result; a null result
        // means no printer for this connection.
        ConfigurablePrinter printer = PrinterFactory.create(PrinterFactory.create(connection));
        if (printer == null) {
            // Disconnects before throwing, because callers only clean up a non-null printer.
            connection.disconnect();
            throw new NotLinkOsException();
        }
        return printer;
    }
}
