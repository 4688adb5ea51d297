/*
 * Shared base for the game's screen engines, built on Engine: it holds screen sizes, resource
 * paths, fonts, localized strings, settings, save blocks, sound play lists and the state of the
 * menu bar, dialog window, soft commands and loader. The constructor does one-time setup (language
 * choice, record store load, strings, fonts, arrow and loader images), guarded by iPathGfxRes
 * being null. initGraphics then recomputes every size from the canvas and hands positioning to the
 * menu or game engine. Menus, dialogs and soft commands each follow an init, process and paint
 * sequence over shared static fields. Settings, high scores and save blocks are kept in one record
 * through LoadRS and SaveRS.
 */
package com.minotra.superdog;

import android.util.Log;

import com.minotra.superdogfree.ESGAPI.BmpFont;
import com.minotra.superdogfree.ESGAPI.Engine;
import com.minotra.superdogfree.ESGAPI.SoundManager;
import com.minotra.superdogfree.ESGAPI.TextViewer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Nearly all state is static, so every engine instance reads and writes the same menu, dialog,
 * sound and settings data; the few instance fields are screen-dependent sizes that initGraphics
 * recomputes.
 */
public abstract class MyEngine extends Engine {

    /**
     * Defaults only; initGraphics overwrites both with the canvas size before any layout is
     * computed.
     */
    public static int KScreenWidth = 320;
    public static int KScreenHeight = 240;
    /**
     * Size pair that names the graphics folder in KPathGfxRes2; initGraphics sets it for known
     * screen widths, and other widths keep 320x240.
     */
    public int KPathWidth = 320;
    public int KPathHeight = 240;
    /**
     * Computed when an instance is created, from whatever KScreenHeight holds at that moment; with
     * the default 240 this is 240 - 480 + 120 = -120, until setKScreenHeightGame replaces it for a
     * listed screen size.
     */
    public int KScreenHeightGame = KScreenHeight - 480 + 120;

    // paths
    public static final String KPathDatDefRes = "dat_X/";
    public static final String KPathDatRes = "dat_X/A/";
    public static final String KPathGfxRes1 = "gfx_A/"; // Resource pre gfx
    /**
     * Rebuilt by initGraphics as KPathWidth + "x" + KPathHeight + "/gfx_all/", so a 480-wide
     * screen gives "320x480/gfx_all/".
     */
    public static String KPathGfxRes2 = "240x320/gfx_all/";
    public static final String KPathGfxRes3 = "gfx_A/A/"; // Resource pre gfx
    public static final String KSfxResDir = "sfx_A/";
    /**
     * Prefix for sound files in LoadPlayList; the file id and an extension are appended, as in
     * "sfx_A/A/16.wav".
     */
    public static final String KPathSfxRes = "sfx_A/A/"; // sound resources
    /**
     * Record store name; LoadRS and SaveRS keep all persistent data in record 1 of this store.
     */
    private static final String KRSFile = "/p";

    // soft commands results
    protected static final int ESoftCmdResRight = 2;
    /**
     * Return values of ProcessSoftCmds, matching the left and right slots in iSoftCmdId.
     */
    protected static final int ESoftCmdResLeft = 1;
    protected static final int ESoftCmdResNone = 0;
    protected static final int ESoftCmdYes = 1;
    protected static final int ESoftCmdNo = 0;
    // System RAW gfx resources offsets
    protected static final int KRAWGfxIdDlgWinBorder = 0;
    /**
     * Image indices inside the RAW file chosen by iRAWGfxFileId; each image is loaded with LoadImg
     * using this index and the next one.
     */
    private static final int KRAWGfxIdTxtArrowUp = 3;
    protected static final int KRAWGfxIdMnuArrowLeft = 5;
    private static final int KRAWGfxIdMnuArrowUp = 9;
    private static final int KRAWGfxIdLoader = 11;
    protected static final int KRAWGfxIdLvlSelArrow = 13;
    protected static final int KRAWGfxIdLvlSelLock = 15;
    protected static final int KRAWGfxIdLvlSelPoint = 17;
    /**
     * RAW file ids that are put into iRAWGfxFileId before LoadImg calls; the constructor uses the
     * first and InitSoftCmds the second.
     */
    protected static final int KRAWFileMenuGfx1 = 60;
    protected static final int KRAWFileMenuGfx2 = 61;
    /* Dialog windows flags, borders, etc.. */
    protected static final int KDlgWinFlgReqRedraw = 1 << 0;
    protected static final int KDlgWinFlgTxtContent = 1 << 1;
    protected static final int KDlgWinFlgLvlRes1Content = 1 << 2;
    protected static final int KDlgWinFlgLvlRes2Content = 1 << 3;
    protected static final int KDlgWinFlgMenuContent = 1 << 4;
    protected static final int KDlgDefXPos = 10;
    protected static final int KDlgDefYPos = 20;
    protected static final int KDlgSmallDefYPos = 80;
    protected static final int KDlgDefTxtHBorder = 8;
    protected static final int KDlgDefTxtVBorder = 8;
    protected static final int KDlgDefArrowOffset = 4;
    /**
     * Vertical space at the top of a dialog taken by its image: InitDlgWin moves text down by it
     * and PaintDlgWin draws the image so that it ends this far below the window top.
     */
    private static final int KDlgWinImgOffset = 56;
    //---setting data items
    protected static final int ESetMaxLevelId = 0;
    protected static final int ESetSfxVolume = 1;
    protected static final int ESetMusicVolume = 2;
    protected static final int ESetVibrations = 3;
    /**
     * Written by SaveRS from whether iSaveData is null; LoadRS reads the save blocks only when it
     * is nonzero.
     */
    private static final int ESetIsGameSaved = 4;
    protected static final int KSettingsDataSize = 5;
    /**
     * Volumes hold a value index 0..3 that maps through KSfxVolLevel; the options menu stores its
     * value index here directly.
     */
    protected static byte[] iSettings = new byte[KSettingsDataSize];
    // sound effects related constants
    protected static final int ESfxDataFileId = 0;
    /**
     * Column indices into each KSfxData row.
     */
    protected static final int ESfxDataType = 1;
    protected static final int ESfxDataFlags = 2;
    /**
     * Row indices into KSfxData, used as the entries of KSfxPlayList.
     */
    protected static final int KSfxMelodyMain = 0;
    protected static final int KSfxMelodyGameOver = 1;
    protected static final int KSfxMelodyLvlWin = 2;
    protected static final int KSfxMelodySpring = 3;
    protected static final int KSfxMelodyAutumn = 4;
    protected static final int KSfxMelodyWinter = 5;
    protected static final int KSfxMelodyBonusLvl = 6;
    protected static final int KSfxTurnSwitch = 7;
    protected static final int KSfxPickupBonus1 = 8;
    protected static final int KSfxLostEnergy = 9;
    protected static final int KSfxAttack1 = 10;
    protected static final int KSfxAttack2 = 11;
    protected static final int KSfxPickupBonus2 = 12;
    protected static final int KSfxJump = 13;
    protected static final int KSfxCheckpoint = 14;
    protected static final int KSfxListIdMainMenu = 0;
    protected static final int KSfxListIdGame = 1;
    protected static final int KSfxListIdGameOver = 2;
    /**
     * Flags are tested against SoundManager constants: KSfxFlgPlayIn2ndChannel in LoadPlayList
     * decides music against effect, and KSfxFlgResumeAfterInterrupt in OnResume picks the track to
     * restart.
     */
    protected static final byte[][] KSfxData = { // {file id, type (0 - mid, 1 - wav), flags}
        {0, 0, 5},
        {1, 0, 0},
        {2, 0, 0},
        {3, 0, 5},
        {4, 0, 5},
        {5, 0, 5},
        {6, 0, 5},
        {10, 1, 0},
        {11, 1, 0},
        {12, 1, 0},
        {13, 1, 0},
        {14, 1, 0},
        {15, 1, 0},
        {16, 1, 0},
        {17, 1, 0}};
    /**
     * One row per KSfxListId; each entry is a KSfxData row, and its position in the row is the
     * slot number the SoundManager plays, which is why KPlL1FxJump is 8, the position of KSfxJump
     * in row 1.
     */
    protected static byte[][] KSfxPlayList = {
        {KSfxMelodyMain, KSfxTurnSwitch},
        {KSfxMelodySpring, KSfxTurnSwitch, KSfxMelodyLvlWin, KSfxPickupBonus1, KSfxPickupBonus2, KSfxLostEnergy,
            KSfxAttack1, KSfxAttack2, KSfxJump, KSfxCheckpoint},
        {KSfxMelodyGameOver}};
    public static SoundManager iSoundMng = new SoundManager(2);
    /**
     * Maps a stored volume index to the value given to SetVolume, so the default index 2 gives 66.
     */
    protected static final byte KSfxVolLevel[] = {0, 33, 66, 100};
    public static final int KStringCnt = 30;

