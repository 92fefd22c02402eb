package com.lanrevel.fevprinter;

import java.awt.print.Printable;

/** interface for a printable document. */
public interface FevPrintable extends Printable  {
	public abstract FevPageFormat getPageFormat();
	/**
	 * Passed to Book.append, so every page uses the same page format.
	 */
	public abstract int getNumberPages();
}
