// Stand-in part (a device, not rebuilt): the files and firmware a label printer keeps. The printer
// stand-in (PrinterStandIn) hands it the commands that store, list, read or delete files, and it
// answers them from what it was sent before.
package com.cyvenia.stubs.labelprinter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class PrinterStorage {
    /** Stored files by full name, such as "E:LOGO.GRF". */
    public final Map<String, byte[]> files = Collections.synchronizedMap(new TreeMap<String, byte[]>());
    /** The program line of the last firmware received, or null. */
    public volatile String firmware;
    /** Run once a firmware download has ended (no more data for half a second) and flashed: the reboot. */
    public volatile Runnable onFirmware;
    /** Milliseconds the printer stays quiet flashing a firmware it received, before its reboot. */
    public volatile long flashMillis = 3000;
    private volatile long firmwareData = -1;

    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]+)\"");
    private static final Pattern SGD_FILE = Pattern.compile("^! U1 (?:do|getvar) \"(file\\.type|file\\.delete|file\\.dir|file\\.drive_info)\"(?: \"([^\"]*)\")?\r?\n");

    static String latin1(byte[] b) {
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String withDrive(String name) {
        return name.indexOf(':') == 1 ? name.toUpperCase() : "E:" + name.toUpperCase();
    }

    /** True from the start of a firmware download until its reboot. */
    public boolean receivingFirmware() {
        return firmwareData >= 0;
    }

    /**
     * Takes one command from the start of text (bytes as ISO-8859-1 characters). Returns the
     * characters consumed, 0 while the command is incomplete, -1 when it is not one of these.
     * A firmware download ("! PROGRAM ...") is never complete: it ends when no more data comes.
     */
    public int take(String text, OutputStream reply) throws IOException {
        if (text.startsWith("{}--")) {
            return multipart(text, reply);
        } else if (text.startsWith("{}{") && text.matches("(?s)\\{\\}\\{\\s*\"file\\.(drive_listing|drive_info|delete)\".*")) {
            return fileJson(text, reply);
        } else if (text.startsWith("~DG")) {
            return downloadGraphic(text);
        } else if (text.startsWith("~DZ")) {
            return downloadObject(text);
        } else if (text.startsWith("! CISDF")) {
            return cisdf(text);
        } else if (text.startsWith("^XA")) {
            return format(text, reply);
        } else if (text.startsWith("! PROGRAM")) {
            firmware(text);
            return 0;
        }
        Matcher sgd = SGD_FILE.matcher(text);
        if (sgd.find()) {
            fileCommand(sgd.group(1), sgd.group(2), reply);
            return sgd.end();
        }
        return -1;
    }

    private synchronized void firmware(String text) {
        boolean started = firmwareData >= 0;
        firmwareData = System.currentTimeMillis();
        firmware = text.substring(0, text.indexOf('\n') < 0 ? text.length() : text.indexOf('\n')).trim();
        if (!started) {
            Thread end = new Thread(new Runnable() {
                public void run() {
                    try {
                        while (System.currentTimeMillis() - firmwareData < 500) {
                            Thread.sleep(100);
                        }
                        Thread.sleep(flashMillis);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (onFirmware != null) {
                        onFirmware.run();
                    }
                    firmwareData = -1;
                }
            });
            end.setDaemon(true);
            end.start();
        }
    }

    private int multipart(String text, OutputStream reply) throws IOException {
        int lineEnd = text.indexOf("\r\n");
        if (lineEnd < 0) {
            return 0;
        }
        String boundary = text.substring(2, lineEnd);
        int end = text.indexOf("\r\n" + boundary + "--\r\n", lineEnd);
        if (end < 0) {
            return 0;
        }
        String body = text.substring(lineEnd + 2, end);
        int consumed = end + boundary.length() + 6;
        while (consumed < text.length() && (text.charAt(consumed) == '\r' || text.charAt(consumed) == '\n')) {
            consumed++;
        }
        if (body.contains("action=\"retrieve\"")) {
            Matcher name = FILENAME.matcher(body);
            name.find();
            String file = withDrive(name.group(1));
            byte[] content = files.get(file);
            String token = "RETRIEVE" + Long.toHexString(System.nanoTime());
            reply.write(bytes("--" + token + "\r\nContent-Disposition: attachment; filename=\"" + file + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n"));
            reply.write(content == null ? new byte[0] : content);
            reply.write(bytes("\r\n--" + token + "--\r\n"));
        } else {
            StringBuilder stored = new StringBuilder("[");
            for (String part : body.split("\r\n" + Pattern.quote(boundary) + "\r\n")) {
                Matcher name = FILENAME.matcher(part);
                int data = part.indexOf("\r\n\r\n");
                if (name.find() && data >= 0) {
                    byte[] content = bytes(part.substring(data + 4));
                    String file = withDrive(name.group(1));
                    files.put(file, content);
                    CRC32 crc = new CRC32();
                    crc.update(content);
                    stored.append(stored.length() > 1 ? "," : "").append("{\"name\":\"").append(file)
                            .append("\",\"size\":").append(content.length).append(",\"crc\":").append(crc.getValue() & 0xffff).append('}');
                }
            }
            reply.write(bytes(stored.append(']').toString()));
        }
        return consumed;
    }

    private int fileJson(String text, OutputStream reply) throws IOException {
        int end = text.indexOf('}', 3);
        if (end < 0) {
            return 0;
        }
        if (text.substring(0, end).contains("\"file.drive_info\"")) {
            reply.write(bytes("{\"file.drive_info\":" + driveInfo() + "}"));
            return end + 1;
        }
        Matcher value = Pattern.compile("\"(file\\.[a-z_]+)\"\\s*:\\s*\"([^\"]*)\"").matcher(text.substring(0, end + 1));
        if (!value.find()) {
            return -1;
        }
        if (value.group(1).equals("file.delete")) {
            delete(value.group(2));
            reply.write(bytes("{\"file.delete\":\"" + value.group(2) + "\"}"));
        } else {
            String drive = value.group(2).toUpperCase();
            StringBuilder json = new StringBuilder("{\"file.drive_listing\":{");
            String current = null;
            synchronized (files) {
                for (Map.Entry<String, byte[]> file : files.entrySet()) {
                    String letter = file.getKey().substring(0, 1);
                    if (drive.length() > 0 && !drive.startsWith(letter)) {
                        continue;
                    }
                    if (!letter.equals(current)) {
                        json.append(current == null ? "" : "},").append('"').append(letter).append("\":{");
                    } else {
                        json.append(',');
                    }
                    current = letter;
                    String name = file.getKey().substring(2);
                    json.append('"').append(name).append("\":{\"type\":\"").append(name.substring(name.lastIndexOf('.') + 1))
                            .append("\",\"size\":").append(file.getValue().length).append(",\"timestamp\":0,\"checksum\":\"0000\",\"version\":\"\"}");
                }
            }
            reply.write(bytes(json.append(current == null ? "}}" : "}}}").toString()));
        }
        return end + 1;
    }

    /** One flash drive E: with what is left of its megabyte. */
    private String driveInfo() {
        long used = 0;
        synchronized (files) {
            for (byte[] file : files.values()) {
                used += file.length;
            }
        }
        return "{\"E\":{\"type\":\"FLASH\",\"size\":1000000,\"free\":" + (1000000 - used) + ",\"write_protected\":false}}";
    }

    private void fileCommand(String command, String argument, OutputStream reply) throws IOException {
        if (command.equals("file.drive_info")) {
            reply.write(bytes("\"" + driveInfo() + "\""));
        } else if (command.equals("file.type")) {
            byte[] content = files.get(withDrive(argument));
            reply.write(content == null ? new byte[0] : content);
        } else if (command.equals("file.delete")) {
            delete(argument);
        } else {
            StringBuilder dir = new StringBuilder("\"- DIR E:*.*\r\n");
            synchronized (files) {
                for (Map.Entry<String, byte[]> file : files.entrySet()) {
                    dir.append("* ").append(file.getKey()).append("    ").append(file.getValue().length).append("\r\n");
                }
            }
            reply.write(bytes(dir.append("  1000000 bytes free\r\n\"").toString()));
        }
    }

    /** Deletes the files matching a name with * and ? wildcards, such as "*:*.ZPL". */
    public void delete(String pattern) {
        String regex = Pattern.quote(pattern.toUpperCase()).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
        synchronized (files) {
            for (Iterator<String> i = files.keySet().iterator(); i.hasNext();) {
                if (i.next().matches(regex)) {
                    i.remove();
                }
            }
        }
    }

    /** ~DG name,total bytes,bytes a row,ZPL hex with repeat counts. */
    private int downloadGraphic(String text) {
        String[] head = text.substring(3).split(",", 4);
        if (head.length < 4) {
            return 0;
        }
        int total = Integer.parseInt(head[1].trim());
        int offset = text.length() - head[3].length();
        ByteArrayOutputStream bitmap = new ByteArrayOutputStream();
        int nibbles = 0;
        int count = 0;
        int high = 0;
        int i = offset;
        for (; i < text.length() && nibbles < total * 2; i++) {
            char c = text.charAt(i);
            if (c >= 'G' && c <= 'Y') {
                count += c - 'F';
            } else if (c >= 'g' && c <= 'z') {
                count += (c - 'f') * 20;
            } else if (Character.digit(c, 16) >= 0) {
                for (int n = Math.max(count, 1); n > 0; n--, nibbles++) {
                    if (nibbles % 2 == 0) {
                        high = Character.digit(c, 16);
                    } else {
                        bitmap.write(high << 4 | Character.digit(c, 16));
                    }
                }
                count = 0;
            } else if (!Character.isWhitespace(c)) {
                break;
            }
        }
        if (nibbles < total * 2) {
            return 0;
        }
        String name = head[0].trim();
        files.put(withDrive(name.contains(".") ? name : name + ".GRF"), bitmap.toByteArray());
        return i;
    }

    /** ~DZ name,length,:B64:base64 of the object header and content:crc */
    private int downloadObject(String text) {
        Matcher dz = Pattern.compile("^~DZ([^,]+),(\\d+),:B64:([A-Za-z0-9+/=\\s]*):([0-9a-fA-F]{4})").matcher(text);
        if (!dz.find()) {
            return text.matches("(?s)~DZ[^,]*(,[^,]*(,[:A-Za-z0-9+/=\\s]*)?)?") ? 0 : -1;
        }
        String name = withDrive(dz.group(1).trim());
        byte[] object = Base64.getMimeDecoder().decode(dz.group(3));
        int header = name.substring(2, name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.')).length() > 8 ? 24 : 16;
        byte[] content = new byte[Math.max(object.length - header, 0)];
        System.arraycopy(object, object.length - content.length, content, 0, content.length);
        files.put(name, content);
        return dz.end();
    }

    /** ! CISDFCRC16, crc, name, length in hex, checksum, then the bytes. */
    private int cisdf(String text) {
        String[] lines = text.split("\r\n", 6);
        if (lines.length < 6) {
            return 0;
        }
        int length = Integer.parseInt(lines[3].trim(), 16);
        if (lines[5].length() < length) {
            return 0;
        }
        files.put(withDrive(lines[2].trim()), bytes(lines[5].substring(0, length)));
        return text.length() - lines[5].length() + length;
    }

    private int format(String text, OutputStream reply) throws IOException {
        int end = text.indexOf("^XZ");
        if (end < 0) {
            return 0;
        }
        String format = text.substring(0, end + 3);
        Matcher retrieve = Pattern.compile("\\^HZO,([^,\\^]+)").matcher(format);
        Matcher stored = Pattern.compile("\\^DF([^\\^~,]+)").matcher(format);
        if (retrieve.find()) {
            String file = withDrive(retrieve.group(1).trim());
            byte[] content = files.get(file);
            if (content == null) {
                reply.write(bytes("<?xml version='1.0'?>\r\n<ZEBRA-ELTRON-PERSONALITY></ZEBRA-ELTRON-PERSONALITY>"));
            } else {
                byte[] object = new byte[(file.indexOf('.') - 2 > 8 ? 24 : 16) + content.length];
                System.arraycopy(content, 0, object, object.length - content.length, content.length);
                CRC32 crc = new CRC32();
                crc.update(object);
                reply.write(bytes("<?xml version='1.0'?>\r\n<ZEBRA-ELTRON-PERSONALITY><OBJECT-DATA><![CDATA[~DZ" + file + ","
                        + object.length + ",:B64:" + Base64.getEncoder().encodeToString(object) + ":"
                        + String.format("%04x", crc.getValue() & 0xffff) + "]]></OBJECT-DATA></ZEBRA-ELTRON-PERSONALITY>"));
            }
        } else if (stored.find()) {
            String name = stored.group(1).trim();
            files.put(withDrive(name.contains(".") ? name : name + ".ZPL"), bytes(format));
        } else {
            return -1; // a label: printed
        }
        return end + 3;
    }
}
