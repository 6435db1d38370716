/*
 * Moves files between the host and a printer reached through the ConfigurablePrinter's connection.
 * A download either decodes a retrieved stream (multipart, or CdataStream then DzStream) or, for
 * other FILE_TYPES, sends a "file.type" command. Remote downloads go through a TCP file sender.
 * Uploads read metadata, rewind the bytes and store them with ObjectStorer. The byte[] methods
 * wrap the stream methods with in-memory buffers, and the remaining calls forward to tasks or
 * config commands.
 */
package com.b.b.d.render;

import com.b.b.d.job.ObjectStorer;
import com.b.b.d.job.RetrieveFileTask;
import com.b.b.d.job.StorageListTask;
import com.b.b.files.transfer.stream.CdataStream;
import com.b.b.files.transfer.stream.DzStream;
import com.b.b.files.transfer.stream.MultipartStream;
import com.draterel.printer.core.ConfigReader;
import com.draterel.printer.core.ConfigurablePrinter;
import com.draterel.printer.core.StorageInfo;
import com.draterel.printer.error.FileTransfer;
import com.draterel.printer.error.ProfileException;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.link.DelegatingConnection;
import com.draterel.printer.link.TcpConnection;
import com.draterel.printer.link.impl.Printable;
import com.draterel.printer.link.impl.TcpFileSender;
import com.draterel.printer.link.impl.TextPrintable;
import com.draterel.printer.util.FileHelper;
import com.draterel.printer.util.FileMetadata;
import com.draterel.printer.util.FileUtils;
import com.draterel.printer.util.PrinterCodec;
import com.draterel.printer.util.PrinterFile;
import com.draterel.printer.util.PrinterFiles;
import com.draterel.printer.util.XmlNodes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import lombok.SneakyThrows;
import org.apache.commons.io.IOUtils;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class FileTransferService
        implements FileTransfer {
    /**
     * These are the extensions accepted for "file.type" and TCP transfer. Matching is
     * case-sensitive: "label.ZPL" passes but "label.zpl" is rejected.
     */
    private static final Set<String> FILE_TYPES = new HashSet(Arrays.asList(new String[]{"FNT", "ZPL", "GRF", "DAT", "BAS", "STO", "PNG", "LBL", "TTF", "PCX", "BMP", "IMG", "TTE", "WML", "CSV", "HTM", "BAE", "TXT"}));
    private ConfigurablePrinter printer;

    public FileTransferService(ConfigurablePrinter printer) {
        this.printer = printer;
    }

    private String readXmlText(String fileName, ByteArrayInputStream xmlStream) throws ProfileException, IOException, ParserConfigurationException, SAXException {
        return XmlNodes.getNodeTextOr(parseXml(fileName, xmlStream), "");
    }

    private boolean isSupportedExtension(String fileName) {
        // lastIndexOf returns -1 when the name has no dot, so the whole name is compared: "README"
        // is checked as "README".
        return FILE_TYPES.contains(fileName.substring(fileName.lastIndexOf('.') + 1));
    }

    private Node parseXml(String fileName, ByteArrayInputStream xmlStream)
            throws ProfileException, IOException, ParserConfigurationException, SAXException {
        return XmlNodes.parseNode(xmlStream, "OBJECT-DATA", fileName);
    }

    private void sendFileType(OutputStream outputStream, String fileName)
            throws ConnectionException {
        String command = "! U1 do \"file.type\" \"" + fileName + "\"\r\n";
        Printable printable = new TextPrintable(command);
        Connection connection = this.printer.getConnection();
        // The command runs with the caller's stream as its output, so whatever printWithOptions
        // writes lands there. queryFileTypeBytes relies on this to capture the reply in memory.
        printable.printWithOptions(outputStream, connection, connection.getMaxPacketSize(), connection.getMaxChunkSize(), null);
    }

    private void sendFile(OutputStream outputStream, String fileName, String destination)
            throws ConnectionException {
        Connection connection = this.printer.getConnection();
        // Only TCP can carry this transfer: either a direct TcpConnection, or a
        // DelegatingConnection whose data channel is TCP. The sender targets that address and the
        // given destination.
        if ((connection instanceof TcpConnection)) {
            TcpConnection tcpConnection = (TcpConnection) connection;
            TcpFileSender tcpFileSender = new TcpFileSender(tcpConnection.getAddress(), null, destination);
            tcpFileSender.send(outputStream, fileName);
        } else if ((connection instanceof DelegatingConnection)
                && (((DelegatingConnection) connection).getDataChannel() instanceof TcpConnection)) {
            TcpConnection tcpConnection = (TcpConnection) ((DelegatingConnection) connection).getDataChannel();
            TcpFileSender tcpFileSender = new TcpFileSender(tcpConnection.getAddress(), null, destination);
            tcpFileSender.send(outputStream, fileName);
        } else {
            throw new ConnectionException("Must be a TCP connected printer to tranfer files");
        }
    }

    private byte[] queryFileTypeBytes(String fileName) throws ConnectionException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        sendFileType(outputStream, fileName);
        return outputStream.toByteArray();
    }

    private String fetchFileText(String fileName) throws ConnectionException, ProfileException {
        try {
            Printable printable = new TextPrintable(PrinterCodec.buildFileHeader(fileName));
            // The reply is read until the closing personality tag, then parsed for its OBJECT-DATA
            // text. readXmlText falls back to an empty string.
            byte[] response = printable.toBytesRangeEncoded(this.printer.getConnection(), this.printer.getConnection().getMaxPacketSize(), 60000, "</ZEBRA-ELTRON-PERSONALITY>");
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(response);
            return readXmlText(fileName, byteArrayInputStream);
        } catch (SAXException e) {
            throw new ProfileException(e.getLocalizedMessage());
        } catch (IOException e) {
            throw new ProfileException(e.getLocalizedMessage());
        } catch (ParserConfigurationException e) {
            throw new ProfileException(e.getLocalizedMessage());
        }
    }

    @Override
    @SneakyThrows
    public void downloadFile(OutputStream outputStream, String fileName) {
        InputStream contentStream = null;
        CdataStream cdataStream = null;

        InputStream inputStream = new RetrieveFileTask(fileName, this.printer.getConnection(), this.printer.getInfo(), this.printer.getFirmwareVersion()).retrieve();
        try {
            // A FileResponseStream carries a multipart reply. Any other stream is unwrapped by
            // CdataStream first and DzStream second.
            if ((inputStream instanceof FileResponseStream)) {
                contentStream = new MultipartStream(inputStream);
            } else {
                if (!PrinterFiles.isKnownExtension(fileName.substring(fileName.lastIndexOf('.') + 1))) {
                    // Other supported types are fetched with a "file.type" command instead of the retrieved stream.
                    if (!isSupportedExtension(fileName)) {
                        throw new ProfileException("Invalid extension, cannot retrieve file type");
                    }
                    // The file.type reply goes straight to the caller's stream. The early return
                    // still runs the finally block, which closes the retrieved stream.
                    sendFileType(outputStream, fileName);
                    return;
                }
                cdataStream = new CdataStream(inputStream);
                contentStream = new DzStream(cdataStream);
            }
            // Reading one byte first separates an empty result, which is reported as
            // ProfileException, from real content, which is then copied byte by byte.
            int i = contentStream.read();
            if (i == -1) {
                throw new ProfileException("Invalid extension or file not found");
            }
            while (i != -1) {
                outputStream.write(i);
                i = contentStream.read();
            }
        } catch (IOException e) {
            // Only an IOException whose message is exactly "File not found" becomes
            // ProfileException. Every other I/O failure becomes ConnectionException.
            if (e.getLocalizedMessage().equals("File not found")) {
                throw new ProfileException(e.getLocalizedMessage());
            }
            throw new ConnectionException(e.getLocalizedMessage());
        } finally {
            // closeQuietly skips nulls and swallows close errors, so a stream that was never
            // created on a given path causes no problem here.
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(cdataStream);
            IOUtils.closeQuietly(contentStream);
        }
    }

    @Override
    public void downloadFileRemote(OutputStream outputStream, String fileName, String destination)
            throws ConnectionException, ProfileException {
        if (isSupportedExtension(fileName)) {
            sendFile(outputStream, fileName, destination);
        } else {
            throw new ProfileException("Invalid extension, cannot retrieve file type");
        }
    }

    @Override
    public void uploadFile(String filePath, String fileName) throws ConnectionException, ProfileException {
        byte[] fileBytes = FileUtils.readBytes(filePath);
        writeFile(fileBytes, fileName);
    }

    @Override
    public void writeFile(byte[] fileBytes, String fileName) throws ConnectionException, ProfileException {

        InputStream inputStream = new ByteArrayInputStream(fileBytes);
        FileMetadata fileMetadata;
        try {
            fileMetadata = new FileMetadata(inputStream);
            // FileMetadata consumes part of the stream. reset rewinds the ByteArrayInputStream to
            // its default mark at the start, so ObjectStorer sends the whole file and not only
            // what remains.
            inputStream.reset();
        } catch (IOException e) {
            throw new ProfileException(e.getLocalizedMessage());
        }

        List<PrinterFile> printerfiles = new ArrayList<PrinterFile>();
        printerfiles.add(new PrinterFile(inputStream, fileName, fileMetadata));
        // Each write stores a one-element list through ObjectStorer, using the printer's
        // connection, info and firmware version.
        ObjectStorer storer = new ObjectStorer(printerfiles, printer.getConnection(), printer.getInfo(), printer.getFirmwareVersion());
        storer.execute();
    }

    @Override
    public void uploadLocalFile(String filePath) throws ConnectionException, ProfileException {
        // The on-printer name is derived from the path by FileHelper.buildKey.
        uploadFile(filePath, FileHelper.buildKey(filePath));
    }

    @Override
    public byte[] fetchFileBytes(String fileName, String destination) throws ConnectionException, ProfileException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        downloadFileRemote(outputStream, fileName, destination);
        return outputStream.toByteArray();
    }

    @Override
    public List<StorageInfo> getStorageInfo() throws ConnectionException {
        StorageListTask storageListTask = new StorageListTask(this.printer.getConnection(), this.printer.getInfo(), this.printer.getFirmwareVersion());
        return storageListTask.listStorage();
    }

    @Override
    public void deleteFile(String fileName) throws ConnectionException {
        // Deletion is a single "file.delete" command sent on the printer's connection, with the
        // file name as its value.
        ConfigReader.executeCommand("file.delete", fileName, this.printer.getConnection());
    }

    @Override
    public byte[] downloadFileBytes(String fileName) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        downloadFile(outputStream, fileName);
        return outputStream.toByteArray();
    }

    @Override
    public byte[] readFileBytes(String fileName) throws ConnectionException, ProfileException {
        byte[] fileBytes = null;
        // Known extensions are checked first; they are read as XML text and encoded with the
        // platform default charset. Other FILE_TYPES entries get the "file.type" reply wrapped
        // with a header, and anything else fails.
        if (PrinterFiles.isKnownExtension(fileName.substring(fileName.lastIndexOf('.') + 1))) {
            fileBytes = fetchFileText(fileName).getBytes();
        } else if (isSupportedExtension(fileName)) {
            fileBytes = PrinterFiles.wrapWithHeader(queryFileTypeBytes(fileName), fileName);
        } else {
            throw new ProfileException("Invalid extension, cannot retrieve file type");
        }
        return fileBytes;
    }
}
