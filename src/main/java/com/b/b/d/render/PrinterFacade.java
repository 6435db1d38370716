/*
 * Implements ConfigurablePrinter by forwarding each call to one collaborator. The PrinterDevice
 * handles drawing, sending fields and variables, listing and job control, and DeviceSettings
 * handles setting reads and writes. AlertCodec handles jobs, while ProfileWriter,
 * FileTransferService, LabelTemplateProcessor, PrinterControl and the firmware downloader handle
 * profiles, file transfers, templates, stored programs and firmware. These are built once in
 * initialize, several of them holding this facade, whereas calibration, reset, status, listing and
 * config-label printing build a fresh task from getConnection() and the stored language on every
 * call. Font uploads from a path or a stream all pass through processFontStream into a single-file
 * ObjectStorer run.
 */
package com.b.b.d.render;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.IOUtils;

import lombok.SneakyThrows;

import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.link.DelegatingConnection;
import com.draterel.printer.error.FileTransfer;
import com.draterel.printer.error.ProfileException;
import com.draterel.printer.error.ProgressListener;
import com.b.b.image.Picture;
import com.draterel.printer.core.CloneMode;
import com.draterel.printer.core.ConfigurablePrinter;
import com.draterel.printer.core.DeviceException;
import com.draterel.printer.core.FieldDescriptor;
import com.draterel.printer.core.FileEntry;
import com.draterel.printer.core.FirmwareVersion;
import com.draterel.printer.core.FormatFields;
import com.draterel.printer.core.LabelJob;
import com.draterel.printer.core.PrintJob;
import com.draterel.printer.core.PrinterDevice;
import com.draterel.printer.core.PrinterLanguage;
import com.draterel.printer.core.PrinterSetting;
import com.draterel.printer.core.PrinterStatus;
import com.draterel.printer.core.RemotePrinter;
import com.draterel.printer.core.StorageInfo;
import com.draterel.printer.core.discovery.DiscoveryException;
import com.b.b.d.job.CalibrateTask;
import com.b.b.d.job.ConfigLabelPrinter;
import com.b.b.d.job.DefaultNetworkPrompter;
import com.b.b.d.job.GraphicsFileDownloader;
import com.b.b.d.job.ListObjectsTask;
import com.b.b.d.job.NetworkConfigLabelPrinter;
import com.b.b.d.job.NetworkResetTask;
import com.b.b.d.job.ObjectStorer;
import com.b.b.d.job.ResetTask;
import com.b.b.d.job.RestoreDefaultsTask;
import com.b.b.d.job.RetrieveFileTask;
import com.b.b.d.job.SetSettingsTask;
import com.b.b.d.job.StatusQuery;
import com.draterel.printer.model.Setting;
import com.draterel.printer.model.SettingNotFoundException;
import com.printer.setting.validation.AlertCodec;
import com.printer.setting.validation.DeviceSettings;
import com.draterel.printer.util.ClassScanner;
import com.draterel.printer.util.FileHelper;
import com.draterel.printer.util.FileMetadata;
import com.draterel.printer.util.PrinterCodec;
import com.draterel.printer.util.PrinterFile;
import com.b.b.files.transfer.stream.CdataStream;
import com.b.b.files.transfer.stream.DzStream;
import com.b.b.files.transfer.stream.MultipartStream;

public class PrinterFacade implements ConfigurablePrinter {
	/**
	 * Device that most drawing, sending and job-control calls go to; getConnection() asks it for
	 * its current link each time rather than caching one.
	 */
	private PrinterDevice connection;
	/**
	 * Name reported by getName and used by getEntries to select which entries are read.
	 */
	private String visibility;
	/**
	 * Firmware version given at construction; returned by getFirmwareVersion and passed to the
	 * ObjectStorer, listing and config-label tasks.
	 */
	private FirmwareVersion settingsSource;
	/**
	 * Language given at construction; getInfo returns this rather than the device's own getInfo,
	 * so a ZplDriver-backed facade can still report LINE_PRINT and take the line-print branch of
	 * exportTo.
	 */
	private PrinterLanguage language;
	public DeviceSettings settings = null;
	protected RemotePrinter files = null;
	protected AlertCodec tasks = null;
	protected FileTransfer formats = null;
	protected FormatFields images = null;
	protected PrinterControl storage = null;
	protected com.draterel.printer.core.FileTransfer downloader = null;

