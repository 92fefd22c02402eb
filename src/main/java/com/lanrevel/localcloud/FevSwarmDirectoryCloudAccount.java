package com.lanrevel.localcloud;

import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevActivationKey;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/**
 * Account record for the swarm directory. Equality and hashing use only secretSecondaryKey. There
 * are no setters, and changes go through the getCopyWith methods, which return a new copy.
 */
public class FevSwarmDirectoryCloudAccount extends FevObject implements FevStreamable
{	
	// There are two identifiers - an external id (in this case the 
	// activation key), and an internal secretSecondaryKey, which is used
	// for equality.
	
	/** Class version (for backwards compatibility) */
	private static final byte CURRENT_VERSION=1;
	
	// Cloud account status codes
	public static final int CLOUD_ACCOUNT_STATUS_UNSET=-1;
	/** Account is unactivated */
	public static final int CLOUD_ACCOUNT_STATUS_UNACTIVATED=0;
	/** Account is active */
	public static final int CLOUD_ACCOUNT_STATUS_ACTIVATED=1;
	/** Account is suspended */
	public static final int CLOUD_ACCOUNT_STATUS_SUSPENDED=2;
	/** Account is terminated */
	public static final int CLOUD_ACCOUNT_STATUS_TERMINATED=3;
	/** Account is terminated by request of the director */
	public static final int CLOUD_ACCOUNT_STATUS_DIRECTOR_TERMINATED=4;
	
	// Get the name of an account status code
	public static String getStatusDescription(int status)
	{	switch (status)
		{case CLOUD_ACCOUNT_STATUS_UNSET: return "CLOUD_ACCOUNT_STATUS_UNSET";
		 case CLOUD_ACCOUNT_STATUS_UNACTIVATED: return "CLOUD_ACCOUNT_STATUS_UNACTIVATED";
		 case CLOUD_ACCOUNT_STATUS_ACTIVATED: return "CLOUD_ACCOUNT_STATUS_ACTIVATED";
		 case CLOUD_ACCOUNT_STATUS_SUSPENDED: return "CLOUD_ACCOUNT_STATUS_SUSPENDED";
		 case CLOUD_ACCOUNT_STATUS_TERMINATED: return "CLOUD_ACCOUNT_STATUS_TERMINATED";
		 case CLOUD_ACCOUNT_STATUS_DIRECTOR_TERMINATED: return "CLOUD_ACCOUNT_STATUS_DIRECTOR_TERMINATED";
		 // An unknown code is passed to Log.fatal. toString and toString(int) call this method, so
		 // printing an account with an unlisted status reaches this path.
		 default: Log.fatal("Unknown requests account status: %d",status); return "";
		}
	}
	
	// Get a report description of an account status code
	public static String getStatusDescriptionForReport(int status)
	{	switch (status)
		{case CLOUD_ACCOUNT_STATUS_UNSET: return "unset";
		 case CLOUD_ACCOUNT_STATUS_UNACTIVATED: return "unactivated";
		 case CLOUD_ACCOUNT_STATUS_ACTIVATED: return "activated";
		 case CLOUD_ACCOUNT_STATUS_SUSPENDED: return "suspended";
		 case CLOUD_ACCOUNT_STATUS_TERMINATED: return "terminated";
		 case CLOUD_ACCOUNT_STATUS_DIRECTOR_TERMINATED: return "terminated by client";
		 default: Log.fatal("Unknown requests account status: %d",status); return "";
		}
	}
	
	/** Default number of resource points for an account */
	public static final int DEFAULT_ACCOUNT_RESOURCE_POINTS=100;

	// Version marker. This is for backwards compatibility
	private byte version=CURRENT_VERSION;

	// External id of the account
	private FevActivationKey activationKey=new FevActivationKey("");
	
	// Secondary secret key
	private String secretSecondaryKey="";

	// Account name
	private FevAccountName accountName=FevAccountName.EMPTY_ACCOUNT_NAME;
	
	// Number of resource points available to the account
	private int resourcePoints=DEFAULT_ACCOUNT_RESOURCE_POINTS;
	
	// Account status code
	private int accountStatus=CLOUD_ACCOUNT_STATUS_UNSET;
	
	// Time of last update (ms)
	private long updateTime=(new java.util.Date()).getTime();
	
	/**
	 * Used by copy and the stream factory; its field defaults are overwritten right after.
	 */
	private FevSwarmDirectoryCloudAccount()
	{
	}