    // Load Resource data
    protected static final int KLoaderOffset = 10;
    protected static final int KLoaderFrameW = 21;
    protected static final int KLoaderFrameH = 29;
    private static final int KLoaderFrameCnt = 3;
    private static Image iFrSetLoader;
    /**
     * Current loader frame; -1 hides the loader.
     */
    private static byte iLoaderAnimPos;
    protected static int iLoaderXPos;
    protected static int iLoaderYPos;
    // plist id's
    protected static final int KPlL0BckMusic = 0;
    /**
     * Slot numbers inside the loaded play list: KPlL0 for the main menu list, KPlL1 for the game
     * list, KPlL2 for game over. Slot 1 is KSfxTurnSwitch in both the menu and game lists, so
     * KPlL1FxMenu and KPlL1FxTurnSwitch share it and menu sounds work with either list loaded.
     */
    protected static final int KPlL0FxMenu = 1;
    protected static final int KPlL1BckMusic = 0;
    protected static final int KPlL1FxMenu = 1;
    protected static final int KPlL1FxTurnSwitch = 1;
    protected static final int KPlL1FxLvlWin = 2;
    protected static final int KPlL1FxPickupBonus1 = 3;
    protected static final int KPlL1FxPickupBonus2 = 4;
    protected static final int KPlL1FxLostEnergy = 5;
    protected static final int KPlL1FxAttack1 = 6;
    protected static final int KPlL1FxAttack2 = 7;
    protected static final int KPlL1FxJump = 8;
    protected static final int KPlL1FxCheckpoint = 9;
    protected static final int KPlL2BckMusic = 0;
    /**
     * Index of the loaded KSfxPlayList row, or -1 when none is loaded.
     */
    protected static int iSfxCurPlListId = -1;
    // fonts id's
    public static final int EFntNormal = 0;
    public static final int EFntWhiteNum = 1;
    public static final int EFntRedNum = 2;
    public static final int KFntCnt = 3;
    public static BmpFont iFont[] = new BmpFont[KFntCnt];
    /**
     * Per font, the character codes it draws; codes outside ASCII are written as numbers. Each
     * entry lines up by index with KFontCharXPos (x in the font image) and KFontCharWidth.
     */
    public static short[][] KFontChar = {
        {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'x', ':', '/', ' ', '.', ',', '?', '-', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
            'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 193, 201, 205, 211, 218, 221,
            268, 270, 202, 327, 344, 352, 356, 467, 381, 196, 214, 220, 223, 191, 212, 194, 192, 217, 206, 231, 317, '\''},
        {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'x', ':', '/', ' '}
    };
    /**
     * Row 2 belongs to the red numeric font, which draws from its own image, so it has its own x
     * positions while sharing character and width rows with the white font.
     */
    public static short[][] KFontCharXPos = {
        {0, 9, 14, 22, 29, 37, 44, 53, 61, 69, 78, 87, 547, 0, 91, 95, 568, 562, 99, 108, 117, 125, 135, 143, 151, 161, 171, 175, 180, 189,
            197, 208, 217, 227, 236, 246, 255, 261, 269, 278, 287, 299, 307, 315, 322, 331, 339, 345, 355, 364, 372, 380, 390, 398,
            407, 416, 422, 430, 439, 446, 455, 465, 474, 482, 495, 505, 514, 523, 532, 539, 554, 575},
        {0, 9, 14, 22, 29, 37, 44, 53, 61, 69, 78, 87, 547, 0},
        {0, 9, 14, 22, 29, 37, 44, 53, 61, 69, 78, 87, 91, 0},};
    /**
     * Only two rows: the constructor gives the red numeric font row 1, the same as the white
     * numeric font.
     */
    public static byte[][] KFontCharWidth = {
        {9, 5, 8, 7, 8, 7, 9, 8, 8, 9, 9, 4, 6, 7, 4, 4, 7, 6, 9, 9, 8, 10, 8, 8, 10, 10, 4, 5, 9, 8, 11, 9, 10, 9, 10, 9, 6, 8, 9, 9, 12, 8, 8,
            7, 9, 8, 6, 10, 9, 8, 8, 10, 8, 9, 9, 6, 8, 9, 7, 9, 10, 9, 8, 7, 10, 9, 9, 9, 7, 8, 8, 3},
        {9, 5, 8, 7, 8, 7, 9, 8, 8, 9, 9, 4, 6, 7}
    };
    /**
     * Indexed by KLanguageId and used both as the strings name and as the menu image folder; entry
     * 0, "all", serves English and any unsupported locale.
     */
    protected static final String[] KSupportedLanguages = {"all", "de", "es", "fr", "it", "pt"};
    public static String[] iString = new String[KStringCnt];
    protected static int KLanguageId = 0;
    /**
     * Number of save blocks, one per ESaveData index; each block is a byte array or null.
     */
    public static final int KSaveDataCnt = 14;
    /**
     * Null while no game is saved; SaveRS derives ESetIsGameSaved from this.
     */
    protected static byte[][] iSaveData;
    public static final int ESaveDataBasic = 0;
    public static final int ESaveDataPlayer = 1;
    public static final int ESaveDataLvlRes = 2;
    public static final int ESaveDataLvlTask = 3;
    public static final int ESaveDataBonus = 4;
    public static final int ESaveDataBigBonus = 5;
    public static final int ESaveDataHMPlat = 6;
    public static final int ESaveDataVMPlat = 7;
    public static final int ESaveDataFallPlat = 8;
    public static final int ESaveDataSlidePlat = 9;
    public static final int ESaveDataDoor = 10;
    public static final int ESaveDataSwitch = 11;
    public static final int ESaveDataSwImg = 12;
    public static final int ESaveDataEnemy = 13;
    /**
     * Indices into iString.
     */
    public static final int KStrIdLvlResLevel = 0;
    public static final int KStrIdLvlResScore = 1;
    public static final int KStrIdQueSetSound = 2;
    public static final int KStrIdQueQuitGame = 3;
    public static final int KStrIdQueOverwriteSave = 4;
    public static final int KStrIdEnterName = 5;
    public static final int KStrIdEnterPassword = 6;
    public static final int KStrIdHighScore = 7;
    public static final int KStrIdInstructions = 8;
    public static final int KStrIdClickHereToPlay = 9;
    public static final int KStrIdLvlMessages = 10;
    /**
     * Lays out and scrolls the text of the current dialog; InitDlgWin formats text into it and
     * PaintDlgWin paints it.
     */
    protected static TextViewer iTxtViewer = new TextViewer();
    protected static HighScoreTable iHSTable = new HighScoreTable();
    //---dialog windows
    protected static int iDlgWinFlags;
    protected static int iDlgWinBckColor;
    /**
     * PaintDlgWin tiles this image along the bottom of every dialog without the menu flag, so it
     * has to be set before such a dialog is painted.
     */
    protected static Image iDlgWinBotBorderImg;
    protected static short iDlgWinPosX;
    protected static short iDlgWinPosY;
    protected static short iDlgWinWidth;
    protected static short iDlgWinHeight;
    // menu related constants
    protected static final int KMnuFlgDisableLoop = 1 << 24;
    protected static final int KMnuFlgItemEnableMsk = (1 << (24)) - 1;
    protected static final int KMnuBarHeight = 38;
    private static final int KMnuUDArrowHSpacing1 = 8;
    private static final int KMnuUDArrowHSpacing2 = 2;
    private static final int KMnuLRArrowHBorder = 10;
    /**
     * Largest sideways bob of the menu arrows in pixels; PaintMenu cycles the shift 0,1,2,3,2,1.
     */
    private static final int KMnuLRArrowMaxOffset = 3;
    private static final int KMnuArrowCnt = 6;
    /**
     * Frames an arrow stays in its pressed image after a move.
     */
    private static final int KMnuArrowSelLen = 6;
    protected static final int EMnuMain = 0;
    protected static final int EMnuOptions = 1;
    protected static final int EMnuPause = 2;
    /**
     * Recomputed by initGraphics as screen width minus 20.
     */
    protected int KMnuBarWidth = KScreenWidth - 20;
    // menu arrows
    private static final int EMnuArrowLeftA = 0;
    /**
     * A is the idle image and B the pressed image chosen while iMnuArrowSelTmr runs; index 4 and 5
     * are the value arrows.
     */
    protected static final int EMnuArrowLeftB = 1;
    private static final int EMnuArrowRightA = 2;
    protected static final int EMnuArrowRightB = 3;
    private static final int EMnuArrowUp = 4;
    private static final int EMnuArrowDown = 5;
    // menu resource related constants
    private static final int EMnuImgDscDataPosX = 0;
    private static final int EMnuImgDscDataWidth = 1;
    private static final int EMnuItemDataImgId = 0;
    private static final int EMnuItemDataImgDscId = 1;
    private static final int EMnuItemDataValCnt = 2;
    private static final int EMnuItemDataValData = 3;
    // menu commands
    protected static final int EMnuOptionsSfxVolume = 0;
    protected static final int EMnuOptionsMusVolume = 1;
    protected static final int EMnuResNone = 0;
    protected static final int EMnuResConfirm = 1;
    protected static final int EMnuResChangeVal = 2;
    // menu items
    protected static final int EMnuOptionsVibrations = 2;
    protected static final int EMnuOptionsBack = 3;
    /**
     * Each menu image is cut into horizontal strips; a part gives its x and width, so image 1 part
     * 2 spans x 141 to 207.
     */
    private static final short[][][] KMnuImgDsc = { // [image_id][part][0 - position x, 1 - width]
        {
            {0, 128},
            {128, 174},
            {302, 180},
            {482, 158},
            {640, 153},
            {793, 97},
        },
        {
            {0, 94},
            {94, 47},
            {141, 67},
            {208, 24},
            {232, 24},
            {256, 24},
            {280, 24},
        },
        {
            {0, 27},
            {27, 29},
            {56, 23},
        },
        {
            {0, 128},
            {128, 158},
            {286, 154},
            {440, 177},
        }
    };
    /**
     * Item data stores a position in this list, not an image id, so options items with local image
     * 1 use image 2.
     */
    private static final byte KMnuImgId[][] = { // [menu_id]->[image ids]
        {0}, {1, 2}, {3}
    };
    // menu item data
    protected static final byte KMnuItemData[][][] = { // [menu_id][item_id][0, 1, 2, 3]
        {// main menu
            {0, 0, 0},
            {0, 1, 0},
            {0, 2, 0},
            {0, 3, 0},
            {0, 4, 0},
            {0, 5, 0},
        },
        {// options menu
            {1, 0, 4, 0, 3, 0, 4, 0, 5, 0, 6},
            {1, 1, 4, 0, 3, 0, 4, 0, 5, 0, 6},
            {1, 2, 2, 0, 1, 0, 2},
            {0, 0, 0},},
        {// pause menu
            {0, 0, 0},
            {0, 1, 0},
            {0, 2, 0},
            {0, 3, 0},}
    };
    protected static Image iMnuArrowImg[] = new Image[KMnuArrowCnt];
    /**
     * Highlight countdowns: index 0 for the left arrow after moving back, index 1 for the right
     * arrow after moving forward.
     */
    private static byte iMnuArrowSelTmr[] = new byte[2];
    /**
     * Images of the current menu, loaded by InitMenu in KMnuImgId order.
     */
    private static Image iMnuImg[];
    protected static int iMnuFlags;
    protected static int iMnuItemId;
    protected static int iMnuItemCnt;
    /**
     * Current value index per item, allocated only when the menu has an item with values;
     * ProcessMenu wraps it within the item's value count.
     */
    protected static byte iMnuItemValId[];
    /**
     * -1 when no menu is loaded or the menu is owner drawn; PaintMenu and ProcessMenu skip item
     * data then.
     */
    protected static int iMnuId = -1;
    //---soft commands related tasks
    private static final int KSoftCmdHeight = 34;
    private static final int KSoftCmdWidth = 78;
    /**
     * Index 0 is the left command and 1 the right; an id of -1 hides that command.
     */
    private static Image iSoftCmdImg[] = new Image[2];
    private static byte iSoftCmdId[] = new byte[2];
    protected static int iSoftCmdBckColor;
    /**
     * Shown as a number by PaintLoader while nonzero; StartBckProcess resets it to 0.
     */
    protected static int iLoadProgress;
    //---dialog windows
    protected static int KDlgDefWidth = KScreenWidth - 20;
    protected int KDlgDefHeight = KScreenHeight - 40;
    protected int KDlgSmallDefHeight = KScreenHeight - 160;
    //---dialog windows images
    protected static Image iDlgWinImg;
    /**
     * Id of the image in iDlgWinImg, or -1; InitDlgWin skips reloading when the id is unchanged.
     */
    protected static byte iDlgWinImgId = -1;
    //---text viewer
    protected static final int ETxtViewerArrowUp = 0;
    protected static final int ETxtViewerArrowDown = 1;
    protected static final int KTxtViewerArrowCnt = 2;
    protected static Image iTxtViewerArrow[] = new Image[KTxtViewerArrowCnt];  
    // Fall fx
    protected int iFallFxPos;
    protected int iFallFxStep;
    protected int iFallFxCurSpeed;
    protected int iFallFxMaxSpeed;
    protected int iFallFxBouncePos;

