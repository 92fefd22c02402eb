/*
 * Builds a report's production metadata from its child nodes: one start time, one end time and one
 * editing-messages child, each decoded by the child itself, then bundled into a
 * FevReportProductionMetaData. Any other kind of child, or a missing one of the three, is reported
 * through Log.fatal. Drawing writes a fixed heading and returns the node's text length, and dump
 * prints that text.
 */
package com.lanrevel.text.xml.dom.reportmeta;

import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.report.generator.FevReportProductionMetaData;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.xml.dom.FevNode;
import com.lanrevel.util.Log;

import java.util.Iterator;

public class FevReportMetaNode extends FevNode
  { public FevReportMetaNode(FevNode parent)
      { super(parent);
        nodeType = 20;
      }

    public FevReportProductionMetaData getReportMetaData()
      { /*---------------------------------------------------------------------------------------------*/
        /* Construct a report meta data object from the child nodes.                                   */
        /*---------------------------------------------------------------------------------------------*/

        Iterator<FevNode> childIterator = childIterator();

        FevTimestamp startTime = null;
        FevTimestamp endTime = null;
        FevEditingMessages editingMessages = null;


        // Children may come in any order; if a kind appears twice, the later child's value
        // replaces the earlier one.
        while (childIterator.hasNext())
          { FevNode child = childIterator.next();

            if (child instanceof FevReportMetaStartTimeNode)
              { FevReportMetaStartTimeNode startTimeChild = (FevReportMetaStartTimeNode) child;

                startTime = startTimeChild.getStartTime();
              }
              else if (child instanceof FevReportMetaEndTimeNode)
              { FevReportMetaEndTimeNode endTimeChild = (FevReportMetaEndTimeNode) child;

                endTime = endTimeChild.getEndTime();
              }
              else if (child instanceof FevReportMetaEditingMessagesNode)
              { FevReportMetaEditingMessagesNode editingMessagesChild = (FevReportMetaEditingMessagesNode) child;

                editingMessages = editingMessagesChild.getEditingMessages();
              }
              else
              Log.fatal("Unexpected child node of report meta data node. %s", child.getClassName());
          }

        // The three values are checked only after the whole loop, so a missing child is found
        // whatever order the others came in.
        if (startTime == null)
          Log.fatal("No start time node in report meta data node");

        if (endTime == null)
          Log.fatal("No end time node in report meta data node");

        if (editingMessages == null)
          Log.fatal("No editing messages node in report meta data node");

        /*---------------------------------------------------------------------------------------------*/
        /* Bundle everything in a new meta data object.                                                */
        /*---------------------------------------------------------------------------------------------*/

        FevReportProductionMetaData reportProductionMetaData = new FevReportProductionMetaData(startTime);

        // The start time goes to the constructor, while end time and editing messages are set
        // afterwards on the new object.
        reportProductionMetaData.setEndTime(endTime);
        reportProductionMetaData.addEditingMessages(editingMessages);

        return (reportProductionMetaData);
      }

    public int draw(FevG2D g2D,FevFont font)
      {
        String test = "\n\n\n               TEST OF META DATA";

        // The string begins with three newlines and is drawn at x 0, with y equal to the font
        // height.
        g2D.drawString(new FevString(test),font,0,font.getHeight());

        // The returned count is the length of this node's own text, not of the drawn string.
        return(getText().length());
      }

    /**
     * The indent argument is not used; the node's text is printed to standard output.
     */
    public void dump(int indent)
      { System.out.println(getText());
      }
  }
