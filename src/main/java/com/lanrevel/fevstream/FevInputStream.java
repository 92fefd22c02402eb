package com.lanrevel.fevstream;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.FevMarker;
import com.lanrevel.database.common.director.FevDirectorAccessMapForOneDirectorGroupAndOnePeriod;
import com.lanrevel.database.common.request.central.FevAccountAssetID;
import com.lanrevel.database.common.request.central.FevAccountAssetMetaData;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fev.fevcalendar.FevDate;
import com.lanrevel.fev.fevforms.FevDataFormSpec;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevparser.expression.primitive.textblock.FevActionInfo;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
import com.lanrevel.fevparser.statement.FevStatementElement;
import com.lanrevel.fevparser.statement.export.FevExportSpecification;
import com.lanrevel.fevprinter.FevPageFormat;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevsystem.FevSystemProperties;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.pagegraphics.FevPageGraphics;
import com.lanrevel.report.generator.FevReportSpecification;
import com.lanrevel.report.generator.data.FevReportData;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.block.FevTextBlockBorderSpec;
import com.lanrevel.text.block.FevTextBlockColumnFormat;
import com.lanrevel.text.block.FevTextBlockElementFormat;
import com.lanrevel.text.block.FevTextBlockLayoutInfo;
import com.lanrevel.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * This class wraps input streams. While it is similar in many regards to a DataInputStream, it is not a subclass.
 * <code>FevInputStream</code> counts the number of bytes read using this class, so individual code may keep track
 * of just how much of a stream has been read.
 * <p>
 * Structures in the stream may be delimited by markers. The FevInputStream class permits structures to read and
 * confirm such markers with <code>readMarker</code>, or to check for them without consuming them with
 * <code>testMarker</code>.
 * <p>
 * Where individual objects must be differentiated, start and end markers include an object <code>handle</code>,
 * which is read with <code>readHandleStartMarker</code> and <code>readHandleEndMarker</code>.
 * <p>
 * An FevInputStream may also be used to read individual bytes, Integer, String and Object structures.
 *
 * @see java.io.InputStream
 * @see FevMarker
 **/
public class FevInputStream extends FilterInputStream {

	// Create instance variables

	// input data stream enables this class to read primitive data types from
	// buffered stream
	private DataInputStream in;

	// did last read follow a mark?
	private boolean putBack;

	// should all streamed values be logged?
	private boolean streamLogging = false;

	private FevString sourceString; // optional identifying string on the
	// stream - used to label the bytes
	// written to the log

	// number of bytes read from this stream
	int byteCount;

	boolean requestSocket = false;

	boolean multiplexorStream = false;

	// initial buffer size when reading a byte array of streamed length
	private static final int BYTE_ARRAY_READ_CHUNK = 8192;

	/**
	 * Wrap input stream with a <code>DataInputStream</code> and
	 * <code>BufferedInputStream</code>. This version gives all controls to the
	 * caller.
	 *
	 * @param is
	 *            the stream to wrap
	 * @param streamBufferSize
	 *            the required size of the buffered input stream (0 = no
	 *            buffering)
	 **/
	public static FevInputStream getWrappedStream(InputStream is, int streamBufferSize) {
		DataInputStream dis;
		if (streamBufferSize == 0) {
			dis = new DataInputStream(is);
		} else {
			BufferedInputStream bis = new BufferedInputStream(is, streamBufferSize);
			dis = new DataInputStream(bis);
		}
		return new FevInputStream(dis);
	} // end getWrappedStream

	/**
	 * Wrap input stream with a <code>DataInputStream</code> and
	 * <code>BufferedInputStream</code>. This is the standard version - the
	 * stream buffer size is taken from system properties.
	 *
	 * @param is
	 *            the stream to wrap
	 **/
	public static FevInputStream getWrappedStream(InputStream is) {
		return getWrappedStream(is, FevSystemProperties.getStreamBufferSize());
	} // end getWrappedStream

	/**
	 * Initialize new FevInputStream.
	 *
	 * @param in
	 *            Be sure to wrap streams before constructing FevInputStreams to
	 *            wrap them!
	 **/
	public FevInputStream(DataInputStream in) {

		super(in);

		// Initialize instance variables
		this.in = in;
		putBack = false; // nothing has been put back yet

		// make sure input stream supports mark
		if (markSupported() == false) {
			Log.fatal("Mark not supported by this FevInputStream.");
		}

	} // end FevInputStream

	public boolean isRequestSocket() {
		return requestSocket;
	}

	public void setRequestSocket(boolean requestSocket) {
		this.requestSocket = requestSocket;
	}

	public boolean isMultiplexorStream() {
		return multiplexorStream;
	}

	public void setMultiplexorStream(boolean multiplexorStream) {
		this.multiplexorStream = multiplexorStream;
	}

	public void closeStream() throws FevStreamException {
		try {
			close();
		} catch (Exception e) {
			throw new FevStreamException("error closing input stream: %s", e);
		}
	}

	/**
	 * Is logging of low level streaming operations ON for this stream?
	 **/
	public boolean isStreamLogging() {
		return streamLogging;
	}

