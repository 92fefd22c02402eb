/*
 * Holds the settings of a report print statement (placement flags, numeric suppression flags,
 * optional expressions and a print type) and moves them between copies and a stream. Each optional
 * expression is paired with a has-flag, and that flag decides whether the expression is written,
 * read, or searched for page-number pieces. writeStatementData and readStatementData walk the
 * fields in the same fixed order between handle markers, so the two methods must change together.
 * The layout and message scripts supply the editor view and the description text, which is looked
 * up by message layout ID.
 */
package com.lanrevel.fevparser.statement;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevparser.FevParseElement;
import com.lanrevel.fevparser.FevParseTraceInfo;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevparser.expression.primitive.FevNumberPagesExpression;
import com.lanrevel.fevparser.expression.primitive.FevPageNumberExpression;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;

import java.util.ArrayList;

// a print statement prints some text to the report.
public class FevPrintStatement extends FevStatement{

	/**
	 * Version stamped on each new instance by the constructor; the read code in this file does not
	 * branch on it.
	 */
	private static final byte CURRENT_VERSION = 0;
	
	/**
	 * Codes for the printType field; the stream stores printType as a plain int, and no shown code
	 * checks it against this range of 0 to 6.
	 */
	private static final int PRINT_TYPE_PRINT = 0;
	private static final int PRINT_TYPE_APPEND = 1;
	private static final int PRINT_TYPE_SEMIAPPEND = 2;
	private static final int PRINT_TYPE_VARPRINT = 3;
	private static final int PRINT_TYPE_VARAPPEND = 4;
	private static final int PRINT_TYPE_SKIP = 5;
	private static final int PRINT_TYPE_NEW_PAGE = 6;

	// printer option.
	private boolean notFirst = false;
	private boolean notLast = false;
	private boolean append = false;
	private boolean hasVariableName = false;
	
	/**
	 * Each has-flag below is the only guard for its expression: when the flag is false, the
	 * expression is neither written nor read and may be null.
	 */
	private boolean hasNumberSkipLinesExpression;
	private FevExpression numberSkipLinesExpression;
	
	private boolean hasDataExpression; // actually this is the data to print...
	private FevExpression dataExpression;
	
	private boolean hasStartAtExpression;
	private FevExpression startAtExpression;
	
	private boolean hasEndAtExpression;
	private FevExpression endAtExpression;
	
	private boolean hasWidthExpression;
	private FevExpression widthExpression;
	
	// numeric print options.
	private boolean suppressLeadingSpaces;
	private boolean suppressLeadingZeros;
	private boolean suppressTrailingSpaces;
	private boolean suppressTrailingZeros;
	private boolean blankWhenZero;
	
	private boolean hasFormatExpression = false; // not implemented...
	private FevExpression formatExpression;
	
	private int printType;
	
	private static final String LAYOUT_SCRIPT = "^layout:FevPrintStatement^^view:init^\n\n\n^group:marginGroup:indent;3:backgroundColor;transparent^PRINT STATEMENT^/group^^/view^^/layout^";
	private static final String MESSAGE_SCRIPT = "^layout:PrintStatementMessages^^view:messages^^message:PrintStatementDescription:Print text in the current report^^/view^^/layout^";
	
	public FevPrintStatement(FevStatementElement parentStatementElement){
		super(parentStatementElement);
		// Handle written as the start and end marker around the serialized data. A
		// process-form-stack statement lists 20004 among the handles its sub-procedures accept, so
		// changing this value changes where print statements may appear.
		handle = 20004;
		
		this.setVersion(CURRENT_VERSION);
	}
	
	@Override
	public void fixMasterFormVersions(long masterFormDBVersion) {
		
	}
	
	@Override
	public boolean isDependentOn(FevString formType, int fieldIndex, FevDBState dbState) {
		return false;
	}

	@Override
	public FevParseTraceInfo getDependentInfo(FevString formType, int fieldIndex, FevDBState dbState) {
		return null;
	}

	
	@Override
	public void execute(FevExecutionContext executionContext) {
		
	}
	
