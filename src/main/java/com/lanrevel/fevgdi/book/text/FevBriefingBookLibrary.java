package com.lanrevel.fevgdi.book.text;

import com.lanrevel.fevgdi.book.briefing.FevBriefingBook;
import com.lanrevel.fevgdi.book.text.books.FevBriefingBookText;
import com.lanrevel.fevgdi.book.text.books.FevFileSourcedBriefingBookText;
import com.lanrevel.fevgdi.book.text.books.FevFormPaintingBriefingBookText;
import com.lanrevel.fevgdi.book.text.books.FevTestBriefingBookText;
import com.lanrevel.fevgdi.book.text.books.FevWelcomeBriefingBookText;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.image.FevImageServices;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevmain.initialization.FevInstanceDirectory;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.text.readwrite.FevTextFileReader;
import com.lanrevel.util.Log;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class assists in the loading of a book to produce page layouts.
 * The pages are represented by layout scripts used by the briefing book.
 *
 * This class deals with files from the books directory or compiled books.
 * It encapsulates the import of files so that other library classes
 * don't know if they come from ".txt" files or from compiled classes.
 */


public class FevBriefingBookLibrary extends FevObject {
  /** Returns the initialized compiled book text for a book name, or null if the name is unknown. */
  public static FevBriefingBookText getLayoutTextBookFromBookName(String bookName) {
    FevBriefingBookText briefingBookText = null;

    // Names match case-insensitively. initialize runs only for a known name.
    if (bookName.equalsIgnoreCase("testbook")) {
      briefingBookText = new FevTestBriefingBookText();
    } else if (bookName.equalsIgnoreCase("welcomeBook")) {
      briefingBookText = new FevWelcomeBriefingBookText();
    } else if (bookName.equalsIgnoreCase("formPaintingBook")) {
      briefingBookText = new FevFormPaintingBriefingBookText();
    } else {
      Log.fatal("Unknown layout book name: %s", bookName);
      return null;
    }

    // Pages are loaded only by initialize; the page accessors need it to have run first.
    briefingBookText.initialize();
    return briefingBookText;
  }

  /**
   * Loads a briefing book for every ".txt" file in the books directory,
   * with the ".png" images of that directory available to the books.
   */
  public static ArrayList<FevBriefingBook > loadBriefingBooksFromBooksDirectory(final FevLayoutClerkedPanel parentPanel) {

    // Images are keyed by file name without ".png", e.g. "logo.png" becomes "logo". Layout scripts
    // must use that key as the image ID.
    HashMap<String, FevImage> images = new HashMap<String, FevImage>();
    ArrayList<FevBriefingBook> books = new ArrayList<FevBriefingBook>();

    String booksDirectoryPath = FevInstanceDirectory.getBooksDirectoryPath();
    File booksDirectory = new File(booksDirectoryPath);
    // A missing books path, or one that is not a directory, gives an empty list, not null.
    if (!booksDirectory.exists())
      return books;
    if (!booksDirectory.isDirectory())
      return books;

    /* Load the images into an images list. */
    File[] files = booksDirectory.listFiles();

    // All images are read in a first pass, so every book sees every image whatever the listing
    // order. One map is shared by all books.
    for (File file : files) {
      if (file.getName().endsWith(".png")) {
        BufferedImage bufferedImage = FevImageServices.readImageFromFile(file.getPath());
        FevImage fevImage = new FevImage(bufferedImage);
        String imageName = file.getName();
        // Drops the 4 characters of ".png". endsWith is case-sensitive, so "X.PNG" is not loaded.
        imageName = imageName.substring(0,imageName.length()-4);
        images.put(imageName, fevImage);
      }
    }

    for (File file : files) {
      // Each ".txt" file becomes one book, in the order listFiles returns them.
      if (file.getName().endsWith(".txt")) {
        FevBriefingBookText briefingBookText = getFevBriefingBookTextFromFile(file, images);
        briefingBookText.initialize();
        FevBriefingBook briefingBook = new FevBriefingBook(parentPanel, briefingBookText);
				books.add(briefingBook);
      }
    }
    return books;
  }

  private static FevBriefingBookText getFevBriefingBookTextFromFile(File file, HashMap<String, FevImage> images) {

    /* load using the FevTextFileReader. */
    FevTextFileReader reader = new FevTextFileReader(file.getPath());
    ArrayList<FevString> lines = reader.readLines();
    FevString bookName = new FevString(file.getName());
    // e.g. "intro.txt" becomes the book name "intro".
    bookName = bookName.removeTail(4); /* Remove the .txt for bookname. */
    return new FevFileSourcedBriefingBookText(bookName, lines, images);
  }
}