    /**
     * Images and strings loaded here sit in static fields, so later instances reuse them;
     * iPathGfxRes acts as the marker that this setup is done.
     */
    public MyEngine( MyCanvas aCanvas ) throws IOException {
        super( aCanvas );

        //load resources only once
        if ( iPathGfxRes == null ) {
            // LANGUAGE INIT
            String strDefaultLanguage = Sdog.singleton.getAppProperty("locale");
            Log.e("LANGUAGE", "" + strDefaultLanguage);

            // Becomes true when the locale starts with one of the six codes.
            boolean supported = false;

            // Both the support test and the branches below match the language prefix, so a value
            // with a region such as "de-DE" picks German.
            supported |= strDefaultLanguage.startsWith("en");
            supported |= strDefaultLanguage.startsWith("de");
            supported |= strDefaultLanguage.startsWith("es");
            supported |= strDefaultLanguage.startsWith("fr");
            supported |= strDefaultLanguage.startsWith("it");
            supported |= strDefaultLanguage.startsWith("pt");

            // Any other locale falls back to index 0, the "all" resources.
            if (supported) {
                if (strDefaultLanguage.startsWith("en")) {
                    KLanguageId = 0;
                } else if (strDefaultLanguage.startsWith("de")) {
                    KLanguageId = 1;
                } else if (strDefaultLanguage.startsWith("es")) {
                    KLanguageId = 2;
                } else if (strDefaultLanguage.startsWith("fr")) {
                    KLanguageId = 3;
                } else if (strDefaultLanguage.startsWith("it")) {
                    KLanguageId = 4;
                } else if (strDefaultLanguage.startsWith("pt")) {
                    KLanguageId = 5;
                }
            } else {
                KLanguageId = 0;
            }

            // Setting this also stops later engine instances from repeating the setup.
            iPathGfxRes = KPathGfxRes1; // Resource.
            // Open record storage and try to load
            // high scores, settings and game state
            LoadRS();
            LoadStrings(KSupportedLanguages[KLanguageId], MyEngine.iString);
            Image fntImg;
            // One image serves both the normal and white numeric fonts; the white one uses the
            // digit rows of the tables.
            fntImg = Image.createImage(iPathGfxRes + "fnt" + EFntNormal + ".png");
            iFont[EFntNormal] = new BmpFont(fntImg, KFontChar[EFntNormal], KFontCharXPos[EFntNormal], KFontCharWidth[EFntNormal], 0, false);
            iFont[EFntWhiteNum] = new BmpFont(fntImg, KFontChar[EFntWhiteNum], KFontCharXPos[EFntWhiteNum], KFontCharWidth[EFntWhiteNum], 0, true);
            // Red digits come from their own image with their own x positions, but reuse the white
            // font's character and width rows.
            iFont[EFntRedNum] = new BmpFont(Image.createImage(iPathGfxRes + "fnt1.png"), KFontChar[EFntWhiteNum], KFontCharXPos[EFntRedNum], KFontCharWidth[EFntWhiteNum], 0, true);

            // Both soft command slots start empty so the first InitSoftCmds call loads its images.
            iSoftCmdId[1] = iSoftCmdId[0] = -1;
            // Selects the RAW file for the LoadImg calls below; InitSoftCmds later switches it to
            // KRAWFileMenuGfx2.
            iRAWGfxFileId = KRAWFileMenuGfx1;
            iTxtViewerArrow[ETxtViewerArrowUp] = LoadImg(KRAWGfxIdTxtArrowUp, KRAWGfxIdTxtArrowUp + 1, 0); // Only First frame
            // Up and down arrows come from the same index pair, with third argument 0 for up and 2
            // for down; the menu and value arrows follow the same pattern.
            iTxtViewerArrow[ETxtViewerArrowDown] = LoadImg(KRAWGfxIdTxtArrowUp, KRAWGfxIdTxtArrowUp + 1, 2);
            iMnuArrowImg[EMnuArrowLeftA] = LoadImg(KRAWGfxIdMnuArrowLeft, KRAWGfxIdMnuArrowLeft + 1, 0); // Only First frame
            iMnuArrowImg[EMnuArrowRightA] = LoadImg(KRAWGfxIdMnuArrowLeft, KRAWGfxIdMnuArrowLeft + 1, 1);
            iMnuArrowImg[EMnuArrowUp] = LoadImg(KRAWGfxIdMnuArrowUp, KRAWGfxIdMnuArrowUp + 1, 0); // Only First frame
            iMnuArrowImg[EMnuArrowDown] = LoadImg(KRAWGfxIdMnuArrowUp, KRAWGfxIdMnuArrowUp + 1, 2);
            iFrSetLoader = LoadImg(KRAWGfxIdLoader, KRAWGfxIdLoader + 1, 0); // Only First frame
        }
    }

