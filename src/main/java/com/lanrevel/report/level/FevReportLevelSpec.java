/*
 * Holds a report level's layout options: page break, suppression and combine flags, plus an
 * optional suppression expression. It streams them in a versioned format. write emits the version
 * 1 layout between an opening and a closing marker. read checks for the opening marker, treats a
 * stream without it as version 0, and calls the matching reader. copy builds a separate instance
 * whose expression, if present, is copied as well.
 */
package com.lanrevel.report.level;

import com.lanrevel.fevparser.expression.FevExpression;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

public class FevReportLevelSpec extends FevObject implements FevStreamable {
	private static final byte CURRENT_VERSION = 1;
	/**
	 * Reset to CURRENT_VERSION after every read, so an instance read from a version 0 stream is
	 * written back in the current format.
	 */
	private byte version = CURRENT_VERSION;
	
	private boolean pageBreak;
	private boolean suppressIfNoDetail;
	private boolean suppressIfNoSubLevel;
	private boolean suppressFooterIfNoDetail;
	private boolean suppressFooterIfOneOrNoDetail;
	private FevExpression suppressionExpression;
	private boolean combineFooterIfOneDetail;
	private boolean combineHeaderAndDetailIfOneDetail;
	private boolean combineHeaderAndFooterIfNoDetail;

	
	public boolean isPageBreak() {
		return pageBreak;
	}
	
	public void setPageBreak(boolean pageBreak) {
		this.pageBreak = pageBreak;
	}
	
	public boolean isCombineFooterIfOneDetail() {
		return combineFooterIfOneDetail;
	}

	public void setCombineFooterIfOneDetail(boolean combineFooterIfOneDetail) {
		this.combineFooterIfOneDetail = combineFooterIfOneDetail;
	}

	public boolean isCombineHeaderAndDetailIfOneDetail() {
		return combineHeaderAndDetailIfOneDetail;
	}

	public void setCombineHeaderAndDetailIfOneDetail(
			boolean combineHeaderAndDetailIfOneDetail) {
		this.combineHeaderAndDetailIfOneDetail = combineHeaderAndDetailIfOneDetail;
	}

	public boolean isCombineHeaderAndFooterIfNoDetail() {
		return combineHeaderAndFooterIfNoDetail;
	}

	public void setCombineHeaderAndFooterIfNoDetail(
			boolean combineHeaderAndFooterIfNoDetail) {
		this.combineHeaderAndFooterIfNoDetail = combineHeaderAndFooterIfNoDetail;
	}



	public boolean isSuppressFooterIfNoDetail() {
		return suppressFooterIfNoDetail;
	}

	public void setSuppressFooterIfNoDetail(boolean suppressFooterIfNoDetail) {
		this.suppressFooterIfNoDetail = suppressFooterIfNoDetail;
	}

	public boolean isSuppressFooterIfOneOrNoDetail() {
		return suppressFooterIfOneOrNoDetail;
	}

	public void setSuppressFooterIfOneOrNoDetail(
			boolean suppressFooterIfOneOrNoDetail) {
		this.suppressFooterIfOneOrNoDetail = suppressFooterIfOneOrNoDetail;
	}

	public boolean isSuppressIfNoDetail() {
		return suppressIfNoDetail;
	}

	public void setSuppressIfNoDetail(boolean suppressIfNoDetail) {
		this.suppressIfNoDetail = suppressIfNoDetail;
	}

	public boolean isSuppressIfNoSubLevel() {
		return suppressIfNoSubLevel;
	}

	public void setSuppressIfNoSubLevel(boolean suppressIfNoSubLevel) {
		this.suppressIfNoSubLevel = suppressIfNoSubLevel;
	}

	public FevExpression getSuppressionExpression() {
		return suppressionExpression;
	}

	public void setSuppressionExpression(FevExpression suppressionExpression) {
		this.suppressionExpression = suppressionExpression;
	}

	/**
	 * Builds a fresh instance and fills it field by field from this one. The expression is copied
	 * through its own copy method with a null argument and stays null when the original has none.
	 */
	public FevReportLevelSpec copy() {
		FevReportLevelSpec copy = new FevReportLevelSpec();
		copy.copyData(this);
		
		return copy;
	}
	
