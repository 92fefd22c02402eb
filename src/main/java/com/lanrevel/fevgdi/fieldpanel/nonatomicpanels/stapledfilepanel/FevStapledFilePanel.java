/*
 * Shows a stapled-file field either as a text description (format 0) or as an image thumbnail
 * (format 1), accepts dropped files whose extensions the field's ancillary settings allow, and
 * supplies the designer layout whose groups, choices, number entries and label text read and write
 * those same settings. The constructor links panel and field, installs a clerk in display state
 * and loads a starting thumbnail. A drop runs handleFileDrop, then handleFileStapling, then
 * canBeDropped and isExtensionPermissable. A stapled file replaces the field's asset, gets its
 * name recorded as metadata and, in format 1, gets a new thumbnail. The drag flag and the focus
 * flag, set by the drop methods and the state-entry methods, are read by paintFevPanel to draw its
 * fills and outlines.
 */
package com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.stapledfilepanel;

import com.lanrevel.database.common.request.central.FevAccountAssetID;
import com.lanrevel.database.common.request.central.FevAccountAssetMetaData;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.FevStapledFileFieldAncillaryData;
import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevDescriptionEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.stapledfiles.FevStapledFileField;
import com.lanrevel.fev.fevatomic.stapledfiles.filehandlers.FevImageStapledFileHandler;
import com.lanrevel.fev.fevatomic.stapledfiles.filehandlers.FevStapledFileHandler;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.fieldpanel.FevStapledFilePanelClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.image.FevImageServices;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDINumberEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

/**
 * Field panel for a stapled file field: shows the stapled file as text or as a thumbnail
 * and accepts files dropped onto it.
 */
public class FevStapledFilePanel extends FevFieldPanel { 

	private final static int EXPANDED_WIDTH_INCREASE_IN_CHARACTERS = 50;
	private final static int EXPANDED_HEIGHT_INCREASE_IN_CHARACTERS = 15;
	
	/**
	 * Pixels of horizontal padding on each side; doubled wherever a width is derived, both for the
	 * post-layout edit width and for the space given to a scaled file name.
	 */
	public final static int LEFT_RIGHT_PADDING = 8;
	/**
	 * Pixels added below the laid-out text height when placing the outline in
	 * doSpecializedPostLayoutProcessing.
	 */
	public final static int TOP_BOTTOM_PADDING = 8;
	
	/**
	 * While true, paintFevPanel fills the panel hot pink and draws a red outline over everything
	 * else; handleFileDrop clears it before stapling.
	 */
	private boolean dragDropInProgress;
	/**
	 * Stays null in text format or when no asset could be read; paintFevPanel draws it only when
	 * non-null and otherwise falls back to text or a placeholder.
	 */
	private FevImage thumbnail;
	
	/**
	 * True only between entering data-entry state and entering display or data-entry-no-focus
	 * state; drives the blue focus outline.
	 */
	private boolean hasFocus = false;
	
	public FevStapledFilePanel(FevClerkedPanel parentClerkedPanel, FevStapledFileField stapledFileField){

		super(parentClerkedPanel, stapledFileField);
		// The field gets a back-reference to this panel before the clerk is built, so the field
		// can reach its panel from then on.
		stapledFileField.setFieldPanel(this);
		setOpaque(false);
		setBorderStroke(new FevStroke(2.0f, new FevColor(Color.BLACK)));
		FevStapledFilePanelClerk stapledFilePanelClerk = new FevStapledFilePanelClerk(this);
		setFevClerk(stapledFilePanelClerk);
		// Every new panel starts in display state, so hasFocus stays false until the clerk moves
		// it into data entry.
		stapledFilePanelClerk.setMachineStateExplicitly(FevClerk.STATE_DISPLAY);
		FevPoint position = stapledFileField.getPosition();
		setPosition(position);
		// A master-form field has no real file, so thumbnail format gets a placeholder image at
		// the configured thumbnail size.
		if (stapledFileField.isInMasterForm()) {
			switch (getStapledFileFieldAncillaryData().getStapledFileFieldFormat()) {
			case 0:
				break;
			case 1:
				thumbnail = FevImageServices.getPlaceHolderImage(getStapledFileFieldAncillaryData().getThumbnailSize());
				break;
			default:
				Log.fatal("Unknown stapled file field format: %d", getStapledFileFieldAncillaryData().getStapledFileFieldFormat());
			}
		} else if (!stapledFileField.getContainingDataEntryTopFormForm().isNewForm() && stapledFileField.hasStapledFile()) {
			// A field can report a stapled file yet return no asset; then the thumbnail stays null
			// and painting takes its fallback branches.
			FevBlobDB fileAsset = stapledFileField.getFileAsset();
			if (fileAsset != null) {
				FevStapledFileHandler stapledFileHandler = FevStapledFileHandler.constructFevStapledFileHandlerFromAsset(fileAsset);
				switch (getStapledFileFieldAncillaryData().getStapledFileFieldFormat()) {
				case 0:
					break;
				case 1:
					thumbnail = stapledFileHandler.getImage(getStapledFileFieldAncillaryData().getThumbnailSize());
					break;
				default:
					Log.fatal("Unknown stapled file field format: %d", getStapledFileFieldAncillaryData().getStapledFileFieldFormat());
				}
			}
		}
		setVisible(true);
	}
	