    /**
     * For the listed screen sizes the game area is the full screen height; other sizes keep the
     * value KScreenHeightGame already has.
     */
    private void setKScreenHeightGame() {
        
        if (KScreenWidth == 240){
            KScreenHeightGame = KScreenHeight;
        } else if (KScreenWidth == 360){
            KScreenHeightGame = KScreenHeight;
        } else if (KScreenWidth == 400){
            KScreenHeightGame = KScreenHeight;
        } else if (KScreenWidth == 320){
            KScreenHeightGame = KScreenHeight;
        } else if (KScreenWidth == 480 && 
                (KScreenHeight == 696 || KScreenHeight == 640)){
            KScreenHeightGame = KScreenHeight;
        } else if (KScreenWidth == 480 && KScreenHeight == 800){
            KScreenHeightGame = KScreenHeight;
        }
    }

    /**
     * Picks the menu engine's bar offset from the screen size, so 352 wide gives 20 and 176 or 208
     * wide gives 10. A size matching none of the tests leaves the offset unchanged.
     */
    private void setKMnuBarBYOffset() {
        if (KScreenWidth == 480 ||
                KScreenWidth == 360 ||
                KScreenWidth == 320 ||
                KScreenWidth == 240) {
            MyCanvas.menuEngine.KMnuBarBYOffset = 16;
            return;
        }
        if (KScreenWidth == 352) {
            MyCanvas.menuEngine.KMnuBarBYOffset = 20;
            return;
        }
        if (KScreenWidth == 176 || KScreenWidth == 208) {
            MyCanvas.menuEngine.KMnuBarBYOffset = 10;
            return;
        }
        // Either a width of 128 or a height of 176 selects the smallest offset.
        if (KScreenWidth == 128 || KScreenHeight == 176) {
            MyCanvas.menuEngine.KMnuBarBYOffset = 8;
            return;
        }
    }

    /**
     * Must run once the canvas knows its size, because every layout value is derived here from
     * getWidth and getHeight.
     */
    public void initGraphics(MyCanvas aCanvas, boolean aMenu) {

        KScreenWidth = aCanvas.getWidth();
        KScreenHeight = aCanvas.getHeight();
        // Maps known screen widths to the folder size pair; a width of 320 gives
        // "240x320/gfx_all/", the initial KPathGfxRes2.
        if (KScreenWidth == 550) {
            KPathHeight = 800;
            KPathWidth = 480;
        }
        if (KScreenWidth == 400) {
            KPathHeight = 400;
            KPathWidth = 240;
        }
        if (KScreenWidth == 427) {
            KPathHeight = 427;
            KPathWidth = 240;
        }
        if (KScreenWidth == 600) {
            KPathHeight = 800;
            KPathWidth = 480;
        }
        if (KScreenWidth == 600) {
            KPathHeight = 800;
            KPathWidth = 480;
        }
        if (KScreenWidth == 320) {
            KPathHeight = 320;
            KPathWidth = 240;
        }
        if (KScreenWidth == 480) {
            KPathHeight = 480;
            KPathWidth = 320;
        }
        KPathGfxRes2 = KPathWidth +"x"+KPathHeight+"/gfx_all/"; // gfx directory depends on screen size
        System.out.println("KScreenHeight: " + KScreenWidth);
        // For 480x800 this gives dialog width 460, dialog height 760, small dialog height 640 and
        // menu bar width 460.
        KDlgSmallDefHeight = KScreenHeight - 160;
        KDlgDefWidth = KScreenWidth - 20;
        KDlgDefHeight = KScreenHeight - 40;
        KMnuBarWidth = KScreenWidth - 20;

        setKScreenHeightGame();

        // The menu engine only needs its bar offset; the game engine recomputes its own positions
        // from the new sizes.
        if (aMenu) {
            setKMnuBarBYOffset();
        } else {
            MyCanvas.gameEngine.setGameGraphicsPos();
            MyCanvas.gameEngine.setGameOverPos();            
            MyCanvas.gameEngine.setDialogWinPos();            
            MyCanvas.gameEngine.setItemPos();   
            MyCanvas.gameEngine.setRestVal();
        }
    }

    @Override
    public void OnSuspend() {
        super.OnSuspend();
        // Frees loaded sounds but keeps iSfxCurPlListId, so OnResume knows which list to reload.
        iSoundMng.Release();
    }

    @Override
    public void OnResume() {
        super.OnResume();
        if ( iSfxCurPlListId != -1 ) {
            int plId = iSfxCurPlListId;
            // Cleared first because LoadPlayList returns at once when asked for the list it thinks
            // is loaded.
            iSfxCurPlListId = -1;
            LoadPlayList( plId );
            // play list stays unloaded when no sound is enabled
            if ( iSfxCurPlListId != -1 ) {
                // restart the first looped track
                for ( int i = 0 ; i < KSfxPlayList[iSfxCurPlListId].length ; ++i ) {
                    if ( ( KSfxData[ KSfxPlayList[iSfxCurPlListId][i] ][ESfxDataFlags] & SoundManager.KSfxFlgResumeAfterInterrupt ) != 0 ) {
                        iSoundMng.Play( i, -1 );
                        break;
                    }
                }
            }
        }
    }

    /**
     * Besides starting the request, resets progress and places the loader bottom-right: on 320x240
     * it goes to 289, 201.
     */
    protected void StartBckProcess( int aRequest, boolean aShowLoader ) {
        StartBckProcess( aRequest );
        iLoadProgress = 0;
        if ( aShowLoader ) {
            iLoaderAnimPos = 0;
            iLoaderXPos = KScreenWidth - KLoaderFrameW - KLoaderOffset;
            iLoaderYPos = KScreenHeight - KLoaderFrameH - KLoaderOffset;
        } else {
            iLoaderAnimPos = -1;
        }
    }

    /**
     * Call once per frame: draws the progress number at 4,4 while nonzero and steps the loader
     * through frames 0, 1, 2, taking the source x as frame times 21.
     */
    public void PaintLoader( Graphics aG ) {
        if ( iLoadProgress != 0 ) {
            iFont[EFntNormal].DrawText( aG, 4, 4, "" + iLoadProgress );
        }
        if ( iLoaderAnimPos >= 0 ) {
            BitBlt( iFrSetLoader, aG, iLoaderAnimPos * KLoaderFrameW, 0, KLoaderFrameW, KLoaderFrameH, iLoaderXPos, iLoaderYPos );
            if ( ++iLoaderAnimPos == KLoaderFrameCnt ) {
                iLoaderAnimPos = 0;
            }
        }
    }

    /**
     * Record 1 holds the five settings bytes, the high score table and, when the saved flag is
     * set, 14 blocks each written as a short length followed by its bytes, where length 0 means
     * null.
     */
    private void LoadRS() {
        RecordStore rs = null;
        DataInputStream dis = null;
        try {
            // Create is true, so on first run the store exists but record 1 does not, getRecord
            // throws and the defaults below apply.
            rs = RecordStore.openRecordStore( KRSFile, true );
            dis = new DataInputStream( new ByteArrayInputStream( rs.getRecord( 1 ) ) );
            dis.readFully( iSettings );
            iHSTable.Load( dis );
            if ( iSettings[ESetIsGameSaved] != 0 ) {
                // load saves
                iSaveData = new byte[KSaveDataCnt][];                
                for ( int i = 0 ; i < KSaveDataCnt ; ++i ) {
                    int len = dis.readShort();
                    if ( len != 0 ) {
                        iSaveData[i] = new byte[len];
                        dis.readFully( iSaveData[i] );
                    }
                }
            }
        } catch ( Exception ex ) {
            // defaults
            iSettings[ESetMusicVolume] = iSettings[ESetSfxVolume] = 2;
            iSettings[ESetVibrations] = 0;
            iSettings[ESetMaxLevelId] = 0;
            iSaveData = null;
        } finally {
            try {
                if ( dis != null ) {
                    dis.close();
                }
                if ( rs != null ) {
                    rs.closeRecordStore();
                }
            } catch ( Exception ignore ) {
            }
        }
    }

