package com.lanrevel.text;

import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.text.tokenizers.FevStringTokenizer;
import com.lanrevel.text.xml.FevXMLData;
import com.lanrevel.text.xml.FevXMLDataException;
import com.lanrevel.text.xml.dom.FevDOM;
import com.lanrevel.text.xml.dom.FevLineNode;
import com.lanrevel.text.xml.dom.FevPageNode;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * Text held as an XML string of pages and lines.
 * All the heavy lifting is provided by the <code>FevXMLData</code> class,
 * supplemented by a few other classes.
 * The design requires that the xml is well formed and a fatal log occurs if
 * the xml is not formed correctly.
 *
 * @see FevXMLData
 */
public class FevXMLText {
	private FevString xmlTextString;
	private FevXMLData xmlData = null;
	private boolean empty;
	/**
	 * EMPTY wraps a page with no lines rather than a null string, so isEmpty() returns false for
	 * it.
	 */
	static public FevXMLText EMPTY = new FevXMLText(getFevXMLTextFromNewLineDelimitedText(FevString.EMPTY));

	/**
	 * Each token becomes one <p> line on a single page. Tokens are copied as they stand, so they
	 * must already be valid XML character data.
	 */
	static public FevString getFevXMLTextFromNewLineDelimitedText(FevString delimitedText) {
		FevStringBuilder sb = new FevStringBuilder();

		// header
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<pages>");
		sb.append("<page>");

		FevStringTokenizer tokenizer = new FevStringTokenizer(delimitedText);
		while(tokenizer.hasMoreTokens()) {
			FevString token = tokenizer.nextToken();
			sb.append("<p>");
			sb.append(token);
			sb.append("</p>");
		}

		// footer
		sb.append("</page>");
		sb.append("</pages>");

		return sb.toFevString();
	}

	/**
	 * Example: lines "a" and "b" give <pages><page><p>a</p><p>b</p></page></pages> after the
	 * header. An empty list gives one page with no lines.
	 */
	static public FevString getFevXMLTextFromStringList(ArrayList<FevString> lines) {
		FevStringBuilder sb = new FevStringBuilder();

		// header
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<pages>");
		sb.append("<page>");

		for (FevString line: lines) {
			sb.append("<p>");
			sb.append(line);
			sb.append("</p>");
		}

		// footer
		sb.append("</page>");
		sb.append("</pages>");

		return sb.toFevString();
	}

	/**
	 * Parsing is deferred until initialize() runs. Only a null string marks this text as empty,
	 * and the methods that parse need a non-null string.
	 */
	public FevXMLText(FevString xmlTextString) {
		this.xmlTextString = xmlTextString;
		if (xmlTextString == null) {
			this.empty = true;
		}
	}

	public FevXMLText(FevStringBuilder builder) {
		this(builder.toFevString());
	}

	/**
	 * Worker method for delayed initialization
	 */
	private void initialize() {
		// Parses at most once per instance; later calls reuse xmlData. On a parse failure
		// Log.fatal is called and xmlData stays null.
		if (xmlData == null) {
			try {
				xmlData = new FevXMLData(xmlTextString);
			} catch(FevXMLDataException e) {
				Log.fatal("Exception parsing xml data " + e);
			}
		}
	}

	/**
	 * @return String representation of this FevXMLText object
	 */
	public FevString getXMLTextString() {
		return xmlTextString;
	}

	/**
	 * Answers whether this text is empty
	 * @return true if empty, false if not empty
	 */
	public boolean isEmpty() {	return empty; }

	/**
	 * Copy
	 * @return a new text with same contents as this.
	 */
	public FevXMLText copy() {
		// The copy shares the string but not xmlData, so it parses again on its own first use.
		return new FevXMLText(xmlTextString);
	}

	/**
	 * Create a new FevXMLText object by appending a fevChar to an existing FevXMLText
	 *
	 * @param fevChar to be appended to this xml text
	 * @return a new object containing the new text
	 */
	public FevXMLText append(FevChar fevChar) {
		Log.fatal("not implemented yet");
		xmlTextString = xmlTextString.concat(fevChar);
		return new FevXMLText(xmlTextString);
	}