	/**
	 * Every ancillary-data accessor in this class passes through this check, so a panel built on
	 * any other field type is logged as fatal on first use.
	 */
	public FevStapledFileField getFevStapledFileField(){
		
		FevField field = getField();
		if (!(field instanceof FevStapledFileField)) {
			Log.fatal("Expecting FevStapledFileField found: %s", field);
		}
		return (FevStapledFileField) field;
	}
	
	@Override
	public FevMasterForm getMasterForm() {
		
		return getFevStapledFileField().getMasterForm();
	}
	
	public FevStapledFileFieldAncillaryData getStapledFileFieldAncillaryData(){

		return getFevStapledFileField().getStapledFileFieldAncillaryData();
	}
	
	public FevStatefulText getLabelStatefulText(){ 
		
		return getStapledFileFieldAncillaryData().getLabelStatefulText();
	}
	
	public void setLabelStatefulText(FevStatefulText statefulText){ 
		
		getStapledFileFieldAncillaryData().setLabelStatefulText(statefulText);
	}

	/**
	 * Each file type is accepted only if its extension matches and the matching allowed flag is
	 * set. Image, PDF and Office types are recognised by the handler classes, while "drw" is
	 * compared with equals, so "DRW" does not match that branch.
	 */
	private boolean isExtensionPermissable(String extension) {
		
		if (FevImageStapledFileHandler.isImageExtension(extension) && getStapledFileFieldAncillaryData().isImageAllowed()) {
			return true;
		} else if (FevStapledFileHandler.isPDFExtension(extension) && getStapledFileFieldAncillaryData().isPdfAllowed()) {
			return true;
		} else if (FevStapledFileHandler.isMSWordExtension(extension) && getStapledFileFieldAncillaryData().isMSWordAllowed()) {
			return true;
		} else if (FevStapledFileHandler.isMSExcelExtension(extension) && getStapledFileFieldAncillaryData().isMSExcelAllowed()) {
			return true;
		} else if (FevStapledFileHandler.isMSPowerPointExtension(extension) && getStapledFileFieldAncillaryData().isMSPowerPointAllowed()) {
			return true;
		} else if ("drw".equals(extension) && getStapledFileFieldAncillaryData().isDrwAllowed()) {
			return true;
		}
		return false;		
	}
	
	public boolean isDragDropInProgress() {
		
		return dragDropInProgress;
	}

	public void setDragDropInProgress(boolean dragDropInProgress) {
		
		this.dragDropInProgress = dragDropInProgress;
	}
	
	/**
	 * Only the first file of a multi-file drag is judged; an empty list makes ArrayList.get throw
	 * IndexOutOfBoundsException.
	 */
	public boolean canBeDropped(ArrayList<File> filesBeingDragged){
		
		File file = filesBeingDragged.get(0);
		return canBeDropped(file);
	}
	
