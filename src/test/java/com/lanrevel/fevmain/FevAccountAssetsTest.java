/*
 * Starts a logged-in office, writes a small PNG into the directory it returns, and drives the
 * ACCOUNT ASSETS operation through the FevProgramStart click, type and key helpers. The operation
 * panel is read directly to check what the screen shows. The test then builds graphic formats and
 * copies them in memory, reaches their private asset metadata by reflection, and picks an image on
 * the copy only. Assertions on the originals show that each copy holds its own metadata, border
 * and fills.
 */
package com.lanrevel.fevmain;

import com.lanrevel.database.common.request.central.FevAccountAssetMetaData;
import com.lanrevel.fevgdi.adminoperations.FevAdminOperationsSelector;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationOrganizationAssets;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.fevguicomponent.button.FevButton;
import com.lanrevel.fevgdi.layout.distate.FevDIColorChooserState;
import com.lanrevel.fevgdi.layout.distate.FevDINumberEntryState;
import com.lanrevel.fevparser.statement.FevOfficeBackgroundStatement;
import com.lanrevel.pagegraphics.FevPageImageGraphicFormat;
import com.lanrevel.pagegraphics.FevWholePageGraphicFormat;
import com.lanrevel.text.FevString;
import org.junit.jupiter.api.Test;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import static com.lanrevel.fevmain.FevProgramStart.choice;
import static com.lanrevel.fevmain.FevProgramStart.click;
import static com.lanrevel.fevmain.FevProgramStart.find;
import static com.lanrevel.fevmain.FevProgramStart.keys;
import static com.lanrevel.fevmain.FevProgramStart.type;
import static com.lanrevel.fevmain.FevProgramStart.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * ACCOUNT ASSETS in admin mode: a file dialog cancelled leaves the operation with no file chosen;
 * a PNG then chosen and stored under a name is in the list that central gives again. Chosen as
 * the image of a copied office background statement, it leaves the original's image as it was,
 * and so it does as the image of a copied whole form or image graphic; a copied whole form's
 * border and fill are edited alone too.
 */
class FevAccountAssetsTest {