	/**
	 * Wraps the raw connection in a ZplDriver; settingsSource and language are assigned before
	 * initialize because initialize reads language when building PrinterControl.
	 */
	public PrinterFacade(Connection connection, FirmwareVersion settingsSource, PrinterLanguage language) {
		this.settingsSource = settingsSource;
		this.language = language;
		initialize(new ZplDriver(connection));
	}

	public PrinterFacade(PrinterDevice printerType, FirmwareVersion settingsSource, PrinterLanguage language) {
		this.settingsSource = settingsSource;
		this.language = language;
		initialize(printerType);
	}

	/**
	 * PrinterControl and DeviceSettings receive printerType.getConnection() as it is at this
	 * moment, so a later setConnection changes the device's link without rebuilding these two; the
	 * other helpers are given this facade instead.
	 */
	private void initialize(PrinterDevice printerType) {
		this.connection = printerType;
		this.tasks = new AlertCodec(this);
		this.files = new ProfileWriter(this);
		this.formats = new FileTransferService(this);
		this.images = new LabelTemplateProcessor(this);
		storage = new PrinterControl(printerType.getConnection(),language);
		downloader = createDownloader(this);
		settings = new DeviceSettings(printerType.getConnection());
		// Default name returned by getName and passed to PrinterEntryReader until setName
		// changes it.
		this.visibility = "public";
	}

	/**
	 * Both branches end in files.exportTo; a DelegatingConnection must first pass
	 * checkStatusOnlyMode.
	 */
	private void exportProfile(OutputStream stream, Connection conn) throws ConnectionException, ProfileException, IOException {
		if ((conn instanceof DelegatingConnection)) {
			handleSpecialProfile(stream, (DelegatingConnection) conn);
		} else {
			printStandardProfile(stream, conn);
		}
	}

	/**
	 * Always throws without touching the stream; exportTo reaches it only when getInfo() is
	 * LINE_PRINT.
	 */
	private void printLineProfile(OutputStream stream, Connection conn) throws ConnectionException {
		throw new ConnectionException("Cannot create profiles for printers in line-print mode.");
	}

	private void handleSpecialProfile(OutputStream stream, DelegatingConnection symbol) throws ConnectionException, ProfileException, IOException {
		checkStatusOnlyMode(symbol);
		files.exportTo(stream);
	}

	private void checkStatusOnlyMode(DelegatingConnection symbol) throws ConnectionException {
		// Rejects only the combination of status channel open and data channel closed; with both
		// channels closed the check passes.
		if ((symbol.getStatusChannel().isConnected()) && (!symbol.getDataChannel().isConnected())) {
			throw new ConnectionException("Cannot create profiles for printers with only the status channel open.");
		}
	}

	private void printStandardProfile(OutputStream stream, Connection conn) throws ConnectionException, ProfileException, IOException {
		files.exportTo(stream);
	}

