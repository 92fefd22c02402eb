/*
 * Describes how a numeric field is entered: digits before and after the decimal point, a sign
 * style, fraction settings and an optional sign or zero rule applied to entered values. The layout
 * and sign style are turned into a localized display mask, using message texts looked up under the
 * layout ID that MESSAGE_SCRIPT declares. Settings can be copied, varied on copies, or turned into
 * a FevValueEditSpec. They are written to a stream in a fixed field order and read back by a
 * version-specific reader, after which the version is raised to the current one.
 */
package com.lanrevel.fev.fevatomic.inputspecification;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevValueEditSpec;
import com.lanrevel.fev.fevatomic.quantity.unit.FevUnitDefinitions;
import com.lanrevel.fev.fevatomic.quantity.value.FevValue;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.util.Log;

public class FevValueInputSpecification extends FevInputSpecification
{

  /**
   * Current stream layout version; readSpecializedData dispatches on the stored version and then
   * resets to this, so a later write always uses the version 3 field order.
   */
  private static final byte VALUE_INPUT_SPECIFICATION_VERSION = 3;

  /**
   * Limit on the combined count of digits before and after the decimal point, checked by both
   * digit setters against the other field's current value.
   */
  public static final int MAXIMUM_NUMBER_OF_DIGITS = 28;

  public static final int MAXIMUM_NUMBER_OF_DIGITS_AFTER_DECIMAL_POINT = 14;

  public static final int MAXIMUM_NUMBER_OF_DIGITS_BEFORE_DECIMAL_POINT = 14;

  public static final int MINIMUM_NUMBER_PLACES_BEFORE_DECIMAL = 0;

  public static final int MINIMUM_NUMBER_PLACES_AFTER_DECIMAL = 0;

  private static final int DEFAULT_NUMBER_OF_DIGITS_BEFORE_DECIMAL_POINT = 9;

  private static final int DEFAULT_NUMBER_OF_DIGITS_AFTER_DECIMAL_POINT = 2;

  /**
   * Sign type 1 is the trailing minus sign in getLocalizedMaskString.
   */
  private static final int DEFAULT_SIGN_TYPE = 1;

  /**
   * Modification options are consecutive from 0 to MAXIMUM_MODIFICATION, so
   * setNextModificationOption can step through them by incrementing and wrapping to NONE.
   */
  public static final int MODIFICATION_OPTION_NONE = 0;

  public static final int MODIFICATION_OPTION_FORCE_TO_ZERO_IF_NEGATIVE = 1;

  public static final int MODIFICATION_OPTION_FORCE_TO_ZERO_IF_POSITIVE = 2;

  public static final int MODIFICATION_OPTION_FORCE_TO_POSITIVE = 3;

  public static final int MODIFICATION_OPTION_FORCE_TO_NEGATIVE = 4;

  public static final int MODIFICATION_OPTION_REVERSE_SIGN = 5;

  public static final int MAXIMUM_MODIFICATION = MODIFICATION_OPTION_REVERSE_SIGN;

  /**
   * Returned by getMaximumDataLength; equal to the largest allowed total digit count.
   */
  private static final int MAXIMUM_VALUE_LENGTH = 28;

  private int numberOfDigitsBeforeDecimalPoint;

  private int numberOfDigitsAfterDecimalPoint;

  private int signType;

  private boolean fractions;

  private int fractionDenominator;

  /**
   * Starts at -1, the same value readSpecializedData_V1 assigns; the FevValueEditSpec constructor
   * sets the dimensionless unit's ID instead.
   */
  private int fractionalUnitID = -1;

  private int modificationOption = MODIFICATION_OPTION_NONE;

