/*
 * Defines one selection-list folder as a statement clause. It holds a label, a list title, a form
 * stack expression that picks the forms the folder contains, a text block laid out for each entry,
 * a contents variety and optional header and footer text blocks. An editor builds its view from
 * LAYOUT_SCRIPT and calls back into the layoutable methods with string IDs that must match the IDs
 * in that script. Before the description, header and footer layouts are parsed, the contents form
 * stack path is pushed into the parse context, and it is popped again afterwards. Data is streamed
 * in a versioned format. A "form stack must be defined" message is kept in step with the form
 * stack choice whenever the clause is edited.
 */
package com.lanrevel.fevparser.statement.filingcabinet.entity;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.versionedlists.FevReferenceLocation;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.atomicfielddata.FevCodeAncillaryData;
import com.lanrevel.fev.ancillary.component.data.FevCodeDataComponentData;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.cabinet.FevFilingDrawerEntityFolder;
import com.lanrevel.fevgdi.cabinet.FevSelectionListContentsVariety;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.distate.choosers.FevDIFormStackChooserState;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseElementTextPath;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPath;
import com.lanrevel.fevparser.expression.field.FevMasterFormFieldPathComponent;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPathComponent;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockTerm;
import com.lanrevel.fevparser.statement.FevStatementClause;
import com.lanrevel.fevparser.statement.FevStatementElement;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevEntityFolderClause extends FevStatementClause
{
	/**
	 * readStatementClauseData accepts stored versions 0 to 2 and then resets to this value.
	 * writeStatementClauseData writes only the version-2 layout, so raising this value needs a new
	 * reader case whose field order matches the writer.
	 */
	private static final byte CURRENT_VERSION = 0x02;
	
	/**
	 * Negative text path indices are reserved for clause-level text. getSourceText and
	 * getTargetText map this one to listTitle, and every non-negative index to a term of the
	 * contents description block.
	 */
	private static final int LIST_TITLE_TEXT_INDEX = -1;
	
	public static int MAXIMUM_NUMBER_COLUMNS_IN_CONTENTS_DESCRIPTION_TEXT_BLOCK = 70;
	public static int MAXIMUM_NUMBER_LINES_IN_CONTENTS_DESCRIPTION_TEXT_BLOCK = 5;

	/**
	 * Also resolves the ~folder label~ proxy in MESSAGE_SCRIPT, and is passed as both name
	 * arguments of the folder built by getEntityFolder.
	 */
	private FevStatefulText	folderLabel;
	private FevStatefulText	listTitle;
	/**
	 * Replaced as a whole when a form stack is chosen. Its path is what pushStateIntoParseContext
	 * pushes for the description, header and footer.
	 */
	private FevFormStackExpression	contentsFormStackExpression;
	/**
	 * Rebuilt empty whenever a new form stack is chosen, because its field terms are tied to the
	 * forms of the previous stack.
	 */
	private FevTextBlockExpression	contentsDescriptionExpression;
	
	private FevTextBlockExpression	headerExpression;	//	null is none
	private FevTextBlockExpression	footerExpression;	//	null is none
	
	/**
	 * Each one holds the block that was last switched off, so switching it back on restores it.
	 * Each starts as an empty block, so the first switch-on gives an empty header or footer. After
	 * a restore, the current and previous fields point to the same object.
	 */
	private FevTextBlockExpression	previousHeaderExpression = new FevTextBlockExpression(this);
	private FevTextBlockExpression	previousFooterExpression = new FevTextBlockExpression(this);
	
	/**
	 * Version-0 streams do not carry this, so a clause read from one keeps the default built by
	 * the constructor.
	 */
	private FevSelectionListContentsVariety		folderContentsVariety;
	
	
	
	/**
	 * Each ID in this markup is answered by a method below, compared without regard to case. The
	 * groups go to getGroupVisibilityFromLayoutableObject, and the groups marked "update parse
	 * context" go to push/popStateFromParseContext. The subordinate layouts go to
	 * layoutSubordinate, footerChoice goes to the choice methods, and FolderLabel goes to
	 * getStatefulTextFromLayoutableObject.
	 */
	private static final String LAYOUT_SCRIPT = "^layout:EntityFolderClause^" + 
												"^view:init^" + 
												"^dataEntry:FolderLabel:label:prompt;<enter selection list label here>^" + 
												"^group:marginGroup:backgroundColor;transparent:indent;4^" + 
												"\n\nForm stack: ^formStackChooser:contentsFormStackExpression:top level:no form stack set up to put in folder^\n" + 
												"^group:contentDescription:update parse context^"+
												"^group:headerGroup:update parse context^Header: ^subordinateLayout:header:static^\n^/group^" + 
												"Summary description: ^subordinateLayout:contentDescription:static^\n" + 
												"^SubordinateLayout:ContentsVariety^\n" + 
												"^choice:footerChoice:No footer;Has footer^" + 
												"^group:footerGroup:update parse context^Footer: ^subordinateLayout:footer:static^\n^/group^" + 	
												"^messageDisplay:EntityFolderMessages^ \n" + 
												"^/group^" + 
												"^/group^^/view^^/layout^";

	
	
	/**
	 * Set only when the chosen path points to a selected form stack; null until then. It is
	 * returned to the chooser by getPreviousMasterFormFormStackPath.
	 */
	private FevMasterFormFormStackPath previousMasterFormFormStackPath;

	/**
	 * Offset added to the clause's unique error message ID, so setting and removing the message
	 * use the same ID. For example, a unique ID of 5000 gives message ID 5100.
	 */
	public static int FORM_STACK_MUST_BE_SET_UP_ERROR_MESSAGE_ID = 100;
	
	/**
	 * Message layout named by getMessageLayoutID. Its ~folder label~ token is filled in by
	 * getProxyFromLayoutableObject.
	 */
	private static final String MESSAGE_SCRIPT = "^layout:EntityFolderClauseMessages^" + 
														"^view:messages^" + 
														"^message:formStackMustBeDefined:Form stack for selection list (~folder label~) must be defined.^" + 
														"^/view^" + 
												"^/layout^";

	
/*
 * basic operations
 */	
	public FevEntityFolderClause(FevStatementElement parentStatementElement)
	{
		super(parentStatementElement);
		
		setVersion(CURRENT_VERSION);
		
		// Handle written by the start and end markers around this clause's stream data; each
		// reader checks the markers against this same value.
		handle = 15001;
		
		folderLabel = FevStatefulText.EMPTY_STATEFUL_TEXT;
		listTitle = FevStatefulText.EMPTY_STATEFUL_TEXT;

		contentsFormStackExpression = new FevFormStackExpression(this);
		// The folder's form stack keeps voided members; handleFormStackSelectedClick sets this
		// flag again on every new expression it creates.
		contentsFormStackExpression.setIncludeVoidsFlag(true);

		contentsDescriptionExpression = new FevTextBlockExpression(this);
		
		folderContentsVariety = new FevSelectionListContentsVariety();
	}

	/**
	 * Builds a clause preset for one master form. The label and title come from the form name, and
	 * the form stack path is extended with a component for that form. The description shows the
	 * form's code field and then the first qualifying description field.
	 */
	public FevEntityFolderClause(FevStatementElement parentStatementElement, FevMasterForm masterForm)
	{
		this(parentStatementElement);
		
		// Requires the parent element to have an owner field; if it has none, a fatal error is
		// logged.
		FevField ownerField = getParentParseElement().getOwnerField();
		if (ownerField == null)
			Log.fatal("Owner field is null");

		FevDBState dbState = masterForm.getDBState();

		FevMasterFormFormStackPathComponent component = new FevMasterFormFormStackPathComponent(
																masterForm,
																3,
																FevReferenceLocation.WHOLE_FORM_REFERENCE_LOCATION,
																true);
		
		folderLabel = new FevStatefulText(masterForm.getFormName(), 0);
		listTitle = new FevStatefulText(masterForm.getFormName(), 0);

		
		// The path is copied from the default expression made by the delegated constructor, with
		// the form component added. The expression is then replaced by one built on that path, and
		// the voids flag is set again because it is a new object.
		FevMasterFormFormStackPath masterFormFormStackPath = contentsFormStackExpression.getMasterFormFormStackPath().getCopyWithAddedComponent(component, 3);
		
		contentsFormStackExpression = new FevFormStackExpression(this, 
																 masterFormFormStackPath, null, 2, false, false);
		contentsFormStackExpression.setIncludeVoidsFlag(true);
		
		// The code field term is placed by nominal character position (3, 0). Its pixel width,
		// read next, is used to place the description term to its right.
		FevTextBlockTerm formCodeTextBlockTerm = new FevTextBlockTerm(null, 100);
		
		FevMasterFormFieldPath formCodeMasterFormFieldPath = new FevMasterFormFieldPath();
		
		FevCodeAncillaryData codeAncillaryData = masterForm.getFevCodeField().getCodeAncillaryData();
		FevCodeDataComponentData codeDataComponentData = codeAncillaryData.getDataComponentData();
		int formCodeWidth = codeDataComponentData.getSizeCalculatedFromSpecAndLayout(dbState).getWidth();

		
		int indexOfFormCode = masterForm.getFevCodeField().getIndexInForm();
		
		FevMasterFormFieldPathComponent formCodeMasterFormFieldPathComponent = new FevMasterFormFieldPathComponent(masterForm, indexOfFormCode, false);		
		
		formCodeMasterFormFieldPath = formCodeMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(formCodeMasterFormFieldPathComponent, 4);
		
		FevFieldExpression formCodeFieldExpression = new FevFieldExpression(contentsDescriptionExpression, formCodeMasterFormFieldPath);
		formCodeTextBlockTerm.setFieldExpression(formCodeFieldExpression);

		formCodeTextBlockTerm.setPositionFromNominalCharacterPosition(new FevPoint(3, 0));
		
		contentsDescriptionExpression.addTextBlockTerm(formCodeTextBlockTerm);
		
				
		FevTextBlockTerm descriptionTextBlockTerm = new FevTextBlockTerm(null, 100);
		
		FevMasterFormFieldPath descriptionMasterFormFieldPath = new FevMasterFormFieldPath();

		// The form name field and the entry-director field are looked up so the loop below can
		// skip them. If either label is missing from the form, the index lookup fails.
		FevField formNameField = masterForm.getFieldFromForm(FevFormAndFieldCharacteristics.FORM_NAME_LABEL);
		int formNameIndex = formNameField.getIndexInForm();

		FevField directorGroupField = masterForm.getFieldFromForm(FevFormAndFieldCharacteristics.FIELD_LABEL_ENTRY_DIRECTOR);
		int directorNameIndex = directorGroupField.getIndexInForm();
		

	//	look through the fields in the master form, useiff the are...
	//	1.  not voided
	//	2.  isDescription field
	//	3.  not the form name field
	//	4.  not the field that new entry directors enter for themselves
		for (FevField field : masterForm.getFieldList())
		{
			if (field.isVoided() || !field.isDescription() || field.getIndexInForm() == formNameIndex || field.getIndexInForm() == directorNameIndex)
				continue;
			
			int indexOfDescriptionField = field.getIndexInForm();
			
			FevMasterFormFieldPathComponent descriptionMasterFormFieldPathComponent = new FevMasterFormFieldPathComponent(masterForm, indexOfDescriptionField, false);		
			
			descriptionMasterFormFieldPath = descriptionMasterFormFieldPath.getCopyWithAddedComponentAndSelectionState(descriptionMasterFormFieldPathComponent, 4);
			
			FevFieldExpression directorGroupDescriptionFieldExpression = new FevFieldExpression(contentsDescriptionExpression, descriptionMasterFormFieldPath);
			descriptionTextBlockTerm.setFieldExpression(directorGroupDescriptionFieldExpression);

			// The description term starts at pixel x = 30 + code width + 10. For example, a code
			// width of 80 puts it at 120.
			descriptionTextBlockTerm.setPosition(new FevPoint(30 + formCodeWidth + 10, 0));
			
			contentsDescriptionExpression.addTextBlockTerm(descriptionTextBlockTerm);
			
			// The block is widened to end at the description field's right edge, and its height is
			// kept. For example, an offset of 120 plus a field width of 150 gives a width of 270.
			int textBlockWidth = 30 + formCodeWidth + 10 + field.getFieldAncillaryData().getSizeCalculatedFromSpecAndLayout(dbState).getWidth();
			
			contentsDescriptionExpression.setPixelSize(new FevDimension(textBlockWidth, contentsDescriptionExpression.getPixelSize().getHeight()));
			
			// Only the first qualifying field is used. If none qualifies, the block holds only the
			// code term at its default size.
			break;
		}

	}

	/**
	 * Compares by identity. A null argument returns true whenever the header or the footer is
	 * absent.
	 */
	public boolean isHeaderOrFooter(FevTextBlockExpression textBlockExpression)
	{
		return (textBlockExpression == headerExpression || textBlockExpression == footerExpression);
	}
	
	/**
	 * The form type comes from the master form of the contents stack's members, looked up in the
	 * given database state.
	 */
	public FevString getFormType(FevDBState	dbState)
	{
		return contentsFormStackExpression.getMasterFormOfFormStackMembers(dbState).getFormType();
	}
	
	
	public FevColor	getThemeColor()
	{
		return folderContentsVariety.getThemeColor();
	}
	
	
	public FevString getFolderLabel()
	{
		return folderLabel.getText();
	}
	
	
	/**
	 * Hands the live expressions and variety to the folder, not copies, so later edits to this
	 * clause are visible through them.
	 */
	public FevFilingDrawerEntityFolder getEntityFolder(FevExecutionContext executionContext)
	{
		return new FevFilingDrawerEntityFolder(folderLabel.getText(), folderLabel.getText(), contentsFormStackExpression, contentsDescriptionExpression, folderContentsVariety, headerExpression, footerExpression);
	}

	
	@Override
	public void fixMasterFormVersions(long masterFormDBVersion)
	{
		// Absent header or footer blocks are skipped; the other expressions always receive the new
		// version.
		contentsFormStackExpression.fixMasterFormVersions(masterFormDBVersion);
		contentsDescriptionExpression.fixMasterFormVersions(masterFormDBVersion);
		
		if (headerExpression != null)
			headerExpression.fixMasterFormVersions(masterFormDBVersion);
		if (footerExpression != null)
			footerExpression.fixMasterFormVersions(masterFormDBVersion);
	}
	

	
	@Override
	public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState)
	{
		// Stops at the first expression found dependent. The header and footer are checked only
		// when they are present.
		boolean dependent = contentsDescriptionExpression.isDependentOn(formType, fieldIndex, dbState) ||
							contentsFormStackExpression.isDependentOn(formType, fieldIndex, dbState);
		
		if (dependent)
			return true;
		
		if (headerExpression != null)
			dependent = headerExpression.isDependentOn(formType, fieldIndex, dbState);
		
		if (dependent)
			return true;
		
		if (footerExpression != null)
			dependent = footerExpression.isDependentOn(formType, fieldIndex, dbState);
		
		return dependent;
	}
	
	
	
	@Override
	public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState)
	{
		// Returns trace info for the first dependent expression, in the order form stack,
		// description, header, footer, and null when none depends on the field.
		if (contentsFormStackExpression.isDependentOn(formType, fieldIndex, dbState))
			return new FevParseTraceInfo(getDescription(), contentsFormStackExpression);
		
		if (contentsDescriptionExpression.isDependentOn(formType, fieldIndex, dbState))
			return new FevParseTraceInfo(getDescription(), contentsDescriptionExpression);

		if (headerExpression != null)
			if (headerExpression.isDependentOn(formType, fieldIndex, dbState))
				return new FevParseTraceInfo(getDescription(), headerExpression);
		
		if (footerExpression != null)
			if (footerExpression.isDependentOn(formType, fieldIndex, dbState))
				return new FevParseTraceInfo(getDescription(), footerExpression);
		
		return null;
	}

	
	@Override
	public boolean isCompletelyDefined(FevDBState dbState)
	{
		// Always reports the clause as defined, even with no form stack set. A missing stack is
		// shown only through the message set by handleMessages.
		return true;
	}

	
	@Override
	public FevString getSourceText(FevParseElementTextPath parseElementTextPath, FevLocale locale)
	{
		// Only the top index of the path is read. The source and target text come from the same
		// stored block, so getTargetText returns the same value.
		int index = parseElementTextPath.peek();
		
		if (index < 0)
		{
			switch(index)
			{
				case LIST_TITLE_TEXT_INDEX:
					return listTitle.getText();

				default:
					Log.fatal("Unknown special index for FevFiscalFolderClause: %d", index);
					return null;
			}
		}
		
		return contentsDescriptionExpression.getTextBlockText(index, locale);
	}
	
	
	@Override
	public FevString getTargetText(FevParseElementTextPath parseElementTextPath, FevLocale locale)
	{
		// Same lookup as getSourceText: index -1 gives the list title, any other negative index
		// logs a fatal error and returns null.
		int index = parseElementTextPath.peek();
		
		if (index < 0)
		{
			switch(index)
			{
				case LIST_TITLE_TEXT_INDEX:
					return listTitle.getText();

				default:
					Log.fatal("Unknown special index for FevFiscalFolderClause: %d", index);
					return null;
			}
		}
				
		return contentsDescriptionExpression.getTextBlockText(index, locale);

	}
	
	
	
	@Override
	public void setTranslatedText(FevParseElementTextPath parseElementTextPath, FevString translatedText, FevLocale locale)
	{
		// The text is written into the contents description term at the peeked index for the given
		// locale.
		int index = parseElementTextPath.peek();

		contentsDescriptionExpression.setTextBlockText(index, translatedText, locale);
	}
	
	
	
	
	@Override
	public boolean hasTextFor(FevParseElementTextPath parseElementTextPath, FevLocale locale)
	{
		// Answers for the contents description block only, using the peeked index.
		int index = parseElementTextPath.peek();
		
		return contentsDescriptionExpression.hasTextFor(index, locale);
	}

	
	
	@Override
	public ArrayList<FevParseElementTextPath> getPathsToTextBlockText()
	{
		// Builds one non-graphic path for each text-term index the description block reports,
		// keeping the reported index values.
		ArrayList<FevParseElementTextPath> paths = new ArrayList<FevParseElementTextPath>();
		
		ArrayList<Integer>	indicesOfTextTerms = contentsDescriptionExpression.getIndicesOfTextTerms();
		
		for (int next=0; next<indicesOfTextTerms.size(); next++)
		{
			FevParseElementTextPath textPath = new FevParseElementTextPath(indicesOfTextTerms.get(next), false);
			
			paths.add(textPath);
		}
		
		return paths;
	}
	

	@Override
	public ArrayList<FevParseElementTextPath> getPathsToGraphicText()
	{
		ArrayList<FevParseElementTextPath> paths = new ArrayList<FevParseElementTextPath>();
		
		// Unlike the text paths, each graphic path carries its position in the list (0, 1, 2 …)
		// rather than the value stored there. Each path is flagged true.
		ArrayList<Integer>	indicesOfTextTerms = contentsDescriptionExpression.getListOfGrahicTextIndices();
		
		for (int next=0; next<indicesOfTextTerms.size(); next++)
		{
			FevParseElementTextPath textPath = new FevParseElementTextPath(next, true);
			
			paths.add(textPath);
		}
		
		return paths;
	}

	
	
	@Override
	public FevEntityFolderClause copy(FevParseElement parentParseElement)
	{
		// Builds the clause with the basic constructor, so no master-form presets are applied,
		// then copies the source's state into it.
		FevEntityFolderClause copy = new FevEntityFolderClause((FevStatementElement)parentParseElement);
		copy.copyData(this);
		return copy;
	}
	
	
	public void copyData(FevEntityFolderClause source)
	{
		super.copyData(source);
		
		// The stateful texts are shared by reference, while the expressions are copied with this
		// clause as their new parent. The previous header, previous footer and previous form stack
		// path are not copied.
		folderLabel = source.folderLabel;
		listTitle = source.listTitle;
		contentsFormStackExpression = source.contentsFormStackExpression.copy(this);
		contentsDescriptionExpression = source.contentsDescriptionExpression.copy(this);
		folderContentsVariety = source.folderContentsVariety.copy(); 
		
		if (source.headerExpression != null)
			headerExpression = source.headerExpression.copy(this);
		
		if (source.footerExpression != null)
			footerExpression = source.footerExpression.copy(this);
		
		// Copying the unique ID makes the copy's message IDs equal to the source's.
		setUniqueErrorMessageID(source.getUniqueErrorMessageID());
	}

		
	@Override
	public void writeStatementClauseData(FevOutputStream out) throws FevStreamException
	{
		// The field order here must match readStatementClauseData_V2. Header and footer are
		// written through the nullable writer, so an absent block round-trips as null.
		out.writeHandleStartMarker(handle);
		
		folderLabel.write(out);
		listTitle.write(out);
		contentsFormStackExpression.write(out);
		contentsDescriptionExpression.write(out);
		folderContentsVariety.write(out);
		out.writePossiblyNullTextBlockExpression(headerExpression);
		out.writePossiblyNullTextBlockExpression(footerExpression);
		
		out.writeHandleEndMarker(handle);
	}
	
	
	
	@Override
	public void readStatementClauseData(FevInputStream in) throws FevStreamException
	{
		// Chooses the reader by the version set on this clause before the call. An unknown version
		// logs a fatal error and reads nothing.
		switch (getVersion())
		{
			case 0x00:
				readStatementClauseData_V0(in);
				break;
				
			case 0x01:
				readStatementClauseData_V1(in);
				break;
				
			case 0x02:
				readStatementClauseData_V2(in);
				break;
				
			default:
				Log.fatal("Invalid Version for EntityFolderClause: %d", getVersion());
		}
		
		//	Since we read an older version, we will convert it to a current version
		
		setVersion(CURRENT_VERSION);
	}
	
	
	
	/**
	 * Version 0 has no contents variety, header or footer, so these keep the values set by the
	 * constructor.
	 */
	public void readStatementClauseData_V0(FevInputStream in) throws FevStreamException
	{
		in.readHandleStartMarker(handle);
		
		folderLabel = FevStatefulText.constructFevStatefulTextFromInputStream(in);	
		listTitle = FevStatefulText.constructFevStatefulTextFromInputStream(in);
		contentsFormStackExpression = FevFormStackExpression.constructFormStackExpressionFromInputStream(this, in);
		contentsDescriptionExpression = FevTextBlockExpression.constructFevTextBlockExpressionFromInputStream(this, in);

		in.readHandleEndMarker(handle);
	}

	/**
	 * Version 1 adds the contents variety after the description block; the header and footer stay
	 * at their defaults.
	 */
	public void readStatementClauseData_V1(FevInputStream in) throws FevStreamException
	{
		in.readHandleStartMarker(handle);
		
		folderLabel = FevStatefulText.constructFevStatefulTextFromInputStream(in);	
		listTitle = FevStatefulText.constructFevStatefulTextFromInputStream(in);
		contentsFormStackExpression = FevFormStackExpression.constructFormStackExpressionFromInputStream(this, in);
		contentsDescriptionExpression = FevTextBlockExpression.constructFevTextBlockExpressionFromInputStream(this, in);
		folderContentsVariety = new FevSelectionListContentsVariety(in);

		in.readHandleEndMarker(handle);
	}

	/**
	 * Reads the fields in the same order writeStatementClauseData writes them. Header and footer
	 * may come back null.
	 */
	public void readStatementClauseData_V2(FevInputStream in) throws FevStreamException
	{
		in.readHandleStartMarker(handle);
		
		folderLabel = FevStatefulText.constructFevStatefulTextFromInputStream(in);	
		listTitle = FevStatefulText.constructFevStatefulTextFromInputStream(in);
		contentsFormStackExpression = FevFormStackExpression.constructFormStackExpressionFromInputStream(this, in);
		contentsDescriptionExpression = FevTextBlockExpression.constructFevTextBlockExpressionFromInputStream(this, in);
		folderContentsVariety = new FevSelectionListContentsVariety(in);
		headerExpression = in.readPossiblyNullTextBlockExpression(this);
		footerExpression = in.readPossiblyNullTextBlockExpression(this);

		in.readHandleEndMarker(handle);
	}

	
	public static FevEntityFolderClause constructFevEntityFolderClauseFromStream(FevStatementElement parentStatementElement, FevInputStream in) throws FevStreamException
	{
		// The generic reader picks the clause class from the stream. A result of any other class
		// logs a fatal error before the cast.
		FevStatementClause statementClause = FevStatementClause.constructStatementClauseFromInputStream(parentStatementElement, in);
		
		if (!(statementClause instanceof FevEntityFolderClause))
			Log.fatal("Expecting FevEntityFolderClause. Found: %s", statementClause.getClass());
		
		return (FevEntityFolderClause)statementClause;
	}
	

	public static FevString getStaticLayoutScript()
	{
		// A new FevString is built on every call from the same constant script, the same as
		// getLayoutScript.
		return new FevString(LAYOUT_SCRIPT);
	}
	
	
	@Override
	public FevString getLayoutScript()
	{
		return new FevString(LAYOUT_SCRIPT);
	}
	
	
	
