/*
 * Packs and unpacks channel data for a multiplexed session and dispatches incoming frames by
 * control byte to subclass hooks. An outgoing data frame carries a channel number and a sized
 * payload. That content is XORed with bytes from a Random seeded with the prelude nonce plus a
 * sequence number, and the sequence number is written in front of it. Incoming data frames are
 * undone in reverse, and close frames are decoded to a bare channel number. The shared Random and
 * the outgoing sequence counter are used only under multiplexorLock. Subclasses supply channel
 * routing, keep-alive, error and EOF handling.
 */
package com.lanrevel.tcpip.mulitplexor;

import com.lanrevel.database.local.FevSessionPrelude;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localcloud.FevCentralLocationInfo;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The Multiplexor sets up a little language in which several sessions are
 * established at once. Each session is described by a different channel.
 */
public abstract class FevMultiplexor extends FevObject {
	protected FevStreamHandlerThread receiveStreamHandlerThread;
	protected FevStreamHandlerThread sendStreamHandlerThread;
	// Receive Multiplexor Stream Handler
	protected FevReceiveMultiplexorStreamHandler receiveMultiplexorStreamHandler;
	protected FevSendMultiplexorStreamHandler sendMultiplexorStreamHandler;
	/**
	 * Its nonce is the base of every streamFlip seed, so both ends must share the same prelude.
	 */
	private FevSessionPrelude sessionPrelude;
	private FevCentralLocationInfo centralLocationInfo;
	/**
	 * Outgoing counter, incremented once per packed frame and written unflipped so the receiver
	 * can rebuild the seed. Incoming frames use their own sequence number and never change this
	 * field.
	 */
	private int sequenceNumber = 0;
	/**
	 * One Random is reseeded on each streamFlip call, so the setSeed and nextBytes pair must not
	 * interleave across threads. Its callers hold multiplexorLock.
	 */
	private Random random = new Random();
	private ReentrantLock multiplexorLock = new ReentrantLock(true);
	// Keep-Alive
	protected long timeOfLastReceivedData = 0;
	// Keep alive is active from the start.
	protected boolean keepAliveActive = true;

    /**
     * Constructor.
     * 
     * @param sessionPrelude
     *            The session prelude whose nonce seeds the stream flipping.
     */
    public FevMultiplexor(FevSessionPrelude sessionPrelude) {
        this.sessionPrelude = sessionPrelude;
    }

    public void processReceivedData(byte controlByte, byte[] channelAndData) {
        switch (controlByte) {
            case FevMultiplexorStreamHandler.MULTIPLEXOR_CONTROL_BYTE_CLOSE_CHANNEL:
                // Unpack channel data.
                ByteArrayInputStream bais = new ByteArrayInputStream(channelAndData);
                FevInputStream in = FevInputStream.getWrappedStream(bais);
                // Stays -1 if the channel number cannot be read.
                int channel = -1;
                try {
                    channel = in.readInt();
                } catch (FevStreamException e) {
                    Log.fatal("Exception decoding channel from close  5" + e);
                }
                Log.logIfAssignmentDebugOn("Received a close channel: %d", channel);
                senderHasClosedChannel(channel);
                break;
            case FevMultiplexorStreamHandler.MULTIPLEXOR_CONTROL_BYTE_DATA:
                // Decrypt and unpack channel data.
                FevPair<Integer, byte[]> channelPair = unpackData(channelAndData);
                channel = channelPair.getFirst();
                byte[] data = channelPair.getSecond();
                handleIncomingData(channel, data);
                break;
            // Abort and EOF frames need no channel work here.
            case FevMultiplexorStreamHandler.MULTIPLEXOR_CONTROL_BYTE_ABORT:
            case FevMultiplexorStreamHandler.MULTIPLEXOR_CONTROL_BYTE_EOF:
                break;
            default:
                Log.fatal("Unknown control byte %d", controlByte);
                break;
        }
    }

    /**
     * @return the keepAliveActive
     */
    public boolean isKeepAliveActive() {
        return keepAliveActive;
    }

    /**
     * @param keepAliveActive
     *            the keepAliveActive to set
     */
    public void setKeepAliveActive(boolean keepAliveActive) {
        if (keepAliveActive) Log.logIfAssignmentDebugOn("    Multiplexor: Keep alive turn ON");
        else Log.logIfAssignmentDebugOn("    Multiplexor: Keep alive turn OFF");
        this.keepAliveActive = keepAliveActive;
    }

    protected abstract void handleReceivedKeepAlive();

    /**
     * @return the session prelude
     */
    public FevSessionPrelude getSessionPrelude() {
        return sessionPrelude;
    }

