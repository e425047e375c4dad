/*
 * Holds the client's shared Swing state as statics: icon paths and the icons createIcons loads
 * from them, colors, fonts, the main frame with its tabs and status labels, and the paths of small
 * state files. initUIManager sets the look-and-feel, then calls setDefaultFontSize with the size
 * restoreFontState reads back. makeSystemFrame builds the frame, loads the icons, registers an
 * instance of this class as the error handler, and creates the labels that setTime, setStatus,
 * setSunrise, setSunset and setADRPrice later fill. Window bounds are written to object-stream
 * files by saveState and read back by restoreState. Stop disposes the frame and clears the fields
 * and the handler, after which createIcons reloads every icon.
 */
package com.telrenix.isyfinder.common.ui;

import com.telrenix.isyfinder.common.Constants;
import com.telrenix.isyfinder.common.UDClientStatus;
import com.telrenix.isyfinder.common.datetime.DateTime;
import com.telrenix.isyfinder.resources.errormessages.Errors;
import com.telrenix.isyfinder.resources.errormessages.GUIErrorHandler;
import com.telrenix.isyfinder.resources.nls.NLS;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowListener;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;

/**
 * All members except the two showError methods are static, so every caller shares one frame, one
 * set of icons and one font size; the only instance created here is the error handler that
 * makeSystemFrame passes to Errors.
 */
public class GUISystem implements GUIErrorHandler {

	// ==========================================================================================
	// Public static Constants
	// ==========================================================================================
	public static final int UDTAB_IX_MAIN = 0;
	/**
	 * These are the positions where makeSystemFrame inserts Main, Programs and Configuration and
	 * where addDeviceSpecificTab puts the device tab. isProgramsTab, isConfigurationTab and
	 * setConsoleMode compare against them, so they match only while no other tab is inserted ahead
	 * of these.
	 */
	public static final int UDTAB_IX_PROGRAMS = 1;
	public static final int UDTAB_IX_CONFIG = 2;
	public static final int UDTAB_IX_DEVICE = 3;

	/**
	 * Starts at 18, which is what setDefaultFontSize gives for the default size: 12 + 12 / 2 = 18.
	 * Each setDefaultFontSize call overwrites it.
	 */
	public static int OVERVIEW_GRID_ROW_HEIGHT = 18;
	// ==========================================================================================
	// Public static Fields
	// ==========================================================================================
	// objects
	public static JTabbedPane 		udTabPane = null;
	/**
	 * Created only by makeSystemFrame when it is not in SSL config mode, with the content panel on
	 * its right side. saveState reads its divider position when saving the main frame, and
	 * setDividerLocation returns early while it is null.
	 */
	public static JSplitPane 		udTab_MainSplitPane = null;
	public static JPanel 			udTab_MainPanel = null;
	public static JPanel 			udTab_ProgramsPanel = null;
	public static JPanel 			udTab_ConfigPanel = null;
	public static JPanel 			udTab_DevicePanel = null;
	/**
	 * The frame that saveState, restoreState, centerComponent, centerComponentInsideFrame and
	 * setHourGlass act on; makeSystemFrame creates it and setActiveFrame can replace it.
	 */
	public static JFrame 			udFrame = null;
	/**
	 * When non-null, getActiveFrame returns this instead of udFrame. That choice decides whether
	 * showError opens a dialog and which frame getFontSize measures with.
	 */
	public static JFrame    		flplFrame = null;
	/**
	 * The CardLayout that makeSystemFrame installs on the content panel, so that panel shows one
	 * of its views at a time.
	 */
	public static CardLayout 		viewManager = null;
	public static JMenu 			selectedNodeMenu = null;
	
	/**
	 * Top area of the frame: the time, sunrise, sunset and update labels sit in its NORTH cell,
	 * and addSecuritySystemPanel puts a panel in CENTER. It is null before makeSystemFrame and
	 * after Stop.
	 */
	private static JPanel 			sysStatusPanel = null;
	/**
	 * Bottom area of the frame, holding the status label and the adrPrice label.
	 */
	private static JPanel 			infoPanel = null;
	private static JLabel 			time = null;
	private static JLabel			sunrise = null;
	private static JLabel			sunset = null;
	private static JLabel			status = null;
	private static JLabel			adrPrice = null;
	/**
	 * Hidden until upgradeAvailable gets a non-null version. upgradeAvailable and setADRPrice
	 * dereference these labels without a null check, so they need makeSystemFrame to have run.
	 */
	private static JLabel 			updateStatus = null;
	
	// icons
	public static ImageIcon aboutIcon = null ;
	/**
	 * Each icon field stays null until createIcons loads it from the matching path constant below,
	 * and Stop sets them all back to null.
	 */
	public static ImageIcon addAllIcon = null ;
	public static ImageIcon advancedIcon = null;
	public static ImageIcon alarmAbortDelayIcon = null;
	public static ImageIcon alarmActiveIcon = null;
	public static ImageIcon alarmDelayIcon = null;
	public static ImageIcon antennaIcon = null ;
	public static ImageIcon armedIcon = null;
	public static ImageIcon armIcon = null ;
	public static ImageIcon armUpGreenIcon = null;
	public static ImageIcon armUpGreenTimerIcon = null;
	public static ImageIcon armUpRedIcon = null;
	public static ImageIcon armUpWhiteIcon = null;
	public static ImageIcon armUpYellowIcon = null;
	public static ImageIcon armUpYellowTimerIcon = null;
	public static ImageIcon batchModeOffIcon = null ;
	public static ImageIcon batchModeOnIcon = null ;
	public static ImageIcon batteryDeviceWriteModeOffIcon = null ;
	public static ImageIcon batteryDeviceWriteModeOnIcon = null ;
	public static ImageIcon booleanOptionOffIcon = null ;
	public static ImageIcon booleanOptionOnIcon = null ;
	public static ImageIcon bulbNoChangeIcon = null ;
	public static ImageIcon bulbOffOffIcon = null ;
	public static ImageIcon bulbOffOnIcon = null ;
	public static ImageIcon bulbOnOffIcon = null ;
	public static ImageIcon bulbOnOnIcon = null ;
	public static ImageIcon busyIcon = null;
	public static ImageIcon climateIcon = null;
	public static ImageIcon clipboardIcon = null ;
	public static ImageIcon collapseAllIcon = null ;
	public static ImageIcon controllerIcon = null ;
	public static ImageIcon copyFolderIcon = null ;
	public static ImageIcon copyIcon = null ;
	public static ImageIcon credentialsIcon = null ;
	public static ImageIcon cycleButtonHoverIcon = null ;
	public static ImageIcon cycleButtonIcon = null ;
	public static ImageIcon cycleButtonPressedIcon = null ;
	public static ImageIcon deviceAddIcon = null ;
	public static ImageIcon deviceAddSecureIcon = null ;
	public static ImageIcon deviceRemoveIcon = null ;
	public static ImageIcon deviceWriteHeldIcon = null ;
	public static ImageIcon deviceWritePendingIcon = null ;
	/**
	 * createIcons assigns this same object to toolsIcon as well.
	 */
	public static ImageIcon diagnostics = null;
	public static ImageIcon disableIcon = null ;
	public static ImageIcon disarmedIcon = null;
	public static ImageIcon doorIcon = null ;
	public static ImageIcon downloadIcon = null ;
	public static ImageIcon editIcon = null ;
	public static ImageIcon electricityIcon = null;
	public static ImageIcon elkDisconnectedIcon = null;
	public static ImageIcon eMonitorIcon = null;
	public static ImageIcon enabledIcon = null;
	public static ImageIcon enableIcon = null ;
	public static ImageIcon errorIcon = null ;
	public static ImageIcon errorLogClearIcon = null;
	public static ImageIcon errorLogIcon = null;
	public static ImageIcon eventViewerIcon = null;
	public static ImageIcon expandAllIcon = null ;
	public static ImageIcon factoryResetIcon = null ;
	public static ImageIcon firmUpgradeIcon = null ;
	public static ImageIcon floorPlanIcon = null ;
	public static ImageIcon folderChangedOverlayIcon = null ;
	public static ImageIcon folderConditionsOverlayIcon = null ;
	public static ImageIcon gasIcon = null;
	public static ImageIcon genericA10Icon = null ;
	public static ImageIcon genericX10Icon = null ;
	public static ImageIcon globeIcon = null ;
	public static ImageIcon gotoIcon = null;
	public static ImageIcon groupIcon = null ;
	public static ImageIcon groupsIcon = null ;
	public static ImageIcon healNetworkIcon = null ;
	public static ImageIcon heartbeatIcon = null ;
	public static ImageIcon helpIcon = null ;
	public static ImageIcon inputIcon = null ;
	public static ImageIcon irIcon = null;
	public static ImageIcon irrigationIcon = null ;
	/**
	 * createIcons loads this from ROOT_DEVICE_ICON only while it is still null, so a value set
	 * beforehand is kept, unlike the other icons.
	 */
	public static ImageIcon isyIcon = null ;
	public static ImageIcon ledNoChangeIcon = null ;
	public static ImageIcon ledNodeIcon = null ;
	public static ImageIcon ledOffIcon = null ;
	public static ImageIcon ledOnIcon = null ;
	public static ImageIcon ledOppIcon = null ;
	public static ImageIcon linkingIcon = null ;
	public static ImageIcon logClearIcon = null;
	public static ImageIcon logIcon = null ;
	public static ImageIcon loginIcon = null ;
	public static ImageIcon membershipIcon = null ;
	public static ImageIcon menuNotesIcon = null ;
	public static ImageIcon menuRenameIcon = null ;
	public static ImageIcon modulesIcon = null;
	public static ImageIcon motionSensorIcon = null ;
	public static ImageIcon ndpsIcon = null;
	public static ImageIcon networkingIcon = null;
	public static ImageIcon noAlarmActiveIcon = null;
	public static ImageIcon nodeConfigIcon = null ;
	public static ImageIcon nodeCtlIcon = null ;
	public static ImageIcon nodeCtlRspIcon = null ;
	public static ImageIcon nodeIcon = null ;
	public static ImageIcon nodePrimeCtlIcon = null ;
	public static ImageIcon nodePrimeCtlRspIcon = null ;
	public static ImageIcon nodePrimeRspIcon = null ;
	public static ImageIcon nodeRspIcon = null ;
	public static ImageIcon notifCustIcon = null ;
	public static ImageIcon notificationsIcon = null ;
	public static ImageIcon ntpActiveIcon = null ;
	public static ImageIcon offlineIcon = null ;
	public static ImageIcon onlineIcon = null; 
	public static ImageIcon outputIcon = null ;
	public static ImageIcon pasteIcon = null ;
	public static ImageIcon pendingIcon = null ;
	public static ImageIcon powerButtonIcon = null ;
	public static ImageIcon programDetailsIcon = null ;
	public static ImageIcon programsIcon = null ;
	public static ImageIcon programSummaryIcon = null ;
	public static ImageIcon protectedIcon = null;
	public static ImageIcon pulseCounterIcon = null;
	public static ImageIcon purchaseModulesIcon = null ;
	public static ImageIcon queryIcon = null ;
	public static ImageIcon refreshIcon = null ;
	public static ImageIcon removeFromIcon = null ;
	public static ImageIcon removeIcon = null ;
	public static ImageIcon replaceIcon = null ;
	public static ImageIcon replicateRecvIcon = null ;
	public static ImageIcon replicateSendIcon = null ;
	public static ImageIcon restoreDeviceIcon = null ;
	public static ImageIcon restoreFromDeviceIcon = null ;
	public static ImageIcon restoreIcon = null ;
	/**
	 * createIcons loads this last and returns at once while it is non-null, so the early return
	 * happens only after one complete run.
	 */
	public static ImageIcon rootIcon = null ;
	public static ImageIcon sceneIcon = null ;
	public static ImageIcon searchIcon = null ;
	public static ImageIcon securityIcon = null ;
	public static ImageIcon sirenIcon = null;
	public static ImageIcon sleepIcon = null ;
	public static ImageIcon smokeSensor = null ;
	public static ImageIcon stopIcon = null ;
	public static ImageIcon stopProgramIcon = null ;
	public static ImageIcon sunriseIcon = null;
	public static ImageIcon sunsetIcon = null;
	public static ImageIcon synchronizeAllIcon = null ;
	public static ImageIcon synchronizeIcon = null ;
	public static ImageIcon synchronizeSomeIcon = null ;
	public static ImageIcon systemIcon = null;
	public static ImageIcon tempSensor = null ;
	public static ImageIcon thermostatIcon = null;
	public static ImageIcon toolsIcon = null;
	public static ImageIcon topologyIcon = null;
	public static ImageIcon triggerChangedIcon = null ;
	public static ImageIcon triggerFalseEnabledIcon = null;
	public static ImageIcon triggerFalseNotEnabledIcon = null;
	public static ImageIcon triggerFalseRunningIcon = null;
	public static ImageIcon triggerFolderClosedChangedIcon = null ;
	public static ImageIcon triggerFolderClosedConditionsIcon = null ;
	public static ImageIcon triggerFolderClosedFalseIcon = null ;
	public static ImageIcon triggerFolderClosedIcon = null ;
	public static ImageIcon triggerFolderClosedTrueIcon = null ;
	public static ImageIcon triggerFolderOpenChangedIcon = null ;
	public static ImageIcon triggerFolderOpenConditionsIcon = null ;
	public static ImageIcon triggerFolderOpenFalseIcon = null ;
	public static ImageIcon triggerFolderOpenIcon = null ;
	public static ImageIcon triggerFolderOpenTrueIcon = null ;
	public static ImageIcon triggerIcon = null ;
	public static ImageIcon triggerNotEnabledIcon = null ;
	public static ImageIcon triggerNotLoadedEnabledIcon = null ;
	public static ImageIcon triggerNotLoadedNotEnabledIcon = null ;
	public static ImageIcon triggerRunElseIcon = null ;
	public static ImageIcon triggerRunIfIcon = null ;
	public static ImageIcon triggerRunThenIcon = null ;
	public static ImageIcon triggerTrueEnabledIcon = null;
	public static ImageIcon triggerTrueNotEnabledIcon = null ;
	public static ImageIcon triggerTrueRunningIcon = null ;
	public static ImageIcon unprotectedIcon = null ;
	public static ImageIcon uploadIcon = null ;
	public static ImageIcon variablesIcon = null ;
	public static ImageIcon weatherIcon = null;
	public static ImageIcon writingToDeviceIcon = null ;
	
	/**
	 * Lets addSecuritySystemPanel add only the first panel it is given; Stop resets it to false.
	 */
	public static boolean sec_panel_added = false;

	// ==========================================================================================
	// Primitives
	// ==========================================================================================
	private static boolean isSSLConfig = false;
	/**
	 * Shared by saveState, restoreState and setDividerLocation: it is saved with the main frame
	 * and read back on restore, and it is raised to the minimum view width before it is applied.
	 */
	private static int dividerLocation = 0;
	/**
	 * Stored by setIsUD2 and returned by isUD2; nothing else in this class reads it.
	 */
	private static boolean isUD2Flag = false;
	private static boolean supportVariables = false;
	private static boolean supportFullProgramVariables = false;
	/**
	 * Created with the class. Stop sets it to null and nothing here creates it again, so
	 * getClipboard returns null after Stop.
	 */
	private static UDClipboard clipboard = new UDClipboard();

