/*
 * Asks central for the attachment information of one attachee, identified by its form type and
 * reference location, evaluated within an execution context and optionally including future
 * attachments. The four-argument constructor fills the request fields on local; readRequestData
 * rebuilds them on central and sets the cache into the deserialized context before
 * processRequestOnFormeverCentral queries the indelibase. The resulting map is the whole reply and
 * is read back on local, where getAttachmentInfoMap returns it; processReply does nothing further.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.indelibase.FevIndeliBase;
import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.versionedlists.FevReferenceLocation;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.primitive.FevAttachmentInfoMap;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;

public class FevGetAttachmentInfoCentralRequest extends  FevCentralRequest
{
	private FevString formTypeOfAttachee;
	private FevReferenceLocation referenceLocation;
	private FevExecutionContext executionContext;
	private boolean includeFutureAttachments;
	/**
	 * Null until processRequestOnFormeverCentral runs on central or readReplyData runs on local.
	 */
	private FevAttachmentInfoMap attachmentInfoMap;
	
	public FevGetAttachmentInfoCentralRequest()
	{
		// A request built with this constructor alone has null fields until readRequestData fills
		// them.
		requestHandle = 30;
	}
	
	public FevGetAttachmentInfoCentralRequest(FevString formTypeOfAttachee, FevReferenceLocation referenceLocation, FevExecutionContext executionContext, 
												boolean includeFutureAttachments)
	{
		this();
		this.formTypeOfAttachee = formTypeOfAttachee;
		this.referenceLocation = referenceLocation;
		this.executionContext = executionContext;
		this.includeFutureAttachments = includeFutureAttachments;
	}

	@Override
	public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession)
	{
		FevIndeliBase indeliBase = FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getFevIndeliBase();
		attachmentInfoMap = indeliBase.getAttachmentInfoMap(executionContext, formTypeOfAttachee, referenceLocation, includeFutureAttachments);
		return OK;
	}

	@Override
	public void processReply(FevLocalSessionForCentralService localSession)
	{
		;//nothing to do
	}
	
	public FevAttachmentInfoMap getAttachmentInfoMap()
	{
		return attachmentInfoMap;
	}

	
	/** FormTypeOfAttachee, reference location for the attachee, the execution context, and whether to include future versions*/
	@Override
	protected void writeRequestData(FevOutputStream out) throws FevStreamException
	{
		// Each field is written directly, so all four must be set, and the order must match
		// readRequestData.
		formTypeOfAttachee.write(out);
		referenceLocation.write(out);
		executionContext.write(out);
		out.writeBoolean(includeFutureAttachments);
	}

	/** FormTypeOfAttachee, reference location for the attachee, the execution context, and whether to include future versions*/
	@Override
	public void readRequestData(FevInputStream in) throws FevStreamException
	{
		formTypeOfAttachee = FevString.constructFevStringFromInputStream(in);
		referenceLocation = FevReferenceLocation.constructFevReferenceLocationFromInputStream(in);
		executionContext = FevExecutionContext.constructExecutionContextFromInputStream(in);
		includeFutureAttachments = in.readBoolean();
		// Called after the context is rebuilt from the stream, so the cache is set on the same
		// object the central query will use.
		setCacheIntoExecutionContext(executionContext);
	}

	/** the returned FevAttachmentInfoMap **/
	@Override
	protected void writeReplyData(FevOutputStream out) throws FevStreamException
	{
		// Requires processing to have run first; the map is the entire reply.
		attachmentInfoMap.write(out);
	}
	
	/** the returned FevAttachmentInfoMap**/
	@Override
	protected void readReplyData(FevInputStream in) throws FevStreamException
	{
		attachmentInfoMap = new FevAttachmentInfoMap(in);
	}

	@Override
	public String toString()
	{
		return "Get Attachment Info request. ";
	}
}
