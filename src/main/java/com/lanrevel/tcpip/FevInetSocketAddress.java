/*
 * Pairs an address wrapper with a port and builds a new JDK InetSocketAddress from the raw address
 * on every call.
 */
package com.lanrevel.tcpip;

import com.lanrevel.object.FevObject;

import java.net.InetSocketAddress;

public class FevInetSocketAddress extends FevObject {

	private FevInetAddress inetAddress;
	private int port;
	
	public FevInetSocketAddress(FevInetAddress inetAddress, int port) {
		this.inetAddress = inetAddress;
		this.port = port;
	}
	
	public InetSocketAddress getRawInetSocketAddress() {
		return new InetSocketAddress(inetAddress.getRawInetAddress(), port);
	}

}