  /**
   * Declares each message text that getLocalizedMaskString looks up, under the layout ID from
   * getMessageLayoutID, so the keys here and the lookup keys there must match exactly.
   */
  private static final String MESSAGE_SCRIPT =
      "^layout:" + FevValueInputSpecification.getMessageLayoutID() + "^"
      + "^view:messages:no translate^"
      + "^message:numeric digit mask character:#^"
      + "^message:numeric decimal point:.^"
      + "^message:numeric group separator:,^"
      + "^message:numeric minus sign:-^"
      + "^message:numeric credit sign:CR^"
      + "^message:numeric debit sign:DR^"
      + "^message:leading parenthesis:(^"
      + "^message:trailing parenthesis:)^"
      + "^/view^^/layout^";

  /**
   * Builds 9 digits before and 2 after the decimal point with a trailing minus sign; before is set
   * first, so its combined check sees after as 0 (9 + 0), and then after's check sees 9 + 2 = 11,
   * both within 28.
   */
  public static FevValueInputSpecification getDefaultValueInputSpecification()
  {
    FevValueInputSpecification valueInputSpecification = new FevValueInputSpecification();
    valueInputSpecification.setNumberOfDigitsBeforeDecimalPoint(DEFAULT_NUMBER_OF_DIGITS_BEFORE_DECIMAL_POINT);
    valueInputSpecification.setNumberOfDigitsAfterDecimalPoint(DEFAULT_NUMBER_OF_DIGITS_AFTER_DECIMAL_POINT);
    valueInputSpecification.setSignType(DEFAULT_SIGN_TYPE);
    return valueInputSpecification;
  }

  /**
   * Same as the default but with no decimal places, giving a whole-number mask such as
   * "###,###,###-".
   */
  public static FevValueInputSpecification getDefaultCountValueInputSpecification()
  {
    FevValueInputSpecification valueInputSpecification = new FevValueInputSpecification();
    valueInputSpecification.setNumberOfDigitsBeforeDecimalPoint(DEFAULT_NUMBER_OF_DIGITS_BEFORE_DECIMAL_POINT);
    valueInputSpecification.setNumberOfDigitsAfterDecimalPoint(0);
    valueInputSpecification.setSignType(1);
    return valueInputSpecification;
  }

  public FevValueInputSpecification()
  {
   setVersion(VALUE_INPUT_SPECIFICATION_VERSION);
  }

  /**
   * Assigns the fields directly without the setter range checks; modificationOption keeps its NONE
   * initializer.
   */
  public FevValueInputSpecification(int numberOfDigitsBeforeDecimalPoint,
                                    int numberOfDigitsAfterDecimalPoint,
                                    int signType,
                                    boolean fractions,
                                    int fractionDenominator,
                                    int fractionalUnitID)
  {
    setVersion(VALUE_INPUT_SPECIFICATION_VERSION);
    this.numberOfDigitsAfterDecimalPoint = numberOfDigitsAfterDecimalPoint;
    this.numberOfDigitsBeforeDecimalPoint = numberOfDigitsBeforeDecimalPoint;
    this.signType = signType;
    this.fractions = fractions;
    this.fractionDenominator = fractionDenominator;
    this.fractionalUnitID = fractionalUnitID;
  }

  /**
   * Takes the digit counts and sign type from the edit spec; fractions are switched off and the
   * unit is always the dimensionless one.
   */
  public FevValueInputSpecification(FevValueEditSpec valueEditSpec)
  {
    setVersion(VALUE_INPUT_SPECIFICATION_VERSION);
    this.numberOfDigitsAfterDecimalPoint = valueEditSpec.getNumberOfDigitsAfterDecimalPoint();
    this.numberOfDigitsBeforeDecimalPoint = valueEditSpec.getNumberOfDigitsBeforeDecimalPoint();
    this.signType = valueEditSpec.getSignType();
    this.fractions = false;
    this.fractionDenominator = 0;
    this.fractionalUnitID = FevUnitDefinitions.dimlessUnit.getUnitID();
  }

  @Override
  public int getMaximumDataLength()
  {
    return MAXIMUM_VALUE_LENGTH;
  }