	/**
	 * Builds size metadata for the stream, wraps it with the name in one PrinterFile and runs
	 * ObjectStorer with the current connection, language and firmware version. Each branch makes
	 * sure the bytes used for FileMetadata are still available when ObjectStorer sends the file.
	 */
	private void processFontStream(InputStream input, String name) throws ConnectionException {
		try {
			List<PrinterFile> files = new ArrayList<PrinterFile>();
			if ((input instanceof FileInputStream)) {
				FileInputStream fis = (FileInputStream) input;
				// A file stream's size comes from its channel without reading anything, so the
				// stream is still at its start when ObjectStorer sends it.
				FileChannel eventDataStartPos = fis.getChannel();
				FileMetadata eventData = new FileMetadata(eventDataStartPos.size(), "0000", "0000");
				files.add(new PrinterFile(input, name, eventData));
				ObjectStorer downloader = new ObjectStorer(files, getConnection(),getInfo(),settingsSource);
				downloader.execute();
				// Closing a FileInputStream's channel also closes the stream, so the later close
				// in loadFontFromFile has no further effect.
				eventDataStartPos.close();
			} else if (input.markSupported()) {
				// Marking with Integer.MAX_VALUE lets the stream keep every byte FileMetadata
				// reads, so reset can rewind to the first byte for the upload.
				input.mark(Integer.MAX_VALUE);
				FileMetadata eventData = new FileMetadata(input);
				input.reset();
				files.add(new PrinterFile(input, name, eventData));
				ObjectStorer downloader = new ObjectStorer(files, getConnection(),getInfo(),settingsSource);
				downloader.execute();
			} else {
				// The stream cannot be rewound, so buffer it to read it twice
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				// The copy reads until end of stream, so a stream that pauses mid-transfer is still
				// copied whole.
				IOUtils.copy(input, output);
				// Two separate ByteArrayInputStreams over the buffered bytes: the first is
				// consumed by FileMetadata, the second is what gets sent.
				FileMetadata eventData = new FileMetadata(new ByteArrayInputStream(output.toByteArray()));
				files.add(new PrinterFile(new ByteArrayInputStream(output.toByteArray()), name, eventData));
				ObjectStorer downloader = new ObjectStorer(files, getConnection(),getInfo(),settingsSource);
				downloader.execute();
			}
		} catch (FileNotFoundException fnf) {
			// FileNotFoundException must be caught before its superclass IOException; both become
			// a ConnectionException carrying only the message, so the original cause is not
			// attached.
			throw new ConnectionException(fnf.getLocalizedMessage());
		} catch (IOException io) {
			throw new ConnectionException(io.getLocalizedMessage());
		}
	}