	// ==========================================================================================
	// Public static final Constants
	// ==========================================================================================
	public static final boolean IS_MAC = (System.getProperty ("os.name").toLowerCase ().indexOf ("mac") != -1);
	/**
	 * Each OS flag is a case-insensitive substring test on os.name, computed once at class load;
	 * isMac repeats the Mac test on every call.
	 */
	public static final boolean IS_VISTA = (System.getProperty ("os.name").toLowerCase ().indexOf ("vista") != -1);
	public static final boolean IS_LINUX = (System.getProperty ("os.name").toLowerCase ().indexOf ("linux") != -1);
	/**
	 * Not final, so code may reassign it, but components already styled keep the color they were
	 * given. GRID_CELL_FOREGROUND copies FOREGROUND_COLOR once at class load and does not follow
	 * later changes.
	 */
	public static Color BACKGROUND_COLOR = new Color (150, 180, 255);
	public static Color FOREGROUND_COLOR = new Color (00, 00, 180);
	public static final Color DISABLED_COLOR = Color.GRAY;
	public static final Color CELL_SELECTED_COLOR	= Color.WHITE;
	public static final Color ROOT_NODE_COLOR = new Color (70, 60, 255);
	
	public static final Color SUBTITLE_COLOR = Color.white;
	/**
	 * These strings go straight into the HTML font tag that getDisplayed builds; the size string
	 * is used for titles and values alike.
	 */
	public static final String TITLE_COLOR = "000000";
	public static final String VALUE_COLOR = "5040FF";
	public static final String TITLE_SIZE = "12";
	
	public static final Color UD_IN_FOCUS_BACKGROUND_COLOR = Color.CYAN;
	public static final Color UD_OUT_OF_FOCUS_BACKGROUND_COLOR = Color.WHITE;
	
	// resources
	public static final  String	IMAGE_ICON_RESOURCE_PATH = "/com/telrenix/isyfinder/resources/images"; 
	/**
	 * Every path starts with a slash, so Class.getResourceAsStream looks it up from the classpath
	 * root rather than beside the class that loads it.
	 */
	public static final  String ROOT_ICON = IMAGE_ICON_RESOURCE_PATH + "/isy.png";
	public static final String GROUP_ICON = IMAGE_ICON_RESOURCE_PATH + "/group.gif"; 
	/**
	 * Same file as SCENE_ICON; createIcons still loads each into its own ImageIcon.
	 */
	public static final String CONTROLLER_ICON = IMAGE_ICON_RESOURCE_PATH + "/scene.gif"; 
	public static final  String ROOT_DEVICE_ICON = IMAGE_ICON_RESOURCE_PATH + "/rootdevice.gif";
	/**
	 * Unlike the others, this path is not under IMAGE_ICON_RESOURCE_PATH; createIcons loads
	 * nodeIcon from it.
	 */
	public static final  String LOCATION_NODE_ICON = "/com/telrenix/client/ui/location.gif";
	public static final  String NTP_ACTIVE_ICON = IMAGE_ICON_RESOURCE_PATH + "/dates.gif";
	public static final  String GENERIC_X10_ICON = IMAGE_ICON_RESOURCE_PATH + "/GenericX10.gif";
	public static final  String GENERIC_A10_ICON = IMAGE_ICON_RESOURCE_PATH + "/GenericA10.gif";
	public static final String ANTENNA_ICON = IMAGE_ICON_RESOURCE_PATH + "/antenna.png";
	public static final String HEARTBEAT_ICON = IMAGE_ICON_RESOURCE_PATH + "/heartbeat.png";
	public static final String HEAL_NETWORK_ICON = IMAGE_ICON_RESOURCE_PATH + "/healNetwork.png";
	public static final String ADVANCED_ICON = IMAGE_ICON_RESOURCE_PATH + "/advanced.png";
	public static final String FACTORY_RESET_ICON = IMAGE_ICON_RESOURCE_PATH + "/factoryReset.png";
	public static final String SYNCHRONIZE_ICON = IMAGE_ICON_RESOURCE_PATH + "/sync.png";
	public static final String SYNCHRONIZE_SOME_ICON = IMAGE_ICON_RESOURCE_PATH + "/syncSome.png";
	public static final String SYNCHRONIZE_ALL_ICON = IMAGE_ICON_RESOURCE_PATH + "/syncAll.png";
	public static final String CYCLE_BUTTON_ICON = IMAGE_ICON_RESOURCE_PATH + "/cycleButton.png";
	public static final String CYCLE_BUTTON_HOVER_ICON = IMAGE_ICON_RESOURCE_PATH + "/cycleButtonHover.png";
	public static final String CYCLE_BUTTON_PRESSED_ICON= IMAGE_ICON_RESOURCE_PATH + "/cycleButtonPressed.png";
	public static final String DEVICE_ADD_ICON = IMAGE_ICON_RESOURCE_PATH + "/deviceAdd.png";
	public static final String DEVICE_ADD_SECURE_ICON = IMAGE_ICON_RESOURCE_PATH + "/deviceAddSecure.png";
	public static final String DEVICE_REMOVE_ICON = IMAGE_ICON_RESOURCE_PATH + "/deviceRemove.png";
	public static final String REPLICATE_SEND_ICON = IMAGE_ICON_RESOURCE_PATH + "/replicateSendPrimary.png";
	public static final String REPLICATE_RECV_ICON = IMAGE_ICON_RESOURCE_PATH + "/replicateLearnMode.png";
	public static final String LED_ON_ICON = IMAGE_ICON_RESOURCE_PATH + "/ledOn.png";
	public static final String LED_OFF_ICON = IMAGE_ICON_RESOURCE_PATH+"/ledOff.png";
	public static final String LED_OPP_ICON = IMAGE_ICON_RESOURCE_PATH+"/ledOpp.png";	
	public static final String LED_NO_CHANGE_ICON = IMAGE_ICON_RESOURCE_PATH+"/ledNoChange.png";	
	public static final String LED_NODE_ICON = IMAGE_ICON_RESOURCE_PATH + "/ledNode.png";
	public static final String BULB_ON_ON_ICON = IMAGE_ICON_RESOURCE_PATH+"/bulbOnOn.gif";
	public static final String BULB_ON_OFF_ICON = IMAGE_ICON_RESOURCE_PATH+"/bulbOnOff.gif";	
	public static final String BULB_OFF_ON_ICON = IMAGE_ICON_RESOURCE_PATH+"/bulbOffOn.gif";	
	public static final String BULB_OFF_OFF_ICON = IMAGE_ICON_RESOURCE_PATH+"/bulbOffOff.gif";	
	public static final String BULB_NO_CHANGE_ICON = IMAGE_ICON_RESOURCE_PATH+"/bulbNoChange.gif";	
	public static final String DOOR_ICON = IMAGE_ICON_RESOURCE_PATH+"/door.png";	
	public static final String EMONITOR_ICON = IMAGE_ICON_RESOURCE_PATH+"/emonitor.png";	
	public static final String POWER_BUTTON_ICON = IMAGE_ICON_RESOURCE_PATH+"/powerButton.png";
	public static final String NODE_CTL_ICON = IMAGE_ICON_RESOURCE_PATH + "/nodeCtl.gif"; 
	public static final String NODE_RSP_ICON = IMAGE_ICON_RESOURCE_PATH + "/nodeRsp.gif"; 
	public static final String NODE_CTL_RSP_ICON = IMAGE_ICON_RESOURCE_PATH + "/nodeCtlRsp.gif"; 
	/**
	 * The three NODE_PRIME paths name the same files as NODE_CTL, NODE_RSP and NODE_CTL_RSP, so
	 * the prime icons look the same as the plain ones.
	 */
	public static final String NODE_PRIME_CTL_ICON = IMAGE_ICON_RESOURCE_PATH + "/nodeCtl.gif"; 
	public static final String NODE_PRIME_RSP_ICON = IMAGE_ICON_RESOURCE_PATH + "/nodeRsp.gif"; 
	public static final String NODE_PRIME_CTL_RSP_ICON = IMAGE_ICON_RESOURCE_PATH + "/nodeCtlRsp.gif"; 
	public static final String BOOLEAN_OPTION_ON_ICON = IMAGE_ICON_RESOURCE_PATH + "/boolOptOn.png"; 
	public static final String BOOLEAN_OPTION_OFF_ICON = IMAGE_ICON_RESOURCE_PATH + "/boolOptOff.png"; 
	public static final String WRITING_TO_DEVICE_ICON = IMAGE_ICON_RESOURCE_PATH + "/deviceWriting.gif"; 
	public static final String DEVICE_WRITE_PENDING_ICON = IMAGE_ICON_RESOURCE_PATH + "/deviceWritePending.gif"; 
	public static final String DEVICE_WRITE_HELD_ICON = IMAGE_ICON_RESOURCE_PATH + "/deviceWriteHeld.gif";
	public static final String CONFIGURATION_ICON = IMAGE_ICON_RESOURCE_PATH + "/configs.gif";
	public static final String PROGRAM_SUMMARY_ICON = IMAGE_ICON_RESOURCE_PATH + "/programSummary.gif";
	public static final String PROGRAM_DETAILS_ICON = IMAGE_ICON_RESOURCE_PATH + "/trigger.gif";
	/**
	 * PROGRAM_DETAILS_ICON, PROGRAMS_ICON and TRIGGER_ICON all name trigger.gif.
	 */
	public static final String PROGRAMS_ICON = IMAGE_ICON_RESOURCE_PATH + "/trigger.gif";
	public static final String VARIABLES_ICON = IMAGE_ICON_RESOURCE_PATH + "/variables.png";
	public static final String EVENT_VIEWER_ICON = IMAGE_ICON_RESOURCE_PATH + "/eventViewer.png";
	public static final String TRIGGER_ICON = IMAGE_ICON_RESOURCE_PATH + "/trigger.gif";
	public static final String TRIGGER_FOLDER_OPEN_ICON = IMAGE_ICON_RESOURCE_PATH + "/triggerFolderOpen.png";
	public static final String TRIGGER_FOLDER_OPEN_TRUE_ICON = IMAGE_ICON_RESOURCE_PATH + "/triggerFolderOpenTrue.png";
	public static final String TRIGGER_FOLDER_OPEN_FALSE_ICON = IMAGE_ICON_RESOURCE_PATH + "/triggerFolderOpenFalse.png";
	public static final String TRIGGER_FOLDER_OPEN_CONDITIONS_ICON = IMAGE_ICON_RESOURCE_PATH + "/triggerFolderOpenConditions.png";
	public static final String TRIGGER_FOLDER_OPEN_CHANGED_ICON = IMAGE_ICON_RESOURCE_PATH + "/triggerFolderOpenChanged.png";
	public static final String TRIGGER_FOLDER_CLOSED_ICON = IMAGE_ICON_RESOURCE_PATH + "/triggerFolderClosed.png";
	public static final String TRIGGER_FOLDER_CLOSED_TRUE_ICON = IMAGE_ICON_RESOURCE_PATH + "/triggerFolderClosedTrue.png";
	public static final String TRIGGER_FOLDER_CLOSED_FALSE_ICON = IMAGE_ICON_RESOURCE_PATH + "/triggerFolderClosedFalse.png";
	public static final String TRIGGER_FOLDER_CLOSED_CONDITIONS_ICON = IMAGE_ICON_RESOURCE_PATH + "/triggerFolderClosedConditions.png";
	public static final String TRIGGER_FOLDER_CLOSED_CHANGED_ICON = IMAGE_ICON_RESOURCE_PATH + "/triggerFolderClosedChanged.png";
	public static final String TRIGGER_TRUE_NOT_ENABLED_ICON = IMAGE_ICON_RESOURCE_PATH + "/triggerTrueNotEnabled.png";
	public static final String TRIGGER_FALSE_NOT_ENABLED_ICON = IMAGE_ICON_RESOURCE_PATH + "/triggerFalseNotEnabled.png";
	public static final String TRIGGER_NOT_LOADED_NOT_ENABLED_ICON = IMAGE_ICON_RESOURCE_PATH + "/triggerNotLoadedNotEnabled.png";
	public static final String TRIGGER_TRUE_ENABLED_ICON = IMAGE_ICON_RESOURCE_PATH + "/triggerTrueEnabled.png";
	public static final String TRIGGER_FALSE_ENABLED_ICON = IMAGE_ICON_RESOURCE_PATH + "/triggerFalseEnabled.png";
	public static final String TRIGGER_NOT_LOADED_ENABLED_ICON = IMAGE_ICON_RESOURCE_PATH + "/triggerNotLoadedEnabled.png";
	public static final String TRIGGER_TRUE_RUNNING_ICON = IMAGE_ICON_RESOURCE_PATH + "/triggerTrueRunning.png";
	public static final String TRIGGER_FALSE_RUNNING_ICON = IMAGE_ICON_RESOURCE_PATH + "/triggerFalseRunning.png";
	public static final String TRIGGER_RUN_IF_ICON = IMAGE_ICON_RESOURCE_PATH + "/runIf.png";
	public static final String TRIGGER_RUN_THEN_ICON = IMAGE_ICON_RESOURCE_PATH + "/runThen.png";
	public static final String TRIGGER_RUN_ELSE_ICON = IMAGE_ICON_RESOURCE_PATH + "/runElse.png";
	public static final String TRIGGER_NOT_ENABLED_ICON = IMAGE_ICON_RESOURCE_PATH + "/triggerDisabled.gif";
	public static final String TRIGGER_CHANGED_ICON = IMAGE_ICON_RESOURCE_PATH + "/triggerChanged.gif";
	public static final String FOLDER_CHANGED_OVERLAY_ICON = IMAGE_ICON_RESOURCE_PATH + "/folderChangedOverlay.gif";
	public static final String FOLDER_CONDITIONS_OVERLAY_ICON = IMAGE_ICON_RESOURCE_PATH + "/folderConditionsOverlay.gif";
	public static final String MENU_RENAME_ICON = IMAGE_ICON_RESOURCE_PATH + "/rename.png";
	public static final String MENU_NOTES_ICON = IMAGE_ICON_RESOURCE_PATH + "/menuNotesIcon.gif";
	
