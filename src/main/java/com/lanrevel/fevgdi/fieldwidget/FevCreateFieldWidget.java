package com.lanrevel.fevgdi.fieldwidget;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fev.type.FevType;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.formpanel.FevExportPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

/**
 * A FevCreateFieldWidget is dragged like a FevFieldWidget, but rather than
 * moving an existing FevField, it creates a new FevField and a corresponding
 * FevFieldPanel that is added to the parent FevMasterForm. The drawing
 * properties also differ from the field widgets of existing fields.
 * 
 */
public class FevCreateFieldWidget extends FevFieldWidget
{
	public final static FevColor CREATE_FIELD_WIDGET_COLOR_DROP_FORBIDDEN = FevColor
			.getCreateFieldWidgetDropForbiddenColor();
	public final static FevColor CREATE_FIELD_WIDGET_COLOR_DROP_ALLOWED = FevColor
			.getCreateFieldWidgetDropAllowedColor();
	public final static FevColor FONT_COLOR = FevColor
			.getCreateFieldWidgetFontColor();

	private FevDimension newFieldPanelSize;

	public FevCreateFieldWidget( FevMasterFormPanel masterFormPanel,
			FevMasterForm parentMasterForm, FevType fevType,
			FevString description )
	{
		super( masterFormPanel, parentMasterForm, fevType, description );

		setBackgroundColor( FevColor.Color_Fev_White );
		setFont( getFont().getCopyWithChangedColor( FONT_COLOR ) );
	}

	@Override
	public FevColor getDockedFontColor()
	{
		return FONT_COLOR;
	}

	@Override
	public FevColor getDraggingColor()
	{
		return CREATE_FIELD_WIDGET_COLOR_DROP_FORBIDDEN;
	}

	@Override
	public FevColor getDroppableColor()
	{
		return CREATE_FIELD_WIDGET_COLOR_DROP_ALLOWED;
	}

	/**
	 * Dropping requires three things in order: the widget torn beyond the tear distance, fewer
	 * than 300 data-entry fields on the form, and a panel-sized rectangle that the form panel
	 * accepts. Once the form has 300 fields, no drop is allowed.
	 */
	@Override
	public boolean isDroppable()
	{
		if ( !isBeyondTearDistance() )
		{
			return false;
		}
		if ( getMasterFormPanel().getMasterForm()
				.getNumberDataEntryFields() >= 300 )
		{
			return false;
		}
		// Size this widget like the FevFieldPanel that would be created. The
		// panel size is computed once from a trial field and then reused.
		if ( newFieldPanelSize == null )
		{
			// getField() builds a complete trial field and panel that is never added to the form.
			// Only its size is kept, and that size is reused for every later drag.
			FevField field = getField();
			FevFieldPanel fieldPanel = field.getFieldPanel();
			newFieldPanelSize = fieldPanel.getPanelRectangle().getDimension();
		}
		setSize( newFieldPanelSize );

		FevMasterFormPanel masterFormPanel = getMasterFormPanel();
		FevRectangle newFieldPanelRectangle = new FevRectangle( getPosition(),
				newFieldPanelSize );
		// The rectangle's X1 must lie more than 40 left of the lock-down X. With lock-down X 500,
		// an X1 of 460 gives 40 and is refused, while an X1 of 459 is accepted.
		if ( lockDownPosition.getX() - newFieldPanelRectangle.getX1() <= 40 )
		{
			return false;
		}

		return masterFormPanel.isFieldDroppable( newFieldPanelRectangle );
	}

	/**
	 * Create a new FevField. Do not hook up to anything - call postCreation,
	 * and return.
	 * 
	 * @return the new field with its field panel created
	 */
	protected FevField getField()
	{
		FevMasterForm masterForm = getParentMasterForm();
		FevType fevType = getFevType();
		FevField fevField = fevType.getNewFieldInstance( masterForm );

		// Generate a unique label from the description displayed by this
		// widget
		FevString label = masterForm.generateUniqueLabel( getDescription() );

		// the position
		FevPoint position = getPosition();
		// Snap to the closest grid point
		position = FevExportPanel.getClosestGridPointInPixelsToPixelPoint( position );

		// create the default ancillary data of the field
		fevField.createDefaultFieldAncillaryData( label );

		// Displace the position up and to the left before post creation
		// processing
		FevPoint ancillaryPosition = position.translate( -160, -240 );
		// The displaced point is set before postCreationProcess runs. A snapped grid point of
		// (400, 600) becomes (240, 360).
		fevField.setPosition( ancillaryPosition );

		fevField.postCreationProcess();
		fevField.createFieldPanel( getMasterFormPanel() );
		// Do not add to the master form yet. Wait for doOperation after we are
		// sure that the position is correct
		return fevField;
	}

	/**
	 * Retrieve the field and field panel and set it up, then add them to the
	 * parent master form and panel respectively. Upon completion, restore the
	 * size so a new field can be created, and hide this widget if a code
	 * field.
	 */
	@Override
	protected void doOperation()
	{
		FevMasterForm masterForm = getParentMasterForm();
		FevMasterFormPanel masterFormPanel = getMasterFormPanel();

		// Get field and panel separately
		FevField fevField = getField();
		// This is a second, fresh field from getField(), not the trial field that isDroppable used
		// for sizing.
		FevFieldPanel fieldPanel = fevField.getFieldPanel();

		// (1) Add the field to the working form array
		masterForm.addNewField( fevField );

		// (2) Add to GUI
		masterFormPanel.addFieldPanel( fieldPanel );

		// (3) Standard processing
		fieldPanel.getFevClerk().setMachineStateExplicitly( FevClerk.STATE_EDIT );
		// The panel takes the widget's position field here, while the field itself was given the
		// snapped, displaced point in getField.
		fieldPanel.setPosition( position );
		fieldPanel.setVisible( true );

		// (4) Give the new panel focus
		fieldPanel.setEditFocus();

		// (5) Restore the saved size
		setSize( savedSize );

		// (6) If this is a new Code field, this widget should go away
		if ( fevField.isCode() )
		{
			setVisible( false );
		}

		// (7) Set up the back form list
		getMasterFormPanel().getMasterForm().getMasterMainFormPanel()
				.setUpBackFormList();

		// (8) Repaint the form panel
		masterFormPanel.repaint();

		// (9) Logging
		Log.logIfGDIDebugOn( "Field Created : " + fevField.getLabel() );
	}
}
