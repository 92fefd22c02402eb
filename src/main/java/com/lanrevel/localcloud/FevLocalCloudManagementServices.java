/*
 * Sends management requests to cloud servers and returns them to the caller. Each public operation
 * first finds a FevCentralLocationInfo for an account, an activation key or a server number, then
 * builds a request object, sends it there with sendRequestAndGetReply and returns the request,
 * from which the caller reads the reply. Lookups ask the known server in the production swarm and
 * then the servers from getCentralLocationInfosOfOtherSwarms, and the build's production-release
 * flag decides which of these are tried. Account locations found without error are kept per
 * instance in accountLocationMap, so later operations for that account skip the lookup. When a
 * lookup fails, most operations return a request built from a code and messages instead of sending
 * one.
 */
package com.lanrevel.localcloud;

import com.lanrevel.fev.blobstuff.FevBlobDB;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevActivationKey;
import com.lanrevel.fevproperties.FevComplexProperty;
import com.lanrevel.fevsystem.FevFormeverVersion;
import com.lanrevel.localcloud.localmanagement.FevDownloadAccountManagementRequest;
import com.lanrevel.localcloud.thirdpartyservices.FevAccountThirdPartyServiceInfo;
import com.lanrevel.localcloud.usageinfo.FevUsageInfo;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.text.editingmessages.FevEditingMessages;
import com.lanrevel.util.FevPair;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

// Local management services on the cloud.
//
public class FevLocalCloudManagementServices extends FevObject
{
    /**
     * Swarm names used to pick a swarm in lookups. The production name is also sent in
     * activation-key lookups.
     */
    public static final String PRODUCTION_CLOUD_SWARM_NAME = "C-PROD";
    public static final String TEST_CLOUD_SWARM_NAME = "X-TEST";

    /**
     * Gives the production swarm name for a production-release build and the test swarm name for
     * any other build.
     */
    public static String currentSwarmName()
    {
        FevFormeverVersion currentVersion = FevFormeverVersion.getCurrentVersion();
        if ( currentVersion.isProductionRelease() )
        {
            return PRODUCTION_CLOUD_SWARM_NAME;
        }
        else
        {
            return TEST_CLOUD_SWARM_NAME;
        }
    }
    

    // =================================================================================
    // Services for co-ordination/location servers
    // =================================================================================
    public FevActivateAccountManagementRequest activateAccount( FevActivationKey activationKey,
                                                                FevAccountName accountName,
                                                                FevString billingEmailAddress,
                                                                FevString notificationEmailAddress,
                                                                FevString organizationName,
                                                                FevString registeredAddress,
                                                                FevString deliveryAddress,
                                                                FevString executivePassword,
                                                                FevBlobDB databaseData,
                                                                int localNumberOnServerToCopyDataFrom )
    {
        // Look in the production swarm first; non-production builds also try the test swarm.
        FevCentralLocationInfo centralLocationInfo = getCentralLocationInfoForActivationKey( PRODUCTION_CLOUD_SWARM_NAME, activationKey );
        // A lookup counts as failed when it is null or its messages hold an error. The lookup
        // helper always asks the production swarm's known server first, and the swarm name only
        // travels inside the request. The second try asks about the test swarm instead.
        if ( centralLocationInfo == null || centralLocationInfo.getEditingMessages().hasError() )
        {
            // A production-release build gets no second try, so a failed production lookup goes
            // straight to the failure return below.
            if ( !FevFormeverVersion.getCurrentVersion().isProductionRelease() )
            {
                centralLocationInfo = getCentralLocationInfoForActivationKey( TEST_CLOUD_SWARM_NAME, activationKey );
            }
            if ( centralLocationInfo == null || centralLocationInfo.getEditingMessages().hasError() )
            {
                // Builds a request from code 1 and the lookup's messages without sending anything,
                // so the caller still gets a request object to inspect.
                return new FevActivateAccountManagementRequest(1, centralLocationInfo.getEditingMessages() );
            }
        }
        
        // The account data, the database blob and the server number to copy data from all travel
        // in this one request.
        FevActivateAccountManagementRequest request =
            new FevActivateAccountManagementRequest( activationKey, 
                                                             accountName,
                                                             billingEmailAddress,
                                                             notificationEmailAddress,
                                                             organizationName,
                                                             registeredAddress,
                                                             deliveryAddress,
                                                             executivePassword,
                                                             databaseData,
                                                             localNumberOnServerToCopyDataFrom );
                                                             
        // Results are read from the request object after this call, as downloadAccount does with
        // getAccountDatabase, so the request itself is the return value.
        request.sendRequestAndGetReply( centralLocationInfo );
        return request;
    }