	/**
	 * Opens the local file and hands it to processFontStream's FileInputStream branch; the stream
	 * is closed in finally even when the upload fails, and an IOException from close is ignored.
	 */
	private void loadFontFromFile(String fileName, String targetName) throws ConnectionException {
		FileInputStream fs = null;
		try {
			fs = new FileInputStream(fileName);
			processFontStream(fs, targetName);
		} catch (FileNotFoundException fnf) {
			throw new ConnectionException(fnf.getLocalizedMessage());
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException io) {
				}
			}
		}
	}

	/**
	 * Overridable hook that initialize calls while the constructor is still running, so an
	 * override runs before its subclass's own fields are initialized.
	 */
	protected com.draterel.printer.core.FileTransfer createDownloader(ConfigurablePrinter printer) {
		return new FirmwareDownloader(printer);
	}

	public Map<String, String> getSettings(List<String> names) throws ConnectionException, ProfileException, SettingNotFoundException {
		return settings.getValues(names);
	}

	/**
	 * Replaces the link inside the device only; storage and settings keep the connection captured
	 * in initialize.
	 */
	public void setConnection(Connection connection) {
		this.connection.setConnection(connection);
	}

	public void drawGraphic(Picture picture, int x, int y, int width, int height, boolean pad) throws ConnectionException {
		connection.drawGraphic(picture, x, y, width, height, pad);
	}

	public void addJob(LabelJob job) throws ConnectionException {
		// A single job is sent as a one-element list through the same path as addJobs.
		List<LabelJob> jobs = Arrays.asList(new LabelJob[] { job });
		addJobs(jobs);
	}

	/**
	 * Forces a .TTF extension on the stored name through FileHelper before the upload;
	 * loadFromStream does the same with .TTE.
	 */
	public void storeFromStream(InputStream fontStream, String fileName) throws ConnectionException {
		fileName = FileHelper.ensureExtension(fileName, ".TTF");
		processFontStream(fontStream, fileName);
	}

	public void exportTo(OutputStream stream) throws ConnectionException, ProfileException, IOException {
		Connection conn = getConnection();
		// Chooses the branch from the stored language rather than asking the device.
		if (getInfo() == PrinterLanguage.LINE_PRINT) {
			printLineProfile(stream, conn);
		} else {
			exportProfile(stream, conn);
		}
	}

	public void downloadFile(OutputStream stream, String fileName) throws ProfileException {
		formats.downloadFile(stream, fileName);
	}

	public void downloadFileRemote(OutputStream stream, String fileName, String trueFileName)
			throws ConnectionException, ProfileException {
		formats.downloadFileRemote(stream, fileName, trueFileName);
	}

	public void sendFileContents(String fileName) throws ConnectionException {
		connection.sendFileContents(fileName);
	}

	public void drawGraphic(String fileName, int x, int y) throws ConnectionException, IOException {
		connection.drawGraphic(fileName, x, y);
	}

	public void drawGraphic(String fileName, int x, int y, int width, int height, boolean pad)
			throws ConnectionException, IOException {
		connection.drawGraphic(fileName, x, y, width, height, pad);
	}

	public void uploadFile(String fileName, long fileSize, PrintJob job) throws ConnectionException, ProfileException, DiscoveryException, DeviceException, FileNotFoundException, TimeoutException {
		downloader.uploadFile(fileName, fileSize, job);
	}

	public void sendFileContents(String fileName, ProgressListener listener) throws ConnectionException {
		connection.sendFileContents(fileName, listener);
	}

	public void drawGraphic(String fileName, Picture picture, int x, int y) {
		// A new GraphicsFileDownloader is created on every call from the current connection,
		// language and firmware version.
		new GraphicsFileDownloader(getConnection(),getInfo(),getFirmwareVersion()).downloadImage(fileName, picture, x, y);
	}

	public void sendFileWithOptions(String fileName, CloneMode mode, boolean test) throws ConnectionException, IOException {
		files.sendFileWithOptions(fileName, mode, test);
	}

	public void uploadFile(String fileName, PrintJob job) throws ConnectionException, ProfileException, DiscoveryException, DeviceException, FileNotFoundException, TimeoutException {
		downloader.uploadFile(fileName, job);
	}

	public void uploadFile(String fileName, String trueName) throws ConnectionException, ProfileException {
		formats.uploadFile(fileName, trueName);
	}

	public void drawGraphic(String fileName, String pictureName, int x, int y) throws IOException {
		// Same path as the Picture overload, but the image is first loaded by name through
		// ClassScanner; an IOException from that load propagates unchanged.
		new GraphicsFileDownloader(getConnection(),getInfo(),getFirmwareVersion()).downloadImage(fileName, ClassScanner.loadImage(pictureName), x, y);
	}

	public void sendVariables(String input, Map<Integer, String> valueMap) throws ConnectionException {
		connection.sendVariables(input, valueMap);
	}

	public void sendVariables(String input, Map<Integer, String> valueMap, String charsetName)
			throws ConnectionException, UnsupportedEncodingException {
		connection.sendVariables(input, valueMap, charsetName);
	}

	public void setFormatFields(String input, Map<Integer, Picture> pictureMap, Map<Integer, String> valueMap) throws ConnectionException {
		images.setFormatFields(input, pictureMap, valueMap);
	}

	public void setFormatFields(String input, Map<Integer, Picture> pictureMap, Map<Integer, String> valueMap, String charsetName) throws ConnectionException {
		images.setFormatFields(input, pictureMap, valueMap, charsetName);
	}

	public void sendContent(String fileName, boolean active) throws ConnectionException, IOException {
		files.sendContent(fileName, active);
	}

	public void sendFields(String fileName, String[] fields) throws ConnectionException {
		Connection conn = getConnection();
		// A DelegatingConnection with only the status channel open is refused before anything is
		// written; the charset overload below performs no such check and forwards directly.
		if ((conn instanceof DelegatingConnection)) {
			DelegatingConnection symbol = (DelegatingConnection) conn;
			if ((!symbol.getDataChannel().isConnected()) && (symbol.getStatusChannel().isConnected())) {
				throw new ConnectionException("Cannot print over settings channel");
			}
		}
		connection.sendFields(fileName, fields);
	}

	public void sendFields(String fileName, String[] fields, String charsetName) throws ConnectionException, UnsupportedEncodingException {
		connection.sendFields(fileName, fields, charsetName);
	}

	public void setSettings(Map<String, String> settings) throws SettingNotFoundException {
		this.settings.setValues(settings);
	}

	public void writeFile(byte[] data, String fileName) throws ConnectionException, ProfileException {
		formats.writeFile(data, fileName);
	}

	public String[] listFiles() throws ConnectionException, ProfileException {
		return connection.listFiles();
	}

	public String[] listFilesByExtension(String[] extensions) throws ConnectionException, ProfileException {
		return connection.listFilesByExtension(extensions);
	}

	public List<FileEntry> listFileEntries() throws ConnectionException {
		return new ListObjectsTask(getConnection(),getInfo(),settingsSource).listObjects();
	}

	public void addAndPrint(LabelJob job) throws ConnectionException {
		// The instanceof test holds for every non-null job, so it only filters out null. Only the
		// device and config come from the passed job; the other constructor arguments are fixed,
		// and the new job goes through addJob.
		if ((job instanceof LabelJob)) {
			addJob(new LabelJob(job.getDevice(), job.getConfig(), false, false, "", 0, false));
		}
	}

	public void loadFromStream(InputStream fontStream, String fileName) throws ConnectionException {
		fileName = FileHelper.ensureExtension(fileName, ".TTE");
		processFontStream(fontStream, fileName);
	}

	// Retrieves a stored file and writes it to the stream between ^XA and ^XZ
	@SneakyThrows
	public void downloadTo(OutputStream stream, String fileName) {
		// All three references start null so the finally block can close whichever were opened;
		// closeQuietly ignores null, which covers cdataStream staying null on the multipart path.
		InputStream contentStream = null;
		CdataStream cdataStream = null;
		InputStream in = null;
		try {
			in = new RetrieveFileTask(fileName, getConnection(), getInfo(), getFirmwareVersion()).retrieve();
			// A FileResponseStream is decoded as multipart; any other response is read as CDATA
			// and then unwrapped by DzStream, which reads through cdataStream.
			if ((in instanceof FileResponseStream)) {
				cdataStream = null;
				contentStream = new MultipartStream(in);
			} else {
				cdataStream = new CdataStream(in);
				contentStream = new DzStream(cdataStream);
			}
			// The wrapper text is encoded by PrinterCodec and then converted to bytes with the
			// platform default charset.
			stream.write(PrinterCodec.encodeAll("^XA").getBytes());
			int bytesRead = -1;
			// Copies one byte per read call until end of stream; an exception inside this loop
			// skips the closing ^XZ, so the output then ends without its terminator.
			while ((bytesRead = contentStream.read()) != -1) {
				stream.write(bytesRead);
			}
			stream.write(PrinterCodec.encodeAll("^XZ").getBytes());
		} catch (IOException io) {
			// The checked ConnectionException escapes undeclared because of SneakyThrows, so
			// callers such as readFile receive it without a throws clause.
			throw new ConnectionException(io.getLocalizedMessage());
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(cdataStream);
			IOUtils.closeQuietly(contentStream);
		}
	}

	public void uploadLocalFile(String fileName) throws ConnectionException, ProfileException {
		formats.uploadLocalFile(fileName);
	}

	public void downloadFile(String fileName, long fileSize, PrintJob job) throws ConnectionException, ProfileException, DiscoveryException, DeviceException, FileNotFoundException, TimeoutException {
		downloader.downloadFile(fileName, fileSize, job);
	}

	public void downloadFile(String fileName, PrintJob job) throws ConnectionException, ProfileException, DiscoveryException, DeviceException, FileNotFoundException, TimeoutException {
		downloader.downloadFile(fileName, job);
	}

	public void setVariables(String input, Map<Integer, String> valueMap) throws ConnectionException {
		images.setVariables(input, valueMap);
	}

	public void setVariables(String input, Map<Integer, String> valueMap, String charsetName)
			throws ConnectionException {
		images.setVariables(input, valueMap, charsetName);
	}

	public void addJobs(List<LabelJob> jobs) throws ConnectionException {
		tasks.addAlerts(jobs);
	}

	public byte[] fetchFileBytes(String fileName, String trueFileName) throws ConnectionException, ProfileException {
		return formats.fetchFileBytes(fileName, trueFileName);
	}

	public List<StorageInfo> getStorageInfo() throws ConnectionException {
		return formats.getStorageInfo();
	}

	public Map<String, String> applySettings(Map<String, String> settings) throws ConnectionException, SettingNotFoundException {
		// Writes through a new SetSettingsTask on the current connection rather than through
		// DeviceSettings, and returns the map that the task reports.
		return  new SetSettingsTask(getConnection(), settings, getInfo()).getSettings();
	}

	public void deleteFile(String fileName) throws ConnectionException {
		formats.deleteFile(fileName);
	}

	public void setSetting(String name, String value) throws SettingNotFoundException {
		settings.setValue(name, value);
	}

	public void calibrate() throws ConnectionException {
		new CalibrateTask(getConnection(),getInfo()).execute();

	}

	public boolean updateSetting(String name, String value) throws SettingNotFoundException {
		// Only checks the value against the setting through isValidValue; nothing is sent or
		// stored.
		return settings.isValidValue(name, value);
	}

	public byte[] downloadFileBytes(String fileName) throws ProfileException {
		return formats.downloadFileBytes(fileName);
	}

	public void restoreDefaults() throws ConnectionException {
		new RestoreDefaultsTask(getConnection(), getInfo()).execute();
	}

	public void storeFile(String fileName, String trueFileName) throws ConnectionException {
		// Uploads a local file as a font under trueFileName with .TTF ensured; loadFile below does
		// the same with .TTE.
		trueFileName = FileHelper.ensureExtension(trueFileName, ".TTF");
		loadFontFromFile(fileName, trueFileName);
	}

	public byte[] readFileBytes(String fileName) throws ConnectionException, ProfileException {
		return formats.readFileBytes(fileName);
	}

	public void printConfigLabel() throws ConnectionException {
		new ConfigLabelPrinter(getConnection(),getInfo(),settingsSource).execute();

	}

	public void loadFile(String fileName, String trueFileName) throws ConnectionException {
		trueFileName = FileHelper.ensureExtension(trueFileName, ".TTE");
		loadFontFromFile(fileName, trueFileName);
	}

	/**
	 * Buffers the whole wrapped file in memory; errors from downloadTo still propagate because
	 * it is SneakyThrows.
	 */
	public byte[] readFile(String fileName) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		downloadTo(stream, fileName);
		return stream.toByteArray();
	}

	public String getSetting(String name) throws ConnectionException, ProfileException, SettingNotFoundException {
		return this.settings.getValue(name);
	}

	public Set<String> getSettingNames() throws SettingNotFoundException {
		return this.settings.getNames();
	}

	public void setOption(String command, String option) throws ConnectionException, UnsupportedEncodingException {
		connection.setOption(command, option);
	}

	public String getCachedSetting(String name) throws SettingNotFoundException {
		// Returns DeviceSettings' range description for the setting via getRange.
		return this.settings.getRange(name);
	}

	public Map<String, String> getAllSettings() throws SettingNotFoundException {
		return this.settings.getAllValues();
	}

	public void reset() throws ConnectionException {
		new ResetTask(getConnection(),getInfo()).execute();
	}

	public boolean isReadable(String name) throws SettingNotFoundException {
		// A setting counts as readable unless it is write-only; isWritable mirrors this, counting
		// a setting writable unless it is read-only.
		return !this.settings.isWriteOnly(name);
	}

	public void sendDefaultNetworkPrompt() throws ConnectionException {
		new DefaultNetworkPrompter(getConnection(),getInfo()).execute();
	}

	public boolean isWritable(String name) throws SettingNotFoundException {
		return !this.settings.isReadOnly(name);
	}

	public String getSettingType(String name) throws SettingNotFoundException {
		return this.settings.getSettingDetail(name);
	}

	public List<LabelJob> getResults() throws ConnectionException, ProfileException {
		return tasks.getAlerts();
	}

	public void stop() throws ConnectionException {
		tasks.clearAlerts();
	}

	public FieldDescriptor[] getFieldDescriptors(String input) {
		return connection.getFieldDescriptors(input);
	}

	public Map<String, Setting> getSettingDefinitions() throws SettingNotFoundException {
		return this.settings.getSettings();
	}

	public void removeFile(String fileName) throws ConnectionException, ProfileException, IOException {
		files.removeFile(fileName);
	}

	public void printNetworkConfig() throws ConnectionException {
		new NetworkConfigLabelPrinter(getConnection(),getInfo(),settingsSource).execute();
	}

	public void setFormat(String label) throws ConnectionException, ProfileException, IOException {
		files.setFormat(label);
	}

	public void exitMode() throws ConnectionException {
		storage.exitMode();
	}

	public void calibrate(String file) throws ConnectionException, IOException {
		files.calibrate(file);
	}

	public void resetNetwork() throws ConnectionException {
		new NetworkResetTask(getConnection(), getInfo()).execute();
	}

	public void feedLabel(String exactLabel) throws ConnectionException, IOException {
		files.feedLabel(exactLabel);
	}

	public PrinterLanguage getInfo() {
		return this.language;
	}

	public void setLabel(String label) throws ConnectionException {
		this.connection.setLabel(label);
	}

	public void pause() throws ConnectionException {
		this.connection.pause();
	}

	public void resume() throws ConnectionException {
		this.connection.resume();
	}

	public void cancel() throws ConnectionException {
		this.connection.cancel();
	}

	/**
	 * Cancels what is pending on the device, which clears its error state.
	 */
	public void clearErrors() throws ConnectionException {
		cancel();
	}

	/**
	 * The printer has no power-off command; it is reset instead.
	 */
	public void powerOff() throws ConnectionException {
		reset();
	}

	/**
	 * Feeds one label (~PH).
	 */
	public void feed() throws ConnectionException {
		getConnection().write(PrinterCodec.encodeAll("~PH").getBytes());
	}

	public void cut() throws ConnectionException {
		// Sends the same ~PH feed as feed(); no separate cut command is written.
		feed();
	}

	public PrinterStatus getStatus() throws ConnectionException {
		// Builds a new StatusQuery on every call; the device's own getStatus, such as ZplDriver's
		// StatusParser, is not used here.
		return new StatusQuery(getConnection(),getInfo()).execute();
	}

	public void runProgram(String label) throws ConnectionException, ProfileException {
		// Goes through PrinterControl, which holds the connection that was current at
		// construction.
		storage.sendTask(label);
	}

	public Connection getConnection() {
		// Asked of the device on every call, so the result reflects the latest setConnection.
		return this.connection.getConnection();
	}

	public void setName(String name) {
		this.visibility = name;
	}

	public List<PrinterSetting> getEntries() throws ConnectionException {
		// Reads entries for the name set by setName, or the default assigned in initialize.
		return PrinterEntryReader.getEntries(connection.getConnection(), getName());
	}

	public String getName() {
		return this.visibility;
	}

	public FirmwareVersion getFirmwareVersion() {
		return settingsSource;
	}

	public Connection getSettingsConnection() {
		// Comes from DeviceSettings, which was given the device's connection at construction.
		return settings.getTransport();
	}

}