    /**
     * Writes the same layout LoadRS reads; errors are swallowed, so a failed save leaves the
     * previous record as it was.
     */
    public static void SaveRS() {
        RecordStore rs = null;
        DataOutputStream dos = null;
        try {
            rs = RecordStore.openRecordStore( KRSFile, true );
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            dos = new DataOutputStream( buf );
            iSettings[ESetIsGameSaved] = ( byte ) ( iSaveData == null ? 0 : 1 );
            dos.write( iSettings, 0, iSettings.length );
            iHSTable.Save( dos );
            if ( iSaveData != null ) {
                for ( int i = 0 ; i < KSaveDataCnt ; ++i ) {
                    int len;
                    if ( iSaveData[i] != null ) {
                        len = iSaveData[i].length;
                    } else {
                        len = 0;
                    }
                    dos.writeShort( ( short ) len );
                    if ( len != 0 ) {
                        dos.write( iSaveData[i], 0, len );
                    }
                }
            }
            byte[] data = buf.toByteArray();
            // An empty store gets a new record, which is record 1 in a fresh store; otherwise
            // record 1 is overwritten.
            if ( rs.getNumRecords() != 0 ) {
                rs.setRecord( 1, data, 0, data.length );
            } else {
                rs.addRecord( data, 0, data.length );
            }
        } catch ( Exception ignore ) {
        } finally {
            try {
                if ( dos != null ) {
                    dos.close();
                }
                if ( rs != null ) {
                    rs.closeRecordStore();
                }
            } catch ( Exception ignore ) {
            }
        }
    }

    /**
     * Asking for the loaded list does nothing; otherwise playback stops, the loaded list is
     * released, and the new one loads only when at least one volume is nonzero.
     */
    protected void LoadPlayList( int aPlListId ) {
        if ( iSfxCurPlListId != aPlListId ) {
            iSoundMng.Stop();
            if ( iSfxCurPlListId >= 0 ) {
                iSfxCurPlListId = -1;
                iSoundMng.Release();
            }
            if ( aPlListId >= 0 ) {
                boolean load = false;
                if ( iSettings[ESetSfxVolume] != 0 || iSettings[ESetMusicVolume] != 0 ) {
                    byte playList[] = KSfxPlayList[aPlListId];
                    int len = playList.length;
                    String files[] = new String[len];
                    byte types[] = new byte[len];
                    byte flags[] = new byte[len];
                    // Bit 0 allows effects and bit 1 allows music, taken from the two volume
                    // settings.
                    byte enableMsk = ( byte ) ( iSettings[ESetSfxVolume] != 0 ? 1 : 0 );
                    if ( iSettings[ESetMusicVolume] != 0 ) {
                        enableMsk |= 2;
                    }

                    // Walks the list backwards but fills each array at the same index, so slot
                    // numbers match KSfxPlayList positions; KSfxJump, row {16, 1, 0}, becomes
                    // "sfx_A/A/16.wav".
                    while ( len-- != 0 ) {
                        byte[] sfxData = KSfxData[ playList[len] ];
                        files[len] = KPathSfxRes + sfxData[ESfxDataFileId];
                        types[len] = sfxData[ESfxDataType];
                        if ( types[len] == SoundManager.KSTMIDI ) {
                            files[len] += ".mid";
                        } else {
                            files[len] += ".wav";
                        }
                        flags[len] = sfxData[ESfxDataFlags];
                        // flag bit 1 marks music, otherwise the entry is an effect
                        if ( ( ( ( flags[len] & SoundManager.KSfxFlgPlayIn2ndChannel ) == 0 ? 1 : 2 ) & enableMsk ) != 0 ) {
                            load = true;
                        }
                    }

                    // The whole list loads as soon as one entry is in an allowed class, including
                    // entries of a class whose volume is zero.
                    if ( load ) {
                        iSoundMng.LoadPlayList( files, types, flags );
                        iSfxCurPlListId = aPlListId;
                    }
                }
                // Sound is switched off when nothing loaded; a negative id only stops and
                // releases.
                iSoundMng.SetSoundOn( load );
            }
        }
    }

    /**
     * Reopening the current menu keeps its images, selection and values and only rebuilds the
     * dialog; a new menu loads images from the language folder, such as "gfx_A/de/mnu1.png" and
     * "gfx_A/de/mnu2.png" for the German options menu.
     */
    protected void InitMenu(int aMnuId, int aPosY, int aBckColor) throws IOException {
        if (aMnuId != iMnuId) {
            ReleaseMenu();

            iMnuId = aMnuId;
            // Load images used by menu
            iMnuImg = new Image[KMnuImgId[aMnuId].length];
            for (int i = 0; i < iMnuImg.length; ++i) {
                iMnuImg[i] = Image.createImage(KPathGfxRes1 + KSupportedLanguages[KLanguageId] + "/mnu" + KMnuImgId[aMnuId][i] + ".png");
            }
            // Check if menu has editable values
            int len = KMnuItemData[aMnuId].length;
            // The array starts zero-filled, so every value begins at index 0 until a caller or
            // ProcessMenu changes it.
            while (len-- != 0) {
                if (KMnuItemData[aMnuId][len][EMnuItemDataValCnt] != 0) {
                    iMnuItemValId = new byte[KMnuItemData[aMnuId].length];
                    break;
                }
            }
            // Init other menu related data
            iMnuItemId = 0;
            iMnuItemCnt = KMnuItemData[aMnuId].length;
            // All items enabled and wrapping allowed.
            iMnuFlags = KMnuFlgItemEnableMsk;
        }

        // Create dialog for menu
        InitDlgWin( ( KScreenWidth - KMnuBarWidth ) / 2, aPosY, KMnuBarWidth, KMnuBarHeight, aBckColor, -1, null );        
        // Added after InitDlgWin because that call resets iDlgWinFlags; the flag makes PaintDlgWin
        // skip the bottom border.
        iDlgWinFlags |= KDlgWinFlgMenuContent;
    }

    /**
     * Same bar as InitMenu without item data: iMnuId becomes -1, so ProcessMenu only moves and
     * confirms and PaintMenu draws just the frame and arrows, leaving the items to the caller.
     */
    protected void InitOwnerDrawMenu( int aMnuItemCnt, int aY, int aBckColor ) {
        ReleaseMenu();
        iMnuItemCnt = aMnuItemCnt;
        iMnuItemId = 0;
        iMnuFlags = KMnuFlgItemEnableMsk;
        InitDlgWin( ( KScreenWidth - KMnuBarWidth ) / 2, aY, KMnuBarWidth, KMnuBarHeight, aBckColor, -1, null );
        iDlgWinFlags |= KDlgWinFlgMenuContent;
    }

    protected void ReleaseMenu() {
        iMnuImg = null;
        iMnuId = -1;
        iMnuItemValId = null;
        iMnuItemCnt = 0;
    }

    /**
     * Menu processes key pressed events and return:
     * 0 - no output
     * 1 - menu option selected (iMnuItemId has id of option)
     * 2 - value of current item changed
     */
    protected int ProcessMenu() {
        int rv = EMnuResNone;
        int soundFx = -1;

        for (int idx = 0; idx < iMnuArrowSelTmr.length; ++idx) {
            if (iMnuArrowSelTmr[idx] != 0) {
                --iMnuArrowSelTmr[idx];
            }
        }

        // Moving back skips items whose enable bit is clear: with 6 items, item 0 selected,
        // wrapping allowed and item 5 disabled, it lands on 4.
        if (IsCtrlKeyPressed(4)) {
            // Select previous menu item
            int newId = iMnuItemId;
            // With wrapping disabled the first item is a hard stop.
            if ((iMnuFlags & KMnuFlgDisableLoop) != 0 &&
                    iMnuItemId == 0) {
                return rv;
            }
            if (--newId < 0) {
                if ((iMnuFlags & KMnuFlgDisableLoop) != 0) {
                    return rv;
                }
                newId = iMnuItemCnt - 1;
            }
            while ((iMnuFlags & 1 << newId) == 0) {
                if (--newId < 0) {
                    if ((iMnuFlags & KMnuFlgDisableLoop) != 0) {
                        return rv;
                    }
                    newId = iMnuItemCnt - 1;
                }
            }
            iMnuItemId = newId;
            iMnuArrowSelTmr[0] = KMnuArrowSelLen;
            soundFx = 1;
        } else if (IsCtrlKeyPressed(8)) {
            // Select next menu item
            int newId = iMnuItemId + 1;
            if (newId == iMnuItemCnt) {
                if ((iMnuFlags & KMnuFlgDisableLoop) != 0) {
                    return rv;
                }
                newId = 0;
            }
            while ((iMnuFlags & 1 << newId) == 0) {
                if (++newId == iMnuItemCnt) {
                    if ((iMnuFlags & KMnuFlgDisableLoop) != 0) {
                        return rv;
                    }
                    newId = 0;
                }
            }
            iMnuItemId = newId;
            iMnuArrowSelTmr[1] = KMnuArrowSelLen;
            soundFx = 1;
        } else if (IsCtrlKeyPressed(16)) {
            // Select middle option
            if (iMnuId < 0 || KMnuItemData[iMnuId][iMnuItemId][EMnuItemDataValCnt] == 0) {
                soundFx = 1;
                rv = EMnuResConfirm;
            }
        } else if (iMnuId >= 0) {
            int valCnt = KMnuItemData[iMnuId][iMnuItemId][EMnuItemDataValCnt];
            if (valCnt != 0) {
                if (IsCtrlKeyPressed(2)) {// value up arrow
                    if (++iMnuItemValId[iMnuItemId] == valCnt) {
                        iMnuItemValId[iMnuItemId] = 0;
                    }
                    rv = EMnuResChangeVal;
                } else if (IsCtrlKeyPressed(1)) { // value down arrow
                    if (iMnuItemValId[iMnuItemId]-- == 0) {
                        iMnuItemValId[iMnuItemId] = ( byte ) ( valCnt - 1 );
                    }
                    rv = EMnuResChangeVal;
                }
            }
        }
        if (soundFx >= 0) {
            // Slot 1 is the menu sound in both the menu and game lists.
            iSoundMng.Play(soundFx, 1);
        }
        return rv;
    }