	/**
	 * version and updateTime are not parameters. They start as CURRENT_VERSION and the
	 * construction time in ms.
	 */
	public FevSwarmDirectoryCloudAccount(FevActivationKey activationKey,String secretSecondaryKey,
		FevAccountName accountName,int resourcePoints,int accountStatus)
	{	this.activationKey=activationKey;
		this.secretSecondaryKey=secretSecondaryKey;
		this.accountName=accountName;
		this.resourcePoints=resourcePoints;
		this.accountStatus=accountStatus;
	}
	
	/** Make a copy of the object */
	public FevSwarmDirectoryCloudAccount copy()
	{	FevSwarmDirectoryCloudAccount copy=new FevSwarmDirectoryCloudAccount();
		// version is not copied, so a copy of data read from a stream carries CURRENT_VERSION.
		// updateTime is carried over unchanged.
		copy.activationKey=this.activationKey;
		copy.secretSecondaryKey=this.secretSecondaryKey;
		copy.accountName=this.accountName;
		copy.resourcePoints=this.resourcePoints;
		copy.accountStatus=this.accountStatus;
		copy.updateTime=this.updateTime;
		return copy;
	}
	
	public FevAccountName getAccountName()
	{	return this.accountName;
	}

	/** Determine whether another object is 'equal to' this one. */
	@Override
	public boolean equals(Object o)
	{	if (!(o instanceof FevSwarmDirectoryCloudAccount))
		{	return false;
		}
		// Only the secret key decides equality, so accounts with different names or statuses but
		// the same key are equal. hashCode uses the same key, and the two must change together.
		FevSwarmDirectoryCloudAccount comparee=(FevSwarmDirectoryCloudAccount)o;
		return this.secretSecondaryKey.equals(comparee.secretSecondaryKey);
	}

	/** Generate a hash code. This is used to ensure that tables using "equals" work correctly."
	 * @returns a hash code
	 */
	@Override
	public int hashCode()
	{	return this.secretSecondaryKey.hashCode();
	}
	
	public boolean isActiveAccount()
	{	return accountStatus==CLOUD_ACCOUNT_STATUS_ACTIVATED;
	}
	
	/**
	 * Each getCopyWith method leaves this object untouched and stamps the copy's updateTime with
	 * the current time in ms.
	 */
	public FevSwarmDirectoryCloudAccount getCopyWithUpdatedAccountName(FevAccountName accountName)
	{	FevSwarmDirectoryCloudAccount copy=this.copy();
		copy.accountName=accountName;
		copy.updateTime=(new java.util.Date()).getTime();
		return copy;
	}

	/**
	 * The copy has a new key, so it is not equal to this account and hashes differently. A hash
	 * table keyed by the old account will not find the copy.
	 */
	public FevSwarmDirectoryCloudAccount getCopyWithUpdatedSecretSecondaryKey(String secretSecondaryKey)
	{	FevSwarmDirectoryCloudAccount copy=this.copy();
		copy.secretSecondaryKey=secretSecondaryKey;
		copy.updateTime=(new java.util.Date()).getTime();
		return copy;
	}

	public FevSwarmDirectoryCloudAccount getCopyWithUpdatedStatus(int updatedStatus)
	{	FevSwarmDirectoryCloudAccount copy=this.copy();
		copy.accountStatus=updatedStatus;
		copy.updateTime=(new java.util.Date()).getTime();
		return copy;
	}

	public FevSwarmDirectoryCloudAccount getCopyWithUpdatedResourcePoints(int resourcePoints)
	{	FevSwarmDirectoryCloudAccount copy=this.copy();
		copy.resourcePoints=resourcePoints;
		copy.updateTime=(new java.util.Date()).getTime();
		return copy;
	}

	public FevActivationKey getActivationKey()
	{	return this.activationKey;
	}
	
	public String getFormattedActivationKey()
	{	return this.activationKey.toString();
	}
	
	public String getSecretSecondaryKey()
	{	return secretSecondaryKey;
	}
	
	public int getResourcePoints()
	{	return this.resourcePoints;
	}

	public int getAccountStatus()
	{	return this.accountStatus;
	}
	
	public long getUpdateTime()
	{	return this.updateTime;
	}
	
	/** Gets a string description of this object.
	 * @returns the string description
	 */
	@Override
	public String toString()
	{	StringBuilder sb=new StringBuilder();
		sb.append("Account name: ");
		sb.append(accountName);
		sb.append('\n');
		sb.append("Activation Key: ");
		sb.append(activationKey);
		sb.append('\n');
		sb.append("Secret Secondary Key: ");
		sb.append(secretSecondaryKey);
		sb.append('\n');
		sb.append("Status: ");
		sb.append(getStatusDescription(accountStatus));
		sb.append('\n');
		sb.append("Resource Points: ");
		sb.append(resourcePoints);
		sb.append('\n');
		return sb.toString();
	}

