/*
 * Holds one locale's layout, message and memo scripts, resolves lookups through an ordered chain
 * of other dictionaries, and serves the entries to a translation tool. Lookups first run a
 * one-time load hook that subclasses implement, then search this dictionary's own collections and,
 * on a miss, the override hierarchy from its last entry back to its first, recursing into each
 * entry's own chain. The add, replace and lock methods edit only this dictionary and raise the
 * changed flag, which callers clear with turnOffChangedFlag. Entries are grouped into major and
 * minor categories whose labels are later parsed back to select items. The dictionary also streams
 * itself as marker-bracketed version 0 data or prints its scripts as Java source.
 */
package com.lanrevel.fevgdi.layout.dictionaries;

import com.lanrevel.fevgdi.layout.FevLayoutParser;
import com.lanrevel.fevgdi.layout.FevLayoutScriptCollection;
import com.lanrevel.fevgdi.layout.FevMessageScriptCollection;
import com.lanrevel.fevgdi.layout.distate.FevDILayoutState;
import com.lanrevel.fevgdi.layout.distate.FevDIViewState;
import com.lanrevel.fevgdi.translation.FevTranslatable;
import com.lanrevel.fevgdi.translation.FevTranslatableItem;
import com.lanrevel.fevgdi.translation.FevTranslationPane;
import com.lanrevel.fevgdi.translation.dictionary.FevDictionaryChooserPanel;
import com.lanrevel.fevgdi.translation.dictionary.FevDictionaryLayoutTranslatableItem;
import com.lanrevel.fevgdi.translation.dictionary.FevDictionaryMemoTranslatableItem;
import com.lanrevel.fevgdi.translation.dictionary.FevDictionaryMessageTranslatableItem;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.tokenizers.FevStringTokenizer;
import com.lanrevel.util.Log;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Subclasses supply the name, the description and loadLayoutMessageAndMemoScripts; lookup order,
 * category labels and the stream format are all fixed in this class.
 */
public abstract class FevDictionary extends FevObject implements FevStreamable, FevTranslatable
{
   // Version constants
   private final static byte CURRENT_VERSION = 0;
   
   // Constants
   private final static int NUMBER_IN_SECTION = 40;
   /**
    * NUMBER_IN_SECTION is how many combined message IDs go into one message minor category, and
    * MESSAGE_PREFIX_LENGTH is how many leading characters of an ID appear in that category's
    * label; getMessageMinorCategories calls substring(0, 6) on IDs, so each combined
    * "layout.message" ID must be at least six characters long.
    */
   private final static int MESSAGE_PREFIX_LENGTH = 6;
   
   // Instance variables
   private byte version = CURRENT_VERSION;
   
   // Dictionary ID
   private FevDictionaryID dictionaryID;
   /**
    * Only stored and returned here; no method in this class consults it when building translatable
    * items.
    */
   private boolean translatable = true;
   
   // Layout, message, and memo scripts
   private FevLayoutScriptCollection layoutScriptCollection = new FevLayoutScriptCollection();
   private FevMessageScriptCollection messageScriptCollection = new FevMessageScriptCollection();
   /**
    * Keyed by the ID that FevLayoutParser reads from the memo script itself, so adding a script
    * whose ID is already present replaces the earlier one.
    */
   private HashMap<String,FevString> memoScripts = new HashMap<String,FevString>();
   
   // Dictionary initialization flag
   protected boolean dictionaryInitialized = false;
   /**
    * Set only while loadLayoutMessageAndMemoScripts runs, so a lookup made from inside the load
    * can be detected as re-entry.
    */
   protected boolean dictionaryBeingInitialized = false;

   // Dictionary override hierarchy
	private ArrayList<FevDictionary> overrideHierarchy = new ArrayList<FevDictionary>();
   
   // Indicates whether the dictionary was changed
   private boolean changed = false;
   
   /**
    * Returns false here; no code in this class reads it.
    */
   public boolean isDefaultDictionary()
	{
		return false;
	}
   
   
   public FevDictionary(FevDictionaryID dictionaryID)
   {
      this.dictionaryID = dictionaryID;
   }

   public FevDictionaryID getDictionaryID()
   {
      return dictionaryID;
   }
   
   public abstract FevString getDictionaryName();
   
   public FevLocale getLocale()
   {
      return dictionaryID.getLocale();
   }
   
   /**
    * True after any add or replace, or any lock call that changes state, since construction or the
    * last turnOffChangedFlag; read and read_V0 leave it untouched.
    */
   public boolean isChanged()
   {
      return changed;
   }
   
   public void turnOffChangedFlag()
   {
      changed = false;
   }
   
   public String getCountry()
   {
      return dictionaryID.getCountryCode();
   }
   
   public String getLanguage()
   {
      return dictionaryID.getLanguageCode();
   }
   
   public String getDisplayLanguage()
   {
      return dictionaryID.getDisplayLanguage();
   }
   
   public String getVariant()
   {
      return dictionaryID.getVariant();
   }
   
   public abstract FevString getDictionaryDescription();

	/**
	 * Returns the list itself, so changes a caller makes to it change this dictionary's lookups;
	 * lookups read it from the last index to the first, so later entries take precedence.
	 */
	public ArrayList<FevDictionary> getOverrideHierarchy()
	{
		return overrideHierarchy;
	}
   
   /**
    * Stores the caller's list by reference. The cached messageIDs, memoIDs and layoutIDs lists are
    * not reset here, so categories already computed keep the previous hierarchy's contents.
    */
   public void setOverrideHierarchy(ArrayList<FevDictionary> overrideHierarchy)
	{
		this.overrideHierarchy = overrideHierarchy;
	}
   
   public boolean isTranslatable()
   {
      return translatable;
   }

   /**
    * This function sets whether a dictionary is translatable or not.
    * 
    * @param translatable - whether the dictionary is translatable or not.
    */
   public void setTranslatable(boolean translatable)
   {
      this.translatable = translatable;
   }

   /**
    * Called at the start of every lookup. A re-entrant call is treated as fatal: it prints the
    * current stack and terminates the JVM. Whether loading runs again on a later call depends on
    * dictionaryInitialized, which this method only reads; read_V0 sets it, and as a protected
    * field a subclass may set it too.
    */
   private void initializeDictionaryIfNecessary()
   {
      // Flag an error if we are attempting to recursively initialize the dictionary
      if (dictionaryBeingInitialized)
      {
         System.out.printf("Initialization loop getting dictionary entry");
         ArrayList<String> stackTrace = Log.getStackTrace(new Throwable());
         for (String s : stackTrace)
         {
            System.out.println(s);
         }
         System.out.println("Exiting code");
         // System.exit(0) ends the process with status 0, so callers never see a return from this
         // branch.
         System.exit(0);
      }
      
      if (!dictionaryInitialized)
      {
         // Set the initialization flag to guard against recursive calls during initialization
         // (i.e. calls to getLayoutScript when loading scripts)
         dictionaryBeingInitialized = true;

         loadLayoutMessageAndMemoScripts();
         
         dictionaryBeingInitialized = false;
      }
   }
   
