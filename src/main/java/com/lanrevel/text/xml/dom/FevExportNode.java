/*
 * Holds the export element. setAttributes requires a version attribute, while setText and draw
 * only log a fatal message, so the version is the only data stored.
 */
package com.lanrevel.text.xml.dom;

import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import org.xml.sax.Attributes;

public class FevExportNode extends FevNode
    {
        private static final String ATTRIBUTE_VERSION = "version";

        private FevString version;

        public FevExportNode(FevNode parent)
        {
            super(parent);
            // Its type code is NODE_TYPE_REPORT, so code that checks getNodeType sees it as a
            // report node.
            nodeType = NODE_TYPE_REPORT;
        }

        /**
         * Any text given to this node goes to Log.fatal and is not stored.
         */
        public void setText(FevString addedText)
        {
            // Export nodes cannot have text
            Log.fatal("Cannot set text for a export node");
        }

        public void setAttributes(Attributes atts)
        {
            String versionValue = atts.getValue("", "version");
            if (versionValue != null)
            {
                version = new FevString(versionValue);
            }
            else
            {
                Log.fatal("Report node must have a version.");
            }
        }

        public FevString getVersion()
        {
            return version;
        }

        public int draw(FevG2D g2D, FevFont font)
        {
            Log.fatal("should not be called on a export node ");
            return 0;
        }

        public void dump(int indent)
        {
            System.out.println(getText());
        }
    }
