package com.lanrevel.fevsystem;

import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.text.FevString;

import java.awt.Toolkit;

public class FevSystemProperties 
{
private static float PRINTER_RESOLUTION = 72;
	// Printer resolution is the resolution of the canvas
	// used by the printer to draw on, in points.


public static FevDimension getScreenSize()
   {
	// The size is read once and cached, so later screen changes are not seen.
	if (FevSystemProperties.screenSize == null)
		{
		FevSystemProperties.screenSize = new FevDimension(Toolkit.getDefaultToolkit().getScreenSize());
		}
		
	return FevSystemProperties.screenSize;
   }

public static int getMaximumServerSocketBacklogQueue()
	{
	// This is the value I put into the backlog parameter of the ServerSocket constructor.
	return 200;
	}

private static int screenResolution = 100; // about as good a value as any
private static FevDimension screenSize;

public static int getScreenResolution()
   {
   // These settings control how big things on the page are.
   if (FevSystemProperties.screenResolution == -1) FevSystemProperties.screenResolution = FevSystemProperties.actualGetScreenResolution();
   return screenResolution;
   }

public static int actualGetScreenResolution()
   {
   // Only a local run asks the AWT toolkit. Otherwise 100 is returned without touching it.
   if (FevMain.getFevMain().isLocalExecution())
		{
		int screenResolution = Toolkit.getDefaultToolkit().getScreenResolution();
		// os.name names the host system, so matching the "Windows" prefix covers every Windows
		// release.
		String OSName = (String) System.getProperties().get("os.name");
	   // On Windows the resolution is always taken to be 96.
	   if (OSName.startsWith("Windows")) screenResolution = 96;
		return screenResolution;		
		}
	// Default resolution when not executing locally.
	return 100;
   }

public static float getPrinterResolution()
   {
   return PRINTER_RESOLUTION;
   }

public static int getDefaultfevAtomicPanelHeight()
   {
   return 30;
   }

	// Default yes/no mask is Z,ZZZ
public static FevString getFevYesNoDefaultMask()
	{
	return new FevString("Z,ZZZ");  
	}

/**
 * Size in bytes, 8 KiB.
 */
public static final int STREAM_BUFFER_SIZE = 8192;

public static int getStreamBufferSize()
{
return STREAM_BUFFER_SIZE;
}
}
