package com.lanrevel.fevparser.statement.report.page;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.primitive.textblock.FevColumnTextBlockTermInfo;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockExpression;
import com.lanrevel.fevparser.expression.primitive.textblock.FevTextBlockTerm;
import com.lanrevel.fevparser.statement.FevStatementClause;
import com.lanrevel.fevparser.statement.FevStatementElement;
import com.lanrevel.fevparser.statement.report.FevReportBlockPath;
import com.lanrevel.fevparser.statement.report.FevReportGraphicTextPath;
import com.lanrevel.fevparser.statement.report.FevReportStatement;
import com.lanrevel.fevparser.statement.report.FevReportStatementClause;
import com.lanrevel.fevparser.statement.report.FevReportTextBlockTextPath;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.report.block.page.FevReportPageHeaderBlock;
import com.lanrevel.report.generator.FevReportGenerator;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;


/**
 *
 * A Clause used within a Report statement
 *
 */
public class FevReportPageHeaderClause extends FevReportStatementClause {

/**
 * Stream format version. Version 0 data has no page-header flag, and readStatementClauseData picks
 * its reader by this number, so a change to the written layout needs a new value and a new reader.
 */
private static final byte CURRENT_VERSION = 1;

// whether the report has a page header at all
private boolean hasPageHeaderClause = false;
// the Clause proper; an expression that is used to build a page header
private FevTextBlockExpression textBlockExpression;


/**
 * The group, choice and subordinate IDs here must match the strings tested, without regard to
 * case, in the layout callbacks below. Choice options are indexed from 0: "expand" gives 0 for ▼
 * and 1 for ►, and "pageHeaderStatus" gives 0 for no header and 1 for a header.
 */
private static final String LAYOUT_SCRIPT = "^layout:ReportPageHeaderClause^^view:init^^group:pageHeaderTwiddleGroup:suppressNewLine^^choice:expand:▼;►^ ^/group^^choice:pageHeaderStatus:No page header;Has page header^\n^group:pageHeaderBlockGroup:suppressNewLine^ ^subordinateLayout:pageHeaderBlock:static^\n^/group^^/view^^/layout^";



/**
 * Create and initialize this report's header, or create a new one
 *
 * @param parentStatementElement The statement element that this report header clause is associated with
 */
public FevReportPageHeaderClause(FevStatementElement parentStatementElement) {
    super(parentStatementElement);

    // Written as the start and end marker around this clause's stream data, and checked when
    // reading, so it must stay the same for existing streams to load.
    this.handle = 11003;
    this.setVersion(CURRENT_VERSION);

    // The update call below returns a new expression rather than changing this one, which is why
    // its result is assigned back.
    this.textBlockExpression = new FevTextBlockExpression(this);

   // start the default right width at the report width (10 pixels per nominal character)
   int reportWidth = getParentReportStatement().getPageFormat().getNumberNominalCharactersPerLine();
   // 10 pixels per nominal character, so an 80-character report gives a fixed width of 800 pixels.
   // This needs the parent report statement's page format to exist already.
   this.textBlockExpression = this.textBlockExpression.getUpdateCopyWithFixedWidthInPixels(this, reportWidth * 10);
}


public FevReportPageHeaderBlock getReportPageHeaderBlock(FevReportGenerator reportGenerator) {

   // Returns null when the report has no page header, so callers must handle null. The block gets
   // a copy of the expression, so later edits to this clause do not change a block already handed
   // to a generator.
   if (hasPageHeaderClause) {
       // a copy with the context....
       return new FevReportPageHeaderBlock(reportGenerator, this.textBlockExpression.copy(this));
   }

   return null;

}

/**
 * Query the report width.  This information is constructed to:
 * 1)  Allow printing as a stand alone statement.
 * 2)  For the footer to know the report width.
 *
 * Gets the report width in nominal characters.
 *
 * @return Get the width of the reports in characters
 */
public int getNumberNominalCharactersPerLine() {
     return getParentReportStatement().getNumberNominalCharactersPerLine();
}



/**
 * The narrowest report this header fits in is the rightmost column that holds data.
 */
public int getMinimumCharacterPerLineInNominalCharacters(FevDBState dbState) {
   return this.textBlockExpression.getRightMostCharacterColumnWithDataInNominalCharacters(dbState);
}


/**
 * a new report width has been set. do what has to be done.
 */
@Override
public void reportWidthHasChanged() {
   // Same 10 pixels per character as in the constructor: 132 characters give 1320 pixels. The flag
   // and the text are left as they are.
   this.textBlockExpression = this.textBlockExpression.getUpdateCopyWithFixedWidthInPixels(this, getNumberNominalCharactersPerLine()*10);

}