	/** Gets a string description of this object, with each line
	 *  indented by the given number of spaces.
	 * @returns the string description
	 */
	public String toString(int indent)
	{	String indentString=FevString.getCharRepetition(FevChar.SPACE,indent).toString();
		StringBuilder sb=new StringBuilder();
		sb.append(indentString);
		sb.append("Account name: ");
		sb.append(accountName);
		sb.append('\n');
		sb.append(indentString);
		sb.append("Activation Key: ");
		sb.append(getFormattedActivationKey());
		sb.append('\n');
		sb.append(indentString);
		sb.append("Secret Secondary Key: ");
		sb.append(secretSecondaryKey);
		sb.append('\n');
		sb.append(indentString);
		sb.append("Status: ");
		sb.append(getStatusDescription(accountStatus));
		sb.append('\n');
		sb.append(indentString);
		sb.append("Resource Points: ");
		sb.append(resourcePoints);
		sb.append('\n');
		return sb.toString();
	}

	/** Return a report describing this account.
	 * @returns the string description
	 */
	public String getReport()
	{	int indent=10;
		// The report indents by 10 spaces and, unlike toString, leaves out the secret secondary
		// key.
		String indentString=FevString.getCharRepetition(FevChar.SPACE,indent).toString();
		StringBuilder sb=new StringBuilder();
		sb.append(indentString);
		sb.append("Account name: ");
		sb.append(accountName);
		sb.append('\n');
		sb.append(indentString);
		sb.append("Activation Key: ");
		sb.append(activationKey);
		sb.append('\n');
		sb.append(indentString);
		sb.append("Status: ");
		sb.append(getStatusDescriptionForReport(accountStatus));
		sb.append('\n');
		sb.append(indentString);
		sb.append("Resource Points: ");
		sb.append(resourcePoints);
		sb.append('\n');
		return sb.toString();
	}
	
	/** Write this object to an output stream, so that the object
	 *  can be reconstructed by reading it from an input stream.
	 * @param out the output stream to write to
	 */
	@Override
	public void write(FevOutputStream out) throws FevStreamException
	{	// Start marker
		// Markers 12010 and 12011 bracket the record. read expects the same values, so both pairs
		// must change together.
		out.writeMarker((short)12010); 
		
		// Version (allows for migration of old persisted data)
		out.writeByte(version);
		
		// External id
		activationKey.write(out);

		// Secret secondary key
		out.writeString(secretSecondaryKey);
		
		// write the name of the account
		accountName.write(out);
		
		// Write the number of resource points
		out.writeInt(resourcePoints);
		
		// The field order here is the stream format; read must consume fields in this same order.
		out.writeInt(accountStatus);

		// Write the last update time of the account
		out.writeLong(updateTime);
		
		// End marker
		out.writeMarker((short)12011); 
	}

	/** Read this object from to an input stream. The data is
	 *  read in the order in which it was written.
	 * @param in the input stream to read from
	 */
	@Override
	public void read(FevInputStream in) throws FevStreamException
	{	// Start marker
		// The version byte is stored as read, and nothing in read depends on its value.
		in.readMarker((short)12010); 

		// Read version
		version=in.readByte();
		
		// Read external id
		activationKey=new FevActivationKey(in);

		// Secret secondary key
		secretSecondaryKey=in.readString();
		
		// Read the account name
		accountName=FevAccountName.constructFevAccountNameFromInputStream(in);
		
		// Read the number of resource points
		resourcePoints=in.readInt();
		
		// Read the account status
		accountStatus=in.readInt();
		
		// Read the last update time of the account
		updateTime=in.readLong();
		
		// End marker
		in.readMarker((short)12011); 
	}
	
	/** Construct a new FevSwarmDirectoryCloudAccount from an input stream.
	 * @param in the input stream
	 */
	public static FevSwarmDirectoryCloudAccount constructFevSwarmDirectoryCloudAccountFromInputStream(FevInputStream in) throws FevStreamException
	{	FevSwarmDirectoryCloudAccount cloudAccount=new FevSwarmDirectoryCloudAccount();
		// read replaces every field, including version and updateTime.
		cloudAccount.read(in);
		return cloudAccount;
	}
}
