/*
 * Describes a printed page: its paper size, its own portrait or landscape flag, four margins held
 * as unit values, and the width in data pixels that a page's content is laid out in. From these it
 * derives a screen scale factor and a data height. Factories and constructors end in
 * computePageFormMetricsOnLocal, which runs computePageFormatMetrics unless FevMain reports
 * central or test execution; every getCopyWith method instead copies, changes one field and
 * recomputes at once. Width is kept as 10 pixels per nominal character and height as 20 pixels per
 * line. The object can be saved to a FevComplexProperty or a FevStream and rebuilt from either,
 * with a version choosing between an older character-based layout and the current pixel-based one.
 */
package com.lanrevel.fevprinter;

import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.unitvalue.FevUnitValue;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevmain.FevMain;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.fevsystem.FevSystemProperties;
import com.lanrevel.object.FevStringable;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.awt.print.PageFormat;
import java.awt.print.Paper;

public class FevPageFormat extends PageFormat implements FevStreamable, FevStringable {

    /**
     * Version written by write and writeToProperty; readers switch on it, and read resets version
     * to this after loading so later writes always use the current layout.
     */
    private static final byte CURRENT_VERSION = 1;

    public static final int PAGE_ORIENTATION_PORTRAIT = 0;
    public static final int PAGE_ORIENTATION_LANDSCAPE = 1;

    public static final FevValue MINIMUM_MARGIN_IN_POINTS = new FevValue(21);

    private byte version = CURRENT_VERSION;
    protected FevPaperSize paperSize;
    /**
     * Holds PAGE_ORIENTATION_PORTRAIT or PAGE_ORIENTATION_LANDSCAPE; it is kept apart from the AWT
     * orientation, which setPageOrientation always leaves at PORTRAIT, and is what FevPaperSize
     * receives to pick the dimensions.
     */
    protected int pageOrientation;

    protected FevUnitValue leftMargin;
    protected FevUnitValue rightMargin;
    protected FevUnitValue topMargin;
    protected FevUnitValue bottomMargin;

    /**
     * Ratio of screen pixels available across the margins to dataWidthInPixels, set by
     * computePageFormatMetrics; it stays 1.0 when the metrics are never computed, and copy does
     * not carry it over.
     */
    protected float screenScaleFactor = 1.0f;
    protected int dataWidthInPixels; // number of horizontal pixels that will be printed onto the paper
    protected int dataHeightInPixels; // number of vertical pixels that will be printed onto the paper.

    /**
     * Letter paper, one-inch margins on every side and 120 characters per line, which the
     * seven-argument constructor turns into a data width of 1200 pixels.
     */
    public static FevPageFormat getStandardPageFormat() {
        FevPaperSize paperSize = FevPaperSize.PAPER_SIZE_LETTER;
        return new FevPageFormat(paperSize, PAGE_ORIENTATION_PORTRAIT, new FevUnitValue(1.0, FevUnitDefinitions.lengthInch), new FevUnitValue(1.0, FevUnitDefinitions.lengthInch), new FevUnitValue(
                1.0, FevUnitDefinitions.lengthInch), new FevUnitValue(1.0, FevUnitDefinitions.lengthInch), 120);
    }

    /**
     * Same page as the standard format but with 65 characters per line, giving a data width of 650
     * pixels, so content is drawn at a larger scale.
     */
    public static FevPageFormat getDefaultReportPageFormat() {
        FevPaperSize paperSize = FevPaperSize.PAPER_SIZE_LETTER;
        return new FevPageFormat(paperSize, PAGE_ORIENTATION_PORTRAIT, new FevUnitValue(1.0, FevUnitDefinitions.lengthInch), new FevUnitValue(1.0, FevUnitDefinitions.lengthInch), new FevUnitValue(
                1.0, FevUnitDefinitions.lengthInch), new FevUnitValue(1.0, FevUnitDefinitions.lengthInch), 65);
    }

    /**
     * Uses the export paper size with one-inch margins and 120 characters, i.e. 1200 data pixels.
     */
    public static FevPageFormat getDefaultExportPageFormat() {
        FevPaperSize paperSize = FevPaperSize.PAPER_SIZE_EXPORT;
        return new FevPageFormat(paperSize, PAGE_ORIENTATION_PORTRAIT, new FevUnitValue(1.0, FevUnitDefinitions.lengthInch), new FevUnitValue(1.0, FevUnitDefinitions.lengthInch), new FevUnitValue(
                1.0, FevUnitDefinitions.lengthInch), new FevUnitValue(1.0, FevUnitDefinitions.lengthInch), 120);
    }

