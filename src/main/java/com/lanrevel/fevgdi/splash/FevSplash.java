/*
 * Builds the splash screen, which has a welcome view with two choice labels, a login form with
 * account name, director number and password fields, and several notices, all laid out relative to
 * a centered translucent panel. The constructor runs the whole build under the paint lock,
 * attaches a FevSplashClerk as this panel's clerk, then goes either to the clerk's login state
 * (cloud mode) or to the welcome state. The enter...State methods only switch which subpanels are
 * visible and then force a full office redraw. loginFieldFocus picks which of the three
 * FevStatefulText fields the editing helpers read and replace, and each replacement rebuilds that
 * field's display label so the change shows. All visible wording comes from FevLayoutScriptManager
 * under MESSAGE_LAYOUT_ID, whose source text is MESSAGE_SCRIPT. turnOffSplash nulls the form
 * fields, so it has to come after every method that touches them.
 */
package com.lanrevel.fevgdi.splash;

import com.lanrevel.fev.editor.editspec.FevEditSpec;
import com.lanrevel.fev.editor.editspec.ancillary.FevPasswordEditSpec;
import com.lanrevel.fev.editor.editspec.fixed.FevLabelEditSpec;
import com.lanrevel.fev.editor.stateful.FevStatefulText;
import com.lanrevel.fevgdi.adminoperations.operations.FevAdminOperationToggleFormDesignMode;
import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.FevSplashClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevFont;
import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.event.fevevent.FevMouseEvent;
import com.lanrevel.fevgdi.fevguicomponent.FevLabel;
import com.lanrevel.fevgdi.fevguicomponent.FevSingleLineTextDataEntryLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.FevTextLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevRasterIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevSVGIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.customvectoricons.FevSplashDotsOffCustomVectorIcon;
import com.lanrevel.fevgdi.frame.FevCanvas;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.image.FevImageServices;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.layout.layoutable.FevLayoutClerkedPanel;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevgdi.panel.FevPanel;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.fevparser.context.FevParseContext;
import com.lanrevel.fevsystem.FevFormeverVersion;
import com.lanrevel.text.FevChar;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;
import com.lanrevel.text.displaytext.FevSingleLineTextDataEntryDisplayLabel;
import com.lanrevel.util.Log;

import java.awt.Toolkit;
import java.awt.font.TextHitInfo;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;

public class FevSplash extends FevLayoutClerkedPanel {

	/**
	 * IDs given to the two choice labels near the end of actualInitialize. They are public, so
	 * code outside this class can match against them.
	 */
	public static final String CHOOSE_LOGIN_LABEL_ID = "ChooseLoginLabel";
	public static final String CHOOSE_SINGLE_DIRECTOR_MODE_LABEL_ID = "ChooseSingleDirectorModeLabel";
	public static final int LOGIN_FRAME_TOP_HEIGHT = 4;

	private static final int WORKING_INDICATOR_START = 240;
	private static final int WORKING_INDICATOR_GAP = 135;

	private FevSVGIcon logoIcon;
	
	/**
	 * Nominal-character width given to the header labels before sizeToText resizes them to their
	 * text.
	 */
	private static final int MAXIMUM_HEADER_LENGTH = 16;

	/**
	 * Focus codes stored in loginFieldFocus. getCurrentStatefulText, getCurrentEditSpec and
	 * setValueFromStatefulText dispatch on these three values and log a fatal error for any other
	 * value.
	 */
	public static final int ACCOUNT_NAME_FOCUS = 0;
	public static final int DIRECTOR_NUMBER_FOCUS = 1;
	public static final int PASSWORD_FOCUS = 2;

	/**
	 * Full-screen background images. Both are added with the extra argument 9 and rescaled by
	 * scaleIconsToFevCanvas. turnOffSplash removes them and sets them to null.
	 */
	private FevRasterIcon splashWelcomeIcon;
	private FevRasterIcon splashLoginIcon;
	/**
	 * Centered backdrop. Almost every other position in actualInitialize is computed from its
	 * position and size.
	 */
	private FevSplashTranslucentPanel translucentPanel;

	private FevLabel splashLoginLabel;
	private FevLabel splashSingleDirectorLabel;
	private FevLabel splashLocalLoginLabel;

	private FevLabel loginInstructions;
	private FevLabel updateInstructions;
	private FevLabel accountNameHeader;
	private FevLabel directorNumberHeader;
	private FevLabel passwordHeader;

	public FevSingleLineTextDataEntryLayoutPane accountNamePane;
	public FevSingleLineTextDataEntryLayoutPane directorNumberPane;
	public FevSingleLineTextDataEntryLayoutPane passwordPane;

	/**
	 * Starting texts with the cursor at 0. actualInitialize replaces the account name when there
	 * is a new installation or a stored name, and always replaces the director number. In cloud
	 * mode both are replaced again.
	 */
	private FevStatefulText accountNameStatefulText = new FevStatefulText(
			new FevString(FevLocalMain.PRIVATE_SERVER_ACCOUNT_NAME.getName()),
			0);
	private FevStatefulText directorNumberStatefulText = new FevStatefulText(
			new FevString("1"), 0);
	private FevStatefulText passwordStatefulText = new FevStatefulText(
			FevString.EMPTY, 0);
	/**
	 * Hidden at creation. enterLoginState shows backLabel only when showBackButton is set; no
	 * shown code makes retryLabel visible.
	 */
	private FevLabel backLabel;
	private FevLabel retryLabel;

	private FevLabel loginErrorMessagePane;
	/**
	 * Set by enterLoginErrorState and turnOffLoginErrorDisplay. It is read when entering the login
	 * or local login state to decide whether the error pane is shown.
	 */
	private boolean showLoginErrors = false;