  public void setNumberOfDigitsBeforeDecimalPoint(int numberOfDigitsBeforeDecimalPoint)
  {
    // Checks the new value plus the current after-decimal count, so the order in which the two
    // setters are called affects which total is tested.
    if (numberOfDigitsBeforeDecimalPoint + this.numberOfDigitsAfterDecimalPoint > FevValueInputSpecification.MAXIMUM_NUMBER_OF_DIGITS)
    {
      Log.fatal("Maximum number of digits(%d) exceeded. Attempt to set %d.%d.",
                FevValueInputSpecification.MAXIMUM_NUMBER_OF_DIGITS, numberOfDigitsBeforeDecimalPoint,
                numberOfDigitsAfterDecimalPoint);
    }
    this.numberOfDigitsBeforeDecimalPoint = numberOfDigitsBeforeDecimalPoint;
  }

  public void setNumberOfDigitsAfterDecimalPoint(int numberOfDigitsAfterDecimalPoint)
  {
    // Checks the 14-place limit and then the combined 28-digit total, using the current
    // before-decimal count.
    if (numberOfDigitsAfterDecimalPoint > MAXIMUM_NUMBER_OF_DIGITS_AFTER_DECIMAL_POINT)
    {
      Log.fatal("Attempt to set number of digits after decimal to %d which is larger than maximum %d",
                numberOfDigitsAfterDecimalPoint, MAXIMUM_NUMBER_OF_DIGITS_AFTER_DECIMAL_POINT);
    }
    if (this.numberOfDigitsBeforeDecimalPoint + numberOfDigitsAfterDecimalPoint > FevValueInputSpecification.MAXIMUM_NUMBER_OF_DIGITS)
    {
      Log.fatal("Maximum number of digits(%d) exceeded. Attempt to set %d.%d.",
                FevValueInputSpecification.MAXIMUM_NUMBER_OF_DIGITS, numberOfDigitsBeforeDecimalPoint,
                numberOfDigitsAfterDecimalPoint);
    }
    this.numberOfDigitsAfterDecimalPoint = numberOfDigitsAfterDecimalPoint;
  }

  public int getNumberOfDigitsBeforeDecimalPoint()
  {
    return numberOfDigitsBeforeDecimalPoint;
  }

  public int getNumberOfDigitsAfterDecimalPoint()
  {
    return numberOfDigitsAfterDecimalPoint;
  }

  public int getSignType()
  {
    return signType;
  }

  public int getModificationOption()
  {
    return modificationOption;
  }

  /**
   * Cycles 0, 1, ..., 5 and back to 0; for example from REVERSE_SIGN (5) the increment gives 6,
   * which exceeds the maximum and wraps to NONE.
   */
  public void setNextModificationOption()
  {
    modificationOption++;
    if (modificationOption > MAXIMUM_MODIFICATION)
    {
      modificationOption = MODIFICATION_OPTION_NONE;
    }
  }

  /**
   * Returns the caller's instance unchanged when no rule applies, the shared FevValue.VALUE_ZERO
   * for the zeroing rules, and a fresh copy whenever a sign is toggled, so the passed value is
   * never toggled in place.
   */
  public FevValue modifyValue(FevValue value)
  {
    switch (modificationOption)
    {
      case MODIFICATION_OPTION_FORCE_TO_ZERO_IF_NEGATIVE:
        if (value.isNegative())
        {
          return FevValue.VALUE_ZERO;
        }
        return value;
      case MODIFICATION_OPTION_FORCE_TO_ZERO_IF_POSITIVE:
        if (value.isPositive())
        {
          return FevValue.VALUE_ZERO;
        }
        return value;
      case MODIFICATION_OPTION_FORCE_TO_POSITIVE:
        if (value.isNegative())
        {
          FevValue toggledValue = new FevValue(value);
          toggledValue.toggleSign();
          return toggledValue;
        }
        return value;
      case MODIFICATION_OPTION_FORCE_TO_NEGATIVE:
        if (value.isPositive())
        {
          FevValue toggledValue = new FevValue(value);
          toggledValue.toggleSign();
          return toggledValue;
        }
        return value;
      // Always copies and toggles, whatever the current sign.
      case MODIFICATION_OPTION_REVERSE_SIGN:
      {
        FevValue toggledValue = new FevValue(value);
        toggledValue.toggleSign();
        return toggledValue;
      }
      case MODIFICATION_OPTION_NONE:
        return value;
      default:
        Log.fatal("Unknown value modification option: %d", modificationOption);
        // Reached only if modificationOption holds a value outside 0 to 5, which
        // setModificationOption logs as fatal.
        return null;
    }
  }

