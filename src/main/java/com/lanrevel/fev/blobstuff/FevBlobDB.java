/*
 * Holds an ordered list of labelled blobs, each a byte payload keyed by a path label, and moves
 * them between that list, a FevStream and a directory tree. Loading walks a directory through
 * loadDirectory, addDirectory, addFileSystemObject and addFile, turning each file into a blob
 * whose label is its path relative to the loaded root. writeOutAsDirectory reverses this by
 * recreating each label as a file under a target root. Two instance flags steer loading:
 * loadingLocalData filters which paths are taken, and loadingAccountDirectory decides how report
 * and history files are read. The chunked copy reuses the same list as a buffer, writing it out
 * and clearing it whenever its total size passes a limit.
 */
package com.lanrevel.fev.blobstuff;

import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevCommonMain;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevmain.initialization.FevAccountInstancePersistentProperties;
import com.lanrevel.fevmain.initialization.FevInstanceDirectory;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevproperties.FevInstancePersistentProperties;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevDigest;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Database of FevBlobs objects. Useful for organizing various nested and
 * unnested blobs into a single entity that can be serialized into an
 * inputstream.
 * 
 * Stored labels are relative to the root of the database.
 */
public class FevBlobDB extends FevObject implements FevStreamable
{
	/**
	 * Fair lock taken by the add, replace, remove, lookup, count and filter methods; being
	 * reentrant lets replaceBlob call removeBlob while already holding it.
	 */
	private ReentrantLock blobDBLock = new ReentrantLock(true);

	/**
	 * List order matters: lookups scan from the end so later entries win, and getDigest and write
	 * follow this order. Nothing prevents two entries with the same label.
	 */
	protected ArrayList<FevLabelledBlob> blobs = new ArrayList<FevLabelledBlob>();

	/**
	 * When true, loading skips a top-level "privateServer" entry and keeps only paths accepted by
	 * the local file and directory filters.
	 */
	private boolean loadingLocalData = false;
	/**
	 * When true, files under report or account history directories are read as one size-prefixed
	 * array instead of as raw bytes.
	 */
	private boolean loadingAccountDirectory = false;
	/**
	 * Measured in bytes and compared against size(), the sum of all blob lengths, during chunked
	 * copies.
	 */
	public static final long CHUNK_SIZE = 100_000_000; // 100 Megabytes

	/**
	 * Hands out the list itself rather than a copy, so changes made by the caller show up in this
	 * database.
	 */
	public ArrayList<FevLabelledBlob> getBlobs()
	{
		return blobs;
	}

	public void addBlob(String path, FevBigByteArray data)
	{
		this.addBlob(new FevLabelledBlob(path, data));
	}

	/**
	 * Removes the earliest entry carrying this label, then appends the new one, so a later
	 * getLabelledBlob or getBlob on the label finds the new blob even when older duplicates
	 * remain.
	 */
	public void replaceBlob(FevLabelledBlob labelledBlob)
	{
		blobDBLock.lock();
		try
		{
			// Called with blobDBLock already held; the reentrant lock lets removeBlob lock again
			// without blocking.
			this.removeBlob(labelledBlob.getLabel());
			this.blobs.add(labelledBlob);
		}
		finally
		{
			blobDBLock.unlock();
		}
	}

	/**
	 * Appends without checking for an existing label, so the same label can appear more than once.
	 */
	public void addBlob(FevLabelledBlob labelledBlob)
	{
		blobDBLock.lock();
		try
		{
			this.blobs.add(labelledBlob);
		}
		finally
		{
			blobDBLock.unlock();
		}
	}

	public int getNumberBlobs()
	{
		this.blobDBLock.lock();
		try
		{
			return this.blobs.size();
		}
		finally
		{
			this.blobDBLock.unlock();
		}
	}

	/**
	 * Adds up each blob's length under the lock; for blobs of 40, 25 and 10 bytes it returns 75.
	 * An empty database gives 0.
	 */
	public long size()
	{
		blobDBLock.lock();
		try
		{
			long size = 0;
			for (int index = 0; index < this.blobs.size(); ++index)
			{
				FevLabelledBlob labelledBlob = this.blobs.get(index);
				size = size + labelledBlob.length();
			}
			return size;
		}
		finally
		{
			blobDBLock.unlock();
		}
	}

	/**
	 * Prints a heading and then lets each blob print its own hash, in list order.
	 */
	public void dumpHash()
	{
		System.out.println("BLOB DB DUMP");
		System.out.println("============");

		Iterator<FevLabelledBlob> iterator = this.blobs.iterator();
		while (iterator.hasNext())
		{
			FevLabelledBlob labelledBlob = iterator.next();
			labelledBlob.dumpHash();
		}
	}

	// Scan from the top of the array to the beginning because we assume later
	// blobs are newer than earlier ones.
	public FevLabelledBlob getLabelledBlob(String label)
	{
		blobDBLock.lock();
		try
		{
			for (int index = this.blobs.size() - 1; index >= 0; --index)
			{
				FevLabelledBlob blob = this.blobs.get(index);
				if (blob.getLabel().equals(label))
				{
					return blob;
				}
			}
			return null;
		}
		finally
		{
			blobDBLock.unlock();
		}
	}

	/**
	 * Same end-to-start search as getLabelledBlob, so with duplicate labels the newest data is
	 * returned; null when no label matches exactly.
	 */
	public FevBigByteArray getBlob(String path)
	{
		blobDBLock.lock();
		try
		{
			for (int index = this.blobs.size() - 1; index >= 0; --index)
			{
				FevLabelledBlob blob = this.blobs.get(index);
				if (blob.getLabel().equals(path))
				{
					return blob.getData();
				}
			}
			return null;
		}
		finally
		{
			blobDBLock.unlock();
		}
	}

	/**
	 * Removes only the first (oldest) entry whose label equals path; later duplicates stay in the
	 * list.
	 */
	public void removeBlob(String path)
	{
		blobDBLock.lock();
		try
		{
			for (FevLabelledBlob blob : this.blobs)
			{
				if (blob.getLabel().equals(path))
				{
					this.blobs.remove(blob);
					// Leaving the loop right after the removal is what keeps the for-each iterator
					// from being advanced over a changed list, which would throw
					// ConcurrentModificationException.
					break;
				}
			}
		}
		finally
		{
			blobDBLock.unlock();
		}
	}