	public boolean canBeDropped(File fileBeingDragged){
			
		boolean canBeDropped = false;
		
		String name = fileBeingDragged.getName();
		// The extension is the text after the last dot. "report.final.pdf" gives "pdf"; "README"
		// (no dot) and "notes." (dot last) are rejected; ".pdf" gives dotIndex 0 and extension
		// "pdf".
		int dotIndex = name.lastIndexOf('.');
		if (dotIndex >= 0 && dotIndex < name.length()-1) {
			String extension = name.substring(dotIndex+1);
			if (isExtensionPermissable(extension)) {
				canBeDropped = true;
			}
		}
		return canBeDropped;
	}
	
	/**
	 * Only the first dropped file is stapled. Without a GDI parent the method returns early and
	 * leaves the drag flag as it was.
	 */
	public void handleFileDrop(ArrayList<File> filesBeingDropped){

		File file = filesBeingDropped.get(0);
		if (getFevGDIParent() == null) {
			return;
		}
		setDragDropInProgress(false);
		handleFileStapling(file);
	}
	
	/**
	 * A file that fails canBeDropped changes nothing apart from the invalidate at the end.
	 */
	public void handleFileStapling(File fileBeingStapled){
		
		FevStapledFileFieldAncillaryData stapledFileFieldAncillaryData =  getStapledFileFieldAncillaryData();
		boolean canBeDropped = canBeDropped(fileBeingStapled);
		if (canBeDropped) {
			try {
				// The new asset must be set first, because the account asset ID and the actual
				// asset read below come from the field. If the stream fails, the error is logged
				// and the later steps act on whatever asset the field then holds.
				getFevStapledFileField().setFileAsset(FevBlobDB.constructFevBlobDBFromFile(fileBeingStapled.getPath()));
			} catch (FevStreamException e) {
				Log.fatal("Error creating FevBlobDB from input stream: %s ", e);
			}
			FevAccountAssetID accountAssetID = getFevStapledFileField().getAccountAssetID();
			FevAccountAssetMetaData metaData = new FevAccountAssetMetaData(accountAssetID, fileBeingStapled.getName());
			metaData.putMetaDataIntoAsset(getFevStapledFileField().getActualFileAsset());
			// Only thumbnail format builds a new image from the new asset; in text format the text
			// is built from the field each time it is painted.
			if (getStapledFileFieldAncillaryData().getStapledFileFieldFormat() == 1) {
				FevStapledFileHandler stapledFileHandler = FevStapledFileHandler.constructFevStapledFileHandlerFromAsset(getFevStapledFileField().getFileAsset());
				thumbnail = stapledFileHandler.getImage(stapledFileFieldAncillaryData.getThumbnailSize());
			} else if (stapledFileFieldAncillaryData.getStapledFileFieldFormat() != 0) {
				Log.fatal("Unknown stapled file field format: %d", stapledFileFieldAncillaryData.getStapledFileFieldFormat());
			}
		}
		// Runs whether or not the file was accepted, so a rejected drop still repaints without the
		// drag highlight.
		invalidate();
	}

	@Override
	public void enterEditState(int previousState) {
						
		super.enterEditState(previousState);
	}
	
	@Override
	public void enterExpandedSubPanelState(int previousState){
			
		// This panel has no expanded sub-panel, so reaching this state is logged as fatal.
		Log.fatal("Stapled file panel does not have an expanded sub panel state");
	}

	@Override
	public void enterFocusSetupState(int previousState) {
	
		super.enterFocusSetupState(previousState);
	}

	@Override
	public void enterAnimationState(int previousState) {
		
		
	}

	@Override
	public void enterDisplayState(int previousState) {
		
		// Leaving edit or data entry makes the panel transparent again and removes the focus
		// outline.
		setOpaque(false);
		hasFocus = false;
	}

	@Override
	public void enterDataEntryState(int previousState) {
		
		hasFocus = true;
	}

	@Override
	public void enterDataEntryNoFocusState(int previousState) {
		
		hasFocus = false;
	}