 /**
 * Allows this report clause to fix version information (indexes and sub path
 * information) in the form ID and read in for 'indexing' to its current version
 * in the DB.
 *
 * @param masterFormDBVersion
 */
@Override
public void fixMasterFormVersions(long masterFormDBVersion) {
   this.textBlockExpression.fixMasterFormVersions(masterFormDBVersion);
}


/**
 * Tells is this clause is dependent on the given field.
 *
 * @param formType
 * @param fieldIndex
 * @param dbState
 * @return
 */
@Override
public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState) {
   return this.textBlockExpression.isDependentOn(formType, fieldIndex, dbState);

}

/**
 * Gets the dependent info. Returns something so long as if the ParseElement
 * isDependantOn.
 *
 * @param formType
 * @param fieldIndex
 * @param dbState
 * @return Null if the element is not dependent on the "field" Dependent info
 * otherwise
 */
@Override
public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState) {
    if (this.textBlockExpression.isDependentOn(formType, fieldIndex, dbState)) {
        return new FevParseTraceInfo(getDescription(), this.textBlockExpression);
    }
    return null;

}



/**
 * The page header adds no column info to the shared list.
 */
@Override
public void gatherColumnInfo(ArrayList<FevColumnTextBlockTermInfo> columnITextBlockTermInfos, FevDBState dbState) {
    // there is nothing to do here.
}


@Override
public void setupColumns(FevParseContext parseContext, ArrayList<FevColumnTextBlockTermInfo> columnTextBlockTermInfos) {
   this.textBlockExpression.setUpColumns(parseContext, columnTextBlockTermInfos);
}

/**
 * The page header never claims column space, so it never reports an overlap.
 */
@Override
public boolean columnOverlaps(int columnPosition, int width, FevTextBlockTerm textBlockTerm, FevDBState dbState) {
   return false;
}

/**
 * Determine if the column position and width overlaps with the fields on the expression.
 * The page header never reports an overlap.
 *
 * @param testColumnPosition
 * @param width
 * @param textBlockTerm
 * @param dbState
 * @return always false
 */
@Override
public boolean columnOverlapsFields(int testColumnPosition, int width, FevTextBlockTerm textBlockTerm, FevDBState dbState) {
   return  false;

}

/**
 * Get the maxColumn index found in the expressions for this clause.
 *
 * This is used to synchronize all the expressions so they have the same number of column indexes in the list.
 *
 * @return  -1 none found column index that was found for the largest index
 */
@Override
public int getMaxColumnIndex() {
  // -1 means no column index, so this clause adds nothing when expressions are matched up by
  // column count.
  return -1;
}

/**
 * Get the number of levels that this Clause needs to span.  Needed to insure nested reporting
 * (with same level) does not occur.
 *
 * This is a constant 0.
 */
@Override
public int  getNumberLevels() {
   return 0;
}


@Override
public int getReportDepthOfClause() {
    return 0;
}



@Override
public int getDisplayDepthOfClause() {
    return 0;
}



/**
 * Gets the copy of this clause.


 */
