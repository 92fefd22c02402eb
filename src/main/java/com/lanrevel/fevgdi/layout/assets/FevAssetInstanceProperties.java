/*
 * Leaf of the asset category tree, wrapping one complex property whose own stream form is the body
 * after the base handle and version. The builder in FevAssetCategorization uses the plain
 * constructor and then sets the property, while the stream constructor reads the version and
 * property at once.
 */
package com.lanrevel.fevgdi.layout.assets;

import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;

public class FevAssetInstanceProperties extends FevAssetCategory
{
	private static byte CURRENT_VERSION = 0;
	private FevAssetCategorization parentCategory;
	private FevComplexProperty assetInstanceProperty;
	
	public FevAssetInstanceProperties(FevAssetCategorization parentDirectory)
	{
		super(FevAssetCategory.ASSET_CATEGORY_HANDLE_ASSET_PATH, CURRENT_VERSION, parentDirectory);
	}
	
	public FevComplexProperty getAssetInstanceProperty()
	{
		return assetInstanceProperty;
	}
	
	public void setAssetInstanceProperty(FevComplexProperty assetInstanceProperty)
	{
		this.assetInstanceProperty = assetInstanceProperty;
	}
	
	@Override
	public void specializedWrite(FevOutputStream out) throws FevStreamException
	{
		assetInstanceProperty.write(out);
	}
	
	@Override
	public void specializedRead(FevInputStream in) throws FevStreamException
	{
		assetInstanceProperty = FevComplexProperty.constructComplexPropertyFromInputStream(in);
	}
	
	public FevAssetInstanceProperties(FevAssetCategorization parent, FevInputStream in)
	throws FevStreamException
	{
		// 100 equals ASSET_CATEGORY_HANDLE_ASSET_PATH, the handle the factory has already consumed
		// before calling this constructor.
		super(100, CURRENT_VERSION, parent);
		read(in);
	}
}
