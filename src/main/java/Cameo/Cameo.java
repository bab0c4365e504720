/*
 * Runs a camera, photo album and slideshow application on the MIDP user interface, with one
 * commandAction that dispatches on which Displayable issued the command. Slow work is not done in
 * that handler: it shows the wait canvas, stores an action code with setPendingAction, and
 * runPendingAction later calls the matching routine on a Timer thread. The CameraController in
 * captureThread reports back through onStatus, onImageData and onPhotoData, and the capturing flag
 * decides whether live frames and errors are acted on. returnDisplayable is shared by most screens
 * as the place OK, Back or an alert goes next, so each flow sets it before showing a screen.
 * Quality, file counter and light frequency persist as three ints in record 1 of camPropertyStore.
 */
package Cameo;

import com.motorola.alert.AlertTypeMoto;
import com.motorola.photomessage.CamImage;
import com.motorola.photomessage.PhotoMessageException;
import com.motorola.photomessage.PhotoMessageService;

import camera.CameraController;
import camera.CameraListener;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Main MIDlet of the Cameo camera application: capture, photo album,
 * slideshow and settings.
 */
public class Cameo extends MIDlet implements CameraListener, CommandListener {
    
    /**
     * MIDlet entry point.
     */
    public Cameo() {
        // The order matters: initCommandSet loads the localized strings and builds the commands,
        // and the canvas and welcome form built next use both. display is still null here;
        // startApp sets it before any screen is shown.
        initCommandSet();
        initPreviewCanvas();
        initWelcomeForm();
        initWaitCanvas();
    }
    
    // =========================================================================
    // UI Form declarations
    // =========================================================================
    private static Form cameraForm = null;
    /**
     * Each form and list here is built on first use or rebuilt on each use. commandAction tells
     * screens apart by comparing the Displayable reference with these fields, so after a rebuild
     * only the new instance matches its branch.
     */
    private static Form messageForm = null;
    private static Form renameForm = null;
    private static Form spareForm = null;
    private static Form resultForm = null;
    private static Form cameoForm = null;
    private static Form memoryForm = null;
    private static Form storageForm = null;
    private static Form welcomeForm = null;
    private static Form exitForm = null;
    private static Form sizeForm = null;
    private static Form lowSizeForm = null;
    
    public void onIdle() {
    }

    /**
     * qualityList is rebuilt on every showQualityList call, while lightList and rateList are built
     * once, so their radio marks come from lightFreq and rateFreq as they were at first display
     * and then move only through row selection.
     */
    private static List qualityList = null;
    private static List lightList = null;
    private static List rateList = null;
    /**
     * The midlet state: 0 before startApp() and after destroyApp(),
     * 1 while the midlet is running.
     */
    public static int appState = 0;
    
    // =========================================================================
    // UI component declarations
    // =========================================================================
    private TextField nameField = null;
    
    // Main menu list
    public static List mainList = null;
    // Settings menu list
    public static List settingsList = null;
    // Photo album menu list
    public static List albumList = null;
    
    public static List spareList = null;
    public static List spareList2 = null;
    
    /**
     * photoList has one row per stored photo, newest first, built by loadPhotoList. Row i matches
     * element i of photoNames and viewerCanvas.savedIndex i, which is how selecting a row opens
     * the right photo and how renamePhoto updates the right row.
     */
    public static List photoList = null;
    
    // Vector to support photo list
    protected static Vector photoNames = null;
    /**
     * Row picked in photoList. savedIndex is set one below it because showNextPhoto increments
     * before loading, e.g. row 3 gives savedIndex 2, which the next call turns into 3.
     */
    private int selectedPhoto = 0;
    private int unusedCount = 0;
    
    // Icon resources for menus
    //
    private Image cameraIcon = null;
    private Image walletIcon = null;
    private Image shareIcon = null;
    private Image saveIcon = null;
    private Image slideshowIcon = null;
    private Image deleteIcon = null;
    private Image utilsIcon = null;
    private Image infoIcon = null;
    private Image emptyRadio = null;
    private Image selectedRadio = null;
    private Image wallpaperIcon = null;
    private Image screensaverIcon = null;
    public Image hourglassIcon = null;
    
    // Selected main list entry
    public int viewerMode = MODE_MAIN;
    
    private ChoiceGroup lightRadioGroup = null;
    private ChoiceGroup rateRadioGroup = null;
    
    // =========================================================================
    // Mode constants
    // =========================================================================
    
    // App operating mode from main list
    private static final int MODE_MAIN = 0;
    /**
     * Mode values equal the main list row numbers, since viewerMode is taken straight from
     * mainList.getSelectedIndex(): row 0 camera, 1 album, 2 slideshow, 3 settings. Values 0 to 2
     * are also passed unchanged to setPendingAction, whose cases 0, 1 and 2 start the camera, load
     * the album list and start the slideshow.
     */
    public static final int MODE_ALBUM = 1;
    public static final int MODE_VIEWER = 2;
    private static final int MODE_SETTINGS = 3;
    private static final int MODE_EXIT = 4;
    
    // Wait canvas action codes
    private static final int ACTION_LIGHT_FREQUENCY = 10;
    /**
     * Codes for runPendingAction. They start at 10, apart from the plain codes 0 to 4 and 7 that
     * commandAction passes as literals.
     */
    private static final int ACTION_SAVE = 11;
    private static final int ACTION_SNAPSHOT = 12;
    private static final int ACTION_SEND_SHOT = 13;
    private static final int ACTION_SEND_PHOTO = 14;
    private static final int ACTION_WALLPAPER = 15;
    private static final int ACTION_SCREENSAVER = 16;
    
    // Menu item indexes
    private static final int ITEM_0 = 0;
    private static final int ITEM_1 = 1;
    private static final int ITEM_2 = 2;
    private static final int OPT_0 = 0;
    private static final int OPT_1 = 1;
    private static final int OPT_2 = 2;
    private static final int OPT_3 = 3;
    private static final int OPT_4 = 4;
    private static final int OPT_5 = 5;
    private static final int OPT_6 = 6;
    private static final int OPT_7 = 7;
    
    private int menuChoice;
    public int pendingChoice;
    
    // =========================================================================
    // Application commands
    // =========================================================================
    private static Command cmdOk = null;
    /**
     * Commands are created once in initCommandSet and compared by reference in commandAction, so
     * the same Command object means the same thing on every screen that carries it; the branch for
     * the current screen decides what it does.
     */
    private static Command cmdBack = null;
    private static Command cmdCancel = null;
    private static Command cmdExit = null;
    private static Command cmdYes = null;
    private static Command cmdNo = null;
    private static Command cmdOptions = null;
    private static Command cmdSelect = null;
    private static Command cmdNext = null;
    private static Command cmdCapture = null;
    private static Command cmdRetake = null;
    private static Command cmdSave = null;
    private static Command cmdSend = null;
    private static Command cmdContinue = null;
    public static Command cmdStop = null;
    public static Command cmdReplay = null;
    
    // =========================================================================
    // Canvas and display fields
    // =========================================================================
    public static PlayCanvas viewerCanvas = null; 
    /**
     * Shared busy screen: each slow action is launched through it, and cmdBack on it returns to
     * returnDisplayable.
     */
    public static PreviewCanvas waitCanvas = null;
    
    public static Display display = null;
    /**
     * Screen that OK on cameraForm, Back on the wait canvas, successful sends and every alert from
     * showAlert fall back to. Flows set it before showing a dependent screen; showCameraMessage
     * does not, so its OK goes to whatever value was set last.
     */
    public Displayable returnDisplayable;
    /**
     * Screen saved by pauseApp and restored by startApp; pauseApp replaces it with mainList when
     * the live view had to be shut down.
     */
    public Displayable pausedDisplayable;
    private int pendingState = 1;
    
    // =========================================================================
    // Alert / message fields
    // =========================================================================
    public Alert alert = null;
    
    // =========================================================================
    // Persistence
    // =========================================================================
    protected volatile RecordStore recordStore = null;
    /**
     * recordStore is opened only for the length of one read or write and set back to null once
     * closed, so a non-null value means a store is open; destroyApp closes it in that case.
     */
    protected static final String STORE_NAME = "camPropertyStore";
    
    // =========================================================================
    // Viewer fields
    // =========================================================================
    private int albumChoice = 0;
    /**
     * Overwritten by both initPreviewCanvas and initViewer with the size of whichever canvas was
     * built last.
     */
    public int viewerWidth = 0;
    public int viewerHeight = 0;
    
    // =========================================================================
    // Capture settings
    // =========================================================================
    protected int quality = 5;
    
    /**
     * Handed in decimal text form, together with "0", to each CameraController created in this
     * class.
     */
    private int captureBaud = 115200;
    /**
     * Must exist before saveSettings runs, since saveSettings calls its serialize; without it the
     * call throws inside saveSettings' catch-all and nothing is written. showSettingsMenu,
     * startCamera and wait action 1 create it, and creating it loads the stored quality, fileIndex
     * and lightFreq.
     */
    private SettingsStore settingsStore = null;
    private StringBuffer logBuffer = null;
    
    // =========================================================================
    // Flags
    // =========================================================================
    private boolean mainIconsLoaded = false;
    /**
     * Set only when both radio images load; after a failure the flag stays false and
     * showSettingsMenu tries again on its next call.
     */
    private boolean radioIconsLoaded = false;
    public boolean listLoaded = false;
    /**
     * Set when the settings menu asks the camera for its light frequency. While set, onStatus ids
     * 11 and 13 show their connection messages even when the live view is not streaming; it is
     * cleared when the light list is left without a change.
     */
    private boolean fromSettings = false;
    public boolean enabled = true;
    public boolean viewerFromList = false;
    public boolean flagA = true;
    private boolean debugLog = false;
    
    /**
     * Live view and captured-photo canvas. pauseApp and onStatus ids 11 and 13 release it and set
     * it to null, and startCamera builds a new one when it is null.
     */
    private static CameraCanvas previewCanvas = null;
    /**
     * Null means no controller exists: startApp, startCamera and askLightFrequency create and
     * start one when missing, while destroyCapture and onStatus id 10 clear it.
     */
    public static CameraController captureThread = null;
    
    /**
     * False while the live view streams: onImageData draws frames and onStatus id 2 reports render
     * errors only then. Capture, pause, suspend and shutdown set it true; beginCapture,
     * resumePreview and captureAgain set it false.
     */
    protected boolean capturing = true;
    
    // =========================================================================
    // Quality / bandwidth constants
    // =========================================================================
    private static final int LEVEL_2 = 2;
    private static final int LEVEL_4 = 4;
    private static final int LEVEL_7 = 7;
    /**
     * quality holds 11 for qualityList row 0 (small), 5 for row 1 (normal), and 1 or 9 for rows 2
     * and 3. buildFileName writes N only for 5, while checkSpace and the low-space forms single
     * out 11 as the small size.
     */
    protected static final int LEVEL_1 = 1;
    protected static final int LEVEL_3 = 3;
    protected static final int LEVEL_5 = 5;
    protected static final int LEVEL_7_ALT = 7;
    protected static final int LEVEL_9 = 9;
    protected static final int LEVEL_11 = 11;
    protected static final int LEVEL_13 = 13;
    protected static final int LEVEL_15 = 15;
    
    private static final int FREQ_50 = 50;
    private static final int FREQ_60 = 60;
    /**
     * Free-space limits in bytes: checkSpace uses 85000 and 75000 for quality 11 and 110000 and
     * 90000 for quality 5, and the wallpaper and screen saver paths require more than 60000 to
     * remain after the photo.
     */
    private static final int SPACE_85K = 85000;
    private static final int SPACE_75K = 75000;
    private static final int SPACE_110K = 110000;
    private static final int SPACE_90K = 90000;
    private static final int SPACE_60K = 60000;
    /**
     * rateFreq values: 25 for the normal light row, 12 for the low light row, and 0 before either
     * is chosen.
     */
    private static final int FREQ_25 = 25;
    private static final int SIZE_12 = 12;
    private static final int SIZE_0 = 0;
    private static final int SIZE_1 = 1;
    private static final int SIZE_2 = 2;
    public static final int FLAG_ONE = 1;
    public static final int MASK_BYTE = 255;
    public static final int MAX_SIGNED_BYTE = 127;
    /**
     * Cap for rename text: the TextField limit, the truncation in validateName, and the extra
     * bytes renamePhoto requires beyond the photo length.
     */
    private static final int MAX_NAME_LENGTH = 28;
    private static final int COUNT_4 = 4;
    
    // Camera command bytes
    private static byte[] captureCommand = new byte[] { 
        (byte) 0x07, (byte) 0x00, (byte) 0x09 
    };
    /**
     * Its last byte is overwritten with quality in startCamera and when qualityList is left with
     * Back, so the snapshot carries the chosen size; captureCommand is sent unchanged.
     */
    private static byte[] snapshotCommand = new byte[] { 
        (byte) 0x07, (byte) 0x00, (byte) 0x03 
    };
    
