// Stand-in (a device, not rebuilt): a label printer's TCP data and status ports on 127.0.0.1.
// It answers the named-setting (SGD) get/set/do commands and the "{}{...}" JSON queries and sets
// from its own settings, the host-status query (~HS) from its flags, keeps what PrinterStorage
// keeps (files, labels, firmware), records the control commands it is sent, and on a firmware
// download goes quiet, drops its links and comes back a moment later as the new firmware.
package com.cyvenia.stubs.labelprinter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrinterPorts implements Closeable {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern SGD = Pattern.compile("^! U1 (getvar|setvar|do) \"([^\"]*)\"(?: \"([^\"]*)\")?\r?\n");

    public final PrinterStorage storage = new PrinterStorage();
    /** Named settings, answered to getvar and to JSON queries, changed by setvar and JSON sets. */
    public final Map<String, String> settings = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** Control codes (~PP, ...) and do/JSON actions (name=value) in the order received. */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    public volatile boolean paused;
    public volatile boolean headOpen;
    public volatile boolean paperOut;
    /** Milliseconds the printer stays away after a firmware download. */
    public volatile long rebootMs = 3000;

    private final List<ServerSocket> servers = new ArrayList<ServerSocket>();
    private final List<Socket> links = Collections.synchronizedList(new ArrayList<Socket>());
    private final int[] ports;

    public PrinterPorts() throws IOException {
        settings.put("appl.name", "V84.20.23Z");
        settings.put("appl.link_os_version", "4.3");
        settings.put("device.languages", "zpl");
        settings.put("media.darkness", "20.0");
        settings.put("alerts.configured", "");
        ports = new int[] {listen(0), listen(0)};
        storage.onFirmware = new Runnable() {
            public void run() {
                reboot(storage.firmware.replaceFirst("^! PROGRAM\\s*", "").replaceFirst("\\s*~DC.*$", ""));
            }
        };
    }

    public int dataPort() {
        return ports[0];
    }

    public int statusPort() {
        return ports[1];
    }

    private int listen(final int port) throws IOException {
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        synchronized (servers) {
            servers.add(server);
        }
        Thread accept = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket link = server.accept();
                        links.add(link);
                        Thread serve = new Thread(new Runnable() {
                            public void run() {
                                serve(link);
                            }
                        });
                        serve.setDaemon(true);
                        serve.start();
                    }
                } catch (IOException closed) {
                    // the port was closed
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    private void serve(Socket link) {
        try {
            InputStream in = link.getInputStream();
            OutputStream out = link.getOutputStream();
            StringBuilder pending = new StringBuilder();
            byte[] buffer = new byte[8192];
            for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
                pending.append(PrinterStorage.latin1(java.util.Arrays.copyOf(buffer, read)));
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                int taken;
                while (pending.length() > 0 && (taken = take(pending.toString(), reply)) > 0) {
                    pending.delete(0, taken);
                }
                if (reply.size() > 0 && !storage.receivingFirmware()) {
                    out.write(reply.toByteArray());
                    out.flush();
                }
            }
        } catch (IOException e) {
            // the link was dropped
        } finally {
            links.remove(link);
            try {
                link.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    /** Takes one command from the start of text; the characters consumed, 0 when incomplete. */
    private int take(String text, OutputStream reply) throws IOException {
        int skip = 0;
        while (skip < text.length() && Character.isWhitespace(text.charAt(skip))) {
            skip++;
        }
        if (skip > 0) {
            return skip;
        }
        int taken = storage.take(text, reply);
        if (taken >= 0) {
            return taken;
        }
        if (text.startsWith("~")) {
            if (text.length() < 3) {
                return 0;
            }
            String code = text.substring(0, 3);
            if (code.equals("~HS")) {
                reply.write(PrinterStorage.bytes(hostStatus()));
            } else if (code.equals("~HM")) {
                reply.write(PrinterStorage.bytes("\u00021024,1024,512\u0003\r\n"));
            } else {
                paused = code.equals("~PP") || (paused && !code.equals("~PS"));
                commands.add(code);
            }
            return 3;
        }
        Matcher sgd = SGD.matcher(text);
        if (sgd.find()) {
            String name = sgd.group(2);
            if (sgd.group(1).equals("getvar")) {
                String value = name.equals("device.host_status") ? hostStatus() : settings.get(name);
                if (!storage.receivingFirmware() && value != null) {
                    reply.write(PrinterStorage.bytes("\"" + value + "\""));
                }
            } else if (sgd.group(1).equals("setvar")) {
                set(name, sgd.group(3) == null ? "" : sgd.group(3));
            } else {
                commands.add(name + "=" + sgd.group(3));
            }
            return sgd.end();
        }
        if (text.startsWith("{}{")) {
            int end = jsonEnd(text, 2);
            if (end < 0) {
                return 0;
            }
            reply.write(PrinterStorage.bytes(json(text.substring(2, end))));
            return end;
        }
        if ((text.startsWith("! U1 ") && text.indexOf('\n') < 0) || (text.startsWith("{}") && text.length() < 4)) {
            return 0;
        }
        // anything else is taken as printed text, up to the next command
        Matcher next = Pattern.compile("[~^!{]").matcher(text);
        return next.find(1) ? next.start() : text.length();
    }

    private static int jsonEnd(String text, int start) {
        int depth = 0;
        boolean quoted = false;
        for (int i = start; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' && text.charAt(i - 1) != '\\') {
                quoted = !quoted;
            } else if (!quoted && c == '{') {
                depth++;
            } else if (!quoted && c == '}' && --depth == 0) {
                return i + 1;
            }
        }
        return -1;
    }

    private String json(String request) throws IOException {
        ObjectNode answer = JSON.createObjectNode();
        for (Iterator<Map.Entry<String, JsonNode>> i = JSON.readTree(request).fields(); i.hasNext();) {
            Map.Entry<String, JsonNode> entry = i.next();
            String name = entry.getKey();
            if (!entry.getValue().isNull()) {
                set(name, entry.getValue().asText());
                answer.put(name, settings.containsKey(name) ? settings.get(name) : entry.getValue().asText());
            } else if (name.equals("allconfig")) {
                ObjectNode all = answer.putObject("allconfig");
                synchronized (settings) {
                    for (Map.Entry<String, String> setting : settings.entrySet()) {
                        ObjectNode described = all.putObject(setting.getKey());
                        described.put("value", setting.getValue());
                        described.put("type", "string");
                        described.put("range", "0-1000");
                        described.put("access", "RW");
                        described.put("readable", true);
                        described.put("writable", true);
                    }
                }
            } else if (name.equals("file.drive_info")) {
                ObjectNode drive = answer.putObject(name).putObject("E");
                drive.put("type", "FLASH");
                drive.put("size", 1000000);
                drive.put("write_protected", false);
            } else {
                answer.put(name, settings.get(name));
            }
        }
        return JSON.writeValueAsString(answer);
    }

    /** Known settings are kept; any other name is an action and is recorded. */
    private void set(String name, String value) {
        if (name.equals("alerts.add")) {
            String alerts = settings.get("alerts.configured");
            settings.put("alerts.configured", alerts.isEmpty() ? value : alerts + "|" + value);
        } else if (settings.containsKey(name)) {
            settings.put(name, value);
        } else {
            commands.add(name + "=" + value);
        }
    }

    /** The three ~HS lines; the flags give fields 1 (paper out), 11 (head open) and 15 (paused). */
    public String hostStatus() {
        return "\u0002030," + flag(paperOut) + ",0,0208,000,0,0,0,000,0,0," + flag(headOpen) + "\u0003\r\n"
                + "\u0002000,0,0," + flag(paused) + ",0,2,6,0,00000000,1,000\u0003\r\n"
                + "\u00021234,0\u0003\r\n";
    }

    private static String flag(boolean on) {
        return on ? "1" : "0";
    }

    /** Drops every link and port, stays away rebootMs, then comes back running program. */
    private void reboot(String program) {
        try {
            synchronized (links) {
                for (Socket link : links) {
                    link.close();
                }
            }
            synchronized (servers) {
                for (ServerSocket server : servers) {
                    server.close();
                }
                servers.clear();
            }
            Thread.sleep(rebootMs);
            settings.put("appl.name", program);
            listen(ports[0]);
            listen(ports[1]);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() throws IOException {
        synchronized (servers) {
            for (ServerSocket server : servers) {
                server.close();
            }
        }
        synchronized (links) {
            for (Socket link : new ArrayList<Socket>(links)) {
                link.close();
            }
        }
    }
}
