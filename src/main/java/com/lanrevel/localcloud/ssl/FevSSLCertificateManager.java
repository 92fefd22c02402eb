package com.lanrevel.localcloud.ssl;

import com.lanrevel.localcloud.http.client.FevHttpsConnection;
import com.lanrevel.util.Log;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * Supplies the SSL socket factory that FevHttpsConnection opens its sockets with.
 */
public class FevSSLCertificateManager {

	/**
	 * Installs the socket factory of the JDK's default SSL context, which checks server
	 * certificates against the JDK's trusted certificate authorities. The default context is one
	 * shared instance, so installing again only sets the same factory again.
	 */
	public static void installFevSSLCertificateManager() {
		try {
			SSLContext sslContext = SSLContext.getDefault();
			FevHttpsConnection.installCloudSSLSocketFactory(sslContext.getSocketFactory());
		} catch (NoSuchAlgorithmException e) {
			Log.fatal("Cannot get default SSL context " + e);
		}
	}

}