  public void setModificationOption(int modificationOption)
  {
    if (modificationOption < MODIFICATION_OPTION_NONE || modificationOption > MAXIMUM_MODIFICATION)
    {
      Log.fatal("Attempt to set to invalid force to zero option. %d", modificationOption);
    }
    this.modificationOption = modificationOption;
  }

  public boolean isFractions()
  {
    return fractions;
  }

  public int getFractionDenominator()
  {
    return fractionDenominator;
  }

  public int getFractionalUnitID()
  {
    return fractionalUnitID;
  }

  @Override
  public FevEditSpec getEditSpec(FevDBState dbState)
  {
    return new FevValueEditSpec(numberOfDigitsBeforeDecimalPoint,
                                numberOfDigitsAfterDecimalPoint,
                                signType,
                                fractions,
                                fractionDenominator,
                                fractionalUnitID);
  }

  /**
   * Accepted codes are those getLocalizedMaskString handles: 0 no sign, 1 trailing minus, 2 credit
   * text, 3 debit text, 4 surrounding parentheses.
   */
  public void setSignType(int signType)
  {
    if (signType != 0
        && signType != 1
        && signType != 2
        && signType != 3
        && signType != 4)
    {
      Log.fatal("Unknown sign type: %d", signType);
    }
    this.signType = signType;
  }

  /**
   * Length of the localized mask, including group separators, decimal point and sign characters;
   * with the default script, 9.2 with a minus gives "###,###,###.##-", length 15.
   */
  public int getDisplayLength()
  {
    return getLocalizedMaskString().length();
  }

  public FevValueEditSpec getValueEditSpec()
  {
    return new FevValueEditSpec(numberOfDigitsBeforeDecimalPoint,
                                numberOfDigitsAfterDecimalPoint,
                                signType,
                                fractions,
                                fractionDenominator,
                                fractionalUnitID);
  }