    /**
     * Half-inch margins and 40 characters (400 data pixels) on letter paper; the XML book factory
     * below builds an identical page.
     */
    public static FevPageFormat getDictionaryBookPageFormat() {
        FevPaperSize paperSize = FevPaperSize.PAPER_SIZE_LETTER;
        return new FevPageFormat(paperSize, PAGE_ORIENTATION_PORTRAIT, new FevUnitValue(.5, FevUnitDefinitions.lengthInch), new FevUnitValue(.5, FevUnitDefinitions.lengthInch), new FevUnitValue(
                .5, FevUnitDefinitions.lengthInch), new FevUnitValue(.5, FevUnitDefinitions.lengthInch), 40);
    }

    public static FevPageFormat getXMLBookPageFormat() {
        FevPaperSize paperSize = FevPaperSize.PAPER_SIZE_LETTER;
        return new FevPageFormat(paperSize, PAGE_ORIENTATION_PORTRAIT, new FevUnitValue(.5, FevUnitDefinitions.lengthInch), new FevUnitValue(.5, FevUnitDefinitions.lengthInch), new FevUnitValue(
                .5, FevUnitDefinitions.lengthInch), new FevUnitValue(.5, FevUnitDefinitions.lengthInch), 40);
    }

    /**
     * Calendar paper with half-inch margins and 30 characters, so 300 data pixels; the two
     * calendar factories that follow differ only in character count (15 and 40).
     */
    public static FevPageFormat getFiscalCalendarPageFormat() {
        FevPaperSize paperSize = FevPaperSize.PAPER_SIZE_CALENDAR;
        return new FevPageFormat(paperSize, PAGE_ORIENTATION_PORTRAIT, new FevUnitValue(.5, FevUnitDefinitions.lengthInch), new FevUnitValue(.5, FevUnitDefinitions.lengthInch), new FevUnitValue(
                .5, FevUnitDefinitions.lengthInch), new FevUnitValue(.5, FevUnitDefinitions.lengthInch), 30);
    }

    public static FevPageFormat getFiscalCalendarFiscalYearControlPageFormat() {
        FevPaperSize paperSize = FevPaperSize.PAPER_SIZE_CALENDAR;
        return new FevPageFormat(paperSize, PAGE_ORIENTATION_PORTRAIT, new FevUnitValue(.5, FevUnitDefinitions.lengthInch), new FevUnitValue(.5, FevUnitDefinitions.lengthInch), new FevUnitValue(
                .5, FevUnitDefinitions.lengthInch), new FevUnitValue(.5, FevUnitDefinitions.lengthInch), 15);
    }

    public static FevPageFormat getFiscalCalendarTextPageFormat() {
        FevPaperSize paperSize = FevPaperSize.PAPER_SIZE_CALENDAR;
        return new FevPageFormat(paperSize, PAGE_ORIENTATION_PORTRAIT, new FevUnitValue(.5, FevUnitDefinitions.lengthInch), new FevUnitValue(.5, FevUnitDefinitions.lengthInch), new FevUnitValue(
                .5, FevUnitDefinitions.lengthInch), new FevUnitValue(.5, FevUnitDefinitions.lengthInch), 40);
    }

    public static FevPageFormat getDirectBookPageFormat() {
        FevPaperSize paperSize = FevPaperSize.PAPER_SIZE_LETTER;
        return new FevPageFormat(paperSize, PAGE_ORIENTATION_PORTRAIT, new FevUnitValue(.5, FevUnitDefinitions.lengthInch), new FevUnitValue(.5, FevUnitDefinitions.lengthInch), new FevUnitValue(
                .5, FevUnitDefinitions.lengthInch), new FevUnitValue(.5, FevUnitDefinitions.lengthInch), 30);
    }

    /**
     * Leaves every field unset, including paperSize; only copy and
     * constructFevPageFormatFromInputStream use it, and both fill paperSize before anything calls
     * setPageOrientation.
     */
    private FevPageFormat() {
    }