	/**
	 * Get the size of the logical (n:m mapping) text in characters.
	 * This is the maximum text size in characters 
	 *
	 * @return the size in characters of this xml text
	 */
	public FevDimension getSizeInCharacters() {
		initialize();
		// Width and height are maxed separately, so the result may take its width from one page
		// and its height from another. For example, pages of 10x3 and 4x8 give 10x8. With no pages
		// the result is 0x0.
		int maxWidth = 0;
		int maxHeight = 0;

		FevDOM.FevPageIterator pageIterator = xmlData.pageIterator();
		while(pageIterator.hasNext()) {
			FevPageNode pageNode = pageIterator.next();
			FevDimension pageSizeInCharacters = pageNode.getSizeInCharacters();

			maxWidth = Math.max(maxWidth, pageSizeInCharacters.getWidth());
			maxHeight = Math.max(maxHeight, pageSizeInCharacters.getHeight());
		}

		return new FevDimension(maxWidth, maxHeight);
	}

	/**
	 * Answer the size in characters for a single page in the XML data.
	 * The index supplied is zero based.
	 * It is zero which implies the first page in the provided XML data.
	 * A fatal log occurs if the page index is beyond the last page.
	 *
	 * @param pageIndex zero based page index
	 * @return FevDimension being the size in characters of the target page
	 * @see FevDimension
	 */
	public FevDimension getPageSizeInCharacters(int pageIndex) {
		initialize();
		int maxNumberPages = xmlData.getNumberPages();
		// Only the upper bound is checked here; an index equal to the page count is reported.
		if (pageIndex >= maxNumberPages) {
			Log.fatal("Attempt to get a page beyond the last");
		}
		FevPageNode pageNode = xmlData.getPageNode(pageIndex);
		return pageNode.getSizeInCharacters();
	}

	/**
	 * This is a convenience method that returns an array of text lines
	 * that will be printed on a specific page of your document.
	 * Each text line is an instance of a FevString object.
	 *
	 * @param pageIndex zero based page index
	 * @return an ArrayList of FevString objects each representing a single line
	 * on this target page.
	 *
	 * @see FevString
	 */
	public ArrayList<FevString> getTextLines(int pageIndex) {
		initialize();
		ArrayList<FevString> textLines = new ArrayList<FevString>();

		// No bounds check is made here; the index goes straight to the page lookup.
		FevPageNode pageNode = xmlData.getPageNode(pageIndex);
		FevPageNode.FevLineIterator lineIterator = pageNode.getLineIterator();
		while(lineIterator.hasNext()) {
			FevLineNode lineNode = lineIterator.next();
			textLines.add(lineNode.getTextLine());
		}
		return textLines;
	}

	public FevChar charAt(int index) {
		return xmlTextString.charAt(index);
	}

	public int compareTo(FevXMLText anotherText) {
		// Ordering, hashing and equality all use the raw XML string. Two texts with the same lines
		// but different markup therefore compare as different.
		return xmlTextString.compareTo(anotherText.xmlTextString);
	}

	public boolean startsWith(FevString prefix) {
		return xmlTextString.startsWith(prefix);
	}

	@Override
	public int hashCode() {
		return xmlTextString.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false here.
		if (!(o instanceof FevXMLText)) return false;

		FevXMLText fevText = (FevXMLText)o;
		return equals(fevText);
	}

	public boolean equals(FevXMLText fevText) {
		return xmlTextString.equals(fevText.xmlTextString);
	}

	public int indexOf(FevXMLText text) {
		Log.fatal("indexOf(FevXMLText text) in FevXMLText not implmented yet");
		return -1;
	}

	/**
	 * Get the FevPageNode object for a specific page of our xml text.
	 * The index is zero based and zero represents the first page of data.
	 *
	 * @param index zero based target page index
	 * @return FevPageNode object for the target page
	 * @see FevPageNode
	 */
	public FevPageNode getPageNode(int index) {
		initialize();
		return xmlData.getPageNode(index);
	}

	public void dump() {
		initialize();
		xmlData.dump();
	}
}