@Override
public FevReportPageHeaderClause  copy(FevParseElement parentParseElement) {
     // need to have a statement for the parent.

    FevReportPageHeaderClause copy = new FevReportPageHeaderClause((FevStatementElement) parentParseElement );
    // The constructor has already built a default expression sized to the new parent's report
    // width; copyData replaces it with a copy of the source's. The parent must be a
    // FevStatementElement or the cast fails.
    copy.copyData(this);

    return copy;
}




/**
 *  Copy the data from the given clause into this clause's data.
 *
 */
private void copyData(FevReportPageHeaderClause source) {

    super.copyData(source);
    // Copied with this clause as its parent, so the copy does not share the source's expression.
    this.textBlockExpression = source.textBlockExpression.copy(this);

     this.hasPageHeaderClause = source.hasPageHeaderClause;

    // The expanded state is copied too, so the copy shows the same way in the editor.
    this.setExpanded(source.isExpanded());

}


/**
 * Writes out the data for the statement of type clause.
 *  Most types will use a handle marker and not override this method.  The ones that have a version and need to set the  reportStatement should override this method.
 *
 * @param out The FevOutputStream for writing.
 * @throws FevStreamException If there is a problem writing the stream.
 */
@Override
public void  writeStatementClauseData(FevOutputStream out)  throws FevStreamException {
    // Order is start marker, expression, flag, end marker. readStatementClauseData_V1 reads the
    // same order, so the two must change together.
    out.writeHandleStartMarker(handle);

    // the Clause proper; an expression that is used to build a page header
    this.textBlockExpression.write(out);

    out.writeBoolean(hasPageHeaderClause);

    out.writeHandleEndMarker(handle);
}




/**
 * Reads in the data for the statement of type clause.
 *
 * @param in The FevInputStream for reading.
 * @throws FevStreamException If there is a problem reading the stream.
 */
@Override
public void  readStatementClauseData(FevInputStream in) throws FevStreamException {

  // The body is read in the format of the version loaded for this clause. After the end marker the
  // version is set to current, so the next write uses the version 1 layout.
  in.readHandleStartMarker(handle);

  // check to see which version of the file we have left to read.
  switch (getVersion()) {
   case 0 :
       // Version 0 streams hold only the expression.
       readStatementClauseData_V0(in);
       break;
   case 1 :
       readStatementClauseData_V1(in);
       break;
   default :

      // The version is boxed to match the format argument.
      Log.fatal("Unknown version for FevReportPageHeader Clause: %d", (Byte) getVersion());
  }

  // now don't forget the handle end marker.
  in.readHandleEndMarker(handle);

  // set the current version.
  setVersion(CURRENT_VERSION);
}




/**
 * Reads in the data for the statement of type clause for older versions.
 *
 * @param in The FevInputStream for reading.
 * @throws FevStreamException If there is a problem reading the stream.
 */
public void  readStatementClauseData_V0(FevInputStream in) throws FevStreamException {

  this.textBlockExpression = FevTextBlockExpression.constructFevTextBlockExpressionFromInputStream(this, in);
  // Version 0 had no flag, so any header read from it counts as present.
  this.hasPageHeaderClause = true;
}


/**
 * Reads in the data for the statement of type clause for the current version.
 *
 * @param in The FevInputStream for reading.
 * @throws FevStreamException If there is a problem reading the stream.
 */
public void  readStatementClauseData_V1(FevInputStream in) throws FevStreamException {

   this.textBlockExpression = FevTextBlockExpression.constructFevTextBlockExpressionFromInputStream(this, in);
   // The flag follows the expression, matching the write order.
   this.hasPageHeaderClause = in.readBoolean();
}




/**
 *  A method that allows for dynamic constructions of the appropriate FevStatementClause.
 *
 * @param in  The stream that we will inspect to see what kind of file we have.
 * @return  The newly constructed FevStatementClause clause.
 * @Throws  FevStreamException If there is a problem reading in the stream.
 */
