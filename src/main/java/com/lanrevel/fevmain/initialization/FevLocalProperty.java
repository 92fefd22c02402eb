/*
 * Keeps machine-local settings in memory: the last account, director number, IP address and hashed
 * local password, an opt-in flag, and usage statistics. The whole stored tree is loaded once into
 * localComplexProperty at construction, and a few of its values are mirrored in fields. Most
 * update methods change the tree and then immediately write all of it through
 * FevLocalPersistentProperties. setNewFlag changes memory only, so writeProperty or writeToDisk
 * must follow it for the change to reach the file.
 */
package com.lanrevel.fevmain.initialization;

import com.lanrevel.fev.fevatomic.FevTimestampField;
import com.lanrevel.fev.fevcalendar.FevTimestamp;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;

import java.util.Date;

public class FevLocalProperty extends FevObject {

    private FevLocalPersistentProperties localPersistentProperties;

    /**
     * In-memory copy of the whole stored tree. The usage getters read it directly, and every write
     * saves all of it.
     */
    private FevComplexProperty localComplexProperty;

    /**
     * True when the read returned no tree or the stored NewFlag was set. updateLocalProperty
     * stores NewFlag false but leaves this field unchanged.
     */
    private boolean newInstallation;

    private String lastIPAddress;

    private FevAccountName lastAccountName;

    /**
     * Stays 1 unless the last-session values are loaded and the file holds a LastDirector entry.
     */
    private int lastDirectorNumber = 1;
    
    private String hashedLocalPassword;
 
    /**
     * When reading throws, the constructor returns early. localComplexProperty is then not
     * assigned, and every field keeps its default.
     */
    private boolean errorReadingProperties;

    private boolean optIn;

    private static final String PROPERTY_NAME_LAST_IP = "LastIP";

    private static final String PROPERTY_NAME_LAST_ACCOUNT = "LastAccount";

    private static final String PROPERTY_NAME_LAST_DIRECTOR = "LastDirector";
    
    private static final String PROPERTY_NAME_NEW_FLAG = "NewFlag";

    private static final String PROPERTY_NAME_HASHED_LOCAL_PASSWORD = "HashedLocalPassword";

    private static final String PROPERTY_NAME_OPT_IN_STATUS = "OptInStatus";

    private static final String PROPERTY_NAME_USAGE_INFO_EMAIL_ADDRESS =
          "OptInEmailAddress";

    private static final String PROPERTY_NAME_USAGE_INFO_NUMBER_DATA_FORMS =
          "OptInNumberDataForms";

    @SuppressWarnings("unused")
    private static final String PROPERTY_NAME_USAGE_INFO_NUMBER_MASTER_FORMS =
          "OptInNumberMasterForms";

    @SuppressWarnings("unused")
    private static final String PROPERTY_NAME_USAGE_INFO_NUMBER_FISCAL_YEARS =
          "OptInNumberFiscalYears";

    private static final String PROPERTY_NAME_USAGE_INFO_NUMBER_SESSIONS =
          "OptInNumberSessions";

    /**
     * Holds the running sum that updateSessionStats builds and that updateForSampleSend resets to
     * 0.
     */
    private static final String PROPERTY_NAME_USAGE_INFO_TOTAL_DURATION =
          "OptInAverageDuration";

    private static final String PROPERTY_NAME_OPT_IN_SAMPLE_TIMESTAMP =
          "OptInSampleTimeStamp";

    /**
     * Assumes a property file may exist and tries to load it.
     */
    public FevLocalProperty() {
        
        this(true);

    }
    //******Constructor******
    //********************************
    public FevLocalProperty(boolean propertyExists) {

        // With propertyExists false, nothing is read. An empty tree is used and all fields keep
        // their defaults, so newInstallation stays false.
        localPersistentProperties = new FevLocalPersistentProperties();
        if (propertyExists) {
        initializeFromExistingLocalPropertyFile();
        } else {
        	localComplexProperty = new FevComplexProperty();
        }

    }

