/*
 * Wraps an account name and compares, hashes and orders it by its normalized human form while
 * keeping the raw name for streaming and display. The normalized form is also URL-encoded to build
 * server container names: an "account-" prefix for live accounts and a "terminated-" name ending
 * in a timestamp. Names that differ only in what normalization removes are treated as equal and
 * map to the same container name.
 */
package com.lanrevel.fevmain;

import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;

public class FevAccountName extends FevObject implements FevStreamable {

	/**
	 * Shared empty name; isFilledIn returns false for it.
	 */
	public static final FevAccountName EMPTY_ACCOUNT_NAME = new FevAccountName();

	private FevString name;

	// default constructor is to create empty account names
	public FevAccountName() {
		name = FevString.EMPTY;
	}

	// backdoor for containerized accounts -- strips the container prefix and decodes the url-encoded rest
	public FevAccountName(String s, boolean isFromAccountContainer) {
		if (isFromAccountContainer) {
			// Drops the first 8 characters, the length of "account-", so s is expected to carry
			// that prefix before the rest is decoded.
			String urlName = s.substring("account-".length());
			name = FevString.decodeURL(urlName);
		} else {
			name = new FevString(s);
		}
	}
	
	public FevAccountName(String s) {
		this(s, false);
	}

	public FevAccountName(FevString n) {
		name = n;
	}

	public FevString getName() {
		return name;
	}

	public boolean isFilledIn() {
		// Checks the raw name, so only a zero-length name counts as unset.
		return name.length() > 0;
	}

	// check if account name refers to private, local server
	public boolean isLocalAccount() {
		return equals(FevLocalMain.PRIVATE_SERVER_ACCOUNT_NAME);
	}

	// returns the normalized account name in url encoding
	public String encodeForURL() {
		// Normalizing before encoding makes names that compare equal yield one URL form, and so
		// one container name.
		return name.reduceToNormalizedHumanForm().encodeForURL();
	}

	// get valid server container name for account container
	public String getAccountContainerName() {
		return "account-" + encodeForURL();
	}

	// generate a timestamped container name for the account termination purposes
	public String getAccountTerminatedContainerName() {
		FevTimestamp tm = new FevTimestamp();
		// The timestamp's time value in decimal, which makes the terminated name differ from the
		// live "account-" name.
		String s = (Long.valueOf(tm.getTime())).toString();
		return "terminated-" + encodeForURL() + "-" + s;
	}
	
	// object methods --------------------------

	@Override
	public boolean equals(Object o) {
		// Null and other types fail instanceof and give false.
		if (o instanceof FevAccountName == false)
			return false;
		return equals((FevAccountName) o);
	}

	public boolean equals(FevAccountName comparisonAccountName) {
		return name.reduceToNormalizedHumanForm().equals(comparisonAccountName.name.reduceToNormalizedHumanForm());
	}
	
	public boolean equals(String compareeString) {
		return equals(new FevAccountName(compareeString));
	}
	
	@Override
	public int hashCode() {
		// Hashes the same normalized form that equals uses, so equal names hash alike in
		// hash-based collections.
		return name.reduceToNormalizedHumanForm().hashCode();
	}

	public int compareTo(Object o) {
		// Any argument that is not a FevAccountName throws ClassCastException here.
		return compareTo((FevAccountName) o);
	}

	public int compareTo(FevAccountName comparisonAccountName) {
		return name.reduceToNormalizedHumanForm().compareTo(comparisonAccountName.name.reduceToNormalizedHumanForm());
	}

	public int compareToIgnoreCase(FevAccountName comparisonAccountName) {
		return name.reduceToNormalizedHumanForm().compareToIgnoreCase(comparisonAccountName.name.reduceToNormalizedHumanForm());
	}
	
	// streamable methods ----------------------

	public void write(FevOutputStream output) throws FevStreamException {
		// Streams the raw name, not the normalized one, so read restores the exact original text.
		name.write(output);
	}

	public void read(FevInputStream input) throws FevStreamException {
		name = FevString.constructFevStringFromInputStream(input);
	}

	public static FevAccountName constructFevAccountNameFromInputStream(FevInputStream input) throws FevStreamException {
		// Starts from the empty name, which read then replaces.
		FevAccountName newFevAccountName = new FevAccountName();
		newFevAccountName.read(input);
		return newFevAccountName;
	}

	// display methods -------------------------

	public String toString() {
		// Raw text, so two names that are equal may still print differently.
		return name.toString();
	}

	public FevString toFevString() {
		return name;
	}
}
