/*
 * Models the report element of the XML document. It keeps the required version attribute and
 * answers text and drawing requests by logging a fatal error. getVersion returns null until
 * setAttributes has found a version value.
 */
package com.lanrevel.text.xml.dom;

import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import org.xml.sax.Attributes;

public class FevReportNode extends FevNode {

	private static final String ATTRIBUTE_VERSION = "version";

private FevString version;
	
public FevReportNode(FevNode parent) {
		super(parent);
		nodeType = 5;
	}
//---------------------------------------------------------------------------------
public void setText(FevString addedText) {
		Log.fatal("Cannot set text for a report node");
	}
//---------------------------------------------------------------------------------
public void setAttributes(Attributes atts) {
	// The attribute is looked up with an empty namespace URI, so only an unqualified version
	// attribute matches.
	String versionValue = atts.getValue("", ATTRIBUTE_VERSION);
	// A missing attribute leaves version unset and logs a fatal error instead.
	if (versionValue != null) {
		version = new FevString(versionValue);
	} else {
		Log.fatal("Report node must have a version.");
	}
}

//---------------------------------------------------------------------------------
public FevString getVersion() {
	return version;
}

//---------------------------------------------------------------------------------
@Override
public int draw(FevG2D g2D, FevFont font) {
	Log.fatal("should not be called on a report node ");
	return 0;
}
//---------------------------------------------------------------------------------
@Override
public void dump(int indent) {
	System.out.println(getText());
}
	
}