   public boolean isDictionaryInitialized()
   {
      return dictionaryInitialized;
   }
   
   protected abstract void loadLayoutMessageAndMemoScripts();

	/**
	 * Same call as replaceLayoutScript: the collection adds the script or replaces the one with
	 * the same layout ID, and changed is set either way.
	 */
	public void addLayoutScript(FevString layoutScript)
	{
		layoutScriptCollection.addOrReplaceLayoutScript(layoutScript);
      changed = true;
	}

   public void addMessageScript(FevString messageScript)
	{
		messageScriptCollection.addMessageScript(messageScript);
      changed = true;
	}
   
	/**
	 * Parses the script with no parent (null) only to read its layout ID, which becomes the map
	 * key; identical in effect to replaceMemoScript.
	 */
	public void addMemoScript(FevString memoScript)
	{
		FevLayoutParser memoLayoutParser = new FevLayoutParser(null, memoScript);
		FevDILayoutState layoutState = memoLayoutParser.getLayoutState();
		String memoID = layoutState.getID();
		memoScripts.put(memoID, memoScript);
      changed = true;
	}

   public void replaceLayoutScript(FevString layoutScript)
	{
		layoutScriptCollection.addOrReplaceLayoutScript(layoutScript);
      changed = true;
	}
   
   /**
    * The collection reports whether the lock state actually changed, and changed is raised only on
    * a real change, so re-locking an already locked script does not mark the dictionary dirty.
    */
   public void lockLayoutScript(String layoutScriptID, boolean locked)
	{
		boolean layoutScriptChanged = layoutScriptCollection.lockLayoutScript(layoutScriptID, locked);
      changed = changed || layoutScriptChanged;
	}
   
   public boolean isLayoutScriptLocked(String layoutScriptID)
   {
      return layoutScriptCollection.isLayoutScriptLocked(layoutScriptID);
   }

	/**
	 * Writes a message into this dictionary even if its layout so far exists only in the override
	 * hierarchy or nowhere.
	 */
	public void replaceMessageScript(String messageLayoutID, String messageID, FevString messageScript)
	{
		if (!messageScriptCollection.isMessageLayoutIDInCollection(messageLayoutID))
		{
			// Builds an empty message layout (ID "Main" gives
			// "^layout:Main^^view:messages^^/view^^/layout^") so that replaceOrAddMessageText has
			// a layout in this collection to put the message into; addMessageScript also raises
			// changed.
			FevStringBuilder sb = new FevStringBuilder();
			sb.append(String.format("^layout:%s^", messageLayoutID));
			sb.append("^view:messages^");
			sb.append("^/view^");
			sb.append("^/layout^");

			FevString messageLayout = sb.toFevString();
			addMessageScript(messageLayout);
		}

		messageScriptCollection.replaceOrAddMessageText(messageLayoutID, messageID, messageScript);
      changed = true;
	}
   
   

   

	/**
	 * Unlike replaceMessageScript, a missing layout is copied whole from the override hierarchy,
	 * so the message being locked exists locally with its inherited text before its lock state is
	 * set.
	 */
	public void lockMessageScript(String messageLayoutID, String messageID, boolean locked)
	{
		if (!messageScriptCollection.isMessageLayoutIDInCollection(messageLayoutID))
		{
			// getMessageScriptFromOverrideHierarchy logs fatally and returns null when no entry of
			// the hierarchy holds this layout, and that result is handed straight to
			// addMessageScript.
			FevString messageLayout = getMessageScriptFromOverrideHierarchy(messageLayoutID);
			addMessageScript(messageLayout);
		}
		
		boolean messageChanged = messageScriptCollection.lockMessageText(messageLayoutID, messageID, locked);
      changed = changed || messageChanged;
	}

	/**
	 * The lock is expressed in the script text itself, by the view header "^view:memo:locked^"
	 * versus "^view:memo^". The memo may come from the override hierarchy; after the edit it is
	 * stored in this dictionary's own map under memoLayoutName, so locking an inherited memo
	 * creates a local copy.
	 */
	public void lockMemoScript(String memoLayoutName, boolean locked)
	{
		FevString memoLayout = getMemoLayout(memoLayoutName);
		FevString ex = new FevString("^view:memo:locked");
		// The search omits the closing caret, so any view header beginning with
		// "^view:memo:locked" counts as locked.
		int lockedViewIndex = memoLayout.indexOf(ex, 0);
		boolean scriptLocked = lockedViewIndex >= 0;

		// Returning when the requested state already holds keeps changed from being raised for a
		// no-op.
		if (locked && scriptLocked) return;
		if (!locked && !scriptLocked) return;

		FevString updatedMemoLayout = memoLayout;
		if (locked)
		{
			// Only the exact header "^view:memo^" is rewritten, and the edited text is taken from
			// replace's return value.
			updatedMemoLayout = updatedMemoLayout.replace(new FevString("^view:memo^"), new FevString(
					"^view:memo:locked^"));
		}
		else
		{
			updatedMemoLayout = updatedMemoLayout.replace(new FevString("^view:memo:locked^"), new FevString(
					"^view:memo^"));
		}
		memoScripts.put(memoLayoutName, updatedMemoLayout);
      changed = true;
	}

	public void replaceMemoScript(FevString memoScript)
	{
		FevLayoutParser memoLayoutParser = new FevLayoutParser(null, memoScript);
		FevDILayoutState layoutState = memoLayoutParser.getLayoutState();
		String memoID = layoutState.getID();
		memoScripts.put(memoID, memoScript);
      changed = true;
	}

	/**
	 * Returns the text of a message with any proxies substitutions (e.g. the contents of ~COLON~) performed.
	 * This is text suitable for display to the user.
     * 
	 */
	public FevString getMessageText(String messageLayoutID, String messageID)
	{
		FevString messageText = getMessageTextWithoutProxySubstitutions(messageLayoutID, messageID);
		
		messageText = doStandardProxySubstitutions(messageText);

		return messageText;
	}

