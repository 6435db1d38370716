/*
 * Builds, once per printer device, the set of port adapters that callers use to reach the printer,
 * and hands them out through PrinterPort getters. The file list, variable, graphics and control
 * ports are created for every device. The status port, the CPCL port and the reported mode depend
 * on the device language read in the constructor. Getters return the same instances on each call,
 * so all callers share one adapter per port.
 */
package com.b.a.c.adapter;

import com.draterel.api.common.PrinterException;
import com.draterel.api.printer.ControlPort;
import com.draterel.api.printer.CpclPort;
import com.draterel.api.printer.FileListPort;
import com.draterel.api.printer.GraphicsPort;
import com.draterel.api.printer.PrinterMode;
import com.draterel.api.printer.PrinterPort;
import com.draterel.api.printer.ProtocolBase;
import com.draterel.api.printer.StatusPort;
import com.draterel.api.printer.VariablePort;
import com.draterel.printer.core.PrinterLanguage;

/**
 * Public adapter wrapping the label printer engine.
 */
public class PrinterAdapter implements PrinterPort {
	private com.draterel.printer.core.PrinterDevice printer;

	private FileListPort fileListPort;
	private VariablePort variablePort;
	private GraphicsPort graphicsPort;
	private ControlPort controlPort;

	private StatusPort statusPort;
	private CpclPort cpclPort;
	private PrinterMode printerMode;

	public PrinterAdapter(com.draterel.printer.core.PrinterDevice engine) {
		printer = engine;
		fileListPort = new FileListAdapter(printer);
		variablePort = new VariableAdapter(printer);
		graphicsPort = new GraphicsAdapter(printer);
		controlPort = new ControlAdapter(printer);

		// A ZPL device gets no status or CPCL port, so getStatusPort and getCpclPort return null;
		// callers should check getPrinterMode first. Every other language is reported as CPCL
		// mode.
		if (printer.getInfo() == PrinterLanguage.ZPL) {
			statusPort = null;
			cpclPort = null;
			printerMode = PrinterMode.ZPL;
		}
		else {
			statusPort = new StatusAdapter(printer);
			cpclPort = new CpclAdapter(printer);
			printerMode = PrinterMode.CPCL;
		}
	}

	// PrinterPort interface methods
	@Override
	public PrinterMode getPrinterMode() {
		return printerMode;
	}
	@Override
	public FileListPort getFileListPort() {
		return fileListPort;
	}
	@Override
	public VariablePort getVariablePort() {
		return variablePort;
	}
	@Override
	public GraphicsPort getGraphicsPort() {
		return graphicsPort;
	}
	@Override
	public ControlPort getControlPort() {
		return controlPort;
	}
	@Override
	public ProtocolBase getProtocol() throws PrinterException {
		// Creates a new factory and a new protocol on every call instead of caching one.
		ProtocolFactory factory = new ProtocolFactory();
		return factory.createProtocol(printer);
	}
	@Override
	public StatusPort getStatusPort() {
		return statusPort;
	}
	@Override
	public CpclPort getCpclPort() {
		return cpclPort;
	}
	@Override
	public com.draterel.printer.core.PrinterDevice getPrinter() {
		return null;
	}

}
