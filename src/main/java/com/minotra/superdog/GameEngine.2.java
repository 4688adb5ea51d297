package com.minotra.superdog;

import com.minotra.superdogfree.ESGAPI.Sprite;
import com.minotra.superdogfree.ESGAPI.TiledLayer1;
import javax.microedition.lcdui.Image;

/**
 * Holds level-select, message-window, status-bar and in-game state for the engine. Only iWorldId,
 * KStBarHeight, KVWWidth and KVWHeight are public. Fields with a K prefix are not final, so any
 * code in this class can reassign them.
 */
public class GameEngine extends MyEngine {

	// ------------------------ GAME GLOBAL -------------------------

	// Current world Id
	public int iWorldId;

	
    // ------------------------ LEVEL SELECT ------------------------
    
	private int[] iRc = new int[4]; // buffer to store 4 integers describing rectangle (X, Y, width, height)

	/**
	 * The arrow offset starts at 2, which is inside the 0..3 range allowed by
	 * KLvlSelArrowMaxYOffset.
	 */
	private int KLvlSelArrowYOffset = 2; // Y offset of level select arrow, used to move arrow up and down
	private int KLvlSelArrowMaxYOffset = 3; // Max Y offset of level select arrow
	
	private int KLvlSelPointXOffset = 2; // X offset for level select point
	private int KLvlSelPointYOffset = 16; // Y offset for level select point 
	/**
	 * Levels are laid out in rows of five points.
	 */
	private int KLvlSelPointsPerLine = 5; // Number of points per line of points in level select window
	
	private int KLvlSelPointXPos = 40; // X position of level select point
	private int KLvlSelPointYPos = 44; // Y position of first line of level select points
	
	private int KLvlSelLockYPos = 66; // Y position of lock icon
	private int KLvlSelSnoopyYPos = 164; // Y position of Snoopy
	
	/**
	 * These are short values, so each X position must stay within -32768..32767.
	 */
	private short[] KLvlSelWorldXPos; // X positions of Snoopy, one value per world
	private int[] KLvlSelWorldWidth; // visible width per world

	private int iLvlSelMaxFlyDecoWidth; // maximal width of flying deco in level select window

	
	// ------------------------ MESSAGE WINDOW ----------------------

	private int KGameOverPosY; // Y position of "Game Over" message
	
	// Game Over message window
	private int KMsgWinHBorder; // left and right border of message window
	private int KMsgWinTBorder; // top border of message window
	private int KMsgWinBBorder; // bottom border of message window

	private int KLvlResWinTBorder; // top border of level result window
	private int KLvlResWinBBorder; // bottom border of level result window
	
	private int KLvlResLblHBorder; // left and right border of all labels in level result screen
	private int KLvlResLblH; // height of all labels in level result screen

	private int KLvlResImgPosX; // X position of image on level result screen
	private int KLvlResImgPosY; // Y position of image on level result screen

	private int KLvlResLblTimePosY; // Y position of label with level result time
	private int KLvlResLblTimeW; // width of label with level result time
	private int KLvlResLblLevelPosY; // Y position of caption label on level result screen

	private int KLvlResLinePosY; // first line Y position on level result screen
	private int KLvlResLineVSpacing; // spacing between lines on level result screen
	private int KLvlResLineCol1W; // Width of first column on level result screen
	private int KLvlResLineCol2W; // Width of second column on level result screen
	
	// Module data
	private byte[][] iLvlDlgWinData; // level result window data

	/**
	 * Score entries are shorts and must stay within -32768..32767.
	 */
	private short[][] iLvlResScore; // level result score data array
	private int[] iLvlResScorePos; // level result score positions
	private short[] iLvlResScreenData; // level result screen data

	
    // ------------------------ STATUS BAR --------------------------

    // Status bar images
    private Image[] iStBarImg;
    // Status bar dimensions
    public int KStBarHeight; // height of status bar

	// Status bar positions
	private int KStBarPosXLine1; // X position of status bar line 1
	private int KStBarPosXLine2; // X position of status bar line 2
	private int KStBarPosXLine3; // X position of status bar line 3

	private int KStBarPosXIcoSnoopy; // X position of Snoopy icon in status bar
	private int KStBarPosYIcoSnoopy; // Y position of Snoopy icon in status bar

	private int KStBarPosXIcoMask; // X position of mask icon in status bar
	private int KStBarPosYIcoMask; // Y position of mask icon in status bar