	private FevLabel helpTextPane;
	/**
	 * Starts on the password field, which matches the focus that enterLoginState and
	 * enterLocalLoginState set.
	 */
	private int loginFieldFocus = PASSWORD_FOCUS;
	/**
	 * Stays null until displayUpdateNotice or displayNeedAdminRightsNotice stores it. The ~update
	 * version~ proxy reads it.
	 */
	private FevFormeverVersion updateVersion;
	private FevSplashDotsOffCustomVectorIcon dotsOffIcon;
	/**
	 * Becomes true only at the end of actualInitialize. Until then enterWelcomeState does nothing.
	 */
	private boolean initialized = false;
	private boolean showBackButton = true;
	/**
	 * Set to true by the constructor on a new installation. Other code reads and clears it through
	 * the accessors.
	 */
	private boolean firstInputEvent = false;


	
	/**
	 * Builds everything first, because the branch below uses the clerk and the subpanels that
	 * initialize creates. The cloud/welcome choice repeats the one at the end of actualInitialize.
	 * In cloud mode it rebuilds the account name and director number texts from the stored values
	 * a second time.
	 */
	public FevSplash(FevClerkedPanel fevGDIParentClerked, FevDimension frameSize) {
		super(fevGDIParentClerked);
		initialize(frameSize);
		
		if(FevLocalMain.getLocalMain().isNewInstallation()) {
			firstInputEvent = true;
		}
		
		if(FevLocalMain.getLocalMain().isCloudMode()) {
			FevAccountName lastAccountName = FevLocalMain.getLocalMain().getStoredAccountName();
			int lastDirectorNumber = FevLocalMain.getLocalMain().getLastDirectorNumber();
			
			this.accountNameStatefulText = new FevStatefulText(lastAccountName.getName(),0);
			this.directorNumberStatefulText = new FevStatefulText(new FevString(lastDirectorNumber), 0);
			this.setShowBackButton(false);
			// Hands control to the clerk's login state instead of calling enterLoginState
			// directly. The back button is switched off first, so it stays hidden in that state.
			this.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_LOGIN);
		} else {
			enterWelcomeState();
		}
		
	}
	

	/**
	 * The cast holds because actualInitialize installs a FevSplashClerk as this panel's clerk.
	 */
	public FevSplashClerk getSplashClerk() {
		return (FevSplashClerk) this.getFevClerk();
	}

	public boolean isFirstInputEvent() {
		return this.firstInputEvent;
	}

	public void setFirstInputEvent(boolean firstInputEvent) {
		this.firstInputEvent = firstInputEvent;
	}



	/**
	 * Besides the dots and the blue backdrop, this swaps the welcome background for the login
	 * background and hides both choice labels, so the welcome choices cannot be clicked while work
	 * is under way.
	 */
	public void showWorkingIndicator() {
		this.dotsOffIcon.setVisible(true);
		translucentPanel.showBlue(true);
		translucentPanel.invalidate();
		this.splashWelcomeIcon.setVisible(false);
		this.splashLoginIcon.setVisible(true);
		this.splashSingleDirectorLabel.setVisible(false);
		this.splashLoginLabel.setVisible(false);
		this.invalidate();

	}

	/**
	 * Reverses only the dots and the blue backdrop. The backgrounds and choice labels that
	 * showWorkingIndicator changed stay as they are.
	 */
	public void hideWorkingIndicator() {
		this.dotsOffIcon.setVisible(false);
		translucentPanel.showBlue(false);
		translucentPanel.invalidate();

	}


	public void setShowBackButton(boolean showBackButton) {
		this.showBackButton = showBackButton;
		
	}

	/**
	 * Maps an ever-growing cycle count onto the six dot positions, e.g. 14 gives index 2. Java's %
	 * keeps the sign, so a negative count such as -1 gives -1.
	 */
	public void setWorkingIndicatorPosition(int cycleValue) {
		int phase = cycleValue % 6;

		this.dotsOffIcon.setOnDotIndex(phase);
		this.dotsOffIcon.repaint();
		this.invalidate();
	}

	/**
	 * Stops the clerk's animator as well as hiding the dots. The translucent panel's blue setting
	 * is left unchanged.
	 */
	public void stopWorkingIndicator() {
		this.getSplashClerk().stopLoginWorkingAnimator();
		this.dotsOffIcon.setVisible(false);
	}

	 public boolean isInNewInstallation() {
		 return FevLocalMain.getLocalMain().isNewInstallation();
	 }

	/**
	 * The finally block releases the paint lock even if building the panel throws, so painting is
	 * not left blocked.
	 */
	private void initialize(FevDimension frameSize) {
		FevPanel.seizePaintLock();
		try {
		actualInitialize(frameSize);
		} finally {
			FevPanel.releasePaintLock();	
		}
	}

	private void actualInitialize(FevDimension frameSize) {
		this.setIDString(new FevString("FevSplash"));
		FevFont headlineFont = FevFont.getFormeverBoldSansSerifFont();
		// The headline font (1.2x) is used for the headers and, through dataEntryFont, for the
		// entry text. loginFont (1.5x) is used only by the help text pane.
		headlineFont = headlineFont.getCopyWithChangedScaleFactor(1.2f);
		FevFont loginFont = FevFont.getFormeverBoldSansSerifFont();
		loginFont = loginFont.getCopyWithChangedScaleFactor(1.5f);
	
		FevFont inputTextFont = FevFont.getFormeverFont().getCopyWithChangedColor(FevColor.getSplashLoginScreenInputTextColor());

		FevImageServices imageServices = FevLocalMain.getLocalMain()
				.getImageServices();
		FevImage welcomeImage = imageServices.getSplashWelcomeImage();

		 // The panel first takes the canvas size, changed by resize(20, 0). The login image is
		 // scaled to that size and the panel then adopts the image's size.
		 FevDimension canvasSize = new FevDimension(FevLocalMain.getLocalMain()
				.getFevLocalFrame().getFevCanvas().getSize());
         this.setSize(canvasSize.resize(20, 0));

		
		
		this.setIDString(new FevString("Splash Pane"));
		FevSplashClerk splashClerk = new FevSplashClerk(
				this);
		this.setFevClerk(splashClerk);
		splashWelcomeIcon = new FevRasterIcon(this, welcomeImage);
		splashWelcomeIcon.setRounded(false);
		splashWelcomeIcon.setIDString(new FevString("Splash Welcome Icon"));
		splashWelcomeIcon.setPosition(0, 0);
		FevImage loginImage = imageServices.getSplashLoginImage();
		splashLoginIcon = new FevRasterIcon(this, loginImage);
		splashLoginIcon = splashLoginIcon.scaleToSpecifiedSize(this
				.getSize());
		splashLoginIcon.setRounded(false);
		splashLoginIcon.setIDString(new FevString("Splash Login Icon"));
		splashLoginIcon.setPosition(0, 0);
		this.setSize(splashLoginIcon.getSize());
		this.setSize(this.getSize());

		translucentPanel = new FevSplashTranslucentPanel(this);
		
		// The backdrop is 60% of the panel width plus 50 px, and 60% of its height, centered. For
		// example, a 1600x1000 panel gives 1010x600 at (295, 200), when the scaled height equals
		// the height.
		translucentPanel.setSize((int) (this.getWidth()*0.6f + 50), (int) (this.getHeight()*0.6f));
		int translucentPanelX = (this.getWidth() - translucentPanel.getWidth())/2;
		int translucentPanelY = (this.getHeight() - translucentPanel.getScaledHeight())/2;
		translucentPanel.setPosition(translucentPanelX, translucentPanelY);
		
		translucentPanel.setOpaque(false);
		translucentPanel.setVisible(true);

		
		// Captured after positioning. The logo, buttons, dots and labels below are all offset from
		// these values.
		FevPoint translucentPanelPosition = translucentPanel.getPosition();
		FevDimension translucentPanelSize = translucentPanel.getSize();

		this.addSubPanel(translucentPanel);
		
		this.logoIcon = new FevSVGIcon(this, "logo");
		// The logo is scaled to 80% of the backdrop width, centered in it, and placed one seventh
		// of the backdrop height below its top. For a 1010x600 backdrop: 808 px wide, x offset
		// 101, y offset 85.
		float logoScaleFactor = (translucentPanel.getWidth() * 0.8f)/this.logoIcon.getWidth();
		this.logoIcon.setScaleFactor(logoScaleFactor);
		int logoX = (translucentPanelSize.getWidth() - this.logoIcon.getScaledWidth())/2;
		this.logoIcon.setPosition(translucentPanelPosition.translate(logoX, (int) (translucentPanel.getHeight()/7.0f)));
		this.logoIcon.setVisible(true);
		this.logoIcon.setOpaque(false);
		this.addSubPanel(this.logoIcon);
		
		// Each header is 70 px below the previous header, and each entry field is 30 px below its
		// own header.
		int gapBetweenLoginFields = 70;
		int gapBetweenHeaderAndData = 30;
		
		// The field width only serves to center the field column. With a 1010-wide backdrop at x
		// 295, the width is 404 and x = 295 + 303 = 598. The panes themselves are sized in nominal
		// characters.
		int loginFieldWidth = (int) (translucentPanel.getWidth()*0.4f);
		int loginFieldX = translucentPanelX + (translucentPanel.getWidth() - loginFieldWidth)/2;

		
		// Rows start 30 px under the logo. If the logo ends at 400, the rows are: account header
		// 430, field 460; director header 500, field 530; password header 570, field 600;
		// instructions 640.
		int loginAccountNameHeaderY = this.logoIcon.getY() + this.logoIcon.getScaledHeight() + 30;
		int loginAccountY = loginAccountNameHeaderY + gapBetweenHeaderAndData;

		int directorNumberHeaderY = loginAccountNameHeaderY + gapBetweenLoginFields;
		int directorNumberY = directorNumberHeaderY + gapBetweenHeaderAndData;

		int passwordHeaderY = directorNumberHeaderY + gapBetweenLoginFields;
		int passwordY = passwordHeaderY + gapBetweenHeaderAndData;
		
		int loginInstructionsY = passwordHeaderY + gapBetweenLoginFields;

		 // Only the director number pane uses 32x1. The account name and password panes use 20x1.
		 int dataInputWidthInCharacters = 32;
		 int dataInputHeightInCharacters = 1;
		
		// Shares the account header's row and is centered on the whole panel. enterLocalLoginState
		// and the database-loading state change its text and show it.
		splashLocalLoginLabel = new FevLabel(this);
		splashLocalLoginLabel.setFont(headlineFont);
		splashLocalLoginLabel.setSizeInNominalCharacters(new FevDimension(MAXIMUM_HEADER_LENGTH,1));
		splashLocalLoginLabel.setOpaque(false);
		splashLocalLoginLabel.setBorderStroke(new FevStroke(1.0f));
		splashLocalLoginLabel.setIDString("LocalLoginLabel");		
		FevString localLoginLabelText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "LocalLoginLabelText");
		splashLocalLoginLabel.setText(localLoginLabelText);	
		splashLocalLoginLabel.sizeToText();
		splashLocalLoginLabel.setPosition((this.getWidth() - splashLocalLoginLabel.getWidth())/2, loginAccountNameHeaderY);
		this.addSubPanel(splashLocalLoginLabel);
		
		
		accountNameHeader = new FevLabel(this);
		// Headers sit 4 px left of their fields.
		accountNameHeader.setPosition(loginFieldX-4, loginAccountNameHeaderY);
		accountNameHeader.setFont(headlineFont);
		accountNameHeader.setIDString(new FevString("Account Name Panel"));
		FevString accountHeaderText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "AccountEntryHeader");
		accountNameHeader.setText(accountHeaderText);
		accountNameHeader.sizeToText();
		accountNameHeader.setOpaque(false);
		this.addSubPanel(accountNameHeader);
		
		
		// get the last used account name
		FevAccountName accountDisplayName = new FevAccountName();
		// On a new installation the name shown is the message text LocalDisplayName. Otherwise a
		// stored name is used if there is one. With neither, the field keeps its initializer
		// value, which enterLoginState later clears.
		if(this.isInNewInstallation()) {
			accountDisplayName = new FevAccountName(FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "LocalDisplayName"));
			this.accountNameStatefulText = new FevStatefulText(accountDisplayName.getName(), 0);
		} else {
			FevAccountName storedAccountName = FevLocalMain.getLocalMain().getStoredAccountName();
			if(storedAccountName != null) {
				accountDisplayName = storedAccountName;
				this.accountNameStatefulText = new FevStatefulText(accountDisplayName.getName(), 0);
			}
		}
				
		// This spec lasts only until setAccountNameDisplay rebuilds the display, which uses the
		// no-argument spec, as getCurrentEditSpec does.
		FevLabelEditSpec accountNameEditSpec = 
				new FevLabelEditSpec(4); 
		
		// Entry text uses the input color at the headline's scale factor.
		FevFont dataEntryFont = inputTextFont.getCopyWithChangedScaleFactor(headlineFont.getFontScaleFactor());
		
		// Built with mode 0. Focus changes rebuild it with getMode's 1 or 2.
		FevSingleLineTextDataEntryDisplayLabel singleLineTextDataEntryDisplayAccountName = new FevSingleLineTextDataEntryDisplayLabel(
				this.accountNameStatefulText, accountNameEditSpec, true,
				 0, dataEntryFont);
		accountNamePane = new FevSingleLineTextDataEntryLayoutPane(this,
				singleLineTextDataEntryDisplayAccountName);
		accountNamePane.setPosition(loginFieldX, loginAccountY);
		accountNamePane.setSizeInNominalCharacters(new FevDimension(20,1));
		accountNamePane.setRoundOutline(true);
		
		accountNamePane.setOpaque(false);

		accountNamePane.setOutlineColor(FevColor.getSplashLoginScreenInputOutlineColor());
		accountNamePane.setBorderStrokeVisibility(false);
		// Insets the entry text 5 px from the pane's left edge.
		accountNamePane.setTextPosition(new FevPoint(5, 0));
		accountNamePane.setOpaque(false);
		accountNamePane.setIDString("AccountName");
		this.addManagedClerkedSubPanel(accountNamePane);

		// Director Number

		

		this.directorNumberHeader = new FevLabel(this);
		directorNumberHeader.setPosition(loginFieldX-4, directorNumberHeaderY);
		directorNumberHeader.setFont(headlineFont);
		
		directorNumberHeader.setSizeInNominalCharacters(new FevDimension(MAXIMUM_HEADER_LENGTH, 1));
		directorNumberHeader.setOpaque(false);
		directorNumberHeader.setBorderStroke(new FevStroke(1.0f));
		directorNumberHeader.setIDString("DirectorNumberHeader");
		
		FevString directorNumberHeaderText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "DirectorNumberHeader");
		directorNumberHeader.setText(directorNumberHeaderText);
		directorNumberHeader.sizeToText();

		FevString directorDisplayText = FevString.EMPTY;
		
		// The director number falls back to 1 on a new installation or when the stored number is 0
		// or less. For example, stored 0 shows "1" and stored 7 shows "7".
		if(this.isInNewInstallation()) {
			directorDisplayText = new FevString("1");
		} else {
			int storedDirectorNumber = FevLocalMain.getLocalMain().getLastDirectorNumber();
			if(storedDirectorNumber <= 0) {
				directorDisplayText = new FevString(1);
			} else {
				directorDisplayText = new FevString(storedDirectorNumber);
			}
				
		}
		// The display built next holds this object. A later replacement of the field only shows
		// once setDirectorNumberDisplay runs again.
		this.directorNumberStatefulText = new FevStatefulText(directorDisplayText, 0);
		this.addSubPanel(directorNumberHeader);
		
		FevLabelEditSpec directorNumberEditSpec = 
				new FevLabelEditSpec(4); 
		
		FevSingleLineTextDataEntryDisplayLabel singleLineTextDataEntryDisplayLabel = new FevSingleLineTextDataEntryDisplayLabel(
				this.directorNumberStatefulText, directorNumberEditSpec, true,
				 0, dataEntryFont);
		directorNumberPane = new FevSingleLineTextDataEntryLayoutPane(this,
				singleLineTextDataEntryDisplayLabel);
		directorNumberPane.setPosition(loginFieldX, directorNumberY);
		directorNumberPane.setSizeInNominalCharacters(new FevDimension(dataInputWidthInCharacters, dataInputHeightInCharacters));
		directorNumberPane.setBorderStrokeVisibility(false);
		directorNumberPane.setTextPosition(new FevPoint(5, 0));
		directorNumberPane.setOpaque(false);
		directorNumberPane.setIDString("DirectorNumber");
		this.addManagedClerkedSubPanel(directorNumberPane);
		
		
		
		
		
		// Password
		passwordHeader = new FevLabel(this);
		passwordHeader.setPosition(loginFieldX-4, passwordHeaderY);
		passwordHeader.setFont(headlineFont);
		
		passwordHeader.setSizeInNominalCharacters(new FevDimension(MAXIMUM_HEADER_LENGTH,1));
		passwordHeader.setOpaque(false);
		passwordHeader.setBorderStroke(new FevStroke(1.0f));
		passwordHeader.setIDString("PasswordHeader");
		
		FevString passwordHeaderText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "PasswordHeader");
		passwordHeader.setText(passwordHeaderText);
		passwordHeader.sizeToText();
		this.addSubPanel(passwordHeader);
		
		// setPasswordDisplay replaces this spec with a FevPasswordEditSpec as soon as the password
		// display is rebuilt.
		FevLabelEditSpec passwordEditSpec = 
				new FevLabelEditSpec(20); 
		FevSingleLineTextDataEntryDisplayLabel singleLineTextDataEntryDisplayPassword = new FevSingleLineTextDataEntryDisplayLabel(
				this.passwordStatefulText, passwordEditSpec, true,
				 0, dataEntryFont);
		passwordPane = new FevSingleLineTextDataEntryLayoutPane(this,
				singleLineTextDataEntryDisplayPassword);
		passwordPane.setPosition(loginFieldX, passwordY);
		passwordPane.setSizeInNominalCharacters(new FevDimension(20,1));
		
		passwordPane.setBorderStrokeVisibility(false);
		passwordPane.setOpaque(false);
		passwordPane.setIDString("Password");
		passwordPane.setTextPosition(new FevPoint(5, 0));
		this.addManagedClerkedSubPanel(passwordPane);
		
		
		
		FevString backText = FevLayoutScriptManager.getMessageText(this.getMessageLayoutID(),"BackText");
		backLabel = new FevLabel(this);
		backLabel.setFont(FevFont.getFormeverBoldSansSerifFont());
		backLabel.setText(backText);
		backLabel.setSize(60, 30);
		backLabel.sizeTextToLabelSizeAndCenterVertically(4, 6);
		backLabel.setTextColor(FevColor.getSplashLoginLabelTextColor());
		backLabel.setBackgroundColor(FevColor.getSplashLoginLabelColor());
		// Bottom-left corner of the backdrop: 30 px in from the left, 20 px above the bottom edge,
		// using the backdrop's scaled height.
		backLabel.setPosition(translucentPanelPosition.getX()+30, translucentPanelPosition.getY()+translucentPanel.getScaledHeight()-backLabel.getScaledHeight()-20);
		backLabel.setIDString("Back");
		backLabel.setVisible(false);
		
		this.addSubPanel(backLabel);
		
		FevString retryText = FevLayoutScriptManager.getMessageText(this.getMessageLayoutID(),"RetryText");
		retryLabel = new FevLabel(this);
		retryLabel.setFont(FevFont.getFormeverBoldSansSerifFont());
		retryLabel.setText(retryText);
		retryLabel.setSize(60, 30);
		retryLabel.sizeTextToLabelSizeAndCenterVertically(4, 6);
		retryLabel.setTextColor(FevColor.getSplashLoginLabelTextColor());
		retryLabel.setBackgroundColor(FevColor.getSplashLoginLabelColor());
		// Mirrors the back button at the bottom-right corner. Its y uses backLabel's height, which
		// is equal because both labels are 60x30.
		retryLabel.setPosition(translucentPanelPosition.getX() + translucentPanel.getWidth() - retryLabel.getWidth()-30,
				translucentPanelPosition.getY()+translucentPanel.getScaledHeight()-backLabel.getScaledHeight()-20);
		retryLabel.setIDString("Retry");
		retryLabel.setVisible(false);
		
		this.addSubPanel(retryLabel);
		
		
		FevFont loginInstructionsFont =  FevFont.getFormeverBoldSansSerifFont();
		loginInstructionsFont = loginInstructionsFont.getCopyWithChangedScaleFactor(1.3f);
		
		FevFont loginMessageFont = FevFont.getFormeverBoldSansSerifFont();
		loginMessageFont = loginMessageFont.getCopyWithChangedColor(FevColor.getLogoRedColor());
		
		loginInstructions = new FevLabel(this);
		loginInstructions.setFont(loginInstructionsFont);
		loginInstructions.setSizeInNominalCharacters(new FevDimension(30, 5));
		// Centers the 30x5-character instruction block in the backdrop on the row below the
		// password field.
		int loginInstructionX = translucentPanelX + (translucentPanel.getWidth() - loginInstructions.getWidth())/2;
		loginInstructions.setPosition(loginInstructionX, loginInstructionsY);
		loginInstructions.setBorderStrokeVisibility(false);
		loginInstructions.setOpaque(false);
		loginInstructions.setIDString(new FevString("LoginInstructions"));
		this.addSubPanel(loginInstructions);

		this.loginErrorMessagePane = new FevLabel(this);
		loginErrorMessagePane.setJustification(2);
		loginErrorMessagePane.setFont(loginMessageFont.getCopyWithChangedScaleFactor(2.5f));
		// The error pane's starting size is the bounding box of forty '1' characters in its 2.5x
		// red font.
		loginErrorMessagePane.setSize(loginErrorMessagePane.getFont().getIntegerBoundingDimensionOfSingleLineString(FevString.EMPTY.postPadToLength(40, new FevChar('1'))));
		
		loginErrorMessagePane.setBorderStrokeVisibility(false);
		loginErrorMessagePane.setPosition(logoX+translucentPanelX, translucentPanel.getY() + translucentPanel.getHeight() + 20);
		// This second position is the one that counts: centered horizontally, and vertically
		// midway in the strip above the backdrop. For example, a backdrop top of 200 and a pane
		// height of 60 give y = 70.
		loginErrorMessagePane.setPosition((this.getWidth()-loginErrorMessagePane.getWidth())/2, (translucentPanelY-loginErrorMessagePane.getHeight())/2);
		loginErrorMessagePane.setOpaque(false);
		loginErrorMessagePane.setIDString(new FevString("ErrorMessagePane"));
		this.addSubPanel(loginErrorMessagePane);
		

		helpTextPane = new FevLabel(this);
		// Placed at the backdrop's left edge, 30 px from the top of the panel. turnOffAllTextPanes
		// and displayUpdateNotice hide it.
		helpTextPane.setPosition(translucentPanelX, 30);
		helpTextPane.setFont(loginFont);
		helpTextPane.setSizeInNominalCharacters(new FevDimension(64, 10));
		helpTextPane.setBorderStrokeVisibility(false);
		helpTextPane.setOpaque(false);
		helpTextPane.setIDString(new FevString("ErrorMessagePane"));
		this.addSubPanel(helpTextPane);

		
		
		FevString loginText = FevLayoutScriptManager.getMessageText(this.getMessageLayoutID(), "LoginDoorText");
		
		double intrinsicScaleFactor = 0;
		
		
		// Picks the pixel density the choice labels are designed for. On Linux it is 1. On Windows
		// it is 2 unless the screen reports under 130 dpi. On macOS it is 2 when the canvas scale
		// is at least 1.9. For any other system it logs a fatal error and stays 0, which would
		// give zero-sized labels.
		if(FevLocalMain.isLinux()) {
			intrinsicScaleFactor = 1.0;
		} else if(FevLocalMain.isWindows()) {
			intrinsicScaleFactor = 2.0;
			if(Toolkit.getDefaultToolkit().getScreenResolution() < 130) {
				intrinsicScaleFactor = 1.0;
			}
		} else if(FevLocalMain.isMac()) {
			if(FevCanvas.getScaleX() < 1.9){
				intrinsicScaleFactor = 1.0;
			} else {
				intrinsicScaleFactor = 2.0;
				
			} 
		} else {
			Log.fatal("Unknown operating system. ????????");
		}
		
		// Divides by the canvas scale so the labels come out the same on screen whatever scale the
		// canvas applies. For example, Windows at 144 dpi with canvas scale 1.5 gives 2/1.5 ≈
		// 1.333.
		double scaleFactorX = intrinsicScaleFactor/FevCanvas.getScaleX();
		double scaleFactorY = intrinsicScaleFactor/FevCanvas.getScaleY();
		
		// The 1e-5 stops a product such as 199.99999 from truncating to 199. In the example above
		// the labels become 266x160.
		int labelWidth = (int) ((200.0* scaleFactorX) + 1e-5);
		int labelHeight = (int) ((120.0 * scaleFactorY) + 1e-5);
		
		FevFont choiceFont =  FevFont.getFormeverBoldSansSerifFont();
		choiceFont = choiceFont.getCopyWithChangedColor(FevColor.getSplashLoginLabelTextColor());
		
		// The font follows only the horizontal factor.
		choiceFont = choiceFont.getCopyWithChangedScaleFactor((float) scaleFactorX);
		

		splashLoginLabel = new FevLabel(this);
		splashLoginLabel.setFont(choiceFont);
		splashLoginLabel.setText(loginText);
		splashLoginLabel.setSize(labelWidth, labelHeight);
		// One rounded outline with 10 px corners is shared by both choice labels. That works only
		// because both labels have the same size.
		RoundRectangle2D roundRectangle2D = new RoundRectangle2D.Float(0f,0f,(float)splashLoginLabel.getWidth(),(float)splashLoginLabel.getHeight(),10f,10f);
		splashLoginLabel.setVisibleBounds(roundRectangle2D);
		splashLoginLabel.setBackgroundColor(FevColor.getSplashLoginLabelColor());
		
		

		
		FevString singleDirectorText = FevLayoutScriptManager.getMessageText(this.getMessageLayoutID(), "SingleDirectorDoorText");
		splashSingleDirectorLabel = new FevLabel(this);
		splashSingleDirectorLabel.setText(singleDirectorText);
		splashSingleDirectorLabel.setFont(choiceFont);
		splashSingleDirectorLabel.setSize(labelWidth, labelHeight);
		splashSingleDirectorLabel.setVisibleBounds(roundRectangle2D);
		splashSingleDirectorLabel.setBackgroundColor(FevColor.getSplashSingleDirectorLabelColor());
		
		
		dotsOffIcon = new FevSplashDotsOffCustomVectorIcon(this);
		
		
		double translucentPanelWidth = translucentPanel.getWidth();
		int dotsOffPadding = 100;
		// The dots strip is the backdrop width minus 100 px on each side, scaled to fit. For a
		// 1010-wide backdrop the strip is 810 px.
		double dotsOffWidth = translucentPanelWidth - 2*dotsOffPadding;
		double dotsOffScaleFactor = dotsOffWidth/dotsOffIcon.getWidth();
		
		dotsOffIcon.setScaleFactor(dotsOffScaleFactor);
		
		// Sits 20 px below the four-fifths point of the backdrop. For a backdrop at y 200 with
		// height 600, that is 700. It stays hidden until showWorkingIndicator.
		int dotsOffIconY = translucentPanelY+(translucentPanelSize.getHeight()*4/5) + 20;
		dotsOffIcon.setPosition(translucentPanelX+dotsOffPadding, dotsOffIconY);
		dotsOffIcon.setOpaque(false);
		this.addSubPanel(dotsOffIcon);
		dotsOffIcon.setVisible(false);

		
		int x = translucentPanelPosition.getX();
		int y = translucentPanelPosition.getY();
		int gapBetweenButtons = 60;
		
		// Centers the pair of labels plus the 60 px gap inside the backdrop. With 200-wide labels
		// and a 1010 backdrop at x 295: offset 275, first label at 570, second at 830.
		int translucentPanelXOffset = (translucentPanelSize.getWidth() - splashLoginLabel.getWidth() - splashSingleDirectorLabel.getWidth() - gapBetweenButtons)/2;
		x = x + translucentPanelXOffset;
		// Both labels go 5 px above the 60% point of the backdrop height. For the example backdrop
		// that is y = 200 + 360 − 5 = 555.
		y = (int) (y + (translucentPanelSize.getHeight()*0.6f - 5));
		splashLoginLabel.setPosition(x,y);
		x = x + splashLoginLabel.getWidth() + gapBetweenButtons;
		splashSingleDirectorLabel.setPosition(x, y);
		splashLoginLabel.setIDString(CHOOSE_LOGIN_LABEL_ID);
		splashSingleDirectorLabel.setIDString(CHOOSE_SINGLE_DIRECTOR_MODE_LABEL_ID);

		
		this.addSubPanel(splashLoginLabel);
		this.addSubPanel(splashSingleDirectorLabel);
		this.addSubPanel(splashWelcomeIcon, 9);
		this.addSubPanel(splashLoginIcon, 9);
		
		splashWelcomeIcon.setVisible(true);
		this.setVisible(true);
		// Set before the branch below so that enterWelcomeState actually runs. Before this point
		// it returns at once.
		initialized = true;
		
		if(FevLocalMain.getLocalMain().isCloudMode()) {
			FevAccountName lastAccountName = FevLocalMain.getLocalMain().getStoredAccountName();
			int lastDirectorNumber = FevLocalMain.getLocalMain().getLastDirectorNumber();
			
			this.accountNameStatefulText = new FevStatefulText(lastAccountName.getName(),0);
			this.directorNumberStatefulText = new FevStatefulText(new FevString(lastDirectorNumber), 0);
			this.setShowBackButton(false);
			this.getFevClerk().setMachineStateExplicitly(FevClerk.STATE_LOGIN);
		} else {
			enterWelcomeState();
		}
	}
	
	
	/**
	 * Tests a 320-px-wide strip at the pane's position, shifted so that it is relative to the
	 * backdrop's origin. mousePoint is therefore expected in backdrop coordinates. For example, a
	 * pane at (598, 460) and a backdrop at (295, 200) give a strip starting at (303, 260).
	 */
	public  boolean isInAccountNameBoundary(FevPoint mousePoint) {
		FevRectangle accountNameBoundary = new FevRectangle(this.accountNamePane.getPosition(), new FevDimension(320, this.accountNamePane.getHeight()));
		accountNameBoundary = accountNameBoundary.translate(-this.translucentPanel.getX(), - this.translucentPanel.getY());
		return accountNameBoundary.contains(mousePoint);
		
	}
	
	/**
	 * Same test as isInAccountNameBoundary, for the director number pane.
	 */
	public boolean isInDirectorNumberBoundary(FevPoint mousePoint) {
		FevRectangle directorNumberBoundary = new FevRectangle(this.directorNumberPane.getPosition(), new FevDimension(320, this.directorNumberPane.getHeight()));
		directorNumberBoundary = directorNumberBoundary.translate(-this.translucentPanel.getX(), - this.translucentPanel.getY());
		return directorNumberBoundary.contains(mousePoint);
		
	}
	
	/**
	 * Same test for the password pane.
	 */
	public boolean isInPasswordBoundary(FevPoint mousePoint) {
		FevRectangle passwordBoundary = new FevRectangle(this.passwordPane.getPosition(), new FevDimension(320, this.passwordPane.getHeight()));
		passwordBoundary = passwordBoundary.translate(-this.translucentPanel.getX(), - this.translucentPanel.getY());
		return passwordBoundary.contains(mousePoint);
		
	}
	
	

	private FevDimension getBoundingSizeOfTextLines(
			ArrayList<FevString> messageTextLines) {
		
		int maxWidth = 0;
		for (int line = 0; line < messageTextLines.size(); line++) {
			maxWidth = Math.max(maxWidth, messageTextLines.get(line).length());
		}
		return new FevDimension(maxWidth, messageTextLines.size());
	}

	/**
	 * Hides the whole login form first, then shows the welcome background, both choice labels, the
	 * backdrop and the logo, and redraws the entire office.
	 */
	public void enterWelcomeState() {
		if(!initialized) {
			return;
		}
		this.makeLoginAssetsInvisible();
		this.translucentPanel.setShowRoundRects(false);
		
		splashWelcomeIcon.setVisible(true);
		splashLoginLabel.setVisible(true);
		splashSingleDirectorLabel.setVisible(true);
		translucentPanel.setVisible(true);
		logoIcon.setVisible(true);
		
		FevLocalMain.getLocalMain().getFevOffice().totallyRedraw();
	}

	private void makeWelcomeAssetsInvisible() {
		splashLoginLabel.setVisible(false);
		splashSingleDirectorLabel.setVisible(false);
		splashWelcomeIcon.setVisible(false);
		
	}

	/**
	 * Runs turnOffAllTextPanes and also hides the back and retry labels and the login background.
	 * It needs the form fields to be non-null, so enterFevOfficeState calls it before
	 * turnOffSplash.
	 */
	private void makeLoginAssetsInvisible() {
		turnOffAllTextPanes();
		backLabel.setVisible(false);
		retryLabel.setVisible(false);
		accountNameHeader.setVisible(false);
		this.accountNamePane.setVisible(false);
		this.directorNumberHeader.setVisible(false);
		this.directorNumberPane.setVisible(false);
		this.passwordHeader.setVisible(false);
		passwordPane.setVisible(false);
		splashLoginIcon.setVisible(false);
	}

	/**
	 * The error pane follows showLoginErrors. On a new installation it is instead forced visible
	 * and shows the new-installation instructions.
	 */
	public void enterLoginState() {
		this.makeWelcomeAssetsInvisible();
		this.splashLoginIcon.setVisible(true);
		this.setVisibleToMouse(true);
		this.setVisible(true);
		this.translucentPanel.setShowRoundRects(true);
		this.loginErrorMessagePane.setVisible(this.isShowLoginErrors());
		this.accountNamePane.setVisible(true);
		this.accountNameHeader.setVisible(true);
		
		this.directorNumberHeader.setVisible(true);
		this.directorNumberPane.setVisible(true);
		this.passwordHeader.setVisible(true);
		this.passwordPane.setVisible(true);
		this.loginInstructions.setVisible(true);

		if(FevLocalMain.getLocalMain().isNewInstallation()) {
			this.loginErrorMessagePane.setVisible(true);
			FevString newSystemLoginInstructions = FevLayoutScriptManager.getMessageText(
					getMessageLayoutID(), "newInstallationLoginInstructions");
			this.displayLoginErrorMessage(newSystemLoginInstructions);
		}
		
		FevString message = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "loginInstructions-Account");
		this.loginInstructions.setText(
				message
				
				);

		// The default private-server account name (compared ignoring case) is never offered as
		// editable text. It is cleared here, before setFocusOnPasswordPane rebuilds the displays,
		// so the cleared text is what gets shown.
		if (accountNameStatefulText.getText()
				.equalsIgnoreCase(
						FevLocalMain.PRIVATE_SERVER_ACCOUNT_NAME
								.getName())) {
			accountNameStatefulText = new FevStatefulText(
					FevString.EMPTY, 0);
		}
		backLabel.setVisible(this.showBackButton);
		retryLabel.setVisible(false);
		// Typing goes to the password first. setFocusOnPasswordPane shows the password in focused
		// mode and the other two fields in unfocused mode.
		this.setFocusOnPasswordPane();
		setAccountNameDisplay(false);
		setDirectorNumberDisplay(false);
		directorNumberPane.invalidate();
		passwordPane.invalidate();

		FevLocalMain.getLocalMain().getFevOffice().totallyRedraw();
	}
	
	/**
	 * Like enterLoginState, except that the account header and pane are not made visible. The
	 * local login label takes their row, and the back button is always hidden. The account name
	 * text is left as it is.
	 */
	public void enterLocalLoginState() {
		this.makeWelcomeAssetsInvisible();
		this.splashLoginIcon.setVisible(true);
		this.setVisibleToMouse(true);
		this.setVisible(true);
		this.translucentPanel.setLocalLogin(true);
		this.translucentPanel.setShowRoundRects(true);
		this.loginErrorMessagePane.setVisible(this.isShowLoginErrors());
		this.backLabel.setVisible(false);
		
		FevString localLoginLabelText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "LocalLoginLabelText");
		this.splashLocalLoginLabel.setText(localLoginLabelText);	
		splashLocalLoginLabel.sizeToText();
		// The new text changes the label's width, so it is centered again while keeping its y.
		this.splashLocalLoginLabel.setPosition((this.getWidth() - splashLocalLoginLabel.getWidth())/2, this.splashLocalLoginLabel.getY());
		
		this.splashLocalLoginLabel.setVisible(true);
		
		this.directorNumberHeader.setVisible(true);
		this.directorNumberPane.setVisible(true);
		this.passwordHeader.setVisible(true);
		this.passwordPane.setVisible(true);
		this.loginInstructions.setVisible(true);

		if(FevLocalMain.getLocalMain().isNewInstallation()) {
			this.loginErrorMessagePane.setVisible(true);
			FevString newSystemLoginInstructions = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "newInstallationLoginInstructions");
			this.displayLoginErrorMessage(newSystemLoginInstructions);
		}
		
		FevString message = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "loginInstructions-Account");
		this.loginInstructions.setText(
				message
				
				);

		retryLabel.setVisible(false);
		this.setFocusOnPasswordPane();
		setDirectorNumberDisplay(false);
		directorNumberPane.invalidate();
		passwordPane.invalidate();

		FevLocalMain.getLocalMain().getFevOffice().totallyRedraw();
	}
	
	/**
	 * Shows only the login background. Every field, header, message and choice label is hidden.
	 * The instruction text is reset even though the label stays hidden.
	 */
	public void enterWaitingLoginState() {
		this.makeWelcomeAssetsInvisible();
		this.splashLoginIcon.setVisible(true);
		this.setVisibleToMouse(true);
		this.setVisible(true);
		this.translucentPanel.setShowRoundRects(false);
		this.loginErrorMessagePane.setVisible(false);
		this.splashLoginLabel.setVisible(false);
		this.splashSingleDirectorLabel.setVisible(false);
		
		this.accountNamePane.setVisible(false);
		this.accountNameHeader.setVisible(false);
		this.directorNumberHeader.setVisible(false);
		this.directorNumberPane.setVisible(false);
		this.passwordHeader.setVisible(false);
		this.passwordPane.setVisible(false);
		this.loginInstructions.setVisible(false);

		FevString message = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "loginInstructions-Account");
		this.loginInstructions.setText(
										message
										);

		backLabel.setVisible(false);
		
		FevLocalMain.getLocalMain().getFevOffice().totallyRedraw(); 
	}
	
	
	/**
	 * Same as the waiting-login state, except that the local login label shows the loading text,
	 * re-centered, while the database loads.
	 */
	public void enterWaitingPrivateServerDatabaseLoadState() {
		this.makeWelcomeAssetsInvisible();
		this.splashLoginIcon.setVisible(true);
		this.setVisibleToMouse(true);
		this.setVisible(true);
		this.translucentPanel.setShowRoundRects(false);
		this.loginErrorMessagePane.setVisible(false);
		
		
		FevString localLoginLabelText = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "LocalLoginLabelTextLoading");
		this.splashLocalLoginLabel.setText(localLoginLabelText);	
		splashLocalLoginLabel.sizeToText();
		this.splashLocalLoginLabel.setPosition((this.getWidth() - splashLocalLoginLabel.getWidth())/2, this.splashLocalLoginLabel.getY());
		
		this.splashLocalLoginLabel.setVisible(true);
		this.splashSingleDirectorLabel.setVisible(false);
		
		this.accountNamePane.setVisible(false);
		this.accountNameHeader.setVisible(false);
		this.directorNumberHeader.setVisible(false);
		this.directorNumberPane.setVisible(false);
		this.passwordHeader.setVisible(false);
		this.passwordPane.setVisible(false);
		this.loginInstructions.setVisible(false);

		FevString message = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "loginInstructions-Account");
		this.loginInstructions.setText(
										message
										);

		backLabel.setVisible(false);
		
		FevLocalMain.getLocalMain().getFevOffice().totallyRedraw(); 
	}
	
	
	
	

	public boolean isShowLoginErrors() {
		return this.showLoginErrors;
	}

	/**
	 * Stores the given flag for the next login or local-login state and hides the error pane
	 * immediately, whatever the flag is.
	 */
	public void turnOffLoginErrorDisplay(boolean showLoginErrors) {
		this.showLoginErrors = showLoginErrors;
		this.loginErrorMessagePane.setVisible(false);
	}

	/**
	 * Replaces the password text with an empty one but does not rebuild its display. The old mask
	 * stays on screen until setAsterisks runs again, for example through setFocusOnPasswordPane.
	 */
	public void enterLoginErrorState() {
		this.showLoginErrors = true;

		hideWorkingIndicator();

		this.passwordStatefulText = new FevStatefulText(FevString.EMPTY,	0);
		

	}
	
	public void enterUSBEntryState() {
	}

	/**
	 * Makes the frame resizable, copies the form-design setting to the main object and stops the
	 * login animator. It hides both sets of assets before turnOffSplash nulls the fields they use.
	 */
	public void enterFevOfficeState() {
		FevLocalMain.getLocalMain().getFevLocalFrame()
				.setFormeverResizable(true);
		FevLocalMain.getLocalMain().getFevLocalFrame().setResizable(true);
		boolean inFormDesignMode = FevAdminOperationToggleFormDesignMode
				.isInFormDesignMode(); 

		FevLocalMain.getLocalMain().setFormDesignMode(inFormDesignMode);

		FevSplashClerk splashClerk = (FevSplashClerk) this.getFevClerk();
		splashClerk.stopLoginWorkingAnimator();

		FevLocalMain.getLocalMain().getFevLocalFrame().setAccountDirectorPeriodFrameTitle();

		makeWelcomeAssetsInvisible();
		makeLoginAssetsInvisible();
		turnOffSplash();
	}

	/**
	 * Removes the two background images only if they are still subpanels, then drops the
	 * references to them and to the form fields. The backdrop, logo, dots, choice, back and retry
	 * labels remain. After this, scaleIconsToFevCanvas skips both images.
	 */
	public void turnOffSplash() {
		if (this.isSubPanel(splashWelcomeIcon)) {
			this.removeSubPanel(splashWelcomeIcon);
		}
		this.splashWelcomeIcon = null;
		if (this.isSubPanel(splashLoginIcon)) {
			this.removeSubPanel(splashLoginIcon);
		}
		this.splashLoginIcon = null;
		this.accountNameHeader = null;
		this.directorNumberHeader = null;
		this.passwordHeader = null;
		loginInstructions = null;
		accountNamePane = null;
		directorNumberPane = null;
		passwordPane = null;
		loginErrorMessagePane = null;
		helpTextPane = null;
		
		
	}

	/**
	 * Returns the office's position negated. For example, an office at (10, -20) gives (-10, 20).
	 */
	@Override
	public FevPoint getPosition() {
		FevPoint p = FevLocalMain.getLocalMain().getFevOffice().getPosition();
		return new FevPoint(-p.getX(), -p.getY());
	}

	public FevTextLayoutPane getDirectorNumberPane() {
		return this.directorNumberPane;
	}

	/**
	 * For each background still present whose size differs from the canvas, it makes a scaled copy
	 * and swaps the copy in with the same extra argument 9. Equal sizes or null references leave
	 * things unchanged.
	 */
	public void scaleIconsToFevCanvas() {

		if (splashWelcomeIcon != null) {
			FevDimension canvasSize = new FevDimension(FevLocalMain
					.getLocalMain().getFevLocalFrame().getFevCanvas().getSize());
			if (canvasSize.getWidth() != splashWelcomeIcon.getSize()
					.getWidth()
					|| canvasSize.getHeight() != splashWelcomeIcon.getSize()
							.getHeight()) {

				FevRasterIcon previousSplashWelcomeIcon = splashWelcomeIcon;

				splashWelcomeIcon = splashWelcomeIcon
						.scaleToSpecifiedSize(canvasSize);

				this.removeSubPanel(previousSplashWelcomeIcon);
				this.addSubPanel(splashWelcomeIcon, 9);
			}

		}

		if (splashLoginIcon != null) {

			FevDimension canvasSize = new FevDimension(FevLocalMain
					.getLocalMain().getFevLocalFrame().getFevCanvas().getSize());
			if (canvasSize.getWidth() != splashLoginIcon.getSize().getWidth()
					|| canvasSize.getHeight() != splashLoginIcon.getSize()
							.getHeight()) {

				FevRasterIcon previousSplashLoginIcon = splashLoginIcon;

				splashLoginIcon = splashLoginIcon
						.scaleToSpecifiedSize(canvasSize);

				this.removeSubPanel(previousSplashLoginIcon);
				this.addSubPanel(splashLoginIcon, 9);
			}
		}

	}

	public boolean isGettingAccountName() {
		return (loginFieldFocus == ACCOUNT_NAME_FOCUS);
	}

	public boolean isGettingDirectorNumber() {
		return (loginFieldFocus == DIRECTOR_NUMBER_FOCUS);
	}

	public boolean isGettingPassword() {
		return (loginFieldFocus == PASSWORD_FOCUS);
	}

	/**
	 * Rebuilds all three displays so that only the account field is in focused mode 2, then
	 * repaints all three panes.
	 */
	public void setFocusOnAccountNamePane() {
		this.loginFieldFocus = ACCOUNT_NAME_FOCUS;
		setAccountNameDisplay(true);
		setDirectorNumberDisplay(false);
		setPasswordDisplay(false);
		accountNamePane.repaint();
		directorNumberPane.repaint();
		passwordPane.repaint();
	}
	
	/**
	 * The pane under focus falls back to the account name pane. The hit index is clamped to the
	 * text length, so a click past the end puts the cursor at the end. For example, index 7 on
	 * "1234" becomes 4.
	 */
	public void setCursorInFocusPane(FevMouseEvent mouseEvent) {
		FevPoint mousePoint = mouseEvent.getMousePoint();
		FevSingleLineTextDataEntryLayoutPane focusPane = accountNamePane;
		if (isGettingDirectorNumber()) {
			focusPane = directorNumberPane;
		} else if (isGettingPassword()) {
			focusPane = passwordPane;
		}
		TextHitInfo textHitInfo = focusPane.getTextHitInfo(mousePoint);
		int cursorPosition = textHitInfo.getInsertionIndex();
		FevStatefulText statefulText = getCurrentStatefulText();
		if(cursorPosition >= statefulText.length()){
			cursorPosition = statefulText.length();
		}
		statefulText = statefulText.getCopyWithUpdatedCursorPosition(cursorPosition);
		// Stores the copy through the focus dispatcher, which also rebuilds that field's display.
		this.setValueFromStatefulText(statefulText);

	}

	/**
	 * Same as setFocusOnAccountNamePane, with the director number field in focused mode.
	 */
	public void setFocusOnDirectorNumberPane() {
		this.loginFieldFocus = DIRECTOR_NUMBER_FOCUS;
		setAccountNameDisplay(false);
		setDirectorNumberDisplay(true);
		setPasswordDisplay(false);
		accountNamePane.repaint();
		directorNumberPane.repaint();
		passwordPane.repaint();
	}

	/**
	 * Same again, with the password field in focused mode.
	 */
	public void setFocusOnPasswordPane() {
		this.loginFieldFocus = PASSWORD_FOCUS;
		setAccountNameDisplay(false);
		setDirectorNumberDisplay(false);
		setPasswordDisplay(true);
		accountNamePane.repaint();
		directorNumberPane.repaint();
		passwordPane.repaint();
	}

	private void turnOffAllTextPanes() {
		accountNameHeader.setVisible(false);
		directorNumberHeader.setVisible(false);
		passwordHeader.setVisible(false);
		loginInstructions.setVisible(false);
		accountNamePane.setVisible(false);
		directorNumberPane.setVisible(false);
		passwordPane.setVisible(false);
		loginErrorMessagePane.setVisible(false);
		helpTextPane.setVisible(false);
		

	}

	// display mode of a field: 2 when it has the focus, 1 otherwise
	private int getMode(boolean focus) {
		return (focus) ? 2 : 1;

	}

	/**
	 * A display label holds the stateful text object it was built with, so every replacement of
	 * accountNameStatefulText needs this rebuild. Invalidating the off-screen buffers makes the
	 * new display show.
	 */
	private void setAccountNameDisplay(boolean focus) {

		FevLabelEditSpec labelEditSpec; 
		labelEditSpec = new FevLabelEditSpec(); 
		FevSingleLineTextDataEntryDisplayLabel dataEntryDisplayLabel = new FevSingleLineTextDataEntryDisplayLabel(
				accountNameStatefulText, labelEditSpec, true, getMode(focus),this.accountNamePane.getFont());
		
		accountNamePane.setDataEntryDisplay(dataEntryDisplayLabel);
		accountNamePane.invalidate();
		invalidateAllOffScreenBuffers();

	}

	/**
	 * Same as setAccountNameDisplay, but with the director number's edit spec 4.
	 */
	private void setDirectorNumberDisplay(boolean focus) {

		FevLabelEditSpec editSpec = new FevLabelEditSpec(4);

		FevSingleLineTextDataEntryDisplayLabel dataEntryDisplayLabel = new FevSingleLineTextDataEntryDisplayLabel(
				directorNumberStatefulText, editSpec, true, 
				getMode(focus),directorNumberPane.getFont());
		directorNumberPane.setDataEntryDisplay(dataEntryDisplayLabel);
		directorNumberPane.invalidate();
		invalidateAllOffScreenBuffers();
	}

	/**
	 * The password is never shown directly. setAsterisks builds a masked copy in the requested
	 * mode.
	 */
	private void setPasswordDisplay(boolean focus) {
		this.setAsterisks(getMode(focus));
	}

	/**
	 * Shows the given text in the password pane with the password edit spec. setAsterisks passes
	 * it the masked copy, so the real password stays only in passwordStatefulText.
	 */
	private void setPasswordDisplay(FevStatefulText statefulText,
			int mode) {
		FevPasswordEditSpec passwordEditSpec = new FevPasswordEditSpec();

		FevSingleLineTextDataEntryDisplayLabel dataEntryDisplayLabel = new FevSingleLineTextDataEntryDisplayLabel(
				statefulText, passwordEditSpec, true, mode,this.passwordPane.getFont());
		passwordPane.setDataEntryDisplay(dataEntryDisplayLabel);
		passwordPane.invalidate();
		invalidateAllOffScreenBuffers();
	}

	/**
	 * Returns whichever text loginFieldFocus selects. If the focus is invalid it logs a fatal
	 * error and returns null.
	 */
	public FevStatefulText getCurrentStatefulText() {
		if (isGettingAccountName()) {
			return this.accountNameStatefulText;
		} else if (isGettingDirectorNumber()) {
			return this.directorNumberStatefulText;
		} else if (isGettingPassword()) {
			return this.passwordStatefulText;
		} else {
			Log.fatal("Invalid state.");
			return null;
		}
	}

	/**
	 * Returns a new spec on each call, matching the ones the displays are rebuilt with: the
	 * no-argument spec for the account name, 4 for the director number and a password spec for the
	 * password.
	 */
	public FevEditSpec getCurrentEditSpec() {
		if (isGettingAccountName()) {
			return new FevLabelEditSpec();
		} else if (isGettingDirectorNumber()) {
			return new FevLabelEditSpec(4);
		} else if (isGettingPassword()) {
			return new FevPasswordEditSpec();
		} else {
			Log.fatal("Invalid state.");
			return null;
		}
	}

	/**
	 * Sends an edited text to the setter of the focused field. Each setter rebuilds its display in
	 * focused mode.
	 */
	public void setValueFromStatefulText(FevStatefulText statefulText) {
		if (isGettingAccountName()) {
			this.setAccountNameStatefulText(statefulText);
		} else if (isGettingDirectorNumber()) {
			this.setDirectorNumberStatefulText(statefulText);
		} else if (isGettingPassword()) {
			this.setPasswordStatefulText(statefulText);
		} else {
			Log.fatal("Invalid state in login state.");
		}
	}

	public FevStatefulText getAccountNameStatefulText() {
		return this.accountNameStatefulText;
	}

	public void setAccountNameStatefulText(
			FevStatefulText accountNameStatefulText) {
		// The setter always shows the field as focused, whatever loginFieldFocus is.
		this.accountNameStatefulText = accountNameStatefulText;
		setAccountNameDisplay(true);
	}

	
	
	
	
	
	public FevStatefulText getPasswordStatefulText() {
		return passwordStatefulText;
	}

	public void setPasswordStatefulText(
			FevStatefulText passwordStatefulText) {
		// Masks the new text at once in focused mode 2.
		this.passwordStatefulText = passwordStatefulText;
		setAsterisks(2);
	}

	public FevStatefulText getDirectorNumberStatefulText() {
		return this.directorNumberStatefulText;
	}

	/**
	 * Returns -1 for an empty field and otherwise parses the text, e.g. "12" gives 12. Text that
	 * is not a valid integer makes Integer.valueOf throw NumberFormatException.
	 */
	public int getDirectorNumber() {
		int directorNumber = -1;
		if(directorNumberStatefulText.length() > 0) {
			directorNumber = Integer.valueOf(directorNumberStatefulText.getText().toString());
		}
		return directorNumber;
	}

	public void setDirectorNumberStatefulText(
			FevStatefulText directorNumberStatefulText) {
		// Rebuilds the display in focused mode so the new text shows.
		this.directorNumberStatefulText = directorNumberStatefulText;
		setDirectorNumberDisplay(true);
	}

	/**
	 * The mask character is the first character of the passwordConcealCharacter message. The mask
	 * repeats it once per password character and keeps the cursor position. For example, "abc"
	 * with the cursor at 2 becomes "***" with the cursor at 2.
	 */
	public void setAsterisks(int mode) {
		
		FevString passwordConcealCharacterMessage = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "passwordConcealCharacter");
		FevChar passwordConcealCharacter = passwordConcealCharacterMessage.charAt(0);
		FevStringBuilder sb = new FevStringBuilder();
		
		for (int i =0;i<passwordStatefulText.length();i++) {
			sb.append(passwordConcealCharacter);
		}
		FevStatefulText asteriskStatefulText = new FevStatefulText(sb.toFevString(),
				passwordStatefulText.getCursorPosition());
		this.setPasswordDisplay(asteriskStatefulText, mode);
	}

	/**
	 * Resizes the pane to the new text and re-centers it midway in the strip above the backdrop,
	 * using the same formula as actualInitialize, so messages of any length stay centered.
	 */
	public void displayLoginErrorMessage(FevString errorMessage) {
		loginErrorMessagePane.setText(errorMessage);
		loginErrorMessagePane.sizeToText();
		loginErrorMessagePane.setVisible(true);
		int translucentPanelY = (this.getHeight() - translucentPanel.getScaledHeight())/2;
		loginErrorMessagePane.setPosition((this.getWidth()-loginErrorMessagePane.getWidth())/2, (translucentPanelY-loginErrorMessagePane.getHeight())/2);
		invalidateAllOffScreenBuffers();
	}

	
	/**
	 * Pads with spaces up to the label's nominal width (30) so a shorter message covers the full
	 * width. For example, 20 characters become 30, while a 45-character message is left unchanged.
	 */
	public void displayUSBInstructions() {
		FevString message = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "loginInstructions-USBKey");
		int textLength = this.loginInstructions.getSizeInNominalCharacters().getWidth();
		message = message.postPadToLength(Math.max(message.length(),textLength), FevChar.SPACE);
		this.loginInstructions.setText(message);
		invalidateAllOffScreenBuffers();
	}
	
	

	/**
	 * Supplies the ~current version~ and ~update version~ proxies used in the updateRequired and
	 * needAdminRights messages. ~update version~ needs updateVersion to be set, which
	 * displayUpdateNotice and displayNeedAdminRightsNotice assign.
	 */
	@Override
	public FevString getProxyFromLayoutableObject(FevParseContext parseContext,
			String proxyName) {
		// Only these two proxy names are resolved here. Every other name, such as the refusal
		// agent or server version tokens in the script, goes to the superclass.
		if (proxyName.equals("~current version~")) {
			return FevFormeverVersion.getCurrentVersion().toFevString();
		}

		if (proxyName.equals("~update version~")) {
			return updateVersion.toFevString();
		}
		return super.getProxyFromLayoutableObject(parseContext, proxyName);
	}

	/**
	 * Creates and adds a new instruction label, hides the login form, help and error panes, and
	 * stops the working indicator. It then shows the update text 80 px below the panel's center.
	 */
	public void displayUpdateNotice(FevFormeverVersion updateVersion) {
		
		FevFont updateInstructionsFont = FevFont.getFormeverBoldSansSerifFont();
		updateInstructionsFont = updateInstructionsFont.getCopyWithChangedScaleFactor(2.0f);
		updateInstructionsFont =  updateInstructionsFont.getCopyWithChangedColor(FevColor.getLogoBlueColor());
		updateInstructions = new FevLabel(this);
		updateInstructions.setFont(updateInstructionsFont);
		updateInstructions.setSizeInNominalCharacters(new FevDimension(64, 5));
		updateInstructions.setBorderStrokeVisibility(false);
		updateInstructions.setOpaque(false);
		updateInstructions.setIDString(new FevString("UpdateInstructions"));
		this.addSubPanel(updateInstructions);
		
		loginInstructions.setVisible(false);

		accountNameHeader.setVisible(false);
		directorNumberHeader.setVisible(false);
		passwordHeader.setVisible(false);
		accountNamePane.setVisible(false);
		directorNumberPane.setVisible(false);
		passwordPane.setVisible(false);
		loginErrorMessagePane.setVisible(false);
		helpTextPane.setVisible(false);
		
		translucentPanel.showBlue(false);
		this.getSplashClerk().stopLoginWorkingAnimator();
		this.dotsOffIcon.setVisible(false);
		
		// Must be stored before the message is built, because the proxy replacement calls back
		// into getProxyFromLayoutableObject with this panel and reads updateVersion.
		this.updateVersion = updateVersion;
		FevString message = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), "updateRequired", this);
		clearLoginErrorMessage();
		updateInstructions.setTextAndSize(message);
		updateInstructions.setPosition((getScaledWidth() - updateInstructions.getWidth())/2,
				(getScaledHeight() - updateInstructions.getHeight())/2 + 80);
		updateInstructions.setVisible(true);
		FevLocalMain.getLocalMain().getFevOffice().getSplash().invalidateAllOffScreenBuffers();

	}

	/**
	 * Hides the choice labels, shows the instruction label in red, and replaces its text with the
	 * message that the private server is already running.
	 */
	public void displayAlreadyRunningNotice() {
		splashLoginLabel.setVisible(false);
		splashSingleDirectorLabel.setVisible(false);
		loginInstructions.setVisible(true);
		FevString message = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), "CannotRunMoreThanOnePrivateServer");
		
		FevPoint translucentPanelPosition = translucentPanel.getPosition();
		
		
		FevFont instructionsFont = loginInstructions.getFont();
		instructionsFont = instructionsFont.getCopyWithChangedColor(FevColor.Color_Fev_Red);
		// The width is measured with the red copy of the font, which is the font the label is
		// given just after, so the centering matches what is drawn.
		FevDimension textSize = instructionsFont.getIntegerBoundingDimensionOfString(message);
		int textWidth = textSize.getWidth();
		// Placed 20 px below the logo using its scaled height, and centered in the panel by the
		// text's width in the red font.
		int y = logoIcon.getY() + logoIcon.getScaledHeight() + 20;
		FevPoint loginInstructionsPosition = new FevPoint(translucentPanelPosition.getX() + (translucentPanel.getWidth() - textWidth)/2,y);
		loginInstructions.setPosition(loginInstructionsPosition);
		loginInstructions.setFont(instructionsFont);
		
		clearLoginErrorMessage();
		
		loginInstructions.setText(message);
		
		
		// Sized after the text is set so the label fits the whole multi-line message.
		loginInstructions.sizeToText();
		invalidateAllOffScreenBuffers();
		
	}

	/**
	 * Stores the version before building the message so that the ~update version~ proxy resolves.
	 * The padded text replaces the instructions without changing which panes are visible.
	 */
	public void displayNeedAdminRightsNotice(
			FevFormeverVersion updateVersion) {
		this.updateVersion = updateVersion;
		FevString message = FevLayoutScriptManager.getMessageTextWithProxiesReplaced(getMessageLayoutID(), "needAdminRights", this);
		clearLoginErrorMessage();
		int textLength = this.loginInstructions.getSizeInNominalCharacters().getWidth();
		message = message.postPadToLength(Math.max(message.length(),textLength), FevChar.SPACE);
		this.loginInstructions.setText(message);
		invalidateAllOffScreenBuffers();
		
		
		
	}






	
	/**
	 * Fills the error pane with spaces to its nominal width. clearLoginMessage, by contrast, sets
	 * it to empty text.
	 */
	public void clearLoginErrorMessage() {
		int textLength = this.loginErrorMessagePane.getSizeInNominalCharacters().getWidth();
		this.loginErrorMessagePane.setText(FevString.getCharRepetition(FevChar.SPACE, textLength));
	}

	/**
	 * Pads to the label's nominal width like displayUSBInstructions, but does not invalidate the
	 * off-screen buffers.
	 */
	public void displayLoginInstructions(FevString instructions) {
		int textLength = this.loginInstructions.getSizeInNominalCharacters().getWidth();
		instructions = instructions.postPadToLength(Math.max(instructions.length(),textLength), FevChar.SPACE);
		
		this.loginInstructions.setText(instructions);
	}

	/**
	 * Looks the message up by key and shows it through displayLoginErrorMessage, so the key must
	 * exist in MESSAGE_SCRIPT.
	 */
	public void displayLoginErrorMessageFromMessageID(String messageID) {
		FevString message = FevLayoutScriptManager.getMessageText(getMessageLayoutID(), messageID);
		this.displayLoginErrorMessage(message);
	}

	public void clearLoginMessage() {
		this.loginErrorMessagePane.setText(FevString.EMPTY);
		
	}
	
	public void displaySingleUserMessage(String messageID) {
		FevLayoutScriptManager.getMessageText(getMessageLayoutID(), messageID);
		
	}

	/**
	 * Every message lookup in this class uses this ID. It matches the layout name at the start of
	 * MESSAGE_SCRIPT.
	 */
	public static String getMessageLayoutID() {
		return MESSAGE_LAYOUT_ID;
	}

	private static final String MESSAGE_LAYOUT_ID = "SplashMessages";

	/**
	 * Entries have the form message:key:text and are separated by ^^, between the layout/view
	 * opening and the /view and /layout closings. \n starts a new line in the shown text. Tokens
	 * between tildes are proxies. The keys must match the getMessageText calls in this class.
	 */
	private static final String MESSAGE_SCRIPT = "^layout:SplashMessages^^view:messages^^" + 
			 "message:BackText:BACK^^" +
			"message:RetryText:RETRY^^" +
			"message:LoginDoorText:\nCLICK HERE\nTO LOG INTO\nYOUR\nCLOUD ACCOUNT^^" +
			"message:SingleDirectorDoorText:\nCLICK HERE TO\nLOAD THE LOCAL\nDATABASE^^" +
			"message:LocalLoginLabelTextLoading:LOCAL DATABASE\nIS BEING LOADED\nPLEASE WAIT^^" +
			"message:LocalLoginLabelText:LOCAL DATABASE LOADED\nPROCEED WITH LOGIN^^" +
			"message:LocalDisplayName:LOCAL^^" +
			"message:AccountEntryHeader:ACCOUNT^^" +
			"message:DirectorNumberHeader:DIRECTOR NUMBER^^" +
			"message:PasswordHeader:PASSWORD^^" +
			"message:passwordConcealCharacter:*^^" +
			"message:WaitingTitle:WAITING LOGIN^^" +
			"message:CannotRunMoreThanOnePrivateServer:Formever is already running.\nIn the free single Director mode\nyou can only run one instance of Formever.\n PLEASE HIT THE SPACE BAR TO QUIT THE PROGRAM  ^^" +
			"message:loginInstructions-Account:PRESS ENTER TO LOG IN^^" +
			"message:newInstallationLoginInstructions:NEW INSTALLATION - login to account local\nDirector 1, leave password blank^^" +
			"message:loginMessageActivation:The vemps in the activation operation are logging you in to your account.^^" +
			"message:loginInstructions-USBKey:Please insert a USB key and\ntouch the green light.^^" +
			"message:passwordTooShort:Apologies but we cannot log you in as your password is too short.^^" +
			"message:directorNumberMissing:Apologies but we cannot log you in as your director number is missing.^^" +
			"message:accountNameMissing:Apologies but we cannot log you in as your account name is missing.^^" +
			"message:cannotUseLocalAccountForCloudLogin:You cannot login to the cloud using the Local account.^^" +
			"message:invalidLogin:We are so sorry but we couldn't validate your login.^^" +
			"message:directorNotInLocalDatabase:That director has not been set up in the local database.^^" +
			"message:invalidLocalLogin:Password is incorrect.^^" +
			"message:centralSeizedForSingleDirector:We are so sorry but your central office is in Form Design mode\nand is not available to other directors.^^" +
			"message:accountSuspended:We are so sorry but we couldn't log you in\nas your account has been suspended.\nPlease contact Formever admin for more information.^^" +
			"message:validatingIdentity:Validating identity.^^" +
			"message:gettingFiscalCalendar:Getting fiscal calendar^^" +
			"message:settingUpOffice:Setting up desktop      ^^" +
		     "message:gettingMasterForms:Getting master forms^^" +
		    "message:duplicateLogin:Unfortunately that Director number is already logged in^^" + 
		    
		    "message:loginRefusedDueToMaintenance:We apologize but maintenance is in progress. Please wait ten minutes and try again.^^" +
		    "message:loginRefusedDueToSuspension:We are sorry but this account has been suspended.\nPlease contact Formever support for details.^^" +
		    "message:loginRefused:We cannot log you in as ~refusal agent~ has instructed us to refuse logins at this time.^^" +
		    "message:loginEDWarning: ~refusal agent~ has instructed us to refuse logins at this time.\nHowever as Executive Director you are permitted to login in.^^" +
		    "message:loginLockHolderWarning:Reminder~COLON~ you have stopped other logins.\nHowever as the lock holder you are permitted to log in.^^" +
		    
		    "message:general help text: general help text here\n\n\n\n\n\n\n\nending around here^^" + 
		    "message:non validation of usbkey:We cannot log you in as your usb key did not validate^^" +
		    "message:starting download notification:You are at version ~local version~ and \nneed to be updated to version ~server version~.\nStarting download of newer version.^^" +
		    "message:updateRequired:Your Formever system has been updated.\nVersion ~update version~ of Formever\nhas been downloaded.\nYou need to log in again.\nPress the SPACE BAR (or any other key)\nto restart Formever.^^" + 
		    "message:needAdminRights:Your FORMEVER software (version ~current version~\nrequires updating (to version ~update version~)\nunfortunately you do not have admin rights and so cannot finish this operation.\nplease switch to an admin user or get your administrator to \nlogin under their account and complete the update.\n\nPLEASE PRESS THE SPACE BAR (or any other key) TO QUIT^^" +
			"/view^^"
			+ "/layout^"
			;
	
	
	/**
	 * Returns the message script wrapped in a new FevString on each call.
	 */
	@SuppressWarnings("javadoc")
	public static FevString getStaticMessageScript() {
		return new FevString(MESSAGE_SCRIPT);
	}

	
}
