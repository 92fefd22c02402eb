/*
 * Holds one cloud account's billing, contact, location and classification data, and treats it like
 * a value. Every getCopyWith..., get...Copy and updateForCCChange method calls copy() and changes
 * only the copy, leaving the receiver as it was. The public constructor and
 * getLocalServerCloudAccountInfo build instances directly, while
 * constructFevCloudAccountFromInputStream fills an empty instance through read(). write always
 * emits the current layout: version byte, marker 12010, fields, marker 12011. read dispatches on
 * the stored version byte to read_V0, read_V1 or read_V2, which share one field order and differ
 * only in their trailing fields.
 */
package com.lanrevel.localcloud;

import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevActivationKey;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.localcloud.thirdpartyservices.FevAccountThirdPartyServiceInfo;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevCloudAccountInfo 
extends FevObject 
implements FevStreamable 
{
/**
 * Version byte stamped at the start of every write; read_V2 is the reader for this layout, so
 * raising it needs a matching write change and a new read case.
 */
private static final int	    CURRENT_VERSION						= 2;

/**
 * Builds a fixed account for the local server with a new signup timestamp, an empty third-party
 * list and security classification 0. Status, type, account name, activation timestamp and the
 * billing and notification emails keep their field defaults, so status 0 makes allowedLogins() and
 * isBillable() both false.
 */
public static final FevCloudAccountInfo getLocalServerCloudAccountInfo( ) {
	FevCloudAccountInfo 				accountInfo;
    FevActivationKey 					activationKey;
    FevString							deliveryAddress;
    FevString							registeredAddress;
    FevString							organizationName;
    FevString							websiteEmailAddress;
    FevTimestamp						signupTimestamp;
    String 								secretSecondaryKey;
    ArrayList<FevAccountThirdPartyServiceInfo> 	accountThirdPartyServiceInfos;
    
    activationKey						= new FevActivationKey( "YYYYYYYYYYYYBBBK" );
	signupTimestamp						= new FevTimestamp( );

	secretSecondaryKey					= "123456";
	deliveryAddress						= new FevString( "Delivery Address" );
	registeredAddress					= new FevString( "Registered Address" );
	organizationName					= new FevString( "Local Company" );
	websiteEmailAddress					= new FevString( "abc@local.com" );
	accountThirdPartyServiceInfos		= new ArrayList<FevAccountThirdPartyServiceInfo>( );

	accountInfo = new FevCloudAccountInfo(
			activationKey,
			secretSecondaryKey,
			"billing token",
			",",
			"0123",
			signupTimestamp,
			websiteEmailAddress,
		    "yes",
		    "BC",
		    organizationName,
		    registeredAddress,
		    deliveryAddress,
		    0,
		    -1,
		    false,
		    accountThirdPartyServiceInfos,
		    "CAN");
	return accountInfo;
}//getLocalServerCloudAccountInfo
/*	CLOUD_ACCOUNT_TYPE_UNCHANGED is a sentinel value indicating that the account type is left unchanged.
 */
public static final int			CLOUD_ACCOUNT_TYPE_UNCHANGED		= -1;
public static final int			CLOUD_ACCOUNT_TYPE_TEST				= 3001;
public static final int			CLOUD_ACCOUNT_TYPE_COMPLIMENTARY	= 3002;			//3002 - 3999 reserved for non-billable cloud types
public static final int			CLOUD_ACCOUNT_TYPE_ADMIN			= 3003;
public static final int			CLOUD_ACCOUNT_BILLABLE_RANGE_START	= 4000;			//4000 billable account types range
public static final int			CLOUD_ACCOUNT_TYPE_NORMAL			= 4000;
public static final int			CLOUD_ACCOUNT_TYPE_ENTERPRISE		= 4001;
public static final int			CLOUD_ACCOUNT_TYPE_POWER_ACCOUNT	= 4002;
public static final int			CLOUD_ACCOUNT_TYPE_SUPER_POWER_ACCOUNT	= 4003;

/**
 * Maps each type constant, including the -1 sentinel, to its own name; any other value, e.g. 3500,
 * reaches Log.fatal and, if that returns, yields an empty string. toString uses this for its Type
 * line.
 */
public static String getTypeDescription( int type ) {
	switch( type ) {
	case CLOUD_ACCOUNT_TYPE_UNCHANGED:				return "CLOUD_ACCOUNT_TYPE_UNCHANGED";
	case CLOUD_ACCOUNT_TYPE_TEST:					return "CLOUD_ACCOUNT_TYPE_TEST";
	case CLOUD_ACCOUNT_TYPE_COMPLIMENTARY:			return "CLOUD_ACCOUNT_TYPE_COMPLIMENTARY";
	case CLOUD_ACCOUNT_TYPE_ADMIN:					return "CLOUD_ACCOUNT_TYPE_ADMIN";
	case CLOUD_ACCOUNT_TYPE_NORMAL:					return "CLOUD_ACCOUNT_TYPE_NORMAL";
	case CLOUD_ACCOUNT_TYPE_ENTERPRISE:				return "CLOUD_ACCOUNT_TYPE_ENTERPRISE";
	case CLOUD_ACCOUNT_TYPE_POWER_ACCOUNT:			return "CLOUD_ACCOUNT_TYPE_POWER_ACCOUNT";
	case CLOUD_ACCOUNT_TYPE_SUPER_POWER_ACCOUNT:	return "CLOUD_ACCOUNT_TYPE_SUPER_POWER_ACCOUNT";
	}
	Log.fatal("Unknown requests account type: %d", type );
	return "";
}//getTypeDescription
    
/**
 * Kept as a byte because write emits it with writeByte; read overwrites it with the stream's byte
 * and then resets it to CURRENT_VERSION.
 */
private byte									version								= CURRENT_VERSION;	

/**
 * Status codes tested in this class: 1 allows logins and, with a billable type, makes the account
 * billable; 2 marks it suspended; the default 0 is neither.
 */
private int										status								= 0;

/**
 * Holds one of the CLOUD_ACCOUNT_TYPE constants; the default NORMAL (4000) is the first billable
 * value, so a default-typed account is billable once status is 1.
 */
private int 									type								= CLOUD_ACCOUNT_TYPE_NORMAL;
private FevActivationKey 						activationKey 						= new FevActivationKey( "" );
private String 									secretSecondaryKey 					= "";
private String 									billingToken 						= "";
private String 									expiryDate 							= "";
private String 									first4Last4 						= "";
private FevString								websiteEmailAddress					= FevString.EMPTY;
private String 									canadianYesNo 						= "no";
private String 									province 							= "";
private String 									countryCodeForDataStorage 			= "CAN";

private FevTimestamp							signupTimestamp						= new FevTimestamp( );
private FevTimestamp                            activationTimestamp                 = new FevTimestamp( );
private FevAccountName							accountName							= FevAccountName.EMPTY_ACCOUNT_NAME;
private FevString								billingEmailAddress					= FevString.EMPTY;
private FevString								notificationEmailAddress			= FevString.EMPTY;


private FevString					            organizationName			    	= FevString.EMPTY;
private FevString					            registeredAddress                   = FevString.EMPTY;
private FevString					            deliveryAddress                     = FevString.EMPTY;
/**
 * toString prints 0 as classification A and every other value as B;
 * getCopyWithUpdateSecurityClassification treats -1 as keep-current.
 */
private int 									securityClassification		    	= 0;
/**
 * The constructor stores the caller's list object itself; copy() gives each copy its own list
 * holding the same element objects.
 */
private ArrayList<FevAccountThirdPartyServiceInfo> 	thirdPartyServiceInfos				= new ArrayList<FevAccountThirdPartyServiceInfo>( );;



/**
 * This constructor is private as it does not construct a fully working object.
 * It is used as a "dummy" object for reading from an input stream and for copying.
 *
 */
private FevCloudAccountInfo( ) {
}//FevCloudAccountInfo

/**
 * Stores each argument directly except province, and leaves status, type, account name, activation
 * timestamp and the billing and notification emails at their field defaults.
 */
public FevCloudAccountInfo( 
		FevActivationKey 	activationKey, 
		String 				secretSecondaryKey, 
		String 				billingToken, 
		String  			expiryDate, 
		String 				first4Last4,
		FevTimestamp 		signupTimestamp,
		FevString			websiteEmailAddress,
		String 				canadianYesNo,
		String 				province,
		FevString			organizationName,
		FevString			registeredAddress,
		FevString			deliveryAddress,
		int 				securityClassification,
		int					unusedInt,
		boolean				unusedBoolean,
		ArrayList<FevAccountThirdPartyServiceInfo> 	thirdPartyServiceInfos,
		String				countryCodeForDataStorage) {
	this.activationKey 					= activationKey; 
	this.secretSecondaryKey 			= secretSecondaryKey; 
	this.billingToken 					= billingToken; 
	this.expiryDate 					= expiryDate; 
	this.first4Last4 					= first4Last4;
	this.signupTimestamp 				= signupTimestamp;
	this.websiteEmailAddress			= websiteEmailAddress;
	this.canadianYesNo					= canadianYesNo;
	// Upper-casing makes later code checks match, e.g. "ny" becomes "NY" for isResidentOfNYState;
	// a null province throws NullPointerException here.
	this.province						= province.toUpperCase();
	this.organizationName				= organizationName;
	this.registeredAddress				= registeredAddress;
	this.deliveryAddress				= deliveryAddress;
	this.thirdPartyServiceInfos			= thirdPartyServiceInfos;
	this.securityClassification			= securityClassification;
	this.countryCodeForDataStorage		= countryCodeForDataStorage;
}//FevCloudAccountInfo

/**
 * Shallow field-by-field copy: the new object refers to the same key, string, timestamp and name
 * objects as this one. It gets a fresh list, so adding or removing service infos on one does not
 * affect the other. Every derived-copy method below starts here, so a new field not assigned here
 * reverts to its default in every copy.
 */
public FevCloudAccountInfo copy( ) {
	FevCloudAccountInfo 						copy; 
	
	copy 									= new FevCloudAccountInfo( );
	// Copies always carry CURRENT_VERSION, whatever version this instance was read with.
	copy.version							= CURRENT_VERSION;
	
	copy.activationKey 						= activationKey;
	copy.secretSecondaryKey 				= secretSecondaryKey; 
	copy.billingToken 						= billingToken; 
	copy.expiryDate 						= expiryDate; 
	copy.first4Last4 						= first4Last4;
	copy.signupTimestamp 					= signupTimestamp;
	copy.activationTimestamp                = activationTimestamp;
	copy.websiteEmailAddress				= websiteEmailAddress;
	copy.accountName 						= accountName;
	copy.billingEmailAddress 				= this.billingEmailAddress;
	copy.notificationEmailAddress 			= this.notificationEmailAddress;
	copy.status								= status;
	copy.type								= type;
	copy.canadianYesNo						= canadianYesNo;
	copy.province							= province;
	copy.organizationName					= organizationName;
	copy.registeredAddress					= registeredAddress;
	copy.deliveryAddress					= deliveryAddress;
	copy.securityClassification				= securityClassification;
	copy.countryCodeForDataStorage			= countryCodeForDataStorage;
	
	copy.thirdPartyServiceInfos				= new ArrayList<FevAccountThirdPartyServiceInfo>( );
	copy.thirdPartyServiceInfos.addAll( this.thirdPartyServiceInfos );
	
	return copy;
}//copy

public FevAccountName getAccountName( ) {
	return accountName;
}
public int getStatus( ) {
	return status;
}//getStatus
public int getType( ) {
	return type;
}//getType
/**
 * Both values are stored as given with no sentinel check, so passing -1 for type stores -1 rather
 * than keeping the old type.
 */
public FevCloudAccountInfo getCopyWithUpdateStatusAndType( int status, int type ) {
	FevCloudAccountInfo			copy;
	
	copy = copy( );
	copy.type = type;
	copy.status = status;
	return copy;
}//getCopyWithUpdateStatusAndType
/**
 * Needs both a type at or above 4000 and status 1. Type 4001 with status 1 is billable, 3002 with
 * status 1 is not, and 4000 with status 2 (suspended) is not.
 */
public boolean isBillable( ) {
	return ( ( type >= CLOUD_ACCOUNT_BILLABLE_RANGE_START ) && ( status == 1 ) );
}//isBillable
public FevCloudAccountInfo getCopyWithUpdatedAccountName( FevAccountName accountName ) {
	FevCloudAccountInfo 			copy;
	
	copy = copy( );
	copy.accountName = accountName;
	return copy;
}//getCopyWithUpdatedAccountName

/**
 * Each argument replaces the current value only when its length is above zero, so an empty
 * FevString keeps the existing value, and a null argument throws NullPointerException at its
 * length() call. The website email is not touched here.
 */
public FevCloudAccountInfo getCopyWithUpdatedContactInfo( FevString billingEmailAddress, FevString notificationEmailAddress, FevString organizationName, FevString registeredAddress, FevString deliveryAddress ) {
	FevCloudAccountInfo 			copy;
	
	copy = copy( );
	
    if (billingEmailAddress.length() > 0) {
	    copy.billingEmailAddress       = billingEmailAddress;
    }

    if (notificationEmailAddress.length() > 0) {
        copy.notificationEmailAddress  = notificationEmailAddress;
    }
    
    if ( organizationName.length() > 0 ) {
    	copy.organizationName 		= organizationName;
    }
    
    if ( registeredAddress.length() > 0 ) {
    	copy.registeredAddress		= registeredAddress;
    }
    
    if ( deliveryAddress.length() > 0 ) {
    	copy.deliveryAddress		= deliveryAddress;
    }    
    
	return copy;
}//getCopyWithUpdatedContactInfo
/**
 * -1 keeps the current classification; any other value, including other negatives, replaces it.
 */
public FevCloudAccountInfo getCopyWithUpdateSecurityClassification( int securityClassification ) {
	FevCloudAccountInfo 			copy;
	
	copy = copy( );
	if ( securityClassification != -1 ) {
		copy.securityClassification = securityClassification;
	}
	return copy;
}//getCopyWithUpdateSecurityClassification
public FevCloudAccountInfo getCopyWithUpdatedActivationTimestamp( FevTimestamp activationTimestamp ) {
    FevCloudAccountInfo 			copy;
    
    copy = copy( );
    copy.activationTimestamp = activationTimestamp;
    return copy;
}//getCopyWithUpdatedActivationTimestamp

public FevCloudAccountInfo getCopyWithUpdatedWebsiteEmail( FevString websiteEmailAddress ) {
    FevCloudAccountInfo 			copy;
    
    copy = copy( );
    copy.websiteEmailAddress = websiteEmailAddress;
    return copy;
}//getCopyWithUpdatedWebsiteEmail

////////////////////// Interrogators ///////////////////////////
    
public FevActivationKey getActivationKey( ) {
	return activationKey;
}//getActivationKey

public String getSecretSecondaryKey( ) {
	return secretSecondaryKey;
} //getSecretSecondaryKey

public String getBillingToken( ) {
	return billingToken;
} //getBillingToken


public String getExpiryDate( ) {
   return expiryDate; 
} //getExpiryDate

public String getFirst4Last4( ) {
	return first4Last4;
} //getFirst4Last4

public FevString getWebsiteEmailAddress( ) {
	return websiteEmailAddress;
}//getWebsiteEmailAddress

public String getProvince( ) {
	return province;
}//getProvince

public String getCanadianYesNo( ) {
	return canadianYesNo;
}//getCanadianYesNo

/**
 * True only when canadianYesNo is exactly "CA", compared case-sensitively; neither the constructor
 * nor the readers normalise this field.
 */
public boolean isCanadian( ) {
	return canadianYesNo.equals( "CA" );
}//isCanadian
/**
 * Needs country code "US" and province "NY". The constructor and updateForCCChange upper-case the
 * province, but values read from a stream are compared as stored.
 */
public boolean isResidentOfNYState( ) {
	return ( canadianYesNo.equals( "US" ) && province.equals( "NY" ) );
}//isResidentOfNYState

public FevTimestamp getSignupTimestamp( ) {
	return signupTimestamp;
}//getSignupTimestamp

public FevTimestamp getActivationTimestamp( ) {
    return activationTimestamp;
}//getActivationTimestamp


public FevString getBillingEmailAddress( ) {
	return billingEmailAddress;
}//getBillingEmailAddress
public FevString getNotificationEmailAddress( ) {
	return notificationEmailAddress;
}//getNotificationEmailAddress

public FevString getOrganizationName( ) {
	return organizationName;
}//getOrganizationName
public FevString getRegisteredAddress( ) {
	return registeredAddress;
}//getRegisteredAddress
public FevString getDeliveryAddress( ) {
	return deliveryAddress;
}//getDeliveryAddress

public int getSecurityClassification( ) {
	return securityClassification;
}//getSecurityClassification
public String getCountryCodeForDataStorage( ) {
	return countryCodeForDataStorage;
}//getCountryCodeForDataStorage

/**
 * Status 2 means suspended and 1 is the only value that allows logins, so a suspended account
 * never allows logins.
 */
public boolean isSuspended( ) {
	return ( status == 2 );
}//isSuspended
public boolean allowedLogins( ) {
	return ( status == 1 );
}//allowedLogins

/**
 * Sets status 2 on the copy and leaves type alone, so the result has isSuspended() true and both
 * allowedLogins() and isBillable() false.
 */
public FevCloudAccountInfo getSuspendedAccountCopy( ) {
	FevCloudAccountInfo suspendedCopy;
	
	suspendedCopy 	= copy( );
	suspendedCopy.status = 2;
	return suspendedCopy;
}//getSuspendedAccountCopy
public boolean isComplimentary( ) {
	return ( type == CLOUD_ACCOUNT_TYPE_COMPLIMENTARY );
}
/**
 * These type helpers change only type and copy status unchanged; a status-1 account turned
 * complimentary (3002) stops being billable but still allows logins.
 */
public FevCloudAccountInfo getComplimentaryCopy( ){
	FevCloudAccountInfo complementaryCopy;
	
	complementaryCopy = copy( );
	complementaryCopy.type = CLOUD_ACCOUNT_TYPE_COMPLIMENTARY;
	
	return complementaryCopy;
}//getComplimentaryCopy

public boolean isTestAccount( ) {
	return ( type == CLOUD_ACCOUNT_TYPE_TEST );
}
public FevCloudAccountInfo getTestCopy( ) {
	FevCloudAccountInfo testCopy;
	
	testCopy = copy( );
	testCopy.type = CLOUD_ACCOUNT_TYPE_TEST;
	
	return testCopy;
}//getTestCopy

/**
 * POWER_ACCOUNT (4002), like ENTERPRISE (4001) below, is in the billable range, so a copy with
 * status 1 is billable.
 */
public FevCloudAccountInfo getPowerAccountCopy( ) {
	FevCloudAccountInfo powerCopy;
	
	powerCopy = copy( );
	powerCopy.type = CLOUD_ACCOUNT_TYPE_POWER_ACCOUNT;
	
	return powerCopy;
}//getPowerAccountCopy

public FevCloudAccountInfo getEnterpriseCopy( ) {
	FevCloudAccountInfo enterpriseCopy;
	
	enterpriseCopy = copy( );
	enterpriseCopy.type = CLOUD_ACCOUNT_TYPE_ENTERPRISE;
	
	return enterpriseCopy;
}//getEnterpriseCopy

/**
 * Takes billingToken, canadianYesNo, province and website email from the passed account and
 * everything else from this one. Province is upper-cased as in the constructor, and a null
 * province on the argument throws NullPointerException.
 */
public FevCloudAccountInfo updateForCCChange( FevCloudAccountInfo ccInfoAccountInfo ) {
	
	FevCloudAccountInfo 	updatedAccountInfo;

	updatedAccountInfo					= copy( );
	updatedAccountInfo.billingToken 	= ccInfoAccountInfo.billingToken;
	updatedAccountInfo.canadianYesNo	= ccInfoAccountInfo.canadianYesNo;
	updatedAccountInfo.province          = ccInfoAccountInfo.province.toUpperCase();
	
	updatedAccountInfo.websiteEmailAddress = ccInfoAccountInfo.websiteEmailAddress;
	
	return updatedAccountInfo;
}//updateForCCChange
    
/**
 * Builds a multi-line summary with one label per line. Status text comes from
 * FevSwarmDirectoryCloudAccount.getStatusDescription and type text from getTypeDescription, so an
 * unknown type also reaches Log.fatal here.
 */
public String toString( ) {
	StringBuilder sb;
	String		  securityClassificationString;
	
	sb = new StringBuilder( );
	sb.append( "Account name: " );
	sb.append( accountName );
	sb.append( '\n' );	
	sb.append( "Type: " );
	sb.append( getTypeDescription( type ) );
	sb.append( '\n' );
	
	sb.append( "Status: " );
	sb.append( FevSwarmDirectoryCloudAccount.getStatusDescription( status ) );
	sb.append( '\n' );      
	
	sb.append( "Billing Token: " );
	sb.append( billingToken );
	sb.append( '\n' );
	
	sb.append( "Expiry Date: " );
	sb.append( expiryDate );
	sb.append( '\n' );
	
	sb.append( "Canadian?: " );
	sb.append( canadianYesNo );
	sb.append( '\n' );
	
	sb.append( "Province: ");
	sb.append( province );    
	sb.append( '\n' );
	
	sb.append( "Activation Key: ");
	sb.append( this.activationKey );
	sb.append( '\n' );
	
	sb.append( "Secret Secondary Key: " );
	sb.append( this.secretSecondaryKey );
	sb.append( '\n' );
	
	sb.append( "Billing Email Address: " );
	sb.append( this.billingEmailAddress );
	sb.append( '\n' );

	sb.append( "Notification Email Address: " );
	sb.append( this.notificationEmailAddress );
	sb.append( '\n' );
	
	sb.append( "Website UserID: " );
	sb.append( this.expiryDate );		
	sb.append( '\n' );

	sb.append( "Website UserName: ");
	sb.append( this.first4Last4 );
	sb.append( '\n' );	
	
	sb.append( "Website Email Address: ");
	sb.append( this.websiteEmailAddress );
	sb.append( '\n' );  
	
	sb.append( "Organization Name: " );
	sb.append( this.organizationName );
	sb.append( '\n' );
	
	sb.append( "Registered Address: " );
	sb.append( this.registeredAddress );
	sb.append( '\n' );
	
	sb.append( "Delivery Address: " );
	sb.append( this.deliveryAddress );
	sb.append( '\n' );
	
	securityClassificationString = ( this.securityClassification == 0 ) ? "A" : "B";
	sb.append( "Security Classification: " );
	sb.append( securityClassificationString );
	sb.append( '\n' );
	
	return sb.toString( );
}//toString

    /**
     * Field order must match read_V2 exactly, since the stream has no field tags. Markers 12010
     * and 12011 bracket the record, with the version-0 fields first, then the version-1 country
     * code, then the version-2 block. Nested objects write themselves in place.
     */
    public void write(FevOutputStream out) throws FevStreamException {

    	out.writeByte( version );
    	// Version 0
    	out.writeMarker( (short) 12010 );
    	out.writeInt( status );
    	out.writeInt( type );
    	activationKey.write( out );
    	out.writeString( secretSecondaryKey );
    	out.writeString( billingToken );
    	out.writeString( expiryDate );
    	out.writeString( first4Last4 );
    	websiteEmailAddress.write( out );

    	signupTimestamp.write( out );
    	activationTimestamp.write( out );

    	accountName.write( out );
    	billingEmailAddress.write( out );
    	notificationEmailAddress.write( out );

    	out.writeString( canadianYesNo );
    	out.writeString( province );

    	organizationName.write( out );
    	registeredAddress.write( out );
    	deliveryAddress.write( out );

    	out.writeInt( securityClassification );
    	
    	// Version 1
    	out.writeString( countryCodeForDataStorage );
    	
    	// Version 2
    	out.writeInt( 0 );
    	// Together with the preceding writeInt(0), these are fixed values that read_V2 reads and
    	// discards, keeping the stream aligned before the service-info count.
    	out.writeBoolean( false );
    	// Count prefix: read_V2 reads exactly this many entries, so an empty list writes 0 and no
    	// entries.
    	out.writeInt( this.thirdPartyServiceInfos.size( ) );
    	for( FevAccountThirdPartyServiceInfo thirdPartyServiceInfo : thirdPartyServiceInfos ) {
    		thirdPartyServiceInfo.write( out );
    	}//for - each info

    	out.writeMarker( (short) 12011 );
    	
    }//write
    
    /**
     * Fields that an older version lacks keep their current values, which for a fresh instance are
     * the field defaults such as "CAN" and an empty list. An unknown byte goes to Log.fatal and
     * nothing further is read.
     */
    public void read( FevInputStream in )
    	throws FevStreamException 
    {
    	version = in.readByte( );
    	
    	switch( version ) {
    	case 0:
    		read_V0( in );
    		break;
    	case 1:
    		read_V1( in );
    		break;
    	case 2:
    		read_V2( in );
    		break;
    	default:
    		Log.fatal( "Unknown version: %d", version );
    		break;
    	}//switch
    	
    	// A record read as version 0 or 1 is therefore written back in the version 2 layout.
    	version = CURRENT_VERSION;
    }//read

    /**
     * Reads the version-0 layout in the order write emits it, expecting marker 12010 first and
     * 12011 right after securityClassification.
     */
    public void read_V0( FevInputStream in ) throws FevStreamException  {
    	in.readMarker( (short) 12010 );
    	
    	status 				= in.readInt( );
    	type 				= in.readInt( );
    	activationKey 		= new FevActivationKey( in );
    	secretSecondaryKey 	= in.readString( );
    	billingToken 		= in.readString( );
    	expiryDate 			= in.readString( );
    	first4Last4 		= in.readString( );
    	websiteEmailAddress = FevString.constructFevStringFromInputStream( in );
    	signupTimestamp 	= FevTimestamp.constructFevTimestampFromInputStream( in );
    	activationTimestamp = FevTimestamp.constructFevTimestampFromInputStream( in );
    	accountName 		= FevAccountName.constructFevAccountNameFromInputStream( in );
    	billingEmailAddress = FevString.constructFevStringFromInputStream( in );
    	notificationEmailAddress = FevString.constructFevStringFromInputStream( in );
    	canadianYesNo 		= in.readString( );
    	province 			= in.readString( );
    	organizationName 	= FevString.constructFevStringFromInputStream( in );
    	registeredAddress	= FevString.constructFevStringFromInputStream( in );
    	deliveryAddress		= FevString.constructFevStringFromInputStream( in );
    	securityClassification = in.readInt( );

    	in.readMarker( (short) 12011 );
    }//read_V0
    
    /**
     * Same order as read_V0, plus the country code just before the closing marker.
     */
    public void read_V1( FevInputStream in ) throws FevStreamException {
    	in.readMarker( (short) 12010 );

    	status 				= in.readInt( );
    	type 				= in.readInt( );
    	activationKey 		= new FevActivationKey( in );
    	secretSecondaryKey 	= in.readString( );
    	billingToken 		= in.readString( );
    	expiryDate 			= in.readString( );
    	first4Last4 		= in.readString( );
    	websiteEmailAddress = FevString.constructFevStringFromInputStream( in );
    	signupTimestamp 	= FevTimestamp.constructFevTimestampFromInputStream( in );
    	activationTimestamp = FevTimestamp.constructFevTimestampFromInputStream( in );
    	accountName 		= FevAccountName.constructFevAccountNameFromInputStream( in );
    	billingEmailAddress = FevString.constructFevStringFromInputStream( in );
    	notificationEmailAddress = FevString.constructFevStringFromInputStream( in );
    	canadianYesNo 		= in.readString( );
    	province 			= in.readString( );
    	organizationName 	= FevString.constructFevStringFromInputStream( in );
    	registeredAddress	= FevString.constructFevStringFromInputStream( in );
    	deliveryAddress		= FevString.constructFevStringFromInputStream( in );
    	securityClassification = in.readInt( );
    	// Version 1
    	countryCodeForDataStorage = in.readString( );
    	
    	in.readMarker( (short) 12011 );
    }//read_V1
    
    /**
     * Same order as read_V1, then two ignored values, a count and that many service infos before
     * the closing marker.
     */
    public void read_V2( FevInputStream in ) throws FevStreamException {
    	in.readMarker( (short) 12010 );

    	status 				= in.readInt( );
    	type 				= in.readInt( );
    	activationKey 		= new FevActivationKey( in );
    	secretSecondaryKey 	= in.readString( );
    	billingToken 		= in.readString( );
    	expiryDate 			= in.readString( );
    	first4Last4 		= in.readString( );
    	websiteEmailAddress = FevString.constructFevStringFromInputStream( in );
    	signupTimestamp 	= FevTimestamp.constructFevTimestampFromInputStream( in );
    	activationTimestamp = FevTimestamp.constructFevTimestampFromInputStream( in );
    	accountName 		= FevAccountName.constructFevAccountNameFromInputStream( in );
    	billingEmailAddress = FevString.constructFevStringFromInputStream( in );
    	notificationEmailAddress = FevString.constructFevStringFromInputStream( in );
    	canadianYesNo 		= in.readString( );
    	province 			= in.readString( );
    	organizationName 	= FevString.constructFevStringFromInputStream( in );
    	registeredAddress	= FevString.constructFevStringFromInputStream( in );
    	deliveryAddress		= FevString.constructFevStringFromInputStream( in );
    	securityClassification = in.readInt( );
    	
    	// Version 1
    	countryCodeForDataStorage = in.readString( );
    	
    	// Version 2
    	in.readInt( );
    	in.readBoolean( );
    	int			numberThirdPartyServiceInfos;
    	int			cnt;
    	
    	numberThirdPartyServiceInfos = in.readInt( );
    	// A fresh list replaces any existing one, so repeated reads do not accumulate entries; a
    	// count of 0 or below leaves it empty.
    	thirdPartyServiceInfos = new ArrayList<FevAccountThirdPartyServiceInfo>( );
    	for( cnt = 0; cnt < numberThirdPartyServiceInfos; ++cnt ) {
    		FevAccountThirdPartyServiceInfo thirdPartyServiceInfo;
    		
    		thirdPartyServiceInfo = FevAccountThirdPartyServiceInfo.constructAccountThirdPartyServiceInforFromInputStream( in );
    		thirdPartyServiceInfos.add( thirdPartyServiceInfo );
    	}//for - all service infos
    	
    	in.readMarker( (short) 12011 );
    }//read_V2
    
	/**
	 * Only public path to the private no-argument constructor: an empty instance is filled by
	 * read, so any field the stream's version lacks keeps its default.
	 */
	public static FevCloudAccountInfo constructFevCloudAccountFromInputStream( FevInputStream in ) throws FevStreamException {
		FevCloudAccountInfo cloudAccountInfo = new FevCloudAccountInfo( );
		cloudAccountInfo.read( in );
		return cloudAccountInfo;
	}//constructFevCloudAccountFromInputStream
}//class FevCloudAccountInfo
