/*
 * Holds the central side's outcome for one local transaction action: a validity flag, editing
 * messages, an optional sequence code and the database version assigned to the action. write and
 * read handle the four fields in one fixed order (boolean, messages, possibly-null string, long).
 * The static constructor builds an empty reply and fills it from a stream.
 */
package com.lanrevel.database.common.transaction;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;

public class FevClientTransactionActionReply implements FevStreamable {

	private boolean valid = false;
	/**
	 * Together with valid starting false, a reply nobody fills in streams as invalid with no
	 * messages.
	 */
	private FevEditingMessages editingMessages = FevEditingMessages.NO_MESSAGE;
	private FevString sequenceCode;
	private long dbVersion;

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public FevEditingMessages getEditingMessages() {
		return editingMessages;
	}

	public void setEditingMessages(FevEditingMessages editingMessages) {
		this.editingMessages = editingMessages;
	}

	public FevString getSequenceCode() {
		return sequenceCode;
	}

	public void setSequenceCode(FevString sequenceCode) {
		this.sequenceCode = sequenceCode;
	}

	public long getDBVersion() {
		return dbVersion;
	}

	public void setDBVersion(long dbVersion) {
		this.dbVersion = dbVersion;
	}

	@Override
	public void write(FevOutputStream out) throws FevStreamException {
		out.writeBoolean(valid);
		editingMessages.write(out);
		// sequenceCode may be null, so it alone uses the possibly-null writer and reader.
		out.writePossiblyNullFevString(sequenceCode);
		out.writeLong(dbVersion);
	}

	@Override
	public void read(FevInputStream in) throws FevStreamException {
		valid = in.readBoolean();
		editingMessages = FevEditingMessages.constructFevEditingMessagesFromInputStream(in);
		sequenceCode = in.readPossiblyNullFevString();
		// FevLocalTransaction overwrites this with the version it assigned to the action.
		dbVersion = in.readLong();
	}

	public static FevClientTransactionActionReply constructDBClientTransactionActionReplyFromInputStream(
			FevInputStream in) throws FevStreamException {
		FevClientTransactionActionReply reply = new FevClientTransactionActionReply();
		reply.read(in);
		return reply;
	}
}
