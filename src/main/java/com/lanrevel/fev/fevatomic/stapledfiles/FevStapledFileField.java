/*
 * Models a form field that holds one stapled file as a FevBlobDB asset plus a hasStapledFile flag.
 * A file the user chooses is handed to the field's FevStapledFilePanel. The asset can also arrive
 * through setFileAsset, the binary stream, or a JSON object carrying base64 file data; otherwise
 * getFileAsset fetches it once from the central store using the id built by getAccountAssetID.
 * Expression and text block methods turn the file into either a sized image or a text block
 * evaluated from the ancillary data's display expression. The fileAsset, fileAssetRetrieved and
 * hasStapledFile fields are shared state, and hasStapledFile must be set before getAccountAssetID
 * is called, since that method returns null while the flag is false.
 */
package com.lanrevel.fev.fevatomic.stapledfiles;

import com.lanrevel.database.central.indelibase.FevIndeliBase;
import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.request.central.FevAccountAssetDataCentralRequest;
import com.lanrevel.database.common.request.central.FevAccountAssetID;
import com.lanrevel.database.common.request.central.FevAccountAssetMetaData;
import com.lanrevel.database.common.request.local.management.FevChooseFileLocalRequest;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fev.ancillary.FevFieldAncillaryData;
import com.lanrevel.fev.ancillary.FevStapledFileFieldAncillaryData;
import com.lanrevel.fev.blobstuff.FevBigByteArray;
import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fev.blobstuff.FevLabelledBlob;
import com.lanrevel.fev.fevatomic.stapledfiles.filehandlers.FevStapledFileHandler;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.nonatomicpanels.stapledfilepanel.FevStapledFilePanel;
import com.lanrevel.fevgdi.fieldwidget.FevFieldWidget;
import com.lanrevel.fevgdi.formpanel.FevFormPanel;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevImageExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevTextBlockExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevImageExpressionResultType;
import com.lanrevel.fevparser.expression.evaluation.type.FevTextBlockExpressionResultType;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevImageTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localcloud.Fev_API_Constants_Java;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.Log;

