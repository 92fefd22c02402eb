/*
 * Pairs a text label with a FevBigByteArray payload and gives the two a stream format, the label
 * string first and then the data. Identity rests on the label alone: equals, hashCode and
 * compareTo look only at it, while getDigest also mixes in the data hash. Blobs are built from raw
 * bytes, from an existing byte array or from any FevStreamable serialized in memory. Encrypt,
 * decrypt and label changes return new blobs rather than altering this one. Static helpers map the
 * three Indelibase store types to short store names and store file names, and split persisted
 * account labels into a base and an offset.
 */
package com.lanrevel.fev.blobstuff;

import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.FevDigest;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

//A blob of data identified by a label

public class FevLabelledBlob extends FevObject implements FevStreamable, Comparable<FevLabelledBlob> {
    /**
     * Separates the base label from the numeric offset in persisted account labels, as read by
     * decodePersistedAccountStoreLabel.
     */
    public static final String CLOUD_STORAGE_PATH_SEPARATOR = "/";
    public static final String CLOUD_STORAGE_INDELIBASE_OFFSET_INDICATOR = "$";

    private static final long ZERO_PADDING_CONSTANT = 1000000000000000l;

    public static final String DIRECTOR_PREFIX = "director-";
    public static final String ACCOUNTING_PERIOD_PREFIX = "period-";
    public static final String REPORTS_DIRECTORY = "reports";

    /**
     * The store type codes double as indexes into storeName, so their order must match that array:
     * 0 is sys, 1 is cal, 2 is dat.
     */
    public static final int STORE_TYPE_SYSTEM = 0;
    public static final int STORE_TYPE_CALENDAR = 1;
    public static final int STORE_TYPE_DATA = 2;

    private static final String[] storeName = {"sys", "cal", "dat"};

    /**
     * Looks the name up by array index, so a type outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException instead of being logged.
     */
    public static final String getFormeverDataStoreNameFromStoreType(int dataType) {
        return storeName[dataType];
    }

    /**
     * Matches the exact file name, case included. Any other name is reported through Log.fatal
     * and, if that returns, yields -1.
     */
    public static final int getStoreTypeFromFileName(String fileName) {
        if (fileName.equals("IndeliStoreSystem.ib"))
            return STORE_TYPE_SYSTEM;
        else if (fileName.equals("IndeliStoreCalendar.ib"))
            return STORE_TYPE_CALENDAR;
        else if (fileName.equals("IndeliStoreData.ib"))
            return STORE_TYPE_DATA;
        Log.fatal("Unknown file name: %s", fileName);
        return -1;
    }

    /**
     * Inverse of getStoreTypeFromFileName; an unknown type is reported through Log.fatal and null
     * is returned.
     */
    public static final String getFileNameFromStoreType(int storeType) {
        String result = null;

        switch (storeType) {
            case STORE_TYPE_SYSTEM:
                result = "IndeliStoreSystem.ib";
                break;
            case STORE_TYPE_CALENDAR:
                result = "IndeliStoreCalendar.ib";
                break;
            case STORE_TYPE_DATA:
                result = "IndeliStoreData.ib";
                break;
            default:
                Log.fatal("Unknown store type: %d", storeType);
                return null;
        }

        return result;
    }

    public static final boolean isFileAnIndelibaseStore(String fileName) {
        return (fileName.equals("IndeliStoreSystem.ib") || fileName.equals("IndeliStoreCalendar.ib") || fileName.equals("IndeliStoreData.ib"));
    }

    public static String getAccountContainerName(FevAccountName accountName) {
        return accountName.getAccountContainerName();
    }

    public static String getUnactivatedRegistrationContainerName() {
        return "registration";
    }

    /**
     * Splits at the last separator, so only the final segment is the offset: "acct/data/12" gives
     * the base "acct/data" and the offset 12. A non-numeric tail makes Long.valueOf throw
     * NumberFormatException.
     */
    public static FevPair<String, Long> decodePersistedAccountStoreLabel(String label) {
        int index = label.lastIndexOf(CLOUD_STORAGE_PATH_SEPARATOR);
        if (index == -1) Log.fatal("Bad label for persisted account storage: %s", label);
        String baseLabel = label.substring(0, index);
        String offsetString = label.substring(index + 1);
        return new FevPair<>(baseLabel, Long.valueOf(offsetString).longValue());
    }

    private String label;
    private FevBigByteArray data;

    private FevLabelledBlob() {
    }

    public FevLabelledBlob(String label, FevBigByteArray data) {
        this.label = label;
        this.data = data;
    }

    public FevLabelledBlob(String label, byte[] byteData) {
        this.label = label;
        this.data = new FevBigByteArray();
        data.append(byteData);
    }

