/*
 * Runs a multiplexor stream handler as a named service thread through FevServiceThread.
 */
package com.lanrevel.tcpip.mulitplexor;

import com.lanrevel.threads.FevServiceThread;

public class FevStreamHandlerThread extends FevServiceThread {

	public FevStreamHandlerThread(FevMultiplexorStreamHandler streamHandler,
			String threadName) {
		super(streamHandler, threadName);
	}

}
