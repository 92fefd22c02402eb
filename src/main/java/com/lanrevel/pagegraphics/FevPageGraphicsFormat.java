package com.lanrevel.pagegraphics;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevLineSegment;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fieldwidget.FevCreateGraphicWidget;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.graphicformatpanel.FevGraphicFormatPanel;
import com.lanrevel.fevgdi.layout.FevDirectLayout;
import com.lanrevel.fevgdi.layout.distate.FevDIDataEntryState;
import com.lanrevel.fevgdi.layout.distate.FevDIState;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutAdapter;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevparser.expression.evaluation.FevReferenceException;
import com.lanrevel.fevparser.expression.evaluation.result.FevBooleanExpressionResult;
import com.lanrevel.fevparser.expression.evaluation.result.FevExpressionResult;
import com.lanrevel.fevparser.expression.primitive.textblock.FevActionInfo;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.localization.FevLocale;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.Log;

import java.awt.Polygon;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base for every graphic placed on a page. A handle constant picks the concrete subclass, equality
 * follows pageGraphicID, and the stream layout is a handle int followed by a marker-framed,
 * versioned body.
 */
public abstract class FevPageGraphicsFormat extends FevLayoutAdapter implements FevStreamable
{

	public static final int PAGE_GRAPHICS_HANDLE_TEXT = 890;
	public static final int PAGE_GRAPHICS_HANDLE_IMAGE = 891;
	public static final int PAGE_GRAPHICS_HANDLE_RECTANGLE = 892;
	public static final int PAGE_GRAPHICS_HANDLE_LINE = 893;
	public static final int PAGE_GRAPHICS_HANDLE_ELLIPSE = 894;
	public static final int PAGE_GRAPHICS_HANDLE_WHOLE_FORM = 895;

	/**
	 * Shared by all instances and threads. Each construction takes the next number, including
	 * instances whose ID copyData later overwrites.
	 */
	private static AtomicInteger idAtomicInteger = new AtomicInteger();

	/**
	 * read() dispatches on this value and write() always emits the layout that read_V6 expects.
	 * Raising it needs a new read_Vn method and a new case in read().
	 */
	private static final byte CURRENT_VERSION = 6;

	private byte version;
	private int handle;
	private FevPoint displayPosition = new FevPoint(0, 0);
	private int formOrReportType;
	private FevStatefulText graphicNameStatefulText = new FevStatefulText(FevString.EMPTY, 0);

	protected FevGraphicFormatPanel graphicFormatPanel;
	/**
	 * Assigned once per construction. Only copyData replaces it afterwards.
	 */
	private int pageGraphicID = idAtomicInteger.getAndIncrement();

	private FevPageGraphics parentPageGraphics;

	private FevStatefulText groupNameStatefulText = new FevStatefulText(FevString.EMPTY, 0);

	private FevLocale locale = null;
	private FevActionInfo actionInfo = null;
	private FevActionInfo previousActionInfo = null;
	private boolean visible = true;

	/**
	 * Private utility function used by the constructInitialFevReportPageGraphicsFormatFromHandle method.
	 * 
	 */
	private static FevPageGraphicsFormat constructFevReportPageGraphicsFormatFromHandle(int handle)
	{
		switch (handle)
		{
			case PAGE_GRAPHICS_HANDLE_TEXT:
				return new FevPageTextGraphicFormat();

			case PAGE_GRAPHICS_HANDLE_IMAGE:
				return new FevPageImageGraphicFormat();

			case PAGE_GRAPHICS_HANDLE_RECTANGLE:
				return new FevPageRectangleGraphicFormat();

			case PAGE_GRAPHICS_HANDLE_LINE:
				return new FevPageLineGraphicFormat();

			case PAGE_GRAPHICS_HANDLE_ELLIPSE:
				return new FevPageEllipseGraphicFormat();

			case PAGE_GRAPHICS_HANDLE_WHOLE_FORM:
				return new FevWholePageGraphicFormat();

			default:
				// Callers get null for an unknown handle, after the fatal log.
				Log.fatal("Unknown FevReportPageGraphicsFormat handle: %d", handle);

				return null;
		}
	}

	/**
	 * Gets the parent page graphics for this page graphic format.
	 * 
	 * @return the parent
	 */
	public FevPageGraphics getParentPageGraphics()
	{
		return parentPageGraphics;
	}

	/**
	 * Sets the parent page graphics for this page graphic format.
	 * 
	 * @param parentPageGraphics
	 *        the parent
	 */
	public void setParentPageGraphics(FevPageGraphics parentPageGraphics)
	{
		this.parentPageGraphics = parentPageGraphics;
	}