    public FevSendUsageInfoManagementRequest sendOptInData(FevUsageInfo usageInfo)
    {
        // Usage data always goes to the production swarm's known server, whatever the build type,
        // and no lookup or cache is involved.
        FevCentralLocationInfo centralLocationInfo = FevCentralLocationInfo.getLocationOfKnownServerInProductionSwarm();
            
        if ( centralLocationInfo == null || centralLocationInfo.getEditingMessages().hasError() )
        {
            return new FevSendUsageInfoManagementRequest(1, centralLocationInfo.getEditingMessages() );
        }
            
        FevSendUsageInfoManagementRequest request = new FevSendUsageInfoManagementRequest( usageInfo );
        request.sendRequestAndGetReply( centralLocationInfo );
        return request;
    }

    // =================================================================================
    // Services for public formkits servers
    // =================================================================================
    public FevGetPublicFormKitsListManagementRequest getPublicFormKitsList( String swarmName )
    {
        // Public form kits are fetched from server number 0 of the named swarm, so only the swarm
        // name varies between calls.
        FevCentralLocationInfo centralLocationInfo = getCentralLocationInfoForServer(swarmName, 0);
        if ( centralLocationInfo == null || centralLocationInfo.getEditingMessages().hasError() )
        {
            return new FevGetPublicFormKitsListManagementRequest(1, centralLocationInfo.getEditingMessages() );
        }
        
        FevGetPublicFormKitsListManagementRequest request = new FevGetPublicFormKitsListManagementRequest( );
        request.sendRequestAndGetReply( centralLocationInfo );
        return request;
    }
    public FevGetPublicFormKitManagementRequest getPublicFormKit( String swarmName, String urlEncodedFormKitName )
    {
        // Same lookup as the list call: server 0 of the named swarm, with the same failure
        // handling.
        FevCentralLocationInfo centralLocationInfo = getCentralLocationInfoForServer(swarmName, 0);
        if ( centralLocationInfo == null || centralLocationInfo.getEditingMessages().hasError() )
        {
            return new FevGetPublicFormKitManagementRequest(1, centralLocationInfo.getEditingMessages() );
        }
        
        FevGetPublicFormKitManagementRequest request = new FevGetPublicFormKitManagementRequest( urlEncodedFormKitName );
        request.sendRequestAndGetReply( centralLocationInfo );
        return request;
    }

    // =================================================================================
    // Publishing services to the work servers
    // =================================================================================
    public FevInstallPublicFormKitManagementRequest installPublicFormKit( String swarmName, int serverNumber, FevString formKitName, FevBlobDB formKitBlobDB)
    {
        // The target is a specific numbered work server in the named swarm, not server 0 as in the
        // public form kit calls.
        FevCentralLocationInfo centralLocationInfo = getCentralLocationInfoForServer( swarmName, serverNumber);
        // Unlike most operations here, this check looks only for null, not for messages with an
        // error. The failure request carries code 15 and no message.
        if ( centralLocationInfo == null )
        {
            return new FevInstallPublicFormKitManagementRequest( 15, FevEditingMessages.NO_MESSAGE );
        }

        // operation 0 installs the form kit
        FevInstallPublicFormKitManagementRequest installPublicFormKitManagementRequest = new FevInstallPublicFormKitManagementRequest( formKitName, formKitBlobDB, 0 );
        // The install request carries both the kit name and its blob database.
        installPublicFormKitManagementRequest.sendRequestAndGetReply(centralLocationInfo);
        return installPublicFormKitManagementRequest;
        
    }
    
