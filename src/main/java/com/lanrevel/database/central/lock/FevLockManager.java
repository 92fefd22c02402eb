package com.lanrevel.database.central.lock;

import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.initialization.FevInstanceDirectory;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A class for managing locks on a central object to ensure thread-safe access.
 * 
 *  There are two types of locks:
 * 
 *  -Session Locks - These are locks that exist for the duration of a session, and 
 *  are used to manage locks related to the execution of a specific action 
 *  like deploying a form batch.
 *  
 *  -Persistant Locks - These are locks that last beyond the length of a session.
 *  In general, these are used to do things like prevent two users from editing 
 *  the appearance of a single form at once.  These locks must survive through
 *  restarts and whatever other underlying FevInstance events may occur.
 */

public class FevLockManager extends FevObject {

	/**
	 * The lock type decides where a lock lives: session locks stay in memory in sessionLocks,
	 * persistent locks are stored as files under the persistent lock directory.
	 */
	public static final int LOCK_TYPE_SESSION = 0;
	public static final int LOCK_TYPE_PERSISTANT = 1;
	
	/**
	 * Guards every read and write of sessionLocks. It is fair, so waiting threads get it in
	 * arrival order.
	 */
	private final ReentrantLock sessionSyncLock = new ReentrantLock( true );
	private HashMap< String , FevLock > sessionLocks = new HashMap< String , FevLock >();
	
	/**
	 * Serializes every look at, creation of and deletion of lock files by this manager, so an
	 * existence check and the file creation that follows it cannot interleave with another thread
	 * of this process.
	 */
	private final ReentrantLock persistentSyncLock = new ReentrantLock( true );
	


	/**
	 * The result tells the caller the outcome. The same object means the lock was added. Null
	 * means this director already holds a lock of that name. Any other lock is the existing lock
	 * of another director. After the fatal log for an unknown type, null is returned if Log.fatal
	 * returns.
	 */
	public FevLock addLock( FevLock lock ) {
		switch( lock.getLockType( ) ) {
			case LOCK_TYPE_SESSION: {
				return addSessionLock( lock );
			}
			case LOCK_TYPE_PERSISTANT: {
				return addPersistentLock( lock );
			}
			default: {
				Log.fatal( "Unknown lock type: "+lock.getLockType( ));
			}

		}
		
		return null;
	}
	
	/* ( non-javadoc)
	 * Adds a Session Lock to this Central instance.
	 * 
	 * @param lock   A lock that is associated with a session.
	 * @return    The lock if it was added, null if the same director already holds it,
	 *            or the existing lock held by another director.
	 */
	private FevLock addSessionLock( FevLock lock ){
		
		sessionSyncLock.lock( );
		try {
			
		    for( Iterator< String > lockNameIterator = sessionLocks.keySet( ).iterator( ); lockNameIterator.hasNext( ); ) {
		    	FevLock lock1 = sessionLocks.get ( lockNameIterator.next( ) );
		    }
		    
		    // Lock names are the map keys, so a name can be held by only one director at a time.
		    FevLock existingLock = sessionLocks.get( lock.getLockName( ) );

		    if ( existingLock == null ) {
		    	sessionLocks.put( lock.getLockName( ) , lock );
		    	return lock;
		    } 
		    
		    FevLock  returnedLock = existingLock;
		    // Only the director number is compared, so a second request by the same director is
		    // refused with null and does not replace the stored lock.
		    if ( existingLock.getDirectorNumber( ) == lock.getDirectorNumber( )) {
		    	returnedLock = null;
		    }
		    
		    return returnedLock;
		}
		finally {
			sessionSyncLock.unlock( ); 
		}
	}
	
	/**
	 * Adds A lock to this manager.
	 * 
	 * @param lockName The unique name for the object under lock.
	 * @param type The type of lock (Session|Lock). This value mandates the
	 *  peristsance / retrieval location for the system.
	 * @param directorNumber The uniqueID of the director making the request.
	 * @param directorName A human readable version fo the director making hte name. 
	 * @return The FevLock object that was created (if succesful).
	 */
	public FevLock addLock( String lockName , int type , int directorNumber , FevString directorName ) {
		FevLock lock = new FevLock( lockName , type, directorNumber , directorName);
		return addLock( lock );
	}
	

