/*
 * Implements a waste basket for a master form's voided fields. Collapsed, it is a shredder icon
 * with a "Delete" caption. Expanded, it covers the master form panel, lays out a panel for each
 * voided field and shows a recovery area. Dropping a voided field panel onto the recovery area
 * calls restoreFieldPanelToMasterFormPanel, which unvoids the field, fixes its label and moves its
 * panel back into the form. The voided-field list of the master form is the shared state read by
 * the constructor, expand, collapse and the info and proxy methods.
 */
package com.lanrevel.fevgdi.clipboard;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.fevforms.FevMasterForm;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.clipboard.FevGraphicsClipboardClerk;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevRasterIcon;
import com.lanrevel.fevgdi.fieldpanel.FevFieldPanel;
import com.lanrevel.fevgdi.formpanel.FevMasterFormPanel;
import com.lanrevel.fevgdi.image.FevImageServices;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

public class FevGraphicsClipboard extends FevLayoutClerkedPanel {
  private FevMasterForm parentMasterForm;
  private FevString description;
  private FevRasterIcon clipboardIcon;  
  private FevGraphicsClipboardRecoveryArea recoveryArea;

  /**
   * The ~number voided fields~ proxy in the voidedFields message is filled in by
   * getProxyFromLayoutableObject.
   */
  private static final String MESSAGE_SCRIPT =
    "^layout:GraphicsClipboardMessages^" +
      "^view:messages^" +
        "^message:noVoidedFields:There are no voided fields for this form.^" +
        "^message:voidedFields:This form has ~number voided fields~ voided field(s).^" +
        "^message:wasteBasketDescription:Delete^" +
  
      "^/view^" +
    "^/layout^";
  
  public FevGraphicsClipboard(FevClerkedPanel parent, FevMasterForm parentMasterForm) { 
    super(parent);
    this.parentMasterForm = parentMasterForm;
    setFevClerk(new FevGraphicsClipboardClerk(this));
    ArrayList<FevField> voidedFields = parentMasterForm.getVoidedFields();
    // Each voided field gets a panel, managed by this clipboard and put in the edit state. These
    // panels are hidden until expand makes them visible.
    for (FevField voidedField : voidedFields) {
      voidedField.createFieldPanel(parentMasterForm.getMasterFormPanel());
      FevFieldPanel fieldPanel = voidedField.getFieldPanel();
      this.addManagedClerkedSubPanel(fieldPanel);
      fieldPanel.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_EDIT);  // voided field state
    }
    
    this.setTotallyControllingOfSubPanelVisibility(true);
   
