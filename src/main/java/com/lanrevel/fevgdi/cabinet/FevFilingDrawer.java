/*
 * Represents one drawer of a rollodex filing cabinet as a panel built from an image.
 * initializeForGDI lays out the drawer face with its label and lock icons, and setContents fills
 * in the label, period status, lock state, folders and actions from a FevFilingDrawerContents.
 * FevFilingCabinet gets drawers from its subclasses' factory, calls setContents for drawers with
 * content, drives selection through selectDrawer and unselectDrawer, and calls open or actualOpen
 * before display. Opening slides the drawer by a fixed offset and closing slides it back, while
 * display cascades one form set selection page per folder onto the office. The class also holds
 * static memo scripts, each with an accessor that wraps it in a new FevString.
 */
package com.lanrevel.fevgdi.cabinet;

import com.lanrevel.fevgdi.action.FevAction;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.fevguicomponent.FevLabel;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevRasterIcon;
import com.lanrevel.fevgdi.frame.FevOffice;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.selection.FevDataEntryFormSetSelectionPage;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.text.FevString;

import java.util.ArrayList;

abstract public class FevFilingDrawer extends FevClerkedPanel {
	/**
	 * Opening translates the drawer by -50 horizontally and +33 vertically, and close applies the
	 * negated pair, so one open followed by one close returns the drawer exactly to its starting
	 * position.
	 */
	private static final int HORIZONTAL_OPEN_OFFSET = -50;
	private static final int VERTICAL_OPEN_OFFSET = 33;

	private FevString drawerLabelText;
	private FevLabel drawerLabel;
	private String id;
	/**
	 * Only initializeForGDI, setOpen, actualOpen and close change this flag, and open() reads it
	 * so that a second open request does not move the drawer again.
	 */
	boolean open; //open or closed, do not confuse with actual non-drawer panel "isOpen()" method.
	/**
	 * Written only through setPeriodStatus, which runs FevFilingDrawerContents.checkPeriodStatus
	 * before storing the value.
	 */
	private int periodStatus;
	private boolean locked;
	private FevImage lockedImage;
	private FevImage unlockedImage;
	
	protected FevIcon lockedIcon;
	protected FevIcon unlockedIcon;
	/**
	 * The cabinet reads this flag to skip drawers in openAndDisplayAllDrawers and returns it as
	 * the drag answer when the source panel is on a drawer.
	 */
	protected boolean empty;
	private int openLayer;
	private int closedLayer;
	protected ArrayList<FevAction> actions;
	/**
	 * Null until setContents assigns it; display iterates it, so display must not run before
	 * contents are set.
	 */
	protected ArrayList<FevFilingDrawerFolder> folders;
	
	private ArrayList<FevClerkedPanel> displayedPanels = new ArrayList<FevClerkedPanel>();

	/**
	 * 
	 * Purpose: Basic constructor
	 * Design: Parameters are passed into slots
	 * 
	 */
	public FevFilingDrawer( FevClerkedPanel fevGDIParentClerked,
							FevString drawerLabelText,
							boolean empty
							) {
		super(fevGDIParentClerked);
		this.drawerLabelText = drawerLabelText;
		this.empty = empty;
	}

	public String getId() {
		return id;
	}

	/**
	 * FevFilingCabinet maps a clicked panel to a drawer by reading an ID string made of "FCD"
	 * followed by the drawer index, so clicks on the label and icon reach this drawer only if the
	 * id follows that form.
	 */
	public void setId ( String id ) {
		this.id = id;
	}
	