	/**
	 * Removes a lock from the lock list.
	 * 
	 * @param lockName The uniqueID of the lock
	 * @param directorNumber The ID of the director that should have the lock.
	 * @return The FevLock removed.
	 */
	public FevLock removeSessionLock( String lockName , int directorNumber ) {
	    
		// A missing lock is only logged at info level and gives null. The lock is looked up by
		// name only.
		sessionSyncLock.lock( );
		
		try {
			FevLock lock = sessionLocks.get( lockName );
			
			if ( lock == null ) {
				Log.infoInterest( "Attempt to remove a lock that doesn't exist.  " +
	    	 			"Lock name: "+lockName+" Director: "+directorNumber);
				return null;   //There was no lock.
			}
			
			if ( lock.getDirectorNumber( ) !=  directorNumber ) {
				Log.fatal( "Attempt to remove a lock that doesn't belong" +
	    	 			" to directorNumber requesting the removal.  " +
	    	 			"Lock Name: "+lockName+"Owner: "+lock.getDirectorNumber( )+
	    	 			" Requester: "+directorNumber);
			}
			sessionLocks.remove( lockName );
			return lock;
		}
		finally {
			sessionSyncLock.unlock( ); 
		}

	}
	
	/**
	 * Adds a persistent lock provided it doesn't already exist. Requires
	 * disk retrieval of existing locks to determine if the lock exists.
	 * 
	 * Note that if the lock already exists, there is no way to re-add it with
	 * this method (even if it belongs to the same director).
	 * 
	 * @param persistentLock  The lock to add.
	 * @return  The added lock, null if it already exists for the same director,
	 *          or the existing lock if it belongs to another director.
	 */
	public FevLock addPersistentLock( FevLock persistentLock ) {
		
	    // The lock is held across the whole read, check and create sequence in
	    // actualAddPersistentLock.
	    persistentSyncLock.lock( );
	    try {
			return actualAddPersistentLock ( persistentLock );			
		}
		finally {
			persistentSyncLock.unlock( ); 
		}
	}
	
	private FevLock actualAddPersistentLock( FevLock lock ) {
	    
		// The lock name is used directly as the file name inside the lock directory, so it must be
		// a valid single file name, as the URL-encoded names built in this class are.
		String lockDirectoryName = FevInstanceDirectory.getPersistentLockDirectory( );
		File lockDirectory = FevInstanceDirectory.getFile( lockDirectoryName );
		
		// The directory is created on the first persistent lock. The read and remove paths below
		// do not create it.
		if ( !lockDirectory.exists()){
			lockDirectory.mkdirs();
		}
		
		String lockName = lock.getLockName( ); 

		String lockPathName = lockDirectoryName.concat( FevInstanceDirectory.FILE_SEPARATOR ).concat( lockName );  
			
		File lockFile = FevInstanceDirectory.getFile( lockPathName );

		//The file exists.  Retrieve the lock and determine if it
		//matches the incoming lock.  
		if ( lockFile.exists()) {
			// An existing file always wins. The incoming lock is never written over it, even for
			// the same director, who gets null back.
			FileInputStream fis = null;
			try {
				//Open an input stream to the lock.
				try {
					 fis = new FileInputStream( lockFile );
				}
				catch( FileNotFoundException e ) {
					Log.fatal( "Confusion abounds, someone removed the file between calls: "+lockPathName);
				}
				
				FevInputStream is = FevInputStream.getWrappedStream( new DataInputStream( fis ) );
				
				// Reads the format written by FevLock.write below. Both sides must stay in step.
				FevLock existingPersistentLock = FevLock.constructDBLockFromInputStream( is );
				
				if ( existingPersistentLock.getDirectorNumber( ) == lock.getDirectorNumber( ) ) {
					return null;
				}
				else {
					return existingPersistentLock;
				}
			}
			finally {
				// The returns above pass through here, so the file handle is released on every
				// path.
				if ( fis != null ) {
					try {
						fis.close( );
					}
					catch( IOException e ) {
						Log.fatal( "Error closing existing lock file: %s" , lockPathName   );
					}
				}
			}
		}
		
		// An empty file may exist between this call and the write below. A concurrent read of it
		// in another process would see no lock data.
		try {
			lockFile.createNewFile();
		}
		catch( IOException e ) {
			Log.fatal( "Cannot create lock file: "+lockPathName );
		}
		
		FileOutputStream fos = null;
		try  {
			//Create a fevstream to do the work.
			try {
	    		fos = new FileOutputStream( lockFile );
	    	}
	       	catch( FileNotFoundException e ) {
	    		Log.fatal( "Unexpected error while creating file output stream on lock file: "+lockPathName );
	    	}
	    	
	    	// Serialized with FevLock.write so that constructDBLockFromInputStream can rebuild it.
	    	FevOutputStream os = new FevOutputStream( new DataOutputStream( fos ) );
	    	
	    	lock.write( os );
	    	
	    	try {
	    		// Flush before close, so buffered lock data reaches the file.
	    		os.flushStream();
	    		os.closeStream();
	    	}
	    	catch( FevStreamException e ) {
	    		Log.fatal( "Unexpected error while writing lock to lock file: "+lockPathName );
	    	}
		}
		finally {
			// Closing fos here as well releases the file handle when lock.write throws before
			// closeStream is reached.
			if ( fos != null ) {
				try {
					fos.close( );
				}
				catch( IOException e ) {
					Log.fatal( "Error closing newly created lock file: %s" , lockPathName   );
				}
			}
		}
		
    	return lock;
	}

