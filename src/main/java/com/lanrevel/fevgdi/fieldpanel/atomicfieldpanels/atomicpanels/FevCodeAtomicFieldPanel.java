package com.lanrevel.fevgdi.fieldpanel.atomicfieldpanels.atomicpanels;

import com.lanrevel.fev.FevField;
import com.lanrevel.fev.ancillary.atomicfielddata.FevCodeAncillaryData;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * FevCodeフィールドを表示するアトミックフィールドパネルである。
 * コードが完全に記入されていない場合、データエントリーのメッセージを追加する。
 */

public class FevCodeAtomicFieldPanel
  extends FevAtomicFieldPanel
  {
	/**
     * コンストラクタ。FevAtomicFieldPanelのコンストラクタを呼び出すだけである。
     */

  public FevCodeAtomicFieldPanel(FevClerkedPanel parent, FevCode code)
    {
    super(parent, code);
    }

  /**
  * FevAtomicFieldPanelのfield はFevCodeのインスタンスです
  */

  public FevCode getFevCode()
    {
    FevField field = getField();

    if (!(field instanceof FevCode))
      {
        Log.fatal("FevCodeAtomicFieldPanel does not have a FevCode field. It has: %s", field.getClass());
      }

    // If Log.fatal returns, this cast throws ClassCastException.
    return (FevCode) field;
    }

  public FevCodeAncillaryData getFevCodeAncillaryData()
    {
    FevField field = getField();

    if (!(field instanceof FevCode))
      {
        Log.fatal("FevCodeAtomicFieldPanel does not have a FevCode field. It has: %s", field.getClass());
      }

    FevCode code = (FevCode) field;

    return code.getCodeAncillaryData();
    }

  @Override
  public void specializedExpand(int expandDistanceInCellsHorizontal, int expandDistanceInCellsVertical)
    {
    // Only delegates; the expanded layout comes from the parent.
    super.specializedExpand(expandDistanceInCellsHorizontal, expandDistanceInCellsVertical);
    }

  /**
  * This FevCodePanel override of the parent's getResolvedDataEntryEditingMessages() checks if
  * the FevCode field of this panel is complete. An incomplete code is accepted on a director form. Otherwise
  * a message is proxied in from the message script and added to the resolved messages.
  */

  @Override
  public ArrayList<FevString> getResolvedDataEntryEditingMessages()
    {
    ArrayList<FevString> resolvedMessages = super.getResolvedDataEntryEditingMessages();

    // The containing form must be a FevTopLevelDataEntryForm, or the cast throws. An incomplete
    // code adds a message only on forms that are not director forms.
    if (!getFevCode().isComplete() && !((FevTopLevelDataEntryForm) getAtomicField().getContainingDataEntryTopFormForm()).isDirectorForm())
      {
      // Text comes from MESSAGE_SCRIPT's codeNotComplete message, with ~code label~ filled in by
      // getProxyFromLayoutableObject().
      FevString notCompleteMessageText = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(
        "CodeFieldPanelMessages", "codeNotComplete", this);

      // Added after the superclass messages, so those keep their order.
      resolvedMessages.add(notCompleteMessageText);
      }
    
    return resolvedMessages;
    }

  
  private static String LAYOUT_SCRIPT = "" +
    "^layout:CodeAtomicFieldPanel^" +
    "^view:init^" +
    "\n\n\n^group:margin:indent;10^^group:title:fontcolor;Create Field Widget Font Color:fontsize;3^" +
    "CODE FIELD DESIGNER" +
    "^/group^" +
    "\n\n Label: ~fieldLabel~" +
    "^/group^" +
    "^/view^" +
    "^/layout^";

  private static final String MESSAGE_SCRIPT =        // @CONFIG
    "^layout:CodeFieldPanelMessages^" +
    "^view:messages^" +
    "^message:codeNotComplete:We're sorry but the code field (~code label~)\n"+
    "must be completely filled in.^" +
    "^/view^" +
    "^/layout^";

  /**
  * This getLayoutScript() returns the standard layout in the absence of any special resource or other override.
  */

  @Override
  public FevString getLayoutScript()
    {
    return new FevString(LAYOUT_SCRIPT);
    }

  public static FevString getStaticLayoutScript()
    {
    return new FevString(LAYOUT_SCRIPT);
    }

  /**
  * Here, we provide the proxy for (~code label~).
  */

  @Override
  public FevString getProxyFromLayoutableObject(FevParseContext parseContext, String proxyName)
    {
    // On special director-related forms the label is translated and trimmed; on other forms the
    // raw label is used.
    if (proxyName.equalsIgnoreCase("~code label~"))
      {
      FevTopLevelDataEntryForm topLevelDataEntryForm =
        (FevTopLevelDataEntryForm) getAtomicField().getContainingDataEntryTopFormForm();

      // need to do some extra processing for Data Entry

      if (topLevelDataEntryForm.isSpecialDirectorRelatedForm())
        return FevFormAndFieldCharacteristics.translateLabel(getFevCode().getLabel()).trim();
      else
        return getFevCode().getLabel();
      }
    else
      return super.getProxyFromLayoutableObject(parseContext,proxyName);
    }

  /**
  * Returns the message script holding the text shown when the FevCode isn't complete.
  */

  public static FevString getStaticMessageScript()
    {
    return new FevString(MESSAGE_SCRIPT);
    }
  }
