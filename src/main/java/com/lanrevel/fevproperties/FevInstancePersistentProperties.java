/*
 * Reads and updates per-instance attributes (book texts, description, name, creation timestamp and
 * categorization path) kept in the property file that FevPersistentProperties locates through
 * getFileName. Each public setter runs the same read-modify-write cycle. readProperty(null) loads
 * the whole file as one complex property, and a new empty FevComplexProperty is used when no file
 * exists yet. A static helper then places the value, and writeProperty saves the tree. Getters
 * load the same way and delegate to the matching static helper, which callers can also apply
 * directly to a property tree already held in memory.
 */
package com.lanrevel.fevproperties;

import com.lanrevel.fev.fevatomic.FevTimestampField;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.text.FevString;

/**
 * The key constants name the children of the instance property; book texts are reached by slash
 * paths below INSTANCE_BOOKS_PROPERTY_NAME rather than as direct children.
 */
public abstract class FevInstancePersistentProperties extends FevPersistentProperties {
    protected static final String INSTANCE_NAME = "instanceName";
    protected static final String INSTANCE_BOOKS_PROPERTY_NAME = "instanceBooks";
    protected static final String INSTANCE_CREATION_DATE_TIME = "instanceCreationDateTime";
    protected static final String INSTANCE_DESCRIPTION = "instanceDescription";
    protected static final String INSTANCE_CATEGORIZATION_PATH = "instanceCategorizationPath";

    /**
     * Builds the path for one book, e.g. bookName "ledger" gives "instanceBooks/ledger".
     */
    private static String getBookPropertyPathName(String bookName) {
        return INSTANCE_BOOKS_PROPERTY_NAME + "/"+ bookName;
    }

    //Book
    public void setBookText(String bookName, FevString bookText) throws FevStreamException {
        // Loads the entire file content rather than a named child, so the writeProperty call below
        // replaces the file with the whole updated tree.
        FevComplexProperty instanceProperty = readProperty(null);
        if (instanceProperty == null) {
            instanceProperty = new FevComplexProperty();
        }
        setBookTextIntoProperty(instanceProperty, bookName, bookText);
        writeProperty(instanceProperty);
    }

    public FevString getBookText(String bookName) throws FevStreamException {
        // There is no null check here: when the file does not exist, readProperty returns null and
        // that null is handed to the helper as is.
        FevComplexProperty instanceProperty = readProperty(null);
        return getBookTextFromProperty(instanceProperty, bookName);
    }

    //Description
    public void setInstanceDescriptionText(FevString instanceDescriptionText) throws FevStreamException {
        FevComplexProperty instanceProperty = readProperty(null);
        if (instanceProperty == null) {
            instanceProperty = new FevComplexProperty();
        }
        setInstanceDescriptionTextIntoProperty(instanceProperty, instanceDescriptionText);
        writeProperty(instanceProperty);
    }

    public FevString getInstanceDescriptionText() throws FevStreamException {
        FevComplexProperty instanceProperty = readProperty(null);
        return getInstanceDescriptionTextFromProperty(instanceProperty);
    }

    //Name
    public FevString getInstanceName() throws FevStreamException {
        FevComplexProperty instanceProperty = readProperty(null);
        // Unlike the other getters, this one handles a missing file itself by printing a note to
        // standard output and returning null.
        if (instanceProperty == null) {
            System.out.println("Instance property is null");
            return null;
        }
        return getInstanceNameFromProperty(instanceProperty);
    }

    //Creation Datetime
    public void setCreationDateTime() throws FevStreamException {
        FevComplexProperty instanceProperty = readProperty(null);
        if (instanceProperty == null) {
            instanceProperty = new FevComplexProperty();
        }
        // A new FevTimestampField is stored on every call, and replaceOrAddProperty swaps it in
        // for any earlier creation time.
        setCreationDateTimeIntoProperty(instanceProperty);
        writeProperty(instanceProperty);
    }

    public FevTimestamp getCreationDateTime() throws FevStreamException {
        FevComplexProperty instanceProperty = readProperty(null);
        return getCreationDateTimeFromProperty(instanceProperty);
    }

