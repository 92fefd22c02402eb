package com.lanrevel.fevgdi.book.text.books;

import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class handles the boiler-plater stuff of making a layout
 * script per page. If you want to make a book of pages it should
 * be easy to create the text data and this will interpret it and
 * create the complete layout script. You provide lines of text
 * that this interpreter will convert into complete layout scripts.
 */
public class FevFileSourcedBriefingBookText extends FevBriefingBookText {

  /** Characters to convert for file input. */
  private static final FevString UNESCAPED_NEW_LINE = new FevString("\\n");
  /**
   * Each two-character sequence in the file, a backslash then "n" or a backslash then a quote, is
   * replaced by the single character it names.
   */
  private static final FevString ESCAPED_NEW_LINE = new FevString("\n");
  private static final FevString UNESCAPED_QUOTE = new FevString("\\\"");
  private static final FevString ESCAPED_QUOTE = new FevString("\"");

  private ArrayList<FevString> lines = null;
  private HashMap<String, FevImage> images = null;

  /** This is the static message text for the cover page. */
  private static final String MESSAGE_SCRIPT =
      "^layout:TestBookMessages^" +
      "^view:messages^" +
      "^message:fileSourcedBookCoverText:\n Click here \n to open ^" +
      "^/view^" +
      "^/layout^";

  public FevFileSourcedBriefingBookText(FevString bookName, ArrayList<FevString> lines,
      HashMap<String, FevImage> images) {
    this.bookName = bookName;
    this.lines = lines;
    this.images = images;
  }

  @Override
  protected void loadPages() {
    // Each page becomes "^layout:TestBookLayoutPageN^^view:init^", its quoted text, then the
    // closing tags, with N counted from 1. Lines without a quote add nothing.
    ArrayList<ArrayList<FevString>> pageLinesList = getPageLinesList();
    pages = new ArrayList<FevString>();
    int pageNumber = 0;
    int lineNumber = 0;
    for (ArrayList<FevString> pageLines : pageLinesList) {
      ++pageNumber;
      lineNumber = 0;
      FevStringBuilder sb = new FevStringBuilder();
      sb.append(String.format("^layout:TestBookLayoutPage%d^^view:init^", pageNumber));
      for (FevString line : pageLines) {
        ++lineNumber;
        // Only the text between the first and the last quote is kept. Escapes are already
        // replaced, so a line read as "say \"hi\"" gives: say "hi".
        int start = line.indexOf(FevChar.QUOTE);
        if (start >= 0) {
          /* This is the start of text between quotes. */
          int end = getIndexOfLastQuoteInLine(line);
          if (end == -1) {
            sb.append(String.format("\n ERROR*** LINE %d on PAGE %d HAS NO ENDING QUOTE.\n", lineNumber, pageNumber));
            continue;
          }
          // With a single quote the first and last quote are the same character. The error text
          // goes into the page itself, so it shows when drawn.
          if (line.charCount(FevChar.QUOTE) < 2) {
            sb.append(String.format("\n ERROR*** LINE %d on PAGE %d IS MISSING A QUOTE.\n", lineNumber, pageNumber));
            continue;
          }
          /* Take the text between the first and the last quote. */
          FevString text = null;
          try {
          text = line.substring(start + 1, end);
          } catch (Exception e) {
            e.printStackTrace();
          }
          sb.append(text);
        }
      }
      sb.append("^/view^");
      sb.append("^/layout^");
      pages.add(sb.toFevString());
    }
  }

  /**
   * This method returns the index of the final quote character. This finds the end
   * of the text to use in the final layout script.
   * @param line This is the line that has the text.
   * @return If found, this is the zero-based index of final quote; otherwise -1.
   */
  private int getIndexOfLastQuoteInLine(FevString line) {
    for (int i = line.length()-1; i >= 0; i--) {
      if (line.charAt(i).equals(FevChar.QUOTE))
        return i;
    }
    return -1;
  }

  /** This method returns a list of layout script lines for each page. */
  private ArrayList<ArrayList<FevString>> getPageLinesList() {
    // Lines before the first PAGE marker, other than TITLE, fill a list that is dropped at that
    // marker. With no PAGE marker at all, they form the only page. An empty file gives one empty
    // page.
    ArrayList<ArrayList<FevString>> pagesLinesList = new ArrayList<ArrayList<FevString>>();

    /* Set up empty page lines for page 1. */
    ArrayList<FevString> pageLines = new ArrayList<FevString>();
    boolean started = false;
    for (FevString line : lines) {
      /* You are looking for title only before PAGE 1. */
      if (!started && line.startsWith("TITLE")) {
        // TITLE is matched only before the first PAGE. substring(6) drops "TITLE" and one
        // separator, e.g. "TITLE My Book" gives "My Book".
        title = line.substring(6);
        continue;
      }
      if (line.startsWith("PAGE")) {
        if (started) {
          /* Add current line list to page lines. */
          pagesLinesList.add(pageLines);
        }
        started = true;
        pageLines = new ArrayList<FevString>();
        continue;
      }
      /* Replace escaped glyphs like \" and \n in the text. */
      line = line.replace(UNESCAPED_NEW_LINE, ESCAPED_NEW_LINE);
      // Escapes are replaced before loadPages searches for quotes, so an escaped quote counts as a
      // quote there.
      line = line.replace(UNESCAPED_QUOTE, ESCAPED_QUOTE);
      pageLines.add(line);
    }
    /* We are at the end, so add last page of lines to the lines list. */
    pagesLinesList.add(pageLines);
    return pagesLinesList;
  }

  @Override
  public FevImage getImage(String imageName) {
    // The map is the one shared by all file-sourced books. An unknown name gives null.
    return images.get(imageName);
  }

  /**
   * Its layout ID must match getMessageLayoutID, "TestBookMessages". FevTestBriefingBookText uses
   * the same layout ID.
   */
  public static FevString getStaticMessageScript() {
    return new FevString(MESSAGE_SCRIPT);
  }

  public static String getMessageLayoutID() {
    return "TestBookMessages";
  }
}