    protected void PaintMenu(Graphics aG) {
        PaintDlgWin(aG);
        // draw menu box content
        aG.setColor(iDlgWinBckColor);
        aG.fillRect(iDlgWinPosX + KMnuLRArrowHBorder, iDlgWinPosY + 2, iDlgWinWidth - 2 * KMnuLRArrowHBorder, iDlgWinHeight - 4);
        // Draw arrows
        int offset = iCounter % (KMnuLRArrowMaxOffset << 1);
        if (offset >= KMnuLRArrowMaxOffset) {
            offset = KMnuLRArrowMaxOffset - (offset - KMnuLRArrowMaxOffset);
        }
        Image img = iMnuArrowImg[iMnuArrowSelTmr[0] == 0 ? EMnuArrowLeftA : EMnuArrowLeftB];
        int y = KMnuBarHeight - img.getHeight();
        int x = iDlgWinPosX + KMnuLRArrowHBorder;
        // With wrapping disabled an arrow stays still at the end it cannot move past.
        if ((iMnuFlags & KMnuFlgDisableLoop) == 0 || iMnuItemId != 0) {
            x += KMnuLRArrowMaxOffset - offset;
        }
        BitBlt(img, aG, x, iDlgWinPosY + y / 2);
        x = iDlgWinPosX + iDlgWinWidth - KMnuLRArrowHBorder - img.getWidth();
        if ((iMnuFlags & KMnuFlgDisableLoop) == 0 || iMnuItemId != iMnuItemCnt - 1) {
            x -= KMnuLRArrowMaxOffset - offset;
        }
        BitBlt(iMnuArrowImg[iMnuArrowSelTmr[1] == 0 ? EMnuArrowRightA : EMnuArrowRightB], aG, x, iDlgWinPosY + y / 2);
        if (iMnuId >= 0) {
            byte itemData[] = KMnuItemData[iMnuId][iMnuItemId];
            // Looks up the item's strip: local image, then real image id through KMnuImgId, then
            // the part's x and width.
            short imgDscData[] = KMnuImgDsc[KMnuImgId[iMnuId][itemData[EMnuItemDataImgId]]][itemData[EMnuItemDataImgDscId]];
            img = iMnuImg[itemData[EMnuItemDataImgId]];
            y = img.getHeight();
            if (itemData[EMnuItemDataValCnt] == 0) {
                // simple case
                aG.setClip(0, 0, KScreenWidth, KScreenHeight);
                BitBlt(img, aG, imgDscData[EMnuImgDscDataPosX], 0, imgDscData[EMnuImgDscDataWidth], y, iDlgWinPosX + (KMnuBarWidth - imgDscData[EMnuImgDscDataWidth]) / 2, iDlgWinPosY + (KMnuBarHeight - y) / 2);
            } else {
                // complex case: item name, down arrow, value, up arrow
                offset = iMnuItemValId[iMnuItemId] * 2 + EMnuItemDataValData;
                short valImgDscData[] = KMnuImgDsc[KMnuImgId[iMnuId][itemData[offset]]][itemData[offset + 1]];
                // Width of the whole row, the name, 8 px, down arrow, 2 px, value, 2 px, up arrow,
                // so the row is centred as one block.
                int w = imgDscData[EMnuImgDscDataWidth] + 2 * iMnuArrowImg[EMnuArrowUp].getWidth() + KMnuUDArrowHSpacing1 + 2 * KMnuUDArrowHSpacing2 + valImgDscData[EMnuImgDscDataWidth];
                x = iDlgWinPosX + (iDlgWinWidth - w) / 2;

                BitBlt( img, aG, imgDscData[EMnuImgDscDataPosX], 0, imgDscData[EMnuImgDscDataWidth], y, x, iDlgWinPosY + ( iDlgWinHeight - y )/2 );

                img = iMnuImg[itemData[offset]];
                y = iDlgWinPosY + (iDlgWinHeight - img.getHeight()) / 2;

                x += imgDscData[EMnuImgDscDataWidth] + KMnuUDArrowHSpacing1;

                // Down arrow is aligned to the bottom of the value image; the up arrow is drawn at
                // its top.
                BitBlt( iMnuArrowImg[EMnuArrowDown], aG, x, y + img.getHeight() - iMnuArrowImg[EMnuArrowDown].getHeight() );
                x += iMnuArrowImg[EMnuArrowDown].getWidth() + KMnuUDArrowHSpacing2;

                BitBlt( img, aG, valImgDscData[EMnuImgDscDataPosX], 0, valImgDscData[EMnuImgDscDataWidth], img.getHeight(), x, y );
                x += valImgDscData[EMnuImgDscDataWidth] + KMnuUDArrowHSpacing2;

                BitBlt( iMnuArrowImg[EMnuArrowUp], aG, x, y );
            }
        }
    }

    /**
     * Touch hit test using the same arrow positions as PaintMenu: returns 1 for the left zone, 2
     * for the right zone, 0 between them and -1 elsewhere. Each arrow zone reaches one image width
     * left and three right, and one image height above and three below; the left zone is tested
     * first, so it wins where the two overlap.
     */
    public int getMenuIn(int x, int y) {

        //---------check to see if we are in Left/Right area
        int offset = iCounter % (KMnuLRArrowMaxOffset << 1);
        if (offset >= KMnuLRArrowMaxOffset) {
            offset = KMnuLRArrowMaxOffset - (offset - KMnuLRArrowMaxOffset);
        }
        Image img = iMnuArrowImg[iMnuArrowSelTmr[0] == 0 ? 0 : 1];
        int arrowY = iDlgWinPosY + (KMnuBarHeight - img.getHeight()) / 2;
        int xLeft = iDlgWinPosX + KMnuLRArrowHBorder;
        int xRight;
        int wImg = img.getWidth();
        int hImg = img.getHeight();

        if ((iMnuFlags & KMnuFlgDisableLoop) == 0 || iMnuItemId != 0) {
            xLeft += KMnuLRArrowMaxOffset - offset;
        }

        xRight = iDlgWinPosX + iDlgWinWidth - KMnuLRArrowHBorder - img.getWidth();

        if ((iMnuFlags & KMnuFlgDisableLoop) == 0 || iMnuItemId != iMnuItemCnt - 1) {
            xRight -= KMnuLRArrowMaxOffset - offset;
        }

        if ((x < xLeft - wImg || x > xLeft + 3 * wImg) ||
                y < arrowY - hImg || y > arrowY + 3 * hImg) {
            if ((x < xRight - wImg || x > xRight + 3 * wImg) ||
                    y < arrowY - hImg || y > arrowY + 3 * hImg) {
                // The middle zone runs from four arrow widths right of the left arrow to two
                // widths left of the right arrow.
                if ((x < xLeft + 4 * wImg || x > xRight - 2 * wImg) ||
                    y < arrowY - hImg || y > arrowY + 3 * hImg){
                    return -1;
                } else {
                    return 0;//between arrows
                }
            }
            else {
                return 2;//Right
            }
        }
        else {
            return 1;//Left
        }
    }

    /**
     * Handles the options menu; returns 1 only when Back is confirmed and 0 otherwise, having
     * stored any changed setting.
     */
    protected int ProcessMenuOptions() {
        if ( ProcessMenu() != EMnuResNone ) {
            switch (iMnuItemId) {
                case EMnuOptionsSfxVolume:
                case EMnuOptionsMusVolume: {
                        int sfxIdx = iMnuItemId == EMnuOptionsSfxVolume ? ESetSfxVolume : ESetMusicVolume;
                        int prevVal = iSettings[ sfxIdx ];
                        // The setting is stored before the reload below, so LoadPlayList already
                        // sees the new nonzero volume; iMnuItemId 0 or 1 is passed as the
                        // SetVolume channel.
                        iSoundMng.SetVolume( iMnuItemId, KSfxVolLevel[ iSettings[ sfxIdx ] = iMnuItemValId[iMnuItemId] ] );
                        // When a volume rises from zero the play list may be unloaded, since
                        // LoadPlayList loads nothing while both volumes are zero, so it is
                        // reloaded for the current engine and music restarts looped in slot 0.
                        if ( prevVal == 0 ) {
                            if ( iSfxCurPlListId == -1 ) {
                                LoadPlayList(MyCanvas.iCurEngineId == MyCanvas.EEngineMenu ? KSfxListIdMainMenu : KSfxListIdGame);
                            }
                            if ( sfxIdx == ESetMusicVolume ) {
                                iSoundMng.Play( KPlL0BckMusic, -1 );
                            }
                        }
                    }
                    break;
                case EMnuOptionsVibrations: {
                        // Stores the chosen value and vibrates for 1000 ms when that value is 0.
                        if ( ( iSettings[ESetVibrations] = iMnuItemValId[EMnuOptionsVibrations] ) == 0 ) {
                            MyCanvas.iMIDlet.iDisplay.vibrate( 1000 );
                        }
                    }
                    break;
                case EMnuOptionsBack:
                    return 1;
                default:
                    break;
            }
            // Any change other than Back plays the menu sound.
            iSoundMng.Play( KPlL1FxMenu, 1 );
        }
        return 0;
    }