	/**
	 * Replaces the ~COLON~ and ~SEMICOLON~ proxies in the message text with
	 * their characters.
	 */
	private FevString doStandardProxySubstitutions(FevString messageText)
	{
		// Collects the proxies found in the text, then replaces only ~COLON~ with ":" and
		// ~SEMICOLON~ with ";"; every other proxy stays in the returned text. For example
		// "Name~COLON~" becomes "Name:".
		ArrayList<FevString> proxies = messageText.getProxies();
		for (FevString proxy : proxies)
		{	
			// Perform colon substitution if necessary
			if (proxy.equals("~COLON~"))
			{
				messageText = messageText.replace(proxy, new FevString(":"));
			}
			else if (proxy.equals("~SEMICOLON~"))
			{
				messageText = messageText.replace(proxy, new FevString(";"));
			}
		}
		
		return messageText;
	}

   /**
    * This function returns the message text with no proxy substitutions performed.  
    * This text is suitable for performance in the message text translation phase
    * of the GDI Translation Tool.
    */
	public FevString getMessageTextWithoutProxySubstitutions(String messageLayoutID, String messageID)
	{
		initializeDictionaryIfNecessary();
      
      // Search our dictionary for the message script
      FevString messageText = messageScriptCollection.getMessageText(messageLayoutID, messageID);

      // If we couldn't find the message in this dictionary, look in the override hierarchy
      if (messageText == null)
      {
         boolean found = false;
         // Walks the hierarchy from its last entry to its first, and each entry's call searches
         // that dictionary's own chain in turn, so the first hit along this depth-first path wins.
         // With a hierarchy [base, regional], a message missing here is taken from regional before
         // base.
         for (int i=overrideHierarchy.size()-1; i>=0; i--)
         {
            FevDictionary superDictionary = overrideHierarchy.get(i);
            messageText = superDictionary.getMessageTextWithoutProxySubstitutions(messageLayoutID, messageID);
            if (messageText != null)
            {
               found = true;
               break;
            }
         }
         // Returns null when no dictionary along the chain holds the message.
         if (!found)
         {
            return null;
         }
         else
         {
            return messageText;
         }
      }

		return messageText;
	}
	
	/**
	 * The layout is looked up here first, then in the hierarchy from the last entry back; the
	 * first dictionary holding the layout ID decides, even if its flag is off. An ID found nowhere
	 * is logged as fatal, after which the method returns false.
	 */
	public boolean isMessageLayoutFlaggedAsNoTranslate(String messageLayoutID)
	{
		if (messageScriptCollection.isMessageLayoutIDInCollection(messageLayoutID))
		{
			return messageScriptCollection.isMessageLayoutFlaggedAsNoTranslate(messageLayoutID);
		}
		else
		{
			// Search the override hierarchy for the message layout ID
			for (int i=overrideHierarchy.size()-1; i>= 0; i--)
			{
				FevDictionary dictionary = overrideHierarchy.get(i);
				if (dictionary.messageScriptCollection.isMessageLayoutIDInCollection(messageLayoutID))
				{
					return dictionary.messageScriptCollection.isMessageLayoutFlaggedAsNoTranslate(messageLayoutID);
				}
			}
			Log.fatal("Unknown message layout ID: %s", messageLayoutID);
			return false;			
		}
	}

	/**
	 * Same lookup shape as getMessageTextWithoutProxySubstitutions: own collection first, then the
	 * hierarchy from its last entry back, recursing; null when no dictionary has the layout ID.
	 */
	public FevString getLayoutScript(String layoutID)
	{
		initializeDictionaryIfNecessary();
      
		FevString layoutText = layoutScriptCollection.getLayoutScript(layoutID);
		
      // If we couldn't find the text in this dictionary, look in the override hierarchy
      if (layoutText == null)
      {
         boolean found = false;
         for (int i=overrideHierarchy.size()-1; i>=0; i--)
         {
            FevDictionary superDictionary = overrideHierarchy.get(i);
            layoutText = superDictionary.getLayoutScript(layoutID);
            if (layoutText != null)
            {
               found = true;
               break;
            }
         }
         if (!found)
         {
            return null;
         }
         else
         {
            return layoutText;
         }
      }

		return layoutText;
	}

	/**
	 * Same search for memo scripts keyed by memo ID; lockMemoScript relies on it to reach
	 * inherited memos.
	 */
	public FevString getMemoLayout(String memoLayoutName)
	{
      initializeDictionaryIfNecessary();
      
		FevString memoLayout = memoScripts.get(memoLayoutName);
		
      // If we couldn't find the text in this dictionary, look in the override hierarchy
      if (memoLayout == null)
      {
         boolean found = false;
         for (int i=overrideHierarchy.size()-1; i>=0; i--)
         {
            FevDictionary superDictionary = overrideHierarchy.get(i);
            memoLayout = superDictionary.getMemoLayout(memoLayoutName);
            if (memoLayout != null)
            {
               found = true;
               break;
            }
         }
         if (!found)
         {
            return null;
         }
         else
         {
            return memoLayout;
         }
      }
		
		return memoLayout;
	}

   /**
    * Writes the layout read_V0 expects: start marker, version byte, dictionary ID, layout
    * collection, message collection, memo count, each memo wrapped in handle markers, then the end
    * marker. The changed flag, the override hierarchy and the translatable flag are not written.
    */
   @Override
   public void write(FevOutputStream out) throws FevStreamException
   {
      // 12010 and 12011 bracket the record, and read checks the same values, so changing one side
      // means changing the other.
      out.writeMarker((short) 12010);
      out.writeByte(version);
      dictionaryID.write(out);
      layoutScriptCollection.write(out);
      messageScriptCollection.write(out);
      
      // Write the memo scripts
      int memoHandle = 0;
      out.writeInt(memoScripts.size());
      Iterator<String> keyIterator = memoScripts.keySet().iterator();
      while (keyIterator.hasNext())
      {
         String key = keyIterator.next();
         FevString memoScript = memoScripts.get(key);
         // Handles are numbered 0, 1, 2 and so on in iteration order, and read_V0 expects exactly
         // that sequence; the key is stored with each script, so the unspecified HashMap order
         // does not matter when reading.
         out.writeHandleStartMarker(memoHandle);
         out.writeString(key);
         memoScript.write(out);
         out.writeHandleEndMarker(memoHandle++);
      }
      
      out.writeMarker((short) 12011);
   }

   @Override
   public void read(FevInputStream in) throws FevStreamException
   {
      // Dispatches on the streamed version byte; only version 0 is understood, and any other value
      // is logged as fatal without reading a body.
      in.readMarker((short) 12010);
      byte streamedVersion = in.readByte();
      switch (streamedVersion)
      {
         case 0:
            read_V0(in);
            break;
            
         default:
            Log.fatal("Unknown version: %d", streamedVersion);
            break;
      }
      in.readMarker((short) 12011);
      
      // After a read the in-memory version is reset to CURRENT_VERSION, so a later write uses the
      // current format whatever was read.
      version = CURRENT_VERSION;
      
      // Turn off the currently-being-initialized flag
      dictionaryBeingInitialized = false;
   }

