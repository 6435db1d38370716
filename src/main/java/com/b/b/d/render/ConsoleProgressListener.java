/*
 * Wraps another PrintJob, forwarding every call to it. When verbose, it also prints firmware
 * flashing messages and a text progress bar to standard output. The bar is redrawn in place with
 * backspaces: it has 20 cells, each star stands for 5 percent, and the two-digit percent sits in
 * the 10th and 11th cells. lastPercent holds the last value drawn, so the header prints once and
 * unchanged percents are not redrawn.
 */
package com.b.b.d.render;

import com.draterel.printer.core.ConfigurablePrinter;
import com.draterel.printer.core.PrintJob;
import com.draterel.printer.util.StringUtils;

public class ConsoleProgressListener
        implements PrintJob {
    private PrintJob delegate;
    private boolean verbose;
    private String deviceName;
    private String firmwareName;
    /**
     * -1 means no bar has been drawn yet. Nothing sets it back, so the header prints only on the
     * first verbose call during the object's life.
     */
    private int lastPercent = -1;

    public ConsoleProgressListener(boolean verbose, String deviceName, String firmwareName, PrintJob delegate) {
        this.delegate = delegate;
        this.verbose = verbose;
        this.deviceName = deviceName;
        this.firmwareName = firmwareName;
    }

    @Override
    public void reset() {
        if (this.verbose) {
            System.out.format("%s accepted firmware file %s%n", new Object[]{this.deviceName, this.firmwareName});
            System.out.format("Flashing firmware to printer...%n", new Object[0]);
        }
        this.delegate.reset();
    }

    @Override
    public void setPosition(int current, int total) {
        if (this.verbose) {
			if (lastPercent == -1) {
				System.out.format("FW download progress : [%20s]", new Object[] { " " });
			}
			// The percent is truncated, not rounded: 199 of 200 gives 99.
			int percent = (int) ((double) current / (double) total * 100.0);
			if (percent == 100) {
				// Twelve backspaces return to the percent cells (2 digits, 9 cells and the
				// bracket). "100" plus 8 stars refills exactly those 12 characters and then ends
				// the line.
				System.out.format("%s", new Object[] { StringUtils.repeat("\b", 12) });
				System.out.format("%s", new Object[] { "100" });
				System.out.format("%s]%n", new Object[] { StringUtils.repeat("*", 8) });
			} else if (lastPercent != percent) {
				lastPercent = percent;
				int stars = lastPercent / 5;
				String _percentStr = String.format("%02d", new Object[] { Integer.valueOf(lastPercent) });
				if ((lastPercent % 5) == 0) {
					// Twenty-one backspaces return to just after the opening bracket, so the whole
					// bar is redrawn. At 35 this prints 7 stars, "35" and nine blanks. At 60 it
					// prints 9 stars, "60" and one star, because stars 10 and 11 sit under the
					// digits.
					System.out.format("%s", new Object[] { StringUtils.repeat("\b", 21) });
					if (stars < 10) {
						System.out.format("%-9s", new Object[] { StringUtils.repeat("*", stars) });
						System.out.format("%-11s]", new Object[] { _percentStr });
					} else {
						System.out.format("%-9s", new Object[] { StringUtils.repeat("*", 9) });
						System.out.format("%-2s", new Object[] { _percentStr });

						if ((stars - 11) >= 0) {
							stars -= 11;
						} else {
							stars = 0;
						}
						System.out.format("%-9s]", new Object[] { StringUtils.repeat("*", stars) });
					}
				} else {
					// Between 5 percent steps only the digits and the right half change. At 37 it
					// prints "37" followed by nine blanks, because below 11 stars the right half
					// stays empty.
					System.out.format("%s", new Object[] { StringUtils.repeat("\b", 12) });
					System.out.format("%-2s", new Object[] { _percentStr });
					if (stars < 11) {
						System.out.format("%-9s]", new Object[] { " " });
					} else {
						if ((stars - 11) >= 0) {
							stars -= 11;
						} else {
							stars = 0;
						}
						System.out.format("%-9s]", new Object[] { StringUtils.repeat("*", stars) });
					}
				}
			}
		}
        this.delegate.setPosition(current, total);
    }

    @Override
    public void onStatus(ConfigurablePrinter printer, String fwMsg) {

        if (this.verbose) {
            System.out.format("%s is back online with address %s and firmware version %s%n", new Object[]{this.deviceName, printer == null ? "unknown" : printer.getConnection().describe(), fwMsg});
        }

        this.delegate.onStatus(printer, fwMsg);
    }
}