    // =================================================================================
    // Un-installing public formms from working servers
    // =================================================================================
    public FevInstallPublicFormKitManagementRequest deletePublicFormKit( String swarmName, int serverNumber, FevString formKitName )
    {
        // Deletion looks up the server the same way as installPublicFormKit and handles a null
        // location the same way.
        FevCentralLocationInfo centralLocationInfo = getCentralLocationInfoForServer( swarmName, serverNumber);
        if ( centralLocationInfo == null )
        {
            return new FevInstallPublicFormKitManagementRequest( 15, FevEditingMessages.NO_MESSAGE );
        }

        // operation 1 deletes the form kit
        FevInstallPublicFormKitManagementRequest installPublicFormKitManagementRequest = new FevInstallPublicFormKitManagementRequest( formKitName, null, 1 );
        installPublicFormKitManagementRequest.sendRequestAndGetReply(centralLocationInfo);
        return installPublicFormKitManagementRequest;
        
    }
    
    // =================================================================================
    // Restore operations
    // =================================================================================
    public FevGetAccountRestorePointsListManagementRequest getAccountRestorePointList(FevAccountName accountName)
    {
        // The account lookup goes through the cache, so a repeat call for the same account sends
        // only the restore-point request.
        FevCentralLocationInfo centralLocationInfo = getCentralLocationInfoForAccount( accountName );
        if ( centralLocationInfo == null || centralLocationInfo.getEditingMessages().hasError() )
        {
            // This list call uses code 1 on failure. The other restore calls below use 15.
            return new FevGetAccountRestorePointsListManagementRequest(1, centralLocationInfo.getEditingMessages() );
        }

        FevGetAccountRestorePointsListManagementRequest request = new FevGetAccountRestorePointsListManagementRequest(accountName);
        request.sendRequestAndGetReply(centralLocationInfo);
        return request;
        
    }
    public FevGetAccountRestorePointManagementRequest getAccountRestorePoint( FevAccountName accountName, int assetType, String urlEncodedRestorePointName)
    {
        FevCentralLocationInfo centralLocationInfo = getCentralLocationInfoForAccount( accountName );
        if ( centralLocationInfo == null || centralLocationInfo.getEditingMessages().hasError() )
        {
            // Failure code 15 here, with the lookup's messages, and no request is sent.
            return new FevGetAccountRestorePointManagementRequest(15, centralLocationInfo.getEditingMessages() );
        }

        // The asset type and the URL-encoded restore-point name are passed through unchanged to
        // pick which restore point to fetch.
        FevGetAccountRestorePointManagementRequest request = new FevGetAccountRestorePointManagementRequest(accountName, assetType, urlEncodedRestorePointName);
        request.sendRequestAndGetReply(centralLocationInfo);
        return request;
        
    }

    public FevCreateRestorePointManagementRequest createAccountRestorePoint( FevAccountName accountName, FevComplexProperty restorePointInstanceProperties)
    {
        // Same cached account lookup and failure handling as getAccountRestorePoint.
        FevCentralLocationInfo centralLocationInfo = getCentralLocationInfoForAccount( accountName );
        if ( centralLocationInfo == null || centralLocationInfo.getEditingMessages().hasError() )
        {
            return new FevCreateRestorePointManagementRequest(15, centralLocationInfo.getEditingMessages() );
        }

        // The restore point's instance properties travel as one complex property inside the
        // request.
        FevCreateRestorePointManagementRequest request = new FevCreateRestorePointManagementRequest(accountName, restorePointInstanceProperties);
        request.sendRequestAndGetReply(centralLocationInfo);
        return request;
        
    }


    public FevChangeAccountToRestorePointManagementRequest changeAccountToRestorePoint( FevAccountName accountName, FevString restorePointName)
    {
        // Same cached account lookup, with failure code 15 and the lookup's messages.
        FevCentralLocationInfo centralLocationInfo = getCentralLocationInfoForAccount( accountName );
        if ( centralLocationInfo == null || centralLocationInfo.getEditingMessages().hasError() )
        {
            return new FevChangeAccountToRestorePointManagementRequest(15, centralLocationInfo.getEditingMessages() );
        }

        // The restore point is named by a FevString here, not by the URL-encoded String that
        // getAccountRestorePoint takes.
        FevChangeAccountToRestorePointManagementRequest request = new FevChangeAccountToRestorePointManagementRequest(accountName, restorePointName);
        request.sendRequestAndGetReply(centralLocationInfo);
        return request;
        
    }

