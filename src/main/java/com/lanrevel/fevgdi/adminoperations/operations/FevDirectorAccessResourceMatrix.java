/*
 * Holds an in-memory matrix of director access resources, one entry per widget, report, export,
 * named or director-form resource, and files changed entries back as director access forms. The
 * constructor first fills the matrix with every default resource, then reads the filed director
 * access forms from central and merges their permissions and codes into the matching entries,
 * appending named resources not present by default. Callers read and edit entries by index or
 * category, and handleAccessControlFiling turns each changed entry into a form with a numeric
 * access code and writes all of them in one local transaction.
 */
package com.lanrevel.fevgdi.adminoperations.operations;

import com.lanrevel.database.common.FevDBState;
import com.lanrevel.database.common.director.resources.FevDirectorAccessResource;
import com.lanrevel.database.common.director.resources.identifier.FevDirectorAccessResourceDirectorFormIdentifier;
import com.lanrevel.database.common.director.resources.identifier.FevDirectorAccessResourceExportIdentifier;
import com.lanrevel.database.common.director.resources.identifier.FevDirectorAccessResourceIdentifier;
import com.lanrevel.database.common.director.resources.identifier.FevDirectorAccessResourceNamedIdentifier;
import com.lanrevel.database.common.director.resources.identifier.FevDirectorAccessResourceReportIdentifier;
import com.lanrevel.database.common.director.resources.identifier.FevDirectorAccessResourceWidgetIdentifier;
import com.lanrevel.database.common.request.central.FevListCentralRequest;
import com.lanrevel.database.common.request.central.FevProcessLocalTransactionCentralRequest;
import com.lanrevel.database.common.transaction.FevLocalTransaction;
import com.lanrevel.database.local.assignment.FevMicroManagedAssignment;
import com.lanrevel.database.versionedlists.FevReferenceLocation;
import com.lanrevel.fev.fevatomic.fevcode.FevCode;
import com.lanrevel.fev.fevatomic.text.FevDescription;
import com.lanrevel.fev.fevcalendar.FevAccountingPeriodRef;
import com.lanrevel.fev.fevforms.FevDataEntryForm;
import com.lanrevel.fev.fevforms.FevDataEntryTopForm;
import com.lanrevel.fev.fevforms.FevTopLevelDataEntryForm;
import com.lanrevel.fev.fevlist.FevFormContainer;
import com.lanrevel.fev.fevlist.FevFormStack;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevExecutionContext;
import com.lanrevel.fevparser.expression.formstack.FevFormStackExpression;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPath;
import com.lanrevel.fevparser.expression.formstack.FevMasterFormFormStackPathComponent;
import com.lanrevel.fevsystem.FevFormAndFieldCharacteristics;
import com.lanrevel.object.FevObject;
import com.lanrevel.personnel.vemp.FevVemp;
import com.lanrevel.text.FevString;
import com.lanrevel.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class FevDirectorAccessResourceMatrix extends FevObject {
	private FevAdminOperationAccessControl parentAdminOperationAccessControl;
	/**
	 * The matrix itself, in category order (widget, report, export, named, director form),
	 * followed by named resources appended while merging or through addNamedResource. Indexes
	 * passed to getDirectorAccessResource, isExpanded and collapseAllButThis refer to this order.
	 */
	private ArrayList<FevDirectorAccessResource> directorAccessResources;
	/**
	 * Latest director group form stack read from central. It is overwritten each time
	 * setupDirectorGroupFormStack runs: once while the filed resources are read during
	 * construction, and again on the first fill of either group cache below.
	 */
	private FevFormStack directorGroupsFormStack;
	/**
	 * Lazy cache of group codes in form stack order; null until getDirectorGroupCodes first runs,
	 * and not refreshed after that.
	 */
	private ArrayList<FevString> directorGroupCodes;
	/**
	 * Lazy cache of group description text in the current locale, filled separately from the code
	 * cache by getDirectorGroupDescriptions.
	 */
	private ArrayList<FevString> directorGroupDescriptions;
	
	public FevDirectorAccessResourceMatrix(FevAdminOperationAccessControl parentAdminOperationAccessControl) {
		this.parentAdminOperationAccessControl = parentAdminOperationAccessControl;
		// Runs both central reads, so building a matrix costs two form stack queries before any
		// caller can use it.
		initialize();
	}
	
	private void initialize() {
		// Must run first: the merge looks up each filed resource in directorAccessResources, which
		// is only created here.
		generateCompleteDefaultMatrix();
		mergeFiledDirectorAccessResource();
	}
	
	/**
	 * Matches each filed resource to a matrix entry by identifier equality. A match takes the
	 * filed permissions and the filed director access code, which must be non-null and four
	 * characters long or a fatal message is logged. Without a match, only a named resource is
	 * accepted: it is appended as a new entry and given default permissions. Any other unmatched
	 * identifier is logged as fatal.
	 */
	private void mergeFiledDirectorAccessResource() {
		ArrayList<FevDirectorAccessResource> listOfFiledDirectorAccessResource = getListOfFiledDirectorAccessResources();
		for(FevDirectorAccessResource filedDirectorAccessResource : listOfFiledDirectorAccessResource) {
			FevDirectorAccessResource matrixResource = getResourceFromMatrix(filedDirectorAccessResource.getDirectorAccessResourceIdentifier());	
			if(matrixResource == null) {
				if(filedDirectorAccessResource.getDirectorAccessResourceIdentifier().isNamedAccessResource()) {
					addNamedResource(filedDirectorAccessResource);
					// Defaults are added to the same object that was just appended, so the matrix
					// entry carries them.
					filedDirectorAccessResource.addDefaultPermissionsForNamedResource();					
				} else {
					Log.fatal("Cannot find resource type: %s in access matrix.", filedDirectorAccessResource.getDirectorAccessResourceIdentifier());
				}
			} else {
				matrixResource.mergePermissions(filedDirectorAccessResource);
				FevString filedDirectorAccessCode = filedDirectorAccessResource.getDirectorAccessCode();
				if(filedDirectorAccessCode == null || filedDirectorAccessCode.length() != 4) {
					Log.fatal("Invalided director access code: %s", filedDirectorAccessCode);
				}
				// Copying the filed code onto the default entry lets handleAccessControlFiling
				// find the filed identifier for this resource through the code map instead of
				// allocating a new code.
				matrixResource.setDirectorAccessCode(filedDirectorAccessCode);
			}
		}	
	}
	
	/**
	 * Linear scan returning the first entry whose identifier equals the one given, or null if none
	 * does; it is called once per filed resource during the merge.
	 */
	private FevDirectorAccessResource getResourceFromMatrix(FevDirectorAccessResourceIdentifier resourceType) {
		for(FevDirectorAccessResource probeDirectorAccessResource : directorAccessResources) {
			FevDirectorAccessResourceIdentifier probeDirectorAccessResourceType = probeDirectorAccessResource.getDirectorAccessResourceIdentifier();
			if(resourceType.equals(probeDirectorAccessResourceType)) {
				return probeDirectorAccessResource;
			}
		}
		return null;
	}
	
	
	/**
	 * Wraps each container of the director access form stack in a new resource bound to this
	 * matrix, keeping the stack order. The group form stack is refreshed before any resource is
	 * built.
	 */
	private ArrayList<FevDirectorAccessResource> getListOfFiledDirectorAccessResources() {
	    ArrayList<FevDirectorAccessResource> filedDirectorAccessResources;
	    
	    filedDirectorAccessResources = new ArrayList<FevDirectorAccessResource>();	    
	    FevFormStack directorAccessFormStack = getDirectorAccessFormStack();
	    setupDirectorGroupFormStack();
	    
		for (Iterator<FevFormContainer> formContainerIterator = directorAccessFormStack.iterator(); formContainerIterator.hasNext();) {
			
			FevFormContainer formContainer = formContainerIterator.next();
			FevDirectorAccessResource directorAccessItem = new FevDirectorAccessResource(this, formContainer);
			
			filedDirectorAccessResources.add(directorAccessItem);
		}
		
		return filedDirectorAccessResources;
	}
	
	private void generateCompleteDefaultMatrix() {
		// A new list replaces any earlier one; the order of the five additions below fixes the
		// index positions of the default entries.
		directorAccessResources = new ArrayList<FevDirectorAccessResource>();
		directorAccessResources.addAll(FevDirectorAccessResourceWidgetIdentifier.constructAllResources(this));
		directorAccessResources.addAll(FevDirectorAccessResourceReportIdentifier.constructAllResources(this));
		directorAccessResources.addAll(FevDirectorAccessResourceExportIdentifier.constructAllResources(this));
		directorAccessResources.addAll(FevDirectorAccessResourceNamedIdentifier.constructAllResources(this));
		directorAccessResources.addAll(FevDirectorAccessResourceDirectorFormIdentifier.constructAllResources(this));
	}
	
	/**
	 * Public so that callers can add named resources after construction. Any identifier that is
	 * not a named resource produces a fatal log message. Duplicate names are not checked here;
	 * callers can test with hasNamedResourceWithSameName first.
	 */
	public void addNamedResource(FevDirectorAccessResource directorAccessResource) {
		if(!directorAccessResource.getDirectorAccessResourceIdentifier().isNamedAccessResource()) {
			Log.fatal("Expecting named resource. Found: %s", directorAccessResource.getDirectorAccessResourceIdentifier());
		}
		directorAccessResources.add(directorAccessResource);
	}
	
	/**
	 * Builds a one-component form stack path over the director access master form and wraps it in
	 * an expression with a null first argument. It then runs the query at the current period index
	 * inside a short assignment. The reply's form stack is read after the assignment has been
	 * terminated.
	 */
	private FevFormStack getDirectorAccessFormStack() {
	    FevDBState dbState;
	    FevString directorAccessFormType;
	    FevMasterFormFormStackPath masterFormFormStackPath;
	    FevMasterFormFormStackPathComponent component;
	    FevFormStackExpression formStackExpression;
	    FevMicroManagedAssignment assignment;
	    FevExecutionContext executionContext;
	    FevListCentralRequest listFromCentral;
	    FevFormStack accessForms;
	    
	    dbState = FevLocalMain.getLocalMain().getDBState();
		directorAccessFormType = FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_FORM_TYPE;
		
		masterFormFormStackPath = new FevMasterFormFormStackPath();
		component = new FevMasterFormFormStackPathComponent(FevLocalMain.getLocalMain().getMasterForm(directorAccessFormType, dbState), 
			3, FevReferenceLocation.UNSET_REFERENCE_LOCATION, true) ;
		masterFormFormStackPath = masterFormFormStackPath.getCopyWithAddedComponent(component, 
			3);
		formStackExpression = new FevFormStackExpression(null, masterFormFormStackPath);
		assignment =  new FevMicroManagedAssignment(FevLocalMain.getLocalMain().getDBVersion(),FevVemp.getRandomVemp(), 
			new FevString("Get director access form stack"));
		// The assignment is started before the central request and terminated after it; the list
		// request is made between the two.
		assignment.start();
		executionContext = new FevExecutionContext();
		executionContext.setPeriodIndex(FevLocalMain.getLocalMain().getCurrentPeriodIndex());
		listFromCentral = assignment.getListFromCentral( formStackExpression, executionContext);
		assignment.terminate();
		
		accessForms = listFromCentral.getFormStack();
		return accessForms;
	}
	
	/**
	 * Runs the same director access query as getDirectorAccessFormStack, but at the ETERNITY
	 * period index. It maps each form's code to the identifier decoded from the internal string of
	 * the form's description field. If two forms share a code, the form read later replaces the
	 * earlier entry.
	 */
	private HashMap<FevString, FevDirectorAccessResourceIdentifier> getDirectorAccessCodeMap() {
	    FevDBState dbState;
	    FevString directorAccessFormType;
	    FevMasterFormFormStackPath masterFormFormStackPath;
	    FevMasterFormFormStackPathComponent component;
	    FevFormStackExpression formStackExpression;
	    FevMicroManagedAssignment assignment;
	    FevExecutionContext executionContext;
	    FevListCentralRequest listFromCentral;
	    FevFormStack accessForms;
	    Iterator<FevFormContainer> iterator;
	    HashMap<FevString, FevDirectorAccessResourceIdentifier> directorAccessCodeMap;
	    
	    dbState = FevLocalMain.getLocalMain().getDBState();
		directorAccessFormType = FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_FORM_TYPE;		
		masterFormFormStackPath = new FevMasterFormFormStackPath();
		component = new FevMasterFormFormStackPathComponent(FevLocalMain.getLocalMain().getMasterForm(directorAccessFormType, dbState), 
			3, FevReferenceLocation.UNSET_REFERENCE_LOCATION, true) ;
		masterFormFormStackPath = masterFormFormStackPath.getCopyWithAddedComponent(component, 
			3);
		formStackExpression = new FevFormStackExpression(null, masterFormFormStackPath);
		assignment =  new FevMicroManagedAssignment(FevLocalMain.getLocalMain().getDBVersion(),FevVemp.getRandomVemp(), 
		new FevString("Get director access form stack"));
		assignment.start();
		executionContext = new FevExecutionContext();
		executionContext.setPeriodIndex(FevDBState.ETERNITY.getPeriodIndex());
		listFromCentral = assignment.getListFromCentral( formStackExpression, executionContext);
		assignment.terminate();
		accessForms = listFromCentral.getFormStack(); 
		iterator = accessForms.iterator();
		directorAccessCodeMap = new HashMap<FevString, FevDirectorAccessResourceIdentifier>();
		
		while(iterator.hasNext()) {
			FevFormContainer container = iterator.next();
			FevDataEntryForm dataEntryForm = container.getDataEntryForm();
			FevString dataAccessCode = dataEntryForm.getFormCode();
			
		    // The description field is expected to be a FevDescription whose internal string holds
		    // the encoded identifier, not display text.
		    FevDescription directorAccessDescription = (FevDescription)dataEntryForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_DESCRIPTION_LABEL);
		    FevString encodedResource = directorAccessDescription.getInternalStringValue();
		    
		    // Decoding through the base identifier class yields whichever identifier subtype the
		    // encoded string describes, so the map values can be compared with matrix identifiers
		    // through equals.
		    FevDirectorAccessResourceIdentifier directorAccessResourceIdentifier = FevDirectorAccessResourceIdentifier.constructIdentifierFromEncodedString(encodedResource);
		    directorAccessCodeMap.put(dataAccessCode, directorAccessResourceIdentifier);
		}
		
		return directorAccessCodeMap;
	}
	
	/**
	 * Uses the same query pattern against the director group master form at the current period
	 * index, but stores the result in directorGroupsFormStack instead of returning it. Here the
	 * form stack is read before the assignment is terminated.
	 */
	private void setupDirectorGroupFormStack() {
	    FevDBState dbState;
	    FevString directorAccessFormType;
	    FevMasterFormFormStackPath masterFormFormStackPath;
	    FevMasterFormFormStackPathComponent component;
	    FevFormStackExpression formStackExpression;
	    FevMicroManagedAssignment assignment;
	    FevExecutionContext executionContext;
	    FevListCentralRequest listFromCentral;
	    
		dbState = FevLocalMain.getLocalMain().getDBState();
		directorAccessFormType = FevFormAndFieldCharacteristics.DIRECTOR_GROUP_FORM_TYPE;		
		masterFormFormStackPath = new FevMasterFormFormStackPath();
		component = new FevMasterFormFormStackPathComponent(FevLocalMain.getLocalMain().getMasterForm(directorAccessFormType, dbState), 
			3, FevReferenceLocation.UNSET_REFERENCE_LOCATION, true) ;
		masterFormFormStackPath = masterFormFormStackPath.getCopyWithAddedComponent(component, 3);
		formStackExpression = new FevFormStackExpression(null, masterFormFormStackPath);
		assignment =  new FevMicroManagedAssignment(FevLocalMain.getLocalMain().getDBVersion(),FevVemp.getRandomVemp(), 
			new FevString("Get director group form stack"));
		assignment.start();
		executionContext = new FevExecutionContext();
		executionContext.setPeriodIndex(FevLocalMain.getLocalMain().getCurrentPeriodIndex());
		listFromCentral = assignment.getListFromCentral( formStackExpression, executionContext);
		directorGroupsFormStack = listFromCentral.getFormStack();  
		assignment.terminate();
	}
	
	/**
	 * Returns the highest numeric code among the filed director access forms, or 0 when none are
	 * filed. For example, keys that parse to 3 and 12 give 12, so the next new code allocated by
	 * handleAccessControlFiling is 13.
	 */
	private int getLastUsedDirectorAccessCode() {
	    HashMap<FevString, FevDirectorAccessResourceIdentifier> codeMap;
	    Iterator<FevString> iterator ;
	    
	    codeMap = getDirectorAccessCodeMap();
		iterator = codeMap.keySet().iterator();
		int maxFiledDirectorAccessCode = 0;
		while(iterator.hasNext()) {
			FevString directorAccessCode = iterator.next();
			int directorAccessCodeInt = -1;

				try {
					directorAccessCodeInt = Integer.parseInt(directorAccessCode.toString());
				} catch(NumberFormatException e) {
					Log.fatal("Non numeric director access form code. %s", directorAccessCode);
				}

			maxFiledDirectorAccessCode = Math.max(directorAccessCodeInt, maxFiledDirectorAccessCode);
		}
		
		return maxFiledDirectorAccessCode;
	}
	
	
	/**
	 * Reverse lookup over a freshly queried code map: it returns the first code whose identifier
	 * equals the one given, or null. HashMap iteration order is unspecified, so if several codes
	 * map to equal identifiers, which code is returned is not fixed.
	 */
	private FevString getAccessIDCodeForIdentifier(FevDirectorAccessResourceIdentifier resourceIdentifier) {
	    HashMap<FevString, FevDirectorAccessResourceIdentifier> codeMap;
	    Iterator<FevString> iterator ;
	    
	    codeMap = getDirectorAccessCodeMap();
	    iterator = codeMap.keySet().iterator();
	    
		while(iterator.hasNext()) {
			FevString directorAccessCode = iterator.next();
			FevDirectorAccessResourceIdentifier identifier = codeMap.get(directorAccessCode);
			if(resourceIdentifier.equals(identifier)) {
				return directorAccessCode;
			}	
		}
		return null;
	}
	
	
	/**
	 * Turns each changed resource into a director access form, gives forms without a code either a
	 * reused filed code or the next free number, commits the resource's changes, and files all
	 * forms together. Returns 0 when it completes.
	 */
	public int handleAccessControlFiling() {
	    ArrayList<FevTopLevelDataEntryForm> directorAccessForms;
	    int lastUsedDirectorAccessCode;
	    HashMap<FevString, FevDirectorAccessResourceIdentifier> codeMap;
	    
		directorAccessForms = new ArrayList<FevTopLevelDataEntryForm>();
		// Both calls query central. The code map is fetched once and reused for every resource in
		// the loop; getAccessIDCodeForIdentifier below queries central again on each call.
		lastUsedDirectorAccessCode = getLastUsedDirectorAccessCode();
		codeMap = getDirectorAccessCodeMap();
		
		for(FevDirectorAccessResource resource : directorAccessResources) {
			
			if(resource.hasChanges()) {
				
				// A changed resource is expected to produce a form; a null form produces a fatal
				// log message.
				FevTopLevelDataEntryForm directorAccessForm = resource.constructDirectorAccessForm();
				if(directorAccessForm == null) {
					Log.fatal("Expecting director access form to be non null as there are changes.");
				}
				
				FevCode directorAccessCodeField = (FevCode)directorAccessForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_ACCESS_CODE_LABEL);
				FevString existingCode = directorAccessCodeField.getDataString();
				if(existingCode.length() == 0) {
					
					//No code on the form yet. Reuse a filed code for the same
					//resource if there is one, otherwise take the next free code.
					
					FevDirectorAccessResourceIdentifier resourceIdentifier = codeMap.get(resource.getDirectorAccessCode());
					// A resource with no code, or with a code missing from the map, leaves
					// resourceIdentifier null, so it falls through to a new code.
					FevString directAccessCodeForResource = null;
					if(resourceIdentifier != null) {
						directAccessCodeForResource = getAccessIDCodeForIdentifier(resourceIdentifier);
					}
					int directorAccessCodeInt = 0;
					// New codes come from a counter that is local to this call, so several new
					// resources in one filing receive distinct numbers. For example, with a last
					// used code of 12, two new resources get 13 and 14.
					if(directAccessCodeForResource == null) {
						lastUsedDirectorAccessCode++;
						directorAccessCodeInt = lastUsedDirectorAccessCode;
					} else {
						try {
							// A reused code is parsed back to its integer so it can be rebuilt in
							// canonical form below; for example, a key that parses to 7 yields 7.
							directorAccessCodeInt = Integer.parseInt(directAccessCodeForResource.toString());
						} catch(NumberFormatException e) {
							Log.fatal("Director access code not an int??? %s (%s)", directAccessCodeForResource, e);
						}
					}
				
					
					// The code is written both to the form field and to the resource, so the form
					// is filed with the code and the resource holds the same code afterwards.
					FevString directorAccessCode = FevDirectorAccessResource.constructDirectorAccessCode(directorAccessCodeInt);

					directorAccessCodeField.setDataString(directorAccessCode);

					resource.setDirectorAccessCode(directorAccessCode);
				}
				
				directorAccessForms.add(directorAccessForm);
				// Changes are committed on each resource as its form is collected, before any form
				// is filed.
				resource.commitChanges();
			}	
		}
		
		// All collected forms go into a single transaction; this call is made even when no
		// resource had changes and the list is empty.
		fileDirectorAccessForms(directorAccessForms);

		
		return 0;
		
	}
	
	/**
	 * Builds one local transaction at the current accounting period, adds each form after
	 * preparing it for posting, then writes the transaction to central inside a short assignment.
	 * The replies are requested after the assignment has been terminated, and their value is not
	 * used.
	 */
	private void fileDirectorAccessForms(ArrayList<FevTopLevelDataEntryForm> directorAccessForms) {
		FevLocalTransaction localTransaction;
		FevAccountingPeriodRef currentPeriodRef;
		FevMicroManagedAssignment assignment;
		FevProcessLocalTransactionCentralRequest processLocalTransactionCentralRequest;
		FevString processString;
		
		localTransaction = new FevLocalTransaction();
		currentPeriodRef = getCurrentAccountingPeriod();
		localTransaction.setPeriodIndex(currentPeriodRef.getPeriodIndex());
		

		for(FevTopLevelDataEntryForm topLevelDataEntryForm : directorAccessForms) {
			addFormToLocalTransaction(localTransaction, topLevelDataEntryForm);
			
		}
		
		processString = new FevString("Process an add Director Access Forms");
		assignment =  new FevMicroManagedAssignment(FevLocalMain.getLocalMain().getDBVersion(),FevVemp.getRandomVemp(), 
			new FevString("filing director access forms"));
		assignment.start();
		processLocalTransactionCentralRequest = assignment.writeClientTransaction(localTransaction, 1, false);
		assignment.terminate();
		
		processLocalTransactionCentralRequest.getReplies();
	}
		

	private FevAccountingPeriodRef getCurrentAccountingPeriod() {
		return FevLocalMain.getLocalMain().getCurrentPeriodRef();
	}
	
	/**
	 * Prepares a form for posting. A copy of a posted form that is not a reactivation first has
	 * its converted flag cleared and is voided in the transaction. The form is then marked posted
	 * and finished, its copy flag is cleared, and it is added along with the copy flag it had on
	 * entry.
	 */
	private void addFormToLocalTransaction(FevLocalTransaction localTransaction, FevTopLevelDataEntryForm topLevelDataEntryForm) {
		
		if(topLevelDataEntryForm.isCopyOfPostedForm() && !topLevelDataEntryForm.isReactivation()) {
			
			topLevelDataEntryForm.setConverted(false);
			localTransaction.voidDataForm(topLevelDataEntryForm);
		}
		topLevelDataEntryForm.setPosted(true);
		// Captured before the flag is cleared on the next line, because addDataForm needs the
		// value the form had on entry.
		boolean copyOfPostedForm = topLevelDataEntryForm.isCopyOfPostedForm();
		topLevelDataEntryForm.setCopyOfPostedForm(false);
		topLevelDataEntryForm.setUnfinished(false);
		localTransaction.addDataForm(topLevelDataEntryForm, copyOfPostedForm, new FevString("Director Access Form") );
	}
	
	/**
	 * On the first call, reloads the group form stack and records each group's code field in form
	 * stack order. Later calls return the same list, so groups filed after that first call do not
	 * appear.
	 */
	public ArrayList<FevString> getDirectorGroupCodes() {
		if(directorGroupCodes == null) {
			directorGroupCodes = new ArrayList<FevString>();
			setupDirectorGroupFormStack();

			for (Iterator<FevFormContainer> iterator = directorGroupsFormStack.iterator(); iterator.hasNext();) {
				FevFormContainer directorGroupFormContainer = iterator.next();
				FevDataEntryTopForm directorGroupForm = directorGroupFormContainer.getDataEntryTopForm();
				FevCode directorGroupCode = directorGroupForm.getFevCodeField();
				directorGroupCodes.add(directorGroupCode.getDataString());
			}
		}
		return directorGroupCodes;
	}
	
	/**
	 * Filled on the first call like getDirectorGroupCodes, but from its own reload of the group
	 * stack. Each entry is the description field's text in the current locale.
	 */
	public ArrayList<FevString> getDirectorGroupDescriptions() {
		if(directorGroupDescriptions == null) {
			directorGroupDescriptions = new ArrayList<FevString>();
			setupDirectorGroupFormStack();

			for (Iterator<FevFormContainer> iterator = directorGroupsFormStack.iterator(); iterator.hasNext();) {
				FevFormContainer directorGroupFormContainer = iterator.next();
				FevDataEntryTopForm directorGroupForm = directorGroupFormContainer.getDataEntryTopForm();
				FevDescription directorGroupDescription = (FevDescription)directorGroupForm.getFieldFromForm(FevFormAndFieldCharacteristics.DIRECTOR_GROUP_DESCRIPTION_LABEL);
				directorGroupDescriptions.add(directorGroupDescription.getStatefulTextForCurrentLocale().getText());
			}
		}
		return directorGroupDescriptions;
	}
	
	/**
	 * Iterates the live list, so adding named resources while this iterator is in use causes the
	 * ArrayList iterator to fail with ConcurrentModificationException.
	 */
	public Iterator<FevDirectorAccessResource> iterator() {
		return directorAccessResources.iterator();
	}
	
	public int getNumberOfResources() {
		return directorAccessResources.size();
	}
	
	/**
	 * The index follows the matrix order described on directorAccessResources; an index out of
	 * range makes ArrayList throw IndexOutOfBoundsException.
	 */
	public FevDirectorAccessResource getDirectorAccessResource(int resourceIndex) {
		return directorAccessResources.get(resourceIndex);
	}
	
	/**
	 * Returns true as soon as one entry reports changes; these are the same entries that
	 * handleAccessControlFiling would file.
	 */
	public boolean hasChangedResources() {
		for(FevDirectorAccessResource directorAccessResource : directorAccessResources) {
			if(directorAccessResource.hasChanges()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compares only named resources, using FevString equality on the resource name, and stops at
	 * the first match.
	 */
	public boolean hasNamedResourceWithSameName(FevString namedResourceName) {
	    FevDirectorAccessResourceNamedIdentifier directorAccessResourceNamedIdentifier;
	    FevString name;
	    
		for(FevDirectorAccessResource directorAccessResource : directorAccessResources) {
			if(directorAccessResource.getDirectorAccessResourceIdentifier().isNamedAccessResource()) {
				directorAccessResourceNamedIdentifier = (FevDirectorAccessResourceNamedIdentifier)directorAccessResource.getDirectorAccessResourceIdentifier();
				name = directorAccessResourceNamedIdentifier.getResourceName();
				if(name.equals(namedResourceName)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean hasUnsetPermissions() {
		for(FevDirectorAccessResource directorAccessResource : directorAccessResources) {
			if(directorAccessResource.hasUnsetPermissions()) {
				return true;
			}
		}
		return false;		
	}
	
	/**
	 * Resets every entry, named ones included. The matrix keeps all its entries, including named
	 * resources appended after construction.
	 */
	public void resetChanges() {
		for(FevDirectorAccessResource directorAccessResource : directorAccessResources) {
			directorAccessResource.resetChanges();
		}
	}
	
	/**
	 * Collapses every entry except the one at the given index, whose expanded state is left as it
	 * is. An index that matches no entry, such as the -1 passed by collapseAll, collapses all
	 * entries.
	 */
	public void collapseAllButThis(int excludeResourceIndex) {
		for(int resourceIndex = 0; resourceIndex < directorAccessResources.size(); resourceIndex++) {
			if(resourceIndex != excludeResourceIndex) {
				directorAccessResources.get(resourceIndex).setExpanded(false);
			}
		}
	}
	
	public void collapseAll() {
		collapseAllButThis(-1);
	}
	
	public boolean isExpanded(int resourceIndex) {
		return directorAccessResources.get(resourceIndex).isExpanded();
	}
	
	public ArrayList<FevString> getReportSubTypes() {
		return FevDirectorAccessResourceReportIdentifier.getReportSubTypes();
	}
	
	/**
	 * Works in three passes: it keeps only report resources, sorts them by report name, and then
	 * keeps those in the requested subtype. The last filter keeps the sorted order, so the result
	 * is in report name order.
	 */
	public ArrayList<FevDirectorAccessResource> getReportDirectorAccessResourcesBelongingToSubType(FevString reportSubType) {
		ArrayList<FevDirectorAccessResource> reportDirectorAccessResources;
		
		//Step 1. Go get then all;
		reportDirectorAccessResources = new ArrayList<FevDirectorAccessResource>();
		for(FevDirectorAccessResource directorAccessResource : directorAccessResources) {
			FevDirectorAccessResourceIdentifier directorAccessResourceIdentifier = directorAccessResource.getDirectorAccessResourceIdentifier();
			if(directorAccessResourceIdentifier.isReportAccessResource()) {
				reportDirectorAccessResources.add(directorAccessResource);
			}
		}
		
		//Step 2. Sort them
		Comparator<FevDirectorAccessResource> c = new Comparator<FevDirectorAccessResource>() {
			@Override
			public int compare(FevDirectorAccessResource o1, FevDirectorAccessResource o2) {
				FevDirectorAccessResourceIdentifier id1 = o1.getDirectorAccessResourceIdentifier();
				FevDirectorAccessResourceIdentifier id2 = o2.getDirectorAccessResourceIdentifier();
				
				// Only report resources reach this comparator, so the casts below are expected to
				// succeed; any other identifier type produces a fatal log message.
				if(!(id1 instanceof FevDirectorAccessResourceReportIdentifier)) {
					Log.fatal("Expecting FevDirectorAccessResourceReportIdentifier. Found: %s", id1.getClassName());
				}
				
				if(!(id2 instanceof FevDirectorAccessResourceReportIdentifier)) {
					Log.fatal("Expecting FevDirectorAccessResourceReportIdentifier. Found: %s", id2.getClassName());
				}
				
				FevDirectorAccessResourceReportIdentifier reportID1 = (FevDirectorAccessResourceReportIdentifier)id1;
				FevDirectorAccessResourceReportIdentifier reportID2 = (FevDirectorAccessResourceReportIdentifier)id2;
				return reportID1.getReportName().compareTo(reportID2.getReportName());
			}
		};
		

		Collections.sort(reportDirectorAccessResources, c);
		
		//Step 3. Get only those in reportSubType.
		ArrayList<FevDirectorAccessResource> reportDirectorAccessResourcesInSubType = new ArrayList<FevDirectorAccessResource>();
		for(FevDirectorAccessResource directorAccessResource : reportDirectorAccessResources) {
			FevDirectorAccessResourceReportIdentifier reportIdentifier = (FevDirectorAccessResourceReportIdentifier)directorAccessResource.getDirectorAccessResourceIdentifier();
			if(reportIdentifier.isResourceIdentifierInSubType(reportSubType)) {
				reportDirectorAccessResourcesInSubType.add(directorAccessResource);
			}
		}	

		return reportDirectorAccessResourcesInSubType;
	}
	
	/**
	 * Maps the index onto the list from getReportSubTypes, so it must be within that list's range.
	 */
	public ArrayList<FevDirectorAccessResource> getReportDirectorAccessResourcesBelongingToSubType(int subTypeIndex) {
		FevString subType = getReportSubTypes().get(subTypeIndex);
		return getReportDirectorAccessResourcesBelongingToSubType(subType);
	}
	
	/**
	 * Collects widget resources in matrix order into a new list; changes to that list do not alter
	 * the matrix, but its entries are the matrix's own objects.
	 */
	public ArrayList<FevDirectorAccessResource> getWidgetAccessResources() {
		ArrayList<FevDirectorAccessResource> widgetResources = new ArrayList<FevDirectorAccessResource>();
		for(FevDirectorAccessResource directorAccessResource : directorAccessResources) {
			FevDirectorAccessResourceIdentifier directorAccessResourceIdentifier = directorAccessResource.getDirectorAccessResourceIdentifier();
			if(directorAccessResourceIdentifier.isWidgetAccessResource()) {
				widgetResources.add(directorAccessResource);
			}
		}
		return widgetResources;
	}
	
	/**
	 * Returns the first director-form resource in matrix order, or null when the matrix has none.
	 */
	public FevDirectorAccessResource getDirectorFormAccessResource() {
		for(FevDirectorAccessResource directorAccessResource : directorAccessResources) {
			FevDirectorAccessResourceIdentifier directorAccessResourceIdentifier = directorAccessResource.getDirectorAccessResourceIdentifier();
			if(directorAccessResourceIdentifier.isDirectorFormAccessResource()) {
				return directorAccessResource;
			}
		}
		return null;
	}
	
	/**
	 * Collects export resources in matrix order into a new list that holds the matrix's own
	 * entries.
	 */
	public ArrayList<FevDirectorAccessResource> getExportAccessResources() {
		ArrayList<FevDirectorAccessResource> exportAccessResources = new ArrayList<FevDirectorAccessResource>();
		for(FevDirectorAccessResource directorAccessResource : directorAccessResources) {
			FevDirectorAccessResourceIdentifier directorAccessResourceIdentifier = directorAccessResource.getDirectorAccessResourceIdentifier();
			if(directorAccessResourceIdentifier.isExportAccessResource()) {
				exportAccessResources.add(directorAccessResource);
			}
		}
		return exportAccessResources;
	}
	
	/**
	 * Collects named resources in matrix order into a new list, including those appended during
	 * the merge or through addNamedResource.
	 */
	public ArrayList<FevDirectorAccessResource> getNamedAccessResources() {
		ArrayList<FevDirectorAccessResource> namedAccessResources = new ArrayList<FevDirectorAccessResource>();
		for(FevDirectorAccessResource directorAccessResource : directorAccessResources) {
			FevDirectorAccessResourceIdentifier directorAccessResourceIdentifier = directorAccessResource.getDirectorAccessResourceIdentifier();
			if(directorAccessResourceIdentifier.isNamedAccessResource()) {
				namedAccessResources.add(directorAccessResource);
			}
		}
		return namedAccessResources;
	}
	
}