	private int KStBarPosXIcoSpeed; // X position of speed icon in status bar
	private int KStBarPosYIcoSpeed; // Y position of speed icon in status bar

	private int KStBarPosXLife; // X position of life bar in status bar
	private int KStBarPosYLife; // Y position of life bar in status bar
	private int KStBarPosWLife; // width of life bar in status bar
	private int KStBarPosHLife; // height of life bar in status bar

	private int KStBarPosXEnergy; // X position of energy bar in status bar
	private int KStBarPosYEnergy; // Y position of energy bar in status bar
	private int KStBarPosWEnergy; // width of energy bar
	private int KStBarPosHEnergy; // height of energy bar
	private int KStBarEnergyItemWidth; // width of energy blocks

	private int KStBarPosXPhoto; // X position of photo icon in status bar
	private int KStBarPosYPhoto; // Y position of photo icon in status bar

	private int KStBarPosXScore; // score X position in status bar
	private int KStBarPosYScore; // score Y position in status bar
	private int KStBarPosWScore; // score width in status bar
	private int KStBarPosHScore; // score height in status bar

	private byte[] iStBarPhotoBlink; // photo blinking data
	/**
	 * Being an int, this holds at most 32 separate flag bits.
	 */
	private int iStBarRedrawFlg; // redraw flags for status bar refresh
	private int iStBarPhotoBlinkCnt; // photo icon blink counter

	private Image[] iIcoImg; // icon images
    
	
    // ------------------------ IN-GAME -----------------------------

    private int iPauseTmr; // pause timer

    private int KVWMaxOffsetY; // maximal view window Y offset
    
    public int KVWWidth; // view window width (pixels)
    public int KVWHeight; // view window height (pixels)
    
    private int iVWOffsetY; // view window Y offset

	private int iVWReqPosX; // requested X position for view window origin
	private int iVWReqPosY; // requested Y position for view window origin

	/**
	 * This is an array, so it must be assigned before any element is read.
	 */
	private int[] KVWMoveOffset;
    
    private int KLvlZoneWidth; // width of one level zone in pixels
    private int KLvlZoneHeight; // height of one level zone in pixels

    private int iLvlZoneRowCnt; // number of zone rows
    private int iLvlZoneColCnt; // number of zone columns
    private int iVisLvlZoneCnt; // number of visible zones
    
    // Array of zone Ids which are currently visible on screen
    private int[] iVisLvlZoneList;

    // Tile set images
    private Image[] iTlSet; // tile set images

    // Level data arrays
    private short[][] iLvlZoneGameObjList1; // game objects of each zone, list 1
    private short[][] iLvlZoneGameObjList2; // game objects of each zone, list 2
    
    // Tile map data cache        
    private TiledLayer1[] iTlLayer; // tile layers

    // Module data
    private Image[] iDoorImg; // door image array
    private byte[] iDoorActList; // door states
    
    /**
     * The exit position is stored as shorts, so its coordinates are limited to -32768..32767.
     */
    private short[] iLvlExit; // level exit position
    
    // Sliding platform properties
    private short[][] iSlidePlatData; // sliding platform data
    private byte[][] iSlidePlatGroup; // sliding platform groups
    private int iSlidePlatLoopPos; // sliding platform animation loop position
    private int iSlidePlatLoopLen; // sliding platform animation loop length
    private int iSlidePlatLoopOnS; // sliding platform animation loop start
    private int iSlidePlatLoopOnE; // sliding platform animation loop end
    
    private short[] iActSwitchData; // active switch data
    private short[][] iSwitchData; // switch data
    private short[] iSwitchSearchKey; // switch data search key
    /**
     * This is a byte timer, so counting past 127 wraps it to -128.
     */
    private byte iSwitchAnimTimer; // switch animation timer
    private Image iSwitchImg; // switches image
    private short[][] iSwImgData; // switch image data
    private Image[] iSwImgImg; // switch images
    
	// Tutorial images
    private Image[] iTutorImg;
    
    // Tutorial elements properties
    private short[][] iStaticTutorData; // static tutorial data array
    private byte[] iTutorKeyBuf; // tutorial key buffer
    
    // Platform properties
    private short[] iCurVMPData; // current vertical moving platform data
    private short[] iCurHMPData; // current horizontal moving platform data
    private Image[] iMPImg; // moving platform image array
    private Image[] iFrSetWP; // water platform image array
    private Image[] iFrSetFallPlat; // fall platform image array
    private Image[] iFrSetSlidePlat; // sliding platform image array
    private byte[] iFallPlatActList; // fall platform states
    
