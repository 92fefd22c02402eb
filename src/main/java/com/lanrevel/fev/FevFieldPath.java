/*
 * Represents a path as a short sequence of node indices, where an empty path means the whole form.
 * Builders such as addNode, append, truncate and pop leave the receiver unchanged. Each one copies
 * into a new path and re-adds nodes through addNodeDirectly, which checks the index limits for
 * each position and grows the array. Paths round-trip through streams as a length followed by each
 * index. They also round-trip through hashLong, which packs the length and indices into one long
 * that equals, hashCode and decodeFromHashLong all rely on.
 */
package com.lanrevel.fev;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.util.Log;

public class FevFieldPath extends FevObject {

	/**
	 * Only the first length entries count; the array may hold spare slots.
	 */
	private short[] nodeIndices;

	private static final int CAPACITY = 3;

	private static final int MAXIMUM_LEVELS = 3;

	/**
	 * Upper bound checked only when the second node is added, that is while length is 1.
	 */
	private static final int HASH_RADIX_LEVEL_1 = 100000;

	/**
	 * Upper bound checked for every node other than the second.
	 */
	private static final int HASH_RADIX_LEVEL_2 = 700;

	private short length = 0;

	public FevFieldPath() {
		nodeIndices = new short[CAPACITY];
	}

	public FevFieldPath(int... indices) {

		int numberIndices = indices.length;

		if (numberIndices > MAXIMUM_LEVELS) {
			Log.fatal("Attempt to form illegal field path with %d nodes. Max is %d", numberIndices, MAXIMUM_LEVELS);
		}

		nodeIndices = new short[CAPACITY];

		for (int i = 0; i < indices.length; i++) {
			nodeIndices[i] = (short) indices[i];
		}

		length = (short) indices.length;
	}

	/**
	 * Returns a new path and leaves this one alone: (4).addNode(7) yields (4 7) while the original
	 * stays (4).
	 */
	public FevFieldPath addNode(int index) {
		FevFieldPath updatedFieldPath = copy();
		updatedFieldPath.addNodeDirectly(index);
		return updatedFieldPath;
	}

	/**
	 * Appends in place. The limit depends on position: the second node may go up to
	 * HASH_RADIX_LEVEL_1 and any other node up to HASH_RADIX_LEVEL_2. The array grows by one slot
	 * when full, and the level count is checked only after the node is stored.
	 */
	private void addNodeDirectly(int index) {

		// indices are stored as short, so values above Short.MAX_VALUE become negative

		if (length == 1 && index > HASH_RADIX_LEVEL_1) {
			Log.fatal("Attempt to add a sub form index (%d) that is over the maximum number of sub forms in a list (%d)",
					index, HASH_RADIX_LEVEL_1);
		} else if (length != 1 && index > HASH_RADIX_LEVEL_2) {
			Log.fatal("Attempt to add a field index (%d) that is over the maximum number fields in a form (%d)", index,
					HASH_RADIX_LEVEL_2);
		}

		short s = (short) index;

		if (length == nodeIndices.length) {

			short[] temp = nodeIndices;
			nodeIndices = new short[nodeIndices.length + 1];
			for (int i = 0; i < temp.length; i++) {
				nodeIndices[i] = temp[i];
			}

		}
		nodeIndices[length++] = s;

		if (length > MAXIMUM_LEVELS) {
			Log.fatal("Illegal field path formed with %d nodes. Max is 3", length);
		}

	}

	/**
	 * Adds each node of appendee to a copy in order, so (1) appended with (2 3) gives (1 2 3);
	 * each node is checked against the limit for its new position.
	 */
	public FevFieldPath append(FevFieldPath appendee) {

		FevFieldPath combinedPath = copy();

		for (int i = 0; i < appendee.length(); i++) {
			combinedPath.addNodeDirectly(appendee.getNodeIndex(i));
		}

		return combinedPath;
	}


	public int getNodeIndex(int i) {
		return nodeIndices[i];
	}

	public int length() {
		return length;
	}

	/**
	 * Re-adds nodes through addNodeDirectly instead of copying the array, so the copy's length is
	 * rebuilt and the limits run again.
	 */
	private FevFieldPath copy() {

		FevFieldPath path = new FevFieldPath();

		path.nodeIndices = new short[nodeIndices.length];
		for (int i = 0; i < length; i++) {
			short nodeIndice = nodeIndices[i];
			path.addNodeDirectly(nodeIndice);
		}

		return path;
	}

	/**
	 * Drops the last node into a new path: (1 2 3) becomes (1 2).
	 */
	public FevFieldPath truncate() {

		if (length == 0) {
			Log.fatal("Can't remove the last index from a path with no nodes");
		}

		FevFieldPath path = new FevFieldPath();

		path.nodeIndices = new short[nodeIndices.length];
		for (int i = 0; i < length - 1; i++) {
			short nodeIndice = nodeIndices[i];
			path.addNodeDirectly(nodeIndice);
		}

		path.length = (short) (length - 1);

		return path;
	}

