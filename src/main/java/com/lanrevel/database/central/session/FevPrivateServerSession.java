/*
 * Creates a session of fixed type 21 with no state of its own.
 */
package com.lanrevel.database.central.session;

import com.lanrevel.database.common.FevSession;

public class FevPrivateServerSession extends FevSession {
   public FevPrivateServerSession() {
      super(21);
   }
}