	public static final String COLLAPSE_ALL_ICON = IMAGE_ICON_RESOURCE_PATH + "/c_all.gif";
	public static final String EXPAND_ALL_ICON = IMAGE_ICON_RESOURCE_PATH + "/e_all.gif";
	public static final String SORT_ICON = IMAGE_ICON_RESOURCE_PATH + "/sort.gif";
	public static final String SCENE_ICON = IMAGE_ICON_RESOURCE_PATH + "/scene.gif";
	public static final String ADD_ALL_ICON = IMAGE_ICON_RESOURCE_PATH + "/addAll.png";
	public static final String IRRIGATION_ICON = IMAGE_ICON_RESOURCE_PATH + "/irrigation.png";
	/**
	 * Same file as THERMOSTAT_ICON.
	 */
	public static final String CLIMATE_ICON = IMAGE_ICON_RESOURCE_PATH + "/thermostat.gif";
	public static final String VALUE_CHANGED_ICON = IMAGE_ICON_RESOURCE_PATH + "/ok.gif";
	/**
	 * Same file as VALUE_CHANGED_ICON; createIcons loads linkingIcon from it.
	 */
	public static final String START_LINK_ICON = IMAGE_ICON_RESOURCE_PATH + "/ok.gif";
	public static final String STOP_LINK_ICON = IMAGE_ICON_RESOURCE_PATH + "/stop.gif";
	/**
	 * QUERY_ICON and SEARCH_ICON use different files: search.gif here and search.png below.
	 */
	public static final String QUERY_ICON = IMAGE_ICON_RESOURCE_PATH + "/search.gif";
	public static final String REMOVE_ICON = IMAGE_ICON_RESOURCE_PATH + "/remove.png";
	public static final String REPLACE_ICON = IMAGE_ICON_RESOURCE_PATH + "/replace.png";
	public static final String RESTORE_ICON = IMAGE_ICON_RESOURCE_PATH + "/restore.png";
	public static final String RESTORE_DEVICE_ICON = IMAGE_ICON_RESOURCE_PATH + "/restoreDevice.png";
	public static final String RESTORE_FROM_DEVICE_ICON = IMAGE_ICON_RESOURCE_PATH + "/restoreFromDevice.png";

	public static final String REMOVE_FROM_ICON = IMAGE_ICON_RESOURCE_PATH + "/removeFrom.gif";
	/**
	 * Same file as REMOVE_ICON.
	 */
	public static final String REMOVE_FILE_ICON = IMAGE_ICON_RESOURCE_PATH + "/remove.png";
	public static final String PENDING_ICON = IMAGE_ICON_RESOURCE_PATH + "/pending.gif";
	public static final String ERROR_ICON = IMAGE_ICON_RESOURCE_PATH + "/error.gif";
	public static final String FLOOR_PLAN_ICON = IMAGE_ICON_RESOURCE_PATH + "/floorplan.gif";
	public static final String CHART_ICON = IMAGE_ICON_RESOURCE_PATH + "/chart.jpg";
	public static final String BATTERY_DEVICE_WRITE_MODE_ON_ICON = IMAGE_ICON_RESOURCE_PATH + "/batteryWriteOn.jpg";
	public static final String BATTERY_DEVICE_WRITE_MODE_OFF_ICON = IMAGE_ICON_RESOURCE_PATH + "/batteryWriteOff.jpg";
	public static final String BATCH_MODE_ON_ICON = IMAGE_ICON_RESOURCE_PATH + "/batchModeOn.jpg";
	public static final String BATCH_MODE_OFF_ICON = IMAGE_ICON_RESOURCE_PATH + "/batchModeOff.jpg";
	public static final String IO_DEVICE_INPUT_ICON = IMAGE_ICON_RESOURCE_PATH + "/input.gif";
	public static final String MOTION_SENSOR_ICON = IMAGE_ICON_RESOURCE_PATH + "/motion.gif";
	public static final String IO_DEVICE_OUTPUT_ICON = IMAGE_ICON_RESOURCE_PATH + "/output.gif";

	public static final  String	 DIAGNOSTICS_ICON = 				IMAGE_ICON_RESOURCE_PATH + "/diag.png";;
	public static final  String	 ABOUT_ICON = 					IMAGE_ICON_RESOURCE_PATH + "/about.png";;
	public static final  String	 MODULES_ICON = 				IMAGE_ICON_RESOURCE_PATH + "/module.png";;
	public static final  String	 PURCHASE_MODULES_ICON = 		IMAGE_ICON_RESOURCE_PATH + "/purchaseModules.png";;
	public static final  String	 SECURITY_ICON = 				IMAGE_ICON_RESOURCE_PATH + "/security.png";;
	public static final  String	 PROTECTED_ICON = 				IMAGE_ICON_RESOURCE_PATH + "/protectedTrue.png";
	public static final  String	 UNPROTECTED_ICON = 			IMAGE_ICON_RESOURCE_PATH + "/protectedFalse.png";
	public static final  String	 SLEEP_ICON = 					IMAGE_ICON_RESOURCE_PATH + "/sleep.png";;
	public static final  String	 UPLOAD_ICON = 					IMAGE_ICON_RESOURCE_PATH + "/upload.png";;
	public static final  String	 DOWNLOAD_ICON = 				IMAGE_ICON_RESOURCE_PATH + "/download.png";;
	public static final  String	 CREDENTIALS_ICON =				IMAGE_ICON_RESOURCE_PATH + "/credentials.png";;
	public static final  String	 GLOBE_ICON = 					IMAGE_ICON_RESOURCE_PATH + "/globe.png";;
	public static final  String	 FIRM_UPGRADE_ICON = 			IMAGE_ICON_RESOURCE_PATH + "/firmUpgrade.png";;
	public static final  String	 HELP_ICON = 					IMAGE_ICON_RESOURCE_PATH + "/help.png";;
	public static final  String	 SYSTEM_ICON = 					IMAGE_ICON_RESOURCE_PATH + "/system.png";;
	public static final  String	 NOTIFICATIONS_ICON =			IMAGE_ICON_RESOURCE_PATH + "/notifications.png";;
	public static final  String	 ELECTRICITY_ICON = 			IMAGE_ICON_RESOURCE_PATH + "/electricity.png";;
	public static final  String	 WEATHER_ICON = 				IMAGE_ICON_RESOURCE_PATH + "/weather.png";;
	public static final  String	 NETWORKING_ICON = 				IMAGE_ICON_RESOURCE_PATH + "/networking.png";;
	public static final  String	 IR_ICON = 						IMAGE_ICON_RESOURCE_PATH + "/ir.png";;
	public static final  String	 LOG_ICON = 					IMAGE_ICON_RESOURCE_PATH + "/log.png";;
	public static final  String	 LOG_CLEAR_ICON = 				IMAGE_ICON_RESOURCE_PATH + "/logClear.png";;
	public static final  String	 ERROR_LOG_ICON = 				IMAGE_ICON_RESOURCE_PATH + "/errorLog.png";;
	public static final  String	 ERR_LOG_CLEAR_ICON = 			IMAGE_ICON_RESOURCE_PATH + "/errorLogClear.png";;
	public static final  String	 TOPOLOGY_ICON = 				IMAGE_ICON_RESOURCE_PATH + "/topology.png";;
	public static final  String	 LOGIN_ICON = 					IMAGE_ICON_RESOURCE_PATH + "/login.png";;
	public static final  String	 DISABLE_ICON = 				IMAGE_ICON_RESOURCE_PATH + "/disable.png";;
	public static final  String	 ENABLE_ICON = 					IMAGE_ICON_RESOURCE_PATH + "/enable.png";;
	public static final  String	 ENABLED_ICON = 				IMAGE_ICON_RESOURCE_PATH + "/enabled.png";;
	public static final  String	 MEMBERSHIP_ICON = 				IMAGE_ICON_RESOURCE_PATH + "/membership.gif";;
	public static final  String	 SEARCH_ICON = 					IMAGE_ICON_RESOURCE_PATH + "/search.png";;
	public static final  String	 COPY_ICON = 					IMAGE_ICON_RESOURCE_PATH + "/copy.png";;
	public static final  String	 COPY_FOLDER_ICON = 			IMAGE_ICON_RESOURCE_PATH + "/copyFolder.png";;
	public static final  String	 PASTE_ICON = 					IMAGE_ICON_RESOURCE_PATH + "/paste.png";;
	public static final  String	 CLIPBOARD_ICON = 				IMAGE_ICON_RESOURCE_PATH + "/clipboard.png";;
	public static final  String	 EDIT_ICON = 					IMAGE_ICON_RESOURCE_PATH + "/edit.png";;
	public static final  String	 REFRESH_ICON = 				IMAGE_ICON_RESOURCE_PATH + "/refresh.png";;
	public static final  String	 STOP_PROGRAM_ICON = 			IMAGE_ICON_RESOURCE_PATH + "/stopProgram.png";;
	public static final  String	 GROUPS_ICON = 					IMAGE_ICON_RESOURCE_PATH + "/groups.png";;
	public static final  String	 NOTIFICATION_CUSTOMIZATION_ICON = IMAGE_ICON_RESOURCE_PATH + "/notifCust.png";;
	public static final  String	 SUNRISE_ICON = 				IMAGE_ICON_RESOURCE_PATH + "/sunrise.png";;
	public static final  String	 SUNSET_ICON = 					IMAGE_ICON_RESOURCE_PATH + "/sunset.png";;
	public static final  String	 ONLINE_ICON = 					IMAGE_ICON_RESOURCE_PATH + "/online.png";;
	public static final  String	 OFFLINE_ICON = 				IMAGE_ICON_RESOURCE_PATH + "/offline.png";;
	public static final  String	 BUSY_ICON = 					IMAGE_ICON_RESOURCE_PATH + "/busy.png";;
	public static final  String	 GAS_ICON = 					IMAGE_ICON_RESOURCE_PATH + "/gas.png";;
	public static final  String	 GOTO_ICON = 					IMAGE_ICON_RESOURCE_PATH + "/goto.png";;
	public static final  String	 NDPS_ICON = 					IMAGE_ICON_RESOURCE_PATH + "/ndps.png";;
	public static final  String	 THERMOSTAT_ICON = 				IMAGE_ICON_RESOURCE_PATH + "/thermostat.gif";;
	public static final  String	 DISARMED_ICON = 				IMAGE_ICON_RESOURCE_PATH + "/disarmed.png";;
	public static final  String	 ARM_ICON = 					IMAGE_ICON_RESOURCE_PATH + "/arm.png";;
	public static final  String	 ARMED_ICON = 					IMAGE_ICON_RESOURCE_PATH + "/armed.png";;
	public static final  String	 SIREN_ICON = 					IMAGE_ICON_RESOURCE_PATH + "/siren.png";;
	public static final  String	 ALARM_ACTIVE_ICON = 			IMAGE_ICON_RESOURCE_PATH + "/alarmActive.gif";;
	public static final  String	 NO_ALARM_ACTIVE_ICON = 		IMAGE_ICON_RESOURCE_PATH + "/alarmNotActive.png";;
	public static final  String	 ALARM_DELAY_ICON = 			IMAGE_ICON_RESOURCE_PATH + "/alarmDelay.gif";;
	public static final  String	 ALARM_ABORT_DELAY_ICON = 		IMAGE_ICON_RESOURCE_PATH + "/alarmAbortDelay.png";;
	public static final  String	 ARM_UP_WHITE_ICON = 			IMAGE_ICON_RESOURCE_PATH + "/armUpWhite.png";;
	public static final  String	 ARM_UP_GREEN_ICON = 			IMAGE_ICON_RESOURCE_PATH + "/armUpGreen.png";;
	public static final  String	 ARM_UP_YELLOW_ICON = 			IMAGE_ICON_RESOURCE_PATH + "/armUpYellow.png";;
	public static final  String	 ARM_UP_GREEN_TIMER_ICON = 		IMAGE_ICON_RESOURCE_PATH + "/armUpGreenTimer.gif";;
	public static final  String	 ARM_UP_RED_ICON = 				IMAGE_ICON_RESOURCE_PATH + "/armUpRed.png";;
	public static final  String	 ELK_DISCONNECTED_ICON = 		IMAGE_ICON_RESOURCE_PATH + "/elkDisconnected.gif";;
	public static final  String	 PULSE_COUNTER_ICON = 			IMAGE_ICON_RESOURCE_PATH + "/pulse.png";;
	public static final  String	 TEMP_SENSOR_ICON = 			IMAGE_ICON_RESOURCE_PATH + "/tempsensor.png";;
	public static final  String	 SMOKE_SENSOR_ICON = 			IMAGE_ICON_RESOURCE_PATH + "/fire.png";;


	public static final String WIDGET_ID = "WIDGET";
	/**
	 * Length of WIDGET_ID, which is 6 for WIDGET; it follows WIDGET_ID if that constant changes.
	 */
	public static final short WIDGET_ID_LEN = (short)WIDGET_ID.length (); 

	// Constants
	public static final String DND_TREE_NODE_FLAVOR_TYPE =	"DevintiXDataFlavor";
	public static final char DROP_CANCEL = 0xff;

	/**
	 * F12 with no modifier keys.
	 */
	public static final KeyStroke DEVINTIX_TREE_MENU_MNEMONIC = KeyStroke.getKeyStroke (KeyEvent.VK_F12, 0);
	// views
	public final static String UD_D2D_VIEW_NAME 				= "A";
	/**
	 * View names are one-letter strings. CardLayout keys its cards by name, so each name must
	 * differ from the others for a view to be selected by it.
	 */
	public final static String UD_ROOT_VIEW_NAME				= "B";
	public final static String UD_ROOT_DEVICE_VIEW_NAME			= "C"; 
	public final static String UD_DEVICE_LOCATION_CONFIG_VIEW_NAME	= "E";
	public final static String UD_SCHEDULER_VIEW_NAME			= "F";
	public final static String UD_ALARMS_VIEW_NAME				= "G"; 
	public final static String UD_GROUP_VIEW_NAME				= "H"; 
	public final static String UD_SYSTEM_CONFIG_VIEW_NAME		= "I"; 
	public final static String UD_SCENES_VIEW_NAME 				= "J";
	public final static String UD_BLANK_VIEW_NAME 				= "K";

	// fonts
	public final static String FONT_FACE = "Sans Serif";
	public final static String TITLE_FONT_FACE = "Sans Serif";
	public final static String FONT_FACE_FIXED = "Lucida Console";
	public final static String FONT_FACE_PROGRAMS = "Tahoma";

	/**
	 * Defaults to 12. setDefaultFontSize replaces it, and restoreFontState returns it when no
	 * saved size can be read. Fields set from it at class load, such as DIALOG_DIMENSION and
	 * MIN_VIEW_DIMENSIONS, keep the values computed from 12.
	 */
	public static int FONT_SIZE = 12;
	/**
	 * setDefaultFontSize sets these to a third and a half of the font size, using integer
	 * division: 4 and 6 at size 12.
	 */
	private static int UD_TREE_ROW_HEIGHT_OFFSET = 0;
	private static int UD_GRID_ROW_HEIGHT_OFFSET = 0;
	/**
	 * FONT_SIZE plus the tree offset, e.g. 12 + 4 = 16; it stays 0 until setDefaultFontSize runs.
	 */
	public static int UD_TREE_ROW_HEIGHT = 0;
	/**
	 * All font fields below are null until setDefaultFontSize runs, so components styled by
	 * initComponent or makeSystemFrame before then are given a null font.
	 */
	public static Font UD_FONT = null;
	public static Font UD_FONT_DELICATE = null;
	public static Font UD_FONT_FIXED = null;
	public static Font UD_FONT_SMALL = null;
	public static Font UD_FONT_TINY = null;
	public static Font UD_FONT_TITLE = null;
	public static Font UD_FONT_PROGAM_BUTTONS = null;
	public static Font UD_FONT_PROGAM_BUTTONS_BIG = null;
	public static Font UD_FONT_PROGRAM_CONTENTS = null;
	public static Font UD_FONT_LINK_RECORD = null;
	/**
	 * Half the font size, 6 at size 12, set by setDefaultFontSize.
	 */
	public static int UD_FONT_LINK_RECORD_GAP = 0;
	public static Font TABLE_HDR_FONT = null;
	public static final Color TABLE_HDR_FG_COLOR = Color.black;
	public static final Color TABLE_HDR_BG_COLOR = new Color (198, 210, 255);

