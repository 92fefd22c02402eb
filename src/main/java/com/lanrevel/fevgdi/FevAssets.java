/*
 * Resolves an asset name to an InputStream, either as a file under a per-OS development folder or
 * as a classpath resource under "/assets". A single static flag, set through
 * setAssetInDebugLocation, decides which source getAssetInputStream uses on each call. Either way
 * a failed lookup is logged through Log.fatal and reported to the caller as a null stream.
 */
package com.lanrevel.fevgdi;

import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevmain.initialization.FevInstanceDirectory;
import com.lanrevel.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FevAssets {

  private static String ASSETS_FOLDER = "/assets";


  /**
   * Shared by every caller in the JVM and read again on each getAssetInputStream call, so changing
   * it affects only later lookups.
   */
  private static boolean assetInDebugLocation = false; 

  public static void setAssetInDebugLocation(boolean assetInDebugLocationFlag){

    assetInDebugLocation = assetInDebugLocationFlag; 

  }//end setAssetInDebugLocation.

  public static boolean isAssetInDebugLocation(){

    return assetInDebugLocation; 

  }


  /**
   * Chooses the development asset root from the "os.name" system property by prefix: a fixed drive
   * path on Windows, a folder under the user home's Projects directory on Mac, and a folder under
   * the user home otherwise. For example, "Mac OS X" gives the user home followed by
   * "/Projects/formever/dev/assets".
   */
  public static String getDebugAssetLocation(){

    String OSName = (String) System.getProperties().get("os.name");


    if(OSName.startsWith("Windows")){

      return "C:\\formever\\dev\\assets";  
    }
    else if (OSName.startsWith("Mac")){

      return FevMain.getUserHome() + "/Projects/formever/dev/assets"; 
    }
    else{

      return FevMain.getUserHome() + "/formever/dev/assets"; 

    }


  }//end getDebugAssetLocation.




  /**
   * Returns a buffered stream that the caller must close, or null when the asset cannot be opened.
   */
  public static InputStream getAssetInputStream(String assetLocation) {


    if(assetInDebugLocation) {

      try{

        // The file path is the debug root, then FevInstanceDirectory.FILE_SEPARATOR, then
        // assetLocation exactly as given; a missing file raises FileNotFoundException, which is an
        // IOException and lands in the catch below.
        return new BufferedInputStream ( new FileInputStream( getDebugAssetLocation() + FevInstanceDirectory.FILE_SEPARATOR + assetLocation));
      }
      catch(IOException e) {

        Log.fatal("Error reading asset file: %s (%s)",assetLocation,(Object)e);
         return null; 
      }

    }
    else {

      // a missing resource is reported below as a null stream.
      InputStream is = null; 
      // Here "/assets" is prepended with no separator added, so "/images/x.png" resolves to
      // "/assets/images/x.png"; getResourceAsStream returns null for a missing resource, and any
      // exception is swallowed, leaving is null.
      try {
        is = FevAssets.class.getResourceAsStream("/assets"  + assetLocation);
      }
      catch(Exception e){



      } 
    
      // Covers both the missing resource and the swallowed exception, so every classpath failure
      // is logged before null is returned.
      if( is ==null) {

        Log.fatal("Null stream returned for: %s",assetLocation); 
      }
      return is; 

    }// end else not in assets debug.
  }//end getAssetInputStream.
}
