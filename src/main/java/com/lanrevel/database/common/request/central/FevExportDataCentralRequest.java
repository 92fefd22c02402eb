package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fevparser.statement.export.FevExportException;
import com.lanrevel.fevparser.statement.export.FevExportProductionMetadata;
import com.lanrevel.fevparser.statement.export.FevExportSpecification;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevPair;

import java.util.ArrayList;

/**
 * This class allows the export data to be shredded or read from formever central. The
 * process request takes the export specification and either shreds the data
 * from the current database or reads it out. When the data is read out, it is
 * sent in the reply to local.
 */
public class FevExportDataCentralRequest extends FevCentralRequest
{

	/**
	 * Operation codes are sent as a plain int. Any other value runs nothing in
	 * processRequestOnFormeverCentral and gives a reply of markers only.
	 */
	public static final int READ = 0;
	public static final int SHRED = 1;

	private FevExportSpecification exportSpecification;
	private int operation;
	private ArrayList<FevString> exportDataLines;
	private FevExportProductionMetadata exportProductionMetaData;

	public FevExportDataCentralRequest()
	{
		requestHandle = 29;
	}

	public FevExportDataCentralRequest(FevExportSpecification exportSpecification, int operation)
	{
		this();
		this.exportSpecification = exportSpecification;
		this.operation = operation;
	}

	public int getOperation()
	{
		return operation;
	}

	/**
	 * Do the processing of data export here. We run the operation based on what is
	 * in the operation field and generate the data lines and elements for the
	 * reply in readExportText or deleteExportText.
	 */
	@Override
	public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession)
	{
		// There is no default branch, so an unknown operation returns 0 and leaves the lines and
		// metadata null.
		switch(operation)
		{
		case READ:
			readExportText();
			break;
		case SHRED:
			deleteExportText();
			break;
		}
		return OK;
	}

	public void readExportText()
	{
		FevPair<ArrayList<FevString>, FevExportProductionMetadata> exportData = exportSpecification.getExportDataFromCentralInstance();
		exportDataLines = exportData.getFirst();
		exportProductionMetaData = exportData.getSecond();
	}
	
	public void deleteExportText()
	{
		try
		{
			exportSpecification.deleteExportTextFromFormeverCentral();
		}
		catch (FevExportException e)
		{
			// A failed delete does not throw. Instead the lines and metadata from
			// getCannotDeleteExportData are stored, and the metadata goes back in the reply.
			FevPair<ArrayList<FevString>, FevExportProductionMetadata> exportData = FevExportSpecification.getCannotDeleteExportData();
			exportDataLines = exportData.getFirst();
			exportProductionMetaData = exportData.getSecond();
		}
	}

	@Override
	public void processReply(FevLocalSessionForCentralService localSession)
	{
		// nothing to do on local
	}

	/**
	 * Get the list of FevStrings that are the data lines of the exported
	 * production
	 * 
	 * @return
	 */
	public ArrayList<FevString> getExportDataLines()
	{
		return exportDataLines;
	}

	public FevExportProductionMetadata getExportProductionMetaData()
	{
		return exportProductionMetaData;
	}

	@Override
	protected void writeRequestData(FevOutputStream out) throws FevStreamException
	{
		exportSpecification.write(out);
		// The operation is written after the specification, and readRequestData reads them in that
		// order.
		out.writeInt(operation);
	}

	@Override
	public void readRequestData(FevInputStream in) throws FevStreamException
	{
		exportSpecification = FevExportSpecification.constructExportSpecificationFromInputStream(in);
		operation = in.readInt();
	}

	@Override
	protected void writeReplyData(FevOutputStream out) throws FevStreamException
	{
		// Markers 12010 and 12011 bracket the reply, and readReplyData expects the same two values
		// in the same order.
		out.writeMarker((short) 12010);
		// READ replies carry lines and metadata; for READ, both must already be set by
		// readExportText. SHRED replies carry a flag and, when the delete failed, the metadata.
		if(operation == SHRED)
		{
			out.writeBoolean(exportProductionMetaData != null);
			if(exportProductionMetaData != null)
			{
				exportProductionMetaData.write(out);
			}
		}
		if(operation == READ)
		{
			// Line count first, then each line, then the metadata. The reader loops exactly that
			// many times before reading the metadata.
			out.writeInt(exportDataLines.size());
			for(FevString dataLine : exportDataLines)
			{
				out.writeFevString(dataLine);
			}
			exportProductionMetaData.write(out);
		}
		out.writeMarker((short) 12011);
	}

	@Override
	protected void readReplyData(FevInputStream in) throws FevStreamException
	{
		in.readMarker((short) 12010);
		// The operation is not in the reply. The local object branches on the value it was built
		// with, which must match what central used when writing.
		if(operation == SHRED && in.readBoolean())
		{
			exportProductionMetaData = new FevExportProductionMetadata(in);
		}
		if(operation == READ)
		{
			int numberLines = in.readInt();
			exportDataLines = new ArrayList<FevString>();
			for(int i = 0; i < numberLines; i++)
			{
				FevString dataLine = in.readFevString();
				exportDataLines.add(dataLine);
			}
			exportProductionMetaData = new FevExportProductionMetadata(in);
		}
		in.readMarker((short) 12011);
	}

	@Override
	public FevString toFevString()
	{
		// Covers a request built with the no-arg constructor before readRequestData has filled the
		// specification.
		if(exportSpecification != null)
		{
		return FevString.format(new FevString("Export data request. Director: %s Period: %s BaseExportName: %s"), 
				exportSpecification.getDirectorCode(),
				exportSpecification.getPeriodName(),
				exportSpecification.getBaseExportName());
		}
		else
		{
			return new FevString("Export data request. Export specification is null");
		}
	}
	
	@Override
	public String toString()
	{
		return toFevString().toString();
	}


}
