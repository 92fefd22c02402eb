/*
 * Sorts a newly accepted cloud socket by session type and hands it to the matching handler.
 * dispatchDiscriminator starts a service thread. That thread reads a validator and a session
 * prelude under a short timeout, then switches to the long operational timeout. Management
 * requests are then closed, multiplexor requests go to a cloud multiplexor, and every other
 * request gets its own handler thread. Failed validations are counted per address by one shared
 * background runner, which logs and resets the counts each reporting period.
 */
package com.lanrevel.tcpip;

import com.lanrevel.database.central.FevCloudRequestHandler;
import com.lanrevel.database.central.threads.FevCentralLocalSessionRequestHandlerThread;
import com.lanrevel.database.local.FevSessionPrelude;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.object.FevObject;
import com.lanrevel.tcpip.mulitplexor.FevCloudMultiplexor;
import com.lanrevel.threads.FevClientDiscriminatorServiceThread;
import com.lanrevel.threads.FevTransitoryServiceThreadRunnable;
import com.lanrevel.util.Log;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

public class FevCloudClientRequestDiscriminator extends FevTransitoryServiceThreadRunnable {

	private final static int SOCKET_DISCRIMINATION_TIME_OUT = 5000;
	/**
	 * Replaces the discrimination timeout once the prelude is accepted; setTimeout ignores both
	 * values for private-server sockets.
	 */
	private final static int SOCKET_OPERATIONAL_TIME_OUT = 120000;

	private final static int MAX_PRELUDE_SIZE = 1024;
	private final static int MIN_PRELUDE_SIZE = 64;
	
	private FevCloudReplySocket cloudReplySocket;
	
	public FevCloudClientRequestDiscriminator(FevCloudReplySocket cloudReplySocket) {
		this.cloudReplySocket = cloudReplySocket;
	}

	@Override
	public boolean runService() {
		try {
			processRequest(cloudReplySocket);
		}
		catch (FevStreamException e) {
			try {
				cloudReplySocket.close();
			}
			catch (FevStreamException e1) {
			}
		}
		
		return true;
	}
	
	private void processRequest(FevCloudReplySocket cloudReplySocket) throws FevStreamException {
		FevSessionPrelude sessionPrelude = null;
		
		try {
			// With 5000 ms set, a client that stalls during the prelude is dropped by the catch
			// below after five seconds.
			cloudReplySocket.setTimeout(SOCKET_DISCRIMINATION_TIME_OUT);
			sessionPrelude = getSessionPrelude(cloudReplySocket); 
			// A null prelude means the leading validator long was missing or wrong, so the address
			// is counted as unauthorized before closing.
			if (sessionPrelude == null) {
				handleUnauthorizedIP(cloudReplySocket.getIPAddressString());
				cloudReplySocket.close();
				return;
			}
			cloudReplySocket.setTimeout(SOCKET_OPERATIONAL_TIME_OUT);
		}
		catch (Exception e) {		
			Log.infoInterest("Exception while trying to read client prelude (%s) - ip: %s", e, cloudReplySocket.getIPAddressString());			
			cloudReplySocket.close();
			return;
		}

		try {
			// Routing runs after the operational timeout is set, so whichever handler takes the
			// socket inherits the 120000 ms read timeout.
			if (sessionPrelude.isManagementRequest()) {
				// management requests are not handled here
				cloudReplySocket.close();
			}
			else if (sessionPrelude.isMultiplexorRequest()) {
				new FevCloudMultiplexor(cloudReplySocket, sessionPrelude);
			}
			else {		
				FevCentralLocalSessionRequestHandlerThread requestHandlerThread = new FevCentralLocalSessionRequestHandlerThread(new FevCloudRequestHandler(cloudReplySocket, sessionPrelude)); 
				requestHandlerThread.start();
			}
		}
		catch (Exception e) {
			Log.infoInterest("Cloud Client Listener: Exception (%s) trying to handle client request - going back to listening", e);
		}
	}
	
	/**
	 * Counts failed validations per address string and, on its own thread, logs and clears them
	 * every period; the lock keeps increments and the log-and-reset pass from interleaving.
	 */
	private static class FevUnauthorizedReportingRunner extends FevObject implements Runnable {
		