	/**
	 * Turn logging of low level streaming operations on or off for this stream.
	 **/
	public void setStreamLogging(boolean streamLogging) {
		this.streamLogging = streamLogging;
	}

	/**
	 * Get the total number of bytes read
	 * 
	 * @return Total number of bytes read
	 **/
	public int getByteCount() {
		return byteCount;
	}

	/**
	 * Reset the total number of bytes read to zero.
	 **/
	public void resetByteCount() {
		byteCount = 0;
	}

	/**
	 * Read an array of bytes from an <code>FevInputStram</code>.
	 **/
	public byte[] allocateAndReadByteArray() throws FevStreamException {

		// Read size for array
		int arraySize = readInt();
		if (arraySize < 0) {
			throw new FevStreamException("Byte array has negative size; %d", arraySize);
		}
		// Allocate array as the bytes arrive, growing up to that size
		byte[] ba = new byte[Math.min(arraySize, BYTE_ARRAY_READ_CHUNK)];

		// Read the array
		int totalRead = 0;
		while (totalRead < arraySize) {
			if (totalRead == ba.length) {
				ba = Arrays.copyOf(ba, (int) Math.min((long) arraySize, (long) ba.length * 2));
			}
			int requested = ba.length - totalRead;
			int bytesRead = forceReadByteArray(ba, totalRead, requested);
			if (bytesRead != requested)
				throw new FevStreamException("allocateAndReadByteArray: Byes read (%d) does not equal array size(%d)",
						totalRead + Math.max(bytesRead, 0), arraySize);
			totalRead += bytesRead;
		}

		return ba;

	} // end allocateAndReadByteArray()

	/**
	 * Read an array of bytes from an <code>FevInputStram</code>. The size of the
	 * array must be between the given min and max. Further, the size must be
	 * divisible by 16.
	 **/
	public byte[] allocateAndReadEncryptedByteArray(int minArraySize, int maxArraySize) throws FevStreamException {

		// Read size for array
		int arraySize = readInt();
		if (arraySize < minArraySize || arraySize > maxArraySize)
			throw new FevStreamException("allocateAndReadEncryptedByteArray: Array size (%d) not within bounds [%d,%d]",
					arraySize, minArraySize, maxArraySize);

		if (arraySize % 16 != 0)
			throw new FevStreamException(
					"allocateAndReadEncryptedByteArray: Array size (%d) not a multiple of 16.", arraySize);

		// Allocate array based on that size
		byte[] ba = new byte[arraySize];

		// Read the array
		int bytesRead = forceReadByteArray(ba, 0, ba.length);
		if (bytesRead != arraySize)
			throw new FevStreamException("allocateAndReadEncryptedByteArray: Byes read (%d) does not equal array size(%d)",
					bytesRead, arraySize);

		return ba;

	} // end allocateAndReadEncryptedByteArray()

	/**
	 * Read an array of bytes from an <code>FevInputStram</code> and store it in
	 * the parameter <code>ba</code>. <br>
	 *    <b>This routine returns a possibly fractional number of bytes, for the full read version, use
	 *    forceReadByteArray</b>
	 *    <br><br>
	 *    @return -- the count of bytes read
	 **/
	public int readByteArray(byte[] ba) throws FevStreamException {
		int bytesRead = readByteArray(ba, 0, ba.length);
		if (streamLogging) {
			String s = new String(ba);
			Log.info(getSourceString() + "   byte array [" + ba.length + "]: ");
		}
		return bytesRead;
	} // end readByteArray(byte[] ba)

	/**
	 * Read an array of bytes from an <code>FevInputStram</code>.
	 * 
	 * @param ba
	 *            -- byte array
	 * @param offset
	 *            -- offset of first byte to read
	 * @param length
	 *            -- count of bytes to read
	 * @return -- count of bytes read
	 **/
	public int readByteArray(byte[] ba, int offset, int length) throws FevStreamException {

		int bytesRead = 0;
		int totalBytesRead = 0;
		int noBytesReadCount = 0;

		try {
			while (totalBytesRead < length) { // read until have filled
				// array
				if ((bytesRead = super.read(ba, offset + totalBytesRead, // read
						length - totalBytesRead)) == -1) { // must
					// have
					// hit
					// end
					// of
					// stream
					if (totalBytesRead == 0) { // no bytes read
												// yet
						return -1; // so return -1 as per
						// InputStream
						// requirements
					} else { // have read bytes
						break; // return what read before hitting
						// end of stream
					}
				} else if (bytesRead == 0) { // no bytes found
					noBytesReadCount++; // count calls that
					// provide no new bytes
					if (noBytesReadCount > 1000) { // not getting bytes to
													// read
						throw new FevStreamException("Only found %d bytes while trying to read %d bytes from stream.",
								byteCount, ba.length); // probably not
						// going to get the
						// bytes after this
					}
				} else { // otherwise got at least one byte
					byteCount += bytesRead; // in input stream so add to
					// byte count
					totalBytesRead += bytesRead;
				} // end else
			} // end while
		} catch (Exception e) {
			throw new FevStreamException("Error reading " + ba.length + " bytes");
		}
		if (streamLogging) {
			String s = new String(ba);
			Log.info(getSourceString() + "   byte array [" + ba.length + "]: ");
		}
		return totalBytesRead; // return bytes read

	} // end readByteArray(byte[] ba, int offset, int length)

