package com.lanrevel.fevparser.expression.primitive.textblock;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.atomicfielddata.FevDescriptionAncillaryData;
import com.lanrevel.fev.ancillary.component.FevComponentData;
import com.lanrevel.fev.editor.editspec.ancillary.FevMultiLineTextEditSpec;
import com.lanrevel.fev.editor.stateful.FevLocaleMappedText;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fev.fevatomic.fevexpression.FevDefinitionField;
import com.lanrevel.fev.fevatomic.multiline.FevMultiLineTextField;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnit;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevMutableFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpressionTerm;
import com.lanrevel.fevparser.expression.evaluation.type.FevExpressionResultType;
import com.lanrevel.fevparser.expression.field.FevFieldExpression;
import com.lanrevel.fevparser.expression.primitive.FevCalendarExpression;
import com.lanrevel.fevparser.expression.primitive.FevCurrentDateExpression;
import com.lanrevel.fevparser.expression.primitive.FevCurrentTimeExpression;
import com.lanrevel.fevparser.expression.primitive.FevNumberPagesExpression;
import com.lanrevel.fevparser.expression.primitive.FevPageNumberExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevDateTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevImageTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevNoteTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevTimeTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.expression.primitive.textblock.format.FevUnitValueTextBlockTermReportFormatSpec;
import com.lanrevel.fevparser.statement.FevStatement;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevTextBlockTerm extends FevExpressionTerm {

	// instance variables
	// 1. positionable
	// 1.1. position and geometry
	private FevPoint position = new FevPoint(0, 0);

	/**
	 * Advances inkColorIndex to the next colour, cycling back once it passes
	 * FevComponentData.getMaximumInkColorIndex(). A field term (100) changes only when it points
	 * to a field. Literal (101) and special expression (102) terms always wrap to 0.
	 */
	private void setNextInkColorIndex(FevDBState dbState) {
		switch (textBlockTermType) {
		case 100:{
			// field term; text block expressions wrap to -1 instead of 0
			if (fieldExpression.isPointingToAField()) {
				fieldExpression.getTextBlockModel(dbState,
						textBlockTermReportFormatSpec);
				FevField field = fieldExpression.getMasterFormFieldPath()
						.getTargetMasterFormField(dbState);
				// The && short-circuits, so the cast runs only after isDefinitionField() has
				// confirmed the type. Any other field counts as not a text block expression.
				boolean isTextBlockExpression = field.isDefinitionField()
						&& ((FevDefinitionField) field).getDefinitionExpression()
								.isTextBlockExpression();
				// Both branches advance the index cyclically and differ only in where it wraps.
				// For example, with a maximum of 5, index 5 becomes 0 for plain fields and -1 for
				// text block expression fields.
				if (!isTextBlockExpression) {
					inkColorIndex++;
					if (inkColorIndex > FevComponentData.getMaximumInkColorIndex())
						inkColorIndex = 0;
				} else {
					inkColorIndex++;
					if (inkColorIndex > FevComponentData.getMaximumInkColorIndex()) 
						inkColorIndex = -1;
				}
			}
			break;
		}
		case 101:
		case 102:
			inkColorIndex++;
			if (inkColorIndex > FevComponentData.getMaximumInkColorIndex()) 
				inkColorIndex = 0;
			break;
		case 103:
			Log.fatal("Column text block term should not have a color: %d",
					textBlockTermType);
		default:
			Log.fatal("Unknown text block term type: %d", textBlockTermType);
			break;
		}
	}


	// 2. Text Block Term have a type (100 field, 101 literal, 102 special expression, 103 column)
	private int textBlockTermType = 100;

	// 3. Some terms contain just text (Literal)
	private FevStatefulText statefulText = FevStatefulText.EMPTY_STATEFUL_TEXT;
	private FevLocaleMappedText localeMappedText = new FevLocaleMappedText();

	// 4. Some terms point to form fields
	private FevFieldExpression fieldExpression = new FevFieldExpression(this);

	// 5. Format Specs for various terms
	// 5.1 General format spec
	private FevTextBlockTermReportFormatSpec textBlockTermReportFormatSpec;

	// 6. Ink color
	private int inkColorIndex = 0;

	// 6.3 some terms can be a Special Expression (1 is the page number)
	private int specialExpressionType;
	private FevPageNumberExpression pageNumberExpression;
	private FevCurrentDateExpression reportRunDateExpression;
	private FevCurrentTimeExpression reportRunTimeExpression;
	private FevCalendarExpression reportCurrentPeriodExpression;
	private FevTextBlockExpression reportNameExpression;

	// 7. Format spec variants
	private FevImageTextBlockTermReportFormatSpec stapledFileImageReportFormatSpec;
	private FevUnitValueTextBlockTermReportFormatSpec pageNumberUnitValueTextBlockTermReportFormatSpec;
	private FevDateTextBlockTermReportFormatSpec runDateTextBlockTermReportFormatSpec;
	private FevTimeTextBlockTermReportFormatSpec runTimeTextBlockTermReportFormatSpec;

	private FevNoteTextBlockTermReportFormatSpec getFieldNoteFormatSpecForNoteField(
			FevDBState dbState) {
		// The note spec is built only once per term and then reused while the stored spec remains
		// a note spec. Any other spec type, including null, is replaced. The cast below requires
		// the target field to be a FevMultiLineTextField.
		if (!(textBlockTermReportFormatSpec instanceof FevNoteTextBlockTermReportFormatSpec)) {
			FevField field = fieldExpression.getMasterFormFieldPath()
					.getTargetMasterFormField(dbState);
			// note dimensions used:
			int width = -1;
			int minimumHeight = -1;
			FevMultiLineTextField noteField = (FevMultiLineTextField) field;
			FevMultiLineTextEditSpec editSpec = 
					(FevMultiLineTextEditSpec) noteField.getMultiLineTextFieldAncillaryData()
					.getEditSpec(dbState);
			width = editSpec.getWidth();
			minimumHeight = noteField.getMultiLineTextFieldAncillaryData()
					.getSizeCalculatedFromSpec(dbState).getHeight();
			textBlockTermReportFormatSpec = new FevNoteTextBlockTermReportFormatSpec(
					new FevDimension(width, minimumHeight));
		}

		// Change font to match the actual font:
		textBlockTermReportFormatSpec = ((FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec)
				.getCopyWithUpdatedDisplayFont(font);
		return (FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
	}

	private FevNoteTextBlockTermReportFormatSpec getFieldNoteFormatSpecForDescriptionField(
			FevDBState dbState) {
		// The cached spec is reused as in the note field case. Here the target field must be a
		// FevDescription.
		if (!(textBlockTermReportFormatSpec instanceof FevNoteTextBlockTermReportFormatSpec)) {
			FevField field = fieldExpression.getMasterFormFieldPath()
					.getTargetMasterFormField(dbState);
			// note dimensions from a FevDescriptionAncillaryData:
			int width = -1;
			int minimumHeight = -1;
			FevDescription description = (FevDescription) field;
			FevDescriptionAncillaryData descriptionAncillaryData = description
					.getDescriptionAncillaryData();
			FevDimension size = descriptionAncillaryData
					.getDataComponentData().getSizeCalculatedFromSpec(dbState);
			width = size.getWidth();
			// The width comes from the description's calculated size, while the minimum height is
			// fixed at 20 rather than derived from the field.
			minimumHeight = 20;
			textBlockTermReportFormatSpec = new FevNoteTextBlockTermReportFormatSpec(
					new FevDimension(width, minimumHeight));
		}

		// Change font to match the actual font:
		textBlockTermReportFormatSpec = ((FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec)
				.getCopyWithUpdatedDisplayFont(font);
		return (FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
	}

	private FevNoteTextBlockTermReportFormatSpec getFieldNoteFormatSpecForDefinitionField(
			FevDBState dbState) {
		if (!(textBlockTermReportFormatSpec instanceof FevNoteTextBlockTermReportFormatSpec)) {
			FevField field = fieldExpression.getMasterFormFieldPath()
					.getTargetMasterFormField(dbState);
			// note dimensions used:
			int width = -1;
			int minimumHeight = -1;
			FevDefinitionField definitionField = (FevDefinitionField) field;
			FevExpressionResultType expressionResultType = definitionField
					.getExpressionResultType(dbState);
			// A text block definition takes its size from the expression's pixel size. It returns
			// before the font copy below, so the display font is applied on the next call, when
			// the cached note spec path is taken.
			if (expressionResultType.isTextBlockType()) {
				FevTextBlockExpression textBlockExpression = (FevTextBlockExpression) definitionField
						.getDefinitionExpression();
				textBlockTermReportFormatSpec = new FevNoteTextBlockTermReportFormatSpec(
						textBlockExpression.getPixelSize());
				return (FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
			} else {
				Log.fatal("Definition is not Text Block Type. Found:%s",
						expressionResultType);
			}

			// This is reached only if Log.fatal returns, and it leaves a spec sized -1 by -1.
			textBlockTermReportFormatSpec = new FevNoteTextBlockTermReportFormatSpec(
					new FevDimension(width, minimumHeight));
		}
		// Change font to match the actual font:
		textBlockTermReportFormatSpec = ((FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec)
				.getCopyWithUpdatedDisplayFont(font);
		return (FevNoteTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec;
	}

	// 8. Font
	private FevMutableFont font;

	// 9. Column specific data
	// 9.1 -----------Column View Parameters
	private int columnType; // 800 marks an original column
	// 9.2 -----------Column View Parameters
	private int columnIndex = -10000;
	private FevUnitValueTextBlockTermReportFormatSpec columnUnitValueTextBlockTermReportFormatSpec;
	private FevUnit columnUnit = FevUnitDefinitions.useEntered;
	private boolean columnUnitUseEntered = true;
	private FevUnit columnTotalUnit = FevUnitDefinitions.useEntered;
	private int horizontalShift = 0;
	private boolean columnSuppressed = false;

	// 10. Justification and Sort Priority
	private int justification = 0;
	private int sortPriority = 0;

	// 11. Error message ID
	private int uniqueTextBlockTermErrorMessageID;
	
	// 12 Info to help with actions
	private FevActionInfo actionInfo;

	public FevPoint getPosition() {
		return position;
	}

	public void setPosition(FevPoint position) {
		this.position = position;
	}

	public void setPositionFromNominalCharacterPosition(FevPoint nominalCharacterPosition) {
		// The position is stored in pixels and converted here from nominal character units.
		position = FevFont.convertNominalCharacterPointToPixels(nominalCharacterPosition);
	}

	/**
	 * Returns the pixel position of the bottom right corner of the receiving term.
	 */
	public FevPoint getPixelPositionOfBottomRight(FevDBState dbState) {
		// The corner is the position plus the size. For example, position (10, 20) with size 100
		// by 30 gives (110, 50).
		FevPoint position = getPosition();
		FevDimension size = getSize(dbState);
		return new FevPoint(position.getX() + size.getWidth(),
				position.getY() + size.getHeight());
	}
	
	/**
	 * Returns the rectangle occupied by the receiving term, taking in account
	 * the position component of the Rectangle
	 * 
	 * @return the rectangle occupied by the receiving term
	 */
	public FevRectangle getBoundingRectangle(FevDBState dbState) {
		return new FevRectangle(getPosition(), getSize(dbState));
	}

	/**
	 * Indicates whether the given point lies within the bounding rectangle of
	 * the receiving term.
	 * 
	 * @param point
	 * @param dbState
	 * @return true if the point is contained by the term
	 */
	public boolean containsPixelPoint(FevPoint point, FevDBState dbState) {
		FevRectangle rectangle = getBoundingRectangle(dbState);
		return rectangle.contains(point);
	}

	/**
	 * Convenience method for getting the size of the receiving term, delegating
	 * the job of reporting its size to its model element
	 * 
	 * @return the size of the receiving term
	 */
	public FevDimension getSize(FevDBState dbState) {
		// The size comes from the model element, so it depends on dbState and can change when the
		// model does. The bounding, containment and corner methods all derive from this size.
		return getTextBlockModelElement(dbState).getSizeInPixels();
	}

	@Override
	public FevTextBlockTerm copy(FevParseElement parentParseElement) {
		FevTextBlockTerm copy = new FevTextBlockTerm(parentParseElement);
		copy.copyData(this);
		return copy;
	}

	public void copyData(FevTextBlockTerm source) {
		super.copyData(source);
		// 1.
		position = source.position;
		// 2.
		textBlockTermType = source.textBlockTermType;
		inkColorIndex = source.inkColorIndex;
		// 8.
		if (source.font == null) {
			font = null;
		} else {
			// The font is mutable, so it gets its own instance. A null source font stays null.
			font = new FevMutableFont(source.font);
		}
		// 10
		justification = source.justification;
		sortPriority = source.sortPriority;
		// Only the data belonging to this term's type is copied, so fields for the other types
		// keep this instance's own values. The switch uses the type already copied above.
		switch (textBlockTermType) {
		// 3.
		case 101:
			statefulText = source.statefulText;
			localeMappedText = source.localeMappedText.copy();
			break;

		// 4.
		case 100:
			// The field expression is copied with a null parent, unlike the special expressions
			// below, which are copied with this term as their parent.
			fieldExpression = source.fieldExpression.copy(null);
			columnType = source.columnType;
			columnIndex = source.columnIndex;
			columnUnitValueTextBlockTermReportFormatSpec = source.columnUnitValueTextBlockTermReportFormatSpec;
			columnUnit = source.columnUnit;
			columnTotalUnit = source.columnTotalUnit;
			break;

		// 6.
		case 102:
			specialExpressionType = source.specialExpressionType;
			// For a special expression source, all five expressions are dereferenced, so none of
			// them may be null, whatever specialExpressionType is.
			pageNumberExpression = source.pageNumberExpression
					.copy(this);
			reportRunDateExpression = source.reportRunDateExpression
					.copy(this);
			reportRunTimeExpression = source.reportRunTimeExpression
					.copy(this);
			reportCurrentPeriodExpression = source.reportCurrentPeriodExpression
					.copy(this);
			reportNameExpression = source.reportNameExpression
					.copy(this);
			break;

		case 103:
			fieldExpression = source.fieldExpression.copy(null);
			columnType = source.columnType;
			columnIndex = source.columnIndex;
			columnSuppressed = source.columnSuppressed;
			horizontalShift = source.horizontalShift;
			columnUnitValueTextBlockTermReportFormatSpec = source.columnUnitValueTextBlockTermReportFormatSpec;
			columnUnit = source.columnUnit;
			columnTotalUnit = source.columnTotalUnit;
			columnUnitUseEntered = source.columnUnitUseEntered;
			break;

		default:
			Log.fatal("Unknown multiLineStatefulText block term type: %d",
					textBlockTermType);
		}

		// 5.
		statefulText = source.statefulText;
		// Format specs are assigned by reference for every term type, so the copy and the source
		// share the same spec objects.
		textBlockTermReportFormatSpec = source.textBlockTermReportFormatSpec;
		pageNumberUnitValueTextBlockTermReportFormatSpec = source.pageNumberUnitValueTextBlockTermReportFormatSpec;
		runDateTextBlockTermReportFormatSpec = source.runDateTextBlockTermReportFormatSpec;
		runTimeTextBlockTermReportFormatSpec = source.runTimeTextBlockTermReportFormatSpec;
		stapledFileImageReportFormatSpec = source.stapledFileImageReportFormatSpec;
		// 11
		uniqueTextBlockTermErrorMessageID = source.uniqueTextBlockTermErrorMessageID;
		// 12
		if (source.actionInfo != null) {
			actionInfo = source.actionInfo.copy();
		}
		// This must run after the column units above have been copied.
		setColumnChooserUnitIDs();
	}

	// fixed properties
	public boolean isPartOfPaginationBlock() {
		return isContainedInReportPageHeaderClause()
				|| isContainedInReportPageFooterClause();
	}
	
	public boolean isPartOfStapledFileField(){
		FevField ownerField = getOwnerField();
		if (ownerField == null) {
			return false;
		}
		return ownerField.isStapledFile();
	}

	public FevPageNumberExpression getPageNumberExpression() {
		// If Log.fatal returns, the field is still returned and may be null for terms that are not
		// page numbers.
		if (specialExpressionType != 1) {
			Log.fatal(
					"Attempt to get a page number expression from a term that is of type: %d",
					specialExpressionType);
		}
		return pageNumberExpression;
	}

	@Override
	public ArrayList<FevPageNumberExpression> getPageNumberExpressions() {
		switch (textBlockTermType) {
		case 100:
			return fieldExpression.getPageNumberExpressions();
		case 101:
			return null;
		case 102:
			// Among special expressions, only type 1 (page number) contributes. A null return
			// means there is nothing to collect.
			switch (specialExpressionType) {
			case 0:
			case 2:
			case 3:
			case 4:
			case 5:
				return null;
			case 1:
				return pageNumberExpression.getPageNumberExpressions();
			default:
				Log.fatal("Unknown special expression type: %d",
						specialExpressionType);
				return null;
			}
		case 103:
			return null;
		default:
			Log.fatal("Unknown text block term type: %d", textBlockTermType);
			return null;
		}
	}

	@Override
	public ArrayList<FevNumberPagesExpression> getNumberPagesExpressions() {
		switch (textBlockTermType) {
		case 100:
			return fieldExpression.getNumberPagesExpressions();
		case 101:
			return null;
		case 102:
			switch (specialExpressionType) {
			case 0:
			case 2:
			case 3:
			case 4:
			case 5:
				return null;
			case 1:
				return pageNumberExpression.getNumberPagesExpressions();
			default:
				Log.fatal("Unknown special expression type: %d",
						specialExpressionType);
				return null;
			}
		default:
			Log.fatal("Unknown text block term type: %d", textBlockTermType);
			return null;
		}
	}

	// attributes:

	private boolean isInDirectorGroupFormAndInOfficeBackGroundStatement() {
		// A director form is one whose owner field has no parent form. The null check must come
		// first to avoid dereferencing a missing owner field.
		boolean onDirectorForm = getParentTextBlockExpression()
				.getOwnerField() != null
				&& getParentTextBlockExpression().getOwnerField()
						.getParentForm() == null;
		if (!onDirectorForm) {
			return false;
		}

		FevParseElement parseElement = getParentTextBlockExpression()
				.getParentParseElement();
		if (!(parseElement instanceof FevStatement)) {
			return false;
		}
		FevStatement parentStatement = (FevStatement) parseElement;
		return parentStatement.isOfficeBackgroundStatement();
	}

	private FevString getColorChoice() {
		return FevComponentData.getNameOfInkColorFromIndex(inkColorIndex);
	}

	public boolean isColumn() {
		// Any non-negative index marks a column. The initial value of -10000 therefore means the
		// term is not a column.
		return columnIndex >= 0;
	}

	public boolean isOriginalColumn() {
		// An original column also needs columnType 800. A column of any other type is considered
		// injected.
		return columnIndex >= 0
				&& columnType == 800;
	}
	
	public boolean isInjectedColumn() {
		return isColumn()
				&& !isOriginalColumn();
	}
	
	public FevColumnTextBlockTermInfo getColumnTextBlockTermInfo(FevDBState dbState){
		// The casts below need a unit value spec, and they throw ClassCastException if Log.fatal
		// returns.
		if (!(textBlockTermReportFormatSpec instanceof FevUnitValueTextBlockTermReportFormatSpec)){
			Log.fatal("Expecting FevUnitValueTextBlockTermReportFormatSpec. Found: %s",
					textBlockTermReportFormatSpec.getClassName());
		} 
		FevColumnTextBlockTermInfo columnTextBlockTermInfo = 
				new FevColumnTextBlockTermInfo(columnIndex, columnType, 
						getReportLevel(),
						position.getX(), 
						getSize(dbState).getWidth(),
						(FevUnitValueTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec,
						fieldExpression,
						(FevUnitValueTextBlockTermReportFormatSpec) textBlockTermReportFormatSpec,
						columnUnit,columnTotalUnit,font);
		return columnTextBlockTermInfo;

	}
	
	public void updateFromColumnTextBlockTermInfo(FevColumnTextBlockTermInfo columnTextBlockTermInfo){
		columnIndex = columnTextBlockTermInfo.getColumnIndex();
		// Only the horizontal position comes from the column info, and the term keeps its vertical
		// position.
		int y = getPosition().getY();
		setPosition(new FevPoint(columnTextBlockTermInfo.getColumnPosition(),y));
		columnUnit = columnTextBlockTermInfo.getColumnUnit();
		columnTotalUnit = columnTextBlockTermInfo.getColumnTotalUnit();
		// This replaces the general spec with the column's unit value spec, so a later
		// getColumnTextBlockTermInfo call finds the type it expects.
		textBlockTermReportFormatSpec = columnTextBlockTermInfo.getUnitValueTextBlockTermReportFormatSpec();
		setFont(columnTextBlockTermInfo.getColumnFont());
	}

	private int getColumnWidth(FevParseContext parseContext) {
		return getTextBlockModelElement(parseContext.getDBState()).getSizeInPixels().getWidth();
	}

	/**
	 * Returns the horizontal extent for a column, as a FevPoint (the
	 * horizontal left and right offsets for the column) of the receiving term.
	 * 
	 * @param parseContext
	 * @return the left and right offsets of the column
	 */
	public FevPoint getColumnExtent(FevParseContext parseContext) {
		// The point holds the left and right edges, not a coordinate pair. For example, x 40 with
		// width 60 gives (40, 100).
		return new FevPoint(getPosition().getX(), getPosition().getX()
				+ getColumnWidth(parseContext));
	}

	/**
	 * @return the columnIndex
	 */
	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	/**
	 * @return the horizontalShift
	 */
	public int getHorizontalShift() {
		return horizontalShift;
	}

	/**
	 * @param horizontalShift
	 *            the horizontalShift to set
	 */
	public void setHorizontalShift(int horizontalShift) {
		this.horizontalShift = horizontalShift;
	}

	/**
	 * @return the columnSuppressed
	 */
	public boolean isColumnSuppressed() {
		return columnSuppressed;
	}

	/**
	 * @param columnSuppressed
	 *            the columnSuppressed to set
	 */
	public void setColumnSuppressed(boolean columnSuppressed) {
		this.columnSuppressed = columnSuppressed;
	}


	/**
	 * @param columnUnitValueTextBlockTermReportFormatSpec
	 *            the columnUnitValueTextBlockTermReportFormatSpec to set
	 */
	public void setColumnUnitValueTextBlockTermReportFormatSpec(
			FevUnitValueTextBlockTermReportFormatSpec columnUnitValueTextBlockTermReportFormatSpec) {
		this.columnUnitValueTextBlockTermReportFormatSpec = columnUnitValueTextBlockTermReportFormatSpec;
	}

	/**
	 * @return the columnUnit
	 */
	public FevUnit getColumnUnit() {
		return columnUnit;
	}

	/**
	 * @param columnUnit
	 *            the columnUnit to set
	 */
	public void setColumnUnit(FevUnit columnUnit) {
		this.columnUnit = columnUnit;
	}

	/**
	 * @return the columnTotalUnit
	 */
	public FevUnit getColumnTotalUnit() {
		return columnTotalUnit;
	}

	/**
	 * @param columnTotalUnit
	 *            the columnTotalUnit to set
	 */
	public void setColumnTotalUnit(FevUnit columnTotalUnit) {
		this.columnTotalUnit = columnTotalUnit;
	}

	
	public int getReportLevel() {
		// This requires a parent text block expression.
		return getParentTextBlockExpression().getReportLevel();
	}
}