public static FevReportPageHeaderClause constructFevPageHeaderClauseFromInputStream(FevReportStatement parentReportStatement, FevInputStream in)  throws FevStreamException {

     // Reads whatever clause the stream holds, then checks that it is a page header clause before
     // the cast.
     FevStatementClause statementClause = FevStatementClause.constructStatementClauseFromInputStream(parentReportStatement, in);
    if (!(statementClause instanceof FevReportPageHeaderClause)) {

        Log.fatal("Expecting FevReportPageHeaderClause: Found: %s", statementClause.getClassName());
    }

    return (FevReportPageHeaderClause) statementClause;
}


public static FevString getStaticLayoutScript() {
    return new FevString(LAYOUT_SCRIPT);
}



/**
 * Gets the layoutScript. This is the script that defines the appearance and interaction of this object when
 * it appears on an expression.
 *
 * @return The layoutScript
 */
@Override
public FevString getLayoutScript() {
    return new FevString(LAYOUT_SCRIPT);
}



 /**
 * Query the layout-able object to get the group visibility associated with the group id <code>groupID</code>
 * that corresponds to an item in the layout script.
 *
 * @param parseContext Contextual parse information
 * @param groupID The group id of the group we are querying for visibility
 * @return Whether or not to show this group object
 */
@Override
public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID) {
    // The toggle group shows only when there is a header. The block group also needs the clause to
    // be expanded, so a collapsed or absent header hides the text block.
    if (groupID.equalsIgnoreCase("pageHeaderTwiddleGroup")) {
        return this.hasPageHeaderClause;
    }
    else if (groupID.equalsIgnoreCase("pageHeaderBlockGroup")) {
        return (this.hasPageHeaderClause && this.isExpanded());
    }
    else {
        Log.fatal("Invalid group ID: %s", groupID);
    }

    return false;
}


   /**
 * Query the layoutable object to get the choice value associated with the state<code>stateId</code>
 * corresponding to an item in the layout script.
 *
 * @param parseContext Contextual parse information
 * @param stateId The state of the choice
 * @return Our current choice value as an int
 */
@Override
public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateId) {
    if (stateId.equalsIgnoreCase("expand")) {
        // 0 picks ▼ for expanded and 1 picks ► for collapsed, following the option order in the
        // layout script.
        return this.isExpanded() ? 0 : 1;
    }
    else if (stateId.equalsIgnoreCase("pageHeaderStatus")) {
        // Index 1 is "Has page header" in the layout script.
        return this.hasPageHeaderClause ? 1 : 0;
    }
    else {
        Log.fatal("Invalid stateId for choice Value: %s", stateId);
    }

    return -1;
}

/**
 * Mutates the model in response to a user bringing up a list of choices and choosing one.
 *
 * @param parseContext Contextual parse info
 * @param choiceStateObject The new choice state that needs to be set for the associated state id
 * @param clickedCharacterPoint The clicked character position of the expanded click
 * @return EditingMessages generated while editing your model
 */
@Override
public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint) {
    // The state id tells which of our states was just clicked and thus which value should be set.
    String stateId = choiceStateObject.getID();

    // Any other state ID changes nothing and is not logged.
    if (stateId.equalsIgnoreCase("expand")) {
        this.setExpanded(!this.isExpanded());
    }
    else if (stateId.equalsIgnoreCase("pageHeaderStatus")) {
        // just toggle
         this.hasPageHeaderClause = !this.hasPageHeaderClause;
    }

    // Report back any messages generated during edits
    return FevEditingMessages.NO_MESSAGE;
}


/**
 * Specify the appropriate layout for this subordinateObject based on this Object's
 * current state. Your subordinates may have their own layout script associated
 * with them that will be encorporated.
 *
 * @param layout The layout that this subordinate should take part in laying out
 * @param subordinateID The ID of the subordinate in question
 * @return EditingMessages generated while editing your model
 */
    @Override
