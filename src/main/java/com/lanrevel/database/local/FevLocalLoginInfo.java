/*
 * Carries a director's login (account name, director number, SHA-hashed password and a Mac flag)
 * and streams it in a fixed field order. The receiving side rebuilds it with
 * constructDBClientLoginInfoFromStream and checks the hash with isHashedPasswordValid.
 */
package com.lanrevel.database.local;

import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevDigest;
import com.lanrevel.util.Log;

public class FevLocalLoginInfo extends FevObject implements FevStreamable
  {
    private FevAccountName accountName;
    private int directorNumber;
    /**
     * Static so callers can produce the same digest string that the constructor stores in place of
     * the password.
     */
    public static  FevString hashPassword(FevString password) {return FevDigest.getSHADigestString(password);}
    private FevString hashedPassword=FevString.EMPTY;
    private boolean isMac;
    /**
     * Used by constructDBClientLoginInfoFromStream, which then fills every field through read().
     */
    private FevLocalLoginInfo() {}
    
     public  FevLocalLoginInfo(FevAccountName accountName,int directorNumber,FevString password,boolean isMac)
      {
       this.accountName=accountName;
       this.directorNumber=directorNumber;
       this.hashedPassword= hashPassword(password);
       this.isMac=isMac;
      }
 
     public int getDirectorNumber() {return directorNumber;}
     public FevAccountName getAccountName() {return accountName;}
     public boolean isMac() {return isMac;}
     /**
      * Compares digest strings, so the argument must already be hashed; a null stored hash logs
      * and returns false rather than throwing.
      */
     public boolean isHashedPasswordValid(FevString hashedPasswordOnCentral) 
      {
    	if (hashedPassword==null)
    	  {
    	   Log.infoBad("Null password in login info.");
    	   return false;
    	  }
    	else 
    	 return hashedPassword.equals(hashedPasswordOnCentral);
      }
        	 
     @Override
    public String  toString()
      {
       return String.format("Login: %s %d %s",accountName,directorNumber,hashedPassword);
      }
  
          
     @Override
    public void write(FevOutputStream out) throws FevStreamException 
      {
    	// Field order must match read(): account name, director number, hashed password, Mac flag.
    	accountName.write(out);
    	out.writeInt(directorNumber);
    	hashedPassword.write(out);
    	out.writeBoolean(isMac);
      }
      
     @Override
    public void read(FevInputStream in) throws FevStreamException
      {
       accountName=FevAccountName.constructFevAccountNameFromInputStream(in);
       directorNumber=in.readInt();
       hashedPassword=FevString.constructFevStringFromInputStream(in);
       isMac=in.readBoolean();
      }
     
    public static FevLocalLoginInfo  constructDBClientLoginInfoFromStream(FevInputStream in) throws FevStreamException
     {
      FevLocalLoginInfo clientLoginInfo=new FevLocalLoginInfo();
      clientLoginInfo.read(in);
      return clientLoginInfo;
     }
     
     //Message code;
   
    private final static String MESSAGE_SCRIPT="^layout:LocalLoginInfoMessages^" +
    		                    "^view:messages^" +
    		                   "^message:LoginStringFormatProblem:Cannot figure out login- should be Account Director number Password^" +
    		                    "^/view^" +
    		                    "^/layout^";
    
    /**
     * The script defines the LocalLoginInfoMessages layout, whose ID getMessageLayoutID returns,
     * with one LoginStringFormatProblem message.
     */
    public static FevString getStaticMessageScript()
     {
      return new FevString(FevLocalLoginInfo.MESSAGE_SCRIPT);
     }
    public static String getMessageLayoutID() {return "LocalLoginInfoMessages";}
   }