    description = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "wasteBasketDescription");

    clipboardIcon = new FevRasterIcon(this,  FevImageServices.IMAGE_SHREDDER);
    // scale returns an icon, so the result is reassigned.
    clipboardIcon = clipboardIcon.scale(1D);

    this.addSubPanel(clipboardIcon);
    clipboardIcon.setOpaque(false);
    clipboardIcon.setVisible(true);
    clipboardIcon.setPosition(0, 0);
    this.setOpaque(false);
    // Must run after the icon exists, because the collapsed size is taken from it.
    setSizeFromIcon();
    
    // Create a recovery area for dropped field panels.
    recoveryArea = new FevGraphicsClipboardRecoveryArea(this);
    recoveryArea.setVisible(false); // normally, this is not visible.
    this.addSubPanel(recoveryArea);
  }

  
  public FevMasterFormPanel getParentMasterFormPanel() {
    FevClerkedPanel parentPanel = this.getFevGDIParent();
    if (!(parentPanel instanceof FevMasterFormPanel)) {
      Log.fatal("Expecting FevMasterFormPanel. Found: %s", parentPanel.getClass());
    }
    return (FevMasterFormPanel) parentPanel;
  }
 
  public FevMasterForm getParentMasterForm() {
    return parentMasterForm;
  }
  
  public void setSizeFromIcon() {
    int width =  clipboardIcon.getWidth();
    int height = clipboardIcon.getHeight();
    this.setSize(width, height);
  }
  

  public boolean isExpanded() {
    return this.getState() == FevClerk.STATE_EXPANDED;  // expanded state
  }
  
  /**
   * Fills the parent form panel, hides the icon, and shows the recovery area and the voided field
   * panels.
   */
  public void expand() {
    FevMasterFormPanel parentMasterFormPanel = getParentMasterFormPanel();
    parentMasterFormPanel.setUpForWastepaperBasketOrFieldClipboarOrBlockControllerdExpansion();
    this.setVisible(true);
    recoveryArea.setVisible(true);
    clipboardIcon.setVisible(false);
    
    ArrayList<FevField> voidedFields = parentMasterForm.getVoidedFields();
    // Lays panels out in columns, starting at (30,400) and stepping each panel's height plus 10.
    // For example, with a 600-high parent and 50-high panels, y runs 400, 460, 520 and then
    // reaches 580, which is over 570. The fourth panel therefore starts a new column at x =
    // width/2, y = 400.
    int x = 30;
    int y = 400;
    for (FevField voidedField : voidedFields) {
      FevFieldPanel fieldPanel = voidedField.getFieldPanel();
      fieldPanel.setVisible(true);
      fieldPanel.setPosition(x, y);
      y += fieldPanel.getHeight() + 10;
      if (y > parentMasterFormPanel.getHeight() - 30) {
        y = 400;
        x = parentMasterFormPanel.getWidth() / 2;
      }
    }
    
    setPosition(0, 0);
    setSize(parentMasterFormPanel.getSize());
    this.moveToFrontOfCurrentLayer();
    setBorderStroke(new FevStroke(3F));

    // check that the subpanels (including the shredding fields) are in bounds.
    // If not, move them back inside the bounds.
    FevRectangle boundingRectangle = getBoundingRectangle();
    // Any subpanel whose top-left corner lies outside the new bounds is moved to (width/3,
    // height/2).
    for (FevPanel subPanel : subPanels) {
      if (!boundingRectangle.contains(subPanel.getPosition())) {
        subPanel.setPosition(this.getWidth() / 3, this.getHeight() / 2);
      }
    }


  }  


  /**
   * Undoes expand: it hides the recovery area and the voided panels, restores the icon size and
   * removes the border.
   */
  public void collapse() {
    recoveryArea.setVisible(false);
    clipboardIcon.setVisible(true);
    setSizeFromIcon();
    setBorderStroke(new FevStroke(false));
    setOpaque(false);
    ArrayList<FevField> voidedFields = parentMasterForm.getVoidedFields();
    
    for (FevField voidedField : voidedFields) {
      voidedField.getFieldPanel().setVisible(false);
    }
  }
  
  /**
   * Returns a single line: either the no-voided-fields message or the count message with its proxy
   * replaced.
   */
  public ArrayList<FevString> getInfoLines() {
    ArrayList<FevField> voidedFields = parentMasterForm.getVoidedFields();
    ArrayList<FevString> infoLines = new ArrayList<FevString>();
    if (voidedFields.size() == 0) {
      infoLines.add(FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "noVoidedFields"));
    } else {
      FevString voidedFieldsInfo = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), "voidedFields", this);
      infoLines.add(voidedFieldsInfo);
      
    }
    
    return infoLines;
  }

  @Override
  public FevClerkedPanel getDropeeCandidate(FevClerkedPanel droppingPanel) {
    // Only the recovery area can receive drops, and only when the dropping panel's rectangle
    // overlaps it; otherwise null is returned.
    if (droppingPanel.getPanelRectangle().intersects(recoveryArea.getPanelRectangle())) {
      return recoveryArea;
    }
    return null;
  }

  public boolean dropsAreAllowedOnThisPanel(FevClerkedPanel droppingPanel) {
    return true;
  }

  
  /**
   * Restores a voided field to the form. It unvoids the field, clears the conflicting-label
   * message on the first other field with the same label, strips the label prefix and makes the
   * label unique if needed. It then moves the panel from this clipboard to the master form panel
   * and sets up tab navigation.
   */
  public void restoreFieldPanelToMasterFormPanel(FevFieldPanel fieldPanel) {
    FevField droppingField = fieldPanel.getField();
    FevMasterFormPanel parentMasterFormPanel = getParentMasterFormPanel();
    FevMasterForm parentMasterForm = getParentMasterForm();
    parentMasterForm.unvoidField(droppingField);
    FevString label = droppingField.getLabel();
    int droppingFieldIndex = droppingField.getIndexInForm();
    droppingField.clearEditingMessage("conflicting label");
    int secondHatIndex;
    for (FevField field : parentMasterForm.getFieldList()) {
      // Skips the dropping field itself by comparing form indexes.
      if (field.getLabel().humanEquals(label) && field.getIndexInForm() != droppingFieldIndex) {
        field.clearEditingMessage("conflicting label");
        break;
      }
    }
    
    int hatIndex = label.indexOf(FevChar.CARET);
    secondHatIndex = label.indexOf(FevChar.CARET, hatIndex + 1);
    
    // Keeps only the text after the second caret; for example, "a^b^Name" becomes "Name".
    label = label.substring(secondHatIndex + 1);
    FevField field = parentMasterForm.getPossiblyNullFieldFromForm(label);
    if (field != null) {
      // If a field with the stripped label already exists, a unique label is generated instead.
      label = parentMasterForm.generateUniqueLabel(label);
    }
    droppingField.setLabel(label);
    
    // The panel is detached from this clipboard and its clerk is removed from this clerk's staff
    // before it is added to the master form panel.
    this.removeSubPanel(fieldPanel);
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

  public void paintFevPanel(FevG2D g2D) {
    // The caption is centered horizontally, with x clamped to 0 when the text is wider than the
    // panel. Its baseline sits half a font height above the bottom: with width 100 and text width
    // 60, x is 20.
    if (this.getState() != FevClerk.STATE_EXPANDED) {  // description is not drawn while expanded.
      float y = this.getHeight() - getFont().getHeight() / 2F;
      int textWidth = getFont().getIntegerBoundingDimensionOfSingleLineString(description,g2D).getWidth();
      float x = (this.getWidth() - textWidth) / 2F;
      if (x < 0) {
        x = 0;
      }
      g2D.drawString(description, this.getFont(), x, y);
    }
  }
  
  
 
  public FevString getProxyFromLayoutableObject(FevParseContext parseContext,  String proxyName) {
    
    // Returns the current voided-field count; other proxy names go to the superclass.
    if (proxyName.equalsIgnoreCase("~number voided fields~")) {
      int numberVoidedFields = parentMasterForm.getVoidedFields().size();
      return new FevString(numberVoidedFields);
    }
    return super.getProxyFromLayoutableObject(parseContext, proxyName);
  }
  
  
  public static FevString getStaticMessageScript() {
    return new FevString(MESSAGE_SCRIPT);
  }
  
  public static String getMessageLayoutID() {
    return "GraphicsClipboardMessages";
  }

}
