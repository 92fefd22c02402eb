/*
 * Names the versioned thread that runs the given local management process, which it passes to its
 * superclass.
 */
package com.lanrevel.localcloud.localmanagement;

import com.lanrevel.database.common.FevVersionedThread;

public class FevLocalManagementProcessThread
    extends FevVersionedThread
{
    public FevLocalManagementProcessThread( FevLocalManagementProcess localManagementProcess )
    {
	super( localManagementProcess );
	setName( "Local management Process" );
    }
}