   /**
    * Expects the stream positioned just after the version byte. It replaces the ID and both
    * collections, but adds memos into the existing map, so entries already present stay unless a
    * streamed memo has the same key.
    */
   public void read_V0(FevInputStream in) throws FevStreamException
   {
      dictionaryID = new FevDictionaryID(in);
      layoutScriptCollection = new FevLayoutScriptCollection(in);
      messageScriptCollection = new FevMessageScriptCollection(in);
      
      // Read the memo scripts
      int numberMemoScripts = in.readInt();
         
      // Each memo must sit between handle markers numbered by its position, matching the counter
      // in write.
      for (int i=0; i<numberMemoScripts; i++)
      {
         in.readHandleStartMarker(i);
         String key = in.readString();
         FevString memoScript = FevString.constructFevStringFromInputStream(in);
         in.readHandleEndMarker(i);
         
         memoScripts.put(key, memoScript);
      }
      
      // A dictionary read from a stream counts as loaded, so initializeDictionaryIfNecessary never
      // calls loadLayoutMessageAndMemoScripts for it.
      dictionaryInitialized = true;
      dictionaryBeingInitialized = false;
   }

   /**
    * Field initializers run before this body, so the collections and memo map exist when read
    * fills them; the override hierarchy starts empty.
    */
   public FevDictionary(FevInputStream in) throws FevStreamException
   {
      read(in);
   }
   
   
   /**
    * Debug listing of this dictionary's own messages: each layout ID, an underline of '=' as long
    * as the ID, then each message's tokens indented three spaces, with a blank line after each
    * message and each layout. Dictionaries in the override hierarchy are not included.
    */
   public void dumpMessageTexts()
   {
      ArrayList<String> messageLayoutIDs = messageScriptCollection.getMessagesLayoutIDs();
      for (String messageLayoutID : messageLayoutIDs)
      {
         System.out.printf("%s:\n", messageLayoutID);
         
         FevString underline = FevString.getCharRepetition(FevChar.EQUAL, messageLayoutID.length());
         System.out.printf("%s\n\n", underline);
         
         ArrayList<FevString> messageTexts = messageScriptCollection.getMessagesForDebugAndUtilityPrograms(messageLayoutID);
         for (FevString messageText : messageTexts)
         {
            FevStringTokenizer tokenizer = new FevStringTokenizer(messageText);
            ArrayList<FevString> lines = tokenizer.getTokens();
            for (FevString line : lines)
            {
               System.out.printf("   %s\n", line);
            }
            System.out.println();
         }
         System.out.println();
      }
   }
   
   /**
    * Same listing format for this dictionary's memo scripts, in HashMap key order.
    */
   public void dumpMemoTexts()
   {
      Iterator<String> memoIterator = memoScripts.keySet().iterator();
      while (memoIterator.hasNext())
      {
         String memoID = memoIterator.next();

         System.out.printf("%s:\n", memoID);
         
         FevString underline = FevString.getCharRepetition(FevChar.EQUAL, memoID.length());
         System.out.printf("%s\n\n", underline);
         
         FevString memo = memoScripts.get(memoID);
         FevStringTokenizer tokenizer = new FevStringTokenizer(memo);
         ArrayList<FevString> lines = tokenizer.getTokens();
         for (FevString line : lines)
         {
            System.out.printf("   %s\n", line);
         }
         System.out.println();
      }
   }
   
   /**
    * Prints Java source that would rebuild this dictionary's message scripts: a
    * loadLayoutMessageScripts method calling addMessageScript for each layout, followed by one
    * MESSAGE_SCRIPTS_<ID> string constant per layout that reproduces the layout and messages view
    * framing.
    */
   public void formatMessageTexts(PrintStream printStream)
   {
      ArrayList<String> messageLayoutIDs = messageScriptCollection.getMessagesLayoutIDs();

      // Print Java code for loading the messages
      printStream.printf("private void loadLayoutMessageScripts()\n");
      printStream.printf("{\n");
      for (String messageLayoutID : messageLayoutIDs)
      {
         printStream.printf("   addMessageScript(new FevString(MESSAGE_SCRIPTS_%s));\n", messageLayoutID);
      }
      printStream.printf("}\n\n");
      
      // Print each individual message script declaration
      for (String messageLayoutID : messageLayoutIDs)
      {
         printStream.printf("private static final String MESSAGE_SCRIPTS_%s =\n", messageLayoutID);
         printStream.printf("\"^layout:%s^\" +\n", messageLayoutID);
         printStream.printf("\"^view:messages^\" +\n");
         
         // Inside each constant every message unit becomes one or more quoted fragments joined
         // with "+".
         ArrayList<FevString> messageUnitStrings = messageScriptCollection.getMessageUnitStringsForDebugAndUtilityPrograms(messageLayoutID);
         for (FevString messageUnitString : messageUnitStrings)
         {
            FevStringTokenizer tokenizer = new FevStringTokenizer(messageUnitString);
            ArrayList<FevString> lines = tokenizer.getTokens();
            for (int i=0; i<lines.size(); i++)
            {
               FevString line = lines.get(i);
               
               // Write any quote marks with appropriate Java escape characters
               line = line.replace(new FevString("\""), new FevString("\\\""));
               
               // If this is the first string in the message add a delimiter
               if (i == 0) 
               {
                  // The tokens of a unit are rejoined into one caret-delimited unit: the first
                  // gets a leading "^", later ones a leading backslash-n pair that the generated
                  // Java literal reads as a newline, and the last a trailing "^". Tokens "Hello"
                  // and "World" yield "^Hello" and "\nWorld^"; a single token "Hi" yields "^Hi^".
                  line = FevString.EMPTY.concat("^").concat(line);
               }
               if (i > 0)
               {
                  line = FevString.EMPTY.concat("\\n").concat(line);
               }
               
               // If this is the last string in the message add a delimiter
               if (i==lines.size()-1)
               {
                  line = line.concat("^");
               }
               
               printStream.printf("   \"%s\" +\n", line);               
            }
         }
         
         printStream.printf("\"^/view^\" +\n");
         printStream.printf("\"^/layout^\" ;\n");
      }
   }
   
