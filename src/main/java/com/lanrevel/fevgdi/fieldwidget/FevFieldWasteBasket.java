/*
 * Holds a master form's voided fields behind a shredder icon captioned with a message text, and
 * expands to cover the whole master form panel so voided field panels can be shown and dragged
 * back. Dropping a field panel onto the recovery area voids the field: it is relabelled with a
 * unique caret-delimited prefix, moved from the master form panel into this panel and hidden.
 * restoreFieldPanelToMasterFormPanel reverses that, stripping the prefix and handing the panel
 * back to the master form panel. The master form's voided field list is the shared state that drop
 * and restore modify and that expand, collapse and the info text read.
 */
package com.lanrevel.fevgdi.fieldwidget;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevatomic.FevAtomicField;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.FevFieldWasteBasketClerk;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevRasterIcon;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels.FevAtomicFieldPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.image.FevImageServices;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevFieldWasteBasket extends FevLayoutClerkedPanel {
	/**
	 * Carries one caret, and drop appends a second after making it unique, so the original label
	 * is whatever follows the second caret.
	 */
	public static final FevString DELETED_FIELD_PREFIX = new FevString("`Void^");

	private FevMasterForm parentMasterForm;
	private FevString     description;
	private FevRasterIcon shredderIcon;
	private FevVoidedFieldRecoveryArea recoveryArea;
	private static final String MESSAGE_SCRIPT =
			"^layout:FieldWasteBasketMessages^" +
			"^view:messages^" +
				"^message:noVoidedFields:There are no voided fields for this form.^" +
				"^message:voidedFields:This form has ~number voided fields~ voided field(s).^" +
				"^message:wasteBasketDescription:Delete^" +
			"^/view^" +
			"^/layout^";
	
	/**
	 * Returns the text after the second caret; for example, a voided label "`Void^^Total" has
	 * carets at indexes 5 and 6, so substring(7) yields "Total".
	 */
	public static FevString getOriginalFieldLabelFromDeletedFieldLabel(FevString deletedFieldLabel) {
		int firstCaretIndex  = deletedFieldLabel.indexOf(FevChar.CARET);
		int secondCaretIndex = deletedFieldLabel.indexOf(FevChar.CARET, firstCaretIndex + 1);
		
		return deletedFieldLabel.substring(secondCaretIndex + 1);
	}

	/**
	 * Each voided field already on the form gets a panel built against the master form panel, then
	 * is adopted here as a managed sub panel and forced into edit state. The icon must exist
	 * before setSizeFromIcon, and the recovery area stays hidden until expand.
	 */
	public FevFieldWasteBasket(FevClerkedPanel parent, FevMasterForm parentMasterForm) {
		super(parent);
		this.parentMasterForm = parentMasterForm;
		this.setFevClerk(new FevFieldWasteBasketClerk(this));
		
		//add clerks for deleted fields. we control visibility of these!:
		ArrayList<FevField> voidedFields = parentMasterForm.getVoidedFields();
		for(FevField voidedField : voidedFields) {
			voidedField.createFieldPanel(parentMasterForm.getMasterFormPanel());
			FevFieldPanel fieldPanel = voidedField.getFieldPanel();
			this.addManagedClerkedSubPanel(fieldPanel);
			fieldPanel.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_EDIT);
		}
		this.setTotallyControllingOfSubPanelVisibility(true);
		
		description = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "wasteBasketDescription");
		
		shredderIcon = new FevRasterIcon(this, FevImageServices.IMAGE_SHREDDER);
		shredderIcon = shredderIcon.scale(1.0); //create a copy.
		this.addSubPanel(shredderIcon);
		shredderIcon.setOpaque(false);
		shredderIcon.setVisible(true);
		shredderIcon.setPosition(0, 0);
		this.setOpaque(false);
		this.setSizeFromIcon();
		
		recoveryArea = new FevVoidedFieldRecoveryArea(this);
		recoveryArea.setVisible(false);
		this.addSubPanel(recoveryArea);
	}

	/**
	 * Reports through Log.fatal when the parent is not the master form panel, since expand, drop
	 * and restore all need that panel's methods.
	 */
	public FevMasterFormPanel getParentMasterFormPanel() {
		FevClerkedPanel parentPanel = this.getFevGDIParent();
		if(parentPanel instanceof FevMasterFormPanel == false) {
			Log.fatal("Expecting FevMasterFormPanel. Found: %s", parentPanel.getClass());
		}
		return (FevMasterFormPanel)parentPanel;
	}
	
	public FevMasterForm getParentMasterForm() {
		return parentMasterForm;
	}
	
	/**
	 * Makes the collapsed panel exactly the icon's size; both the constructor and collapse rely on
	 * it.
	 */
	public void setSizeFromIcon() {
		int width  = shredderIcon.getWidth();
		int height = shredderIcon.getHeight();
		this.setSize(width, height);
	}

	public boolean isExpanded() {
		return getState() == FevClerk.STATE_EXPANDED;
	}
	
	/**
	 * Hides the field clipboard, shows the recovery area in place of the icon, and stacks voided
	 * field panels in a column starting at (30, 400) with a 10 pixel gap.
	 */
	public void expand() {
		FevMasterFormPanel parentMasterFormPanel = getParentMasterFormPanel();
		parentMasterFormPanel.setUpForWastepaperBasketOrFieldClipboarOrBlockControllerdExpansion();
		parentMasterFormPanel.getFieldClipboard().setVisible(false);
		this.setVisible(true);
		recoveryArea.setVisible(true);
		shredderIcon.setVisible(false);
		int x = 30;
		int y = 400;
		
		ArrayList<FevField> voidedFields = parentMasterForm.getVoidedFields();
		for(FevField voidedField : voidedFields) {
			FevFieldPanel fieldPanel = voidedField.getFieldPanel();
			fieldPanel.setVisible(true);
			fieldPanel.setPosition(x, y);
			y += fieldPanel.getHeight() + 10;
			
			// Wraps to a second column at half the parent width once y passes 30 pixels above the
			// parent's bottom; with parent height 600 and 50-high fields, fields go at y 400, 460
			// and 520, then y becomes 580 > 570, so the fourth starts at (width/2, 400).
			if(y > parentMasterFormPanel.getHeight() - 30) {
				y = 400;
				x = parentMasterFormPanel.getWidth()  / 2;
			}
		}
		// The panel is sized to the parent before the bounding check below, so that check uses the
		// expanded rectangle.
		this.setPosition(0, 0);
		this.setSize(parentMasterFormPanel.getSize());
		this.moveToFrontOfCurrentLayer();
		this.setBorderStroke((new FevStroke(3.0F)));
		
		//the recovery area is taking up the entire panel, but
		//the field panels can only be dropped on it if they start
		//off in that panel's rectangle. Therefore, ensure that they
		//do start out in that rectangle:
		FevRectangle boundingRectangle = this.getBoundingRectangle();
		// Any sub panel whose position lies outside the expanded rectangle is moved to one third
		// of the width and half the height.
		for (FevPanel subPanel : subPanels) {
			if(boundingRectangle.contains(subPanel.getPosition()) == false) {
				subPanel.setPosition(this.getWidth() / 3, this.getHeight() / 2);
			}			
		}
	}
	
	/**
	 * Undoes expand: restores icon size, removes the border and hides every voided field panel
	 * again.
	 */
	public void collapse() {
		recoveryArea.setVisible(false);
		shredderIcon.setVisible(true);
		this.setSizeFromIcon();
		this.setBorderStroke(new FevStroke(false));
		this.setOpaque(false);
		
		ArrayList<FevField> voidedFields = parentMasterForm.getVoidedFields();
		for(FevField voidedField : voidedFields) {
			FevFieldPanel fieldPanel = voidedField.getFieldPanel();
			fieldPanel.setVisible(false);
		}
	}

	/**
	 * Yields a single line, choosing the no-voided-fields text when the list is empty and
	 * otherwise the count text, whose proxy is filled in by getProxyFromLayoutableObject.
	 */
	public ArrayList<FevString> getInfoLines() {
		ArrayList<FevField> voidedFields = parentMasterForm.getVoidedFields();
		ArrayList<FevString> infoLines = new ArrayList<FevString>();
		if(voidedFields.size() == 0) {
			infoLines.add(FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "noVoidedFields"));
		}
		else {
			FevString voidedFieldsInfo = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), "voidedFields", this);
			infoLines.add(voidedFieldsInfo);
		}
		return infoLines;
	}

	@Override
	public FevClerkedPanel getDropeeCandidate(FevClerkedPanel droppingPanel) {
		// Only the recovery area accepts drops, and only when the dropping panel's rectangle
		// overlaps it; otherwise null means no drop target.
		if(droppingPanel.getPanelRectangle().intersects(recoveryArea.getPanelRectangle())) {
			return recoveryArea;
		}
		else {
			return null;
		}
	}
	
	@Override
	public boolean dropsAreAllowedOnThisPanel(FevClerkedPanel droppingPanel) {
		return true;
	}
	
	/**
	 * Voids the dropped field and moves its panel from the master form panel into this panel.
	 */
	@Override
	protected void drop(FevPanel panel) {
		if(panel instanceof FevFieldPanel == false) {
			Log.fatal("Expecting FevFieldPanel. Found: %s", panel.getClass());
		}
		FevFieldPanel droppingPanel = (FevFieldPanel)panel;

		FevField droppingField = droppingPanel.getField();
		FevMasterFormPanel parentMasterFormPanel = this.getParentMasterFormPanel();
		FevMasterForm parentMasterForm = this.getParentMasterForm();
		int indexInForm = droppingField.getIndexInForm();
		
		//ensure that there are no dependencies on this field, if so, don't void it, return:
		if(FevLocalMain.getLocalMain().hasDependencies(parentMasterForm.getFormType(), indexInForm, parentMasterForm.getDBState())) {
			droppingPanel.setDropReady(false);
			return;
		}
	
		//change droppingField's label. Right now it has the same label as the panel from which it was just dropped.
		//Either the label must be changed or there must be an exception made for this specific panel to allow it
		//into fewGDIParent.addFieldPanel() (which we use to recreate the panel later if the field is restored),
		//or conflictingLabel()
		//will be called when the field gets restored.
		//we prepend a prefix and append the intelligent prefix suffix (so that users don't
		//have the ability to inadvertently name their fields or forms with this string):
		FevString prefix = parentMasterForm.generateUniqueLabel(DELETED_FIELD_PREFIX).concat("^");
		// Gives, for an original label "Total", a label of the unique prefix, a caret, then
		// "Total", which getOriginalFieldLabelFromDeletedFieldLabel can later strip.
		FevString updatedLabel = prefix.concat(droppingField.getLabel());
		droppingField.setLabel(updatedLabel);
		
		if(droppingField instanceof FevAtomicField) {
			FevAtomicFieldPanel afp = (FevAtomicFieldPanel) droppingPanel;
			afp.destroyAndReCreateComponents();
		}
		// Order matters: the field is voided and untied from tab order before its panel leaves the
		// master form panel and its clerk is disposed from that panel's staff, then the panel
		// joins this panel's managed sub panels.
		parentMasterForm.voidField(droppingField);
		parentMasterForm.detachFieldFromTabOrdering(droppingField);
		droppingField.storeEditingMessagesForVoidedField();
		parentMasterFormPanel.removeFieldPanel(droppingPanel);
		parentMasterFormPanel.removeSubPanel(droppingPanel);
		parentMasterFormPanel.getFevClerk().removeMemberFromStaffAndDispose(droppingPanel.getFevClerk());
		droppingPanel.setDropReady(false);
		this.addManagedClerkedSubPanel(droppingPanel);
		
		// The field is added to the list getVoidedFields returns, which expand, collapse and the
		// count proxy read.
		ArrayList<FevField> voidedFields = parentMasterForm.getVoidedFields();
		voidedFields.add(droppingField);

		droppingPanel.setVisible(false);
		
		//If the droppingField was the field in focus, the focus has now been removed, so add it back:
		if(getParentMasterFormPanel().getIndexOfFieldPanelWithEditFocus() == indexInForm) {
			getParentMasterFormPanel().setEditFocusOnNext();
		}
		else if(indexInForm > getParentMasterFormPanel().getNumberOfFieldPanels()) {
			getParentMasterFormPanel().setEditFocusOnNext();
		}
		parentMasterFormPanel.repaint();
		this.repaint();
	}
	
	/**
	 * Takes a voided field panel out of this panel and puts it back on the master form panel with
	 * its original label where possible.
	 */
	public void restoreFieldPanelToMasterFormPanel(FevFieldPanel fieldPanel) {
		FevField droppingField = fieldPanel.getField();
		FevMasterFormPanel parentMasterFormPanel = this.getParentMasterFormPanel();
		FevMasterForm parentMasterForm = this.getParentMasterForm();
		parentMasterForm.unvoidField(droppingField);
		
		//check if this one should be the bum, then go find it:
		FevString label = droppingField.getLabel();
		int droppingFieldIndex = droppingField.getIndexInForm();
		// Clears the conflicting label message on the restored field and on the first other field
		// whose label humanEquals the original label.
		droppingField.clearEditingMessage("conflicting label");
		ArrayList<FevField> fieldList = parentMasterForm.getFieldList();
		for(FevField field : fieldList) {
			if(field.getLabel().humanEquals(getOriginalFieldLabelFromDeletedFieldLabel(label)) && field.getIndexInForm() != droppingFieldIndex) {
				field.clearEditingMessage("conflicting label");
				break;
			}
		}
		
		//unlabel the droppingField (if still present, ensure we use a unique label):
		int hatIndex = label.indexOf(FevChar.CARET);
		int secondHatIndex = label.indexOf(FevChar.CARET, hatIndex + 1);
		label = label.substring(secondHatIndex + 1);
		FevField field = parentMasterForm.getPossiblyNullFieldFromForm(label);
		if(field != null) {
			label = parentMasterForm.generateUniqueLabel(label);
		}
		droppingField.setLabel(label);
		
		//do the other stuff:
		removeSubPanel(fieldPanel);
		this.getFevClerk().removeMemberFromStaffAndDispose(fieldPanel.getFevClerk());
		ArrayList<FevField> voidedFields = parentMasterForm.getVoidedFields();
		voidedFields.remove(droppingField);
		fieldPanel.setDropReady(false);
		parentMasterFormPanel.addFieldPanel(fieldPanel);
		this.getParentMasterForm().setUpTabNavigationForField(droppingField);
		droppingField.restoreEditingMessagesForVoidedField();
		fieldPanel.setVisible(false);
		
		this.repaint();
	}
	
	@Override
	public void paintFevPanelContentOnTopOfSubPanels(FevG2D g2D) {
		// The caption shows only while collapsed, with its baseline half a font height above the
		// bottom and centred horizontally; with width 64 and text width 80, x is -8 and is clamped
		// to 0.
		if(getState() != FevClerk.STATE_EXPANDED) {
			float y = getHeight() - (getFont().getHeight() / 2.0F);
			int textWidth = getFont().getIntegerBoundingDimensionOfSingleLineString(description, g2D).getWidth();
			float x = (getWidth() - textWidth) / 2.0F;
			if(x < 0) x = 0;
			g2D.drawString(description, getFont(), x, y);
		}
	}
	
	@Override
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName) {
		// Matches the proxy name case-insensitively and returns the current voided field count;
		// every other proxy goes to the superclass.
		if(proxyName.equalsIgnoreCase("~number voided fields~") == true) {
			int numberVoidedFields = parentMasterForm.getVoidedFields().size();
			return new FevString(numberVoidedFields);
		}
		else
			return super.getProxyFromLayoutableObject(parseContext, proxyName);
	}
	
	/**
	 * Defines the FieldWasteBasketMessages layout holding the three message IDs that the
	 * constructor and getInfoLines look up.
	 */
	public static FevString getStaticMessageScript() {
		String editFocusOnFieldNamesMessageScript =
				"^layout:FieldWasteBasketMessages^" +
				"^view:messages^" +
					"^message:noVoidedFields:There are no voided fields for this form.^" +
					"^message:voidedFields:This form has ~number voided fields~ voided field(s).^" +
					"^message:wasteBasketDescription:Delete^" +
				"^/view^" +
				"^/layout^";
		return new FevString(editFocusOnFieldNamesMessageScript);
	}
	
	/**
	 * Must match the layout name in the message script, or the message lookups in this class find
	 * nothing.
	 */
	public static String getMessageLayoutID() {
		return "FieldWasteBasketMessages";
	}
}