    /**
     * Treats the last argument as characters per line, not pixels, by delegating with
     * usePixelMetrics false.
     */
    public FevPageFormat(FevPaperSize paperSize, int pageOrientation, FevUnitValue leftMargin, FevUnitValue rightMargin, FevUnitValue topMargin, FevUnitValue bottomMargin,
            int charactersPerLine) {

        this(paperSize, pageOrientation, leftMargin, rightMargin, topMargin, bottomMargin, charactersPerLine, false);
    }

    public FevPageFormat(FevPaperSize paperSize, int pageOrientation, FevUnitValue leftMargin, FevUnitValue rightMargin, FevUnitValue topMargin, FevUnitValue bottomMargin, int dataWidthInPixels,
            boolean usePixelMetrics) {

        // In character mode the count is scaled by 10, so 40 characters become 400 data pixels; in
        // pixel mode the value is stored as given.
        if (!usePixelMetrics) {
            dataWidthInPixels *= 10; // changes character width to pixel width.
        }
        this.dataWidthInPixels = dataWidthInPixels;

        // paperSize has to be assigned before setPageOrientation, because that method clears the
        // paper size's cache and would otherwise work on a null reference.
        this.paperSize = paperSize;
        setPageOrientation(pageOrientation);
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;

        computePageFormMetricsOnLocal();
    }

    /**
     * Computes metrics only when FevMain reports neither central nor test execution; otherwise
     * dataHeightInPixels keeps whatever it already held (0 after construction, the stream value
     * after read_V1) and screenScaleFactor stays at its prior value.
     */
    public void computePageFormMetricsOnLocal() {
        if (!(FevMain.getFevMain().isCentralExecution() || FevMain.getFevMain().isTestExecution())) {
            computePageFormatMetrics();
        }
    }

    public int getDataHeightInPixels() {
        return dataHeightInPixels;
    }

    public int getDataWidthInPixels() {
        return dataWidthInPixels;
    }

    /**
     * Margin and paper size references are shared with the copy, not duplicated, so the unit
     * values must not be changed in place; only the AWT Paper is cloned.
     */
    public FevPageFormat copy() {
        FevPageFormat copy = new FevPageFormat();
        copy.paperSize = this.paperSize;
        // Called after paperSize is set above, since it touches the paper size's cache.
        copy.setPageOrientation(this.pageOrientation);
        copy.leftMargin = this.leftMargin;
        copy.rightMargin = this.rightMargin;
        copy.topMargin = this.topMargin;
        copy.bottomMargin = this.bottomMargin;
        copy.dataWidthInPixels = this.dataWidthInPixels;
        copy.dataHeightInPixels = this.dataHeightInPixels;
        copy.setPaper((Paper)getPaper().clone());
        return copy;
    }

    public int getPageOrientation() {
        return pageOrientation;
    }

    /**
     * Stores the program's own orientation but pins the AWT orientation to PORTRAIT, so getWidth
     * and getHeight inherited from PageFormat report the paper as stored; the paper size cache is
     * cleared so dimensions for the new orientation are produced afresh.
     */
    private void setPageOrientation(int pageOrientation) {
        this.pageOrientation = pageOrientation;
        setOrientation(PageFormat.PORTRAIT); //manually set the imageable aspects.
        paperSize.clearSizeChache();
    }

    /**
     * Any value other than the two orientation constants is reported through Log.fatal before the
     * copy is made with that value.
     */
    public FevPageFormat getCopyWithChangedPageOrientation(int pageOrientation) {
        if (pageOrientation != PAGE_ORIENTATION_LANDSCAPE && pageOrientation != PAGE_ORIENTATION_PORTRAIT) {
            Log.fatal("Invalid pageOrientation specifier. Should be one of {%d,%d}. Found: %d", PAGE_ORIENTATION_LANDSCAPE, PAGE_ORIENTATION_PORTRAIT, pageOrientation);
        }

        FevPageFormat copy = copy();
        copy.setPageOrientation(pageOrientation);
        // Recomputes unconditionally, not via the local-only check, so copies made this way always
        // get fresh metrics.
        copy.computePageFormatMetrics();
        return copy;
    }

