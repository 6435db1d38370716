/*
 * Lists printer files from several reply formats and reads the printer's drive table. The base
 * listDirectory calls the overridden parseListing here, which chooses XML, JSON or the base text
 * formats by inspecting the reply. Separate paths send JSON "file.drive_listing" queries, either
 * per drive or for all drives, and parse the nested JSON. The drive info methods return
 * StorageInfo lists, which the filtering methods use to map drive letters to memory types.
 */
package com.b.b.d.render;

import com.draterel.printer.core.MemoryType;
import com.draterel.printer.core.StorageInfo;
import com.draterel.printer.core.FileEntry;
import com.draterel.printer.error.ProfileException;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.link.impl.Printable;
import com.draterel.printer.link.impl.TextPrintable;
import com.draterel.printer.util.JsonMappers;
import com.draterel.printer.util.PrinterCodec;
import com.printer.setting.validation.JsonUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.MapType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DriveFileAccess
        extends BaseFileAccess {

    private static final String READ_ONLY_LABEL = "READ ONLY";
    private static final String ONBOARD_FLASH_LABEL = "ONBOARD FLASH";
    private static final String RAM_LABEL = "RAM";

    public DriveFileAccess(Connection connection) {
        super(connection);
    }

    /**
     * Sends one listing query per drive whose type is in memoryTypes, in driveInfo order, and
     * merges the results. Drives of other types are never queried.
     */
    private FileList collectDriveFiles(List<StorageInfo> driveInfo, Set<MemoryType> memoryTypes)
            throws ConnectionException {
        FileList fileList = new FileList();
        Iterator driveIterator = driveInfo.iterator();
        while (driveIterator.hasNext()) {
            StorageInfo storageInfo = (StorageInfo) driveIterator.next();
            if (memoryTypes.contains(storageInfo.type)) {
                fileList.addAll(queryDriveListing(String.valueOf(storageInfo.driveLetter)).entries());
            }
        }
        return fileList;
    }


    private FileList parseJsonListing(String jsonListing) {
        FileList fileList = new FileList();
        ObjectMapper objectMapper = JsonMappers.objectMapper();
        // Shape: { "file.drive_listing": { drive: { file name: metadata } } }
        MapType mapType1 = objectMapper.getTypeFactory().constructMapType(LinkedHashMap.class, String.class, FileMeta.class);
        // The nested map types are built from the inside out, file map first. This lets Jackson
        // read values straight into FileMeta, and LinkedHashMap keeps each key order.
        MapType mapType2 = objectMapper.getTypeFactory().constructMapType(LinkedHashMap.class, objectMapper.getTypeFactory().constructType(String.class), mapType1);
        MapType mapType3 = objectMapper.getTypeFactory().constructMapType(LinkedHashMap.class, objectMapper.getTypeFactory().constructType(String.class), mapType2);
        try {
            Map root = (Map) objectMapper.readValue(jsonListing, mapType3);
            Map drives = (Map) root.get("file.drive_listing");
            for (Map.Entry entry1 : (Set<Map.Entry>) drives.entrySet()) {
                // The outer key is the drive, and it becomes the folder with a colon added. Drive
                // "E" holding "LABEL.ZPL" yields folder "E:", name "LABEL" and extension "ZPL".
                String filename = (String) entry1.getKey();
                Map files = (Map) entry1.getValue();
                for (Map.Entry entry2 : (Set<Map.Entry>) files.entrySet()) {
                    long size = ((FileMeta) entry2.getValue()).size;
                    long last = ((FileMeta) entry2.getValue()).timestamp;
                    String baseName = FilenameUtils.removeExtension((String) entry2.getKey());
                    String extension = FilenameUtils.getExtension((String) entry2.getKey());
                    fileList.add(new SimpleFileEntry(filename + ":", baseName, extension, size, last));
                }
            }
        } catch (IOException e) {
            new ConnectionException(e.getLocalizedMessage());
        }
        return fileList;
    }

    private FileList parseXmlListing(String listing)
            throws ProfileException {
        FileList fileList = new FileList();
        // The trimmed text is encoded with the platform default charset before parsing.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(listing.trim().getBytes());
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

            Document document = documentBuilder.parse(inputStream);
            NodeList nodeList = document.getElementsByTagName("OBJECT");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                // Type 1 is Node.ELEMENT_NODE. For each OBJECT element, the first child's value is
                // the file name, TYPE is the extension and MEMORY-LOCATION is the folder.
                if (node.getNodeType() == 1) {
                    NamedNodeMap attributes = node.getAttributes();
                    String name = node.getFirstChild().getNodeValue();
                    int size = 0;
                    try {
                        // A SIZE that is not an integer leaves the size at 0 instead of failing
                        // the whole listing.
                        size = Integer.parseInt(attributes.getNamedItem("SIZE").getNodeValue());
                    } catch (NumberFormatException ignored) {
                    }
                    fileList.add(new SimpleFileEntry(attributes.getNamedItem("MEMORY-LOCATION").getNodeValue(), name, attributes.getNamedItem("TYPE").getNodeValue(), size));
                }
            }
            return fileList;
        } catch (SAXException e) {
            throw new ProfileException(e.getMessage());
        } catch (IOException e) {
            throw new ProfileException(e.getMessage());
        } catch (ParserConfigurationException e) {
            throw new ProfileException(e.getMessage());
        }
    }

    private FileList queryDriveListing(String drive)
            throws ConnectionException {
        // A null drive sends an empty drive value, and queryAllDrives relies on that form.
        // Otherwise drive "E" produces {}{"file.drive_listing":"E"}.
        TextPrintable printable = drive == null ?
          new TextPrintable("{}{\"file.drive_listing\":\"\"}") :
          new TextPrintable(new StringBuilder().append("{}{\"file.drive_listing\":\"").append(drive).append("\"}").toString());
        return parseJsonListing(new String(printable.toBytesDefault(this.connection)));
    }

    private FileList queryAllDrives()
            throws ConnectionException {
        return queryDriveListing(null);
    }

    public List<FileEntry> listFilteredFiles(List<StorageInfo> driveInfo, Set<MemoryType> memoryTypes)
            throws ConnectionException, ProfileException {
        // Filtering here is local: one "file.dir" listing is fetched and entries are removed
        // afterwards. listFilesOnDrives instead queries drive by drive.
        FileList fileList = listDirectory();
        // A null or empty set applies no filter, so every entry is returned.
        if ((memoryTypes != null) && (!memoryTypes.isEmpty())) {
            Map map = new HashMap();

            for (StorageInfo storage : driveInfo) {
                map.put(String.valueOf(storage.driveLetter), storage.type);
            }
            Iterator iterator = fileList.entries().iterator();
            while (iterator.hasNext()) {
                FileEntry entry = (FileEntry) iterator.next();
                // Folders look like "E:", so removing colons leaves the letter used as the map
                // key. This lookup is exact, unlike the Z check below, which ignores case.
                String drivLetter = entry.getFolder().replaceAll(":", "");
                MemoryType memoryType;
                // Drive Z counts as READ_ONLY whatever driveInfo says. Letters missing from
                // driveInfo become UNKNOWN, so they are kept only when UNKNOWN is requested.
                if (drivLetter.equalsIgnoreCase("Z")) {
                    memoryType = MemoryType.READ_ONLY;
                } else {
                    memoryType = (MemoryType) map.get(drivLetter);
                }
                if (memoryType == null) {
                    memoryType = MemoryType.UNKNOWN;
                }
                if (!memoryTypes.contains(memoryType)) {
                    // Removing through the iterator lets entries be dropped while the list is
                    // being walked, without a ConcurrentModificationException.
                    iterator.remove();
                }
            }
        }
        return fileList.entries();
    }

    @Override
    public String[] listFiles()
            throws ConnectionException, ProfileException {
        return listDirectory().names();
    }

    @Override
    public String[] listFilesByExtension(String[] extensions)
            throws ConnectionException, ProfileException {
        return listDirectory().filterByExtension(extensions).names();
    }

    @Override
    public FileList parseListing(String listing) throws ProfileException {
        // Detection order matters. The exact XML prolog with CRLF and the personality root is
        // checked first, then JSON; anything else falls through to the base DIR or Directory
        // parsing. A prolog that differs even in whitespace will not take the XML path.
        if (listing.trim().startsWith("<?xml version='1.0'?>\r\n<ZEBRA-ELTRON-PERSONALITY>")) {
            return parseXmlListing(listing);
        } else if (JsonUtil.isJsonBytes(listing.getBytes())) {
            return parseJsonListing(listing);
        }
        return super.parseListing(listing);
    }

    @Override
    public List<FileEntry> listFileEntries()
            throws ConnectionException, ProfileException {
        return listDirectory().entries();
    }

    public List<FileEntry> listFilesOnDrives(List<StorageInfo> driveInfo, Set<MemoryType> memoryTypes)
            throws ConnectionException {
        FileList fileList = null;
        // With memory types, only matching drives are queried. With a null or empty set, one
        // all-drives query is sent and driveInfo is not used.
        if ((memoryTypes != null) && (!memoryTypes.isEmpty())) {
            fileList = collectDriveFiles(driveInfo, memoryTypes);
        } else {
            fileList = queryAllDrives();
        }
        return fileList.entries();
    }

    public List<StorageInfo> listDriveInfo()
            throws ConnectionException {
        Printable printable = new TextPrintable(PrinterCodec.ESCAPE_TOKEN_K);
        // The reply is read within the connection's own packet and chunk limits, then parsed as a
        // memory list.
        String response = new String(printable.toBytesRange(this.connection, this.connection.getMaxPacketSize(), this.connection.getMaxChunkSize()));
        return PrinterCodec.parseMemoryList(response);
    }

    public List<StorageInfo> getDriveInfo()
            throws ConnectionException {
        try {
            TextPrintable textPrintable = new TextPrintable("{}{\"file.drive_info\":null}");
            return PrinterCodec.parseDriveInfo(new String(textPrintable.toBytesDefault(this.connection)));
        } catch (Exception e) {
            // An IOException can reach here without being declared by the calls above.
            if (e instanceof IOException) {
                throw new ConnectionException(e.getLocalizedMessage());
            }
            throw e;
        }
    }

    public List<StorageInfo> getDriveInfoVar()
            throws ConnectionException {
        try {
            // Only one quote at each end is removed, so a reply "[...]" wrapped in quotes becomes
            // { "file.drive_info" : [...] }.
            TextPrintable textPrintable = new TextPrintable("! U1 getvar \"file.drive_info\"\r\n");
            // The getvar reply is quoted; strip the outer quotes before wrapping it as JSON.
            return PrinterCodec.parseDriveInfo(String.format("{ \"file.drive_info\" : %s }", new String(textPrintable.toBytesDefault(this.connection)).replaceAll("^\"|\"$", "")));
        } catch (Exception e) {
            // An IOException can reach here without being declared by the calls above.
            if (e instanceof IOException) {
                throw new ConnectionException(e.getLocalizedMessage());
            }
            throw e;
        }
    }

    /**
     * Jackson target for each file's metadata. Its public fields and no-argument constructor let
     * it be filled by field name, though only size and timestamp are read.
     */
    private static class FileMeta {
        public String type;
        public long size;
        public long timestamp;
        public String checksum;
        public String version;

        public FileMeta() {
        }
    }
}
