/*
 * Supplies the eight pages and the message script of a welcome briefing book as caret-tagged
 * layout scripts held in string constants. The constructor reads the book title from the message
 * layout. loadPages wraps each page constant in a FevString in reading order, and getImage
 * resolves image names through the welcome book icon library. Each page script opens a ^layout:ID^
 * tag and then a ^view:init^ tag, and closes them in reverse order. Pairs of ^group:...^ and
 * ^/group^ tags mark styled runs of text inside the view.
 */
package com.lanrevel.fevgdi.book.text.books;

import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.image.FevImageServices;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.text.FevString;

import java.util.ArrayList;

public class FevWelcomeBriefingBookText extends FevBriefingBookText {

    /**
     * Tags and text are joined with no separators, so each newline character in the string is a
     * line break in the page text, and a group tag can open or close in the middle of a line.
     */
    private static final String PAGE1 =
        "^layout:TestBookLayoutPage1^" +
        "^view:init^\n" +
	    "\n" +
	    "\n" +
	    "\n" +
	    "\n" + 
	    "^group:Header1Group:dynamicFont^\n" +
        " WELCOME TO FORMEVER  ^/group^" +
        "^group:Header1BoldGroup:dynamicFont^\n" +
	    "\n" +
	    "  There Are:\n" +
	    "\n" +
	    "     3\n" +
	    "\n" +
	    "  Things You Need to Do\n" +
	    "\n" +
	    "  To Get Started\n^/group^" +
		"^/view^" +
				
		"^/layout^";
    
    
    

    private static final String PAGE2 =
        "^layout:TestBookLayoutPage2^" +
        "^view:init^" +
        "\n" + 
        "\n" + 
	    "^group:Header1BoldGroup:dynamicFont^" +
	    "      GETTING STARTED  " +
	    "^/group^" +
	    "\n" +
	    "\n" +
	    "1. Select and Install a 'form\n" +
	    "   kit' as your starting point\n" +
	    "   (you also have the option of\n" +
	    "   just starting from scratch)\n" +
	    "\n" +
	    "2. Select your Fundamental \n" +
	    "   Settings:\n" +
	    "   - Set Your Fiscal Calendar\n" +
	    "   - Set your Home Currency\n" +
	    "\n" +
	    "3. Get ready to customize:\n" +
	    "   - Switch to an Accounting Period\n" +
		"^/view^" +
		"^/layout^";

    
	
    
    /**
     * The first three image tags share one text line, separated by ^tab:17^ and ^tab:25^. The run
     * of empty lines after them is the only gap in the script before the next paragraph, and the
     * fourth image is followed by the same kind of run.
     */
    private static final String PAGE3 =
        "^layout:TestBookLayoutPage3^" +
        "^view:init^" +
        "\n" +
	    "^group:Header1BoldGroup:dynamicFont^" +
	    "          Details:  \n" +
	    "\n" +
	    "1. Select A Form Kit\n" +
	    "\n" +
	    "^/group^" +
	    "   ^image:image3A:page_3_A:30%^" +
	    "^tab:17^" +
	    "^image:image3B:page_3_B:30%^" +
	    "^tab:25^" + 
	    "^image:image3C:page_3_C:30%^" +
	    "\n" +
	    "\n" +
	    "\n" +
	    "\n" +
	    "\n" +
	    "\n" +
	    "\n" +
	    "\n" +
	    "   Click on the \"Install a Form Kit\" \n"+
	    "   button. This will bring up the form kit\n" +
	    "   selection tool.\n" +
	    "\n" +
	    "      ^image:image3D:page_3_D:30%^" +
	    "\n" +
	    "\n" +
	    "\n" +
	    "\n" +
	    "\n" +
	    "\n" +
	    "\n" +
	    "\n" +
	    "\n" +
	    "   Find a form kit that matches your needs.\n" +
	    "   The list of available form kits will\n" +
	    "   grow over time.\n" +
		"^/view^" +
		"^/layout^";