	/**
	 * Starts at 20; setDefaultFontSize replaces it with FONT_SIZE + FONT_SIZE / 2, which is 18 at
	 * size 12. setTableFormattingDefaults reads it at call time, so tables formatted earlier keep
	 * their old row height.
	 */
	public static int GRID_ROW_HEIGHT = 20;
	public static final Color GRID_CELL_FOREGROUND = FOREGROUND_COLOR; 
	/**
	 * Same RGB as TABLE_HDR_BG_COLOR, but a separate object that can be reassigned.
	 */
	public static Color EVEN_ROW_COLOR = new Color (198, 210, 255);
	public static Color ODD_ROW_COLOR = Color.white;
	public static Color ROW_SELECTED_COLOR = Color.PINK;
	
	public static final Border UD_BORDER = BorderFactory.createEtchedBorder ();
	/**
	 * A second etched border made by its own factory call.
	 */
	public static final Border UD_THIN_BORDER = BorderFactory.createEtchedBorder ();

	// dimensions
	public static final int SCHEDULE_CONFIGURATOR_WIDTH = 500;
	public static final int SCHEDULE_CONFIGURATOR_HEIGHT = 375;
	
	public static final Dimension REPORT_WIDGET_SIZE = new Dimension (50, 25);
	public static final Dimension TEXT_FIELD_SIZE = new Dimension (125, 25);
	public static final Dimension TOOL_BAR_BUTTON_SIZE = new Dimension (22, 25);

	public static final int DEFAULT_SCHEDULER_REPEAT_INTERVAL = 15;
	public static final int DEFAULT_SCHEDULER_SUNRISE_SUNSET_OFFSET = 0;
	/**
	 * Computed once from FONT_SIZE at class load. With 12, the width is 12 * 34 = 408 and, since
	 * 12 <= 15, the height is 12 * 11 = 132; getPlatformAdder adds 0 to each.
	 */
	public static final Dimension DIALOG_DIMENSION = new Dimension (getFontFactor (34), getFontFactor ((FONT_SIZE <= 15) ? 11 : 12));
	public static final Dimension DIALOG_DIMENSION_2 = new Dimension (500, 160);
	/**
	 * Width 12 * 24 = 288 and height 12 * 50 = 600 at the class-load size. makeSystemFrame uses it
	 * as the content panel's minimum size, and setDividerLocation uses its width as the lowest
	 * divider position.
	 */
	public static final Dimension MIN_VIEW_DIMENSIONS = new Dimension (FONT_SIZE * 24, FONT_SIZE * 50);
	public static final int DEFAULT_OVERVIEW_NODE_NAME_COLUMN = 0;
	public static final int DEFAULT_OVERVIEW_NODE_ADDRESS_COLUMN = 1;

	/**
	 * The state, report and log paths below are this value with a name appended directly; no
	 * separator is added.
	 */
	public static final String UD_UI_CONFIG_DIR_ROOT = Constants.getTempDir();

	public static final short OVERVIEW_FORMAT_NONE = 0;
	public static final short OVERVIEW_FORMAT = 0x8;
	
	public static final Rectangle TIME_CONFIG_BOUNDS = new Rectangle (0, 0, 680, 340);
	public static final Rectangle SCH_CONFIG_BOUNDS = new Rectangle (0, 0, 680, 400);
	public static final int MAX_AUTHENTICATION_RETRY_TIMES = 3;
	/**
	 * Scheduler repeat-interval bounds; DEFAULT_SCHEDULER_REPEAT_INTERVAL of 15 lies between them.
	 */
	public static final int MINIMUM_SCHEDULER_REPEAT_INTERVAL = 5;
	public static final int MAXIMUM_SCHEDULER_REPEAT_INTERVAL = 1440;
	public static final String TOPOLOGY_FILE_NAME = "ISY Topology";
	public static final String TOPOLOGY_FILE_PATH = UD_UI_CONFIG_DIR_ROOT;
	public static final String BACKUP_FILE_PATH = UD_UI_CONFIG_DIR_ROOT;
	public static final String CERT_FILE_PATH = UD_UI_CONFIG_DIR_ROOT;

	/**
	 * In this class, only FRAME_STATE_PATH and UD_FINDER_STATE_PATH go through saveState and
	 * restoreState, and only FONT_STATE_PATH through saveFontState and restoreFontState.
	 */
	public static final String TREE_STATE_PATH = UD_UI_CONFIG_DIR_ROOT+"udi_tree.state";
	public static final String FRAME_STATE_PATH = UD_UI_CONFIG_DIR_ROOT+"udi_frame.state";
	public static final String FONT_STATE_PATH = UD_UI_CONFIG_DIR_ROOT+"udi_font.state";
	public static final String UD_FINDER_STATE_PATH = UD_UI_CONFIG_DIR_ROOT+"ud_finder.state";
	public static final String UD2SKIN_STATE_PATH = UD_UI_CONFIG_DIR_ROOT+"udi_skin.state";
	public static final String TRIGGER_STATE_PATH = UD_UI_CONFIG_DIR_ROOT+"udi_pgm.state";

	public static final String UD_EXCEL_REPORT_FILE = UD_UI_CONFIG_DIR_ROOT+"ud.xls";
	public static final String UD_REPORT_FILE_NAME = "UDReport.txt";
	public static final String UD_REPORT_FILE_NAME_XLS = "UDReport.xls";
	/**
	 * Directory root plus UDReport.txt; UD_REPORT_FILE_XLS and UD_ERROR_LOG_FILE are built the
	 * same way.
	 */
	public static final String UD_REPORT_FILE = UD_UI_CONFIG_DIR_ROOT+UD_REPORT_FILE_NAME;
	public static final String UD_REPORT_FILE_XLS = UD_UI_CONFIG_DIR_ROOT+UD_REPORT_FILE_NAME_XLS;
	public static final String UD_ERROR_LOG_FILE_NAME = "UDError.txt";
	public static final String UD_ERROR_LOG_FILE = UD_UI_CONFIG_DIR_ROOT+UD_ERROR_LOG_FILE_NAME;
	public static final String UD_REPORT_RESOURCE = "/com/telrenix/log/ud.xls";
	public static final long REPORT_REFRESH_INTERVAL = 10000;
	public static final long AUTO_UPDATE_WAIT_INTERVAL = 30000;
	
	public static final String UD_UI_PRODUCT_DRIVER_FILE = "/com/telrenix/client/oem/ui/DRIVER.XML";

	public static final int LINK_OPTIONS_SPACING = 5;
	public static final String ISY_TREE_NODE_DATA_FLAVOR = "ISY/tree-node";
	public static String NO_ID = "~~";
	
	public static final String MANUAL_UPDATE_REQUEST = "FUM:";
	public static final String AUTO_UPDATE_REQUEST = "FUA:";
	public static final String REPLACE_NODE_REQUEST = "RPN:";
	public static final String RESTORE_LINK_REQUEST = "RLR:";
	public static final String ENABLE_INTERNET_ACCESS_REQUEST = "INT1:";
	public static final String DISABLE_INTERNET_ACCESS_REQUEST = "INT0:";
	
	/**
	 * Sunrise and sunset offset bounds; the default offset of 0 lies between them.
	 */
	public static final int MINIMUM_SCHEDULER_SUNRISE_SUNSET_OFFSET = -240;
	public static final int MAXIMUM_SCHEDULER_SUNRISE_SUNSET_OFFSET = 240;
	public static final boolean IS_UNITED_STATES = true;
	public static final short REPORT_FORMAT = 0x0A;
	public static final int VALUE_CHANGED_TIMEOUT = 500;

	/**
	 * Move states numbered 0 to 4 in the order listed.
	 */
	public static final char MOVE_NODE_INIT = 0;
	public static final char MOVE_NODE_IN_PROGRESS = 1;
	public static final char MOVE_NODE_REMOVED = 2;
	public static final char MOVE_NODE_COMPLETED = 3;
	public static final char MOVE_NODE_FAILED = 4;
	
	// Variables
	public static String FLOOR_PLAN_CLASS = "com.telrenix.ui.floorplan.SceneSupport";
	public static char PROMPT_FOR_DROP_FLAG = 0x99;

	/**
	 * The two shutdown calls each sit in their own try, so a failure in either one does not stop
	 * the fields below from being cleared.
	 */
	public static void Stop() {
		try {
			UDClientStatus.Stop();
		}
		catch (Exception e) {}
		try {
			if (udFrame != null) {
				udFrame.dispose();
			}
		}
		catch (Exception e) {}
		// Clearing rootIcon along with the rest makes the next createIcons call load every icon
		// again.
		aboutIcon = null;
		addAllIcon = null;
		advancedIcon = null;
		alarmAbortDelayIcon = null;
		alarmActiveIcon = null;
		alarmDelayIcon = null;
		antennaIcon = null;
		armIcon = null;
		armedIcon = null;
		armUpGreenIcon = null;
		armUpGreenTimerIcon = null;
		armUpRedIcon = null;
		armUpWhiteIcon = null;
		armUpYellowIcon = null;
		armUpYellowTimerIcon = null;
		batchModeOffIcon = null;
		batchModeOnIcon = null;
		batteryDeviceWriteModeOffIcon = null;
		batteryDeviceWriteModeOnIcon = null;
		booleanOptionOffIcon = null;
		booleanOptionOnIcon = null;
		bulbNoChangeIcon = null;
		bulbOffOffIcon = null;
		bulbOffOnIcon = null;
		bulbOnOffIcon = null;
		bulbOnOnIcon = null;
		busyIcon = null;
		climateIcon = null;
		clipboardIcon = null;
		collapseAllIcon = null;
		controllerIcon = null;
		copyFolderIcon = null;
		copyIcon = null;
		credentialsIcon = null;
		cycleButtonHoverIcon = null;
		cycleButtonIcon = null;
		cycleButtonPressedIcon = null;
		deviceAddIcon = null;
		deviceAddSecureIcon = null;
		deviceRemoveIcon = null;
		deviceWriteHeldIcon = null;
		deviceWritePendingIcon = null;
		diagnostics = null;
		disableIcon = null;
		disarmedIcon = null;
		doorIcon = null;
		downloadIcon = null;
		editIcon = null;
		electricityIcon = null;
		elkDisconnectedIcon = null;
		eMonitorIcon = null;
		enabledIcon = null;
		enableIcon = null;
		errorIcon = null;
		errorLogClearIcon = null;
		errorLogIcon = null;
		eventViewerIcon = null;
		expandAllIcon = null;
		factoryResetIcon = null;
		firmUpgradeIcon = null;
		floorPlanIcon = null;
		folderChangedOverlayIcon = null;
		folderConditionsOverlayIcon = null;
		gasIcon = null;
		genericA10Icon = null;
		genericX10Icon = null;
		globeIcon = null;
		gotoIcon = null;
		groupIcon = null;
		groupsIcon = null;
		healNetworkIcon = null;
		heartbeatIcon = null;
		helpIcon = null;
		inputIcon = null;
		irIcon = null;
		irrigationIcon = null;
		isyIcon = null;
		ledNoChangeIcon = null;
		ledNodeIcon = null;
		ledOffIcon = null;
		ledOnIcon = null;
		ledOppIcon = null;
		linkingIcon = null;
		logClearIcon = null;
		logIcon = null;
		loginIcon = null;
		membershipIcon = null;
		menuNotesIcon = null;
		menuRenameIcon = null;
		modulesIcon = null;
		motionSensorIcon = null;
		ndpsIcon = null;
		networkingIcon = null;
		noAlarmActiveIcon = null;
		nodeConfigIcon = null;
		nodeCtlIcon = null;
		nodeCtlRspIcon = null;
		nodeIcon = null;
		nodePrimeCtlIcon = null;
		nodePrimeCtlRspIcon = null;
		nodePrimeRspIcon = null;
		nodeRspIcon = null;
		notifCustIcon = null;
		notificationsIcon = null;
		ntpActiveIcon = null;
		offlineIcon = null;
		onlineIcon = null;
		outputIcon = null;
		pasteIcon = null;
		pendingIcon = null;
		powerButtonIcon = null;
		programDetailsIcon = null;
		programsIcon = null;
		programSummaryIcon = null;
		protectedIcon = null;
		pulseCounterIcon = null;
		purchaseModulesIcon = null;
		queryIcon = null;
		refreshIcon = null;
		removeFromIcon = null;
		removeIcon = null;
		replaceIcon = null;
		replicateRecvIcon = null;
		replicateSendIcon = null;
		restoreDeviceIcon = null;
		restoreFromDeviceIcon = null;
		restoreIcon = null;
		rootIcon = null;
		sceneIcon = null;
		searchIcon = null;
		securityIcon = null;
		sirenIcon = null;
		sleepIcon = null;
		smokeSensor = null;
		stopIcon = null;
		stopProgramIcon = null;
		sunriseIcon = null;
		sunsetIcon = null;
		synchronizeAllIcon = null;
		synchronizeIcon = null;
		synchronizeSomeIcon = null;
		systemIcon = null;
		tempSensor = null;
		thermostatIcon = null;
		toolsIcon = null;
		topologyIcon = null;
		triggerChangedIcon = null;
		triggerFalseEnabledIcon = null;
		triggerFalseNotEnabledIcon = null;
		triggerFalseRunningIcon = null;
		triggerFolderClosedChangedIcon = null;
		triggerFolderClosedConditionsIcon = null;
		triggerFolderClosedFalseIcon = null;
		triggerFolderClosedIcon = null;
		triggerFolderClosedTrueIcon = null;
		triggerFolderOpenChangedIcon = null;
		triggerFolderOpenConditionsIcon = null;
		triggerFolderOpenFalseIcon = null;
		triggerFolderOpenIcon = null;
		triggerFolderOpenTrueIcon = null;
		triggerIcon = null;
		triggerNotEnabledIcon = null;
		triggerNotLoadedEnabledIcon = null;
		triggerNotLoadedNotEnabledIcon = null;
		triggerRunElseIcon = null;
		triggerRunIfIcon = null;
		triggerRunThenIcon = null;
		triggerTrueEnabledIcon = null;
		triggerTrueNotEnabledIcon = null;
		triggerTrueRunningIcon = null;
		unprotectedIcon = null;
		uploadIcon = null;
		variablesIcon = null;
		weatherIcon = null;
		writingToDeviceIcon = null;
		// With the labels null, setTime, setSunrise, setSunset and setStatus return without effect
		// and getStatus returns N/A.
		time = null;
		sunrise = null;
		sunset = null;
		updateStatus = null;
		adrPrice = null;
		updateStatus = null;
		// Reset so that addSecuritySystemPanel can add a panel to the next status panel.
		sec_panel_added = false;
		udTab_MainPanel = null;
		udTab_MainSplitPane = null;
		udTab_ProgramsPanel = null;
		udTab_ConfigPanel = null;
		udTab_DevicePanel = null;
		udTabPane = null;
		udFrame = null;
		flplFrame = null;
		viewManager = null;
		selectedNodeMenu = null;
		sysStatusPanel = null;
		infoPanel = null;
		clipboard = null;
		status = null;
		// Undoes the registration made in makeSystemFrame, so errors no longer reach an instance
		// of this class.
		Errors.removeGUIErrorHandler();
	}

