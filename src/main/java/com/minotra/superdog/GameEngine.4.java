package com.minotra.superdog;
import java.io.IOException;
import javax.microedition.lcdui.Image;

/**
 * Holds the screen-dependent layout constants and the fixed-size state buffers of the game; screen
 * sizes come from MyEngine.
 */
public class GameEngine extends MyEngine {

    //sekvence skoka: parovi vrednosti, dodeljuju se u drugom delu klase
    private static final byte[][] KPlM0JumpCtrlSeq;
    //izbor nivoa
    private int KLvlSelArrowYOffset;
    private int KLvlSelArrowMaxYOffset;
    private int KLvlSelPointXOffset;
    private int KLvlSelPointYOffset;
    private int KLvlSelPointsPerLine;
    private int KLvlSelPointXPos;
    private int KLvlSelPointYPos;
    private int KLvlSelLockYPos;
    private int KLvlSelSnoopyYPos;
    private short KLvlSelWorldXPos[] = {0,160,320};
    private int KLvlSelWorldWidth[] = {160,160,160};

    //game over 
    private int KGameOverPosY;

    //prozor poruke
    private int KMsgWinHBorder;
    private int KMsgWinTBorder;
    private int KMsgWinBBorder;		
    //rezultat nivoa
    private int KLvlResWinTBorder;
    private int KLvlResWinBBorder;
    private int KLvlResLblHBorder;
    private int KLvlResLblH;
    private int KLvlResImgPosX;
    private int KLvlResImgPosY;
    private int KLvlResLblTimePosY;
    private int KLvlResLblTimeW;
    private int KLvlResLblLevelPosY;
    private int KLvlResLinePosY;
    private int KLvlResLineVSpacing;
    private int KLvlResLineCol1W;
    private int KLvlResLineCol2W;
    private byte iLvlDlgWinData[][];
    //statusna linija
    private Image iStBarImg[];
    public  int KStBarHeight;
    private int KStBarPosXLine1;
    private int KStBarPosXLine2;
    private int KStBarPosXLine3;
    private int KStBarPosXIcoSnoopy;
    private int KStBarPosYIcoSnoopy;
    private int KStBarPosXIcoMask;
    private int KStBarPosYIcoMask;
    private int KStBarPosXIcoSpeed;
    private int KStBarPosYIcoSpeed;
    private int KStBarPosXLife;
    private int KStBarPosYLife;
    private int KStBarPosWLife;
    private int KStBarPosHLife;
    private int KStBarPosXEnergy;
    private int KStBarPosYEnergy;
    private int KStBarPosWEnergy;
    private int KStBarPosHEnergy;
    private int KStBarPosXPhoto;
    private int KStBarPosYPhoto;
    private int KStBarPosXScore;
    private int KStBarPosYScore;
    private int KStBarPosWScore;
    private int KStBarPosHScore;
    private int KStBarEnergyItemWidth;
    private byte iStBarPhotoBlink[];
    private Image iIcoImg[];
    //Views of the world *view window 
    public  int KVWWidth;
    public  int KVWHeight;
    private int KVWMaxOffsetY;
    //zone nivoa
    private int KLvlZoneWidth;
    private int KLvlZoneHeight;
    private int iVisLvlZoneList[];	
    private short iLvlExit[];
    private short iPlM0JumpLen[];    
    private byte iPlayerData[];
    	private Image iPlFxFrSet[];
	private short iPlFxData[][];
	private byte iPlFxActList[];
	private short iLvlResScore[][];
	private int iLvlResScorePos[];
	private short iLvlResScreenData[];
	private Image iPlStarImg[];
	private byte iTutorKeyBuf[];
	
