/*
 * Static initialize entry point with an empty body, so calling it has no effect.
 */
package com.lanrevel.fevmain.initialization;

public class FevCommonInitialization {

    static public void initialize() {

    }

}
