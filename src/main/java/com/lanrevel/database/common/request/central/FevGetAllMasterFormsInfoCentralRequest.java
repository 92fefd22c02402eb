/*
 * Gathers on central a descriptor for every master form plus the highest database version among
 * them, and on local turns those descriptors into a versioned form list.
 * processRequestOnFormeverCentral fills masterFormInfos and masterFormVersion, writeReplyData
 * sends them between two markers, readReplyData rebuilds them, and processReply then builds
 * masterFormInfoVersionedFormList from masterFormInfos. The list getter returns null until
 * processReply has run, and the request itself carries no data.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.indelibase.FevIndeliBase;
import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.versionedlists.FevVersionedFormList;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;

import java.util.ArrayList;
import java.util.Iterator;

public class FevGetAllMasterFormsInfoCentralRequest extends FevCentralRequest
{

	private ArrayList<FevMasterFormInfo> masterFormInfos;
	/**
	 * Holds the highest database version seen; it stays at its default 0 when there are no master
	 * forms, because it is only assigned inside the loop.
	 */
	private long masterFormVersion;

	public FevVersionedFormList getMasterFormInfoVersionedFormList()
	{
		return masterFormInfoVersionedFormList;
	}

	public long getMasterFormVersion()
	{
		return masterFormVersion;
	}

	/**
	 * Built only by processReply, so it is null on central, and on local until the reply has been
	 * processed.
	 */
	private FevVersionedFormList masterFormInfoVersionedFormList;

	/**
	 * Create a request for all masterform infos version, setting up the handle
	 * for the request
	 */
	public FevGetAllMasterFormsInfoCentralRequest()
	{
		requestHandle = 4;
	}

	/**
	 * Go through all masterforms and construct a list of the form infos for
	 * them for the client
	 */
	@Override
	public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession)
	{
		masterFormInfos = new ArrayList<FevMasterFormInfo>();
		FevIndeliBase indeliBase = FevCommonMain.getFevCentralInstanceMainFromCurrentThread().getFevIndeliBase();
		long version = -1;
		for(Iterator it = indeliBase.getIteratorForAllMasterForms(); it.hasNext();)
		{
			FevMasterForm fevMasterForm = (FevMasterForm) it.next();
			FevMasterFormInfo masterFormInfo;
			// Special master forms get the realized info; every other form gets the info-only
			// variant.
			if(fevMasterForm.isSpecialMasterForm())
			{
				masterFormInfo = FevMasterFormInfo.getRealizedMasterFormInfo(fevMasterForm);
			}
			else
			{
				masterFormInfo = FevMasterFormInfo.getInfoOnlyMasterFormInfo(fevMasterForm);
			}
			masterFormInfos.add(masterFormInfo);
			// Running maximum from -1: versions 3, 7 and 5 give 3, 7, 7, so masterFormVersion ends
			// at 7.
			version = Math.max(fevMasterForm.getDBState().getDBVersion(), version);
			masterFormVersion = version;
		}
		return OK;
	}

	/**
	 * Create the VersionedFormList of masterformInfos
	 * 
	 * @param localSession
	 */
	@Override
	public void processReply(FevLocalSessionForCentralService localSession)
	{
		masterFormInfoVersionedFormList = new FevVersionedFormList();
		masterFormInfoVersionedFormList.setFormTypeOfMembers(FevFormAndFieldCharacteristics.MASTER_FORM_FORM_TYPE);
		// Uses masterFormInfos as filled by readReplyData, adding each info in the order it
		// arrived.
		for(FevMasterFormInfo masterFormInfo : masterFormInfos)
		{
			masterFormInfoVersionedFormList.addFormImmediately(masterFormInfo);
		}
	}

	@Override
	protected void writeRequestData(FevOutputStream out) throws FevStreamException
	{
		;
	}

	@Override
	public void readRequestData(FevInputStream in) throws FevStreamException
	{
		;
	}

	@Override
	protected void writeReplyData(FevOutputStream out) throws FevStreamException
	{
		// The two markers bracket the payload and readReplyData checks the same values, so any
		// change here must be mirrored there.
		out.writeMarker((short) 12010);
		out.writeInt(masterFormInfos.size());
		for(FevMasterFormInfo masterFormInfo : masterFormInfos)
		{
			masterFormInfo.write(out);
		}
		// The version follows the infos, matching the order readReplyData reads them.
		out.writeLong(masterFormVersion);
		out.writeMarker((short) 12011);
	}

	@Override
	protected void readReplyData(FevInputStream in) throws FevStreamException
	{
		in.readMarker((short) 12010);
		int numberMasterFormInfos = in.readInt();
		masterFormInfos = new ArrayList<FevMasterFormInfo>();
		for(int i = 0; i < numberMasterFormInfos; i++)
		{
			FevMasterFormInfo masterFormInfo = new FevMasterFormInfo(in);
			masterFormInfos.add(masterFormInfo);
		}
		masterFormVersion = in.readLong();
		in.readMarker((short) 12011);
	}

	/**
	 * Create a summary of the request to be logged
	 */
	@Override
	public String toString()
	{
		return "Get All Master Form Infos Request";
	}
}