  public FevString getLocalizedMaskString()
  {
    // Only the first character of each single-character message is used; the credit and debit
    // texts are kept whole so multi-character signs survive.
    FevChar numericChar = FevLayoutScriptManager.getMessageText(this.getMessageLayoutID(),
                                                                "numeric digit mask character").charAt(0);
    FevChar decimalPointChar = FevLayoutScriptManager.getMessageText(this.getMessageLayoutID(),
                                                                     "numeric decimal point").charAt(0);
    FevChar groupSeparatorChar = FevLayoutScriptManager.getMessageText(this.getMessageLayoutID(),
                                                                       "numeric group separator").charAt(0);
    FevString creditSign = FevLayoutScriptManager.getMessageText(this.getMessageLayoutID(),
                                                                 "numeric credit sign");
    FevString debitSign = FevLayoutScriptManager.getMessageText(this.getMessageLayoutID(),
                                                                "numeric debit sign");
    FevChar minusSignChar = FevLayoutScriptManager.getMessageText(this.getMessageLayoutID(),
                                                                  "numeric minus sign").charAt(0);
    FevChar leadingParenthesisChar = FevLayoutScriptManager.getMessageText(this.getMessageLayoutID(),
                                                                           "leading parenthesis").charAt(0);
    FevChar trailingParenthesisSignChar = FevLayoutScriptManager.getMessageText(this.getMessageLayoutID(),
                                                                                "trailing parenthesis").charAt(0);

    FevStringBuilder maskBuilder = new FevStringBuilder();
    // Inserts a group separator before a digit when the digits remaining from it to the decimal
    // point are a multiple of 3; for 4 digits, i=1 gives (4-1)%3 = 0, producing "#,###".
    for (int i = 0; i < numberOfDigitsBeforeDecimalPoint; i++)
    {
      int modulus = (numberOfDigitsBeforeDecimalPoint - i) % 3;
      if (i > 0 && modulus == 0)
      {
        maskBuilder.append(groupSeparatorChar);
      }
      maskBuilder.append(numericChar);
    }

    FevString beforeDecimalPointMask = maskBuilder.toFevString();

    FevString leadingSign = FevString.EMPTY;
    FevString trailingSign = FevString.EMPTY;
    switch (signType)
    {
      case 0:
        // no sign shown
        break;
      case 1:
        trailingSign = new FevString(minusSignChar);
        break;
      case 2:
        trailingSign = creditSign;
        break;
      case 3:
        trailingSign = debitSign;
        break;
      case 4:
        leadingSign = new FevString(leadingParenthesisChar);
        trailingSign = new FevString(trailingParenthesisSignChar);
        break;
      default:
        Log.fatal("Unknown sign type: %d", this.signType);
    }
    // With no decimal places the decimal point character is left out entirely.
    if (this.numberOfDigitsAfterDecimalPoint == 0)
    {
      return leadingSign.concat(beforeDecimalPointMask).concat(trailingSign);
    }
    FevString afterDecimalPointMask = FevString.getCharRepetition(numericChar,
                                                                  this.numberOfDigitsAfterDecimalPoint);

    // Order is leading sign, grouped integer digits, decimal point, ungrouped fraction digits,
    // trailing sign.
    return leadingSign.concat(beforeDecimalPointMask).concat(decimalPointChar).concat(afterDecimalPointMask).concat(trailingSign);
  }

  @Override
  public FevValueInputSpecification copy()
  {
    // The no-argument constructor sets the current version before copyData overwrites the base and
    // specialized fields.
    FevValueInputSpecification copyValueInputMask = new FevValueInputSpecification();
    copyValueInputMask.copyData(this);
    return copyValueInputMask;
  }

  /**
   * Copies every specialized field including modificationOption, after the superclass copies its
   * own state.
   */
  protected void copyData(FevValueInputSpecification source)
  {
    super.copyData(source);
    this.numberOfDigitsAfterDecimalPoint = source.numberOfDigitsAfterDecimalPoint;
    this.numberOfDigitsBeforeDecimalPoint = source.numberOfDigitsBeforeDecimalPoint;
    this.signType = source.signType;
    this.fractions = source.fractions;
    this.fractionDenominator = source.fractionDenominator;
    this.fractionalUnitID = source.fractionalUnitID;
    this.modificationOption = source.modificationOption;
  }

  /**
   * Sets the field on the copy directly, skipping the setter's total-digit check; the original is
   * not changed.
   */
  public FevValueInputSpecification getCopyWithUpdatedPlacesBeforeDecimal(
      int updatedPlacesBeforeDecimal)
  {
    FevValueInputSpecification copy = this.copy();
    copy.numberOfDigitsBeforeDecimalPoint = updatedPlacesBeforeDecimal;
    return copy;
  }

  /**
   * Like the before-decimal variant, this writes the copy's field without the setter checks.
   */
  public FevValueInputSpecification getCopyWithUpdatedPlacesAfterDecimal(
      int updatedPlacesAfterDecimal)
  {
    FevValueInputSpecification copy = this.copy();
    copy.numberOfDigitsAfterDecimalPoint = updatedPlacesAfterDecimal;
    return copy;
  }

