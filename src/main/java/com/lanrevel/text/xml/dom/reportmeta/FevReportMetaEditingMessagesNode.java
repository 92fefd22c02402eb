/*
 * Collects the encoded text of an editing-messages element, which may arrive in several setText
 * fragments, and decodes the joined string into an editing messages object on request; draw draws
 * nothing and returns zero.
 */
package com.lanrevel.text.xml.dom.reportmeta;

import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.text.xml.dom.FevNode;

public class FevReportMetaEditingMessagesNode extends FevNode
  { private FevString encodedEditingMessages;

    public FevReportMetaEditingMessagesNode(FevNode parent)
      { super(parent);
        nodeType = 23;
      }

    /**
     * Fragments are joined in call order, so text split across several calls is decoded as one
     * string.
     */
    public void setText(FevString addedText)
      { if (encodedEditingMessages == null)
          encodedEditingMessages = addedText;
          else
          encodedEditingMessages = encodedEditingMessages.concat(addedText);
      }

    public FevEditingMessages getEditingMessages()
      { return (FevEditingMessages.decodeEditingMessagesFromString(encodedEditingMessages));
      }

    public int draw(FevG2D g2D,FevFont font)
      { return (0);
      }
  }
