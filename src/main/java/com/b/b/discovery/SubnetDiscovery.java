package com.b.b.discovery;

import com.draterel.printer.core.discovery.DiscoveryException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Discovery sent to every host in one /24 range. Host numbers are limited to 1 through 254, which
 * excludes .0 and .255.
 */
public class SubnetDiscovery extends AbstractDiscovery {
	private static final int minHost = 1;
	private static final int maxHost = 254;
	private static final String malformedMessage = "Malformed subnet search address";

	/**
	 * Constructs a SubnetDiscovery with the given parameters.
	 * 
	 * @param subnetPrefix A string specifying the subnet range on which to perform device discovery.  For example: 192.168.1.*, or 192.168.1.100-120.
	 * 
	 * @throws DiscoveryException Thrown if the discovery cannot be constructed
	 */
	public SubnetDiscovery(String subnetPrefix) throws DiscoveryException {
		this(subnetPrefix, 6000);
	}
	
	/**
	 * Constructs a SubnetDiscovery with the given parameters.
	 * 
	 * @param subnetPrefix A string specifying the subnet range on which to perform device discovery.  For example: 192.168.1.*, or 192.168.1.100-120.
	 * @param timeout The maximum amount of time in milliseconds on which to search for printers
	 * @throws DiscoveryException Thrown if the discovery cannot be constructed
	 */
	public SubnetDiscovery(String subnetPrefix, int timeout) throws DiscoveryException {
		super(timeout);

		targetAddresses = parseSubnet(subnetPrefix);
	}
	

	@Override
	protected void configureSocket(DiscoverySocket socket) { }
	
	private static int parseOctetOrDefault(String octet, int defaultValue) {
		return hasText(octet) ? parseLastOctet(octet) : defaultValue;
	}

	private static boolean isValidRange(int startHost, int endHost) {
		return (startHost >= minHost && startHost <= maxHost) &&
			(endHost >= minHost && endHost <= maxHost) &&
			 startHost <= endHost;
	}

	/**
	 * Each octet in the pattern takes up to three digits, so an input such as 999 can match. Only
	 * the host part is range-checked, and the first three octets are checked when they are
	 * resolved.
	 */
	private static InetAddress[] parseSubnet(String subnetPrefix) throws DiscoveryException {
		if (subnetPrefix == null) {
			throw new DiscoveryException(malformedMessage);
		}

		// first three octets, then an optional host, host range or "*"
		String subnetPrefixPattern = "^([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3})\\.?((([0-9]{1,3})(\\-([0-9]{1,3}|\\*))?)|\\*)?$";
		Matcher matcher = Pattern.compile(subnetPrefixPattern).matcher(subnetPrefix);
		if (!matcher.find()) {
			throw new DiscoveryException(malformedMessage);
		}

		return expandRange(matcher);
	}

	/**
	 * The group indices follow the pattern: 1 is the prefix, 2 is the host part, 4 is the start
	 * host and 6 is the end host. A bare prefix such as 192.168.1 leaves group 2 null and is
	 * rejected.
	 */
	private static InetAddress[] expandRange(Matcher matcher) throws DiscoveryException {
		int startHost = minHost;
		int endHost = maxHost;

		String lastOctetLowerBound = matcher.group(2);
		if (lastOctetLowerBound == null) {
			throw new DiscoveryException(malformedMessage);
		}
		else if (!lastOctetLowerBound.equals("*")) {
			startHost = parseInt(matcher.group(4));
			endHost = parseOctetOrDefault(matcher.group(6), startHost);

			// A reversed range such as 120-100, or a host of 0 or 255, is rejected before any
			// address is built.
			if (!isValidRange(startHost, endHost)) {
				throw new DiscoveryException(malformedMessage);
			}
		}
		
		List<InetAddress> addresses = new ArrayList<InetAddress>();
		for (int host = startHost; host <= endHost; host++) {
			try {
				// Literal dotted addresses resolve without DNS. A prefix octet above 255 fails
				// here and is reported as malformed.
				addresses.add(InetAddress.getByName(matcher.group(1) + "." + host));
			}
			catch (UnknownHostException e) {
				throw new DiscoveryException(malformedMessage);
			}
		}
		
		return addresses.toArray(new InetAddress[0]);
	}
	
	private static int parseInt(String input) throws DiscoveryException {
		if (input == null) {
			throw new DiscoveryException(malformedMessage);
		}
		
		return Integer.valueOf(input);
	}

	private static boolean hasText(String str) {
		return str != null && str.length() > 0;
	}

	private static int parseLastOctet(String input) {
		return input.equals("*") ? maxHost : Integer.valueOf(input);
	}
}