	/**
	 * Removes a persistent lock from the system.
	 * 
	 * @param persistentLock  The given FevLock passed by reference.
	 * @return  Returns the removed FevLock from the file system.
	 */
	public FevLock removePersistentLock( FevLock persistentLock ) {
		
		persistentSyncLock.lock( );
	    try {
			// The public overload takes persistentSyncLock; the private one does the work by name
			// and owner.
			return  removePersistentLock( persistentLock.getLockName( ) , persistentLock.getDirectorNumber( ) );
		}
		finally {
			persistentSyncLock.unlock( ); 
		}
		
	}
	
	/**
	 * Remove a persistent lock from the system.
	 * @param lockName The unique name of the object under lock.
	 * @param directorNumber The uniqueID of the director requesting the removal.
	 * @return The actual FevLock object from the disk that was removed.
	 */
	private FevLock removePersistentLock( String lockName , int directorNumber ) {
		String lockDirectoryName = FevInstanceDirectory.getPersistentLockDirectory( );
		File lockDirectory = FevInstanceDirectory.getFile( lockDirectoryName );
		
		// A missing directory, missing file or wrong owner is logged as fatal, unlike
		// doesPersistentLockExist, which returns null.
		if ( !lockDirectory.exists()){
			Log.fatal( "Attempt to remove a persistent lock, but there is no lock directory. " +
    	 			"Lock name: %s Director: %d" , lockName , directorNumber );
		}
		
		String lockPathName = lockDirectoryName.concat( FevInstanceDirectory.FILE_SEPARATOR ).concat( lockName );
		File lockFile = FevInstanceDirectory.getFile( lockPathName );
		
		if ( !lockFile.exists() ) {
			Log.fatal( "Attempt to remove a persistent lock that doesn't exist.  " +
    	 			"Lock name: %s Director: %d " , lockName , directorNumber  );
		}
		
		//Open an input stream to the lock.
		FileInputStream fis = null;
		FevInputStream is = null;
		FevLock existingPersistentLock;
		try {

			try {
				fis = new FileInputStream( lockFile );
			}
			catch( FileNotFoundException e ) {
				Log.fatal( "Confusion abounds, someone removed the file between calls: %s" , lockPathName   );
			}
			
			is = FevInputStream.getWrappedStream( new DataInputStream( fis ) );
			existingPersistentLock = FevLock.constructDBLockFromInputStream( is );
			if ( existingPersistentLock.getDirectorNumber( ) != directorNumber ) {
			    Log.fatal( "Attempt to remove lock by directorNumber: %d, " +
	    			"but lock is owned by directorNumber: %d." ,  directorNumber, existingPersistentLock.getDirectorNumber( ));
			}
		}
		finally {
			if ( is != null ) {
				try {
					is.closeStream( );
				}
				catch( FevStreamException e ) {
					Log.fatal( "Error closing lock file (%s)- %s " , lockPathName , e );
				}
			}
		}
			
		
		// Deletion can fail while the file is read-only or still has an open handle. Making it
		// writable and requesting a collection first gives the retries below a better chance.
		lockFile.setWritable( true );
		System.gc( );

		// delete() is evaluated before the count test, so there are at most 10 attempts with 250
		// ms sleeps between them, about 2.25 s in all. An interrupt only cuts a sleep short; the
		// retries go on.
		int count = 1;
		boolean deleted;
		boolean interrupted = false;
		//Remove the existing file from disk.
	    while ( !( deleted = lockFile.delete( ) ) && count < 10 ) {
	    	try {
				Thread.sleep( 250 );
			}
			catch( InterruptedException e ) {
				interrupted = true;
			}
	    	;
	    	
	    	++ count;
	    }

	    if ( interrupted ) {
	    	Thread.currentThread( ).interrupt( );
	    }

	    if ( !deleted ) {
	    	Log.fatal( "Attempt to delete a lock file failed after %d attempts." , count);
	    }
	    else {
	    	Log.infoInterest( "Lock file deleted after %d attempts." , count );
	    }
	    
	    return  existingPersistentLock;
	}
	