	private short iCurVMPData[];
	private short iCurHMPData[];
	private Image iMPImg[];
	private Image iFrSetWP[];
	private byte iFallPlatActList[];
	private Image iFrSetFallPlat[];
	private Image iFrSetSlidePlat[];
	private short iBigBonusData[];
	private Image iBonusImg[];
	private short iBonusRestData[];
	private short iBonusFxData[][];
	private byte iBonusFxCtrlSeq[][];
	private short iBonusFxItemData[][];
	private short iNumFxData[][];
	private byte iNumFxValue[][];
	private short iDecSpData[][][];
	private byte iDecSpZoneId[][][];
	private short iFlyDecSpData[][];
	
	private int KInfoBufPosY;
	private byte iInfoBuf[][];
	private short iInfoBufPos[];
	private short iActSwitchData[];
	private Image iDoorImg[];
	private byte iDoorActList[];
	private Image iSwImgImg[];
	int lastPointedKey;
	private  boolean controls;
int iBlick;

/**
 * Field initializers run after super(aCanvas) returns, so this uses the screen sizes MyEngine
 * holds at that moment and is computed only once. Division comes before multiplication: for width
 * 176, 176/3*2 = 58*2 = 116, not 117.
 */
private int KVWMoveOffset[] = {
KScreenWidth/2, KScreenWidth/3*2,
KScreenWidth/3,	KScreenHeightGame/3*2,	KScreenHeightGame/3*2, KScreenHeightGame/3
		};	
	/**
	 * Every size derived here uses KScreenWidth and KScreenHeightGame as MyEngine set them during
	 * super(aCanvas).
	 */
	public GameEngine(MyCanvas aCanvas) throws IOException {
	super(aCanvas);
        //izbor nivoa
        KLvlSelArrowYOffset = 2;
        KLvlSelArrowMaxYOffset = 3;      
        KLvlSelPointXOffset = 2;
        KLvlSelPointYOffset = 16;
        KLvlSelPointsPerLine = 5;
        KLvlSelPointXPos = 40;
        KLvlSelPointYPos = 44;
        KLvlSelLockYPos = 66;
        KLvlSelSnoopyYPos = 164;
        // These defaults equal the width-480 branch of setGameGraphicsPos; they replace the field
        // initializers above and remain in effect for any width that method does not list.
        KLvlSelWorldXPos = new short[] {0,160,320};
        KLvlSelWorldWidth = new int[] {160,160,160};
        //games over
        KGameOverPosY = 395;
       
        KMsgWinHBorder = 6;
        KMsgWinTBorder = 88;
        KMsgWinBBorder = 50;
        KLvlResWinTBorder = 18;
        KLvlResWinBBorder = 24;
        KLvlResLblHBorder = 20;
        KLvlResLblH = 30;
        KLvlResImgPosX = 114;
        KLvlResImgPosY = 10;
        KLvlResLblTimePosY = 12;
        KLvlResLblTimeW = 62;
        KLvlResLblLevelPosY = 86;
        KLvlResLinePosY = 112;
        KLvlResLineVSpacing = 3;
        KLvlResLineCol1W = 66;
        KLvlResLineCol2W = 54;
        iLvlDlgWinData = new byte [3] [2];
        //statusna linija
        iStBarImg = new Image [7];
        KStBarHeight = 24	;
        KStBarPosXLine1 = 89;
        KStBarPosXLine2 = 119;
        KStBarPosXLine3 = 174;
        KStBarPosXIcoSnoopy = 6;
        KStBarPosYIcoSnoopy = 0;
        KStBarPosXIcoMask = 123;
        KStBarPosYIcoMask = 2;
        KStBarPosXIcoSpeed = 147;
        KStBarPosYIcoSpeed = 2;
        KStBarPosXLife = 35;
        KStBarPosYLife = 4;
        KStBarPosWLife = 19;
        KStBarPosHLife = 15;
        KStBarPosXEnergy = 58;
        KStBarPosYEnergy = 4;
        KStBarPosWEnergy = 25;
        KStBarPosHEnergy = 15;
        KStBarPosXPhoto = 96;
        KStBarPosYPhoto = 1;
        KStBarPosXScore = 178;
        KStBarPosYScore = 4;
        KStBarPosWScore = 59;
        KStBarPosHScore = 15;
        KStBarEnergyItemWidth = 5;
        iStBarPhotoBlink = new byte [4] ;
        iIcoImg = new Image [4];
        //Views of the world *view window 
        KVWWidth= KScreenWidth;
        // The view window excludes the status bar, so it is 24 pixels shorter than the game area.
        KVWHeight = KScreenHeightGame - KStBarHeight;
        KVWMaxOffsetY = KScreenHeightGame/2;
        //broj zona od 32 piksela koje pokrivaju prozor, zaokruzeno navise
        KLvlZoneWidth = (int) ((KVWWidth / 32) + (((KVWWidth%32)==0)? 0:1));
        KLvlZoneHeight = (int) ((KVWHeight / 32) + (((KVWHeight%32)==0)? 0:1));
        iVisLvlZoneList = new int [4];
        iLvlExit = new short[3];
        // One jump length per control sequence, so KPlM0JumpCtrlSeq must already hold its rows
        // when the constructor runs.
        iPlM0JumpLen = new short[KPlM0JumpCtrlSeq.length];    
        iPlayerData = new byte [16];
        	iPlFxFrSet = new Image [4];
    	iPlFxData = new short[8][5];
    	iPlFxActList = new byte [8] ;
    	iLvlResScore = new short[3][];
    	iLvlResScorePos = new int[3];
    	iLvlResScreenData = new short[4];
    	iPlStarImg = new Image [2];
    	iTutorKeyBuf = new byte [5];
    	
    	iCurVMPData = new short[4];
    	iCurHMPData = new short[4];
    	iMPImg = new Image [2];
    	iFrSetWP = new Image [2];
    	iFallPlatActList = new byte [4];
    	iFrSetFallPlat = new Image [3];
    	iFrSetSlidePlat = new Image [3];
	iBigBonusData = new short[3];
	iBonusImg = new Image[15];
	iBonusRestData = new short [2] ;
	iBonusFxData = new short[4][4];
	iBonusFxCtrlSeq = new byte[4][];
	iBonusFxItemData = new short[8][3];
	iNumFxData = new short[4][4];
	iNumFxValue = new byte[4][7];
	iDecSpData = new short[2][][];
	iDecSpZoneId = new byte[2][][];
	iFlyDecSpData = new short[24][5];
	// The info buffer is drawn 2 pixels below the status bar, at y = 26.
	KInfoBufPosY = KStBarHeight + 2;
	
	iInfoBuf = new byte[2][6];
	iInfoBufPos = new short[2];
	iActSwitchData = new short[2];
	iDoorImg = new Image[2];
	iDoorActList = new byte[4];
	iSwImgImg = new Image[2];
	
	lastPointedKey = -99999;
	controls = false;
	
}
	/**
	 * Sets tutorial and info buffer start values and fills iPlM0JumpLen, which the constructor
	 * only allocates. Running it again gives the same jump lengths.
	 */
	public void initGameEngine(){
		iDlgWinBotBorderImg = null;
		iInfoBuf[0][3] = 11;
		iInfoBufPos[0] = 4;
		iTutorKeyBuf[2] = 13;
		iTutorKeyBuf[3] = 10;
		iTutorKeyBuf[4] = 2;
		System.out.println("KVWWidth: "+KVWWidth);
		System.out.println("KVWHeight: "+KVWHeight);
		
	int i = KPlM0JumpCtrlSeq.length;
	//duzina skoka = zbir proizvoda parova vrednosti iz kontrolne sekvence
	while(i-->0)
	{
		int i2 = 0;
		// Each row is read as (a, b) pairs from the end, so its length must be even: with an odd
		// length j passes 1 and index -1 throws. An empty row gives length 0. For a row {2,3,1,4}
		// the length is 2*3 + 1*4 = 10.
		for (int j = KPlM0JumpCtrlSeq[i].length; j != 0; j -= 2)
			i2 += ((KPlM0JumpCtrlSeq[i][j - 2]) * (KPlM0JumpCtrlSeq[i][j - 1]));
		// The sum is narrowed to short, so totals above 32767 wrap to negative values.
		iPlM0JumpLen[i] = (short)i2;
	}

	}
	
	

/**
 * Only the level-select layout changes here. A screen width not matched below keeps the previous
 * values. The checks for 600, 550 and 604 are separate ifs outside the else-if chain; the widths
 * never overlap, so their position does not change the result.
 */
public void setGameGraphicsPos(){

	if (KScreenWidth == 600)
	{ 
	        KLvlSelArrowYOffset = 2;	
	        KLvlSelArrowMaxYOffset = 3;      
	        KLvlSelPointXOffset = 2;
	        KLvlSelPointYOffset = 16;
	        KLvlSelPointsPerLine = 5;
	        KLvlSelPointXPos = 55;
	        KLvlSelPointYPos = 44;
	        KLvlSelLockYPos = 66;
	        KLvlSelSnoopyYPos = 164;
	        KLvlSelWorldXPos = new short[] {0,183,366};
	        KLvlSelWorldWidth = new int[] {183,183,183};	
	}
	
	if (KScreenWidth == 600)
	{ 
	        KLvlSelArrowYOffset = 2;	
	        KLvlSelArrowMaxYOffset = 3;      
	        KLvlSelPointXOffset = 2;
	        KLvlSelPointYOffset = 16;
	        KLvlSelPointsPerLine = 5;
	        KLvlSelPointXPos = 55;
	        KLvlSelPointYPos = 44;
	        KLvlSelLockYPos = 66;
	        KLvlSelSnoopyYPos = 164;
	        KLvlSelWorldXPos = new short[] {0,183,366};
	        KLvlSelWorldWidth = new int[] {183,183,183};	
	} 

	if (KScreenWidth == 550)
	{ 
	        KLvlSelArrowYOffset = 2;	
	        KLvlSelArrowMaxYOffset = 3;      
	        KLvlSelPointXOffset = 2;
	        KLvlSelPointYOffset = 16;
	        KLvlSelPointsPerLine = 5;
	        KLvlSelPointXPos = 55;
	        KLvlSelPointYPos = 44;
	        KLvlSelLockYPos = 66;
	        KLvlSelSnoopyYPos = 164;
	        KLvlSelWorldXPos = new short[] {0,183,366};
	        KLvlSelWorldWidth = new int[] {183,183,183};	
	} 

	if (KScreenWidth == 480)
	{
		KLvlSelArrowYOffset = 2;	
        KLvlSelArrowMaxYOffset = 3;      
        KLvlSelPointXOffset = 2;
        KLvlSelPointYOffset = 16;
        KLvlSelPointsPerLine = 5;
        KLvlSelPointXPos = 40;
        KLvlSelPointYPos = 44;
        KLvlSelLockYPos = 66;
        KLvlSelSnoopyYPos = 164;
        KLvlSelWorldXPos = new short[] {0,160,320};
        KLvlSelWorldWidth = new int[] {160,160,160};	
	}
	
	else if (KScreenWidth == 360)
	{
		KLvlSelArrowYOffset = 2;	
        KLvlSelArrowMaxYOffset = 3;      
        KLvlSelPointXOffset = 2;
        KLvlSelPointYOffset = 16;
        KLvlSelPointsPerLine = 5;
        KLvlSelPointXPos = 28;
        KLvlSelPointYPos = 44;
        KLvlSelLockYPos = 66;
        KLvlSelSnoopyYPos = 164;
        KLvlSelWorldXPos = new short[] {0,120,240};
        KLvlSelWorldWidth = new int[] {120,120,120};	
	}
	
	else if (KScreenWidth == 352 && KScreenHeight == 416)
	{
		KLvlSelArrowYOffset = 2;	
        KLvlSelArrowMaxYOffset = 3;      
        KLvlSelPointXOffset = 6;
        KLvlSelPointYOffset = 16;
        KLvlSelPointsPerLine = 5;
        KLvlSelPointXPos = 19;
        KLvlSelPointYPos = 70;
        KLvlSelLockYPos = 100;
        KLvlSelSnoopyYPos = 210;
        // In this branch and the 220, 208, 176 and 128 branches each world column starts where the
        // previous one ends, and the three widths add up to the screen width: 117 + 118 + 117 =
        // 352.
        KLvlSelWorldXPos = new short[] {0,117,235};
        KLvlSelWorldWidth = new int[] {117,118,117};	
	}

	else if (KScreenWidth == 320)
	{
		KLvlSelArrowYOffset = 2;	
        KLvlSelArrowMaxYOffset = 3;      
        KLvlSelPointXOffset = 2;
        KLvlSelPointYOffset = 16;
        KLvlSelPointsPerLine = 5;
        KLvlSelPointXPos = 25;
        KLvlSelPointYPos = 44;
        KLvlSelLockYPos = 66;
        KLvlSelSnoopyYPos = 164;
        KLvlSelWorldXPos = new short[] {0,106,213};
        KLvlSelWorldWidth = new int[] {106,106,106};	
	}

	else if (KScreenWidth == 400)
	{
		KLvlSelArrowYOffset = 2;	
        KLvlSelArrowMaxYOffset = 3;      
        KLvlSelPointXOffset = 2;
        KLvlSelPointYOffset = 16;
        KLvlSelPointsPerLine = 5;
        KLvlSelPointXPos = 35;
        KLvlSelPointYPos = 44;
        KLvlSelLockYPos = 66;
        KLvlSelSnoopyYPos = 120;
        KLvlSelWorldXPos = new short[] {0,133,266};
        KLvlSelWorldWidth = new int[] {133,133,133};	
	}

	else if (KScreenWidth == 427)
	{
		KLvlSelArrowYOffset = 2;	
        KLvlSelArrowMaxYOffset = 3;      
        KLvlSelPointXOffset = 2;
        KLvlSelPointYOffset = 16;
        KLvlSelPointsPerLine = 5;
        KLvlSelPointXPos = 35;
        KLvlSelPointYPos = 44;
        KLvlSelLockYPos = 66;
        KLvlSelSnoopyYPos = 120;
        KLvlSelWorldXPos = new short[] {0,142,284};
        KLvlSelWorldWidth = new int[] {142,143,142};	
	}

	else if (KScreenWidth == 240)
	{
		KLvlSelArrowYOffset = 2;	
        KLvlSelArrowMaxYOffset = 3;      
        KLvlSelPointXOffset = 2;
        KLvlSelPointYOffset = 16;
        KLvlSelPointsPerLine = 5;
        KLvlSelPointXPos = 8;
        KLvlSelPointYPos = 44;
        KLvlSelLockYPos = 66;
        KLvlSelSnoopyYPos = 164;
        KLvlSelWorldXPos = new short[] {0,80,160};
        KLvlSelWorldWidth = new int[] {80,80,80};	
	}
	
	else if (KScreenWidth == 220)
	{
		KLvlSelArrowYOffset = 2;	
        KLvlSelArrowMaxYOffset = 3;      
        KLvlSelPointXOffset = 2;
        KLvlSelPointYOffset = 14;
        KLvlSelPointsPerLine = 5;
        KLvlSelPointXPos = 10;
        KLvlSelPointYPos = 27;
        KLvlSelLockYPos = 42;
        KLvlSelSnoopyYPos = 94;
        KLvlSelWorldXPos = new short[] {0,73,147};
        KLvlSelWorldWidth = new int[] {73,74,73};	
	}
	
	else if (KScreenWidth == 208)
	{
		KLvlSelArrowYOffset = 2;	
        KLvlSelArrowMaxYOffset = 3;      
        KLvlSelPointXOffset = 1;
        KLvlSelPointYOffset = 16;
        KLvlSelPointsPerLine = 5;
        KLvlSelPointXPos = 10;
        KLvlSelPointYPos = 32;
        KLvlSelLockYPos = 50;
        KLvlSelSnoopyYPos = 130;
        KLvlSelWorldXPos = new short[] {0,69,139};
        KLvlSelWorldWidth = new int[] {69,70,69};	
	}
	
	else if (KScreenWidth == 176)
	{
		KLvlSelArrowYOffset = 2;	
        KLvlSelArrowMaxYOffset = 3;      
        KLvlSelPointXOffset = 2;
        KLvlSelPointYOffset = 16;
        KLvlSelPointsPerLine = 5;
        KLvlSelPointXPos = 5;
        KLvlSelPointYPos = 30;
        KLvlSelLockYPos = 48;
        KLvlSelSnoopyYPos = 120;
        KLvlSelWorldXPos = new short[] {0,59,117};
        KLvlSelWorldWidth = new int[] {59,58,59};	
	}
	
	else if (KScreenWidth == 128)
	{
		KLvlSelArrowYOffset = 2;	
        KLvlSelArrowMaxYOffset = 3;      
        KLvlSelPointXOffset = 1;
        KLvlSelPointYOffset = 16;
        KLvlSelPointsPerLine = 5;
        KLvlSelPointXPos = 2;
        KLvlSelPointYPos = 18;
        KLvlSelLockYPos = 32;
        // A height other than 128, 142 or 160 keeps the previous KLvlSelSnoopyYPos.
        if ( KScreenHeight == 128)
        {
        	KLvlSelSnoopyYPos = 56;
        }
        else 
        	if ( KScreenHeight == 142)
        	{
        		KLvlSelSnoopyYPos = 70;
        	}
        	else 
        		if ( KScreenHeight == 160)
        		{
        			KLvlSelSnoopyYPos = 88;
        		}
        KLvlSelWorldXPos = new short[] {0,43,85};
        KLvlSelWorldWidth = new int[] {43,42,43};	
	}
	
	if (KScreenWidth == 604)
	{ 
	        KLvlSelArrowYOffset = 2;	
	        KLvlSelArrowMaxYOffset = 3;      
	        KLvlSelPointXOffset = 2;
	        KLvlSelPointYOffset = 16;
	        KLvlSelPointsPerLine = 5;
	        KLvlSelPointXPos = 55;
	        KLvlSelPointYPos = 44;
	        KLvlSelLockYPos = 66;
	        KLvlSelSnoopyYPos = 164;
	        KLvlSelWorldXPos = new short[] {0,183,366};
	        KLvlSelWorldWidth = new int[] {183,183,183};	
	}

}

/**
 * Controls are closed before the position is chosen. A height not listed keeps the last
 * KGameOverPosY, which is 395 if the constructor set it.
 */
public void setGameOverPos()
{
	Sdog.closeControls();
	if (KScreenHeight == 696) KGameOverPosY = 440;
	else if (KScreenHeight == 640) KGameOverPosY = 405;
	else if (KScreenHeight == 330) KGameOverPosY = 188;
	else if (KScreenHeight == 240) KGameOverPosY = 155;
	else if (KScreenHeight == 480) KGameOverPosY = 345;
	else if (KScreenHeight == 432) KGameOverPosY = 265;
	else if (KScreenHeight == 416 || KScreenHeight == 400) KGameOverPosY = 248;
	else if (KScreenHeight == 320 || KScreenHeight == 307 || KScreenHeight == 300 || KScreenHeight == 208 || KScreenHeight == 206 || KScreenHeight == 205) KGameOverPosY = 188;
	else if (KScreenHeight == 160 || KScreenHeight == 176) KGameOverPosY = 124;
	else if (KScreenHeight == 142) KGameOverPosY = 110;
	else if (KScreenHeight == 128) KGameOverPosY = 115;
	
	// This check runs after the chain and overrides it; 309 does not appear in the chain.
	if (KScreenHeight == 309) KGameOverPosY = 185;
}}
