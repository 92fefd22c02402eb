/*
 * Supplies a two-page test book as compiled text, with a fixed title and an empty message script
 * under the layout ID TestBookMessages.
 */
package com.lanrevel.fevgdi.book.text.books;

import com.lanrevel.text.FevString;

import java.util.ArrayList;

public class FevTestBriefingBookText extends FevBriefingBookText {

  private static final FevString TITLE = new FevString("TEST BRIEFING BOOK");
  private static final String PAGE1 =
      "^layout:TestBookLayoutPage1^" +
      "^view:init^" +
      "test line 1 on page 1\n" +
      "test line 2 on page 1\n" +
      "^/view^" +
      "^/layout^";

  private static final String PAGE2 =
      "^layout:TestBookLayoutPage2^" +
      "^view:init^" +
      "test line 1 on page 2\n" +
      "test line 2 on page 2\n" +
      "^/view^" +
      "^/layout^";

  /**
   * Declares a messages view with no messages in it, under the same layout ID that
   * FevFileSourcedBriefingBookText uses.
   */
  private static final String MESSAGE_SCRIPT =
      "^layout:TestBookMessages^" +
      "^view:messages^" +
      "^/view^" +
      "^/layout^";

  @Override
  protected void loadPages() {
    // A new list replaces any earlier one, so index 0 is PAGE1 and index 1 is PAGE2.
    pages = new ArrayList<FevString>();
    pages.add(new FevString(PAGE1));
    pages.add(new FevString(PAGE2));
  }

  @Override
  public FevString getTitle() {
    // Returns the shared constant; the inherited title field is never set.
    return TITLE;
  }

  /**
   * This method returns the static message named space script.
   * Use if your book has dynamic messages.
   */
  public static FevString getStaticMessageScript() {
    return new FevString(MESSAGE_SCRIPT);
  }

  public static String getMessageLayoutID() {
    return "TestBookMessages" ;
  }
}