	/**
	 * Iterates the live list; adding or removing blobs while the iterator is in use will make it
	 * fail.
	 */
	public Iterator<FevLabelledBlob> iterator()
	{
		return this.blobs.iterator();
	}

	/**
	 * Gives the same total as size(), summed through iterator().
	 */
	public long length()
	{
		long length = 0;
		Iterator<FevLabelledBlob> iterator = iterator();
		while (iterator.hasNext())
		{
			FevLabelledBlob labelledBlob = iterator.next();
			length = length + labelledBlob.length();
		}
		return length;
	}

	/**
	 * Concatenates every blob's digest string in list order and takes the MD5 of the result, so
	 * the same blobs stored in a different order produce a different digest.
	 */
	public String getDigest()
	{
		StringBuilder sb = new StringBuilder();
		Iterator<FevLabelledBlob> iterator = this.blobs.iterator();
		while (iterator.hasNext())
		{
			FevLabelledBlob labelledBlob = iterator.next();
			String digest = labelledBlob.getDigest();
			sb.append(digest);
		}
		// getBytes uses the platform default charset to turn the joined digests into bytes.
		return FevDigest.getMD5DigestString(sb.toString().getBytes());
	}

	// Decryption of the account directory is not implemented; this returns null.
	public FevBlobDB localDecryptWholeAccountDirectory()
	{
		return null;
	}

	/**
	 * Collects blobs whose label contains the file separator, then the data store name for
	 * storeType, then "$".
	 */
	public ArrayList<FevLabelledBlob> getListForStoreType(int storeType)
	{
		String storePrefix = FevInstanceDirectory.FILE_SEPARATOR + FevLabelledBlob.getFormeverDataStoreNameFromStoreType(storeType) + "$";

		ArrayList<FevLabelledBlob> storeList = new ArrayList<FevLabelledBlob>();

		this.blobDBLock.lock();
		try
		{
			Iterator<FevLabelledBlob> iterator = this.blobs.iterator();
			while (iterator.hasNext())
			{
				FevLabelledBlob labelledBlob = iterator.next();
				String path = labelledBlob.getLabel();
				int indexOfStorePrefix = path.indexOf(storePrefix);
				// The prefix has to be found past the label's first character; a label that starts
				// with it is not collected.
				if (indexOfStorePrefix > 0)
				{
					storeList.add(labelledBlob);
				}
			}
			return storeList;
		}
		finally
		{
			this.blobDBLock.unlock();
		}
	}

	/**
	 * Collects every blob whose label has no "$" at all, the opposite side of the store-prefixed
	 * labels that getListForStoreType looks for.
	 */
	public ArrayList<FevLabelledBlob> getListOfNonStoreLabelledBlobs()
	{
		ArrayList<FevLabelledBlob> nonStoreLabelledBlobs = new ArrayList<FevLabelledBlob>();

		this.blobDBLock.lock();
		try
		{
			Iterator<FevLabelledBlob> iterator = this.blobs.iterator();
			while (iterator.hasNext())
			{
				FevLabelledBlob labelledBlob = iterator.next();
				String path = labelledBlob.getLabel();
				int indexOfStorePrefix = path.indexOf("$");
				if (indexOfStorePrefix == -1)
				{
					nonStoreLabelledBlobs.add(labelledBlob);
				}
			}
			return nonStoreLabelledBlobs;
		}
		finally
		{
			this.blobDBLock.unlock();
		}
	}

	/**
	 * Returns the rest of each label that starts with prefix, in list order. With prefix "a/" and
	 * labels "a/x", "b/y", "a/z" the result is ["x", "z"]; a label equal to the prefix adds "".
	 */
	public ArrayList<String> getLabelSuffixList(String prefix)
	{
		this.blobDBLock.lock();
		try
		{
			ArrayList<String> labelList = new ArrayList<String>();
			Iterator<FevLabelledBlob> iterator = this.blobs.iterator();
			while (iterator.hasNext())
			{
				FevLabelledBlob labelledBlob = iterator.next();
				String path = labelledBlob.getLabel();
				if (path.startsWith(prefix))
				{
					String suffix = path.substring(prefix.length());
					labelList.add(suffix);
				}
			}
			return labelList;
		}
		finally
		{
			this.blobDBLock.unlock();
		}
	}

	///////////////////////////////////////////////////////////
	// The streamable interface.
	///////////////////////////////////////////////////////////
	@Override
	public void write(FevOutputStream out) throws FevStreamException
	{
		// Stream layout is the blob count as an int followed by each blob's own serialized form;
		// read expects exactly this order.
		out.writeInt(this.blobs.size());
		Iterator<FevLabelledBlob> iterator = this.blobs.iterator();
		while (iterator.hasNext())
		{
			FevLabelledBlob labelledBlob = iterator.next();
			labelledBlob.write(out);
		}
	}

	/**
	 * Reads the count, then that many blobs, into a fresh list that replaces whatever this
	 * database held before.
	 */
	@Override
	public void read(FevInputStream in) throws FevStreamException
	{
		int numberBlobs = in.readInt();
		this.blobs = new ArrayList<FevLabelledBlob>();
		for (int index = 0; index < numberBlobs; index = index + 1)
		{
			FevLabelledBlob labelledBlob = FevLabelledBlob.constructFevLabelledBlogFromInputStream(in);
			this.blobs.add(labelledBlob);
		}
	}

	/**
	 * Builds an empty database and fills it from the stream through read.
	 */
	static public FevBlobDB constructFevBLobDBFromInputStream(FevInputStream in) throws FevStreamException
	{
		FevBlobDB blobDB = new FevBlobDB();
		blobDB.read(in);
		return blobDB;
	}