    /**
     * The bold groups here open and close mid-sentence, so the text before and after each ^/group^
     * tag continues the same paragraph. The leading spaces on each following line keep the indent
     * of the numbered step.
     */
    private static final String PAGE4 =
    	"^layout:TestBookLayoutPage4^" +
	    "^view:init^" +
	    "\n" +
	    "\n" +
	    "\n" +
	    "\n" +
	    "^group:Header1BoldGroup:dynamicFont^" +
	    "2. Select Your Fundamental\n" +
	    "   Settings\n" +
	    "^/group^" +
	    "\n" +
	    "A. Click on the purple \"Fiscal Year\n" +
	    "   Manager\" icon " +
	    "^group:BoldGroup:dynamicFont^" +
	    "to set your Fiscal\n" +
	    "   calendar.\n" +
	    "^/group^" +
	    "   \n" +
	    "   ^image:image4A:page_4_A:25%^" +
	    "^tab:15^" +
	    "^image:image4B:page_4_B:20%^" +
	    "^tab:25^" + 
	    "^image:image4C:page_4_C:20%^" +
	    "\n" +
	    "\n" +
		"\n" +
		"\n" +
		"\n" +
		"\n" +
		"\n" +
		"\n" +
	    "\n" +
	    "\n" +
	    "   Follow the prompts to create your\n" +
	    "   first fiscal year, and set the number\n" +
	    "   of months for that year (the default\n" +
	    "   is 12)." +
	    "^group:BoldGroup:dynamicFont^" +
		" MAKE SURE YOU SET IT FOR THE\n" +
		"   EARLIEST YEAR YOU NEED. ONCE SET \n" +
		"   YOU CAN'T ADD EARLIER YEARS.\n" +
		"^/group^" +
		"   Now close the \"Fiscal Year\n" +
		"   Manager\" and you don't need to go\n" +
		"   back to it until it's time to add\n" +
		"   another year.\n" +
		"^/view^" +
		"^/layout^";
    
    /**
     * Uses the same pattern as PAGE4: an indented lettered step, then a row of three images joined
     * by tab tags, then bold warning text inside a group.
     */
    private static final String PAGE5 =
        "^layout:TestBookLayoutPage5^" +
	    "^view:init^" +
	    "\n" +
	    "\n" +
	    "\n" +
	    "\n" +
	    "B. Click on the Green  \"Currency\n" +
	    "   Exchange\" icon to" +
	    "^group:BoldGroup:dynamicFont^" +
	    " set your Home\n" +
	    "   Currency.\n" +
	    "^/group^" +
	    "   \n" +
	    "   ^image:image5A:page_5_A:40%^" +
	    "^tab:12^" +
	    "^image:image5B:page_5_B:20%^" +
	    "^tab:22^" +
	    "^image:image5C:page_5_C:20%^" +
	    "\n" +
	    "\n" +
	    "\n" +
	    "\n" +
	    "\n" +
	    "\n" +
	    "\n" +
	    "   Follow the prompts to set your\n" +
	    "   currency. " +
	    "^group:BoldGroup:dynamicFont^" +
		"MAKE SURE YOU SET IT FOR THE\n" +
		"   CORRECT CURRENCY. ONCE SET, IT\n" +
		"   CAN'T BE ALTERED.\n" +
		"^/group^" +
		"   Now you can add other trading\n" +
		"   currencies as needed. You can also\n" +
		"   leave it as a single currency system.\n" +
		"   You can always come back and add\n" +
		"   additional currencies later with this\n" +
		"   tool.\n" +
		"^/view^" +
		"^/layout^";
    
