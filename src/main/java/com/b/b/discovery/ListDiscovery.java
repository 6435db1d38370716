package com.b.b.discovery;

import com.draterel.printer.core.discovery.DiscoveryException;
import com.draterel.printer.core.discovery.DiscoveryHandler;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Discovery sent to an explicit list of names or addresses. Entries that cannot be resolved are
 * reported to the handler and skipped, so construction continues.
 */
public class ListDiscovery extends AbstractDiscovery {
	/**
	 * Constructs a ListDiscovery with the specified parameters.
	 * 
	 * @param handler A handler that is told about invalid printer names or addresses.
	 * @param printerNames A list of printer names or IP addresses on which to perform discovery.
	 * 
	 * @throws DiscoveryException Thrown if the discovery cannot be constructed.
	 */
	public ListDiscovery(DiscoveryHandler handler, List<String> printerNames) throws DiscoveryException {
		this(handler, printerNames, 6000);
	}

	/**
	 * Constructs a ListDiscovery with the specified parameters.
	 * 
	 * @param handler A handler that is told about invalid printer names or addresses.
	 * @param printerNames A list of printer names or IP addresses on which to perform discovery.
	 * @param timeout The timeout in milliseconds for discovery.
	 * 
	 * @throws DiscoveryException Thrown if the discovery cannot be constructed.
	 */
	public ListDiscovery(DiscoveryHandler handler, List<String> printerNames, int timeout) throws DiscoveryException {
		super(timeout);

		// The handler is required because it is the only channel for reporting bad entries. A null
		// printerNames list throws from the for loop instead.
		if (handler == null) {
			throw new DiscoveryException("A DiscoveryHandler must be supplied");
		}
		
		List<InetAddress> addresses = new ArrayList<InetAddress>();
		for (String printer : printerNames) {
			try {
				// getByName keeps only one address per name, unlike HostDiscovery. If every entry
				// fails, the target array ends up empty.
				addresses.add(InetAddress.getByName(printer));
			}
			catch (UnknownHostException e) {
				handler.onError("An invalid printer name/ip address was provided: " + printer);
			}
		}
		
		targetAddresses = addresses.toArray(new InetAddress[0]);
	}

	@Override
	protected void configureSocket(DiscoverySocket socket) { }
}
