/*
 * Base for the local sockets, holding the technical and director-facing error messages that
 * subclasses fill on connection failure and the session reads back.
 */
package com.lanrevel.database.local;

import com.lanrevel.object.FevObject;
import com.lanrevel.text.editingmessages.FevEditingMessages;

public class FevLocalSocket extends FevObject
  {
   protected FevEditingMessages technicalErrorMessage;
   protected FevEditingMessages directorErrorMessage;
  
   public FevEditingMessages getTechnicalErrorMessage() {return this.technicalErrorMessage;}
   public FevEditingMessages getDirectorErrorMessage() {return this.directorErrorMessage;}
   
  
    
  }
