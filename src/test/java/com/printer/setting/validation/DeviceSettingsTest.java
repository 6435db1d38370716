package com.printer.setting.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvenia.stubs.labelprinter.PrinterStandIn;
import com.draterel.printer.core.LabelJob;
import com.draterel.printer.link.TcpStatusConnection;
import com.draterel.printer.model.AlertCondition;
import com.draterel.printer.model.AlertDestination;
import com.draterel.printer.model.SettingNotFoundException;
import com.draterel.printer.util.ZipArchive;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Job 3: all settings and alerts of the printer, kept in a profile file. */
public class DeviceSettingsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private PrinterStandIn printer;
	private TcpStatusConnection link;

	@Before
	public void start() throws Exception {
		printer = new PrinterStandIn().start();
		link = new TcpStatusConnection("127.0.0.1", printer.statusPort());
		link.open();
	}

	@After
	public void stop() throws Exception {
		link.disconnect();
		printer.close();
	}

	@Test
	public void readAndSetSettingsThenSaveThemToAFile() throws Exception {
		DeviceSettings device = new DeviceSettings(link);
		Map<String, String> all = device.getAllValues();
		assertEquals("15", all.get("print.tone"));
		assertTrue(device.isReadOnly("appl.name"));
		device.setValue("print.tone", "20");
		assertEquals("20", device.getValue("print.tone"));
		assertEquals("20", printer.settings.get("print.tone"));
		try {
			// A value the printer rejects and a write to a read-only setting both end in
			// SettingNotFoundException.
			device.setValue("print.tone", "31");
			fail();
		} catch (SettingNotFoundException expected) {
		}
		try {
			device.setValue("appl.name", "X");
			fail();
		} catch (SettingNotFoundException expected) {
		}

		File profile = new File(folder.getRoot(), "printer.zprofile");
		new ZipArchive(profile.getPath()).addBytes("settings.json",
				new SettingsFile(device.getSettings()).toJson().getBytes());
		FileSettings file = new FileSettings(profile.getPath());
		assertEquals("20", file.getValue("print.tone"));
		file.setValue("print.tone", "5");
		// A new FileSettings rereads the file, showing that setValue wrote the change into the
		// profile.
		assertEquals("5", new FileSettings(profile.getPath()).getValue("print.tone"));
	}

	@Test
	public void alertsAreAddedReadAndCleared() throws Exception {
		AlertCodec alerts = new AlertCodec(link);
		LabelJob paperOut = new LabelJob(AlertCondition.PAPER_OUT, AlertDestination.SDK, "Title", false,
				true, "printer1", 1, false);
		// The same alert is added twice and both copies come back, so duplicates are kept.
		alerts.addAlerts(Arrays.asList(paperOut, paperOut));
		List<LabelJob> read = alerts.getAlerts();
		assertEquals(2, read.size());
		assertEquals("printer1", read.get(0).getSubtitle());
		assertTrue(read.get(1).getMirrored());
		alerts.clearAlerts();
		// After clearing, an empty list is returned, not null.
		assertEquals(Collections.emptyList(), alerts.getAlerts());
	}
}