   /**
    * Prints a loadLayoutMemoScripts method calling addMemoScript for every memo ID, then one
    * MEMO_SCRIPT_<ID> constant per memo, walking the unchanged key set once for each part.
    */
   public void formatMemoTexts(PrintStream printStream)
   {
      Iterator<String> memoIterator = memoScripts.keySet().iterator();
      printStream.printf("\n\n\nprivate void loadLayoutMemoScripts()\n");
      printStream.printf("{\n");
      while (memoIterator.hasNext())
      {
         String memoID = memoIterator.next();

         printStream.printf("   addMemoScript(new FevString(MEMO_SCRIPT_%s));\n",
               memoID);
      }
      printStream.printf("}\n\n");
      
      memoIterator = memoScripts.keySet().iterator();
      while (memoIterator.hasNext())
      {
         String memoID = memoIterator.next();
         FevString memoScript = memoScripts.get(memoID);
         
         // Escape any quote marks
         memoScript = memoScript.replace(new FevString("\""), new FevString("\\\""));
         
         printStream.printf("public static String MEMO_SCRIPT_%s = \n", memoID);

         FevStringTokenizer tokenizer = new FevStringTokenizer(memoScript);
         ArrayList<FevString> lines = tokenizer.getTokens();
         for (int lineNumber=0; lineNumber<lines.size(); lineNumber++)
         {
            FevString line = lines.get(lineNumber);
            
            // Every token is emitted as a quoted literal ending in a newline escape, joined by " +
            // " and closed by ";" after the last, so tokens A and B print as "A\n" + "B\n";.
            printStream.printf("   \"%s\\n\"", line);
            if (lineNumber<lines.size()-1)
            {
               printStream.printf(" + \n");
            }
            else
            {
               printStream.printf(";");
            }
         }
         printStream.println();
      }
   }


   private static final FevString MAJOR_CATEGORY_MESSAGES = new FevString("Messages");
   private static final FevString MAJOR_CATEGORY_MEMOS = new FevString("Memos");
   private static final FevString MAJOR_CATEGORY_LAYOUTS = new FevString("Layouts");
   /**
    * Lazily built, sorted caches of combined IDs from this dictionary and its hierarchy; the
    * getters below fill them on first use and nothing clears them, so scripts added afterwards do
    * not appear in categories or item lists.
    */
   private ArrayList<FevString> messageIDs;
   private ArrayList<FevString> memoIDs;
   private ArrayList<FevString> layoutIDs;


   /**
    * This function returns a list of major categories to be used when displaying a 
    * structured tree view in a GUI widget.
    */
   @Override
   public ArrayList<FevString> getMajorCategories()
   {
      ArrayList<FevString> majorCategories = new ArrayList<FevString>();
      majorCategories.add(MAJOR_CATEGORY_MESSAGES);
      majorCategories.add(MAJOR_CATEGORY_MEMOS);
      majorCategories.add(MAJOR_CATEGORY_LAYOUTS);
      return majorCategories;
   }

   /**
    * Return a list of minor categories for the major category.
    */
   @Override
   public ArrayList<FevString> getMinorCategories(FevString majorCategory)
   {
      // Returns the minor categories of one of the three labels from getMajorCategories; an
      // unknown label is logged as fatal and null is returned.
      ArrayList<FevString> minorCategories = new ArrayList<FevString>();
      
      switch (majorCategory.toString())
      {
         case "Messages":
            minorCategories = getMessageMinorCategories();
            break;

         case "Memos":
            minorCategories = getMemoMinorCategories();
            break;
            
         case "Layouts":
            minorCategories = getLayoutMinorCategories();
            break;
            
         default:
            Log.fatal("Unknown major category: %s", majorCategory);
            return null;
      }
      return minorCategories;
   }

   /**
    * Fixed letter ranges; getLayoutTranslatableItems reads characters 0 and 2 of each label as the
    * inclusive bounds.
    */
   private ArrayList<FevString> getLayoutMinorCategories()
   {
      ArrayList<FevString> layoutMinorCategories = new ArrayList<FevString> ();
      
      layoutMinorCategories.add(new FevString("A-M"));
      layoutMinorCategories.add(new FevString("N-Z"));
      
      return layoutMinorCategories;
   }

   /**
    * Splits the sorted combined message IDs into sections of NUMBER_IN_SECTION, labelled "<first
    * prefix>(<first index>)-<last prefix>(<last index>)". With 45 IDs the labels cover (0)-(39)
    * and (40)-(44); with 80 IDs both sections close inside the loop and the check after it adds
    * nothing; with no IDs the list is empty.
    */
   private ArrayList<FevString> getMessageMinorCategories()
   {
      ArrayList<FevString> messageMinorCategories = new ArrayList<FevString> ();
      ArrayList<FevString> messageLayoutIDWithMessageIDs = getMessageLayoutMessageIDCombinations();
      
     // Each minor category covers a section of message IDs, named by the prefixes of its
     // first and last message IDs followed by their indexes in parentheses.
     FevString minorCategory = FevString.EMPTY;
     for (int messageIndex=0; messageIndex<messageLayoutIDWithMessageIDs.size(); messageIndex++)
     {
        if(messageIndex % NUMBER_IN_SECTION == 0)
        {
           FevString indexSuffix = new FevString('(').concat(new FevString(messageIndex)).concat(')');
           // Reads the messageIDs field directly, which works because
           // getMessageLayoutMessageIDCombinations above has just filled it with the same list.
           minorCategory = messageIDs.get(messageIndex).substring(0, MESSAGE_PREFIX_LENGTH).concat(indexSuffix);
        }
        
        if((messageIndex+1)%NUMBER_IN_SECTION == 0)
        {
           FevString indexSuffix = new FevString('(').concat(new FevString(messageIndex)).concat(')');
           minorCategory = minorCategory.concat(FevChar.MINUS).concat(messageIDs.get(messageIndex).substring(0, MESSAGE_PREFIX_LENGTH));
           minorCategory = minorCategory.concat(indexSuffix);
           messageMinorCategories.add(minorCategory);
           minorCategory = FevString.EMPTY;
        }
     }
     
     // If the last section is still open, complete it with the last message ID
     if (minorCategory.length() > 0)
     {
        // An open section has a nonempty label because it starts with the six-character prefix,
        // while a closed one was reset to EMPTY.
        int lastIndex = messageLayoutIDWithMessageIDs.size()-1;
        FevString indexSuffix = new FevString('(').concat(new FevString(lastIndex)).concat(')');
        minorCategory = minorCategory.concat(FevChar.MINUS).concat(messageIDs.get(lastIndex).substring(0, MESSAGE_PREFIX_LENGTH));
        minorCategory = minorCategory.concat(indexSuffix);
        messageMinorCategories.add(minorCategory);
     }
     
      return messageMinorCategories;
   }

   /**
    * Fixed letter ranges for memos, matched against the upper-cased first letter of each memo ID;
    * an ID whose first character is outside A to Z falls into no range.
    */
   private ArrayList<FevString> getMemoMinorCategories()
   {
      ArrayList<FevString> memoMinorCategories = new ArrayList<FevString>();
      memoMinorCategories.add(new FevString("A-C"));
      memoMinorCategories.add(new FevString("D-M"));
      memoMinorCategories.add(new FevString("N-R"));
      memoMinorCategories.add(new FevString("S-Z"));
      return memoMinorCategories;
   }