	@Override
	public void doSpecializedPostLayoutProcessing(FevDimension layoutSizeInCharacters) {

		
		// Worked example: a layout 30 characters wide and an ancillary width of 250 give max(300,
		// 250) = 300, then 500 after the fixed 200, then 516 after padding; x = (516 - 250) / 2 =
		// 133 centres the ancillary block.
		int width = Math.max(layoutSizeInCharacters.getWidth()*10, getAncillarySize().getWidth());
		width += 200;
		width += LEFT_RIGHT_PADDING*2;
		int x = (width-getAncillarySize().getWidth())/2;
		// The outline sits below the laid-out text: its pixel height plus 8 of padding and a fixed
		// 100, then rounded up to the font's character grid so the position lines up with
		// character cells.
		int y = FevFont.convertDimensionInNominalCharactersToPixels(layoutSizeInCharacters).getHeight() + TOP_BOTTOM_PADDING;
		y += 100;
		outlinePosition = new FevPoint(x, y);
		outlinePosition = getFont().roundUpPixelPositionToCharacterGrid(outlinePosition);
		x = outlinePosition.getX();
		y = outlinePosition.getY();
		// The edit height covers the outline's top, the ancillary height and a fixed 200 below it.
		float height = y + getAncillarySize().getHeight() + 200.0f;
		
		// The frame is dropped here so the old one is not kept; setUpFrame is where this class
		// assigns a new one from the bounding rectangle.
		frame = null;
		specializedExpand(x, y);
		setEditSize(new FevDimension(width, height));
		updateFieldData();
	}

	/**
	 * Opens the stapled asset with whatever application the operating system has registered for
	 * it.
	 */
	public void handleDataEntryDoubleClick() {
		
		FevStapledFileField stapledFileField = getFevStapledFileField();
		stapledFileField.displayAssetUsingOSRegisteredApplication();
	}
	
	@Override
	protected void specializedExpand(int x, int y) {
				
	}

	@Override
	protected void setUpFrame() {
		
		getFont();
		frame = getBoundingRectangle().getFrame(2, 3, 2);
	}

	@Override
	protected void paintFevPanel(FevG2D g2D) {

		// Drawing order matters: the hot pink fill goes down first so content covers it, and the
		// red drag outline goes last so it shows over the blue focus outline when both apply.
		FevRectangle boundingRectangle = getBoundingRectangle();
		if (isDragDropInProgress()) {
			g2D.fill(FevColor.Color_Fev_HotPink, boundingRectangle.getAWTRectangle());
		}
		int stapledFileFieldFormat = getStapledFileFieldAncillaryData().getStapledFileFieldFormat();
		switch (stapledFileFieldFormat) {
		case 0:
			
			if (getFevStapledFileField().isInMasterForm()) {
				if (isExpanded()) {
					super.paintFevPanel(g2D);
				} else {
					g2D.draw(new FevStroke(true), boundingRectangle.getInnerRectangle());
					// A collapsed master-form panel draws the text-block model against the master
					// form's DB state, as it has no data-entry context to evaluate in.
					FevTextBlock textBlockModel = getStapledFileFieldAncillaryData().getDisplayTextBlockExpression().getTextBlockModel(getMasterForm().getDBState(), null);
					textBlockModel.draw(g2D, 0, 0);	
				}				
			} else {
				g2D.draw(new FevStroke(true), boundingRectangle.getInnerRectangle());
				FevTextBlockExpression displayTextBlockExpression = getStapledFileFieldAncillaryData().getDisplayTextBlockExpression();
				// The expression is copied before its owner is set, so the expression kept in the
				// ancillary data is not bound to this field by painting.
				displayTextBlockExpression = displayTextBlockExpression.copy(null);
				displayTextBlockExpression.setOwnerField(getFevStapledFileField());
				// In a data-entry form the text is evaluated in that form's execution context, so
				// it reflects the field's current data.
				FevTextBlock displayTextBlock = displayTextBlockExpression.evaluateToTextBlock(getFevStapledFileField().getContainingDataEntryForm().getExecutionContext(), null);
				displayTextBlock.draw(g2D, 0, 0);
			}
			break;
		// Thumbnail format checks in order: a loaded thumbnail, then expanded designer drawing,
		// then a scaled file name for a non-image data-entry file, and finally the red-cross
		// placeholder.
		case 1:
			if (thumbnail != null) {
				g2D.copyImageArea(thumbnail.getBufferedImage());
			} else if (isExpanded()) {
				super.paintFevPanel(g2D);
			} else if (!getFevStapledFileField().isInMasterForm()  && !getFevStapledFileField().isImage()) {
				// Non-image file without a thumbnail: show its name scaled to the panel width
				FevString fileName = new FevString(getFevStapledFileField().getStapledFileName());
				FevFont font = getFont();
				FevDimension textSize = font.getIntegerBoundingDimensionOfSingleLineString(fileName);
				int textWidth = textSize.getWidth();
				// The scale fits the name into the padded width; a 216-pixel panel leaves 200
				// pixels, so a name 400 pixels wide is drawn at scale 0.5.
				float scaleFactor = (float) ((getWidth()-LEFT_RIGHT_PADDING*2))/(float) textWidth;
				font = font.getCopyWithChangedScaleFactor(scaleFactor);
				// The name is centred vertically using the unscaled text height, with its baseline
				// at the scaled font's ascent; 8.0 equals LEFT_RIGHT_PADDING.
				float y = (getHeight()-textSize.getHeight())/2.0f;
				g2D.drawString(fileName, font, 8.0f, y+font.getAscent());				
				g2D.draw(new FevStroke(true), getBoundingRectangle().getInnerRectangle());
			} else {
				paintPlaceHolderImage(g2D);
			}
			break;
		default:
			Log.fatal("Unknown stapled file field format: %d", stapledFileFieldFormat);
		}
		if (hasFocus) {
			g2D.draw(new FevStroke(4.0f, FevColor.Color_Formever_Blue), boundingRectangle.getInnerRectangle());
		}
		if (isDragDropInProgress()) {
			g2D.draw(new FevStroke(4.0f, FevColor.Color_Fev_Red), boundingRectangle.getInnerRectangle());

		}
	}
	