    // =================================================================================
    // Administrative operations
    // =================================================================================
    public FevUpdateContactInfoAccountManagementRequest updateContactInfo( FevAccountName accountName,
                                                                               FevString organizationName,
                                                                               FevString registeredAddress,
                                                                               FevString deliveryAddress,
                                                                               FevString billingEmail,
                                                                               FevString notificationEmail,
                                                                               int defaultUsageMode,
                                                                               int multilingualOperation,
                                                                               ArrayList<FevAccountThirdPartyServiceInfo> thirdPartyServiceInfos )
    {
        // Account lookup through the cache. The administrative calls below all return code 1 with
        // the lookup's messages on failure.
        FevCentralLocationInfo centralLocationInfo = getCentralLocationInfoForAccount(accountName);
        if ( centralLocationInfo == null || centralLocationInfo.getEditingMessages().hasError() )
        {
            return new FevUpdateContactInfoAccountManagementRequest(1, centralLocationInfo.getEditingMessages() );
        }
        
        // Every contact field, both modes and the third-party service list are sent together, so
        // the request carries them all at once.
        FevUpdateContactInfoAccountManagementRequest request =
            new FevUpdateContactInfoAccountManagementRequest(accountName,
                                                             organizationName,
                                                             registeredAddress,
                                                             deliveryAddress,
                                                             billingEmail,
                                                             notificationEmail,
                                                             defaultUsageMode,
                                                             multilingualOperation,
                                                             thirdPartyServiceInfos);
        request.sendRequestAndGetReply( centralLocationInfo );
        return request;
    }
    
    
    public FevPurchaseUSBKeysAccountManagementRequest purchaseUSBKeys( FevAccountName accountName, int numberUSBKeysToBePurchased )
    {
        // Cached account lookup with failure code 1, as in updateContactInfo.
        FevCentralLocationInfo centralLocationInfo = getCentralLocationInfoForAccount( accountName );
        if ( centralLocationInfo == null || centralLocationInfo.getEditingMessages().hasError() )
        {
            return new FevPurchaseUSBKeysAccountManagementRequest(1, centralLocationInfo.getEditingMessages() );
        }
        
        FevPurchaseUSBKeysAccountManagementRequest request =
            new FevPurchaseUSBKeysAccountManagementRequest(accountName, numberUSBKeysToBePurchased);
        request.sendRequestAndGetReply(centralLocationInfo);
        return request;
    }

    public FevCancelAccountManagementRequest cancelAccount( FevAccountName accountName, String cancellationCode )
    {
        // Cached account lookup with failure code 1. The cancellation code string is passed
        // through unchanged.
        FevCentralLocationInfo centralLocationInfo = getCentralLocationInfoForAccount( accountName );
        if ( centralLocationInfo == null || centralLocationInfo.getEditingMessages().hasError() )
        {
            return new FevCancelAccountManagementRequest(1, centralLocationInfo.getEditingMessages() );
        }
        
        FevCancelAccountManagementRequest request = new FevCancelAccountManagementRequest(accountName, cancellationCode);
        request.sendRequestAndGetReply(centralLocationInfo);
        return request;
    }


    public FevUpdateSecurityInfoAccountManagementRequest updateSecurityInfo( FevAccountName accountName, int securityClassification )
    {
        // Cached account lookup with failure code 1. The security classification is passed as a
        // bare int.
        FevCentralLocationInfo centralLocationInfo = getCentralLocationInfoForAccount( accountName );
        if ( centralLocationInfo == null || centralLocationInfo.getEditingMessages().hasError() )
        {
            return new FevUpdateSecurityInfoAccountManagementRequest(1, centralLocationInfo.getEditingMessages() );
        }
        
        FevUpdateSecurityInfoAccountManagementRequest request = new FevUpdateSecurityInfoAccountManagementRequest(accountName, securityClassification);
        request.sendRequestAndGetReply(centralLocationInfo);
        return request;
    }
    // ====================================================================================================================
    // Cloud management logging interface
    // ====================================================================================================================
    public void logLines( FevAccountName accountName, String directorCode, ArrayList<String> logLines)
    {
        // Prints to standard output on every call, in addition to the request sent to the cloud.
        System.out.println("Logging to cloud");
        // The request is built before the lookup, and nothing is returned, so the caller never
        // sees the reply.
        FevStoreClientLogManagementRequest storeClientLogManagementRequest = new FevStoreClientLogManagementRequest( accountName, directorCode, logLines);
        // Nothing checks this location, so it goes to the send whatever it holds, including one
        // that carries an error.
        FevCentralLocationInfo centralLocationInfo = getCentralLocationInfoForAccount( accountName );
        storeClientLogManagementRequest.sendRequestAndGetReply(centralLocationInfo);
        
    }