    /**
     * Serializes the streamable into an in-memory buffer and keeps the resulting bytes as the
     * payload; a stream failure is reported through Log.fatal.
     */
    public FevLabelledBlob(String label, FevStreamable streamable) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FevOutputStream out = FevOutputStream.getWrappedStream(baos);
        try {
            streamable.write(out);
            // Flushing before toByteArray makes sure that output still held by the wrapper reaches
            // baos.
            out.flushStream();
        } catch (FevStreamException e) {
            Log.fatal("Exception writing streamable to stream to make FevLabelledBlob: %s", label);
        }

        byte[] streamableData = baos.toByteArray();

        this.label = label;
        this.data = new FevBigByteArray();
        data.append(streamableData);
    }

    public long length() {
        return data.length();
    }

    public FevInputStream getInputStream() {
        // Reads only the bytes returned by getFirstSegmentData, so the stream covers the first
        // segment of the payload.
        ByteArrayInputStream bais = new ByteArrayInputStream(getMutableData().getFirstSegmentData());

        return FevInputStream.getWrappedStream(bais);
    }

    /**
     * Hashes the label alone, in line with equals, so two blobs with the same label but different
     * data share a hash and compare equal.
     */
    public int hashCode() {
        return label.hashCode();
    }

    public int compareTo(FevLabelledBlob labelledBlobToCompareTo) {
        return getLabel().compareTo(labelledBlobToCompareTo.getLabel());
    }

    public String getDigest() {
        //Hashcode could be negative or positive

        //The label hash is added to the data hash
        int labelHash = label.hashCode();
        // Example: a label hash of 5 and a data hash of 10 give 15, and its decimal text "15" is
        // what gets MD5-digested. A change to either the label or the data therefore usually
        // changes the digest.
        long dataHash = labelHash + data.hash();

        Long longObject = dataHash;
        String longString = longObject.toString();
        return FevDigest.getMD5DigestString(longString.getBytes());
    }

    public FevLabelledBlob getCopyWithUpdatedLabel(String updatedLabel) {
        // The payload object is passed on, not copied, so both blobs hold the same FevBigByteArray
        // instance.
        return new FevLabelledBlob(updatedLabel, data);
    }

    public boolean equals(Object o) {
        if (!(o instanceof FevLabelledBlob)) return false;

        FevLabelledBlob comparee = (FevLabelledBlob) o;

        //only the labels are compared
        return (comparee.getLabel().equals(label));
    }


    public String getLabel() {
        return label;
    }

    public FevBigByteArray getData() {
        return data;
    }

    protected FevBigByteArray getMutableData() {
        return data;
    }

    /**
     * Stream format: the label string, then the payload's own encoding; read must consume the
     * fields in the same order.
     */
    public void write(FevOutputStream out) throws FevStreamException {
        out.writeString(label);
        data.write(out);
    }

    public void read(FevInputStream in) throws FevStreamException {
        label = in.readString();
        data = FevBigByteArray.constructFevBigByteArrayFromInputStream(in);
    }

    public static FevLabelledBlob constructFevLabelledBlogFromInputStream(FevInputStream in) throws FevStreamException {
        FevLabelledBlob labelledBlob = new FevLabelledBlob();
        labelledBlob.read(in);
        return labelledBlob;
    }

    public String toString() {
        // Gives for example "reports (42)" when the payload length is 42, or the label followed by
        // "null data" when no payload is set.
        if (data == null) return String.format("%s null data", label);

        return String.format("%s (%d)", label, data.length());
    }

    public FevLabelledBlob encrypt() {
        FevBigByteArray encryptedData = null;

        // Labels ending in .ib, such as the Indelibase store file names, take the IndeliStore
        // variant, and every other label uses the general encrypt. The result is a new blob with
        // the same label.
        if (label.endsWith(".ib")) {
            encryptedData = (data.encryptIndeliStoreData(8L));
        } else {
            encryptedData = (data.encrypt());
        }

        return new FevLabelledBlob(label, encryptedData);
    }

    public FevLabelledBlob decrypt() {
        FevBigByteArray decryptedData = null;

        // Chooses its variant by testing the same .ib suffix as encrypt, so a blob decrypts with
        // the matching variant only if its label is unchanged in between.
        if (label.endsWith(".ib")) {
            decryptedData = (data.decryptIndeliStoreData(8L));
        } else {
            decryptedData = (data.decrypt());
        }

        return new FevLabelledBlob(label, decryptedData);
    }

    public void dumpHash() {
        System.out.printf("Labelled Blob: %s %d %d\n", label, data.length(), data.hash());
    }
}