//	------------Layoutable Interface-------------
	@Override
	public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID)
	{
		// Matching ignores case, so the script's "FolderLabel" ID matches here. An unknown ID logs
		// a fatal error and returns null.
		if (stateID.equalsIgnoreCase("folderLabel"))
			return folderLabel;

		if (stateID.equalsIgnoreCase("listTitle"))
			return listTitle;

		Log.fatal("Unrecognized state id for getting stateful text: %s", stateID);
		return null;
	}


	

	
	//	------- FevLayoutableWithOrganizationFormStackChoices Interface -------
	@Override
	public FevMasterFormFormStackPath getCurrentMasterFormFormStackPath(String stateID)
	{
		// Only the contents form stack ID is accepted here; checkID is passed the expected ID.
		checkID(stateID, "contentsFormStackExpression");
		return contentsFormStackExpression.getMasterFormFormStackPath();
	}



	@Override
	public boolean showOrganizationFormStackChoices(FevParseContext parseContext, String stateID)
	{
		// Only the contents form stack chooser gets organization choices; any other ID logs a
		// fatal error and returns false.
		if (stateID.equalsIgnoreCase("contentsFormStackExpression"))
			return true;
		
		Log.fatal("Unknown stateID: %s", stateID);
		return false;
	}
	


	//	------- FevLayoutableWithFormstackChoice Interface -------
	@Override
	public boolean isFormStackAppropriateForChoosing(FevParseContext parseContext, String stateObjectID, FevMasterFormFormStackPath masterFormFormStackPath)
	{
		checkID(stateObjectID, "contentsFormStackExpression");
		
		// The candidate is judged by the master form of its target stack members.
		FevMasterForm masterFormOfStackMembers = masterFormFormStackPath.getMasterFormOfTargetFormStackMembers(parseContext.getDBState());
		
		int kind = masterFormOfStackMembers.getMasterFormKind();
		
		// Only master form kind 0 is offered. Of those, report and server form types are also
		// refused.
		if (kind != 0)
			return false;
		
		FevString formName = masterFormOfStackMembers.getFormType();
		
		if (FevFormAndFieldCharacteristics.isReportsFormType(formName) || FevFormAndFieldCharacteristics.isServerFormType(formName))
			return false;
		
		return true;
	}


	
	
	
	@Override
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID)
	{
		// The margin group follows the clause's expanded state, and the description group is shown
		// only once a form stack is pointed to. The header and footer groups are shown only while
		// their blocks exist, and other IDs go to the superclass.
		if (groupID.equalsIgnoreCase("marginGroup"))
			return isExpanded();

		if (groupID.equalsIgnoreCase("contentDescription"))
			return contentsFormStackExpression.isPointingToAFormStack();

		if (groupID.equalsIgnoreCase("headerGroup"))
			return (headerExpression != null);
		
		if (groupID.equalsIgnoreCase("footerGroup"))
			return (footerExpression != null);
		
		return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
	}
	
	
	
	@Override
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID)
	{
		// Returns 1 while the block exists and 0 when it is absent, matching the "No footer;Has
		// footer" choice order in the script.
		if (stateID.equalsIgnoreCase("headerChoice"))
			return (headerExpression != null) ? 1 : 0;

		if (stateID.equalsIgnoreCase("footerChoice"))
			return (footerExpression != null) ? 1 : 0;

		Log.fatal("Unknown choice stateID %s", stateID);
		
		return -1;
	}
	

	
	@Override
	public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint)
	{
		String stateID = choiceStateObject.getID();
		
		// Each click flips presence. Switching off parks the block in the previous field, and
		// switching on restores it, so text is kept across toggles.
		if (stateID.equalsIgnoreCase("headerChoice"))
		{
			if (headerExpression == null)
				headerExpression = previousHeaderExpression;
			else
			{
				previousHeaderExpression = headerExpression;
				headerExpression = null;
			}
		}
		else if (stateID.equalsIgnoreCase("footerChoice"))
		{
			if (footerExpression == null)
				footerExpression = previousFooterExpression;
			else
			{
				previousFooterExpression = footerExpression;
				footerExpression = null;
			}
		}
		else
			Log.fatal("Unknown choice stateID %s", stateID);
		
		return FevEditingMessages.NO_MESSAGE;
	}
	



	/*
	 * FevLayoutableThatPushesItsState implemenation
	 */

	@Override
	public void pushStateIntoParseContext(String stateID, FevParseContext parseContext)
	{
		// Each group pushes the folder's form stack path so that field terms in the subordinate
		// blocks are parsed against the folder's forms. The description sets the list-item flag,
		// and the header and footer set the header/footer flag. popStateFromParseContext must undo
		// each push with the same ID.
		if (stateID.equalsIgnoreCase("contentDescription"))
		{
			parseContext.push(contentsFormStackExpression.getMasterFormFormStackPath());
			parseContext.setListItemBeingParsed(true);
		}
		else if (stateID.equalsIgnoreCase("headerGroup"))
		{
			parseContext.push(contentsFormStackExpression.getMasterFormFormStackPath());
			parseContext.setListHeaderFooterBeingParsed(true);
		}
		else if (stateID.equalsIgnoreCase("footerGroup"))
		{
			parseContext.push(contentsFormStackExpression.getMasterFormFormStackPath());
			parseContext.setListHeaderFooterBeingParsed(true);
		}
		else
			Log.fatal("Unknown state id for pushing state into parse context: %s", stateID);
	}
	

	@Override
	public void popStateFromParseContext(String stateID, FevParseContext parseContext)
	{
		if (stateID.equalsIgnoreCase("contentDescription"))
		{
			// Pops the master form stack back to the previous mark and clears the flag set by the
			// matching push.
			parseContext.popMasterFormStackToPreviousMark();
			parseContext.setListItemBeingParsed(false);
		}
		else if (stateID.equalsIgnoreCase("headerGroup"))
		{
			parseContext.popMasterFormStackToPreviousMark();
			parseContext.setListHeaderFooterBeingParsed(false);
		}
		else if (stateID.equalsIgnoreCase("footerGroup"))
		{
			parseContext.popMasterFormStackToPreviousMark();
			parseContext.setListHeaderFooterBeingParsed(false);
		}
		else
			Log.fatal("Unknown state id for pushing state into parse context: %s", stateID);
	}
	
	
	@Override
	public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext,
														 FevDIDataEntryState dataEntryStateObject,
														 FevStatefulText statefulText)
	{
		// Only the folderLabel and listTitle IDs are allowed. The new stateful text replaces the
		// old one, and the messages are then recomputed.
		checkID(dataEntryStateObject, "folderLabel", "listTitle");
		
		if (dataEntryStateObject.getID().equalsIgnoreCase("folderLabel"))
			folderLabel = statefulText;
		else if (dataEntryStateObject.getID().equalsIgnoreCase("listTitle"))
			listTitle = statefulText;
		else
			Log.fatal("Unknown state ID announcing a state event text change: %s", dataEntryStateObject.getID());
		
		handleMessages();
		return FevEditingMessages.NO_MESSAGE;
	}
	
	
	@Override
	public FevEditingMessages handleFormStackSelectedClick(FevParseContext parseContext,
															FevDIFormStackChooserState formStackChooserState, 
															FevMasterFormFormStackPath masterFormFormStackPath)
	{
		checkID(formStackChooserState, "contentsFormStackExpression");
		
		// A new form stack clears the description block, so terms built for earlier forms do not
		// remain. The voids flag is set again on the new expression.
		contentsFormStackExpression = new FevFormStackExpression(this, masterFormFormStackPath);
		contentsFormStackExpression.setIncludeVoidsFlag(true);
		contentsDescriptionExpression = new FevTextBlockExpression(this);
		
		
		if (masterFormFormStackPath.isPointingToASelectedFormStack())
			previousMasterFormFormStackPath = masterFormFormStackPath;
		
		handleMessages();
		return FevEditingMessages.NO_MESSAGE;
	}
	

	/*
	 * FormstackChooserLayoutable implementation
	 */
	@Override
	public FevMasterFormFormStackPath getPreviousMasterFormFormStackPath(String ID)
	{
		return previousMasterFormFormStackPath;
	}
	
	
	
	@Override
	public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID)
	{
		// Each subordinate layout in the script is routed to its own object. An unknown ID logs a
		// fatal error, and NO_MESSAGE is returned in every case.
		if (subordinateID.equalsIgnoreCase("contentDescription"))
			contentsDescriptionExpression.addStateToLayout(layout);

		else if (subordinateID.equalsIgnoreCase("header"))
			headerExpression.addStateToLayout(layout);

		else if (subordinateID.equalsIgnoreCase("footer"))
			footerExpression.addStateToLayout(layout);

		else if (subordinateID.equalsIgnoreCase("ContentsVariety"))
			 folderContentsVariety.addStateToLayout(layout);
		
		else
			Log.fatal("Unknown subordinate ID (%s) to layout.", subordinateID);
		
		return FevEditingMessages.NO_MESSAGE;
	}

	/*
	 * Field Choosable implementation
	 */
	@Override
	public boolean isFieldAppropriateForChoosing(FevParseContext parseContext, FevField field, String stateID)
	{
		// Refuses voided fields, text fields and the form name field, whose label is compared
		// ignoring case. Every other field may be chosen.
		if (field.isVoided())
			return false;
		
		if (field.isTextField())
			return false;
	
		if (field.getLabel().equalsIgnoreCase(FevFormAndFieldCharacteristics.FORM_NAME_LABEL))
			return false;

		return true;
	}
	


	/*
	 * Proxyable implementation
	 */
	@Override
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName)
	{
		// Only the ~folder label~ token from MESSAGE_SCRIPT is resolved. Other names log a fatal
		// error and return null.
		if (proxyName.equalsIgnoreCase("~folder label~"))
		{
			return folderLabel.getText();
		}
		
		Log.fatal("Unknown proxy name: %s", proxyName);
		return null;
	}

	@Override
	public boolean showTopLevelFormStackChoices(FevParseContext parseContext, String stateID)
	{	
		return true;
	}
	
	

	@Override
	public void setBeingEdited(boolean beingEdited, FevDBState dbState)
	{
		// Compares against the state before super.setBeingEdited runs, so messages are cleared
		// only on leaving edit mode and recomputed only on entering it.
		if (!beingEdited && isBeingEdited())
			removeAllMessages();
		
		else if (beingEdited && !isBeingEdited())
			handleMessages();
		
		super.setBeingEdited(beingEdited, dbState);
	}
	

	private void handleMessages()
	{
		// All messages are removed first, so repeated calls never leave a duplicate form stack
		// message.
		removeAllMessages();
		
		if (!contentsFormStackExpression.isPointingToAFormStack())
			setFormStackMustBeSetUpMessage();
	}
	
	private void removeAllMessages()
	{
		removeFormStackMustBeSetUpMessage();
	}
	
	
	private void setFormStackMustBeSetUpMessage()
	{
		// Uses the message layout ID and the formStackMustBeDefined key from MESSAGE_SCRIPT, with
		// the offset ID that removeFormStackMustBeSetUpMessage also uses.
		setErrorMessageAgainstField(getMessageLayoutID(), "formStackMustBeDefined", getUniqueErrorMessageID() + FORM_STACK_MUST_BE_SET_UP_ERROR_MESSAGE_ID);
	}

	private void removeFormStackMustBeSetUpMessage()
	{
		removeErrorMessageFromField(getUniqueErrorMessageID() + FORM_STACK_MUST_BE_SET_UP_ERROR_MESSAGE_ID);
	}

	
	

	public static FevString getStaticMessageScript()
	{
		return new FevString(MESSAGE_SCRIPT);
	}
	
	public static String getMessageLayoutID()
	{
		// Must match the layout name declared at the start of MESSAGE_SCRIPT.
		return "EntityFolderClauseMessages";
	}
	

}