    // ====================================================================================================================
    // App publising
    // ====================================================================================================================
    public String getAccountSSK(FevAccountName accountName)
    {
        // Gets the key through the full request so that other callers can also read the reply's
        // address and status from getManagementRequestWithSSK.
        FevGetCCUpdateInfoManagementRequest getAccountSnapshotManagementRequest =
            getManagementRequestWithSSK(accountName);
        // Null here means only that the location was null. A request sent to a failed location
        // still gets to the key read.
        if ( getAccountSnapshotManagementRequest == null )
        {
            return null;
        }
        
        // The key is taken from the reply stored on the request after the send.
        String ssk = getAccountSnapshotManagementRequest.getAccountSecretSecondaryKey();
        
        return ssk;
    }
    // ====================================================================================================================
    // This actually contacts the cloud services and looks up the account in the SWARM.
    // It will return an object with the address, status of http, and the Secondary Secret Key in it.
    // ====================================================================================================================
    public FevGetCCUpdateInfoManagementRequest getManagementRequestWithSSK(FevAccountName accountName)
    {
        FevCentralLocationInfo centralLocationInfo = getCentralLocationInfoForAccount( accountName );
        // Only a null location stops the call, and the cached account lookup returns an
        // error-carrying location rather than null.
        if ( centralLocationInfo == null )
        {
            return null;
        }
        
        // Builds a fresh request on each call. Only the location is cached, not the key.
        FevGetCCUpdateInfoManagementRequest getAccountSSKManagementRequest = new FevGetCCUpdateInfoManagementRequest( accountName );
        getAccountSSKManagementRequest.sendRequestAndGetReply(centralLocationInfo);
        
        return getAccountSSKManagementRequest;
        
    }
        
        
    // ====================================================================================================================
    // This queries the work swarm to find out where an account is.
    // At thus point, we hard-code this so that we search only the C-PROD swarm if this is a release build.
    // ====================================================================================================================
    public FevCentralLocationInfo getCentralLocationInfoForAccount(FevAccountName accountName)
    {
        // Production-release builds search only the production swarm, and other builds search only
        // the other swarms; actualGetCentralLocationInfoForAccount has the trace.
        boolean searchProductionSwarm = FevFormeverVersion.getCurrentVersion().isProductionRelease();
        return getCentralLocationInfoForAccount( accountName, searchProductionSwarm );
    }

    // ================================================================================================
    // This does caching and remembers the servers for accounts that people are connected to already.
    // ================================================================================================
    private HashMap<FevAccountName, FevCentralLocationInfo> accountLocationMap = new HashMap<>();
    
    /**
     * Keyed by account name, so this relies on its equals and hashCode. Only a location without
     * errors is stored, and nothing removes entries. Later calls for that account return the same
     * object without querying again.
     * The swarm flag is not part of the key, so the first call's choice sticks.
     */
    private FevCentralLocationInfo getCentralLocationInfoForAccount( FevAccountName accountName, boolean searchProductionSwarm )
    {
        FevCentralLocationInfo centralLocationInfo = accountLocationMap.get(accountName);
        if (  centralLocationInfo == null )
        {
            // Runs only on a cache miss. For example, if the first call for an account fails,
            // nothing is stored, and the next call queries the swarms again.
            centralLocationInfo = actualGetCentralLocationInfoForAccount( accountName, searchProductionSwarm );
            // The actual lookup returns an object on every path, the error-carrying one included,
            // so it can be dereferenced here without a null check.
            if ( !centralLocationInfo.getEditingMessages().hasError() )
            {
                accountLocationMap.put(accountName, centralLocationInfo);
            }
        }

        return centralLocationInfo;
    }