	/**
	 * Read an array of bytes from an <code>FevInputStram</code>.
	 * 
	 * @param ba
	 *            -- byte array
	 * @param offset
	 *            -- offset of first byte to read
	 * @param length
	 *            -- count of bytes to read
	 * @return -- count of bytes read
	 **/
	public int forceReadByteArray(byte[] ba, int offset, int length) throws FevStreamException {

		int bytesRead = 0;
		int totalBytesRead = 0;
		int noBytesReadCount = 0;

		try {

			while (totalBytesRead < length) { // read until have filled
				// array
				if ((bytesRead = super.read(ba, offset + totalBytesRead, // read
						length - totalBytesRead)) == -1) { // must
					// have
					// hit
					// end
					// of
					// stream
					// return what was read before hitting end of stream
					break;
				} else if (bytesRead == 0) { // no bytes found
					noBytesReadCount++; // count calls that
					// provide no new bytes
					if (noBytesReadCount > 1000) { // not getting bytes to
													// read
						throw new FevStreamException("Only found %d bytes while trying to read %d bytes from stream.",
								byteCount, ba.length); // probably not
						// going to get the
						// bytes after this
					}
				} else { // otherwise got at least one byte
					byteCount += bytesRead; // in input stream so add to
					// byte count
					totalBytesRead += bytesRead;
				} // end else
			} // end while
		} catch (SocketTimeoutException ste) {
			throw new FevStreamException("Socket Time Out reading " + ba.length + " bytes ");
		} catch (Exception e) {
			throw new FevStreamException("Error reading " + ba.length + " bytes");
		}

		if (streamLogging) {
			String s = new String(ba);
			Log.info(getSourceString() + "   byte array [" + ba.length + "]: " + s);
		}

		return totalBytesRead; // return bytes read

	} // end forceReadByteArray(byte[] ba, int offset, int length)

	/**
	 * Mark as much of the stream up to the parameter marklimit for later
	 * retrieval by
	 * 
	 * @param markLimit
	 *            - number of bytes to mark is no more than this number
	 **/
	private void markStream(int markLimit) {
		in.mark(markLimit);
	} // end markStream

	/**
	 * Test whether one of the supplied markers is next in the stream. The stream
	 * is reset so the next value in the stream is not consumed.
	 * 
	 * @param testMarkers
	 *            -- the markers to test for.
	 * @return true if one of the markers is in the stream, false otherwise.
	 **/
	public boolean testMarker(short... testMarkers) throws FevStreamException {

		short streamedShort = 0;

		// Mark up to 4 bytes so can reset if have to
		markStream(4);

		try { // Read short from stream
			streamedShort = in.readShort();
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e, e.toString() + " encountered trying to read marker");
		}