    //Category Path
    public void setCategorizationPath(String categorizationPath) throws FevStreamException {
        FevComplexProperty instanceProperty = readProperty(null);
        if (instanceProperty == null) {
            instanceProperty = new FevComplexProperty();
        }
        setCategoryPathIntoProperty(instanceProperty, categorizationPath);
        writeProperty(instanceProperty);
    }

    public String getCategorizationPath() throws FevStreamException{
        FevComplexProperty instanceProperty = readProperty(null);
        return getCategorizationPathFromProperty(instanceProperty);
    }

    //Marshalling into property
        public static void setInstanceNameIntoProperty(FevComplexProperty instanceProperty, String instanceName){
        // The name is passed through FevString.decodeURL before storage, so callers supply it in
        // encoded form; it is wrapped in a FevDescription whose first argument is null.
        FevDescription nameDescription = new FevDescription(null, FevString.decodeURL(instanceName));
        FevProperty nameProperty = new FevAtomicProperty(INSTANCE_NAME, nameDescription);
        instanceProperty.replaceOrAddProperty(nameProperty);
    }

    public static FevString getInstanceNameFromProperty(FevComplexProperty instanceProperty){
        return instanceProperty.getStringValue(INSTANCE_NAME);
    }
    //Book Stuff
    public static void setBookTextIntoProperty(FevComplexProperty instanceProperty, String bookName, FevString bookText){
        // Uses the String path overload of putPropertyValue, while the description setter passes
        // its key as a one-element String array.
        instanceProperty.putPropertyValue(bookText, getBookPropertyPathName(bookName));
    }

    public static FevString getBookTextFromProperty(FevComplexProperty instanceProperty, String bookName){
        return instanceProperty.getStringValue(getBookPropertyPathName(bookName));
    }

    //Description

    public static void setInstanceDescriptionTextIntoProperty(FevComplexProperty instanceProperty, FevString instanceDescriptionText) {
        instanceProperty.putPropertyValue(instanceDescriptionText, new String[]{INSTANCE_DESCRIPTION});
    }

    public static FevString getInstanceDescriptionTextFromProperty(FevComplexProperty instanceProperty){
        return instanceProperty.getStringValue(INSTANCE_DESCRIPTION);
    }

    // Creation Date Time
    public static void setCreationDateTimeIntoProperty(FevComplexProperty instanceProperty) {
        FevProperty creationDateTimeProperty = new FevAtomicProperty(INSTANCE_CREATION_DATE_TIME, new FevTimestampField(null));
        instanceProperty.replaceOrAddProperty(creationDateTimeProperty);
    }

    public static FevTimestamp getCreationDateTimeFromProperty(FevComplexProperty instanceProperty){
        // The cast expects the INSTANCE_CREATION_DATE_TIME child to hold the FevTimestampField
        // that setCreationDateTimeIntoProperty writes; any other field type raises
        // ClassCastException.
        FevTimestampField creationTimestampField = (FevTimestampField)instanceProperty.getPropertyFieldValue(INSTANCE_CREATION_DATE_TIME);
        return creationTimestampField.getTimestamp();
    }

    //Categorization Path
    public static void setCategoryPathIntoProperty(FevComplexProperty instanceProperty, String categoryPath) {
        // The path is stored as plain text without URL decoding, unlike the instance name.
        FevProperty categorizationPathProperty = new FevAtomicProperty(INSTANCE_CATEGORIZATION_PATH, new FevDescription(null, new FevString(categoryPath)));
        instanceProperty.replaceOrAddProperty(categorizationPathProperty);
    }

    public static String getCategorizationPathFromProperty(FevComplexProperty instanceProperty){
        // Reverses setCategoryPathIntoProperty by casting the stored field back to FevDescription
        // and turning its internal FevString into a String.
        FevDescription categorizationPathDescription = (FevDescription)instanceProperty.getPropertyFieldValue(INSTANCE_CATEGORIZATION_PATH);
        return categorizationPathDescription.getInternalStringValue().toString();
    }

}