    // ====================================================================================================================
    // This queries the work swarm to find out where an account is.
    // At thus point, we hard-code this so that we search only the C-PROD swarm if this is a release build.
    // ====================================================================================================================
    private FevCentralLocationInfo actualGetCentralLocationInfoForAccount( FevAccountName accountName, boolean searchProductionSwarm )
    {
        // if this is set to true, then when searching for an account, we will also try to log into accounts
        // from the test-swarm, even when we're using the production swarm.
        boolean searchOtherSwarmWithProductionSwarm = false;
        
        // With the extra flag fixed at false, this is just the negation of the production flag. A
        // production build asks only the production known server, and any other build asks only
        // the other swarms.
        boolean searchOtherSwarms = !searchProductionSwarm || searchOtherSwarmWithProductionSwarm;
        
        // One request object is reused for every server tried, and its getCentralLocationInfo is
        // read after each send to see whether that server answered.
        FevGetServerLocationManagementRequest locationManagementRequest = new FevGetServerLocationManagementRequest( accountName );
        
        // Start out by looking in the production swarm first
        if ( searchProductionSwarm || searchOtherSwarmWithProductionSwarm )
        {
             FevCentralLocationInfo centralLocationForKnownServer = FevCentralLocationInfo.getLocationOfKnownServerInProductionSwarm();
             locationManagementRequest.sendRequestAndGetReply(centralLocationForKnownServer);
             // The first successful answer is returned at once, and the remaining servers are not
             // asked.
             if ( locationManagementRequest.getCentralLocationInfo().isSuccessful() )
             {
                 return locationManagementRequest.getCentralLocationInfo();
             }
         }
         
         if ( searchOtherSwarms )
         {
             // Passes 0 to the other-swarm list, unlike the server-number lookup, which passes the
             // server number.
             ArrayList<FevCentralLocationInfo> centralLocationInfos = FevCentralLocationInfo.getCentralLocationInfosOfOtherSwarms(0);
             for ( FevCentralLocationInfo centralLocationInfo : centralLocationInfos )
             {
                 locationManagementRequest.sendRequestAndGetReply(centralLocationInfo);
                 if (  locationManagementRequest.getCentralLocationInfo().isSuccessful() )
                 {
                     FevCentralLocationInfo otherSwarmCentralLocationInfo = locationManagementRequest.getCentralLocationInfo();
                     // Locations found outside the production swarm are flagged as test swarm
                     // before they are returned and cached.
                     otherSwarmCentralLocationInfo.setTestSwarm(true); // mark it as test swarm
                     return otherSwarmCentralLocationInfo;
                 }
             }
         }
         
        // Not found in any searched swarm: return a location carrying the error message.
        return new FevCentralLocationInfo(new byte[4],-1,new FevEditingMessages( new FevString("Cannot get location for account: " + accountName )));
    }
        
    // ====================================================================================================================
    // This queries the work swarm to find out where an activation key is.
    // ====================================================================================================================
    public FevCentralLocationInfo getCentralLocationInfoForActivationKey( String swarmName, FevActivationKey activationKey)
    {
        // Unlike the account lookup, this always asks the production known server first and then
        // every other swarm in every build type, and it never sets the test-swarm flag.
        FevGetServerLocationManagementRequest locationManagementRequest = null;

        // Start with the known server in the production swarm, then try the other swarms.
        {
            FevCentralLocationInfo centralLocationForKnownServer = FevCentralLocationInfo.getLocationOfKnownServerInProductionSwarm();
            // The swarm name goes inside the request along with the key, so it picks which swarm
            // to ask about, not which server receives the request.
            locationManagementRequest = new FevGetServerLocationManagementRequest( swarmName, activationKey );
            locationManagementRequest.sendRequestAndGetReply(centralLocationForKnownServer);
            if ( locationManagementRequest.getCentralLocationInfo().isSuccessful() )
            {
                return locationManagementRequest.getCentralLocationInfo();
            }
        }
    
        // The request from the first step is reused for each other-swarm server, and the first
        // successful answer wins.
        ArrayList<FevCentralLocationInfo> centralLocationInfos = FevCentralLocationInfo.getCentralLocationInfosOfOtherSwarms(0);
        for ( FevCentralLocationInfo centralLocationInfo : centralLocationInfos )
        {
            locationManagementRequest.sendRequestAndGetReply(centralLocationInfo);
            if (  locationManagementRequest.getCentralLocationInfo().isSuccessful() )
            {
                return locationManagementRequest.getCentralLocationInfo();
            }
        }
        // Returns an error location naming the activation key, and callers check for it with
        // getEditingMessages().hasError().
        return new FevCentralLocationInfo(new byte[4],-1,new FevEditingMessages( new FevString("Cannot get location for activation key: " + activationKey )));
    }