	// builds the drawer surface from the image, adding the label with the lock icons when the drawer has a label
	public void initializeForGDI( FevImage image ) {
		// The drawer and its surface both take the image's size, so the face exactly covers the
		// drawer panel.
		setSize(image.getImageWidth(), image.getImageHeight());
		
		FevRasterIcon icon = new FevRasterIcon(this, image);
		icon.setOpaque( false );

		FevLabel label = new FevLabel( this );
		label.setIcon( icon ); 
		label.setOpaque( false );
		label.setAssociatedPanel( this );
		// Label and icon carry the drawer id so a click on either one resolves to this drawer's
		// index.
		label.setIDString( id );
		icon.setIDString( id );

		FevClerkedPanel surface = new FevClerkedPanel(this);
		surface.setSize(image.getImageWidth(), image.getImageHeight());

		surface.addSubPanel( label );
		if ( drawerLabelText == null ) {
			// Neither surface ID starts with "FCD", so the cabinet's index lookup returns -1 for
			// the surface itself.
			surface.setIDString( "blank drawer" );
		} else {
			surface.setIDString( new FevString( "Drawer. Label: ").concat( drawerLabelText ) ); // panel with only drawer in it
			
		}
		surface.setOpaque( false );
		surface.setAssociatedPanel( this );

		if ( drawerLabelText != null) {
			drawerLabel = new FevLabel( surface );
			drawerLabel.setFont( FevFont.getFilingDrawerLabelFont() );
			// Both lock icons are built from the lockedImage and unlockedImage fields and hang off
			// the text label, so they exist only for labelled drawers.
			lockedIcon = new FevRasterIcon( drawerLabel, lockedImage );
			unlockedIcon = new FevRasterIcon( drawerLabel, unlockedImage );
			
			drawerLabel.setText( drawerLabelText );
			// The label box is fixed at 204 by 156, placed at (25, 86) on the surface, whatever
			// the image size.
			drawerLabel.setSize( 204, 156 );
			drawerLabel.setPosition( 25, 86 );
			drawerLabel.setOpaque( true );
			// Runs after setText and setSize so that it sees both the final text and the final
			// box.
			drawerLabel.sizeTextToLabelSize();
			surface.addSubPanel( drawerLabel );
			drawerLabel.setAssociatedPanel( this );
			drawerLabel.setTotallyControllingOfSubPanelVisibility( true);
			
			// Insets the icon 5 pixels from the label's right and bottom edges; for a 204 by 156
			// label and a 20 by 20 icon this gives (204-20-5, 156-20-5) = (179, 131).
			lockedIcon.setPosition( drawerLabel.getWidth() - lockedIcon.getWidth() - 5, drawerLabel.getHeight() - lockedIcon.getHeight() - 5);
			lockedIcon.setOpaque( false );
			drawerLabel.addSubPanel( lockedIcon );
			lockedIcon.setVisible( false );
			
			unlockedIcon.setPosition( drawerLabel.getWidth() - lockedIcon.getWidth() - 5, drawerLabel.getHeight() - lockedIcon.getHeight() - 5 );
			unlockedIcon.setOpaque( false );
			drawerLabel.addSubPanel( unlockedIcon );
			// The unlocked icon starts visible and the locked one hidden; nothing in this method
			// reads the locked field.
			unlockedIcon.setVisible( true );
		}
		addSubPanel( surface );
		setOpaque( false );
		
		// Resets the flag because a freshly built face is in its closed position.
		open = false;
	}
	
	/**
	 * @param closedLayer
	 * @param openLayer
	 */
	public void setLayers(int closedLayer, int openLayer) {
		this.openLayer = openLayer;
		this.closedLayer = closedLayer;
	} 

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public boolean isEmpty() {
		return empty;
	}


	public void setEmpty( boolean empty ) {
		this.empty = empty;
	}

	@Override
	public int getPeriodStatus() {
		return periodStatus;
	}

	@Override
	public boolean isLocked() {
		return locked;
	}

	public void setPeriodStatus( int periodStatus ) {
		FevFilingDrawerContents.checkPeriodStatus( periodStatus );
		this.periodStatus = periodStatus;
	}


	public void setLocked( boolean locked ) {
		this.locked = locked;
	} 

	/**
	 * Copies the label, period status, lock state, folders and actions from the given contents
	 */
	public void setContents( FevFilingDrawerContents contents ) {
		// set the drawer label 
		this.drawerLabelText = contents.getDrawerLabel();
		// set info copied from contents
		setPeriodStatus( contents.getPeriodStatus() );
		// The label text is only stored here, and drawerLabel is not touched, so a label already
		// built by initializeForGDI keeps its old text; it shows the new text only if
		// initializeForGDI runs afterwards.
		setLocked( contents.isLocked() );
		
		// set folders
		folders = contents.getFolders();
		// set the containing filing drawer of each folder to this drawer
		for ( FevFilingDrawerFolder folder : folders ) {
			// Each folder gets a reference back to this drawer; a null folder list from the
			// contents makes this loop throw NullPointerException.
			folder.setContainingDrawer( this );
		}
		// set actions
		this.actions = contents.getActions();
	}

	/**
	 * Empty hooks called by the cabinet's changeSelectedDrawer when the selection moves;
	 * subclasses can override them to show selection.
	 */
	public void selectDrawer() {
	}

	public void unselectDrawer() {
	}