  /**
   * Advances the copy's sign type through 0 to 4, wrapping 4 back to 0, so the copy always has one
   * of the codes the mask builder handles.
   */
  public FevValueInputSpecification getCopyWithNextSignType()
  {
    FevValueInputSpecification copy = this.copy();
    copy.signType = signType + 1;
    if (copy.signType > 4)
    {
      copy.signType = 0;
    }
    return copy;
  }

  @Override
  public void writeSpecializedData(FevOutputStream out) throws FevStreamException
  {
    // Field order must match readSpecializedData_V3 exactly: after-decimal count first, then
    // before-decimal count, sign type, fractions flag, then three ints; the byte casts hold
    // because digit counts are at most 28 and sign types at most 4.
    out.writeByte((byte) numberOfDigitsAfterDecimalPoint);
    out.writeByte((byte) numberOfDigitsBeforeDecimalPoint);
    out.writeByte((byte) signType);
    out.writeBoolean(fractions);
    out.writeInt(fractionDenominator);
    out.writeInt(fractionalUnitID);
    out.writeInt(modificationOption);
  }

  @Override
  public void readSpecializedData(FevInputStream in) throws FevStreamException
  {
    // getVersion here is the version stored on this object before the call; the switch picks the
    // reader for that stored layout.
    switch (getVersion())
    {
      case 0:
        Log.fatal("Version 0 of Value Input Specification not valid");
        break;
      case 1:
        readSpecializedData_V1(in);
        break;
      case 2:
        readSpecializedData_V2(in);
        break;
      case 3:
        readSpecializedData_V3(in);
        break;
      default:
        Log.fatal("Unrecognized version for FevValueInputSpecification: %d", getVersion());
    }
    // Raising the version after reading means the object now describes itself as version 3,
    // matching what writeSpecializedData will produce.
    setVersion(VALUE_INPUT_SPECIFICATION_VERSION);
  }

  /**
   * Version 1 stored only digit counts and sign type; fraction fields get fixed defaults,
   * including unit ID -1.
   */
  private void readSpecializedData_V1(FevInputStream in) throws FevStreamException
  {
    numberOfDigitsAfterDecimalPoint = in.readByte();
    numberOfDigitsBeforeDecimalPoint = in.readByte();
    signType = in.readByte();
    fractions = false;
    fractionDenominator = 0;
    fractionalUnitID = -1;
  }

  /**
   * Version 2 adds the fraction fields but no modification option, so that field keeps whatever
   * value it already held, NONE on a freshly constructed object.
   */
  private void readSpecializedData_V2(FevInputStream in) throws FevStreamException
  {
    numberOfDigitsAfterDecimalPoint = in.readByte();
    numberOfDigitsBeforeDecimalPoint = in.readByte();
    signType = in.readByte();
    fractions = in.readBoolean();
    fractionDenominator = in.readInt();
    fractionalUnitID = in.readInt();
  }

  private void readSpecializedData_V3(FevInputStream in) throws FevStreamException
  {
    numberOfDigitsAfterDecimalPoint = in.readByte();
    numberOfDigitsBeforeDecimalPoint = in.readByte();
    signType = in.readByte();
    fractions = in.readBoolean();
    fractionDenominator = in.readInt();
    fractionalUnitID = in.readInt();
    modificationOption = in.readInt();
  }

  /**
   * Creates an empty specification and relies on the inherited read to fill it from the stream.
   */
  public static FevValueInputSpecification constructValueInputSpecificationFromInputStream(
      FevInputStream in) throws FevStreamException 
  {
    FevValueInputSpecification valueInputMask = new FevValueInputSpecification();
    valueInputMask.read(in);
    return valueInputMask;
  }

  public static FevString getStaticMessageScript()
  {
    return new FevString(MESSAGE_SCRIPT);
  }

  /**
   * The same ID names the layout in MESSAGE_SCRIPT and is passed to every message lookup in
   * getLocalizedMaskString.
   */
  public static String getMessageLayoutID()
  {
    return "ValueInputSpecificationMessages";
  }

}