		private static HashMap<String, Integer> unauthorizedIPEvents = new HashMap<String, Integer>();
		private ReentrantLock reportingLock = new ReentrantLock(true);
		/**
		 * Passed to Thread.sleep, so 86400000 ms gives one report every 24 hours.
		 */
		private int reportingPeriod = 86400000;

		public void run() {
			while (true) {
				try {
					Thread.sleep(reportingPeriod);
				}
				catch (InterruptedException e) {
					// An interrupt ends reporting for good; handleUnauthorizedIP will not start a
					// new thread because the static thread field stays non-null.
					return;
				}
				
				reportingLock.lock();
				
				try {
					Iterator<String> keySetIterator = unauthorizedIPEvents.keySet().iterator();
					while (keySetIterator.hasNext()) {
						String key = keySetIterator.next();
						int count = unauthorizedIPEvents.get(key);
						Log.infoBad("Unauthorized IP: %s - %d", key, count);
					}
					// Swapping in a fresh map resets every count: an address rejected three times
					// before a report and once after shows 1 in the next report.
					unauthorizedIPEvents = new HashMap<String, Integer>();
				}
				finally {
					reportingLock.unlock();
				}				
			}
		}	
			
		/**
		 * The first sighting stores 1 and each later one adds 1, so three rejections from one
		 * address log as 3.
		 */
		public void setUnauthorizedIPEvent(String unauthorizedAddressString) {
			reportingLock.lock();
			try {
				Integer count = unauthorizedIPEvents.get(unauthorizedAddressString);
				if (count == null) {
					unauthorizedIPEvents.put(unauthorizedAddressString, 1);
				}
				else {
					unauthorizedIPEvents.put(unauthorizedAddressString, count + 1);
				}
			}
			finally {
				reportingLock.unlock();
			}
		}
	}
	
	private static Thread unauthorizedIPReportingThread;
	private static FevUnauthorizedReportingRunner unauthorizedReportingRunner;

	private void handleUnauthorizedIP(String unauthorizedAddressString) {
		
		// The class lock ensures only one reporting thread starts even when several discriminators
		// reject clients at once; the record call runs outside it because the runner has its own
		// lock.
		synchronized (FevCloudClientRequestDiscriminator.class) {
			if (unauthorizedIPReportingThread == null) {
				unauthorizedReportingRunner = new FevUnauthorizedReportingRunner();
				unauthorizedIPReportingThread = new Thread(unauthorizedReportingRunner);
				unauthorizedIPReportingThread.start();
			}
		}
		unauthorizedReportingRunner.setUnauthorizedIPEvent(unauthorizedAddressString);		
	}
	
	/**
	 * Returns null only when the validator check fails; errors while reading or parsing the
	 * payload propagate as exceptions.
	 */
	private FevSessionPrelude getSessionPrelude(FevCloudReplySocket cloudReplySocket) throws FevStreamException {

		if (!cloudReplySocket.readAndTestValidator()) {
			return null;
		}
		
		byte[] data = null;
		
		// Private-server connections use the plain byte-array read with no size bounds; all others
		// use the encrypted read bounded by MIN_PRELUDE_SIZE and MAX_PRELUDE_SIZE.
		if (cloudReplySocket.isPrivateServer()) {
			data = cloudReplySocket.allocateAndReadByteArray();
		}
		else {
			
			data = cloudReplySocket.allocateAndReadEncryptedByteArray(MIN_PRELUDE_SIZE, MAX_PRELUDE_SIZE);
			
		}
		
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		FevInputStream dataStream = FevInputStream.getWrappedStream(bais);
		
		return new FevSessionPrelude(dataStream);
	}

	/**
	 * Returns once the discriminator thread is started; a failure to create or start it is only
	 * logged.
	 */
	public static void dispatchDiscriminator(FevCloudReplySocket cloudReplySocket) {
		
		try {
			FevClientDiscriminatorServiceThread discriminatorServiceThread = null;
			
			discriminatorServiceThread = new FevClientDiscriminatorServiceThread(new FevCloudClientRequestDiscriminator(cloudReplySocket));
										
			discriminatorServiceThread.setName("Discriminator Thread");
			discriminatorServiceThread.start();
		}
		catch (Exception e) {
			Log.infoInterest("Cloud Client Listener: Exception (%s) trying to dispatch a discriminator - going back to listening", e);			
		}						
	}

}
