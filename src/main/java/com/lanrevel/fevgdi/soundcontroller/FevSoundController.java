/*
 * Builds a transparent sound-controller panel from raster icons in the "soundcontroller" image
 * library, adds a centred title, and passes volume and mute values to FevSound. The constructor
 * attaches its clerk first, then creates the icons and sizes the panel to the scaled base icon. It
 * then places the title against that width and finally sets the clerk's state to display. The
 * order matters because setTitle reads getWidth(), so it must run after setSize. The title text is
 * looked up by getMessageLayoutID and a message key in the layout script that
 * getStaticMessageScript returns.
 */
package com.lanrevel.fevgdi.soundcontroller;

import com.lanrevel.fevgdi.clerk.FevClerk;
import com.lanrevel.fevgdi.clerk.sound.FevSoundControllerClerk;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.fevguicomponent.FevSimpleTextLayoutPane;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevRasterIcon;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.image.FevImageLibrary;
import com.lanrevel.fevgdi.layout.FevLayoutScriptManager;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;
import com.lanrevel.fevsound.FevSound;
import com.lanrevel.text.FevString;

import java.awt.image.BufferedImage;

public class FevSoundController extends FevClerkedPanel
{
    private static final float SCALE = 1.5F;
    private static final int VERTICAL_OVERLAP = 0; // The number of pixels the Volume Indicator overlaps with the controller base.
    private static final int UP_DOWN_LEFT = 100;
    private static final int UP_DOWN_BUTTONS_VERTICAL_GAP = 30;
    private static final int SOUND_INDICATOR_HORIZONTAL = 300;
    private static final int SOUND_INDICATOR_VERTICAL_GAP = 20;
    private static final int MUTE_CONTROL_LEFT = 500;
    private static final int MUTE_CONTROL_HORIZONTAL_GAP = 30;
    /**
     * Heading pane, created and added in setTitle after the panel has its final size.
     */
    private FevSimpleTextLayoutPane titlePane;
    
    /**
     * Only this icon's size decides the panel's size, through the value setUpIcons returns.
     */
    private FevIcon soundControllerBaseIcon;
    private FevIcon soundControlIndicatorOffIcon;
	private FevIcon soundControlIndicatorOnIcon;


	private FevIcon soundControlMuteOffButtonBlueIcon;
	private FevIcon soundControlMuteOffButtonGreyIcon;
	private FevIcon soundControlMuteOnButtonBlueIcon;
	private FevIcon soundControlMuteOnButtonGreyIcon;
	private FevIcon soundControlVolumeDownIcon;

	private FevIcon soundControlVolumeUpIcon;
	private FevIcon soundControlMuteIndicatorIcon;
	private FevIcon soundControlSoundIndicatorIcon;
	

    /**
     * Message layout script; setTitle fetches the entry keyed fiscalCalendarPeriodTitle, and the
     * layout name here must equal the ID from getMessageLayoutID for that lookup to match.
     */
    private static final String MESSAGE_SCRIPT = "^layout:CurrencyExchangeMessages^" +
                                     "^view:messages^" +
										 "^message:normalPeriodTitle:CURRENCY EXCHANGE^" +
										 "^message:fiscalCalendarPeriodTitle:SET HOME CURRENCY^" +
										 "^message:fiscalCalendarPeriodHomeCurrencySetTitle:CURRENCIES^" +
                                     "^/view^" +
                                "^/layout^";

    /**
     * Initialisation order is clerk, then icons and size, then title, then clerk state; each step
     * relies on what the earlier ones have set up.
     */
    public FevSoundController(FevClerkedPanel parent)
    {
        super(parent);
        // The clerk is attached before anything else because the last constructor step calls
        // getFevClerk() to set its state.
        setFevClerk(new FevSoundControllerClerk(this));
		// The returned size is the scaled base icon's size, e.g. a 200x100 base image gives a
		// 300x150 panel.
		FevDimension size = setUpIcons(61);
		this.setSize(size);
        // Must come after setSize, since the title is centred using getWidth().
        setTitle();
        setOpaque(false);
        setVisible(true);
        // Entering the display state comes last, once every sub-panel, including the title, has
        // been added.
        getFevClerk().setMachineStateExplicitly(FevClerk.STATE_DISPLAY);
    }

    /**
     * Creates the title at triple scale and centres it horizontally on the panel, which must
     * already be sized.
     */
    private void setTitle()
    {
        titlePane = new FevSimpleTextLayoutPane(this);
        titlePane.setText(FevLayoutScriptManager.getMessageText(getMessageLayoutID(),"fiscalCalendarPeriodTitle"));
        titlePane.setScaleFactor(3.00d);
		// For a 300-pixel panel and a 120-pixel scaled title, x = 150 - 60 = 90; the y value
		// reuses UP_DOWN_LEFT, 100 pixels.
		titlePane.setPosition(getWidth()/2 - titlePane.getScaledWidth()/2,FevSoundController.UP_DOWN_LEFT);
        titlePane.setOpaque(false);
        titlePane.setVisible(true);
        addSubPanel(titlePane);
    }