	@Test
	void aCancelledDialogChoosesNoFileAndAStoredPngIsListed() throws Exception {
		// The toolkit's own file dialog takes the Robot's keys, where a desktop one may not.
		System.setProperty("sun.awt.disableGtkFileDialogs", "true");
		// The PNG goes into the directory that startLoggedIn returns, so that the file dialog can
		// find it by its full path.
		Path png = FevProgramStart.startLoggedIn().resolve("logo.png");
		// A blank 4 by 4 image is enough, since only a valid PNG file is needed.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png.toFile());
		FevProgramStart.closeHelpMemo();
		click(find(panel -> panel instanceof FevAdminOperationsSelector), 2);
		// In admin mode ACCOUNT ASSETS is the tenth operation.
		click(find(panel -> panel instanceof FevButton && panel.getFevGDIParent() instanceof FevAdminOperationsSelector
				&& ((FevButton) panel).getButtonID() == FevAdminOperationsSelector.BUTTON_ID_BASE + 9), 1);
		// The panel is held so that its groups and proxies can be read after the dialog steps.
		FevAdminOperationOrganizationAssets assets = (FevAdminOperationOrganizationAssets) find(panel -> panel instanceof FevAdminOperationOrganizationAssets);
		click(choice("accountAssetSetup"), 1);

		click(choice("assetFileChooser"), 1);
		// The pauses give the toolkit's file dialog time to open before Escape and to close before
		// the check.
		Thread.sleep(2000);
		keys(KeyEvent.VK_ESCAPE);
		Thread.sleep(2000);
		// Cancelling leaves the operation showing its fileNotChosenGroup.
		assertTrue(assets.getGroupVisibilityFromLayoutableObject(null, "fileNotChosenGroup"));

		click(choice("assetFileChooser"), 1);
		Thread.sleep(2000);
		// The full path typed and Enter pressed choose the PNG in the dialog.
		type(png.toString());
		keys(KeyEvent.VK_ENTER);
		click(choice("proceedWithUpload"), 1);
		click(choice("assetName"), 1);
		type("logo");
		click(choice("uploadChosenFile"), 1);
		click(choice("confirmUpload"), 1);
		// finished asks central for the list again.
		click(choice("restart"), 1);
		// The polled list shows the stored file's name, logo.png, while the name given to the
		// asset is logo.
		waitFor(() -> assets.getProxyFromLayoutableObject(null, "~formattedAssetList~").toString().contains("logo.png"));

		FevOfficeBackgroundStatement background = new FevOfficeBackgroundStatement(null);
		FevOfficeBackgroundStatement copy = background.copy(null);
		// The image metadata has no getter used here, so it is read by reflection from the copy
		// and from the original.
		Field image = FevOfficeBackgroundStatement.class.getDeclaredField("backgroundImageAccountAssetMetaData");
		image.setAccessible(true);
		FevAccountAssetMetaData copyImage = (FevAccountAssetMetaData) image.get(copy);
		// The choice text is asked for on the Swing event thread, and invokeAndWait blocks until
		// it is done; afterwards the copy's asset name reads logo.
		SwingUtilities.invokeAndWait(() -> copyImage.getDynamicChoiceTextFromLayoutableObject(null, "imageAssetChoice"));
		assertEquals("logo", copyImage.getAssetName().toString());
		// The original still has an empty asset name, so the copy did not share its metadata
		// object.
		assertEquals("", ((FevAccountAssetMetaData) image.get(background)).getAssetName().toString());

		FevWholePageGraphicFormat wholeForm = new FevWholePageGraphicFormat();
		FevWholePageGraphicFormat wholeFormCopy = wholeForm.copy();
		FevPageImageGraphicFormat imageGraphic = new FevPageImageGraphicFormat();
		FevPageImageGraphicFormat imageGraphicCopy = imageGraphic.copy();
		Field wholeFormImage = FevWholePageGraphicFormat.class.getDeclaredField("backGroundAccountAssetImageMetaData");
		wholeFormImage.setAccessible(true);
		Field graphicImage = FevPageImageGraphicFormat.class.getDeclaredField("imageAccountAssetMetaData");
		graphicImage.setAccessible(true);
		// Both copies are checked the same way; each pass's lambda captures that pass's metadata.
		for (FevAccountAssetMetaData copyGraphicImage : new FevAccountAssetMetaData[] {(FevAccountAssetMetaData) wholeFormImage.get(wholeFormCopy), (FevAccountAssetMetaData) graphicImage.get(imageGraphicCopy)}) {
			SwingUtilities.invokeAndWait(() -> copyGraphicImage.getDynamicChoiceTextFromLayoutableObject(null, "imageAssetChoice"));
			assertEquals("logo", copyGraphicImage.getAssetName().toString());
		}
		assertEquals("", ((FevAccountAssetMetaData) wholeFormImage.get(wholeForm)).getAssetName().toString());
		assertEquals("", ((FevAccountAssetMetaData) graphicImage.get(imageGraphic)).getAssetName().toString());
		// The entry state is tied to the copy's border and loaded from a string naming the
		// strokeWidth number entry; the change sets the width to 5.
		FevDINumberEntryState borderWidth = new FevDINumberEntryState(wholeFormCopy.getBorder());
		borderWidth.loadFromString(new FevString("numberEntry:strokeWidth"));
		wholeFormCopy.getBorder().handleStateEventNumberEntryChange(null, borderWidth, 0, 5, 0);
		FevDIColorChooserState fillColour = new FevDIColorChooserState(wholeFormCopy.getFill());
		fillColour.loadFromString(new FevString("colorChooser:colorChooser"));
		// One colour chooser state serves both the fill and the alternate fill of the copy.
		wholeFormCopy.getFill().handleColorSelectedClick(fillColour, FevColor.Color_Fev_Red);
		wholeFormCopy.getAlternateFill().handleColorSelectedClick(fillColour, FevColor.Color_Fev_Red);
		// The original keeps width 1.0 and white fills after the copy's edits.
		assertEquals(1.0f, wholeForm.getBorder().getWidth());
		assertEquals(FevColor.Color_Fev_White, wholeForm.getFill().getColor());
		assertEquals(FevColor.Color_Fev_White, wholeForm.getAlternateFill().getColor());
	}
}