	private void copyData(FevReportLevelSpec original) {
		this.pageBreak = original.pageBreak;
		this.suppressIfNoDetail = original.suppressIfNoDetail;
		this.suppressIfNoSubLevel = original.suppressIfNoSubLevel;
		this.suppressFooterIfNoDetail = original.suppressFooterIfNoDetail;
		this.suppressFooterIfOneOrNoDetail = original.suppressFooterIfOneOrNoDetail;
		if(original.suppressionExpression != null) {
			this.suppressionExpression = original.suppressionExpression.copy(null);
		}
		
		this.combineFooterIfOneDetail = original.combineFooterIfOneDetail;
		this.combineHeaderAndDetailIfOneDetail = original.combineHeaderAndDetailIfOneDetail;
		this.combineHeaderAndFooterIfNoDetail = original.combineHeaderAndFooterIfNoDetail;

	}
	
	@Override
	public void write(FevOutputStream out) throws FevStreamException {
		// The field order here must match read_V1 exactly: marker, version byte, five booleans,
		// the possibly-null expression, three booleans, then the closing marker.
		out.writeMarker((short) 12010);
		out.writeByte(version);
		out.writeBoolean(pageBreak);
		out.writeBoolean(suppressIfNoDetail);
		out.writeBoolean(suppressIfNoSubLevel);
		out.writeBoolean(suppressFooterIfNoDetail);
		out.writeBoolean(suppressFooterIfOneOrNoDetail);
		
		out.writePossiblyNullExpression(suppressionExpression);
		
		out.writeBoolean(combineFooterIfOneDetail);
		out.writeBoolean(combineHeaderAndDetailIfOneDetail);
		out.writeBoolean(combineHeaderAndFooterIfNoDetail);
		
		out.writeMarker((short) 12011);
	}

	@Override
	public void read(FevInputStream in) throws FevStreamException {
		// The test result only chooses the branch; on true, readMarker then consumes the opening
		// marker before the version byte is read.
		boolean newVersion = in.testMarker((short) 12010);
		if(newVersion) {
			in.readMarker((short) 12010);	
			version = in.readByte();
		} else {
			version = 0x00;
		}
		
		switch(version) {
		case 0x00:
			read_V0(in);
			break;
		case 0x01:
			read_V1(in);
			break;
		// An unknown version byte goes to Log.fatal, and no fields are read for it.
		default:
			Log.fatal("Unknown version: %d", version);
			break;
		}
		version = CURRENT_VERSION;
	}

	private void read_V0(FevInputStream in) throws FevStreamException {
		// Version 0 streams carry no page-break value, so it is set to false. The remaining fields
		// follow in the same order as in version 1.
		this.pageBreak = false; //new attribute
		this.suppressIfNoDetail = in.readBoolean();
		this.suppressIfNoSubLevel = in.readBoolean();
		this.suppressFooterIfNoDetail = in.readBoolean();
		this.suppressFooterIfOneOrNoDetail = in.readBoolean();
		
		this.suppressionExpression = in.readPossiblyNullExpression(null);
		
		this.combineFooterIfOneDetail = in.readBoolean();
		this.combineHeaderAndDetailIfOneDetail = in.readBoolean();
		// Unlike read_V1, this reader consumes no closing marker.
		this.combineHeaderAndFooterIfNoDetail = in.readBoolean();
	}

	private void read_V1(FevInputStream in) throws FevStreamException {
		this.pageBreak = in.readBoolean();
		this.suppressIfNoDetail = in.readBoolean();
		this.suppressIfNoSubLevel = in.readBoolean();
		this.suppressFooterIfNoDetail = in.readBoolean();
		this.suppressFooterIfOneOrNoDetail = in.readBoolean();
		
		this.suppressionExpression = in.readPossiblyNullExpression(null);
		
		this.combineFooterIfOneDetail = in.readBoolean();
		this.combineHeaderAndDetailIfOneDetail = in.readBoolean();
		this.combineHeaderAndFooterIfNoDetail = in.readBoolean();
		// Consumes the closing marker that write emits last.
		in.readMarker((short) 12011);

	}

	/**
	 * Creates a spec and fills it straight from the stream, using the same version handling as
	 * read.
	 */
	public static FevReportLevelSpec constructFevReportLevelSpecFromInputStream(FevInputStream in) throws FevStreamException {
		FevReportLevelSpec reportLevelSpec = new FevReportLevelSpec();
		reportLevelSpec.read(in);
		return reportLevelSpec;
	}


}