	@Override
	public ArrayList<FevPageNumberExpression> getPageNumberExpressions(){
		// Only the data expression is searched for page-number pieces; the start, end, width and
		// skip-line expressions are not consulted here.
		if(hasDataExpression){
			return dataExpression.getPageNumberExpressions();
		}
		
		// Returns null rather than an empty list when there is no data expression, so callers must
		// check for null.
		return null;
	}
	
	@Override
	public ArrayList<FevNumberPagesExpression> getNumberPagesExpressions(){
		if(hasDataExpression){
			return dataExpression.getNumberPagesExpressions();
		}
		
		return null;
	}
	
	@Override
	public FevPrintStatement copy(FevParseElement parentParseElement){
		// The cast requires the new parent to be a statement element; any other parse element
		// raises ClassCastException.
		FevPrintStatement copy = new FevPrintStatement((FevStatementElement)parentParseElement);
		copy.copyData(this);
		return copy;
	}
	
	private void copyData(FevPrintStatement source){
		super.copyData(source);
		
		notFirst = source.notFirst;
		notLast = source.notLast;
		append = source.append;
		hasVariableName = source.hasVariableName;
		
		suppressLeadingSpaces = source.suppressLeadingSpaces;
		suppressLeadingZeros = source.suppressLeadingZeros;
		suppressTrailingSpaces = source.suppressTrailingSpaces;
		suppressTrailingZeros = source.suppressTrailingZeros;
		blankWhenZero = source.blankWhenZero;
		
		hasNumberSkipLinesExpression = source.hasNumberSkipLinesExpression;
		// Expression fields are assigned by reference, so the copy and the source point at the
		// same expression objects.
		numberSkipLinesExpression = source.numberSkipLinesExpression;
		hasFormatExpression = source.hasFormatExpression;
		formatExpression = source.formatExpression;
		hasDataExpression = source.hasDataExpression;
		dataExpression = source.dataExpression;
		hasStartAtExpression = source.hasStartAtExpression;
		startAtExpression = source.startAtExpression;
		hasEndAtExpression = source.hasEndAtExpression;
		endAtExpression = source.endAtExpression;
		hasWidthExpression = source.hasWidthExpression;
		widthExpression = source.widthExpression;
		
		printType = source.printType;
	}
	
	@Override
	public void writeStatementData(FevOutputStream out) throws FevStreamException {
		// The field order from here to the end marker must match readStatementData exactly, and
		// each optional expression is preceded by its flag so the reader knows whether bytes for
		// it follow. Example: with only a data expression set, the stream holds nine option
		// booleans, then false, false, true followed by the data expression, then false, false,
		// false, and finally the int print type.
		out.writeHandleStartMarker(handle);
		
		out.writeBoolean(notFirst);
		out.writeBoolean(notLast);
		out.writeBoolean(append);
		out.writeBoolean(hasVariableName);
		
		out.writeBoolean(suppressLeadingSpaces);
		out.writeBoolean(suppressLeadingZeros);
		out.writeBoolean(suppressTrailingSpaces);
		out.writeBoolean(suppressTrailingZeros);
		out.writeBoolean(blankWhenZero);
		
		out.writeBoolean(hasNumberSkipLinesExpression);
		if(hasNumberSkipLinesExpression){
			numberSkipLinesExpression.write(out);
		}
		
		out.writeBoolean(hasFormatExpression);
		if(hasFormatExpression){
			formatExpression.write(out);
		}
		
		out.writeBoolean(hasDataExpression);
		if(hasDataExpression){
			dataExpression.write(out);
		}
		
		out.writeBoolean(hasStartAtExpression);
		if(hasStartAtExpression){
			startAtExpression.write(out);
		}
		
		out.writeBoolean(hasEndAtExpression);
		if(hasEndAtExpression){
			endAtExpression.write(out);
		}
		
		out.writeBoolean(hasWidthExpression);
		if(hasWidthExpression){
			widthExpression.write(out);
		}
		
		out.writeInt(printType);
		out.writeHandleEndMarker(handle);
	}
	