	/**
	 * The path is split into its directory and last component, and the file is loaded with an
	 * empty relative path, so the single blob's label is just the file name.
	 */
	static public FevBlobDB constructFevBlobDBFromFile(String filePath) throws FevStreamException
	{
		FevBlobDB blobDB = new FevBlobDB();
		String directoryPath = new FevString(filePath).stripLastPathComponent().toString();
		String fileName = new FevString(filePath).getLastPathComponent().toString();
		blobDB.addFile(directoryPath, fileName);
		return blobDB;
	}

	/**
	 * Fails with FevStreamException before building anything when the path is not a directory,
	 * then loads it with default flags, so no local filtering applies.
	 */
	static public FevBlobDB constructFevBlobDBFromDirectory(String rootDirectoryPath) throws FevStreamException
	{
		File directory = FevInstanceDirectory.getFile(rootDirectoryPath);
		if (!directory.isDirectory())
		{
			throw new FevStreamException("Path does not point to a directory: %s", directory);
		}
		FevBlobDB blobDB = new FevBlobDB();
		blobDB.loadDirectory(rootDirectoryPath);
		return blobDB;
	}

	// Loads every top-level entry of directoryPath with "" as the relative
	// path, so labels come out relative to directoryPath.
	public void loadDirectory(String directoryPath) throws FevStreamException
	{
		File directory = FevInstanceDirectory.getFile(directoryPath);
		if (!directory.isDirectory())
		{
			throw new FevStreamException("Path does not point to a directory: %s", directory);
		}
		String[] fileNames = directory.list();
		for (String fileName : fileNames)
		{
			File object = new File(directoryPath + "/" + fileName);
			// The "privateServer" skip is checked only at this top level and only while loading
			// local data.
			if (this.isLoadingLocalData() && fileName.equals("privateServer"))
			{
				continue;
			}
			// Top-level files go straight to addFile; the local file filter is applied only to
			// entries reached through addDirectory.
			if (object.isFile())
			{
				this.addFile(directoryPath, "", fileName);
			}
			else
			{
				this.addDirectory(directoryPath, "", fileName);
			}
		}
	}

	/**
	 * Loads one file with an empty relative path, so its label is just fileName.
	 */
	public void addFile(String directoryName, String fileName) throws FevStreamException
	{
		this.addFile(directoryName, "", fileName);
	}

	/**
	 * Sends one directory entry to addDirectory or addFile, first dropping it if local-data
	 * loading is on and the full path fails the matching filter.
	 */
	private void addFileSystemObject(String rootDirectoryPath, String relativePath, String objectName) throws FevStreamException
	{
		File object = new File(FevInstanceDirectory.createPath(rootDirectoryPath, relativePath, objectName));
		String path = FevInstanceDirectory.createPath(rootDirectoryPath, relativePath, objectName);

		if (object.isDirectory())
		{
			// When loading local data, skip directories outside the local filter.
			if (this.isLoadingLocalData() && !this.directoryPathMatchesLocalFilter(path))
			{
				return;
			}

			this.addDirectory(rootDirectoryPath, relativePath, objectName);
		}
		else
		{
			// When loading local data, skip files outside the local filter.
			if (this.isLoadingLocalData() && !this.filePathMatchesLocalFilter(path))
			{
				return;
			}

			this.addFile(rootDirectoryPath, relativePath, objectName);
		}
	}

	/**
	 * Recurses through a directory, carrying the path relative to the root so that every blob
	 * found below ends up with a root-relative label.
	 */
	private void addDirectory(String rootDirectoryPath, String relativePath, String directoryName) throws FevStreamException
	{
		File directory = FevInstanceDirectory.getFileObject(rootDirectoryPath, relativePath, directoryName);
		String[] files = directory.list();

		String pathToDirectory = FevInstanceDirectory.createPath(rootDirectoryPath, relativePath, directoryName);
		// The relative path grows by one level per recursion, e.g. "" then "a" then "a" joined
		// with "b", and becomes the label prefix for files found below.
		String relativePathToDirectory = FevInstanceDirectory.createPath(relativePath, directoryName);

		// Checked again here because loadDirectory calls this method directly for top-level
		// directories without going through addFileSystemObject.
		if (this.isLoadingLocalData() && !this.directoryPathMatchesLocalFilter(pathToDirectory))
		{
			return;
		}

		for (String file : files)
		{
			// Entries named ".directory" are skipped at every level below the root.
			if (file.equals(".directory"))
			{
				continue;
			}

			this.addFileSystemObject(rootDirectoryPath, relativePathToDirectory, file);
		}
	}

	/**
	 * Reads the file as either an account-format or a raw blob, depending on the
	 * loadingAccountDirectory flag, and appends it without taking blobDBLock.
	 */
	private void addFile(String rootDirectoryPath, String relativePath, String fileName) throws FevStreamException
	{
		Log.info("Adding: %s %s", relativePath, fileName);

		FevLabelledBlob labelledBlob;
		if (this.isLoadingAccountDirectory() == true)
		{
			labelledBlob = FevBlobDB.getAccountFileAsLabelledBlob(rootDirectoryPath, relativePath, fileName);
		}
		else
		{
			labelledBlob = FevBlobDB.getFileAsLabelledBlob(rootDirectoryPath, relativePath, fileName);
		}

		// A null result comes from a sized-byte file that failed to read; that file is left out
		// and loading carries on.
		if (labelledBlob != null)
		{
			blobs.add(labelledBlob);
		}
	}

	///////////////////////////////
	// Chunking stuff
	///////////////////////////////
	public void copyDirectoryWithChunking(String directoryPath, String targetDirectory, boolean decrypt, long chunkSize) throws FevStreamException
	{
		// Walks the tree like loadDirectory but treats the list as a buffer: blobs are added one
		// file at a time and written to targetDirectory whenever the total passes chunkSize, which
		// keeps memory use near one chunk plus one file.
		Log.info("Copying %s to %s with chunksize: %d", directoryPath, targetDirectory, chunkSize);
		File directory = FevInstanceDirectory.getFile(directoryPath);
		if (!directory.isDirectory())
		{
			throw new FevStreamException("Path does not point to a directory: %s", directory);
		}
		String[] fileNames = directory.list();
		for (String fileName : fileNames)
		{
			File object = new File(directoryPath + "/" + fileName);
			if (this.isLoadingLocalData() && fileName.equals("privateServer"))
			{
				continue;
			}
			if (object.isFile())
			{
				this.addFileWithChunking(directoryPath, targetDirectory, "", fileName, decrypt, chunkSize);
			}
			else
			{
				this.addDirectoryWithChunking(directoryPath, targetDirectory, "", fileName, decrypt, chunkSize);
			}
		}
		// Write out whatever is left below the chunk size.
		if (this.size() > 0)
		{
			Log.info("Final chunk being written. Size: %d", this.size());
			FevBlobDB blobDB = this;
			// With decrypt set, the blobs come from localDecryptWholeAccountDirectory rather than
			// from this database.
			if (decrypt)
			{
				blobDB = this.localDecryptWholeAccountDirectory();
			}
			blobDB.writeOutAsDirectory(targetDirectory);
			// Clearing the list afterwards means a database used for a chunked copy ends up empty.
			blobs = new ArrayList<FevLabelledBlob>();
		}
	}

