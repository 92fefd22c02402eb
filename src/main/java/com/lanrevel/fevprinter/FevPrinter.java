package com.lanrevel.fevprinter;

import com.lanrevel.fevgdi.memo.FevLayoutMemo;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

import java.awt.print.Book;
import java.awt.print.PrinterJob;

/**
 * This class handles printing. It provides methods to use
 * printer service for sending out print jobs. The job to
 * be printed can hold any type of printable document. The
 * print job will be printed after invocation of the run()
 * method (by means of a thread.)
 */
public class FevPrinter extends FevObject implements Runnable {
	
	/**
	 * Points per inch.
	 */
	public final static long POINTS_PER_INCH = 72;
	
	// AWT print job object
	private PrinterJob printJob;
	private FevPageFormat fevPageFormat;
	
	
	/**
	 * Print the content of a FevPrintable object. The method
	 * creates the actual print job object, spawns a thread 
	 * object with the newly generated print job and sends it
	 * in its run() method.
	 * 
	 * @param fevPrintable The document object to be printed.
	 */
	public void print(FevPrintable fevPrintable){
		
		// create print job object
		printJob = PrinterJob.getPrinterJob();
		
		// retrieve fev page format
		fevPageFormat = fevPrintable.getPageFormat(); 

		// create book print job (printable with multiple pages)
		Book book = new Book();
		 
		// append printable
		book.append(fevPrintable,fevPageFormat,fevPrintable.getNumberPages());
		
		// set the book as printable in the print job.
		printJob.setPageable(book);
		
		// create and start thread for printing.
		Thread printerThread = new Thread(this);
		// print() returns at once; the dialog and the actual printing happen on this new thread.
		printerThread.start();
	
	}
		
	/**
	 * Error handling: Popup memo that printer job could not be initiated.
	 */
	private void displayErrorMemo() {
		FevLayoutMemo replyMemo = new FevLayoutMemo(FevLocalMain.getLocalMain().getFevOffice(),"NoPrinterMemo");
		FevLocalMain.getLocalMain().getFevOffice().displayMemo(replyMemo,13);
	}
	
	/**
	 * This is the thread method that triggers job and printing.
	 * The method opens the print dialog first, in order
	 * to give the user an opportunity to modify parameters. If
	 * the print dialog is not confirmed, nothing will be printed.
	 */
	public void run() {
		
		// This stays false if the user cancels, and in that case nothing is printed.
		boolean printDialogConfirmed = false;
		
		// printDialog can throw, for example HeadlessException when no display is available; any
		// exception shows the no-printer memo instead.
		try{
			// start standard print dialog
			printDialogConfirmed = printJob.printDialog();
		}
		catch (Exception e){
			displayErrorMemo();
			return;
		}

		// check result of print dialog
		if (printDialogConfirmed){
			try {
				// try printing
				printJob.print();
			}catch (Exception printException){
				// Failures during printing are logged and the no-printer memo is shown to the user.
				Log.info("Printing failed: "+printException);
				displayErrorMemo();
			}
		}
	}
}