	public static void setIsUD2(boolean isUD2Flag)
	{
		GUISystem.isUD2Flag = isUD2Flag;
	}

	public static boolean isUD2()
	{
		return isUD2Flag;
	}
	/**
	 * Compares the first three characters of java.version: 1.8.0 gives 1.8 and 17.0.1 gives "17.",
	 * both true; only versions starting with 1.4 or 1.5 give false.
	 */
	static public boolean isJava6OrHigher() {
		String version = System.getProperty ("java.version").substring (0, 3);

		return (!version.equals ("1.5") && !version.equals ("1.4"));
	}

	/**
	 * Reads os.name on every call and gives the same answer as IS_MAC.
	 */
	static public boolean isMac() {
		if (System.getProperty ("os.name").toLowerCase ().indexOf ("mac") != -1) {
			return true;
		}

		return false;
	}
	public static UDClipboard getClipboard()
	{
		return clipboard;
	}
	/**
	 * Plain flags stored for callers; only these setters change them.
	 */
	public static void setSupportVariables(boolean supportVariables) {
		GUISystem.supportVariables = supportVariables;
	}

	public static boolean supportVariables ()
	{
		return supportVariables;
	}
	
	public static void setSupportFullProgramVariables (boolean supportFullProgramVariables)
	{
		GUISystem.supportFullProgramVariables = supportFullProgramVariables;
	}

	public static boolean supportFullProgramVariables ()
	{
		return supportFullProgramVariables;
	}
	
	/**
	 * Applies the shared font and colors and returns the same component, so the call can wrap a
	 * constructor. delicateFont picks the plain font over the bold one; both are null until
	 * setDefaultFontSize has run.
	 */
	public static JComponent initComponent (JComponent comp, boolean delicateFont)
	{
		comp.setFont (delicateFont ? UD_FONT_DELICATE : UD_FONT);
		comp.setBackground (BACKGROUND_COLOR);
		comp.setForeground (FOREGROUND_COLOR);
		return comp;
	}
	public static JComponent initComponent (JComponent comp)
	{
		return initComponent (comp, false);
	}
	
	/**
	 * Looks the name up through obj's runtime class, so a name without a leading slash resolves in
	 * that class's package. obj must not be null.
	 */
	public static ImageIcon getImageIconFromResource (Object obj, String resourceName) {

		return getImageIconFromStream (obj.getClass ().getResourceAsStream (resourceName), resourceName);
	}

	/**
	 * Resolves against this class; all the path constants here start with a slash, so they resolve
	 * from the classpath root.
	 */
	public static ImageIcon getImageIcon(String resourceName) {

		return getImageIconFromStream(GUISystem.class.getResourceAsStream(resourceName), resourceName);
	}

	/**
	 * Any failure opening the URL, including a malformed string, returns null. Otherwise the
	 * stream goes to getImageIconFromStream, which closes it after a read that does not throw.
	 */
	public static ImageIcon getImageIconFromURL(String urlString) {

		try
		{
			URL url = new URL(urlString);
			InputStream is = new BufferedInputStream(url.openStream());
		
			return getImageIconFromStream(is, urlString);
		}
		catch(Exception e)
		{
			return null;
		}
	}

	/**
	 * Builds an icon from up to 75000 bytes read into a buffer. Returns null when the stream is
	 * null or yields no bytes. If reading throws, error 1100 is shown with the resource name and
	 * an icon is still built from whatever the buffer holds.
	 */
	public static ImageIcon getImageIconFromStream (InputStream is, String resourceName) {

		// Data past 75000 bytes is never read, so a larger resource is cut off at that size.
		final int MAX_SIZE = 75000;
		byte	iconBytes[] = new byte[MAX_SIZE];

		if (is != null) {
			try {
				// readNBytes keeps reading until the buffer is full or the stream ends, and it
				// returns 0 rather than -1 for an empty stream, so this test catches a resource
				// with no bytes.
				if (is.readNBytes (iconBytes, 0, MAX_SIZE) <= 0) {
					is.close ();
					return (null);
				}
				is.close ();
			}
			catch (Exception e) {
				Errors.showError(1100, resourceName);
			}
		}
		else {
			return (null);
		}

		// createImage decodes from the byte array, and the ImageIcon constructor waits for the
		// image to load before it returns.
		return (new ImageIcon (Toolkit.getDefaultToolkit ().createImage (iconBytes), null));
	}

	/**
	 * Builds the normal frame with its tab pane, with SSL config mode off.
	 */
	public static void makeSystemFrame (String frameTitle, WindowListener wl, JPanel contentPanel, JMenuBar menuBar) {
		makeSystemFrame(false, frameTitle, wl, contentPanel, menuBar);
	}
	
	/**
	 * Load order matters in two places: diagnostics must be set before toolsIcon copies it, and
	 * rootIcon goes last as the done marker. If ROOT_ICON fails to load, rootIcon stays null and
	 * every later call loads the whole set again.
	 */
	public static void createIcons () {
		if (rootIcon != null)
			return;
		if (isyIcon == null)
			isyIcon = getImageIcon(ROOT_DEVICE_ICON);

		aboutIcon = getImageIcon(ABOUT_ICON);
		addAllIcon = getImageIcon(ADD_ALL_ICON);
		advancedIcon = getImageIcon(ADVANCED_ICON);
		alarmAbortDelayIcon = getImageIcon(ALARM_ABORT_DELAY_ICON);
		alarmActiveIcon = getImageIcon(ALARM_ACTIVE_ICON);
		alarmDelayIcon = getImageIcon(ALARM_DELAY_ICON);
		antennaIcon = getImageIcon(ANTENNA_ICON);
		armIcon = getImageIcon(ARM_ICON);
		armedIcon = getImageIcon(ARMED_ICON);
		armUpGreenIcon = getImageIcon(ARM_UP_GREEN_ICON);
		armUpGreenTimerIcon = getImageIcon(ARM_UP_GREEN_TIMER_ICON);
		armUpRedIcon = getImageIcon(ARM_UP_RED_ICON);
		armUpWhiteIcon = getImageIcon(ARM_UP_WHITE_ICON);
		armUpYellowIcon = getImageIcon(ARM_UP_YELLOW_ICON);
		armUpYellowTimerIcon = getImageIcon(ALARM_DELAY_ICON);
		batchModeOffIcon = getImageIcon(BATCH_MODE_OFF_ICON);
		batchModeOnIcon = getImageIcon(BATCH_MODE_ON_ICON);
		batteryDeviceWriteModeOffIcon = getImageIcon(BATTERY_DEVICE_WRITE_MODE_OFF_ICON);
		batteryDeviceWriteModeOnIcon = getImageIcon(BATTERY_DEVICE_WRITE_MODE_ON_ICON);
		booleanOptionOffIcon = getImageIcon(BOOLEAN_OPTION_OFF_ICON);
		booleanOptionOnIcon = getImageIcon(BOOLEAN_OPTION_ON_ICON);
		bulbNoChangeIcon = getImageIcon(BULB_NO_CHANGE_ICON);
		bulbOffOffIcon = getImageIcon(BULB_OFF_OFF_ICON);
		bulbOffOnIcon = getImageIcon(BULB_OFF_ON_ICON);
		bulbOnOffIcon = getImageIcon(BULB_ON_OFF_ICON);
		bulbOnOnIcon = getImageIcon(BULB_ON_ON_ICON);
		busyIcon = getImageIcon(BUSY_ICON);
		climateIcon = getImageIcon(CLIMATE_ICON);
		clipboardIcon = getImageIcon(CLIPBOARD_ICON);
		collapseAllIcon = getImageIcon(COLLAPSE_ALL_ICON);
		controllerIcon = getImageIcon(CONTROLLER_ICON);
		copyFolderIcon = getImageIcon(COPY_FOLDER_ICON);
		copyIcon = getImageIcon(COPY_ICON);
		credentialsIcon = getImageIcon(CREDENTIALS_ICON);
		cycleButtonHoverIcon = getImageIcon(CYCLE_BUTTON_HOVER_ICON);
		cycleButtonIcon = getImageIcon(CYCLE_BUTTON_ICON);
		cycleButtonPressedIcon = getImageIcon(CYCLE_BUTTON_PRESSED_ICON);
		deviceAddIcon = getImageIcon(DEVICE_ADD_ICON);
		deviceAddSecureIcon = getImageIcon(DEVICE_ADD_SECURE_ICON);
		deviceRemoveIcon = getImageIcon(DEVICE_REMOVE_ICON);
		deviceWriteHeldIcon = getImageIcon(DEVICE_WRITE_HELD_ICON);
		deviceWritePendingIcon = getImageIcon(DEVICE_WRITE_PENDING_ICON);
		diagnostics = getImageIcon(DIAGNOSTICS_ICON);
		disableIcon = getImageIcon(DISABLE_ICON);
		disarmedIcon = getImageIcon(DISARMED_ICON);
		doorIcon = getImageIcon(DOOR_ICON);
		downloadIcon = getImageIcon(DOWNLOAD_ICON);
		editIcon = getImageIcon(EDIT_ICON);
		electricityIcon = getImageIcon(ELECTRICITY_ICON);
		elkDisconnectedIcon = getImageIcon(ELK_DISCONNECTED_ICON);
		eMonitorIcon = getImageIcon(EMONITOR_ICON);
		enabledIcon = getImageIcon(ENABLED_ICON);
		enableIcon = getImageIcon(ENABLE_ICON);
		errorIcon = getImageIcon(ERROR_ICON);
		errorLogClearIcon = getImageIcon(ERR_LOG_CLEAR_ICON);
		errorLogIcon = getImageIcon(ERROR_LOG_ICON);
		eventViewerIcon = getImageIcon(EVENT_VIEWER_ICON);
		expandAllIcon = getImageIcon(EXPAND_ALL_ICON);
		factoryResetIcon = getImageIcon(FACTORY_RESET_ICON);
		firmUpgradeIcon = getImageIcon(FIRM_UPGRADE_ICON);
		floorPlanIcon = getImageIcon(FLOOR_PLAN_ICON);
		folderChangedOverlayIcon = getImageIcon(FOLDER_CHANGED_OVERLAY_ICON);
		folderConditionsOverlayIcon = getImageIcon(FOLDER_CONDITIONS_OVERLAY_ICON);
		gasIcon = getImageIcon(GAS_ICON);
		genericA10Icon  = getImageIcon(GENERIC_A10_ICON);
		genericX10Icon = getImageIcon(GENERIC_X10_ICON);
		globeIcon = getImageIcon(GLOBE_ICON);
		gotoIcon = getImageIcon(GOTO_ICON);
		groupIcon = getImageIcon(GROUP_ICON);
		groupsIcon = getImageIcon(GROUPS_ICON);
		healNetworkIcon = getImageIcon(HEAL_NETWORK_ICON);
		heartbeatIcon = getImageIcon(HEARTBEAT_ICON);
		helpIcon = getImageIcon(HELP_ICON);

		inputIcon = getImageIcon(IO_DEVICE_INPUT_ICON);
		irIcon = getImageIcon(IR_ICON);
		irrigationIcon = getImageIcon(IRRIGATION_ICON);
		ledNoChangeIcon = getImageIcon(LED_NO_CHANGE_ICON);
		ledNodeIcon = getImageIcon(LED_NODE_ICON);
		ledOffIcon = getImageIcon(LED_OFF_ICON);
		ledOnIcon = getImageIcon(LED_ON_ICON);
		ledOppIcon = getImageIcon(LED_OPP_ICON);
		linkingIcon = getImageIcon(START_LINK_ICON);
		logClearIcon = getImageIcon(LOG_CLEAR_ICON);
		logIcon = getImageIcon(LOG_ICON);
		loginIcon = getImageIcon(LOGIN_ICON);
		membershipIcon = getImageIcon(MEMBERSHIP_ICON);
		menuNotesIcon = getImageIcon(MENU_NOTES_ICON);
		menuRenameIcon = getImageIcon(MENU_RENAME_ICON);
		modulesIcon = getImageIcon(MODULES_ICON);
		motionSensorIcon = getImageIcon(MOTION_SENSOR_ICON);
		ndpsIcon = getImageIcon(NDPS_ICON);
		networkingIcon = getImageIcon(NETWORKING_ICON);
		noAlarmActiveIcon = getImageIcon(NO_ALARM_ACTIVE_ICON);
		nodeConfigIcon = getImageIcon(CONFIGURATION_ICON);
		nodeCtlIcon = getImageIcon(NODE_CTL_ICON);
		nodeCtlRspIcon = getImageIcon(NODE_CTL_RSP_ICON);
		nodeIcon = getImageIcon(LOCATION_NODE_ICON);
		nodePrimeCtlIcon = getImageIcon(NODE_PRIME_CTL_ICON);
		nodePrimeCtlRspIcon = getImageIcon(NODE_PRIME_CTL_RSP_ICON);
		nodePrimeRspIcon = getImageIcon(NODE_PRIME_RSP_ICON);
		nodeRspIcon = getImageIcon(NODE_RSP_ICON);
		notifCustIcon = getImageIcon(NOTIFICATION_CUSTOMIZATION_ICON);
		notificationsIcon = getImageIcon(NOTIFICATIONS_ICON);
		ntpActiveIcon = getImageIcon(NTP_ACTIVE_ICON);
		offlineIcon = getImageIcon(OFFLINE_ICON);
		onlineIcon = getImageIcon(ONLINE_ICON);
		outputIcon = getImageIcon(IO_DEVICE_OUTPUT_ICON);
		pasteIcon = getImageIcon(PASTE_ICON);
		pendingIcon = getImageIcon(PENDING_ICON);
		powerButtonIcon = getImageIcon(POWER_BUTTON_ICON);
		programDetailsIcon = getImageIcon(PROGRAM_DETAILS_ICON);
		programsIcon = getImageIcon(PROGRAMS_ICON);
		programSummaryIcon = getImageIcon(PROGRAM_SUMMARY_ICON);
		protectedIcon = getImageIcon(PROTECTED_ICON);
		pulseCounterIcon = getImageIcon(PULSE_COUNTER_ICON);
		purchaseModulesIcon = getImageIcon(PURCHASE_MODULES_ICON);
		queryIcon = getImageIcon(QUERY_ICON);
		refreshIcon = getImageIcon(REFRESH_ICON);
		removeFromIcon = getImageIcon(REMOVE_FROM_ICON);
		removeIcon = getImageIcon(REMOVE_ICON);
		replaceIcon = getImageIcon(REPLACE_ICON);
		replicateRecvIcon = getImageIcon(REPLICATE_RECV_ICON);
		replicateSendIcon = getImageIcon(REPLICATE_SEND_ICON);
		restoreDeviceIcon = getImageIcon(RESTORE_DEVICE_ICON);
		restoreFromDeviceIcon = getImageIcon(RESTORE_FROM_DEVICE_ICON);
		restoreIcon = getImageIcon(RESTORE_ICON);
		sceneIcon = getImageIcon(SCENE_ICON);
		searchIcon = getImageIcon(SEARCH_ICON);
		securityIcon = getImageIcon(SECURITY_ICON);
		sirenIcon = getImageIcon(SIREN_ICON);
		sleepIcon = getImageIcon(SLEEP_ICON);
		smokeSensor = getImageIcon(SMOKE_SENSOR_ICON);
		stopIcon = getImageIcon(STOP_LINK_ICON);
		stopProgramIcon = getImageIcon(STOP_PROGRAM_ICON);
		sunriseIcon = getImageIcon(SUNRISE_ICON);
		sunsetIcon = getImageIcon(SUNSET_ICON);
		synchronizeAllIcon = getImageIcon(SYNCHRONIZE_ALL_ICON);
		synchronizeIcon = getImageIcon(SYNCHRONIZE_ICON);
		synchronizeSomeIcon = getImageIcon(SYNCHRONIZE_SOME_ICON);
		systemIcon = getImageIcon(SYSTEM_ICON);
		tempSensor = getImageIcon(TEMP_SENSOR_ICON);
		thermostatIcon = getImageIcon(THERMOSTAT_ICON);
		// Same object as diagnostics, not a second load; this depends on diagnostics being
		// assigned above.
		toolsIcon = diagnostics;
		topologyIcon = getImageIcon(TOPOLOGY_ICON);
		triggerChangedIcon = getImageIcon(TRIGGER_CHANGED_ICON);
		triggerFalseEnabledIcon = getImageIcon(TRIGGER_FALSE_ENABLED_ICON);
		triggerFalseNotEnabledIcon = getImageIcon(TRIGGER_FALSE_NOT_ENABLED_ICON);
		triggerFalseRunningIcon = getImageIcon(TRIGGER_FALSE_RUNNING_ICON);
		triggerFolderClosedChangedIcon = getImageIcon(TRIGGER_FOLDER_CLOSED_CHANGED_ICON);
		triggerFolderClosedConditionsIcon = getImageIcon(TRIGGER_FOLDER_CLOSED_CONDITIONS_ICON);
		triggerFolderClosedFalseIcon = getImageIcon(TRIGGER_FOLDER_CLOSED_FALSE_ICON);
		triggerFolderClosedIcon = getImageIcon(TRIGGER_FOLDER_CLOSED_ICON);
		triggerFolderClosedTrueIcon = getImageIcon(TRIGGER_FOLDER_CLOSED_TRUE_ICON);
		triggerFolderOpenChangedIcon = getImageIcon(TRIGGER_FOLDER_OPEN_CHANGED_ICON);
		triggerFolderOpenConditionsIcon = getImageIcon(TRIGGER_FOLDER_OPEN_CONDITIONS_ICON);
		triggerFolderOpenFalseIcon = getImageIcon(TRIGGER_FOLDER_OPEN_FALSE_ICON);
		triggerFolderOpenIcon = getImageIcon(TRIGGER_FOLDER_OPEN_ICON);
		triggerFolderOpenTrueIcon = getImageIcon(TRIGGER_FOLDER_OPEN_TRUE_ICON);
		triggerIcon = getImageIcon(TRIGGER_ICON);
		triggerNotEnabledIcon = getImageIcon(TRIGGER_NOT_ENABLED_ICON);
		triggerNotLoadedEnabledIcon = getImageIcon(TRIGGER_NOT_LOADED_ENABLED_ICON);
		triggerNotLoadedNotEnabledIcon = getImageIcon(TRIGGER_NOT_LOADED_NOT_ENABLED_ICON);
		triggerRunElseIcon = getImageIcon(TRIGGER_RUN_ELSE_ICON);
		triggerRunIfIcon = getImageIcon(TRIGGER_RUN_IF_ICON);
		triggerRunThenIcon = getImageIcon(TRIGGER_RUN_THEN_ICON);
		triggerTrueEnabledIcon = getImageIcon(TRIGGER_TRUE_ENABLED_ICON);
		triggerTrueNotEnabledIcon = getImageIcon(TRIGGER_TRUE_NOT_ENABLED_ICON);
		triggerTrueRunningIcon = getImageIcon(TRIGGER_TRUE_RUNNING_ICON);
		unprotectedIcon = getImageIcon(UNPROTECTED_ICON);
		uploadIcon = getImageIcon(UPLOAD_ICON);
		variablesIcon = getImageIcon(VARIABLES_ICON);
		weatherIcon = getImageIcon(WEATHER_ICON);
		writingToDeviceIcon = getImageIcon(WRITING_TO_DEVICE_ICON);

		rootIcon = getImageIcon(ROOT_ICON);
	}