   /**
    * Searches only the hierarchy, last entry first, for a dictionary whose message collection has
    * the layout and returns that layout script; logs fatally and returns null if none does.
    */
   private FevString getMessageScriptFromOverrideHierarchy(String messageLayoutID)
   {
      // Search our override hierarchy for this message layout
      ArrayList<FevDictionary> overrideHierarchy = getOverrideHierarchy();

      for (int i = overrideHierarchy.size() - 1; i >= 0; i--)
      {
         // Use the override dictionary
         FevDictionary overrideDictionary = overrideHierarchy.get(i);
         if (overrideDictionary.messageScriptCollection.isMessageLayoutIDInCollection(messageLayoutID))
         {
            FevString messageLayout = overrideDictionary.messageScriptCollection.getMessageLayout(messageLayoutID);
            if (messageLayout != null)
            {
               return messageLayout;
            }
         }
      }
      
      Log.fatal("Couldn't find message layout in override hierarchy: %s", messageLayoutID);
      return null;
   }

   /**
    * Makes two passes over every major and minor category: the first only counts items for the
    * progress total, the second asks each item for a translation of its source text and stores it.
    * getTranslatableItems builds the items afresh on each pass.
    */
   @Override
   public void translateAllWithGoogle(FevTranslationPane translationPane)
   {
      ArrayList<FevString> majorCategories = getMajorCategories();
      
      int totalCount = 0;
      for (FevString majorCategory : majorCategories)
      {
         ArrayList<FevString> minorCategories = getMinorCategories(majorCategory);
         for (FevString minorCategory : minorCategories)
         {
            ArrayList<FevTranslatableItem> translatableItems = 
                  getTranslatableItems(majorCategory, minorCategory, translationPane);
            for (FevTranslatableItem translatableItem : translatableItems)
            {
               totalCount++;
            }
         }
      }
       
      int currentCount = 0;
      for (FevString majorCategory : majorCategories)
      {
         ArrayList<FevString> minorCategories = getMinorCategories(majorCategory);
         for (FevString minorCategory : minorCategories)
         {
            ArrayList<FevTranslatableItem> translatableItems = 
                  getTranslatableItems(majorCategory, minorCategory, translationPane);
            for (FevTranslatableItem translatableItem : translatableItems)
            {
               FevString sourceText = translatableItem.getSourceText();
               
               FevString translatedText = translatableItem.getTranslatedLayoutTextFromGoogle(sourceText);
               
               // An empty result counts as untranslated and is only logged, so the progress count
               // advances only on success and can finish below the total.
               if (translatedText.length() > 0)
               {
                  currentCount++;
                  translatableItem.setTranslatedText(translatedText);
                  
                  FevDictionaryChooserPanel parentDictionaryChooserPanel =
                        translationPane.getParentDictionaryChooserPanel();
                  ArrayList<FevString> progressStrings = new ArrayList<FevString>();
                  FevString progressCountString = FevString.format("Translating %d of %d", 
                        currentCount, totalCount);
                  progressStrings.add(progressCountString); 
                  
                  
                  // Progress shows three strings: "Translating n of total", then the major and the
                  // minor category.
                  progressStrings.add(majorCategory);
                  progressStrings.add(minorCategory);
                  parentDictionaryChooserPanel.setProgressText(progressStrings);
               }
               else
               {
                  Log.info("Text not translated : %s", sourceText);
               }
            }
         }
      }
   }

   @Override
   public ArrayList<FevTranslatableItem> getTranslatableItems(FevString majorCategory, FevString minorCategory, 
         FevTranslationPane translationPane)
   {
      // Dispatches by the same three labels as getMinorCategories; an unknown label is logged as
      // fatal and null is returned.
      switch (majorCategory.toString())
      {
         case "Messages":
            return getMessageTranslatableItems(minorCategory, translationPane);

         case "Memos":
            return getMemoTranslatableItems(minorCategory, translationPane);
            
         case "Layouts":
            return getLayoutTranslatableItems(minorCategory, translationPane);
            
         default:
            Log.fatal("Unknown major category: %s", majorCategory);
            return null;
      }
   }

   /**
    * Recovers the index range from a label made by getMessageMinorCategories and returns items for
    * every combined ID in that inclusive range whose message layout is not marked no-translate.
    */
   private ArrayList<FevTranslatableItem> getMessageTranslatableItems(FevString minorCategory,
         FevTranslationPane translationPane)
   {
      // Get the list of all message IDs
      ArrayList<FevString> messageLayoutMessageIDCombinations = getMessageLayoutMessageIDCombinations();
      
      // Get the indexes into the message layout combinations
      int firstLeftParenthesisIndex = minorCategory.indexOf(FevChar.LEFT_PARENTHESIS);
      // Each search starts from the previous match, so for "abcdef(40)-ghijkl(44)" the two
      // parenthesised parts give "40" and "44".
      int firstRightParenthesisIndex = minorCategory.indexOf(FevChar.RIGHT_PARENTHESIS, firstLeftParenthesisIndex);
      int secondLeftParenthesisIndex = minorCategory.indexOf(FevChar.LEFT_PARENTHESIS, firstRightParenthesisIndex);
      int secondRightParenthesisIndex = minorCategory.indexOf(FevChar.RIGHT_PARENTHESIS, secondLeftParenthesisIndex);

      FevString index1String = minorCategory.substring(firstLeftParenthesisIndex+1, firstRightParenthesisIndex);
      FevString index2String = minorCategory.substring(secondLeftParenthesisIndex+1, secondRightParenthesisIndex);
      
      int index1 = index1String.decodeToInt();
      int index2 = index2String.decodeToInt();
      
      ArrayList<FevTranslatableItem> messageTranslatableItems = new ArrayList<FevTranslatableItem>();
      // Indexes refer to the cached sorted list, so the label must have been made from that same
      // list; 40 and 44 select five entries.
      for (int messageIndex=index1; messageIndex<=index2; messageIndex++)
      {
         FevString messageLayoutMessageIDCombination = messageLayoutMessageIDCombinations.get(messageIndex);
         FevDictionaryMessageTranslatableItem translatableItem =
               new FevDictionaryMessageTranslatableItem(this, minorCategory.toString(),
                  messageLayoutMessageIDCombination.toString(), translationPane);
         
         // Only add the message if its message layout isn't "no translate"
         String messageLayoutID = translatableItem.getMessageLayoutID();
         // The item is created before the check because the layout ID is read back from the item.
         if (!isMessageLayoutIDNotToTranslate(messageLayoutID))
         {
            messageTranslatableItems.add(translatableItem);
         }
      }
      
      return messageTranslatableItems;
   }
   
