/*
 * Supplies the form painting briefing book as fixed, compiled text rather than a file. loadPages
 * fills the inherited pages list with four complete layout scripts, so the base class initialize
 * must run before any page is read by index. getTitle ignores the inherited title field and looks
 * the title up through FevLayoutScriptManager. It uses the layout ID and message key that
 * MESSAGE_SCRIPT declares, so those names must stay in step.
 */
package com.lanrevel.fevgdi.book.text.books;

import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.text.FevString;

import java.util.ArrayList;

public class FevFormPaintingBriefingBookText extends FevBriefingBookText {

  /**
   * Each page script wraps its text in a layout named TestBookLayoutPageN with an init view. This
   * is the same form FevFileSourcedBriefingBookText builds, and N matches the page's position in
   * loadPages.
   */
  private static final String PAGE1 =
      "^layout:TestBookLayoutPage1^" +
      "^view:init^" +
      "FORM PAINTING EXECUTIVE SUMMARY\n\n" +
      "Formever \n\n" +
      "^/view^" +
      "^/layout^";

  private static final String PAGE2 =
      "^layout:TestBookLayoutPage2^" +
      "^view:init^" +
      "PAGE 2\n\n" +
      "^/view^" +
      "^/layout^";

  private static final String PAGE3 =
      "^layout:TestBookLayoutPage3^" +
      "^view:init^" +
      "DEFINE YOUR FISCAL CALENDAR\n\n" +
      "When you start formever you are in the fiscal,\n" +
      "calendar period. This is a special period used\n" +
      "to setup and modify the fiscal calendar.\n\n" +
      "All work in Formever is done in Fiscal Periods,\n" +
      "so the first things to do is define\n" +
      "your Fiscal Calendar.\n\n" +
      "Find the Fiscal Calendar book and open it for\n" +
      "instructions.\n\n" +
      "Once you have defined a fiscal calendar you,\n" +
      "must confirm your home currency. You can go\n" +
      "to the currency exchange widget and choose\n" +
      "your home currency. At this time you can\n" +
      "choose trading currency if you wish to have\n" +
      "a multi-currency system. However you can do this\n" +
      "at any time.\n" +
      "Once you have confirmed your home currency you can,\n" +
      "use the CHRONTROLLER to move between accounting \n" +
      "periods.\n" +
      "TIP: You can have multiple widgets open, so\n" +
      "there's no need to close this book. You\n" +
      "can drag it out of the way or shrink it\n" +
      "if you wish.\n" +
      "^/view^" +
      "^/layout^";

  /**
   * The last text line has no trailing newline, so "work." runs straight into the closing ^/view^
   * tag.
   */
  private static final String PAGE4 =
      "^layout:TestBookLayoutPage4^" +
      "^view:init^" +
      "ACTIVATE YOUR ACCOUNT\n\n" +
      "If you have signed up for Formever Cloud\n" +
      "Services and have an activation code, you can\n" +
      "click on the Cloud Building and go to the.\n" +
      "Activation Department to activate your account.\n\n"+
      "You may activate at any time. Data that you\n" +
      "have entered will be moved to the cloud.\n\n" +
      "TIP: If you don't want to transfer your data\n" +
      "to the cloud (perhaps you have been testing\n" +
      "and you want to start fresh). Then uninstall\n" +
      "Formever and download a fresh copy. Then\n" +
      "when you activate your account it will be\n" +
      "an empty database ready for you to start\n" +
      "work." +
      "^/view^" +
      "^/layout^";

  /**
   * Declares a single message, formPaintingBriefingBookTitle, under the layout
   * FormPaintingBriefingBookMessages; getTitle looks up exactly these two names.
   */
  private static final String MESSAGE_SCRIPT =
      "^layout:FormPaintingBriefingBookMessages^" +
      "^view:messages^" +
      "^message:formPaintingBriefingBookTitle:FORM PAINTING BRIEFING^" +
      "^/view^" +
      "^/layout^";

  @Override
  protected void loadPages() {
    // A new list replaces any earlier one, so calling initialize twice does not duplicate the
    // pages.
    pages = new ArrayList<FevString>();
    // The order of the adds fixes the page indices: index 0 is PAGE1 and index 3 is PAGE4, so
    // getNumberPages returns 4.
    pages.add(new FevString(PAGE1));
    pages.add(new FevString(PAGE2));
    pages.add(new FevString(PAGE3));
    pages.add(new FevString(PAGE4));
  }

  /**
   * This method returns the title as a FevString. The title is taken
   * from the message defined in the message script.
   */
  @Override
  public FevString getTitle() {
    // The title is looked up on every call instead of being stored in the inherited title field.
    return FevLayoutScriptManager.getMessageText(getMessageLayoutID(),
        "formPaintingBriefingBookTitle");
  }

  public static FevString getStaticMessageScript() {
    // Builds a new FevString from the constant on each call.
    return new FevString(MESSAGE_SCRIPT);
  }

  public static String getMessageLayoutID() {
    // Must equal the layout name in MESSAGE_SCRIPT for the title lookup to match.
    return "FormPaintingBriefingBookMessages" ;
  }
}