    /**
     * 0 means not yet known; 50 or 60 once read from the camera through onStatus id 16 or chosen
     * in lightList. SettingsStore persists it, and it is passed with rateFreq to each startCapture
     * call.
     */
    private int lightFreq = 0;
    /**
     * Not persisted, so it is 0 after each start; showExposureMenu and the rateList Back handler
     * treat 0 like an unset choice.
     */
    private int rateFreq = 0;
    private boolean lightChanged = false;
    private boolean rateChanged = false;
    /**
     * Counter for new file names starting at 1; nextFileIndex advances and persists it, and it
     * returns to 1 when the album is emptied.
     */
    public int fileIndex = 1;
    
    // Localized strings
    protected LocalizedStrings strings = null;
    
    // Audio alert for shutter sound
    private AlertTypeMoto shutterSound = null;
    
    /**
     * Cleared by every command that passes the appState check and set again by captureAgain.
     */
    public boolean idle = true;
    public long lastKeyTime = 0L;
    
    private static final int BUFFER_SIZE = 28000;
    /**
     * Single 28000-byte buffer handed to each CameraController created here and also the target of
     * readCamImage in showNextPhoto and showPrevPhoto, which then attach it to viewerCanvas.page.
     */
    public byte[] frameBuffer = new byte[BUFFER_SIZE];
    
    private static Form logForm = null;
    private int logCount = 0;
    private String lastError = null;
    
    // =========================================================================
    // Viewer initialization
    // =========================================================================
    
    private void initViewer() {
        // Builds the album and slideshow canvas once, from the main-list branch of commandAction,
        // with the hourglass overlay and please-wait text. hourglassIcon is loaded only in
        // onPhotoData, so before any photo is taken the overlay passed here is null.
        viewerCanvas = new PlayCanvas(this);
        viewerWidth = viewerCanvas.getWidth();
        viewerHeight = viewerCanvas.getHeight();
        viewerCanvas.setOverlayImage(hourglassIcon);
        viewerCanvas.setMessage(strings.pleaseWaitMsg);
        viewerCanvas.addCommand(cmdOptions);
        viewerCanvas.addCommand(cmdBack);
        viewerCanvas.setCommandListener(this);
    }
    
    // =========================================================================
    // Preview canvas initialization
    // =========================================================================
    
    private void initPreviewCanvas() {
        // Called from the constructor and again by startCamera after pauseApp or onStatus has
        // dropped the canvas; the new canvas starts with Capture and Back, the commands of the
        // live view.
        previewCanvas = new CameraCanvas(this);
        viewerWidth = previewCanvas.getWidth();
        viewerHeight = previewCanvas.getHeight();
        previewCanvas.addCommand(cmdCapture);
        previewCanvas.addCommand(cmdBack);
        previewCanvas.setCommandListener(this);
    }
    
    // =========================================================================
    // Welcome form initialization
    // =========================================================================
    
    private void initWelcomeForm() {
        // Shown when the album is empty; Back returns to the main menu, and the blank-labelled
        // cmdContinue is not handled.
        welcomeForm = new Form(strings.albumTitle);
        welcomeForm.addCommand(cmdContinue);
        welcomeForm.addCommand(cmdBack);
        welcomeForm.setCommandListener(this);
        welcomeForm.append(strings.noPhotosMsg);
    }
    
    // =========================================================================
    // Load menu icons from resources
    // =========================================================================
    
    private void loadMenuImages() {
        // All six images load in one try, so mainIconsLoaded is set only when none fails.
        // showAlbumMenu calls this again while the flag is false, but albumList is built only
        // once, with whatever icons were loaded then.
        try {
            shareIcon = Image.createImage("/Cameo/share.png");
            saveIcon = Image.createImage("/Cameo/save.png");
            deleteIcon = Image.createImage("/Cameo/delete.png");
            infoIcon = Image.createImage("/Cameo/info_s.png");
            wallpaperIcon = Image.createImage("/Cameo/wallpaper.png");
            screensaverIcon = Image.createImage("/Cameo/screensaver.png");
            mainIconsLoaded = true;
        } catch(Exception ignored) {}
    }
    
    private void loadRadioImages() {
        try {
            emptyRadio = Image.createImage("/Cameo/emptyRadio.png");
            selectedRadio = Image.createImage("/Cameo/selectedRadio.png");
            radioIconsLoaded = true;
        } catch(Exception ignored) {}
    }
    
    // =========================================================================
    // Notification / message methods
    // =========================================================================
    
    public void showTitledMessage(String title, String text) {
        // cameoForm keeps a single item: the StringItem added at creation is replaced on each call
        // by deleting item 0 and appending the new text. Its Send and Back are handled in
        // commandAction as sending the preview photo and returning to the live view.
        if (cameoForm == null) {
            cameoForm = new Form("Cameo");
            cameoForm.append(new StringItem("", "test"));
            cameoForm.addCommand(cmdSend);
            cameoForm.addCommand(cmdBack);
            cameoForm.setCommandListener(this);
        }
        cameoForm.setTitle(title);
        cameoForm.delete(0);
        cameoForm.append(text);
        display.setCurrent(cameoForm);
    }
    
    /**
     * Uses the same cameraForm as showMessage but leaves returnDisplayable alone, so its OK
     * returns to whatever screen was stored last.
     */
    public void showCameraMessage(String title, String text) {
        int i = 0;
        if (cameraForm == null) {
            cameraForm = new Form("Camera");
            cameraForm.append(new StringItem("", "test"));
            cameraForm.addCommand(cmdOk);
            cameraForm.setCommandListener(this);
        }
        cameraForm.setTitle(title);
        for(i=0; i<cameraForm.size(); i++)
            cameraForm.delete(i);
        cameraForm.append(text);
        display.setCurrent(cameraForm);
    }
    
    /**
     * Yes/No confirmation for the two delete choices. The title is applied only when the form is
     * first created; later calls keep that first title.
     */
    protected void showListMessage(String title, String text) {
        int i = 0;
        if (messageForm == null) {
            messageForm = new Form(title);
            messageForm.addCommand(cmdYes);
            messageForm.addCommand(cmdNo);
            messageForm.setCommandListener(this);
        }
        
        for(i=0; i<messageForm.size(); i++)
            messageForm.delete(i);
        messageForm.append(text);
        
        display.setCurrent(messageForm);
    }
    
    /**
     * Does nothing when title or text is null. The alert moves to returnDisplayable when it ends,
     * so callers set that first. A timeout of 0 becomes Alert.FOREVER; callers here pass -2, which
     * is the MIDP value of Alert.FOREVER.
     */
    public void showAlert(String title, String text, int timeout, AlertType type, Image icon) {
        if(title != null && text != null) {
            Alert alert = new Alert(title, text, icon, null);
            if(timeout == 0) 
                alert.setTimeout(Alert.FOREVER); 
            else 
                alert.setTimeout(timeout); 
            display.setCurrent(alert, returnDisplayable);
        }
    }
    
    // =========================================================================
    // Wait canvas methods
    // =========================================================================
    
    public void initWaitCanvas() {
        // Built once; the blank cmdContinue has no handler on this screen, and cmdBack is handled
        // in commandAction.
        if(waitCanvas == null) {
            waitCanvas = new PreviewCanvas();
            waitCanvas.addCommand(cmdContinue);
            waitCanvas.addCommand(cmdBack);
            waitCanvas.setCommandListener(this);
        }
    }
    
    /**
     * Callers follow this with serviceRepaints and then setPendingAction, so the wait text is
     * painted before the slow action starts.
     */
    public void showWaitCanvas() {
        if(waitCanvas == null) 
            initWaitCanvas();
        display.setCurrent(waitCanvas);
    }
    
    /**
     * Resets the viewer commands for the current mode and points returnDisplayable at the main
     * list; used after wallpaper, screen saver and opening a photo from the list.
     */
    public void returnToViewer() {
        updateViewerCommands();
        returnDisplayable = mainList;
        display.setCurrent(viewerCanvas);
    }
    
    /**
     * Same as returnToViewer but also starts the viewer's repaint timer; refreshAndShowList passes
     * 5000 for the slideshow.
     */
    protected void showViewerAt(int interval) {
        updateViewerCommands();
        returnDisplayable = mainList;
        display.setCurrent(viewerCanvas);
        viewerCanvas.startRepaintTimer(interval);
    }
    
    /**
     * Removing all three first keeps commands from piling up across calls, since removing an
     * absent command has no effect in LCDUI. Slideshow mode gets Stop, any other mode gets
     * Options.
     */
    public void updateViewerCommands() {
        viewerCanvas.removeCommand(cmdOptions);
        viewerCanvas.removeCommand(cmdReplay);
        viewerCanvas.removeCommand(cmdStop);
        
        if(viewerMode == MODE_VIEWER)
            viewerCanvas.addCommand(cmdStop);
        else
            viewerCanvas.addCommand(cmdOptions);
        
        viewerCanvas.setCommandListener(this);
    }
    
    // =========================================================================
    // Photo list refresh
    // =========================================================================
    
    public void refreshPhotoList() {
        // Wait action 1, also reached from the viewer's Back. loadPhotoList returns 3 when the
        // image list cannot be read. With 0 photos the welcome form appears; otherwise the photo
        // list, with viewerFromList set so the viewer's Back leads back here.
        int result = loadPhotoList();
        if(result != 0) {
            if(result == 3) {
                showMessage(mainList, "", strings.unrecoverableMsg, null, 0);
            } else {
                showMessage(mainList, "", 
                    ("Update List Error: result=" + result + '\n')
					+ lastError, null, 0);
            }
        } else {
            if(viewerCanvas.index == 0) {
                returnDisplayable = mainList;
                showWelcome();
            } else {
                returnDisplayable = mainList;
                viewerFromList = true;
                display.setCurrent(photoList);
            }
        }
    }
    
    // =========================================================================
    // Menu display methods
    // =========================================================================
    
    protected void showMainMenu() {
        // The list is built once with four rows whose order must match MODE_MAIN to MODE_SETTINGS.
        // Icons come from startApp; rows whose icon failed to load show without one.
        if(mainList == null) {
            mainList = new List(null, List.IMPLICIT);
            mainList.append(strings.cameraTitle, cameraIcon);
            mainList.append(strings.albumTitle, walletIcon);
            mainList.append(strings.slideshowTitle, slideshowIcon);
            mainList.append(strings.settingsTitle, utilsIcon);
            mainList.setTitle(strings.mainMenuTitle);
            mainList.addCommand(cmdSelect);
            mainList.addCommand(cmdExit);
            mainList.setCommandListener(this);
        }
        display.setCurrent(mainList);
    }
    
    protected void showWelcome() {
        if(welcomeForm == null) {
            welcomeForm = new Form(strings.albumTitle);
            welcomeForm.addCommand(cmdContinue);
            welcomeForm.addCommand(cmdBack);
            welcomeForm.setCommandListener(this);
            welcomeForm.append(strings.noPhotosMsg);
        }
        display.setCurrent(welcomeForm);
    }
    
    /**
     * Loads the radio images first, since the three settings sublists use them, and creates
     * settingsStore so stored values are in place before a choice is changed. returnDisplayable
     * becomes the current screen, but each sublist handler sets it back to settingsList.
     */
    protected void showSettingsMenu() {
        if(radioIconsLoaded == false) 
            loadRadioImages();
        if(settingsStore == null) 
            settingsStore = new SettingsStore();
        
        if(settingsList == null) {
            settingsList = new List(strings.settingsTitle, List.IMPLICIT);
            settingsList.append(strings.photoSizeLabel, null);
            settingsList.append(strings.lowLightSettingLabel, null);
            settingsList.append(strings.lightFreqLabel, null);
            settingsList.addCommand(cmdSelect);
            settingsList.addCommand(cmdBack);
            settingsList.setCommandListener(this);
        }
        returnDisplayable = display.getCurrent();
        display.setCurrent(settingsList);
    }
    
    /**
     * Rows follow OPT_0 to OPT_6: send, info, rename, delete, delete all, wallpaper, screen saver,
     * matching the albumChoice switch in commandAction. The title is the name of the shown photo.
     */
    protected void showAlbumMenu(String title) {
        if(mainIconsLoaded == false) 
            loadMenuImages();
        if(albumList == null) {
            albumList = new List("Photo Album Menu", List.IMPLICIT);
            albumList.setCommandListener(this);
            albumList.append(strings.sendLabel, shareIcon);
            albumList.append(strings.infoLabel, infoIcon);
            albumList.append(strings.renameLabel, saveIcon);
            albumList.append(strings.deletePhotoLabel, deleteIcon);
            albumList.append(strings.deleteAllLabel, deleteIcon);
            albumList.append(strings.wallpaperLabel, wallpaperIcon);
            albumList.append(strings.screenSaverLabel, screensaverIcon);
            albumList.addCommand(cmdSelect);
            albumList.addCommand(cmdBack);
        }
        albumList.setTitle(title);
        display.setCurrent(albumList);
    }
    
