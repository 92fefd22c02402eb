package com.lanrevel.tcpip;

import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevmain.FevSleepDetector;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

/**
 * Sends requests queued in requestPipe to the cloud server as control bytes and reads indicator
 * bytes back, passing replies to replyPipe for readData.
 */
public class FevLocalRequestSocketHandler extends FevRequestSocketHandler {

	private final static int SERVICE_STATUS_NORMAL_TERMINATION = 0;
	private final static int SERVICE_STATUS_INTERRUPTED = 1;
	private final static int SERVICE_STATUS_RUNNING = 2;
	private final static int SERVICE_STATUS_ERROR = 3;

	////////////////////////////////////////////////////////////////
	// CONSTRUCTOR
	////////////////////////////////////////////////////////////////

	public FevLocalRequestSocketHandler(FevInputStream in, FevOutputStream out) {
		super(in, out);
		Log.logIfAssignmentDebugOn("Local request socket handler created.");
	}

	public void shutDownProcessing() {
		Log.logIfAssignmentDebugOn("Local request socket handler being shut down.");
		// The flag is set and the thread interrupted under the same lock that actualRunService
		// holds while writing. A write already in progress finishes first, and no new one starts
		// once shutdown is true.
		shutdownLock.lock();
		try {
			shutdown = true;
			getServiceThread().interrupt();
		} finally {
			shutdownLock.unlock();
		}
	}

	////////////////////////////////////////////////////////////////
	// RUN SERVICE
	////////////////////////////////////////////////////////////////

		// This runService checks the status returned by actualRunService.
		// If the status is RUNNING, it calls actualRunService again. Otherwise,
		// it returns (an unknown status is reported as fatal).

	@Override
	public boolean runService() {
		// Only RUNNING loops back for the next request. Every other status ends the service.
		while (true) {
			int serviceStatus = actualRunService();
			switch (serviceStatus) {
			case SERVICE_STATUS_NORMAL_TERMINATION:
				return true;
			case SERVICE_STATUS_INTERRUPTED:
				return false;
			case SERVICE_STATUS_RUNNING:
				continue;
			case SERVICE_STATUS_ERROR:
				// Check if the computer has been sleeping
				if (FevLocalMain.getLocalMain() != null && FevLocalMain.getLocalMain().hasBeenSleeping()) {
					FevSleepDetector.restartFormever();
				}
				return false;
			default:
				Log.fatal("Unknown service status: %d", serviceStatus);
			}
		}
	}

	////////////////////////////////////////////////////////////////
	// Actual Run Service
	////////////////////////////////////////////////////////////////

		// Sends the next queued request (or a keep alive when none arrives in time)
		// and then reads indicator bytes from the cloud server until the exchange ends.

