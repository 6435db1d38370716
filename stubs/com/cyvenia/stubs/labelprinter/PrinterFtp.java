// Stand-in part (a device, not rebuilt): a label printer's FTP server on 127.0.0.1, in passive mode
// only. It checks one user and password, keeps the files it is sent under their paths ("appl/FW.ZPL",
// "commands/settings.txt"), lists, deletes and returns them, and returns the printer's stored files
// (PrinterStorage) by their names, such as "E:LOGO.GRF".
package com.cyvenia.stubs.labelprinter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class PrinterFtp implements Closeable {
    /** Files sent over FTP, by path. */
    public final Map<String, byte[]> files = Collections.synchronizedMap(new TreeMap<String, byte[]>());
    public volatile String user = "admin";
    public volatile String password = "1234";
    private final PrinterStorage storage;
    private final ServerSocket server;

    public PrinterFtp(PrinterStorage storage) throws IOException {
        this.storage = storage;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket control = server.accept();
                        Thread session = new Thread(new Runnable() {
                            public void run() {
                                serve(control);
                            }
                        });
                        session.setDaemon(true);
                        session.start();
                    }
                } catch (IOException closed) {
                    // the server was closed
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    private void serve(Socket control) {
        ServerSocket passive = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(control.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(control.getOutputStream(), StandardCharsets.UTF_8);
            reply(out, "220 printer FTP ready");
            String given = null;
            boolean loggedIn = false;
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                int space = line.indexOf(' ');
                String verb = (space < 0 ? line : line.substring(0, space)).toUpperCase();
                String arg = space < 0 ? "" : line.substring(space + 1).replaceFirst("^/", "");
                if (verb.equals("USER")) {
                    given = arg;
                    reply(out, "331 password please");
                } else if (verb.equals("PASS")) {
                    loggedIn = user.equals(given) && password.equals(arg);
                    reply(out, loggedIn ? "230 logged in" : "530 login incorrect");
                } else if (verb.equals("QUIT")) {
                    reply(out, "221 bye");
                    break;
                } else if (!loggedIn) {
                    reply(out, "530 not logged in");
                } else if (verb.equals("SYST")) {
                    reply(out, "215 UNIX Type: L8");
                } else if (verb.equals("TYPE") || verb.equals("MKD") || verb.equals("CWD")) {
                    // MKD answers success but makes no directory, and CWD changes nothing, so
                    // every path is taken from the root once the leading slash is stripped above;
                    // TYPE is ignored too, so ASCII transfers get no line-ending conversion as
                    // FTP's ASCII type asks.
                    reply(out, verb.equals("MKD") ? "257 \"" + arg + "\"" : "200 ok");
                } else if (verb.equals("PASV")) {
                    passive = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                    int p = passive.getLocalPort();
                    reply(out, "227 Entering Passive Mode (127,0,0,1," + (p >> 8) + "," + (p & 255) + ")");
                } else if (verb.equals("DELE")) {
                    reply(out, files.remove(arg) != null ? "250 deleted" : "550 no such file");
                } else if (passive != null && (verb.equals("RETR") || verb.equals("STOR") || verb.equals("LIST"))) {
                    byte[] data = verb.equals("RETR") ? find(arg) : verb.equals("LIST") ? list(arg) : null;
                    if (data == null && !verb.equals("STOR")) {
                        reply(out, "550 no such file");
                        continue;
                    }
                    reply(out, "150 data follows");
                    Socket link = passive.accept();
                    if (data != null) {
                        link.getOutputStream().write(data);
                    } else {
                        ByteArrayOutputStream stored = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        for (int n = link.getInputStream().read(buffer); n >= 0; n = link.getInputStream().read(buffer)) {
                            stored.write(buffer, 0, n);
                        }
                        files.put(arg, stored.toByteArray());
                    }
                    link.close();
                    passive.close();
                    passive = null;
                    reply(out, "226 done");
                } else {
                    reply(out, "502 not implemented");
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                control.close();
                if (passive != null) {
                    passive.close();
                }
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private static void reply(Writer out, String line) throws IOException {
        out.write(line + "\r\n");
        out.flush();
    }

    private byte[] find(String name) {
        byte[] data = files.get(name);
        if (data == null) {
            data = storage.files.get(name.indexOf(':') == 1 ? name.toUpperCase() : "E:" + name.toUpperCase());
        }
        return data;
    }

    private byte[] list(String directory) {
        StringBuilder listing = new StringBuilder();
        String prefix = directory.length() == 0 ? "" : directory.replaceFirst("/?$", "/");
        synchronized (files) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                String name = file.getKey();
                if (name.startsWith(prefix) && name.indexOf('/', prefix.length()) < 0) {
                    // Every entry shows the same fixed size owner, date and mode, not values kept
                    // for the file; only the length is its own.
                    listing.append("-rw-r--r-- 1 printer printer ").append(file.getValue().length)
                            .append(" Jan 01 00:00 ").append(name.substring(prefix.length())).append("\r\n");
                }
            }
        }
        return listing.toString().getBytes(StandardCharsets.UTF_8);
    }
}