	/**
	 * Chunked counterpart of addFileSystemObject, applying the same local filters before
	 * dispatching.
	 */
	private void addFileSystemObjectWithChunking(String rootDirectoryPath, String targetDirectory, String relativePath, String objectName,
			boolean decrypt, long chunkSize)
			throws FevStreamException
	{
		File object = new File(FevInstanceDirectory.createPath(rootDirectoryPath, relativePath, objectName));
		String path = FevInstanceDirectory.createPath(rootDirectoryPath, relativePath, objectName);

		if (object.isDirectory())
		{
			// When loading local data, skip directories outside the local filter.
			if (this.isLoadingLocalData() && !this.directoryPathMatchesLocalFilter(path))
			{
				return;
			}

			this.addDirectoryWithChunking(rootDirectoryPath, targetDirectory, relativePath, objectName, decrypt, chunkSize);
		}
		else
		{
			// When loading local data, skip files outside the local filter.
			if (this.isLoadingLocalData() && !this.filePathMatchesLocalFilter(path))
			{
				return;
			}

			this.addFileWithChunking(rootDirectoryPath, targetDirectory, relativePath, objectName, decrypt, chunkSize);
		}
	}

	/**
	 * Chunked counterpart of addDirectory with the same ".directory" skip and filter check,
	 * threading targetDirectory and chunkSize down to each file.
	 */
	private void addDirectoryWithChunking(String rootDirectoryPath, String targetDirectory, String relativePath, String directoryName, boolean decrypt,
			long chunkSize) throws FevStreamException
	{
		File directory = FevInstanceDirectory.getFileObject(rootDirectoryPath, relativePath, directoryName);
		String[] files = directory.list();

		String pathToDirectory = FevInstanceDirectory.createPath(rootDirectoryPath, relativePath, directoryName);
		String relativePathToDirectory = FevInstanceDirectory.createPath(relativePath, directoryName);

		if (this.isLoadingLocalData() && !this.directoryPathMatchesLocalFilter(pathToDirectory))
		{
			return;
		}

		for (String file : files)
		{
			if (file.equals(".directory"))
			{
				continue;
			}

			this.addFileSystemObjectWithChunking(rootDirectoryPath, targetDirectory, relativePathToDirectory, file, decrypt, chunkSize);
		}
	}

	/**
	 * Adds one file, then writes out and clears the buffer once the total is strictly above
	 * chunkSize.
	 */
	private void addFileWithChunking(String rootDirectoryPath, String targetDirectory, String relativePath, String fileName, boolean decrypt, long chunkSize)
			throws FevStreamException
	{
		FevLabelledBlob labelledBlob;
		if (this.isLoadingAccountDirectory() == true)
		{
			labelledBlob = FevBlobDB.getAccountFileAsLabelledBlob(rootDirectoryPath, relativePath, fileName);
		}
		else
		{
			labelledBlob = FevBlobDB.getFileAsLabelledBlob(rootDirectoryPath, relativePath, fileName);
		}

		if (labelledBlob != null)
		{
			blobs.add(labelledBlob);
		}
		// With chunkSize 100 and files of 60, 50 and 30 bytes: after 60 nothing is written, after
		// 50 the total of 110 causes both to be written, and the 30-byte file is left for the
		// final write in copyDirectoryWithChunking.
		if (this.size() > chunkSize)
		{
			FevBlobDB blobDB = this;
			if (decrypt)
			{
				blobDB = this.localDecryptWholeAccountDirectory();
			}
			Log.info("Chunk being written. Size: %d", this.size());
			blobDB.writeOutAsDirectory(targetDirectory);
			blobs = new ArrayList<FevLabelledBlob>();
		}
	}

	/**
	 * Loads a file as raw bytes and stores it under the URL-encoded asset name instead of its
	 * path-based label.
	 */
	public void addFileByAssetName(String rootDirectoryPath, String relativePath, String fileName, FevString assetName) throws FevStreamException
	{
		FevLabelledBlob labelledBlob = FevBlobDB.getFileAsLabelledBlob(rootDirectoryPath, relativePath, fileName);
		labelledBlob = labelledBlob.getCopyWithUpdatedLabel(assetName.encodeForURL());
		blobs.add(labelledBlob);
	}

	/**
	 * Reads a file as raw bytes; the label is the relative path joined with the file name, leaving
	 * out rootDirectoryPath.
	 */
	private static FevLabelledBlob getFileAsLabelledBlob(String rootDirectoryPath, String relativePath, String fileName) throws FevStreamException
	{
		File file = FevInstanceDirectory.getFileObject(rootDirectoryPath, relativePath, fileName);
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(file);
		}
		catch (FileNotFoundException e)
		{
			Log.fatal("Unexpected file not found: %s %s %s", rootDirectoryPath, relativePath, fileName);
		}

		FevInputStream in = FevInputStream.getWrappedStream(fis);

		// Built without the root, which is what keeps labels relative to the loaded directory.
		String relativePathToFile = FevInstanceDirectory.createPath(relativePath, fileName);