    // =========================================================================
    // Rename form
    // =========================================================================
    
    protected void showRenameForm() {
        // Rebuilt on each call so the field starts with the current photo name; the OK handler
        // passes the trimmed field text to validateName.
        String text = null;
        renameForm = null;
        renameForm = new Form(strings.renameLabel);
        renameForm.addCommand(cmdOk);
        renameForm.addCommand(cmdCancel);
        renameForm.setCommandListener(this);
        nameField = new TextField(strings.nameLabel, viewerCanvas.page.getName(), 
            MAX_NAME_LENGTH, TextField.ANY);
        renameForm.append(nameField);
        text = new String("\n" + describePhoto(viewerCanvas.page));
        renameForm.append(text);
        text = strings.starKeyHint;
        renameForm.append(text);
        display.setCurrent(renameForm);
    }
    
    // =========================================================================
    // Info Forms
    // =========================================================================
    
    protected void showWallpaperQuestion() {
        // Both question forms are rebuilt on each call; Yes on them checks free space before
        // queuing the wallpaper or screen saver action.
        sizeForm = null;
        sizeForm = new Form("");
        sizeForm.addCommand(cmdYes);
        sizeForm.addCommand(cmdNo);
        sizeForm.setCommandListener(this);
        sizeForm.append(strings.useLabel);
        sizeForm.append(" " + viewerCanvas.page.getName());
        sizeForm.append(strings.wallpaperQuestion);
        display.setCurrent(sizeForm);
    }
    
    protected void showScreenSaverQuestion() {
        lowSizeForm = null;
        lowSizeForm = new Form("");
        lowSizeForm.addCommand(cmdYes);
        lowSizeForm.addCommand(cmdNo);
        lowSizeForm.setCommandListener(this);
        lowSizeForm.append(strings.useLabel);
        lowSizeForm.append(" " + viewerCanvas.page.getName());
        lowSizeForm.append(strings.screenSaverQuestion);
        display.setCurrent(lowSizeForm);
    }
    
    /**
     * Size is rounded to the nearest kilobyte with halves going up: 1535 bytes gives
     * (1535+512)/1024 = 1, 1536 gives 2. A frame whose size type is 'S' is labelled small,
     * anything else normal.
     */
    public String describePhoto(Frame frame) {
        StringBuffer sb = null;
        if(frame.getSizeType() == 'S') 
            sb = new StringBuffer(strings.smallLabel);
        else 
            sb = new StringBuffer(strings.normalLabel);
        
        int sizeKB = (frame.getLength() + 512)/1024;
        sb.append(":").append(sizeKB).append("K");
        return sb.toString();
    }
    
    /**
     * With timeout 0 the text goes onto cameraForm, and its OK returns to nextScreen because
     * returnDisplayable is set here; any other timeout shows an Alert that moves to nextScreen by
     * itself. Every call in this class passes 0.
     */
    protected void showMessage(Displayable nextScreen, String title, String text, 
        Image icon, int timeout) {
        
        int i = 0;
        
        if(timeout == 0) 
        {
            if(cameraForm == null) {
                cameraForm = new Form("Camera");
                cameraForm.append(new StringItem("", "test"));
                cameraForm.addCommand(cmdOk);
                cameraForm.setCommandListener(this);
            }
            
            cameraForm.setTitle(title);
            
            for(i=0; i<cameraForm.size(); i++)
            cameraForm.delete(i);
            
            cameraForm.append(text);
            returnDisplayable = nextScreen;
            display.setCurrent(cameraForm);
        } else {
            Alert alert = null;
            if(title == null) title = ""; 
            alert = new Alert(title, new String(text), icon, null);
            if(timeout == 0) 
                alert.setTimeout(Alert.FOREVER); 
            else 
                alert.setTimeout(timeout); 
            
            display.setCurrent(alert, nextScreen);
        }
    }
    
    // =========================================================================
    // Capture / preview lifecycle
    // =========================================================================
    
    protected void resumePreview() {
        // Brings back the live viewfinder after a captured photo by swapping Save and Retake for
        // Capture and Back. onImageData calls it when a live frame arrives while the preview is
        // not shown.
        capturing = false;
        previewCanvas.removeCommand(cmdRetake);
        previewCanvas.removeCommand(cmdSave);
        previewCanvas.addCommand(cmdCapture);
        previewCanvas.addCommand(cmdBack);
        previewCanvas.setCommandListener(this);
        display.setCurrent(previewCanvas);
    }
    
    public int getBatteryLevel() {
        return PhotoMessageService.getBatteryStatus();
    }
    
    /**
     * Shown when the battery status reads 1. The camera is stopped and the preview released first;
     * on this form only OK is acted on, and it exits the midlet.
     */
    public void showExitConfirm() {
        suspendCapture();
        
        if(previewCanvas != null)
            previewCanvas.release();
        
        if(exitForm == null) {
            exitForm = new Form("");
            exitForm.append(strings.batteryLowMsg);
            exitForm.addCommand(cmdContinue);
            exitForm.addCommand(cmdOk);
            exitForm.setCommandListener(this);
        }
        
        display.setCurrent(exitForm);
    }
    
    /**
     * Rebuilt on each call after dropping the old form and running System.gc; the text depends on
     * whether quality is the small size. OK starts the live view anyway and Back goes to the main
     * menu.
     */
    public void showLowMemory() {
        if(memoryForm != null) memoryForm = null;
        System.gc();
        memoryForm = new Form("");
        
        if(quality == LEVEL_11)
            memoryForm.append(strings.lowMemoryWarning);
        else
            memoryForm.append(strings.lowMemorySizeWarning);
        
        memoryForm.addCommand(cmdOk);
        memoryForm.addCommand(cmdBack);
        memoryForm.setCommandListener(this);
        display.setCurrent(memoryForm);
    }
    
    /**
     * Counterpart of showLowMemory for checkSpace result 2, but only Back is handled on this form,
     * so capture cannot be started from it.
     */
    public void showLowStorage() {
        if(storageForm != null) storageForm = null;
        System.gc();
        storageForm = new Form("");
        
        if(quality == LEVEL_11)
            storageForm.append(strings.lowMemoryMsg);
        else
            storageForm.append(strings.lowMemorySizeMsg);
        
        storageForm.addCommand(cmdContinue);
        storageForm.addCommand(cmdBack);
        storageForm.setCommandListener(this);
        display.setCurrent(storageForm);
    }
    
    // =========================================================================
    // Camera control
    // =========================================================================
    
    public void startCamera() {
        if(settingsStore == null) 
            settingsStore = new SettingsStore();
        
        // The snapshot command carries the current quality in its last byte.
        snapshotCommand[2] = (byte)quality;
        
        if(captureThread == null) {
            captureThread = new CameraController(this, "0", 
                Integer.toString(captureBaud), frameBuffer);
            captureThread.start();
            
            // After starting a new controller, waits up to 500 ms on this object's monitor before
            // going on; a notify on this object would end the wait early.
            try {
                synchronized(this) {
                    wait(500);
                }
            } catch (Exception e) {}
        }
        
        if(previewCanvas == null) 
            initPreviewCanvas();
        
        // The shutter sound is created only here and onPhotoData plays it, so a snapshot depends
        // on startCamera having run.
        if(shutterSound == null) 
            shutterSound = new AlertTypeMoto("Cameo/camera.mid");
    }
    
    /**
     * Wait action ACTION_SNAPSHOT. Freezes the live view by setting capturing, marks any earlier
     * photo unloaded, and removes Capture and Back so they cannot be pressed until onPhotoData
     * adds Save and Retake.
     */
    public void onResumeCapture() {
        capturing = true;
        
        if(previewCanvas.photo != null)
            previewCanvas.photo.loaded = false;
        
        previewCanvas.removeCommand(cmdCapture);
        previewCanvas.removeCommand(cmdBack);
        captureThread.requestSnapshot(snapshotCommand, 0);
    }
    
    /**
     * Starts the live stream with the current light frequency and rate; frames then arrive through
     * onImageData, which shows the preview when it is not current.
     */
    public void beginCapture() {
        capturing = false;
        captureThread.startCapture(captureCommand, lightFreq, rateFreq);
    }
    
    public void pauseCapture() {
        if(captureThread != null)
            captureThread.requestRelease();
        capturing = true;
    }
    
    /**
     * capturing is set before the controller is cancelled so frames or errors arriving meanwhile
     * are ignored.
     */
    public void suspendCapture() {
        capturing = true;
        if(captureThread != null)
            captureThread.cancel();
    }
    
    /**
     * Clearing the reference makes the next startCamera build and start a new controller.
     */
    public void destroyCapture() {
        if(captureThread != null) {
            captureThread.requestShutdown();
            captureThread = null;
        }
        capturing = true;
    }
    
    /**
     * Retake after a captured photo. When the preview is on screen it is redrawn with the
     * please-wait OSD and the stream restarted directly; otherwise beginCapture restarts it and
     * the first frame brings the preview back through onImageData.
     */
    protected void captureAgain() {
        capturing = false;
        previewCanvas.screenOnCount = 0;
        idle = true;
        
        if(previewCanvas.isShown()) {
            previewCanvas.setFullRedraw();
            previewCanvas.setOSDMessage(strings.pleaseWaitMsg);
            previewCanvas.setOSDHeader(strings.liveViewLabel);
            previewCanvas.repaint();
            previewCanvas.serviceRepaints();
            captureThread.startCapture(captureCommand, lightFreq, rateFreq);
        } else {
            beginCapture();
        }
    }
    
    // =========================================================================
    // Camera event handlers
    // =========================================================================
    
