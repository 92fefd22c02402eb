/*
 * Holds the display and filtering settings of a stapled-file field: whether it shows as a text
 * block or a thumbnail, a size for each mode, six flags for accepted file kinds, and the label's
 * edit state. getSize picks the text block's pixel size or thumbnailSize according to the format.
 * Copying and reading both rebuild the text block expression without an owner and then reattach it
 * to the field's owner. The stream section is bracketed by two marker values, and only version 7
 * is accepted on read.
 */
package com.lanrevel.fev.ancillary;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.editor.editstate.FevFieldEditState;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.stapledfiles.FevStapledFileField;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevStapledFileFieldAncillaryData extends FevFieldAncillaryData {

	public final static int STAPLED_FILE_FIELD_FORMAT_TEXT = 0;
	public final static int STAPLED_FILE_FIELD_FORMAT_THUMBNAIL = 1;
		
	public final static int DEFAULT_TEXT_BLOCK_WIDTH = 400;
	public final static int DEFAULT_TEXT_BLOCK_HEIGHT = 20;
	public final static FevDimension DEFAULT_THUMBNAIL_SIZE = new FevDimension(128, 128);
	public static final int MINIMUM_IMAGE_WIDTH = 32;
	public static final int MINIMUM_IMAGE_HEIGHT = 32;
	public static final int MAXIMUM_IMAGE_WIDTH = 512;
	public static final int MAXIMUM_IMAGE_HEIGHT = 512;
	
	private int stapledFileFieldFormat = STAPLED_FILE_FIELD_FORMAT_TEXT;

	private FevDimension thumbnailSize = DEFAULT_THUMBNAIL_SIZE;
	private FevTextBlockExpression displayTextBlockExpression;
	
	private boolean imageAllowed = false;
	private boolean pdfAllowed = false;
	private boolean MSWordAllowed = false;
	private boolean MSExcelAllowed = false;
	private boolean MSPowerPointAllowed = false;
	private boolean drwAllowed = false;
	
	private FevFieldEditState labelEditState = new FevFieldEditState();
	
	public final static byte STAPLED_FILE_FIELD_ANCILLARY_DATA_VERSION = 7;


	
	
	/**
	 * The layout name inside this script is the same string that getMessageLayoutID returns; keep
	 * the two equal when editing either one.
	 */
	private static final String MESSAGE_SCRIPT =
			"^layout:StapledFileAncillaryDataMessages^"
			+ "^view:messages^"
			+ "^message:default action prefix:Action^"
			+ "^/view^"
			+ "^/layout^" ;
	
	public FevStapledFileFieldAncillaryData(FevStapledFileField stapledFileField) {
		super(stapledFileField);
		
		setVersion(STAPLED_FILE_FIELD_ANCILLARY_DATA_VERSION);
		
		if (displayTextBlockExpression == null) {
			displayTextBlockExpression = new FevTextBlockExpression(null);
			
			// A fresh field starts in text format with a 400 by 20 pixel text block, so getSize
			// returns that size until the format or the block changes.
			displayTextBlockExpression.setPixelSize(new FevDimension(DEFAULT_TEXT_BLOCK_WIDTH, DEFAULT_TEXT_BLOCK_HEIGHT));
			displayTextBlockExpression.setOwnerField(stapledFileField);
		}
	}
	/**
	 * Wraps the inherited label together with this instance's edit state; setLabelStatefulText
	 * splits a stateful text back into those two parts.
	 */
	public FevStatefulText getLabelStatefulText() {
		return new FevStatefulText(getLabel(), labelEditState);
	}
	public void setLabelStatefulText(FevStatefulText statefulText) {
		setLabel(statefulText.getText());
		labelEditState = statefulText.getEditState();
	}

	public FevDimension getSizeInNominalCharacters() {
		
		return FevFont.convertPixelDimensionToNominalCharacterDimension(getSize());
	}
	public FevDimension getSize() {
		
		// Format 0 reports the text block's pixel size and format 1 the thumbnail size. Any other
		// value set through setStapledFileFieldFormat reaches the fatal branch and returns null.
		switch (stapledFileFieldFormat) {
		case STAPLED_FILE_FIELD_FORMAT_TEXT:
			return displayTextBlockExpression.getPixelSize();
		case STAPLED_FILE_FIELD_FORMAT_THUMBNAIL:
			return thumbnailSize;
		default:
			Log.fatal("Unknown Stapled File Field Format: %d", stapledFileFieldFormat);
			return null;
		}

	}

	/**
	 * Checks immutability first, then replaces the label, clears required and starts a new empty
	 * edit state. Format, sizes and file-kind flags are left as they are.
	 */
	public void setDefaultValues(FevString label, FevDBState dbState) {
		if (isImmutable())
			Log.fatal("Cannot call setDefaultValues on %s as it is immutable.", getClass());

		setLabel(label);
		setRequired(false);
		
		labelEditState = new FevFieldEditState();
	}


	public boolean isMSWordAllowed() {
		return MSWordAllowed;
	}
	public void setMSWordAllowed(boolean msWordAllowed) {
		MSWordAllowed = msWordAllowed;
	}
	public boolean isDrwAllowed() {
		return drwAllowed;
	}
	public void setDrwAllowed(boolean drwAllowed) {
		this.drwAllowed = drwAllowed;
	}
	public boolean isImageAllowed() {
		return imageAllowed;
	}
	public void setImageAllowed(boolean imageAllowed) {
		this.imageAllowed = imageAllowed;
	}
	public boolean isPdfAllowed() {
		return pdfAllowed;
	}
	public void setPdfAllowed(boolean pdfAllowed) {
		this.pdfAllowed = pdfAllowed;
	}
	public boolean isMSPowerPointAllowed() {
		return MSPowerPointAllowed;
	}
	public void setMSPowerPointAllowed(boolean powerPointAllowed) {
		MSPowerPointAllowed = powerPointAllowed;
	}
	public boolean isMSExcelAllowed() {
		return MSExcelAllowed;
	}
	public void setMSExcelAllowed(boolean excelAllowed) {
		MSExcelAllowed = excelAllowed;
	}
	public FevDimension getThumbnailSize() {
		return thumbnailSize;
	}
	public void setThumbnailSize(FevDimension thumbnailSize) {
		this.thumbnailSize = thumbnailSize;
	}

	public int getStapledFileFieldFormat() {
		return stapledFileFieldFormat;
	}
	/**
	 * Cycles through the two formats. 0 becomes 1; 1 becomes 2, which exceeds THUMBNAIL and wraps
	 * to 0. An out-of-range value such as 5 also wraps to 0.
	 */
	public void setNextStapledFieldFormat() {
		stapledFileFieldFormat++;
		if (stapledFileFieldFormat > STAPLED_FILE_FIELD_FORMAT_THUMBNAIL)
			stapledFileFieldFormat = STAPLED_FILE_FIELD_FORMAT_TEXT;
	}
	public void setStapledFileFieldFormat(int format) {
		stapledFileFieldFormat = format;
	}

	public FevTextBlockExpression getDisplayTextBlockExpression() {
		return displayTextBlockExpression;
	}
	public void setDisplayTextBlockExpression(FevTextBlockExpression displayTextBlockExpression) {
		this.displayTextBlockExpression = displayTextBlockExpression;
	}

	@Override
	public FevDimension getSizeCalculatedFromSpecAndLayout(FevDBState dbState) {
		Log.fatal("Method getSizeCalculatedFromSpecAndLayout should not be called on class: FevStapledFileFieldAncillaryData");
		
		return null;
	}

	/**
	 * The constructor builds a default text block, which copyData then replaces with a copy of the
	 * source's block.
	 */
	public FevStapledFileFieldAncillaryData copy(FevStapledFileField copyOwner) {

		FevStapledFileFieldAncillaryData copy = new FevStapledFileFieldAncillaryData(copyOwner);

		copy.copyData(this);

		return copy;
	}

	/**
	 * In copy, the argument's static type makes Java choose this overload over the inherited one.
	 * The text block is duplicated through copy(null) and then given this instance's owner, while
	 * thumbnailSize is shared by reference with the source.
	 */
	protected void copyData(FevStapledFileFieldAncillaryData source) {
		super.copyData(source);
		
		stapledFileFieldFormat = source.stapledFileFieldFormat;
		displayTextBlockExpression = source.displayTextBlockExpression.copy(null);
		displayTextBlockExpression.setOwnerField(owner);
		thumbnailSize = source.thumbnailSize;
		
		imageAllowed = source.imageAllowed;
		pdfAllowed = source.pdfAllowed;
		MSWordAllowed = source.MSWordAllowed;
		MSExcelAllowed = source.MSExcelAllowed;
		MSPowerPointAllowed = source.MSPowerPointAllowed;
		drwAllowed = source.drwAllowed;
	}
	
	public void readSpecializedData(FevInputStream in) throws FevStreamException {
		// The inherited fields come first in the stream, so the superclass must read before this
		// class reads its own section.
		super.readSpecializedData(in);
		
		switch (getVersion())
		{
			case STAPLED_FILE_FIELD_ANCILLARY_DATA_VERSION:
				readVersionedSpecializedData_V7(in);
				break;

			default:
				Log.fatal("Unknown FevStapledFileField version: %d", getVersion());
		}
		
		// Edit state is not stored in the stream, so every read starts it empty.
		labelEditState = new FevFieldEditState();
		
		setVersion(STAPLED_FILE_FIELD_ANCILLARY_DATA_VERSION);
		
		// The text block was constructed with a null owner while reading, so it is linked to the
		// owning field here.
		displayTextBlockExpression.setOwnerField(owner);
	}
	
	private void readVersionedSpecializedData_V7(FevInputStream in) throws FevStreamException {
		
		// Reads the opening marker that writeSpecializedData emits; together with the closing
		// marker it brackets this class's section.
		in.readMarker((short) 12010);
		
		stapledFileFieldFormat = in.readInt();
		
		displayTextBlockExpression = FevTextBlockExpression.constructFevTextBlockExpressionFromInputStream(null, in);
		
		thumbnailSize = in.readPossiblyNullFevDimension();
		
		imageAllowed = in.readBoolean();
		pdfAllowed = in.readBoolean();
		MSWordAllowed = in.readBoolean();
		MSExcelAllowed = in.readBoolean();
		MSPowerPointAllowed = in.readBoolean();
		drwAllowed = in.readBoolean();

		
		in.readMarker((short) 12011);
	}
	protected void writeSpecializedData(FevOutputStream out) throws FevStreamException{
		// The field order here must mirror readVersionedSpecializedData_V7 exactly: marker, format
		// int, text block, possibly-null dimension, then the six flags in image, pdf, Word, Excel,
		// PowerPoint and drw order, and finally the closing marker.
		super.writeSpecializedData(out);
		
		out.writeMarker((short) 12010);
		
		out.writeInt(stapledFileFieldFormat);
		
		displayTextBlockExpression.write(out);
		
		out.writePossiblyNullFevDimension(thumbnailSize);
		
		out.writeBoolean(imageAllowed);
		out.writeBoolean(pdfAllowed);
		out.writeBoolean(MSWordAllowed);
		out.writeBoolean(MSExcelAllowed);
		out.writeBoolean(MSPowerPointAllowed);
		out.writeBoolean(drwAllowed);

		
		out.writeMarker((short) 12011);
	}
	
	public static FevStapledFileFieldAncillaryData constructFevStapledFileFieldAncillaryDataFromInputStream(
			FevStapledFileField owner, FevInputStream in) throws FevStreamException {

		FevStapledFileFieldAncillaryData ancillaryData = new FevStapledFileFieldAncillaryData(owner);
		ancillaryData.read(in);
		return ancillaryData;
	}
	
	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}
	public static String getMessageLayoutID() {
		return "StapledFileAncillaryDataMessages";
	}


}
