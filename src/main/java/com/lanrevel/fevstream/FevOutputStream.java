/*
 * Writes values onto a DataOutputStream, which may sit on a BufferedOutputStream, in
 * DataOutputStream's big-endian binary layout so that domain objects can serialize themselves
 * through one shared stream. Primitive writers call the matching DataOutputStream method and send
 * failures to Log.fatalFevStreamExceptionThrow. Strings go out through writeUTF with an
 * even-length padding byte, or, past 32000 encoded bytes, in a chunked form that starts with a -1
 * header. Each writePossiblyNull method writes a boolean that is true for null and, when the
 * object is present, calls its write(this), so nested objects recurse through this same stream. A
 * reader must consume values in exactly the order they were written, and when streamLogging is on
 * most writes also log a line prefixed by destinationString.
 */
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
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevparser.expression.primitive.textblock.FevActionInfo;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.statement.FevProcedureStatement;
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

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.OutputStream;

/**
 * Output stream wrapper
 */
public class FevOutputStream extends FilterOutputStream {

  /**
   * Largest modified UTF-8 byte count that writeString sends in a single writeUTF call, well under
   * writeUTF's 65535-byte limit; longer strings are split into chunks.
   */
  static final public int STRING_MAX_BUFFER_SIZE = 32000;
  /**
   * Chunk size counts chars, not bytes: each char encodes to at most 3 bytes, so a 10000-char
   * chunk is at most 30000 bytes, which is below STRING_MAX_BUFFER_SIZE, and a chunk never needs
   * splitting again.
   */
  static final public int STRING_CHUNK_SIZE = 10000;

  /**
   * Same object that is handed to FilterOutputStream, kept with its DataOutputStream type so the
   * typed write methods are reachable; it hides the inherited field of the same name.
   */
  private final DataOutputStream out;

  /**
   * Gets prepended to log messages
   */
  private FevString destinationString = new FevString("<TO DATA>");

  /**
   * When true, most write methods add a Log.info line; string writes log the whole text.
   */
  private boolean streamLogging = false;

  /**
   * Takes the buffer size from FevSystemProperties; the two-argument overload explains what zero
   * means.
   */
  static public FevOutputStream getWrappedStream(OutputStream os) {
    return getWrappedStream(os, FevSystemProperties.getStreamBufferSize());
  }

  static public FevOutputStream getWrappedStream(OutputStream os, int bufferSize) {

    DataOutputStream dos = null;

    // Zero means unbuffered, so every DataOutputStream write goes straight to os. Any other size
    // goes to BufferedOutputStream, which rejects sizes of zero or less, so a negative value
    // throws IllegalArgumentException here. With buffering, bytes reach os only when the buffer
    // fills or on flushStream or closeStream.
    if (bufferSize == 0) {
      dos = new DataOutputStream(os);
    } else {
      BufferedOutputStream bos = new BufferedOutputStream(os, bufferSize);
      dos = new DataOutputStream(bos);
    }

    return new FevOutputStream(dos);
  }

  public FevOutputStream(DataOutputStream out) {
    // FilterOutputStream's own write, flush and close forward to this same DataOutputStream.
    super(out);
    this.out = out;
  }

  public void flushStream() throws FevStreamException {

    try {
      // FilterOutputStream.flush flushes the DataOutputStream, which flushes any
      // BufferedOutputStream and then os; any failure is rethrown as FevStreamException.
      super.flush();
    } catch (Exception e) {
      throw new FevStreamException("Error flushing output stream: %s", e);
    }
  }

  public void closeStream() throws FevStreamException {
    try {
      // FilterOutputStream.close flushes before closing the chain, so buffered bytes are written
      // out first; the stream cannot be written to afterwards.
      super.close();
    } catch (Exception e) {
      throw new FevStreamException("error closing output stream: %s", e);
    }
  }

  public void writeSizedByteArray(byte[] ba) throws FevStreamException {

    // Layout is a 4-byte big-endian length followed by the raw bytes, so {7, 8, 9} becomes 00 00
    // 00 03 07 08 09, and an empty array writes only four zero bytes. A null array fails on
    // ba.length before anything is written.
    writeInt(ba.length);
    writeFully(ba);
  }

