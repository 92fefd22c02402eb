package com.lanrevel.fevmain;

import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fev.editor.unused.FevFiscalYearNameDataEntryEditor;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.FevFiscalYearNameClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFill;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.fevguicomponent.FevClerkedTextPanel;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons.FevCardsCustomVectorIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons.FevCloseXVectorIcon;
import com.lanrevel.fevgdi.splash.FevSplash;
import com.lanrevel.fevmain.initialization.FevInstanceDirectory;
import com.lanrevel.text.FevString;
import org.junit.jupiter.api.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FevWelcomeScreenTest {

	/**
	 * The start shows both doors of the welcome screen, and the log holds no stack trace: every
	 * Log.fatal and bad exception on the way writes one. The log lies under the root, the parent
	 * of the working directory dev, whose name begins with "dev" too.
	 */
	@Test
	void startReachesTheWelcomeScreenWithACleanLog() throws Exception {
		Path root = FevProgramStart.start();
		FevProgramStart.waitFor(() -> FevProgramStart.splashPanel(FevSplash.CHOOSE_LOGIN_LABEL_ID) != null
				&& FevProgramStart.splashPanel(FevSplash.CHOOSE_LOGIN_LABEL_ID).isVisible()
				&& FevProgramStart.splashPanel(FevSplash.CHOOSE_SINGLE_DIRECTOR_MODE_LABEL_ID).isVisible());

		assertTrue(Paths.get(FevInstanceDirectory.getLocalLogDirectory()).startsWith(root));
		List<String> log = Files.readAllLines(Paths.get(FevInstanceDirectory.getLocalLogDirectory(), "log-0000.txt"));
		assertEquals(List.of(), log.stream().filter(line -> line.matches(".*\\.java:\\d+\\).*")).toList());
		// A colour copy of a font at the splash's login scale keeps its widths, not scaled again.
		FevFont loginFont = FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedScaleFactor(1.5f);
		assertEquals(loginFont.getDigitWidth(), loginFont.getCopyWithChangedColor(FevColor.Color_Fev_White).getDigitWidth(), 0.01f);
		// A standard font, itself a colour copy, keeps the year mask width measured for it.
		assertTrue(FevFont.getFormeverFont().getYearMaskWidth() > 0);
		// A struck-through font for composed text stays so in its copies of another colour or scale.
		FevFont composed = FevFont.getFormeverFont().getCopyWithChangedStrikethrough(true).getCopyWithUpdatedComposedTextFlag(true);
		for (FevFont copy : List.of(composed.getCopyWithChangedColor(FevColor.Color_Fev_White), composed.getScaledCopy(1.5f))) {
			assertTrue(copy.isStruckThrough() && copy.isComposedText());
		}
	}

	/**
	 * The start copies the starting database by loading its folder; each file read is closed again,
	 * and so is a sized file of an account folder, under reports/, too short to load, which is left out.
	 */
	@Test
	void aLoadedFolderLeavesNoFileOpen() throws Exception {
		Path folder = Files.createTempDirectory("developer-blobs").toRealPath();
		Files.writeString(folder.resolve("data"), "data");
		FevBlobDB.constructFevBlobDBFromDirectory(folder.toString());
		Files.createDirectories(folder.resolve("reports"));
		Files.writeString(folder.resolve("reports").resolve("report"), "re");
		FevBlobDB blobDB = new FevBlobDB();
		blobDB.setLoadingAccountDirectory(true);
		blobDB.loadDirectory(folder.toString());
		assertEquals(1, blobDB.getBlobs().size());
		List<String> open = new ArrayList<>();
		for (File handle : new File("/proc/self/fd").listFiles()) {
			if (handle.getCanonicalPath().startsWith(folder.toString())) {
				open.add(handle.getCanonicalPath());
			}
		}
		assertEquals(List.of(), open);
	}

	/**
	 * A fiscal year name panel draws its text cursor after the name while its clerk takes data
	 * entry, and none once the clerk is in display.
	 */
	@Test
	void aFiscalYearNameShowsItsTextCursorInDataEntryAlone() {
		initializeFonts();
		FevClerkedTextPanel name = new FevClerkedTextPanel(null);
		name.setText(new FevString("FY26"));
		FevFiscalYearNameClerk clerk = new FevFiscalYearNameClerk(name, new FevFiscalYearNameDataEntryEditor(name));
		int cursorX = (int) (4 * name.getFont().getWidthWithKerning()) + 1;
		int cursor = FevColor.getDefaultTextCursorColor().getAWTColor().getRGB();
		assertEquals(cursor, paint(name::paintFevPanel, 200, 50).getRGB(cursorX, 5));
		clerk.setMachineStateExplicitly(FevClerk.STATE_DISPLAY);
		assertNotEquals(cursor, paint(name::paintFevPanel, 200, 50).getRGB(cursorX, 5));
	}

	/**
	 * Vector icons scaled to half their size fill their whole tiles: the cards icon down to the
	 * bottom below the cards, the close icon out to its right edge.
	 */
	@Test
	void aScaledVectorIconFillsItsWholeTile() {
		int red = FevColor.Color_Fev_Red.getAWTColor().getRGB();
		FevVectorIcon cards = new FevCardsCustomVectorIcon(null, new FevFill(FevColor.Color_Fev_Red)).scaleToSpecifiedSize(new FevDimension(512, 684));
		assertEquals(red, paint(cards::paintFevPanel, 512, 684).getRGB(256, 670));
		FevVectorIcon close = new FevCloseXVectorIcon(null, new FevFill(FevColor.Color_Fev_Red), FevColor.Color_Fev_White).scaleToSpecifiedSize(new FevDimension(47, 47));
		assertEquals(red, paint(close::paintFevPanel, 47, 47).getRGB(44, 2));
	}

	/**
	 * Fonts for panels drawn with no program started.
	 */
	private static void initializeFonts() {
		if (FevFont.getFormeverSansSerifFont() == null) {
			FevFont.initializeFontsOnServer();
		}
	}

	/**
	 * What the painter draws on a transparent image of this size.
	 */
	private static BufferedImage paint(Consumer<FevG2D> painter, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		painter.accept(new FevG2D(image.createGraphics()));
		return image;
	}
}
