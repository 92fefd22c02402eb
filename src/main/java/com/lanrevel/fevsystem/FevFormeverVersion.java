package com.lanrevel.fevsystem;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/**
 * Instances of this object represent a version of the application,
 * made of a version number and a release number. Versions compare
 * and are equal by their version number only.
 */

public class FevFormeverVersion extends FevObject implements FevStreamable {
	/**
	 * This constant determines which version of the application is
	 * being built. The version consists of an integer version number
	 * and an integer release number.
	 */
	private static final int FORMEVER_CURRENT_VERSION = 1345;

	private static final int FORMEVER_CURRENT_RELEASE_NUMBER = 119;

	private static final int FORMEVER_CURRENT_SLIPSTREAM_NUMBER = 0;

	private static final String FORMEVER_CURRENT_RELEASE_STRING = "11.9.17.6";

	public static FevFormeverVersion getCurrentVersion() {
		return new FevFormeverVersion(FORMEVER_CURRENT_VERSION,
				FORMEVER_CURRENT_RELEASE_NUMBER);
	}

	/**
	 * This layout number is written ahead of the fields. A new layout needs a new value and a new
	 * case in read, with case 0 kept for older streams.
	 */
	private final static byte CURRENT_VERSION_VERSION = 0;

	// Version 0 Version Properties
	private byte versionVersion = CURRENT_VERSION_VERSION;
	private int versionNumber;
	private int releaseNumber;

	/**
	 * Used only for reading from a stream. The fields stay zero until read fills them.
	 */
	private FevFormeverVersion() 
		{
	   }

	public FevFormeverVersion(int versionNumber, int releaseNumber) 
		{
		this.versionNumber = versionNumber;
		this.releaseNumber = releaseNumber;
		}

	public boolean isProductionRelease()
		{
		return true;
		}

/**
 * Equality, hashCode and ordering use only versionNumber, so two versions that differ only in
 * release number are equal.
 */
@Override
	public boolean equals(Object o) 
			{
			if (!(o instanceof FevFormeverVersion)) return false;
			return ((FevFormeverVersion) o).versionNumber == this.versionNumber;
			}
@Override
	public int hashCode()
			{
			return this.versionNumber; // as good as any
			}
   /**
    * The sign of the difference gives the order: 1345 against 1344 gives 1.
    */
   public int compareTo(FevFormeverVersion comparisonVersion)
           {
           return versionNumber - comparisonVersion.versionNumber;
           }
   
	/**
	 * The stream layout is marker 12010, layout byte, version number, release number, marker
	 * 12011. read expects exactly this order.
	 */
	public void write(FevOutputStream outputStream) throws FevStreamException
			{
			outputStream.writeMarker((short) 12010);
			outputStream.writeByte(this.versionVersion);
			outputStream.writeInt(this.versionNumber);
			outputStream.writeInt(this.releaseNumber);
			outputStream.writeMarker((short) 12011);
			}

	public void read(FevInputStream fevInputStream) throws FevStreamException
	   {
		fevInputStream.readMarker((short) 12010);
		this.versionVersion = fevInputStream.readByte();
		switch(this.versionVersion)
			{
			case 0:
				this.read_V0(fevInputStream);
				break;
        default:
            Log.fatal("Unknown version for FevFormeverVersion: %d", this.versionVersion);
			}
		fevInputStream.readMarker((short) 12011);
		// Good practice to the readObject methods have similarly structured
		// beginning parts and ending parts so the flattening of the hierarchy
		// of object instances are exactly reversed when reading the stream.
	   }
	
	public void read_V0(FevInputStream fevInputStream) throws FevStreamException
	   {
		this.versionNumber = fevInputStream.readInt();
		this.releaseNumber = fevInputStream.readInt();
	   }
	
	public static FevFormeverVersion constructFormeverVersionFromInputStream(FevInputStream fevInputStream) throws FevStreamException
		{
		 FevFormeverVersion versionOfFormever = new FevFormeverVersion();
		 versionOfFormever.read(fevInputStream);
		 return versionOfFormever;
		}
	
   public String toString()
           {
           return "" + this.versionNumber;
           }
   
   /**
    * Shows the build's fixed release string with this instance's version number, whatever this
    * instance's own release number is.
    */
   public FevString getDisplayTitle()
   	{
   	return FevString.format("Release %s Build %d", 
   			FevFormeverVersion.FORMEVER_CURRENT_RELEASE_STRING,
   			this.versionNumber);
   	}
}
