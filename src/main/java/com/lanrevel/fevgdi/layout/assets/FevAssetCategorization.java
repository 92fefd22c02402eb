/*
 * Builds and navigates a tree of asset categories, where inner nodes are instances of this class
 * holding an ordered child list and leaves are FevAssetInstanceProperties wrapping one instance
 * property. The static builder turns each property's semicolon-separated path into a caret-joined
 * path and passes it to the private recursive insert, which creates missing nodes on the way down.
 * The other methods walk the same child lists depth-first to find or clear the selected node, find
 * a node by ID, or check whether any leaf is selected. Serialization writes the child count and
 * then each child, and reading rebuilds the children through the base class factory with this node
 * as their parent.
 */
package com.lanrevel.fevgdi.layout.assets;

import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevproperties.FevInstancePersistentProperties;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevAssetCategorization extends FevAssetCategory
{
	private static byte CURRENT_VERSION = 0;
	private ArrayList<FevAssetCategory> contents = new ArrayList<FevAssetCategory>();
	
	/**
	 * Builds a tree under a root that has no parent. Each property's categorization path is split
	 * on semicolons, and the full path is added from the root, which walks it level by level.
	 */
	public static FevAssetCategorization constructAssetCategoryFromInstanceProperties(ArrayList<FevComplexProperty> instanceProperties, int maxCategoriesPerLevel)
	{
		// The root has no parent, so getPath and getParentPath leave it out of every path.
		FevAssetCategorization assetCategorization = new FevAssetCategorization(null);
		
		for (FevComplexProperty instanceProperty : instanceProperties)
		{
			String assetCategorizationString = FevInstancePersistentProperties.getCategorizationPathFromProperty(
				instanceProperty
			);
			
			FevString assetCategorizationFevString = new FevString(assetCategorizationString);
			ArrayList<FevString> categorizations = assetCategorizationFevString.getFevStringTokens(FevChar.SEMI_COLON);
		
			// level counts the tokens consumed so far, so addCategory runs once per property,
			// after its last token; if the token list is empty, that property gets no leaf.
			int level = 0;
			FevString assetPath = null;
			
			for (FevString categorization : categorizations)
			{
				if (assetPath == null)
					assetPath = categorization;
				else
				{
					// The prefix is joined with carets because addCategory splits on them, so a
					// category name that contains a caret becomes extra components. For "a;b;c"
					// the prefix grows as "a", "a^b" and "a^b^c", and only "a^b^c" is added, at level 0.
					assetPath = assetPath.concat(FevChar.CARET);
					assetPath = assetPath.concat(categorization);
				}
				
				if (++level == categorizations.size())
					assetCategorization.addCategory(0, assetPath, instanceProperty);
			}
		}
		
		return assetCategorization;
	}
	
	/**
	 * Looks up the component at index level among this node's children. A missing one gets a new
	 * sub-categorization. If it is the last component, an instance leaf goes under the found or new
	 * one; otherwise the walk continues one level down.
	 */
	private void addCategory(int level, FevString assetPathString, FevComplexProperty instanceProperty) // Asset Path as in,
	{																							// category1^category2^category3...
		// The whole path is re-tokenized at every level and only the component at index level is
		// used, so "a^b^c" passed from the root creates or reuses a, then b under a, then c under
		// b.
		ArrayList<FevString> pathComponents = assetPathString.getFevStringTokens(FevChar.CARET);
		
		FevString levelComponent = pathComponents.get(level);
		
		// Only sub-categorizations are matched, so a leaf is never reused as a category, and two
		// properties with the same path share the same nodes.
		FevAssetCategory assetCategory = getAssetCategoryByName(levelComponent);
		
		if (assetCategory == null)
		{
			FevAssetCategorization assetCategorization = new FevAssetCategorization(this);
			assetCategorization.setAssetCategoryName(levelComponent);
			contents.add(assetCategorization);
			assetCategory = assetCategorization;
		}
		if (assetCategory instanceof FevAssetCategorization)
		{
			FevAssetCategorization assetCategorization = (FevAssetCategorization)assetCategory;
				
			// For "a^b^c" this branch is taken at level 2, so the leaf's parent is c; each
			// property gets its own leaf even when paths repeat.
			if (level == pathComponents.size() - 1)
			{
				FevAssetInstanceProperties assetInstanceProperties = new FevAssetInstanceProperties(assetCategorization);
				assetInstanceProperties.setAssetInstanceProperty(instanceProperty);
				assetInstanceProperties.setTextMessageID(
					FevInstancePersistentProperties.getInstanceNameFromProperty(
						instanceProperty
					).toString()
				);
				
				assetCategorization.getContents().add(assetInstanceProperties);
			}
			else
				assetCategorization.addCategory(level + 1, assetPathString, instanceProperty);
		}
		else
			Log.fatal("Unexpected returnedAsset instance properties: %s", assetPathString);
	}
	
	public FevAssetCategorization(FevAssetCategorization parentDirectory)
	{
		super(FevAssetCategory.ASSET_CATEGORY_HANDLE_ASSET_DIRECTORY, CURRENT_VERSION, parentDirectory);
	}
	
	public ArrayList<FevAssetCategory> getContents()
	{
		return contents;
	}
	
	public FevAssetCategory getSelectedAssetCategory()
	{
		// Pre-order search: this node first, then each child in list order, with the child's own
		// flag checked before descending into it; the first selected node found wins, and null
		// means none.
		if (isSelected())
			return this;
		
		for (FevAssetCategory assetCategory : contents)
		{
			if (assetCategory.isSelected())
				return assetCategory;
			else if (assetCategory instanceof FevAssetCategorization)
			{
				FevAssetCategorization assetCategorization = (FevAssetCategorization)assetCategory;
				
				FevAssetCategory subAssetCategory = assetCategorization.getSelectedAssetCategory();
				
				if (subAssetCategory != null)
					return subAssetCategory;
			}
		}
		
		return null;
	}
	
	public void turnOffSelectedCategorization()
	{
		// Clears the flag on this node and on every descendant, leaves included, by recursing into
		// each sub-categorization.
		setSelected(false);
		
		for (FevAssetCategory assetCategory : contents)
		{
			if (assetCategory.isSelected())
				assetCategory.setSelected(false);
			
			if (assetCategory instanceof FevAssetCategorization)
			{
				FevAssetCategorization assetCategorization = (FevAssetCategorization)assetCategory;
				
				assetCategorization.turnOffSelectedCategorization();
			}
		}
	}
	
	public FevAssetCategory getAssetCategoryByAssetID(int assetID)
	{
		// Searches descendants pre-order in list order; this node's own ID is never compared, only
		// those of the nodes below it.
		for (FevAssetCategory assetCategory : contents)
		{
			if (assetCategory.getId() == assetID)
				return assetCategory;
			
			if (assetCategory instanceof FevAssetCategorization)
			{
				FevAssetCategorization assetCategorization = (FevAssetCategorization)assetCategory;
				
				FevAssetCategory subAssetCategory = assetCategorization.getAssetCategoryByAssetID(assetID);
				
				if (subAssetCategory != null)
					return subAssetCategory;
			}
		}
		
		return null;
	}
	
	public ArrayList<FevString> getDisplayTexts()
	{
		ArrayList<FevString> displayTexts = new ArrayList<FevString>();
		
		for (FevAssetCategory assetCategory : contents)
			displayTexts.add(assetCategory.getDisplayText());
		
		return displayTexts;
	}
	
	private FevAssetCategory getAssetCategoryByName(FevString assetCategoryName)
	{
		for (FevAssetCategory assetCategory : contents)
			if (assetCategory instanceof FevAssetCategorization && assetCategory.getAssetCategoryName().equals(assetCategoryName))
				return assetCategory;
		
		return null;
	}

	public boolean isAssetInstancePropertiesSelected()
	{
		// Looks only at leaves: a sub-categorization's own selected flag is ignored and its
		// subtree is searched instead.
		for (FevAssetCategory assetCategory : contents)
		{
			if (assetCategory instanceof FevAssetCategorization)
			{
				FevAssetCategorization assetCategorization = (FevAssetCategorization)assetCategory;
				
				if (assetCategorization.isAssetInstancePropertiesSelected())
					return true;
			}
			else if (assetCategory.isSelected())
				return true;
		}
		
		return false;
	}
	
	@Override
	public void specializedWrite(FevOutputStream out) throws FevStreamException
	{
		// The count tells specializedRead how many children to rebuild; each child then writes its
		// own handle, version and body, recursing into subtrees.
		out.writeInt(contents.size());
		for (FevAssetCategory assetCategory : contents)
			assetCategory.write(out);
	}
	
	@Override
	public void specializedRead(FevInputStream in) throws FevStreamException
	{
		int numberCategories = in.readInt();
		// The list is replaced rather than appended to, and the factory receives this node as
		// parent so the rebuilt children link back to it; they get fresh IDs because IDs are not
		// streamed.
		contents = new ArrayList<FevAssetCategory>();
		
		for (int i = 0; i < numberCategories; i++)
		{
			FevAssetCategory assetCategory = FevAssetCategory.constructFevAssetCategoryFromInputStream(this, in);
			
			contents.add(assetCategory);
		}
	}
}
