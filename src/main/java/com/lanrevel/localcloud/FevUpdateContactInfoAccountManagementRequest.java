/*
 * Carries an account's updated contact details under type code 84: organization name, registered
 * and delivery addresses, billing and notification emails, and a list of third-party service
 * entries. Every request field starts as an empty string, an empty list or a new account name, so
 * none is null before writing. writeRequestData and readRequestData must keep exactly the same
 * order, including two placeholder ints between the emails and the service list. The reply form
 * holds only a return code and error messages, and the specialized reply hooks carry no data.
 */
package com.lanrevel.localcloud;

import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localcloud.thirdpartyservices.FevAccountThirdPartyServiceInfo;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/** Management request that updates the contact information of an account.
*/
public class FevUpdateContactInfoAccountManagementRequest extends FevCloudManagementRequest 
{	// Request attributes
	protected FevAccountName accountName=new FevAccountName();
	protected FevString organizationName=FevString.EMPTY;
	protected FevString registeredAddress=FevString.EMPTY;
	protected FevString deliveryAddress=FevString.EMPTY;
	protected FevString billingEmail=FevString.EMPTY;
	protected FevString notificationEmail=FevString.EMPTY;
	protected ArrayList<FevAccountThirdPartyServiceInfo>thirdPartyServiceInfos=new ArrayList<FevAccountThirdPartyServiceInfo>();
	
	// Reply
	protected FevEditingMessages errorMessages;
	
	public FevUpdateContactInfoAccountManagementRequest()
	{	super((byte)84);
	}

	public FevUpdateContactInfoAccountManagementRequest(int returnCode,FevEditingMessages errorMessages)
	{	this();
		this.returnCode=returnCode;
		this.errorMessages=errorMessages;
	}
	
	public FevUpdateContactInfoAccountManagementRequest(FevAccountName accountName,
		FevString organizationName,FevString registeredAddress,FevString deliveryAddress,
		FevString billingEmail,FevString notificationEmail,int primaryUserIndex,
		int primaryAccountManagerIndex,ArrayList<FevAccountThirdPartyServiceInfo>thirdPartyServiceInfos)
	{	this();
		this.accountName=accountName;
		this.organizationName=organizationName;
		this.registeredAddress=registeredAddress;
		this.deliveryAddress=deliveryAddress;
		this.billingEmail=billingEmail;
		this.notificationEmail=notificationEmail;
		this.thirdPartyServiceInfos=thirdPartyServiceInfos;
	}

	
	@Override
	public void processRequestOnFormeverCloud()
	{	Log.fatal("Process Request On Formever Cloud cannot be called on the local");
	}
	
	@Override
	public void writeRequestData(FevOutputStream out) throws FevStreamException
	{	this.accountName.write(out);
		this.organizationName.write(out);
		this.registeredAddress.write(out);
		this.deliveryAddress.write(out);
		this.billingEmail.write(out);
		this.notificationEmail.write(out);
		// Two zero ints are always written here, and readRequestData reads and discards two ints
		// at the same point, so removing either side would shift every later field.
		out.writeInt(0);
		out.writeInt(0);
	
		// The count prefix is followed by each entry's own serialized form, and the reader uses
		// the count to know how many entries to rebuild, so an empty list writes just 0.
		out.writeInt(thirdPartyServiceInfos.size());
		for (int i=0;i<thirdPartyServiceInfos.size();i++)
		{	thirdPartyServiceInfos.get(i).write(out);
		}
	}

	@Override
	public void readRequestData(FevInputStream in) throws FevStreamException
	{	this.accountName=FevAccountName.constructFevAccountNameFromInputStream(in);
		this.organizationName=FevString.constructFevStringFromInputStream(in);
		this.registeredAddress=FevString.constructFevStringFromInputStream(in);
		this.deliveryAddress=FevString.constructFevStringFromInputStream(in);
		this.billingEmail=FevString.constructFevStringFromInputStream(in);
		this.notificationEmail=FevString.constructFevStringFromInputStream(in);
		// Two unused ints
		in.readInt();
		in.readInt();
		int numberThirdPartyServicesInfos=in.readInt();
		// The list is replaced rather than appended to, so reading into an already-filled request
		// keeps no old entries.
		thirdPartyServiceInfos=new ArrayList<FevAccountThirdPartyServiceInfo>();
		for (int i=0;i<numberThirdPartyServicesInfos;i++)
		{	FevAccountThirdPartyServiceInfo thirdPartyServiceInfo=FevAccountThirdPartyServiceInfo.constructAccountThirdPartyServiceInforFromInputStream(in);
			thirdPartyServiceInfos.add(thirdPartyServiceInfo);
		}		
	}
	
	@Override
	public void writeSpecializedReplyData(FevOutputStream out) throws FevStreamException
	{
	}

	@Override
	public void readSpecializedReplyData(FevInputStream in) throws FevStreamException
	{
	}
}
