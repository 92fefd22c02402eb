/*
 * Persists a property tree to one file per subclass; the subclass supplies the file name and how
 * it maps to a path. Reading runs readProperty, then readFromFile, then getFile: an absent file
 * yields null, and otherwise every byte is read and deserialized into a FevComplexProperty through
 * FevInputStream. Writing runs writeProperty and then writeToFile, which serializes through
 * FevOutputStream into memory first and then overwrites the file, creating it and its parent
 * directories when needed. The readOnly flag changes the mode that getFile uses to open existing
 * files.
 */
package com.lanrevel.fevproperties;

import com.lanrevel.fevmain.initialization.FevInstanceDirectory;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public abstract class FevPersistentProperties extends FevObject {
    /**
     * When true, getFile opens existing files with mode "r" instead of "rws".
     */
    protected boolean readOnly = false;

    protected abstract String getFileName();

    /**
     * Turns the file name into the path given to FevInstanceDirectory.getFile and quoted in log
     * messages.
     */
    protected abstract String getPathName(String fileName);

    protected boolean doCloudEncryption() {
        return true;
    }

    public void writeProperty(FevComplexProperty persistentProperty) throws FevStreamException {
        String fileName = getFileName();
        FevComplexProperty fileContents = readFromFile(fileName);
        if (fileContents == null) {
            fileContents = new FevComplexProperty("DIRECTOR_STATE");
        }
        fileContents.replaceOrAddProperty(persistentProperty);

        writeToFile(persistentProperty, fileName);
    }

    public FevComplexProperty readProperty(FevString propertyName) throws FevStreamException {
        // read the property file into fileContents
        // if propertyName is null, return fileContents
        // else return the subproperty at propertyName from fileContents
        FevComplexProperty fileContents = null;
        String fileName = getFileName();

        fileContents = readFromFile(fileName);

        if (fileContents == null) return null;

        // A null name returns the root read from the file; otherwise the named child is returned
        // cast to FevComplexProperty, so an atomic child at that name raises ClassCastException.
        if (propertyName == null) return fileContents;
        return (FevComplexProperty) fileContents.getProperty(propertyName);
    }

    private FevComplexProperty readFromFile(String fileName) throws FevStreamException {
        byte[] fileBytes = null;
        RandomAccessFile randomAccessPropertyFile =
                getFile(fileName, true); // Get the File;

        if (randomAccessPropertyFile == null) {
            return null;
        }
        // Must get a bytes from the file ...
        try {
            // The whole file is read into one array sized from the file's length.
            int dataLength = (int) randomAccessPropertyFile.length();
            fileBytes = new byte[dataLength];
            randomAccessPropertyFile.readFully(fileBytes);
        } catch (IOException e) {
            Log.fatal("Error reading property file. " + getPathName(fileName));
        } finally {
            try {
                // Closing in finally releases the file handle whether or not the read succeeded.
                randomAccessPropertyFile.close();
            } catch (IOException e) {
                Log.fatal("Error closing property file. " + getPathName(fileName));
            }
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(fileBytes);
        DataInputStream dis = new DataInputStream(bais);
        FevInputStream fevIS = new FevInputStream(dis);
        FevComplexProperty persistentProperty = new FevComplexProperty();
        try {
            persistentProperty.read(fevIS);
        } catch (FevStreamException e) {
            Log.fatalFevStreamExceptionThrow("Error reading property " + fileName + " from persistent property file");
        }

        return persistentProperty;
    }

    private void writeToFile(FevComplexProperty persistentProperty, String fileName) throws FevStreamException {
        byte[] fileBytes = null;
        String propertyName = persistentProperty.getPropertyName();

        // serialize the property (persistentProperty) into a byte array
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        FevOutputStream fevOS = new FevOutputStream(dos);

        try {
            persistentProperty.write(fevOS);
        } catch (FevStreamException e) {
            Log.fatalFevStreamExceptionThrow("Error writing property " + propertyName + " to persistent property file");
        }
        // Serialization completes in memory before getFile opens the file, so the file is opened
        // only once all the bytes are ready.
        fileBytes = baos.toByteArray();

        // Must write the bytes to the file ...
        RandomAccessFile randomAccessPropertyFile =
                getFile(fileName, false); // Get the File;
        try {
            // setLength runs before the write so that no stale tail is left: with an old 120-byte
            // file and 80 new bytes, the length becomes 80 and the write from position 0 fills it
            // exactly.
            randomAccessPropertyFile.setLength(fileBytes.length);
            randomAccessPropertyFile.write(fileBytes);
        } catch (IOException e) {
            Log.fatalFevStreamExceptionThrow("Error writing property file. " + getPathName(fileName));
        } finally {
            try {
                randomAccessPropertyFile.close();
            } catch (IOException e) {
                Log.fatal("Error closing property file. " + getPathName(fileName));
            }
        }
    }

    private RandomAccessFile getFile(String fileName, boolean mustExist) throws FevStreamException {
        // resolve the path name of the property file

        String pathName = getPathName(fileName);

        RandomAccessFile randomAccessPropertyFile = null;
        File propertyFile = FevInstanceDirectory.getFile(pathName);
        if (!propertyFile.exists()) {
            if (mustExist) {
                return null;
            }
            // create empty property file and make random access property file
            randomAccessPropertyFile = create(propertyFile);
        } else {
            // file exists, make random access file
            try {
                // Mode "rws" makes each write update both the file content and its metadata on the
                // storage device synchronously.
                String accessModifiers = "rws";
                if (readOnly) {
                    accessModifiers = "r";
                }
                randomAccessPropertyFile = new RandomAccessFile(propertyFile, accessModifiers);
            } catch (FileNotFoundException e) {
                // A failed open is printed, and null is returned; readFromFile treats that null
                // like a missing file.
                System.out.printf("error (%s) getting random access file from file %s" + System.lineSeparator(), e, pathName);
            }
        }
        return randomAccessPropertyFile;
    }

    private RandomAccessFile create(File propertyFile) throws FevStreamException {
        RandomAccessFile randomAccessPropertyFile = null;
        try {
            String parentDirectory = propertyFile.getParent();
            File parentDirectoryFile = new File(parentDirectory);
            // Parent directories are created first so that createNewFile can succeed for a path
            // inside a directory tree that does not yet exist.
            parentDirectoryFile.mkdirs();
            propertyFile.createNewFile(); // creates the empty file
            randomAccessPropertyFile = new RandomAccessFile(propertyFile, "rws"); // creates the random access property file
        } catch (Exception ex) {
            // Any exception from creating the directories, creating the file or opening it is
            // passed, together with the file, to Log.fatalFevStreamExceptionThrow.
            Log.fatalFevStreamExceptionThrow("error[%s] creating %s ", ex, propertyFile);
        }
        return randomAccessPropertyFile;
    }
}