    /**
     * Returns a copy whose four margins are expressed in points; its metrics are not recomputed,
     * which is enough for computePageFormatMetrics, the only caller here, since it reads just the
     * margins and paper size.
     */
    public FevPageFormat getPageFormatConvertedToPoints() {
        FevPageFormat convertedPageFormat = copy();
        convertedPageFormat.leftMargin = leftMargin.convert(FevUnitDefinitions.lengthPoint, null);
        convertedPageFormat.rightMargin = rightMargin.convert(FevUnitDefinitions.lengthPoint, null);
        convertedPageFormat.topMargin = topMargin.convert(FevUnitDefinitions.lengthPoint, null);
        convertedPageFormat.bottomMargin = bottomMargin.convert(FevUnitDefinitions.lengthPoint, null);
        return convertedPageFormat;
    }

    /**
     * Integer division drops the remainder: 650 data pixels give 65 characters, and so do 655.
     */
    public int getNumberNominalCharactersPerLine() {
        return dataWidthInPixels / 10;
    }

    /**
     * Converts back to the 10-pixels-per-character scale, so 80 characters set a data width of
     * 800, then recomputes the scale and height.
     */
    public FevPageFormat getCopyWithUpdatedCharactersPerLine(int charactersPerLine) {
        FevPageFormat copy = copy();
        copy.dataWidthInPixels = charactersPerLine * 10;
        copy.computePageFormatMetrics();
        return copy;
    }

    /**
     * Each line takes 20 data pixels, so a data height of 1661 gives 83 lines.
     */
    public int getLinesPerPage() {
        return (dataHeightInPixels / 20);
    }

    public FevUnitValue getBottomMargin() {
        return bottomMargin;
    }

    public FevPageFormat getCopyWithUpdatedBottomMargin(FevUnitValue bottomMargin) {
        FevPageFormat copy = copy();
        copy.bottomMargin = bottomMargin;
        copy.computePageFormatMetrics();
        return copy;
    }

    public FevUnitValue getLeftMargin() {
        return leftMargin;
    }

    public FevPageFormat getCopyWithUpdatedLeftMargin(FevUnitValue leftMargin) {
        FevPageFormat copy = copy();
        copy.leftMargin = leftMargin;
        copy.computePageFormatMetrics();
        return copy;
    }

    public FevUnitValue getRightMargin() {
        return rightMargin;
    }

    public FevPageFormat getCopyWithUpdatedRightMargin(FevUnitValue rightMargin) {
        FevPageFormat copy = copy();
        copy.rightMargin = rightMargin;
        copy.computePageFormatMetrics();
        return copy;
    }

    public FevUnitValue getTopMargin() {
        return topMargin;
    }

    public FevPageFormat getCopyWithUpdatedTopMargin(FevUnitValue topMargin) {
        FevPageFormat copy = copy();
        copy.topMargin = topMargin;
        copy.computePageFormatMetrics();
        return copy;
    }

