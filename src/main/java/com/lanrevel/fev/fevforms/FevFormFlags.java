/*
 * Packs form status flags into a 16-bit short, one named bit per flag, with a static getter and
 * setter for each flag. Every getter and setter goes through three private helpers that test,
 * clear or replace one bit by index using the mask table. No state is kept between calls, so
 * callers must store the short that a setter returns.
 */
package com.lanrevel.fev.fevforms;

public class FevFormFlags
{
	private final static int		POSTED_BIT				= 0;
	private final static int		VOIDED_BIT				= 1;
	private final static int		CONVERTED_BIT			= 2;
	private final static int		UNFINISHED_BIT			= 3;
	private final static int		INACTIVE_BIT			= 4;
	private final static int		UNAUTHORIZED_BIT		= 5;
	private final static int		REACTIVATION_BIT		= 6;
	private final static int		AUXILIARY_BIT			= 7;

	/**
	 * Positions 8 to 11 and 15 carry no named flag here, and these high-order flags are numbered
	 * downwards from 14.
	 */
	private final static int		COPY_OF_POSTED_FORM_BIT	= 14;
	private final static int		NEW_FORM_BIT			= 13;
	private final static int		LOCKED_BIT				= 12;

	/**
	 * Entry i is the short with only bit i set, so index 15 holds 0x8000, which is negative as a
	 * short; an index outside 0 to 15 throws ArrayIndexOutOfBoundsException.
	 */
	private final static short[]	masks					= { (short) 0x0001, (short) 0x0002, (short) 0x0004, (short) 0x0008, (short) 0x0010, (short) 0x0020, (short) 0x0040, (short) 0x0080, (short) 0x0100, (short) 0x0200,
			(short) 0x0400, (short) 0x0800, (short) 0x1000, (short) 0x2000, (short) 0x4000, (short) 0x8000				};

	private static boolean isIndexedFlag(short flags, int flagIndex)
	{
		// Keeps only the indexed bit; for example isConverted on 0x0005 gives 0x0004 & 0x0005 =
		// 0x0004, which is non-zero, so the result is true.
		flags = (short) (masks[flagIndex] & flags);
		return flags != 0;
	}

	private static short resetIndexedFlag(short flags, int flagIndex)
	{
		// The complement is computed as an int and the compound assignment narrows it back to
		// short; for example clearing index 1 in 0x0003 leaves 0x0001.
		flags &= ~(masks[flagIndex]);

		return flags;
	}

	private static short setIndexedFlag(short flags, int flagIndex, boolean flagValue)
	{
		// Clearing first makes the result independent of the bit's old value: false leaves the bit
		// cleared, true ORs the mask back in, and the other bits are left as they were.
		flags = resetIndexedFlag(flags, flagIndex);

		if (flagValue)
		{
			flags |= masks[flagIndex];
		}

		return flags;
	}

	public static boolean isPosted(short flags)
	{
		return isIndexedFlag(flags, POSTED_BIT);
	}

	/**
	 * Returns a new value; the flags argument is a primitive, so the caller's copy is not changed
	 * in place.
	 */
	public static short setPosted(short flags, boolean posted)
	{
		return setIndexedFlag(flags, POSTED_BIT, posted);
	}

	public static boolean isReactivation(short flags)
	{
		return isIndexedFlag(flags, REACTIVATION_BIT);
	}

	public static short setReactivation(short flags, boolean posted)
	{
		return setIndexedFlag(flags, REACTIVATION_BIT, posted);
	}

	public static boolean isAuxiliary(short flags)
	{
		return isIndexedFlag(flags, AUXILIARY_BIT);
	}

	public static short setAuxiliary(short flags, boolean posted)
	{
		return setIndexedFlag(flags, AUXILIARY_BIT, posted);
	}

	public static boolean isVoided(short flags)
	{
		return isIndexedFlag(flags, VOIDED_BIT);
	}

	public static short setVoided(short flags, boolean voided)
	{
		return setIndexedFlag(flags, VOIDED_BIT, voided);
	}

	public static boolean isUnfinished(short flags)
	{
		return isIndexedFlag(flags, UNFINISHED_BIT);
	}

	public static short setUnfinished(short flags, boolean unfinished)
	{
		return setIndexedFlag(flags, UNFINISHED_BIT, unfinished);
	}

	public static boolean isInactive(short flags)
	{
		return isIndexedFlag(flags, INACTIVE_BIT);
	}

	public static short setInactive(short flags, boolean inactive)
	{
		return setIndexedFlag(flags, INACTIVE_BIT, inactive);
	}

	public static boolean isUnAuthorized(short flags)
	{
		return isIndexedFlag(flags, UNAUTHORIZED_BIT);
	}

	public static short setUnAuthorized(short flags, boolean inactive)
	{
		return setIndexedFlag(flags, UNAUTHORIZED_BIT, inactive);
	}

	public static short setConverted(short flags, boolean converted)
	{
		return setIndexedFlag(flags, CONVERTED_BIT, converted);
	}

	public static boolean isConverted(short flags)
	{
		return isIndexedFlag(flags, CONVERTED_BIT);
	}

	public static boolean isCopyOfPostedForm(short flags)
	{
		return isIndexedFlag(flags, COPY_OF_POSTED_FORM_BIT);
	}

	public static short setCopyOfPostedForm(short flags, boolean copyOfPostedForm)
	{
		return setIndexedFlag(flags, COPY_OF_POSTED_FORM_BIT, copyOfPostedForm);
	}

	public static boolean isNewForm(short flags)
	{
		return isIndexedFlag(flags, NEW_FORM_BIT);
	}

	public static short setNewForm(short flags, boolean newForm)
	{
		return setIndexedFlag(flags, NEW_FORM_BIT, newForm);
	}

	public static boolean isLocked(short flags)
	{
		return isIndexedFlag(flags, LOCKED_BIT);
	}

	public static short setLocked(short flags, boolean locked)
	{
		return setIndexedFlag(flags, LOCKED_BIT, locked);
	}

}