    // Bonus properties
    private short[] iBigBonusData; // big bonus data
    
    private short[] iBonusRestData; // bonus restoration data
    private short[][] iBonusFxData; // bonus get animation data
    private byte[][] iBonusFxCtrlSeq; // bonus get animation control sequences
    private short[][] iBonusFxItemData; // bonus get item data
    
    private Image[] iBonusImg; // bonus images

    // Info buffer
    private int KInfoBufPosY; // Y position of info buffer window
    /**
     * Each row is a byte array, so every stored value lies in -128..127.
     */
    private byte[][] iInfoBuf; // info buffer rows
    private short[] iInfoBufPos; // info buffer position data
	
    private short[] iPlM0JumpLen; // player jump lengths
    /**
     * Being a byte, the current jump length is limited to -128..127.
     */
    private byte iPlCurJumpLen; // current player jump length
    private byte[] iPlayerData; // player data

    private short[][] iWPData; // water platform data
    /**
     * A byte frame index wraps to negative after 127, so there can be no more than 128 usable
     * frames.
     */
    private byte iWPCurFrameId; // current water platform frame index
    private short[] iWPSearchKey; // water platform search key
    
    private short[][] iVMPData; // vertical moving platform data
    private int iVMPMoveSpeed; // moving platform movement speed
    private short[] iVMPSearchKey; // vertical moving platform search key
    
    private short[][] iVRopeData; // vertical rope data
    private int iVRopeLastPlGripPos; // last vertical rope grip position of player
    private short[] iVRopeSearchKey; // vertical rope search key
    
    /**
     * Decoration data is indexed three levels deep, and any inner array may still be null until it
     * is filled.
     */
    private short[][][] iDecSpData; // decoration sprite data
    private byte[][][] iDecSpZoneId; // decoration sprite zone Ids
    
    private short[][] iFlyDecSpData; // flying decoration sprite data
    
    private int iPlTimer; // player timer
	/**
	 * As an int, this gives room for up to 32 independent flag bits.
	 */
	private int iPlFlags; // player flags

	private int iPlNewX; // new player X position
	private int iPlNewY; // new player Y position

    private int iPlEnergy; // player energy
	/**
	 * An int score overflows to a negative value past 2147483647.
	 */
	private int iPlScore; // player score
	private int iPlScoreMultiVal; // player score multiplier value
    
    private int iPlLastColRcBrY; // last collision rectangle bottom-right Y

	/**
	 * Id, position and counter are all bytes, so each one wraps to -128 after 127.
	 */
	private byte iPlCtrlSeqId; // control sequence Id
	private byte iPlCtrlSeqPos; // position in control sequence
	private byte iPlCtrlSeqCnt; // control sequence counter

	private Image iPlZZZImg; // player ZZZ image
	private Image iPlShadowImg; // player shadow image
	
    private int iPlFxTransformTmr; // player transformation effect timer

    /**
     * The life count starts at 0 until it is set.
     */
    private int iPlLifeCnt; // number of lives

	// Image collections
	private Image[] iPlFxFrSet; // player effects images
    
	// Player data
    private short[][] iPlFxData; // player effects data
    private int iPlFxCnt; // player effects counter
    
    private int iNumFxCnt; // number effects counter
    private short[][] iNumFxData; // number effects data
    /**
     * Digits are kept as bytes, one byte per digit value.
     */
    private byte[][] iNumFxValue; // number effect value digits
    
    private byte[] iPlFxActList; // active player effects
    
	private Sprite iSpPlayer; // player sprite
	private Sprite iSpPlayerMask; // player mask sprite
	private Image[] iPlStarImg; // player star images
	private int iPlStarPosListPos; // position in player star position list
	
	private int iPlBnsSpeedTmr; // speed bonus timer
	private int iPlBnsMaskTmr; // mask bonus timer

	// Level task properties
    private short[] iLvlTaskData; // level task data
    private byte iLvlTaskId; // level task Id
    private byte iLvlTaskState; // level task state

    // Mini-game bar
    private Image iMGBarArrowImg;
    private Image iMGBarImg;
    private int iMGCurVal;

	
	/**
	 * This field has no access modifier, so any class in com.minotra.superdog can read and write
	 * it.
	 */
	int lastPointedKey;
	/**
	 * A boolean field starts as false until it is assigned.
	 */
	private boolean controls;
	/**
	 * This field is package-private like lastPointedKey, so any class in the same package can
	 * change it.
	 */
	int iBlick;


}