		// Reset stream to mark
		try {
			in.reset();
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e, e.toString() + " encountered trying to reset stream");
		}

		boolean found = false;
		for (int i = 0; i < testMarkers.length; i++) {
			if (testMarkers[i] == streamedShort) {
				found = true;
				break;
			}
		}

		putBack = false; // can't put this back if something else first

		return found;
	} // end testMarker

	// Object and collection management
	/**
	 * Read/confirm marker in the stream. The stream is marked before reading,
	 * so a marker that was found may be put back with <code>putBackMarker</code>.
	 * 
	 * @param expectedMarkers
	 *            -- array of markers to look for.
	 * @return the marker found in the stream.
	 * @throws FevStreamException
	 *             if the marker is NOT found
	 **/
	public short readMarker(short... expectedMarkers) throws FevStreamException {

		short streamedShort = 0;

		// Mark up to 4 bytes so can reset if have to
		markStream(4);
		putBack = true;

		try { // Read short from stream
			streamedShort = in.readShort();
			byteCount += 2;
		} catch (Exception e) {
			throw new FevStreamException(e.toString() + " encountered trying to read marker");
		}

		boolean found = false;
		for (int i = 0; i < expectedMarkers.length; i++) {
			if (expectedMarkers[i] == streamedShort) {
				found = true;
				break;
			}
		}

		if (!found) {
			if (streamedShort == 1502) {
				throw new FevStreamException("SESSION ABORTED BY SERVER");
			} else {
				StringBuilder markers = new StringBuilder("{");
				for (int i = 0; i < expectedMarkers.length; i++) {
					if (i > 0) markers.append(",");
					markers.append(" ").append(FevMarker.getNameOfMarker(expectedMarkers[i]));
				}
				markers.append("}");
				throw new FevStreamException("unexpected marker. Expecting: " + markers + " Got: "
						+ FevMarker.getNameOfMarker(streamedShort));
			}
		}
		if (streamLogging) Log.info(getSourceString() + "Marker: " + FevMarker.getNameOfMarker(streamedShort));
		return streamedShort;

	} // end readMarker

	/**
	 * Read/confirm the start marker for an object in the stream.
	 * 
	 * @param handle
	 *            -- the object's handle.
	 **/
	public short readHandleStartMarker(int handle) throws FevStreamException {

		return readMarker((short) (16000 + handle));

	} // end readHandleStartMarker

	/**
	 * Read/confirm the end marker for an object in the stream.
	 *
	 * @param handle
	 *            -- the object's handle.
	 **/
	public short readHandleEndMarker(int handle) throws FevStreamException {

		return readMarker((short) (24000 + handle));

	} // end readHandleEndMarker

	/**
	 * Test that the supplied start marker is next in the stream.
	 *
	 * @param handle
	 *            -- the object's handle.
	 * @return true if the marker is in the stream, false otherwise.
	 **/
	public boolean testHandleStartMarker(int handle) throws FevStreamException {

		return testMarker((short) (16000 + handle));

	} // end testHandleStartMarker

	/**
	 * Put back the marker. This is necessary when using markers in a switch
	 * statement and one of the cases doesn't actually take the stream from the
	 * "auto-note" marker
	 **/
	public void putBackMarker() throws FevStreamException {

		if (!putBack) {
			Log.fatalFevStreamExceptionThrow("attempt to reset the stream but no mark set");
		}

		// Reset stream to mark
		try {
			in.reset();
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e, e.toString() + " encountered trying to reset stream");
		}

		byteCount -= 2; // the marker will be counted again when re-read
		putBack = false; // put it back
		return;

	} // end putBackMarker()

	/**
	 * Skip the next n bytes in the stream.
	 **/
	public void skipStream(long n) throws FevStreamException {

		try {
			long remaining = n;
			while (remaining > 0) {
				long skipped = in.skip(remaining);
				if (skipped <= 0) {
					if (in.read() == -1) break;
					skipped = 1;
				}
				remaining -= skipped;
			}
			byteCount += n - remaining;

		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e, "Error skipping bytes: " + n);
		}

	} // end skipStream()

	public void resetStream() throws FevStreamException {
		try {
			super.reset();
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e, "Error resetting");
		}
	}

	/**
	 * Read fev strings
	 **/

	public FevString readFevString() throws FevStreamException {
		return new FevString(readString());
	}

	/**
	 * Read a string from an <code>FevInputStram</code>. A length of -1 is
	 * followed by a chunk count and that many strings, which are concatenated.
	 * Strings of odd length are followed by a padding byte.
	 **/
	public String readString() throws FevStreamException {

		String s = null;
		int length = 0;
		try {

			markStream(4); // so the length can be re-read by readUTF
			length = readShort();
			if (length != -1) {
				in.reset();
				s = in.readUTF();
				if (length % 2 == 1) in.readByte();
				byteCount += length + (length % 2 == 0 ? 0 : 1);
			} else {
				int numberChunks = readShort();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < numberChunks; i++) {
					s = readString();
					sb.append(s);
				}
				s = sb.toString();
				length = s.length();
			}

		} catch (Exception e) {
			throw new FevStreamException("Error reading String");
		}
		if (streamLogging) Log.info(getSourceString() + "  FevString[" + length + "]: " + s);
		return s;

	} // end readString()

	/**
	 * Read a possibly null FevString instance.
	 **/
	public FevString readPossiblyNullFevString() throws FevStreamException {
		String s = readPossiblyNullString();
		if (s == null) return null;
		return new FevString(s);
	} // end readPossiblyNullFevString

	public FevStatefulText readPossiblyNullFevStatefulText() throws FevStreamException {
		boolean nullStatefulText = readBoolean();
		if (!nullStatefulText) {
			return FevStatefulText.constructFevStatefulTextFromInputStream(this);
		} else {
			return null;
		}
	} // end readPossiblyNullFevStatefulText()

	public FevAccountName readPossiblyNullFevAccountName() throws FevStreamException {
		String s = readPossiblyNullString();
		if (s == null) return null;
		return new FevAccountName(s);
	}

	public FevAccountAssetID readPossiblyNullFevAccountAssetID() throws FevStreamException {
		boolean nullAccountAssetID = readBoolean();
		if (!nullAccountAssetID) {
			return new FevAccountAssetID(this);
		}
		return null;
	}

	public FevDataFormSpec readPossiblyNullFevDataFormSpec() throws FevStreamException {
		boolean nullDataFormSpec = readBoolean();
		if (!nullDataFormSpec) {
			return new FevDataFormSpec(this);
		}
		return null;
	}

	public FevAccountAssetMetaData readPossiblyNullFevAccountAssetMetaData() throws FevStreamException {
		boolean nullAccountAssetMetaData = readBoolean();
		if (!nullAccountAssetMetaData) {
			return new FevAccountAssetMetaData(this);
		}
		return null;
	}

	/**
	 * Read a possibly null String instance.
	 **/
	public String readPossiblyNullString() throws FevStreamException {
		boolean nullString = readBoolean();
		if (!nullString) {
			return readString();
		} else {
			return null;
		}
	} // end readPossiblyNullString()

	/**
	 * Read a possibly null FevStringBuilder instance.
	 **/
	public FevStringBuilder readPossiblyNullFevStringBuilder() throws FevStreamException {
		boolean nullStringBuilder = readBoolean();
		if (!nullStringBuilder) {
			return new FevStringBuilder(readString());
		} else {
			return null;
		}
	} // end readPossiblyNullFevStringBuilder()

	/**
	 * Read a possibly null StringBuilder instance.
	 **/
	public StringBuilder readPossiblyNullStringBuilder() throws FevStreamException {
		boolean nullStringBuilder = readBoolean();
		if (!nullStringBuilder) {
			return new StringBuilder(readString());
		} else {
			return null;
		}
	} // end readPossiblyNullStringBuilder()

	/**
	 * Read a possibly null value.
	 **/
	public FevValue readPossiblyNullValue() throws FevStreamException {
		boolean nullValue = readBoolean();
		if (!nullValue) {
			return FevValue.constructFevValueFromInputStream(this);
		} else {
			return null;
		}
	} // end readPossiblyNullValue()

	/**
	 * Read a possibly null Unit Value.
	 **/
	public FevUnitValue readPossiblyNullUnitValue() throws FevStreamException {
		boolean nullUnitValue = readBoolean();
		if (!nullUnitValue) {
			return FevUnitValue.constructFevUnitValueFromInputStream(this);
		} else {
			return null;
		}
	} // end readPossiblyNullUnitValue()

	/**
	 * Read a possibly null Unit.
	 **/
	public FevUnit readPossiblyNullUnit() throws FevStreamException {
		boolean nullUnit = readBoolean();
		if (!nullUnit) {
			return FevUnit.constructFevUnitFromInputStream(this);
		} else {
			return null;
		}
	} // end readPossiblyNullUnit()

	/**
	 * Read a possibly null field.
	 **/
	public FevField readPossiblyNullField() throws FevStreamException {
		boolean nullField = readBoolean();
		if (!nullField) {
			return FevField.constructFieldFromStream(this);
		} else {
			return null;
		}
	} // end readPossiblyNullField()

	/**
	 * Read a short from an <code>FevInputStram</code>.
	 **/
	public short readShort() throws FevStreamException {

		short s = -1;

		// Read short from stream
		try {
			s = in.readShort();
			byteCount += 2; // in input stream so add to byte count
		} catch (Exception e) {
			throw new FevStreamException("Error reading short(%s)", e);
		}
		if (streamLogging) Log.info(getSourceString() + "  short: " + s);
		return s;

	} // end readShort()

	/**
	 * Read a byte from an <code>FevInputStram</code>. On a multiplexor stream,
	 * reaching the end of the stream returns 94 instead of throwing.
	 **/	
	public byte readByte() throws FevStreamException {
		
		byte b = 0;
		
		// Read byte from stream
		try {
			b = in.readByte();
			byteCount++; // in input stream so add to byte count
		} catch (Exception e) {
			if (e instanceof EOFException && isMultiplexorStream()) {
				return 94;
			}
			FevStreamException streamException = new FevStreamException("Error reading byte (%s)", e);
			if (e instanceof EOFException) {
				streamException.setEOF(true);
			}
			throw streamException;
		}
		if (streamLogging) Log.info(getSourceString() + "  byte: " + b);
		return b;
		
	} // end readByte()

	/**
	 * Read an int from an <code>FevInputStram</code>.
	 **/
	public int readInt() throws FevStreamException {

		int i = -1;

		// Read int from stream
		try {
			i = in.readInt();
			byteCount += 4; // in input stream so add to byte count
		} catch (Exception e) {
			throw new FevStreamException("Error reading int(%s)", e);
		}
		if (streamLogging) Log.info(getSourceString() + "   int: " + i);
		return i;

	} // end readInt()

	/**
	 * Read an boolean from an <code>FevInputStram</code>.
	 **/
	public boolean readBoolean() throws FevStreamException {

		boolean b = false;

		// Read boolean from stream
		try {
			b = in.readBoolean();
			byteCount++; // in input stream so add to byte count
		} catch (Exception e) {
			throw new FevStreamException("Error reading boolean(%s)", e);
		}

		if (streamLogging) Log.info(getSourceString() + "  boolean: " + b);
		return b;

	} // end readBoolean()

	public long readLong() throws FevStreamException {

		long longGuy = -1;

		try {
			longGuy = in.readLong();
			byteCount += 8; // in input stream so add to byte count
		} catch (Exception e) {
			throw new FevStreamException("Error reading long(%s)", e);
		}
		if (streamLogging) Log.info(getSourceString() + "  long: " + longGuy);
		return longGuy;

	} // end readLong()

	public double readDouble() throws FevStreamException {
		double doubleGuy = -1;

		try {
			doubleGuy = in.readDouble();
			byteCount += 8; // in input stream so add to byte count
		} catch (Exception e) {
			throw new FevStreamException("Error reading double(%s)", e);
		}
		if (streamLogging) Log.info(getSourceString() + "  double: " + doubleGuy);
		return doubleGuy;

	} // end readDouble()

	public float readFloat() throws FevStreamException {
		float floatGuy = -1;

		try {
			floatGuy = in.readFloat();
			byteCount += 4; // in input stream so add to byte count
		} catch (Exception e) {
			throw new FevStreamException("Error reading int(%s)", e);
		}
		if (streamLogging) Log.info(getSourceString() + "  float: " + floatGuy);
		return floatGuy;

	} // end readFloat()

	public FevProcedureStatement readPossiblyNullProcedureStatement(FevStatementElement parentStatementElement)
			throws FevStreamException {
		FevProcedureStatement procedureStatement = null;
		try {
			boolean nullProcedureStatement = readBoolean();
			if (!nullProcedureStatement) {
				procedureStatement = FevProcedureStatement.constructFevProcedureStatementFromInputStream(
						parentStatementElement, this);
			}
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e, "Exception reading possibly null FevExpression from input stream ");
		}
		return procedureStatement;
	}

	public FevExpression readPossiblyNullExpression(FevParseElement parentParseElement) throws FevStreamException {
		FevExpression expression = null;
		try {
			boolean nullExpression = readBoolean();
			if (!nullExpression) {
				expression = FevExpression.constructExpressionFromInputStream(parentParseElement, this);
			}
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e, "Exception reading possibly null FevExpression from input stream ");
		}
		return expression;
	} // end readPossiblyNullExpression()

	public FevFieldExpression readPossiblyNullFieldExpression(FevParseElement parentParseElement)
			throws FevStreamException {
		FevFieldExpression fieldExpression = null;
		try {
			boolean nullExpression = readBoolean();
			if (!nullExpression) {
				fieldExpression = FevFieldExpression.constructFieldExpressionFromInputStream(parentParseElement, this);
			}
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e, "Exception reading possibly null FevFieldExpression from input stream ");
		}
		return fieldExpression;
	} // end readPossiblyNullFieldExpression()

	public FevTextBlockExpression readPossiblyNullTextBlockExpression(FevParseElement parent) throws FevStreamException {
		FevExpression expression = readPossiblyNullExpression(parent);
		if (expression == null)
			return null;
		else if (!(expression instanceof FevTextBlockExpression)) {
			Log.fatal("Expecting FevTextBlockExpression. Found: %s", expression.getClassName());
		}
		return (FevTextBlockExpression) expression;
	} // end readPossiblyNullTextBlockExpression()

	public FevMasterFormFormStackPath readPossiblyNullMasterFormFormStackPath() throws FevStreamException {
		FevMasterFormFormStackPath masterFormFormStackPath = null;
		try {
			boolean nullPath = readBoolean();
			if (!nullPath) {
				masterFormFormStackPath = FevMasterFormFormStackPath.constructFevMasterFormPathFromInputStream(this);
			}
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e,
					"Exception reading possibly null FevMasterFormFormStackPath from input stream ");
		}
		return masterFormFormStackPath;
	} // end readPossiblyNullMasterFormFormStackPath

	public FevTextBlockTermReportFormatSpec readPossiblyNullTextBlockTermReportFormatSpec()
			throws FevStreamException {
		FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec = null;
		try {
			boolean nullTextBlockTermReportFormatSpec = readBoolean();
			if (!nullTextBlockTermReportFormatSpec) {
				textBlockTermReportFormatSpec = FevTextBlockTermReportFormatSpec
						.constructFevTextBlockTermReportFormatSpecFromInputStream(this);
			}
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e,
					"Exception reading possibly null FevTextBlockTermReportFormatSpec from input stream ");
		}
		return textBlockTermReportFormatSpec;
	} // end readPossiblyNullTextBlockTermReportFormatSpec()

	public FevExpressionResultType readPossiblyNullExpressionResultType() throws FevStreamException {
		FevExpressionResultType expressionResultType = null;
		try {
			boolean nullExpressionResultType = readBoolean();
			if (!nullExpressionResultType) {
				expressionResultType = FevExpressionResultType
						.constructFevExpressionResultTypeFromInputStream(this);
			}
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e,
					"Exception reading possibly null FevExpressionResultType from input stream ");
		}
		return expressionResultType;
	} // end readPossiblyNullExpressionResultType()

	public FevFieldPath readPossiblyNullFieldPath() throws FevStreamException {
		FevFieldPath fieldPath = null;
		try {
			boolean nullFieldPath = readBoolean();
			if (!nullFieldPath) {
				fieldPath = FevFieldPath.constructFevFieldPathFromInputStream(this);
			}
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e, "Exception reading possibly null FevFieldPath from input stream ");
		}
		return fieldPath;
	} // end readPossiblyNullFieldPath()

	public FevPoint readPossiblyNullFevPoint() throws FevStreamException {
		FevPoint point = null;
		try {
			boolean nullPoint = readBoolean();
			if (!nullPoint) {
				point = FevPoint.constructFevPointFromInputStream(this);
			}
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e, "Exception reading possibly null FevPoint from input stream ");
		}
		return point;
	} // end readPossiblyNullFevPoint()

	public FevActionInfo readPossiblyNullFevActionInfo() throws FevStreamException {
		FevActionInfo actionInfo = null;
		try {
			boolean nullActionInfo = readBoolean();
			if (!nullActionInfo) {
				actionInfo = new FevActionInfo(this);
			}
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e, "Exception reading possibly null FevPoint from input stream ");
		}
		return actionInfo;
	} // end readPossiblyNullFevActionInfo()

	public FevColor readPossiblyNullFevColor() throws FevStreamException {
		FevColor color = null;
		try {
			boolean nullColor = readBoolean();
			if (!nullColor) {
				color = FevColor.constructFevColorFromInputStream(this);
			}
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e, "Exception reading possibly null FevColor from input stream ");
		}
		return color;
	} // end readPossiblyNullFevColor()

	public FevStroke readPossiblyNullFevStroke() throws FevStreamException {
		FevStroke stroke = null;
		try {
			boolean nullStroke = readBoolean();
			if (!nullStroke) {
				stroke = new FevStroke(this);
			}
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e, "Exception reading possibly null FevStroke from input stream ");
		}
		return stroke;
	} // end readPossiblyNullFevStroke()

	public FevFont readPossiblyNullFevFont() throws FevStreamException {
		FevFont font = null;
		try {
			boolean nullFont = readBoolean();
			if (!nullFont) {
				font = FevFont.constructFevFontFromInputStream(this);
			}
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e, "Exception reading possibly null FevFont from input stream ");
		}
		return font;
	} // end readPossiblyNullFevFont()

	public FevFill readPossiblyNullFevFill() throws FevStreamException {
		FevFill fill = null;
		try {
			boolean nullFill = readBoolean();
			if (!nullFill) {
				fill = new FevFill(this);
			}
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e, "Exception reading possibly null FevFill from input stream ");
		}
		return fill;
	} // end readPossiblyNullFevFill()

	public FevTextBlockBorderSpec readPossiblyNullFevTextBlockBorderSpec() throws FevStreamException {
		FevTextBlockBorderSpec textBlockBorderSpec = null;
		try {
			boolean nullTextBlockBorderSpec = readBoolean();
			if (!nullTextBlockBorderSpec) {
				textBlockBorderSpec = new FevTextBlockBorderSpec(this);
			}
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e,
					"Exception reading possibly null FevTextBlockBorderSpec from input stream ");
		}
		return textBlockBorderSpec;
	} // end readPossiblyNullFevTextBlockBorderSpec()

	public FevTextBlockElementFormat readPossiblyNullFevTextBlockElementFormat() throws FevStreamException {
		FevTextBlockElementFormat textBlockElementFormat = null;
		try {
			boolean nullTextBlockElementFormat = readBoolean();
			if (!nullTextBlockElementFormat) {
				textBlockElementFormat = new FevTextBlockElementFormat(this);
			}
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e,
					"Exception reading possibly null FevTextBlockElementFormat from input stream ");
		}
		return textBlockElementFormat;
	} // end readPossiblyNullFevTextBlockElementFormat()

	public FevTextBlockColumnFormat readPossiblyNullFevTextBlockColumnFormat() throws FevStreamException {
		FevTextBlockColumnFormat textBlockColumnFormat = null;
		try {
			boolean nullTextBlockColumnFormat = readBoolean();
			if (!nullTextBlockColumnFormat) {
				textBlockColumnFormat = new FevTextBlockColumnFormat(this);
			}
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e,
					"Exception reading possibly null FevTextBlockColumnFormat from input stream ");
		}
		return textBlockColumnFormat;
	} // end readPossiblyNullFevTextBlockColumnFormat()

	public FevTextBlockLayoutInfo readPossiblyNullFevTextBlockLayoutInfo() throws FevStreamException {
		FevTextBlockLayoutInfo textBlockLayoutInfo = null;
		try {
			boolean nullTextBlockLayoutInfo = readBoolean();
			if (!nullTextBlockLayoutInfo) {
				textBlockLayoutInfo = new FevTextBlockLayoutInfo(this);
			}
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e,
					"Exception reading possibly null FevTextBlockLayoutInfo from input stream ");
		}
		return textBlockLayoutInfo;
	} // end readPossiblyNullFevTextBlockLayoutInfo()

	public FevBlobDB readPossiblyNullFevBlobDB() throws FevStreamException {
		FevBlobDB blobDB = null;
		try {
			boolean nullBlobDB = readBoolean();
			if (!nullBlobDB) {
				blobDB = FevBlobDB.constructFevBLobDBFromInputStream(this);
			}
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e, "Exception reading possibly null FevBlobDB from input stream ");
		}
		return blobDB;
	} // end readPossiblyNullFevBlobDB()

	public FevPageGraphics readPossiblyNullFevPageGraphics() throws FevStreamException {
		FevPageGraphics pageGraphics = null;
		try {
			boolean nullPageGraphics = readBoolean();
			if (!nullPageGraphics) {
				pageGraphics = new FevPageGraphics(this);
			}
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e, "Exception reading possibly null FevPageGraphics from input stream ");
		}
		return pageGraphics;
	}

	public FevEditSpec readPossiblyNullFevEditSpec() throws FevStreamException {
		FevEditSpec editSpec = null;
		try {
			boolean nullEditSpec = readBoolean();
			if (!nullEditSpec) {
				editSpec = FevEditSpec.constructFevEditSpecFromInputStream(this);
			}
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e, "Exception reading possibly null FevEditSpec from input stream ");
		}
		return editSpec;
	} // end readPossiblyNullFevEditSpec()

	public FevDate readPossiblyNullFevDate() throws FevStreamException {
		FevDate fevDate = null;
		try {
			boolean nullDate = readBoolean();
			if (!nullDate) {
				fevDate = FevDate.constructFevDateFromInputStream(this);
			}
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e, "Exception reading possibly null FevDate from input stream ");
		}
		return fevDate;
	} // end readPossiblyNullFevDate()

	public FevDBState readPossiblyNullFevDBState() throws FevStreamException {
		FevDBState fevDBState = null;
		try {
			boolean nullFevDBState = readBoolean();
			if (!nullFevDBState) {
				fevDBState = FevDBState.constructDBStateFromInputStream(this);
			}
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e, "Exception reading possibly null FevDBState from input stream ");
		}
		return fevDBState;
	}

	public FevDimension readPossiblyNullFevDimension() throws FevStreamException {
		FevDimension dimension = null;
		try {
			boolean nullDimension = readBoolean();
			if (!nullDimension) {
				dimension = new FevDimension(this);
			}
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e, "Exception reading possibly null FevDimension from input stream ");
		}
		return dimension;
	} // end readPossiblyNullFevDimension()

	public FevComplexProperty readPossiblyNullComplexProperty() throws FevStreamException {
		FevComplexProperty complexProperty = null;
		try {
			boolean nullComplexProperty = readBoolean();
			if (!nullComplexProperty) {
				complexProperty = FevComplexProperty.constructComplexPropertyFromInputStream(this);
			}
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e, "I/O exception reading complex property from stream ");
		}
		return complexProperty;
	} // end readPossiblyNullComplexProperty

	public FevDirectorAccessMapForOneDirectorGroupAndOnePeriod readPossiblyNullFevDirectorAccessList()
			throws FevStreamException {
		FevDirectorAccessMapForOneDirectorGroupAndOnePeriod directorAccessList = null;
		try {
			boolean nullDirectorAccessList = readBoolean();
			if (!nullDirectorAccessList) {
				directorAccessList = new FevDirectorAccessMapForOneDirectorGroupAndOnePeriod(this);
			}
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e, "I/O exception reading Director access list from stream ");
		}
		return directorAccessList;
	} // end readPossiblyNullFevDirectorAccessList

	public FevReportSpecification readPossiblyNullReportSpecification() throws FevStreamException {
		FevReportSpecification reportSpecification = null;
		try {
			boolean nullReportSpecification = readBoolean();
			if (!nullReportSpecification) {
				reportSpecification = FevReportSpecification.constructReportSpecificationFromInputStream(this);
			}
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e, "I/O exception reading report specification from stream ");
		}
		return reportSpecification;
	} // end readPossiblyNullReportSpecification

	public FevReportData readPossiblyNullReportData() throws FevStreamException {
		FevReportData reportData = null;
		try {
			boolean nullReportData = readBoolean();
			if (!nullReportData) {
				reportData = new FevReportData(this);
			}
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e, "I/O exception reading report data from stream ");
		}
		return reportData;
	} // end readPossiblyNullReportData

	public FevExportSpecification readPossiblyNullExportSpecification() throws FevStreamException {
		FevExportSpecification exportSpecification = null;
		try {
			boolean nullExportSpecification = readBoolean();
			if (!nullExportSpecification) {
				exportSpecification = FevExportSpecification.constructExportSpecificationFromInputStream(this);
			}
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e, "I/O exception reading export specification from stream ");
		}
		return exportSpecification;
	} // end readPossiblyNullExportSpecification

	public FevPageFormat readPossiblyNullPageFormat() throws FevStreamException {
		FevPageFormat pageFormat = null;
		try {
			boolean nullPageFormat = readBoolean();
			if (!nullPageFormat) {
				pageFormat = FevPageFormat.constructFevPageFormatFromInputStream(this);
			}
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e, "I/O exception reading page format from stream ");
		}
		return pageFormat;
	} // end readPossiblyNullPageFormat

	public FevReferenceException readPossiblyNullReferenceException() throws FevStreamException {
		FevReferenceException referenceException = null;
		try {
			boolean nullReferenceException = readBoolean();
			if (!nullReferenceException) {
				referenceException = new FevReferenceException(this);
			}
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e, "I/O exception reading reference exception from stream ");
		}
		return referenceException;
	} // end readPossiblyNullReferenceException

	public FevLocale readPossiblyNullFevLocale() throws FevStreamException {
		FevLocale locale = null;
		try {
			boolean nullLocale = readBoolean();
			if (!nullLocale) {
				locale = new FevLocale(this);
			}
		} catch (Exception e) {
			Log.fatalFevStreamExceptionThrow(e, "I/O exception reading FevLocale from stream ");
		}
		return locale;
	} // end readPossiblyNullFevLocale()

	public FevString getSourceString() {
		return sourceString;
	}

	public void setSourceString(FevString sourceString) {
		this.sourceString = sourceString;
	}

}
