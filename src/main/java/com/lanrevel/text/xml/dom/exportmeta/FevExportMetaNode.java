/*
 * Gathers the export metadata of a blend definition from this node's children. Each start-time,
 * end-time and editing-messages child parses its own accumulated text, and getExportMetaData
 * combines the three into one FevExportProductionMetadata. Children must have received their text
 * before that call, since their getters decode it on demand. Other child types, and any missing
 * part, are reported through fatal log messages.
 */
package com.lanrevel.text.xml.dom.exportmeta;

import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevparser.statement.export.FevExportProductionMetadata;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.xml.dom.FevNode;
import com.lanrevel.util.Log;

import java.util.Iterator;

/*------------------------------------------------------------------------------------

 The meta section of blend definitions contains optional information
 about how to export productions. Its children hold the start time,
 end time and editing messages.
 
  */

public class FevExportMetaNode extends FevNode {
	
	public FevExportMetaNode(FevNode parent) {
		super(parent);
		nodeType = 30;
	}
//---------------------------------------------------------------------------------
	public FevExportProductionMetadata getExportMetaData() {
		Iterator<FevNode> childIterator = childIterator();
		FevTimestamp startTime = null;
		FevTimestamp endTime = null;
		FevEditingMessages editingMessages = null;
		
		// If a kind of child appears twice, the later one overwrites the earlier value, so the
		// last child of each kind wins.
		while(childIterator.hasNext()) {
			FevNode child = childIterator.next();
			if(child instanceof FevExportMetaStartTimeNode) {
				startTime = ((FevExportMetaStartTimeNode) child).getStartTime();
			}else if (child instanceof FevExportMetaEndTimeNode) {
				endTime = ((FevExportMetaEndTimeNode) child).getEndTime();
			}else if(child instanceof FevExportMetaEditingMessagesNode) {
				editingMessages = ((FevExportMetaEditingMessagesNode) child).getEditingMessages();
			}else {
				Log.fatal("Unexpected child node of export meta data node. %s",child.getClassName());
			}
		}
		
		// All three parts are required, and each missing part logs its own message.
		if (startTime == null) {
			Log.fatal("No start time node in export meta data node");
		}
		if (endTime == null) {
			Log.fatal("No end time node in export meta data node");
		}
		if (editingMessages == null ) {
			Log.fatal("No editing messages node in export meta data node");
		}
		
		// The start time goes into the constructor, then the end time and editing messages are set
		// on the new object.
		FevExportProductionMetadata exportProductionMetaData = new FevExportProductionMetadata(startTime);
		exportProductionMetaData.setEndTime(endTime);
		exportProductionMetaData.addEditingMessages(editingMessages);
		
		return exportProductionMetaData;
	}
	//---------------------------------------------------------------------------------

	// draws a placeholder test text for the meta data node
	@Override
	public int draw(FevG2D g2D, FevFont font) {
		// Draws a fixed placeholder string instead of any child content.
		String test = "\n\n\n               TEST OF META DATA";
		g2D.drawString(new FevString(test), font, 0, font.getHeight());
		return getText().length();
		
	}
	//---------------------------------------------------------------------------------
	@Override
	public void dump(int indent) {
		System.out.println(getText());
	}
	//---------------------------------------------------------------------------------

}
