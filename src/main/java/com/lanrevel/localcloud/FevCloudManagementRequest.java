/*
 * Abstract base for one kind of management request that is encoded, encrypted, sent to a central
 * location, and answered with a status code plus request-specific reply fields. Each subclass is
 * fixed to one one-byte handle from the constants 64 through 109 and supplies its own request
 * body, reply body and server-side processing. On the client, sendRequestAndGetReply builds the
 * request frame with writeRequest, encrypts it with a per-call session engine, sends it, then
 * decrypts the reply and parses it through readReply, which stores the status in returnCode ahead
 * of the subclass fields. On the serving side, readRequest, processRequestOnFormeverCloud and
 * writeReply form the mirror path, so each write method and its read counterpart must keep the
 * same field order. Status codes 0 to 38 index returnMessageNames, and getReturnStatusMessage
 * turns a code into message text from the layout named by getMessageLayoutID.
 */
package com.lanrevel.localcloud;

import com.lanrevel.database.local.FevLocalSocketForCloud;
import com.lanrevel.database.local.FevSessionPrelude;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevActivationKey;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localcloud.crypto.FevCryptographyEngine;
import com.lanrevel.object.FevObject;
import com.lanrevel.tcpip.FevInetAddress;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.FevPair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Subclasses pass their handle to the constructor and implement the request body, reply body and
 * processing methods; the framing, status code and transport are handled here.
 */
