/*
 * Holds a report's end time as decimal digit text, joined from one or more setText fragments, and
 * turns it into a timestamp on request; draw does nothing and returns zero.
 */
package com.lanrevel.text.xml.dom.reportmeta;

import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.text.FevString;
import com.lanrevel.text.xml.dom.FevNode;

public class FevReportMetaEndTimeNode extends FevNode
  { private FevString encodedEndTime;

    public FevReportMetaEndTimeNode(FevNode parent)
      { super(parent);

        nodeType = 22;
      }

    /**
     * At least one call must come before getEndTime, or trim is called on the still-null field and
     * throws a NullPointerException.
     */
    public void setText(FevString addedText)
      { if (encodedEndTime == null)
          encodedEndTime = addedText;
          else
          encodedEndTime = encodedEndTime.concat(addedText);
      }

    public FevTimestamp getEndTime()
      { /*--------------------------------------------------------------------------------------------*/
        /* We decode the time stamp from a decimal digit string to a binary long integer.             */
        /*--------------------------------------------------------------------------------------------*/

        String longString = encodedEndTime.trim().toString();
        // Long.valueOf throws NumberFormatException for text that is not a plain decimal long;
        // text such as "1234" yields 1234L.
        long time = Long.valueOf(longString);

        return (new FevTimestamp(time));
      }

    public int draw(FevG2D g2D,FevFont font)
      { return (0);
      }
  }