	/**
	 * 
	 * Purpose: Opens the drawer
	 * Design: does nothing if the drawer is already open
	 * 
	 */
	public void open() {
		// The guard keeps repeated open requests from shifting the drawer again.
		if ( !open ) {
			actualOpen();
		}
	}

	/**
	 * 
	 * Purpose: method that moves the overlay top drawer panel out of the way (in effect drawer opening)
	 * Comment: marks the drawer as open
	 * 
	 */
	public void actualOpen() {
		// Unlike open(), this method does not check the flag, so each call moves the drawer
		// another step. Example: a drawer at (300, 200) moves to (250, 233).
		FevPoint p = getPosition();
		p = p.translate(HORIZONTAL_OPEN_OFFSET, VERTICAL_OPEN_OFFSET);
		setPosition(p);
		open = true;
	}

	/**
	 * 
	 * Purpose: Closes this drawer by moving the overlay top drawer panel back into place
	 *
	 */
	public void close() {
		if ( open ) {
			// Reverses the opening offset only when open; continuing the example, (250, 233) goes
			// back to (300, 200).
			FevPoint p = getPosition();
			p = p.translate(-HORIZONTAL_OPEN_OFFSET, -VERTICAL_OPEN_OFFSET);
			setPosition(p);
			open = false;
		}
	}

	/**
	 * 
	 * Purpose: Displays a set of floating forms for this opened drawer
	 * Design: We use drawer folder info to actually create a set of floating formsets
	 * 
	 */
	public void display( FevFilingCabinet cabinet) {
		FevOffice fevOffice = FevLocalMain.getLocalMain().getFevOffice();
		int verticalOffset = 30;
		int horizontalOffset = 5;
		
		// The cascade starts from the cabinet's position shifted by (-395, -30); a cabinet at
		// (600, 100) gives a start of (205, 70).
		FevPoint folderPosition = cabinet.getPosition();
		folderPosition = folderPosition.translate( 
				-400 + horizontalOffset , -verticalOffset); 
		// Clamps the start so it never falls left of x = 10; a cabinet at (300, 100) would give
		// -95, which becomes (10, 70).
		if ( folderPosition.getX() < 10 ) {
			folderPosition = new FevPoint( 10, folderPosition.getY() );
		}
		// folders are added from the last to the first
		for ( int i = folders.size()-1; i >= 0; i-- ) {
			// Walks the folders from last to first and passes each page its index and the folder
			// count, so the last folder takes the first cascade position.
			FevDataEntryFormSetSelectionPage dataEntryFormSetSelectionPage = 
				folders.get(i).getFormSetSelectionPage(i, folders.size() );
			dataEntryFormSetSelectionPage.initialize();
			
			// The position advances by (5, 30) before each page is placed, and each page sits 200
			// pixels right of and below it. From (205, 70), the first page goes to (410, 300) and
			// the next to (415, 330).
			folderPosition = folderPosition.translate( horizontalOffset , verticalOffset); 
			dataEntryFormSetSelectionPage.setPosition( folderPosition.translate( 200, 200 )); 
			// Add a RAM backed object
			fevOffice.addManagedClerkedSubPanel( dataEntryFormSetSelectionPage );
					
			// Links the page back to the cabinet that displayed it.
			dataEntryFormSetSelectionPage.setContainingFilingCabinet( cabinet );
			dataEntryFormSetSelectionPage.setVisible(true);			
		}
		folderPosition = folderPosition.translate( horizontalOffset , verticalOffset); 
	}

	
	/**
	 * Memo script built from caret-delimited layout, view and group tags around plain body text;
	 * caret fields such as the director name sit inside the header lines.
	 */
	public static String MEMO_SCRIPT_CANNOT_CREATE_FORM_AS_PERIOD_IS_LOCKED = 	
		"^layout:CannotCreateFormAsPeriodIsLocked^^view:memo^^group:body:indent;3:backgroundColor;transparent^" 
			
			+ "\nTo:      ^Director:DirectorName:salutation^ \n"
			+ "From:    ^Vemp:vempDepartment:random:Security Department^ \n"
			+ "Subject: Creating a new form\n\n" 
			
			+ "We apologize, but you cannot create a new form as\n"
			+ "the period has been locked.\n\n"
			+ "Period locking is done in Admin Mode in the fiscal\n"
			+ "calendar book by authorized Directors."

			+ "^/group^^/view^^/layout^";
	