	/**
	 * Director 0 and the empty name only fill the constructor. The lookup uses the lock name alone
	 * and returns the stored lock, with its real owner, or null.
	 */
	public FevLock getFormDesignLock( FevAccountName accountName ){ 
		String lockName = "FormDesignLock_"+ accountName.encodeForURL( );
    	FevLock singleDirectorLock = new FevLock(lockName, LOCK_TYPE_PERSISTANT, 0, FevString.EMPTY );
    	return doesPersistentLockExist( singleDirectorLock );
	}
	
	/**
	 * Determines if this lock exist in Central as a persistent object.
	 * 
	 * @param persistentLock An in-memory representation of the lock.
	 * @return Either a null (if unable to retrieve the lock by name) or the FevLock object from Central.
	 */
	public FevLock doesPersistentLockExist( FevLock persistentLock ) {
		// Only the name is used. The result is the lock as stored on disk, or null when no file
		// exists.
		persistentSyncLock.lock( );
	    try {
			return doesPersistentLockExist( persistentLock.getLockName( ) );
		}
		finally {
			persistentSyncLock.unlock( ); 
		}
	}
	
	/**
	 * Determines if a lock by name exists in central as persistent.  Returns the Actual FevLock (if retrievable).
	 */
	private FevLock doesPersistentLockExist( String lockName ) {
		String lockDirectoryName = FevInstanceDirectory.getPersistentLockDirectory( );
		File lockDirectory = FevInstanceDirectory.getFile( lockDirectoryName );
		
		// Returns null, rather than logging fatal, when the directory or file is missing, so this
		// is safe to call before any persistent lock exists.
		if ( !lockDirectory.exists()){
			return null;
		}
		
		String lockPathName = lockDirectoryName.concat(FevInstanceDirectory.FILE_SEPARATOR).concat( lockName);
		File lockFile = FevInstanceDirectory.getFile( lockPathName );

		if ( !lockFile.exists() ) {
			return null;
		}
		
		//Open an input stream to the lock.
		FileInputStream fis = null;
		try {

			try {
				 fis = new FileInputStream(lockFile);
			}
			catch(FileNotFoundException e) {
				Log.fatal("Confusion abounds, someone removed the file between calls: %s",lockPathName);
			}
			
			FevInputStream is = FevInputStream.getWrappedStream( new DataInputStream(fis));
			return FevLock.constructDBLockFromInputStream(is);
		}
		finally {
			if (fis != null) {
				try {
					fis.close();
				}
				catch(IOException e) {
					Log.fatal("Error closing lock %s.",lockPathName);
				}
			}
		}
	}
	
