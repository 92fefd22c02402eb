/*
 * Handler for stapled image files. It reads the asset's blob stored under the original file name,
 * decodes it with ImageIO and scales it into a thumbnail kept for later calls. Metadata lookup
 * always returns null.
 */
package com.lanrevel.fev.fevatomic.stapledfiles.filehandlers;

import com.lanrevel.database.common.request.central.FevAccountAssetMetaData;
import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fev.blobstuff.FevLabelledBlob;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.image.Scalr;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class FevImageStapledFileHandler extends FevStapledFileHandler {
	
	/* UNPERSISTED DATA */
	
	private FevImage cachedThumbnail;

	/* CONSTRUCTION & INITIALIZATION */
	
	public FevImageStapledFileHandler(FevBlobDB asset) {
		super(asset);
	}

	/* PUBLIC METHODS */
	
	@Override
	public FevString getMetadata(String metadataKey) {
		return null;
	}

	@Override
	public FevImage getImage(FevDimension imageSize) {
		// The first successful call fixes the thumbnail, and later calls return it whatever size
		// they pass. A failed read leaves the cache empty, so the next call tries again.
		if (cachedThumbnail == null ) {
			FevImage formImage = getFormAssetAsImage();
			if (formImage == null || formImage.getBufferedImage() == null) {
				return null;
			}
			// FIT_TO_WIDTH targets the requested width and keeps the aspect ratio, so the result's
			// height follows from the width.
			BufferedImage scaledImage = Scalr.resize(formImage.getBufferedImage(),
					Scalr.Method.ULTRA_QUALITY, Scalr.Mode.FIT_TO_WIDTH, imageSize.getWidth(), imageSize.getHeight(),
					Scalr.OP_ANTIALIAS);

			cachedThumbnail = new FevImage(scaledImage);
		}
		
		return cachedThumbnail;
	}
	
	
	private FevImage getFormAssetAsImage() {
		if (asset == null) {
			return null;
		}
		FevAccountAssetMetaData accountAssetMetaData = FevAccountAssetMetaData.getMetaDataFromAsset(asset);
		FevString accountAssetName = accountAssetMetaData.getAssetName();
		FevLabelledBlob labelledBlob = asset.getLabelledBlob(accountAssetMetaData.getOriginalFileName());
		BufferedImage bufferedImage = null;

		if (labelledBlob == null) {
			return null;
		}
		// Only the first segment of the blob's data is decoded. ImageIO.read returns null when no
		// reader recognizes the data, and getImage checks for that case.
		InputStream inputStream = new ByteArrayInputStream (labelledBlob.getData().getFirstSegmentData());
		try {
			bufferedImage = ImageIO.read(inputStream);
		} catch (IOException e) {
			Log.infoBad("Error reading account asset %s. %s", accountAssetName, e);
			return null;
		}
		
		return new FevImage(bufferedImage);
	}

}