	/**
	 * Re-runs initUIManager, which reapplies the look-and-feel, the color overrides and the saved
	 * font size. Swing components already built keep their current UI until updateComponentTreeUI
	 * is run on them.
	 */
	public static void refreshSettings() {
		
		initUIManager();
		
	}
	
	/**
	 * Builds the frame in layers: the tab pane in CENTER unless isSSLConfigFile is true, the
	 * status panel in NORTH and the info panel in SOUTH. contentPanel gets the CardLayout; in the
	 * tabbed case it becomes the right side of the Main tab's split pane. In SSL config mode it is
	 * not added to the frame here, and udTabPane stays null.
	 */
	public static void makeSystemFrame (boolean isSSLConfigFile, String frameTitle, WindowListener wl, JPanel contentPanel, JMenuBar menuBar) {
		
		isSSLConfig = isSSLConfigFile;
		udFrame = new JFrame (frameTitle);
		udFrame.setBackground (BACKGROUND_COLOR);
		udFrame.setLayout (new BorderLayout ());

		// Icons are loaded before the tabs are built because addTab is passed rootIcon,
		// programsIcon and nodeConfigIcon.
		createIcons();
		viewManager = new CardLayout ();
		contentPanel.setMinimumSize (MIN_VIEW_DIMENSIONS);
		contentPanel.setLayout (viewManager);
		
		if (!isSSLConfig) {
			
			udTabPane = new JTabbedPane ();
			udTabPane.setBackground (BACKGROUND_COLOR);
			udTabPane.setForeground (FOREGROUND_COLOR);
			udTabPane.setFont (UD_FONT_DELICATE);
			udTabPane.setBorder (BorderFactory.createEmptyBorder());
			// Tabs go in at 0, 1 and 2 in that order. Each insertTab index must not exceed the
			// current tab count, so reordering these calls can throw IndexOutOfBoundsException.
			// The spaces in the Main title widen that tab.
			udTab_MainPanel = addTab ("         Main         ", UDTAB_IX_MAIN, rootIcon);
			udTab_MainSplitPane = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT, true);
			udTab_MainSplitPane.setBackground (GUISystem.BACKGROUND_COLOR);
			udTab_MainPanel.add (udTab_MainSplitPane);
			udTab_ProgramsPanel = addTab ("Programs", UDTAB_IX_PROGRAMS, programsIcon);
			udTab_ConfigPanel = addTab ("Configuration", UDTAB_IX_CONFIG, nodeConfigIcon);
			// Only the right side of the split pane is set here; the left side is not.
			udTab_MainSplitPane.setRightComponent (contentPanel);
			udFrame.add (udTabPane, BorderLayout.CENTER);
			// Applies dividerLocation, which restoreState may already have read, after raising it
			// to the minimum view width.
			setDividerLocation();
		}
		
		sysStatusPanel = new JPanel ();
		initComponent(sysStatusPanel);
		sysStatusPanel.setLayout (new BorderLayout ());

		JPanel timePanel = new JPanel ();
		initComponent(timePanel);
		// A GridLayout with a non-zero row count works out its own column count from the
		// components. The three cells added here (time, the sunrise/sunset pair, and update
		// status) therefore each take a third of the width, not a quarter.
		timePanel.setLayout (new GridLayout (1,4));
		// timePanel fills the NORTH cell of the status panel, leaving CENTER for
		// addSecuritySystemPanel.
		sysStatusPanel.add (timePanel, BorderLayout.NORTH);
		
		// A single space rather than empty text gives the label a text-height preferred size
		// before the first value arrives.
		time = new JLabel (" ", SwingConstants.LEFT);
		time.setOpaque(true);
		initComponent(time);
		time.setFont (UD_FONT_DELICATE);
		timePanel.add (time);

		JPanel sp = new JPanel ();
		sp.setLayout (new GridLayout (1,2));
		initComponent(sp);
		sunrise = new JLabel (" ", SwingConstants.LEFT);
		sunrise.setIcon (sunriseIcon);
		sunrise.setOpaque(true);
		// Sunrise and sunset stay hidden until setSunrise and setSunset first give them text.
		sunrise.setVisible(false);
		initComponent(sunrise);
		sunrise.setFont (UD_FONT_DELICATE);
		sp.add (sunrise);
		
		sunset = new JLabel (" ", SwingConstants.LEFT);
		sunset.setIcon (sunsetIcon);
		sunset.setVisible(false);
		sunset.setOpaque(true);
		initComponent(sunset);
		sunset.setFont (UD_FONT_DELICATE);
		sp.add (sunset);
		
		timePanel.add (sp);

		updateStatus = new JLabel (" ", SwingConstants.LEFT);
		updateStatus.setOpaque(true);
		// Hidden until upgradeAvailable reports a version.
		updateStatus.setVisible(false);
		initComponent(updateStatus);
		updateStatus.setFont (UD_FONT_DELICATE);
		timePanel.add (updateStatus);
		
		sysStatusPanel.setBorder (UD_THIN_BORDER);
		udFrame.add (sysStatusPanel, BorderLayout.NORTH);

		udFrame.setJMenuBar (menuBar);
		udFrame.addWindowListener (wl); 
		// Closing the window does nothing by itself; the WindowListener passed in decides what
		// happens.
		udFrame.setDefaultCloseOperation (WindowConstants.DO_NOTHING_ON_CLOSE);
		setStatus("",offlineIcon);
		// From here, Errors can route messages to showError below, which uses getActiveFrame to
		// choose between a dialog and stderr.
		Errors.setGUIErrorHandler(new GUISystem());
		
		infoPanel = new JPanel ();
		// With one row and four components (status, two 10-pixel struts and price), GridLayout
		// makes four equal columns, so status and price take the outer quarters.
		infoPanel.setLayout (new GridLayout(1,4));
		initComponent(infoPanel);
		infoPanel.setBorder (UD_THIN_BORDER);
		
