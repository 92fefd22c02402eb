/*
 * Builds a FevDOM from SAX events and also supplies the tag names and tag strings used to write
 * the same markup. startElement pushes each tag name on tagStack and, for tags that hold content,
 * creates a node, attaches it and makes it currentNode. endElement pops the stack, rejects a
 * closing tag that differs from the open one, and moves currentNode back up for exactly those
 * tags. characters routes text into currentNode according to its node type. The DOM is created
 * once in the constructor and never reset, so one handler serves one parse, read afterwards
 * through getDOM.
 */
package com.lanrevel.text.xml;

import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.xml.dom.FevAnchorNode;
import com.lanrevel.text.xml.dom.FevColoredTextNode;
import com.lanrevel.text.xml.dom.FevDOM;
import com.lanrevel.text.xml.dom.FevExportNode;
import com.lanrevel.text.xml.dom.FevLineNode;
import com.lanrevel.text.xml.dom.FevNode;
import com.lanrevel.text.xml.dom.FevPageNode;
import com.lanrevel.text.xml.dom.FevReportNode;
import com.lanrevel.text.xml.dom.FevSqueezedTextNode;
import com.lanrevel.text.xml.dom.FevTextNode;
import com.lanrevel.text.xml.dom.FevTitleNode;
import com.lanrevel.text.xml.dom.exportmeta.FevExportMetaEditingMessagesNode;
import com.lanrevel.text.xml.dom.exportmeta.FevExportMetaEndTimeNode;
import com.lanrevel.text.xml.dom.exportmeta.FevExportMetaNode;
import com.lanrevel.text.xml.dom.exportmeta.FevExportMetaStartTimeNode;
import com.lanrevel.text.xml.dom.reportmeta.FevReportMetaEditingMessagesNode;
import com.lanrevel.text.xml.dom.reportmeta.FevReportMetaEndTimeNode;
import com.lanrevel.text.xml.dom.reportmeta.FevReportMetaNode;
import com.lanrevel.text.xml.dom.reportmeta.FevReportMetaStartTimeNode;
import com.lanrevel.util.Log;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class FevSAXHandler extends FevObject implements ContentHandler {

	/**
	 * The five predefined XML entity references, for escaping <, >, ', " and & in text.
	 */
	public static final String XML_ENTITY_LT = "&lt;";
	public static final String XML_ENTITY_GT = "&gt;";
	public static final String XML_ENTITY_APOS = "&apos;";
	public static final String XML_ENTITY_QUOT = "&quot;";
	public static final String XML_ENTITY_AMP = "&amp;";

	// prefixed to the squeeze and color tag prefixes
	public static final char XML_ESCAPE_CHARACTER = '^';
	public static final FevString XML_ESCAPE_CHARACTER_STRING = new FevString(XML_ESCAPE_CHARACTER);

	public static final String TAG_REPORT = "report";
	public static final String TAG_EXPORT = "export";
	public static final String TAG_BOOK = "book";
	public static final String TAG_DICTIONARY = "dictionary";
	public static final String TAG_TITLE = "title";
	public static final String TAG_PAGES = "pages";
	public static final String TAG_PAGE = "page";
	public static final String TAG_PARA = "p";
	public static final String TAG_ANCHOR = "a";

	public static final String TAG_REPORT_META = "reportmeta";
	public static final String TAG_REPORT_META_START_TIME = "starttime";
	public static final String TAG_REPORT_META_END_TIME = "endtime";
	public static final String TAG_REPORT_META_EDITING_MESSAGES = "editingmessages";
	public static final String TAG_EXPORT_META = "exportmeta";
	public static final String TAG_EXPORT_META_START_TIME = "export_starttime";
	public static final String TAG_EXPORT_META_END_TIME = "export_endtime";
	public static final String TAG_EXPORT_META_EDITING_MESSAGES = "export_editingmessages";
	public static final String TAG_TEXT_SQUEEZE = "squeeze";
	public static final String TAG_TEXT_COLOR = "color";

	/**
	 * Plain tags without attributes, for example getStartTag("title") gives <title> and getEndTag
	 * gives </title>.
	 */
	public static final FevString START_BOOK_TAG = getStartTag(TAG_BOOK);
	public static final FevString END_BOOK_TAG = getEndTag(TAG_BOOK);

	public static final FevString START_TITLE_TAG = getStartTag(TAG_TITLE);
	public static final FevString END_TITLE_TAG = getEndTag(TAG_TITLE);
	public static final FevString START_PAGES_TAG = getStartTag(TAG_PAGES);
	public static final FevString END_PAGES_TAG = getEndTag(TAG_PAGES);
	public static final FevString START_PAGE_TAG = getStartTag(TAG_PAGE);
	public static final FevString END_PAGE_TAG = getEndTag(TAG_PAGE);
	public static final FevString START_PARA_TAG = getStartTag(TAG_PARA);
	public static final FevString END_PARA_TAG = getEndTag(TAG_PARA);
	public static final FevString START_REPORT_META_TAG = getStartTag(TAG_REPORT_META);
	public static final FevString END_REPORT_META_TAG = getEndTag(TAG_REPORT_META);
	public static final FevString START_REPORT_META_START_TIME = getStartTag(TAG_REPORT_META_START_TIME);
	public static final FevString END_REPORT_META_START_TIME = getEndTag(TAG_REPORT_META_START_TIME);
	public static final FevString START_REPORT_META_END_TIME = getStartTag(TAG_REPORT_META_END_TIME);
	public static final FevString END_REPORT_META_END_TIME = getEndTag(TAG_REPORT_META_END_TIME);
	public static final FevString START_REPORT_META_EDITING_MESSAGES = getStartTag(TAG_REPORT_META_EDITING_MESSAGES);
	public static final FevString END_REPORT_META_EDITING_MESSAGES = getEndTag(TAG_REPORT_META_EDITING_MESSAGES);

	public static final FevString START_EXPORT_META_TAG = getStartTag(TAG_EXPORT_META);
	public static final FevString END_EXPORT_META_TAG = getEndTag(TAG_EXPORT_META);
	public static final FevString START_EXPORT_META_START_TIME = getStartTag(TAG_EXPORT_META_START_TIME);
	public static final FevString END_EXPORT_META_START_TIME = getEndTag(TAG_EXPORT_META_START_TIME);
	public static final FevString START_EXPORT_META_END_TIME = getStartTag(TAG_EXPORT_META_END_TIME);
	public static final FevString END_EXPORT_META_END_TIME = getEndTag(TAG_EXPORT_META_END_TIME);
	public static final FevString START_EXPORT_META_EDITING_MESSAGES = getStartTag(TAG_EXPORT_META_EDITING_MESSAGES);
	public static final FevString END_EXPORT_META_EDITING_MESSAGES = getEndTag(TAG_EXPORT_META_EDITING_MESSAGES);

	public static final FevString START_TEXT_SQUEEZE_TAG = getStartTag(TAG_TEXT_SQUEEZE);
	public static final FevString END_TEXT_SQUEEZE_TAG = getEndTag(TAG_TEXT_SQUEEZE);
	/**
	 * Color has only an end tag constant because its start tag carries a colorIndex attribute and
	 * comes from getStartColorTag.
	 */
	public static final FevString END_TEXT_COLOR_TAG = getEndTag(TAG_TEXT_COLOR);

	private static FevString getStartTag(final String tag) {
		return new FevString("<" + tag + ">");
	}

	private static FevString getEndTag(final String tag) {
		return new FevString("</" + tag + ">");
	}

	/**
	 * Builds the squeeze start tag with its width attribute, for example width 40 gives <squeeze
	 * width="40">; this form has no escape character in front.
	 */
	public static FevString getStartSqueezeTag(int width) {
		final String tagString = String.format("<%s %s=\"%d\">", TAG_TEXT_SQUEEZE, "width", width);
		return new FevString(tagString);
	}

	/**
	 * Returns the escape character followed by <squeeze, the prefix getWidthFromSqueezeTag expects
	 * at the start of its argument.
	 */
	public static FevString getStartSqueezeTagPrefix() {
		final String tagString = String.format("<%s", TAG_TEXT_SQUEEZE);
		return new FevString(XML_ESCAPE_CHARACTER_STRING).concat(tagString);
	}

	/**
	 * Expects the escaped form ^<squeeze width="N": the prefix is 9 characters and ' width="' is
	 * 8, so the number starts at index 17. For ^<squeeze width="40"> the rest is 40">, the first
	 * quote sits at index 2, and 40 is decoded. The offset is fixed, so the input must follow this
	 * layout exactly, with one space and width as the first attribute.
	 */
	public static int getWidthFromSqueezeTag(FevString squeezeTag) {

		final FevString tagWidthPrefix = getStartSqueezeTagPrefix();
		final int widthStart = tagWidthPrefix.length() + " width=\"".length();
		squeezeTag = squeezeTag.substring(widthStart);
		final int widthEnd = squeezeTag.indexOf(FevChar.QUOTE);
		final FevString widthString = squeezeTag.substring(0, widthEnd);
		return widthString.decodeToInt();
	}

	/**
	 * Builds the color start tag, for example index 3 gives <color colorIndex="3">.
	 */
	public static FevString getStartColorTag(final int colorIndex) {
		final String tagString = String.format("<%s %s=\"%d\">", TAG_TEXT_COLOR, "colorIndex", colorIndex);
		return new FevString(tagString);
	}

	/**
	 * Escaped prefix for color tags, built the same way as the squeeze prefix.
	 */
	public static FevString getStartColorTagPrefix() {
		final String tagString = String.format("<%s", TAG_TEXT_COLOR);
		return new FevString(XML_ESCAPE_CHARACTER_STRING).concat(tagString);
	}

	public static int getWidthFromColorTag(FevString squeezeTag) {
		return -1;
	}

	/**
	 * Root of the tree being built; page and title nodes attach to it directly, whatever
	 * currentNode is.
	 */
	private FevDOM dom;
	/**
	 * Node that receives new children and text; it starts at the DOM root.
	 */
	private FevNode currentNode;
	/**
	 * Names of the open elements, so endElement can check that each closing tag matches the latest
	 * opening tag.
	 */
	private Stack<String> tagStack = new Stack<String>();

	public FevSAXHandler() {
		dom = new FevDOM();
		currentNode = dom;
	}

	public FevDOM getDOM() {
		return dom;
	}

	public void setDocumentLocator(final Locator locator) {
	}

	public void startElement(final String uri, final String localName, final String qName, final Attributes atts)
		throws SAXException {
		// Every tag is pushed, including ignored and unknown ones, so each start has a matching
		// pop in endElement. Matching uses localName, which SAX leaves empty when the parser does
		// not process namespaces, so the parser must be namespace-aware.
		tagStack.push(localName);
		if (localName.equals(TAG_PARA)) {
			final FevLineNode line = new FevLineNode(currentNode);
			currentNode.addChild(line);
			currentNode = line;
		} else if (localName.equals(TAG_PAGE)) {
			// Pages always go under the DOM root, not under currentNode, so a page tag nested in
			// another element still becomes a top-level page.
			FevPageNode page = new FevPageNode(dom);
			dom.addChild(page);
			currentNode = page;
		} else if (localName.equals(TAG_TITLE)) {
			// The title is stored on the DOM rather than added as a child, and it becomes
			// currentNode so its text lands there.
			FevTitleNode title = new FevTitleNode(dom);
			dom.setTitleNode(title);
			currentNode = title;
		} else if (localName.equals(TAG_ANCHOR)) {
			FevAnchorNode anchor = new FevAnchorNode(currentNode);
			currentNode.addChild(anchor);
			currentNode = anchor;
			// SAX only guarantees the Attributes object during this call, so setAttributes has to
			// take what it needs now.
			anchor.setAttributes(atts);
		} else if (localName.equals(TAG_TEXT_SQUEEZE)) {
			FevSqueezedTextNode squeezedTextNode = new FevSqueezedTextNode(currentNode);
			currentNode.addChild(squeezedTextNode);
			currentNode = squeezedTextNode;
			squeezedTextNode.setAttributes(atts);
		} else if (localName.equals(TAG_TEXT_COLOR)) {
			FevColoredTextNode coloredTextNode = new FevColoredTextNode(currentNode);
			currentNode.addChild(coloredTextNode);
			currentNode = coloredTextNode;
			coloredTextNode.setAttributes(atts);
		} else if (localName.equals(TAG_REPORT)) {
			// Report and export nodes are registered on the DOM without becoming currentNode, so
			// endElement leaves currentNode alone for them, and the meta tags inside them attach
			// to whatever node was current before.
			final FevReportNode report = new FevReportNode(currentNode);
			dom.setReportNode(report);
		} else if (localName.equals(TAG_REPORT_META)) {
			FevReportMetaNode reportMeta = new FevReportMetaNode(currentNode);
			currentNode.addChild(reportMeta);
			currentNode = reportMeta;
		} else if (localName.equals(TAG_REPORT_META_START_TIME)) {
			FevReportMetaStartTimeNode reportMetaStartTimeNode = new FevReportMetaStartTimeNode(currentNode);
			currentNode.addChild(reportMetaStartTimeNode);
			currentNode = reportMetaStartTimeNode;
		} else if (localName.equals(TAG_REPORT_META_END_TIME)) {
			FevReportMetaEndTimeNode reportMetaEndTimeNode = new FevReportMetaEndTimeNode(currentNode);
			currentNode.addChild(reportMetaEndTimeNode);
			currentNode = reportMetaEndTimeNode;
		} else if (localName.equals(TAG_REPORT_META_EDITING_MESSAGES)) {
			FevReportMetaEditingMessagesNode reportMetaEditingMessagesNode = new FevReportMetaEditingMessagesNode(currentNode);
			currentNode.addChild(reportMetaEditingMessagesNode);
			currentNode = reportMetaEditingMessagesNode;
		} else if (localName.equals(TAG_EXPORT)) {
			final FevExportNode export = new FevExportNode(currentNode);
			dom.setExportNode(export);
		} else if (localName.equals(TAG_EXPORT_META)) {
			FevExportMetaNode exportMeta = new FevExportMetaNode(currentNode);
			currentNode.addChild(exportMeta);
			currentNode = exportMeta;
		} else if (localName.equals(TAG_EXPORT_META_START_TIME)) {
			FevExportMetaStartTimeNode exportMetaStartTimeNode = new FevExportMetaStartTimeNode(currentNode);
			currentNode.addChild(exportMetaStartTimeNode);
			currentNode = exportMetaStartTimeNode;
		} else if (localName.equals(TAG_EXPORT_META_END_TIME)) {
			FevExportMetaEndTimeNode exportMetaEndTimeNode = new FevExportMetaEndTimeNode(currentNode);
			currentNode.addChild(exportMetaEndTimeNode);
			currentNode = exportMetaEndTimeNode;
		} else if (localName.equals(TAG_EXPORT_META_EDITING_MESSAGES)) {
			FevExportMetaEditingMessagesNode exportMetaEditingMessagesNode = new FevExportMetaEditingMessagesNode(currentNode);
			currentNode.addChild(exportMetaEditingMessagesNode);
			currentNode = exportMetaEditingMessagesNode;
		} else if (localName.equals(TAG_PAGES)) {
			/* nothing to do */
		} else if (localName.equals(TAG_BOOK)) {
			/* nothing to do */
		} else if (localName.equals(TAG_DICTIONARY)) {
			/* nothing to do */
		} else {
			// Unknown tags go to Log.fatal; because the name was already pushed, the stack stays
			// balanced for its end tag if parsing goes on.
			Log.fatal("Unknown starting tag: %s", localName);
		}
	}

	public void endElement(final String uri, final String localName, final String qName)
		throws SAXException {
		String currentElementTag = null;
		try {
			// Stack.pop throws EmptyStackException when an end tag arrives with nothing open, and
			// that is turned into a SAXException with no message.
			currentElementTag = tagStack.pop();
		} catch (Exception e) {
			throw new SAXException();
		}
		// For <p><a></p> the pop yields a, and the mismatch with p ends the parse.
		if (!currentElementTag.equals(localName)) {
			final String exceptionMessage = String.format("Closing tag: %s current tag is: %s", localName, currentElementTag);
			throw new SAXException(exceptionMessage);
		}
		if (localName.equals(TAG_PARA)) {
			// Each tag that made a node current in startElement steps currentNode back up here,
			// and only those; a new tag must be added to both methods together, or later text and
			// children attach to the wrong node.
			currentNode = currentNode.getParent();
		} else if (localName.equals(TAG_TEXT_SQUEEZE)) {
			currentNode = currentNode.getParent();
		} else if (localName.equals(TAG_TEXT_COLOR)) {
			currentNode = currentNode.getParent();
		} else if (localName.equals(TAG_PAGE)) {
			currentNode = currentNode.getParent();
		} else if (localName.equals(TAG_TITLE)) {
			currentNode = currentNode.getParent();
		} else if (localName.equals(TAG_ANCHOR)) {
			currentNode = currentNode.getParent();
		} else if (localName.equals(TAG_REPORT_META_START_TIME)) {
			currentNode = currentNode.getParent();
		} else if (localName.equals(TAG_REPORT_META_END_TIME)) {
			currentNode = currentNode.getParent();
		} else if (localName.equals(TAG_REPORT_META_EDITING_MESSAGES)) {
			currentNode = currentNode.getParent();
		} else if (localName.equals(TAG_EXPORT_META_START_TIME)) {
			currentNode = currentNode.getParent();
		} else if (localName.equals(TAG_EXPORT_META_END_TIME)) {
			currentNode = currentNode.getParent();
		} else if (localName.equals(TAG_EXPORT_META_EDITING_MESSAGES)) {
			currentNode = currentNode.getParent();
		} else if (localName.equals(TAG_PAGES)) {
			/* do nothing */
		} else if (localName.equals(TAG_BOOK)) {
			/* do nothing */
		} else if (localName.equals(TAG_REPORT)) {
			/* do nothing */
		} else if (localName.equals(TAG_REPORT_META)) {
			currentNode = currentNode.getParent();
		} else if (localName.equals(TAG_EXPORT)) {
			/* do nothing */
		} else if (localName.equals(TAG_EXPORT_META)) {
			currentNode = currentNode.getParent();
		} else if (localName.equals(TAG_DICTIONARY)) {
			/* do nothing */
		} else {
			Log.fatal("Unknown ending tag: %s", localName);
		}
	}

	public void characters(final char[] ch, final int start, final int length)
		throws SAXException {

		// SAX may split one run of text over several calls, so each call is handled on its own.
		final FevString text = new FevString(ch, start, length);
		// The numeric node type picks the handling; each numbered case casts currentNode to the
		// node class the code pairs with that number and calls setText.
		int nodeType = currentNode.getNodeType();
		switch (nodeType) {
			case 2:
			// These two types get a fresh FevTextNode for each call, added through addTextChild,
			// so split text becomes several text nodes.
			case 3: {
				final FevTextNode textNode = new FevTextNode(currentNode);
				textNode.setText(text);
				currentNode.addTextChild(textNode);
				break;
			}
			case 4: {
				((FevTitleNode) currentNode).setText(text);
				break;
			}
			case 11: {
				((FevSqueezedTextNode) currentNode).setText(text);
				break;
			}
			case 12: {
				((FevColoredTextNode) currentNode).setText(text);
				break;
			}
			case 21: {
				((FevReportMetaStartTimeNode) currentNode).setText(text);
				break;
			}
			case 22: {
				((FevReportMetaEndTimeNode) currentNode).setText(text);
				break;
			}
			case 23: {
				((FevReportMetaEditingMessagesNode) currentNode).setText(text);
				break;
			}
			case 31: {
				((FevExportMetaStartTimeNode) currentNode).setText(text);
				break;
			}
			case 32: {
				((FevExportMetaEndTimeNode) currentNode).setText(text);
				break;
			}
			case 33: {
				((FevExportMetaEditingMessagesNode) currentNode).setText(text);
				break;
			}
			// Text under any other node type is discarded.
			default: {
				break;
			}
		}
	}

	/**
	 * These three callbacks report through Log.fatal and do nothing else here.
	 */
	public void ignorableWhitespace(final char[] ch, final int start, final int length)
		throws SAXException {
		Log.fatal("Non validating parser should have no ignorable whitespace?");

	}

	public void processingInstruction(final String target, final String data)
		throws SAXException {
		Log.fatal("processing instruction method in FevSAXHandler should not be called?");
	}

	public void skippedEntity(final String name)
		throws SAXException {
		Log.fatal("skippedEntity method in FevSAXHandler should not be called?");
	}

	/**
	 * The remaining ContentHandler callbacks are required by the interface and need no action,
	 * since the DOM already exists from the constructor.
	 */
	public void startDocument() throws SAXException {
	}

	public void endDocument() throws SAXException {
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException	{
	}

	public void endPrefixMapping(String prefix)	throws SAXException {
	}

}