	/**
	 * Draws a red cross between opposite corners of the bounding rectangle inside the usual inner
	 * outline.
	 */
	private void paintPlaceHolderImage(FevG2D g2D){
		
		FevRectangle boundingRectangle = getBoundingRectangle();
		g2D.drawLine(new FevStroke(1.0f, FevColor.Color_Fev_Red), boundingRectangle.getTopLeft(), boundingRectangle.getBottomRight());
		g2D.drawLine(new FevStroke(1.0f, FevColor.Color_Fev_Red), boundingRectangle.getBottomLeft(), boundingRectangle.getTopRight());
		g2D.draw(new FevStroke(true), boundingRectangle.getInnerRectangle());

	}

	@Override
	protected void paintMasterFormFieldPanel(FevG2D g2D) {
		
		
	}
	
	/**
	 * The designer layout. The group, choice, dataEntry, numberEntry and subordinateLayout IDs
	 * here must match the IDs handled by the layoutable-object methods below, which log any
	 * unknown ID as fatal. In each choice the first option is index 0.
	 */
	private static String LAYOUT_SCRIPT =
			"^layout:StapledFieldPanel^" +
			"^view:init^" +
			"\n\n\n" +
			"^group:marginGroup:indent;3^" +
			"^group:title:fontcolor;Palette Blue Color:fontsize;3^" +
			"STAPLED FILE FIELD DESIGNER" +
			"^/group^" +
			"\n\n\n\n\n\n\n\n\n" +
			"Label:" +
			"        ^dataEntry:labelText:label^" +
			" \n\n\n" +
			"Name of visibility block: ^dataEntry:blockName:label^\n" +     
			"   Visibility blocks allow blocks of fields to be made visible or invisible as a group.\n" + 
			"   Names can be of the form major.minor - only one minor block of the major group will be visible at a time.\n" + 
			"Display this stapled file using: ^choice:format:Text;Image Thumbnail^" +
			"^group:textFormatGroup^"+
			"\n\n" +
			"Format of text used to describe this stapled file:\n" +
			"ContentDescription: ^subordinateLayout:contentDescription:static^\n" +
			"^/group^" +
			"^group:thumbnailFormatGroup^"+
			"\n\n" +
			"Enter the thumbnail size:\n" +
			"    w:^numberEntry:width^\n"+
			"    h:^numberEntry:height^\n"+
			"^/group^" +
			"\n\n" +
			"Choose the file types that can be dropped on this field:\n"+
			"^choice:imageAllowed:images allowed;images not allowed^\n" +
			"^choice:pdfAllowed:.pdf files allowed;.pdf files not allowed^\n" +
			"^choice:docAllowed:.doc files allowed;.doc files not allowed^\n" +
			"^choice:xlsAllowed:.xls files allowed;.xls files not allowed^\n" +
			"^choice:pptAllowed:.ppt files allowed;.ppt files not allowed^\n" +
			"^choice:drwAllowed:.drw files allowed;.drw files not allowed^\n" +
			"\n" +
			"\n" +
			"^messageDisplay:ActionMessages^" +
			"^/group^" +
			"^/view^" +
			"^/layout^";