    /**
     * Fits the data width across the printable width: the screen resolution gives pixels per
     * point, margins and paper size are read in points, and the scale factor is the printable
     * width in pixels over dataWidthInPixels. The printable height in pixels is then divided by
     * that factor to get the data height. Example at 96 pixels per inch: a 612-point-wide,
     * 792-point-high page with 72-point margins gives 468 points or 624 pixels across; with 1200
     * data pixels the factor is 0.52, and the height is 648 points, 864 pixels, divided by 0.52
     * giving 1661.
     */
    private void computePageFormatMetrics() {

        int pixelsPerInch = FevSystemProperties.getScreenResolution();
        // Points are 1/72 inch, so at 96 pixels per inch this is about 1.333.
        float pixelsPerPoint = pixelsPerInch / 72.0f;

        FevPageFormat pointPageFormat = getPageFormatConvertedToPoints();

        // get the margins
        FevUnitValue topMarginUnitValue = pointPageFormat.getTopMargin();
        FevUnitValue leftMarginUnitValue = pointPageFormat.getLeftMargin();
        FevUnitValue rightMarginUnitValue = pointPageFormat.getRightMargin();
        FevUnitValue bottomMarginUnitValue = pointPageFormat.getBottomMargin();

        // get the paper dimensions
        FevDimension paperSizeInPoints = pointPageFormat.getPaperSizeInPoints();
        int widthInPoints = paperSizeInPoints.getWidth();
        int heightInPoints = paperSizeInPoints.getHeight();

        // get dimensions of printable area using current margins.
        int leftMarginInPoints = leftMarginUnitValue.getValue().toIntValue();
        int rightMarginInPoints = rightMarginUnitValue.getValue().toIntValue();
        int topMarginInPoints = topMarginUnitValue.getValue().toIntValue();
        int bottomMarginInPoints = bottomMarginUnitValue.getValue().toIntValue();

        int desiredDataWidthInPoints = widthInPoints - leftMarginInPoints - rightMarginInPoints;
        float desiredDataWidthInPixels = desiredDataWidthInPoints * pixelsPerPoint;
        // Float division: a dataWidthInPixels of zero gives infinity here, and the cast below then
        // yields a data height of 0.
        screenScaleFactor = desiredDataWidthInPixels / dataWidthInPixels;

        // calculate the maximum vertical printable space
        int dataHeightInPoints = heightInPoints - topMarginInPoints - bottomMarginInPoints;
        dataHeightInPixels = (int)(dataHeightInPoints * pixelsPerPoint / screenScaleFactor);

        // Replaces the AWT paper with one of the same size whose imageable area is the whole
        // sheet; getWidth and getHeight still read the old paper because setPaper comes last.
        Paper p = new Paper();
        p.setSize(getWidth(), getHeight());
        p.setImageableArea(0, 0, getWidth(), getHeight());
        super.setPaper(p);
    }

    public FevDimension getPaperSizeInPixels() {
        return paperSize.getSizeInPixels(pageOrientation);
    }

    public FevDimension getPaperSizeInPoints() {
        return paperSize.getSizeInPoints(pageOrientation);
    }

    public int getPaperWidthInPixels() {
        return paperSize.getSizeInPixels(pageOrientation).getWidth();
    }

    public int getPaperHeightInPixels() {
        return paperSize.getSizeInPixels(pageOrientation).getHeight();
    }

    public double getPrinterImageableWidth() {
        return getImageableWidth(false);
    }

    public double getPrinterImageableHeight() {
        return getImageableHeight(false);
    }

    /**
     * Uses portrait dimensions regardless of the stored orientation; screen selects pixels,
     * otherwise points.
     */
    public double getPortraitPaperHeight(boolean screen) {
        if (screen) {
            return paperSize.getSizeInPixels(PAGE_ORIENTATION_PORTRAIT).getHeight();
        } else {
            return paperSize.getSizeInPoints(PAGE_ORIENTATION_PORTRAIT).getHeight();
        }
    }

    public double getPortraitPaperWidth(boolean screen) {
        if (screen) {
            return paperSize.getSizeInPixels(PAGE_ORIENTATION_PORTRAIT).getWidth();
        } else {
            return paperSize.getSizeInPoints(PAGE_ORIENTATION_PORTRAIT).getWidth();
        }
    }

    /**
     * Paper width for the current orientation minus left and right margins, with paper and margins
     * both taken in pixels for screen or points otherwise.
     */
    public double getImageableWidth(boolean screen) {
        if (screen) {
            return paperSize.getSizeInPixels(pageOrientation).getWidth() - getLeftMargin(screen) - getRightMargin(screen);
        } else {
            return paperSize.getSizeInPoints(pageOrientation).getWidth() - getLeftMargin(screen) - getRightMargin(screen);
        }
    }

    public double getImageableHeight(boolean screen) {
        if (screen) {
            return paperSize.getSizeInPixels(pageOrientation).getHeight() - getTopMargin(screen) - getBottomMargin(screen);
        } else {
            return paperSize.getSizeInPoints(pageOrientation).getHeight() - getTopMargin(screen) - getBottomMargin(screen);
        }
    }

    /**
     * Portrait paper width minus the same left and right margins, whatever the current orientation
     * is.
     */
    public double getPortraitImageableWidth(boolean screen) {
        if (screen) {
            return paperSize.getSizeInPixels(PAGE_ORIENTATION_PORTRAIT).getWidth() - getLeftMargin(screen) - getRightMargin(screen);
        } else {
            return paperSize.getSizeInPoints(PAGE_ORIENTATION_PORTRAIT).getWidth() - getLeftMargin(screen) - getRightMargin(screen);
        }
    }