import java.awt.Desktop;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FevStapledFileField extends FevField {

	/**
	 * Version assigned by the constructor and restored by readSpecializedData after every read, so
	 * a field read in the version 0 layout is treated as version 1 from then on.
	 */
	private static byte CURRENT_VERSION = 1;

	/**
	 * Declared before the static type field below, so its value is already set when that field's
	 * initializer runs in textual order.
	 */
	private static int typeConstant = 0x47;

	public FevStapledFileField(FevForm parent) {
		super(parent);
		setVersion(CURRENT_VERSION);
		setVariety(1);
	}

	/**
	 * @return the FEV type constant for this ( com.lanrevel.fev.fevatomic.stapledfiles.FevStapledFileField )
	 */
	@Override
	public int getTypeConstant() {
		return typeConstant;
	}


	@Override
	public boolean isDataEntryField() {
		// Reports the field as a data entry field, even though isEntered and isNotSet refuse to
		// answer for it; hasData is the query that reports content.
		return true;
	}

	/**
	 * Built once from typeConstant and shared by all instances; getType returns this same object.
	 */
	private static FevType type = new FevType(FevStapledFileField.typeConstant);

	/**
	 * getter
	 * @return FevStapledFileField type
	 */
	@Override
	public FevType getType() { return type; }


	/**
	 * <pre>
	 * "^message:stapled file label base:Stapled File^"
	 * </pre>
	 */
	@Override
	public FevString getLabelBase() {
		// The key matches a message in the layout built by getStaticMessageScript, and that
		// layout's name is the value getMessageLayoutID returns.
		return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "stapled file label base");
	}


	/**
	 * This overrides {@link FevField#createDefaultFieldAncillaryData(FevString)} to create a 
	 * FevStapledFileFieldAncillaryData.
	 * The label (already computed) must be passed to the ancillary data constructor.
	 * Once the ancillary data is created, it is initialized and set into this.
	 * @param label
	 */
	@Override
	public void createDefaultFieldAncillaryData(FevString label) {
	
		// The database state is read before the ancillary data exists so it can be passed with the
		// label into setDefaultValues.
		FevDBState dbState = this.getDBState();
	
		// create and initialize the ancillary data
		FevStapledFileFieldAncillaryData ancillaryData = new FevStapledFileFieldAncillaryData(this);
		ancillaryData.setImmutable(false);
		ancillaryData.setDefaultValues(label, dbState);

		setFieldAncillaryData(ancillaryData);
	}


	/**
	 * This just returns: <br/>
	 *  return FevStapledFileFieldAncillaryData.constructFevStapledFileFieldAncillaryDataFromInputStream(this, in)
	 * @param in is the input stream, positioned to read the FevStapledFileFieldAncillaryData
	 */
	@Override
	public FevFieldAncillaryData constructFieldAncillaryDataFromInputStream(FevInputStream in) throws FevStreamException {
	
		return FevStapledFileFieldAncillaryData.constructFevStapledFileFieldAncillaryDataFromInputStream(this, in);
	
	}


	/**
	 * This is the same as  {@link #getFieldAncillaryData()}, except that there is just one cast. See the description for 
	 * {@link #getFieldAncillaryData()} for the purpose of the ancillary data.
	 * @return
	 */
	public FevStapledFileFieldAncillaryData getStapledFileFieldAncillaryData() {
		// this is just a cast of the base ancillary data
		FevFieldAncillaryData baseFieldAncillaryData = this.getFieldAncillaryData();
		
		// Guards the cast below by logging the actual class when the stored ancillary data is of
		// another type.
		if (!(baseFieldAncillaryData instanceof FevStapledFileFieldAncillaryData)) {
			Log.fatal("Expecting FevStapledFileFieldAncillaryData found %s", baseFieldAncillaryData.getClass());
		}
		
		return (FevStapledFileFieldAncillaryData) baseFieldAncillaryData;
	}


	/**
	 *
	 * This casts the fieldAncillaryDataReceiverField to a FevStapledFileField, gets this's ancillary data, 
	 * casts it to a FevStapledFileFieldAncillaryData and then calls:<br/>
	 * receiverStapledFileField.setFieldAncillaryData(stapledFileFieldAncillaryData.copy(receiverStapledFileField))
	 * @param fieldAncillaryDataReceiverField
	 */
	@Override
	protected void copyFieldAncillaryData(FevField fieldAncillaryDataReceiverField) {
		// The receiver must itself be a FevStapledFileField or this cast throws
		// ClassCastException; the ancillary copy is made with the receiver as its argument.
		FevStapledFileField receiverStapledFileField = (FevStapledFileField) fieldAncillaryDataReceiverField;
	
		FevStapledFileFieldAncillaryData stapledFileFieldAncillaryData = (FevStapledFileFieldAncillaryData) getFieldAncillaryData();
	
		receiverStapledFileField.setFieldAncillaryData(stapledFileFieldAncillaryData.copy(receiverStapledFileField));
	}


	/**
	 * It does nothing
	 */
	@Override
	public void clearData() {
	}


	/*
	 * isNotSet() is not expected to be called on this field type
	 * see FevField.isNotSet()
	 */
	public boolean isNotSet() {
		// Logs a fatal error instead of answering; hasData is the method that reports whether this
		// field holds a file.
		Log.fatal("isNotSet() should not be called on a FevStapledFileField");

		return false;
	}

	/**
	 * This method does nothing. It has an empty body.
	 */ 
	@Override
	public void onPost() {
		;
	}

	/**
	 * This method does nothing. It has an empty body.
	 */
	@Override
	public void generateTestData() {  
		;
	}


	/**
	 * Chooses the result from the stored format: with format 1 it returns the file rendered at the
	 * ancillary data's thumbnail size, otherwise the display text block evaluated for this field.
	 * getExpressionResultType(FevDBState) makes the same choice, so the cast on each branch
	 * matches the type it returns.
	 */
	@Override
	public FevExpressionResult getExpressionResult(FevExecutionContext executionContext) {
		FevStapledFileFieldAncillaryData stapledFileFieldAncillaryData = this.getStapledFileFieldAncillaryData();
		
		// if media type is image, return the thumbnail
		if (stapledFileFieldAncillaryData.getStapledFileFieldFormat() == 1) {
			
			// get the expression result type
			FevExpressionResultType expressionResultType = getExpressionResultType(executionContext.getDBState());
			
			// create a new image expression result
			FevImageExpressionResult imageExpressionResult = 
				new FevImageExpressionResult((FevImageExpressionResultType) expressionResultType, this.getImage(stapledFileFieldAncillaryData.getThumbnailSize()));
			
			return imageExpressionResult;
			
		} else {
			
			// get the text block expression
			FevTextBlockExpression textBlockExpression = stapledFileFieldAncillaryData.getDisplayTextBlockExpression();
			// Evaluation uses a copy, so binding the owner field below leaves the expression held
			// by the ancillary data unbound to this field.
			textBlockExpression = textBlockExpression.copy(null);
			textBlockExpression.setOwnerField(this);

			// create a new text block expression result
			FevTextBlockExpressionResult expressionResult = new FevTextBlockExpressionResult(
					(FevTextBlockExpressionResultType)getExpressionResultType(executionContext.getDBState()),
					textBlockExpression.evaluateToTextBlock(executionContext, null));

			return expressionResult;
		}
	}


	/**
	 * Unlike the one-argument form, the branch is chosen by the class of the format spec, not by
	 * the stored format. An image spec supplies its own image size, and any other spec, including
	 * null, yields the display text block.
	 */
	public FevExpressionResult getExpressionResult(FevExecutionContext executionContext, FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) {
		FevStapledFileFieldAncillaryData stapledFileFieldAncillaryData = getStapledFileFieldAncillaryData();
		FevExpressionResult expressionResult;
		
		// if format is image type
		if (textBlockTermReportFormatSpec instanceof FevImageTextBlockTermReportFormatSpec) {
			
			// get the image format spec
			FevImageTextBlockTermReportFormatSpec imageTextBlockTermReportFormatSpec = (FevImageTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
			
			// create a new image expression result
			FevImageExpressionResult imageExpressionResult = 
				new FevImageExpressionResult((FevImageExpressionResultType) getExpressionResultType(executionContext.getDBState(), textBlockTermReportFormatSpec),
						this.getImage(imageTextBlockTermReportFormatSpec.getImageSize()));
			
			expressionResult = imageExpressionResult;
			
		} else {

			// get the display text block expression and bind it to this
			FevTextBlockExpression textBlockExpression = stapledFileFieldAncillaryData.getDisplayTextBlockExpression();
			textBlockExpression = textBlockExpression.copy(null);
			textBlockExpression.setOwnerField(this);

			// create a new text block expression result
			FevTextBlockExpressionResult textBlockExpressionResult =
				new FevTextBlockExpressionResult((FevTextBlockExpressionResultType) getExpressionResultType(executionContext.getDBState(), textBlockTermReportFormatSpec),
						textBlockExpression.evaluateToTextBlock(executionContext, null));
			
			expressionResult = textBlockExpressionResult;
			
		}
		
		return expressionResult;

	}


	/**
	 * Returns an image type sized by the thumbnail when the stored format is 1, otherwise a text
	 * block type whose model comes from the display expression with a default image format spec.
	 */
	@Override
	public FevExpressionResultType getExpressionResultType(FevDBState dbState) {
		FevStapledFileFieldAncillaryData stapledFileFieldAncillaryData = this.getStapledFileFieldAncillaryData();

		FevExpressionResultType expressionResultType; 
		
		// if media type is image
		if (stapledFileFieldAncillaryData.getStapledFileFieldFormat() == 1) {

			FevImageExpressionResultType imageExpressionResultType = new FevImageExpressionResultType(stapledFileFieldAncillaryData.getThumbnailSize());
			expressionResultType = imageExpressionResultType;
			
		} else {
			
			// text block expression result type
			FevTextBlockExpressionResultType textBlockExpressionResultType =
				new FevTextBlockExpressionResultType(stapledFileFieldAncillaryData.getDisplayTextBlockExpression().getTextBlockModel(dbState, new FevImageTextBlockTermReportFormatSpec()));
			expressionResultType = textBlockExpressionResultType;
		}
		
		return expressionResultType;
	}


	/**
	 * Makes the same choice as the two-argument getExpressionResult, case by case, so that
	 * method's casts of the returned type succeed. An image spec gives an image type at the spec's
	 * image size; anything else, null included, gives a text block type from the display
	 * expression.
	 */
	public FevExpressionResultType getExpressionResultType(FevDBState dbState, FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec)
	{
		FevExpressionResultType expressionResultType;
		
		// if image type here
		if (textBlockTermReportFormatSpec instanceof FevImageTextBlockTermReportFormatSpec) {

			// get the image size from the image spec
			FevImageTextBlockTermReportFormatSpec imageTextBlockTermReportFormatSpec = (FevImageTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
			FevImageExpressionResultType imageExpressionResultType = new FevImageExpressionResultType(imageTextBlockTermReportFormatSpec.getImageSize());
			expressionResultType = imageExpressionResultType;
			
		} else {

			// return a textblock expression result type
			FevTextBlockExpressionResultType textBlockExpressionResultType = new FevTextBlockExpressionResultType(getStapledFileFieldAncillaryData().getDisplayTextBlockExpression().getTextBlockModel(dbState, new FevImageTextBlockTermReportFormatSpec()));
			expressionResultType = textBlockExpressionResultType;
			
		}
		return expressionResultType;
	}


	/**
	 * Default spec for this field; being an image spec, it passes the class checks in
	 * getTextBlockModel and getTextBlock.
	 */
	@Override
	public FevImageTextBlockTermReportFormatSpec getDefaultTextBlockTermReportFormatSpec(FevDBState dbState) {
		return new FevImageTextBlockTermReportFormatSpec();
	}


	/**
	 * With a null spec the model comes from the display expression; any other spec must be an
	 * image spec, and its own text block model is returned.
	 */
	@Override
	public FevTextBlock getTextBlockModel(FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec, FevDBState dbState) {

		FevTextBlock textBlockModel;
		
		// if the spec is null, then return the text block model from the display expression.
		if (textBlockTermReportFormatSpec == null) {
			return getStapledFileFieldAncillaryData().getDisplayTextBlockExpression().getTextBlockModel(dbState, textBlockTermReportFormatSpec);
		} else {
			
			// the text block model comes from the image format spec
			if (!(textBlockTermReportFormatSpec instanceof FevImageTextBlockTermReportFormatSpec)) {
				String formSpecDesc = "null";
				if (textBlockTermReportFormatSpec != null) {
					formSpecDesc = textBlockTermReportFormatSpec.getClassName();
				}
				Log.fatal("FevStapledFileField must have a FevImageTextBlockTermReportFormatSpec. Found: %s", formSpecDesc);
			}
			
			// get the image spec
			FevImageTextBlockTermReportFormatSpec imageTextBlockTermReportFormatSpec = (FevImageTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
			textBlockModel = imageTextBlockTermReportFormatSpec.getTextBlockModel();
		}
		
		return textBlockModel;
	}


	/**
	 * Renders the stapled file at the spec's image size and lets the image spec wrap that image in
	 * a text block. Any other spec, or null, is logged as fatal with its class name or the word
	 * null.
	 */
	@Override
	public FevTextBlock getTextBlock(FevExecutionContext executionContext, FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec) {
		
		if (!(textBlockTermReportFormatSpec instanceof FevImageTextBlockTermReportFormatSpec)) {
			String formSpecDesc = "null";
			if (textBlockTermReportFormatSpec != null) {
				formSpecDesc = textBlockTermReportFormatSpec.getClassName();
			}
			Log.fatal("FevStapledFileField must have a FevImageTextBlockTermReportFormatSpec. Found: %s", formSpecDesc);
		}
			
		FevImageTextBlockTermReportFormatSpec imageTextBlockTermReportFormatSpec = (FevImageTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
		return imageTextBlockTermReportFormatSpec.getTextBlock(this.getImage(imageTextBlockTermReportFormatSpec.getImageSize()));
	}

	public FevString getFileChooserCaption() {
		// The key is one of the two messages defined by getStaticMessageScript.
		return FevLayoutScriptManager.getMessageText(this.getMessageLayoutID(), "fileChooserCaption");
	}

	/**
	 * This handles the reply when the user is choosing a file to staple to the field.<br/>
	 * Three situations can occur.<br/>
	 * <ul>
	 * <li>No file was chosen, or the chosen file name ends with "null".</li>
	 * <li>The chosen file does not exist or is a directory.</li>
	 * <li>The user chooses a valid file that exists on the OS file system.</li>
	 * </ul>
	 * <p/>
	 * In the first two situations, the method returns a status of -1.<br/>
	 * In the third situation, the file is stapled and the method returns a status of 0.
	 * @param chooseFileLocalRequest is the local request data with the choosen file name.
	 * @return A status code. -1 means FAILURE. 0 means SUCCESS.
	 */
	public int handleChooseFileReply(FevChooseFileLocalRequest chooseFileLocalRequest) {
		File chosenFile = chooseFileLocalRequest.getChosenFile();
		if (chosenFile != null) {
			// The name is lowercased before the suffix test, so a name ending in null in any case,
			// such as NULL or file.Null, is treated as no choice and the method returns -1.
			String chosenFileName = chosenFile.getName().toLowerCase();
			if (!chosenFileName.endsWith("null")) {
				// make sure the file exists and is not a directory
				if ((!chosenFile.exists()) || (chosenFile.isDirectory())) return -1;

				// update the chosen file in the file field
				FevStapledFilePanel stapledFilePanel = this.getStapledFilePanel();
				// Stapling itself is delegated to the panel, and this method reports 0 as soon as
				// that call returns.
				stapledFilePanel.handleFileStapling(chosenFile);
				return 0;
			}
		}

		// the reply was not successful
		return -1;
	}

	/**
	 * Cached asset; null means either not loaded yet or no file, which fileAssetRetrieved and
	 * hasStapledFile tell apart.
	 */
	private FevBlobDB fileAsset = null;
	/**
	 * Set after the first central fetch or by setFileAsset, so getFileAsset asks the central store
	 * at most once, even when that fetch yields null.
	 */
	private boolean fileAssetRetrieved = false;
	/**
	 * Whether a file is stapled. It is read from version 1 streams and from JSON, and
	 * getAccountAssetID and getFileAsset do nothing while it is false.
	 */
	private boolean hasStapledFile = false;

	public FevBlobDB getFileAsset() {
		// Fetches only when nothing is cached, no fetch has been made, and a file is stapled;
		// otherwise returns the cached value, which is null for a field with no file.
		if ((fileAsset == null) && (fileAssetRetrieved == false) && (hasStapledFile == true)) {
			// A one-time assignment is started, used for a single asset data request, and
			// terminated before the result is read.
			FevMicroManagedAssignment oneTimeAssignment = new FevMicroManagedAssignment(
					FevLocalMain.getLocalMain().getDBVersion(), FevVemp.getRandomVemp(), new FevString("Save asset")); 
			oneTimeAssignment.start();

			FevAccountAssetDataCentralRequest accountAssetDataCentralRequest = oneTimeAssignment.handleAccountAssetData(getAccountAssetID(), null, 1);

			oneTimeAssignment.terminate();

			fileAsset = accountAssetDataCentralRequest.getRetrievedAssetData();
			// The flag is set even when the retrieved data is null, so a failed lookup is not
			// repeated on later calls.
			fileAssetRetrieved = true;
		}
		return fileAsset;
	}

	public FevBlobDB getActualFileAsset() {
		// Returns the cached asset without the lazy central fetch that getFileAsset performs.
		return fileAsset;
	}

	public void setFileAsset(FevBlobDB fileAsset) {
		// Marks the asset as both retrieved and stapled, so getFileAsset returns this value, null
		// included, without a fetch.
		this.fileAsset = fileAsset;
		fileAssetRetrieved = true;
		hasStapledFile = true;
	}

	public boolean hasStapledFile() {
		return hasStapledFile;
	}
	
	public FevAccountAssetID getAccountAssetID() {
		FevAccountAssetID accountAssetID = null;
		// Returns null when no file is stapled. The id combines the account name, the top-level
		// form's type and code, and the field label; a top-level form passes a null field path,
		// while a field inside a nested data entry form adds that form's field path.
		if (hasStapledFile) {
			FevTopLevelDataEntryForm topLevelDataEntryForm = getContainingTopLevelDataEntryForm();

			FevDataEntryForm dataEntryForm = getContainingDataEntryForm();

			FevString formType = topLevelDataEntryForm.getFormType();
			FevString formCode = topLevelDataEntryForm.getFormCode();

			if (dataEntryForm.isTopLevel()) {
				// top level form
				accountAssetID = FevAccountAssetID.getFormAccountAssetID(
						FevCommonMain.getCommonMain().getAccountName(), formType, formCode, null, getLabel());

			} else {
				// NOT top level form
				FevFieldPath fieldPath = getContainingDataEntryForm().getFieldPath();
				accountAssetID = FevAccountAssetID.getFormAccountAssetID(
						FevCommonMain.getCommonMain().getAccountName(), formType, formCode, fieldPath, getLabel());
			}
		}
		return accountAssetID;
	}

	// this displays a file asset that has been returned using the registered  application.
	public int displayAssetUsingOSRegisteredApplication() {
		// get the original file name
		if (fileAsset != null) {
			// Uses the cached asset only and never fetches it. It writes the blob labelled with
			// the original file name to a temp file and hands that file to the desktop, returning
			// -1 if creating, writing or opening fails.
			FevAccountAssetMetaData metaData = FevAccountAssetMetaData.getMetaDataFromAsset(fileAsset);
			String originalFileName = metaData.getOriginalFileName();

			String fileNameStem = originalFileName;
			String fileExtension = "";
			// Splits at the first dot, so report.final.pdf gives stem report and extension
			// .final.pdf, keeping the last extension at the end of the temp name; a name with no
			// dot gets an empty extension.
			int dotIndex = originalFileName.indexOf('.');
			if (dotIndex >= 0) {
				fileNameStem = originalFileName.substring(0, dotIndex);
				fileExtension = originalFileName.substring(dotIndex);
			}
			// temp file prefixes need at least three characters
			if (fileNameStem.length() < 3) {
				// Padding always reaches the minimum: a one-character stem such as a becomes a___,
				// and an empty stem becomes ___.
				fileNameStem = fileNameStem + "___";
			}

			File tempFile = null;
			FevOutputStream out = null;
			try {
				// createTempFile places generated characters between the stem and the extension,
				// so opening the same asset twice yields distinct files.
				tempFile = File.createTempFile(fileNameStem, fileExtension);

				// write the file asset data into the temp file
				FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
				DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream);
				out = new FevOutputStream(dataOutputStream);
			} catch (IOException ioException) {
				Log.info("Cannot create temp file Original File: %s - Exception: %s ", originalFileName, ioException);
				return -1;
			}

			FevAccountAssetMetaData accountAssetMetaData = FevAccountAssetMetaData.getMetaDataFromAsset(fileAsset);
			
			String fileName = accountAssetMetaData.getOriginalFileName();
			// The data blob is looked up by the original file name from the metadata, which is the
			// label setValueFromJSONVFieldData gives the blob.
			FevLabelledBlob fileDataLabelledBlob = fileAsset.getLabelledBlob(fileName);
			try {
				try {
					FevBigByteArray data = fileDataLabelledBlob.getData();
					data.streamIndelibaseSegmentData(out);
				} finally {
					// Closing in finally releases the temp file even when streaming fails, and
					// completes the write before the desktop opens the file.
					out.closeStream();
				}
			} catch (FevStreamException e) {
				Log.info("Exception writing file asset data to temp file. %s", e);
				return -1;
			}

			try {
				// The temp file is opened with whatever application the OS associates with its
				// extension.
				Desktop.getDesktop().open(tempFile);
			} catch (IOException ioException) {
				Log.info("Cannot display file with application. Original File: %s - Exception: %s ", originalFileName, ioException);
				return -1;
			}
		}
		// Reached when there is no cached asset, or after the file was handed to the desktop.
		return 0;
	}

	public boolean isImage() {
		if (isInMasterForm()) {
		}

		// Decided by the stapled file's name alone, using the handler's image-name test; with no
		// asset the name is the placeholder text.
		String fileName = getStapledFileName();

		return FevStapledFileHandler.isFileNameAnImageFile(fileName);
	}

	public String getStapledFileName() {
		FevBlobDB fileAsset = getFileAsset();
		// Placeholder returned when no asset can be obtained, either because none is stapled or
		// because the central fetch returned null.
		if (fileAsset == null) return "<Place File Here>";

		// The handler is chosen from the asset itself and reports the name it holds.
		FevStapledFileHandler stapledFileHandler = FevStapledFileHandler.constructFevStapledFileHandlerFromAsset(fileAsset);
		
		return stapledFileHandler.getStapledFileName();

	}

	public FevImage getImage(FevDimension imageSize) {
		// getFileAsset may fetch the asset from the central store on first use.
		FevStapledFileHandler stapledFileHandler = FevStapledFileHandler.constructFevStapledFileHandlerFromAsset(getFileAsset());
		return stapledFileHandler.getImage(imageSize);
	}

	@Override
	public FevField copyFieldData(FevForm parent) {
		// The copy keeps this field's version and ancillary data, then takes the stapled-file
		// state through copyData.
		FevStapledFileField result = new FevStapledFileField(parent);
		result.setVersion(this.getVersion());
		result.setFieldAncillaryData(this.getFieldAncillaryData());

		result.copyData(this);

		return result;
	}

	public void copyData(FevStapledFileField source) {
		// Copies the flag and the asset reference but not fileAssetRetrieved, so a copy of a field
		// whose asset was never loaded still fetches it lazily on first use.
		this.hasStapledFile = source.hasStapledFile;
		this.fileAsset = source.fileAsset;
	}


	@Override
	public FevDimension getFieldWidgetTextSizeInCharacters() {
		// Sized from a message in the MasterFormMessages layout, not from this field's own message
		// layout.
		FevString createFieldWidgetText = FevLayoutScriptManager.getMessageText("MasterFormMessages", "stapledFileFieldWidgetLabel");

		return createFieldWidgetText.getSizeInCharacters();

	}

	@Override
	public void paintFieldWidget(FevG2D g2D, FevFieldWidget fieldWidget) {
		FevString description = fieldWidget.getDescription();
	
		FevRectangle rectangle = fieldWidget.getBoundingRectangle();

		// center the text
		FevPoint textLocation = fieldWidget.getFont().getCenteredPosition(description, rectangle, g2D);

		// Draws with the same font used for the centering calculation, so the computed position
		// matches the rendered text.
		g2D.drawString(description, fieldWidget.getFont(), textLocation.getX(), textLocation.getY());
	}


	
	@Override
	public void readSpecializedData(FevInputStream fevInputStream) throws FevStreamException {
		// Version 0 streams carry only the asset, while version 1 streams carry hasStapledFile
		// before it. For version 0 the flag keeps the value it had before the read, which is false
		// for a newly constructed field.
		switch (getVersion()) {
			case 0:
				readVersionedData_V0(fevInputStream);
				break;

			case 1:
				readVersionedData_V1(fevInputStream);
				break;
			default:
				Log.fatal("Unknown version for FevChoice: %d", getVersion());
		}

		// After any read the field is treated as the current version, matching the layout that
		// writeSpecializedData always writes.
		setVersion(CURRENT_VERSION);

	}


	private void readVersionedData_V0(FevInputStream fevInputStream) throws FevStreamException {
		// The two markers bracket the field's data and must match those written by
		// writeSpecializedData, in the same order.
		fevInputStream.readMarker((short)12010);

		fileAsset = fevInputStream.readPossiblyNullFevBlobDB();

		fevInputStream.readMarker((short)12011);
	}

	private void readVersionedData_V1(FevInputStream fevInputStream) throws FevStreamException {
		fevInputStream.readMarker((short)12010);

		// The boolean precedes the asset here, the same order writeSpecializedData uses.
		hasStapledFile = fevInputStream.readBoolean();
		fileAsset = fevInputStream.readPossiblyNullFevBlobDB();

		fevInputStream.readMarker((short)12011);
	}


	/**
	 * <pre>
	 * writeMarker((short)12010)
	 * writeBoolean(hasStapledFile)
	 * writePossiblyNullFevBlobDB(fileAsset)
	 * writeMarker((short)12011)
	 * </pre>
	 * @param fevOutputStream
	 */
	@Override
	public void writeSpecializedData(FevOutputStream fevOutputStream) throws FevStreamException {
		// Always writes the version 1 layout, whatever version was read.
		fevOutputStream.writeMarker((short)12010);

		fevOutputStream.writeBoolean(hasStapledFile);
		fevOutputStream.writePossiblyNullFevBlobDB(fileAsset);

		fevOutputStream.writeMarker((short)12011);
	}

	/*
	 * isEntered() is not expected to be called on this field type
	 * see FevField.isEntered()
	 */
	@Override
	public boolean isEntered() {
		// Logs a fatal error instead of answering; hasData reports whether a file is held.
		Log.fatal("isEntered() should not be called on FevStapledFileField");

		return false;
	}


	/**
	 * This returns whether a file is stapled to this field.
	 *
	 * @return Whether a file is stapled.
	 */
	@Override
	public boolean hasData() {
		return hasStapledFile;
	}


	@Override
	public String toString() {
		return "Stapled file field: " + getLabel();
	}



	public void setSampleValue() {  
		;
	}


	@Override
	public FevFieldPanel createFieldPanel(FevFormPanel parentFormPanel) {
		// Each call builds a new panel; getStapledFilePanel later reads whichever panel
		// getFieldPanel returns.
		return new FevStapledFilePanel(parentFormPanel, this);
	}
	
	public FevStapledFilePanel getStapledFilePanel() {
		FevFieldPanel fevFieldPanel = this.getFieldPanel();
		
		// A null panel passes this check, so callers get null when no panel exists, which
		// refreshGDI allows for.
		if ((fevFieldPanel != null) && !(fevFieldPanel instanceof FevStapledFilePanel)) {
			Log.fatal("Expecting FevStapledFilePanel found: %s", fevFieldPanel.getClass());
		}
		
		return (FevStapledFilePanel) fevFieldPanel;
	}
	
	@Override
	public void refreshGDI() {
		FevStapledFilePanel stapledFilePanel = getStapledFilePanel();
		// Does nothing when the field has no panel.
		if (stapledFilePanel != null) {
			stapledFilePanel.invalidateAllOffScreenBuffers();
		}
	}


	public static FevString getStaticMessageScript() {
		// Defines the StapledFileFieldMessages layout with the two message keys looked up by
		// getLabelBase and getFileChooserCaption; the layout name must stay equal to the value of
		// getMessageLayoutID.
		return new FevString("^layout:StapledFileFieldMessages^^view:messages^^message:stapled file label base:Stapled File^^message:fileChooserCaption:Choose File to Staple to Form^^/view^^/layout^");
	}

	public static String getMessageLayoutID() {
		return "StapledFileFieldMessages";
	}


	@Override
	public boolean canFieldAcceptImportData() {
		// Import is refused, and canFieldBeEnteredWithGivenInput logs a fatal error if it is
		// reached anyway.
		return false;
	}

	@Override
	public boolean canFieldBeEnteredWithGivenInput(FevString input, FevDBState dbState) {
		Log.fatal("Cannot import data into FevStapledFileField (%s) ", input);
		return false;
	}

	/**
	 * Keys shared by the JSON writers and readers below; HAS_FILE holds the string 1 or 0.
	 */
	public static final String FILE_NAME = "file_name";
	public static final String FILE_DATA = "file_data";
	public static final String HAS_FILE = "has_file";
	
	
	public static void updateStapledFileValueInJSONObject(FevJSONObjectValue objectValue, String stapledFileName, String bytesData) {
		// Writes the name, the data and a has_file of 1 into an existing object, the shape
		// setValueFromJSONVFieldData reads back, decoding the data as base64.
		objectValue.add(FILE_NAME, stapledFileName);
		objectValue.add(FILE_DATA, bytesData);
		objectValue.add(HAS_FILE, "1");
	}

	public static FevJSONObjectValue getStapledFileJSONObject(String fileName, String fileData) {
		// Unlike updateStapledFileValueInJSONObject, builds a new object and adds no has_file key.
		FevJSONObjectValue objectValue =  new FevJSONObjectValue();
		
		objectValue.add(FILE_NAME, fileName);
		objectValue.add(FILE_DATA, fileData);
		
		return objectValue;
	}
	
	@Override
	public FevJSONObjectValue getSpecializedJSONObject() {
		FevJSONObjectValue objectValue =  new FevJSONObjectValue();
		
		// has_file is always present; the name and data are added only when a file is stapled.
		objectValue.add(HAS_FILE, hasStapledFile?"1":"0");
		
		if (hasStapledFile) {
			FevAccountAssetID accountAssetID = getAccountAssetID();
			
			FevIndeliBase indeliBase = FevCommonMain.getDBIndeliBase();
			
			// The asset is read from the central database by id, not taken from the cached
			// fileAsset.
			FevBlobDB asset = indeliBase.getAccountAsset(accountAssetID);
			
			FevAccountAssetMetaData.getMetaDataFromAsset(asset);
	
			ArrayList<FevLabelledBlob> blobs = asset.getBlobs();
			// Only the first blob is used: its label becomes the file name, and its first data
			// segment is base64 encoded.
			String fileName = blobs.get(0).getLabel();
			byte[] fileData = blobs.get(0).getData().getFirstSegmentData();
			
			String base64encodedData = FevString.base64Encode(fileData);
			
			objectValue.add(FILE_NAME, fileName);
			objectValue.add(FILE_DATA, base64encodedData);
		}
		
		return objectValue;
	}

	@Override
	public FevJSONObjectValue setValueFromJSONVFieldData(FevCentralInstanceSession centralInstanceSession, FevJSONObjectValue jsonObjectValue, String debugDescription) {
		
		String hasFileIndexString = jsonObjectValue.getStringValue(HAS_FILE);
		
		// Integer.valueOf parses the string, so 1 sets the flag, any other integer clears it, and
		// a non-numeric value throws NumberFormatException.
		hasStapledFile = (Integer.valueOf(hasFileIndexString) == 1)?true:false;
		
		if (hasStapledFile) {
			String base64EncodedFileData = jsonObjectValue.getStringValue(FILE_DATA);
			String fileName = jsonObjectValue.getStringValue(FILE_NAME);
							   
			byte[] fileData = FevString.base64Decode(base64EncodedFileData);
			
			// The blob is labelled with the file name, the label that
			// displayAssetUsingOSRegisteredApplication later looks up through the metadata's
			// original file name.
			FevLabelledBlob labelledBlob = new FevLabelledBlob(fileName, fileData);
			
			fileAsset = new FevBlobDB();
			
			fileAsset.addBlob(labelledBlob);
			
			// hasStapledFile is already set above, which getAccountAssetID needs in order to
			// return an id instead of null.
			FevAccountAssetID accountAssetID = getAccountAssetID();
			
			FevAccountAssetMetaData metaData = new FevAccountAssetMetaData(accountAssetID, fileName);
			metaData.putMetaDataIntoAsset(fileAsset);
		} else {
			// Clearing the flag also drops any cached asset.
			fileAsset = null;
		}

		return Fev_API_Constants_Java.getJSONSuccessReportObject();
	}

	private void createOrReplaceFile() {
	}

	public static String getStringValueFromStapledFileFieldData(FevJSONObjectValue jsonFieldData) { 
		// Reads only has_file, with the same parsing rule as setValueFromJSONVFieldData: 1 yields
		// an empty string, and any other integer yields the placeholder text.
		String hasFileIndexString = jsonFieldData.getStringValue(HAS_FILE);
		
		boolean hasStapledFile = (Integer.valueOf(hasFileIndexString) == 1)?true:false;
		
		if (hasStapledFile) {
			return "";
		} else {
			return "<NO FILE STAPLED>";
		}
	}
}
