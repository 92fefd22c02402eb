package com.lanrevel.database.central.indelibase;

import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

/**
 * Runnable for initializing a Formever data base.
 */
public class FevIndeliBaseInitializer extends FevObject implements Runnable {

  /**
   * The data base to get initialized.
   */
  private FevIndeliBase fevIndeliBase;

  /**
   * Creates an instance of the FevIndeliBaseInitializer.
   *
   * @param fevIndeliBase the instance to initialize
   */
  public FevIndeliBaseInitializer(FevIndeliBase fevIndeliBase) {
    this.fevIndeliBase = fevIndeliBase;
  } // Constructor

  /**
   * Gets the fevIndeliBase.
   *
   * @return FevIndeliBase
   */
  public FevIndeliBase getFevIndeliBase() {
    return fevIndeliBase;
  } // public FevIndeliBase getFevIndeliBase()

  /**
   * Run the initialization.
   */
  @Override
  public void run() {

    // Errors as well as exceptions are caught and logged, so a failed initialization is reported
    // rather than silently ending this thread. A catch clause placed after one for its supertype
    // would not compile, so keep the most specific types first.
    try {
      fevIndeliBase.initialize();
    } catch (FevStreamException bse) {
      Log.fatal(bse, "FevStreamException initializing Data Base ");
    } catch (Exception ex) {
      Log.fatal(ex, "Exception initializing Data Base ");
    } catch (Error err) {
      Log.fatal(err, "Error initializing Data Base");
    } // try catch

  } // public void run()

} // class FevIndeliBaseInitializer
