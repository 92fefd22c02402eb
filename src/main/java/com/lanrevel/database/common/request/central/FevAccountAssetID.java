/*
 * Names one stored asset of an account, either account-level under a plain asset name or
 * form-level under a form type, form code, optional detail-line path and field label. Instances
 * come only from the two static factories or from the stream constructor. The asset name and
 * on-disk location are derived from the type: the directory depends on the account and, for forms,
 * the form type, and the file name is the URL-encoded asset name. The stream format carries a
 * version byte. Versions 0 and 1 are read, and writing always uses the current version 1.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.fev.FevFieldPath;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.initialization.FevInstanceDirectory;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public class FevAccountAssetID extends FevObject implements FevStreamable {

	/**
	 * Written on every write. read also accepts the older version 0.
	 */
	private static final byte CURRENT_VERSION = 1;
	
	public static final int ASSET_TYPE_ACCOUNT_LEVEL = 0;
	public static final int ASSET_TYPE_FORM = 1;
	
	/**
	 * Changed only inside read, which puts it back to CURRENT_VERSION, so write always emits the
	 * current version.
	 */
	private byte version = CURRENT_VERSION;	
	
	private FevAccountName accountName;	
	private int assetType;
	
	// assetName used only for asset type ACCOUNT_LEVEL
	private FevString assetName;
	
	/**
	 * These four fields are used only for ASSET_TYPE_FORM; pathToDetailLine may be null.
	 */
	private FevString formType;
	private FevString formCode;
	private FevFieldPath pathToDetailLine;
	private FevString fieldLabel;
	
	/**
	 * Leaves assetName null, since form assets derive their name from the form fields.
	 */
	public static FevAccountAssetID getFormAccountAssetID(FevAccountName accountName, 
			FevString formType, 
			FevString formCode, 
			FevFieldPath pathToDetailLine, 
			FevString fieldLabel) {
		
		FevAccountAssetID accountAssetID = new FevAccountAssetID();
		
		accountAssetID.formType = formType;
		accountAssetID.formCode = formCode;
		accountAssetID.assetType = ASSET_TYPE_FORM;
		accountAssetID.accountName = accountName;
		accountAssetID.pathToDetailLine = pathToDetailLine;
		accountAssetID.fieldLabel = fieldLabel;
		
		return accountAssetID;
	}
	
	/**
	 * Leaves all form fields null.
	 */
	public static FevAccountAssetID getAccountLevelAccountAssetID(FevAccountName accountName, FevString assetName) {
		
		FevAccountAssetID accountAssetID = new FevAccountAssetID();
		
		accountAssetID.assetName = assetName;
		accountAssetID.assetType = ASSET_TYPE_ACCOUNT_LEVEL;
		accountAssetID.accountName = accountName;
		
		return accountAssetID;
	}
	
	/**
	 * Private so that every instance goes through a factory or the stream constructor, which set
	 * assetType consistently with its fields.
	 */
	private FevAccountAssetID() {
		super();
		
	}
	
	public FevString getAssetName() {
		switch (assetType) {
		case ASSET_TYPE_ACCOUNT_LEVEL:
			return assetName;

		case ASSET_TYPE_FORM:
			return getAssetNameForFormTypeAsset();
			
		default:
			Log.fatal("Unknown asset type: %d", assetType);
			return null;
		}
	}
	
	/**
	 * Builds the name from the form code and the field label joined by a slash, with the
	 * detail-line index in between when a path is present. For example, code "INV01" and label
	 * "Photo" give "INV01/Photo", or "INV01/4/Photo" when the path holds 4 at node position 1.
	 */
	private FevString getAssetNameForFormTypeAsset() {
		
		if (pathToDetailLine == null) {
			
			return formCode.concat(FevChar.SLASH).concat(fieldLabel);

		} else {
			
			int detailLineIndex = pathToDetailLine.getNodeIndex(1);
			
			return formCode.concat(FevChar.SLASH)
					.concat(new FevString(detailLineIndex))
					.concat(FevChar.SLASH)
					.concat(fieldLabel);
		}
	}
	
	public FevAccountName getAccountName() {
		return accountName;
	}
	
	/**
	 * @return the assetType
	 */
	public int getAssetType() {
		return assetType;
	}

	public boolean isAccountAsset() {
		return assetType == ASSET_TYPE_ACCOUNT_LEVEL;
	}
	
	/**
	 * Builds the directory from the server number of the common main, the account and, for forms,
	 * the form type. An unknown type logs a fatal message and returns null.
	 */
	public String getFilePathToAssetDirectory() {
		switch (assetType) {
		case ASSET_TYPE_ACCOUNT_LEVEL:
			return FevInstanceDirectory.getAccountLevelAssetDatabaseDirectory(FevCommonMain.getCommonMain().getServerNumber(), accountName);
			
		case ASSET_TYPE_FORM:
			return FevInstanceDirectory.getFormAssetDatabaseDirectory(FevCommonMain.getCommonMain().getServerNumber(), accountName, formType);

		default:
			Log.fatal("Unknown asset type: %d", assetType);
			return null;
		}
	}

	public String getFilePathToAssetFile() {
		// Joins the directory and the URL-encoded asset name with the instance directory's file
		// separator.
		return getFilePathToAssetDirectory() + FevInstanceDirectory.FILE_SEPARATOR + getAssetName().encodeForURL();
	}
	
	@Override
	public FevString toFevString() {
		switch (assetType) {
		case ASSET_TYPE_ACCOUNT_LEVEL:
			// An account-level asset prints as its bare name, while a form asset also shows its
			// form type and code.
			return getAssetName();
			
		case ASSET_TYPE_FORM:
			return FevString.format("Form asset: %s (%s,%s)", getAssetName(), formType,formCode);
			
		default:
			Log.fatal("Unknown asset type: %d", assetType);
			return null;
		}
	}
	
	@Override
	public void read(FevInputStream in) throws FevStreamException {

		// Must see the same opening marker that write emits, before the version byte.
		in.readMarker((short) 12010);
		version = in.readByte();

		switch (version) {
		// The version 0 layout has no field label, so fieldLabel keeps its prior value, null on a
		// fresh instance.
		case 0:
			read_V0(in);
			break;

		case 1:
			read_V1(in);
			break;

		default:
			Log.fatal("Unknown version:%d", version);
		}

		in.readMarker((short) 12011);
		
		// reset to the current version after each read
		version = CURRENT_VERSION;
	}
	
	/**
	 * Field order: asset type, account name, then either the asset name or form type, form code
	 * and the nullable path.
	 */
	public void read_V0(FevInputStream in) throws FevStreamException {
		
		assetType = in.readInt();
		
		accountName = FevAccountName.constructFevAccountNameFromInputStream(in);
		
		switch (assetType) {
		case ASSET_TYPE_ACCOUNT_LEVEL:

			assetName = FevString.constructFevStringFromInputStream(in);
			break;

		case ASSET_TYPE_FORM:

			formType = FevString.constructFevStringFromInputStream(in);
			formCode = FevString.constructFevStringFromInputStream(in);
			pathToDetailLine = in.readPossiblyNullFieldPath();

			break;

		default:
			Log.fatal("Unknown asset type: %d", assetType);
		}
	}

	/**
	 * Same as version 0 but with the field label after the path for form assets, matching what
	 * write emits.
	 */
	public void read_V1(FevInputStream in) throws FevStreamException {
		
		assetType = in.readInt();
		
		accountName = FevAccountName.constructFevAccountNameFromInputStream(in);
		
		switch (assetType) {
		case ASSET_TYPE_ACCOUNT_LEVEL:

			assetName = FevString.constructFevStringFromInputStream(in);
			break;
			
		case ASSET_TYPE_FORM:

			formType = FevString.constructFevStringFromInputStream(in);
			formCode = FevString.constructFevStringFromInputStream(in);
			pathToDetailLine = in.readPossiblyNullFieldPath();
			fieldLabel = FevString.constructFevStringFromInputStream(in);

			break;

		default:
			Log.fatal("Unknown asset type: %d", assetType);
		}
	}

	@Override
	public void write(FevOutputStream out) throws FevStreamException {

		// Layout: marker, version, type, account, the type-specific fields, then the closing
		// marker. This matches read_V1 because version is always current here.
		out.writeMarker((short) 12010);
		out.writeByte(version);

		out.writeInt(assetType);
		accountName.write(out);
		
		switch (assetType) {
		case ASSET_TYPE_ACCOUNT_LEVEL:
		
			assetName.write(out);
			break;
			
		case ASSET_TYPE_FORM:

			formType.write(out);
			formCode.write(out);
			out.writePossiblyNullFieldPath(pathToDetailLine);
			fieldLabel.write(out);
			break;

		default:
			Log.fatal("Unknown asset type: %d", assetType);
		}

		out.writeMarker((short) 12011);
	}
	
	/**
	 * Reads a complete id from the stream, including the markers and version dispatch in read.
	 */
	public FevAccountAssetID(FevInputStream in) throws FevStreamException {
		this();
		read(in);
	}

}
