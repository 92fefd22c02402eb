/*
 * Base type for the nodes of the asset category tree, holding what every node shares: a stream
 * handle, a version, a process-wide sequential ID, a parent link, a name, a display text ID and a
 * selection flag. write emits the handle and version before the subclass body, and the static
 * factory reads the handle back to choose the subclass, which then reads the version and body
 * through read. getPath and getParentPath walk parent links upward to list the categorizations
 * above a node, leaving out the parentless root.
 */
package com.lanrevel.fevgdi.layout.assets;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class FevAssetCategory
	extends FevObject
	implements FevStreamable
{
	public static final int ASSET_CATEGORY_HANDLE_ASSET_PATH = 100;
	public static final int ASSET_CATEGORY_HANDLE_ASSET_DIRECTORY = 101;
	
	/**
	 * Shared by all instances and threads; incrementAndGet makes the first ID 1 and gives each
	 * later node the next number.
	 */
	private static AtomicInteger lastIDIssued = new AtomicInteger();
	
	private byte version;
	private int handle;
	private int id;
	private FevAssetCategorization parentAssetCategorization;
	private FevString assetCategoryName;
	private String textMessageID;
	private boolean selected = false;
	
	public FevAssetCategory(int handle, byte version, FevAssetCategorization parentAssetCategorization)
	{
		this.handle = handle;
		this.version = version;
		
		this.parentAssetCategorization = parentAssetCategorization;
		this.id = lastIDIssued.incrementAndGet();
	}
	
	public FevAssetCategorization getParentAssetCategorization()
	{
		return parentAssetCategorization;
	}

	public void setParentAssetCategorization(FevAssetCategorization parentAssetCategorization)
	{
		this.parentAssetCategorization = parentAssetCategorization;
	}

	public void setAssetCategoryName(FevString assetCategoryName)
	{
		this.assetCategoryName = assetCategoryName;
	}

	public FevString getAssetCategoryName()
	{
		return assetCategoryName;
	}

	public int getId()
	{
		return id;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public boolean isSelected()
	{
		return selected;
	}
	
	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
	
	public byte getVersion()
	{
		return version;
	}
	
	public void setTextMessageID(String textMessageID)
	{
		this.textMessageID = textMessageID;
	}
	
	public FevString getDisplayText()
	{
		if (textMessageID == null)
			return new FevString("<Display Text Uninitialized>");
		else
			return new FevString(textMessageID);
	}
	
	/**
	 * For root, A, B and leaf L nested in that order, L.getPath() is [A, B] and B.getPath() is
	 * also [A, B]; the root never appears and a leaf never adds itself.
	 */
	public ArrayList<FevAssetCategorization> getPath()
	{
		ArrayList<FevAssetCategorization> path = getParentPath();
		
		if (this instanceof FevAssetCategorization &&
			getParentAssetCategorization() != null)
			path.add((FevAssetCategorization) this);
		
		return path;
	}
	
	protected ArrayList<FevAssetCategorization> getParentPath()
	{
		ArrayList<FevAssetCategorization> path = new ArrayList<FevAssetCategorization>();
		
		FevAssetCategorization parent = getParentAssetCategorization();
		
		// The recursion stops at a child of the root because the root's own parent is null, which
		// is what keeps the root out of the list.
		if (parent != null &&
		    parent.getParentAssetCategorization() != null)
		{
			path.addAll(parent.getParentPath());
			path.add(parent);
		}
		
		return path;
	}
	
	@Override
	public void write(FevOutputStream out) throws FevStreamException
	{
		// The handle is consumed by constructFevAssetCategoryFromInputStream rather than by read,
		// which starts at the version byte.
		out.writeInt(handle);
		out.writeByte(version);
		specializedWrite(out);
	}
	
	public abstract void specializedWrite(FevOutputStream out) throws FevStreamException;

	@Override
	public void read(FevInputStream in) throws FevStreamException
	{
		this.version = in.readByte();
		specializedRead(in);
	}
	
	public abstract void specializedRead(FevInputStream in) throws FevStreamException;

	public static FevAssetCategory constructFevAssetCategoryFromInputStream(FevAssetCategorization parentAssetDirectory, FevInputStream in)
	throws FevStreamException
	{
		int handle = in.readInt();
		
		switch (handle)
		{
			case ASSET_CATEGORY_HANDLE_ASSET_PATH :
				return new FevAssetInstanceProperties(parentAssetDirectory, in);
				
			case ASSET_CATEGORY_HANDLE_ASSET_DIRECTORY :
				FevAssetCategorization assetCategorization = new FevAssetCategorization(parentAssetDirectory);
				assetCategorization.read(in);
				return assetCategorization;
				
			// An unknown handle is reported through Log.fatal, and the method's fallback result is
			// null.
			default :
				Log.fatal("Unknown formKitBlobDB category handle: %d", handle);
				break;
		}
		
		return null;
	}
}