	/**
	 * Drops the first node into a new path: (1 2 3) becomes (2 3), so the old second node is now
	 * checked against the non-second limit.
	 */
	public FevFieldPath pop() {

		if (length == 0) {
			Log.fatal("Can't pop a path that has no nodes nodes: %s", this);
		}

		FevFieldPath path = new FevFieldPath();

		path.nodeIndices = new short[nodeIndices.length];
		for (int i = 1; i < length; i++) {
			short nodeIndice = nodeIndices[i];
			path.addNodeDirectly(nodeIndice);
		}

		path.length = (short) (length - 1);

		return path;
	}

	@Override
	public String toString() {

		String s = "Path: ";
		if (length == 0) {
			s = s + "whole form";
		} else {
			for (int i = 0; i < length; i++) {
				short nodeIndice = nodeIndices[i];
				s = s + nodeIndice + " ";
			}
		}

		return s;
	}

	/**
	 * Builds a compact text key from the count, a colon and comma-separated indices: (2 5) gives
	 * 2:2,5, and the empty path gives 0.
	 */
	public FevString getSignature() {

		FevStringBuilder sb = new FevStringBuilder();
		if (length == 0) {
			sb.append(0);
		} else {
			sb.append(length);
			sb.append(FevChar.COLON);
			for (int i = 0; i < length; i++) {
				if (i != 0) {
					sb.append(FevChar.COMMA);
				}
				short nodeIndice = nodeIndices[i];
				sb.append(nodeIndice);
			}
		}

		return sb.toFevString();

	}

	/**
	 * Writes the length as a short, then each index as a short; read expects exactly this order.
	 */
	public void write(FevOutputStream out) throws FevStreamException {

		out.writeShort(length);
		for (int i = 0; i < length; i++) {
			out.writeShort(nodeIndices[i]);
		}
	}

	public void read(FevInputStream in) throws FevStreamException {

		length = in.readShort();

		// Sized exactly to the stored length, so any later addNodeDirectly call grows the array.
		nodeIndices = new short[length];

		for (int i = 0; i < nodeIndices.length; i++) {
			nodeIndices[i] = in.readShort();
		}
	}

	static public FevFieldPath constructFevFieldPathFromInputStream(FevInputStream in) throws FevStreamException {

		FevFieldPath fieldPath = new FevFieldPath();
		fieldPath.read(in);

		return fieldPath;

	}

	/**
	 * Once lengths match, equality rests on the packed value from hashLong.
	 */
	public boolean equals(FevFieldPath comparee) {
		if (length != comparee.length) {
			return false;
		}

		return hashLong() == comparee.hashLong();

	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FevFieldPath)) {
			return false;
		}

		return equals((FevFieldPath) o);
	}

	@Override
	public int hashCode() {
		long h = hashLong();
		// Folds the high and low 32 bits of the packed value together.
		return (int) (h ^ (h >>> 32));
	}

	//
	// hash stuff using hashLong method
	//

	private static long HASH_RADIX = 1000000L;

	/**
	 * Packs the path as length + index0*16 + index1*16*HASH_RADIX + index2*16*HASH_RADIX^2, with
	 * -1 for the empty path. For example, (2 5) gives 2 + 32 + 80,000,000 = 80,000,034. Short
	 * indices stay below HASH_RADIX, so the fields do not overlap.
	 */
	public long hashLong() {

		if (length == 0) {
			return -1;
		}

		// the lowest 4 bits hold the length so paths of different lengths stay distinct
		long hashLong = length;
		hashLong += nodeIndices[0] * 16;

		if (length > 1) {
			hashLong += nodeIndices[1] * 16 * HASH_RADIX;
		}
		if (length > 2) {
			hashLong += nodeIndices[2] * 16 * HASH_RADIX * HASH_RADIX;
		}

		return hashLong;
	}

	/**
	 * Reverses hashLong by peeling off the highest field first. For 80,000,034, the top field is
	 * 0; dividing by 16*HASH_RADIX gives 5 with remainder 34; then 34 / 16 gives 2, and 34 % 16
	 * gives the length 2.
	 */
	public static FevFieldPath decodeFromHashLong(long hashLong) {

		if (hashLong == -1) {
			return new FevFieldPath();
		}

		int value2 = (int) (hashLong / (16 * HASH_RADIX * HASH_RADIX));
		hashLong %= (16 * HASH_RADIX * HASH_RADIX);

		int value1 = (int) (hashLong / (16 * HASH_RADIX));
		hashLong %= (16 * HASH_RADIX);

		int value0 = (int) (hashLong / 16);
		int length = (int) (hashLong % 16);

		FevFieldPath fieldPath = new FevFieldPath();
		fieldPath.nodeIndices = new short[CAPACITY];

		fieldPath.nodeIndices[0] = (short) value0;
		fieldPath.nodeIndices[1] = (short) value1;
		fieldPath.nodeIndices[2] = (short) value2;

		fieldPath.length = (short) length;

		return fieldPath;

	}

}
