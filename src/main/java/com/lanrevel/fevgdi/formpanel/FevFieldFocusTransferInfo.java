package com.lanrevel.fevgdi.formpanel;

/** 
 * Class to store information about the state of field panels during
 * a transfer of the focus.
 */

public class FevFieldFocusTransferInfo
    {
    private int indexOfFieldLosingFocus;
    private int indexOfFieldGainingFocus;

    // Constructors

    /**
     * Constructor.
     */

    public FevFieldFocusTransferInfo()
	{
        // Losing index -3 is not -1, so an object built here reports isFieldLosingFocus true,
        // while gaining index -2 makes isFocusAlreadySet true and isFocusTransferred false.
        indexOfFieldLosingFocus = -3;
        indexOfFieldGainingFocus = -2;
        }


    /**
     * Constructor.
     *
     * @param   noFocus  True if there is no field on this form
     *                   that should initially get focus.
     */

    public FevFieldFocusTransferInfo(boolean noFocus)
	{
        /*
         * A value of -2 is used to indicate that the focus
         * has already been set.
         *
         * A value of -3 is used to indicate that that no 
         * field on the form should initially get focus.
         */

        indexOfFieldLosingFocus = -1;
        indexOfFieldGainingFocus = -3;
        }


    /**
     * Constructor.
     *
     * @param  indexOfFieldLosingFocus   Index of field losing focus. -1 if
     * no field losing focus.
     *
     * @param  indexOfFieldGainingFocus  Index of field gaining
     * focus. Value of -1 indicates edit panel gaining focus.
     */

    public FevFieldFocusTransferInfo(int indexOfFieldLosingFocus,
				     int indexOfFieldGainingFocus) 
	{

	// Values are stored unchecked. A gaining index of -2 or -3 is read as a sentinel, not as a
	// field index.
	this.indexOfFieldLosingFocus = indexOfFieldLosingFocus;
        this.indexOfFieldGainingFocus = indexOfFieldGainingFocus;
	}


    /**
     * Returns true if focus has already been transferred.
     */

    public boolean isFocusTransferred()
	{
        // -1, the edit panel, counts as transferred. Only the two sentinels do not.
        return indexOfFieldGainingFocus != -2 && indexOfFieldGainingFocus != -3;
	}


    /**
     * Returns true if focus has already been set.
     */

    public boolean isFocusAlreadySet()
	{
        return indexOfFieldGainingFocus == -2;
	}


    /**
     * Returns true if a field is losing focus.
     */

    public boolean isFieldLosingFocus()
	{
        // Only -1 means no field is losing focus. Every other value, including the sentinels,
        // reads as a field losing it.
        return indexOfFieldLosingFocus != -1;
	}


    /**
     * Returns index of field possibly getting focus. -1 if editing
     * panel should get focus.
     */

    public int getIndexOfFieldGainingFocus()
	{
        return indexOfFieldGainingFocus;
	}


    /**
     * Returns the index of the field possibly losing the focus. -1 if
     * no field is losing focus.
     */

    public int getIndexOfFieldLosingFocus()
	{
        return indexOfFieldLosingFocus;
	}
    } // End of class FevFieldFocusTransferInfo