    private void initializeFromExistingLocalPropertyFile() {

        try {
            localComplexProperty = localPersistentProperties.readProperty(null);
        } catch (FevStreamException e) {
        	errorReadingProperties = true;
            return;
        }
        // A null tree is treated as a new installation. The NewFlag entry is set in memory only
        // and is not written here.
        if (localComplexProperty == null) {
            localComplexProperty = new FevComplexProperty();
            newInstallation = true;
            setNewFlag(true);
        } else {
            // Read property file values.
            newInstallation = localComplexProperty.getBooleanValue(PROPERTY_NAME_NEW_FLAG);
            optIn = localComplexProperty.getBooleanValue(PROPERTY_NAME_OPT_IN_STATUS);
            // Last-session values are loaded only when the stored NewFlag is false. Otherwise
            // lastAccountName stays null, and getLastAccountName falls back to the private-server
            // name.
            if (!newInstallation) {
            	
                lastAccountName = new FevAccountName(localComplexProperty.getStringValue(PROPERTY_NAME_LAST_ACCOUNT));
                lastDirectorNumber = localComplexProperty.getIntValue(PROPERTY_NAME_LAST_DIRECTOR, 1); // Default = 1.
                FevString lastIPAddressFevString = localComplexProperty.getStringValue(PROPERTY_NAME_LAST_IP);
                // toString is called directly on the stored value, which relies on LastIP and
                // HashedLocalPassword being present whenever NewFlag is false. updateLocalProperty
                // writes both in the same step that stores NewFlag false.
                lastIPAddress = lastIPAddressFevString.toString();
                FevString hashedLocalPasswordFevString =  localComplexProperty.getStringValue(PROPERTY_NAME_HASHED_LOCAL_PASSWORD);
                hashedLocalPassword = hashedLocalPasswordFevString.toString();
            }
        }
    }

    /**
     * The write happens only when the account, IP address or director number differs from the last
     * saved values. A new password alone does not trigger it. For example, the same account, the
     * same IP, director 1 and a different password store nothing and leave every field unchanged.
     */
    public void updateLocalProperty(FevAccountName lastAccountName, int lastDirectorNumber, String lastIPAddress, String hashedLocalPassword) throws FevStreamException {
    	
        // Null-aware comparison. Null against null counts as unchanged, and null against a value
        // counts as changed. equals is called only on a stored value that is not null.
        boolean accountNameChanged = ((this.lastAccountName == null && lastAccountName != null) || (this.lastAccountName != null && !this.lastAccountName.equals(lastAccountName)));
        boolean ipAddressChanged = ((this.lastIPAddress == null && lastIPAddress != null) || (this.lastIPAddress != null && !this.lastIPAddress.equals(lastIPAddress)));
        boolean directorNumberChanged =  (this.lastDirectorNumber != lastDirectorNumber);

        if (accountNameChanged || ipAddressChanged || directorNumberChanged ) {
            // lastAccountName must not be null here. The instance fields are updated after the
            // write, so later comparisons use the values last saved.
            localComplexProperty.putPropertyValue(lastAccountName.getName(), new String[] { PROPERTY_NAME_LAST_ACCOUNT });
            localComplexProperty.putPropertyValue(lastDirectorNumber, new String[] { PROPERTY_NAME_LAST_DIRECTOR });
            localComplexProperty.putPropertyValue(new FevString(lastIPAddress), new String[] { PROPERTY_NAME_LAST_IP });
            // Storing NewFlag false makes the next construction load these last-session values.
            localComplexProperty.putPropertyValue(false, new String[] { PROPERTY_NAME_NEW_FLAG });
            localComplexProperty.putPropertyValue( new FevString(hashedLocalPassword), new String[] { PROPERTY_NAME_HASHED_LOCAL_PASSWORD });
            localPersistentProperties.writeProperty(localComplexProperty);
            this.lastAccountName = lastAccountName;
            this.lastDirectorNumber = lastDirectorNumber;
            this.lastIPAddress = lastIPAddress;
            this.hashedLocalPassword = hashedLocalPassword;
        }
    }

    public void setOptInFlag(boolean optIn) throws FevStreamException {

        localComplexProperty.putPropertyValue(optIn, new String[] { PROPERTY_NAME_OPT_IN_STATUS });
        localPersistentProperties.writeProperty(localComplexProperty);

        // Set only after the write succeeds. The constructor reads the stored value back.
        this.optIn = optIn;

    }

    /**
     * Returns 0 when no count is stored.
     */
    public int getSessionCount() {

        return localComplexProperty.getIntValue(PROPERTY_NAME_USAGE_INFO_NUMBER_SESSIONS, 0);

    }

