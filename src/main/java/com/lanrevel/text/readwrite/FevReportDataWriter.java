/*
 * Collects report content in an in-memory FevReportData (pages, text blocks and metadata, in call
 * order) and saves it to a file when close is called. close serializes the data through a
 * FevOutputStream into a byte array and stores that array as a sized byte array at the path
 * resolved by FevInstanceDirectory, the form FevReportDataReader reads back. terminate runs the
 * same close, so the report is written either way. getErrorReport builds a separate one-page
 * FevReportData that shows a message near the page center.
 */
package com.lanrevel.text.readwrite;

import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevmain.initialization.FevInstanceDirectory;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.object.FevObject;
import com.lanrevel.pagegraphics.FevPageGraphics;
import com.lanrevel.report.generator.FevReportProductionMetaData;
import com.lanrevel.report.generator.FevReportSpecification;
import com.lanrevel.report.generator.data.FevReportData;
import com.lanrevel.text.FevString;
import com.lanrevel.text.block.FevTextBlock;
import com.lanrevel.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FevReportDataWriter extends FevObject {

    private String pathname;
    private FevReportSpecification reportSpecification;
    /**
     * Starts empty; setReportData replaces it, and later writes and close use the replacement.
     */
    private FevReportData reportData;

    public FevReportDataWriter(final String pathname, final FevReportSpecification reportSpecification) {
        this.pathname = pathname;
        this.reportSpecification = reportSpecification;
        
        reportData = new FevReportData();
    }

    public void writeTextBlock(final FevTextBlock textBlock) {
        reportData.addTextBlock(textBlock);
    }
    public void writeMetaData(final FevReportProductionMetaData metaData) {
        reportData.addMetaData(metaData);
    }
    public void startPage(final FevPageGraphics reportPageGraphics) {
        reportData.newPage(reportPageGraphics);
    }
    public FevReportData getReportData() {
        return reportData;
    }

    public void setReportData(final FevReportData reportData) {
        this.reportData = reportData;
    }

    public void close() {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(10000);
        FevOutputStream out = FevOutputStream.getWrappedStream(baos);
        try {
        	// A FevStreamException during serialization is caught and ignored, and whatever bytes
        	// reached baos are still written to disk.
        	reportData.write(out);
        	out.flushStream();
        } catch (FevStreamException e) {
        }       
        byte[] data = baos.toByteArray();
        writeDataToDisk(data);
    }

    public void terminate() {
        close();
    }

    @SuppressWarnings("unused")
    private boolean pageStarted = false;
       
  	private void writeDataToDisk(byte[] data)
	{
    	// The File comes from FevInstanceDirectory, while the directories to create are derived
    	// from the raw pathname.
    	File reportFile = FevInstanceDirectory.getFile(pathname);
		String pathToFile = new FevString(pathname).stripLastPathComponent().toString();
		new File(pathToFile).mkdirs();
        
        try {
				reportFile.createNewFile();
		} catch (IOException e) {
	    		Log.fatal("Error trying to create file: %s, [%s]", pathname, e);
		}
            FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(reportFile);
			} catch (FileNotFoundException e1) {
		    	Log.fatal("Error trying to get a file output stream for file: %s [%s]", pathname, e1);
			}
	        FevOutputStream out = FevOutputStream.getWrappedStream(fos);
	        // Passes the bytes through the overridable doBackup hook before writing.
	        data = doBackup(data);
			try {
				out.writeSizedByteArray(data);        
		        out.flushStream();
		        out.closeStream();
			} catch (FevStreamException e) {
				Log.fatal("Exception not handled "+e);
			}       
	        return;
	}
    protected byte[] doBackup(byte[] data) {
        return data;
    }
    public static FevReportData getErrorReport(final String message, int width, int height)
    {
        FevDimension pageSize = new FevDimension(width, height);
    
        // A null parent makes the block a top-level block sized to the page.
        FevTextBlock parentTextBlock = null;
        
        FevTextBlock textBlock = new FevTextBlock(parentTextBlock, pageSize);
        // Centers by character count, not by rendered width: width 600, height 800 and a
        // 20-character message give x = 300 - 10 = 290 and y = 400.
        int x = (width/2) - message.length()/2, y = height/2;
        FevPoint position = new FevPoint(x,y);
        // The call returns a new block with the element added, so the result is assigned back.
        textBlock = textBlock.getCopyWithAddedTextBlockElement(position, new FevString(message));
        
        
        FevReportProductionMetaData reportProductionMetaData = FevReportProductionMetaData.getErrorReportProductionMetaData();
        
        
        FevReportData reportData = new FevReportData();
        
        reportData.addMetaData(reportProductionMetaData);     
        // Starts a page without page graphics before the text block is added to it.
        reportData.newPage(null);   
        reportData.addTextBlock(textBlock);
        return reportData;
    }
}
