/*
 * Handler for stapled PDF files. It loads the asset's blob with PDFBox, renders the first page at
 * scale 1.0 into an ARGB image, and scales that into a thumbnail cached for later calls. A wait
 * cursor is shown while the image is produced. Failures at any step are logged and give null.
 * Metadata lookup always returns null.
 */
package com.lanrevel.fev.fevatomic.stapledfiles.filehandlers;

import com.lanrevel.database.common.request.central.FevAccountAssetMetaData;
import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fev.blobstuff.FevLabelledBlob;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.frame.FevLocalFrame;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.image.Scalr;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.BasicConfigurator;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

public class FevPDFStapledFileHandler extends FevStapledFileHandler {
	
	/* UNPERSISTED DATA */
	
	private FevImage cachedThumbnail;
	
	/**
	 * Static guard so that the log4j basic configuration runs once per class loader, before the
	 * first PDF load.
	 */
	private static final AtomicBoolean loggingConfigured = new AtomicBoolean(false);
	
	/**
	 * Lowercase extensions without the dot. File names are matched without regard to case, so
	 * "report.PDF" ends with ".pdf".
	 */
	public static String[] handledPDFExtensions = { "pdf" };
	
	/* CONSTRUCTION & INITIALIZATION */
	
	public FevPDFStapledFileHandler(FevBlobDB asset) {
		super(asset);
	}

	/* PUBLIC METHODS */
	
	@Override
	public FevString getMetadata(String metadataKey) {
		return null;
	}

	@Override
	public FevImage getImage(FevDimension imageSize) {
		
		// The finally block restores the normal cursor on every return, including the early null
		// return and the cached return.
		FevLocalFrame.setWaitCursor();
		try {
			
			// Only the first successful call's size shapes the cached thumbnail. A null render
			// leaves the cache empty so a later call retries.
			if (cachedThumbnail == null ) {
				BufferedImage pageImage = getFormAssetAsBufferedImage();
				if (pageImage == null) {
					return null;
				}
				BufferedImage scaledImage = Scalr.resize(pageImage,
						Scalr.Method.ULTRA_QUALITY, Scalr.Mode.FIT_TO_WIDTH, imageSize.getWidth(), imageSize.getHeight(),
						Scalr.OP_ANTIALIAS);
				
				cachedThumbnail = new FevImage(scaledImage);
			}
			
			return cachedThumbnail;
			
		}
		finally {
			FevLocalFrame.setNormalCursor();
		}
	}
	
	// Renders the first page of the stapled PDF
	public BufferedImage getFormAssetAsBufferedImage() {
		PDDocument document = null;
		try {
			// compareAndSet lets exactly one caller run BasicConfigurator.configure, even when
			// several threads render at once.
			if (loggingConfigured.compareAndSet(false, true)) {
				BasicConfigurator.configure();
			}
			InputStream inputStream = getInputStreamFromFormAsset();
			if (inputStream == null) {
				return null;
			}
			try {
				document = PDDocument.load(inputStream);
			} 
			catch (IOException e) {
				Log.info("Exception loading pdf page %s", e);
				return null;
			}
			
			
			PDFRenderer pdfRenderer = new PDFRenderer(document);
			BufferedImage bufferedImage = null;
			try {
				// Page index 0 at scale 1.0 renders the first page at 72 dpi, with an alpha
				// channel.
				bufferedImage = pdfRenderer.renderImage(0, 1.0f, ImageType.ARGB);
			} catch (IOException e) {
				Log.info("Exception converting page to image %s", e);
				return null;
			}
			return bufferedImage;
		
		}
		finally {
			// Once the document has loaded, it is closed on every exit. A failure to close is only
			// logged and does not change the returned image.
			try {
				if (document != null)
					document.close();
			} catch (IOException e) {
				Log.info("IOException when closing document. %s", e);
			}
		}
	}


	private InputStream getInputStreamFromFormAsset() {
		if (asset == null) {
			return null;
		}
		
		FevAccountAssetMetaData accountAssetMetaData = FevAccountAssetMetaData.getMetaDataFromAsset(asset);
		String fileName = accountAssetMetaData.getOriginalFileName();
		// The original file name must end with a handled extension. Otherwise null is returned,
		// whatever the blob holds.
		if (fileNameHasHandledPDFExtension(fileName)) {
			FevLabelledBlob labelledBlob = asset.getLabelledBlob(accountAssetMetaData.getOriginalFileName());
			if (labelledBlob == null) {
				return null;
			}
			return new ByteArrayInputStream (labelledBlob.getData().getFirstSegmentData());
		}
		return null;
	}

	private boolean fileNameHasHandledPDFExtension(String fileName) {
		for(String handledImageExtension : handledPDFExtensions) {
			if (fileName.toLowerCase(Locale.ROOT).endsWith("." + handledImageExtension)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Exact, case-sensitive match of a bare extension, unlike the file-name check. For example,
	 * "PDF" returns false.
	 */
	public static boolean extensionIsHandledPDFExtension(String extension) {
		for(String handledImageExtension : handledPDFExtensions) {
			if (extension.equals(handledImageExtension)) {
				return true;
			}
		}
		return false;
	}

}
