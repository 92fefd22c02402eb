package com.lanrevel.util;

import com.lanrevel.object.FevObject;

/**
 * Two values held together, such as the start and end of a layout state region. Either value may
 * be null. A pair is never changed after construction.
 */
public class FevPair<A, B> extends FevObject {
	private final A first;
	private final B second;

	public FevPair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}

	/**
	 * Pairs are equal when both values are equal, so pairs can sit in lists and maps without
	 * reaching the fatal FevObject.equals.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FevPair)) {
			return false;
		}
		FevPair<?, ?> comparee = (FevPair<?, ?>) o;
		return java.util.Objects.equals(first, comparee.first) && java.util.Objects.equals(second, comparee.second);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(first, second);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