	/**
	 * Constructs an initial FevReportPageGraphicsFormat from the input handle.
	 * 
	 */
	public static FevPageGraphicsFormat constructInitialFevReportPageGraphicsFormatFromHandle(int handle, FevMasterFormPanel masterFormPanel)
	{
		FevPageGraphicsFormat pageGraphicsFormat = constructFevReportPageGraphicsFormatFromHandle(handle);

		return pageGraphicsFormat;
	}

	/**
	 * Null when no action info has been enabled, read or laid out.
	 */
	public FevActionInfo getActionInfo()
	{
		return actionInfo;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	/**
	 * Independent of the visible field. The graphic counts as visible when there is no action
	 * info, no visibility expression, an unresolved reference, or a result that is not boolean.
	 */
	public boolean isReportVisible(FevExecutionContext executionContext)
	{
		if (actionInfo == null)
			return true;

		if (actionInfo.getVisibilityFieldExpression() == null)
			return true;

		FevField field = null;

		// If the FevReferenceException is thrown then the function returns true.
		try
		{
			field = actionInfo.getVisibilityFieldExpression().evaluateToField(executionContext);
		}
		catch (FevReferenceException e)
		{
			return true;
		}

		FevExpressionResult expressionResult = field.getExpressionResult(executionContext);

		if (!(expressionResult instanceof FevBooleanExpressionResult))
			return true;

		FevBooleanExpressionResult booleanExpressionResult = (FevBooleanExpressionResult) expressionResult;

		boolean visibiilityValue = booleanExpressionResult.getBooleanResult();

		// A true flag shows the graphic when the field is true. A false flag inverts the result,
		// so a true field hides it.
		if (actionInfo.geVisibilityFlag())
			return visibiilityValue;
		else
			return !visibiilityValue;
	}

	/**
	 * Gets the description of a page graphic format from its handle.
	 * 
	 * @param handle
	 *        the handle of a page graphic format
	 * @return the description of the page graphic format
	 */
	public static FevString getPageGraphicFormatDescription(int handle)
	{
		switch (handle)
		{
			case PAGE_GRAPHICS_HANDLE_TEXT:
				return new FevString("Page graphic format attributedText");

			case PAGE_GRAPHICS_HANDLE_IMAGE:
				return new FevString("Page graphic format image");

			case PAGE_GRAPHICS_HANDLE_RECTANGLE:
				return new FevString("Page graphic format rectangle");

			case PAGE_GRAPHICS_HANDLE_LINE:
				return new FevString("Page graphic format line");

			case PAGE_GRAPHICS_HANDLE_ELLIPSE:
				return new FevString("Page graphic format ellipse");

			case PAGE_GRAPHICS_HANDLE_WHOLE_FORM:
				return new FevString("Page graphic format whole form");

			default:
				Log.fatal("Unknown FevReportPageGraphicsFormat handle: %d", handle);

				return null;
		}
	}

	/**
	 * Gets a list of the handles for graphic formats that are available.
	 * 
	 * @return a list of graphic format handles
	 */
	public static ArrayList<Integer> getPageGraphicFormatHandles()
	{
		// The whole form handle is left out of this list.
		ArrayList<Integer> pageGraphicFormatHandles = new ArrayList<Integer>();

		pageGraphicFormatHandles.add(PAGE_GRAPHICS_HANDLE_IMAGE);
		pageGraphicFormatHandles.add(PAGE_GRAPHICS_HANDLE_LINE);
		pageGraphicFormatHandles.add(PAGE_GRAPHICS_HANDLE_RECTANGLE);
		pageGraphicFormatHandles.add(PAGE_GRAPHICS_HANDLE_ELLIPSE);
		pageGraphicFormatHandles.add(PAGE_GRAPHICS_HANDLE_TEXT);

		return pageGraphicFormatHandles;
	}

	/**
	 * Constructs a new graphic format.
	 * 
	 */
	public FevPageGraphicsFormat(int handle)
	{
		// New instances start at the current version, so writing them emits the version 6 layout.
		setVersion(CURRENT_VERSION);
		setHandle(handle);
	}

	/**
	 * Gets the report panel associated with this object.
	 * 
	 * @return the report panel for this object
	 */
	public FevGraphicFormatPanel getGraphicFormatPanel()
	{
		return graphicFormatPanel;
	}

	/**
	 * Sets the report type for this object. This tells this object the type (form, layer, banner, etc) for this object.
	 * 
	 * @param formOrReportType
	 *        the report type
	 */
	public void setFormOrReportType(int formOrReportType)
	{
		this.formOrReportType = formOrReportType;
	}

	/**
	 * Checks to see if this graphic allows alternation of background colors between lines.
	 * 
	 * @return true if this graphic allows alternation of background colors, and false otherwise
	 */
	public boolean allowsBackgroundAlternation()
	{
		return (formOrReportType == 2 || formOrReportType == 5 || formOrReportType == 4);
	}

	/**
	 * Removes the report panel associated with this object.
	 * 
	 */
	public void removeGraphicFormatPanel()
	{
		// Only the reference is dropped. The panel itself is not hidden here.
		graphicFormatPanel = null;
	}

	public void hideGraphicFormatPanel()
	{
		if (graphicFormatPanel != null)
			graphicFormatPanel.setVisible(false);
	}

	public void showGraphicFormatPanel()
	{
		if (graphicFormatPanel != null)
			graphicFormatPanel.setVisible(true);
	}

	/**
	 * Gets the handle for this graphic format.
	 * 
	 * @return the handle for this graphic format.
	 */
	public int getHandle()
	{
		return handle;
	}

	/**
	 * Sets the handle for this graphic format.
	 * 
	 * @param handle
	 *        the handle for this graphic format.
	 */
	public void setHandle(int handle)
	{
		this.handle = handle;
	}

	/**
	 * Checks to see if this is the whole form graphic format, a graphic format that serves as the background of a form.
	 * 
	 * @return true if this is the whole form graphic format, and false otherwise.
	 */
	public boolean isWholeFormGraphic()
	{
		return (handle == PAGE_GRAPHICS_HANDLE_WHOLE_FORM);
	}

	/**
	 * Checks to see if this graphic is equal to another. Two graphics are equal if they have the same ID.
	 * 
	 */
	public boolean equals(Object o)
	{

		if (!(o instanceof FevPageGraphicsFormat))
			return false;

		FevPageGraphicsFormat pageGraphicsFormat = (FevPageGraphicsFormat) o;

		return (pageGraphicsFormat.getPageGraphicID() == pageGraphicID);
	}

	/**
	 * Gets an int that should be unique for this object.
	 * 
	 * @return an int that should be unique for this object
	 */
	public int hashCode()
	{
		return pageGraphicID;
	}

	/**
	 * Gets the ID for this graphic.
	 * 
	 * @return the ID for this graphic
	 */
	public int getPageGraphicID()
	{
		return pageGraphicID;
	}

	/**
	 * Sets the initial state of this object.
	 * 
	 * @param masterFormPanel
	 *        the master panel for this layout.
	 */
	public void setInitialState(FevMasterFormPanel masterFormPanel)
	{
		formOrReportType = masterFormPanel.getPageGraphics().getFormOrReportType();
	}

	/**
	 * Checks to see if graphic may be dropped onto a target at a given canvas coordinate.
	 * 
	 * @param targetCanvasCoordinates
	 *        the canvas coordinates where the graphic is to be dropped
	 * @param masterPanel
	 *        the master form panel
	 * @return true if this graphic format may be dropped at the given canvas coordinates, and false otherwise
	 */
	public abstract boolean isDroppable(FevPoint targetCanvasCoordinates, FevMasterFormPanel masterPanel);

	/**
	 * Sets this graphic to its original default state. The default implementation does nothing.
	 * 
	 */
	public void reset()
	{

	}

	/**
	 * Checks to see if this is a attributedText graphic.
	 * 
	 * @return true if this is a attributedText graphic, and false otherwise.
	 */
	public boolean isTextGraphic()
	{
		return (handle == PAGE_GRAPHICS_HANDLE_TEXT);
	}

	/**
	 * Gets the version of this page graphic.
	 * 
	 */
	public byte getVersion()
	{
		return this.version;
	}

	/**
	 * Gets the name of this graphic.
	 * 
	 * @return the name of this graphic
	 */
	public FevString getGraphicName()
	{
		return graphicNameStatefulText.getText();
	}

	/**
	 * Gets the block name of this graphic.
	 * 
	 * @return the block name of this graphic
	 */
	public FevString getGroupName()
	{
		return groupNameStatefulText.getText();
	}

	/**
	 * Sets the stateful name of this graphic.
	 * 
	 * @param name
	 *        the name of this graphic.
	 */
	public void setGraphicNameStatefulText(FevString name)
	{
		// Replacing the stateful text resets its state argument to 0.
		graphicNameStatefulText = new FevStatefulText(name, 0);
	}

	/**
	 * Sets the version of this page graphic.
	 * 
	 */
	public void setVersion(byte version)
	{
		this.version = version;
	}

	private static final int INSET = 8;

	/**
	 * Paints a page graphics with a given handle into the GUI. This is used to provide the appearance of a graphic as the graphic is being dragged around the
	 * GUI, and the actual graphic may not be drawn at that moment.
	 * 
	 */
	public static void paintPageGraphicsCreateWidget(FevG2D g2D, int pageGraphicFormatHandle, FevCreateGraphicWidget createGraphicWidget)
	{
		// popState runs in finally, so the pushed state is restored even if a drawing call throws.
		g2D.pushState();

		try
		{
			FevRectangle boundingRectangle = createGraphicWidget.getBoundingRectangle();

			FevColor color;

			// Before the widget passes the tear distance it is tinted salmon. Beyond it, the tint
			// shows whether the drop is allowed.
			if (createGraphicWidget.isBeyondTearDistance())
			{
				if (createGraphicWidget.isDroppable())
					color = createGraphicWidget.getDroppableColor();
				else
					color = createGraphicWidget.getDropForbiddenColor();
			}
			else
				color = FevColor.COLOR_BACKGROUND_OFFICE_SALMON;

			g2D.fill(color);

			FevStroke stroke = new FevStroke(4.0f, FevColor.Color_Fev_Black);

			switch (pageGraphicFormatHandle)
			{
				case PAGE_GRAPHICS_HANDLE_TEXT:
				{
					int x0 = (boundingRectangle.getX() + INSET);
					int y0 = (boundingRectangle.getY() + (INSET * 2));

					// Adding the ascent places the baseline so that the tops of the glyphs sit
					// near y0, which is 16 pixels below the top edge.
					FevFont font = FevFont.getFormeverBoldSansSerifFont().getCopyWithChangedScaleFactor(1.3f);

					g2D.drawString(new FevString("ABC"), font, x0, y0 + font.getAscent());
					break;
				}

				case PAGE_GRAPHICS_HANDLE_IMAGE:
				{
					// Points are fractions of the bounding size, truncated by the int cast. For a
					// 100 by 100 rectangle, point 1 is (24, 23) and point 4 is (100, 84).
					int xPoints[] = new int[7];
					int yPoints[] = new int[7];

					xPoints[0] = 0;
					yPoints[0] = (int) ((0.73170733f) * boundingRectangle.getHeight());

					xPoints[1] = (int) ((0.24600638f) * boundingRectangle.getWidth());
					yPoints[1] = (int) ((0.23170732f) * boundingRectangle.getHeight());

					xPoints[2] = (int) ((0.51916933f) * boundingRectangle.getWidth());
					yPoints[2] = (int) ((0.7195122f) * boundingRectangle.getHeight());

					xPoints[3] = (int) ((0.658147f) * boundingRectangle.getWidth());
					yPoints[3] = (int) ((0.43414634f) * boundingRectangle.getHeight());

					xPoints[4] = boundingRectangle.getWidth();
					yPoints[4] = (int) ((0.8463415f) * boundingRectangle.getHeight());

					xPoints[5] = 0;
					yPoints[5] = boundingRectangle.getHeight();

					xPoints[6] = (int) ((0.47923324f) * boundingRectangle.getWidth());
					yPoints[6] = (int) ((0.73170733f) * boundingRectangle.getHeight());

					// Width is used for both diameters so the shape stays a circle whatever the
					// height. For a width of 100 the diameter is 29.71.
					Ellipse2D circle = new Ellipse2D.Double((0.4968051f) * boundingRectangle.getWidth(), (0.2609756f) * boundingRectangle.getHeight(),
							(0.2971246f) * boundingRectangle.getWidth(), (0.2971246f) * boundingRectangle.getWidth());

					g2D.draw(stroke, circle);

					// Only the first five points are outlined. All seven are used for the white
					// filled area.
					Polygon polygon = new Polygon(xPoints, yPoints, 5);

					g2D.draw(stroke, polygon);

					Polygon areaPolygon = new Polygon(xPoints, yPoints, 7);

					g2D.fill(FevColor.Color_Fev_White, areaPolygon);

					break;
				}

				case PAGE_GRAPHICS_HANDLE_LINE:
				{
					// The line runs horizontally with an 8 pixel inset from each side. For x from
					// 0 to 200 it spans 8 to 192.
					int x0 = (boundingRectangle.getX() + INSET);
					int y0 = (boundingRectangle.getHeight() / 2);

					int x1 = (boundingRectangle.getX1() - INSET);
					int y1 = y0;

					FevLineSegment lineSegment = new FevLineSegment(x0, y0, x1, y1);

					g2D.drawLine(stroke, lineSegment);

					break;
				}

				case PAGE_GRAPHICS_HANDLE_RECTANGLE:
				{

					// Inset by 16 rather than the 8 used for the line and ellipse.
					FevRectangle rectangle = boundingRectangle.getInsetRectangle(INSET * 2, INSET * 2);

					g2D.draw(stroke, rectangle);

					break;
				}

				case PAGE_GRAPHICS_HANDLE_ELLIPSE:
				{

					int x0 = (boundingRectangle.getX() + INSET);
					int y0 = (boundingRectangle.getY() + INSET);

					// Subtracting twice the inset keeps 8 pixels free on each side. A width of 100
					// gives an ellipse 84 wide starting 8 in.
					int w = (boundingRectangle.getWidth() - (INSET * 2));
					int h = (boundingRectangle.getHeight() - (INSET * 2));

					Ellipse2D ellipse2D = new Ellipse2D.Double(x0, y0, w, h);

					g2D.draw(stroke, ellipse2D);

					break;
				}

				case PAGE_GRAPHICS_HANDLE_WHOLE_FORM:

					// Nothing shape-specific is drawn for these handles, but the frame below is
					// still drawn after the log.
					Log.fatal("Whole form graphic format should not be painted.");

					break;

				default:
					Log.fatal("Unknown FevReportPageGraphicsFormat handle: %d", pageGraphicFormatHandle);
			}

			// The frame is drawn last so it lies on top of every shape.
			g2D.draw(stroke, boundingRectangle);
		}
		finally
		{
			g2D.popState();
		}

	}

	/**
	 * Creates the graphic format panel for this object. This is declared abstract because each subclass creates a different type of graphic format panel.
	 * 
	 * @param masterFormPanel
	 *        the master form panel for this layout
	 */
	public abstract FevGraphicFormatPanel createPageGraphicFormatPanel(FevMasterFormPanel masterFormPanel);

	/**
	 * Ensures that all assets for this graphic are loaded. Subclasses override to ensure that required assets are loaded. For example, an image graphic will
	 * ensure that its images are loaded. The default implementation does nothing.
	 * 
	 */
	public void ensureAllAssetsAreLoaded()
	{

	}

	/**
	 * Gets the panel size that this object would take based on its format.
	 * 
	 * @return the panel size that this object would take based on its format
	 */
	public abstract FevDimension getPanelSizeFromFormat();

	/**
	 * Gets the display position for this page graphic format.
	 * 
	 * @return the display position for this page graphic format
	 */
	public FevPoint getDisplayPosition()
	{
		return displayPosition;
	}

	/**
	 * Gets the drawing position for this page graphic format.
	 * 
	 * @return the drawing position for this graphic
	 */
	public FevPoint getDrawingPosition()
	{
		return getDisplayPosition();
	}

	/**
	 * Gets the rectangle for this graphic.
	 * 
	 * @return the rectangle for this graphic
	 */
	public FevRectangle getPanelRectangle()
	{
		// A new rectangle is built on each call from the position and the subclass size.
		return new FevRectangle(getDisplayPosition(), getPanelSizeFromFormat());
	}

	/**
	 * Sets the display position for this page graphic format.
	 * 
	 * @param displayPosition
	 *        the display position for this page graphic format
	 */
	public void setDisplayPosition(FevPoint displayPosition)
	{
		this.displayPosition = displayPosition;
	}

	/**
	 * Determines what the prefix portion of a datafield name should be. For instance, a datafield created for a attributedText graphic might have a default name
	 * of "TEXT_123". The prefix is "TEXT".
	 * 
	 * @return the prefix portion of a datafield name
	 */
	public abstract FevString getDefaultNamePrefix();

	/**
	 * Creates a copy of this graphic.
	 * 
	 * @return a copy of this graphic.
	 */
	public abstract FevPageGraphicsFormat copy();

	/**
	 * Copies data for this page graphic format, including the ID. Each subclass must copy its underlying data.
	 * 
	 * @param pageGraphicFormat
	 *        the graphic format from which to copy data.
	 */
	public void copyData(FevPageGraphicsFormat pageGraphicFormat)
	{
		// The ID is copied as well, so the copy is equal to its source and has the same hash code.
		// The point and both stateful texts are shared by reference, not duplicated. The handle,
		// visible flag, panel, parent and previousActionInfo are not copied.
		version = pageGraphicFormat.version;
		// Because the point is shared, changing it in place on one graphic moves the other too.
		// setDisplayPosition replaces the reference instead.
		displayPosition = pageGraphicFormat.displayPosition;
		formOrReportType = pageGraphicFormat.formOrReportType;
		graphicNameStatefulText = pageGraphicFormat.graphicNameStatefulText;
		pageGraphicID = pageGraphicFormat.pageGraphicID;
		groupNameStatefulText = pageGraphicFormat.groupNameStatefulText;
		locale = pageGraphicFormat.locale;

		// Only the action info is duplicated. When the source has none, this object keeps whatever
		// action info it already had.
		if (pageGraphicFormat.actionInfo != null)
			this.actionInfo = pageGraphicFormat.actionInfo.copy();
	}

	/**
	 * Paints the page graphic format.
	 * 
	 */
	public abstract void paint(FevG2D g2D);

	/**
	 * Writes this object into an output stream.
	 * 
	 */
	public void write(FevOutputStream out) throws FevStreamException
	{
		// The handle goes out ahead of the start marker because
		// constructFevReportPageGraphicsFromInputStream consumes it to choose the subclass before
		// calling read(). The fields that follow must stay in the same order as read_V6.
		out.writeInt(handle);
		out.writeHandleStartMarker(getHandle());
		out.writeByte(version);
		displayPosition.write(out);
		out.writeInt(formOrReportType);
		graphicNameStatefulText.write(out);
		groupNameStatefulText.write(out);
		out.writePossiblyNullFevLocale(locale);
		out.writePossiblyNullFevActionInfo(actionInfo);
		writeSpecializedData(out);
		out.writeHandleEndMarker(getHandle());
	}

	/**
	 * Reads this object from an input stream.
	 * 
	 */
	public void read(FevInputStream in) throws FevStreamException
	{
		in.readHandleStartMarker(getHandle());

		// The version is stored before dispatch, so readSpecializedData in a subclass can call
		// getVersion() to branch on the stored layout. read() then resets it to CURRENT_VERSION at
		// the end.
		version = in.readByte();

		// Each older layout reads only the fields it contains, so later fields keep their initial
		// values. Version 0 has no base fields at all, and the action info is read only from
		// version 6.
		switch (version)
		{
			case 0:
				read_V0(in);
				break;
			case 1:
				read_V1(in);
				break;
			case 2:
				read_V2(in);
				break;
			case 3:
				read_V3(in);
				break;
			case 4:
				read_V4(in);
				break;
			case 5:
				read_V5(in);
				break;
			case CURRENT_VERSION:
				read_V6(in);
				break;
			default:
				// For an unknown version no base or specialized fields are read before the end
				// marker is checked.
				Log.fatal("Unknown version: %d", version);
		}

		in.readHandleEndMarker(getHandle());

		// After any read the object is treated as current, so a later write emits the version 6
		// layout whatever version was read.
		setVersion(CURRENT_VERSION);
	}

	public void read_V0(FevInputStream in) throws FevStreamException
	{
		readSpecializedData(in);
	}

	public void read_V1(FevInputStream in) throws FevStreamException
	{
		displayPosition = FevPoint.constructFevPointFromInputStream(in);

		formOrReportType = in.readInt();

		readSpecializedData(in);
	}

	public void read_V2(FevInputStream in) throws FevStreamException
	{
		displayPosition = FevPoint.constructFevPointFromInputStream(in);

		formOrReportType = in.readInt();

		readSpecializedData(in);
	}

	public void read_V3(FevInputStream in) throws FevStreamException
	{
		displayPosition = FevPoint.constructFevPointFromInputStream(in);

		formOrReportType = in.readInt();

		graphicNameStatefulText = FevStatefulText.constructFevStatefulTextFromInputStream(in);

		readSpecializedData(in);
	}

	public void read_V4(FevInputStream in) throws FevStreamException
	{
		displayPosition = FevPoint.constructFevPointFromInputStream(in);

		formOrReportType = in.readInt();

		graphicNameStatefulText = FevStatefulText.constructFevStatefulTextFromInputStream(in);

		groupNameStatefulText = FevStatefulText.constructFevStatefulTextFromInputStream(in);

		locale = in.readPossiblyNullFevLocale();

		readSpecializedData(in);
	}

	public void read_V5(FevInputStream in) throws FevStreamException
	{
		displayPosition = FevPoint.constructFevPointFromInputStream(in);

		formOrReportType = in.readInt();

		graphicNameStatefulText = FevStatefulText.constructFevStatefulTextFromInputStream(in);

		groupNameStatefulText = FevStatefulText.constructFevStatefulTextFromInputStream(in);

		locale = in.readPossiblyNullFevLocale();

		readSpecializedData(in);
	}

	public void read_V6(FevInputStream in) throws FevStreamException
	{
		displayPosition = FevPoint.constructFevPointFromInputStream(in);

		formOrReportType = in.readInt();

		graphicNameStatefulText = FevStatefulText.constructFevStatefulTextFromInputStream(in);

		groupNameStatefulText = FevStatefulText.constructFevStatefulTextFromInputStream(in);

		locale = in.readPossiblyNullFevLocale();

		actionInfo = in.readPossiblyNullFevActionInfo();

		readSpecializedData(in);
	}

	/**
	 * Writes any graphic specific data for this object into an output stream. This is called by the write() method to write specific data for a subclass.
	 * 
	 */
	protected abstract void writeSpecializedData(FevOutputStream out) throws FevStreamException;

	/**
	 * Reads any subclass specific data for this object from an input stream. This is called by the read() method to read specific attributes for the subclass.
	 * This method may construct subcomponents of this object. For example, a layout panel graphic will create and read the layout from the input stream.
	 * 
	 */
	protected abstract void readSpecializedData(FevInputStream in) throws FevStreamException;

	/**
	 * Constructs a report graphics format object from an input stream.
	 * 
	 */
	public static FevPageGraphicsFormat constructFevReportPageGraphicsFromInputStream(FevInputStream in) throws FevStreamException
	{
		// The handle int is consumed here, so read() starts at the start marker. An unknown handle
		// yields null from the factory.
		int handle = in.readInt();
		FevPageGraphicsFormat reportPageGraphicsFormat = constructFevReportPageGraphicsFormatFromHandle(handle);
		reportPageGraphicsFormat.read(in);
		return reportPageGraphicsFormat;
	}

	/**
	 * Gets the visibility for a FevGroup within the FevDirectLayout that contains this graphic format.
	 * 
	 * @param parseContext
	 *        the parse context for the FevDirectLayout
	 * @param groupID
	 *        the ID for the group.
	 */
	public boolean getGroupVisibilityFromLayoutableObject(FevParseContext parseContext, String groupID)
	{
		// The layer controls appear only with more than two graphics and never for the whole form
		// graphic.
		if (groupID.equalsIgnoreCase("layerGroup") && !isWholeFormGraphic())
			return getParentPageGraphics().getNumberPageGraphics() > 2;
		else if (groupID.equalsIgnoreCase("moveUpGroup"))
			return getParentPageGraphics().getLayer(this) <= getParentPageGraphics().getNumberPageGraphics() - 2;
		else if (groupID.equalsIgnoreCase("moveDownGroup"))
			return getParentPageGraphics().getLayer(this) >= 2;
		else if (groupID.equalsIgnoreCase("actionInfoGroup"))
		{
			// Shown only when action info exists and the parent's type is 1 or 2.
			return actionInfo != null && (getParentPageGraphics().getFormOrReportType() == 1 || getParentPageGraphics().getFormOrReportType() == 2);
		}
		else
			return super.getGroupVisibilityFromLayoutableObject(parseContext, groupID);
	}

	/**
	 * Gets the FevChoice state value for this object.
	 * 
	 * @param parseContext
	 *        the parse context for this layoutable object
	 * @param stateID
	 *        the ID for the State object
	 * @return the int value for the FevChoice
	 */
	public int getChoiceValueFromLayoutableObject(FevParseContext parseContext, String stateID)
	{
		// Both move choices always report 0. Their effect comes only from
		// handleStateEventChoiceClick.
		if (stateID.equalsIgnoreCase("moveUpChoice"))
			return 0;
		else if (stateID.equalsIgnoreCase("moveDownChoice"))
			return 0;
		else if (stateID.equalsIgnoreCase("hasActionInfoChoice"))
			return (actionInfo == null) ? 0 : 1;
		else
			return super.getChoiceValueFromLayoutableObject(parseContext, stateID);
	}

	/**
	 * Handles a click event for a FevChoice. Unhandled choices are passed to the superclass.
	 * 
	 * @param parseContext
	 *        the parse context for this layoutable object
	 * @param choiceStateObject
	 *        the state object that issued the event
	 * @param clickedCharacterPoint
	 *        the character within the object that was clicked.
	 * @return a message from handling the event
	 */
	public FevEditingMessages handleStateEventChoiceClick(FevParseContext parseContext, FevDIState choiceStateObject, FevPoint clickedCharacterPoint)
	{
		String stateID = choiceStateObject.getID();
		if (stateID.equalsIgnoreCase("moveUpChoice"))
		{
			// The model order changes even when there is no panel. Panel layers are refreshed only
			// when a panel exists.
			getParentPageGraphics().moveGraphicsFormatUp(this);

			FevGraphicFormatPanel graphicFormatPanel = getGraphicFormatPanel();

			if (graphicFormatPanel != null)
			{
				FevMasterFormPanel masterFormPanel = graphicFormatPanel.getMasterFormPanel();

				masterFormPanel.resetGraphicFormatPanelLayers();
			}
		}
		else if (stateID.equalsIgnoreCase("moveDownChoice"))
		{
			getParentPageGraphics().moveGraphicsFormatDown(this);

			FevGraphicFormatPanel graphicFormatPanel = getGraphicFormatPanel();

			if (graphicFormatPanel != null)
			{
				FevMasterFormPanel masterFormPanel = graphicFormatPanel.getMasterFormPanel();

				masterFormPanel.resetGraphicFormatPanelLayers();
			}
		}
		else if (stateID.equalsIgnoreCase("hasActionInfoChoice"))
		{
			// Turning action info off stashes it in previousActionInfo, and turning it back on
			// restores that same object, so edits survive the toggle. A new one is created only on
			// the first enable. previousActionInfo is never streamed or copied.
			if (actionInfo == null)
			{
				if (previousActionInfo == null)
				{
					actionInfo = new FevActionInfo();
					actionInfo.setInPageGraphics(true);
				}
				else
					actionInfo = previousActionInfo;
			}
			else
			{
				previousActionInfo = actionInfo;
				actionInfo = null;
			}
		}
		else
			return super.handleStateEventChoiceClick(parseContext, choiceStateObject, clickedCharacterPoint);

		return FevEditingMessages.NO_MESSAGE;
	}

	/**
	 * Gets the FevStatefulText state value for this object.
	 * 
	 * @param parseContext
	 *        the parse context for this layoutable object
	 * @param stateID
	 *        the ID for the State object
	 * @return the FevStatefulText
	 */
	public FevStatefulText getStatefulTextFromLayoutableObject(FevParseContext parseContext, String stateID)
	{
		if (stateID.equalsIgnoreCase("name"))
			return graphicNameStatefulText;
		else if (stateID.equalsIgnoreCase("blockname"))
			return groupNameStatefulText;
		else
			return super.getStatefulTextFromLayoutableObject(parseContext, stateID);
	}

	/**
	 * Handles the event of the text for a FevStatefulText being changed inside of a layoutable object.
	 * 
	 * @param parseContext
	 *        the parse context for this object.
	 * @param dataEntryStateObject
	 *        the state object to which the event applies.
	 * @param statefulText
	 *        the new value of the FevStatefulText
	 * @return a message from handling the event
	 */
	public FevEditingMessages handleStateEventTextChange(FevParseContext parseContext, FevDIDataEntryState dataEntryStateObject, FevStatefulText statefulText)
	{
		String stateID = dataEntryStateObject.getID();
		if (stateID.equalsIgnoreCase("name"))
		{
			// The incoming object replaces the field by reference.
			graphicNameStatefulText = statefulText;
			return FevEditingMessages.NO_MESSAGE;
		}
		else if (stateID.equalsIgnoreCase("blockname"))
		{
			groupNameStatefulText = statefulText;
			return FevEditingMessages.NO_MESSAGE;
		}
		else
			return super.handleStateEventTextChange(parseContext, dataEntryStateObject, statefulText);
	}

	/**
	 * Gets the proxy for this layoutable object.
	 * 
	 * @param parseContext
	 *        the parse context for this layoutable object
	 * @param proxyName
	 *        the name of the proxy
	 * @return the proxy FevString
	 */
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName)
	{
		// The layer picture comes from the parent, so a parent must be set before this proxy is
		// requested.
		if (proxyName.equalsIgnoreCase("~layerPicture~"))
			return getParentPageGraphics().getLayerPicture();
		else
			return super.getProxyFromLayoutableObject(parseContext, proxyName);

	}