    /**
     *
     * @param aX = -1 - center screen horizontaly
     * @param aY = -1 - center screen verticaly
     */
    void InitDlgWin( int aX, int aY, int aWidth, int aHeight, int aBckColor, int aImgId, String aText ) {
        try {
            if ( aImgId >= 0 ) {
                if ( aImgId != iDlgWinImgId ) {
                    // release old image..
                    iDlgWinImg = null;
                    // ..and load new one
                    iDlgWinImg = Image.createImage( KPathGfxRes1 + "dlgImg" + aImgId + ".png" );
                }
            } else {
                iDlgWinImg = null;
            }
            iDlgWinImgId = ( byte ) aImgId;
        } catch ( IOException ex ) {
            ex.printStackTrace();
        }
        // calculate window position
        if ( aX < 0 ) {
            aX = ( KScreenWidth - aWidth ) / 2;
        }
        if ( aY < 0 ) {
            // Centres window and image together: the block is height plus image height minus 56.
            // For screen 240, height 100 and image height 80 the block is 124, so y = (240 - 124)
            // / 2 + 24 = 82 and the image top lands at 82 + 56 - 80 = 58.
            if ( iDlgWinImg != null ) {
                aY = aHeight + ( iDlgWinImg != null ? iDlgWinImg.getHeight() - KDlgWinImgOffset : 0 );
                aY = ( KScreenHeight - aY ) / 2 + iDlgWinImg.getHeight() - KDlgWinImgOffset;
            } else {
                aY = ( KScreenHeight - aHeight ) / 2;
            }
        }
        
        iDlgWinPosX = ( short ) aX;
        iDlgWinPosY = ( short ) aY;
        iDlgWinWidth = ( short ) aWidth;
        iDlgWinHeight = ( short ) aHeight;
        // Clears any previous content flags; only the text bit is added below, and callers add the
        // menu bit.
        iDlgWinFlags = KDlgWinFlgReqRedraw;
        iDlgWinBckColor = aBckColor;
        // initialize text viewer (if needed)
        if ( aText != null ) {
            iTxtViewer.FormaText( aText, iFont[EFntNormal], iDlgWinWidth - ( KDlgDefTxtHBorder << 1 ) );
            int txtViewerHeight = iDlgWinHeight - ( KDlgDefTxtVBorder << 1 );
            int txtViewerPosY = iDlgWinPosY + KDlgDefTxtVBorder;
            if ( aImgId >= 0 ) {
                txtViewerHeight -= KDlgWinImgOffset;
                txtViewerPosY += KDlgWinImgOffset;
            }
            if ( iTxtViewer.GetTextHeight() > txtViewerHeight ) {
                int arrowSpace = iTxtViewerArrow[ETxtViewerArrowUp].getHeight() + 4;
                txtViewerPosY += arrowSpace;
                txtViewerHeight -= ( arrowSpace << 1 );
            }
            iTxtViewer.SetPos( iDlgWinPosX + KDlgDefTxtHBorder, txtViewerPosY, txtViewerHeight );
            iDlgWinFlags |= KDlgWinFlgTxtContent;
        }
    }

    /**
     * Draws only when a redraw is flagged or the text viewer needs one, then clears the flag, so a
     * static dialog is painted once.
     */
    void PaintDlgWin(Graphics aG) {
        if ((iDlgWinFlags & KDlgWinFlgReqRedraw) != 0 ||
                ((iDlgWinFlags & KDlgWinFlgTxtContent) != 0 && iTxtViewer.IsReqRedraw())) {
            iDlgWinFlags &= ~KDlgWinFlgReqRedraw;
            // draw box content
            aG.setClip(0, 0, KScreenWidth, KScreenHeight);
            aG.setColor(iDlgWinBckColor);
            aG.fillRect(iDlgWinPosX + 2, iDlgWinPosY + 2, iDlgWinWidth - 4, iDlgWinHeight - 4);
            // draw bottom border
            if ((iDlgWinFlags & KDlgWinFlgMenuContent) == 0) {
                int x = iDlgWinPosX + 2;
                int y2 = iDlgWinPosY + iDlgWinHeight - 2;
                int h = iDlgWinBotBorderImg.getHeight();
                int y = y2 - h;
                int w = iDlgWinBotBorderImg.getWidth();
                int xx = iDlgWinPosX + iDlgWinWidth - 2;
                // Tiles the border across the inner width and cuts the last tile: inner width 296
                // with a 40 px tile gives 7 full tiles and one of 16.
                while (x < xx) {
                    if (xx - x < w) {
                        w = xx - x;
                    }
                    BitBlt(iDlgWinBotBorderImg, aG, 0, 0, w, h, x, y);
                    x += w;
                }
                aG.setClip(0, 0, KScreenWidth, KScreenHeight);
            }

            int x = iDlgWinPosX;
            int y = iDlgWinPosY;
            int w = iDlgWinWidth;
            int h = iDlgWinHeight;

            // Two-pixel black frame whose corners are cut diagonally, each corner drawn as three
            // short lines.
            aG.setColor( 0x000000 ); // BLACK border
            // top
            aG.drawLine( x + 4 - 1, y, x + w - 5 + 1, y );
            aG.drawLine( x + 4 - 1, y + 1, x + w - 5 + 1, y + 1 );
            // bottom
            aG.drawLine( x + 4 - 1, y + h - 2, x + w - 5 + 1, y + h - 2 );
            aG.drawLine( x + 4 - 1, y + h - 1, x + w - 5 + 1, y + h - 1 );
            // left
            aG.drawLine( x, y + 4 - 1, x, y + h - 5 + 2 );
            aG.drawLine( x + 1, y + 4 - 1, x + 1, y + h - 5 + 2 );

            // right
            aG.drawLine( x + w - 2 - 1, y + 4 - 1, x + w - 2 - 1, y + h - 5 + 2 );
            aG.drawLine( x + w - 1 - 1, y + 4 - 1, x + w - 1 - 1, y + h - 5 + 2 );

            // top left corner
            aG.drawLine( x, y + 3, x + 3, y );
            aG.drawLine( x + 1, y + 3, x + 3, y + 1 );
            aG.drawLine( x + 2, y + 3, x + 3, y + 2 );

            y += h - 1;
            // bottom left corner
            aG.drawLine( x, y - 3 + 1, x + 3, y + 1 );
            aG.drawLine( x + 1, y - 3 + 1, x + 3, y - 1 + 1 );
            aG.drawLine( x + 2, y - 3 + 1, x + 3, y - 2 + 1 );

            x += w - 1;
            // bottom right corner
            aG.drawLine( x, y - 3 + 1, x - 3, y + 1 );
            aG.drawLine( x - 1, y - 3 + 1, x - 3, y - 1 + 1 );
            aG.drawLine( x - 2, y - 3 + 1, x - 3, y - 2 + 1 );

            y = iDlgWinPosY;
            // top right corner
            aG.drawLine( x, y + 3, x - 3, y );
            aG.drawLine( x - 1, y + 3, x - 3, y + 1 );
            aG.drawLine( x - 2, y + 3, x - 3, y + 2 );

            // draw image if needed
            if (iDlgWinImgId != -1) {
                // Centred horizontally, with its bottom 56 px below the window top, so a taller
                // image rises above the window.
                BitBlt( iDlgWinImg, aG, iDlgWinPosX + ( iDlgWinWidth - iDlgWinImg.getWidth() ) / 2, iDlgWinPosY + KDlgWinImgOffset - iDlgWinImg.getHeight() );
            }
            // paint text content if exist
            if ((iDlgWinFlags & KDlgWinFlgTxtContent) != 0) {
                iTxtViewer.Paint(aG);
                if (iTxtViewer.CanScrollUp()) {
                    Image img = iTxtViewerArrow[ETxtViewerArrowUp];
                    // Scroll arrows sit half a text border outside the text area, above and below.
                    BitBlt(img, aG, iDlgWinPosX + (iDlgWinWidth - img.getWidth()) / 2, iTxtViewer.iPosY - KDlgDefTxtVBorder / 2 - img.getHeight());
                }
                if (iTxtViewer.CanScrollDown()) {
                    Image img = iTxtViewerArrow[ETxtViewerArrowDown];
                    BitBlt(img, aG, iDlgWinPosX + (iDlgWinWidth - img.getWidth()) / 2, iTxtViewer.iPosY + iTxtViewer.iHeight + KDlgDefTxtVBorder / 2);
                }
            }

        }
    }

