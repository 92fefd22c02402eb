package com.lanrevel.fevgdi.book.text.books;

import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class is used to pull a book out of some sort
 * of document format like a text file. The idea is that if you
 * ever need to represent your layout book in some other format, you
 * could create a FevBriefingBookText implementation that could
 * pull that data out.
 */
public abstract class FevBriefingBookText extends FevObject {

  /**
   * pages stays null until loadPages runs from initialize; each subclass must assign it there.
   */
  protected ArrayList<FevString> pages = null;
  protected FevString title = null;
  protected FevString bookName = null;

  /* Initialize */
  public void initialize() {
    // loadPages must leave one complete layout script per page, in the form described below.
    loadPages();
    /** Turn Lines into complete layout scripts.
     * complete layout scripts include:
     * ^layout:<pageLayout>^^view:init^content^/view^^/layout^
     */
  }

  // *******************************
  // *** ****************************
  // *** * Book-related Methods  ***
  // *** ****************************
  // *******************************

  protected ArrayList<FevString> getPages() {
    return pages;
  }

  protected abstract void loadPages();

  public FevString getTitle() {
    return title;
  }

  public FevString getBookName() {
    return bookName;
  }

  /**
   * Default for books without images: every name gives null.
   */
  public FevImage getImage(String imageName) {
    return null;
  }

  // *************************************
  // *** *********************************
  // *** * Iterator-related Methods   ***
  // *** *********************************
  // *************************************

  public int getNumberPages() {
    // Uses getPages, so pages must have been loaded by initialize.
    return getPages().size();
  }

  /**
   * pageIndex is zero-based into the loaded page list.
   */
  public FevString getPageLayoutScript(int pageIndex) {
    return getPages().get(pageIndex);
  }

  public Iterator<FevString> pageIterator() {
    return getPages().iterator();
  }
}