	private int actualRunService() {

		FevPair<Byte, byte[]> requestElement = null;
		byte[] request = null;

		try {
			// Waits at most 30000 ms (30 s). A null element means nothing was queued in time, and
			// a keep alive is sent instead. An interrupt here returns INTERRUPTED, which
			// runService turns into false.
			requestElement = requestPipe.get(30000);
		} catch (InterruptedException ine) {
			return SERVICE_STATUS_INTERRUPTED;
		}

		// The lock is taken only after the wait, so shutDownProcessing can interrupt a waiting
		// thread without blocking on the lock.
		shutdownLock.lock();
		try {
			if (shutdown) {
				return SERVICE_STATUS_NORMAL_TERMINATION;
			}
			if (requestElement != null) {
				byte controlByte = 0;
				if (requestElement != null) {
					controlByte = requestElement.getFirst();
					request = requestElement.getSecond();
				}
				// Only control bytes 30, 31 and 32 are written. Any other value returns ERROR
				// without writing anything.
				switch (controlByte) {
				case 30:
					try {
						out.writeByte((byte) 41);
						// Only control byte 30 carries a payload, written as a sized array after
						// the leading byte.
						out.writeSizedByteArray(request);
						out.flushStream();
					} catch (FevStreamException streamex) {
						return SERVICE_STATUS_ERROR;
					}
					break;
				case 31:
					try {
						out.writeByte((byte) 109);
						out.flushStream();
					} catch (FevStreamException streamex) {
						return SERVICE_STATUS_ERROR;
					}
					break;
				case 32:
					try {
						out.writeByte((byte) 108);
						out.flushStream();
					} catch (FevStreamException streamex) {
						return SERVICE_STATUS_ERROR;
					}
					break;
				default:
					return SERVICE_STATUS_ERROR;
				}
			} else {
				// Otherwise, let us send away a keep alive to cloud server
				boolean succeeded = sendKeepAlive();
				if (!succeeded)
					return SERVICE_STATUS_ERROR;
			}
		} finally {
			shutdownLock.unlock();
		}

		byte indicator = 0;

		// Indicators are read until one ends the exchange. Indicator 53 and keep alive (74) are
		// answered and reading continues.
		while (true) {
			try {
				indicator = in.readByte();
			} catch (FevStreamException streamex) {
				Log.infoBad("*****Local Socket Handler: Stream exception getting indicator byte: %s", streamex);

				Log.infoBad("Checking sleep detector");

				// Has the computer has been sleeping? If so, restart Formever.
				if (!FevMain.getFevMain().isTestExecution() && FevLocalMain.getLocalMain() != null && FevLocalMain.getLocalMain().hasBeenSleeping()) {
					Log.infoBad("Computer was sleeping - restart Formever");
					FevSleepDetector.restartFormever();
				}

				// Does not send back the ACK because the communication
				// operation has failed, anyway.
				Log.infoBad("Computer was not sleeping - communications problem?");
				// Putting this into pipe allows for the case when the thread
				// reading the reply pipe is waiting for the pipe.
				replyPipe.put(new FevPair<Byte, byte[]>((byte) 31, null));
				return SERVICE_STATUS_ERROR;
			}
			switch (indicator) {
			case 52:
			case 53:
				// 53 carries notification data: it is acknowledged and reading continues. 52 is a
				// plain reply: it ends the exchange with RUNNING so the next request is taken.
				boolean notificationData = (indicator == 53);

				try {
					request = in.allocateAndReadByteArray();
				} catch (FevStreamException fsex) {
					Log.fatal("Exception not handled " + fsex);
				}

				// put the reply into the reply pipe.
				replyPipe.put(new FevPair<Byte, byte[]>((byte) 30, request));
				if (!notificationData) {
					return SERVICE_STATUS_RUNNING;
				} else {
					sendCentralNotificationACK();
					break;
				}
			case 76:
				// A close pair with no data wakes a thread blocked in readData.
				// waitForConnectionClose accepts 31, then sleeps 2000 ms.
				replyPipe.put(new FevPair<Byte, byte[]>((byte) 31, null));
				// Only 76 is acknowledged; 110 terminates without sending anything back. The ACK
				// result is not checked, and the status is NORMAL_TERMINATION either way.
				sendCentralCloseConnectionACK();
				return SERVICE_STATUS_NORMAL_TERMINATION;
			case 110:
				replyPipe.put(new FevPair<Byte, byte[]>((byte) 31, null));
				return SERVICE_STATUS_NORMAL_TERMINATION;
			case 85:
				// go back to waiting for the next request.
				return SERVICE_STATUS_RUNNING;
			case 74:
				// A keep alive from the server is answered, and reading goes on waiting for the
				// actual reply.
				boolean succeeded = sendCentralKeepAliveACK();
				if (!succeeded) {
					Log.infoInterest("Sending ACK to central keep alive failed.");
					return SERVICE_STATUS_ERROR;
				}
				break;
			case 60:
				byte[] stuff = new byte[10000];
				try {
					in.readByteArray(stuff, 0, 1000);
				} catch (FevStreamException fsex) {
					Log.fatal("Exception not handled " + fsex);
				}
				Log.infoInterest("Read array");
				// FALL THROUGH
			default:
				Log.fatal("Unknown indicator: %d", indicator);
			}
		}
	}

	////////////////////////////////////////////////////////////////
	// Acknowledgements
	////////////////////////////////////////////////////////////////

	private boolean sendKeepAlive() {
		try {
			out.writeByte((byte) 63);
			out.flushStream();
			return true;
		} catch (FevStreamException streamex) {
			Log.infoBad("Exception sending keep alive to cloud server: %s", streamex);
			return false;
		}
	}

	private boolean sendCentralKeepAliveACK() {
		try {
			out.writeByte((byte) 75);
			out.flushStream();
			return true;
		} catch (FevStreamException streamex) {
			Log.infoBad("Exception sending keep alive ACK to cloud server: %s", streamex);
			return false;
		}
	}

	private boolean sendCentralCloseConnectionACK() {
		try {
			out.writeByte((byte) 77);
			out.flushStream();
			return true;
		} catch (FevStreamException streamex) {
			Log.infoBad("Exception sending close connection ACK to cloud server: %s", streamex);
			return false;
		}
	}
	
	private boolean sendCentralNotificationACK() {
		try {
			out.writeByte((byte) 78);
			out.flushStream();
			return true;
		} catch (FevStreamException streamex) {
			Log.infoBad("Exception sending central notification ACK to cloud server: %s", streamex);
			return false;
		}
	}


	////////////////////////////////////////////////////////////////
	// Response Methods
	////////////////////////////////////////////////////////////////

		// Logs the transitory thread's return code.

	@Override
	protected boolean handleReturnCode(int returnCode, Throwable transitoryThreadException) {


		// This thread carries one cloud management request, which learns of a failure through the
		// reply pipe. The local office's own link is the multiplexor, so nothing here is reported to
		// the local management process. The method returns false in every shown case.
		switch (returnCode) {
		case 0:
		case 4:
			return false;
		case 1:
			Log.info(transitoryThreadException, "Transitory thread (%s) was interrupted.", getServiceThread().getName());
			return false;
		case 2:
			Log.info(transitoryThreadException, "Transitory thread (%s) exited with an exception.", getServiceThread().getName());
			return false;
		case 3:
			Log.info(transitoryThreadException, "Transitory thread (%s) exited with an error.", getServiceThread().getName());
			return false;
		default:
			Log.fatal("Unknown thread return code %d", returnCode);
		}
		return false;
	}
}
