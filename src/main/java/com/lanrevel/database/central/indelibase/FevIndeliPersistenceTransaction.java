package com.lanrevel.database.central.indelibase;

import com.lanrevel.database.central.indelibase.store.FevFileIndeliStore;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Objects of this class accumulate a list of FevIndeliRecord objects and accumulate a list
 * of versions that will be closed out when the transaction ends. It supports the generation
 * of the commit stream buffer.
 */
public class FevIndeliPersistenceTransaction extends FevObject {

  /**
   * The indeli base this transaction works in.
   */
  private FevIndeliBase fevIndeliBase;

  /**
   * The records in this transaction.
   */
  private ArrayList<FevIndeliRecord> indeliRecords;

  /**
   * The transaction version bases.
   */
  private ArrayList<Long> transactionVersionBases;

  /**
   * Keep track of minimum transaction version base.
   */
  private Long minimumTransactionVersionBase = -1L;

  /**
   * The fev indeli store for this transaction.
   */
  private FevFileIndeliStore fevIndeliStore;

  /**
   * Construct an empty transaction object.
   *
   * @param fevIndeliBase  the indeli base this operates in
   * @param fevIndeliStore the store this operates in.
   */
  public FevIndeliPersistenceTransaction(FevIndeliBase fevIndeliBase,
    FevFileIndeliStore fevIndeliStore) {
    this.fevIndeliBase = fevIndeliBase;
    this.fevIndeliStore = fevIndeliStore;
    indeliRecords = new ArrayList<FevIndeliRecord>();
    transactionVersionBases = new ArrayList<Long>();
  } // Constructor

  /**
   * Is this a calendar transaction.
   *
   * @return true if a calendar transaction
   */
  public boolean isCalendarTransaction() {
    return fevIndeliStore.isCalendarStore();
  } // public boolean isCalendarTransaction()

  /**
   * Close out issued transaction version bases.
   */
  public void closeOutIssuedTransactionVersionBases() {
    // Check if this is a system transaction.
    if (fevIndeliStore.isSystemStore()) {
      // Only the first record's form type is checked. A system store transaction that starts with
      // a director form closes out nothing, matching the version controller, which never records
      // director form bases.
      if (indeliRecords != null &&
          indeliRecords.size() > 0) {
        // Check if delta is a director delta
        FevIndeliRecord firstIndeliRecord = indeliRecords.get(0);
        FevString formType = firstIndeliRecord.getFevFormType();
        if (formType.equals(FevFormAndFieldCharacteristics.DIRECTOR_FORM_TYPE)) {
          // Don't record anything for director form fevs
          return;
        } // if
      } // if
    } // if

    // Each base added through addTransactionVersionBase is closed out. A base the controller does
    // not hold is logged there as not found.
    Iterator<Long> versionBaseIterator = transactionVersionBases.iterator();
    while (versionBaseIterator.hasNext()) {
      long versionBase = versionBaseIterator.next();
      fevIndeliBase.getVersionController().closeOutIssuedDBVersions(versionBase);
    } // while
  } // closeOutIssuedTransactionVersionBases()

  /**
   * Add a version base confirm receipt of an issued version base.
   *
   * @param transactionVersionBase the transaction version base
   */
  public void addTransactionVersionBase(long transactionVersionBase) {
    transactionVersionBases.add(transactionVersionBase);
    // -1 means no base has been seen yet. Example: adding 1,000,050 then 1,000,010 leaves the
    // minimum at 1,000,010.
    if (minimumTransactionVersionBase < 0 ||
        transactionVersionBase < minimumTransactionVersionBase) {
      minimumTransactionVersionBase = transactionVersionBase;
    } // if
  } // public void addTransactionVersionBase(long transactionVersionBase)

