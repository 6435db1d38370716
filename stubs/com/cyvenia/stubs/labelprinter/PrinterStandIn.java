// Printer stand-in (a device, so a plain stand-in, not a rebuilt printer) for tests and runs, on 127.0.0.1
// only. It keeps named settings and answers from them: on its TCP data and status ports the SGD commands
// (! U1 getvar/setvar/do), the JSON queries and sets ({}{...}, "allconfig", alerts) and the host status
// (~HS or getvar device.host_status); on UDP 4201 discovery requests, with a V4 (or V3) packet built from
// the settings; over SNMP v1 (snmp4j agent) get and set of settings mapped to OIDs. device.reset drops
// every link, stays silent for resetMillis and comes back with the settings kept. Files, labels and
// firmware go to its PrinterStorage; ~PP and ~PS pause and resume it; after a firmware download it stays
// silent, then comes back from its reset as the new firmware. A USB link (stubs/com/cyvenia/stubs/usb) hands
// its bytes to receive() and is told by presence when a reset takes the printer away and brings it back.
package com.cyvenia.stubs.labelprinter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrinterStandIn {
	public static final int DISCOVERY_PORT = 4201;
	private static final Pattern SGD = Pattern.compile("^(getvar|setvar|do)\\s+\"([^\"]*)\"(?:\\s+\"([^\"]*)\")?");
	/** OID -> setting served over SNMP */
	private static final Map<String, String> OIDS = new LinkedHashMap<String, String>();
	static {
		OIDS.put("1.3.6.1.2.1.1.5.0", "device.friendly_name");
		OIDS.put("1.3.6.1.2.1.1.6.0", "device.location");
		OIDS.put("1.3.6.1.2.1.43.5.1.1.2.1", "print.tone");
	}

	/** value, and type/range/access for "allconfig" */
	public final Map<String, String> settings = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	private final Map<String, String[]> kinds = new LinkedHashMap<String, String[]>();
	/** bytes received that were no command (print data) */
	public final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/** the print data received so far, as text */
	public String printedText() {
		synchronized (printed) {
			return new String(printed.toByteArray(), StandardCharsets.ISO_8859_1);
		}
	}
	/** the print data received so far, as text, once it holds part */
	public String printedText(final String part) throws Exception {
		await("print data " + part, () -> printedText().contains(part));
		return printedText();
	}
	/** Waits until done holds, 30 s at most: the stand-in takes what it is sent on threads of its own. */
	public static void await(String what, Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; !done.call(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no " + what + " after 30 s");
			}
		}
	}
	/** the files, labels and firmware it is sent */
	public final PrinterStorage storage = new PrinterStorage();
	public int discoveryVersion = 4;
	public long resetMillis = 1000;
	public volatile int resets;
	/** told false when a reset takes the printer away and true when it is back (the USB stand-in's bus) */
	public volatile Consumer<Boolean> presence;

	private final ObjectMapper json = new ObjectMapper();
	private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());
	private ServerSocket dataServer;
	private ServerSocket statusServer;
	private DatagramSocket discovery;
	private Snmp agent;
	private int dataPort;
	private int statusPort;
	private int snmpPort;
	private volatile boolean up;
	private volatile boolean closed;

	public PrinterStandIn() {
		define("appl.name", "V84.20.23Z", "string", "0-32", "R");
		define("appl.link_os_version", "4.3", "string", "0-10", "R");
		define("device.friendly_name", "STANDIN1", "string", "1-17", "RW");
		define("device.product_name", "LP STAND-IN 203dpi", "string", "0-32", "R");
		define("device.unique_id", "SI0001", "string", "0-32", "R");
		define("device.location", "", "string", "0-36", "RW");
		define("device.mac_address", "02:00:00:12:34:56", "string", "0-17", "R");
		define("device.languages", "zpl", "enum", "zpl,line_print,hybrid_xml_zpl", "RW");
		define("print.tone", "15", "integer", "0-30", "RW");
		define("media.speed", "4.0", "double", "2.0-12.0", "RW");
		define("ip.addr", "127.0.0.1", "ipv4-address", "", "RW");
		define("media.status", "ok", "enum", "ok,out", "RW");
		define("head.latch", "ok", "enum", "ok,open", "RW");
		define("device.pause", "0", "bool", "0,1", "RW");
		define("rtc.date", "01-15-2024", "string", "10-10", "RW");
		define("weblink.ip.conn1.location", "", "string", "0-2048", "RW");
		define("weblink.ip.conn2.location", "", "string", "0-2048", "RW");
		define("weblink.ip.conn1.num_connections", "0", "integer", "0-10", "R");
		define("weblink.ip.conn2.num_connections", "0", "integer", "0-10", "R");
		define("odometer.total_print_length", "1234 INCHES", "string", "0-32", "R");
		define("alerts.configured", "", "string", "0-4096", "R");
		define("snmp.get_community_name", "public", "string", "0-19", "RW");
		define("snmp.set_community_name", "public", "string", "0-19", "RW");
		storage.onFirmware = new Runnable() {
			@Override
			public void run() {
				settings.put("appl.name", storage.firmware.replaceFirst("^! PROGRAM\\s*", "").replaceFirst("\\s*~DC.*$", ""));
				reset();
			}
		};
	}

	private void define(String name, String value, String type, String range, String access) {
		settings.put(name, value);
		kinds.put(name, new String[] { type, range, access });
	}

	public synchronized PrinterStandIn start() throws IOException {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		dataServer = listen(local, dataPort);
		statusServer = listen(local, statusPort);
		dataPort = dataServer.getLocalPort();
		statusPort = statusServer.getLocalPort();
		discovery = new DatagramSocket(null);
		discovery.setReuseAddress(true);
		discovery.bind(new InetSocketAddress(local, DISCOVERY_PORT));
		if (agent == null) {
			DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress(local, 0));
			agent = new Snmp(transport);
			agent.addCommandResponder(new CommandResponder() {
				@Override
				public void processPdu(CommandResponderEvent event) {
					answerSnmp(event);
				}
			});
			agent.listen();
			snmpPort = transport.getListenAddress().getPort();
		}
		up = true;
		accept(dataServer);
		accept(statusServer);
		final DatagramSocket socket = discovery;
		thread(new Runnable() {
			@Override
			public void run() {
				answerDiscovery(socket);
			}
		});
		return this;
	}

	public synchronized void stop() throws IOException {
		up = false;
		dataServer.close();
		statusServer.close();
		discovery.close();
		synchronized (clients) {
			for (Socket client : clients) {
				client.close();
			}
			clients.clear();
		}
	}

	public void close() throws IOException {
		closed = true;
		stop();
		agent.close();
	}

	public int dataPort() {
		return dataPort;
	}

	public int statusPort() {
		return statusPort;
	}

	public int snmpPort() {
		return snmpPort;
	}

	/** Drops the links, stays away resetMillis, comes back; weblink slots with a location connect. */
	public void reset() {
		final Consumer<Boolean> told = presence;
		if (told != null) {
			told.accept(false);
		}
		thread(new Runnable() {
			@Override
			public void run() {
				try {
					stop();
					for (String slot : new String[] { "conn1", "conn2" }) {
						String location = settings.get("weblink.ip." + slot + ".location");
						settings.put("weblink.ip." + slot + ".num_connections", location.isEmpty() ? "0" : "1");
					}
					Thread.sleep(resetMillis);
					synchronized (PrinterStandIn.this) {
						if (!closed) {
							resets++; // counted before it answers again; stop() waits for the start
							start();
							if (told != null) {
								told.accept(true);
							}
						}
					}
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	private static ServerSocket listen(InetAddress local, int port) throws IOException {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(local, port));
		return server;
	}

	private static void thread(Runnable task) {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
	}

	private void accept(final ServerSocket server) {
		thread(new Runnable() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket client = server.accept();
						clients.add(client);
						if (!up) {
							client.close();
							return;
						}
						thread(new Runnable() {
							@Override
							public void run() {
								serve(client);
							}
						});
					} catch (IOException e) {
						return;
					}
				}
			}
		});
	}

	// ---- TCP: commands in, answers out

	private void serve(Socket client) {
		StringBuilder pending = new StringBuilder();
		byte[] buffer = new byte[8192];
		try {
			InputStream in = client.getInputStream();
			OutputStream out = client.getOutputStream();
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				receive(pending, buffer, 0, n, out);
			}
		} catch (IOException e) {
			// link dropped
		} finally {
			clients.remove(client);
		}
	}

	/** Takes bytes sent on a link (what is left incomplete stays in pending) and answers each command into out. */
	public void receive(StringBuilder pending, byte[] data, int offset, int length, OutputStream out) throws IOException {
		pending.append(new String(data, offset, length, StandardCharsets.ISO_8859_1));
		for (int used = handle(pending.toString(), out); used > 0; used = handle(pending.toString(), out)) {
			pending.delete(0, used);
		}
	}

	/** Answers the first command of text; returns the characters used, 0 when it is incomplete. */
	private int handle(String text, OutputStream out) throws IOException {
		if (text.isEmpty()) {
			return 0;
		}
		if (!up) {
			return text.length(); // a link accepted just before stop() gets no answer
		}
		int stored = storage.take(text, out);
		if (stored >= 0) {
			return stored;
		}
		if (storage.receivingFirmware()) {
			return text.length();
		}
		if (text.startsWith("~PP") || text.startsWith("~PS")) {
			settings.put("device.pause", text.startsWith("~PP") ? "1" : "0");
			synchronized (printed) {
				printed.write(text.substring(0, 3).getBytes(StandardCharsets.ISO_8859_1));
			}
			return 3;
		}
		if (text.startsWith("! U1 ")) {
			int end = text.indexOf("\r\n");
			if (end < 0) {
				return 0;
			}
			sgd(text.substring(5, end), out);
			return end + 2;
		}
		if (text.startsWith("{}")) {
			int end = jsonEnd(text, 2);
			if (end < 0) {
				return 0;
			}
			json(text.substring(2, end), out);
			return end;
		}
		if (text.startsWith("~HS")) {
			out.write(hostStatus().getBytes(StandardCharsets.ISO_8859_1));
			return 3;
		}
		int next = text.length();
		for (String start : new String[] { "! U1 ", "{}", "~HS", "~PP", "~PS", "~DG", "~DZ", "! CISDF", "! PROGRAM", "^XA" }) {
			int at = text.indexOf(start, 1);
			next = at > 0 ? Math.min(next, at) : next;
		}
		synchronized (printed) {
			printed.write(text.substring(0, next).getBytes(StandardCharsets.ISO_8859_1));
		}
		return next;
	}

	private static int jsonEnd(String text, int from) {
		int depth = 0;
		boolean quoted = false;
		for (int i = from; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quoted) {
				i += c == '\\' ? 1 : 0;
				quoted = c != '"';
			} else if (c == '"') {
				quoted = true;
			} else if (c == '{') {
				depth++;
			} else if (c == '}' && --depth == 0) {
				return i + 1;
			}
		}
		return -1;
	}

	private void sgd(String command, OutputStream out) throws IOException {
		Matcher m = SGD.matcher(command);
		if (!m.find()) {
			return;
		}
		String verb = m.group(1);
		String name = m.group(2);
		String value = m.group(3) == null ? "" : m.group(3);
		if (verb.equals("getvar")) {
			String answer = name.equals("device.host_status") ? hostStatus() : quote(settings.get(name));
			out.write(answer.getBytes(StandardCharsets.ISO_8859_1));
		} else if (verb.equals("setvar")) {
			set(name, value);
		} else {
			set(name, value);
			if (!name.equals("device.reset")) {
				out.write(quote(settings.get(name)).getBytes(StandardCharsets.ISO_8859_1));
			}
		}
	}

	private static String quote(String value) {
		return "\"" + (value == null ? "?" : value) + "\"";
	}

	private void json(String request, OutputStream out) throws IOException {
		ObjectNode reply = json.createObjectNode();
		boolean reset = false;
		for (Map.Entry<String, JsonNode> field : iterable(json.readTree(request))) {
			String name = field.getKey();
			if (field.getValue().isNull()) {
				if (name.equals("allconfig")) {
					reply.set(name, allconfig());
				} else {
					reply.put(name, settings.get(name));
				}
				continue;
			}
			String value = field.getValue().asText();
			if (name.equals("device.reset")) {
				reset = true;
			} else if (name.equals("alerts.add")) {
				String alerts = settings.get("alerts.configured");
				settings.put("alerts.configured", alerts.isEmpty() ? value : alerts + "|" + value);
			} else {
				set(name, value);
			}
			reply.put(name, name.equals("alerts.add") ? value : settings.get(name));
		}
		out.write(json.writeValueAsBytes(reply));
		out.flush();
		if (reset) {
			reset();
		}
	}

	private static Iterable<Map.Entry<String, JsonNode>> iterable(final JsonNode node) {
		return new Iterable<Map.Entry<String, JsonNode>>() {
			@Override
			public java.util.Iterator<Map.Entry<String, JsonNode>> iterator() {
				return node.fields();
			}
		};
	}

	private ObjectNode allconfig() {
		ObjectNode all = json.createObjectNode();
		synchronized (settings) {
			for (Map.Entry<String, String> setting : settings.entrySet()) {
				String[] kind = kinds.get(setting.getKey());
				ObjectNode entry = all.putObject(setting.getKey());
				entry.put("value", setting.getValue());
				entry.put("type", kind == null ? "string" : kind[0]);
				entry.put("range", kind == null ? "0-4096" : kind[1]);
				entry.put("access", kind == null ? "RW" : kind[2]);
				entry.put("readable", true);
				entry.put("writable", kind == null || kind[2].contains("W"));
			}
		}
		return all;
	}

	private void set(String name, String value) {
		if (name.equals("device.reset")) {
			reset();
		} else {
			settings.put(name, value);
		}
	}

	/** ~HS: three STX..ETX lines, 25 fields, flags from the settings. */
	public String hostStatus() {
		String[] f = new String[25];
		java.util.Arrays.fill(f, "0");
		f[0] = "030";
		f[1] = flag(settings.get("media.status").equals("out"));
		f[11] = flag(settings.get("head.latch").equals("open"));
		f[15] = flag(settings.get("device.pause").equals("1"));
		f[17] = "2";
		return "\u0002" + join(f, 0, 12) + "\u0003\r\n\u0002" + join(f, 12, 23) + "\u0003\r\n\u0002" + join(f, 23, 25)
				+ "\u0003\r\n";
	}

	private static String flag(boolean set) {
		return set ? "1" : "0";
	}

	private static String join(String[] fields, int from, int to) {
		StringBuilder line = new StringBuilder();
		for (int i = from; i < to; i++) {
			line.append(i > from ? "," : "").append(fields[i]);
		}
		return line.toString();
	}

	// ---- UDP discovery

	private void answerDiscovery(DatagramSocket socket) {
		byte[] buffer = new byte[64];
		while (!socket.isClosed()) {
			try {
				DatagramPacket request = new DatagramPacket(buffer, buffer.length);
				socket.receive(request);
				if (up && request.getLength() >= 4 && buffer[0] == '.' && buffer[1] == ',' && buffer[2] == ':') {
					byte[] reply = discoveryVersion == 3 ? discoveryV3() : discoveryV4();
					socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
				}
			} catch (IOException e) {
				return;
			}
		}
	}

	public byte[] discoveryV4() {
		byte[] p = new byte[402];
		p[0] = '.';
		p[1] = ',';
		p[2] = ':';
		p[3] = 4;
		p[4] = 2;
		text(p, 8, 5, "STND");
		text(p, 13, 63, settings.get("device.friendly_name"));
		text(p, 76, 32, settings.get("device.product_name"));
		text(p, 108, 16, settings.get("appl.name"));
		text(p, 124, 36, settings.get("device.location"));
		number(p, 168, 4, (settings.get("media.status").equals("out") ? 0x01 : 0)
				| (settings.get("head.latch").equals("open") ? 0x04 : 0)
				| (settings.get("device.pause").equals("1") ? 0x10000 : 0));
		number(p, 184, 4, 0x01);
		text(p, 188, 32, settings.get("device.unique_id"));
		mac(p, 324);
		number(p, 330, 2, 4);
		address(p, 332, settings.get("ip.addr"));
		address(p, 336, "255.0.0.0");
		number(p, 344, 2, dataPort);
		number(p, 346, 2, 4 | 8);
		number(p, 348, 4, 1);
		number(p, 352, 4, 1);
		number(p, 360, 2, 8);
		number(p, 398, 2, statusPort);
		String[] version = settings.get("appl.link_os_version").split("\\.");
		p[400] = (byte) Integer.parseInt(version[0]);
		p[401] = (byte) Integer.parseInt(version[1]);
		return p;
	}

	public byte[] discoveryV3() {
		byte[] p = new byte[375];
		p[0] = '.';
		p[1] = ',';
		p[2] = ':';
		p[3] = 3;
		text(p, 4, 8, "SI-1");
		text(p, 12, 20, settings.get("device.product_name"));
		text(p, 39, 10, settings.get("appl.name"));
		text(p, 49, 5, "STND");
		mac(p, 54);
		text(p, 60, 10, settings.get("device.unique_id"));
		p[70] = 1;
		address(p, 72, settings.get("ip.addr"));
		address(p, 76, "255.0.0.0");
		text(p, 84, 25, settings.get("device.friendly_name"));
		p[358] = 1;
		text(p, 359, 16, "PRINTER");
		return p;
	}

	private static void text(byte[] p, int offset, int length, String value) {
		byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(bytes, 0, p, offset, Math.min(length, bytes.length));
	}

	private static void number(byte[] p, int offset, int length, int value) {
		for (int i = length - 1; i >= 0; i--, value >>>= 8) {
			p[offset + i] = (byte) value;
		}
	}

	private static void address(byte[] p, int offset, String dotted) {
		String[] parts = dotted.split("\\.");
		for (int i = 0; i < 4; i++) {
			p[offset + i] = (byte) Integer.parseInt(parts[i]);
		}
	}

	private void mac(byte[] p, int offset) {
		String[] parts = settings.get("device.mac_address").split(":");
		for (int i = 0; i < 6; i++) {
			p[offset + i] = (byte) Integer.parseInt(parts[i], 16);
		}
	}

	// ---- SNMP v1 agent

	private void answerSnmp(CommandResponderEvent event) {
		PDU request = event.getPDU();
		if (request == null || !up) {
			return;
		}
		boolean set = request.getType() == PDU.SET;
		String community = new String(event.getSecurityName(), StandardCharsets.ISO_8859_1);
		if (!community.equals(settings.get(set ? "snmp.set_community_name" : "snmp.get_community_name"))) {
			return;
		}
		PDU response = new PDU(request);
		response.setType(PDU.RESPONSE);
		for (int i = 0; i < response.size(); i++) {
			VariableBinding binding = response.get(i);
			String name = OIDS.get(binding.getOid().toDottedString());
			if (name == null || (request.getType() != PDU.GET && !set)) {
				response.setErrorStatus(PDU.noSuchName);
				response.setErrorIndex(i + 1);
				break;
			}
			if (set) {
				settings.put(name, binding.getVariable().toString());
			}
			String value = settings.get(name);
			binding.setVariable(value.matches("-?\\d+") ? new Integer32(Integer.parseInt(value)) : new OctetString(value));
		}
		try {
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
					event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
					event.getStateReference(), new StatusInformation());
		} catch (Exception e) {
			// client gone
		}
		event.setProcessed(true);
	}
}
