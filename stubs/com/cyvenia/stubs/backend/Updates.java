// Part of the backend stand-in (see BackendStandIn): the reader services. It registers readers
// against the signed-in user, keeps update batches (the "Customization" account-selection file
// among them) and answers a reader's update check with the files it lacks, serves those files,
// each with the MAC the reader checks (first 8 bytes of SHA-256(reader MAC key + SHA-256(file))),
// and answers key injection with load files made from the reader's own files. No real keys.
package com.cyvenia.stubs.backend;

import com.cyvenia.stubs.backend.Accounts.User;
import com.cyvenia.stubs.backend.BackendStandIn.Request;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Updates {

    public static class File {
        public final String batch, name, version;
        public final byte[] content;

        File(String batch, String name, String version, byte[] content) {
            this.batch = batch;
            this.name = name;
            this.version = version;
            this.content = content;
        }
    }

    /** The key the readers check file MACs with (the reader stand-in's macKey). */
    public volatile byte[] readerMacKey = "reader-mac-key".getBytes(StandardCharsets.US_ASCII);
    /** Reader serial to the user who registered it. */
    public final Map<String, String> registeredReaders = new ConcurrentHashMap<>();
    /** Reader serial to the initial key serial number its keys were loaded with. */
    public final Map<String, String> injectedKeys = new ConcurrentHashMap<>();
    /** Reader serial to the names of the files it downloaded, in order. */
    public final Map<String, List<String>> downloads = new ConcurrentHashMap<>();

    private final BackendStandIn backend;
    private final Map<String, File> files = new LinkedHashMap<>();

    Updates(BackendStandIn backend) {
        this.backend = backend;
        backend.route("PUT", "/devices/register", this::register);
        backend.route("POST", "/terminal_services/v1/upgrade", this::upgrade);
        backend.route("POST", "/terminal_services/v2/upgrade", this::upgrade);
        backend.route("GET", "/terminal_services/v1/file", this::file);
        backend.route("POST", "/injection/injectKeys/v2", this::injectKeys);
    }

    /** Publishes a file in a batch ("Customization" for the account-selection file). */
    public synchronized void publish(String batch, String name, String version, byte[] content) {
        files.put(name, new File(batch, name, version, content));
    }

    /** The MAC the reader accepts for this file. */
    public String mac(byte[] content) {
        byte[] mac = sha256(readerMacKey, sha256(new byte[0], content));
        return Payments.hex(Arrays.copyOf(mac, 8));
    }

    private Map<String, Object> register(Request request) {
        User user = backend.accounts().tokenUser(request.field("auth_token"));
        String serial = request.field("device_serial_no");
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("device_serial_no", serial);
        body.put("auth_token", request.field("auth_token"));
        String owner = serial == null ? null : registeredReaders.get(serial);
        if (user == null || serial == null || (owner != null && !owner.equals(user.id))) {
            body.put("status", "failed");
            body.put("error_code", user == null ? "603" : "9996");
            body.put("error_message", user == null ? "Session expired" : "The reader belongs to another user");
            return body;
        }
        registeredReaders.put(serial, user.id);
        body.put("status", "success");
        body.put("error_code", "0000");
        body.put("error_message", "");
        return body;
    }

    // A file is offered when the reader reports another version of it (the account-selection
    // file under its CUST entry) and it was not yet downloaded to this reader.
    private synchronized Map<String, Object> upgrade(Request request) {
        JsonObject device = request.body.getAsJsonObject("deviceDetails");
        String serial = device == null || !device.has("serialNumber") ? "" : device.get("serialNumber").getAsString();
        Map<String, String> reported = new LinkedHashMap<>();
        if (request.body.has("data")) {
            for (JsonElement row : request.body.getAsJsonArray("data")) {
                JsonObject r = row.getAsJsonObject();
                reported.put(r.get("fileName").getAsString(), r.get("fileVersion").getAsString());
            }
        }
        List<String> downloaded = downloads.getOrDefault(serial, new ArrayList<>());
        Map<String, List<Object>> batches = new LinkedHashMap<>();
        for (File f : files.values()) {
            if (f.version.equals(reported.get(f.name)) || (!f.batch.equals("Customization") && downloaded.contains(f.name))) {
                continue;
            }
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("fileName", f.name);
            entry.put("fileVersion", f.version);
            entry.put("url", "/terminal_services/v1/file?name=" + URLEncoder.encode(f.name, StandardCharsets.UTF_8)
                    + "&serial=" + URLEncoder.encode(serial, StandardCharsets.UTF_8));
            entry.put("mac", mac(f.content));
            batches.computeIfAbsent(f.batch, b -> new ArrayList<>()).add(entry);
        }
        List<Object> data = new ArrayList<>();
        for (Map.Entry<String, List<Object>> b : batches.entrySet()) {
            Map<String, Object> batch = new LinkedHashMap<>();
            batch.put("type", b.getKey());
            batch.put("files", b.getValue());
            data.add(batch);
        }
        Map<String, Object> body = BackendStandIn.answer("200", null);
        body.put("data", data);
        return body;
    }

    private synchronized Map<String, Object> file(Request request) {
        File f = files.get(request.query.get("name"));
        if (f == null) {
            return BackendStandIn.answer("404", "No such file");
        }
        downloads.computeIfAbsent(String.valueOf(request.query.get("serial")), s -> new ArrayList<>()).add(f.name);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put(BackendStandIn.RAW, f.content);
        return body;
    }

    // The reader's initial key serial number comes back as the key serial of the loaded keys;
    // the other load files are derived from the reader's certificates.
    private Map<String, Object> injectKeys(Request request) {
        JsonObject in = request.body.getAsJsonObject("keyInjectionFiles");
        String serial = request.field("serialNumber");
        if (in == null || serial == null || !in.has("suggested_iksn_txt") || !in.has("terminal_crt")) {
            return BackendStandIn.answer("1019", "Key injection files missing");
        }
        byte[] iksn = Base64.getMimeDecoder().decode(in.get("suggested_iksn_txt").getAsString());
        byte[] terminal = Base64.getMimeDecoder().decode(in.get("terminal_crt").getAsString());
        Map<String, Object> load = new LinkedHashMap<>();
        for (String name : new String[]{"hsm_crt", "kbpk_0001_rsa", "kbpk_0001_rsa_sig", "dukpt_pin_0001_tr31", "dukpt_sred_0001_tr31"}) {
            byte[] content = ("KEY " + name + " " + Payments.hex(sha256(name.getBytes(StandardCharsets.US_ASCII), terminal)))
                    .getBytes(StandardCharsets.US_ASCII);
            load.put(name, Base64.getEncoder().encodeToString(content));
        }
        load.put("dukpt_pin_iksn_0001_txt", Base64.getEncoder().encodeToString(iksn));
        load.put("dukpt_sred_iksn_0001_txt", Base64.getEncoder().encodeToString(iksn));
        injectedKeys.put(serial, new String(iksn, StandardCharsets.US_ASCII).trim());
        Map<String, Object> body = BackendStandIn.answer("200", null);
        body.put("loadFiles", load);
        return body;
    }

    private static byte[] sha256(byte[] a, byte[] b) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(a);
            return digest.digest(b);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
