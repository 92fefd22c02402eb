/*
 * Base for handlers of files stapled to forms, each holding one blob asset. The static checks
 * classify an extension without regard to case. The factory uses them to pick the image, PDF,
 * Word, Excel or PowerPoint handler from the extension of the asset's original file name.
 * Subclasses supply the preview image and the metadata. The shared byte accessor returns the first
 * data segment of the blob stored under that file name.
 */
package com.lanrevel.fev.fevatomic.stapledfiles.filehandlers;

import com.lanrevel.database.common.request.central.FevAccountAssetMetaData;
import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fev.blobstuff.FevLabelledBlob;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

public abstract class FevStapledFileHandler extends FevObject {
	
	/* PERSISTENT DATA MEMBERS */
	
	protected FevBlobDB asset;
	
	/* PUBLIC STATIC METHODS */
	
	public static boolean isImageExtension(String extension) {
		return (extension.equalsIgnoreCase("png") ||
				extension.equalsIgnoreCase("bmp") ||
				extension.equalsIgnoreCase("wbmp") ||
				extension.equalsIgnoreCase("jpg") ||
				extension.equalsIgnoreCase("jpeg") ||
				extension.equalsIgnoreCase("gif"));
	}
	
	public static boolean isFileNameAnImageFile(String fileName) {
		// With no dot, dotIndex is -1 and the whole name is tested as an extension. A name ending
		// in a dot returns false.
		int dotIndex = fileName.lastIndexOf('.');
		if (dotIndex == fileName.length() -1) {
			return false;
		}
		String extension = fileName.substring(dotIndex + 1);
		return isImageExtension(extension);
	}
	
	public static boolean isPDFExtension(String extension) {
		return (extension.equalsIgnoreCase("pdf"));
	}

	public static boolean isMSWordExtension(String extension) {
		return (extension.equalsIgnoreCase("doc") ||
				extension.equalsIgnoreCase("docx"));
	}

	public static boolean isMSExcelExtension(String extension) {
		return (extension.equalsIgnoreCase("xls") ||
				extension.equalsIgnoreCase("xlsx"));
	}

	public static boolean isMSPowerPointExtension(String extension) {
		return (extension.equalsIgnoreCase("ppt") ||
				extension.equalsIgnoreCase("pptx"));
	}

	public static FevStapledFileHandler constructFevStapledFileHandlerFromAsset(FevBlobDB asset) {
		FevAccountAssetMetaData metaData = FevAccountAssetMetaData.getMetaDataFromAsset(asset);
		String fileName = metaData.getOriginalFileName();
		FevString extension = new FevString(fileName).getFileExtensionFromPath();
		// A name without an extension gives no handler.
		if (extension == null) {
			return null;
		}
		String extensionString = extension.toString();

		// Checks run in order, so the first group that matches decides the handler.
		if (isImageExtension(extensionString)) {
			return  new FevImageStapledFileHandler(asset);
		}
		else if (isPDFExtension(extensionString)) {
			return  new FevPDFStapledFileHandler(asset);
		}
		else if (isMSWordExtension(extensionString)) {
			return  new FevMSWordStapledFileHandler(asset);
		}
		else if (isMSExcelExtension(extensionString)) {
			return  new FevMSExcelStapledFileHandler(asset);
		}
		else if (isMSPowerPointExtension(extensionString)) {
			return  new FevMSPowerPointStapledFileHandler(asset);
		}
		else {
			// Unrecognized extensions are logged as fatal. If logging returns, the result is null.
			Log.fatal("Unhandled file extension: %s", extensionString );
		}
		return null;
	}
	
	
	
	/* CONSTRUCTION & INITIALIZATION */
	
	public FevStapledFileHandler(FevBlobDB asset) {
		this.asset = asset;
	}
	
	/* PUBLIC METHODS */
	
	public String getStapledFileName() {
		FevAccountAssetMetaData metaData = FevAccountAssetMetaData.getMetaDataFromAsset(asset);
		return metaData.getOriginalFileName();
	}
	
	public abstract FevImage getImage(FevDimension imageSize);
	
	public abstract FevString getMetadata(String metadataKey);
	
	public byte[] getStapledFileAsByteArray() {
		// Returns null when there is no asset or no blob under the original file name. Otherwise
		// only the first data segment is returned.
		if (asset == null) {
			return null;
		}
		FevAccountAssetMetaData accountAssetMetaData = FevAccountAssetMetaData.getMetaDataFromAsset(asset);
		FevLabelledBlob labelledBlob = asset.getLabelledBlob(accountAssetMetaData.getOriginalFileName());
		if (labelledBlob == null) {
			return null;
		}
		return labelledBlob.getData().getFirstSegmentData();
	}

}
