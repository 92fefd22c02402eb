/*
 * Stores settings for one account instance in a single property file, whose location
 * FevInstanceDirectory derives from the account name and the URL-encoded instance string. Each
 * setter reads the whole stored tree, starts an empty tree if the read returns null, changes one
 * entry and writes the whole tree back. Each getter reads the tree again and extracts one value.
 * Nothing is cached between calls, so every call reads the file and every setter also writes it.
 */
package com.lanrevel.fevmain.initialization;

import com.lanrevel.fev.fevatomic.FevTimestampField;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevproperties.FevAtomicProperty;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevproperties.FevInstancePersistentProperties;
import com.lanrevel.fevproperties.FevProperty;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;

public class FevAccountInstancePersistentProperties extends
        FevInstancePersistentProperties {

    /**
     * Together with instanceURLEncodedString, this selects the directory that getPathName
     * resolves. Both are fixed at construction.
     */
    private FevAccountName accountName;
    private String instanceURLEncodedString;

    public FevAccountInstancePersistentProperties(FevAccountName accountName,
            String instanceURLEncodedString) {
        this.accountName = accountName;
        this.instanceURLEncodedString = instanceURLEncodedString;
    }

    protected String getFileName() {
        return "instanceproperties.prop";
    }

    protected String getPathName(String fileName) {
        return FevInstanceDirectory.getInstancePropertiesPathName(accountName,
                instanceURLEncodedString, fileName);
    }

    /**
     * Book entries are grouped under "instanceBooks". For example, book "Ledger" uses the key
     * "instanceBooks/Ledger". setBookText and getBookText both build the key here, so they always
     * address the same entry.
     */
    private String getBookPropertyPathName(String bookName) {
        return "instanceBooks/" + bookName;
    }

    public void setBookText(String bookName, FevString bookText)
            throws FevStreamException {

        // If the read returns null, an empty tree is used instead, so the first setter call still
        // has somewhere to put its value.
        FevComplexProperty instanceProperty = readProperty(null);
        if (instanceProperty == null) {
            instanceProperty = new FevComplexProperty();
        }

        instanceProperty.putPropertyValue(bookText, getBookPropertyPathName(bookName));

        // The whole tree read above is written back, so the descriptions, books and creation time
        // already stored are kept.
        writeProperty(instanceProperty);

    }

    public FevString getBookText(String bookName) throws FevStreamException {

        FevComplexProperty instanceProperty = readProperty(null);

        return instanceProperty.getStringValue(getBookPropertyPathName(bookName));

    }

    public void setInstanceDescriptionText(FevString instanceDescriptionText)
            throws FevStreamException {

        FevComplexProperty instanceProperty = readProperty(null);
        if (instanceProperty == null) {
            instanceProperty = new FevComplexProperty();
        }

        // This is the top-level key that getInstanceDescriptionText reads back.
        instanceProperty.putPropertyValue(instanceDescriptionText, new String[] { "instanceDescription" });

        writeProperty(instanceProperty);

    }

    public FevString getInstanceDescriptionText() throws FevStreamException {

        FevComplexProperty instanceProperty = readProperty(null);

        return instanceProperty.getStringValue("instanceDescription");

    }

    public void setCreationDateTime()
            throws FevStreamException {

        FevComplexProperty instanceProperty = readProperty(null);
        if (instanceProperty == null) {
            instanceProperty = new FevComplexProperty();
        }

        // replaceOrAddProperty means a second call replaces the earlier creation entry instead of
        // adding another one with the same name.
        FevProperty creationDateTimeProperty = new FevAtomicProperty("instanceCreationDateTime",new FevTimestampField(null));

        instanceProperty.replaceOrAddProperty(creationDateTimeProperty);

        writeProperty(instanceProperty);

    }

    public FevTimestamp getCreationDateTime() throws FevStreamException {

        FevComplexProperty instanceProperty = readProperty(null);

        // The cast relies on the entry having been stored by setCreationDateTime as a
        // FevTimestampField.
        FevTimestampField creationTimestampField = (FevTimestampField) instanceProperty.getPropertyFieldValue("instanceCreationDateTime");

        return creationTimestampField.getTimestamp();

    }
    
}