	/**
	 * Each call wraps the shared script in a new FevString.
	 */
	public static FevString getStaticMemoScriptCannotCreateFormAsPeriodIsLocked() {
		return new FevString( MEMO_SCRIPT_CANNOT_CREATE_FORM_AS_PERIOD_IS_LOCKED );
	}

	
	
	/**
	 * Same layout, view and group wrapper as the period-locked memo, differing only in the layout
	 * name and body text.
	 */
	public static String MEMO_SCRIPT_CANNOT_CREATE_FORM_AS_FORM_DESIGN_SUBSYSTEM_IN_USE = 	
		"^layout:CannotCreateFormAsFormDesignSubSystemInUse^^view:memo^^group:body:indent;3:backgroundColor;transparent^" 
		
		+ "\nTo:      ^Director:DirectorName:salutation^ \n"
		+ "From:    ^Vemp:vempDepartment:random:Security Department^ \n"
		+ "Subject: Creating a new form\n\n" 
		
		+ "We apologize, but you cannot create a new form as\n"
		+ "you still have a designer open.\n\n"
		+ "Please close any open forms, reports or export designs."

		+ "^/group^^/view^^/layout^";
	
	public static FevString getStaticMemoScriptCannotCreateFormAsFormDesignSubSystemInUse() {
		return new FevString( MEMO_SCRIPT_CANNOT_CREATE_FORM_AS_FORM_DESIGN_SUBSYSTEM_IN_USE );
	}	

	
	/**
	 * Has its own layout name, but its subject and body text are identical to the create-form memo
	 * above.
	 */
	public static String MEMO_SCRIPT_CANNOT_EDIT_FORM_AS_FORM_DESIGN_SUBSYSTEM_IN_USE = 	
		"^layout:CannotEditFormAsFormDesignSubSystemInUse^^view:memo^^group:body:indent;3:backgroundColor;transparent^" 
		
		+ "\nTo:      ^Director:DirectorName:salutation^ \n"
		+ "From:    ^Vemp:vempDepartment:random:Security Department^ \n"
		+ "Subject: Creating a new form\n\n" 
		
		+ "We apologize, but you cannot create a new form as\n"
		+ "you still have a designer open.\n\n"
		+ "Please close any open forms, reports or export designs."

		+ "^/group^^/view^^/layout^";
	
	public static FevString getStaticMemoScriptCannotEditFormAsFormDesignSubSystemInUse() {
		return new FevString( MEMO_SCRIPT_CANNOT_EDIT_FORM_AS_FORM_DESIGN_SUBSYSTEM_IN_USE );
	}	

	
	
	/**
	 * Body directs the reader to switch accounting periods before creating a form in that drawer.
	 */
	public static String MEMO_SCRIPT_CANNOT_CREATE_FORM_AS_NOT_IN_THAT_PERIOD = 	
		"^layout:CannotCreateFormAsNotInThatPeriod^^view:memo^^group:body:indent;3:backgroundColor;transparent^" 
		
		+ "\nTo:      ^Director:DirectorName:salutation^ \n"
		+ "From:    ^Vemp:vempDepartment:random:Security Department^ \n"
		+ "Subject: Creating a new form\n\n" 
		
		+ "We apologize, but you cannot create a new form as\n"
		+ "you are not in the accounting period for that drawer.\n\n"
		+ "Use the CHRONTROLLER to switch to the accounting period\n"
		+ "of that drawer."

		+ "^/group^^/view^^/layout^";
	

	
	public static FevString getStaticMemoScriptConfirmFilingTransactionInDifferentPeriod() {
		return new FevString( MEMO_SCRIPT_CONFIRM_FILING_TRANSACTION_IN_DIFFERENT_PERIOD );
	}


	/**
	 * Unlike the other scripts, it has no To, From or Subject header, and its body carries
	 * tilde-delimited fields for the form code and the two periods.
	 */
	public static String MEMO_SCRIPT_CONFIRM_FILING_TRANSACTION_IN_DIFFERENT_PERIOD = 
		"^layout:ConfirmFilingTransactionInDifferentPeriod^" 	
		+ "^view:memo^"
		+ "^group:body:indent;3:backgroundColor;transparent^"

		+ "\nYou have requested that the transaction ~form code~ be edited. \n"
		+ "Please note that its original period ~period name~  is different from\n"
		+ "the current period ~current period~ \n"

