/*
 * Handler chosen for doc and docx files. It inherits Office metadata lookup, and its getImage
 * returns null.
 */
package com.lanrevel.fev.fevatomic.stapledfiles.filehandlers;

import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.image.FevImage;

public class FevMSWordStapledFileHandler extends FevMSOfficeStapledFileHandler {
	
	public FevMSWordStapledFileHandler(FevBlobDB asset) {
		super(asset);
	}

	@Override
	public FevImage getImage(FevDimension imageSize) {
		// TODO Render the Word document as an Image
		return null;
	}

}