    private static final String PAGE6 =
        "^layout:TestBookLayoutPage6^" +
	    "^view:init^" +
	    "^group:Header1BoldGroup:dynamicFont^" +
	    "3. Get Ready To Customize\n" +
	    "^/group^" +
	    "\n" +
	    "\n" +
		"   Click on the Blue \"Change Period\"\n" +
		"   icon to " +
		"^group:BoldGroup:dynamicFont^" +
		"switch to an Accounting Period.\n" +
		"\n" +
		"^/group^" +
		"   ^image:image6A:page_6_A:20%^" +
		"^tab:15^" +
		"^image:image6B:page_6_B:20%^" +
		"^tab:30^" + 
		"^image:image6C:page_6_C:20%^" +
		"\n" +
		"\n" +
		"\n" +
		"\n" +
		"\n" +
		"\n" +
		"   Click on the button at the bottom \n" +
		"   marked, \"Go to First Period\". This\n" +
		"   will switch you into the first\n" +
		"   accounting period.\n" +
		"\n" +
		"   NOTE: Formever is time sensitive,\n" +
		"   so if you make a change in a given\n" +
		"   month, it will apply to that month and\n" +
		"   all future periods, but not\n" +
		"   previous periods. So it is recommended to\n" +
		"   do any form design in the very first\n" +
		"   period - the year start period (YSP) of \n" +
		"   your fiscal year.\n" +
		"\n" +
		"   The YSP is normally used for form design\n" +
		"   and journal entries for opening balances.\n" +
		"   Most data entry is normally done in\n" +
		"   'operational' periods e.g. JAN14.\n" +
		"^/view^" +
		"^/layout^";
    
    private static final String PAGE7 =
	    "^layout:TestBookLayoutPage7^" +
	    "^view:init^" +
		"\n" +
		"\n" +
		"\n" +
		"\n" +
		"\n" +
		"   You are now working and creating your very\n" +
		"   own system in Formever.\n" +
		"\n" +
		"^/view^" +
		"^/layout^";
    
    
    private static final String PAGE8 =
	    "^layout:TestBookLayoutPage7^" +
	    "^view:init^" +
		"\n" +
		"\n" +
		"\n" +
		"\n" +
		"\n" +
		"\n" +
		"\n" +
		"\n" +
		"\n" +
		"\n" +
		"\n" +
		"\n" + 
	    "^group:Header1BoldGroup:dynamicFont^" +
	    "               END\n" +
	    "^/group^" +
	    "\n" +
		"^/view^" +
		"^/layout^";
    
    /**
     * Its layout id must equal the value returned by getMessageLayoutID, because the constructor
     * looks up welcomeTitleText under that id.
     */
    private static final String MESSAGE_SCRIPT =
		"^layout:WelcomeBriefingBookMessages^" +
		"^view:messages^" +
		"^message:welcomeTitleText:HELP^" +
		"^message:welcomeCoverText:\n" +
		" Click here \n" +
		" to open " +
		"^^/view^" +
		"^/layout^";

    
    public FevWelcomeBriefingBookText() {
     	super();
	    // The title is read from the message layout instead of a literal, so it is whatever text
	    // the layout script manager holds for welcomeTitleText under this book's message layout
	    // id.
	    title = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "welcomeTitleText");
	    bookName = new FevString("Welcome Book");
    }
    
    @Override
    protected void loadPages() {
	    // A new list replaces any earlier one, so calling this again does not duplicate pages. The
	    // order of the adds is the page order of the book.
	    pages = new ArrayList<FevString>();
	    FevString aPage = new FevString(PAGE1);
	    pages.add(aPage);
	    aPage = new FevString(PAGE2);
	    pages.add(aPage);
	    aPage = new FevString(PAGE3);
	    pages.add(aPage);
	    aPage = new FevString(PAGE4);
	    pages.add(aPage);
	    aPage = new FevString(PAGE5);
	    pages.add(aPage);
	    aPage = new FevString(PAGE6);
	    pages.add(aPage);
	    aPage = new FevString(PAGE7);
	    pages.add(aPage);
	    aPage = new FevString(PAGE8);
	    pages.add(aPage);	    
    }

    @Override
    public FevImage getImage(String imageName) {
        // Every image this book requests is looked up only in the welcome book icon library, so
        // any name it asks for must exist there.
        return FevImageServices.getWelcomeBookIconImageLibrary().getFevImage(imageName);
    }
    
    /**
     * Wraps the constant in a new FevString on each call, so callers never share one instance.
     */
    public static FevString getStaticMessageScript() {
    	return new FevString(MESSAGE_SCRIPT);
    }    

    /**
     * Must stay equal to the layout id in MESSAGE_SCRIPT, since the constructor uses it to find
     * welcomeTitleText.
     */
    public static String getMessageLayoutID() {
        return "WelcomeBriefingBookMessages";
    }   
}
