/*
 * Carries a create-restore-point request and its reply through FevCloudManagementRequest, passing
 * the byte 104 to the superclass. A request holds an account name and a restore-point property,
 * which writeRequestData and readRequestData send in that order. The reply constructor sets
 * returnCode and errorMessages, while both specialized reply methods read and write nothing. On
 * this side processRequestOnFormeverCloud only logs a fatal message.
 */
package com.lanrevel.localcloud;

import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

public class FevCreateRestorePointManagementRequest 
extends FevCloudManagementRequest 
{
private FevEditingMessages	errorMessages;

public FevCreateRestorePointManagementRequest( ) {
	super( (byte) 104 );
}//FevCreateRestorePointManagementRequest

/**
 * Chains to the no-argument constructor first, so the superclass gets its request byte before the
 * fields are set.
 */
public FevCreateRestorePointManagementRequest( FevAccountName accountName, FevComplexProperty restorePointInstanceProperty ) {
	this( );
	this.accountName 						= accountName;
	this.restorePointInstanceProperty		= restorePointInstanceProperty;
}//FevCreateRestorePointManagementRequest

// Construct Reply
public FevCreateRestorePointManagementRequest( int returnCode, FevEditingMessages errorMessages ) {
	this( );
	this.returnCode			= returnCode;
	this.errorMessages		= errorMessages;
}//FevCreateRestorePointManagementRequest


public void processRequestOnFormeverCloud( ) {
	Log.fatal( "Process Request On Formever Cloud cannot be called on the local" );
}//processRequestOnFormeverCloud
    

@Override
public void writeSpecializedReplyData( FevOutputStream out ) throws FevStreamException {
}//writeSpecializedReplyData

////////////////////////////////////////////////////////////////////////////////////////////////////////

@Override
public void writeRequestData( FevOutputStream out ) throws FevStreamException {
	// Must stay in the same order as readRequestData; an instance built with the no-argument
	// constructor has null fields and throws NullPointerException here.
	accountName.write( out );
	restorePointInstanceProperty.write( out );
}//writeRequestData


@Override
public void readRequestData( FevInputStream in ) throws FevStreamException {
	accountName						= FevAccountName.constructFevAccountNameFromInputStream( in );
	restorePointInstanceProperty 	= FevComplexProperty.constructComplexPropertyFromInputStream( in );
}//readRequestData

@Override
public void readSpecializedReplyData( FevInputStream in ) throws FevStreamException {
}//readSpecializedReplyData

//////////////////////////////////////////////////////////////////////////////////////////////


protected FevAccountName				accountName;
protected FevComplexProperty			restorePointInstanceProperty;

}//FevCreateRestorePointManagementRequest
