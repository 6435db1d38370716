package com.draterel.printer.weblink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvenia.stubs.labelprinter.PrinterStandIn;
import com.draterel.printer.link.TcpConnection;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 5: the cloud link is set, the printer reset, found again and the link verified. */
public class WeblinkConfiguratorTest {
	@Test(timeout = 120000)
	public void configureSetsTheLocationResetsAndReconnects() throws Exception {
		System.setProperty("printer.discovery.address", "127.0.0.1");
		PrinterStandIn printer = new PrinterStandIn().start();
		try {
			// A CopyOnWriteArrayList lets steps be added from whichever thread reports them.
			final List<PrinterCommand> steps = new CopyOnWriteArrayList<PrinterCommand>();
			WeblinkConfigurator configurator = new WeblinkConfigurator(new TcpConnection("127.0.0.1", printer.dataPort()));
			configurator.configure("https://cloud.example.com:8443/link", ConnectionMode.AUTO_SELECT, new ProgressListener() {
				@Override
				public void onStep(PrinterCommand step) {
					steps.add(step);
				}
			});
			assertEquals(ConfigStatus.SUCCESSFULLY_COMPLETED, configurator.getStatus());
			assertEquals("https://cloud.example.com:8443/link", printer.settings.get("weblink.ip.conn2.location"));
			assertEquals("1", printer.settings.get("weblink.ip.conn2.num_connections"));
			assertEquals(1, printer.resets);
			assertTrue(steps.indexOf(PrinterCommand.RestartPrinter) < steps.indexOf(PrinterCommand.ReconnectToPrinter));
		} finally {
			printer.close();
		}
	}
}
