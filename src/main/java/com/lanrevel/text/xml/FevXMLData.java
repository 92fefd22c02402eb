package com.lanrevel.text.xml;

import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.statement.export.FevExportProductionMetadata;
import com.lanrevel.report.generator.FevReportProductionMetaData;
import com.lanrevel.text.FevString;
import com.lanrevel.text.xml.dom.FevDOM;
import com.lanrevel.text.xml.dom.FevPageNode;
import com.lanrevel.text.xml.dom.exportmeta.FevExportMetaNode;
import com.lanrevel.text.xml.dom.reportmeta.FevReportMetaNode;

import java.io.IOException;
import java.io.StringReader;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Fev document. You can use this class to populate a XMLData data structure from
 * a XMLData data string. It provides a root-level Dom Object that allows the user
 * to draw the XMLData.
 */
public final class FevXMLData
{
    /**
     * Set only after a parse that completed without an exception, so every accessor below assumes
     * the constructor returned normally.
     */
    private FevDOM dom;

    /**
     * Construct the object
     * @param XMLDataString the XMLData document as a string
     */
    public FevXMLData(FevString XMLDataString) throws FevXMLDataException
    {
        // The whole document is held in memory as a string and parsed from it through a
        // StringReader.
        StringReader stringReader = new StringReader(XMLDataString.toString());
        InputSource inputSource = new InputSource(stringReader);
        initialize(inputSource);
    }

    /**
     * Parse the document from an input source
     * @param inputSource the input source of the document
     */
    private void initialize(InputSource inputSource) throws FevXMLDataException
    {
        XMLReader xmlReader = null;

        try
        {
            // XMLReaderFactory picks the SAX implementation from the platform configuration. A
            // failure is rethrown as FevXMLDataException so callers handle one checked exception
            // type.
            xmlReader = XMLReaderFactory.createXMLReader();
        }
        catch (SAXException e)
        {
            String msg = String.format("Error getting SAX parser (%s)", e);
            throw new FevXMLDataException(msg);
        }
        // Do not resolve external entities or load external DTDs
        disableFeature(xmlReader, "http://xml.org/sax/features/external-general-entities");
        disableFeature(xmlReader, "http://xml.org/sax/features/external-parameter-entities");
        disableFeature(xmlReader, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
        // The features are switched before the handler is attached and before parsing. A parser
        // that does not know one of them keeps its own default for it, because disableFeature
        // swallows the error.
        FevSAXHandler contentHandler = new FevSAXHandler();
        xmlReader.setContentHandler(contentHandler);
        try
        {
            xmlReader.parse(inputSource);
        }
        catch (IOException e)
        {
            // IO and SAX failures both become FevXMLDataException with only the original
            // exception's text; the cause itself is not attached.
            String msg = String.format("IO problem %s", e);
            throw new FevXMLDataException(msg);
        }
        catch (SAXException e)
        {
            String msg = String.format("SAX problem %s", e);
            throw new FevXMLDataException(msg);
        }

        // Reached only after a successful parse, so dom is never left half-built.
        dom = contentHandler.getDOM();

    }

    /**
     * Turn off a parser feature, ignoring parsers that do not know it
     * @param xmlReader the parser
     * @param feature the feature name
     */
    private static void disableFeature(XMLReader xmlReader, String feature)
    {
        // SAXNotRecognizedException and SAXNotSupportedException are both SAXException subclasses,
        // so one catch covers unknown and unsupported features.
        try
        {
            xmlReader.setFeature(feature, false);
        }
        catch (SAXException e)
        {
            // Feature not recognized or not supported by this parser
        }
    }

    /**
     * Get the title of the document
     * @return the title of the document
     */
    public FevString getTitle()
    {
        return dom.getTitleNode().getText();
    }

    /**
     * Get the report meta data
     * @return the report meta data
     */
    public FevReportProductionMetaData getReportProductionMetadata()
    {
        FevReportMetaNode reportMetaNode = dom.getReportMetaNode();
        // When the last top-level node is not report metadata, the shared FevOffice is updated
        // first, then error metadata is returned instead of null.
        if (reportMetaNode == null)
        {
            FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
            fevOffice.setBackgroundColor(fevOffice.getCurrentPeriodBackgroundColor());
            fevOffice.storeDirectorState();
            return FevReportProductionMetaData.getErrorReportProductionMetaData();
        }

        return dom.getReportMetaNode().getReportMetaData();
    }

    /**
     * Get the Export meta data if available
     * @return the Export meta data
     */
    public FevExportProductionMetadata getExportProductionMetadata()
    {
        // Same rule as for report metadata: update the office, then return error metadata rather
        // than null.
        FevExportMetaNode reportMetaNode = dom.getExportMetaNode();
        if (reportMetaNode == null)
        {
            FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
            fevOffice.setBackgroundColor(fevOffice.getCurrentPeriodBackgroundColor());
            fevOffice.storeDirectorState();
            return FevExportProductionMetadata.getErrorExportProductionMetaData();
        }

        return dom.getExportMetaNode().getExportMetaData();
    }

    /**
     * Return an iterator to facilitate the traversal of page nodes within the DOM tree staring at the
     * root node.
     * @return a page iterator rooted at the document root
     */
    public FevDOM.FevPageIterator pageIterator()
    {
        // The iterator's next returns null on reaching a metadata node, so callers must stop on
        // null as well as on hasNext.
        return dom.getPageIterator();
    }

    public FevPageNode getPageNode(int pageNodeIndex)
    {
        return dom.getPageNode(pageNodeIndex);
    }

    /**
     * Counts every top-level child, including a trailing metadata node.
     */
    public int getNumberPages()
    {
        return dom.getChildren().size();
    }

    public void dump()
    {
        dom.dump(0);
    }
}
