/*
 * Wraps a JDK InetAddress, so comparison, hashing and printing all follow the wrapped address.
 * Factories build one from raw bytes or from a host name. Name lookups are cached in a static map,
 * so a name resolved once returns the same instance on later calls.
 */
package com.lanrevel.tcpip;

import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;

public class FevInetAddress extends FevObject {

	static public FevInetAddress getByAddress(byte[] ipAddressBytes) throws UnknownHostException {
		return new FevInetAddress(InetAddress.getByAddress(ipAddressBytes));
	}
	
	/**
	 * A failed lookup throws before anything is stored, so the same name is tried again on the
	 * next call; stored entries are never removed or refreshed.
	 */
	static private HashMap<String, FevInetAddress> getByNameMap = new HashMap<String, FevInetAddress>();
	static public FevInetAddress getByName(String URL) throws UnknownHostException {
		FevInetAddress inetAddress = getByNameMap.get(URL);
		if (inetAddress == null) {
			inetAddress = new FevInetAddress(InetAddress.getByName(URL));
			getByNameMap.put(URL, inetAddress);
		}
		return inetAddress;
	}
	
	private InetAddress inetAddress;
	
	public FevInetAddress(InetAddress inetAddress) {
		this.inetAddress = inetAddress;
	}
	
	public FevInetAddress(String ipString) {
		try {
			inetAddress = InetAddress.getByName(ipString);
		} catch (UnknownHostException e) {
			Log.fatal("Bad format for Inet address: %s", ipString);
		}
	}

	public byte[] getAddress() {
		return inetAddress.getAddress();
	}

	public InetAddress getRawInetAddress() {
	    return inetAddress;
    }

	public String getHostAddress() {
		return inetAddress.getHostAddress();
	}

	public int hashCode() {
		return inetAddress.hashCode();
	}

	/**
	 * Equality and hash both follow the wrapped address, so wrappers of equal addresses behave as
	 * the same map key.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof FevInetAddress)) {
			return false;
		}
		FevInetAddress comparisonInetAddress = (FevInetAddress) o;
		return inetAddress.equals(comparisonInetAddress.getRawInetAddress());
	}	

	public String toString() {
		return inetAddress.toString();
	}
}
