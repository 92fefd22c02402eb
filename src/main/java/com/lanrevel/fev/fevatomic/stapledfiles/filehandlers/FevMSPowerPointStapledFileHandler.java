/*
 * Handler chosen for ppt and pptx files. It inherits Office metadata lookup, and its getImage
 * returns null.
 */
package com.lanrevel.fev.fevatomic.stapledfiles.filehandlers;

import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.image.FevImage;

public class FevMSPowerPointStapledFileHandler extends FevMSOfficeStapledFileHandler {
	
	public FevMSPowerPointStapledFileHandler(FevBlobDB asset) {
		super(asset);
	}

	@Override
	public FevImage getImage(FevDimension imageSize) {
		// TODO Render the PowerPoint presentation as an Image
		return null;
	}

}