		+ "^/group^^/view^^/layout^";
	 

	
	
	
	/**
	 * 
	 * Purpose: Sets up the memo used to notify people of problem editing a transaction in a locked period
	 *
	 */
	 public static FevString getStaticMemoScriptCannotEditTransactionInLockedPeriod() {
		// Returns a new FevString around the locked-period edit script declared below; only the
		// accessor comes first in the source.
		return new FevString( MEMO_SCRIPT_CANNOT_EDIT_TRANSACTION_IN_LOCKED_PERIOD );
	}
	
	/**
	 * Uses the same memo wrapper as the others, with a subject about editing a transaction.
	 */
	public static String MEMO_SCRIPT_CANNOT_EDIT_TRANSACTION_IN_LOCKED_PERIOD = 	
		"^layout:cannotEditTransactionBecausePeriodIsLocked^^view:memo^^group:body:indent;3:backgroundColor;transparent^" 
			
		+ "\nTo:      ^Director:DirectorName:salutation^ \n"
		+ "From:    ^Vemp:vempDepartment:random:Security Department^ \n"
		+ "Subject: Editing a transaction\n\n" 
			
		+ "We apologize, but you cannot edit this transaction\n"
		+ "as it is from a period that is locked and no data entry \n"
		+ "is allowed."

		+ "^/group^^/view^^/layout^";


	 public static FevString getStaticMemoScriptCannotCreateFormAsNotInThatPeriod() {
		return new FevString( MEMO_SCRIPT_CANNOT_CREATE_FORM_AS_NOT_IN_THAT_PERIOD );
	}
	
	/**
	 * 
	 * Purpose: Sets up the memo used to notify people that they cannot access additional Director forms without the cloud
	 *
	 */
	public static String MEMO_SCRIPT_CANNOT_ACCESS_DIRECTOR_FORMS = 	
		"^layout:CannotAddNewDirectorMemo^^view:memo^^group:body:indent;3:backgroundColor;transparent^" 
			
		+ "\nTo:      ^Director:DirectorName:salutation^ \n"
		+ "From:    ^Vemp:vempDepartment:random:Security Department^ \n"
		+ "Subject: Creating new Director forms\n\n"
		+ "We apologize, but you cannot create a new Director form unless you are a cloud user.\n"
		+ "Creating a new director form would allow another Director to log in and work in your.\n"
		+ "Formever account. This can only be done if you are signed up for the cloud.\n"
		+ "\n"
		+ "The cloud gives you secure backup, encrypted data, multiple directors and access from anywhere.\n"
		+ "We would be honored if you would consider going to the website (www.cloudforms.example)\n"
		+ "and creating a cloud account."
		
		+ "^/group^^/view^^/layout^";

	/**
	 * Returns a new FevString wrapping the director-forms memo script each time it is called.
	 */
	public static FevString getStaticMemoScriptCannotAccessDirectorForms() {
		return new FevString( MEMO_SCRIPT_CANNOT_ACCESS_DIRECTOR_FORMS );
	}


	/**
	 * 
	 * Purpose: Sets up the memo used to notify people that they cannot add Director Groups without the cloud
	 *
	 */
	public static String MEMO_SCRIPT_CANNOT_ADD_DIRECTOR_GROUP = 	
		"^layout:CannotAddNewDirectorGroupMemo^^view:memo^^group:body:indent;3:backgroundColor;transparent^" 
			
		+ "\nTo:      ^Director:DirectorName:salutation^ \n"
		+ "From:    ^Vemp:vempDepartment:random:Security Department^ \n"
		+ "Subject: Creating new Director Group Forms\n\n"
		+ "We apologize, but you cannot create a new Director Group form unless you are a cloud user.\n"
		+ "\n" 
		+ "In your present free mode you cannot have more than one Director and hence there is no need\n"
		+ "for an additional Director Group other than the default that allows you to set your opening procedures.\n"
		+ "\n"
		+ "The cloud gives you secure backup, encrypted data, multiple directors and access from anywhere.\n"
		+ "When you have several Directors you can use Director Groups to limit what other Directors can do\n"
		+ "and to control access to your data.\n"
		+ "\n"
		+ "We would be honored if you would consider going to the website (www.cloudforms.example) \n"
		+ "and creating a cloud account."

		+ "^/group^^/view^^/layout^";
	
	/**
	 * Returns a new FevString wrapping the director-group memo script each time it is called.
	 */
	public static FevString getStaticMemoScriptCannotAddDirectorGroup() {
		return new FevString( MEMO_SCRIPT_CANNOT_ADD_DIRECTOR_GROUP );
	}

}