	/**
	 * Instructs this external component to add itself to an FevDirectLayout object.
	 * 
	 * @param layout
	 *        the layout into which the external component adds its states.
	 * @param subordinateID
	 *        the ID of the component to add.
	 */
	public FevEditingMessages layoutSubordinate(FevDirectLayout layout, String subordinateID)
	{

		// Laying out this subordinate creates action info when none exists. After that,
		// hasActionInfoChoice reports 1 and write() streams the action info.
		if (subordinateID.equalsIgnoreCase("actionInfoLayout"))
		{
			if (actionInfo == null)
			{
				actionInfo = new FevActionInfo();
				actionInfo.setInPageGraphics(true);
			}

			FevParseContext parseContext = layout.getParseContext();

			// These parse context flags are only ever set here, never cleared.
			if (getParentPageGraphics().getFormOrReportType() == 2 || getParentPageGraphics().getFormOrReportType() == 1)
				parseContext.setReportPageGraphicsBeingParsed(true);

			if (parentPageGraphics.getFormOrReportType() == 9)
				parseContext.setSelectionListHeaderFooterBeingParsed(true);

			parseContext.setTextBlockTerm(layout.getParseContext().getTextBlockTerm());

			actionInfo.addStateToLayout(layout);

			return FevEditingMessages.NO_MESSAGE;
		}
		else
			return super.layoutSubordinate(layout, subordinateID);
	}

	/**
	 * Handles a mouse click on this object.
	 * 
	 * @param locationWithinCanvas
	 *        the location of the click within the canvas.
	 * @return null if no action to perform, and the FevActionInfo to perform otherwise.
	 */
	public abstract FevActionInfo handleMouseClick(FevPoint locationWithinCanvas);

}