    /**
     * Handle incoming data from other side... The other side is the Cloud. In
     * the case of a Cloud it is the local central server.
     * 
     * @param channel
     * @param data
     */
    protected abstract void handleIncomingData(int channel, byte[] data);

    protected abstract void handleEOF();

    /**
     * Keep the connection alive. Return false when the connection is lost.
     */
    protected abstract boolean checkKeepAlive();

    protected abstract void handleError(boolean receiver);

    /**
     * Shut down the channel. I.E. no more requests. Finish up last request.
     */
    public abstract void close(int channel);

    /**
     * Does nothing by default; a subclass overrides it to react to a close frame from the other
     * side.
     */
    public void senderHasClosedChannel(int channel) {
    }

    /**
     * Packing and sending happen under one lock, so frames reach the send handler in the same
     * order as their sequence numbers.
     */
    public void sendData(int channel, byte[] data) {
        multiplexorLock.lock();
        try {
            byte[] packedData = packData(channel, data);
            sendMultiplexorStreamHandler.sendData(packedData);
        } finally {
            multiplexorLock.unlock();
        }
    }

    /**
     * A close frame holds only the channel int, unflipped and without a sequence number.
     */
    public void sendClose(int channel) {
        multiplexorLock.lock();
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            FevOutputStream out = FevOutputStream.getWrappedStream(baos);
            try {
                out.writeInt(channel);
                out.flushStream();
            } catch (FevStreamException e) {
                Log.fatal("Exception not handled " + e);
            }
            byte[] data = baos.toByteArray();
            sendMultiplexorStreamHandler.putCloseIntoSendPipe(data);
        } finally {
            multiplexorLock.unlock();
        }
    }

    /**
     * Precondition: the caller holds multiplexorLock. Layout: int sequence, then a sized array
     * containing flip(int channel, sized data). For example, with nonce N the first frame is
     * flipped with seed N+0 and the next with N+1.
     */
    private byte[] packData(int channel, byte[] data) {
        if (multiplexorLock.isHeldByCurrentThread() == false) {
            Log.fatal("Lock held by different thread.");
        }
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        FevOutputStream out = FevOutputStream.getWrappedStream(byteOutputStream);
        try {
            out.writeInt(channel);
            out.writeSizedByteArray(data);
            out.flushStream();
        } catch (FevStreamException e) {
            Log.fatal("Exception writing byte stream: %s ", e);
        }
        byte[] packedData = byteOutputStream.toByteArray();
        byte[] encryptedPackedData = streamFlip(sequenceNumber, packedData);
        byteOutputStream = new ByteArrayOutputStream();
        out = FevOutputStream.getWrappedStream(byteOutputStream);
        try {
            out.writeInt(sequenceNumber);
            out.writeSizedByteArray(encryptedPackedData);
            out.flushStream();
        } catch (FevStreamException e) {
            Log.fatal("Exception writing byte stream: %s ", e);
        }
        byte[] sendData = byteOutputStream.toByteArray();
        sequenceNumber++;
        return sendData;
    }

    private FevPair<Integer, byte[]> unpackData(byte[] packedData) {
        multiplexorLock.lock();
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(packedData);
            FevInputStream in = FevInputStream.getWrappedStream(bais);
            byte[] unpackedData;
            try {
                // Shadows the field; the sender's number is used only to rebuild the seed.
                int sequenceNumber = in.readInt();
                byte[] encryptedUnpackedData = in.allocateAndReadByteArray();
                unpackedData = streamFlip(sequenceNumber, encryptedUnpackedData);
                bais = new ByteArrayInputStream(unpackedData);
                in = FevInputStream.getWrappedStream(bais);
                int channel = in.readInt();
                byte[] data = in.allocateAndReadByteArray();
                return new FevPair<Integer, byte[]>(channel, data);
            } catch (FevStreamException e) {
                Log.fatal("Exception unpacking ");
                return null;
            }
        } finally {
            multiplexorLock.unlock();
        }
    }

    /**
     * XOR with bytes from a Random reseeded with the same seed is its own inverse, because Java's
     * Random gives the same bytes for the same seed. So one method both flips and unflips. For
     * example, with nonce 1000 and sequence 3 both sides seed with 1003.
     */
    private byte[] streamFlip(int sequenceNumber, byte[] data) {
        long seed = this.sessionPrelude.getNonce() + sequenceNumber;
        random.setSeed(seed);
        byte[] randoms = new byte[data.length];
        random.nextBytes(randoms);
        byte[] flipped = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            flipped[i] = (byte) (data[i] ^ randoms[i]);
        }
        return flipped;
    }
}