public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID) {

    // "pageHeaderBlock" is the only subordinate named in the layout script.
    if (subordinateID.equalsIgnoreCase("pageHeaderBlock")) {
        this.textBlockExpression.addStateToLayout(layout);
    }
    else {
        Log.fatal("Unknown subordinate ID (%s) to layout.", subordinateID);
    }

    // Report back any messages generated during edits
    return FevEditingMessages.NO_MESSAGE;
}




@Override
public ArrayList<FevReportGraphicTextPath> getListOfGraphicTextPaths() {
    ArrayList<Integer> graphicIndices = this.textBlockExpression.getListOfGrahicTextIndices();
    ArrayList<FevReportGraphicTextPath> graphicTextPaths = new ArrayList<FevReportGraphicTextPath>();
    for (int index = 0; index < graphicIndices.size(); index++) {
        int graphicIndex = graphicIndices.get(index);
        // The clause holds a single text block, so every path uses an empty block path and the
        // index alone picks the text.
        FevReportGraphicTextPath reportGraphicTextPath = new FevReportGraphicTextPath(new FevReportBlockPath(), graphicIndex);
        graphicTextPaths.add(reportGraphicTextPath);
    }
    return graphicTextPaths;
}

@Override
public ArrayList<FevReportTextBlockTextPath> getListOfTextBlockTextPaths() {
    ArrayList<Integer> textBlockTextIndices= this.textBlockExpression.getListOfTextBlockTextIndices();
    ArrayList<FevReportTextBlockTextPath> textBlockTextPaths = new ArrayList<FevReportTextBlockTextPath>();
    for (int index=0; index < textBlockTextIndices.size(); index++) {
        int textIndex = textBlockTextIndices.get(index);
        FevReportTextBlockTextPath reportTextBlockTextPath = new FevReportTextBlockTextPath(new FevReportBlockPath(), textIndex);
        textBlockTextPaths.add(reportTextBlockTextPath);
    }
    return textBlockTextPaths;
}

@Override
public FevString getGraphicText(FevReportGraphicTextPath reportGraphicTextPath, FevLocale locale) {
    return this.textBlockExpression.getGraphicText(reportGraphicTextPath, locale);
}

@Override
public FevString getTextBlockText(FevReportTextBlockTextPath reportTextBlockTextPath, FevLocale locale) {
    return this.textBlockExpression.getTextBlockText(reportTextBlockTextPath, locale);
}

@Override
public void setGraphicText(FevReportGraphicTextPath reportGraphicTextPath, FevString graphicText, FevLocale locale) {
    this.textBlockExpression.setGraphicText(reportGraphicTextPath, graphicText, locale);
}

@Override
public void setTextBlockText(FevReportTextBlockTextPath reportTextBlockTextPath, FevString textBlockText, FevLocale locale) {
    this.textBlockExpression.setTextBlockText(reportTextBlockTextPath, textBlockText, locale);
}

@Override
public void lockTranslatedTextBlockText(FevReportTextBlockTextPath reportTextBlockTextPath, FevLocale locale, boolean locked) {
    // Only the index is passed on, since the block path is always empty for this clause.
    this.textBlockExpression.lockTranslatedTextBlockText(reportTextBlockTextPath.getTextBlockTextIndex(), locale, locked);
}

@Override
public boolean isTranslatedTextBlockTextLocked(FevReportTextBlockTextPath reportTextBlockTextPath, FevLocale locale) {
    return this.textBlockExpression.isTextBlockTextLocked(reportTextBlockTextPath.getTextBlockTextIndex(), locale);
}

@Override
public void lockTranslatedGraphicText(FevReportGraphicTextPath reportGraphicTextPath, FevLocale locale, boolean locked) {
    this.textBlockExpression.lockTranslatedGraphicText(reportGraphicTextPath.getGraphicsIndex(), locale, locked);
}

@Override
public boolean isTranslatedGraphicTextLocked(FevReportGraphicTextPath reportGraphicTextPath, FevLocale locale) {
    return this.textBlockExpression.isGraphicTextLocked(reportGraphicTextPath.getGraphicsIndex(), locale);
}

}