		return FevBlobDB.readWholeFile(relativePathToFile, in);
	}

	/**
	 * Account-directory read: files whose path falls under a reports or account history directory
	 * are read as one size-prefixed array, and all others as raw bytes.
	 */
	private static FevLabelledBlob getAccountFileAsLabelledBlob(String rootDirectoryPath, String relativePath, String fileName) throws FevStreamException
	{
		File file = FevInstanceDirectory.getFileObject(rootDirectoryPath, relativePath, fileName);
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(file);
		}
		catch (FileNotFoundException e)
		{
			Log.fatal("Unexpected file not found: %s %s %s", rootDirectoryPath, relativePath, fileName);
		}

		FevInputStream in = FevInputStream.getWrappedStream(fis);

		String relativePathToFile = FevInstanceDirectory.createPath(relativePath, fileName);

		// The full path is rebuilt here because filePathIsSizedByteType looks for directory names
		// between slashes.
		if (filePathIsSizedByteType(rootDirectoryPath + FevInstanceDirectory.FILE_SEPARATOR + relativePathToFile))
		{
			return FevBlobDB.readSizedByteFile(relativePathToFile, in);
		}
		else
		{
			return FevBlobDB.readWholeFile(relativePathToFile, in);
		}
	}

	/**
	 * Reads the stream to its end in pieces of up to one million bytes, adding each piece to a
	 * FevBigByteArray, then closes the stream and compacts the array.
	 */
	static FevLabelledBlob readWholeFile(String path, FevInputStream in) throws FevStreamException
	{
		FevBigByteArray bigByteArray = new FevBigByteArray();

		boolean finished = false;
		while (!finished)
		{
			byte[] temp = new byte[1000000]; // 1 meg
			int numberBytes = in.readByteArray(temp);
			// A return of -1 marks the end of the stream and is the only way out of the loop.
			finished = (numberBytes == -1);
			if (!finished)
			{
				// Only the bytes actually read are kept, so a last read of 300 bytes adds 300
				// bytes, not a full buffer.
				byte[] data = Arrays.copyOf(temp, numberBytes);
				bigByteArray.append(data);
			}
		}
		in.closeStream();
		bigByteArray = bigByteArray.compact();

		return new FevLabelledBlob(path, bigByteArray);
	}

	// Reads a single size-prefixed byte array from the stream; returns null if
	// reading fails.
	static FevLabelledBlob readSizedByteFile(String path, FevInputStream in) throws FevStreamException
	{
		FevBigByteArray bigByteArray = new FevBigByteArray();

		byte[] encryptedData = null;
		try
		{
			encryptedData = in.allocateAndReadByteArray();
		}
		catch (FevStreamException e)
		{
			// On failure the caller gets null and the file is left out.
			Log.infoBad("Reading file: %s failed. %s", path, e);
			return null;
		}
		finally
		{
			// Runs on both paths, so the stream is closed before null is returned as well as on
			// success.
			in.closeStream();
		}

		bigByteArray.append(encryptedData);

		return new FevLabelledBlob(path, bigByteArray);
	}

	/**
	 * Same piece-by-piece read as readWholeFile, but the stream is left open and a plain byte
	 * array comes back from the current segment after compacting.
	 */
	public static byte[] readByteArray(FevInputStream in) throws FevStreamException
	{
		FevBigByteArray bigByteArray = new FevBigByteArray();

		boolean finished = false;
		while (!finished)
		{
			byte[] temp = new byte[1000000]; // 1 meg
			int numberBytes = in.readByteArray(temp);
			finished = (numberBytes == -1);
			if (!finished)
			{
				byte[] data = Arrays.copyOf(temp, numberBytes);
				bigByteArray.append(data);
			}
		}
		bigByteArray = bigByteArray.compact();

		return bigByteArray.getCurrentSegment().getData();
	}

	/**
	 * A failure while emptying is only logged, and writing still goes ahead; writeOutAsDirectory
	 * deletes and recreates each file it writes anyway.
	 */
	public void deleteExistingAndWriteOutAsDirectory(String rootDirectoryPath) throws FevStreamException
	{
		try
		{
			FevBlobDB.emptyDirectory(rootDirectoryPath);
		}
		catch (FevStreamException e)
		{
			Log.info("Issues emptying directory: %s", rootDirectoryPath);
		}
		this.writeOutAsDirectory(rootDirectoryPath);
	}

	// We don't do the directory itself.
	public static void emptyDirectory(String directoryPath) throws FevStreamException
	{
		FevBlobDB.actualEmptyDirectory(directoryPath);
	}

	// This currently throws if there is a problem, no graceful handling.
	private static void actualEmptyDirectory(String directoryPath) throws FevStreamException
	{
		// A path that does not exist is left alone with no error, and the directory itself is
		// never removed, only what it contains.
		File directory = new File(directoryPath);
		if (directory.exists())
		{
			String[] fileNames = directory.list();
			for (String fileName : fileNames)
			{
				String filePath = directoryPath + FevInstanceDirectory.FILE_SEPARATOR + fileName;
				File file = new File(filePath);
				if (file.isDirectory())
				{
					String directoryAbsolutePath = directory.getAbsolutePath();
					boolean emptied = false;
					try
					{
						// Recursion goes through the absolute path of the parent joined with the
						// child name.
						FevBlobDB.emptyDirectory(directoryAbsolutePath + "/" + fileName);
						emptied = true;
					}
					catch (FevStreamException e)
					{
					}
					// A subdirectory is deleted only when its contents were fully removed; if
					// emptying it threw, the error is swallowed and the subdirectory stays.
					if (emptied)
					{
						file.delete();
					}
				}
				else
				{
					// Makes the file writable first so a read-only flag does not block delete().
					file.setWritable(true);

					// Try delete() up to 10 times, then fall back to
					// Files.delete() and throw if that fails too.
					int count = 1;
					boolean deleted;
					// Tries delete() at most 10 times, pausing 2 ms and calling System.gc()
					// between tries; count goes from 1 to 10, and the loop stops early on the
					// first success.
					while (!(deleted = file.delete()) && count < 10)
					{
						count++;
						try
						{
							Thread.sleep(2);
						}
						catch (InterruptedException e)
						{
						}
						System.gc();

					}
					Path path;
					if (!deleted)
					{
						// Files.delete is tried last because its IOException carries the reason,
						// which is logged before a FevStreamException is thrown.
						path = FileSystems.getDefault().getPath(directoryPath, fileName);
						try
						{
							Files.delete(path);
						}
						catch (IOException e)
						{
							Log.info("File failed to delete: %s After %d tries. Also Files.delete threw (%s)", file.getPath(), count, e);
							throw new FevStreamException("Failed to delete " + file.getPath());

						}
					}
				}
			}
		}
		// In any case we don't delete the actual ROOT directory!
	}

	// rootDirectoryPath has no "/" on the end of it.
	public void writeOutAsDirectory(String rootDirectoryPath) throws FevStreamException
	{
		boolean created = false;
		File rootDirectory = new File(rootDirectoryPath);
		// mkdirs returns false when the root already exists; that result is not acted on, so
		// writing into an existing directory is allowed.
		created = rootDirectory.mkdirs();
		Iterator<FevLabelledBlob> iterator = this.iterator();
		while (iterator.hasNext())
		{
			FevLabelledBlob labelledBlob = iterator.next();
			String label = labelledBlob.getLabel();
			File fileFile = new File(rootDirectoryPath + "/" + label);
			// Each label is resolved under the root and rejected with an exception if its
			// canonical path lands outside it, for example a label beginning with "../".
			if (!FevBlobDB.isInsideDirectory(rootDirectory, fileFile))
			{
				throw new FevStreamException("Label %s is outside of %s", label, rootDirectoryPath);
			}
			// Creates the directories named by the part of the label before its last "/"; a label
			// with no slash goes directly into the root.
			int lastSlash = label.lastIndexOf("/");
			if (lastSlash >= 0)
			{
				String directoryPathRelativeToRoot = label.substring(0, lastSlash);
				File directoryFile = new File(rootDirectoryPath + "/" + directoryPathRelativeToRoot);
				created = directoryFile.mkdirs();
			}

			// Any existing file is deleted first so createNewFile can succeed and the new content
			// fully replaces the old.
			if (fileFile.exists())
			{
				fileFile.delete();
			}
			try
			{
				created = fileFile.createNewFile();
				if (!created)
				{
					throw new FevStreamException("Problem creating file : %s", fileFile.getAbsolutePath());
				}

			}
			catch (IOException e)
			{
				throw new FevStreamException("File %s not found", fileFile);
			}

			FileOutputStream fos = null;

			try
			{
				fos = new FileOutputStream(fileFile);
			}
			catch (FileNotFoundException e)
			{
				throw new FevStreamException("File %s cannot open for output", fileFile);
			}
			// The blob's segment data is streamed into the file, and the finally block closes the
			// stream even if that streaming throws.
			FevOutputStream out = FevOutputStream.getWrappedStream(fos);

			try
			{
				FevBigByteArray data = labelledBlob.getData();
				data.streamIndelibaseSegmentData(out);
			}
			finally
			{
				out.closeStream();
			}
		}
	}

	/**
	 * Compares canonical paths with a trailing separator added to the directory, so for root
	 * "/a/b" the file "/a/b/c" counts as inside but "/a/bc" does not.
	 */
	private static boolean isInsideDirectory(File directory, File file) throws FevStreamException
	{
		try
		{
			String directoryPath = directory.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = directoryPath.endsWith(File.separator) ? directoryPath : directoryPath + File.separator;
			return filePath.startsWith(prefix);
		}
		catch (IOException e)
		{
			throw new FevStreamException("Cannot resolve path %s", file);
		}
	}

	/**
	 * Loads the private server account directory for server 0 with local-data filtering on, so
	 * only accepted files under formever0 are taken.
	 */
	public static FevBlobDB getLocalAccountDirectory() throws FevStreamException
	{
		String localDirectoryPath = FevInstanceDirectory.getPathToAccountDirectory(0, FevLocalMain.PRIVATE_SERVER_ACCOUNT_NAME);
		File directory = FevInstanceDirectory.getFile(localDirectoryPath);
		if (!directory.isDirectory())
		{
			throw new FevStreamException("Path does not point to a directory: %s", directory);
		}
		FevBlobDB blobDB = new FevBlobDB();
		blobDB.setLoadingLocalData(true);
		blobDB.loadDirectory(localDirectoryPath);
		return blobDB;
	}

	/**
	 * Loads the named form kit directory with default flags.
	 */
	public static FevBlobDB getPublicFormKitAsBlobDB(String urlEncodedFormKitName) throws FevStreamException
	{
		FevBlobDB formKitDB = new FevBlobDB();
		formKitDB.loadDirectory(FevInstanceDirectory.getFormKitPath(urlEncodedFormKitName));
		return formKitDB;
	}

	// Loads a local system restore point.
	public static FevBlobDB getLocalRestorePointAsBlobDB(String urlEncodedFormKitName) throws FevStreamException
	{
		FevBlobDB restorePointDB = new FevBlobDB();
		restorePointDB.loadDirectory(FevInstanceDirectory.getLocalRestorePointDirectoryPath(urlEncodedFormKitName));
		return restorePointDB;
	}

	/**
	 * Loads an account's restore point directory with default flags; throws if that directory does
	 * not exist.
	 */
	public static FevBlobDB getAccountRestorePointAsBlobDB(FevAccountName accountName, String urlEncodedFormKitName) throws FevStreamException
	{
		FevBlobDB restorePointDB = new FevBlobDB();
		restorePointDB.loadDirectory(FevInstanceDirectory.getAccountRestorePointDirectoryPath(accountName, urlEncodedFormKitName));
		return restorePointDB;
	}

	// Needs a restore point name to organize the writing.
	public void writeAsRestorePoint(FevAccountName accountName, String restorePointName) throws FevStreamException
	{
		// Empties the account's restore point directory named restorePointName and then writes
		// every blob into it.
		this.deleteExistingAndWriteOutAsDirectory(FevInstanceDirectory.getAccountRestorePointDirectoryPath(accountName, restorePointName));
	}

	/**
	 * Loads the operational instance for the current server and the given account, creating its
	 * directory first so loadDirectory's directory check passes on a server where it does not
	 * exist yet.
	 */
	public static FevBlobDB getOperationalInstanceAsBlobDB(FevAccountName accountName) throws FevStreamException
	{
		FevBlobDB restorePointDB = new FevBlobDB();
		String pathToFormeverInstance = FevInstanceDirectory.getPathToFormeverInstance(FevCommonMain.getCommonCentralMain().getServerNumber(), accountName);
		File formeverInstanceDirectory = new File(pathToFormeverInstance);
		formeverInstanceDirectory.mkdirs();// If a new server, this may not exist.
		restorePointDB.loadDirectory(pathToFormeverInstance);
		return restorePointDB;
	}

	/**
	 * Unlike the single-argument overload this does not create the directory, so a missing
	 * instance directory throws.
	 */
	public static FevBlobDB getOperationalInstanceAsBlobDB(int serveNumber, FevAccountName accountName) throws FevStreamException
	{
		FevBlobDB operationalInstanceDB = new FevBlobDB();
		operationalInstanceDB.loadDirectory(FevInstanceDirectory.getPathToFormeverInstance(serveNumber, accountName));
		return operationalInstanceDB;
	}

	/**
	 * Loads the private server account's instance found under the local working directory.
	 */
	public static FevBlobDB getWorkingDirectoryInstanceAsBlobDB() throws FevStreamException
	{
		String workingDirectoryPath = FevLocalMain.getLocalMain().getWorkingDirectoryPath();
		String pathToFormeverInstance = FevInstanceDirectory.getPathToFormeverInstanceInGivenDirectory(workingDirectoryPath,
				FevLocalMain.PRIVATE_SERVER_ACCOUNT_NAME);
		FevBlobDB workingDirectoryInstanceDB = new FevBlobDB();
		workingDirectoryInstanceDB.loadDirectory(pathToFormeverInstance);
		return workingDirectoryInstanceDB;
	}

	/**
	 * Replaces the current account's operational instance on the current server with this
	 * database's blobs.
	 */
	public void writeIntoOperationalInstance() throws FevStreamException
	{
		String pathToFormeverOperationalInstance = FevInstanceDirectory
				.getPathToFormeverInstance(FevCommonMain.getCommonCentralMain().getServerNumber(), FevCommonMain.getCommonCentralMain().getAccountName());
		this.deleteExistingAndWriteOutAsDirectory(pathToFormeverOperationalInstance);
	}

	/**
	 * Same as writeIntoOperationalInstance but for the given account on the current server.
	 */
	public void writeIntoAccountOperationalInstance(FevAccountName accountName) throws FevStreamException
	{
		String pathToFormeverOperationalInstance = FevInstanceDirectory.getPathToFormeverInstance(FevCommonMain.getCommonCentralMain().getServerNumber(),
				accountName);
		this.deleteExistingAndWriteOutAsDirectory(pathToFormeverOperationalInstance);
	}

	/**
	 * Empties the current operational instance and then copies the restore point into it in chunks
	 * of CHUNK_SIZE bytes, without decryption.
	 */
	public static void copyLocalRestorePointToOperationalInstance(String sourceRestorePointName) throws FevStreamException
	{
		String restorePointDirectoryPath = FevInstanceDirectory.getLocalRestorePointDirectoryPath(sourceRestorePointName);
		String pathToFormeverOperationalInstance = FevInstanceDirectory
				.getPathToFormeverInstance(FevCommonMain.getCommonCentralMain().getServerNumber(), FevCommonMain.getCommonCentralMain().getAccountName());
		FevBlobDB blobDB = new FevBlobDB();
		// The target is emptied before copying because chunked writes only add or overwrite files
		// and would leave stale ones behind.
		FevBlobDB.emptyDirectory(pathToFormeverOperationalInstance);
		blobDB.copyDirectoryWithChunking(restorePointDirectoryPath, pathToFormeverOperationalInstance, false, FevBlobDB.CHUNK_SIZE);
	}

	// Copies the local account's operational instance into its restore point directory.
	public static void copyLocalOperationalInstanceToLocalRestorePoint(FevComplexProperty restorePointInstanceProperties) throws FevStreamException
	{
		FevAccountName localAccount = FevLocalMain.getLocalMain().getAccountName();
		FevBlobDB.copyAccountOperationalInstanceToAccountRestorePoint(localAccount, restorePointInstanceProperties);
	}

	// Copies the account's operational instance into the restore point directory
	// and writes the restore point properties.
	public static void copyAccountOperationalInstanceToAccountRestorePoint(FevAccountName accountName, FevComplexProperty restorePointInstanceProperties)
			throws FevStreamException
	{
		// The instance name is read from the restore point properties and URL-encoded to name both
		// the target directory and the properties that are written.
		String pathToFormeverInstance = FevInstanceDirectory.getPathToFormeverInstance(FevCommonMain.getCommonCentralMain().getServerNumber(), accountName);
		FevString sourceRestorePointName = FevInstancePersistentProperties.getInstanceNameFromProperty(restorePointInstanceProperties);
		String targetDirectory = FevInstanceDirectory.getAccountRestorePointDirectoryPath(accountName, sourceRestorePointName.encodeForURL());

		FevBlobDB blobDB = new FevBlobDB();
		// The target is emptied first so the restore point holds only what the copy writes.
		FevBlobDB.emptyDirectory(targetDirectory);

		blobDB.copyDirectoryWithChunking(pathToFormeverInstance, targetDirectory, false, FevBlobDB.CHUNK_SIZE);

		FevAccountInstancePersistentProperties accountInstancePersistentProperties = new FevAccountInstancePersistentProperties(accountName,
				sourceRestorePointName.encodeForURL());
		// The properties are written only after the copy has completed without throwing.
		accountInstancePersistentProperties.writeProperty(restorePointInstanceProperties);

	}

	/**
	 * Copies one file into formKitPath; its label, and so its name in the target, is just
	 * systemFileName.
	 */
	public static void copyDatabaseFilesToFormKitsDirectory(String systemFilePath, String systemFileName, String formKitPath) throws FevStreamException
	{
		FevBlobDB instanceDB = new FevBlobDB();
		instanceDB.addFile(systemFilePath, systemFileName);
		instanceDB.writeOutAsDirectory(formKitPath);
	}

	/**
	 * Copies a whole directory tree into formKitPath, keeping the relative layout of every file.
	 */
	public static void copyDirectoryToFormKitsDirectory(String directoryPath, String formKitPath) throws FevStreamException
	{
		FevBlobDB instanceDB = FevBlobDB.constructFevBlobDBFromDirectory(directoryPath);
		instanceDB.writeOutAsDirectory(formKitPath);
	}

	public static FevBlobDB getOperationalInstanceFromCloud() throws FevStreamException
	{
		FevPair<FevBlobDB, Integer> pair = FevLocalMain.getLocalMain().getFevLocalCloudManagementServices()
				.downloadAccount(FevLocalMain.getLocalMain().getAccountName());
		// A second value of zero from downloadAccount is turned into an exception; any other value
		// returns the downloaded database.
		if (pair.getSecond() == 0)
		{
			throw new FevStreamException("Return code %d from downloading account data.", pair.getSecond());
		}
		return pair.getFirst();
	}

	// pathName is a full path under the local account directory, like
	// ".../formever0/indelibase/IndeliStoreData.ib"
	private boolean filePathMatchesLocalFilter(String pathName)
	{
		String localDirectoryPath = FevInstanceDirectory.getPathToAccountDirectory(0, FevLocalMain.PRIVATE_SERVER_ACCOUNT_NAME);
		String formeverInstanceDirectoryPath = localDirectoryPath + "/formever0";
		// See if the starting directory is a prefix of the path.
		if (!pathName.startsWith(formeverInstanceDirectoryPath))
		{
			return false;
		}
		else
		{
			// The +1 drops the separator after formever0, so ".../formever0/reports/x.ia" gives
			// "reports/x.ia".
			String subPath = pathName.substring(formeverInstanceDirectoryPath.length() + 1);
			// At this point, the subpath will be like, for example
			// "indelibase/IndeliStoreData.ib". No slash at the beginning, just
			// the trailing filename relative to the formever0 directory.
			String directorPropertiesDirectory = "directorproperties";
			String databaseDirectory = "indelibase";
			String assetsDirectory = databaseDirectory + "/assets";
			String reportsDirectory = "reports";

			// The assets check has to come before the indelibase check, since
			// "indelibase/assets/..." also starts with "indelibase" and would otherwise be held to
			// the three database file names.
			if (subPath.startsWith(directorPropertiesDirectory))
			{
				String propertyFileName = subPath.substring(directorPropertiesDirectory.length() + 1);
				// Inside directorproperties only files whose names end in CLIENT_STATE are
				// accepted.
				return (propertyFileName.endsWith("CLIENT_STATE"));
			}
			else if (subPath.startsWith(assetsDirectory))
			{
				return true;
			}
			else if (subPath.startsWith(reportsDirectory))
			{
				return true;
			}
			else if (subPath.startsWith(databaseDirectory))
			{
				// Directly under indelibase only three database files are accepted; any other file
				// there is left out.
				String databaseFileName = subPath.substring(databaseDirectory.length() + 1);
				boolean accepted = databaseFileName.equals("IndeliStoreData.ib") || databaseFileName.equals("IndeliStoreCalendar.ib")
						|| databaseFileName.equals("IndeliStoreSystem.ib");
				return accepted;
			}
			else
			{
				return false;
			}
		}
	}

	// pathName is a full path, like ".../formever0/reports/Client Balances (weekly).ia"
	// Report and account history files are stored as sized byte arrays.
	private static boolean filePathIsSizedByteType(String pathName)
	{
		// Matches these directory names anywhere in the path, at any depth, as long as slashes
		// surround them.
		if (pathName.contains("/reports/"))
		{
			return true;
		}
		else if (pathName.contains("/accounthistory/"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	// pathName is a full directory path. Accepts the formever0 directory itself,
	// its directorproperties and indelibase directories, and anything under
	// indelibase/assets or reports.
	private boolean directoryPathMatchesLocalFilter(String pathName)
	{
		// For example ".../formever0/indelibase" and ".../formever0/reports/weekly" are accepted,
		// while ".../formever0/other" and ".../formever0/directorproperties/sub" are not.
		String localDirectoryPath = FevInstanceDirectory.getPathToAccountDirectory(0, FevLocalMain.PRIVATE_SERVER_ACCOUNT_NAME);
		String formeverInstanceDirectoryPath = localDirectoryPath + "/formever0";
		if (pathName.equals(formeverInstanceDirectoryPath))
		{
			return true;
		}
		// See if the starting directory is a prefix of the path.
		else if (!pathName.startsWith(formeverInstanceDirectoryPath))
		{
			return false;
		}
		else
		{
			String directorPropertiesDirectory = "directorproperties";
			String databaseDirectory = "indelibase";
			String reportsDirectory = "reports";
			String assetsDirectory = "assets";

			// directorproperties and indelibase must match exactly, while assets and reports match
			// by prefix, so any depth below them is accepted.
			boolean accepted = (pathName.equals(formeverInstanceDirectoryPath + "/" + directorPropertiesDirectory)
					|| pathName.equals(formeverInstanceDirectoryPath + "/" + databaseDirectory)
					|| pathName.startsWith(formeverInstanceDirectoryPath + "/" + databaseDirectory + "/" + assetsDirectory)
					|| pathName.startsWith(formeverInstanceDirectoryPath + "/" + reportsDirectory));
			return accepted;
		}
	}

	public boolean isLoadingLocalData()
	{
		return loadingLocalData;
	}

	/**
	 * Must be set before loadDirectory or a chunked copy starts, since the loading methods read it
	 * as they walk the tree.
	 */
	public void setLoadingLocalData(boolean loadingLocalData)
	{
		this.loadingLocalData = loadingLocalData;
	}

	public boolean isLoadingAccountDirectory()
	{
		return loadingAccountDirectory;
	}

	/**
	 * Must be set before loading to take effect; it only changes how files are read, not which
	 * files are taken.
	 */
	public void setLoadingAccountDirectory(boolean loadingAccountDirectory)
	{
		this.loadingAccountDirectory = loadingAccountDirectory;
	}

}