    /**
     * Creates eleven icons, each by loading a named image, wrapping it, making a transparent
     * visible icon at the origin and adding it as a sub-panel, so every icon overlaps the base at
     * 0,0. Returns the base icon's size.
     */
    public FevDimension setUpIcons(int numberMiddleIcons)
    {
		// Set up Controller Base
		FevImageLibrary soundControllerImageLibrary = new FevImageLibrary("soundcontroller");
		BufferedImage soundControllerBaseBufferedImage = soundControllerImageLibrary.getBufferedImage("sound_control_base");
        FevImage soundControllerBaseImage = new FevImage(soundControllerBaseBufferedImage);
        // The base image is the only one scaled, by 1.5, the same value as SCALE; every later icon
        // keeps its native image size.
        soundControllerBaseImage = soundControllerBaseImage.getScaledImage(1.5f);
		soundControllerBaseIcon = new FevRasterIcon(this,soundControllerBaseImage);
        soundControllerBaseIcon.setOpaque(false);
        soundControllerBaseIcon.setPosition(0,0);
        soundControllerBaseIcon.setVisible(true);
        addSubPanel(soundControllerBaseIcon);
		
		
		// From here on no icon changes the returned size, so larger indicator or button images
		// would extend past the panel's bounds.
		BufferedImage soundControlIndicatorOffBufferedImage = soundControllerImageLibrary.getBufferedImage("sound_control_indicator_off");
        FevImage soundControlIndicatorOffImage = new FevImage(soundControlIndicatorOffBufferedImage);
        soundControlIndicatorOffIcon = new FevRasterIcon(this,soundControlIndicatorOffImage);
        soundControlIndicatorOffIcon.setOpaque(false);
        soundControlIndicatorOffIcon.setPosition(0,0);
        soundControlIndicatorOffIcon.setVisible(true);
        addSubPanel(soundControlIndicatorOffIcon);

		BufferedImage soundControlIndicatorOnBufferedImage = soundControllerImageLibrary.getBufferedImage("sound_control_indicator_on");
        FevImage soundControlIndicatorOnImage = new FevImage(soundControlIndicatorOnBufferedImage);
        soundControlIndicatorOnIcon = new FevRasterIcon(this,soundControlIndicatorOnImage);
        soundControlIndicatorOnIcon.setOpaque(false);
        soundControlIndicatorOnIcon.setPosition(0,0);
        soundControlIndicatorOnIcon.setVisible(true);
        addSubPanel(soundControlIndicatorOnIcon);
		
		BufferedImage soundControllerMuteOffButtonBlueBufferedImage = soundControllerImageLibrary.getBufferedImage("sound_control_mute_off_button_blue");
        FevImage soundControllerMuteOffButtonBlueImage = new FevImage(soundControllerMuteOffButtonBlueBufferedImage);
        soundControlMuteOffButtonBlueIcon = new FevRasterIcon(this,soundControllerMuteOffButtonBlueImage);
        soundControlMuteOffButtonBlueIcon.setOpaque(false);
        soundControlMuteOffButtonBlueIcon.setPosition(0,0);
        soundControlMuteOffButtonBlueIcon.setVisible(true);
        addSubPanel(soundControlMuteOffButtonBlueIcon);		

		BufferedImage soundControllerMuteOffButtonGreyBufferedImage = soundControllerImageLibrary.getBufferedImage("sound_control_mute_off_button_grey");
        FevImage soundControllerMuteOffButtonGreyImage = new FevImage(soundControllerMuteOffButtonGreyBufferedImage);
        soundControlMuteOffButtonGreyIcon = new FevRasterIcon(this,soundControllerMuteOffButtonGreyImage);
        soundControlMuteOffButtonGreyIcon.setOpaque(false);
        soundControlMuteOffButtonGreyIcon.setPosition(0,0);
        soundControlMuteOffButtonGreyIcon.setVisible(true);
        addSubPanel(soundControlMuteOffButtonGreyIcon);

		BufferedImage soundControllerMuteOnButtonBlueBufferedImage = soundControllerImageLibrary.getBufferedImage("sound_control_mute_on_button_blue");
        FevImage soundControllerMuteOnButtonBlueImage = new FevImage(soundControllerMuteOnButtonBlueBufferedImage);
        soundControlMuteOnButtonBlueIcon = new FevRasterIcon(this,soundControllerMuteOnButtonBlueImage);
        soundControlMuteOnButtonBlueIcon.setOpaque(false);
        soundControlMuteOnButtonBlueIcon.setPosition(0,0);
        soundControlMuteOnButtonBlueIcon.setVisible(true);
        addSubPanel(soundControlMuteOnButtonBlueIcon);

		BufferedImage soundControllerMuteOnButtonGreyBufferedImage = soundControllerImageLibrary.getBufferedImage("sound_control_mute_on_button_grey");
        FevImage soundControllerMuteOnButtonGreyImage = new FevImage(soundControllerMuteOnButtonGreyBufferedImage);
        soundControlMuteOnButtonGreyIcon = new FevRasterIcon(this,soundControllerMuteOnButtonGreyImage);
        soundControlMuteOnButtonGreyIcon.setOpaque(false);
        soundControlMuteOnButtonGreyIcon.setPosition(0,0);
        soundControlMuteOnButtonGreyIcon.setVisible(true);
        addSubPanel(soundControlMuteOnButtonGreyIcon);

		BufferedImage soundControllerVolumeDownBufferedImage = soundControllerImageLibrary.getBufferedImage("sound_control_volume_down");
        FevImage soundControllerVolumeDownImage = new FevImage(soundControllerVolumeDownBufferedImage);
        soundControlVolumeDownIcon = new FevRasterIcon(this,soundControllerVolumeDownImage);
        soundControlVolumeDownIcon.setOpaque(false);
        soundControlVolumeDownIcon.setPosition(0,0);
        soundControlVolumeDownIcon.setVisible(true);
        addSubPanel(soundControlVolumeDownIcon);

		BufferedImage soundControllerVolumeUpBufferedImage = soundControllerImageLibrary.getBufferedImage("sound_control_volume_up");
        FevImage soundControllerVolumeUpImage = new FevImage(soundControllerVolumeUpBufferedImage);
        soundControlVolumeUpIcon = new FevRasterIcon(this,soundControllerVolumeUpImage);
        soundControlVolumeUpIcon.setOpaque(false);
        soundControlVolumeUpIcon.setPosition(0,0);
        soundControlVolumeUpIcon.setVisible(true);
        addSubPanel(soundControlVolumeUpIcon);

		BufferedImage soundControllerMuteIndicatorBufferedImage = soundControllerImageLibrary.getBufferedImage("sound_control_mute_indicator");
        FevImage soundControllerMuteIndicatorImage = new FevImage(soundControllerMuteIndicatorBufferedImage);
        soundControlMuteIndicatorIcon = new FevRasterIcon(this,soundControllerMuteIndicatorImage);
        soundControlMuteIndicatorIcon.setOpaque(false);
        soundControlMuteIndicatorIcon.setPosition(0,0);
        soundControlMuteIndicatorIcon.setVisible(true);
        addSubPanel(soundControlMuteIndicatorIcon);

		BufferedImage soundControllerSoundIndicatorBufferedImage = soundControllerImageLibrary.getBufferedImage("sound_control_sound_indicator");
        FevImage soundControllerSoundIndicatorImage = new FevImage(soundControllerSoundIndicatorBufferedImage);
        soundControlSoundIndicatorIcon = new FevRasterIcon(this,soundControllerSoundIndicatorImage);
        soundControlSoundIndicatorIcon.setOpaque(false);
        soundControlSoundIndicatorIcon.setPosition(0,0);
        soundControlSoundIndicatorIcon.setVisible(true);
        addSubPanel(soundControlSoundIndicatorIcon);

        // The size comes from the base icon alone, after its 1.5 scaling.
        return soundControllerBaseIcon.getSize();
    }
	
	private void setUpVolumeIndicators() {
	}
	
    /**
     * Zooming out is passed to the superclass only for factors of 0.55 or less, e.g. 0.6 is
     * ignored and 0.5 is applied.
     */
    @Override
    public void zoomOut(double newScaleFactor)
    {
        if(newScaleFactor > 0.55d)
            return;
        super.zoomOut(newScaleFactor);
    }
    
    public void enterDisplayState(int previousState)
    {
        
    }
    
    /**
     * Forwards the percentage to FevSound unchanged, with no range check here.
     */
    private void setSound(int percentVolume) {
		FevSound.setVolume(percentVolume);
    }
    private void mute(boolean mute) {
		FevSound.mute(mute);
    }

    /**
     * Each call wraps the script in a new FevString.
     */
    public static FevString getStaticMessageScript()
    {
        return new FevString(MESSAGE_SCRIPT);
    }
    
    /**
     * Must stay equal to the layout name inside MESSAGE_SCRIPT, or setTitle's message lookup will
     * not match it.
     */
    public static String getMessageLayoutID()
    {
        return "CurrencyExchangeMessages";
    }
}