    /**
     * Command id n loads RAW images 2n and 2n+1 from KRAWFileMenuGfx2, reloading only when the id
     * changes; -1 hides a slot but keeps its old image. This call leaves iRAWGfxFileId pointing at
     * that file for any later LoadImg.
     */
    protected void InitSoftCmds( int aLeft, int aRight, int aBckColor ) throws IOException {
        iRAWGfxFileId = KRAWFileMenuGfx2;
        if ( aLeft != -1 && iSoftCmdId[0] != aLeft ) {
            iSoftCmdImg[0] = LoadImg(aLeft << 1, (aLeft << 1) + 1, 0);
        }
        iSoftCmdId[0] = ( byte ) aLeft;
        if ( aRight != -1 && iSoftCmdId[1] != aRight ) {
            iSoftCmdImg[1] = LoadImg(aRight << 1, (aRight << 1) + 1, 0);
        }
        iSoftCmdId[1] = ( byte ) aRight;
        iSoftCmdBckColor = aBckColor;
    }

    /**
     * Process keys events and returns:
     * 0		- no command pressed
     * 1 		- left command pressed
     * 2 		- right command pressed
     */
    protected int ProcessSoftCmds() {
        // The left command is tested first; a hidden command is never reported.
        return iSoftCmdId[0] != -1 && IsCtrlKeyPressed( 32 ) ? ESoftCmdResLeft :
            iSoftCmdId[1] != -1 && IsCtrlKeyPressed( 64 ) ? ESoftCmdResRight :
                ESoftCmdResNone;
    }

    /**
     * Each visible command is a 78x34 box in its bottom corner with a double black edge and a cut
     * inner corner, its image centred and shifted 2 px toward the screen edge. The local offset is
     * subtracted from each y; at zero the boxes sit flush with the bottom.
     */
    protected void PaintSoftCmds( Graphics aG ) {
       int iAdMobHeight = 0; 

        // draw left command
        if ( iSoftCmdId[0] >= 0 ) {
            aG.setClip( 0, 0, KScreenWidth, KScreenHeight );
            aG.setColor( iSoftCmdBckColor );
            aG.fillRect( 0, KScreenHeight - KSoftCmdHeight + 2 - iAdMobHeight, KSoftCmdWidth - 2, KSoftCmdHeight - 2 );
            aG.setColor( 0 );
            aG.drawLine( 0, KScreenHeight - KSoftCmdHeight - iAdMobHeight, KSoftCmdWidth - 4, KScreenHeight - KSoftCmdHeight - iAdMobHeight );
            aG.drawLine( KSoftCmdWidth - 1, KScreenHeight - KSoftCmdHeight + 3 - iAdMobHeight, KSoftCmdWidth - 1, KScreenHeight - 1 - iAdMobHeight );
            aG.drawLine( KSoftCmdWidth - 4, KScreenHeight - KSoftCmdHeight - iAdMobHeight, KSoftCmdWidth - 1, KScreenHeight - KSoftCmdHeight + 3 - iAdMobHeight );
            aG.drawLine( 0, KScreenHeight - KSoftCmdHeight + 1 - iAdMobHeight, KSoftCmdWidth - 4, KScreenHeight - KSoftCmdHeight + 1 - iAdMobHeight );
            aG.drawLine( KSoftCmdWidth - 2, KScreenHeight - KSoftCmdHeight + 3 - iAdMobHeight, KSoftCmdWidth - 2, KScreenHeight - 1 - iAdMobHeight );
            aG.drawLine( KSoftCmdWidth - 4, KScreenHeight - KSoftCmdHeight + 1 - iAdMobHeight, KSoftCmdWidth - 2, KScreenHeight - KSoftCmdHeight + 3 - iAdMobHeight );
            BitBlt( iSoftCmdImg[0], aG, ( KSoftCmdWidth - iSoftCmdImg[0].getWidth() ) / 2 - 2, KScreenHeight - KSoftCmdHeight + ( KSoftCmdHeight - iSoftCmdImg[0].getHeight() ) / 2 + 2 - iAdMobHeight );
        }
        // draw right command
        if ( iSoftCmdId[1] >= 0 ) {
            aG.setClip( 0, 0, KScreenWidth, KScreenHeight );
            aG.setColor( iSoftCmdBckColor );
            aG.fillRect( KScreenWidth - KSoftCmdWidth + 2, KScreenHeight - KSoftCmdHeight + 2 - iAdMobHeight, KSoftCmdWidth - 2, KSoftCmdHeight - 2 );
            aG.setColor( 0 );
            aG.drawLine( KScreenWidth - KSoftCmdWidth + 3, KScreenHeight - KSoftCmdHeight - iAdMobHeight, KScreenWidth - 1, KScreenHeight - KSoftCmdHeight - iAdMobHeight );
            aG.drawLine( KScreenWidth - KSoftCmdWidth, KScreenHeight - KSoftCmdHeight + 3 - iAdMobHeight, KScreenWidth - KSoftCmdWidth, KScreenHeight - 1 - iAdMobHeight );
            aG.drawLine( KScreenWidth - KSoftCmdWidth + 3, KScreenHeight - KSoftCmdHeight - iAdMobHeight, KScreenWidth - KSoftCmdWidth, KScreenHeight - KSoftCmdHeight + 3 - iAdMobHeight );
            aG.drawLine( KScreenWidth - KSoftCmdWidth + 3, KScreenHeight - KSoftCmdHeight + 1 - iAdMobHeight, KScreenWidth - 1, KScreenHeight - KSoftCmdHeight + 1 - iAdMobHeight );
            aG.drawLine( KScreenWidth - KSoftCmdWidth + 1, KScreenHeight - KSoftCmdHeight + 3 - iAdMobHeight, KScreenWidth - KSoftCmdWidth + 1, KScreenHeight - 1 - iAdMobHeight );
            aG.drawLine( KScreenWidth - KSoftCmdWidth + 3, KScreenHeight - KSoftCmdHeight + 1 - iAdMobHeight, KScreenWidth - KSoftCmdWidth + 1, KScreenHeight - KSoftCmdHeight + 3 - iAdMobHeight );
            BitBlt( iSoftCmdImg[1], aG, KScreenWidth - KSoftCmdWidth + ( KSoftCmdWidth - iSoftCmdImg[1].getWidth() ) / 2 + 2, KScreenHeight - KSoftCmdHeight + ( KSoftCmdHeight - iSoftCmdImg[1].getHeight() ) / 2 + 2 - iAdMobHeight );
        } 
    }

    /**
     * Touch zones are twice the box size: on 320x240 the left zone is x 0 to 156 and the right
     * zone x 164 to 320, both for y 172 to 240. Returns 1, 2 or 0 like ProcessSoftCmds.
     */
    public int getSoftComdsIn(int x, int y) {
        //---------check to see if we are in Left/Right area
        int iAdMobHeight = 0; 
        if (x >= 0 && x <= 2 * KSoftCmdWidth && y >= KScreenHeight - 2 * KSoftCmdHeight - iAdMobHeight && y <= KScreenHeight) {
            return 1;//Left
        } else if (x >= KScreenWidth - 2 * KSoftCmdWidth && x <= KScreenWidth && y >= KScreenHeight - 2 * KSoftCmdHeight - iAdMobHeight && y <= KScreenHeight) {
            return 2;//Right
        }
        return 0;
    }
    
    /**
     * One step of a bounce: while falling the speed grows by the step up to about the maximum; on
     * reaching the bounce position the speed flips, one step smaller, and 0 is returned once the
     * flipped speed is zero. With step 2, max 6, start 0 and bounce 20, positions run 2, 6, 12,
     * 18, then clamp at 20 with speed -4, rise to 16 and 14, fall back to 20 with speed -2, rise
     * to 18, and the next landing ends it.
     */
    protected int ProcessFallFx() {
        if ( iFallFxCurSpeed >= 0 ) {
            if ( iFallFxCurSpeed < iFallFxMaxSpeed ) {
                iFallFxCurSpeed += iFallFxStep;
            }
            if ( ( iFallFxPos += iFallFxCurSpeed ) >= iFallFxBouncePos ) {
                iFallFxPos = iFallFxBouncePos;
                if ( ( iFallFxCurSpeed = -( iFallFxCurSpeed - iFallFxStep ) ) == 0 ) {
                    // stop fall fx
                    return 0;
                }
            }
        } else {
            // While rising the negative speed moves the position back and grows by one step per
            // call until it reaches zero or more and falling resumes.
            iFallFxPos += iFallFxCurSpeed;
            iFallFxCurSpeed += iFallFxStep;
        }
        return 1;
    }    
}