    // ====================================================================================================================
    // This queries the work swarm to find out where a server with the given number is.
    // ====================================================================================================================
    public FevCentralLocationInfo getCentralLocationInfoForServer( String swarmName, int serverNumber)
    {
        // Fixed at false. A production build asks only the production known server and clears the
        // test flag, and any other build asks only the other swarms and sets it.
        boolean canUseNonProductionServer = false;

        FevGetServerLocationManagementRequest locationManagementRequest = null;

        if( FevFormeverVersion.getCurrentVersion().isProductionRelease() || canUseNonProductionServer )
        {
            FevCentralLocationInfo centralLocationInfoForKnownServer = FevCentralLocationInfo.getLocationOfKnownServerInProductionSwarm();
            // The server number goes in the request, and the swarm name tells the answering server
            // which swarm to look in.
            locationManagementRequest = new FevGetServerLocationManagementRequest( swarmName, serverNumber );
            locationManagementRequest.sendRequestAndGetReply(centralLocationInfoForKnownServer);
            if ( locationManagementRequest.getCentralLocationInfo().isSuccessful() )
            {
                FevCentralLocationInfo returnedLocationInfo = locationManagementRequest.getCentralLocationInfo();
                returnedLocationInfo.setTestSwarm(false); // this is a production server
                return returnedLocationInfo;
            }
        }
        if( !FevFormeverVersion.getCurrentVersion().isProductionRelease() || canUseNonProductionServer )
        {
            // The server number is passed to the other-swarm list too, unlike the account and
            // activation-key lookups, which pass 0.
            ArrayList<FevCentralLocationInfo> centralLocationInfos = FevCentralLocationInfo.getCentralLocationInfosOfOtherSwarms(serverNumber);
            for ( FevCentralLocationInfo centralLocationInfo : centralLocationInfos )
            {
                // A new request is built for each server here, while the other lookups reuse a
                // single request.
                locationManagementRequest = new FevGetServerLocationManagementRequest(swarmName, serverNumber);
                locationManagementRequest.sendRequestAndGetReply(centralLocationInfo);
                if (  locationManagementRequest.getCentralLocationInfo().isSuccessful() )
                {
                    FevCentralLocationInfo returnedLocationInfo = locationManagementRequest.getCentralLocationInfo();
                    returnedLocationInfo.setTestSwarm(true); // this is a test or development server
                    return returnedLocationInfo;
                }
            }
        }
        // The failure location carries the requested server number instead of -1, along with a
        // message naming it.
        return new FevCentralLocationInfo(new byte[4], serverNumber, new FevEditingMessages( new FevString("Cannot get location for server: " + serverNumber )));
    }


    
    // ====================================================================================================================
    // Download an account from the cloud.
    // ====================================================================================================================
    public FevPair<FevBlobDB,Integer> downloadAccount(FevAccountName accountName)
    {
        // The download request is built before the lookup, so it is created even when no server is
        // found.
        FevDownloadAccountManagementRequest downloadAccountManagementRequest =
            new FevDownloadAccountManagementRequest( accountName );
        
        FevCentralLocationInfo centralLocationInfo = getCentralLocationInfoForAccount(accountName);
        // Only a null location is logged and returns null. An error-carrying location from the
        // cache lookup still goes to the send.
        if ( centralLocationInfo == null )
        {
            Log.info("Cannot locate server for account: %s ", accountName );
            return null;
        }
                
        downloadAccountManagementRequest.sendRequestAndGetReply(centralLocationInfo);
        
        FevBlobDB accountData = downloadAccountManagementRequest.getAccountDatabase();
        
        // The return code is read directly from the request's field, since no getter is used for
        // it.
        int returnCode = downloadAccountManagementRequest.returnCode;
        
        // The caller gets the downloaded database and the return code together and decides from
        // the code how to treat the data.
        return new FevPair<>(accountData,returnCode);
    }
    
}
