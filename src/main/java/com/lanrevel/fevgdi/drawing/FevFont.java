package com.lanrevel.fevgdi.drawing;

import com.lanrevel.fev.editor.stateful.FevAttributeMap;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.fevsystem.FevSystemProperties;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.tokenizers.FevStringTokenizer;
import com.lanrevel.util.FevErrorException;
import com.lanrevel.util.FevHex;
import com.lanrevel.util.Log;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A base AWT font with measured metrics, plus the scaled float and rounded integer metrics derived
 * from them. Public changes return copies, and the twelve standard fonts are shared static
 * instances.
 */
public class FevFont extends FevLayoutAdapter implements
        FevStreamable {
    // This is the current version of the Font metrics packet.
    private final static byte CURRENT_VERSION = 4;

    /////////////////////////////////////////////
    // THESE METRICS APPLY TO ALL FEVFONTS.    //

    // These FontRenderContexts are used for computing metrics for any font whenever
    // String metrics or glyph shapes (outlines) are needed.  Both use anti-aliasing
    // and fractional metrics; the server context also applies a scale transform.
    public static FontRenderContext DEFAULT_FONT_RENDER_CONTEXT;
    public static FontRenderContext DEFAULT_FONT_RENDER_CONTEXT_SERVER;

    // The font styles are the same as Java Font object styles.
    public final static int FONT_STYLE_PLAIN = 0; // Plain, No Style, same as Font.PLAIN.
    public final static int FONT_STYLE_BOLD = 1; // Bold style.
    public final static int FONT_STYLE_ITALIC = 2; // Italic style.
    public final static int FONT_STYLE_BOLD_ITALIC = 3; // Bold Italic style.

    // The font family constants (types).
    public final static int FONT_FAMILY_MONOSPACE = 0;
    public final static int FONT_FAMILY_SERIF = 1;
    public final static int FONT_FAMILY_SANS_SERIF = 2;
    public final static int MAXIMUM_FONT_FAMILY = FONT_FAMILY_SANS_SERIF;

    // Font resource file names.
    private final static FevString fontResourceLocation = new FevString(
            "/fonts");
    private final static FevString regularMonospaceFontName = new FevString(
            "/Cousine-Regular.ttf");
    private final static FevString boldMonospaceFontName = new FevString(
            "/Cousine-Bold.ttf");
    private final static FevString italicMonospaceFontName = new FevString(
            "/Cousine-Italic.ttf");
    private final static FevString boldItalicMonospaceFontName = new FevString(
            "/Cousine-BoldItalic.ttf");

    private final static FevString regularSerifFontName = new FevString(
            "/LiberationSerif-Regular.ttf");
    private final static FevString boldSerifFontName = new FevString(
            "/LiberationSerif-Regular.ttf");
    private final static FevString italicSerifFontName = new FevString(
            "/LiberationSerif-Regular.ttf");
    private final static FevString boldItalicSerifFontName = new FevString(
            "/LiberationSerif-Regular.ttf");

    private final static FevString regularSansSerifFontName = new FevString(
    "/Roboto-Regular.ttf");
    private final static FevString boldSansSerifFontName = new FevString(
            "/Roboto-Bold.ttf");
    private final static FevString italicSansSerifFontName = new FevString(
            "/Roboto-Italic.ttf");
    private final static FevString boldItalicSansSerifFontName = new FevString(
            "/Roboto-BoldItalic.ttf");


    // The base fonts are defined by Java.  They define everything about the
    // font except for the scale factor.
    protected static Font formeverRegularMonospaceBaseFont;
    protected static Font formeverBoldMonospaceBaseFont;
    protected static Font formeverItalicMonospaceBaseFont;
    protected static Font formeverBoldItalicMonospaceBaseFont;

    protected static Font formeverRegularSerifBaseFont;
    protected static Font formeverBoldSerifBaseFont;
    protected static Font formeverItalicSerifBaseFont;
    protected static Font formeverBoldItalicSerifBaseFont;

    protected static Font formeverRegularSansSerifBaseFont;
    protected static Font formeverBoldSansSerifBaseFont;
    protected static Font formeverItalicSansSerifBaseFont;
    protected static Font formeverBoldItalicSansSerifBaseFont;

    // The metric information for each of the 12 standard fonts is stored here.
    private static FevFont formeverFont;
    private static FevFont formeverBoldFont;
    private static FevFont formeverItalicFont;
    private static FevFont formeverBoldItalicFont;

    private static FevFont formeverSerifFont;
    private static FevFont formeverBoldSerifFont;
    private static FevFont formeverItalicSerifFont;
    private static FevFont formeverBoldItalicSerifFont;

    private static FevFont formeverSansSerifFont;
    private static FevFont formeverBoldSansSerifFont;
    private static FevFont formeverItalicSansSerifFont;
    private static FevFont formeverBoldItalicSansSerifFont;

    private static float pixelsPerPoint = -1f;

    // The scale factor last applied to all standard fonts by scaleAllFonts.
    private static float macScaleFactor;

    // Tolerance used when rounding scaled metrics up to the next integer.
    private static final float FUZZ_FACTOR = 0.001f;

    public static float getMacScaleFactor() {
        return macScaleFactor;
    }

    /**
     * This multiplies each standard font's current factor, so two calls compound: 1.5 followed by
     * 2 leaves a factor of 3. macScaleFactor keeps only the last argument. All twelve standard
     * fonts must already be initialized.
     */
    public static void scaleAllFonts(float scaleFactor) {
        // Each field is replaced by a new copy. Fonts obtained before this call keep their old
        // scale.
        macScaleFactor = scaleFactor;
        formeverFont = formeverFont
                .getCopyWithChangedScaleFactor(formeverFont
                        .getFontScaleFactor()
                        * scaleFactor);
        formeverBoldFont = formeverBoldFont
                .getCopyWithChangedScaleFactor(formeverBoldFont
                        .getFontScaleFactor()
                        * scaleFactor);
        formeverItalicFont = formeverItalicFont
                .getCopyWithChangedScaleFactor(formeverItalicFont
                        .getFontScaleFactor()
                        * scaleFactor);
        formeverBoldItalicFont = formeverBoldItalicFont
                .getCopyWithChangedScaleFactor(formeverBoldItalicFont
                        .getFontScaleFactor()
                        * scaleFactor);

        formeverSerifFont = formeverSerifFont
                .getCopyWithChangedScaleFactor(formeverSerifFont
                        .getFontScaleFactor()
                        * scaleFactor);
        formeverBoldSerifFont = formeverBoldSerifFont
                .getCopyWithChangedScaleFactor(formeverBoldSerifFont
                        .getFontScaleFactor()
                        * scaleFactor);
        formeverItalicSerifFont = formeverItalicSerifFont
                .getCopyWithChangedScaleFactor(formeverItalicSerifFont
                        .getFontScaleFactor()
                        * scaleFactor);
        formeverBoldItalicSerifFont = formeverBoldItalicSerifFont
                .getCopyWithChangedScaleFactor(formeverBoldItalicSerifFont
                        .getFontScaleFactor()
                        * scaleFactor);

        formeverSansSerifFont = formeverSansSerifFont
                .getCopyWithChangedScaleFactor(formeverSansSerifFont
                        .getFontScaleFactor()
                        * scaleFactor);
        formeverBoldSansSerifFont = formeverBoldSansSerifFont
                .getCopyWithChangedScaleFactor(formeverBoldSansSerifFont
                        .getFontScaleFactor()
                        * scaleFactor);
        formeverItalicSansSerifFont = formeverItalicSansSerifFont
                .getCopyWithChangedScaleFactor(formeverItalicSansSerifFont
                        .getFontScaleFactor()
                        * scaleFactor);
        formeverBoldItalicSansSerifFont = formeverBoldItalicSansSerifFont
                .getCopyWithChangedScaleFactor(formeverBoldItalicSansSerifFont
                        .getFontScaleFactor()
                        * scaleFactor);
    }

    /**
     * A 5 by 5 image is created only to obtain FontMetrics when there is no display. The base
     * fonts must already exist, which the static initializer guarantees.
     */
    public static void initializeFontsOnServer() {
        BufferedImage bi = new BufferedImage(5, 5, BufferedImage.TYPE_INT_ARGB);
        FontMetrics fm = bi.getGraphics().getFontMetrics(
                formeverRegularMonospaceBaseFont);
        FevG2D metricsGraphic = new FevG2D(fm);
        // Monospace must be initialized before serif, because the serif setup reads the height of
        // the italic monospace font.
        FevFont.initializeFormeverMonospaceFont(metricsGraphic);
        FevFont.initializeFormeverSerifFont(metricsGraphic);
        FevFont.initializeFormeverSansSerifFont(metricsGraphic);
    }

    public static void initializeFormeverMonospaceFont(FevG2D g2D) {
        // When there is no real Graphics2D, the context is built from the base font's own
        // transform, with anti-aliasing and fractional metrics both on.
        if (g2D.getG2D() != null) {
            DEFAULT_FONT_RENDER_CONTEXT = g2D.getG2D()
                    .getFontRenderContext();
        } else {
            DEFAULT_FONT_RENDER_CONTEXT = new FontRenderContext(
                    FevFont.formeverRegularMonospaceBaseFont
                            .getTransform(), true, true);
        }
        // 8/7 turns 14 into 16, which are the non-Windows and Windows base point sizes chosen in
        // the static initializer.
        double scaleFactor = 8d / 7d;
        // Sets up a font render context for the server.
        DEFAULT_FONT_RENDER_CONTEXT_SERVER = new FontRenderContext(
                AffineTransform.getScaleInstance(scaleFactor, scaleFactor),
                true, true);

        // Create the standard monospace fonts.
        g2D
                .setFontForCalculatingMetrics(formeverRegularMonospaceBaseFont);
        // Each standard font is built in the same order: measure, build the underline and
        // strikethrough, add leading, compute the metrics, then copy it in ink black. The stored
        // instance is that final copy.
        formeverFont = new FevFont(formeverRegularMonospaceBaseFont);
        formeverFont.ascent = g2D.getCharAscent();
        formeverFont.descent = g2D.getCharDescent();
        formeverFont.height = g2D.getCharHeight();
        formeverFont.width = g2D.getCharWidth();
        formeverFont.fontStrikethrough = new FevFontStrikethrough(g2D
                .getStrikeThroughOffset(), g2D.getStrikeThroughThickness(),
                FevColor.getNormalFontColor());
        formeverFont.fontUnderline = new FevFontUnderline(g2D
                .getUnderlineOffset(), g2D.getUnderlineThickness(),
                FevColor.getNormalFontColor());
        // Leading is still its default of 2 here.
        formeverFont.height += formeverFont.leading;
        formeverFont.fontFamilyType = FevFont.FONT_FAMILY_MONOSPACE;
        formeverFont.setUpFontMaskSizeMetrics(g2D);
        formeverFont.computeStoredMetrics();
        formeverFont = formeverFont
                .getCopyWithChangedColor(FevColor.getInkColorBlack());

        g2D.setFontForCalculatingMetrics(formeverBoldMonospaceBaseFont);
        formeverBoldFont = new FevFont(formeverBoldMonospaceBaseFont);
        formeverBoldFont.ascent = g2D.getCharAscent();
        formeverBoldFont.descent = g2D.getCharDescent();
        formeverBoldFont.height = g2D.getCharHeight();
        formeverBoldFont.width = g2D.getCharWidth();
        formeverBoldFont.fontStrikethrough = new FevFontStrikethrough(g2D
                .getStrikeThroughOffset(), g2D.getStrikeThroughThickness(),
                FevColor.getNormalFontColor());
        formeverBoldFont.fontUnderline = new FevFontUnderline(g2D
                .getUnderlineOffset(), g2D.getUnderlineThickness(),
                FevColor.getNormalFontColor());
        formeverBoldFont.height += formeverBoldFont.leading;
        formeverBoldFont.fontFamilyType = FevFont.FONT_FAMILY_MONOSPACE;
        formeverBoldFont.setUpFontMaskSizeMetrics(g2D);
        formeverBoldFont.computeStoredMetrics();
        formeverBoldFont = formeverBoldFont
                .getCopyWithChangedColor(FevColor.getInkColorBlack());

        g2D.setFontForCalculatingMetrics(formeverItalicMonospaceBaseFont);
        formeverItalicFont = new FevFont(formeverItalicMonospaceBaseFont);
        formeverItalicFont.ascent = g2D.getCharAscent();
        formeverItalicFont.descent = g2D.getCharDescent();
        formeverItalicFont.height = g2D.getCharHeight();
        formeverItalicFont.width = g2D.getCharWidth();
        formeverItalicFont.fontStrikethrough = new FevFontStrikethrough(g2D
                .getStrikeThroughOffset(), g2D.getStrikeThroughThickness(),
                FevColor.getNormalFontColor());
        formeverItalicFont.fontUnderline = new FevFontUnderline(g2D
                .getUnderlineOffset(), g2D.getUnderlineThickness(),
                FevColor.getNormalFontColor());
        formeverItalicFont.height += formeverItalicFont.leading;
        formeverItalicFont.fontFamilyType = FevFont.FONT_FAMILY_MONOSPACE;
        formeverItalicFont.setUpFontMaskSizeMetrics(g2D);
        formeverItalicFont.computeStoredMetrics();
        formeverItalicFont = formeverItalicFont
                .getCopyWithChangedColor(FevColor.getInkColorBlack());

        g2D.setFontForCalculatingMetrics(formeverBoldItalicMonospaceBaseFont);
        formeverBoldItalicFont = new FevFont(formeverBoldItalicMonospaceBaseFont);
        formeverBoldItalicFont.ascent = g2D.getCharAscent();
        formeverBoldItalicFont.descent = g2D.getCharDescent();
        formeverBoldItalicFont.height = g2D.getCharHeight();
        formeverBoldItalicFont.width = g2D.getCharWidth();
        formeverBoldItalicFont.fontStrikethrough = new FevFontStrikethrough(g2D
                .getStrikeThroughOffset(), g2D.getStrikeThroughThickness(),
                FevColor.getNormalFontColor());
        formeverBoldItalicFont.fontUnderline = new FevFontUnderline(g2D
                .getUnderlineOffset(), g2D.getUnderlineThickness(),
                FevColor.getNormalFontColor());
        formeverBoldItalicFont.height += formeverBoldItalicFont.leading;
        formeverBoldItalicFont.fontFamilyType = FevFont.FONT_FAMILY_MONOSPACE;
        formeverBoldItalicFont.setUpFontMaskSizeMetrics(g2D);
        formeverBoldItalicFont.computeStoredMetrics();
        formeverBoldItalicFont = formeverBoldItalicFont
                .getCopyWithChangedColor(FevColor.getInkColorBlack());
    }

    public static void initializeFormeverSerifFont(FevG2D g2D) {
        g2D
                .setFontForCalculatingMetrics(formeverRegularSerifBaseFont);
        formeverSerifFont = new FevFont(formeverRegularSerifBaseFont);
        formeverSerifFont.ascent = g2D.getCharAscent();
        formeverSerifFont.descent = g2D.getCharDescent();
        formeverSerifFont.height = g2D.getCharHeight();
        formeverSerifFont.width = g2D.getCharWidth();
        formeverSerifFont.fontStrikethrough = new FevFontStrikethrough(g2D
                .getStrikeThroughOffset(), g2D.getStrikeThroughThickness(),
                FevColor.getNormalFontColor());
        formeverSerifFont.fontUnderline = new FevFontUnderline(g2D
                .getUnderlineOffset(), g2D.getUnderlineThickness(),
                FevColor.getNormalFontColor());
        formeverSerifFont.height += formeverSerifFont.leading;
        formeverSerifFont.fontFamilyType = FevFont.FONT_FAMILY_SERIF;
        formeverSerifFont.setUpFontMaskSizeMetrics(g2D);
        formeverSerifFont.computeStoredMetrics();
        formeverSerifFont = formeverSerifFont
                .getCopyWithChangedColor(FevColor.getInkColorBlack());

        g2D.setFontForCalculatingMetrics(formeverBoldSerifBaseFont);
        formeverBoldSerifFont = new FevFont(formeverBoldSerifBaseFont);
        formeverBoldSerifFont.ascent = g2D.getCharAscent();
        formeverBoldSerifFont.descent = g2D.getCharDescent();
        formeverBoldSerifFont.height = g2D.getCharHeight();
        formeverBoldSerifFont.width = g2D.getCharWidth();
        formeverBoldSerifFont.fontStrikethrough = new FevFontStrikethrough(g2D
                .getStrikeThroughOffset(), g2D.getStrikeThroughThickness(),
                FevColor.getNormalFontColor());
        formeverBoldSerifFont.fontUnderline = new FevFontUnderline(g2D
                .getUnderlineOffset(), g2D.getUnderlineThickness(),
                FevColor.getNormalFontColor());
        formeverBoldSerifFont.height += formeverBoldSerifFont.leading;
        formeverBoldSerifFont.fontFamilyType = FevFont.FONT_FAMILY_SERIF;
        formeverBoldSerifFont.setUpFontMaskSizeMetrics(g2D);
        formeverBoldSerifFont.computeStoredMetrics();
        formeverBoldSerifFont = formeverBoldSerifFont
                .getCopyWithChangedColor(FevColor.getInkColorBlack());

        g2D.setFontForCalculatingMetrics(formeverItalicSerifBaseFont);
        formeverItalicSerifFont = new FevFont(formeverItalicSerifBaseFont);
        formeverItalicSerifFont.ascent = g2D.getCharAscent();
        formeverItalicSerifFont.descent = g2D.getCharDescent();
        formeverItalicSerifFont.height = g2D.getCharHeight();
        formeverItalicSerifFont.width = g2D.getCharWidth();
        formeverItalicSerifFont.fontStrikethrough = new FevFontStrikethrough(g2D
                .getStrikeThroughOffset(), g2D.getStrikeThroughThickness(),
                FevColor.getNormalFontColor());
        formeverItalicSerifFont.fontUnderline = new FevFontUnderline(g2D
                .getUnderlineOffset(), g2D.getUnderlineThickness(),
                FevColor.getNormalFontColor());
        formeverItalicSerifFont.height = formeverItalicFont.height + formeverItalicFont.leading;
        formeverItalicSerifFont.fontFamilyType = FevFont.FONT_FAMILY_SERIF;
        formeverItalicSerifFont.setUpFontMaskSizeMetrics(g2D);
        formeverItalicSerifFont.computeStoredMetrics();
        formeverItalicSerifFont = formeverItalicSerifFont
                .getCopyWithChangedColor(FevColor.getInkColorBlack());

        g2D.setFontForCalculatingMetrics(formeverBoldItalicSerifBaseFont);
        formeverBoldItalicSerifFont = new FevFont(formeverBoldItalicSerifBaseFont);
        formeverBoldItalicSerifFont.ascent = g2D.getCharAscent();
        formeverBoldItalicSerifFont.descent = g2D.getCharDescent();
        formeverBoldItalicSerifFont.height = g2D.getCharHeight();
        formeverBoldItalicSerifFont.width = g2D.getCharWidth();
        formeverBoldItalicSerifFont.fontStrikethrough = new FevFontStrikethrough(g2D
                .getStrikeThroughOffset(), g2D.getStrikeThroughThickness(),
                FevColor.getNormalFontColor());
        formeverBoldItalicSerifFont.fontUnderline = new FevFontUnderline(g2D
                .getUnderlineOffset(), g2D.getUnderlineThickness(),
                FevColor.getNormalFontColor());
        formeverBoldItalicSerifFont.height += formeverBoldItalicSerifFont.leading;
        formeverBoldItalicSerifFont.fontFamilyType = FevFont.FONT_FAMILY_SERIF;
        formeverBoldItalicSerifFont.setUpFontMaskSizeMetrics(g2D);
        formeverBoldItalicSerifFont.computeStoredMetrics();
        formeverBoldItalicSerifFont = formeverBoldItalicSerifFont
                .getCopyWithChangedColor(FevColor.getInkColorBlack());
    }

    public static void initializeFormeverSansSerifFont(FevG2D g2D) {
        g2D
                .setFontForCalculatingMetrics(formeverRegularSansSerifBaseFont);
        formeverSansSerifFont = new FevFont(formeverRegularSansSerifBaseFont);
        formeverSansSerifFont.ascent = g2D.getCharAscent();
        formeverSansSerifFont.descent = g2D.getCharDescent();
        formeverSansSerifFont.height = g2D.getCharHeight();
        formeverSansSerifFont.width = g2D.getCharWidth();
        formeverSansSerifFont.fontStrikethrough = new FevFontStrikethrough(g2D
                .getStrikeThroughOffset(), g2D.getStrikeThroughThickness(),
                FevColor.getNormalFontColor());
        formeverSansSerifFont.fontUnderline = new FevFontUnderline(g2D
                .getUnderlineOffset(), g2D.getUnderlineThickness(),
                FevColor.getNormalFontColor());
        formeverSansSerifFont.height += formeverSansSerifFont.leading;
        formeverSansSerifFont.fontFamilyType = FevFont.FONT_FAMILY_SANS_SERIF;
        formeverSansSerifFont.setUpFontMaskSizeMetrics(g2D);
        formeverSansSerifFont.computeStoredMetrics();
        formeverSansSerifFont = formeverSansSerifFont
                .getCopyWithChangedColor(FevColor.getInkColorBlack());

        g2D.setFontForCalculatingMetrics(formeverBoldSansSerifBaseFont);
        formeverBoldSansSerifFont = new FevFont(formeverBoldSansSerifBaseFont);
        formeverBoldSansSerifFont.ascent = g2D.getCharAscent();
        formeverBoldSansSerifFont.descent = g2D.getCharDescent();
        formeverBoldSansSerifFont.height = g2D.getCharHeight();
        formeverBoldSansSerifFont.width = g2D.getCharWidth();
        formeverBoldSansSerifFont.fontStrikethrough = new FevFontStrikethrough(g2D
                .getStrikeThroughOffset(), g2D.getStrikeThroughThickness(),
                FevColor.getNormalFontColor());
        formeverBoldSansSerifFont.fontUnderline = new FevFontUnderline(g2D
                .getUnderlineOffset(), g2D.getUnderlineThickness(),
                FevColor.getNormalFontColor());
        formeverBoldSansSerifFont.height += formeverBoldSansSerifFont.leading;
        formeverBoldSansSerifFont.fontFamilyType = FevFont.FONT_FAMILY_SANS_SERIF;
        formeverBoldSansSerifFont.setUpFontMaskSizeMetrics(g2D);
        formeverBoldSansSerifFont.computeStoredMetrics();
        formeverBoldSansSerifFont = formeverBoldSansSerifFont
                .getCopyWithChangedColor(FevColor.getInkColorBlack());

        g2D.setFontForCalculatingMetrics(formeverItalicSansSerifBaseFont);
        formeverItalicSansSerifFont = new FevFont(formeverItalicSansSerifBaseFont);
        formeverItalicSansSerifFont.ascent = g2D.getCharAscent();
        formeverItalicSansSerifFont.descent = g2D.getCharDescent();
        formeverItalicSansSerifFont.height = g2D.getCharHeight();
        formeverItalicSansSerifFont.width = g2D.getCharWidth();
        formeverItalicSansSerifFont.fontStrikethrough = new FevFontStrikethrough(g2D
                .getStrikeThroughOffset(), g2D.getStrikeThroughThickness(),
                FevColor.getNormalFontColor());
        formeverItalicSansSerifFont.fontUnderline = new FevFontUnderline(g2D
                .getUnderlineOffset(), g2D.getUnderlineThickness(),
                FevColor.getNormalFontColor());
        formeverItalicSansSerifFont.height += formeverItalicSansSerifFont.leading;
        formeverItalicSansSerifFont.fontFamilyType = FevFont.FONT_FAMILY_SANS_SERIF;
        formeverItalicSansSerifFont.setUpFontMaskSizeMetrics(g2D);
        formeverItalicSansSerifFont.computeStoredMetrics();
        formeverItalicSansSerifFont = formeverItalicSansSerifFont
                .getCopyWithChangedColor(FevColor.getInkColorBlack());

        g2D.setFontForCalculatingMetrics(formeverBoldItalicSansSerifBaseFont);
        formeverBoldItalicSansSerifFont = new FevFont(formeverBoldItalicSansSerifBaseFont);
        formeverBoldItalicSansSerifFont.ascent = g2D.getCharAscent();
        formeverBoldItalicSansSerifFont.descent = g2D.getCharDescent();
        formeverBoldItalicSansSerifFont.height = g2D.getCharHeight();
        formeverBoldItalicSansSerifFont.width = g2D.getCharWidth();
        formeverBoldItalicSansSerifFont.fontStrikethrough = new FevFontStrikethrough(g2D
                .getStrikeThroughOffset(), g2D.getStrikeThroughThickness(),
                FevColor.getNormalFontColor());
        formeverBoldItalicSansSerifFont.fontUnderline = new FevFontUnderline(g2D
                .getUnderlineOffset(), g2D.getUnderlineThickness(),
                FevColor.getNormalFontColor());
        formeverBoldItalicSansSerifFont.height += formeverBoldItalicSansSerifFont.leading;
        formeverBoldItalicSansSerifFont.fontFamilyType = FevFont.FONT_FAMILY_SANS_SERIF;
        formeverBoldItalicSansSerifFont.setUpFontMaskSizeMetrics(g2D);
        formeverBoldItalicSansSerifFont.computeStoredMetrics();
        formeverBoldItalicSansSerifFont = formeverBoldItalicSansSerifFont
                .getCopyWithChangedColor(FevColor.getInkColorBlack());
    }

    /**
     * "Monospaced" must match exactly, because the base fonts are created with that logical name
     * and write() streams the font's own name. The other families match by prefix.
     */
    public static Font getBaseFont(String name, int style, int size) {
        Font baseFont = null;
        if (name.startsWith("Cousine") ||
            name.equals("Monospaced")) {
            switch (style) {
                case FevFont.FONT_STYLE_PLAIN:
                    baseFont = formeverRegularMonospaceBaseFont;
                    break;
                case FevFont.FONT_STYLE_BOLD:
                    baseFont = formeverBoldMonospaceBaseFont;
                    break;
                case FevFont.FONT_STYLE_ITALIC:
                    baseFont = formeverItalicMonospaceBaseFont;
                    break;
                case FevFont.FONT_STYLE_BOLD_ITALIC:
                    baseFont = formeverBoldItalicMonospaceBaseFont;
                    break;
                default:
                    Log.fatal("Unknown font style: %d", style);
            }
        } else if (name.startsWith("Serif")||
                name.startsWith("LiberationSerif")||
                name.startsWith("Liberation Serif")) {
            switch (style) {
                case FevFont.FONT_STYLE_PLAIN:
                    baseFont = formeverRegularSerifBaseFont;
                    break;
                case FevFont.FONT_STYLE_BOLD:
                    baseFont = formeverBoldSerifBaseFont;
                    break;
                case FevFont.FONT_STYLE_ITALIC:
                    baseFont = formeverItalicSerifBaseFont;
                    break;
                case FevFont.FONT_STYLE_BOLD_ITALIC:
                    baseFont = formeverBoldItalicSerifBaseFont;
                    break;
                default:
                    Log.fatal("Unknown font style: %d", style);
            }
        } else if (name.startsWith("SansSerif")||
                name.startsWith("Open Sans")||
                name.startsWith("Roboto")) {
            switch (style) {
                case FevFont.FONT_STYLE_PLAIN:
                    baseFont = formeverRegularSansSerifBaseFont;
                    break;
                case FevFont.FONT_STYLE_BOLD:
                    baseFont = formeverBoldSansSerifBaseFont;
                    break;
                case FevFont.FONT_STYLE_ITALIC:
                    baseFont = formeverItalicSansSerifBaseFont;
                    break;
                case FevFont.FONT_STYLE_BOLD_ITALIC:
                    baseFont = formeverBoldItalicSansSerifBaseFont;
                    break;
                default:
                    Log.fatal("Unknown font style: %d", style);
            }
        } else {
            Log.fatal("Unknown font name: %s", name);
        }
        baseFont = baseFont.deriveFont(size);
        baseFont = baseFont.deriveFont(style);
        return baseFont;
    }

    /**
     * Returns the shared standard instance itself. Size is not used; the scale comes from that
     * instance. Only names beginning with "Cousine" select monospace.
     */
    public static FevFont getFevFont(String name, int style, int size) {
        FevFont fevFont = null;
        if (name.startsWith("Cousine")) {
            switch (style) {
                case FevFont.FONT_STYLE_PLAIN:
                    fevFont = formeverFont;
                    break;
                case FevFont.FONT_STYLE_BOLD:
                    fevFont = formeverBoldFont;
                    break;
                case FevFont.FONT_STYLE_ITALIC:
                    fevFont = formeverItalicFont;
                    break;
                case FevFont.FONT_STYLE_BOLD_ITALIC:
                    fevFont = formeverBoldItalicFont;
                    break;
                default:
                    Log.fatal("Unknown font style: %d", style);
            }
        } else if (name.startsWith("Serif")
                || name.startsWith("LiberationSerif")
                || name.startsWith("Liberation Serif")) {
            switch (style) {
                case FevFont.FONT_STYLE_PLAIN:
                    fevFont = formeverSerifFont;
                    break;
                case FevFont.FONT_STYLE_BOLD:
                    fevFont = formeverBoldSerifFont;
                    break;
                case FevFont.FONT_STYLE_ITALIC:
                    fevFont = formeverItalicSerifFont;
                    break;
                case FevFont.FONT_STYLE_BOLD_ITALIC:
                    fevFont = formeverBoldItalicSerifFont;
                    break;
                default:
                    Log.fatal("Unknown font style: %d", style);
            }
        } else if (name.startsWith("SansSerif")
                || name.startsWith("Open Sans")
                || name.startsWith("Roboto"))
        {
            switch (style) {
                case FevFont.FONT_STYLE_PLAIN:
                    fevFont = formeverSansSerifFont;
                    break;
                case FevFont.FONT_STYLE_BOLD:
                    fevFont = formeverBoldSansSerifFont;
                    break;
                case FevFont.FONT_STYLE_ITALIC:
                    fevFont = formeverItalicSansSerifFont;
                    break;
                case FevFont.FONT_STYLE_BOLD_ITALIC:
                    fevFont = formeverBoldItalicSansSerifFont;
                    break;
                default:
                    Log.fatal("Unknown font style: %d", style);
            }
        } else {
            Log.fatal("Unknown font name: %s", name);
        }
        return fevFont;
    }


    // PUBLIC METHODS

    // Accessors for the standard fonts.

	// Returns the default form font.
	public static FevFont getDefaultFont() {
		return FevFont.getFormeverSansSerifFont();
	}

	/**
	 * Returns null until the monospace fonts have been initialized.
	 */
	public static FevFont getFormeverFont() {
		if (FevFont.formeverFont == null) {
			return null;
		} else {
            return FevFont.formeverFont;
        }
    }

	public static FevFont getFormeverBoldFont() {
		if (FevFont.formeverBoldFont == null) {
			return null;
		} else {
            return FevFont.formeverBoldFont;
        }
    }

	public static FevFont getFormeverItalicFont() {
		if (FevFont.formeverItalicFont == null) {
			return null;
		} else {
            return FevFont.formeverItalicFont;
        }
    }

	public static FevFont getFormeverBoldItalicFont() {
		if (FevFont.formeverBoldItalicFont == null) {
			return null;
		} else {
            return FevFont.formeverBoldItalicFont;
        }
    }

	public static FevFont getFormeverSerifFont() {
		if (FevFont.formeverSerifFont == null) {
			return null;
		} else {
            return FevFont.formeverSerifFont;
        }
    }

	public static FevFont getFormeverBoldSerifFont() {
		if (FevFont.formeverBoldSerifFont == null) {
			return null;
		} else {
            return FevFont.formeverBoldSerifFont;
        }
    }

	public static FevFont getFormeverItalicSerifFont() {
		if (FevFont.formeverItalicSerifFont == null) {
			return null;
		} else {
            return FevFont.formeverItalicSerifFont;
        }
    }

	public static FevFont getFormeverBoldItalicSerifFont() {
		if (FevFont.formeverBoldItalicSerifFont == null) {
			return null;
		} else {
            return FevFont.formeverBoldItalicSerifFont;
        }
    }

	public static FevFont getFormeverSansSerifFont() {
		if (FevFont.formeverSansSerifFont == null) {
			return null;
		} else {
            return FevFont.formeverSansSerifFont;
        }
    }

	public static FevFont getFormeverBoldSansSerifFont() {
		if (FevFont.formeverBoldSansSerifFont == null) {
			return null;
		} else {
            return FevFont.formeverBoldSansSerifFont;
        }
    }

	public static FevFont getFormeverItalicSansSerifFont() {
		if (FevFont.formeverItalicSansSerifFont == null) {
			return null;
		} else {
            return FevFont.formeverItalicSansSerifFont;
        }
    }

	public static FevFont getFormeverBoldItalicSansSerifFont() {
		if (FevFont.formeverBoldItalicSansSerifFont == null) {
			return null;
		} else {
            return FevFont.formeverBoldItalicSansSerifFont;
        }
    }

    // Returns a header font, twice the size of the Forever font.
    public static FevFont getHeaderFont() {
        // The scale factor 2 is absolute, so it ignores any factor that scaleAllFonts has applied
        // to the standard font.
        FevFont headerFont = new FevFont(FevFont.formeverFont);
        headerFont.setFontScaleFactor(2f);
        headerFont.computeStoredMetrics();
        return headerFont;
    }

    // Returns a filing drawer label font, twice the size of the Forever font.
    public static FevFont getFilingDrawerLabelFont() {
        FevFont drawerLabelFont = new FevFont(FevFont.formeverFont);
        drawerLabelFont.setFontScaleFactor(2f);
        drawerLabelFont.computeStoredMetrics();
        return drawerLabelFont;
    }

    /**
     * Styles cycle in the order 0, 1, 2, 3, then back to 0. Any value above 3 also returns 0.
     */
    public static int getNextFontStyle(int fontStyle) {
        fontStyle++;
        if (fontStyle > FevFont.FONT_STYLE_BOLD_ITALIC) {
            fontStyle = FevFont.FONT_STYLE_PLAIN;
        }
        return fontStyle;
    }

    /**
     * The names must be exact and lowercase. -1 is reached only if Log.fatal returns.
     */
    public static int getFontStyleFromText(String fontStyleName) {
        switch (fontStyleName) {
            case "plain":
                return FevFont.FONT_STYLE_PLAIN;
            case "bold":
                return FevFont.FONT_STYLE_BOLD;
            case "italic":
                return FevFont.FONT_STYLE_ITALIC;
            case "bold_italic":
                return FevFont.FONT_STYLE_BOLD_ITALIC;
            default:
                Log.fatal("Unknown font style name: %s", fontStyleName);
        }
        return -1;
    }

    public static FevFont getFontWithAttributes(String fontName, int fontStyle, float fontScaleFactor) {
        // The size argument is ignored by getFevFont. The scale factor given then replaces the
        // standard font's own factor.
        FevFont font = getFevFont(fontName, fontStyle, 16);
        font = font.getCopyWithChangedScaleFactor(fontScaleFactor);
        return font;
    }

	//-----------------------------------------------
	//
	// TEMPORARY METRICS
	//
	// The temporary metrics are used to store calculated metrics when the
	// font's scale factor changes, or ink's color, etc.
	//
	//-----------------------------------------------

	// The version of the stream format of this font.
	private byte version = FevFont.CURRENT_VERSION;

	// This is the size of the font scale factor, as a multiplier over the base size.
	protected float fontScaleFactor;

	// Additional multiplier applied together with the scale factor.
	protected float fontMultiplier = 1f;

	// This is true when the font's scale factor differs from 1 or the
	// multiplier is greater than 1.
	protected boolean scaled;

	// This is the base Java font to do the correct display.  The master stored
	// metrics are all based off of this font with no change of point size,
	// therefore effectively representing that point size.
	protected Font baseFont;

	protected FevColor color = FevColor.Color_Fev_Black;

    // The font family type (monospace, serif or sans serif).
	protected int fontFamilyType;

	// Whether the text is underlined.
	protected boolean underlined = false;

	// Whether the text is struck through.
	private boolean struckThrough = false;

	// These are the widths and maximum heights (maximum displacements above the
	// text baseline) for character displays.  They are measured by the Java font
	// classes.
	private float width; // Pixels
	private float height; // Pixels
	private float ascent; // Pixels
	private float descent; // Pixels

	// The widths of single characters for the given font.
	private float digitWidth;
	private float spaceWidth;
	private float slashWidth;
	private float commaWidth;
	private float periodWidth;
	private float parenthesisWidth;
	private float debitCreditWidth;
	private float minusWidth;

	// The following are the maximum upper and lower case character widths,
	// measured for the particular font.
	private float maximumUpperCaseLetterWidth;
	private float maximumLowerCaseLetterWidth;

	// The following are widths of various mask forms of numbers, dates and times.
	private float numberMaskWidth;
	private float yearMaskWidth;
	private float monthMaskWidth;
	private float dayMaskWidth;
	private float hourMaskWidth;
	private float secondMaskWidth;
	private float minuteMaskWidth;

	// The factor the widths above already carry: 1 when they are measured, then the combined
	// factor once computeStoredMetrics has scaled them.
	private float widthScaleFactor = 1f;


	// Set once the stored metrics have been computed.
	private boolean initialized;

	//-----------------------------------------------
	//-----------------------------------------------
	// DERIVED METRICS
	//-----------------------------------------------
	//-----------------------------------------------

	// This is the space between two row displays (referenced in baselines).
 	private float leading = 2.0f; // Pixels

	// The extra horizontal space added to each character width.
	private float kerning = 0.0f; // Pixels


	// Note: These are the scaled versions of width, height, ascent, descent,
	// leading.

	private float scaledWidth;
	private float scaledHeight;
	private float scaledAscent;
	private float scaledDescent;
	private float scaledKerning;
	private float scaledLeading;

	// Scaled width with kerning added.
	private float scaledWidthWithKerning;

	// These are the integer versions of the metrics.  They are the least
	// integer number GREATER than the exact metric.  If the metric is an
	// integer, this returns the same integer number.

	private int integerWidthWithKerning;

	// These are the sizes of the integer version of the scaled width, split
	// into a left and a right half.
	private int leftHalfIntegerWidth;
	private int rightHalfIntegerWidth;

	private int integerHeight;
	private int topHalfIntegerHeight;
	private int bottomHalfIntegerHeight;

	// Ascent and descent are measured from the baseline.
	private int integerDescent;
	private int integerAscent;

	// The leading and kerning are rounded up to the integer versions.

	private int integerLeading;
	private int integerKerning;

	// This is the strikethrough used for strikethrough styles.  There is a copy of
	// this kept with each font type, since it incorporates both the font and
	// the ink colors.	 It is adjusted when the font color or the scale factor
	// is changed.
	private FevFontStrikethrough fontStrikethrough;

	// This is the underline used for underline styles.  There is a copy of this
	// kept with each font type, since it incorporates both the font and the ink colors.
	// It is adjusted when the font color is changed.
	private FevFontUnderline fontUnderline;

	// This is a map containing the keys mapping to values to be used as attributes when making a Java
	// AttributedCharacterIterator.
	private Map<AttributedCharacterIterator.Attribute, Object> attributeObjectMap;

	// Temporary graphics are a single graphics object that can be used for computing font metrics
	// when no actual graphical context exists.
	private static FevG2D temporaryGraphics;

	// PRIVATE METHODS

	// An empty constructor, used when reading a font from a stream.
	private FevFont() {
	}

	// This constructor takes a Java AWT font, kept as the base font.
	private FevFont(Font baseFont) {
		this.baseFont = baseFont;
		this.fontScaleFactor = 1;
		this.scaled = false;
		this.color = FevColor.getNormalFontColor();
	}

	// Creates a copy of a FevFont object.
	public FevFont(FevFont fevFont) {
		// The delegated constructor resets the scale to 1 and the colour to the normal font
		// colour; both are overwritten below.
		this(fevFont.baseFont);

		this.ascent = fevFont.ascent;
		this.descent = fevFont.descent;
		this.height = fevFont.height;
		this.leading = fevFont.leading;
		this.width = fevFont.width;
		this.kerning = fevFont.kerning;

		// The strikethrough and underline must be set before setColor runs, because setColor
		// derives recoloured ones from them. A font whose underline or strikethrough is null
		// cannot be copied.
		this.fontStrikethrough = fevFont.fontStrikethrough;
		this.fontUnderline = fevFont.fontUnderline;


		this.underlined = fevFont.underlined;
		this.struckThrough = fevFont.struckThrough;
		this.composedText = fevFont.composedText;
		this.fontFamilyType = fevFont.fontFamilyType;

		this.digitWidth = fevFont.digitWidth;
		this.spaceWidth = fevFont.spaceWidth;
		this.slashWidth = fevFont.slashWidth;
		this.commaWidth = fevFont.commaWidth;
		this.periodWidth = fevFont.periodWidth;
		this.parenthesisWidth = fevFont.parenthesisWidth;

		this.debitCreditWidth = fevFont.debitCreditWidth;
		this.minusWidth = fevFont.minusWidth;

		this.maximumUpperCaseLetterWidth = fevFont.maximumUpperCaseLetterWidth;
		this.maximumLowerCaseLetterWidth = fevFont.maximumLowerCaseLetterWidth;

		this.numberMaskWidth = fevFont.numberMaskWidth;
		this.yearMaskWidth = fevFont.yearMaskWidth;
		this.monthMaskWidth = fevFont.monthMaskWidth;
		this.dayMaskWidth = fevFont.dayMaskWidth;
		this.hourMaskWidth = fevFont.hourMaskWidth;
		this.minuteMaskWidth = fevFont.minuteMaskWidth;
		this.secondMaskWidth = fevFont.secondMaskWidth;
		this.widthScaleFactor = fevFont.widthScaleFactor;

		this.setFontScaleFactor(fevFont.fontScaleFactor);
		// The multiplier must be in place before computeStoredMetrics, because the effective
		// factor is the scale factor times the multiplier.
		this.fontMultiplier = fevFont.fontMultiplier;

		this.setColor(fevFont.getFevColor());

		this.computeStoredMetrics();
	}

	/**
	 * Only the base font changes, to the bold monospace one. The measured metrics and the
	 * attribute map are carried over unchanged from this font.
	 */
	public FevFont getBoldCopy() {
		FevFont font = new FevFont(this);
		font.baseFont = FevFont.formeverBoldMonospaceBaseFont;
		return font;
	}

	// Function accessors

	public int getFontFamilyType() {
		return this.fontFamilyType;
	}

	// This creates a new font for a given graphics surface, scaled by the
	// ratio of points to screen pixels.

	public FevFont createFontForGraphicsSurface(FevG2D g2D) {
		// Requires g2D.getG2D() to be non-null, because its font is set below.
		FevFont changedFont = new FevFont(this);

		// Set the font of the graphics context to this font, so that the
		// measurements below use it.
		g2D.getG2D().setFont(this.getBaseFont());
		changedFont.color = FevColor.getNormalFontColor();

		// Change the stored metrics to reflect these current font quantities.
		changedFont.ascent = g2D.getCharAscent();
		changedFont.descent = g2D.getCharDescent();
		changedFont.height = g2D.getCharHeight();
		changedFont.leading = g2D.getCharLeading();
		changedFont.width = g2D.getCharWidth();

		// Create new underline and strikethrough objects from the given font.
		changedFont.fontStrikethrough = new FevFontStrikethrough(g2D
				.getStrikeThroughOffset(), g2D.getStrikeThroughThickness(),
				changedFont.color);
		changedFont.fontUnderline = new FevFontUnderline(g2D
				.getUnderlineOffset(), g2D.getUnderlineThickness(),
				changedFont.color);

		changedFont.setUpFontMaskSizeMetrics(g2D); // Set up the mask size metrics
		// This converts points to screen pixels. At 96 dpi the factor is 0.75, so a font at scale
		// 1 becomes 0.75.
		float scaleFactor = 72f / FevSystemProperties.getScreenResolution();
		changedFont.setFontScaleFactor(this.fontScaleFactor * scaleFactor);
		changedFont.computeStoredMetrics();
		return changedFont;
	}

	// Computes the various widths that are going to be used
	// for calculating the size upon the display.	Notice this is only for the
	// font's attributes except for scale factor.

	private void setUpFontMaskSizeMetrics() {
		FevG2D g2D = this.getTemporaryGraphics();
		this.setUpFontMaskSizeMetrics(g2D);
	}

	/**
	 * This measures with whatever font g2D currently holds for metrics, so callers must set that
	 * font first.
	 */
	private void setUpFontMaskSizeMetrics(FevG2D g2D) {
		this.widthScaleFactor = 1f;
		this.digitWidth = g2D.getDigitWidth();
		this.spaceWidth = g2D.getSpaceWidth();
		this.slashWidth = g2D.getSlashWidth();
		this.commaWidth = g2D.getCommaWidth();
		this.periodWidth = g2D.getPeriodWidth();
		this.parenthesisWidth = g2D.getParenthesisWidth();
		this.debitCreditWidth = g2D.getDebitCreditWidth();
		this.minusWidth = g2D.getMinusWidth();
		this.yearMaskWidth = g2D.getYearMaskWidth();
		this.monthMaskWidth = g2D.getMonthMaskWidth();
		this.dayMaskWidth = g2D.getDayMaskWidth();
		this.hourMaskWidth = g2D.getHourMaskWidth();
		this.minuteMaskWidth = g2D.getMinuteMaskWidth();
		this.secondMaskWidth = g2D.getSecondMaskWidth();

		this.maximumUpperCaseLetterWidth = g2D.getMaximumUpperCaseLetterWidth();
		this.maximumLowerCaseLetterWidth = g2D.getMaximumLowerCaseLetterWidth();

	}

	public Font getBaseFont() {
		return this.baseFont;
	}

	/**
	 * This is the effective factor, not the stored one. For example, scale 1.5 with multiplier 2
	 * reports 3.
	 */
	public float getFontScaleFactor() {
		return this.fontScaleFactor * this.fontMultiplier;
	}

	public float getFontMultiplier() {
		return this.fontMultiplier;
	}

	private void setFontScaleFactor(float fontScaleFactor) {
		this.fontScaleFactor = fontScaleFactor;
	}

	// This code computes the metrics for the stored font itself.  This does not
	// involve metrics for individual strings.

	protected void computeStoredMetrics() {
        // Fixed nominal height.
        this.height = 20f;


		// Set the scaled setting.
		this.scaled = (Math.abs((this.fontScaleFactor - 1.0)) > .00001) || this.fontMultiplier > 1f;

		// First, compute the scaled values for each of the
		// spaces and letters.
		float scaleFactor = this.fontScaleFactor * this.fontMultiplier;
		// computeStoredMetrics fixed height at 20, so scaledHeight is always 20 times the combined
		// factor. For example, scale 1.5 with multiplier 1 gives 30.
		this.scaledWidth = this.width * scaleFactor;
		this.scaledHeight = this.height * scaleFactor;
		this.scaledAscent = this.ascent * scaleFactor;
		this.scaledDescent = this.descent * scaleFactor;
		this.scaledLeading = this.leading * scaleFactor;

		// The various mask sizes are also scaled. They already carry widthScaleFactor, so only the
		// change from it is applied: a copy of a font at 1.5 keeps its widths at 1.5.
		float widthChange = scaleFactor / this.widthScaleFactor;
		this.widthScaleFactor = scaleFactor;

		this.digitWidth *= widthChange;
		this.spaceWidth *= widthChange;
		this.slashWidth *= widthChange;
		this.commaWidth *= widthChange;
		this.periodWidth *= widthChange;
		this.parenthesisWidth *= widthChange;
		this.debitCreditWidth *= widthChange;
		this.minusWidth *= widthChange;

		this.yearMaskWidth *= widthChange;
		this.numberMaskWidth *= widthChange;

		this.monthMaskWidth *= widthChange;
		this.dayMaskWidth *= widthChange;
		this.hourMaskWidth *= widthChange;
		this.minuteMaskWidth *= widthChange;
		this.secondMaskWidth *= widthChange;

		this.maximumUpperCaseLetterWidth *= widthChange;
		this.maximumLowerCaseLetterWidth *= widthChange;

		// The kerning is also involved in this setup.

		this.scaledKerning = this.kerning * scaleFactor;

		this.scaledWidthWithKerning = this.scaledWidth + this.scaledKerning;

		// Finally, compute the integer versions of each of the above widths.
		// This always rounds up to the next highest integer.  The fuzz factor is
		// needed when one of the scaled values yields a number such as
		// 5.999999999999998, when this number should really be rounded up to 6.

		this.integerWidthWithKerning = ((int) (this.scaledWidthWithKerning
				- FUZZ_FACTOR)) + 1;

		// The integer width is split into the left and right halves; the odd
		// pixel, if any, goes to the right half.

		this.leftHalfIntegerWidth = (this.integerWidthWithKerning / 2);

		// The odd pixel goes to the right half. For example, 7 splits into a left half of 3 and a
		// right half of 4.
		this.rightHalfIntegerWidth = this.integerWidthWithKerning
				- this.leftHalfIntegerWidth;

		// Compute the corresponding height values.

		this.integerHeight = ((int) (this.scaledHeight - FUZZ_FACTOR)) + 1;
		this.topHalfIntegerHeight = this.integerHeight / 2;
		this.bottomHalfIntegerHeight = this.integerHeight
				- this.topHalfIntegerHeight;

		// Each metric is rounded up using the fuzz factor. 6.2 gives 7, both 6.0 and 5.9999999
		// give 6, and anything up to 0.001 above an integer stays at that integer.
		this.integerDescent = ((int) (this.scaledDescent - FUZZ_FACTOR)) + 1;

		this.integerAscent = ((int) (this.scaledAscent - FUZZ_FACTOR)) + 1;

		this.integerLeading = ((int) (this.scaledLeading - FUZZ_FACTOR)) + 1;
		// A zero kerning still gives 1 here, because the cast truncates -0.001 toward zero and 1
		// is then added.
		this.integerKerning = ((int) (this.scaledKerning - FUZZ_FACTOR)) + 1;

		// Build the text attribute map.
		this.setUpAttributeMap();

		// Mark this font as being initialized.
		this.setInitialized(true);
	}

	// Returns a copy of this font with the given scale factor.
	public FevFont getCopyWithChangedScaleFactor(float newScaleFactor) {
		// The copy takes the new value as an absolute scale factor, not a multiple of the current
		// one.
		FevFont copyFont = new FevFont(this);
		copyFont.setFontScaleFactor(newScaleFactor);
		// Only the strikethrough carries a scale. The underline stays as it was copied.
		copyFont.fontStrikethrough = this.fontStrikethrough
				.getCopyWithChangedScaledFactor(newScaleFactor);
		copyFont.computeStoredMetrics();
		return copyFont;
	}

	public FevFont getCopyWithChangedFontMultiplier(float newFontMultiplier) {
		FevFont copyFont = new FevFont(this);
		copyFont.fontMultiplier = newFontMultiplier;
		copyFont.computeStoredMetrics();
		return copyFont;
	}


    // Returns a copy of this font whose scale factor is this font's scale
	// factor multiplied by the given factor.
	public FevFont getScaledCopy(float additionalScaleFactor) {
        // The multiplier is left out here and stays separate on the copy. For example, 1.5 times 2
        // gives a scale factor of 3.
        return this.getCopyWithChangedScaleFactor(this.fontScaleFactor * additionalScaleFactor);
    }

	public boolean isMonospace() {
		return this.fontFamilyType == FevFont.FONT_FAMILY_MONOSPACE;
	}

	public boolean isScaled() {
		return this.scaled;
	}

	/**
	 * Both fontStrikethrough and fontUnderline must already be non-null. This does not rebuild the
	 * attribute map, so callers that need the new foreground must do that themselves.
	 */
	protected void setColor(FevColor color) {
		this.color = color;
		this.fontStrikethrough = this.fontStrikethrough
				.getCopyWithChangedColor(color);
		this.fontUnderline = this.fontUnderline.getCopyWithChangedColor(color);
	}

	public FevFont getCopyWithChangedColor(FevColor color) {
		// The copy constructor already computed metrics with the new instance. The map is rebuilt
		// after the colour change so that the foreground matches.
		FevFont changedFont = new FevFont(this);
		changedFont.setColor(color);
		changedFont.setUpAttributeMap();
		return changedFont;
	}

	// Returns a copy of this font with a monospace base font of the given style.

	public FevFont getCopyWithChangedFontStyle(int updatedFontStyle) {

		// Get the style of the current font.

		int style = this.getBaseFont().getStyle();
		// AWT style values equal the FONT_STYLE constants (PLAIN 0, BOLD 1, ITALIC 2, BOLD|ITALIC
		// 3). When the style already matches, this same instance is returned, not a copy.
		if (style == updatedFontStyle) return this;

		FevFont updatedFont = new FevFont(this);

		// Replace the base font with the selected font.  The scale factor
		// and stored metrics are kept.

		switch (updatedFontStyle) {
		case FevFont.FONT_STYLE_PLAIN:
			updatedFont.baseFont = FevFont.formeverRegularMonospaceBaseFont;
			break;
		case FevFont.FONT_STYLE_BOLD:
			updatedFont.baseFont = FevFont.formeverBoldMonospaceBaseFont;
			break;
		case FevFont.FONT_STYLE_ITALIC:
			updatedFont.baseFont = FevFont.formeverItalicMonospaceBaseFont;
			break;
		case FevFont.FONT_STYLE_BOLD_ITALIC:
			updatedFont.baseFont = FevFont.formeverBoldItalicMonospaceBaseFont;
			break;
		default:
			Log.fatal("Unknown font style: %d",
					updatedFontStyle);
		}

		// Rebuild the attribute map for the new base font.

        updatedFont.setUpAttributeMap();
		// The replacement base font is always a monospace one, and fontFamilyType is left
		// unchanged. Widths and heights remain those measured for the previous style.
		return updatedFont;
	}

    // Returns the FevColor in which this font will be drawn.
	public FevColor getFevColor() {
        return this.color;
    }

	public boolean isUnderlined() {
		return this.underlined;
	}

    // Returns a copy of this font, drawn with or without underlining.
	public FevFont getCopyWithChangedUnderlining(boolean underlined) {
		FevFont changedFont = new FevFont(this);
		changedFont.underlined = underlined;
        changedFont.setUpAttributeMap();
        return changedFont;
	}

    // Returns the underline stroke if the font is underlined.
	public FevStroke getUnderlineStroke() {
		return this.fontUnderline.getUnderlineStroke();
	}

	public float getUnderlineOffset() {
		return this.fontUnderline.getUnderlineOffset();
	}

	public boolean isStruckThrough() {
		return this.struckThrough;
	}

	// Returns a copy of this font, drawn with or without strikethrough.
	public FevFont getCopyWithChangedStrikethrough(boolean struckthrough) {
		// The attribute map is not rebuilt here, since strikethrough is not one of its keys.
		FevFont changedFont = new FevFont(this);
		changedFont.struckThrough = struckthrough;
		return changedFont;
	}

	public FevStroke getStrikethroughStroke() {
		return this.fontStrikethrough.getStrikethroughStroke();
	}

	public float getStrikethroughOffset() {
		return this.fontStrikethrough.getStrikethroughOffset();
	}

	// Accessors for the scaled metrics.

    public float getWidth() {
		return this.scaledWidth;
	}

	public float getMaximumLowerCaseLetterWidth() {
		return this.maximumLowerCaseLetterWidth;
	}

	public float getMaximumUpperCaseLetterWidth() {
		return this.maximumUpperCaseLetterWidth;
	}

	public float getMinusWidth() {
		return this.minusWidth;
	}

	public float getMinuteMaskWidth() {
		return this.minuteMaskWidth;
	}

	public float getMonthMaskWidth() {
		return this.monthMaskWidth;
	}

	public float getSecondMaskWidth() {
		return this.secondMaskWidth;
	}

	public float getYearMaskWidth() {
		return this.yearMaskWidth;
	}

	public float getNumberMaskWidth() {
		return this.numberMaskWidth;
	}

	public float getHourMaskWidth() {
		return this.hourMaskWidth;
	}

	public float getDayMaskWidth() {
		return this.dayMaskWidth;
	}

	public float getParenthesisWidth() {
		return this.parenthesisWidth;
	}

	public float getDRCRWidth() {
		return this.debitCreditWidth;
	}

	public float getCommaWidth() {
		return this.commaWidth;
	}

	public float getDigitWidth() {
		return this.digitWidth;
	}

	public float getPeriodWidth() {
		return this.periodWidth;
	}

	public float getSlashWidth() {
		return this.slashWidth;
	}

	public float getSpaceWidth() {
		return this.spaceWidth;
	}

	public int getLeftHalfIntegerWidth() {
		return this.leftHalfIntegerWidth;
	}

    public float getHeight() {
		return this.scaledHeight;
	}

	/**
	 * At scale 1 this is 20 plus the leading, which defaults to 2.
	 */
	public float getHeightWithLeading() {
		return this.scaledHeight + this.scaledLeading;
	}

	public int getTopHalfIntegerHeight() {
		return this.topHalfIntegerHeight;
	}

	public int getIntegerAscent() {
		return this.integerAscent;
	}

	public float getAscent() {
		return this.scaledAscent;
	}

	public float getDescent() {
		return this.scaledDescent;
	}

    public float getLeading() {
		return this.scaledLeading;
	}

	public float getKerning() {
		return this.scaledKerning;
	}

	public float getWidthWithKerning() {
		return this.scaledWidthWithKerning;
	}

    private void setInitialized(boolean initialized){
        this.initialized = initialized;
    }

    public boolean isInitialized() {
        return initialized;
    }

    //-----------------------------------------------
	//
	// METRICS FOR STRINGS
	//
	//-----------------------------------------------

	// Returns the font with the scale factor adjusted to fit the width of the
	// string to the desired width.


    public FevFont scaleFontToFitWidth(FevString s, float desiredWidth) {
        // The temporary graphics may be null on the server if creating them failed. In that case
        // this font is returned unscaled.
        FevG2D g2D = null;
        try {
            g2D = getTemporaryGraphics();
            if (g2D == null)
                return this;
            return this.scaleFontToFitWidth(s, desiredWidth, g2D);
        } finally {
            if (g2D != null) g2D.dispose();
        }
    }

    public FevFont scaleFontToFitWidth(FevString s, float desiredWidth,
			FevG2D g2D) {
		// An empty string is reported through Log.fatal instead of being measured.
		if (s.length() == 0)
			Log.fatal("Attempt to scale a an empty string to fit a width of: %d",
					desiredWidth);
        FevDimensionFloat dimensionFloat = this.getFloatBoundingDimensionOfString(s, g2D);
        return this.scaleFontToFitWidth(dimensionFloat.getWidth(),
				desiredWidth);
	}

	public FevFont scaleFontToFitWidth(float actualWidth, float desiredWidth) {
		// The ratio becomes the new absolute scale factor. At scale 1, a string 50 wide with a
		// desired width of 100 gives 2. An actual width of zero gives an infinite factor.
		float scaleFactor = desiredWidth / actualWidth;
		return this.getCopyWithChangedScaleFactor(scaleFactor);
	}


	//
	//	  Centers this text string in the available rectangle.  Returns the x
	//	  position of the text and the y position of its baseline.
	//

	public FevPoint getCenteredPosition(FevString text, FevRectangle rectangle, FevG2D g2D) {
		FevDimension d = this.getIntegerBoundingDimensionOfSingleLineString(
				text, g2D);
		// All terms are integers and are divided with truncation. For example, a rectangle at y 0
		// with height 40, a text height of 20 and an ascent of 15 gives a baseline of 0 + 20 - 10
		// + 15 + 1 = 26.
		int y = rectangle.getY() + rectangle.getHeight() / 2 - d.getHeight() / 2
				+ this.getIntegerAscent() + 1;

		// Next, center x.	Note that we only center horizontally if the width is
		// less than that of the entire rectangle.

		int x;
		// Text at least as wide as the rectangle is left-aligned at its x, never shifted left.
		// Width 100 with text 30 wide starts at x + 35.
		if (d.getWidth() >= rectangle.getWidth()) {
			x = rectangle.getX();
		} else {
			x = rectangle.getX() + (rectangle.getWidth() - d.getWidth()) / 2;
		}

		return new FevPoint(x, y);
	}

	//-----------------------------------------------
	// MULTIPLE LINE METRICS
	//-----------------------------------------------

	public FevDimension getIntegerBoundingDimensionOfString(FevString string) {
        FevG2D g2D = null;
        try {
            g2D = getTemporaryGraphics();
            // Without graphics, the size is estimated on the nominal grid plus one cell of width.
            // For example, "abc" becomes 40 by 20.
            if (g2D == null)
                return new FevDimension(string.length()*10 + 10, 20);
            return this.getIntegerBoundingDimensionOfString(string, g2D);
        } finally {
            if (g2D != null) g2D.dispose();
        }
    }

    public FevDimension getIntegerBoundingDimensionOfString(FevString string, FevG2D g2D) {
        FevDimension boundingDimension;
        // Multi-line text goes through the overload that takes its own temporary graphics, so the
        // g2D passed in is used only for single lines.
        if (string.indexOf(FevChar.NL) == -1) {
            boundingDimension = this.getIntegerBoundingDimensionOfSingleLineString(string,
                    g2D);
        } else {
            FevStringTokenizer tokenizer = new FevStringTokenizer(string);
            boundingDimension = this.getIntegerBoundingDimensionOfStringList(tokenizer
                    .getTokens());
        }
        return boundingDimension;
    }

	public FevDimension getIntegerBoundingDimensionOfStringList(
			ArrayList<FevString> stringList) {
        FevDimensionFloat dimensionFloat =
                getFloatBoundingDimensionOfStringList(stringList);
        return dimensionFloat.getDimension();
    }

	public FevDimensionFloat getFloatBoundingDimensionOfString(FevString string,
                                                               FevG2D g2D) {
        FevDimensionFloat floatBoundingDimension;
        if (string.indexOf(FevChar.NL) == -1) {
            floatBoundingDimension = this
                    .getFloatBoundingDimensionOfSingleLineString(string,
                            g2D);
        } else {
            FevStringTokenizer tokenizer = new FevStringTokenizer(string);
            floatBoundingDimension = this
                    .getFloatBoundingDimensionOfStringList(tokenizer.getTokens(), g2D);
        }
        return floatBoundingDimension;
    }

	public FevDimensionFloat getFloatBoundingDimensionOfStringList(
			ArrayList<FevString> stringList) {
        FevG2D g2D = null;
        try {
            g2D = getTemporaryGraphics();
            // This fallback is sized from the number of lines, not their lengths: three lines give
            // 40 by 20.
            if (g2D == null)
                return new FevDimensionFloat(stringList.size()*10 + 10, 20f);
            return this.getFloatBoundingDimensionOfStringList(stringList, g2D);
        } finally {
            if (g2D != null) g2D.dispose();
        }
    }

    public FevDimension getBoundingDimensionOfStringList(ArrayList<FevString> stringList,
                                                         FevG2D g2D) {
        FevDimensionFloat dimensionFloat = this
                .getFloatBoundingDimensionOfStringList(stringList, g2D);
        return dimensionFloat.getDimension();
    }

    public FevDimensionFloat getFloatBoundingDimensionOfStringList(
			ArrayList<FevString> stringList, FevG2D g2D) {
		FevDimensionFloat dimension = new FevDimensionFloat();

		// The width is the widest line; the height is the sum of the line heights.
		for (FevString s : stringList) {
			FevDimensionFloat d = this
					.getFloatBoundingDimensionOfSingleLineString(s, g2D);
			// The width is the widest line and the height is the sum of the line heights. An empty
			// line measures 0 by 0, so it adds no height.
			dimension.width = Math.max(d.width, dimension.width);
			dimension.height += d.height;
		}
		return dimension;
	}

	//-----------------------------------------------
	//
	// SINGLE LINE METRICS
	//
	//-----------------------------------------------

	// The following FevFont functions determine the size of single lines of
	// text.   Results are scaled by the font size.

    public FevDimension getIntegerBoundingDimensionOfSingleLineString(FevString string) {
        FevG2D g2D = null;
        try {
            g2D = getTemporaryGraphics();
            if (g2D == null)
                return new FevDimension(string.length()*10 + 10, 20);
            return this.getIntegerBoundingDimensionOfSingleLineString(string, g2D);
        } finally {
            if (g2D != null) g2D.dispose();
        }
    }

    public FevDimension getIntegerBoundingDimensionOfSingleLineString(FevString string,
                                                                      FevG2D g2D) {
        FevDimensionFloat dimensionFloat = this
                .getFloatBoundingDimensionOfSingleLineString(string, g2D);
        return dimensionFloat.getDimension();
    }

	public FevDimensionFloat getFloatBoundingDimensionOfSingleLineString(FevString string) {
        FevG2D g2D = null;
        try {
            g2D = getTemporaryGraphics();
            // This fallback adds no extra cell, unlike the integer variant: "abc" gives 30 by 20.
            if (g2D == null)
                return new FevDimensionFloat(string.length()*10, 20f);
            return this.getFloatBoundingDimensionOfSingleLineString(string, g2D);
        } finally {
            if (g2D != null) g2D.dispose();
        }
    }

	// Returns the float bounding dimension of a single line string, on the given
	// graphics element.  The height is the font's height, not the
	// string's measured height.
	public FevDimensionFloat getFloatBoundingDimensionOfSingleLineString(
			FevString string, FevG2D g2D) {
		if (string == null || string.length() == 0)
			return new FevDimensionFloat(0f, 0f);

		// Save the state of the graphics object and restore it when finished.

		g2D.pushState();

		// Setting the font and transform here is always undone by popState, even when measuring
		// throws.
		try {
			// Set the font of the graphics object to the font for this object.

			Graphics2D graphics2D = g2D.getG2D();
			if (graphics2D != null) {
				graphics2D.setFont(this.getBaseFont());
				// An identity transform keeps any scale already on the graphics out of the
				// measurement.
				graphics2D.setTransform(new AffineTransform());
			}

			// The bounds come from the shared render context, not from this graphics object's own
			// context.
			FontRenderContext frc = FevCommonMain.getFontRenderContext();
			return this.getFloatBoundingDimensionOfSingleLineString(string, frc);

		} finally {
			g2D.popState();
		}
	}

	public FevDimensionFloat getFloatBoundingDimensionOfSingleLineString(
			FevString string, FontRenderContext frc) {
		if ((string == null) || (string.length() == 0)) {
			return new FevDimensionFloat(0f, 0f);
		}

		Rectangle2D stringBounds = this.getBaseFont().getStringBounds(string.toString(), frc);
		double width = stringBounds.getWidth();
		// getHeight() is already scaled, so only the width is multiplied below.
		double height = this.getHeight();

		// The bounds were taken with the unscaled base font. For example, a width of 40 at scale
		// 1.5 and multiplier 1 becomes 60.
		width *= this.fontMultiplier * this.fontScaleFactor;

		return new FevDimensionFloat((float) width, (float) height);
	}

	// Gets a temporary graphics object for measurements: from the local
	// frame in the local process, otherwise a shared server one.
	private FevG2D getTemporaryGraphics() {
		if (FevCommonMain.isLocalProcess()) {
			return this.getTemporaryGraphicsOnLocal();
		} else {
			return this.getTemporaryGraphicsOnServer();
		}
    }

	private FevG2D getTemporaryGraphicsOnServer() {
        // The server object is created once and shared by every font. It measures with the base
        // font of whichever font asked first.
        if (temporaryGraphics == null) {
            try {
                BufferedImage bi = new BufferedImage(5, 5, BufferedImage.TYPE_INT_ARGB);
                FontMetrics fm = bi.getGraphics().getFontMetrics(this.getBaseFont());
                temporaryGraphics = new FevG2D(fm);
            } catch (Exception e) {
                // On failure this stays null, and callers fall back to the nominal-grid estimates.
                Log.infoBad("Exception creating temporary graphics on server. (%s)", e);
            }
        }
        return temporaryGraphics;
    }

    private FevG2D getTemporaryGraphicsOnLocal() {
        // Create temporary graphics from the local frame.
        FontMetrics fm = FevLocalMain.getLocalMain().getFevLocalFrame()
                .getGraphics().getFontMetrics(this.getBaseFont());
        // The local object is rebuilt on every call from the local frame and replaces the shared
        // one.
        temporaryGraphics = new FevG2D(fm);
		return temporaryGraphics;
	}

    //-----------------------------------------------
    // Methods convert to or from nominal character grid measurements.
    // The nominal character cell is 10 pixels wide and 20 pixels high.
    //

    public FevPoint getClosestGridPointInNominalCharacterGrid(FevPoint point) {
        return getClosestGridPointInNominalCharacterGrid(point.getX(), point.getY());
    }

	// Checks if the given pixel point is in the top half of the character.

	public boolean isTopHalfOfCharacter(FevPoint point) {
        return isTopHalfOfCharacter(point.getX(), point.getY());
    }

	//-----------------------------------------------
	//
	//  GET CLOSEST GRID POINT
	//
	// Gets the closest grid point in the nominal character grid to the given
	// pixel point.  The resulting point is in characters.
	//

	public FevPoint getClosestGridPointInNominalCharacterGrid(int x, int y) {
		// First check the x coordinate.
		int cx = ( x / 10 ); // Find the closest grid coordinate.
		// The rounding goes to the nearest column, with ties going down: x 14 and 15 give 1, and x
		// 16 gives 2. Java division truncates toward zero, so x -7 gives 0.
		if (x - 10 * cx > 5)
			cx++;

		// Find the closest grid coordinate.
		int cy = ( y / 20 );
		// The same rule applies with the 20-pixel row: y 30 gives 1, and y 31 gives 2.
		if (y - 20 * cy > 10)
			cy++;

		return new FevPoint( cx, cy );
	}

	public FevPoint getCharacterGridRectangleContainingCoordinatesPosition(int x, int y) {
		// This is integer division before conversion to float, so the result is truncated: x 25
		// gives 2.0, not 2.5.
		float characterX = x / 10;

		float characterY = y / 20;

		return new FevPoint( characterX, characterY );
	}

	//-----------------------------------------------
	//
	// CHECK IF TOP HALF OF CHARACTER BOUNDING BOX
	//

	public boolean isTopHalfOfCharacter(int x, int y) {
		// Only y is tested, against half of the 20-pixel cell; x is ignored.
		return y < 10;
	}

	//
	//
	//------- ROW/COLUMN TO PIXEL CALCULATIONS
	//
	// Conversions from row and column to pixel dimensions use the nominal
	// character cell of 10 by 20 pixels.
	//

    public static FevDimension convertTextInNominalCharactersToPixelDimension(
			FevString text) {
		return convertLengthOfNominalCharactersToPixelDimension(text.length());

    }

    public static FevDimension convertLengthOfNominalCharactersToPixelDimension(int length) {
        return new FevDimension(length *10, 20);
    }

    public static FevDimension convertDimensionInNominalCharactersToPixels(
			FevDimension characterDimension) {
		return new FevDimension(characterDimension.getWidth() * 10,
				characterDimension.getHeight() * 20);

	}

	//
	//
	//------- PIXEL TO ROW/COLUMN CALCULATIONS
	//
	// Methods which convert to row and column dimensions from pixel sizes.	 The
	// inverse of the above.
	//

    public static FevDimension convertPixelDimensionToNominalCharacterDimension(
			FevDimension pixelDimension) {
		// The result rounds up whenever there is any remainder, so a partial cell counts as a
		// whole one.
		float widthInNominalCharacters = pixelDimension.getWidth() / 10;
		if (pixelDimension.getWidth() % 10 > 0)
			widthInNominalCharacters += 1;

		float heightInNominalCharacters = pixelDimension.getHeight() / 20;
		if (pixelDimension.getHeight() % 20 > 0)
			heightInNominalCharacters += 1;

		return new FevDimension(widthInNominalCharacters, heightInNominalCharacters);
	}

	public static FevDimension convertPixelDimensionToNearestNominalCharacterDimension(
			FevDimension pixelDimension) {
		float widthInNominalCharacters = pixelDimension.getWidth() / 10;
		// Only a remainder over 2 pixels adds a cell, for both the 10-pixel width and the 20-pixel
		// height; the threshold is not half a cell.
		if (pixelDimension.getWidth() % 10 > 2)
			widthInNominalCharacters += 1;

		float heightInNominalCharacters = pixelDimension.getHeight() / 20;
		if (pixelDimension.getHeight() % 20 > 2)
			heightInNominalCharacters += 1;

		return new FevDimension(widthInNominalCharacters, heightInNominalCharacters);
	}

	public static FevDimension roundUpPixelDimensionToNominalCharacterGrid(
			FevDimension pixelDimension) {
		// A cell is always added, even on an exact multiple. A dimension already on the grid
		// therefore grows by one cell in each direction.
		float widthInCharacters = pixelDimension.getWidth() / 10 + 1;
		float heightInCharacters = pixelDimension.getHeight() / 20 + 1;

		return new FevDimension(widthInCharacters * 10, heightInCharacters * 20);
	}

	//
	//
	//------- Convert to and from pixel point coordinates
	//
	//
	// convert to /from integer row and column coordinate points.
	//

	public static FevPoint convertNominalCharacterPointToPixels(
			FevPoint characterPoint) {
		return new FevPoint(characterPoint.getX() *10,
				characterPoint.getY() *20);
	}

	public static FevPoint convertPixelPointToNominalCharacterPointRoundingUp(
			FevPoint pixelPoint) {
		// Any remainder rounds up: x 21 gives 3, and x 20 gives 2.
		int x = pixelPoint.getX() /10 + (pixelPoint.getX() % 10 > 0 ? 1 : 0);
		int y = pixelPoint.getY() /20 + (pixelPoint.getY() % 20 > 0 ? 1 : 0);

		return new FevPoint(x, y);
	}

	public static FevPoint convertPixelPointToNearestNominalCharacterPoint(
			FevPoint pixelPoint) {
		// Only a remainder over 2 rounds up: x 22 gives 2 and x 23 gives 3. y 22 gives 1 and y 23
		// gives 2.
		int x = pixelPoint.getX() /10 + (pixelPoint.getX() % 10 > 2 ? 1 : 0);
		int y = pixelPoint.getY() /20 + (pixelPoint.getY() % 20 > 2 ? 1 : 0);

		return new FevPoint(x, y);
	}

	public FevPoint convertCharacterPointToPixels(FevPoint characterPoint) {
		return new FevPoint(
				characterPoint.getX() * 10, characterPoint.getY() * 20);
	}

	public FevPoint convertPixelPointToCharacters(FevPoint pixelPoint) {
		// This uses float division, so fractions survive: x 25 gives 2.5.
		float xInCharacters = pixelPoint.getX() /  10f;
		float yInCharacters = pixelPoint.getY() /  20f;

		return new FevPoint(xInCharacters, yInCharacters);
	}

	public FevPoint roundUpPixelPositionToCharacterGrid(FevPoint pixelPoint) {
        // A cell is always added, and then one more pixel below. x 20 and x 25 both end at 31.
        int xInCharacters = pixelPoint.getX()/ 10 + 1;
		int yInCharacters = pixelPoint.getY()/ 20 + 1;

		float xFloat = xInCharacters * 10;
		float yFloat = yInCharacters * 20;

		int x = (int) (xFloat + 1);
		int y = (int) (yFloat + 1);

		return new FevPoint(x, y);
	}

    // Encodes this font as a hex string of its streamed form.
    public FevString encodeToFevString() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FevOutputStream out = FevOutputStream.getWrappedStream(baos);
        try {
            this.write(out);
            out.flushStream();
        } catch (FevStreamException e) {
            Log.fatal("Error encoding Font to buffer " + e);
        }

        byte[] buffer = baos.toByteArray();
        // Each streamed byte becomes two hex characters. decodeFromFevString reverses this and
        // then reads the stream back.
        char[] chars = FevHex.encodeHex(buffer);
        String s = new String(chars);
        return new FevString(s);
    }

    public static FevFont decodeFromFevString(FevString encodedFont) {
        String s = encodedFont.toString();
        byte[] buffer = new byte[0];
        try {
            buffer = FevHex.decodeHex(s.toCharArray());
        } catch (FevErrorException e) {
            Log.fatal("Error decoding string: " + e);
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
        FevInputStream in = FevInputStream.getWrappedStream(bais);
        try {
            return constructFevFontFromInputStream(in);
        } catch (FevStreamException e) {
            Log.fatal("Error reading font from buffer: " + e);
        }
        return null;
    }

    /**
     * The field order here must match read_V4 exactly. The version byte is always CURRENT_VERSION,
     * because new instances start with it and read() resets it. The two markers bracket the
     * packet, and readHigherVersions checks both of them.
     */
    @Override
    public void write(FevOutputStream out) throws FevStreamException {
		// A leading value larger than any real scale factor marks a versioned
		// stream; the version follows it.
		out.writeFloat(2.1474836E10F);
        out.writeByte(this.version);

		out.writeMarker((short) 12010);

		out.writeFloat(this.fontScaleFactor);
		out.writeFloat(this.fontMultiplier);
		out.writeBoolean(this.scaled);
		// The name is the one the AWT font reports. It must be one that getBaseFont recognises, or
		// reading it back fails.
		out.writeString(this.baseFont.getName());
		out.writeInt(this.baseFont.getStyle());
		out.writeInt(this.baseFont.getSize());

		out.writeInt(this.fontFamilyType);
		this.color.write(out);

		out.writeFloat(this.width);
		out.writeFloat(this.height);
		out.writeFloat(this.ascent);
		out.writeFloat(this.descent);
		out.writeFloat(this.leading);
		out.writeFloat(this.kerning);

		this.fontUnderline.write(out);
		this.fontStrikethrough.write(out);

		out.writeBoolean(this.initialized);
		out.writeBoolean(this.underlined);
		out.writeBoolean(this.struckThrough);

		out.writeMarker((short) 12011);
	}

	@Override
	public void read(FevInputStream in) throws FevStreamException {
		// Read the first value.  If it is bigger than a certain
		// amount, it marks a versioned stream; otherwise it is the scale
		// factor of the oldest format.

		this.fontScaleFactor = in.readFloat();

		// Integer.MAX_VALUE is about 2.147e9 and the marker written first by write() is
		// 2.1474836e10, ten times larger, so every versioned stream takes this branch. A real
		// scale factor is far below either value, so a first float that fails this test is taken
		// as the scale factor of an unversioned stream.
		if (this.fontScaleFactor > Integer.MAX_VALUE) {
			this.readHigherVersions(in);
		} else {
			// The oldest format, without a version.

			this.read_V0(in);
		}

		// Always set the version to the most recent one, so upon write out we have
		// the most recent version there as well.

		this.version = FevFont.CURRENT_VERSION;
	}

	public void readHigherVersions(FevInputStream in) throws FevStreamException {
        // The start marker must follow the version byte, exactly as write() emits it.
        this.version = in.readByte();
		// Check the start marker of the font packet.

		in.readMarker((short) 12010);

		// Each reader expects exactly the field order that its version wrote. Any new layout needs
		// a new case here, a higher CURRENT_VERSION, and a matching change to write().
		switch (this.version) {
		case 1:
			this.read_V1(in);
			break;
		case 2:
			this.read_V2(in);
			break;
		case 3:
			this.read_V3(in);
			break;
		case 4:
			this.read_V4(in);
			break;
		default:
			Log.fatal("Unknown version: %d", this.version);
		}

		// Check the end marker of the font packet.

		in.readMarker((short) 12011);
	}

	/**
	 * This is the unversioned layout. The scale factor has already been read by read(), and there
	 * is no multiplier or family type, so the multiplier keeps its default of 1.
	 */
	public void read_V0(FevInputStream in) throws FevStreamException {
		this.scaled = in.readBoolean();

		String baseFontName = in.readString();
		int baseFontStyle = in.readInt();
		int baseFontSize = in.readInt();
		// Unlike the versioned readers, this builds the AWT font directly from the streamed name
		// rather than resolving it through getBaseFont.
		this.baseFont = new Font(baseFontName, baseFontStyle, baseFontSize);

		this.color = FevColor.constructFevColorFromInputStream(in);

		this.width = in.readFloat();
		this.height = in.readFloat();
		this.ascent = in.readFloat();
		this.descent = in.readFloat();
		this.leading = in.readFloat();
		this.kerning = in.readFloat();

		this.fontUnderline = FevFontUnderline
				.constructFevUnderlineFromInputStream(in);
		this.fontStrikethrough = FevFontStrikethrough
				.constructFevStrikethroughFromInputStream(in);

		// This needs baseFont already set, because the temporary graphics are built from
		// getBaseFont(). The mask and letter widths are never streamed, so they are measured again
		// here.
		this.setUpFontMaskSizeMetrics();
		this.computeStoredMetrics();

		// computeStoredMetrics has just set initialized to true, and this stream value overrides
		// it. The scaled flag read earlier is the opposite case: computeStoredMetrics recomputes
		// it, so the streamed value is discarded.
		this.initialized = in.readBoolean();

		this.underlined = in.readBoolean();
		this.struckThrough = in.readBoolean();
	}

	public void read_V1(FevInputStream in) throws FevStreamException {
		this.fontScaleFactor = in.readFloat();

		this.scaled = in.readBoolean();

		String baseFontName = in.readString();
		int baseFontStyle = in.readInt();
		int baseFontSize = in.readInt();
		this.baseFont = FevFont.getBaseFont(baseFontName, baseFontStyle,
				baseFontSize);

		this.color = FevColor.constructFevColorFromInputStream(in);

		this.width = in.readFloat();
		this.height = in.readFloat();
		this.ascent = in.readFloat();
		this.descent = in.readFloat();
		this.leading = in.readFloat();
		this.kerning = in.readFloat();

		this.fontUnderline = FevFontUnderline
				.constructFevUnderlineFromInputStream(in);
		this.fontStrikethrough = FevFontStrikethrough
				.constructFevStrikethroughFromInputStream(in);

		// Set up and compute the stored metrics for the font.

		this.setUpFontMaskSizeMetrics();
		this.computeStoredMetrics();

		this.initialized = in.readBoolean();

		this.underlined = in.readBoolean();
		this.struckThrough = in.readBoolean();
	}

	public void read_V2(FevInputStream in) throws FevStreamException {
		this.fontScaleFactor = in.readFloat();

		this.scaled = in.readBoolean();

		String baseFontName = in.readString();
		int baseFontStyle = in.readInt();
		int baseFontSize = in.readInt();
		this.baseFont = FevFont.getBaseFont(baseFontName, baseFontStyle,
				baseFontSize);

		// Version 2 adds the family type directly after the base font; version 1 has no family
		// type.
		this.fontFamilyType = in.readInt();
		this.color = FevColor.constructFevColorFromInputStream(in);

		this.width = in.readFloat();
		this.height = in.readFloat();
		this.ascent = in.readFloat();
		this.descent = in.readFloat();
		this.leading = in.readFloat();
		this.kerning = in.readFloat();

		this.fontUnderline = FevFontUnderline
				.constructFevUnderlineFromInputStream(in);
		this.fontStrikethrough = FevFontStrikethrough
				.constructFevStrikethroughFromInputStream(in);

		// Set up and compute the stored metrics for the font.

		this.setUpFontMaskSizeMetrics();
		this.computeStoredMetrics();

		this.initialized = in.readBoolean();

		this.underlined = in.readBoolean();
		this.struckThrough = in.readBoolean();
	}

	public void read_V3(FevInputStream in) throws FevStreamException {
		this.fontScaleFactor = in.readFloat();
		// Version 3 streamed the multiplier as an int, so a fractional multiplier cannot be stored
		// in that format. Version 4 stores it as a float.
		int fontMultiplierInt = in.readInt();
		this.fontMultiplier = fontMultiplierInt;

		this.scaled = in.readBoolean();

		String baseFontName = in.readString();
		int baseFontStyle = in.readInt();
		int baseFontSize = in.readInt();
		this.baseFont = FevFont.getBaseFont(baseFontName, baseFontStyle,
				baseFontSize);

		this.fontFamilyType = in.readInt();
		this.color = FevColor.constructFevColorFromInputStream(in);

		this.width = in.readFloat();
		this.height = in.readFloat();
		this.ascent = in.readFloat();
		this.descent = in.readFloat();
		this.leading = in.readFloat();
		this.kerning = in.readFloat();

		this.fontUnderline = FevFontUnderline
				.constructFevUnderlineFromInputStream(in);
		this.fontStrikethrough = FevFontStrikethrough
				.constructFevStrikethroughFromInputStream(in);

		// Set up and compute the stored metrics for the font.

		this.setUpFontMaskSizeMetrics();
		this.computeStoredMetrics();

		this.initialized = in.readBoolean();

		this.underlined = in.readBoolean();
		this.struckThrough = in.readBoolean();
	}

	public void read_V4(FevInputStream in) throws FevStreamException {
		this.fontScaleFactor = in.readFloat();
		this.fontMultiplier = in.readFloat();

		this.scaled = in.readBoolean();

		String baseFontName = in.readString();
		int baseFontStyle = in.readInt();
		int baseFontSize = in.readInt();
		this.baseFont = FevFont.getBaseFont(baseFontName, baseFontStyle,
				baseFontSize);

		this.fontFamilyType = in.readInt();
		this.color = FevColor.constructFevColorFromInputStream(in);

		this.width = in.readFloat();
		this.height = in.readFloat();
		this.ascent = in.readFloat();
		this.descent = in.readFloat();
		this.leading = in.readFloat();
		this.kerning = in.readFloat();

		this.fontUnderline = FevFontUnderline
				.constructFevUnderlineFromInputStream(in);
		this.fontStrikethrough = FevFontStrikethrough
				.constructFevStrikethroughFromInputStream(in);

		// Set up and compute the stored metrics for the font.

		this.setUpFontMaskSizeMetrics();
		this.computeStoredMetrics();

		this.initialized = in.readBoolean();

		this.underlined = in.readBoolean();
		this.struckThrough = in.readBoolean();
	}

	public static FevFont constructFevFontFromInputStream(FevInputStream in)
			throws FevStreamException {
		// Fields not present in older streams keep their initializer values, such as a multiplier
		// of 1.
		FevFont fevFont = new FevFont();
		fevFont.read(in);
		return fevFont;
	}

	// Debug representation.
	@Override
	public String toString() {
		return String.format("%s(%f,%s)", this.baseFont.getName(), this.fontScaleFactor, this.color);
	}
    private String getFamilyAttributeValue() {
        return this.baseFont.getFamily();
    }

    private Float getWeightAttributeValue() {
        if (this.baseFont.isBold()) {
            return TextAttribute.WEIGHT_BOLD;
        }
        return TextAttribute.WEIGHT_REGULAR;
    }

    private Float getPostureAttributeValue() {
        if (this.baseFont.isItalic()) {
            return TextAttribute.POSTURE_OBLIQUE;
        }
        return TextAttribute.POSTURE_REGULAR;
    }

    // Returns null when the font is not underlined.
    private Integer getUnderlineAttributeValue(){
        if (this.isUnderlined()) {
            return TextAttribute.UNDERLINE_ON;
        }
        return null;
    }
    // The foreground paint is the AWT color of the font.
    private Paint getForegroundAttributeValue() {
        return this.getFevColor().getAWTColor();
    }

    private Float getWidthAttributeValue() {
        return TextAttribute.WIDTH_REGULAR;
    }

    /**
     * This must run again after any change to the base font, scale, colour or underline. Otherwise
     * text drawn from the map keeps the old attributes.
     */
    public void setUpAttributeMap() {
        this.attributeObjectMap = new HashMap<>();
        this.attributeObjectMap.put(TextAttribute.FAMILY, getFamilyAttributeValue());
        this.attributeObjectMap.put(TextAttribute.WEIGHT, getWeightAttributeValue());
        this.attributeObjectMap.put(TextAttribute.POSTURE, getPostureAttributeValue());
        // The size is the base point size times the combined factor. For example, 14 at scale 1.5
        // gives 21.0.
        this.attributeObjectMap.put(TextAttribute.SIZE, this.baseFont.getSize() * getFontScaleFactor());
        Integer underlineAttributeValue = getUnderlineAttributeValue();
        // The UNDERLINE key is absent when the font is not underlined, rather than being present
        // with an off value.
        if (underlineAttributeValue != null) {
            this.attributeObjectMap.put(TextAttribute.UNDERLINE, underlineAttributeValue);
        }
        this.attributeObjectMap.put(TextAttribute.WIDTH, getWidthAttributeValue());
        this.attributeObjectMap.put(TextAttribute.KERNING, TextAttribute.KERNING_ON);
        this.attributeObjectMap.put(TextAttribute.FOREGROUND, getForegroundAttributeValue());
    }

    // Static initializer for the base fonts; Windows uses a larger point size.
    static {
        // The base fonts use logical AWT names. Only os.name values starting with "Windows" get 16
        // points; every other system gets 14.
        String osName = System.getProperty("os.name");
        if (osName.startsWith("Windows")){
            FevFont.formeverRegularMonospaceBaseFont = new Font("Monospaced", Font.PLAIN, 16);
            FevFont.formeverBoldMonospaceBaseFont = new Font("Monospaced", Font.BOLD, 16);
            FevFont.formeverItalicMonospaceBaseFont = new Font("Monospaced", Font.ITALIC, 16);
            FevFont.formeverBoldItalicMonospaceBaseFont = new Font("Monospaced", Font.BOLD | Font.ITALIC, 16);

            FevFont.formeverRegularSerifBaseFont = new Font("Serif", Font.PLAIN, 16);
            FevFont.formeverBoldSerifBaseFont = new Font("Serif", Font.BOLD, 16);
            FevFont.formeverItalicSerifBaseFont = new Font("Serif", Font.ITALIC, 16);
            FevFont.formeverBoldItalicSerifBaseFont = new Font("Serif", Font.BOLD | Font.ITALIC, 16);

            FevFont.formeverRegularSansSerifBaseFont = new Font("SansSerif", Font.PLAIN, 16);
            FevFont.formeverBoldSansSerifBaseFont = new Font("SansSerif", Font.BOLD, 16);
            FevFont.formeverItalicSansSerifBaseFont = new Font("SansSerif", Font.ITALIC, 16);
            FevFont.formeverBoldItalicSansSerifBaseFont = new Font("SansSerif", Font.BOLD | Font.ITALIC, 16);
        }
        else{
            FevFont.formeverRegularMonospaceBaseFont = new Font("Monospaced", Font.PLAIN, 14);
            FevFont.formeverBoldMonospaceBaseFont = new Font("Monospaced", Font.BOLD, 14);
            FevFont.formeverItalicMonospaceBaseFont = new Font("Monospaced", Font.ITALIC, 14);
            FevFont.formeverBoldItalicMonospaceBaseFont = new Font("Monospaced", Font.BOLD | Font.ITALIC, 14);

            FevFont.formeverRegularSerifBaseFont = new Font("Serif", Font.PLAIN, 14);
            FevFont.formeverBoldSerifBaseFont = new Font("Serif", Font.BOLD, 14);
            FevFont.formeverItalicSerifBaseFont = new Font("Serif", Font.ITALIC, 14);
            FevFont.formeverBoldItalicSerifBaseFont = new Font("Serif", Font.BOLD | Font.ITALIC, 14);

            FevFont.formeverRegularSansSerifBaseFont = new Font("SansSerif", Font.PLAIN, 14);
            FevFont.formeverBoldSansSerifBaseFont = new Font("SansSerif", Font.BOLD, 14);
            FevFont.formeverItalicSansSerifBaseFont = new Font("SansSerif", Font.ITALIC, 14);
            FevFont.formeverBoldItalicSansSerifBaseFont = new Font("SansSerif", Font.BOLD | Font.ITALIC, 14);
        }
    }

    private boolean composedText = false;

    public FevFont getCopyWithUpdatedComposedTextFlag(boolean composedTextFlag) {
		FevFont changedFont = new FevFont(this);
		changedFont.composedText = composedTextFlag;
		return changedFont;
	}

	public boolean isComposedText() {
		return this.composedText;
	}

    public FevAttributeMap getAttributeObjectMap() {
        // The map is null on a font created by the empty constructor until read() has computed the
        // metrics.
        return new FevAttributeMap(this.attributeObjectMap, 0);
    }

}