    public double getPortraitImageableHeight(boolean screen) {
        if (screen) {
            return paperSize.getSizeInPixels(PAGE_ORIENTATION_PORTRAIT).getHeight() - getTopMargin(screen) - getBottomMargin(screen);
        } else {
            return paperSize.getSizeInPoints(PAGE_ORIENTATION_PORTRAIT).getHeight() - getTopMargin(screen) - getBottomMargin(screen);
        }
    }

    /**
     * Places the printable area in screen pixels, offset by the left and top margins; each value
     * is cast to int, dropping fractions.
     */
    public FevRectangle getScreenMarginRectangle() {
        return new FevRectangle((int)getLeftMargin(true), (int)getTopMargin(true), (int)getImageableWidth(true), (int)getImageableHeight(true));
    }

    /**
     * Same size as the margin rectangle but anchored at the origin.
     */
    public FevRectangle getScreenRectangle() {
        return new FevRectangle(0, 0, (int)getImageableWidth(true), (int)getImageableHeight(true));
    }

    public FevRectangle getMarginRectangle(boolean screen) {
        return new FevRectangle((int)getLeftMargin(screen), (int)getTopMargin(screen), (int)getImageableWidth(screen), (int)getImageableHeight(screen));
    }

    public FevPaperSize getPaperSize() {
        return paperSize;
    }

    /**
     * The paper size reference is replaced in the copy only; metrics are recomputed for the new
     * dimensions.
     */
    public FevPageFormat getCopyWithUpdatedPaperSize(FevPaperSize paperSize) {
        FevPageFormat copy = copy();
        copy.paperSize = paperSize;
        copy.computePageFormatMetrics();
        return copy;
    }

    /**
     * Screen selects the pixel unit, otherwise points; conversion is done by FevUnitValue with a
     * null first argument.
     */
    public double getLeftMargin(boolean screen) {
        if (screen) {
            return leftMargin.toDoubleValue(null, FevUnitDefinitions.lengthPixel);
        } else {
            return leftMargin.toDoubleValue(null, FevUnitDefinitions.lengthPoint);
        }
    }

    public double getRightMargin(boolean screen) {
        if (screen) {
            return rightMargin.toDoubleValue(null, FevUnitDefinitions.lengthPixel);
        } else {
            return rightMargin.toDoubleValue(null, FevUnitDefinitions.lengthPoint);
        }
    }

    public double getTopMargin(boolean screen) {
        if (screen) {
            return topMargin.toDoubleValue(null, FevUnitDefinitions.lengthPixel);
        } else {
            return topMargin.toDoubleValue(null, FevUnitDefinitions.lengthPoint);
        }
    }

    public double getBottomMargin(boolean screen) {
        if (screen) {
            return bottomMargin.toDoubleValue(null, FevUnitDefinitions.lengthPixel);
        } else {
            return bottomMargin.toDoubleValue(null, FevUnitDefinitions.lengthPoint);
        }
    }

    /**
     * For print the screen factor is multiplied by points per pixel: with a factor of 0.52 at 96
     * pixels per inch this gives 0.52 × 0.75 = 0.39.
     */
    public float getScaleFactor(boolean screen) {
        if (screen) {
            return screenScaleFactor;
        } else {
            int pixelsPerInch = FevSystemProperties.getScreenResolution();
            float pointsPerPixel = (72.0f) / pixelsPerInch;
            return screenScaleFactor * pointsPerPixel;
        }
    }

    /**
     * Keys of the FevComplexProperty layout; constructFromProperty_V0 reads the charactersPerLine
     * key, while V1 and writeToProperty use the dataWidthInPixels key.
     */
    private static String PAPER_SIZE_PROPERTY = "PaperSizeProperty";
    private static String ASPECT = "pageOrientation";
    private static String LEfT_MARGIN = "leftMargin";
    private static String RIGHT_MARGIN = "rightMargin";
    private static String TOP_MARGIN = "topMargin";
    private static String BOTTOM_MARGIN = "bottomMargin";
    private static String CHARACTERS_PER_LINE = "charactersPerLine";
    private static String DATA_WIDTH_IN_PIXLES = "dataWidthInPixels";
    private static String LINES_PER_PAGE = "linesPerPage";
    private static String VERSION = "version";