    public void onStatus(int id, String text, int size) {
        // Handles status events by id; size carries an id-specific code where 0 means no error.
        // Error texts go to cameraForm with mainList as the next screen.
        switch(id) {
            case 1:
                if(size != 0) {
                    showMessage(mainList, strings.cameraTitle, strings.cameraNotFoundMsg, null, 0);
                }
                break;
            case 2:
                if(capturing == false) {
                    // Render errors are reported only while the live view streams: code 7 shows
                    // the plain message, other nonzero codes append the text argument.
                    if(size == LEVEL_7_ALT) {
                        showMessage(mainList, strings.cameraTitle, strings.renderErrorMsg, null, 0);
                    } else if(size != 0) {
                        showMessage(mainList, strings.cameraTitle,  
                            strings.renderErrorMsg + "\n" + text, null, 0);
                    }
                }
                break;
            case 6:
                // Code 10 is reported as a photo that is too large, any other nonzero code as an
                // incomplete photo.
                if(size == 10) {
                    showMessage(mainList, strings.cameraTitle, 
                        strings.captureErrorLabel + "\n" + strings.photoTooLargeMsg, null, 0);
                } else if(size != 0) {
                    showMessage(mainList, strings.cameraTitle, 
                        strings.captureErrorLabel + strings.photoIncompleteMsg, null, 0);
                }
                break;
            case 10:
                // The controller has ended. Clearing the reference lets startCamera and
                // askLightFrequency build a new one.
                captureThread = null;
                break;
            case 11:
                // Codes 8 and 4 drop the preview canvas. The message is then skipped when the live
                // view is not streaming, unless the light-frequency query from settings is what
                // opened the connection.
                if(size == 8 || size == 4) {
                    if(previewCanvas != null) {
                        previewCanvas.release();
                        previewCanvas = null;
                    }
                    if(capturing == true && fromSettings == false) {
                        break;
                    }
                    showMessage(mainList, strings.cameraTitle, strings.cameraConnectMsg, null, 0);
                }
                break;
            case 13:
                if(size == 4) {
                    if(previewCanvas != null) {
                        previewCanvas.release();
                        previewCanvas = null;
                    }
                    if(capturing == true && fromSettings == false) {
                        break;
                    }
                    showMessage(mainList, strings.cameraTitle, strings.cameraNotFoundMsg, null, 0);
                }
                break;
            case 16:
                // Reply to requestLightFrequency. Only 50 and 60 are accepted; the menu then opens
                // with that value marked.
                if(size == FREQ_50 || size == FREQ_60) {
                    lightFreq = size;
                    showLightMenu();
                } else {
                    showMessage(mainList, "Freq Light Error", "Invalid Freq=" + size, null, 0);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Frames are drawn only with status 0 while streaming. If the preview is not current,
     * resumePreview shows it, which is how the live view reappears after Back on cameoForm or OK
     * on memoryForm.
     */
    public void onImageData(byte[] jpeg, int length, int status) {
        if(status == 0 && capturing == false) {
            previewCanvas.appendData(strings.liveViewLabel, jpeg, length, true);
            if(previewCanvas.isShown()) {
                previewCanvas.repaint();
            } else {
                resumePreview();
            }
        }
    }
    
    /**
     * Result of the snapshot. The hourglass is drawn on the wait canvas before the preview is
     * shown. On success the photo is named from the current fileIndex and Save and Retake are
     * added; the counter itself only advances when the photo is saved.
     */
    public void onPhotoData(byte[] jpeg, int length, int status) {
        shutterSound.playSound(Display.getDisplay(this));
        
        if(hourglassIcon == null) {
            try {
                hourglassIcon = Image.createImage("/Cameo/hourglass.png");
            } catch(Exception ignored) {}
        }
        
        waitCanvas.setHeaderText(strings.cameraTitle);
        waitCanvas.setPendingImage(hourglassIcon);
        waitCanvas.repaint();
        waitCanvas.serviceRepaints();
        
        if(length != 0 && status == 0) {
            String name = buildFileName();
            previewCanvas.addCommand(cmdSave);
            previewCanvas.addCommand(cmdRetake);
            previewCanvas.setCommandListener(this);
            previewCanvas.appendData(name, jpeg, length, false);
            previewCanvas.setOSDHeader(previewCanvas.photo.getName());
        }
        display.setCurrent(previewCanvas);
    }
    
    // =========================================================================
    // Command action handler
    // =========================================================================
    
    public void commandAction(Command cmd, Displayable d) {
        // Dispatches on the screen d: Exit on the main list and the battery check come first, then
        // one branch per screen. The long else-if chain ends with the branch for a select on
        // mainList, reached only when the command is cmdSelect or SELECT_COMMAND and d is
        // mainList; every other screen falls into the branch before it.
        int i = 0;
        String text = null;
        
        if(appState == 0) return;
        
        idle = false;
        
        if(cmd == cmdExit && d == mainList) {
            destroyApp(true);
            notifyDestroyed();
            return;
        }
        
        // A battery status of 1 on any screen but exitForm drops the command and shows the exit
        // form instead.
        if(d != exitForm && PhotoMessageService.getBatteryStatus() == 1) {
            showExitConfirm();
            return;
        }
        
        // OK exits. Any other command leaves the form showing.
        if(d == exitForm) {
            if(cmd == cmdOk) {
                destroyApp(true);
                notifyDestroyed();
                return;
            }
        } else if(d == previewCanvas) {
            // Capture freezes the viewfinder and takes a snapshot through onResumeCapture.
            if(cmd == cmdCapture) {
                // capturing is set first so onImageData ignores frames still in flight while the
                // snapshot is taken.
                capturing = true;
                waitCanvas.setHeaderText(strings.cameraTitle);
                waitCanvas.setBodyText(strings.holdStillMsg);
                returnDisplayable = previewCanvas;
                showWaitCanvas();
                waitCanvas.serviceRepaints();
                waitCanvas.setPendingAction(ACTION_SNAPSHOT);
            } else if(cmd == cmdBack) {
                suspendCapture();
                previewCanvas.release();
                showMainMenu();
            } else if(cmd == cmdSave) {
                waitCanvas.setHeaderText(strings.cameraTitle);
                waitCanvas.setBodyText(strings.savingLabel);
                returnDisplayable = mainList;
                showWaitCanvas();
                waitCanvas.serviceRepaints();
                waitCanvas.setPendingAction(ACTION_SAVE);
            } else if(cmd == cmdRetake || cmd == cmdOk) {
                previewCanvas.removeCommand(cmdSave);
                previewCanvas.removeCommand(cmdRetake);
                previewCanvas.addCommand(cmdCapture);
                previewCanvas.addCommand(cmdBack);
                previewCanvas.setCommandListener(this);
                captureAgain();
            }
        } else if(d == cameoForm) {
            // Sends the photo still held by the preview canvas; on success the send action returns
            // to cameoForm.
            if(cmd == cmdSend) {
                returnDisplayable = cameoForm;
                waitCanvas.setHeaderText(strings.cameraTitle);
                showWaitCanvas();
                waitCanvas.serviceRepaints();
                waitCanvas.setPendingAction(ACTION_SEND_SHOT);
            } else if(cmd == cmdBack) {
                // After a save, Back checks space and returns to the viewfinder, while Send sends
                // the saved photo.
                int capacity = checkSpace();
                if(capacity == 0) {
                    beginCapture();
                } else if(capacity == 1) {
                    showLowMemory();
                } else if(capacity == 2) {
                    showLowStorage();
                }
            }
        } else if(d == settingsList) {
            // Any command other than select returns to the main menu.
            if(cmd != cmdSelect && cmd != List.SELECT_COMMAND) {
                display.setCurrent(mainList);
            } else {
                menuChoice = settingsList.getSelectedIndex();
                returnDisplayable = settingsList;
                switch(menuChoice) {
                    case OPT_0:
                        showQualityList();
                        break;
                    case OPT_1:
                        showExposureMenu();
                        break;
                    case OPT_2:
                        // 0 means the frequency is unknown, so the camera is asked first. The
                        // reply arrives as onStatus id 16 and opens the menu.
                        if(lightFreq == 0) {
                            fromSettings = true;
                            waitCanvas.setHeaderText(strings.lightFreqLabel);
                            returnDisplayable = settingsList;
                            showWaitCanvas();
                            waitCanvas.serviceRepaints();
                            waitCanvas.setPendingAction(ACTION_LIGHT_FREQUENCY);
                        } else {
                            showLightMenu();
                        }
                        break;
                    default:
                        break;
                }
            }
        } else if((cmd != cmdSelect && cmd != List.SELECT_COMMAND) || d != mainList) {
            if(d == messageForm) {
                if(cmd == cmdYes) {
                    listLoaded = false;
                    // Yes clears listLoaded so the delete actions reread the album names; action 3
                    // deletes the shown photo and action 4 empties the album.
                    if(albumChoice == OPT_3) {
                        waitCanvas.setHeaderText(strings.albumTitle);
                        showWaitCanvas();
                        waitCanvas.serviceRepaints();
                        waitCanvas.setPendingAction(3);
                    } else if(albumChoice == OPT_4) {
                        returnDisplayable = welcomeForm;
                        waitCanvas.setHeaderText(strings.albumTitle);
                        showWaitCanvas();
                        waitCanvas.serviceRepaints();
                        waitCanvas.setPendingAction(4);
                    }
                } else {
                    showAlbumMenu(viewerCanvas.page.getName());
                }
            } else if(d == welcomeForm) {
                if(cmd == cmdBack) {
                    showMainMenu();
                }
            } else if(d == albumList) {
                // albumChoice is stored before the command is checked because the delete
                // confirmation on messageForm reads it later to choose between actions 3 and 4.
                // Any command other than select returns to the viewer.
                albumChoice = albumList.getSelectedIndex();
                if(cmd == cmdSelect || cmd == List.SELECT_COMMAND) {
                    returnDisplayable = albumList;
                    
                    switch(albumChoice) {
                        case OPT_0:
                            waitCanvas.setHeaderText(strings.albumTitle);
                            showWaitCanvas();
                            waitCanvas.serviceRepaints();
                            waitCanvas.setPendingAction(ACTION_SEND_PHOTO);
                            break;
                            
                        case OPT_1:
                            // The info form is rebuilt each time, and any command on it returns to
                            // the album menu.
                            resultForm = null;
                            resultForm = new Form(viewerCanvas.page.getName());
                            text = new String("\n\n\n\n  " + describePhoto(viewerCanvas.page));
                            resultForm.append(text);
                            resultForm.addCommand(cmdContinue);
                            resultForm.addCommand(cmdBack);
                            resultForm.setCommandListener(this);
                            display.setCurrent(resultForm);
                            break;
                            
                        case OPT_2:
                            showRenameForm();
                            break;
                            
                        case OPT_3:
                            text = new String(strings.deleteLeadText + "\n " 
                                + viewerCanvas.page.getName() + strings.deleteConfirmSuffix);
                            showListMessage(strings.deletePhotoTitle, text);
                            break;
                            
                        case OPT_4:
                            returnDisplayable = mainList;
                            showListMessage(strings.deletePhotoTitle, strings.deleteAllConfirmMsg);
                            break;
                            
                        case OPT_5:
                            showWallpaperQuestion();
                            break;
                            
                        case OPT_6:
                            showScreenSaverQuestion();
                            break;
                            
                        default:
                            break;
                    }
                } else {
                    returnDisplayable = mainList;
                    display.setCurrent(viewerCanvas);
                }
            } else if(d == cameraForm) {
                display.setCurrent(returnDisplayable);
            } else if(d == waitCanvas) {
                if(cmd == cmdBack) {
                    if(waitCanvas.paused) {
                        return;
                    }
                    
                    // A streaming live view is suspended before returnDisplayable is shown.
                    if(capturing == false) {
                        suspendCapture();
                    }
                    display.setCurrent(returnDisplayable);
                }
            } else if(d == qualityList) {
                returnDisplayable = settingsList;
                if(cmd != cmdSelect && cmd != List.SELECT_COMMAND) {
                    // Leaving the list with Back applies the chosen quality to the snapshot command
                    // and persists it.
                    if(cmd == cmdBack) {
                        snapshotCommand[2] = (byte)quality;
                        saveSettings();
                        display.setCurrent(returnDisplayable);
                    }
                } else {
                    // Selecting a row sets quality at once and rebuilds the list to move the radio
                    // mark, e.g. row 0 sets 11; only Back copies it into the snapshot command and
                    // persists it.
                    switch(qualityList.getSelectedIndex()) {
                        case 0:
                            quality = LEVEL_11;
                            break;
                        case 1:
                            quality = LEVEL_5;
                            break;
                        case 2:
                            quality = LEVEL_1;
                            break;
                        case 3:
                            quality = LEVEL_9;
                            break;
                        default:
                            break;
                    }
                    showQualityList();
                }
            } else if(d == lightList) {
                returnDisplayable = settingsList;
                if(cmd != cmdSelect && cmd != List.SELECT_COMMAND) {
                    if(cmd == cmdBack) {
                        // Only a real change is applied: row 0 with 60 stored becomes 50, row 1
                        // with 50 stored becomes 60. When nothing changed and the frequency was
                        // just read for this menu, lightFreq goes back to 0 so the camera is asked
                        // again next time.
                        i = lightList.getSelectedIndex();
                        if(i == 0 && lightFreq == 60) {
                            lightFreq = 50;
                            lightChanged = true;
                        } else if(i == 1 && lightFreq == 50) {
                            lightFreq = 60;
                            lightChanged = true;
                        }
                        
                        if(lightChanged) {
                            saveSettings();
                        } else if(fromSettings) {
                            fromSettings = false;
                            lightFreq = 0;
                        }
                        
                        display.setCurrent(returnDisplayable);
                    }
                } else {
                    switch(lightList.getSelectedIndex()) {
                        case 0:
                            // Selecting a row only moves the radio mark. The frequency changes
                            // when the list is left with cmdBack.
                            lightList.set(0, strings.freq50Label, selectedRadio);
                            lightList.set(1, strings.freq60Label, emptyRadio);
                            lightList.setSelectedIndex(0, true);
                            break;
                        case 1:
                            lightList.set(0, strings.freq50Label, emptyRadio);
                            lightList.set(1, strings.freq60Label, selectedRadio);
                            lightList.setSelectedIndex(1, true);
                            break;
                        default:
                            break;
                    }
                }
            } else if(d == rateList) {
                returnDisplayable = settingsList;
                if(cmd != cmdSelect && cmd != List.SELECT_COMMAND) {
                    if(cmd == cmdBack) {
                        // Row 0 sets 25 and row 1 sets 12 when the stored value differs or is
                        // still 0, e.g. row 1 with rateFreq 0 gives 12. The new rate reaches the
                        // next startCapture call and is not saved.
                        i = rateList.getSelectedIndex();
                        if(i == 0 && (rateFreq == 12 || rateFreq == 0)) {
                            rateFreq = 25;
                            rateChanged = true;
                        } else if(i == 1 && (rateFreq == 25 || rateFreq == 0)) {
                            rateFreq = 12;
                            rateChanged = true;
                        }
                        display.setCurrent(returnDisplayable);
                    }
                } else {
                    switch(rateList.getSelectedIndex()) {
                        case 0:
                            rateList.set(0, strings.normalLightLabel, selectedRadio);
                            rateList.set(1, strings.lowLightLabel, emptyRadio);
                            rateList.setSelectedIndex(0, true);
                            break;
                        case 1:
                            rateList.set(0, strings.normalLightLabel, emptyRadio);
                            rateList.set(1, strings.lowLightLabel, selectedRadio);
                            rateList.setSelectedIndex(1, true);
                            break;
                        default:
                            break;
                    }
                }
            } else if(d == photoList) {
                if(cmd != cmdSelect && cmd != List.SELECT_COMMAND) {
                    viewerFromList = false;
                    display.setCurrent(mainList);
                } else {
                    selectedPhoto = photoList.getSelectedIndex();
                    viewerCanvas.savedIndex = selectedPhoto - 1;
                    
                    if(viewerCanvas.page != null)
                        viewerCanvas.page.loaded = false;
                    
                    waitCanvas.setHeaderText(strings.albumTitle);
                    showWaitCanvas();
                    waitCanvas.serviceRepaints();
                    waitCanvas.setPendingAction(7);
                }
            } else if(d == renameForm) {
                // OK submits the name, while Cancel returns to the album menu.
                if(cmd != cmdOk && cmd != List.SELECT_COMMAND) {
                    showAlbumMenu(viewerCanvas.page.getName());
                } else {
                    // Status 0 covers both an unchanged name and a successful rename and returns
                    // to the album menu; 1 and 10 report an invalid name and come back to
                    // renameForm; 11 to 13 report full memory and return to the album menu.
                    int status = validateName(nameField.getString().trim());
                    
                    if(status == 0) {
                        showAlbumMenu(viewerCanvas.page.getName());
                    } else if(status != 1 && status != 10) {
                        showMessage(albumList, strings.albumTitle, strings.memoryFullMsg, null, 0);
                    } else {
                        showMessage(renameForm, strings.albumTitle, strings.invalidNameMsg, null, 0);
                    }
                }
            } else if(d == sizeForm) {
                if(cmd == cmdYes) {
                    // More than 60000 bytes must remain after the photo length, e.g. 100000 free
                    // and a 30000-byte photo leave 70000, so the action is queued; setWallpaper
                    // checks the same limit again when it runs.
                    if(PhotoMessageService.getSizeAvailable() 
                            - viewerCanvas.page.getLength() > SPACE_60K) {
                        waitCanvas.setHeaderText(" ");
                        text = new String("\n\n\n" + strings.pleaseWaitMsg + "\n\n" + strings.setWallpaperLabel);
                        waitCanvas.setBodyText(text);
                        showWaitCanvas();
                        waitCanvas.serviceRepaints();
                        waitCanvas.setPendingAction(ACTION_WALLPAPER);
                    } else {
                        showCameraMessage("", strings.wallpaperFailedLabel + strings.noFreeSpaceMsg);
                    }
                } else {
                    showAlbumMenu(viewerCanvas.page.getName());
                }
            } else if(d == lowSizeForm) {
                if(cmd == cmdYes) {
                    if(PhotoMessageService.getSizeAvailable() 
                            - viewerCanvas.page.getLength() > SPACE_60K) {
                        waitCanvas.setHeaderText(" ");
                        text = new String("\n\n\n" + strings.pleaseWaitMsg + "\n\n" + strings.setScreenSaverLabel);
                        waitCanvas.setBodyText(text);
                        showWaitCanvas();
                        waitCanvas.serviceRepaints();
                        waitCanvas.setPendingAction(ACTION_SCREENSAVER);
                    } else {
                        showCameraMessage("", strings.screenSaverFailedLabel + strings.noFreeSpaceMsg);
                    }
                } else {
                    showAlbumMenu(viewerCanvas.page.getName());
                }
            } else if(d == resultForm) {
                display.setCurrent(albumList);
            } else if(d == memoryForm) {
                if(cmd == cmdBack) {
                    showMainMenu();
                } else if(cmd == cmdOk) {
                    // OK captures anyway despite low space; Back returns to the main menu.
                    beginCapture();
                }
            } else if(d == storageForm) {
                if(cmd == cmdBack) {
                    showMainMenu();
                }
            } else if(d == logForm) {
                if(cmd == cmdCancel) {
                    showMainMenu();
                } else {
                    clearLog();
                }
            } else if(d == viewerCanvas) {
                // Stop halts the slideshow timer, resets panning and unloads the page before
                // handing the canvas its ACTION_PREV step and repainting.
                if(cmd == cmdStop) {
                    if(viewerCanvas.timer != null) {
                        viewerCanvas.stopRepaintTimer();
                    }
                    viewerCanvas.offsetX = viewerCanvas.offsetY = 0;
                    
                    if(viewerCanvas.page != null)
                        viewerCanvas.page.loaded = false;
                    
                    viewerCanvas.setPendingAction(PlayCanvas.ACTION_PREV);
                    viewerCanvas.repaint();
                    viewerCanvas.serviceRepaints();
                } else if(cmd == cmdOptions) {
                    if(viewerMode == MODE_ALBUM) {
                        showAlbumMenu(viewerCanvas.page.getName());
                    }
                } else if(cmd == cmdBack) {
                    // In album or slideshow mode Back stops the timer. If the viewer was opened
                    // from the photo list and photos remain, the shown photo's row is reselected
                    // and the list shown again; otherwise the position is reset so the next album
                    // or slideshow starts from the beginning.
                    if(viewerCanvas.page != null)
                        viewerCanvas.page.loaded = false;
                    
                    if(viewerMode == MODE_ALBUM || viewerMode == MODE_VIEWER) {
                        if(viewerCanvas.timer != null)
                            viewerCanvas.stopRepaintTimer();
                        
                        if(viewerFromList && viewerCanvas.index != 0) {
                            photoList.setSelectedIndex(viewerCanvas.savedIndex, true);
                            refreshPhotoList();
                        } else {
                            viewerCanvas.started = false;
                            viewerCanvas.savedIndex = -1;
                            showMainMenu();
                        }
                        System.gc();
                    }
                } else if(cmd == cmdReplay) {
                    // Replay restarts the slideshow from the first photo: savedIndex -1 means the
                    // next step loads element 0. Stop replaces Replay and the timer restarts at
                    // 5000 ms.
                    viewerCanvas.started = false;
                    
                    if(viewerCanvas.page != null)
                        viewerCanvas.page.loaded = false;
                    
                    viewerCanvas.repaint();
                    viewerCanvas.serviceRepaints();
                    viewerCanvas.savedIndex = -1;
                    viewerCanvas.removeCommand(cmdReplay);
                    viewerCanvas.addCommand(cmdStop);
                    viewerCanvas.startRepaintTimer(5000);
                }
            }
        } else {
            // viewerMode comes straight from the row number, so the row order in showMainMenu
            // decides the mode. Camera, album and slideshow go through the wait canvas with action
            // codes equal to their mode values.
            viewerMode = mainList.getSelectedIndex();
            returnDisplayable = mainList;
            
            if(viewerCanvas == null) {
                initViewer();
            }
            
            switch(viewerMode) {
                case MODE_MAIN:
                    waitCanvas.setHeaderText(strings.liveViewLabel);
                    returnDisplayable = mainList;
                    showWaitCanvas();
                    waitCanvas.serviceRepaints();
                    waitCanvas.setPendingAction(0);
                    break;
                case MODE_ALBUM:
                    waitCanvas.setHeaderText(strings.albumTitle);
                    returnDisplayable = mainList;
                    showWaitCanvas();
                    waitCanvas.serviceRepaints();
                    waitCanvas.setPendingAction(MODE_ALBUM);
                    break;
                case MODE_VIEWER:
                    waitCanvas.setHeaderText(strings.slideshowTitle);
                    viewerFromList = false;
                    returnDisplayable = mainList;
                    showWaitCanvas();
                    waitCanvas.serviceRepaints();
                    waitCanvas.setPendingAction(MODE_VIEWER);
                    break;
                case MODE_SETTINGS:
                    showSettingsMenu();
                    break;
                case MODE_EXIT:
                    display.setCurrent(logForm);
                    break;
                default:
                    break;
            }
        }
    }
    
    // =========================================================================
    // Photo list loading
    // =========================================================================
    
    public int loadPhotoList() {
        // Reads the stored image names only while listLoaded is false; otherwise it returns 0 and
        // keeps the current list. A null name list sets the count to 0 and returns 3. An empty
        // list leaves listLoaded false, so the next call reads again.
        String name = null;
        int i = 0;
        
        if(listLoaded == false) {
            Vector images = CamImage.getCamImageList();
            if(images == null) {
                viewerCanvas.index = 0;
                return 3;
            } else {
                viewerCanvas.index = images.size();
                
                if(viewerCanvas.index != 0) {
                    int[] sorted = sortIndexes(images);
                    photoList = new List(strings.albumTitle, List.IMPLICIT);
                    photoList.addCommand(cmdSelect);
                    photoList.addCommand(cmdBack);
                    photoList.setCommandListener(this);
                    
                    if(photoNames != null) {
                        photoNames.removeAllElements();
                    } else {
                        photoNames = new Vector(viewerCanvas.index);
                    }
                    // Walking the sorted order backwards puts the highest key in row 0. photoNames
                    // keeps the full names, while the list shows each without its first four
                    // characters, e.g. N007Pic007_ is shown from Pic007_ on.
                    for(i = viewerCanvas.index - 1; i >= 0; i--) {
                        name = (String)images.elementAt(sorted[i]);
                        if(name != null) {
                            photoList.append(name.substring(4), null); 
                            photoNames.addElement(name);
                        }
                    }
                    listLoaded = true; 
                }
            }
        }
        return 0;
    }
    
    /**
     * Sorts index positions, leaving images in its own order. Keys are the three characters after
     * the first; for names from buildFileName these are the zero-padded counter, so string order
     * equals numeric order, e.g. 007 before 012.
     */
    private int[] sortIndexes(Vector images) {
        int[] indices = new int[images.size()];
        int i = 0;
        int j = 0;
        int temp = 0;
        
        for(i = 0; i < images.size(); i++) {
            indices[i] = i;
        }
        
        // Bubble sort on characters 1..3 of each image name
        for(i = images.size(); --i >= 0;) {
            for(j = 0; j < i; j++) {
                String a = ((String)images.elementAt(indices[j])).substring(1, 4);
                String b = ((String)images.elementAt(indices[j + 1])).substring(1, 4);
                if(a.compareTo(b) > 0) {
                    temp = indices[j];
                    indices[j] = indices[j + 1];
                    indices[j + 1] = temp;
                }
            }
        }
        
        return indices;
    }
    
    // =========================================================================
    // Private methods
    // =========================================================================
    
    private boolean sendPhoto(byte[] jpeg, int size) {
        // Returns true only when PhotoMessageService.send returns normally. Failures go to
        // cameraForm through showCameraMessage, whose OK returns to the returnDisplayable set
        // before the send; a PhotoMessageException is shown as a low-memory message.
        boolean result = false;
        try {
            PhotoMessageService.send(jpeg, size);
            result = true;
        } catch(NullPointerException npe) {
            showCameraMessage("", npe.getMessage());
        } catch(PhotoMessageException pme) {
            showCameraMessage("", strings.lowMemorySendMsg);
        } catch(Exception e) {
            showCameraMessage("", e.getMessage());
        }
        return result;
    }
    
    // Looks for the JPEG end marker (FF D9) near the end of the buffer
    private int findJpegEnd(byte[] data) {
        // Checks only the last five positions, stepping backwards, and returns the length up to
        // and including D9; e.g. a 1000-byte array with FF at 998 and D9 at 999 gives 1000. -1
        // means no marker in that window.
        int size = data.length;
        for (int i = size - 1; i > size - 6; i--) {
            if (data[i] == (byte) 0xD9 && data[i - 1] == (byte) 0xFF) {
                return i + 1;
            }
        }
        return -1;
    }
    
    public void releaseViewer() {
        if(viewerCanvas != null)
            viewerCanvas.resetAll();
    }
    
    /**
     * First call: gets the Display, loads the main-list icons, starts a camera controller and
     * shows the main menu before marking the midlet running. Later calls resume the screen saved
     * by pauseApp, sending the main list through showMainMenu, which builds it if needed.
     */
    public void startApp() {
        if(appState == 0) {
            display = Display.getDisplay(this);
            
            try {
                cameraIcon = Image.createImage("/Cameo/camera.png");
                walletIcon = Image.createImage("/Cameo/wallet.png");
                slideshowIcon = Image.createImage("/Cameo/slideshow.png");
                utilsIcon = Image.createImage("/Cameo/utils.png");
            } catch(Exception ignored) {}
            
            captureThread = new CameraController(this, "0", 
                Integer.toString(captureBaud), frameBuffer);
            captureThread.start();
            
            showMainMenu();
            appState = 1;
        } else {
            if(pausedDisplayable == mainList)
                showMainMenu();
            else
                display.setCurrent(pausedDisplayable);
        }
    }
    
    /**
     * Saves the current screen and leaves the camera resumable. On the wait canvas the camera is
     * suspended and the resume screen becomes the main list. On the preview a queued wait action
     * is cancelled; a streaming preview is torn down, while a captured photo stays with its name
     * restored in the OSD header. A slideshow has its timer stopped.
     */
    public void pauseApp() {
        if(appState == 0) 
            return;
        
        pausedDisplayable = display.getCurrent();
        
        if(pausedDisplayable == waitCanvas) {
            suspendCapture();
            pausedDisplayable = mainList;
        } else if(pausedDisplayable == previewCanvas) {
            if(waitCanvas != null)
                waitCanvas.cancelAction();
            
            if(capturing == false) {
                suspendCapture();
                pausedDisplayable = mainList;
                previewCanvas.release();
                previewCanvas = null;
            } else {
                previewCanvas.setOSDHeader(previewCanvas.photo.getName());
            }
        } else if (pausedDisplayable == viewerCanvas) {
            viewerCanvas.stopRepaintTimer();
        }
    }
    
    /**
     * Closes an open record store, marks the midlet stopped so commandAction ignores later
     * commands, shuts down the controller and resets the viewer.
     */
    public void destroyApp(boolean unconditional) {
        if(recordStore != null) {
            qualityList = null;
            try {
                recordStore.closeRecordStore();
            } catch(Exception e) {}
        }
        
        appState = 0;
        destroyCapture();
        releaseViewer();
    }
    
    /**
     * Rebuilt on every call so the radio marks follow quality: 11 marks the small row, any other
     * value the normal row.
     */
    private void showQualityList() {
        if(qualityList != null) qualityList = null;
        
        qualityList = new List(strings.photoSizeLabel, List.IMPLICIT);
        
        if(quality == LEVEL_11) {
            qualityList.append(strings.smallLabel, selectedRadio);
            qualityList.append(strings.normalLabel, emptyRadio);
            qualityList.setSelectedIndex(0, true);
        } else {
            qualityList.append(strings.smallLabel, emptyRadio);
            qualityList.append(strings.normalLabel, selectedRadio);
            qualityList.setSelectedIndex(1, true);
        }
        
        qualityList.addCommand(cmdSelect);
        qualityList.addCommand(cmdBack);
        qualityList.setCommandListener(this);
        display.setCurrent(qualityList);
    }
    
    /**
     * Built once: 50 marks the first row, and any other value, including 0, marks the second.
     */
    private void showLightMenu() {
        if(lightList == null) {
            lightList = new List(strings.lightFreqLabel, List.IMPLICIT);
            
            if(lightFreq == 50) {
                lightList.append(strings.freq50Label, selectedRadio);
                lightList.append(strings.freq60Label, emptyRadio);
                lightList.setSelectedIndex(0, true);
            } else {
                lightList.append(strings.freq50Label, emptyRadio);
                lightList.append(strings.freq60Label, selectedRadio);
                lightList.setSelectedIndex(1, true);
            }
            
            lightList.addCommand(cmdSelect);
            lightList.addCommand(cmdBack);
            lightList.setCommandListener(this);
        }
        display.setCurrent(lightList);
    }
    
    /**
     * Built once: rateFreq 0 counts as 25, so the normal light row is marked until low light has
     * been chosen.
     */
    private void showExposureMenu() {
        if(rateList == null) {
            rateList = new List(strings.lowLightSettingLabel, List.IMPLICIT);
            
            int exposure = (rateFreq == 0) ? 25 : rateFreq;
            
            if(exposure == 25) {
                rateList.append(strings.normalLightLabel, selectedRadio);
                rateList.append(strings.lowLightLabel, emptyRadio);
                rateList.setSelectedIndex(0, true);
            } else {
                rateList.append(strings.normalLightLabel, emptyRadio);
                rateList.append(strings.lowLightLabel, selectedRadio);
                rateList.setSelectedIndex(1, true);
            }
            
            rateList.addCommand(cmdSelect);
            rateList.addCommand(cmdBack);
            rateList.setCommandListener(this);
        }
        display.setCurrent(rateList);
    }
    
    /**
     * Names are the size letter, the counter, Pic, the counter again, an underscore, the
     * three-letter month and the unpadded day of month with .jpg; e.g. quality 5 and fileIndex 7
     * on day 4 give N007Pic007_, the month and 4.jpg. The counter is padded to three digits, so
     * 1000 keeps all four.
     */
    protected String buildFileName() {
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DATE);
        StringBuffer datePart = null;
        StringBuffer fileFrag = null;
        StringBuffer result = null;
        
        switch(cal.get(Calendar.MONTH)) {
            case 0:
                datePart = new StringBuffer("JAN");
                break;
            case 1:
                datePart = new StringBuffer("FEB");
                break;
            case 2:
                datePart = new StringBuffer("MAR");
                break;
            case 3:
                datePart = new StringBuffer("APR");
                break;
            case 4:
                datePart = new StringBuffer("MAY");
                break;
            case 5:
                datePart = new StringBuffer("JUN");
                break;
            case 6:
                datePart = new StringBuffer("JUL");
                break;
            case 7:
                datePart = new StringBuffer("AUG");
                break;
            case 8:
                datePart = new StringBuffer("SEP");
                break;
            case 9:
                datePart = new StringBuffer("OCT");
                break;
            case 10:
                datePart = new StringBuffer("NOV");
                break;
            case 11:
                datePart = new StringBuffer("DEC");
                break;
            default:
                break;
        }
        datePart.append(day).append(".jpg");
        
        String idxStr = Integer.toString(fileIndex);
        String idxFrag = null;
        
        if(fileIndex < 10) 
            idxFrag = "00" + idxStr;
        else if(fileIndex < 100) 
            idxFrag = "0" + idxStr;
        else 
            idxFrag = "" + idxStr;
        
        if(quality == LEVEL_5) 
            fileFrag = new StringBuffer("N");
        else 
            fileFrag = new StringBuffer("S");
        
        result = fileFrag
            .append(idxFrag)
            .append("Pic")
            .append(idxFrag)
            .append("_")
            .append(datePart.toString());
        
        return result.toString();
    }
    
    /**
     * The post-increment resets only values above 999: 999 becomes 1000, and the call after that
     * sets 1. The new value is persisted each time.
     */
    public void nextFileIndex() {
        if(fileIndex++ > 999) fileIndex = 1;
        saveSettings();
    }
    
    /**
     * Opens the store, overwrites record 1 when the store holds any record, then closes it and
     * clears the field. Nothing is added to an empty store; the SettingsStore constructor creates
     * record 1. Any exception is swallowed and leaves the old record.
     */
    public void saveSettings() {
        try {
            int count = 0;
            
            if(recordStore == null)
                recordStore = RecordStore.openRecordStore(STORE_NAME, true);
            
            count = recordStore.getNumRecords();
            byte[] data = settingsStore.serialize();
            
            if(count > 0)
                recordStore.setRecord(1, data, 0, data.length);
            
            recordStore.closeRecordStore();
            recordStore = null;
        } catch(Exception e) {}
    }
    
    /**
     * Strings are loaded first because every command label comes from them; cmdContinue has an
     * empty label.
     */
    private void initCommandSet() {
        initStrings();
        cmdOk = new Command(strings.okText, Command.OK, 1);
        cmdBack = new Command(strings.backText, Command.BACK, 2);
        cmdCancel = new Command(strings.cancelText, Command.CANCEL, 1);
        cmdExit = new Command(strings.exitText, Command.EXIT, 1);
        cmdYes = new Command(strings.yesText, Command.OK, 2);
        cmdNo = new Command(strings.noText, Command.BACK, 1);
        cmdOptions = new Command(strings.menuText, Command.SCREEN, 1);
        cmdSelect = new Command(strings.selectText, Command.SCREEN, 1);
        cmdNext = new Command(strings.nextText, Command.SCREEN, 1);
        cmdCapture = new Command(strings.captureText, Command.SCREEN, 1);
        cmdRetake = new Command(strings.ignoreText, Command.BACK, 2);
        cmdSave = new Command(strings.saveText, Command.SCREEN, 1);
        cmdSend = new Command(strings.sendText, Command.SCREEN, 1);
        cmdContinue = new Command("", Command.SCREEN, 1);
        cmdStop = new Command(strings.setupText, Command.SCREEN, 1);
        cmdReplay = new Command(strings.restartText, Command.SCREEN, 1);
    }
    
    /**
     * Picks the string set by the prefix of microedition.locale, with English as the default. If
     * the property is absent getProperty returns null and startsWith throws, which the catch also
     * turns into English.
     */
    private void initStrings() {
        try {
            String locale = System.getProperty("microedition.locale");
            System.getProperty("microedition.encoding");
            
            if(locale.startsWith("tr")) {
                strings = new TurkishStrings();
            } else if(locale.startsWith("bg")) {
                strings = new MessageBundle();
            } else if(locale.startsWith("hu")) {
                strings = new HungarianStrings();
            } else {
                strings = new EnglishStrings();
            }
        } catch(Exception e) {
            strings = new EnglishStrings();
        }
    }
    
    // Returns 0 when there is enough space, 1 when space is low, 2 when it is too low
    private int checkSpace() {
        // For quality 11, 80000 bytes free gives 1 and 70000 gives 2; for quality 5, 100000 gives
        // 1. Quality 1 or 9 gives 0, and the strict comparisons make exactly 75000 or 90000 give
        // 0.
        int result = 0;
        long available = PhotoMessageService.getSizeAvailable();
        
        if(quality == LEVEL_11) {
            if(available < SPACE_85K && available > SPACE_75K) {
                result = 1;
            } else if(available < SPACE_75K) {
                result = 2;
            }
        } else if(quality == LEVEL_5) {
            if(available < SPACE_110K && available > SPACE_90K) {
                result = 1;
            } else if(available < SPACE_90K) {
                result = 2;
            }
        }
        return result;
    }
    
    private void takePhoto() {
        // Writes a 50-byte frame with every byte set to 1 under the next file name, and advances
        // the counter only when saveImage returns 0. listLoaded is cleared first so the album
        // rereads its names.
        listLoaded = false;
        
        String name = buildFileName();
        Frame photo = new Frame(name);
        
        System.out.println("New image name:" + name);
        
        byte[] imageData = new byte[50];
        for(int i = 0; i < 50; i++) imageData[i] = 1;
        
        photo.setData(imageData);
        photo.setLength(imageData.length);
        
        if(saveImage(photo) == 0) 
            nextFileIndex();
        
        RecordStore.listRecordStores();
    }
    
    protected void initLogForm() {
        logForm = new Form("Log");
        logForm.addCommand(cmdCancel);
        logForm.addCommand(cmdRetake);
        logForm.setCommandListener(this);
    }
    
    /**
     * Every 80th entry, starting with the first, empties the form before appending, e.g. entries 0
     * to 79 accumulate and entry 80 starts afresh. Each entry is numbered with the running count.
     */
    protected void appendLog(String text) {
        int i = 0;
        if(logCount % 80 == 0) {
            for(i = logForm.size(); i > 0; i--)
                logForm.delete(i - 1);
        }
        logForm.append("\n" + Integer.toString(logCount) + ") " + text);
        logCount++;
    }
    
    /**
     * Deletes from the last item down so the remaining indexes stay valid, restarts numbering and
     * returns to the main menu.
     */
    protected void clearLog() {
        for(int i = logForm.size(); i > 0; i--) {
            logForm.delete(i - 1);
        }
        logCount = 0;
        display.setCurrent(mainList);
    }
    
    // =========================================================================
    // Actions run by the wait canvas
    // =========================================================================
    
    // Loads the photo list and starts the slideshow
    public void refreshAndShowList() {
        // Wait action 2. Same loading and error handling as refreshPhotoList, but a non-empty
        // album goes straight to the viewer with a 5000 ms timer instead of the list.
        int result = loadPhotoList();
        if(result != 0) {
            if(result == 3) {
                showMessage(mainList, "", strings.unrecoverableMsg, null, 0);
            } else {
                showMessage(mainList, "", 
                    ("Update List Error: result=" + result + '\n')
					+ lastError, null, 0);
            }
        } else {
            if(viewerCanvas.index == 0) {
                returnDisplayable = mainList;
                showWelcome();
            } else {
                showViewerAt(5000);
            }
        }
    }
    
    // Starts the camera and begins capturing if there is enough space
    private void captureAndRoute() {
        // Wait action 0. checkSpace runs after startCamera, and low space shows a form instead of
        // streaming, though memoryForm's OK still allows capture.
        startCamera();
        int spaceStatus = checkSpace();
        if(spaceStatus == 0) {
            beginCapture();
        } else if(spaceStatus == 1) {
            showLowMemory();
        } else if(spaceStatus == 2) {
            showLowStorage();
        }
    }
    
    // Saves the captured photo to the album
    private void finishCapture() {
        // Wait action ACTION_SAVE. The name is read before nextFileIndex advances and persists the
        // counter, and that happens before the write, so the number is used up even if the save
        // fails. Success clears listLoaded and shows cameoForm, from which the photo can be sent;
        // other results show the saving message with the code and lastError.
        String name = null;
        int saveResult = 0;
        
        name = previewCanvas.photo.getName();
        nextFileIndex();
        saveResult = saveImage(previewCanvas.photo);
        
        if(saveResult == 0) {
            listLoaded = false;
            showTitledMessage(name, 
                "\n\n " + strings.savedLabel + "\n " + name + "\n\n " + strings.sendPhotoPrompt);
        } else if(saveResult == 99) {
            if(quality == LEVEL_11) {
                showMessage(mainList, "", 
                    strings.lowMemoryMsg + saveResult, null, 0);
            } else {
                showMessage(mainList, "", 
                    strings.lowMemorySizeMsg + saveResult, null, 0);
            }
        } else if(saveResult == 88) {
            saveImage(previewCanvas.photo);
            showMessage(mainList, "", strings.unrecoverableMsg, null, 0);
        } else {
            showMessage(mainList, "", 
                (strings.savingMsg) + ":" + saveResult + '\n' + lastError, null, 0);
        }
    }
    
    // Deletes the shown photo and moves on to the next one
    private void deleteAndNext() {
        // Wait action 3. savedIndex is lowered by one before showNextPhoto adds it back, so the
        // viewer stays at the same position, which now holds the following photo; e.g. deleting
        // element 2 of 5 shows the new element 2, and deleting element 4 wraps to 0 in album mode.
        // An emptied album is cleared, numbering restarts and the alert returns to the welcome
        // form.
        int previousIndex = viewerCanvas.savedIndex - 1;
        deleteCurrentPhoto();
        if(viewerCanvas.index > 0) {
            returnDisplayable = viewerCanvas;
            viewerCanvas.savedIndex = previousIndex;
            showNextPhoto();
        } else {
            cleanupCapture();
            fileIndex = 1;
            saveSettings();
            returnDisplayable = welcomeForm;
        }
        showAlert(strings.albumTitle, strings.deletedPhotoMsg, 2500, AlertType.INFO, null);
    }
    
    // Deletes all photos and resets the file counter
    private void deleteAllPhotos() {
        // Wait action 4. The album is emptied through cleanupCapture and numbering restarts at 1
        // before the alert returns to the welcome form.
        listLoaded = false;
        cleanupCapture();
        fileIndex = 1;
        saveSettings();
        returnDisplayable = welcomeForm;
        showAlert(strings.albumTitle, strings.deletedAllMsg, 2500, AlertType.INFO, null);
    }
    
    // Asks the camera for its light frequency
    private void askLightFrequency() {
        // Wait action ACTION_LIGHT_FREQUENCY. Starts a controller when none exists, waiting up to
        // 500 ms as startCamera does, before sending the query.
        if(captureThread == null) {
            captureThread = new CameraController(this, "0", 
                Integer.toString(captureBaud), frameBuffer);
            captureThread.start();
            try {
                synchronized(this) {
                    wait(500);
                }
            } catch(Exception ignored) {}
        }
        // The reply arrives later as onStatus id 16.
        captureThread.requestLightFrequency();
    }
    
    public void cleanupCapture() {
        CamImage.cleanCamImage();
        viewerCanvas.reset();
    }
    
    /**
     * Advances savedIndex and loads that photo into frameBuffer, attached to viewerCanvas.page.
     * Past the end, slideshow mode parks savedIndex at the count, marks the show finished, stops
     * the timer and offers Replay, while album mode wraps to 0; e.g. with 3 photos, 2 becomes 3,
     * which ends a slideshow or shows element 0 in the album. An empty album is left alone.
     */
    public void showNextPhoto() {
        String name = null;
        CamImage cf = null;
        int fileLength = 0;
        
        if(viewerCanvas.index == 0) return;
        
        viewerCanvas.savedIndex++;
        viewerCanvas.offsetX = viewerCanvas.offsetY = 0;
        
        if(viewerCanvas.savedIndex >= viewerCanvas.index) {
            if(viewerMode == MODE_VIEWER) {
                viewerCanvas.savedIndex = viewerCanvas.index;
                viewerCanvas.started = true;
                viewerCanvas.page.loaded = false;
                viewerCanvas.stopRepaintTimer();
                viewerCanvas.removeCommand(cmdStop);
                viewerCanvas.addCommand(cmdReplay);
                viewerCanvas.repaint();
                return;
            }
            viewerCanvas.savedIndex = 0;
        }
        
        name = (String)photoNames.elementAt(viewerCanvas.savedIndex);
        viewerCanvas.label = name;
        
        if(name != null) {
            try {
                cf = CamImage.openCamImage(name, false);
                fileLength = cf.readCamImage(frameBuffer, 0);
                
                if(viewerCanvas.page == null) 
                    viewerCanvas.page = new Frame(name);
                else 
                    viewerCanvas.page.setName(name);
                
                viewerCanvas.page.setData(frameBuffer);
                viewerCanvas.page.setLength(fileLength);
                viewerCanvas.page.loaded = true;
                cf.closeCamImage();
                cf = null;
            } catch(RecordStoreException rse) {
                // A read error closes the file, stops the timer and shows an alert that stays
                // until dismissed.
                if(cf != null)
                    cf.closeCamImage();
                viewerCanvas.stopRepaintTimer();
                cameraRelease();
                showAlert(strings.albumTitle, 
                    strings.photoErrorMsg + ":\n " + rse.getMessage(), -2, AlertType.ERROR, null);
            }
        } else {
            showMessage(returnDisplayable, strings.albumTitle, strings.photoErrorMsg, null, 0);
        }
    }
    
    /**
     * Mirror of showNextPhoto: stepping below 0 ends a slideshow at -1 and wraps the album to the
     * last element, e.g. with 3 photos 0 becomes 2.
     */
    public void showPrevPhoto() {
        String name = null;
        CamImage cf = null;
        int fileLength = 0;
        
        if(viewerCanvas.index == 0) return;
        
        viewerCanvas.savedIndex--;
        viewerCanvas.offsetX = viewerCanvas.offsetY = 0;
        
        if(viewerCanvas.savedIndex < 0) {
            if(viewerMode == MODE_VIEWER) {
                viewerCanvas.savedIndex = -1;
                viewerCanvas.started = true;
                viewerCanvas.page.loaded = false;
                viewerCanvas.stopRepaintTimer();
                viewerCanvas.removeCommand(cmdStop);
                viewerCanvas.addCommand(cmdReplay);
                viewerCanvas.repaint();
                return;
            }
            viewerCanvas.savedIndex = viewerCanvas.index - 1;
        }
        
        name = (String)photoNames.elementAt(viewerCanvas.savedIndex);
        viewerCanvas.label = name;
        
        if(name != null) {
            try {
                cf = CamImage.openCamImage(name, false);
                fileLength = cf.readCamImage(frameBuffer, 0);
                
                if(viewerCanvas.page == null) 
                    viewerCanvas.page = new Frame(name);
                else 
                    viewerCanvas.page.setName(name);
                
                viewerCanvas.page.setData(frameBuffer);
                viewerCanvas.page.setLength(fileLength);
                viewerCanvas.page.loaded = true;
                cf.closeCamImage();
                cf = null;
            } catch(Exception e) {
                if(cf != null)
                    cf.closeCamImage();
                viewerCanvas.stopRepaintTimer();
                cameraRelease();
                showAlert(strings.albumTitle, 
                    strings.photoErrorMsg + ":\n " + e.getMessage(), -2, AlertType.ERROR, null);
            }
        } else {
            showMessage(returnDisplayable, strings.albumTitle, strings.photoErrorMsg, null, 0);
        }
    }
    
    // Returns 0 if the name is unchanged, 1 if it is empty or has invalid characters,
    // otherwise the result of renamePhoto()
    public int validateName(String rawName) {
        // Allowed characters are a to z, '@' and A to Z, digits, '.' and '_'; a space or '-' gives
        // 1. Text over 28 characters is cut to 28 before the check, and the name passed on is the
        // page's prefix followed by the text.
        String trimmed = null;
        int result = 0;
        int i = 0;
        
        trimmed = rawName.trim();
        
        if(trimmed.compareTo(viewerCanvas.page.getName()) == 0) {
            return 0;
        }
        
        if(trimmed.length() > MAX_NAME_LENGTH) {
            trimmed = trimmed.substring(0, MAX_NAME_LENGTH);
        } else if(trimmed.length() == 0) {
            return 1;
        }
        
        for(i = 0; i < trimmed.length(); i++) {
            if((trimmed.charAt(i) < 'a' || trimmed.charAt(i) > 'z') 
                    && (trimmed.charAt(i) < '@' || trimmed.charAt(i) > 'Z') 
                    && (trimmed.charAt(i) < '0' || trimmed.charAt(i) > '9') 
                    && (trimmed.charAt(i) != '.') && (trimmed.charAt(i) != '_')) {
                return 1;
            }
        }
        
        result = renamePhoto("" + viewerCanvas.page.getPrefix() + trimmed);
        return result;
    }
    
    // Returns 0 on success, 10 if the rename was refused, 11 when out of space,
    // 12 or 13 on other errors
    public int renamePhoto(String newName) {
        // Needs free space of at least the photo length plus 28 bytes, e.g. 20028 for a 20000-byte
        // photo. On success the viewer label, page name, photoNames and the photoList row change
        // together so list and viewer stay aligned. A RecordStoreException whose message starts
        // with the write-error text counts as out of space.
        boolean success = false;
        int status = 0;
        
        if(PhotoMessageService.getSizeAvailable() < viewerCanvas.page.getLength() + MAX_NAME_LENGTH) {
            return 11;
        }
        try {
            success = CamImage.renameCamImage((String)photoNames.elementAt(viewerCanvas.savedIndex), newName, false);
            
            if(!success) {
                return 10;
            }
            viewerCanvas.label = newName;
            viewerCanvas.page.setName(newName);
            photoNames.setElementAt(newName, viewerCanvas.savedIndex);
            photoList.set(viewerCanvas.savedIndex, viewerCanvas.page.getName(), null);
        } catch(RecordStoreException rse) {
            String msg = rse.getMessage();
            if(msg.startsWith("Error writing file data")) {
                status = 11;
            } else {
                status = 12;
            }
        } catch(Exception e) {
            status = 13;
        }
        return status;
    }
    
    /**
     * Writes the frame under its full name, creating the file. Returns 0, or 3 with the exception
     * message kept in lastError after closing any file that was opened.
     */
    public int saveImage(Frame photo) {
        int result = 0;
        String label = photo.getFullName();
        CamImage saved = null;
        
        try {
            saved = CamImage.openCamImage(label, true);
            saved.writeCamImage(photo.data, 0, photo.length);
            saved.closeCamImage();
        } catch(Exception e) {
            if(saved != null)
                saved.closeCamImage();
            lastError = e.getMessage();
            result = 3;
        }
        return result;
    }
    
    /**
     * Wait action ACTION_WALLPAPER. Repeats the free-space check from the question form; on
     * success returns to the viewer, and errors show an alert that stays until dismissed.
     */
    public void setWallpaper() {
        long freeSpace = PhotoMessageService.getSizeAvailable();
        
        try {
            if(freeSpace - viewerCanvas.page.getLength() > SPACE_60K) {
                CamImage.setImageAsWallpaper(viewerCanvas.label);
                returnToViewer();
            } else {
                showCameraMessage("", strings.wallpaperFailedLabel + strings.noFreeSpaceMsg);
            }
        } catch(Exception e) {
            showAlert(strings.albumTitle, 
                strings.wallpaperFailedLabel + "\n " + e.getMessage(), -2, AlertType.ERROR, null);
        }
    }
    
    /**
     * Wait action ACTION_SCREENSAVER, with the same free-space check and error handling as
     * setWallpaper.
     */
    public void setScreenSaver() {
        long freeSpace = PhotoMessageService.getSizeAvailable();
        
        try {
            if(freeSpace - viewerCanvas.page.getLength() > SPACE_60K) {
                CamImage.setImageAsScreenSaver(viewerCanvas.label);
                returnToViewer();
            } else {
                showCameraMessage("", strings.screenSaverFailedLabel + strings.noFreeSpaceMsg);
            }
        } catch(Exception e) {
            showAlert(strings.albumTitle, 
                strings.screenSaverFailedLabel + "\n " + e.getMessage(), -2, AlertType.ERROR, null);
        }
    }
    
    protected void resetCounter() {
        cleanupCapture();
        fileIndex = 1;
        saveSettings();
    }
    
    /**
     * Deletes the file at savedIndex and reloads the list; the reload reads new names only when
     * listLoaded was cleared first, as the delete confirmation does.
     */
    protected void deleteCurrentPhoto() {
        try {
            CamImage.deleteCamImage((String)photoNames.elementAt(viewerCanvas.savedIndex));
            loadPhotoList();
        } catch(Exception e) {
            showMessage(mainList, "", 
                "DeleteStored Err:" + e.getMessage(), null, 0);
        }
    }
    
    private void cameraRelease() {}
    
    // =========================================================================
    // Inner class: PreviewCanvas
    // =========================================================================
    
    public class PreviewCanvas extends Canvas {
        /**
         * Wait screen: callers set a one-shot header, body or image, paint it, then queue an
         * action that runs on a Timer thread. paint clears each one-shot value after drawing it,
         * so a later repaint falls back to the please-wait text.
         */
        Font headerFont = Font.getFont(Font.FACE_PROPORTIONAL, 
            Font.STYLE_BOLD, Font.SIZE_SMALL);
        private int canvasWidth;
        private int canvasHeight;
        private int centerX;
        private int centerY;
        private String headerText;
        private String bodyText;
        private Image pendingImage;
        public static final int ACTION_WAIT = 99;
        public int pendingAction;
        private TimerTask refreshTask;
        private Timer refreshTimer;
        public boolean paused;
        /**
         * Wrap width counted in characters, not pixels.
         */
        private int maxCharsPerLine;
        private int lineHeight;
        
        /**
         * Size and centre are read once here, so the layout uses the canvas size at construction.
         */
        public PreviewCanvas() {
            canvasWidth = getWidth();
            canvasHeight = getHeight();
            centerX = canvasWidth / 2;
            centerY = canvasHeight / 2;
            headerText = null;
            bodyText = null;
            pendingImage = null;
            pendingAction = ACTION_WAIT;
            refreshTask = null;
            refreshTimer = null;
            paused = false;
            maxCharsPerLine = 19;
            lineHeight = headerFont.getHeight();
        }
        
        /**
         * Leaving the canvas clears paused, so returning to it does not keep cmdBack blocked.
         */
        protected void hideNotify() {
            paused = false;
        }
        
        /**
         * An image takes precedence over body text when both are set; the header is drawn last so
         * the body's clear does not erase it.
         */
        public void paint(Graphics g) {
            g.setFont(headerFont);
            clearPreview(g);
            
            if(pendingImage != null) {
                drawImage(g, pendingImage);
                pendingImage = null;
            } else if(bodyText == null) {
                drawBody(g, strings.pleaseWaitMsg, true);
            } else {
                drawBody(g, bodyText, true);
                bodyText = null;
            }
            
            if(headerText != null) {
                drawHeader(g, headerText);
                headerText = null;
            }
        }
        
        /**
         * Draws a 14-pixel grey bar with a black rule beneath it and the text in black. A drawing
         * failure paints the exception message as body text without clearing.
         */
        private void drawHeader(Graphics g, String text) {
            String locale = null;
			try {
                g.setColor(170, 170, 170);
                g.fillRect(0, 0, canvasWidth, 14);
                g.setColor(0, 0, 0);
                g.drawLine(0, 14, canvasWidth, 14);
                locale = String.valueOf(System.getProperty("microedition.locale"));
                // Right-to-left locales get a right-aligned header
                if(locale.startsWith("ar") || locale.startsWith("he")) {
                    g.drawString(text, canvasWidth, 0, Graphics.RIGHT | Graphics.TOP);
                } else {
                    g.drawString(text, 0, 0, Graphics.LEFT | Graphics.TOP);
                }
            } catch(Exception e) {
                if(debugLog) {
                    System.out.println("paintOVCamScreen: pictureHeaderdraw error: " 
                        + e.getMessage());
                }
                drawBody(g, e.getMessage(), false);
            }
        }
        
        private void drawBody(Graphics g, String text, boolean clear) {
            int textLength = 0;
            int lineNum = 0;
            int lineEnd = 0;
            int nextStart = 0;
            int cursor = 0;
            
            textLength = text.length();
            
            if(clear) {
                clearPreview(g);
            }
            
            g.setColor(0, 0, 0);
            
            // Texts longer than 19 characters are wrapped. Each line ends at a newline, at the last
            // space within 19 characters or after a longer word. Lines sit one font height apart,
            // starting one height from the top. Shorter texts are centred just below the middle.
            if(text.length() > maxCharsPerLine) {
                // E.g. "Saving photo to album now" (25 characters): no newline and more than 19
                // left, so the last space at or before index 19 is at 15 and the first line is
                // "Saving photo to"; the next line starts at 16 with 9 characters left and takes
                // the rest, "album now".
                try {
                    while(cursor < textLength) {
                        lineEnd = text.indexOf('\n', cursor);
                        
                        if(textLength - cursor < maxCharsPerLine && lineEnd == -1) {
                            lineEnd = textLength;
                        } else if(lineEnd == -1 || lineEnd - cursor > maxCharsPerLine) {
                            lineEnd = text.lastIndexOf(' ', cursor + maxCharsPerLine);
                            // A word longer than a line is drawn whole, up to the next space or
                            // newline.
                            if(lineEnd < cursor) {
                                lineEnd = cursor;
                                while(lineEnd < textLength && text.charAt(lineEnd) != ' '
                                        && text.charAt(lineEnd) != '\n')
                                    lineEnd++;
                            }
                        }
                        
                        g.drawString(text.substring(cursor, lineEnd), 
                            centerX, lineHeight + lineHeight * lineNum, 
                            Graphics.BASELINE | Graphics.HCENTER);
                        
                        // Skipping lineEnd drops the space or newline that ended the line.
                        nextStart = lineEnd + 1;
                        lineNum++;
                        cursor = nextStart;
                    }
                } catch(Exception e) {
                    if(debugLog) {
                        System.out.println("error: " + e.getMessage());
                    }
                }
            } else {
                try {
                    g.drawString(text, centerX, centerY + 5, 
                        Graphics.BASELINE | Graphics.HCENTER);
                } catch(Exception e) {
                    if(debugLog) {
                        System.out.println("error: " + e.getMessage());
                    }
                }
            }
        }
        
        /**
         * Restores the caller's colour so clearing does not change later drawing.
         */
        private void clearPreview(Graphics g) {
            int savedColor = g.getColor();
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            g.setColor(savedColor);
        }
        
        /**
         * Anchors the image's top edge at the vertical centre, so it hangs below the middle.
         */
        private void drawImage(Graphics g, Image img) {
            g.drawImage(img, centerX, centerY, Graphics.TOP | Graphics.HCENTER);
        }
        
        public void setHeaderText(String text) {
            headerText = text;
        }
        
        public void setBodyText(String text) {
            bodyText = text;
        }
        
        public void setPendingImage(Image img) {
            pendingImage = img;
        }
        
        /**
         * The action runs about 50 ms later on a new Timer thread, after the caller has painted
         * the wait screen. Every call creates a new Timer and cancels the one before.
         */
        public void setPendingAction(int action) {
            pendingAction = action;
            scheduleAction(50);
        }
        
        /**
         * Runs on the Timer thread, not inside commandAction. Codes 0 to 4 and 7 are literals sent
         * by commandAction. pendingAction is reset to ACTION_WAIT afterwards, so running again
         * without a new code does nothing.
         */
        private void runPendingAction() {
            switch(pendingAction) {
                case 0:
                    captureAndRoute();
                    break;
                    
                // settingsStore is created here so stored settings are loaded even when the album
                // is opened before settings or camera.
                case 1:
                    if(settingsStore == null) 
                        settingsStore = new SettingsStore();
                    refreshPhotoList();
                    break;
                    
                case 2:
                    refreshAndShowList();
                    break;
                    
                case 3:
                    deleteAndNext();
                    break;
                    
                case 4:
                    deleteAllPhotos();
                    break;
                    
                // Opens the photo chosen in photoList: savedIndex is already one below the row, so
                // showNextPhoto lands on it.
                case 7:
                    returnToViewer();
                    showNextPhoto();
                    viewerCanvas.repaint();
                    break;
                    
                case ACTION_LIGHT_FREQUENCY:
                    askLightFrequency();
                    break;
                    
                case ACTION_SAVE:
                    // While paused, cmdBack on the wait canvas does nothing during the save or
                    // snapshot. hideNotify clears it when another screen appears.
                    paused = true;
                    finishCapture();
                    break;
                    
                case ACTION_SNAPSHOT:
                    paused = true;
                    onResumeCapture();
                    break;
                    
                case ACTION_SEND_SHOT:
                    // Returns to returnDisplayable only on success; on failure the error on
                    // cameraForm stays up.
                    if(sendPhoto(previewCanvas.photo.getData(), previewCanvas.photo.getLength())) 
                        display.setCurrent(returnDisplayable);
                    break;
                    
                case ACTION_SEND_PHOTO:
                    if(sendPhoto(viewerCanvas.page.getData(), viewerCanvas.page.getLength())) 
                        display.setCurrent(returnDisplayable);
                    break;
                    
                case ACTION_WALLPAPER:
                    setWallpaper();
                    break;
                    
                case ACTION_SCREENSAVER:
                    setScreenSaver();
                    break;
                    
                default:
                    break;
            }
            pendingAction = ACTION_WAIT;
        }
        
        public void scheduleAction(int delay) {
            // A cancelled timer's thread ends once any action it is running returns. An action it
            // had still queued would only have run the same pendingAction.
            if(refreshTimer != null)
                refreshTimer.cancel();
            refreshTask = new RefreshTask();
            refreshTimer = new Timer();
            refreshTimer.schedule(refreshTask, delay);
        }
        
        /**
         * Cancels both the timer and its task and drops them, so a queued action does not run;
         * pauseApp uses it on the preview.
         */
        public void cancelAction() {
            if(refreshTimer != null)
                refreshTimer.cancel();
            if(refreshTask != null)
                refreshTask.cancel();
            refreshTimer = null;
            refreshTask = null;
        }
        
        class RefreshTask extends TimerTask {
            public void run() {
                runPendingAction();
            }
        }
    }
    
    // =========================================================================
    // Inner class: SettingsStore
    // =========================================================================
    
    class SettingsStore {
        /**
         * Keeps quality, fileIndex and lightFreq in record 1 as three big-endian ints.
         * Construction loads them or, when record 1 cannot be read or is too short, adds a record
         * holding the current values; the store is closed again either way, and a failure to open
         * it leaves the fields as they are.
         */
        public SettingsStore() {
            try {
                if(recordStore == null)
                    recordStore = RecordStore.openRecordStore(STORE_NAME, true);
                try {
                    byte[] stored = recordStore.getRecord(1);
                    if(!deserialize(stored)) {}
                } catch(Exception ignored) {
                    byte[] data = serialize();
                    recordStore.addRecord(data, 0, data.length);
                }
                recordStore.closeRecordStore();
                recordStore = null;
            } catch(Exception e) {}
        }
        
        /**
         * The array is 16 bytes but only the first 12 are written and the rest stay 0; e.g.
         * quality 5, fileIndex 12 and lightFreq 50 give 00 00 00 05, 00 00 00 0C, 00 00 00 32.
         */
        public byte[] serialize() {
            byte[] data = new byte[16];
            int offset = 0;
            writeInt(data, offset, quality);
            offset += 4;
            writeInt(data, offset, fileIndex);
            offset += 4;
            writeInt(data, offset, lightFreq);
            return data;
        }
        
        /**
         * Big-endian: each mask picks one byte and the shift moves it to the low eight bits, e.g.
         * 300 gives 00 00 01 2C. The sign carried by the arithmetic shift of the top byte is
         * dropped because the cast keeps only the low eight bits.
         */
        private void writeInt(byte[] dest, int offset, int value) {
            dest[offset++] = (byte)((value & 0xFF000000) >> 24);
            dest[offset++] = (byte)((value & 0x00FF0000) >> 16);
            dest[offset++] = (byte)((value & 0x0000FF00) >> 8);
            dest[offset]   = (byte)(value & 0x000000FF);
        }
        
        /**
         * Returns true whenever it finishes; a record shorter than 12 bytes throws instead, which
         * the constructor's inner catch answers by adding a record.
         */
        public boolean deserialize(byte[] data) {
            int pos = 0;
            quality = readInt(data, pos);
            pos += 4;
            fileIndex = readInt(data, pos);
            pos += 4;
            lightFreq = readInt(data, pos);
            return true;
        }
        
        /**
         * The first byte is not masked: its sign extension is pushed out by the 24-bit shift, so
         * it becomes the top byte of a signed int, e.g. FF FF FF FE reads as -2. The other three
         * bytes are masked with 255 so their sign bits do not spread into higher bytes.
         */
        private int readInt(byte[] data, int offset) {
            return (data[offset] << 24) 
                | ((MASK_BYTE & data[offset + 1]) << 16) 
                | ((MASK_BYTE & data[offset + 2]) << 8) 
                | (MASK_BYTE & data[offset + 3]);
        }
    }
}