   /**
    * Selects memos whose upper-cased first letter lies between characters 0 and 2 of the label,
    * inclusive; "D-M" takes "dialog" and "Menu" but not "Notes".
    */
   private ArrayList<FevTranslatableItem> getMemoTranslatableItems(FevString minorCategory,
         FevTranslationPane translationPane)
   {
      ArrayList<FevTranslatableItem> memoTranslatableItems = new ArrayList<FevTranslatableItem>();
      
      // See if each memo ID is in this minor category
      FevChar startLetter = minorCategory.charAt(0);
      FevChar endLetter = minorCategory.charAt(2);
      
      ArrayList<FevString> memoIDs = getMemoIDs();
      for (FevString memoID : memoIDs)
      {
         FevChar firstLetter = new FevString(memoID.toUpperCase()).charAt(0);
         // Comparison is by char value, so only letters can fall inside the fixed ranges.
         boolean inRange = startLetter.getChar() <= firstLetter.getChar() && firstLetter.getChar() <= endLetter.getChar(); 
         if (inRange)
         {
            FevDictionaryMemoTranslatableItem dictionaryMemoTranslatableItem = 
                  new FevDictionaryMemoTranslatableItem(this, memoID.toString(), translationPane);
            memoTranslatableItems.add(dictionaryMemoTranslatableItem);
         }
      }
      
      return memoTranslatableItems;
   }
   
   /**
    * Same letter-range selection as getMemoTranslatableItems, applied to the combined layout IDs.
    */
   private ArrayList<FevTranslatableItem> getLayoutTranslatableItems(FevString minorCategory,
         FevTranslationPane translationPane)
   {
      FevChar startLetter = minorCategory.charAt(0);
      FevChar endLetter = minorCategory.charAt(2);
      
      ArrayList<FevString> layoutIDs = getLayoutIDs();
      ArrayList<FevTranslatableItem> layoutTranslatableItems = new ArrayList<FevTranslatableItem>();
      for (FevString layoutID : layoutIDs)
      {
         FevChar firstLetter = new FevString(layoutID).toUpperCase().charAt(0);
         boolean inRange = startLetter.getChar() <= firstLetter.getChar() && firstLetter.getChar() <= endLetter.getChar(); 
         if (inRange)
         {
            FevDictionaryLayoutTranslatableItem dictionaryLayoutTranslatableItem =
                  new FevDictionaryLayoutTranslatableItem(this, layoutID.toString(), translationPane);
            layoutTranslatableItems.add(dictionaryLayoutTranslatableItem);
         }
      }
      return layoutTranslatableItems;
   }


   /**
    * This function returns the combined set of message IDs from this dictionary
    * and all dictionaries in its override hierarchy.  The messages are stored in
    * alphabetical sort order.
    */
   private ArrayList<FevString> getMessageLayoutMessageIDCombinations()
   {
      // Gather all message IDs if we don't already have them
      if (messageIDs == null)
      {
         // Built once on first call and reused afterwards; getMessageMinorCategories also reads
         // the field directly.
         messageIDs = gatherMessageLayoutMessageIDCombinations();
      }
      return messageIDs;
   }

   /**
    * This function returns the combined set of memo IDs from this dictionary
    * and all dictionaries in its override hierarchy.  The memo IDs are stored in
    * alphabetical sort order.
    */
   private ArrayList<FevString> getMemoIDs()
   {
      if (memoIDs == null)
      {
         memoIDs = gatherMemoIDs();
      }
      return memoIDs;
   }

   /**
    * This function returns the combined set of layout IDs from this dictionary
    * and all dictionaries in its override hierarchy.  The layout IDs are stored in
    * alphabetical sort order.
    */
   private ArrayList<FevString> getLayoutIDs()
   {
      if (layoutIDs == null)
      {
         layoutIDs = gatherLayoutIDs();
      }
      return layoutIDs;
   }

   /**
    * Starts with this dictionary's IDs, appends hierarchy IDs not already present in list order,
    * then sorts case-insensitively, so an ID found in several dictionaries appears once.
    */
   private ArrayList<FevString> gatherMessageLayoutMessageIDCombinations()
   {
      // Get the messages from this dictionary
      ArrayList<FevString> messageIDs = getMessageLayoutMessageIDCombinationsForThisDictionary();
      
      // Add the messages from this dictionary's override hierarcy
      ArrayList<FevDictionary> overrideHierarchy = getOverrideHierarchy();
      for (FevDictionary overrideDictionary : overrideHierarchy)
      {
         ArrayList<FevString> overrideMessageIDs = overrideDictionary.getMessageLayoutMessageIDCombinationsForThisDictionary();
         for (FevString messageID : overrideMessageIDs)
         {
            // The contains test scans the whole list, so the work grows with the square of the
            // number of IDs.
            if (!messageIDs.contains(messageID))
            {
               messageIDs.add(messageID);
            }
         }
      }
      
      // Sort the message IDs in case-insensitive sort order
      Collections.sort(messageIDs, new FevString.FevCaseInsensitiveFevStringComparator());
      
      // Return the list of message IDs
      return messageIDs;
   }

   /**
    * Returns the list of all message IDs in this dictionary only, not including
    * its override hierarchy.
    */
   private ArrayList<FevString> getMessageLayoutMessageIDCombinationsForThisDictionary()
   {
      ArrayList<FevString> messageIDs = new ArrayList<FevString>();
      ArrayList<String> dictionaryMessageLayoutIDs = messageScriptCollection.getMessagesLayoutIDs();
      for (String messageLayoutID : dictionaryMessageLayoutIDs)
      {
         // Ignore the messages for editing spec scripts, since these should not be visible in the
         // dictionary utility
         if (messageLayoutID.equals("EditSpecMessages"))
         {
            continue;
         }

         // Get the message IDs contained in this layout
         ArrayList <String> messageIDsInLayout = messageScriptCollection.getMessageIDs(messageLayoutID);
         for (String messageIDInLayout : messageIDsInLayout)
         {
            // Each message is named "<layoutID>.<messageID>"; layout "Main" and message "Title"
            // give "Main.Title".
            messageIDs.add(new FevString(messageLayoutID).concat(FevChar.PERIOD).concat(messageIDInLayout));
         }
      }
      return messageIDs;
   }