    /**
     * Writes version, a nested paper size property, orientation, the four margins and the data
     * width; the data height is not stored, so readers rebuild it through the constructor.
     */
    public void writeToProperty(FevComplexProperty property) {

        FevComplexProperty paperSizeProperty = new FevComplexProperty(PAPER_SIZE_PROPERTY);

        property.putPropertyValue(version, new String[] {VERSION});
        paperSize.writeToProperty(paperSizeProperty);

        property.replaceOrAddProperty(paperSizeProperty);
        property.putPropertyValue(pageOrientation, new String[] {ASPECT});

        property.putPropertyValue(leftMargin, new String[] {LEfT_MARGIN});

        property.putPropertyValue(rightMargin, new String[] {RIGHT_MARGIN});
        property.putPropertyValue(topMargin, new String[] {TOP_MARGIN});
        property.putPropertyValue(bottomMargin, new String[] {BOTTOM_MARGIN});

        property.putPropertyValue(dataWidthInPixels, new String[] {DATA_WIDTH_IN_PIXLES});
    }

    /**
     * A property without a version key yields -1 and takes the character-based V0 path; version 1
     * takes the pixel-based path, and any other value is logged through Log.fatal and then null is
     * returned.
     */
    public static FevPageFormat constructFromProperty(FevComplexProperty property) {
        int version = property.getIntValue(VERSION, -1);
        if (version == -1) {
            return constructFromProperty_V0(property);
        } else {
            switch (version) {
                case 1:
                    return constructFromProperty_V1(property);
                default:
                    Log.fatal("Unknown version (%d) for FevPageFormat.", version);
            }
        }
        return null;
    }

    /**
     * Reads characters per line and passes it to the seven-argument constructor, which multiplies
     * it by 10.
     */
    public static FevPageFormat constructFromProperty_V0(FevComplexProperty property) {
        FevComplexProperty paperSizeProperty = (FevComplexProperty)property.getSubProperty(PAPER_SIZE_PROPERTY);
        FevPaperSize paperSizeValue = FevPaperSize.constructFromProperty(paperSizeProperty);
        int aspectValue = property.getIntValue(ASPECT);
        FevUnitValue leftMarginValue = property.getUnitValue(LEfT_MARGIN);
        FevUnitValue rightMarginValue = property.getUnitValue(RIGHT_MARGIN);
        FevUnitValue topMarginValue = property.getUnitValue(TOP_MARGIN);
        FevUnitValue bottomMarginValue = property.getUnitValue(BOTTOM_MARGIN);

        int charactersPerLineValue = property.getIntValue(CHARACTERS_PER_LINE);

        return new FevPageFormat(paperSizeValue, aspectValue, leftMarginValue, rightMarginValue, topMarginValue, bottomMarginValue, charactersPerLineValue);
    }

    /**
     * Swaps the imageable area's x with y and width with height, so a 468 by 648 area at (72, 36)
     * becomes 648 by 468 at (36, 72).
     */
    public void flipImageableSize() {
        // getPaper() returns a copy, so the changed paper has to be set back
        Paper paper = getPaper();
        paper.setImageableArea(getImageableY(), getImageableX(), getImageableHeight(), getImageableWidth());
        setPaper(paper);
    }

    /**
     * Reads the stored data width and passes it with usePixelMetrics true, so it is kept as
     * pixels.
     */
    public static FevPageFormat constructFromProperty_V1(FevComplexProperty property) {

        FevComplexProperty paperSizeProperty = (FevComplexProperty)property.getSubProperty(PAPER_SIZE_PROPERTY);
        FevPaperSize paperSizeValue = FevPaperSize.constructFromProperty(paperSizeProperty);
        int aspectValue = property.getIntValue(ASPECT);
        FevUnitValue leftMarginValue = property.getUnitValue(LEfT_MARGIN);
        FevUnitValue rightMarginValue = property.getUnitValue(RIGHT_MARGIN);
        FevUnitValue topMarginValue = property.getUnitValue(TOP_MARGIN);
        FevUnitValue bottomMarginValue = property.getUnitValue(BOTTOM_MARGIN);
        int dataWidthInPixels = property.getIntValue(DATA_WIDTH_IN_PIXLES);

        return new FevPageFormat(paperSizeValue, aspectValue, leftMarginValue, rightMarginValue, topMarginValue, bottomMarginValue, dataWidthInPixels, true);
    }