	/**
	 * A layout with an empty messages view, exposed through getStaticMessageScript.
	 */
	private final static String MESSAGE_SCRIPT =
			"^layout:stapledFilePanelMessages^" +
			"^view:messages^" +
			"^/view^" +
			"^/layout^";

	@Override
	public FevString getLayoutScript() {

		return new FevString(LAYOUT_SCRIPT);
	}
	
	public static FevString getStaticLayoutScript(){

		return new FevString(LAYOUT_SCRIPT);
	}
	
	@Override
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {

		// Margin and title always show; the text and thumbnail groups each show only for their
		// format, so the designer shows settings for the active format alone.
		if (groupID.equalsIgnoreCase("marginGroup")) {
			return true;
		} else if (groupID.equalsIgnoreCase("title")) {
			return true;
		} else if (groupID.equalsIgnoreCase("textFormatGroup")) {
			return getStapledFileFieldAncillaryData().getStapledFileFieldFormat() == 0;
		} else if (groupID.equalsIgnoreCase("thumbnailFormatGroup")) {
			return getStapledFileFieldAncillaryData().getStapledFileFieldFormat() == 1;
		} else {
			Log.fatal("Unknown groupID for FevActionPanel: %s", groupID);
		}
		return false;
	}
	
	@Override
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID) {

		// Choice index 0 is the "allowed" option, 1 the "not allowed" option
		if (stateID.equalsIgnoreCase("format")) {
			// The stored format number is used as the choice index directly, matching the order
			// "Text;Image Thumbnail" in the layout script.
			return getStapledFileFieldAncillaryData().getStapledFileFieldFormat();
		} else if (stateID.equalsIgnoreCase("imageAllowed")) {
			return getStapledFileFieldAncillaryData().isImageAllowed() ? 0 : 1;
		} else if (stateID.equalsIgnoreCase("pdfAllowed")) {
			return getStapledFileFieldAncillaryData().isPdfAllowed() ? 0 : 1;
		} else if (stateID.equalsIgnoreCase("docAllowed")) {
			return getStapledFileFieldAncillaryData().isMSWordAllowed() ? 0 : 1;
		} else if (stateID.equalsIgnoreCase("xlsAllowed")) {
			return getStapledFileFieldAncillaryData().isMSExcelAllowed() ? 0 : 1;
		} else if (stateID.equalsIgnoreCase("pptAllowed")) {
			return getStapledFileFieldAncillaryData().isMSPowerPointAllowed() ? 0 : 1;
		} else if (stateID.equalsIgnoreCase("drwAllowed")) {
			return getStapledFileFieldAncillaryData().isDrwAllowed() ? 0 : 1;
		} else {
			Log.fatal("Unknown state id : %s", stateID);
		}
		return -1;
	}
	
	@Override
	public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint){

		String stateID = choiceStateObject.getID();
		if (stateID.equalsIgnoreCase("format")) {
			 // A click on the format choice moves to the next format; the other choices invert
			 // their allowed flag, switching between options 0 and 1.
			 getStapledFileFieldAncillaryData().setNextStapledFieldFormat();
		} else if (stateID.equalsIgnoreCase("imageAllowed")) {
			 getStapledFileFieldAncillaryData().setImageAllowed(!getStapledFileFieldAncillaryData().isImageAllowed());
		} else if (stateID.equalsIgnoreCase("pdfAllowed")) {
			 getStapledFileFieldAncillaryData().setPdfAllowed(!getStapledFileFieldAncillaryData().isPdfAllowed());
		} else if (stateID.equalsIgnoreCase("docAllowed")) {
			 getStapledFileFieldAncillaryData().setMSWordAllowed(!getStapledFileFieldAncillaryData().isMSWordAllowed());
		} else if (stateID.equalsIgnoreCase("xlsAllowed")) {
			getStapledFileFieldAncillaryData().setMSExcelAllowed(!getStapledFileFieldAncillaryData().isMSExcelAllowed());
		} else if (stateID.equalsIgnoreCase("pptAllowed")) {
			getStapledFileFieldAncillaryData().setMSPowerPointAllowed(!getStapledFileFieldAncillaryData().isMSPowerPointAllowed());
		} else if (stateID.equalsIgnoreCase("drwAllowed")) {
			getStapledFileFieldAncillaryData().setDrwAllowed(!getStapledFileFieldAncillaryData().isDrwAllowed());
		} else {
			Log.fatal("Unknown state ID: %s", stateID);
		}
		return FevEditingMessages.NO_MESSAGE;
	}
	
	@Override
	public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID){

		if (stateID.equalsIgnoreCase("labelText")) {
			return getLabelStatefulText();
		}
		// IDs other than labelText go to the superclass, so this class only adds the label field.
		return super.getStatefulTextFromLayoutableObject(parseContext, stateID);
	}
	
	@Override
	public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText){
		
		if (dataEntryStateObject.getID().equalsIgnoreCase("labelText")) {
			setLabelStatefulText(statefulText);
			return FevEditingMessages.NO_MESSAGE;
		} else {
			return super.handleStateEventTextChange(parseContext, dataEntryStateObject, statefulText);
		}
	}
	
	@Override
	public FevEditSpec getEditSpecFromLayoutableObject(FevParseContext parseContext, String stateID){

		if (stateID.equalsIgnoreCase("labelText")) {
			// The label is edited with a description edit spec with arguments false and 40.
			return new FevDescriptionEditSpec(false, 40);
		}
		return super.getEditSpecFromLayoutableObject(parseContext, stateID);
	}
	
	@Override
	public FevEditingMessages handleStateEventNumberEntryChange(FevParseContext parseContext, FevDINumberEntryState numberEntryStateObject, int listMemberIndex, int updatedValue, int numberDecimalPlaces){
				
		// Each number entry rebuilds the thumbnail size and keeps the other dimension, so setting
		// width 120 on a 100x80 size gives 120x80. The list index and decimal places are not used.
		if (numberEntryStateObject.getID().equalsIgnoreCase("width")) {		
			FevDimension thumbnailSize = getStapledFileFieldAncillaryData().getThumbnailSize();
			getStapledFileFieldAncillaryData().setThumbnailSize(new FevDimension(updatedValue, thumbnailSize.getHeight()));
		} else if (numberEntryStateObject.getID().equalsIgnoreCase("height")) {
			FevDimension thumbnailSize = getStapledFileFieldAncillaryData().getThumbnailSize();
			getStapledFileFieldAncillaryData().setThumbnailSize(new FevDimension(thumbnailSize.getWidth(), updatedValue));
		} else {
			Log.fatal("Unknown number entry state id: %s", numberEntryStateObject.getID());
		}
		return FevEditingMessages.NO_MESSAGE;
	}
	
	@Override
	public FevString getNumberValueFromLayoutableObject(FevParseContext parseContext, String stateID){
			
		FevString numberString = null;
		if (stateID.equalsIgnoreCase("width")) {
			FevDimension thumbnailSize = getStapledFileFieldAncillaryData().getThumbnailSize();
			return new FevString(thumbnailSize.getWidth());
		} else if (stateID.equalsIgnoreCase("height")) {
			FevDimension thumbnailSize = getStapledFileFieldAncillaryData().getThumbnailSize();
			return new FevString(thumbnailSize.getHeight());
		} else {
			// After the fatal log for an unknown ID, the method returns null.
			Log.fatal("Unknown number entry state id: %s", stateID);
		}
		return numberString;
	}
	
	@Override
	public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID){
	
		if (subordinateID.equalsIgnoreCase("contentDescription")) {
			// The content-description sub-layout is added by the display text-block expression
			// itself, so its editing state belongs to that expression.
			getStapledFileFieldAncillaryData().getDisplayTextBlockExpression().addStateToLayout(layout);
		} else {
			Log.fatal("Unknown subordinate ID (%s) to layout.", subordinateID);
		}
		return FevEditingMessages.NO_MESSAGE;
	}

	public static FevString getStaticMessageScript(){
		
		return new FevString(MESSAGE_SCRIPT);
	}
	
}