  /**
   * Writes the bytes with no length prefix, so the reader must already know how many to expect.
   */
  public void writeFully(byte[] ba) throws FevStreamException {

    try {
      out.write(ba);

      // Logs only the byte count, not the contents.
      if (streamLogging) {
        String str = new String(ba);
        Log.info(getDestinationString() + "   byte array [" + ba.length + "]: ");
      }

    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "writing byte array");
    }
  }

  public void writeArraySection(byte[] ba, int startPosition, int length)
      throws FevStreamException {

    try {
      // DataOutputStream throws IndexOutOfBoundsException when startPosition or length is negative
      // or their sum exceeds ba.length, and the catch below receives it.
      out.write(ba, startPosition, length);

      if (streamLogging) {
        String str = new String(ba);
        Log.info(getDestinationString().toString() + "   byte array [" + ba.length + "]: ");
      }

    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "writing array section");
    }
  }

  public void writeFevString(FevString s) throws FevStreamException {
    // Same wire format as writeString; a null s fails in toString before any byte is written.
    writeString(s.toString());
  }

  /**
   * Writes one of two forms. The short form is writeUTF's 2-byte length and modified UTF-8 bytes,
   * plus one zero byte when that length is odd, so the form always totals an even number of bytes.
   * The chunked form is a -1 short, a chunk-count short, then each chunk in the short form. A
   * reader tells them apart because a short-form length is at most 32000, while -1 is written as
   * FF FF.
   */
  public void writeString(String s) throws FevStreamException {

    int len = 0;

    try {
      if (s == null) {
        Log.fatal("attempt to write null string to output stream");
      }

      // Byte count that writeUTF will produce, computed first to choose the form; "abc" gives 3.
      len = getUTFLength(s);

      if (len <= STRING_MAX_BUFFER_SIZE) {
        out.writeUTF(s);

        // Pads odd lengths: "abc" writes 00 03 61 62 63 and then 00, six bytes in all, while "ab"
        // writes 00 02 61 62 with no pad. A reader has to skip this byte after an odd length.
        if (len % 2 == 1) {
          out.writeByte(0);
        }
      } else {
        // Counts chunks by chars. For 25000 chars that encode to 50000 bytes, 25000 / 10000 + 1 =
        // 3 chunks cover [0,10000), [10000,20000) and [20000,25000). For an exact multiple, such
        // as 40000 ASCII chars, the formula gives 5, and the last chunk is the empty substring
        // [40000,40000), written as a zero length.
        int numberChunks = (s.length() / STRING_CHUNK_SIZE) + 1;

        // -1 length marks a string written as a sequence of chunks
        out.writeShort(-1);
        // Written directly to out, so this header is not logged; only the chunks are, through the
        // recursive call.
        out.writeShort(numberChunks);

        for (int i = 0; i < numberChunks; i++) {
          int endIndex = Math.min(s.length(), (i + 1) * STRING_CHUNK_SIZE);
          // Recursion goes only one level deep, because each chunk is at most 30000 bytes and
          // takes the writeUTF branch, with its own padding.
          writeString(s.substring(i * STRING_CHUNK_SIZE, endIndex));
        }
      }
    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "writing String");
    }

    // Logged after the whole string, so for a chunked write the per-chunk lines come first; len
    // here is the total byte count.
    if (streamLogging) {
      Log.info(getDestinationString() + "  FevString[" + len + "]: " + s);
    }
  }

  /**
   * Counts bytes the way modified UTF-8 in writeUTF encodes them. Each half of a surrogate pair is
   * above 0x7FF and counts as three bytes, so a supplementary character costs six. Example: a, é
   * and € give 1 + 2 + 3 = 6.
   */
  private int getUTFLength(String s) {

    int lengthString = s.length();
    int lengthUTF = 0;

    for (int i = 0; i < lengthString; i++) {

      int c = s.charAt(i);

      if ((c >= 0x0001) && (c <= 0x007F)) {
        lengthUTF++;
      } else if (c > 0x07FF) {
        lengthUTF += 3;
      } else {
        // Reached for 0x0080 to 0x07FF and also for the char 0, which modified UTF-8 encodes in
        // two bytes rather than one.
        lengthUTF += 2;
      }
    }

    return lengthUTF;
  }

  /**
   * Reduces to writePossiblyNullString, so a reader can read the result back as a nullable string
   * with the same flag-then-string layout.
   */
  public void writePossiblyNullFevString(FevString fevString) throws FevStreamException {

    if (fevString == null) {
      writePossiblyNullString(null);
    } else {
      writePossiblyNullString(fevString.toString());
    }
  }

  public void writePossiblyNullFevStatefulText(FevStatefulText statefulText)
      throws FevStreamException {

    boolean nullStatefulText = statefulText == null;
    // The flag is true for null, the opposite of a "present" flag. A reader of any
    // writePossiblyNull output must treat true as absent and then read nothing more for that
    // value.
    writeBoolean(nullStatefulText);

    if (!nullStatefulText) {
      // The object writes its own fields back through this stream, so its layout is set by its
      // write method, and any nested possibly-null values get their own flags.
      statefulText.write(this);
    }
  }

  /**
   * Stored as its toString text, so only that text reaches the stream.
   */
  public void writePossiblyNullFevAccountName(FevAccountName fevAccountName)
      throws FevStreamException {
    if (fevAccountName == null) {
      writePossiblyNullString(null);
    } else {
      writePossiblyNullString(fevAccountName.toString());
    }
  }

  public void writePossiblyNullFevDataFormSpec(FevDataFormSpec fevDataFormSpec)
      throws FevStreamException {

    boolean nullDataFormSpec = fevDataFormSpec == null;
    writeBoolean(nullDataFormSpec);

    if (!nullDataFormSpec) {
      fevDataFormSpec.write(this);
    }
  }

  public void writePossiblyNullFevAccountAssetID(FevAccountAssetID accountAssetID)
      throws FevStreamException {

    boolean nullAccountAssetID = accountAssetID == null;
    writeBoolean(nullAccountAssetID);

    if (!nullAccountAssetID) {
      accountAssetID.write(this);
    }
  }

  public void writePossiblyNullFevAccountAssetMetaData(
      FevAccountAssetMetaData accountAssetMetaData) throws FevStreamException {

    boolean nullAccountAssetMetaData = accountAssetMetaData == null;
    writeBoolean(nullAccountAssetMetaData);

    if (!nullAccountAssetMetaData) {
      accountAssetMetaData.write(this);
    }
  }

  /**
   * null writes the single byte 01; "ab" writes 00 and then 00 02 61 62.
   */
  public void writePossiblyNullString(String s) throws FevStreamException {
    boolean nullString = s == null;
    writeBoolean(nullString);

    if (!nullString) {
      // Delegates to writeString, so a long string still takes the chunked form after the flag.
      writeString(s);
    }
  }

  public void writePossiblyNullField(FevField field) throws FevStreamException {
    boolean nullField = field == null;
    writeBoolean(nullField);

    if (!nullField) {
      field.write(this);
    }
  }

  public void writePossiblyNullFevStringBuilder(FevStringBuilder sb) throws FevStreamException {
    boolean nullStringBuilder = sb == null;
    writeBoolean(nullStringBuilder);

    if (!nullStringBuilder) {
      // Only the current text is written, so it reads back as a plain string;
      // writePossiblyNullStringBuilder uses the same layout for a StringBuilder.
      writeString(sb.toString());
    }
  }

  public void writePossiblyNullFevDate(FevDate fevDate) throws FevStreamException {
    boolean nullFevDate = fevDate == null;
    writeBoolean(nullFevDate);

    if (!nullFevDate) {
      fevDate.write(this);
    }
  }

  public void writePossiblyNullFevDBState(FevDBState fevDBState) throws FevStreamException {
    boolean nullFevDBState = fevDBState == null;
    writeBoolean(nullFevDBState);

    if (!nullFevDBState) {
      fevDBState.write(this);
    }
  }

  public void writePossiblyNullStringBuilder(StringBuilder sb) throws FevStreamException {
    boolean nullStringBuilder = sb == null;
    writeBoolean(nullStringBuilder);

    if (!nullStringBuilder) {
      writeString(sb.toString());
    }
  }

  public void writePossiblyNullValue(FevValue value) throws FevStreamException {
    boolean nullValue = value == null;
    writeBoolean(nullValue);

    if (!nullValue) {
      value.write(this);
    }
  }

  public void writePossiblyNullUnitValue(FevUnitValue unitValue) throws FevStreamException {
    boolean nullUnitValue = unitValue == null;
    writeBoolean(nullUnitValue);

    if (!nullUnitValue) {
      unitValue.write(this);
    }
  }

  public void writePossiblyNullUnit(FevUnit unit) throws FevStreamException {
    boolean nullUnit = unit == null;
    writeBoolean(nullUnit);

    if (!nullUnit) {
      unit.write(this);
    }
  }

  /**
   * One byte, 1 for true and 0 for false. This method itself never throws; any failure is handed
   * to Log.fatalFevStreamExceptionThrow.
   */
  public void writeBoolean(boolean flag) throws FevStreamException {
    try {
      out.writeBoolean(flag);
    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error wrinting boolean to stream " + flag);
    }
    if (streamLogging) {
      Log.info(getDestinationString() + "  boolean: " + flag);
    }
  }

  /**
   * Four bytes, most significant first, so 258 writes 00 00 01 02.
   */
  public void writeInt(int i) throws FevStreamException {
    try {
      out.writeInt(i);
    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error wrinting int to stream " + i);
    }
    if (streamLogging) {
      Log.info(getDestinationString() + "  int: " + i);
    }
  }

  public void writeByte(byte b) throws FevStreamException {
    try {
      out.writeByte(b);
    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error writing a byte to stream " + b);
    }
    if (streamLogging) {
      Log.info(getDestinationString() + "  byte: " + b);
    }
  }

  /**
   * Same bytes as writeFully, with no length prefix, and never logged.
   */
  public void writeByteArray(byte[] ba) throws FevStreamException {
    try {
      out.write(ba);
    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error writing a byte array to stream ");
    }
  }

  /**
   * Two bytes, most significant first.
   */
  public void writeShort(short s) throws FevStreamException {
    try {
      out.writeShort(s);
    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error wrinting short to stream " + s);
    }
    if (streamLogging) {
      Log.info(getDestinationString() + "  short: " + s);
    }
  }

  /**
   * Eight bytes, most significant first.
   */
  public void writeLong(long longGuy) throws FevStreamException {
    try {
      out.writeLong(longGuy);
    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error writing long to stream");
    }
    if (streamLogging) {
      Log.info(getDestinationString() + "  long: " + longGuy);
    }
  }

  /**
   * Eight bytes taken from Double.doubleToLongBits, so every NaN is written in its one canonical
   * form.
   */
  public void writeDouble(double doubleGuy) throws FevStreamException {
    try {
      out.writeDouble(doubleGuy);
    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error writing double to stream");
    }
    if (streamLogging) {
      Log.info(getDestinationString() + "  double: " + doubleGuy);
    }
  }

  /**
   * Four bytes taken from Float.floatToIntBits.
   */
  public void writeFloat(float floatGuy) throws FevStreamException {
    try {
      out.writeFloat(floatGuy);
    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error writing float to stream");
    }
    if (streamLogging) {
      Log.info(getDestinationString() + "  float: " + floatGuy);
    }
  }

  /**
   * @param procedureStatement
   * @throws FevStreamException
   */
  public void writePossiblyNullProcedureStatement(FevProcedureStatement procedureStatement)
      throws FevStreamException {

    // From here on, the possibly-null writers put the flag straight onto out inside the try. The
    // flag is therefore not logged, and an exception from the nested write(this) is also caught
    // here and reported with this method's message.
    boolean nullProcedureStatement = procedureStatement == null;

    try {
      out.writeBoolean(nullProcedureStatement);

      if (!nullProcedureStatement) {
        procedureStatement.write(this);
      }

    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error writing expression to stream");
    }
  }

  /**
   * @param expression
   * @throws FevStreamException
   */
  public void writePossiblyNullExpression(FevExpression expression) throws FevStreamException {

    boolean nullExpression = expression == null;

    try {
      // Nested content is written depth first: all of the expression's own writes, including
      // further flags, land before this method returns.
      out.writeBoolean(nullExpression);

      if (!nullExpression) {
        expression.write(this);
      }

    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error writing expression to stream");
    }
  }

  public void writePossiblyNullFieldExpression(FevFieldExpression fieldExpression)
      throws FevStreamException {

    boolean nullExpression = fieldExpression == null;

    try {
      out.writeBoolean(nullExpression);

      if (!nullExpression) {
        fieldExpression.write(this);
      }

    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error writing expression to stream");
    }
  }

  public void writePossiblyNullTextBlockExpression(FevTextBlockExpression textBlockExpression)
      throws FevStreamException {

    // A text block expression gets exactly the generic expression layout and failure message, so a
    // reader sees no separate format for it.
    writePossiblyNullExpression(textBlockExpression);
  }

  public void writePossiblyNullMasterFormFormStackPath(
      FevMasterFormFormStackPath masterFormFormStackPath) throws FevStreamException {

    boolean nullPath = masterFormFormStackPath == null;

    try {
      out.writeBoolean(nullPath);

      if (!nullPath) {
        masterFormFormStackPath.write(this);
      }

    } catch (Exception e) {
      Log
          .fatalFevStreamExceptionThrow(e,
              "Error writing master form form stack path to stream");
    }
  }

  public void writePossiblyNullTextBlockTermReportFormatSpec(
      FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) throws FevStreamException {

    boolean nullFormatSpec = textBlockTermReportFormatSpec == null;

    try {
      out.writeBoolean(nullFormatSpec);

      if (!nullFormatSpec) {
        textBlockTermReportFormatSpec.write(this);
      }

    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e,
          "Error writing text block term report format spec to stream");
    }
  }

  /**
   * @param expressionResultType
   * @throws FevStreamException
   */
  public void writePossiblyNullExpressionResultType(FevExpressionResultType expressionResultType)
      throws FevStreamException {

    boolean nullExpressionResultType = expressionResultType == null;

    try {
      out.writeBoolean(nullExpressionResultType);

      if (!nullExpressionResultType) {
        expressionResultType.write(this);
      }

    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error writing expressionResultType to stream");
    }
  }

  /**
   * @param fieldPath
   * @throws FevStreamException
   */
  public void writePossiblyNullFieldPath(FevFieldPath fieldPath) throws FevStreamException {

    boolean nullFieldPath = fieldPath == null;

    try {
      out.writeBoolean(nullFieldPath);

      if (!nullFieldPath) {
        fieldPath.write(this);
      }

    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error writing possilby null FevFieldPath to stream");
    }
  }

  /**
   * @param actionInfo
   * @throws FevStreamException
   */
  public void writePossiblyNullFevActionInfo(FevActionInfo actionInfo) throws FevStreamException {

    boolean nullActionInfo = actionInfo == null;

    try {
      out.writeBoolean(nullActionInfo);

      if (!nullActionInfo) {
        actionInfo.write(this);
      }

    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error writing possilby null FevPoint to stream");
    }
  }

  /**
   * @param point
   * @throws FevStreamException
   */
  public void writePossiblyNullFevPoint(FevPoint point) throws FevStreamException {

    boolean nullPoint = point == null;

    try {
      out.writeBoolean(nullPoint);

      if (!nullPoint) {
        point.write(this);
      }

    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error writing possilby null FevPoint to stream");
    }
  }

  public void writePossiblyNullFevColor(FevColor color) throws FevStreamException {

    boolean nullColor = color == null;

    try {
      out.writeBoolean(nullColor);

      if (!nullColor) {
        color.write(this);
      }

    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error writing possibly null FevColor to stream");
    }
  }

  public void writePossiblyNullFevStroke(FevStroke stroke) throws FevStreamException {

    boolean nullStroke = stroke == null;

    try {
      out.writeBoolean(nullStroke);

      if (!nullStroke) {
        stroke.write(this);
      }

    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error writing possibly null FevStroke to stream");
    }
  }

  public void writePossiblyNullFevFont(FevFont font) throws FevStreamException {

    boolean nullFont = font == null;

    try {
      out.writeBoolean(nullFont);

      if (!nullFont) {
        font.write(this);
      }

    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error writing possibly null FevFont to stream");
    }
  }

  public void writePossiblyNullFevFill(FevFill fill) throws FevStreamException {

    boolean nullFill = fill == null;

    try {
      out.writeBoolean(nullFill);

      if (!nullFill) {
        fill.write(this);
      }

    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error writing possibly null FevFill to stream");
    }
  }

  public void writePossiblyNullFevTextBlockBorderSpec(FevTextBlockBorderSpec textBlockBorderSpec)
      throws FevStreamException {

    boolean nullBorderSpec = textBlockBorderSpec == null;

    try {
      out.writeBoolean(nullBorderSpec);

      if (!nullBorderSpec) {
        textBlockBorderSpec.write(this);
      }

    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e,
          "Error writing possibly null FevTextBlockBorderSpec to stream");
    }
  }

  public void writePossiblyNullFevTextBlockElementFormat(
      FevTextBlockElementFormat textBlockElementFormat) throws FevStreamException {

    boolean nullTextBlockElementFormat = textBlockElementFormat == null;

    try {
      out.writeBoolean(nullTextBlockElementFormat);

      if (!nullTextBlockElementFormat) {
        textBlockElementFormat.write(this);
      }

    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e,
          "Error writing possibly null FevTextBlockElementFormat to stream");
    }
  }

  public void writePossiblyNullFevTextBlockColumnFormat(
      FevTextBlockColumnFormat textBlockColumnFormat) throws FevStreamException {

    boolean nullTextBlockElementFormat = textBlockColumnFormat == null;

    try {
      out.writeBoolean(nullTextBlockElementFormat);

      if (!nullTextBlockElementFormat) {
        textBlockColumnFormat.write(this);
      }

    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e,
          "Error writing possibly null FevTextBlockColumnFormat to stream");
    }
  }

  public void writePossiblyNullFevTextBlockLayoutInfo(FevTextBlockLayoutInfo textBlockLayoutInfo)
      throws FevStreamException {

    boolean nullTextBlockLayoutInfo = textBlockLayoutInfo == null;

    try {
      out.writeBoolean(nullTextBlockLayoutInfo);

      if (!nullTextBlockLayoutInfo) {
        textBlockLayoutInfo.write(this);
      }

    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e,
          "Error writing possibly null FevTextBlockLayoutInfo to stream");
    }
  }

  public void writePossiblyNullFevBlobDB(FevBlobDB blobDB) throws FevStreamException {

    boolean nullBlobDB = blobDB == null;

    try {
      out.writeBoolean(nullBlobDB);

      if (!nullBlobDB) {
        blobDB.write(this);
      }

    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error writing possibly null FevBlobDB to stream");
    }
  }

  public void writePossiblyNullFevPageGraphics(FevPageGraphics pageGraphics)
      throws FevStreamException {

    boolean nullPageGraphics = pageGraphics == null;

    try {
      out.writeBoolean(nullPageGraphics);

      if (!nullPageGraphics) {
        pageGraphics.write(this);
      }

    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error writing possibly null FevPageGraphics to stream");
    }
  }

  public void writePossiblyNullFevEditSpec(FevEditSpec editSpec) throws FevStreamException {

    boolean nullEditSpec = editSpec == null;

    try {
      out.writeBoolean(nullEditSpec);

      if (!nullEditSpec) {
        editSpec.write(this);
      }

    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error writing possilby null FevEditSpec to stream");
    }
  }

  /**
   * @param dimension
   * @throws FevStreamException
   */
  public void writePossiblyNullFevDimension(FevDimension dimension) throws FevStreamException {

    boolean nullDimension = dimension == null;

    try {
      out.writeBoolean(nullDimension);

      if (!nullDimension) {
        dimension.write(this);
      }

    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error writing possilby null FevDimension to stream");
    }
  }

  public void writePossiblyNullComplexProperty(FevComplexProperty complexProperty)
      throws FevStreamException {

    boolean nullComplexProperty = complexProperty == null;

    try {
      out.writeBoolean(nullComplexProperty);

      if (!nullComplexProperty) {
        complexProperty.write(this);
      }

    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error writing complex property to stream");
    }
  }

  public void writePossiblyNullFevDirectorAccessList(
      FevDirectorAccessMapForOneDirectorGroupAndOnePeriod directorAccessList)
      throws FevStreamException {

    boolean nullDirectorAccessList = directorAccessList == null;

    try {
      out.writeBoolean(nullDirectorAccessList);

      if (!nullDirectorAccessList) {
        directorAccessList.write(this);
      }

    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error writing Director access list to stream");
    }
  }

  public void writePossiblyNullReportSpecification(
      FevReportSpecification reportSpecification) throws FevStreamException {

    boolean nullReportSpecification = reportSpecification == null;

    try {
      out.writeBoolean(nullReportSpecification);

      if (!nullReportSpecification) {
        reportSpecification.write(this);
      }

    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error writing report specification to stream");
    }
  }

  public void writePossiblyNullReportData(FevReportData reportData) throws FevStreamException {

    boolean nullReportData = reportData == null;

    try {
      out.writeBoolean(nullReportData);

      if (!nullReportData) {
        reportData.write(this);
      }

    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error writing report data to stream");
    }
  }

  public void writePossiblyNullExportSpecification(
      FevExportSpecification exportSpecification) throws FevStreamException {

    boolean nullExportSpecification = exportSpecification == null;

    try {
      out.writeBoolean(nullExportSpecification);

      if (!nullExportSpecification) {
        exportSpecification.write(this);
      }

    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error writing export specification to stream");
    }
  }

  public void writePossiblyNullPageFormat(FevPageFormat pageFormat) throws FevStreamException {

    boolean nullPageFormat = pageFormat == null;

    try {
      out.writeBoolean(nullPageFormat);

      if (!nullPageFormat) {
        pageFormat.write(this);
      }

    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error writing page format to stream");
    }
  }

  public void writePossiblyNullReferenceException(
      FevReferenceException referenceException) throws FevStreamException {

    boolean nullReferenceException = referenceException == null;

    try {
      out.writeBoolean(nullReferenceException);

      if (!nullReferenceException) {
        referenceException.write(this);
      }

    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error writing reference exception to stream");
    }
  }

  public void writePossiblyNullFevLocale(FevLocale locale) throws FevStreamException {

    boolean nullLocale = locale == null;

    try {
      out.writeBoolean(nullLocale);

      if (!nullLocale) {
        locale.write(this);
      }

    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error writing FevLocale to stream");
    }
  }

  /**
   * Two-byte marker. When logging, FevMarker.getNameOfMarker turns the value into a name for the
   * log line only; the stream carries just the number.
   */
  public void writeMarker(short marker) throws FevStreamException {
    try {
      out.writeShort(marker);

    } catch (Exception e) {
      Log.fatalFevStreamExceptionThrow(e, "Error wrinting marker to stream " + marker);
    }
    if (streamLogging) {
      Log.info(getDestinationString() + "  marker: " + FevMarker.getNameOfMarker(marker));
    }
  }

  public void writeHandleStartMarker(int handle) throws FevStreamException {
    // Start markers are 16000 + handle, so handle 5 gives 16005. Handles 0 to 7999 keep start
    // values in 16000 to 23999, apart from end markers; handle 8000 would give 24000, the end
    // marker of handle 0.
    writeMarker((short) (16000 + handle));
  }

  public void writeHandleEndMarker(int handle) throws FevStreamException {
    // End markers are 24000 + handle, so handle 5 gives 24005. Past handle 8767 the sum exceeds
    // 32767 and the cast wraps: 9000 gives 33000, which becomes -32536.
    writeMarker((short) (24000 + handle));
  }

  /**
   * @return the destinationString
   */
  public FevString getDestinationString() {
    // Prefix for every stream log line; it defaults to <TO DATA>.
    return destinationString;
  }

  /**
   * @param destinationString
   *          the destinationString to set
   */
  public void setDestinationString(FevString destinationString) {
    // Changes only the log text, never the bytes written, and applies from the next logged write.
    this.destinationString = destinationString;
  }

  /**
   * @return the streamLogging
   */
  public boolean isStreamLogging() {
    return streamLogging;
  }

  /**
   * @param streamLogging
   *          the streamLogging to set
   */
  public void setStreamLogging(boolean streamLogging) {
    // Can be switched in the middle of a stream; only later writes are logged, and the bytes
    // written are the same either way.
    this.streamLogging = streamLogging;
  }
}