    /**
     * Write FevPageFormat object to stream
     * @param out The output stream.
     */
    @Override
    public void write(FevOutputStream out) throws FevStreamException {

        out.writeByte(version);
        out.writeMarker((short)12010);

        paperSize.write(out);
        out.writeInt(pageOrientation);

        leftMargin.write(out);
        rightMargin.write(out);
        topMargin.write(out);
        bottomMargin.write(out);

        out.writeInt(dataWidthInPixels);
        out.writeInt(dataHeightInPixels);

        out.writeMarker((short)12011);
    }

    /**
     * Read FevPageFormat object from stream
     * @param in The input stream.
     */
    @Override
    public void read(FevInputStream in) throws FevStreamException {

        // A version 0 stream is told apart by this start marker test, since it carries no version
        // byte; otherwise the next byte is the version.
        boolean version0 = in.testHandleStartMarker(831);

        if (version0) { //version 0 has no version byte.

            read_V0(in);

        } else { //version byte exists.

            // The stream's version is held only while dispatching; it is reset to CURRENT_VERSION
            // once reading ends.
            version = in.readByte();

            switch (version) {
                case 1: {
                    read_V1(in);
                    break;
                }
                default: {
                    Log.fatal("Unknown FevPageFormat version: %d", version);
                    break;
                }
            }
        }

        version = CURRENT_VERSION;

    }

    /**
     * Reads the older layout, which stores characters per line and lines per page, and converts
     * them at 10 and 20 pixels each: 65 characters and 50 lines give 650 by 1000.
     */
    public void read_V0(FevInputStream in) throws FevStreamException {

        paperSize = FevPaperSize.constructFevPaperSizeFromInputStream(in);
        // setPageOrientation runs after paperSize is read because it clears that object's cache.
        setPageOrientation(in.readInt());

        leftMargin = FevUnitValue.constructFevUnitValueFromInputStream(in);
        rightMargin = FevUnitValue.constructFevUnitValueFromInputStream(in);
        topMargin = FevUnitValue.constructFevUnitValueFromInputStream(in);
        bottomMargin = FevUnitValue.constructFevUnitValueFromInputStream(in);

        int charactersPerLine = in.readInt();
        int linesPerPage = in.readInt();

        dataWidthInPixels = charactersPerLine * 10;
        dataHeightInPixels = linesPerPage * 20;

        // When run locally this recomputes the scale and overwrites the height converted above.
        computePageFormMetricsOnLocal();
    }

    public void read_V1(FevInputStream in) throws FevStreamException {

        // The opening marker written after the version byte is checked here, since read has
        // already consumed the version.
        in.readMarker((short)12010);

        paperSize = FevPaperSize.constructFevPaperSizeFromInputStream(in);
        setPageOrientation(in.readInt());

        leftMargin = FevUnitValue.constructFevUnitValueFromInputStream(in);
        rightMargin = FevUnitValue.constructFevUnitValueFromInputStream(in);
        topMargin = FevUnitValue.constructFevUnitValueFromInputStream(in);
        bottomMargin = FevUnitValue.constructFevUnitValueFromInputStream(in);

        dataWidthInPixels = in.readInt();
        // The stored height is kept only where metrics are not computed;
        // computePageFormMetricsOnLocal below replaces it otherwise.
        dataHeightInPixels = in.readInt();

        in.readMarker((short)12011);

        computePageFormMetricsOnLocal();
    }

    /**
     * Constructs a new FevPageFormat by reading it from the input stream.
     */
    public static FevPageFormat constructFevPageFormatFromInputStream(FevInputStream in) throws FevStreamException {
        // Starts from the empty private constructor, so every field comes from the stream.
        FevPageFormat pageFormat = new FevPageFormat();
        pageFormat.read(in);
        return pageFormat;
    }

    @Override
    public String toString() {
        // Shows paper size and the four margins only; orientation and data dimensions are left
        // out.
        return paperSize + " L: " + leftMargin + " R: " + rightMargin + " T: " + topMargin + " B: " + bottomMargin + " ";
    }

    @Override
    public FevString toFevString() {
        return new FevString(toString());
    }

}