		status = new JLabel (" ", SwingConstants.LEFT);
		status.setOpaque(true);
		initComponent(status);
		status.setFont (UD_FONT_DELICATE);
		infoPanel.add(status);
		infoPanel.add(Box.createHorizontalStrut(10));
		infoPanel.add(Box.createHorizontalStrut(10));
		adrPrice = new JLabel (" ", SwingConstants.CENTER);
		adrPrice.setOpaque(true);
		initComponent(adrPrice);
		adrPrice.setFont (UD_FONT_DELICATE);
		infoPanel.add(adrPrice);
		udFrame.add (infoPanel, BorderLayout.SOUTH);
	}

	/**
	 * Compares the selected index with UDTAB_IX_PROGRAMS. udTabPane must exist, so this throws
	 * NullPointerException before makeSystemFrame, in SSL config mode or after Stop;
	 * isConfigurationTab works the same way.
	 */
	public static boolean isProgramsTab () {
		int ix = udTabPane.getSelectedIndex ();
		if (ix == UDTAB_IX_PROGRAMS) {
			return true;
		}

		return false;
	}
	
	public static boolean isConfigurationTab () {
		int ix = udTabPane.getSelectedIndex ();
		if (ix == UDTAB_IX_CONFIG) {
			return true;
		}

		return false;
	}
	
	/**
	 * Each tab gets a fresh BorderLayout panel for callers to fill; tabIx must be at most the
	 * current tab count.
	 */
	private static JPanel addTab (String tabTitle, int tabIx, ImageIcon i) {
		JPanel tabPanel = new JPanel ();
		tabPanel.setLayout (new BorderLayout ());
		tabPanel.setBackground (BACKGROUND_COLOR);
		udTabPane.insertTab (tabTitle, i, tabPanel, null, tabIx);
		return tabPanel;
	}
	
	/**
	 * Inserting shifts the tabs at and after tabIx one place to the right, which changes what the
	 * UDTAB_IX constants refer to.
	 */
	public static void insertTab (String tabTitle, JPanel tabPanel, ImageIcon i, int tabIx) {
		udTabPane.insertTab (tabTitle, i, tabPanel, null, tabIx);		
	}
	
	/**
	 * Adds the tab only once; later calls return without changing its title or icon. Index 3
	 * requires the three standard tabs to be present already.
	 */
	public static void addDeviceSpecificTab (String tabTitle, ImageIcon i) {

		if (udTab_DevicePanel != null) {
			return;
		}
		udTab_DevicePanel = addTab (tabTitle, UDTAB_IX_DEVICE, i);
	}

	/**
	 * sysStatusPanel must exist. The panel goes in its CENTER, below the time row in NORTH, and
	 * later calls are ignored until Stop resets the flag.
	 */
	public static void addSecuritySystemPanel(JPanel sec_panel) {
		
		if(sec_panel_added)
			return;
		
		sysStatusPanel.add(sec_panel,BorderLayout.CENTER);
		sec_panel_added = true;
	}
	
	/**
	 * Null hides the label and leaves its old text. A version shows the text that
	 * NLS.updateAvailable builds for it, with a fixed English tooltip.
	 */
	public static void upgradeAvailable (String version) {
		
		if (version == null) {
			updateStatus.setVisible(false);
			return;
		}
		updateStatus.setVisible(true);
		updateStatus.setToolTipText("Please use the Help Menu to automatically upgrade");
		updateStatus.setText(NLS.updateAvailable(version));
	}
	
	/**
	 * The main frame is saved with its extended state and divider; saveFinderState saves only a
	 * window's bounds and screen.
	 */
	public static void saveState () {
		saveState (FRAME_STATE_PATH, udFrame, true);
	}
	
	public static void saveFinderState (Window w) {
		saveState (UD_FINDER_STATE_PATH, w, false);
	}
	
	
	/**
	 * Writes the bounds Rectangle, then the extended state and divider ints when maximize is true,
	 * then the screen device ID; restoreState must read them in this order. When maximize is true,
	 * w must be a JFrame and udTab_MainSplitPane must exist. Any exception ends the save silently.
	 */
	public static void saveState (String pathName, Window w, boolean maximize) {

		try (FileOutputStream f = new FileOutputStream (pathName)) {
			ObjectOutput s = new ObjectOutputStream(f);

			s.writeObject (w.getBounds ()); 
			if (maximize) {
				// application frame
				s.writeInt (((JFrame)w).getExtendedState ());
				// Also stores the divider in the shared field, so a later setDividerLocation uses
				// it.
				dividerLocation = udTab_MainSplitPane.getDividerLocation();
				s.writeInt (dividerLocation);
			}
			// writeBytes writes only the low byte of each character and no length, so restoreState
			// recovers the ID by reading the remaining bytes and trimming them.
			s.writeBytes (w.getGraphicsConfiguration().getDevice().getIDstring());
			
			s.flush ();
			s.close ();
		} 
		catch (Exception ioe) {}
	}
	
	/**
	 * Writes only the size, as one int, which restoreFontState reads back.
	 */
	public static void saveFontState (int fontSize) {
		try (FileOutputStream f = new FileOutputStream (FONT_STATE_PATH)) {
			ObjectOutput s = new ObjectOutputStream(f);
			s.writeInt (fontSize); 
			s.flush ();
			s.close ();
		} 
		catch (Exception ioe) {}
	}
	
	/**
	 * Any failure, such as a missing file on first run, returns the current FONT_SIZE, which is 12
	 * unless setDefaultFontSize has changed it.
	 */
	public static int restoreFontState () {
		try (FileInputStream i = new FileInputStream (FONT_STATE_PATH)) {
			ObjectInputStream s = new ObjectInputStream (i);
			int fontSize = s.readInt ();
			s.close ();
			return (fontSize);
		} 
		catch (Exception ioe) {
		}
		
		return (FONT_SIZE);
	}
	
	/**
	 * The defaults are given height first, then width, the reverse of the order setBounds takes.
	 */
	public static void restoreState (int defaultHeight, int defaultWidth) {
		restoreState (FRAME_STATE_PATH, udFrame, defaultHeight, defaultWidth, true);
	}
	
	public static void restoreFinderState (Window w, int defaultHeight, int defaultWidth) {
		restoreState (UD_FINDER_STATE_PATH, w, defaultHeight, defaultWidth, false);
	}
	
	/**
	 * Reads what saveState wrote, in the same order, and moves the window onto the screen it was
	 * on if that screen is still present; it then restores the extended state. Any exception, such
	 * as a missing or unreadable file, falls through to the defaults in the catch block.
	 */
	public static void restoreState (String pathName, Window w, int defaultHeight, int defaultWidth, boolean maximize) {

		try (FileInputStream i = new FileInputStream (pathName)) {

			ObjectInputStream s = new ObjectInputStream (i);

			// The stored object must be a Rectangle; anything else throws ClassCastException and
			// the defaults apply.
			Rectangle bounds = (Rectangle)s.readObject (); 
			int extendedState = 0;
			if (maximize) {
				// A file that ends after the extended state leaves the divider at 0, which
				// setDividerLocation later raises to the minimum width.
				extendedState = s.readInt ();
				dividerLocation = 0;
				try {
					dividerLocation = s.readInt ();
				}
				catch (Exception e) {}

			}
			
			String idString = null;
			try {
				// read stops at the end of the data and leaves the rest of the 1024-byte buffer
				// zero. new String turns those bytes into NUL characters, which trim removes below
				// because it strips every character up to a space.
				byte temp[] = new byte[1024];
				s.read (temp);
				idString = new String (temp);
			}
			catch (Exception e) {
				e.printStackTrace ();
			}
			
			s.close ();

			// Getting the right device is easy when you have the String ID of the device!
			GraphicsDevice device = null;
			if (idString != null) {
				idString = idString.trim();
				
				// Looks for a current screen whose ID matches the saved one; if none does, for
				// example because that screen is gone, the default screen is used.
				GraphicsDevice[] gds = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
				for (int n = 0; n < gds.length; n++) {
					if (!gds[n].getIDstring().trim().equals(idString)) {
						continue;
					}

					device = gds[n];
					break;
				}
			}
			
			if (device == null) {
				device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
			}
			
			GraphicsConfiguration gc = device.getDefaultConfiguration();
			Rectangle screen = gc.getBounds();

			// Pulls a window that overhangs the chosen screen back onto it. Example: the screen is
			// at x 0 with width 1920, and the saved bounds have x 1500 and width 600. Since 2100 >
			// 1920, x becomes 1920 - 600 = 1320. The same is done for y at the bottom edge.
			if (bounds.x + bounds.width > (screen.x + screen.width)) {
				bounds.x = screen.x + screen.width - bounds.width;
			}
			if (bounds.y + bounds.height > (screen.y + screen.height)) {
				bounds.y = screen.y + screen.height - bounds.height;
			}
			
			w.setBounds (bounds);
			
			// On non-Mac systems, a saved state that is not iconified is applied as it is, while a
			// frame saved iconified comes back maximized instead. On Mac the extended state is
			// left untouched. Finder windows, with maximize false, skip both branches.
			if (!isMac ()) {
				if ((extendedState & Frame.ICONIFIED) != Frame.ICONIFIED) {
					if (maximize) {
						((JFrame)w).setExtendedState (extendedState);
					}
				}
				else if (maximize) {
					((JFrame)w).setExtendedState (((JFrame)w).getExtendedState() | JFrame.MAXIMIZED_VERT | JFrame.MAXIMIZED_HORIZ);
				}
			}

			s.close ();
			
		}
		catch (Exception ioe) {
			// Fallback: position 10,10 at the default size, with the main frame maximized.
			w.setBounds (10, 10, defaultWidth, defaultHeight);
			if (maximize) {
				((JFrame)w).setExtendedState (((JFrame)w).getExtendedState() | JFrame.MAXIMIZED_VERT | JFrame.MAXIMIZED_HORIZ);
			}
		}
	}
	
	/**
	 * A null table is returned as it is, and a missing header is skipped. Row height is
	 * GRID_ROW_HEIGHT at call time (18 at font size 12), and grid lines are drawn in the
	 * background color. The same table is returned for chaining.
	 */
	public static JTable setTableFormattingDefaults (JTable table) {
		
		if (table != null) {

			JTableHeader th = table.getTableHeader ();

			if (th != null) {
			
				th.setFont (TABLE_HDR_FONT);
				th.setForeground (TABLE_HDR_FG_COLOR);
			}
			
			table.setShowGrid(true);
			table.setGridColor(GUISystem.BACKGROUND_COLOR);
			table.setOpaque(false);
			table.setRowHeight(GRID_ROW_HEIGHT);
		}
		
		return (table);
	}
	
	/**
	 * Styled like udTabPane in makeSystemFrame.
	 */
	public static JTabbedPane createTabbedPane () {
		JTabbedPane pane = new JTabbedPane();
		pane.setBackground (BACKGROUND_COLOR);
		pane.setForeground (FOREGROUND_COLOR);
		pane.setFont (UD_FONT_DELICATE);
		pane.setBorder (BorderFactory.createEmptyBorder());
		return pane;
	}
	
	public static JButton createButton (String label) {
		return createButton (label, null);
	}
	
	/**
	 * With a null actionCommand, the button keeps Swing's default and reports its label text as
	 * the command.
	 */
	public static JButton createButton (String label, String actionCommand) {
		JButton button = new JButton (label);
		button.setBackground (BACKGROUND_COLOR);
		button.setOpaque (false);
		if (actionCommand != null) {
			button.setActionCommand (actionCommand);
		}
		return button;
	}
	
	/**
	 * Places c centered over udFrame in screen coordinates, shifted by the offsets: a 300-wide
	 * component on an 800-wide frame gets x = frame x + 250 + xOffset. A component larger than the
	 * frame starts left of or above it. If udFrame is null or not on screen, the method only
	 * prints No frame.
	 */
	public static void centerComponent (Component c, int xOffset, int yOffset) {

		try {
			Point p = udFrame.getLocationOnScreen ();
		
			int ulx = (udFrame.getWidth () - c.getWidth ()) / 2 + xOffset;
			int uly = (udFrame.getHeight () - c.getHeight ()) / 2 + yOffset;
			c.setBounds (p.x + ulx, p.y + uly, c.getWidth (), c.getHeight ());
		}
		catch (Exception e) {
			System.err.println ("No frame");
		}
	}
	
	/**
	 * Same as centerComponent, except negative offsets from a larger component are clamped to 0,
	 * so its top-left corner stays at the frame's. A 900-wide component on an 800-wide frame gives
	 * -50, which becomes 0.
	 */
	public static void centerComponentInsideFrame (Component c, int xOffset, int yOffset) {

		try {
			Point p = udFrame.getLocationOnScreen ();
		
			int ulx = (udFrame.getWidth () - c.getWidth ()) / 2 + xOffset;
			int uly = (udFrame.getHeight () - c.getHeight ()) / 2 + yOffset;
			if (ulx < 0) {
				ulx = 0;
			}
			if (uly < 0) {
				uly = 0;
			}
			c.setBounds (p.x + ulx, p.y + uly, c.getWidth (), c.getHeight ());
		}
		catch (Exception e) {
			System.err.println ("No frame");
		}
	}
	/**
	 * The busy state lives in UDClientStatus; these two methods pass through to it.
	 */
	public static boolean isBusy () {
		return (UDClientStatus.isBusy ());
	}
	
	public static void waitBusy () {
		UDClientStatus.waitBusy ();
	}

	/**
	 * Sets the state, then reads it back to choose the status text and icon: busy gives the busy
	 * text with busyIcon, otherwise the ready text with onlineIcon. Because it is synchronized on
	 * the class, two setBusy callers cannot interleave between setting the state and updating the
	 * label.
	 */
	public static synchronized void setBusy (boolean busy) {

		UDClientStatus.setBusy (busy);
		
		setStatus(isBusy() ? NLS.getSystemStatus(NLS.SYSTEM_STATUS_BUSY) : NLS.getSystemStatus(NLS.SYSTEM_STATUS_READY),isBusy() ? busyIcon : onlineIcon);
	}
	
	/**
	 * Does nothing before makeSystemFrame or after Stop. The overload below takes any component,
	 * which must not be null.
	 */
	public static void setHourGlass (boolean busy) {
		if (udFrame == null) {
			return;
		}
		udFrame.setCursor(Cursor.getPredefinedCursor (busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}
	
	public static void setHourGlass (Component c, boolean busy) {
		c.setCursor(Cursor.getPredefinedCursor (busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}
	
	/**
	 * Wraps value in an opening html tag and a font tag. For value On, not a title, the result is
	 * <html><font face="Sans Serif" color="5040FF" size="12">On</font>. value goes in unescaped;
	 * escape() turns angle brackets into entities.
	 */
	public static String getDisplayed (String value, boolean isTitle) {
		StringBuffer retVal = new StringBuffer ();
		
		retVal.append ("<html><font face=\"");
		retVal.append (isTitle ? TITLE_FONT_FACE : FONT_FACE); 
		retVal.append ("\" color=\"");
		if (isTitle) {
			retVal.append (TITLE_COLOR);
		}
		else {
			retVal.append (VALUE_COLOR);
		}
		retVal.append ("\" size=\""); 
		retVal.append (TITLE_SIZE); 
		retVal.append ("\">"); 
		retVal.append (value);
		retVal.append ("</font>");
		
		return (retVal.toString ());
	}

	// Verify that the user is not trying any HTML tricks by entering HTML formatting characters
	public static boolean validateElement (String userInputString, boolean displayError) {
		// Only < and > are rejected, and userInputString must not be null. On rejection an error
		// is shown either way: with displayError, message 4001 with its $minLength and $maxLength
		// placeholders filled; otherwise message 4000. Errors.resetStatus runs after both.
		boolean retVal = ((userInputString.indexOf( '<' ) < 0 && userInputString.indexOf( '>' ) < 0));
		if (!retVal) {
			if (displayError) {
				StringBuffer errorBuffer = new StringBuffer ("<html><b><font color=\"red\">");
				String errorMessage = Errors.getErrorMessage(4001);
				errorMessage = errorMessage.replace("$minLength", Integer.toString(3));
				errorMessage = errorMessage.replace("$maxLength", Integer.toString(10));
				errorBuffer.append(errorMessage);
				errorBuffer.append ("</font></b></html>");

				Errors.showError(errorBuffer.toString(),"Error", JOptionPane.ERROR_MESSAGE);
			}
			else
			{
				Errors.showError(4000,null);
			}
			Errors.resetStatus();
		}
		
		return (retVal);
	}

	/**
	 * Enables or disables the Programs and Configuration tabs together; Main stays enabled.
	 * Without a tab pane it does nothing.
	 */
	public static synchronized void setConsoleMode (boolean console) {
		
		if (udTabPane != null) {
			udTabPane.setEnabledAt (UDTAB_IX_PROGRAMS, console);
			udTabPane.setEnabledAt (UDTAB_IX_CONFIG, console);
		}
	}

	/**
	 * Replaces only angle brackets and keeps '&', so input already containing "&lt;" still renders
	 * as "<". replaceAll takes a regex, but "<" has no special meaning there. str must not be
	 * null.
	 */
	public static String escape(String str) {

		String s = str.replaceAll("<", "&lt;");
		s = s.replace(">", "&gt;");

		return(s);
	}
	
	/**
	 * flplFrame takes precedence whenever it is set.
	 */
	public static JFrame getActiveFrame () {
		return ((flplFrame == null) ? udFrame: flplFrame);
	}
	
	/**
	 * Replaces udFrame, not flplFrame, so getActiveFrame keeps returning flplFrame while that is
	 * set. saveState and the centering methods act on the new frame.
	 */
	public static void setActiveFrame (JFrame frame) {
		GUISystem.udFrame = frame;
	}
	
	/**
	 * A null value, or no label, leaves the old text.
	 */
	public static void setTime (String value) {
		if (time == null || value == null) {
			return;
		}
		
		time.setText(value);
	}
	
	public static void setSunrise (String time) {
		if (sunrise == null || time == null) {
			return;
		}
		
		// For example, 06:42 becomes 06:42 [Sunrise], and the label stays visible from its first
		// value on; setSunset does the same with [Sunset].
		String value = String.format("%s [%s]", time, "Sunrise");
		sunrise.setText(value);
		sunrise.setVisible(true);
	}
	
	public static void setSunset (String time) {
		if (sunset == null || time == null) {
			return;
		}
		
		String value = String.format("%s [%s]", time, "Sunset");
		sunset.setText(value);
		sunset.setVisible(true);
	}
		
	/**
	 * A null icon keeps the icon already shown; a null value changes nothing, including the icon.
	 */
	public static void setStatus (String value, ImageIcon i) {
		if (status == null || value == null) {
			return;
		}
		status.setText(value);
		if (i != null) {
			status.setIcon(i);
		}
	}
	
	/**
	 * Returns N/A while no status label exists.
	 */
	public static String getStatus () {
		if (status == null) {
			return "N/A";
		}
		return status.getText ();
	}

	/**
	 * amount is in hundredths, so 1234 prints as $12.34. The first line appears only when eventId
	 * and eventStatus are both non-null, with Error in place of eventId when showError is set;
	 * isOffline turns the colored parts red. adrPrice must exist, so this throws before
	 * makeSystemFrame or after Stop.
	 */
	public static void setADRPrice(String eventId, String eventStatus, int eventNumber, int amount, boolean isOffline, boolean showError) {

		String colorStart = "<font color=\"blue\">";
		String colorEnd = "</font>";
		if(isOffline) {
			colorStart = "<font color=\"red\">";
		}
		
		StringBuffer sb  = new StringBuffer("");
		
		if(eventId != null && eventStatus != null) {
			// With eventId E1, eventStatus active and online, this appends <b>OpenADR:</b> <font
			// color="blue">E1 | active</font><br/>.
			sb.append(String.format("<b>%s:</b> %s%s | %s%s<br/>", "OpenADR", colorStart, (showError) ? "Error" : eventId, eventStatus, colorEnd));
		}
		else {
			sb.append(" ");
		}
		// %2.2f prints two decimals; the price line follows the event line inside one HTML label.
		adrPrice.setText(String.format("<html>%s<b>%s:</b> %s$%2.2f%s</html>", sb.toString(), "Price", colorStart, (double)amount/100, colorEnd));
	}
	
	/**
	 * Reads the driver file, at most 75000 bytes of it. Returns null when the
	 * resource is missing or empty. If the read throws, error 1100 is shown first and null is
	 * returned.
	 */
	public static String getUIDriverFile (Object obj) {
		// The path starts with a slash, so it resolves from the classpath root whatever obj's
		// class is; the bytes are decoded with the platform default charset.
		InputStream is = obj.getClass ().getResourceAsStream (UD_UI_PRODUCT_DRIVER_FILE);
		
		final int MAX_SIZE = 75000;
		byte	driverFileBytes[] = new byte[MAX_SIZE];

		if (is != null) {
			try {
				int len = is.readNBytes (driverFileBytes, 0, MAX_SIZE);
				if (len > 0) {
					is.close ();
					return (new String (driverFileBytes, 0, len));
				}
				
				is.close ();
			}
			catch (Exception e) {
				Errors.showError(1100, UD_UI_PRODUCT_DRIVER_FILE);
				return (null);
			}
		}

		return (null);
	}
	
	/**
	 * Replaces each of nine characters with replacementString, one pass per character: a:b/c with
	 * a dot becomes a.b.c. path must not be null.
	 */
	public static final String replaceIllegalFilenameChars (String path, String replacementString) {
		String retVal = path;
		
		retVal  =  retVal.replace ("\\", replacementString);
		retVal  =  retVal.replace ("/", replacementString);
		retVal  =  retVal.replace (":", replacementString);
		retVal  =  retVal.replace ("*", replacementString);
		retVal  =  retVal.replace ("?", replacementString);
		retVal  =  retVal.replace ("\"", replacementString);
		retVal  =  retVal.replace ("<", replacementString);
		retVal  =  retVal.replace (">", replacementString);
		retVal  =  retVal.replace ("|", replacementString);

		return (retVal);
	}

	/**
	 * Builds name + .v + version + __ + date text + . + extension, or name + . + date text + . +
	 * extension when there is no version. The whole string then goes through
	 * replaceIllegalFilenameChars with a dot, so separators in the date text or in fileName itself
	 * also become dots.
	 */
	public static final String getFileNameWithSystemDate(String fileName, String extension) {
		StringBuffer sb = new StringBuffer(fileName);
		if (Constants.CURR_APP_VERSION != null) {
			sb.append(".v").append(Constants.CURR_APP_VERSION).append("__");
		} else {
			sb.append(".");
		}
		sb.append(new DateTime().toLongInternationalDateTimeString()).append(".").append(extension);
		return (replaceIllegalFilenameChars (sb.toString(), "."));
	}
	public static final String getTopologyFileName() {
		return (getFileNameWithSystemDate(TOPOLOGY_FILE_NAME, "html"));
	}
	
	/**
	 * TOPOLOGY_FILE_PATH is the temp dir root, joined to the name without a separator.
	 */
	public static final String getTopologyFilePath() {
		return (TOPOLOGY_FILE_PATH+getTopologyFileName());
	}

	/**
	 * The backup, net rules and web module names differ only in the suffix placed before the zip
	 * extension.
	 */
	public static final String getBackupFileName() {
		return (getStdFileName("-Backup", "zip"));
	}

	public static final String getNetRulesFileName() {
		return (getStdFileName("-NetRules-Backup", "zip"));
	}

	public static final String getWebModuleBackupFileName() {
		return (getStdFileName("-WebModule-Backup", "zip"));
	}
	
	public static final String getProgramExportFileName(String programName) {
		return (getFileNameWithSystemDate(programName, "isy"));
	}
	
	/**
	 * Returns the bare file name, the same as getProgramExportFileName, with no directory
	 * prepended; getEventViewerFilePath does the same.
	 */
	public static final String getProgramExportFilePath(String programName) {
		return (getProgramExportFileName (programName));
	}
	
	public static final String getEventViewerFileName() {
		return (getStdFileName("-EventViewer", "txt"));
	}
	
	public static final String getEventViewerFilePath() {
		return (getEventViewerFileName ());
	}
	
	/**
	 * The prefix comes from UD2Skin.getString for oem.product.acronym, with ISY as the second
	 * argument. With extraName -Backup and extension zip, this gives
	 * prefix-Backup.v<version>__<date>.zip before illegal characters become dots.
	 */
	public static final String getStdFileName(String extraName, String extension) {
		return (getFileNameWithSystemDate(String.format("%s%s", UD2Skin.getString("oem.product.acronym", "ISY"), extraName), extension));
	}

	public static final String getDefaultFile(String fileName, String extension) {
		return (getFileNameWithSystemDate(fileName, extension));
	}
	
	/**
	 * Returns a command line that opens file, or null for a null file or an OS other than Windows,
	 * Mac or Linux. On Windows, a string that parses as a URL goes to the URL handler and anything
	 * else, such as a plain path, to the shell run entry. Mac uses open, and Linux starts a
	 * browser in a new window.
	 */
	public static String getExecCommand(String file) {
		
		if(file == null)
			return (null);
		
		String execCommand = null;
		String osName = System.getProperty("os.name");
		
		osName = osName.toLowerCase();
		if (osName.indexOf ("windows") >= 0) {
			try {
				URL url = new URL(file);
				execCommand = "rundll32 url.dll,FileProtocolHandler "+url.toString();
			}
			catch(Exception e) {
				execCommand = "rundll32 SHELL32.DLL,ShellExec_RunDLL "+file;
			}
		} else if(osName.indexOf("mac") >= 0) {
			execCommand = "open "+file;
		} else if (osName.indexOf("linux") >= 0) {
			execCommand = "firefox -new-window "+file;
		}
		
		return(execCommand);
	}


	// Implementation of GUIErrorHandler interface
	@Override
	public void showError (int errorMessageID, StringBuffer errorMessage, String stdErr) {
		String errorString = errorMessage.toString();
		// With no active frame the message cannot go in a dialog, so only stdErr is printed.
		if( getActiveFrame() != null ) {
			showError(errorString, "Error", JOptionPane.ERROR_MESSAGE);
		}
		else {
			System.err.println(stdErr);
		}
	}

	/**
	 * The overload above calls this when a frame exists; UDGuiUtil.errorDialog shows the dialog
	 * itself.
	 */
	@Override
	public void showError(String errorMessage, String errorTitle, int errorType) {
		UDGuiUtil.errorDialog(errorMessage, errorTitle, errorType);
	}
	
	/**
	 * Raises dividerLocation to at least the minimum view width, 288 at the class-load size, so a
	 * saved 0 becomes 288. The split pane is updated only when its position differs, and without a
	 * split pane, as in SSL config mode, nothing changes.
	 */
	public static void setDividerLocation () {
		if (udTab_MainSplitPane == null)
			return;
		
		int minWidth = (int)MIN_VIEW_DIMENSIONS.getWidth();
		if (dividerLocation < minWidth)
			dividerLocation = minWidth;
		if (udTab_MainSplitPane.getDividerLocation () != dividerLocation)
			udTab_MainSplitPane.setDividerLocation (dividerLocation);
	}

	/**
	 * Runs in order: tooltip dismiss delay, system look-and-feel, color overrides, tab pane UI,
	 * then the saved font size. Any exception, such as a look-and-feel that cannot be loaded,
	 * shows error 1001 and skips the remaining steps, so the font fields can stay null.
	 */
	public static void initUIManager() {
		try {
			int dismissDelay = 20 * 1000;	// 20 seconds
			ToolTipManager.sharedInstance().setDismissDelay(dismissDelay);
			UIManager.setLookAndFeel
			(UIManager.getSystemLookAndFeelClassName());
			UIManager.put ("OptionPane.background", BACKGROUND_COLOR);
			UIManager.put ("OptionPane.foreground", FOREGROUND_COLOR);
			UIManager.put ("OptionPane.messageForeground", FOREGROUND_COLOR);
			UIManager.put ("Button.foreground", FOREGROUND_COLOR);

			UIManager.put ("Panel.background", BACKGROUND_COLOR);
			UIManager.put ("Panel.foreground", FOREGROUND_COLOR);

			UIManager.put ("MenuItem.foreground", FOREGROUND_COLOR);
			UIManager.put ("MenuItem.disabledForeground", DISABLED_COLOR);
			UIManager.put ("Menu.foreground", FOREGROUND_COLOR);
			UIManager.put ("Menu.disabledForeground", DISABLED_COLOR);

			UIManager.put ("Label.foreground", FOREGROUND_COLOR);
			UIManager.put ("Label.background", BACKGROUND_COLOR);
			
			// Maps TabbedPaneUI to the basic UI class, so tab panes created afterwards use it
			// instead of the system look-and-feel's.
			UIManager.put ("TabbedPaneUI", "javax.swing.plaf.basic.BasicTabbedPaneUI");
			
			setDefaultFontSize (restoreFontState ());
		}
		catch (Exception lafe) {
			Errors.showError(1001, null);
		}

	}

	/**
	 * Returns 0 on every platform, so the helpers below reduce to plain arithmetic on FONT_SIZE.
	 */
	private static int getPlatformAdder () {
		return (isMac() ? 0 : 0);
	}
	
	/**
	 * getFontAdder adds to the size and getFontFactor multiplies it: at 12, getFontAdder(2) is 14
	 * and getFontFactor(34) is 408.
	 */
	public static int getFontAdder (int adder) {
		return (FONT_SIZE + adder + getPlatformAdder ());
	}
	
	public static int getFontFactor (int factor) {
		return ((FONT_SIZE * factor) + getPlatformAdder ());
	}

	/**
	 * Pixel width of string in the plain or bold font, measured with the active frame's metrics,
	 * plus padding. A font of 19 or more adds its own size as padding, a smaller one twice its
	 * size minus 2 (22 at size 12). The active frame and the font must both be non-null.
	 */
	public static int getFontSize (String string, boolean title) {
		Font f = title ? UD_FONT_DELICATE : UD_FONT;
		FontMetrics fm = getActiveFrame().getFontMetrics (f);
		int extraSize =  (f.getSize() >= 19) ? f.getSize() : f.getSize() * 2 - 2;
		int sw = fm.stringWidth(string);
		
		return (sw + extraSize + getPlatformAdder ());
	}
	
	/**
	 * Estimates the width of maxCharacters characters by measuring that many Z's; 0 gives just the
	 * padding.
	 */
	public static int getFontSize (int maxCharacters, boolean title) {
		StringBuffer sb = new StringBuffer ();
				
		for (int n = 0; n < maxCharacters; n++) {
			sb.append ("Z");
		}
		return (getFontSize (sb.toString (), title));
	}
	
	/**
	 * Replaces every look-and-feel default whose key contains font, in any case, with the same
	 * font at the new size, e.g. Label.font. The keys are copied to an array before the loop that
	 * calls put.
	 */
	public static void setDefaultFontSize (int fontSize) {

		Set<Object> s = UIManager.getLookAndFeelDefaults().keySet();
		Object[] set = s.toArray(new Object[s.size()]);
		
		for (Object currentObj : set) {
			if (currentObj == null || !(currentObj.toString().toLowerCase().contains("font")))
				continue;
			
			// Reads through UIManager.getDefaults, so a font already overridden, for example by an
			// earlier call, is the base that deriveFont resizes; its face and style are kept.
			Font curFont = UIManager.getDefaults().getFont(currentObj);
			if(curFont == null)
				continue;
			
			UIManager.put(currentObj, curFont.deriveFont((float)fontSize));
		}
		
		// the font settings are only applied when look-and-feel defaults exist
		if (set.length == 0)
			return;
		
		// Derived values at size 12: tree row 12 + 4 = 16, grid rows 12 + 6 = 18, small 10, tiny
		// 9, title 14, and link record 12 * 12 / 10 = 14 with a gap of 6. At 15, the tree row is
		// 20 and the grid rows are 22.
		FONT_SIZE = fontSize;
		UD_TREE_ROW_HEIGHT_OFFSET = FONT_SIZE / 3;
		UD_GRID_ROW_HEIGHT_OFFSET = FONT_SIZE / 2;
		UD_TREE_ROW_HEIGHT = FONT_SIZE + UD_TREE_ROW_HEIGHT_OFFSET;
		UD_FONT = new Font(FONT_FACE, Font.BOLD, FONT_SIZE);
		UD_FONT_DELICATE = new Font( FONT_FACE, Font.PLAIN, FONT_SIZE);
		UD_FONT_FIXED = new Font (FONT_FACE_FIXED, Font.PLAIN, FONT_SIZE);
		UD_FONT_SMALL = new Font( FONT_FACE, Font.PLAIN, FONT_SIZE - 2);
		UD_FONT_TINY = new Font( FONT_FACE, Font.PLAIN, FONT_SIZE - 3);
		UD_FONT_TITLE = new Font (TITLE_FONT_FACE, Font.PLAIN, FONT_SIZE + 2);
		UD_FONT_PROGAM_BUTTONS = new Font (FONT_FACE_PROGRAMS, Font.PLAIN, FONT_SIZE - 2);
		UD_FONT_PROGAM_BUTTONS_BIG = new Font (FONT_FACE_PROGRAMS, Font.PLAIN, FONT_SIZE);
		UD_FONT_PROGRAM_CONTENTS = new Font (FONT_FACE_FIXED, Font.PLAIN, FONT_SIZE);
		UD_FONT_LINK_RECORD = new Font (FONT_FACE, Font.PLAIN, FONT_SIZE * 12 / 10);
		UD_FONT_LINK_RECORD_GAP = FONT_SIZE / 2;
		TABLE_HDR_FONT = new Font( FONT_FACE, Font.PLAIN, FONT_SIZE);
		GRID_ROW_HEIGHT = FONT_SIZE + UD_GRID_ROW_HEIGHT_OFFSET;
		OVERVIEW_GRID_ROW_HEIGHT = FONT_SIZE + UD_GRID_ROW_HEIGHT_OFFSET;
	}
}