public abstract class FevCloudManagementRequest extends FevObject
{
/**
 * Fixed at construction, since there is no setter; it is written as one byte right after the
 * request begin marker, and getDescription maps it to a name.
 */
private byte handle;
private byte version;
private static final String MESSAGE_SCRIPT = "^layout:cloudManagementRequestMessages^^view:messages^^message:success:Operation completed successfully.^^message:missing registration:Cannot find registration with activation key ~activationkey~.^^message:database writing error:Couldn't write your data on the server. Sorry. Please contact Formever support.^^message:duplicate account name:We are dreadfully sorry but the account name ~accountname~ is already taken.^^message:unrecognized account name:We are dreadfully sorry but the account name ~accountname~ is not a valid account.^^message:invalid safety key:The safety key is invalid^^message:wrong server for account:The server is the wrong server for this account.^^message:cannot suspend unactivated account:The account ~accountname~ is not activated and cannot be suspended.^^message:cannot suspend already suspended account:The account ~accountname~ is already suspended and cannot be suspended again.^^message:cannot suspend account terminated account:The account ~accountname~ is terminated and cannot be suspended.^^message:cannot unsuspend account not suspended:The account ~accountname~ is not suspended and cannot be unsuspended.^^message:cannot terminate unactivated account:The account ~accountname~ is not activated and cannot be terminated.^^message:cannot terminate already terminated account:The account ~accountname~ is already terminated and cannot be terminated again.^^message:cannot terminate account not terminated:The account ~accountname~ is not terminated and cannot be unterminated.^^message:account is not active:The account ~accountname~ is not active and cannot be billed or credited.^^message:invalidCancellationCode:The cancellation code is not valid.^^message:cannotGoToSecurityLevelB:We are sorry but we cannot change your account\nto security level B as not all\n directors have USB keys or the ED does not have two.^^message:activationKeyInvalid:The activation key is invalid.^^message:could not decrypt account data:Couldn't decrypt account data. Account~COLON~ ~accountname~.^^message:cannot read instance properties:Can't read instance properties.^^message:cannot delete and write form kit to disk:Couldn't delete and write form kit directory.^^/view^^/layout^";
/**
 * The script opens with a layout header and a view named messages, then holds one
 * message:name:text entry per status, with ~accountname~ and ~activationkey~ placeholders, and
 * closes with the view and layout end tags.
 */
public static FevString getStaticMessageScript()
{
// A new FevString is built on each call, and the layout id comes from getMessageLayoutID, so
// changing that id changes both this header and the layout that getReturnStatusMessage looks
// messages up in.
return (new FevString("^layout:"+getMessageLayoutID()+"^^view:messages^^message:success:Operation completed successfully.^^message:missing registration:Cannot find registration with activation key ~activationkey~.^^message:database writing error:Couldn't write your data on the server. Sorry. Please contact Formever support.^^message:duplicate account name:We are dreadfully sorry but the account name ~accountname~ is already taken.^^message:unrecognized account name:We are dreadfully sorry but the account name ~accountname~ is not a valid account.^^message:invalid safety key:The safety key is invalid^^message:wrong server for account:The server is the wrong server for this account.^^message:cannot suspend unactivated account:The account ~accountname~ is not activated and cannot be suspended.^^message:cannot suspend already suspended account:The account ~accountname~ is already suspended and cannot be suspended again.^^message:cannot suspend account terminated account:The account ~accountname~ is terminated and cannot be suspended.^^message:cannot unsuspend account not suspended:The account ~accountname~ is not suspended and cannot be unsuspended.^^message:cannot terminate unactivated account:The account ~accountname~ is not activated and cannot be terminated.^^message:cannot terminate already terminated account:The account ~accountname~ is already terminated and cannot be terminated again.^^message:cannot terminate account not terminated:The account ~accountname~ is not terminated and cannot be unterminated.^^message:account is not active:The account ~accountname~ is not active and cannot be billed or credited.^^message:invalidCancellationCode:The cancellation code is not valid.^^message:cannotGoToSecurityLevelB:We are sorry but we cannot change your account\nto security level B as not all\n directors have USB keys or the ED does not have two.^^message:activationKeyInvalid:The activation key is invalid.^^message:could not decrypt account data:Couldn't decrypt account data. Account~COLON~ ~accountname~.^^message:cannot read instance properties:Can't read instance properties.^^message:cannot delete and write form kit to disk:Couldn't delete and write form kit directory.^^/view^^/layout^"));
}
/**
 * Handles run consecutively from 64 to 109; each must stay distinct and fit in a signed byte,
 * because the switch below would not compile with a duplicate case label and a value above 127
 * would need a cast.
 */
public static final byte CLOUD_MANAGEMENT_REQUEST_ACTIVATE_ACCOUNT=64;
public static final byte CLOUD_MANAGEMENT_REQUEST_GET_ACCOUNT_SERVER_LOCATION=65;
public static final byte CLOUD_MANAGEMENT_REQUEST_ADD_BILLABLE_LINE_ITEM=66;
public static final byte CLOUD_MANAGEMENT_REQUEST_CHANGE_ACCOUNT_STATUS=67;
public static final byte CLOUD_MANAGEMENT_REQUEST_GET_ACCOUNT_INFO=68;
public static final byte CLOUD_MANAGEMENT_REQUEST_INJECT_TEST=69;
public static final byte CLOUD_MANAGEMENT_REQUEST_UPDATE_SOFTWARE=70;
public static final byte CLOUD_MANAGEMENT_REQUEST_TERMINATE_ACCOUNT=71;
public static final byte CLOUD_MANAGEMENT_REQUEST_RESTORE_ACCOUNT=72;
public static final byte CLOUD_MANAGEMENT_REQUEST_REPORT=73;
public static final byte CLOUD_MANAGEMENT_REQUEST_GET_SWARM_DIRECTORY=74;
public static final byte CLOUD_MANAGEMENT_REQUEST_STORE_CLIENT_LOG=75;
public static final byte CLOUD_MANAGEMENT_REQUEST_GET_SWARM_SERVER_STATUS=76;
public static final byte CLOUD_MANAGEMENT_REQUEST_GET_CLOUD_LOG=77;
public static final byte CLOUD_MANAGEMENT_REQUEST_DELETE_ACCOUNT=78;
public static final byte CLOUD_MANAGEMENT_REQUEST_MOVE_ACCOUNT_FROM_DISK_TO_SERVER=79;
public static final byte CLOUD_MANAGEMENT_REQUEST_CLEAR_ACCOUNTS=80;
public static final byte CLOUD_MANAGEMENT_REQUEST_GET_ACCOUNT_SNAPSHOT=81;
public static final byte CLOUD_MANAGEMENT_REQUEST_POST_DIRECTOR_FORM_FORMEVER_INFO=82;
public static final byte CLOUD_MANAGEMENT_REQUEST_GET_DIRECTOR_INFO=83;

public static final byte CLOUD_MANAGEMENT_REQUEST_UPDATE_CONTACT_INFO=84;
public static final byte CLOUD_MANAGEMENT_REQUEST_UPDATE_SECURITY_INFO=85;
public static final byte CLOUD_MANAGEMENT_REQUEST_PURCHASE_USB_KEYS=86;
public static final byte CLOUD_MANAGEMENT_REQUEST_GET_FORM_KITS_LIST=87;
public static final byte CLOUD_MANAGEMENT_REQUEST_GET_PUBLIC_FORM_KIT=88;
public static final byte CLOUD_MANAGEMENT_REQUEST_GET_UNACTIVATED_ACCOUNT_INFO=89;
public static final byte CLOUD_MANAGEMENT_REQUEST_CHANGE_UNACTIVATED_ACCOUNT_INFO=90;
public static final byte CLOUD_MANAGEMENT_REQUEST_RESEND_CLIENT_REGISTRATION_EMAIL=91;
public static final byte CLOUD_MANAGEMENT_REQUEST_RESEND_CLIENT_STATEMENT=92;

public static final byte CLOUD_MANAGEMENT_REQUEST_UNACTIVATE_ACCOUNT=93;

public static final byte CLOUD_MANAGEMENT_REQUEST_GET_INSTANCE_STATUS=94;
public static final byte CLOUD_MANAGEMENT_REQUEST_LOGOUT_DIRECTOR=95;
public static final byte CLOUD_MANAGEMENT_REQUEST_SEND_MESSAGE=96;
public static final byte CLOUD_MANAGEMENT_REQUEST_GET_DIRECTOR_LOG=97;
public static final byte CLOUD_MANAGEMENT_REQUEST_CANCEL_ACCOUNT=98;
public static final byte CLOUD_MANAGEMENT_REQUEST_GET_INSTANCE_STATISTICS=99;
public static final byte CLOUD_MANAGEMENT_REQUEST_DOWNLOAD_ACCOUNT=100;
public static final byte CLOUD_MANAGEMENT_REQUEST_CHANGE_ACCOUNT_TO_RESTORE_POINT=101;
public static final byte CLOUD_MANAGEMENT_REQUEST_GET_ACCOUNT_RESTORE_POINTS_LIST=102;
public static final byte CLOUD_MANAGEMENT_REQUEST_GET_ACCOUNT_RESTORE_POINT=103;
public static final byte CLOUD_MANAGEMENT_REQUEST_CREATE_ACCOUNT_RESTORE_POINT=104;
public static final byte CLOUD_MANAGEMENT_REQUEST_INSTALL_PUBLIC_FORM_KIT=105;
public static final byte CLOUD_MANAGEMENT_REQUEST_SEND_USAGE_INFO=106;
public static final byte CLOUD_MANAGEMENT_REQUEST_GET_CC_UPDATE_INFO=107;
public static final byte CLOUD_MANAGEMENT_REQUEST_PERFORM_SWARM_SERVER_OPERATION=108;
public static final byte CLOUD_MANAGEMENT_REQUEST_SET_DEBUG_FLAT=109;


/**
 * Returns the constant's own name for every handle declared above; a new handle needs its own case
 * here, or getDescription falls through to the unknown text.
 */
public static  String getCloudManagementRequestDescriptionFromHandle(byte requestHandleIn)
{
switch (requestHandleIn)
{
case CLOUD_MANAGEMENT_REQUEST_ACTIVATE_ACCOUNT:
return("CLOUD_MANAGEMENT_REQUEST_ACTIVATE_ACCOUNT");
case CLOUD_MANAGEMENT_REQUEST_GET_ACCOUNT_SERVER_LOCATION:
return("CLOUD_MANAGEMENT_REQUEST_GET_ACCOUNT_SERVER_LOCATION");
case CLOUD_MANAGEMENT_REQUEST_ADD_BILLABLE_LINE_ITEM:
return("CLOUD_MANAGEMENT_REQUEST_ADD_BILLABLE_LINE_ITEM");
case CLOUD_MANAGEMENT_REQUEST_CHANGE_ACCOUNT_STATUS:
return("CLOUD_MANAGEMENT_REQUEST_CHANGE_ACCOUNT_STATUS");
case CLOUD_MANAGEMENT_REQUEST_GET_ACCOUNT_INFO:
return("CLOUD_MANAGEMENT_REQUEST_GET_ACCOUNT_INFO");
case CLOUD_MANAGEMENT_REQUEST_INJECT_TEST:
return("CLOUD_MANAGEMENT_REQUEST_INJECT_TEST");
case CLOUD_MANAGEMENT_REQUEST_UPDATE_SOFTWARE:
return("CLOUD_MANAGEMENT_REQUEST_UPDATE_SOFTWARE");
case CLOUD_MANAGEMENT_REQUEST_TERMINATE_ACCOUNT:
return ("CLOUD_MANAGEMENT_REQUEST_TERMINATE_ACCOUNT");
case CLOUD_MANAGEMENT_REQUEST_RESTORE_ACCOUNT:
return ("CLOUD_MANAGEMENT_REQUEST_RESTORE_ACCOUNT");
case CLOUD_MANAGEMENT_REQUEST_REPORT :
return("CLOUD_MANAGEMENT_REQUEST_REPORT");
case CLOUD_MANAGEMENT_REQUEST_GET_SWARM_DIRECTORY:
return("CLOUD_MANAGEMENT_REQUEST_GET_SWARM_DIRECTORY");
case CLOUD_MANAGEMENT_REQUEST_STORE_CLIENT_LOG:
return("CLOUD_MANAGEMENT_REQUEST_STORE_CLIENT_LOG");
case CLOUD_MANAGEMENT_REQUEST_GET_SWARM_SERVER_STATUS:
return("CLOUD_MANAGEMENT_REQUEST_GET_SWARM_SERVER_STATUS");
case CLOUD_MANAGEMENT_REQUEST_GET_CLOUD_LOG:
return("CLOUD_MANAGEMENT_REQUEST_GET_CLOUD_LOG");
case CLOUD_MANAGEMENT_REQUEST_DELETE_ACCOUNT:
return ("CLOUD_MANAGEMENT_REQUEST_DELETE_ACCOUNT");
case CLOUD_MANAGEMENT_REQUEST_MOVE_ACCOUNT_FROM_DISK_TO_SERVER:
return("CLOUD_MANAGEMENT_REQUEST_MOVE_ACCOUNT_FROM_DISK_TO_SERVER");
case CLOUD_MANAGEMENT_REQUEST_CLEAR_ACCOUNTS:
return ("CLOUD_MANAGEMENT_REQUEST_CLEAR_ACCOUNTS");
case CLOUD_MANAGEMENT_REQUEST_GET_ACCOUNT_SNAPSHOT:
return ("CLOUD_MANAGEMENT_REQUEST_GET_ACCOUNT_SNAPSHOT");
case CLOUD_MANAGEMENT_REQUEST_POST_DIRECTOR_FORM_FORMEVER_INFO:
return ("CLOUD_MANAGEMENT_REQUEST_POST_DIRECTOR_FORM_FORMEVER_INFO");
case CLOUD_MANAGEMENT_REQUEST_GET_DIRECTOR_INFO:
return ("CLOUD_MANAGEMENT_REQUEST_GET_DIRECTOR_INFO");

case CLOUD_MANAGEMENT_REQUEST_UPDATE_CONTACT_INFO:
return ("CLOUD_MANAGEMENT_REQUEST_UPDATE_CONTACT_INFO");
case CLOUD_MANAGEMENT_REQUEST_UPDATE_SECURITY_INFO:
return ("CLOUD_MANAGEMENT_REQUEST_UPDATE_SECURITY_INFO");
case CLOUD_MANAGEMENT_REQUEST_PURCHASE_USB_KEYS:
return ("CLOUD_MANAGEMENT_REQUEST_PURCHASE_USB_KEYS");
case CLOUD_MANAGEMENT_REQUEST_GET_FORM_KITS_LIST:
return ("CLOUD_MANAGEMENT_REQUEST_GET_FORM_KITS_LIST");
case CLOUD_MANAGEMENT_REQUEST_INSTALL_PUBLIC_FORM_KIT:
return ("CLOUD_MANAGEMENT_REQUEST_INSTALL_PUBLIC_FORM_KIT");
case CLOUD_MANAGEMENT_REQUEST_GET_PUBLIC_FORM_KIT:
return ("CLOUD_MANAGEMENT_REQUEST_GET_PUBLIC_FORM_KIT");
case CLOUD_MANAGEMENT_REQUEST_GET_UNACTIVATED_ACCOUNT_INFO:
return ("CLOUD_MANAGEMENT_REQUEST_GET_UNACTIVATED_ACCOUNT_INFO");
case CLOUD_MANAGEMENT_REQUEST_CHANGE_UNACTIVATED_ACCOUNT_INFO:
return ("CLOUD_MANAGEMENT_REQUEST_CHANGE_UNACTIVATED_ACCOUNT_INFO");
case CLOUD_MANAGEMENT_REQUEST_RESEND_CLIENT_REGISTRATION_EMAIL:
return ("CLOUD_MANAGEMENT_REQUEST_RESEND_CLIENT_REGISTRATION_EMAIL");
case CLOUD_MANAGEMENT_REQUEST_RESEND_CLIENT_STATEMENT:
return ("CLOUD_MANAGEMENT_REQUEST_RESEND_CLIENT_STATEMENT");
case CLOUD_MANAGEMENT_REQUEST_UNACTIVATE_ACCOUNT:
return ("CLOUD_MANAGEMENT_REQUEST_UNACTIVATE_ACCOUNT");
case CLOUD_MANAGEMENT_REQUEST_GET_INSTANCE_STATUS:
    return ("CLOUD_MANAGEMENT_REQUEST_GET_INSTANCE_STATUS");
case CLOUD_MANAGEMENT_REQUEST_LOGOUT_DIRECTOR:
    return ("CLOUD_MANAGEMENT_REQUEST_LOGOUT_DIRECTOR");
case CLOUD_MANAGEMENT_REQUEST_SEND_MESSAGE:
    return ("CLOUD_MANAGEMENT_REQUEST_SEND_MESSAGE");
case CLOUD_MANAGEMENT_REQUEST_GET_DIRECTOR_LOG:
    return ("CLOUD_MANAGEMENT_REQUEST_GET_DIRECTOR_LOG");
case CLOUD_MANAGEMENT_REQUEST_CANCEL_ACCOUNT:
    return ("CLOUD_MANAGEMENT_REQUEST_CANCEL_ACCOUNT");
case CLOUD_MANAGEMENT_REQUEST_GET_INSTANCE_STATISTICS:
    return ("CLOUD_MANAGEMENT_REQUEST_GET_INSTANCE_STATISTICS");
case CLOUD_MANAGEMENT_REQUEST_DOWNLOAD_ACCOUNT:
    return ("CLOUD_MANAGEMENT_REQUEST_DOWNLOAD_ACCOUNT");
case CLOUD_MANAGEMENT_REQUEST_CHANGE_ACCOUNT_TO_RESTORE_POINT:
    return ("CLOUD_MANAGEMENT_REQUEST_CHANGE_ACCOUNT_TO_RESTORE_POINT");
case CLOUD_MANAGEMENT_REQUEST_GET_ACCOUNT_RESTORE_POINTS_LIST:
    return ("CLOUD_MANAGEMENT_REQUEST_GET_ACCOUNT_RESTORE_POINTS_LIST");
case CLOUD_MANAGEMENT_REQUEST_GET_ACCOUNT_RESTORE_POINT:
    return ("CLOUD_MANAGEMENT_REQUEST_GET_ACCOUNT_RESTORE_POINT");
case CLOUD_MANAGEMENT_REQUEST_CREATE_ACCOUNT_RESTORE_POINT:
    return ("CLOUD_MANAGEMENT_REQUEST_CREATE_ACCOUNT_RESTORE_POINT");
case CLOUD_MANAGEMENT_REQUEST_SEND_USAGE_INFO:
    return ("CLOUD_MANAGEMENT_REQUEST_SEND_USAGE_INFO");
case CLOUD_MANAGEMENT_REQUEST_GET_CC_UPDATE_INFO:
    return ("CLOUD_MANAGEMENT_REQUEST_GET_CC_UPDATE_INFO");
case CLOUD_MANAGEMENT_REQUEST_PERFORM_SWARM_SERVER_OPERATION:
    return ("CLOUD_MANAGEMENT_REQUEST_PERFORM_SWARM_SERVER_OPERATION");
case CLOUD_MANAGEMENT_REQUEST_SET_DEBUG_FLAT:
    return ("CLOUD_MANAGEMENT_REQUEST_SET_DEBUG_FLAT");


default:
// The byte is boxed and printed in decimal, so an unknown handle such as 10 gives "While getting
// description - unknown cloud management request handle : 10", and a negative byte prints with its
// sign.
return(String.format("While getting description - unknown cloud management request handle : %d",requestHandleIn));
}
}
/**
 * Holds one of the STATUS_* codes. The default 0 matches STATUS_RETURN_SUCCESS. It is filled from
 * the reply by readReplyData on the client and sent by writeReplyData on the serving side.
 */
protected int returnCode = 0;
/**
 * The base answer is false; subclasses may override it.
 */
public boolean isBackground()
{
return false;
}
protected FevInetAddress inetAddress;
public FevInetAddress getInetAddress()
{
return inetAddress;
}
public void setInetAddress(FevInetAddress inetAddressIn)
{
inetAddress = inetAddressIn;
}
public int getReturnCode()
{
return returnCode;
}
public void setReturnCode(int newReturnCodeIn)
{
returnCode = newReturnCodeIn;
}
/**
 * The name is derived from the handle, so it needs no state beyond the constructor.
 */
public String getDescription()
{
return(getCloudManagementRequestDescriptionFromHandle(handle));
}
/**
 * The handle is the only state the base needs from a subclass, and it is not checked against the
 * declared constants here.
 */
public FevCloudManagementRequest(byte handleIn)
{
handle = handleIn;
}
public byte getHandle()
{
return(handle);
}
/**
 * Handed to FevLocalSocketForCloud as its session timeout; how 0 is treated is up to that class.
 */
private static final int MANAGEMENT_REQUEST_SESSION_TIMEOUT = 0;
/**
 * Results come back only through side effects: returnCode and the subclass reply fields on
 * success, or editing messages on centralLocation on failure. Only FevStreamException is caught,
 * so other exceptions propagate to the caller.
 */
public void sendRequestAndGetReply(FevCentralLocationInfo centralLocation)
{
// A location that carries messages (the error location 0.0.0.0 of a failed lookup) is not connected
// to: its messages stand and returnCode is left as it was, as when the socket does not connect.
if(!centralLocation.isSuccessful())
return;
// isConnected is checked right after construction, with no separate connect call in between.
FevLocalSocketForCloud localSocket = new FevLocalSocketForCloud(centralLocation,MANAGEMENT_REQUEST_SESSION_TIMEOUT);
if(localSocket.isConnected())
{
FevSessionPrelude sessionPrelude = null;
try {
try {
// A new prelude is made on each call. The engine built from its session key is used both to
// encrypt the request and to decrypt the reply, so the two must stay on this one engine.
sessionPrelude = new FevSessionPrelude(1);
FevCryptographyEngine cryptographyEngine = new FevCryptographyEngine(sessionPrelude.getSessionEncryptionKey());
// The write order is the validator long, then the prelude's public-key-encrypted data, then the
// encrypted request. The receiving side reads them in that order, so reordering these writes
// breaks the exchange.
localSocket.writeLong(FevSessionPrelude.getValidator());
localSocket.writeUncontrolledData(sessionPrelude.getPublicKeyEncryptedData());
// The whole request frame is encrypted as one block before any of it goes to the socket.
byte[] encryptedRequestData =  getEncryptedRequestData(cryptographyEngine);
localSocket.writeData(encryptedRequestData);
FevPair<Byte,byte[]> replyPair = null;
try {
// The reply arrives as a pair: a control byte first, and the encrypted payload second.
replyPair = localSocket.readData();
}
catch (InterruptedException iex)
{
// On interruption the method returns without reading a reply, so returnCode keeps whatever value
// it had, 0 by default, which equals STATUS_RETURN_SUCCESS, so a message is set on centralLocation.
Thread.currentThread().interrupt();
centralLocation.setEditingMessages(new FevEditingMessages((new FevString("Interrupted while waiting for management request reply"))));
return;
}
// control byte 31: server closed the connection
if(replyPair.getFirst().byteValue()==31)
throw (new FevStreamException("Server sent close connection control byte"));
// control byte 32: server aborted the session
if(replyPair.getFirst().byteValue()==32)
{
// Both control-byte throws pass through the finally block, which closes the socket, and are then
// caught below, so they end as a message on centralLocation with returnCode unchanged.
throw (new FevStreamException("Server sent abort session control byte."));
}
// The payload is only used once neither control byte 31 nor 32 was seen.
byte[] encryptedData = replyPair.getSecond();
// Decryption uses the same engine and session key that encrypted the outgoing request.
byte[] decryptedData = cryptographyEngine.decrypt(encryptedData);
ByteArrayInputStream byteArrayInputStream= new ByteArrayInputStream(decryptedData);
FevInputStream decryptedStream = FevInputStream.getWrappedStream(byteArrayInputStream,0);
// The reply's status overwrites returnCode here, followed by the subclass reply fields. Callers
// read getReturnCode and those fields after this method returns.
readReply(decryptedStream);
}
finally {
// The connection is closed here on every path, whether or not a reply was read.
localSocket.closeConnection();
}
}
catch (FevStreamException sex)
{
// The message text includes the exception's toString through string concatenation.
centralLocation.setEditingMessages(new FevEditingMessages((new FevString("Exception sending management request. "+sex))));
}
}
else
{
// In this branch nothing was written to the socket and returnCode keeps its previous value.
centralLocation.setEditingMessages(new FevEditingMessages((new FevString("Local socket not connected"))));
}
}
/**
 * Whatever returnCode holds when writeReplyData runs is the status the client receives.
 */
public abstract void processRequestOnFormeverCloud();
/**
 * Must write exactly the fields that readRequestData reads, in the same order, because the end
 * marker is read immediately after the body.
 */
public abstract void writeRequestData(FevOutputStream fevOutputStream) throws FevStreamException;
/**
 * Must consume exactly the body written by writeRequestData; any bytes left over or read too far
 * put the stream off position before the end marker is read.
 */
public abstract void readRequestData(FevInputStream fevInputStream) throws FevStreamException;
/**
 * The status int always comes first, so every reply body starts with returnCode ahead of the
 * subclass's own fields.
 */
public void writeReplyData(FevOutputStream fevOutputStream) throws FevStreamException
{
fevOutputStream.writeInt(returnCode);
writeSpecializedReplyData(fevOutputStream);
}
/**
 * Must mirror readSpecializedReplyData field for field, because the reply end marker follows
 * immediately.
 */
public abstract void writeSpecializedReplyData(FevOutputStream fevOutputStream) throws FevStreamException;
/**
 * Mirrors writeReplyData: the status int is read first, then the subclass fields.
 */
public void readReplyData(FevInputStream fevInputStream) throws FevStreamException
{
returnCode = fevInputStream.readInt();
readSpecializedReplyData(fevInputStream);
}
public abstract void readSpecializedReplyData(FevInputStream fevInputStream) throws FevStreamException;
/**
 * Begins at the request body, so the caller must already have consumed the begin marker 8685, the
 * handle byte and the data-begin marker 8682 that writeRequest puts in front of it.
 */
public void readRequest(FevInputStream fevInputStream) throws FevStreamException
{
readRequestData(fevInputStream);
// request end marker
fevInputStream.readMarker((short) 8681);
}
/**
 * The frame layout is marker 8685, handle byte, marker 8682, body, marker 8681. readRequest
 * expects the stream positioned after 8682.
 */
public void writeRequest(FevOutputStream fevOutputStream) throws FevStreamException
{
// request begin, data begin and end markers
fevOutputStream.writeMarker((short) 8685);
fevOutputStream.writeByte(handle);
fevOutputStream.writeMarker((short) 8682);
writeRequestData(fevOutputStream);
fevOutputStream.writeMarker((short) 8681);
// The flush means all written bytes have reached the wrapped stream by the time
// getEncryptedRequestData takes its buffer.
fevOutputStream.flushStream();
}
/**
 * Serializes the full frame into memory and encrypts it in one call. A FevStreamException from
 * writeRequest propagates, and no bytes are sent.
 */
public byte[] getEncryptedRequestData(FevCryptographyEngine cryptographyEngine) throws FevStreamException
{
ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
FevOutputStream fevOutputStream = FevOutputStream.getWrappedStream(byteArrayOutputStream);
writeRequest(fevOutputStream);
// Taken after writeRequest has flushed, so the array holds the whole frame from marker 8685 to
// marker 8681.
byte[] clearData = byteArrayOutputStream.toByteArray();
return (cryptographyEngine.encrypt(clearData));
}
/**
 * Wraps the status and subclass fields between markers 8690 and 8691, exactly as readReply expects
 * them.
 */
public void writeReply(FevOutputStream fevOutputStream) throws FevStreamException
{
// reply begin and end markers
fevOutputStream.writeMarker((short) 8690);
writeReplyData(fevOutputStream);
fevOutputStream.writeMarker((short) 8691);
}
/**
 * Reads in the same order as writeReply: marker 8690, status int, subclass fields, marker 8691.
 */
public void readReply(FevInputStream fevInputStream) throws FevStreamException
{
fevInputStream.readMarker((short) 8690);
readReplyData(fevInputStream);
fevInputStream.readMarker((short) 8691);
}
/**
 * Each status code is also its index into returnMessageNames, so codes must stay consecutive from
 * 0, and a new code needs a name at the matching position.
 */
public static final int STATUS_RETURN_SUCCESS=0;
public static final int STATUS_RETURN_MISSING_REGISTRATION=1;
public static final int STATUS_RETURN_DATABASE_WRITING_ERROR=2;
public static final int STATUS_RETURN_DUPLICATE_ACCOUNT_NAME=3;
public static final int STATUS_RETURN_UNRECOGNIZED_ACCOUNT_NAME=4;
public static final int STATUS_RETURN_BAD_SAFETY_KEY=5;
public static final int STATUS_RETURN_WRONG_SERVER_FOR_ACCOUNT=6;
public static final int STATUS_RETURN_CANNOT_SUSPEND_UNACTIVATED_ACCOUNT=7;
public static final int STATUS_RETURN_CANNOT_SUSPEND_SUSPENDED_ACCOUNT=8;
public static final int STATUS_RETURN_CANNOT_SUSPEND_TERMINATED_ACCOUNT=9;
public static final int STATUS_RETURN_CANNOT_UNSUSPEND_NONSUSPENDED_ACCOUNT=10;
public static final int STATUS_RETURN_CANNOT_TERMINATE_UNACTIVATED_ACCOUNT=11;
public static final int STATUS_RETURN_CANNOT_TERMINATE_UNSUSPENDED_ACCOUNT=12;
public static final int STATUS_RETURN_CANNOT_TERMINATE_TERMINATED_ACCOUNT=13;
public static final int STATUS_RETURN_CANNOT_UNTERMINATE_NONTERMINATED_ACCOUNT=14;
public static final int STATUS_RETURN_CANNOT_LOCATE_SERVER=15;
public static final int STATUS_RETURN_UPDATE_LOCK_UNAVAILABLE=16;
public static final int STATUS_RETURN_ACCOUNT_NOT_ACTIVE=17;
public static final int STATUS_RETURN_INVALID_STATUS_CHANGE=18;
public static final int STATUS_RETURN_REGISTRATION_EVENT_MISSING_FROM_DISK=19;
public static final int STATUS_RETURN_DIRECTOR_NOT_LOGGED_IN=20;
public static final int STATUS_RETURN_NO_RUNNING_INSTANCE_FOR_ACCOUNT=21;
public static final int STATUS_RETURN_INVALID_CANCELLATION_CODE=22;
public static final int STATUS_RETURN_CANNOT_GOT_TO_SECURITY_CLASSIFICATION_B=23;
public static final int STATUS_RETURN_ACTIVATION_KEY_ACTIVATED=24;
public static final int STATUS_RETURN_ACTIVATION_KEY_INVALID=25;
public static final int STATUS_RETURN_CANNOT_DECRYPT_ACCOUNT_DATA=26;
public static final int STATUS_RETURN_CANNOT_READ_INSTANCE_PROPERTIES=27;
public static final int STATUS_RETURN_CANNOT_DELETE_AND_WRITE_FORM_KIT=28;
public static final int STATUS_RETURN_UPDATE_IN_PROGRESS=29;
public static final int STATUS_RETURN_CANNOT_DELETE_AND_WRITE_RESTORE_POINT=30;
public static final int STATUS_RETURN_CANNOT_WRITE_ACCOUNT_DATA_TO_SERVER_ACCOUNTS_DIRECTORY=31;
public static final int STATUS_RETURN_CANNOT_REACTIVATE_ACCOUNT=32;
public static final int STATUS_EXCEPTION_THROWN_IN_PROCESSING=33;
public static final int STATUS_ACCOUNT_INSTANCE_RUNNING=34;
public static final int STATUS_ACCOUNT_DIRECTOR_PROPERTIES_NOT_FOUND=35;
public static final int STATUS_IO_ERROR_COPYING_DIRECTOR_PROPERTIES=36;
public static final int STATUS_NO_REMOVEABLE_SERVER_IN_SWARM=37;
public static final int STATUS_RETURN_NO_COMMS_FOR_DIRECTOR=38;


/**
 * There are 39 entries, indexed 0 through 38, each matching its status code; for example, code 5
 * gives "invalid safety key", which the script maps to "The safety key is invalid". A lookup uses
 * the name as the message key within the layout.
 */
public static final String[] returnMessageNames =
{
"success" ,//0
"missing registration" ,//1
"database writing error" ,//2
"duplicate account name" ,//3
"unrecognized account name" ,//4
"invalid safety key" ,//5 
"wrong server for account" ,//6
"cannot suspend unactivated account" ,//7
"cannot suspend already suspended account",//8
"cannot suspend account terminated account",//9
"cannot unsuspend account not suspended",//10
"cannot terminate unactivated account",//11
"cannot terminate unsuspended account",//12
"cannot terminate already terminated account",//13
"cannot terminate account not terminated",//14
"cannot locate server",//15
"update lock unavailable",//16
"account is not active",//17
"invalid status change",//18
"registration event missing from disk",//19
"director not logged in",//20
"no running instance for account",//21
"invalidCancellationCode",//22
"cannotGoToSecurityLevelB",//23
"activationKeyActivated",//24
"activationKeyInvalid",//25
"could not decrypt account data",//26
"cannot read instance properties",//27
"cannot delete and write form kit to disk",//28
"update or maintenance in progress",//29
"cannot delete account data and write restore point to disk",//30
"cannot write account data to server accounts directory",//31
"cannot write reactivate server",//32
"exception thrown in processing",//33
"operation cannot be done as account instance is running",//34
"account director properties not found",//35
"io error copying director properties",//36
"no removeable server in swarm",//37
"no comms for director"//38
};
/**
 * A code outside 0 to 38 throws ArrayIndexOutOfBoundsException, and a null account name or
 * activation key throws NullPointerException when getName or toFevString is called. For example,
 * code 1 selects "missing registration", whose script text carries the ~activationkey~ key placed
 * in this map.
 */
public static FevString getReturnStatusMessage(int statusReturnCodeIn,FevAccountName accountNameIn,FevActivationKey activationKeyIn)
{
HashMap <FevString,FevString> proxyMap = new HashMap <FevString,FevString> ();
// The map keys are the placeholder tokens written in the script's message texts, and the values
// are what the layout manager is given to put in their place.
proxyMap.put(new FevString("~accountname~") ,accountNameIn.getName());
proxyMap.put(new FevString("~activationkey~"),activationKeyIn.toFevString());
String messageName = returnMessageNames[statusReturnCodeIn];
FevString returnScript =  FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(getMessageLayoutID() ,messageName ,proxyMap);
return(returnScript);
}
/**
 * Supplies only the ~accountname~ value, which fits messages such as code 3, "duplicate account
 * name", that use no activation key.
 */
public static FevString getReturnStatusMessage(int statusReturnCodeIn,FevAccountName accountNameIn)
{
HashMap <FevString,FevString> proxyMap = new HashMap <FevString,FevString> ();
// A null accountNameIn throws NullPointerException at this call.
proxyMap.put(new FevString("~accountname~") ,accountNameIn.getName());
String messageName = returnMessageNames[statusReturnCodeIn];
FevString returnScript =  FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(getMessageLayoutID() ,messageName ,proxyMap);
return(returnScript);
}
/**
 * Passes an empty map, so no placeholder values are supplied; this fits texts such as code 5,
 * which contain no ~name~ tokens.
 */
public static FevString getReturnStatusMessage(int statusReturnCodeIn)
{
HashMap <FevString,FevString> proxyMap = new HashMap <FevString,FevString> ();
// The same index rule applies: a code outside 0 to 38 throws ArrayIndexOutOfBoundsException.
String messageName = returnMessageNames[statusReturnCodeIn];
FevString returnScript =  FevLayoutScriptManager.getMessageTextWithProxiesReplacedImmediately(getMessageLayoutID() ,messageName ,proxyMap);
return(returnScript);
}
/**
 * This id is both the header of getStaticMessageScript and the layout that getReturnStatusMessage
 * looks messages up in.
 */
public static String getMessageLayoutID()
{
return("cloudManagementRequestMessages");
}
}