	/**
	 * Removes all locks (for this director) off the lock list.
	 * This is necessary to call when a direct loses its connection
	 * so that the next person that comes along can use the Director.
	 * 
	 * @param directorNumber The directorNumber ot remove
	 */
	public void clearAllSessionLocksForDirector( int directorNumber ) {
		// Builds a new map instead of removing entries while iterating. Locks of other directors
		// and any lock that is not of session type are kept.
		sessionSyncLock.lock( );
		
		try {
			HashMap< String , FevLock > newLocks = new HashMap< String , FevLock >();
			
		    for (Iterator<FevLock> it = sessionLocks.values().iterator(); it.hasNext();) {
		        FevLock lock = it.next();
		        
		        if ( lock.getDirectorNumber( ) != directorNumber  || lock.getLockType( ) != LOCK_TYPE_SESSION ){
		        	newLocks.put( lock.getLockName( ) , lock );
		        }
		    }
			sessionLocks = newLocks;
		}
		finally {
			sessionSyncLock.unlock( ); 
		}
	}
	
	/**
	 * The getters URL-decode the whole name and split at the first '~'. A decoded form type must
	 * therefore not contain '~'. With encoding that leaves them unchanged, form type "A" and code
	 * "B" give "A~B".
	 */
	private static final char LOCK_NAME_SEPARATOR = '~';

	public String constructLockNameForForm ( FevString formType , FevString formCode  ){
		String formTypeString = formType.encodeForURL( );
		String formCodeString = formCode.encodeForURL( );
		return formTypeString + LOCK_NAME_SEPARATOR + formCodeString;
	}

	public FevString getFormTypeFromLockName( String lockName  ) {
		FevString decodedLockName = FevString.decodeURL( lockName );
		int index = decodedLockName.indexOf( new FevChar( LOCK_NAME_SEPARATOR ) ); 
		
		if ( index == -1 ) {
			Log.fatal( "Attempt to get formType from non form lock " +lockName   );
		}
		return decodedLockName.substring( 0 , index );
	}
	
	public FevString getFormCodeFromLockName( String lockName  ) {
		FevString decodedLockName = FevString.decodeURL( lockName );
		int index = decodedLockName.indexOf( new FevChar( LOCK_NAME_SEPARATOR ) ); 
		
		if ( index == -1 ) {
			Log.fatal( "Attempt to get formCode from non form lock " +lockName   );
		}
		return decodedLockName.substring( index + 1 );
	}
	
	/**
	 * All or nothing. If any requested name is already held by any director, including the caller,
	 * nothing is added and the held names come back comma-separated, for example "A~B,C~D". An
	 * empty result means all were added. Only session locks are checked.
	 */
	public FevString reserveFormBatch( FevLock[] requestedLocks ) {
		sessionSyncLock.lock( );
		try {
			boolean alreadyExists = false;
			FevStringBuilder message = new FevStringBuilder();
			for ( FevLock lock : requestedLocks ) {
				
				FevLock willReturnNull = sessionLocks.get( lock.getLockName( ) );
				
				if ( willReturnNull != null ) {
					if ( alreadyExists ) {
						message.append( "," );
					}
					alreadyExists = true;
					message.append( lock.getLockName( ) );
				}
			}
			
			// addLock re-enters sessionSyncLock, which this thread already holds because the lock
			// is reentrant. The check and the adds therefore happen with no other change to
			// sessionLocks in between.
			if ( ! alreadyExists ) {
				for ( FevLock lock : requestedLocks ) {
					addLock( lock );
				}
				return FevString.EMPTY;
			}
			else {
				return message.toFevString( );
			}
		}
		finally {
			sessionSyncLock.unlock( ); 
		}
	}
	
	public void releaseFormBatch( FevLock[] requestedLocks  ) {
		// Held across the whole batch so that other threads see either all of these locks or none.
		// removeSessionLock re-enters it.
		sessionSyncLock.lock( );
		
		try {
			for( FevLock lock : requestedLocks ) {
				removeSessionLock( lock.getLockName( ) , lock.getDirectorNumber( ) );		
			}
		}
		finally {
			sessionSyncLock.unlock( ); 
		}
	}


	
}