	@Override
	public void readStatementData(FevInputStream in) throws FevStreamException {
		in.readHandleStartMarker(handle);
		
		notFirst = in.readBoolean();
		notLast = in.readBoolean();
		append = in.readBoolean();
		hasVariableName = in.readBoolean();
		
		suppressLeadingSpaces = in.readBoolean();
		suppressLeadingZeros = in.readBoolean();
		suppressTrailingSpaces = in.readBoolean();
		suppressTrailingZeros = in.readBoolean();
		blankWhenZero = in.readBoolean();
		
		hasNumberSkipLinesExpression = in.readBoolean();
		if(hasNumberSkipLinesExpression){
			// Expressions are built with this statement as their parent. When a flag is false, the
			// field keeps whatever value it had before the read.
			this.numberSkipLinesExpression = FevExpression.constructExpressionFromInputStream(this, in);
		}
		
		hasFormatExpression = in.readBoolean();
		if(hasFormatExpression){
			this.formatExpression = FevExpression.constructExpressionFromInputStream(this, in);
		}
		
		hasDataExpression = in.readBoolean();
		if(hasDataExpression){
			this.dataExpression = FevExpression.constructExpressionFromInputStream(this, in);
		}
		
		hasStartAtExpression = in.readBoolean();
		if(hasStartAtExpression){
			this.startAtExpression = FevExpression.constructExpressionFromInputStream(this, in);
		}
		
		hasEndAtExpression = in.readBoolean();
		if(hasEndAtExpression){
			this.endAtExpression = FevExpression.constructExpressionFromInputStream(this, in);
		}
		
		hasWidthExpression = in.readBoolean();
		if(hasWidthExpression){
			this.widthExpression = FevExpression.constructExpressionFromInputStream(this, in);
		}
		
		// Read as a raw int; values outside the PRINT_TYPE codes are kept as they are.
		printType = in.readInt();
			
		in.readHandleEndMarker(handle);
	}
	
	public static FevString getStaticLayoutScript(){
		// Builds the same script text as getLayoutScript: three blank lines, then an indented
		// transparent group labelled PRINT STATEMENT.
		return new FevString("^layout:FevPrintStatement^"+
								"^view:init^" + 
									"\n\n\n" + 
									"^group:marginGroup:indent;3:backgroundColor;transparent^" +
										"PRINT STATEMENT" + 
									"^/group^" +
									"^/view^" +
								"^/layout^");
	}
	
	@Override
	public FevString getLayoutScript(){
		return new FevString("^layout:FevPrintStatement^"+
								"^view:init^" +
									"\n\n\n" + 
									"^group:marginGroup:indent;3:backgroundColor;transparent^" +
										"PRINT STATEMENT" + 
									"^/group^" +
									"^/view^" +
								"^/layout^");
	}
	
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID){
		
		// The group ID comparison ignores case. The group named xxx is always hidden, and every
		// other ID is left to the superclass.
		if(groupID.equalsIgnoreCase("xxx")){
			return false;
		}
		
		return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
	}
	
	public static FevString getStaticMessageScript(){
		return new FevString("^layout:PrintStatementMessages^" +
								"^view:messages^" +
								
									"^message:PrintStatementDescription:Print text in the current report^" +
							
								"^/view^" +
								"^/layout^");
	}
	
	public static String getMessageLayoutID(){
		return("PrintStatementMessages");
	}
	
	@Override
	public FevString getStatementDescription(){
		return getStaticStatementDescription();
	}

	public static FevString getStaticStatementDescription(){
		// The text is looked up under the layout name from getMessageLayoutID and the key
		// PrintStatementDescription, the same names the message script defines; renaming either
		// side breaks the lookup.
		return FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "PrintStatementDescription");
	}
}