   /**
    * A local layout decides if present, even when the message is absent there; in the hierarchy,
    * from the last entry back, a dictionary decides only if it holds both the layout and the
    * message.
    */
   public boolean isMessageNoTranslate(String messageLayoutID, String messageID)
   {
      // If the message layout ID is in this dictionary's layout ID collection,
      // see if it is flagged as no-translate
      if (messageScriptCollection.isMessageLayoutIDInCollection(messageLayoutID))
      {
         return messageScriptCollection.isMessageNoTranslate(messageLayoutID, messageID);
      }
      // Search the override hierarchy for the message layout ID/message ID combination
      else
      {
         // Search the override hierarchy for the message layout ID
         for (int i=overrideHierarchy.size()-1; i>= 0; i--)
         {
            FevDictionary overrideDictionary = overrideHierarchy.get(i);
            if (overrideDictionary.messageScriptCollection.isMessageLayoutIDInCollection(messageLayoutID))
            {
               boolean containsMessage = 
                     overrideDictionary.messageScriptCollection.isContainsMessage(messageLayoutID, messageID);
               if (containsMessage)
               {
                  return overrideDictionary.messageScriptCollection.isMessageNoTranslate(messageLayoutID, messageID);
               }
            }
         }
         
         Log.fatal("Could not find message (%s , %s) in entire hierarchy.", messageLayoutID, messageID);
         return false;         
      }
   }
   
   /**
    * Checks only this dictionary's collection, not the hierarchy.
    */
   public boolean isMessageLocked(String messageLayoutID, String messageID)
   {
      return messageScriptCollection.isMessageLocked(messageLayoutID, messageID);
   }
   
   public boolean isMemoLocked(String memoID)
   {
    // Verify that the memo layout is locked
      FevString memoScript = memoScripts.get(memoID);
      // A memo that this dictionary doesn't hold yet is not locked.
      if (memoScript == null)
      {
         return false;
      }
      // Parses the whole memo script to read the lock state of its "memo" view, which
      // lockMemoScript toggles through the view header text.
      FevLayoutParser layoutParser = new FevLayoutParser(null, memoScript);
      FevDILayoutState layoutState = layoutParser.getLayoutState();
      FevDIViewState viewState = layoutState.getView("memo");
      return viewState.isLocked();
   }
   
   /**
    * Like isMessageLayoutFlaggedAsNoTranslate, except the local check calls
    * isMessageLayoutIDNotToTranslate on the collection; hierarchy matches still use
    * isMessageLayoutFlaggedAsNoTranslate.
    */
   public boolean isMessageLayoutIDNotToTranslate(String messageLayoutID)
   {
      // If the message layout ID is in this dictionary's layout ID collection,
      // see if it is flagged as no-translate
      if (messageScriptCollection.isMessageLayoutIDInCollection(messageLayoutID))
      {
         return messageScriptCollection.isMessageLayoutIDNotToTranslate(messageLayoutID);
      }
      // Search the override hierarchy for the message layout ID/message ID combination
      else
      {
         // Search the override hierarchy for the message layout ID
         for (int i=overrideHierarchy.size()-1; i>= 0; i--)
         {
            FevDictionary overrideDictionary = overrideHierarchy.get(i);
            if (overrideDictionary.messageScriptCollection.isMessageLayoutIDInCollection(messageLayoutID))
            {
               return overrideDictionary.messageScriptCollection.isMessageLayoutFlaggedAsNoTranslate(messageLayoutID);
            }
         }
         
         Log.fatal("Could not find message layout (%s) in entire hierarchy.", messageLayoutID);
         return false;         
      }
   }
   

   /**
    * Same merge and case-insensitive sort as gatherMessageLayoutMessageIDCombinations, over memo
    * map keys.
    */
   private ArrayList<FevString> gatherMemoIDs()
   {
      // Get the memo IDs from this dictionary
      ArrayList<FevString> memoIDStrings = getMemoIDsForThisDictionary();
      
      // Add the memo IDs from this dictionary's override hierarcy
      ArrayList<FevDictionary> overrideHierarchy = getOverrideHierarchy();
      for (FevDictionary overrideDictionary : overrideHierarchy)
      {
         ArrayList<FevString> overrideMemoIds = overrideDictionary.getMemoIDsForThisDictionary();
         for (FevString memoID : overrideMemoIds)
         {
            if (!memoIDStrings.contains(memoID))
            {
               memoIDStrings.add(memoID);
            }
         }
      }
      
      // Sort the memo IDs in case-insensitive sort order
      Collections.sort(memoIDStrings, new FevString.FevCaseInsensitiveFevStringComparator());
      
      // Return the list of memo IDs
      return memoIDStrings;
   }

   /**
    * Converts the memo map keys to FevStrings in HashMap iteration order; gatherMemoIDs does the
    * sorting.
    */
   private ArrayList<FevString> getMemoIDsForThisDictionary()
   {
      ArrayList<FevString> memoIDStrings = new ArrayList<FevString> ();
      Iterator<String> iterator = memoScripts.keySet().iterator();
      while (iterator.hasNext())
      {
         String memoID = iterator.next();
         memoIDStrings.add(new FevString(memoID));
      }
      return memoIDStrings;

   }

   /**
    * Same merge and case-insensitive sort for layout IDs.
    */
   private ArrayList<FevString> gatherLayoutIDs()
   {
      // Get the LayoutIDs from this dictionary
      ArrayList<FevString> layoutIDStrings = getLayoutIDsForThisDictionary();
      
      // Add the layout IDs from this dictionary's override hierarcy
      ArrayList<FevDictionary> overrideHierarchy = getOverrideHierarchy();
      for (FevDictionary overrideDictionary : overrideHierarchy)
      {
         ArrayList<FevString> overrideLayoutIDs = overrideDictionary.getLayoutIDsForThisDictionary();
         for (FevString layoutID : overrideLayoutIDs)
         {
            if (!layoutIDStrings.contains(layoutID))
            {
               layoutIDStrings.add(layoutID);
            }
         }
      }
      
      // Sort the layout IDs in case-insensitive sort order
      Collections.sort(layoutIDStrings, new FevString.FevCaseInsensitiveFevStringComparator());
      
      // Return the list of layout IDs
      return layoutIDStrings;
   }

   private ArrayList<FevString> getLayoutIDsForThisDictionary()
   {
      ArrayList<FevString> layoutIDStrings = new ArrayList<FevString> ();
      ArrayList<String> dictionaryLayoutIDs = layoutScriptCollection.getLayoutIDs();
      for (String dictionaryLayoutIDString : dictionaryLayoutIDs)
      {
         FevString dictionaryLayoutID = new FevString(dictionaryLayoutIDString);
         
         // Keeps each layout ID once even if the collection lists it more than once.
         if (!layoutIDStrings.contains(dictionaryLayoutID))
         {
            layoutIDStrings.add(dictionaryLayoutID);
         }
      }
      return layoutIDStrings;
   }
}
