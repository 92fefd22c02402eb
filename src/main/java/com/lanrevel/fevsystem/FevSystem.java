package com.lanrevel.fevsystem;

import com.lanrevel.object.FevObject;

/**
 * Wrappers around java.lang.System methods, collected here
 * for convenience and searchability.
 */

public class FevSystem extends FevObject
{
/**
 * Ends the whole JVM, so nothing after this call in the caller runs.
 */
public static void exit(int returnCode)
   {
   System.exit(returnCode);
   }
}