    public int getTotalSessionDuration() {

        return localComplexProperty.getIntValue(PROPERTY_NAME_USAGE_INFO_TOTAL_DURATION, 0);

    }

    /**
     * Adds one session and its duration, then writes the tree. For example, a stored count of 4
     * and total of 300 with a duration of 60 become 5 and 360.
     */
    public void updateSessionStats(int currentSessionDuration) throws FevStreamException {

        //update num sessions
        int sessionCount = this.getSessionCount();
        sessionCount++;
        localComplexProperty.putPropertyValue(sessionCount, new String[] { PROPERTY_NAME_USAGE_INFO_NUMBER_SESSIONS });

        //update total duration
        int totalSessionDuration = this.getTotalSessionDuration();
        totalSessionDuration += currentSessionDuration;
        localComplexProperty.putPropertyValue(totalSessionDuration, new String[] { PROPERTY_NAME_USAGE_INFO_TOTAL_DURATION});

        //persist
        localPersistentProperties.writeProperty(localComplexProperty);

    }

    /**
     * Counts a session but restarts the duration total. The count itself is not reset: 5 sessions
     * become 6, and the total becomes 0.
     */
    public void updateForSampleSend() throws FevStreamException {

        //update num sessions
        int sessionCount = this.getSessionCount();
        sessionCount++;
        localComplexProperty.putPropertyValue(sessionCount, new String[] { PROPERTY_NAME_USAGE_INFO_NUMBER_SESSIONS });

        //update duration
        localComplexProperty.putPropertyValue(0, new String[] { PROPERTY_NAME_USAGE_INFO_TOTAL_DURATION});

        //persist
        localPersistentProperties.writeProperty(localComplexProperty);

    }

    public FevTimestamp getLastSampleTimestamp() {

        // Returns null when no sample timestamp has been stored yet, which the check below
        // handles.
        FevTimestampField timestampField = (FevTimestampField) localComplexProperty.getPropertyFieldValue(PROPERTY_NAME_OPT_IN_SAMPLE_TIMESTAMP);

        if (timestampField == null) {
            // With no stored sample, this returns a timestamp built from Date(0), zero
            // milliseconds.
            return new FevTimestamp(new Date(0));
        }

        return timestampField.getTimestamp();

    }

    public void updateSampleTimestamp() throws FevStreamException {

        // A freshly constructed FevTimestamp is stored under the sample key and written at once.
        FevTimestampField timestampField = new FevTimestampField(null);
        timestampField.setTimestamp(new FevTimestamp());
        localComplexProperty.putPropertyValue(timestampField, new String[] { PROPERTY_NAME_OPT_IN_SAMPLE_TIMESTAMP });
        localPersistentProperties.writeProperty(localComplexProperty);

    }

    /**
     * Saves the in-memory tree as it is. This is needed after setNewFlag, which does not write.
     */
    public void writeProperty() throws FevStreamException  {
    	localPersistentProperties.writeProperty(localComplexProperty);
    }
    
    public void setNewFlag(boolean newFlag)  {
        // Changes memory only. No write happens here.
        localComplexProperty.putPropertyValue(newFlag, new String[] { PROPERTY_NAME_NEW_FLAG });
    }
    
    public void writeToDisk() throws FevStreamException {
    	// Performs the same write as writeProperty.
    	localPersistentProperties.writeProperty(localComplexProperty);
    }

	public boolean isErrorReadingProperties() {
		return errorReadingProperties;
	}

	public boolean isNewInstallation() {
		return newInstallation;
	}

	public String getLastIPAddress() {
		return lastIPAddress;
	}

	public boolean hasLastIPAddress() {
		// An empty string counts as no address.
		return lastIPAddress != null && lastIPAddress.length() != 0;
	}

	public FevAccountName getLastAccountName() {
		// An account name that is not filled in counts as absent, and the private-server name is
		// returned instead.
		if (hasLastAccountName()) {
			return lastAccountName;
		}
		return FevLocalMain.PRIVATE_SERVER_ACCOUNT_NAME;
	}

	public int getLastDirectorNumber() {
		return lastDirectorNumber;
	}

	public boolean hasLastAccountName() {
		return lastAccountName != null && lastAccountName.isFilledIn();
	}
	
	public boolean isOptIn() {
		return optIn;
	}

}