  /**
   * Creates a new indeli record. Call this instead of the constructor so that the
   * persistence source can influence construction.
   *
   * @return a FevIndeliRecord with current default data
   */
  public FevIndeliRecord getNewRecord() {
    // The record joins the transaction when it is created, so it is written even if the caller
    // sets no fields. It starts from the store's getAllData defaults.
    FevIndeliRecord indeliRecord = new FevIndeliRecord(
        fevIndeliStore.getAllData());
    indeliRecords.add(indeliRecord);
    return indeliRecord;
  } // getNewRecord()

  /**
   * Add a pre-existing indeli record to the indeli transaction. Call this to support writing a stream in
   * a foreign format.
   *
   * @param indeliRecord an already existing indeli record
   */
  public void addRecord(FevIndeliRecord indeliRecord) {
    indeliRecords.add(indeliRecord);
  } // public void addRecord(FevIndeliRecord indeliRecord)

  /**
   * The total buffer length of the indeli records.
   *
   * @return a int.
   */
  public int length() {
    int length = 0;
    FevIndeliRecord indeliRecord;
    for (Iterator it = indeliRecords.iterator(); it.hasNext(); ) {
      indeliRecord = (FevIndeliRecord) it.next();
      length += indeliRecord.getBufferLength();
    } // for
    return length;
  } // length()

  /**
   * Gets the size of this transaction.
   *
   * @return size
   */
  public int size() {
    return indeliRecords.size();
  } // size()

  /**
   * Gets the stream out bytes for the entire indeli transaction.
   *
   * @return bytes
   */
  public byte[] getBytes() {

    int length = length();
    // The total length is only the initial capacity; the stream grows if the records write more
    // bytes. Records are streamed in the order they were added.
    ByteArrayOutputStream baos = new ByteArrayOutputStream(length);
    FevOutputStream out = FevOutputStream.getWrappedStream(baos);

    FevIndeliRecord indeliRecord;
    for (Iterator it = indeliRecords.iterator(); it.hasNext(); ) {
      indeliRecord = (FevIndeliRecord) it.next();
      indeliRecord.streamOut(out);
    } // for

    return baos.toByteArray();

  } // getBytes()

  /**
   * Sets the position of each record, starting at the given write position and
   * advancing by each record's buffer length.
   *
   * @param nextWritePosition the position where the transaction will be written
   */
  public void fixUpPositions(long nextWritePosition) {

    long recordPosition = nextWritePosition;

    FevIndeliRecord record;
    for (Iterator it = indeliRecords.iterator(); it.hasNext(); ) {
      record = (FevIndeliRecord) it.next();
      record.setRecordPosition(recordPosition);
      // The length is fixed before it is read, so each next position uses the updated length.
      // Example: starting at 4,096 with records of 100 and 60 bytes gives positions 4,096 and
      // 4,196.
      record.fixUpLength();
      recordPosition += record.getBufferLength();
    } // for

  } // fixUpPositions(long nextWritePosition)

  /**
   * Writes the transaction to its store and, unless it is a calendar store,
   * updates the central statistics.
   */
  public void write() {
    fevIndeliStore.writeTransaction(this);
    // Calendar transactions are written but not counted in the period activity statistics.
    if (!(fevIndeliStore.isCalendarStore()))
      incrementFormeverCentralStats();
  } // public void write()

  /**
   * Increments the period activity statistics for the records of this transaction.
   */
  private void incrementFormeverCentralStats() {
    int periodIndex;
    for (Iterator it = indeliRecords.iterator(); it.hasNext(); ) {
      FevIndeliRecord indeliRecord = (FevIndeliRecord) it.next();
      periodIndex = indeliRecord.getRecordDBState().getPeriodIndex();
      // This returns rather than skipping, so records after the first one with a period index of
      // 261 or more are not counted either.
      if (periodIndex >= 261)
        return; // don't write master form statistics forward
      FevCommonMain.getFevCentralInstanceMainFromCurrentThread().
          getCentralStats().incrementPeriodActivity(periodIndex);
    } // for
  } // incrementFormeverCentralStats()
} // class FevIndeliPersistenceTransaction
